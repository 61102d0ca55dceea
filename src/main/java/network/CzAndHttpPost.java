/*
 * Posts a caller-built request body to the fixed CzApiURL with OkHttp and delivers the response
 * text to a CzAsyncHttpListener. Either constructor stores the listener and the context. postOk3
 * enqueues the call and returns at once. Results and error toasts are posted to the UI thread
 * through the context, which must be an Activity when it is given. Without a context, onComplete
 * runs on OkHttp's background thread.
 */
package network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CzAndHttpPost {
    public static String CzApiURL = "http://www.appvendor.example/api.aspx";
    private CzAsyncHttpListener listener = null;
    Map<String, Object> param = null;
    Context context = null;

    public CzAndHttpPost(Context context, CzAsyncHttpListener listener, Map<String, Object> param) {
        if (listener != null){
            this.listener = listener;
        }
        this.param = param;
        this.context = context;
    }

    public CzAndHttpPost(Context context, CzAsyncHttpListener listener) {
        if (listener != null){
            this.listener = listener;
        }
        this.context = context;
    }

    /**
     * Each call creates its own OkHttpClient and enqueues the request, so the method returns
     * before any response arrives.
     */
    public void postOk3(RequestBody body) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(CzApiURL).post(body).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("ok3",  "<<<<e=" + e);
                // Transport failures only show a toast when both a listener and a context exist;
                // onComplete is never called for them, so a caller waiting on it gets nothing.
                if (null != listener && null != context){
                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run(){
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = null;
                // A non-2xx status closes the response without reading it, which frees the
                // connection, and the listener then receives null. onComplete must therefore
                // accept a null string. For example, a 500 reply leads to onComplete(null).
                if (!response.isSuccessful()) {
                    response.close();
                } else {
                    res = response.body().string();
                }
                if (null == listener){
                    return;
                }
                // result is a final copy of res so that the Runnable can capture it.
                if (null != context){
                    final String result = res;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run(){
                            listener.onComplete(result);
                        }
                    });
                }else {
                    listener.onComplete(res);
                }
            }
        });
    }
}

/*
 * Sends an asynchronous HTTP GET to a caller-given URL with OkHttp and passes the response body
 * text to a CzAsyncHttpListener. execute() builds a new client for each call and enqueues the
 * request. OkHttp runs the callbacks on a background thread, so when a context is given, the
 * result or the error toast is posted to the UI thread; that context must therefore be an
 * Activity. A transport failure never reaches the listener and only shows a toast with the
 * exception message.
 */
package network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CzAndHttpGet {
    public static String CzApiURL = "http://www.appvendor.example/api.aspx?";
    public String TAG = CzAndHttpGet.class.getName();
    CzAsyncHttpListener listener = null;
    String http_url = "";
    Context context = null;

    public CzAndHttpGet(Context context, CzAsyncHttpListener listener, String http_url) {
        if (listener != null){
            this.listener = listener;
        }
        this.http_url = http_url;
        this.context = context;
    }

    public void execute() {
        // A null URL makes execute a no-op, and no callback ever fires.
        if (http_url == null) {
            return;
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(http_url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG,  "<<<<e=" + e);
                // The toast needs both a listener and a context, even though the listener itself
                // is not called here.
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
                // The body is read in full before the listener check, so the response is consumed
                // even when nobody listens. The status code is not checked, so an error page's
                // body is delivered like a normal result.
                String res = response.body().string();
                if (null == listener){
                    return;
                }
                // Without a context, onComplete runs on OkHttp's background thread, so the
                // listener must not touch views in that case.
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

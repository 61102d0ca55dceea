/*
 * Runs one restore-or-purchase round through the Mi game-center SDK (MiCommplatform) and reports
 * the resulting code to a caller-supplied UI callback. The constructor shows a progress indicator
 * and downloads product.ini. Its listener parses the product fields on a worker thread and then
 * starts an SDK login on the UI thread. A successful login stores the account uid and calls
 * setMiPurchase, which starts the SDK payment. Login and payment results are posted as message
 * codes to two Handlers. These either report the order, save records and show a dialog, or pass a
 * failure code straight to callFinish, with fields carrying state from one stage to the next.
 */
package usercenter;

import alipay.PayTools;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.cheerz.swkd2mi.R;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

public class CzMiPay {
    Context mContext;
    ViewGroup mRootView;
    View dialogView;
    /**
     * Filled from the "mipaycode" line of product.ini; if it stays null, setMiPurchase ends the
     * flow with code 404.
     */
    String mMiPayCode = null;
    /**
     * A guard shared by both SDK listeners, so each acts only on its first callback. It starts
     * false, the login listener sets it, and setMiPurchase clears it again just before payment.
     */
    boolean mMiHandleFinish;
    /**
     * The order handed to the SDK; the pay handler reads the user info, order id and product code
     * back from it when reporting a code-0 result.
     */
    MiBuyInfo miBuyInfo = null;
    /**
     * The account uid as a string, set on successful login, attached to the order and later stored
     * under "mi_userid".
     */
    String mMiUserInfo = null;
    String mNewBoughtAppKey;
    /**
     * Parsed from the "price" line; the default 0 means no price was found and ends the flow with
     * 404 before login.
     */
    int mPrice= 0;
    String mProName = null;
    String mProDesc = null;
    String mRemark = null;
    /**
     * Compared against "restore" and "purchase" to choose toast and dialog text; it is set to
     * "restore" just before login and must be non-null when any result arrives.
     */
    String mHandleAccountEvent = null;
    /**
     * Static, so every instance shares it; the handlers and the dialog button clear it when they
     * pass a result to callFinish.
     */
    static public boolean mMiPayProcessing = false;
    /**
     * Receives the final code of the flow: 0, an SDK error code, or 404 for local failures.
     */
    UserCenterNet.CzPayUICallback mCzMiUICallback;

    /**
     * Creating the object starts the whole flow. contextx must be an Activity, because later steps
     * cast it for the SDK calls, runOnUiThread and the stored user id.
     */
    public CzMiPay(Context contextx, ViewGroup rootView, UserCenterNet.CzPayUICallback callback) {
        mCzMiUICallback = callback;
        mContext = contextx;
        mRootView = rootView;
        UserCenterTool.showCommonProgress(mContext, null, "\u8bf7\u7a0d\u5019", false, false);
        readConfigIni();
    }

    void readConfigIni() {
        String urlx = PayTools.DOWNLOAD_SERVER_ROOT + "product.ini";
        // The reply, or null on failure, goes to ConfigDownloadListener.
        new CzAndHttpGet(mContext, new ConfigDownloadListener(), urlx).execute();
    }

    void setMiPurchase() {
        if (mMiPayCode != null) {
            // 设置需要支付的商品, 必填, 否则无法支付
            miBuyInfo = createMiBuyInfo(mMiPayCode, 1);

            // The login listener left the guard set, and without this reset the payment listener
            // would ignore its result.
            mMiHandleFinish = false;
            MiCommplatform.getInstance().miUniPay((Activity) mContext, miBuyInfo, new MiPaymentListener());
        } else {
            PayTools.showAToast(mContext, "\u5c0f\u7c73\u652f\u4ed8\u6682\u672a\u5f00\u53d1\u5b8c\u6210", false);
            // Routed through the login handler, whose 404 case calls callFinish and clears the
            // processing flag.
            miLoginHandler.sendMessage(miLoginHandler.obtainMessage(404));
        }
    }

    private MiBuyInfo createMiBuyInfo(String prodCode, int offerId){
        MiBuyInfo miBuyInfoTest = new MiBuyInfo();
        //商品代码, 必填, 否则无法支付
        miBuyInfoTest.setProductCode(prodCode);
        //购买商品个数
        miBuyInfoTest.setCount(offerId);
        // Each order gets a fresh random UUID, which the pay handler later sends to the server as
        // the order parameter.
        miBuyInfoTest.setCpOrderId(UUID.randomUUID().toString());
        miBuyInfoTest.setCpUserInfo(mMiUserInfo);

        return miBuyInfoTest;
    }

    class MiPaymentListener implements OnPayProcessListener{
        @Override
        public void finishPayProcess(int code)
        {
            // Only the first payment result after setMiPurchase is acted on; any later callbacks
            // are dropped.
            if (mMiHandleFinish) {
                return;
            }
            mMiHandleFinish = true;
            switch(code)
            {
                // Codes 0 and -18005 both lead to the pay handler's success branch; -18006 posts
                // nothing, so no callFinish follows from it here.
                case 0:{
                    miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
                }break;
                case -18006:{

                }break;
                case -18005:{
                    miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
                }break;
                case -18004:{
                    PayTools.showAToast(mContext, "\u5c0f\u7c73\u8d26\u6237\u767b\u5f55\u5931\u8d25", true);
                    miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
                }break;
                case -18003:
                {
                    // A value other than the two compared leaves this case without posting a
                    // message.
                    if (mHandleAccountEvent.equals("restore")) {
                        PayTools.showAToast(mContext, "\u6ca1\u6709\u8d2d\u4e70\u8bb0\u5f55", true);
                        miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
                    } else if (mHandleAccountEvent.equals("purchase")){
                        PayTools.showAToast(mContext, "\u8d2d\u4e70\u5931\u8d25", true);
                        miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
                    }

                } break;
                // Any unlisted code is turned into 404 before it reaches the handler.
                default:{
                    PayTools.showAToast(mContext, "\u8d2d\u4e70\u5931\u8d25", true);
                    miPayHandler.sendMessage(miPayHandler.obtainMessage(404));
                }
            }
        }
    }

    /// login listener
    Handler miLoginHandler = new Handler(){
        // The no-argument Handler constructor binds this handler to the Looper of the thread that
        // built the object. Codes -102, -12 and 404 end the flow; -18006 and any other code do
        // nothing.
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                case -102:
                case -12:
                case 404:{
                    mCzMiUICallback.callFinish(msg.what);
                    mMiPayProcessing = false;
                } break;
                case -18006:{

                } break;
                default:{

                }
            }
        };
    };

    class MiLoginListener implements OnLoginProcessListener{
        @Override
        public void finishLoginProcess(int code, MiAccountInfo info){
            // Shares the guard with the payment listener, so only the first login result is
            // handled.
            if (mMiHandleFinish) {
                return;
            }
            mMiHandleFinish = true;

            switch(code)
            {
                case -102:
                {
                    PayTools.showAToast(mContext, "\u5c0f\u7c73\u8d26\u6237\u767b\u5f55\u5931\u8d25", false);
                    miLoginHandler.sendMessage(miLoginHandler.obtainMessage(code));
                } break;
                case -12:
                {
                    PayTools.showAToast(mContext, "\u7528\u6237\u53d6\u6d88\u4e86\u767b\u5f55\u64cd\u4f5c", false);
                    miLoginHandler.sendMessage(miLoginHandler.obtainMessage(code));
                } break;
                case 0:
                {
                    PayTools.showAToast(mContext, "\u8d26\u6237\u767b\u5f55\u6210\u529f", false);
                    // The uid becomes the CP user info of the order built next.
                    mMiUserInfo = String.valueOf(info.getUid());
                    // Success moves straight on to payment, which clears the guard again for the
                    // payment listener.
                    setMiPurchase();
                } break;
                case -18006:
                {

                } break;
                default:
                {
                    PayTools.showAToast(mContext, "\u5c0f\u7c73\u8d26\u6237\u767b\u5f55\u5931\u8d25", false);
                    miLoginHandler.sendMessage(miLoginHandler.obtainMessage(404));
                }
            }
        }
    }

    /// pay listener
    private Handler miPayHandler = new Handler(){
        // Also bound to the Looper of the creating thread. Codes 0 and -18005 share the success
        // path, -18004, -18003 and 404 end the flow at once, and any other code is ignored.
        public void handleMessage(android.os.Message msg) {
            // the message is recycled after this returns, so keep the code for the callbacks below
            final int code = msg.what;
            switch(code)
            {
                case 0:
                case -18005:{
                    Log.i("MIPAY", "\u83b7\u5f97\u5c0f\u7c73\u652f\u4ed8\u6210\u529f\u7ed3\u679c");

                    // Only code 0 is reported to the server; -18005 skips the report but still
                    // saves records and shows the dialog.
                    if (code == 0) {
                        // 服务器回传
                        String userIdStr = miBuyInfo.getCpUserInfo();
                        String curTimeStr = String.valueOf(CzHttpNetworkUtils.ts());
                        String curOrderStr = miBuyInfo.getCpOrderId();
                        String curProdCodeStr = miBuyInfo.getProductCode();
                        String priceTimeStr = currentTime2String(1);
                        // Joins the configured price and a timestamp, e.g. a price of 600 becomes
                        // "600-at-" followed by the dash-joined date and time.
                        String priceStr = String.valueOf(mPrice) + "-at-" + priceTimeStr;

                        String urlx = "http://www.kidsapp.example/api.aspx?func=7001&uid=" +
                                userIdStr +
                                "&ts=" + curTimeStr +
                                "&order=" + curOrderStr + "&paycode=" + curProdCodeStr + "&price=" +
                                priceStr;
                        // No listener is passed, so the server's reply is not checked.
                        new CzAndHttpGet(mContext, null, urlx).execute();
                    }

                    // Records, the stored uid and the restart mark are all written before the
                    // dialog appears, so they apply even if the dialog is never confirmed.
                    PayTools.writeAllBuyRecord(mContext);
                    UserCenterTool.setStringValueByKey((Activity) mContext, "mi_userid", mMiUserInfo);

                    PayTools.setRestartActivity(mContext);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String tipStr = null;
                            // Any other event value leaves tipStr null.
                            if (mHandleAccountEvent.equals("restore")) {
                                tipStr = "\u6210\u529f\u6062\u590d\u8d2d\u4e70\u8bb0\u5f55";
                            } else if (mHandleAccountEvent.equals("purchase")) {
                                if (code == -18005) {
                                    tipStr = "\u68c0\u6d4b\u5230\u4e86\u5386\u53f2\u8d2d\u4e70\u6570\u636e\u5e76\u6062\u590d";
                                } else {
                                    tipStr = "\u606d\u559c\u60a8\u8d2d\u4e70\u6210\u529f";
                                }
                            }
                            dialogView = UserCenterTool.createDialog(mContext, mRootView,
                                    "\u611f   \u8c22", tipStr, "\u597d \u7684", null, null,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Nulling dialogView after removing it keeps a second
                                            // click from removing it again.
                                            if (dialogView != null) {
                                                mRootView.removeView(dialogView);
                                                dialogView = null;
                                            }

                                            // Only btn_1 ends the flow; a click with any other id
                                            // just closes the dialog.
                                            if (view.getId() == R.id.btn_1) {
                                                mMiPayProcessing = false;
                                                mCzMiUICallback.callFinish(code);
                                            }

                                        }
                                    }
                            );
                        }
                    });
                }break;
                case -18004:{
                    mCzMiUICallback.callFinish(code);
                    mMiPayProcessing = false;
                }break;
                case -18003:{
                    mCzMiUICallback.callFinish(code);
                    mMiPayProcessing = false;
                }break;
                case 404:{
                    mCzMiUICallback.callFinish(code);
                    mMiPayProcessing = false;
                }break;
            }
        };
    };

    class ConfigDownloadListener implements CzAsyncHttpListener {
        @Override
        public void onComplete(final String result) {
            // The progress indicator from the constructor closes whatever the download result is.
            UserCenterTool.closeCommonProgress();
            if (result == null) {
                mCzMiUICallback.callFinish(404);
                PayTools.showAToast(mContext, "\u8bf7\u68c0\u67e5\u7f51\u7edc", false);
                return;
            }

            // Parsing runs on a new thread, and the login is posted back to the UI thread when it
            // finishes.
            new  Thread() {
                public void run(){
                    String[] resultLine = PayTools.readLongText(result, true);
                    if (resultLine == null) {
                        // This callFinish runs on the worker thread, not the UI thread.
                        mCzMiUICallback.callFinish(404);
                        return;
                    }

                    if (resultLine != null) {
                        // For each key, only the first line that contains it counts; the line is
                        // split on '|' and field 1 is taken, so it needs at least two fields.
                        for (int i = 0; i < resultLine.length; i++) {
                            if (resultLine[i].contains("productname")) {
                                String[] resultLineParams	= resultLine[i].split("\\|");
                                mProName = resultLineParams[1];
                                System.out.println("\u5546\u54c1\u540d:" + mProName);
                                break;
                            }
                        }
                    }

                    if (resultLine != null) {
                        for (int i = 0; i < resultLine.length; i++) {
                            if (resultLine[i].contains("description")) {
                                String[] resultLineParams	= resultLine[i].split("\\|");
                                mProDesc = resultLineParams[1];
                                System.out.println("\u5546\u54c1\u63cf\u8ff0\u4e3a:" + mProDesc);
                                break;
                            }
                        }
                    }

                    if (resultLine != null) {
                        for (int i = 0; i < resultLine.length; i++) {
                            // "price|600" sets mPrice to 600; the field must parse as an integer.
                            if (resultLine[i].contains("price")) {
                                String[] resultLineParams	= resultLine[i].split("\\|");
                                mPrice = Integer.valueOf(resultLineParams[1]);
                                System.out.println("\u83b7\u53d6\u4ef7\u683c\u4e3a:" + mPrice);
                                break;
                            }
                        }
                    }

                    if (resultLine != null) {
                        for (int i = 0; i < resultLine.length; i++) {
                            if (resultLine[i].contains("remark")) {
                                String[] resultLineParams	= resultLine[i].split("\\|");
                                mRemark = resultLineParams[1];
                                System.out.println("\u5546\u54c1\u5907\u6ce8:" + mRemark);
                                break;
                            }
                        }
                    }

                    if (resultLine != null) {
                        for (int i = 0; i < resultLine.length; i++) {
                            if (resultLine[i].contains("mipaycode")) {
                                String[] resultLineParams	= resultLine[i].split("\\|");
                                mMiPayCode = resultLineParams[1];
                                System.out.println("\u5c0f\u7c73\u8d2d\u4e70\u4ee3\u7801\u4e3a:" + mMiPayCode);
                                break;
                            }
                        }
                    }

                    if (resultLine != null) {
                        for (int i = 0; i < resultLine.length; i++) {
                            if (resultLine[i].contains("newbuykey")) {
                                String[] resultLineParams	= resultLine[i].split("\\|");
                                mNewBoughtAppKey = resultLineParams[1];
                                break;
                            }
                        }
                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the price is checked here; a missing pay code is caught after
                            // login, in setMiPurchase.
                            if (mPrice == 0) {
                                mCzMiUICallback.callFinish(404);
                                return;
                            }

                            // Set before login so the listeners' and handler's equals calls have a
                            // value to compare.
                            mHandleAccountEvent = "restore";
                            MiCommplatform.getInstance().miLogin((Activity) mContext, new MiLoginListener());
                        }
                    });
                }
            }.start();
        }
    };

    String currentTime2String(int type) {
        String pattern = null;
        // Only types 1 and 2 select a pattern. Type 1 joins every field with dashes so the stamp
        // can go into a URL unencoded, and type 2 uses a space and colons.
        if (type == 1) {
            pattern = "yyyy-MM-dd-HH-mm-ss";
        } else if (type == 2) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        return mSimpleDateFormat.format(date);
    }
}

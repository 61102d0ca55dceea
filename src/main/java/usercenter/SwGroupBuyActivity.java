/*
 * Offers two purchases on one screen: the main product and a group bundle, each priced from the
 * "group" config section. onCreate builds the UI and starts the config read, whose callback stores
 * a name, key and price for each product and then shows both prices. It also requests the user's
 * bought record, and a status of 0 in that reply disables the group button. A buy button opens a
 * confirmation dialog through gotoPay once its price is non-zero. The dialog's first button starts
 * an Alipay payment, whose callback closes the activity on success or removes the dialog on
 * cancel.
 */
package usercenter;

import alipay.PayTools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cheerz.swkd2mi.R;

import common.Platconst;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

public class SwGroupBuyActivity extends Activity {

    String TAG = SwGroupBuyActivity.class.getSimpleName();

    Activity context;
    ViewGroup contentView;
    View dialogView;
    View btnMainDg;
    View btnGroupDg;

    TextView mainPriceTV;
    TextView groupPriceTV;
    ImageView icMain;

    /**
     * Prices stay 0 until the config callback fills them. 0 means "not loaded", so buy clicks
     * before then do nothing.
     */
    int mPrice = 0;
    String mProName = null;
    String mProDesc = null;
    /**
     * Main-product purchase key given to gotoPay. The group product instead uses mSwGroupKeyStr,
     * with mSwGroupName as both its name and description.
     */
    String mNewBoughtAppKey = null;
    String mSwGroupKeyStr= null;
    String mSwGroupName = null;
    int mSwGroupPrice = 0;

    boolean http_work_state = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.group_buy);
        contentView = (ViewGroup) findViewById(R.id.contentView);
        setLoginUI();
        // The callback copies every config field into the members before any UI work, so the click
        // handlers read whatever was loaded last.
        UserCenterNet.readConfigIniGroup(this, (ViewGroup) findViewById(R.id.contentView), "group", new UserCenterNet.CzGroupReadConfigCallback() {
            @Override
            public void readPayConfigFinish(int price, String proName, String proDesc,
                                            String ekey, String pkey,
                                            String newBoughtAppKey,
                                            String swGroupKeyStr, String swGroupName, int swGroupPrice, String payReportkey) {
                mPrice = price;
                mProName = proName;
                mNewBoughtAppKey = newBoughtAppKey;
                mProDesc = proDesc;
                mSwGroupName = swGroupName;
                mSwGroupPrice = swGroupPrice;
                mSwGroupKeyStr = swGroupKeyStr;
                // Posting to the main looper keeps the TextView updates on the UI thread, whatever
                // thread the callback arrives on. Prices are shown only when both are non-zero, so
                // a partial config leaves the layout's text unchanged.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPrice != 0 && mSwGroupPrice != 0) {
                            mainPriceTV.setText(String.valueOf(mPrice));
                            groupPriceTV.setText(String.valueOf(mSwGroupPrice));
                        }
                    }

                });


            }

            @Override
            public void callFinish(int cb_code) {
            }
        });
        getBoughtRecord("swkd");
    }


    /**
     * With no stored "uc_se" value no request is sent, and the group button stays enabled.
     */
    void getBoughtRecord(String channel) {

        String uc_se = UserCenterTool.getStringValueByKey(this, "uc_se");
        if (uc_se == null)
            return;

        String ts = CzHttpNetworkUtils.ts();
        String plain_text = "CheerzKidsApp" + uc_se + "_" + ts;
        // The signature is the MD5 of a fixed prefix, the session value, "_" and the timestamp, so
        // the same ts must be sent in the query.
        String v_par = CzHttpNetworkUtils.md5(plain_text);

        // The query carries the session value, timestamp, channel and signature; for example,
        // channel "swkd" gives c=swkd.
        String uc_http_get = "func=30&se=" + uc_se + "&ts=" + ts + "&c=" + channel + "&vs=" + v_par;
        String http_url = CzAndHttpGet.CzApiURL + uc_http_get;

        CzAsyncHttpListener async_http_callback = new CzAsyncHttpListener() {
            @Override
            public void onComplete(String str) {
                if (str != null) {
                    // The reply is pipe-separated: a status code, then a message. Status 0
                    // disables group buying and -1 is only logged; any other status is ignored.
                    String[] string_rep = str.split("\\|");
                    if (Integer.valueOf(string_rep[0]) == -1) {
                        Log.d(TAG, string_rep[1]);// Failed
                    } else if (Integer.valueOf(string_rep[0]) == 0) {
                        Log.d(TAG, string_rep[1]);// Succeeded


                        // The disabling runs on the main looper, and the btn_group_buy_disable
                        // view is shown only when the layout has one.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                btnGroupDg.setEnabled(false);
                                btnGroupDg.setBackgroundResource(R.drawable.background_textbtn_disable);
                                btnGroupDg.setClickable(false);
                                View disableV = findViewById(R.id.btn_group_buy_disable);
                                if (disableV != null)
                                    disableV.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                else
                {
                    // A null reply means the request itself failed, so a toast is shown and the
                    // buttons are left as they are.
                    PayTools.showAToast(context, "与服务器通信时发生错误，请稍后再试", true);
                }
            }
        };

        CzAndHttpGet czAndHtttpGet = new CzAndHttpGet(context, async_http_callback, http_url);
        czAndHtttpGet.execute();
    }

    /**
     * Picks the main icon from the package name with the first matching check; if nothing matches,
     * the layout's own image stays. It then binds the price views and both buy buttons.
     */
    void setLoginUI() {

        String appPackage = this.getPackageName();

        icMain = (ImageView)findViewById(R.id.main_app_ic);

        if (appPackage.contains("swkd1"))
        {
            icMain.setImageResource(R.drawable.sw_ic_g1);
        }
        else if (appPackage.contains("swkd2"))
        {
            icMain.setImageResource(R.drawable.sw_ic_g2);
        }
        else if (appPackage.contains("swkd3"))
        {
            icMain.setImageResource(R.drawable.sw_ic_g3);
        }

        mainPriceTV = (TextView) findViewById(R.id.main_app_price);
        groupPriceTV = (TextView) findViewById(R.id.group_app_price);

        // onClick compares against btnMainDg and btnGroupDg, so both fields must be assigned
        // before any click arrives.
        btnMainDg = bingButtonClick(R.id.btn_main_buy);
        btnGroupDg = bingButtonClick(R.id.btn_group_buy);
    }


    View  bingButtonClick(int resId) {
        View btn = findViewById(resId);
        if (btn == null)
            return null;

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (http_work_state)
                    return;

                if (v == btnMainDg) {
                    // A click before the config has loaded is dropped silently.
                    if (mPrice != 0) {
                        gotoPay(mPrice, mNewBoughtAppKey, mProName, mProDesc);
                    }

                } else if (v == btnGroupDg) {
                    if (mSwGroupPrice != 0) {
                        // The group name is passed as both the product name and the description.
                        gotoPay(mSwGroupPrice, mSwGroupKeyStr, mSwGroupName, mSwGroupName);
                    }
                }

            }
        });
        return btn;
    }

    /**
     * The dialog body is the product name, then on the next line the price with ".00" appended, so
     * a price of 30 shows as 30.00.
     */
    void gotoPay(final int price, final String buykey, final String proName, final String proDesc) {
        String uc_se = UserCenterTool.getStringValueByKey(this, "uc_se");
        String dlgSubmit = proName + "\n订购价：" + price + ".00 元";

            {

            // The dialog is added to contentView and kept in dialogView so the cancel paths can
            // remove it later. btn_1 starts payment and btn_2 closes the dialog.
            dialogView = UserCenterTool.createDialog(context, contentView, "订 购", dlgSubmit, "支付宝订购", "返 回", null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.btn_1) {
                                String uc_se = UserCenterTool.getStringValueByKey(context, "uc_se");

                                // On the "xtc" platform, payment goes through goAlipayQR, which
                                // also needs the stored user id. Elsewhere goAlipay is used with
                                // the original name and description.
                                if (Platconst.platform.equals("xtc")) {
                                    String userID = UserCenterTool.getStringValueByKey(context, "uc_userid");
                                    String pname = proName;
                                    // A buy key containing "&" replaces the product name with a
                                    // fixed label, used as both name and description.
                                    if (buykey.contains("&")) {
                                        pname = "SWKD_123_From_XTC";
                                    }
                                    UserCenterNet.goAlipayQR(context, contentView, userID, uc_se, price, buykey, pname, pname, new UserCenterNet.CzPayUICallback() {
                                        @Override
                                        public void callFinish(int cb_code) {
                                            // Code 3 closes the activity on the UI thread, 2
                                            // leaves the dialog open and -1 removes it; other
                                            // codes are ignored.
                                            if (cb_code == 3) {
                                                // pay success
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                });
                                            } else if (cb_code == 2) {
                                                // pay fail
                                            } else if (cb_code == -1) {
                                                // cancel
                                                if (dialogView != null) {
                                                    // dialogView is cleared after removal, so a later
                                                    // cancel finds null and does nothing.
                                                    ViewGroup parent = (ViewGroup) dialogView.getParent();
                                                    parent.removeView(dialogView);
                                                    dialogView = null;
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    UserCenterNet.goAlipay(context, contentView, uc_se, price, buykey, proName, proDesc, new UserCenterNet.CzPayUICallback() {
                                        @Override
                                        public void callFinish(int cb_code) {
                                            if (cb_code == 3) {
                                                // pay success
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                });
                                            } else if (cb_code == 2) {
                                                // pay fail
                                            } else if (cb_code == -1) {
                                                // cancel
                                                if (dialogView != null) {
                                                    ViewGroup parent = (ViewGroup) dialogView.getParent();
                                                    parent.removeView(dialogView);
                                                    dialogView = null;
                                                }
                                            }
                                        }
                                    });
                                }

                            } else if (v.getId() == R.id.btn_2) {

                                // Removes the dialog the same way as the payment-cancel path,
                                // clearing the field afterward.
                                if (dialogView != null) {
                                    ViewGroup parent = (ViewGroup) dialogView.getParent();
                                    parent.removeView(dialogView);
                                    dialogView = null;
                                }
                            }
                        }
                    });


        }
    }
}

/*
 * Runs the account and purchase screen. onCreate works out a purchase key and the platform code
 * serv_hd_app from the package name, binds each button through bingButtonClick, and asks the
 * server which right-hand page to show. onResume re-reads the stored login and purchase state
 * through updateUserSate. Each action either starts another activity or builds a dialog inside
 * contentView and keeps it in dialogView. The fields rightPageType, dialogView, intent_go_out and
 * restartMainActivity carry state between callbacks. Network and pay callbacks may come back off
 * the main thread, so UI work is posted back through a main-looper Handler or runOnUiThread.
 */
package usercenter;

import alipay.PayTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cheerz.swkd2mi.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import common.Platconst;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

import privacy.PrivacyCenter;

import zalbero.MainActivity;
import zalbero.swkdBaseLayout;

public class UserAppCenter extends Activity {
    String TAG = UserAppCenter.class.getSimpleName();
    /**
     * Platform code set by initBuyPara: 1 when the package name contains "pub", 2 for "mi", 3 for
     * "xtc", and left at 1 when none matches. It is sent to the server in updateAppHD, picks the
     * store behaviour in goAppStore and picks the package-name variant in bingAppButtonClick.
     */
    int serv_hd_app = 1;


    /**
     * Same object as this, kept so that anonymous listeners and callbacks can reach the activity.
     */
    Activity context;
    ViewGroup contentView = null;
    /**
     * Holds the dialog currently attached to contentView. Every close path detaches it from its
     * parent and sets it to null, so a later handler that finds it null does nothing.
     */
    View dialogView;
    TextView txtState, txtUserID;
    /**
     * Click handlers tell buttons apart by comparing the clicked view with these fields by
     * identity. A field is null when bingButtonClick found no view with that id.
     */
    View btnChangePage, btnClose, btnLogin, btnRegist, btnLogout, btnDel, btnDg, btnPri, btnRecover;
    View btnQRScan;
    View btnVersion;
    View viewInnerDialogBg;
    /**
     * App tiles bound by showAppList. Each click is matched against them by identity to choose a
     * package name.
     */
    View appSwkd1, appSwkd2, appSwkd3, appSwdbz, appLqs, appXhzjc, appXhztg, appXskj, appSxs, appCzxtd;
    ImageView imgVhd;
    /**
     * 0 shows the image page and 5 shows the app list; the server may also report 1, which loads
     * the image. btnChangePage flips the value between 5 and 0.
     */
    int rightPageType;


    /**
     * Purchase key chosen from the package name in initBuyPara; it stays null for any package not
     * listed there.
     */
    String serv_buy_key;


    /**
     * Copied from PayTools in each onResume. When it is 1, closing the screen or pressing back
     * starts MainActivity before this activity finishes.
     */
    int restartMainActivity = 0;


    /**
     * Request code for the browser intent. onActivityResult only passes the result on to super, so
     * returning from the browser has no special handling.
     */
    int FLAG_GOTO_CHEERZ_WEB = 2020;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        rightPageType = 0;
        setContentView(R.layout.activity_userappcenter);


        contentView = (ViewGroup) findViewById(R.id.contentView);


        // Must run before updateAppHD, because that request sends serv_hd_app, and before any
        // click that reads serv_hd_app.
        initBuyPara();

        // bingButtonClick returns null for an id missing from the layout, so any of these fields
        // can be null and then never matches a clicked view.
        btnChangePage = bingButtonClick(R.id.btn_changepage);
        btnClose = bingButtonClick(R.id.btn_close);
        btnLogin = bingButtonClick(R.id.btn_login);
        btnRegist = bingButtonClick(R.id.btn_reg);
        btnLogout = bingButtonClick(R.id.btn_logout);
        btnPri = bingButtonClick(R.id.btn_pri);

        btnDel = bingButtonClick(R.id.btn_del);
        btnDg = bingButtonClick(R.id.btn_dg);
        btnRecover = bingButtonClick(R.id.btn_recover);

        imgVhd = (ImageView) findViewById(R.id.img_hd);

        viewInnerDialogBg = bingButtonClick(R.id.dialog_bg);

        btnQRScan = bingButtonClick(R.id.btn_qrscan);
        btnVersion = bingButtonClick(R.id.app_version);

        txtState = (TextView) findViewById(R.id.user_state);
        txtUserID = (TextView) findViewById(R.id.user_id);
        // On the "xtc" platform the phone info view is hidden but keeps its space, because it is
        // set INVISIBLE and not GONE.
        if (Platconst.platform.equals("xtc")){
            findViewById(R.id.info_phone).setVisibility(View.INVISIBLE);

        }


        // Shows the installed versionName on the app_version view, which is also bound as a button
        // that opens this app's store page on the "pub" platform. Any lookup failure is only
        // logged.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            ((TextView) findViewById(R.id.app_version)).setText(version);
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }


        // Starts the async request that decides between the image page and the app list. Its
        // result can arrive after onCreate returns.
        updateAppHD();


        // Clears the guard so a URL decoded from the image can open the browser once.
        intent_go_out = false;
        // A long press on the image vibrates for 30 ms and reveals the hidden overlay that holds
        // the QR scan button. Returning false leaves the long press unconsumed.
        imgVhd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(30);

                viewInnerDialogBg.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    /**
     * Decodes a QR code from the bitmap now shown in imgVhd and opens its text as a URL. The
     * progress dialog is shown and closed on the main looper, and the pixel work runs on a new
     * thread.
     */
    void scanQrCode() {
        Handler mHandler = new Handler(Looper.getMainLooper());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UserCenterTool.showCommonProgress(context, null, "正在识别二维码", false, false);
            }
        });

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Requires imgVhd to hold a BitmapDrawable, which is what the Glide asBitmap load
                // in updateAppHD puts there.
                Bitmap img = ((BitmapDrawable) imgVhd.getDrawable()).getBitmap();
                int w = img.getWidth(), h = img.getHeight();
                // One packed ARGB int per pixel; a 400×300 image needs 120,000 ints, read row by
                // row with stride w.
                int pixels[] = new int[w * h];
                img.getPixels(pixels, 0, w, 0, 0, w, h);
                RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
                QRCodeReader reader = new QRCodeReader();
                BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(source));

                Result result = null;
                // decode the barcode
                try {
                    // Each of the three caught exceptions leaves result null, so no browser is
                    // opened and only the progress dialog is closed.
                    result = reader.decode(bb);
                } catch (FormatException e) {
                    e.printStackTrace();
                } catch (ChecksumException e) {
                    e.printStackTrace();
                } catch (NotFoundException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    String text = result.getText();
                    openUrlByBrowser(context, text);
                }
                // Closing is posted back to the main looper because this runs on the worker
                // thread. It runs whether or not a code was found.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UserCenterTool.closeCommonProgress();
                    }
                });
            }


        };
        thread.start();
    }


    /**
     * Set by the first openUrlByBrowser call and cleared in onCreate and onResume, so repeated
     * calls before this screen resumes open at most one browser.
     */
    boolean intent_go_out = false;

    private void openUrlByBrowser(Activity c, String url) {
        if (intent_go_out) return;
        intent_go_out = true;
        // 打开网页
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // BROWSABLE limits the match to activities that accept links; the Uri comes straight from
        // the decoded text with no checks.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        c.startActivityForResult(intent, FLAG_GOTO_CHEERZ_WEB);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Clears the browser guard on every return to this screen, so a new scan can open a page
        // again.
        intent_go_out = false;
        // The flag is read and then cleared at the end of this method, so a set flag is consumed
        // once per resume.
        restartMainActivity = PayTools.getRestartActivity(this);

        // Refreshes buttons and labels after returning from login, registration or payment
        // screens, which change the stored keys.
        updateUserSate();
        PayTools.clearRestartActivity(this);
    }

    @Override
    public void onBackPressed() {


        // super.onBackPressed already finishes the activity; MainActivity is then started when
        // restartMainActivity is 1.
        super.onBackPressed();
        if (restartMainActivity == 1) {
            backStartActivity();
        }
        finish();
    }

    /**
     * Derives the UI state from stored values. The user counts as logged out only when both
     * "uc_se" and "mi_userid" are null. Otherwise the "mi_userid" value is shown if present, else
     * "uc_userid". For example, with "uc_se" set and "mi_userid" null, the label shows the
     * "uc_userid" value.
     */
    void updateUserSate() {
        String LoginResult;
        String iuid;
        LoginResult = UserCenterTool.getStringValueByKey(context, "uc_se");
        iuid = UserCenterTool.getStringValueByKey(context, "mi_userid");
        if (LoginResult == null && iuid == null) {
            btnLogout.setVisibility(View.GONE);
            btnDg.setVisibility(View.GONE);
            btnRecover.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
            btnRegist.setVisibility(View.VISIBLE);
            txtState.setText("未登录");
            txtUserID.setVisibility(View.GONE);
        } else {

            btnRegist.setVisibility(View.GONE);
            btnLogin.setVisibility(View.GONE);
            txtState.setText("登录中");
            txtUserID.setVisibility(View.VISIBLE);
            if (iuid == null) {
                String cheerzUserId = UserCenterTool.getStringValueByKey(context, "uc_userid");
                String idText = "才智用户：" + cheerzUserId;
                txtUserID.setText(idText);
            } else {
                String idText = "小米用户：" + iuid;
                txtUserID.setText(idText);
            }

            // A result of 1 means a purchase record exists, so the order and restore buttons are
            // hidden and the state reads as ordered. Any other value shows both buttons.
            int buyResult = PayTools.readAllBuyRecord(context);
            if (buyResult == 1) {
                btnDg.setVisibility(View.GONE);
                btnRecover.setVisibility(View.GONE);
                txtState.setText("已订购");
            } else {
                btnDg.setVisibility(View.VISIBLE);
                btnRecover.setVisibility(View.VISIBLE);
            }

            // Delete and logout appear for every logged-in user, whatever the purchase state.
            btnDel.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
        }
    }

    void updateAppHD() {
        // The response has the form "type|value", split on the pipe; the pipe is escaped because
        // split takes a regex. For example, "1|pic.png" sets rightPageType 1 and loads the image
        // from the server path plus "pic.png" with no disk cache. "5|…" switches to the app list.
        // Any other type, or a failed request, keeps the default image page.
        UserCenterNet.getAppHDResult(context, serv_hd_app, new UserCenterNet.CzNetResultCallback() {
            @Override
            public void callFinish(int iResult, String result) {
                if (iResult == UserCenterNet.CzHttpCallback_net_succ) {
                    String[] res = result.split("\\|");
                    rightPageType = Integer.valueOf(res[0]);
                    if (rightPageType == 1) {
                        String url = "http://ipdl.vendor.example/android/" + res[1];
                        Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(imgVhd);

                    } else if (rightPageType == 5) {

                        // The switch to the app list touches views, so it is posted to the main
                        // looper because the callback thread is not known here.
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TextView btnChPage = (TextView) findViewById(R.id.btn_changepage);
                                if (btnChPage != null) btnChPage.setText("活动");
                                findViewById(R.id.img_hd).setVisibility(View.GONE);
                                findViewById(R.id.layout_applist).setVisibility(View.VISIBLE);
                                showAppList();
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Binds the tile click handlers and stores each tile in its field. It runs every time the list
     * is shown, so the listeners are replaced each time, not added again.
     */
    void showAppList() {

        appSwkd1 = bingAppButtonClick(R.id.id_swkd1);
        appSwkd2 = bingAppButtonClick(R.id.id_zalbero);
        appSwkd3 = bingAppButtonClick(R.id.id_swkd3);
        appSwdbz = bingAppButtonClick(R.id.id_swdbz);
        appLqs = bingAppButtonClick(R.id.id_lqscq);
        appXhzjc = bingAppButtonClick(R.id.id_xhzjc);
        appXhztg = bingAppButtonClick(R.id.id_xhztg);
        appXskj = bingAppButtonClick(R.id.id_xskj);
        appSxs = bingAppButtonClick(R.id.id_sxszj);
        appCzxtd = bingAppButtonClick(R.id.id_czxtd);

    }

    boolean ishuawei() {


        // Returns true only when the lowercased Build.MANUFACTURER matches the first case. Any
        // other brand, and a null or empty value, gives false.
        String brand = Build.MANUFACTURER;
        if (brand != null && brand.length() > 0) {

            brand = brand.toLowerCase();
            Log.i("manufacturer", "initView: " + brand);
            switch (brand) {
                case "huawei":
                    return true;
                case "xiaomi":
                    return false;
                default:
                    return false;
            }
        }
        return false;
    }


    void goAppStore(String appname) {
        boolean ishw = ishuawei();

        String[] PKNAMES = {};
        int result = 0;

        // The two lists hold the same store packages and differ only in which of the first two
        // comes first. The choice depends on ishuawei.
        String[] PKNAMES_hw = {"com.huawei.appmarket",
                "com.tencent.android.qqdownloader", "com.baidu.appsearch",
                "com.qihoo.appstore", "com.oppo.market", "com.bbk.appstore", "com.wandoujia.phoenix2", "com.yingyonghui.market",
                "com.hiapk.marketpho", "com.xiaomi.market"};

        String[] PKNAMES_cm = {"com.tencent.android.qqdownloader",
                "com.huawei.appmarket", "com.baidu.appsearch",
                "com.qihoo.appstore", "com.oppo.market", "com.bbk.appstore", "com.wandoujia.phoenix2", "com.yingyonghui.market",
                "com.hiapk.marketpho", "com.xiaomi.market"};

        if (ishw) {
            PKNAMES = PKNAMES_hw;
        } else {
            PKNAMES = PKNAMES_cm;
        }


        if (serv_hd_app == 1 || serv_hd_app == 2) {

            // Stops at the first installed store, so earlier entries win. For example, when the
            // first store in the list is missing and the second is installed, the second one
            // opens.
            for (int i = 0; i < PKNAMES.length; i++) {

                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage(PKNAMES[i]);
                if (intent != null) {
                    intent.setData(Uri.parse("market://details?id=" + appname));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    result = 1;
                    break;
                }
            }
            if (result == 0) {
                // 未安装应用宝
                Toast.makeText(context, "未安装腾讯应用宝", Toast.LENGTH_SHORT)
                        .show();
            }

        } else if (serv_hd_app == 3) {
            Uri uri = Uri.parse("market://details?id=" + appname);
            Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket1);

        }


    }

    /**
     * Binds a tile that maps to a package name by platform: 1 or 2 give the pub variant and 3
     * gives the xtc variant. For example, the sxs tile on platform 3 gives the "…sxsxtc" name. The
     * swdbz tile uses one name on all three platforms, and the czxtd tile uses the default pubname
     * on 1 and 2 only.
     */
    View bingAppButtonClick(int btnId) {
        final View btn = findViewById(btnId);
        if (btn == null) return null;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null when no branch matches the tile and platform, and then no store page
                // opens.
                String appname = null;
                String pubname = "cn.cheerz.cztube";
                String xtcname = "cn.cheerz.cztube";

                if (view == appSwkd1) {

                    if (serv_hd_app == 1 || serv_hd_app == 2) {
                        pubname = "cn.cheerz.swkd1pub";
                        appname = pubname;
                    } else if (serv_hd_app == 3) {
                        xtcname = "cn.cheerz.swkd1xtc";
                        appname = xtcname;
                    }

                } else if (view == appSwkd2) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) {
                        pubname = "cn.cheerz.swkd2pub";
                        appname = pubname;
                    } else if (serv_hd_app == 3) {
                        xtcname = "cn.cheerz.swkd2xtc";
                        appname = xtcname;
                    }


                } else if (view == appSwkd3) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) {
                        pubname = "cn.cheerz.swkd3pub";
                        appname = pubname;
                    } else if (serv_hd_app == 3) {
                        xtcname = "cn.cheerz.swkd3xtc";
                        appname = xtcname;
                    }


                } else if (view == appLqs) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) {
                        pubname = "cn.cheerz.lqspub";
                        appname = pubname;
                    } else if (serv_hd_app == 3) {
                        xtcname = "cn.cheerz.lqsxtc";
                        appname = xtcname;
                    }


                } else if (view == appXskj) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) {
                        pubname = "cn.cheerz.xskjpub";
                        appname = pubname;
                    } else if (serv_hd_app == 3) {
                        xtcname = "cn.cheerz.xskjxtc";
                        appname = xtcname;
                    }


                } else if (view == appSwdbz) {
                    if (serv_hd_app == 1 || serv_hd_app == 2 || serv_hd_app == 3) {
                        pubname = "cn.cheerz.swdbz";
                        appname = pubname;
                    }

                } else if (view == appSxs) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) {
                        pubname = "cn.cheerz.sxspub";
                        appname = pubname;
                    } else if (serv_hd_app == 3) {
                        xtcname = "cn.cheerz.sxsxtc";
                        appname = xtcname;
                    }
                } else if (view == appXhzjc) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) {
                        pubname = "cn.cheerz.xhzjcpub";
                        appname = pubname;
                    } else if (serv_hd_app == 3) {
                        xtcname = "cn.cheerz.xhzjcxtc";
                        appname = xtcname;
                    }

                } else if (view == appXhztg) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) {
                        pubname = "cn.cheerz.xhztgpub";
                        appname = pubname;
                    } else if (serv_hd_app == 3) {
                        xtcname = "cn.cheerz.xhztgxtc";
                        appname = xtcname;
                    }

                } else if (view == appCzxtd) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) {
                        appname = pubname;
                    }

                }

                // goAppStore is reached only with a chosen package name.
                if (appname != null) {
                    goAppStore(appname);
                }

            }
        });
        return btn;
    }

    /**
     * Finds the view and installs the shared click dispatcher, then returns the view or null if
     * the id is absent. Each branch in the dispatcher returns, so at most one action runs per
     * click.
     */
    View bingButtonClick(int btnId) {
        final View btn = findViewById(btnId);
        if (btn == null) return null;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every action except privacy, close and the overlay tap needs a connection.
                // Without one the user gets a toast and nothing else happens, so these three still
                // work offline.
                if (view != btnPri && view != btnClose && view != viewInnerDialogBg) {
                    if (CzHttpNetworkUtils.checkNetworkInfo(context) == CzHttpNetworkUtils.TYPE_NO_CONNECT) {
                        PayTools.showAToast(context, "请连接网络", false);
                        return;
                    }
                }

                // A tap on the overlay background hides it again; the long press on the image
                // reveals it.
                if (view == viewInnerDialogBg) {
                    viewInnerDialogBg.setVisibility(View.GONE);
                    return;
                }

                // Hides the overlay before scanning so the progress dialog is not covered.
                if (view == btnQRScan) {
                    viewInnerDialogBg.setVisibility(View.GONE);
                    scanQrCode();
                    return;
                }

                if (view == btnVersion) {
                    // The version label acts as a store link only on the "pub" platform and opens
                    // this app's own package page.
                    if (!Platconst.platform.equals("pub")) return;
                    goAppStore(context.getPackageName());
                    return;
                }

                if (view == btnClose) {
                    if (restartMainActivity == 1) {
                        backStartActivity();
                    }
                    finish();
                    return;
                }
                if (view == btnChangePage) {

                    // Toggles between the two right-hand pages. A server type of 1 or 0 counts as
                    // not-5, so the first tap shows the app list and sets 5.
                    Handler mainHandler = new Handler(Looper.getMainLooper());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (rightPageType == 5) {
                                rightPageType = 0;
                                ((TextView) btnChangePage).setText("应用");
                                findViewById(R.id.img_hd).setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_applist).setVisibility(View.GONE);
                            } else {
                                rightPageType = 5;
                                ((TextView) btnChangePage).setText("活动");
                                findViewById(R.id.img_hd).setVisibility(View.GONE);
                                findViewById(R.id.layout_applist).setVisibility(View.VISIBLE);
                                showAppList();
                            }
                        }
                    });

                    return;
                }

                if (view == btnLogout) {
                    loginOut();
                    return;
                }
                if (view == btnDel) {
                    // Builds a confirmation dialog. btn_1 only closes it, and btn_2 closes it and
                    // opens the account revoke dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogView = UserCenterTool.createDialog(context, contentView, "提  示",
                                    "删除个人信息将彻底清除您在我司与该账号相关的任何账号信息及应用购买记录，" +
                                            "一旦删除无法恢复购买记录，请谨慎操作。若您仍想删除可联系我司客服操作。",
                                    "不删除了", "仍要注销", null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Removes this dialog first, so the revoke dialog can
                                            // take the dialogView field without leaving this one
                                            // attached.
                                            if (dialogView != null) {
                                                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                dialogView = null;
                                            }
                                            int resId = view.getId();
                                            if (resId == R.id.btn_1) {
                                            } else if (resId == R.id.btn_2) {
                                                createRevokeDialog();
                                            }
                                        }
                                    });
                        }
                    });

                    return;
                }


                if (view == btnLogin) {
                    // Both LoginActivity launches differ only in the "mode" extra; onResume
                    // refreshes the state when the user returns.
                    Intent i = new Intent(UserAppCenter.this, LoginActivity.class);
                    i.putExtra("mode", LoginActivity.LOGIN_MODE);
                    startActivity(i);
                    return;
                }
                if (view == btnRegist) {
                    Intent i = new Intent(UserAppCenter.this, LoginActivity.class);
                    i.putExtra("mode", LoginActivity.REGIST_MODE);
                    startActivity(i);
                    return;
                }

                if (view == btnPri) {
                    addPrivacy(contentView);
                    return;
                }
                if (view == btnRecover) {
                    // Reads the "restore" config and then checks the server for an existing
                    // purchase using the stored "uc_se" value. When that check finishes, the
                    // buttons are refreshed.
                    UserCenterNet.readConfigIni(context, contentView, "restore", new UserCenterNet.CzReadConfigCallback() {
                        @Override
                        public void callFinish(int iResult) {

                        }

                        @Override
                        public void readPayConfigFinish(int price, String szTitle, String szDesc, String serv_ver, String serv_pay_url, String serv_buy_key, String currPara) {
                            UserCenterTool.closeCommonProgress();
                            String cheerzUserId = UserCenterTool.getStringValueByKey(context, "uc_se");
                            // The config callback reports which request it serves in currPara, so
                            // only a "restore" answer goes on to the purchase check.
                            if (currPara.equals("restore")) {
                                UserCenterNet.checkNewPurchaseRecord(context, contentView, cheerzUserId, serv_buy_key, currPara, new UserCenterNet.CzPayUICallback() {
                                    @Override
                                    public void callFinish(int iPayResult) {
                                        updateUserSate();
                                    }
                                });
                            }
                        }
                    });
                    return;
                }

                if (view == btnDg) {
                    // Users logged in with "mi_userid" get a dialog instead of ordering. Its btn_1
                    // logs out and its btn_2 only closes it.
                    String iuid = UserCenterTool.getStringValueByKey(context, "mi_userid");
                    if (iuid != null) {
                        dialogView = UserCenterTool.createDialog(context, contentView,
                                "无 法 订 购", "小米支付系统现已不支持支付功能，\n请退出登录后注册才智账号操作。", "退出登录", "返回", null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                        int idx = view.getId();
                                        if (idx == R.id.btn_1) {
                                            loginOut();
                                        } else if (idx == R.id.btn_2) {

                                        }
                                    }
                                });


                        return;
                    }

                    // Packages whose name contains "swkd" order through SwGroupBuyActivity and
                    // skip the config and payment flow below.
                    if (getPackageName().contains("swkd")) {
                        Intent i = new Intent(UserAppCenter.this, SwGroupBuyActivity.class);
                        startActivity(i);
                        return;
                    }

                    // The progress dialog is closed by callFinish when the result is -1. On
                    // success it stays up while the order dialog is built.
                    UserCenterTool.showCommonProgress(context, null, "读取订购信息", false, false);

                    UserCenterNet.readConfigIni(context, contentView, "purchase", new UserCenterNet.CzReadConfigCallback() {
                        @Override
                        public void callFinish(int iResult) {
                            if (iResult == -1) UserCenterTool.closeCommonProgress();
                        }

                        @Override
                        public void readPayConfigFinish(final int price, final String szTitle, final String szDesc,
                                                        final String serv_ver, final String serv_pay_url, final String serv_buy_key,
                                                        final String currPara) {

                            Log.d(TAG, szTitle + ", " + szDesc + ", " + price);

                            // Handles both buttons of the order dialog. btn_1 pays and btn_2
                            // removes the dialog.
                            final View.OnClickListener btnClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int idx = view.getId();
                                    if (idx == R.id.btn_1) {
                                        String cheerzUserId = UserCenterTool.getStringValueByKey(context, "uc_se");
                                        // On "xtc" the QR payment also sends "uc_userid".
                                        // Elsewhere goAlipay gets only the "uc_se" value. Both
                                        // handle results the same way: 3 refreshes on the UI
                                        // thread, 2 logs out, and -1 removes the dialog.
                                        if (Platconst.platform.equals("xtc")) {
                                            String userId = UserCenterTool.getStringValueByKey(context, "uc_userid");
                                            UserCenterNet.goAlipayQR(context, contentView, userId, cheerzUserId, price, serv_buy_key, szTitle, szDesc,
                                                    new UserCenterNet.CzPayUICallback() {
                                                        @Override
                                                        public void callFinish(int iResult) {


                                                            if (iResult == 3) {
                                                                context.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        updateUserSate();
                                                                    }
                                                                });
                                                            } else if (iResult == 2) {
                                                                loginOut();
                                                            } else if (iResult == -1) {
                                                                if (dialogView != null) {
                                                                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                                    dialogView = null;
                                                                }
                                                            }
                                                        }
                                                    });
                                        } else {


                                            UserCenterNet.goAlipay(context, contentView, cheerzUserId, price, serv_buy_key, szTitle, szDesc,
                                                    new UserCenterNet.CzPayUICallback() {
                                                        @Override
                                                        public void callFinish(int iResult) {


                                                            if (iResult == 3) {
                                                                context.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        updateUserSate();
                                                                    }
                                                                });
                                                            } else if (iResult == 2) {
                                                                loginOut();
                                                            } else if (iResult == -1) {
                                                                if (dialogView != null) {
                                                                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                                    dialogView = null;
                                                                }
                                                            }
                                                        }
                                                    });
                                        }
                                    } else if (idx == R.id.btn_2) {
                                        if (dialogView != null) {
                                            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                            dialogView = null;
                                        }
                                    }
                                }
                            };

                            // Price is whole units with ".00" appended; a title "A" at price 30
                            // gives "A\n订购价：30.00 元".
                            String msg = szTitle + "\n订购价：" + price + ".00 元";

                            dialogView = UserCenterTool.createDialog(context, contentView,
                                    "订 购", msg, "支付宝订购", "返 回", null, btnClick);

                        }
                    });


                    return;
                }
            }
        }
        );
        return btn;
    }

    /**
     * Maps each listed package, in its pub or mi form, to a purchase key, for example the swkd2
     * pair to "swkd2allbuy". The platform code is then chosen by substring, testing "pub" before
     * "mi" before "xtc", so the first match wins.
     */
    void initBuyPara() {
        String pkname = getPackageName();
        if (pkname.equals("cn.cheerz.xskjpub") || pkname.equals("cn.cheerz.xskjmi")) {
            serv_buy_key = "xskjmibuy";
        } else if (pkname.equals("cn.cheerz.swkd1pub") || pkname.equals("cn.cheerz.swkd1mi")) {
            serv_buy_key = "swkd1allbuy";
        } else if (pkname.equals("cn.cheerz.swkd2pub") || pkname.equals("cn.cheerz.swkd2mi")) {
            serv_buy_key = "swkd2allbuy";
        } else if (pkname.equals("cn.cheerz.swkd3pub") || pkname.equals("cn.cheerz.swkd3mi")) {
            serv_buy_key = "swkd3allbuy";
        } else if (pkname.equals("cn.cheerz.swdbzmi") || pkname.equals("cn.cheerz.swdbzpub")) {
            serv_buy_key = "swdbzallbuy";
        } else if (pkname.equals("cn.cheerz.sxspub") || pkname.equals("cn.cheerz.sxsmi")) {
            serv_buy_key = "sxsmibuy";
        } else if (pkname.equals("cn.cheerz.lqspub") || pkname.equals("cn.cheerz.lqsmi")) {
            serv_buy_key = "lqsmibuy";
        } else if (pkname.equals("cn.cheerz.xhzjcmi") || pkname.equals("cn.cheerz.xhzjcpub")) {
            serv_buy_key = "xhzjcmibuy";
        } else if (pkname.equals("cn.cheerz.xhztgmi") || pkname.equals("cn.cheerz.xhztgpub")) {
            serv_buy_key = "xhztgmibuy";
        }


        if (pkname.contains("pub")) {
            serv_hd_app = 1;
        } else if (pkname.contains("mi")) {
            serv_hd_app = 2;
        } else if (pkname.contains("xtc")) {
            serv_hd_app = 3;
        }
    }


    /**
     * Clears local purchase records and the three stored identity keys. Because of that,
     * updateUserSate then finds both "uc_se" and "mi_userid" null and shows the logged-out state.
     * The refresh goes through runOnUiThread because pay and network callbacks may call this off
     * the main thread.
     */
    void loginOut() {
        PayTools.clearAllBuyRecord(context);
        UserCenterTool.setStringValueByKey(context, "uc_se", null);
        UserCenterTool.setStringValueByKey(context, "uc_userid", null);
        UserCenterTool.setStringValueByKey(context, "mi_userid", null);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUserSate();
            }
        });
    }


    /**
     * Starts MainActivity; the callers finish this activity right after.
     */
    void backStartActivity() {
        Intent intent = new Intent(UserAppCenter.this, MainActivity.class);
        startActivity(intent);
    }


    /**
     * Shows the privacy panel over bglayout, scaled from a 1024×768 design. The panel is 720
     * design units wide in landscape or 480 in portrait, 600 high, and centred. For example, a
     * 2048×1536 screen gives zoom 2, a 1440×1200 panel, and position x 304, y 168.
     */
    void addPrivacy(final ViewGroup bglayout) {


        int screen_width = getWindowManager().getDefaultDisplay().getWidth();
        int screen_height = getWindowManager().getDefaultDisplay().getHeight();

        swkdBaseLayout privacy_root;

        boolean scr_orien_hor;
        float zoom_width = 1, zoom_height = 1;
        scr_orien_hor = false;
        zoom_width = screen_width / 1024.0f;
        zoom_height = screen_height / 768.0f;
        if (screen_width > screen_height) {
            scr_orien_hor = true;
        }


        // A clickable, 60% opaque black layer covering the screen, added before the panel so the
        // panel sits above it and taps outside the panel are swallowed.
        RelativeLayout rl_block_all_clicks = new RelativeLayout(context);
        rl_block_all_clicks.setClickable(true);

        rl_block_all_clicks.setBackgroundColor(Color.parseColor("#000000"));
        rl_block_all_clicks.setAlpha(0.6f);
        bglayout.addView(rl_block_all_clicks,
                new RelativeLayout.LayoutParams(screen_width, screen_height));

        privacy_root = new swkdBaseLayout(context);
        privacy_root.setLayoutParams(new ViewGroup.LayoutParams(
                (int) ((scr_orien_hor ? 720 : 480) * zoom_width),
                (int) (600 * zoom_height)));
        privacy_root.setX((int) ((screen_width - (int) ((scr_orien_hor ? 720 : 480) * zoom_width)) * 0.5f));
        privacy_root.setY((int) ((screen_height - 600 * zoom_height) * 0.5f));

        LinearLayout ll2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_privacy_pro,null);

        privacy_root.addView(ll2);

        bglayout.addView(privacy_root);
        // Keeps the panel above the blocking layer and any other children of bglayout.
        privacy_root.bringToFront();

        // findViewById on the activity finds these buttons because ll2 is already attached to
        // bglayout through privacy_root.
        findViewById(R.id.btn_agree).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Agreeing removes both the overlay and the panel, then stores
                        // privacy_agree=1. commit writes synchronously before returning.
                        bglayout.removeView(rl_block_all_clicks);
                        bglayout.removeView(privacy_root);

                        SharedPreferences sp =
                                context.getSharedPreferences("privacy_agree",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();//获取编辑器
                        editor.putInt("privacy_agree", 1);
                        editor.commit();//提交修改
                    }
                }
        );

        findViewById(R.id.btn_disagree).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(context, "请您同意隐私政策，否则无法处理网络请求", Toast.LENGTH_SHORT).show();
                        // Removal is posted to the next loop pass, and the choice is stored as 0.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                bglayout.removeView(rl_block_all_clicks);
                                bglayout.removeView(privacy_root);
                            }
                        });

                        SharedPreferences sp =
                                context.getSharedPreferences("privacy_agree",
                                        Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();//获取编辑器
                        editor.putInt("privacy_agree", 0);
                        editor.commit();//提交修改

                    }
                }
        );

        TextView yszc = (TextView) ll2.findViewById(R.id.yszc);

        yszc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the policy text from assets on a worker thread, then shows it on the UI
                // thread in the shared xq_content view, so the last link tapped decides the text
                // shown.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        PrivacyCenter privacyCenter = new PrivacyCenter(context);
                        String fileContent = privacyCenter.initAssets("yszc.txt");
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView yszc_text = (TextView)findViewById(R.id.xq_content);
                                yszc_text.setText(fileContent);
                                yszc_text.setVisibility(View.VISIBLE);
                                // The 300 ms delay gives layout time to place the newly shown
                                // text, so getTop reflects its position. The scroll then puts that
                                // top 50 px below the visible edge and keeps the horizontal
                                // offset.
                                privacy_root.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
                                        int y1 = yszc_text.getTop() - 50;
                                        int x1 = scrollView.getScrollX();
                                        scrollView.smoothScrollTo(x1, y1);
                                    }
                                }, 300);
                            }
                        });
                    }
                }.start();
            }
        });
        TextView yhxy = (TextView) ll2.findViewById(R.id.yhxy);
        yhxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the policy link above, but it loads yhxy.txt into the same content
                // view.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        PrivacyCenter privacyCenter = new PrivacyCenter(context);
                        String fileContent = privacyCenter.initAssets("yhxy.txt");
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView yhxy_text = (TextView)findViewById(R.id.xq_content);
                                yhxy_text.setText(fileContent);
                                yhxy_text.setVisibility(View.VISIBLE);
                                privacy_root.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
                                        int y1 = yhxy_text.getTop() - 50;
                                        int x1 = scrollView.getScrollX();
                                        scrollView.smoothScrollTo(x1, y1);
                                    }
                                }, 300);
                            }
                        });
                    }
                }.start();
            }
        });


    }
    /**
     * Builds the account revoke dialog on the UI thread and stores it in dialogView. btn_close
     * removes it, and btn_goto_revoke sends a signed delete request for the logged-in "uc_userid".
     */
    void createRevokeDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogView = UserCenterTool.createRevoke(context, contentView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int idx = view.getId();
                        if (idx == R.id.btn_close) {
                            if (dialogView != null) {
                                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                dialogView = null;
                            }
                        } else if (idx == R.id.btn_goto_revoke) {
                            // If the dialog is already gone, there is no password field to read,
                            // so the tap is ignored.
                            if (dialogView == null) return;
                            String userID = UserCenterTool.getStringValueByKey(context, "uc_userid");
                            EditText pword = dialogView.findViewById(R.id.edit_password);
                            String password = pword.getEditableText().toString();
                            // Both the stored user id and the typed password must be non-empty, or
                            // the user gets a toast and no request is sent.
                            if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(password)) {
                                Toast.makeText(context, "请输入完整信息", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The device ANDROID_ID goes into the signature source and is also
                            // sent as the "mac" parameter, so the server can recompute the same
                            // hash.
                            String AndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            // request signature source
                            String ts = CzHttpNetworkUtils.ts();
                            // The signature source is a fixed prefix followed by user,
                            // md5(password), ts and device id joined with "_". Its md5 is sent as
                            // "vs". The raw userID is hashed here, while the query carries it
                            // URI-encoded.
                            String src = "SIGN_SALT_PLACEHOLDER" + userID + "_" +
                                    CzHttpNetworkUtils.md5(password) + "_" +
                                    ts + "_" +
                                    AndroidID;

                            // func=32 selects the revoke call on the API endpoint, and the
                            // password is sent only as its md5.
                            String paraStr = "func=32&un=" + Uri.encode(userID)
                                    + "&ps=" + CzHttpNetworkUtils.md5(password)
                                    + "&ts=" + ts
                                    + "&vs=" + CzHttpNetworkUtils.md5(src)
                                    + "&mac=" + AndroidID;
                            String servUrl = CzAndHttpGet.CzApiURL + paraStr;
                            new CzAndHttpGet(context, new CzAsyncHttpListener() {
                                @Override
                                public void onComplete(String result) {
                                    // The exact reply "success" logs out locally, then removes the
                                    // dialog and closes this screen on the UI thread. Any other
                                    // reply shows a toast and leaves the dialog open for another
                                    // try.
                                    if (result.equals("success")) {
                                        loginOut();
                                        UserAppCenter.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "账户已注销", Toast.LENGTH_LONG).show();
                                                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                finish();
                                            }
                                        });
                                    } else {
                                        Toast.makeText(context, "输入有误", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, servUrl).execute();

                        }
                    }
                });

            }
        });
    }

}

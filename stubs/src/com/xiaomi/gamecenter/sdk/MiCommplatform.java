// Stand-in for the Xiaomi game-centre sign-in and billing SDK (not served by any registry).
// Sign-in lets the user in with a stand-in account (code 0); billing answers unpaid (-18003)
// unless a test's own call sets another answer with setPayResult.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    public static final long STAND_IN_UID = 100001L;
    private static final MiCommplatform instance = new MiCommplatform();
    private static int payResult = -18003;
    public static int initCount = 0;

    public static void Init(Context context, MiAppInfo info) {
        initCount++;
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void setPayResult(int code) {
        payResult = code;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(0, new MiAccountInfo(STAND_IN_UID));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(payResult);
    }
}

// Stand-in for the Alipay SDK (not served by any registry): answers that the user left the payment
// (resultStatus 6001) unless a test's own call sets another answer with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";
    public static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        return "resultStatus={" + resultStatus + "};result={" + orderInfo + "};memo={}";
    }
}

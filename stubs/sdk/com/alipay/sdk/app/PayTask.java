// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by Maven Central). No Alipay
// exists here: pay() answers the library's result string for a payment the user did not complete,
// "resultStatus={6001};memo={cancelled};result={}". Host hook: getLastOrderInfo() returns the order
// string last passed to pay().
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String sLastOrderInfo;

    public PayTask(Activity activity) {
    }

    public static String getLastOrderInfo() {
        return sLastOrderInfo;
    }

    /** Blocking, like the library: call it off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        sLastOrderInfo = orderInfo;
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}

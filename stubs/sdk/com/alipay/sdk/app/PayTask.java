// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by Maven Central). No Alipay
// exists here: pay() answers the library's result string for a payment the user did not complete,
// "resultStatus={6001};memo={cancelled};result={}". Host hook: setPaid(true) makes it answer a
// successful payment "resultStatus={9000};memo={};result={<orderInfo>&success="true"}" (tests only;
// reset it to false). getLastOrderInfo() returns the order string last passed to pay().
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean sPaid;
    private static volatile String sLastOrderInfo;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static String getLastOrderInfo() {
        return sLastOrderInfo;
    }

    /** Blocking, like the library: call it off the main thread. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        sLastOrderInfo = orderInfo;
        if (sPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={cancelled};result={}";
    }
}

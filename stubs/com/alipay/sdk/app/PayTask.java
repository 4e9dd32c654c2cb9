// Stand-in for Alipay's PayTask (a billing service, not served on Maven Central). No payment is made here:
// pay() answers unpaid in Alipay's result format, unless a test's own call to answerPaid() says otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    public static void answerPaid(boolean paidForTest) {
        paid = paidForTest;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={no payment service};result={}";
    }
}

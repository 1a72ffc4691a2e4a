// Stand-in for QuickSDK (sign-in and billing SDK): a plain local replacement, not the real SDK.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * Billing stand-in: nothing is charged, so every payment answers unpaid (PayNotifier.onFailed)
 * unless a test has called setAnswerPaid(true).
 */
public class Payment {
    private static final Payment instance = new Payment();
    private static volatile boolean answerPaid = false;
    private OrderInfo lastOrder;

    public static Payment getInstance() {
        return instance;
    }

    /** For tests only: make payments answer paid. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        lastOrder = orderInfo;
        Log.i(Sdk.TAG, "pay " + orderInfo.getCpOrderID() + " paid=" + answerPaid);
        if (answerPaid) {
            QuickSDK.getInstance().payNotifier.onSuccess(orderInfo.getCpOrderID(), "paid", "");
        } else {
            QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "payment not completed");
        }
    }

    /** The last order handed to pay. */
    public OrderInfo getLastOrder() {
        return lastOrder;
    }
}

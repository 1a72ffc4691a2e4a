// Stand-in for QuickSDK (sign-in and billing SDK): a plain local replacement, not the real SDK.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String orderId, String desc, String msg);

    void onCancel(String desc);

    void onFailed(String orderId, String desc, String msg);
}

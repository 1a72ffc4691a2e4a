// Stand-in for QuickSDK (sign-in and billing SDK): a plain local replacement, not the real SDK.
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String desc, String msg);
}

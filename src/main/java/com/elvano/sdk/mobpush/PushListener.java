/*
 * Callback for push results; one overload carries a PushBean and the other a plain string such as
 * a token.
 */
package com.elvano.sdk.mobpush;

import com.elvano.sdk.mobpush.config.PushBean;

/**
 * Receives the push manager's results by function name, with status 1 for success.
 */
public interface PushListener {

    void onResult(String funcName, PushBean pushBean, int code);

    void onResult(String funcName, String pushBeanToken, int code);
}

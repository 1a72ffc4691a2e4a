// Small replacement for MobSDK/MobPush (served only from its maker's own repository, not Maven
// Central): a working local stand-in with the members the app calls.
package com.mob.pushsdk;

/**
 * The answer to a push query.
 */
public interface MobPushCallback<T> {

    void onCallback(T data);
}

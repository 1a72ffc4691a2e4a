// Small replacement for MobSDK/MobPush (served only from its maker's own repository, not Maven
// Central): a working local stand-in with the members the app calls.
package com.mob;

/**
 * The answer to an SDK operation.
 */
public abstract class OperationCallback<T> {

    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable throwable);
}

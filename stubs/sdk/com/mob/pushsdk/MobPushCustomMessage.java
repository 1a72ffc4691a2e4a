// Small replacement for MobSDK/MobPush (served only from its maker's own repository, not Maven
// Central): a working local stand-in with the members the app calls.
package com.mob.pushsdk;

/**
 * A custom (non-notification) message. The replacement has no push server, so none is ever
 * received.
 */
public class MobPushCustomMessage {
}

/*
 * Every push call takes a single Map<String, Object> of arguments, so new parameters need no
 * signature change. Push modules also inherit all of BaseModule's lifecycle hooks.
 */
package com.elvano.bcore.module.mobpush;

import com.elvano.bcore.module.BaseModule;

import java.util.Map;

/**
 * The push module's base: the push functions a push module overrides. Each does nothing here.
 */
public abstract class MobPushBase extends BaseModule {

    public void addLocalNotification(Map<String, Object> map) {
    }

    public void removeLocalNotification(Map<String, Object> map) {
    }

    public void clearLocalNotifications(Map<String, Object> map) {
    }

    public void registerPush(Map<String, Object> map) {
    }

    public void bindAlias(Map<String, Object> map) {
    }

    public void bindUser(Map<String, Object> map) {
    }

    public void unBindUser(Map<String, Object> map) {
    }

    public void getBindUserId(Map<String, Object> map) {
    }

    public void getRegistrationId(Map<String, Object> map) {
    }
}

/*
 * A single shared instance forwards each result unchanged to MelleRel.onResult, with func naming
 * the push function and json holding its result text.
 */
package com.elvano.bcore.module.mobpush;

import com.mellerel.openapi.MelleRel;

/**
 * Hands the push module's results to the framework's listener as module "mobpush".
 */
public class MobPushCallback {
    private static final MobPushCallback instance = new MobPushCallback();

    public static MobPushCallback getInstance() {
        return instance;
    }

    public void pushCallback(String func, String json) {
        MelleRel.onResult("mobpush", func, json);
    }
}

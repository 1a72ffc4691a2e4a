/*
 * Order matters at start-up: the config asset is loaded before MelleRel reads its "modules" list,
 * and modules get attachBaseContext before appOnCreate.
 */
package com.mellerel.openapi;

import android.app.Application;
import android.content.Context;

import com.elvano.bcore.module.config.ConfigHandler;

/**
 * The app's Application: loads the SDK config and the modules it names, and hands each module
 * the application's start.
 */
public class MelleRelApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ConfigHandler.getInstance().init(base);
        // Passes this Application and the raw base context separately.
        MelleRel.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MelleRel.appOnCreate(this);
    }
}

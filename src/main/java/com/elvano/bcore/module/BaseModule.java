/*
 * The lifecycle methods take the same parameters as the Activity callbacks they are named after,
 * so a module overrides only the ones it needs and inherits no-ops for the rest. attachBaseContext
 * and appOnCreate cover the application stage, before init hands over the activity and its config
 * map.
 */
package com.elvano.bcore.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/**
 * A module of the SDK framework, made from the config asset. MelleRel hands it the application,
 * init, the other modules' callbacks and the game activity's lifecycle; each call does nothing
 * unless the module overrides it.
 */
public abstract class BaseModule {

    /**
     * config arrives here as raw text, while init later receives it as a map of strings.
     */
    public void attachBaseContext(Application application, Context context, String config) {
    }

    public void appOnCreate(Context context) {
    }

    public void init(Activity activity, Map<String, String> config) {
    }

    public void onModuleCallback(String key, String value) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}

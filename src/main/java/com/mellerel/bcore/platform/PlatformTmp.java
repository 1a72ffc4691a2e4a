/*
 * Base for the platform module. The framework's two-argument init runs BaseModule's setup and then
 * the plug-in's one-argument init. A plug-in must supply exit and getLogoutType, while the
 * sign-in, role and pay hooks default to a log line.
 */
package com.mellerel.bcore.platform;

import android.app.Activity;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.BaseModule;

import java.util.Map;

/**
 * The platform module (sign-in, payment, role reports): MelleRel calls these methods for
 * invoke("platform", name, map); a plug-in overrides them and reports through PlatformCallback.
 */
public abstract class PlatformTmp extends BaseModule {

    public abstract void init(Activity activity);

    @Override
    public void init(Activity activity, Map<String, String> config) {
        super.init(activity, config);
        // This runs after super.init, so whatever BaseModule sets up is in place before the
        // plug-in's own init.
        init(activity);
    }

    public abstract void exit();

    public abstract int getLogoutType();

    public void login() {
        BCoreLog.d("platform login");
    }

    public void logout() {
        BCoreLog.d("platform logout");
    }

    public void onCreateRole() {
        BCoreLog.d("platform onCreateRole");
    }

    public void onEnterGame() {
        BCoreLog.d("platform onEnterGame");
    }

    public void onLevelUp() {
        BCoreLog.d("platform onLevelUp");
    }

    public void pay(float amount, String productId, String productName, String productDesc, String pointRate,
                    String pointName, String extendInfo, String accessKey, int size) {
        // The default only logs, so a plug-in that does not override pay never reports a pay
        // result.
        BCoreLog.d("platform pay " + productId + " " + amount + " x" + size);
    }
}

// Stand-in for QuickSDK (sign-in and billing SDK): a plain local replacement, not the real SDK.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs in a new stand-in user on each login (uid 10001, 10002, ...); a login while a user is
 * signed in switches account. The token is the hex SHA-256 of uid + ":" + product key, which the
 * stand-in platform server checks.
 */
public class User {
    private static final User instance = new User();
    private int lastUid = 10000;
    private UserInfo current;
    private GameRoleInfo roleInfo;
    private boolean roleCreate;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        String key = Sdk.getInstance().productKey;
        if (key == null) {
            QuickSDK.getInstance().loginNotifier.onFailed("login failed", "sdk not initialised");
            return;
        }
        boolean switching = current != null;
        current = new UserInfo();
        current.setUID(String.valueOf(++lastUid));
        current.setToken(sha256(current.getUID() + ":" + key));
        Log.i(Sdk.TAG, (switching ? "switch account " : "login ") + current.getUID());
        if (switching) {
            QuickSDK.getInstance().switchAccountNotifier.onSuccess(current);
        } else {
            QuickSDK.getInstance().loginNotifier.onSuccess(current);
        }
    }

    public void logout(Activity activity) {
        Log.i(Sdk.TAG, "logout");
        current = null;
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isCreate) {
        Log.i(Sdk.TAG, "setGameRoleInfo " + isCreate);
        roleInfo = info;
        roleCreate = isCreate;
    }

    /** The last role info the game reported. */
    public GameRoleInfo getGameRoleInfo() {
        return roleInfo;
    }

    /** Whether the last role report was a role creation. */
    public boolean isRoleCreate() {
        return roleCreate;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

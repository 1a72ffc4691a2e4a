/*
 * Runs the whole start path once and prints each step instead of asserting: the local server, the
 * launcher and its agreement, "agree", MainActivity built from the launcher's intent, then the
 * game object. After the first message reaches "Game.OnSdk" it confirms init, closes the splash
 * and prints every INFO line logged under the "Unity" tag.
 */
package com.elvano.shjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.yz.unity.YzSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host (README "Start the app"): the stand-in server, the launcher, "agree" on
 * the agreement, the game activity; prints what the game receives through UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("stand-in server: " + AppTestSupport.startServer());
        PrivacyActivity launcher = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("agreement shown: " + shadowOf(agreement).getMessage());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run so the launcher has started the game.
        shadowOf(Looper.getMainLooper()).idle();
        Intent game = shadowOf(launcher).getNextStartedActivity();
        System.out.println("started: " + game.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, game).setup();
        YzSDK.setGameObject("Game", "OnSdk");
        AppTestSupport.waitFor(() -> AppTestSupport.unityMessages().stream().anyMatch(m -> m.startsWith("Game.OnSdk")));
        // Confirms init so no further init messages are sent after the wait.
        YzSDK.setReceiveCallBack();
        YzSDK.closeSplash();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Only INFO entries under the "Unity" tag are printed as what the game received.
            if (item.type == Log.INFO) {
                System.out.println("game received: " + item.msg);
            }
        }
    }
}

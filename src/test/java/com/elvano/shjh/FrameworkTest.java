/*
 * Drives the app under Robolectric from the launcher through the agreement dialog into
 * MainActivity, then checks lifecycle forwarding, the YzSDK call surface, MainActivity helpers and
 * the notch values of the game window. The "isRead" and "privacyPAUrl" entries of the
 * "yz_sdk_normal" preferences decide whether the launcher shows the agreement or starts the game
 * at once, so most tests write them first through accepted(). What the game receives is read from
 * AppTestSupport.unityMessages(), whose entries begin with the object and method names given to
 * YzSDK.setGameObject. YzSDK keeps static state across tests, so setUp and tearDown reset its
 * init-receipt flag.
 */
package com.elvano.shjh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.mellerel.bcore.platform.internal.PlatformData;
import com.mellerel.openapi.MelleRel;
import com.yz.unity.YzSDK;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** Launcher, agreement, game start, lifecycle, game calls, MainActivity helpers, notch. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    /**
     * The agreement URL the local server serves; tests look for it in the dialog text and store it
     * as the accepted URL so the launcher sees no change.
     */
    private static final String V1 = "http://127.0.0.1:8765/privacy/v1.html";
    /**
     * The same preference file the app uses, so entries written here decide what the launcher and
     * MainActivity do.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Started before every test because both the agreement check and the init path talk to the
        // local server.
        AppTestSupport.startServer();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE);
        // a fresh game: stop an earlier test's init resending, then clear the receipt
        Field received = YzSDK.class.getDeclaredField("isReceiveInitCallBack");
        // The flag is a private static of YzSDK, reachable only through reflection.
        received.setAccessible(true);
        received.set(null, true);
        // The pause gives a resend loop left from an earlier test time to see true and stop before
        // the flag is cleared for this test's fresh game.
        Thread.sleep(150);
        received.set(null, false);
    }

    @After
    public void tearDown() {
        // Marks init as received, so a resend loop this test started does not keep adding init
        // messages for the next test.
        YzSDK.setReceiveCallBack();
    }

    /**
     * Writes consent in the form the launcher checks, with the URL equal to the one served, so no
     * agreement dialog appears.
     */
    private void accepted() {
        prefs.edit().putBoolean("isRead", true).putString("privacyPAUrl", V1).commit();
    }

    /**
     * Builds MainActivity from the intent the launcher started, so the game gets the extras the
     * launcher adds; only valid after accepted(), since otherwise the launcher waits at the dialog
     * and starts nothing.
     */
    private static ActivityController<MainActivity> launch() {
        PrivacyActivity launcher = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    private static AlertDialog dialog() {
        // The latest dialog of any activity in this test, cast on the assumption that it is an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static long initMessages() {
        // Counts init results delivered to "Game.OnSdk"; a count above one shows that init was
        // sent again.
        return AppTestSupport.unityMessages().stream()
                .filter(m -> m.startsWith("Game.OnSdk ") && m.contains("\"functionName\":\"init\"")).count();
    }

    @Test
    public void firstLaunchAgreeStartsGameWithSavedInitResult() {
        PrivacyActivity launcher = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains(V1));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread before the preference and the started
        // intent are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("isRead", false));
        Intent game = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(List.of("platform", "init"), game.getStringArrayListExtra("savedValues").subList(0, 2));
        Robolectric.buildActivity(MainActivity.class, game).setup();
        YzSDK.setGameObject("Game", "OnSdk");
        // The saved init result reaches the game only after setGameObject, so the wait follows
        // that call.
        AppTestSupport.waitFor(() -> initMessages() > 0);
    }

    @Test
    public void rejectReportsCodeOtherThanOne() {
        // PrivacyActivity ends the app (System.exit) on this result; here a listener of our own takes it
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // The listener gets (module, function, result); MelleRel.init on a plain activity also
        // shows the agreement here because no consent is stored yet.
        MelleRel.init(activity, (module, func, result) -> results.add(module + "/" + func + " " + result));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing reports checkPAStatus with code 0 and leaves isRead unset.
        assertEquals(List.of("platform/checkPAStatus {\"code\":0}"), results);
        assertFalse(prefs.getBoolean("isRead", false));
    }

    @Test
    public void laterLaunchGoesToGameAndChangedUrlShowsAgreementAgain() {
        // Consent exists, but for a URL other than the served V1, so the launcher starts the game
        // at once and then notices the newer agreement.
        prefs.edit().putBoolean("isRead", true).putString("privacyPAUrl", "http://127.0.0.1:8765/privacy/v0.html").commit();
        PrivacyActivity launcher = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.waitFor(() -> prefs.getBoolean("hasNewPA", false)); // the server hands out v1
        // With "hasNewPA" set, a second launch shows the agreement again, now naming V1.
        Robolectric.buildActivity(PrivacyActivity.class).setup();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains(V1));
    }

    @Test
    public void gameStartResendsInitUntilReceivedAndGoesFullScreen() throws Exception {
        accepted();
        MainActivity game = launch().get();
        // The game window carries FLAG_FULLSCREEN right after setup.
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        YzSDK.setGameObject("Game", "OnSdk");
        // At least three init messages while the game has not confirmed receipt show that init
        // keeps being resent.
        AppTestSupport.waitFor(() -> initMessages() >= 3);
        YzSDK.setReceiveCallBack();
        // The first pause lets a send already under way arrive; the count must then stay the same
        // over the next 300 ms.
        Thread.sleep(200);
        long sent = initMessages();
        Thread.sleep(300);
        assertEquals(sent, initMessages());
        Intent again = new Intent(game, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // A second MainActivity brought to the front is expected to finish itself during onCreate.
        assertTrue(Robolectric.buildActivity(MainActivity.class, again).create().get().isFinishing());
    }

    @Test
    public void lifecycleAndActivityResultsReachPlatformSdk() {
        accepted();
        ActivityController<MainActivity> game = launch();
        game.get().onActivityResult(7, 1, null);
        game.get().onRequestPermissionsResult(9, new String[0], new int[0]);
        game.newIntent(new Intent()).pause().stop().restart().start().resume().pause().stop().destroy();
        List<String> sdk = new ArrayList<>();
        // Forwarded calls are logged under the "QuickSDK" tag; containsAll checks presence only,
        // not order or count, and the list is the failure message.
        ShadowLog.getLogsForTag("QuickSDK").forEach(item -> sdk.add(item.msg));
        assertTrue(sdk.toString(), sdk.containsAll(List.of("onActivityResult 7 1", "onRequestPermissionsResult 9",
                "onNewIntent", "onPause", "onStop", "onRestart", "onStart", "onResume", "onDestroy")));
    }

    @Test
    public void gameCallsThroughYzSDK() throws Exception {
        accepted();
        View decor = launch().get().getWindow().getDecorView();
        // The logo view stays on the decor view until YzSDK.closeSplash removes it.
        assertNotNull(decor.findViewWithTag(MelleRel.LOGO_TAG));
        YzSDK.closeSplash();
        assertNull(decor.findViewWithTag(MelleRel.LOGO_TAG));
        YzSDK.invoke("platform", "onEnterGame", "{\"roleId\":\"r1\"}");
        assertEquals("r1", PlatformData.getInstance().getGameData().convert().getRoleId());
        YzSDK.invoke("platform", "onEnterGame", ""); // empty JSON: a null map, no game data
        assertEquals("", PlatformData.getInstance().getGameData().convert().getRoleId());
        // Malformed JSON is not swallowed: the JSONException leaves YzSDK.invoke.
        assertThrows(JSONException.class, () -> YzSDK.invoke("platform", "login", "{bad"));
        assertEquals(114, YzSDK.invokeInt("platform", "getLogoutType", ""));
        YzSDK.openLog(false);
        // Logs are cleared so only output after openLog(false) is checked.
        ShadowLog.clear();
        YzSDK.forbidMoudle("platform");
        // Once the module is forbidden, the same call returns 0 instead of 114.
        assertEquals(0, YzSDK.invokeInt("platform", "getLogoutType", ""));
        assertTrue(ShadowLog.getLogsForTag("BCore").isEmpty());
        YzSDK.openLog(true);
        YzSDK.invokeInt("platform", "getLogoutType", "");
        assertFalse(ShadowLog.getLogsForTag("BCore").isEmpty());
    }

    @Test
    public void mainActivityHelpers() throws Exception {
        accepted();
        MainActivity game = launch().get();
        // createFile needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String path = MainActivity.createFile("logs", "a.txt");
        assertTrue(path, path.endsWith("/logs/a.txt") && new File(path).isFile());
        Files.writeString(Path.of(path), "kept");
        // A second call for an existing file gives the same path and keeps its content rather than
        // emptying it.
        assertEquals(path, MainActivity.createFile("logs", "a.txt"));
        assertEquals("kept", Files.readString(Path.of(path)));
        assertTrue(game.isNotificationEnabled());
        shadowOf(game.getApplicationContext().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // isNotificationEnabled follows the NotificationManager switch.
        assertFalse(game.isNotificationEnabled());
        game.OpenNotificationSetting();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
        assertTrue(game.isPAPassed());
        prefs.edit().putBoolean("isRead", false).commit();
        // isPAPassed follows the "isRead" preference.
        assertFalse(game.isPAPassed());
        // IsMobilePhone returns false in the Robolectric environment.
        assertFalse(MainActivity.IsMobilePhone());
    }

    @Test
    public void notchAndStatusBarOfGameWindow() {
        accepted();
        MainActivity game = launch().get();
        int id = game.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height comes from the system "status_bar_height" dimension, which is positive under
        // Robolectric.
        assertEquals(game.getResources().getDimensionPixelSize(id), AndroidFullScreenAdapter.getStatusHeight());
        assertTrue(AndroidFullScreenAdapter.getStatusHeight() > 0);
        // The default Robolectric device has no notch, so the notch height is 0.
        assertFalse(AndroidFullScreenAdapter.isNotchScreen());
        assertEquals(0, AndroidFullScreenAdapter.getNotchHeight());
    }
}

/*
 * Exercises the push module through YzSDK.invoke("mobpush", ...) with consent stored, reading the
 * results sent to "Game"/"onPush", the shadow NotificationManager and the log. Answers and due
 * notifications run on the main looper, so call() idles it after each request and idle() moves
 * Robolectric's clock forward to make notifications due. A test stops the game activity when a
 * notification should show with the app in the background. results() keeps messages whose
 * moduleName is "mobpush" and whose functionName matches, parsing the nested "result" string.
 */
package com.mellerel.formobpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elvano.shjh.AppTestSupport;
import com.elvano.shjh.MainActivity;
import com.elvano.shjh.PrivacyActivity;
import com.elvano.shjh.R;
import com.mellerel.openapi.MelleRel;
import com.mob.MobSDK;
import com.yz.unity.YzSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.PlatformEndpoints;

/** The game's push calls through YzSDK, the push module and the MobPush replacement. */
@RunWith(RobolectricTestRunner.class)
public class MobPushTest {
    /**
     * The tag local notifications are posted under, also reported to the game as their messageId.
     */
    private static final String LOCAL = "DEFAULT_LOCAL_NOTIFICATION_TAG";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Kept so tests can move the game through pause, stop, restart and resume.
     */
    private ActivityController<MainActivity> game;

    @Before
    public void agreementAccepted() {
        AppTestSupport.startServer();
        app.getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE).edit().putBoolean("isRead", true)
                .putString("privacyPAUrl", PlatformEndpoints.agreementUrl).commit();
    }

    /**
     * Every test that needs results calls this first: it starts the game, sets the game object and
     * registers for push.
     */
    private void start() throws Exception {
        game = Robolectric.buildActivity(MainActivity.class).setup();
        YzSDK.setGameObject("Game", "onPush");
        call("registerPush", null);
    }

    private static void call(String func, String json) throws Exception {
        YzSDK.invoke("mobpush", func, json);
        // Answers are posted to the main looper; without idling, result() would not see them yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void add(int id, long inMillis) throws Exception {
        // fireDate is an absolute time in epoch milliseconds, now plus inMillis, sent as a string
        // like the identifier.
        call("addLocalNotification", "{\"alertTitle\":\"Energy\",\"alertBody\":\"Full\",\"identifier\":\"" + id
                + "\",\"fireDate\":\"" + (System.currentTimeMillis() + inMillis) + "\"}");
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Notification shown(int id) {
        // Null when nothing with that id is shown, or it was cancelled.
        return shadowOf(nm).getNotification(LOCAL, id);
    }

    /** The results the game received for func, oldest first. */
    private static List<JSONObject> results(String func) throws Exception {
        List<JSONObject> results = new ArrayList<>();
        for (String message : AppTestSupport.unityMessages()) {
            if (message.startsWith("Game.onPush ")) {
                // 12 is the length of "Game.onPush ".
                JSONObject json = new JSONObject(message.substring(12));
                if ("mobpush".equals(json.getString("moduleName")) && func.equals(json.getString("functionName"))) {
                    results.add(new JSONObject(json.getString("result")));
                }
            }
        }
        return results;
    }

    private static JSONObject result(String func) throws Exception {
        List<JSONObject> results = results(func);
        // Gives the newest result, or null if there is none; data() assumes one exists.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    private static String data(String func, String key) throws Exception {
        return result(func).getJSONObject("data").get(key).toString();
    }

    private static List<String> logs(String tag) {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    @Test
    public void localNotificationsAreAddedShownWhenDueRemovedAndCleared() throws Exception {
        start();
        add(7, 60000);
        JSONObject added = result("addLocalNotification");
        assertEquals(1, added.getInt("code"));
        assertEquals("Energy", added.getJSONObject("data").getString("alertTitle"));
        assertEquals("7", data("addLocalNotification", "identifier"));
        assertEquals("1", data("addLocalNotification", "isAlarm"));
        // Without an identifier the add is refused with code -1.
        call("addLocalNotification", "{\"alertTitle\":\"Energy\",\"alertBody\":\"Full\",\"fireDate\":\"1\"}");
        assertEquals(-1, result("addLocalNotification").getInt("code"));
        add(8, 60000);
        add(9, 60000);
        call("deleteLocalNotification", "{\"identifier\":\"8\"}");
        idle(30);
        // After 30 s notification 7 is not yet due, being set for 60 s.
        assertNull(shown(7));

        game.pause().stop();
        // 30 + 31 = 61 s passes the 60 s due time, and the game is now in the background, so 7
        // shows while the deleted 8 does not.
        idle(31);
        assertEquals("Energy", shown(7).extras.getString(Notification.EXTRA_TITLE));
        assertNull(shown(8));
        assertEquals(LOCAL, data("receiveLocalNotification", "messageId"));
        assertEquals("Full", data("receiveLocalNotification", "content"));

        call("removeLocalNotification", "{\"notificationId\":\"7\"}");
        assertNull(shown(7));
        // 10 and 11 are due after 5 s but are cleared first, so nothing shows after 6 s.
        add(10, 5000);
        call("clearLocalNotifications", null);
        add(11, 5000);
        call("deleteAllLocalNotifications", null);
        idle(6);
        // Zero also covers 7, cancelled just above, and 9, shown at 61 s and cancelled by the
        // clear.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void tagsAliasAndRegistrationIdReachTheGame() throws Exception {
        start();
        // A comma-separated string becomes the tag array; deleteTags echoes only the tags removed.
        call("addTags", "{\"tags\":\"vip,cn\"}");
        assertEquals(1, result("addTags").getInt("code"));
        assertEquals("[\"vip\",\"cn\"]", data("addTags", "tags"));
        call("deleteTags", "{\"tags\":\"cn\"}");
        assertEquals("[\"cn\"]", data("deleteTags", "tags"));
        call("getTags", null);
        assertEquals("[\"vip\"]", data("getTags", "tags"));
        call("cleanTags", null);
        // cleanTags is reported as a deleteTags result naming the tags that were left.
        assertEquals("[\"vip\"]", data("deleteTags", "tags"));
        call("getTags", null);
        assertEquals("[]", data("getTags", "tags"));
        int messages = AppTestSupport.unityMessages().size();
        // A tags value that is not a string yields no message at all.
        call("addTags", "{\"tags\":5}");
        assertEquals(messages, AppTestSupport.unityMessages().size());

        call("bindUser", "{\"osdk_user_id\":\"abc\"}");
        // bindUser answers code 0 with a derived alias and also produces a bindAlias result with
        // code 1.
        assertEquals(0, result("bindUser").getInt("code"));
        assertEquals("YWJj", data("bindUser", "alias"));
        assertEquals(1, result("bindAlias").getInt("code"));
        call("bindAlias", "{\"alias\":\"hero\"}");
        assertEquals("hero", data("bindAlias", "alias"));
        call("getBindUserId", null);
        assertEquals("hero", data("getBindUserId", "alias"));
        call("unBindUser", null);
        // Unbinding is reported under the function name "UnBind", and afterwards the alias reads
        // as empty.
        assertEquals(1, result("UnBind").getInt("code"));
        call("getBindUserId", null);
        assertEquals("", data("getBindUserId", "alias"));
        int unbinds = results("UnBind").size();
        call("deleteUser", null);
        // deleteUser also sends an "UnBind" result.
        assertTrue(results("UnBind").size() > unbinds);

        call("getRegistrationId", null);
        String rid = result("getRegistrationId").getString("data");
        assertFalse(rid.isEmpty());
        call("getRegistrationId", null);
        // The registration id is kept, so a second request returns the same value.
        assertEquals(rid, result("getRegistrationId").getString("data"));
    }

    @Test
    public void pushSwitchesShapeTheNotifications() throws Exception {
        start();
        call("stopPush", null);
        assertTrue(YzSDK.invokeBool("mobpush", "isPushStopped", null));
        add(20, 1000);
        game.pause().stop();
        idle(2);
        // While push is stopped a due notification is not shown, even with the app in the
        // background.
        assertNull(shown(20));
        call("restartPush", null);
        assertFalse(YzSDK.invokeBool("mobpush", "isPushStopped", null));

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Silence runs from the current hour to the next, wrapping 23 to 0, so notification 21 is
        // built without DEFAULT_SOUND.
        call("setSilenceTime", "{\"startHour\":" + hour + ",\"startMinute\":0,\"endHour\":" + (hour + 1) % 24 + ",\"endMinute\":0}");
        // An icon name with no drawable leaves a small icon other than push_icon.
        call("setNotifyIcon", "{\"icon\":\"no_such_icon\"}");
        add(21, 1000);
        idle(2);
        assertEquals(0, shown(21).defaults & Notification.DEFAULT_SOUND);
        assertNotEquals(R.drawable.push_icon, shown(21).getSmallIcon().getResId());
        // Equal start and end times switch silence off; the lower-case "setnotifyicon" is accepted
        // as well.
        call("setSilenceTime", "{\"startHour\":0,\"startMinute\":0,\"endHour\":0,\"endMinute\":0}");
        call("setnotifyicon", "{\"icon\":\"push_icon\"}");
        add(22, 1000);
        idle(2);
        assertEquals(Notification.DEFAULT_SOUND, shown(22).defaults & Notification.DEFAULT_SOUND);
        assertEquals(R.drawable.push_icon, shown(22).getSmallIcon().getResId());

        game.restart().resume();
        // With the game back in the foreground, a due notification is reported to the game but not
        // posted.
        call("setAppForegroundHiddenNotification", null);
        int received = results("receiveLocalNotification").size();
        add(23, 1000);
        idle(2);
        assertNull(shown(23));
        assertTrue(results("receiveLocalNotification").size() > received);

        call("setClickNotificationToLaunchMainActivity", null);
        // The loop empties the record of earlier starts so the next one read is the tap's own.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what was started before the tap
        }
        // Tapping notification 22 starts the launcher, PrivacyActivity, in a new task.
        shown(22).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void consentStartsMobSdkOnceWithTheModuleConfig() throws Exception {
        // MobSDK already holds the application before any activity starts.
        assertSame(app, MobSDK.getContext());
        Field hasRead = MobpushImpl.class.getDeclaredField("hasRead");
        hasRead.setAccessible(true);
        // Resetting hasRead lets the consent callback act again as on first consent.
        hasRead.set(MobpushImpl.getInstance(), false); // as in a new process
        MelleRel.moduleCallback("checkPAStatus", "{\"code\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        // Refusal (code 0) submits no policy grant.
        assertFalse(logs("MobSDK").contains("policy grant true"));
        start();
        MelleRel.moduleCallback("checkPAStatus", "{\"code\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        // Consent (code 1) submits the grant exactly once, and the module config sets domain 0 and
        // the push_icon drawable in that order.
        assertEquals(1, logs("MobSDK").stream().filter(m -> m.equals("policy grant true")).count());
        assertEquals(List.of("domain abroad 0", "notify icon " + R.drawable.push_icon), logs("MobPush"));
    }
}

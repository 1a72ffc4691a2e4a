// Small replacement for MobSDK/MobPush (served only from its maker's own repository, not Maven
// Central): a working local stand-in with the members the app calls.
package com.mob.pushsdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.mob.MobSDK;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * There is no push server: alias, tags, the registration id and the push flags are kept here, tag
 * and alias operations are answered through the added receivers on the main thread, and local
 * notifications are shown through NotificationManager when due (not while stopped), reported with
 * message id LOCAL_MESSAGE_ID. A tap on one reaches NotificationClickReceiver, then the receivers'
 * onNotifyMessageOpenedReceive.
 */
public class MobPush {
    static final String LOCAL_MESSAGE_ID = "DEFAULT_LOCAL_NOTIFICATION_TAG";
    private static final String TAG = "MobPush";
    private static final String CHANNEL = "mobpush_local";
    private static final int GET = 0, SET = 1, DELETE = 2;

    private static final List<MobPushReceiver> receivers = new CopyOnWriteArrayList<MobPushReceiver>();
    private static final Set<String> tags = new LinkedHashSet<String>();
    private static final Map<Integer, Runnable> scheduled = new HashMap<Integer, Runnable>();
    private static final Set<Integer> shown = new HashSet<Integer>();
    private static String alias;
    private static String registrationId;
    private static boolean stopped;
    private static boolean foregroundHidden;
    private static boolean showBadge = true;
    private static boolean clickToLaunch = true;
    private static int notifyIcon;
    // Silence window in minutes of the day; equal start and end means no silence.
    private static int silenceStart, silenceEnd;
    private static Handler handler;

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        receivers.remove(receiver);
    }

    public static void setAlias(String newAlias) {
        alias = newAlias;
        aliasResult(newAlias, SET);
    }

    public static void deleteAlias() {
        alias = null;
        aliasResult("", DELETE);
    }

    public static void getAlias() {
        aliasResult(alias == null ? "" : alias, GET);
    }

    public static void addTags(String[] added) {
        tags.addAll(Arrays.asList(added));
        tagsResult(added, SET);
    }

    public static void deleteTags(String[] deleted) {
        tags.removeAll(Arrays.asList(deleted));
        tagsResult(deleted, DELETE);
    }

    /** Deletes every tag; answered as a delete of the tags that were kept. */
    public static void cleanTags() {
        String[] all = tags.toArray(new String[0]);
        tags.clear();
        tagsResult(all, DELETE);
    }

    public static void getTags() {
        tagsResult(tags.toArray(new String[0]), GET);
    }

    /** The registration id is made once, then kept (also across launches, in preferences). */
    public static void getRegistrationId(final MobPushCallback<String> callback) {
        if (registrationId == null) {
            SharedPreferences sp = MobSDK.getContext().getSharedPreferences("mobpush", Context.MODE_PRIVATE);
            registrationId = sp.getString("rid", null);
            if (registrationId == null) {
                // The registration id here is a random local UUID that no server knows; in MobPush
                // itself the id is issued by its push service when the device registers.
                registrationId = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("rid", registrationId).apply();
            }
        }
        final String rid = registrationId;
        handler().post(() -> callback.onCallback(rid));
    }

    public static void stopPush() {
        // Stopping here only sets the flag that the local notifications check when they come due;
        // there is no connection to a push server to close, unlike MobPush itself.
        stopped = true;
    }

    public static void restartPush() {
        stopped = false;
    }

    public static boolean isPushStopped() {
        return stopped;
    }

    /** Notifications shown between start and end (local time) make no sound. */
    public static void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        silenceStart = startHour * 60 + startMinute;
        silenceEnd = endHour * 60 + endMinute;
    }

    public static void setShowBadge(boolean show) {
        showBadge = show;
    }

    /** While hidden, a notification due when the app is in the foreground is reported, not shown. */
    public static void setAppForegroundHiddenNotification(boolean hidden) {
        foregroundHidden = hidden;
    }

    /** 0 keeps the app's own icon. */
    public static void setNotifyIcon(int icon) {
        Log.d(TAG, "notify icon " + icon);
        notifyIcon = icon;
    }

    /** Whether a tap on a notification also starts the app's launcher activity. */
    public static void setClickNotificationToLaunchMainActivity(boolean launch) {
        clickToLaunch = launch;
    }

    /** The replacement has no servers to choose between; the choice is only logged. */
    public static void setDomainAbroad(int abroad) {
        Log.d(TAG, "domain abroad " + abroad);
    }

    /** A notification with an id already scheduled or shown replaces it. */
    public static void addLocalNotification(final MobPushLocalNotification n) {
        removeLocalNotification(n.notificationId);
        Runnable show = () -> {
            scheduled.remove(n.notificationId);
            if (!stopped) {
                show(n);
            }
        };
        scheduled.put(n.notificationId, show);
        long delay = Math.max(0, n.timestamp - System.currentTimeMillis());
        handler().postAtTime(show, SystemClock.uptimeMillis() + delay);
    }

    public static void removeLocalNotification(int id) {
        Runnable show = scheduled.remove(id);
        if (show != null) {
            handler().removeCallbacks(show);
        }
        if (shown.remove(id)) {
            manager().cancel(LOCAL_MESSAGE_ID, id);
        }
    }

    public static void clearLocalNotifications() {
        for (Runnable show : scheduled.values()) {
            handler().removeCallbacks(show);
        }
        scheduled.clear();
        for (int id : shown) {
            manager().cancel(LOCAL_MESSAGE_ID, id);
        }
        shown.clear();
    }

    static void opened(Context context, int id, MobPushNotifyMessage message) {
        shown.remove(id);
        if (clickToLaunch) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        for (MobPushReceiver receiver : receivers) {
            receiver.onNotifyMessageOpenedReceive(context, message);
        }
    }

    private static void show(MobPushLocalNotification n) {
        Context context = MobSDK.getContext();
        String styleContent = n.style == 1 ? n.content : null;
        if (!(foregroundHidden && MobSDK.isAppForeground())) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager().createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
            Intent click = new Intent(context, NotificationClickReceiver.class).putExtra("id", n.notificationId)
                    .putExtra("title", n.title).putExtra("content", n.content)
                    .putExtra("styleContent", styleContent).putExtra("timestamp", n.timestamp);
            int appIcon = context.getApplicationInfo().icon;
            builder.setSmallIcon(notifyIcon != 0 ? notifyIcon : appIcon != 0 ? appIcon : android.R.drawable.sym_def_app_icon)
                    .setContentTitle(n.title).setContentText(n.content).setWhen(n.timestamp).setAutoCancel(true)
                    .setNumber(showBadge ? 1 : 0)
                    .setDefaults(n.voice && !inSilence() ? Notification.DEFAULT_SOUND : 0)
                    .setContentIntent(PendingIntent.getBroadcast(context, n.notificationId, click,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            if (styleContent != null) {
                builder.setStyle(new Notification.BigTextStyle().bigText(styleContent));
            }
            manager().notify(LOCAL_MESSAGE_ID, n.notificationId, builder.build());
            shown.add(n.notificationId);
        }
        MobPushNotifyMessage message = new MobPushNotifyMessage(n.title, n.content, styleContent, n.timestamp);
        for (MobPushReceiver receiver : receivers) {
            receiver.onNotifyMessageReceive(context, message);
        }
    }

    private static boolean inSilence() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (silenceStart <= silenceEnd) {
            return minute >= silenceStart && minute < silenceEnd;
        }
        return minute >= silenceStart || minute < silenceEnd;
    }

    private static void aliasResult(final String result, final int operation) {
        handler().post(() -> {
            for (MobPushReceiver receiver : receivers) {
                // The error code is always 0, so every alias operation is reported as a success on
                // the next main-thread turn; in MobPush itself the answer comes back from its
                // server and carries a nonzero code when the operation fails.
                receiver.onAliasCallback(MobSDK.getContext(), result, operation, 0);
            }
        });
    }

    private static void tagsResult(final String[] result, final int operation) {
        handler().post(() -> {
            for (MobPushReceiver receiver : receivers) {
                // Tag operations are likewise always answered with code 0, whereas MobPush itself
                // reports the server's code, which can be nonzero on failure.
                receiver.onTagsCallback(MobSDK.getContext(), result, operation, 0);
            }
        });
    }

    private static NotificationManager manager() {
        return (NotificationManager) MobSDK.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}

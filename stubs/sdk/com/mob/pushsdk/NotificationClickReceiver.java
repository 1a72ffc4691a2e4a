// Small replacement for MobSDK/MobPush (served only from its maker's own repository, not Maven
// Central): a working local stand-in with the members the app calls.
package com.mob.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The tap on a shown local notification arrives here (its content PendingIntent) and goes on to
 * MobPush, which reports it as opened.
 */
public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MobPush.opened(context, intent.getIntExtra("id", 0), new MobPushNotifyMessage(intent.getStringExtra("title"),
                intent.getStringExtra("content"), intent.getStringExtra("styleContent"), intent.getLongExtra("timestamp", 0)));
    }
}

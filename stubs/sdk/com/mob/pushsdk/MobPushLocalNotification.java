// Small replacement for MobSDK/MobPush (served only from its maker's own repository, not Maven
// Central): a working local stand-in with the members the app calls.
package com.mob.pushsdk;

/**
 * A local notification to show at its timestamp (milliseconds). Style 1 shows the content as big
 * text; voice false shows it without sound.
 */
public class MobPushLocalNotification {
    String title;
    String content;
    int style;
    boolean voice = true;
    int notificationId;
    long timestamp;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

// Small replacement for MobSDK/MobPush (served only from its maker's own repository, not Maven
// Central): a working local stand-in with the members the app calls.
package com.mob.pushsdk;

import java.util.HashMap;

/**
 * A shown or opened notification. Every notification of the replacement is local, so its message
 * id is always MobPush.LOCAL_MESSAGE_ID.
 */
public class MobPushNotifyMessage {
    private final String title;
    private final String content;
    private final String styleContent;
    private final long timestamp;

    MobPushNotifyMessage(String title, String content, String styleContent, long timestamp) {
        this.title = title;
        this.content = content;
        this.styleContent = styleContent;
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getStyleContent() {
        return styleContent;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMessageId() {
        return MobPush.LOCAL_MESSAGE_ID;
    }

    /** The style: 1 (big text) when the message has style content, else 0 (plain). */
    public int getStyle() {
        return styleContent != null ? 1 : 0;
    }

    public HashMap<String, String> getExtrasMap() {
        return new HashMap<String, String>();
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{title=" + title + ", content=" + content + ", timestamp=" + timestamp + "}";
    }
}

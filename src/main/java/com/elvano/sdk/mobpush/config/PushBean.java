/*
 * Plain data holder for one push result; the push module fills its public fields and callers read
 * them.
 */
package com.elvano.sdk.mobpush.config;

import java.util.Arrays;
import java.util.HashMap;

/**
 * One push result: alias and tags of a tag or alias operation, or the fields of a received
 * notification. Unset fields stay null (and are left out of Gson's JSON).
 */
public class PushBean {
    public String alias;
    public String[] tags;
    public String content;
    public String messageId;
    public String styleContent;
    public String title;
    /**
     * These are primitives, so style and timestamp read 0 when unset, not null.
     */
    public int style;
    public long timestamp;
    public HashMap<String, String> extrasMap;

    @Override
    public String toString() {
        // The text leaves out style, styleContent and extrasMap.
        return "PushBean{alias=" + alias + ", tags=" + Arrays.toString(tags) + ", title=" + title
                + ", content=" + content + ", messageId=" + messageId + ", timestamp=" + timestamp + "}";
    }
}

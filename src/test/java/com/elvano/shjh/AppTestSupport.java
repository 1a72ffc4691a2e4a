/*
 * Test helpers: one HTTP server per JVM whose URL goes into "mellerel.server_url", a polling wait
 * that drains the main looper, and the INFO entries logged under the game-message tag.
 */
package com.elvano.shjh;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: the stand-in server in-process, waiting on the main looper, what the game received. */
public class AppTestSupport {
    private static String baseUrl;

    /**
     * Synchronized so that concurrent callers start only one server; port 0 lets the system
     * choose.
     */
    public static synchronized String startServer() {
        if (baseUrl == null) {
            try {
                baseUrl = "http://127.0.0.1:" + StubServer.start(0).getAddress().getPort();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Written on every call, so any URL a test set earlier is replaced.
        System.setProperty("mellerel.server_url", baseUrl);
        return baseUrl;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, such as onResult's Handler posts, before
            // each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Sleeping 20 ms between checks gives background threads time to work; an
                // interrupt sets the flag again and polling goes on until the 10 s deadline.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 10 s");
    }

    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.type == android.util.Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }
}

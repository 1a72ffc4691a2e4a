// Stand-in for the Unity engine's UnityPlayer: a plain local replacement, not the engine.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Keeps the game activity and logs, with tag "Unity", each message the game's scripts would
 * receive (read them with Robolectric's ShadowLog).
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}

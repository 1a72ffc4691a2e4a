// Stand-in for the Unity engine's UnityPlayerActivity: a plain local replacement, not the engine.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game activity: an empty activity that makes itself UnityPlayer.currentActivity.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

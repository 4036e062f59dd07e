package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's game activity: an empty view where the game would draw.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout here; Unity's activity shows its player view.
        setContentView(new FrameLayout(this));
        UnityPlayer.currentActivity = this;
    }
}

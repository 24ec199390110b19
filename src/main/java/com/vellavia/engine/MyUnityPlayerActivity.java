package com.vellavia.engine;

import android.app.Activity;
import android.os.Bundle;

/**
 * The activity that hosts the game engine's player view.
 */
public class MyUnityPlayerActivity extends Activity {
    protected MyUnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new MyUnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}

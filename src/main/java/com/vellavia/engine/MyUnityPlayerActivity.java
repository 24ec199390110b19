package com.vellavia.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellavia.sdk.LiLithSDKUtils;

import sh.lilith.lilithchat.open.LilithChat;

/**
 * The activity that hosts the game engine's player view. It reports its lifecycle to the SDK (start
 * and stop are MainActivity's, once the player agreed) and to the chat, and hands the results of
 * the activities started from it to both, and the answers to its permission requests to the chat.
 */
public class MyUnityPlayerActivity extends Activity {
    protected MyUnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new MyUnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        LiLithSDKUtils.SDKUILess().reportOnCreate(this);
        LilithChat.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LiLithSDKUtils.SDKUILess().reportOnNewIntent(this, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LilithChat.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiLithSDKUtils.SDKUILess().reportResume(this);
        LilithChat.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LiLithSDKUtils.SDKUILess().reportPause(this);
        LilithChat.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LilithChat.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LilithChat.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LiLithSDKUtils.SDKUILess().onActivityResult(this, requestCode, resultCode, data);
        LilithChat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LilithChat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

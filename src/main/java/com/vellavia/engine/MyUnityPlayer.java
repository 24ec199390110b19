/*
 * Subclasses the Unity player so that it skips registering its phone call listener on Android 12
 * (API 31) and later, and adds a reflective hook to one of its methods.
 */
package com.vellavia.engine;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class MyUnityPlayer extends UnityPlayer {

    public MyUnityPlayer(Context ctx) {
        super(ctx);
    }

    @Override
    protected void addPhoneCallListener() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            return;
        }
        super.addPhoneCallListener();
    }
    
    // Calls UnityPlayer's non-public hidePreservedContent through reflection
    public void hidePreservedContent() {
        try {
            Method hidePreservedContentMethod = UnityPlayer.class.getDeclaredMethod("hidePreservedContent");
            hidePreservedContentMethod.setAccessible(true);
            // Any failure in lookup or invocation is only logged, so the call does nothing if
            // UnityPlayer lacks the method.
            hidePreservedContentMethod.invoke(this);
        } catch (Exception e) {
            Log.d("MyUnityPlayer", e.toString());
        }
    }
}

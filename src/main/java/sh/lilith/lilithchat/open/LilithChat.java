/*
 * Exposes the chat SDK to a host app as static calls that the host makes from its own activity
 * lifecycle methods. Loading the class loads the native library and sets up JNI. The lifecycle
 * callbacks then fan out to the shared ReactViewManager, the native LilithChatInternal side and
 * ChatCacheManager, so the host should forward each callback of the same name. attachBaseContext,
 * preInit and init(activity) prepare the context, native storage, the React view manager and the
 * native library loader.
 */
package sh.lilith.lilithchat.open;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.soloader.SoLoader;

import java.io.IOException;
import java.util.List;

import sh.lilith.lilithchat.R;
import sh.lilith.lilithchat.base.context.ContextHelper;
import sh.lilith.lilithchat.cache.ChatCacheManager;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.jni.NetworkCheckManager;
import sh.lilith.lilithchat.lib.util.CommonUtil;

public class LilithChat {

    static {
        // Runs once, when the class is first used, so the native library is loaded before any JNI
        // call made by the methods below.
        System.loadLibrary("lilithchat");
        LilithChatInternal.initJNI();

        try {
            // Gives Glide a dedicated view tag id so its requests do not occupy the views' plain
            // tag; a failure is printed and class loading still completes.
            ViewTarget.setTagId(R.id.lilithchat_sdk_glide_tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host should return this wrapped context from its own attachBaseContext, since it is the
     * same context handed to the React view manager.
     */
    public static Context attachBaseContext(Context baseContext) {
        Context context = ContextHelper.wrap(baseContext);
        ReactViewManager.getInstance().onAttachContext(context);

        return context;
    }



    public static void checkNetwork() { NetworkCheckManager.getInstance().checkHosts(); }


    public static void init() {

    }

    public static void init(AppCompatActivity activity) {
        ReactViewManager.getInstance().init(activity);
        try {
            // Passes no extra SoLoader flags; an IOException is printed and init carries on, with
            // the React view manager already set up.
            SoLoader.init(activity.getApplicationContext(), 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ReactViewManager.getInstance().onActivityResult(requestCode, resultCode, data);
        LilithChatInternal.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onBackPressed() {
        ReactViewManager.getInstance().onBackPressed();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        ReactViewManager.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onCreate(Bundle savedInstanceState) {
        ReactViewManager.getInstance().onCreate(savedInstanceState);
    }

    public static void onDestroy() {
        ReactViewManager.getInstance().onDestroy();
        // Besides tearing down the React view, this clears the chat cache and stops native network
        // callbacks.
        ChatCacheManager.getInstance().clear();

        LilithChatInternal.getInstance().unregisterNetworkListener();
    }

    public static boolean onKeyUp(int keyCode, KeyEvent event) {
        return ReactViewManager.getInstance().onKeyUp(keyCode, event);
    }

    public static void onNewIntent(Intent intent) {
        ReactViewManager.getInstance().onNewIntent(intent);
    }

    public static void onPause() {
        ReactViewManager.getInstance().onPause();
        ChatCacheManager.getInstance().pause();
    }

    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {
        ReactViewManager.getInstance().onViewRequestPermissionsResult(requestCode, permissions, grantResults);
        LilithChatInternal.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onResume() {
        ReactViewManager.getInstance().onResume();
        ChatCacheManager.getInstance().resume();
    }

    public static void onSafeAreaInsetsChanged(Rect visibleRect, List<Rect> touchRects) {
        // Insets are forwarded only with a visible rect and at least one touch rect; otherwise the
        // call is ignored.
        if (visibleRect != null && touchRects != null && touchRects.size() > 0) {
            ReactViewManager.getInstance().onSafeAreaInsetsChanged(visibleRect, touchRects);
        }
    }

    public static void onStart() {
        // The native side resumes before the React view starts; in onStop the native check comes
        // first and the view is stopped after it.
        LilithChatInternal.resume();
        ReactViewManager.getInstance().onStart();
    }

    public static void onStop() {
        // Only stop the native core when the app is no longer in the foreground
        if (!CommonUtil.isAppForeground(LilithChatInternal.getContext())) {
            LilithChatInternal.stop();
        }
        ReactViewManager.getInstance().onStop();
        CommonUtil.onActivityStopped();
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        ReactViewManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    public static void preInit(Object context, int storageSize) {
        LilithChatInternal.preInit(context, storageSize);
    }

    /**
     * Does nothing; the native core is resumed from onStart instead.
     */
    @Deprecated
    public static void resume() {

    }

    /**
     * Does nothing; the native core is stopped from onStop instead.
     */
    @Deprecated
    public static void stop() {

    }

    public static void setLilithChatNativeEventListener(LilithChatNativeEventListener listener) {
        ReactViewManager.getInstance().setLilithChatNativeEventListener(listener);
    }

    public static void setOrientationRequestListener(OrientationRequestListener listener) {
        ReactViewManager.getInstance().setOrientationRequestListener(listener);
    }

    public interface OrientationRequestListener {
        boolean onInterceptOrientationRequest(int screenOrientation);
    }

    public interface LilithChatNativeEventListener {
        void onDefaultBackEventShouldBeHandled();
    }

}

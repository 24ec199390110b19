package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManager. The real one runs the JS bundle in a JS engine through
 * the native bridge, which can't run here: this one makes the context with the packages' native modules and
 * view managers, follows the host's lifecycle (the current activity, the lifecycle state), and its root
 * views show the bundle they would run. It has no developer support, so showDevOptionsDialog does nothing.
 */
public class ReactInstanceManager {
    private final ReactInstanceManagerBuilder builder;
    private ReactApplicationContext context;
    private final List<NativeModule> modules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private LifecycleState lifecycleState;
    private DefaultHardwareBackBtnHandler backHandler;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        this.builder = builder;
        this.lifecycleState = builder.initialLifecycleState;
        context = new ReactApplicationContext(builder.application);
        context.setCurrentActivity(builder.currentActivity);
        for (ReactPackage reactPackage : builder.packages) {
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public String getJSBundleFile() {
        return builder.jsBundleFile;
    }

    /** The packages' view managers, which the UI manager makes the JS UI's views with. */
    public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
        return viewManagers;
    }

    public ReactContext getCurrentReactContext() {
        return context;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backHandler) {
        if (context != null) {
            context.setCurrentActivity(activity);
        }
        this.backHandler = backHandler;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    /** The JS handles the back key; none runs here, so the host's default back handling runs. */
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onHostDestroy() {
        onHostDestroy(context == null ? null : context.getCurrentActivity());
    }

    public void onHostDestroy(Activity activity) {
        if (context != null && context.getCurrentActivity() == activity) {
            context.setCurrentActivity(null);
        }
        lifecycleState = LifecycleState.BEFORE_CREATE;
    }

    public void destroy() {
        context = null;
        modules.clear();
        viewManagers.clear();
    }

    public void showDevOptionsDialog() {
    }
}

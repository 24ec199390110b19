package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for React Native's ReactContext: the app context of an instance, with the activity it runs in.
 * Its JS modules (getJSModule) are the calls that go to the JS side: each call is logged and kept, in
 * order, in jsCalls (module interface name, method, arguments), as the JS bundle would receive them.
 */
public class ReactContext extends ContextWrapper {
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    public final List<Object[]> jsCalls = new CopyOnWriteArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Log.i("ReactNativeJS", jsInterface.getSimpleName() + "." + method.getName() + Arrays.toString(args));
            jsCalls.add(new Object[]{jsInterface.getSimpleName(), method.getName(), args});
            return null;
        });
    }
}

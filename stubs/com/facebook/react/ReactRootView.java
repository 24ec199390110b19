package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for React Native's ReactRootView. Running the app's JS needs the native bridge, which can't run
 * here: the view shows which app of which JS bundle would run in it.
 */
public class ReactRootView extends FrameLayout {
    private ReactInstanceManager manager;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        this.manager = manager;
        TextView label = new TextView(getContext());
        label.setText("React Native app " + moduleName + " (JS bundle " + manager.getJSBundleFile() + ")");
        removeAllViews();
        addView(label);
    }

    public ReactInstanceManager getReactInstanceManager() {
        return manager;
    }

    public void unmountReactApplication() {
        manager = null;
        removeAllViews();
    }
}

/*
 * Filters the SDK observer updates to command 100 for one activity class, then dispatches the
 * state in objs[2] to overridable hooks. For ON_ACTIVITY_RESULT, objs[3] is read as an array of
 * request code, result code and Intent. Other states are ignored.
 */
package com.galnotra.sdk.base;

import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObserver;

/**
 * Receives the lifecycle changes that a {@link NotifyLifeCycle} activity sends through
 * {@link BaseActivity#notifyLifeCycle} (command 100: class name, activity, state, message), for
 * the activity class named here only.
 */
public class ActivityLifeCycleObserver extends BaseObserver {

    private final String mActivityName;

    public ActivityLifeCycleObserver(String activityName) {
        mActivityName = activityName;
    }

    @Override
    public void onUpdate(int code, Object[] objs) {
        // Updates for other commands or other activities are dropped, and so are updates with
        // fewer than four entries.
        if (code != 100 || objs == null || objs.length < 4 || !mActivityName.equals(objs[0])) {
            return;
        }
        // A message that is not an Object[] becomes an empty array.
        Object[] message = objs[3] instanceof Object[] ? (Object[]) objs[3] : new Object[0];
        switch ((Integer) objs[2]) {
            case BaseActivity.ON_RESUME:
                onResume();
                break;
            case BaseActivity.ON_DESTROY:
                onDestroy();
                break;
            case BaseActivity.ON_ACTIVITY_RESULT:
                onActivityResult((Integer) message[0], (Integer) message[1], (Intent) message[2]);
                break;
            default:
                break;
        }
    }

    /**
     * No-op hook for subclasses. The same holds for onDestroy and onActivityResult below.
     */
    protected void onResume() {
    }

    protected void onDestroy() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

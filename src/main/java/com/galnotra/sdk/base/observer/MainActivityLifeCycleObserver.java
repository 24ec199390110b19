package com.galnotra.sdk.base.observer;

/**
 * Receives the game's main-activity lifecycle that LilithSDK reports to the internal observers
 * (command 101: 1 start, 2 resume, 3 pause).
 */
public abstract class MainActivityLifeCycleObserver extends BaseObserver {
    private static final int CMD_MAIN_ACTIVITY_LIFECYCLE = 101;
    private static final int STATE_RESUME = 2;

    @Override
    public void onUpdate(int code, Object[] objs) {
        if (code == CMD_MAIN_ACTIVITY_LIFECYCLE && objs != null && objs.length > 0
                && objs[0] instanceof Integer && (Integer) objs[0] == STATE_RESUME) {
            onMainActivityResume();
        }
    }

    protected void onMainActivityResume() {
    }
}

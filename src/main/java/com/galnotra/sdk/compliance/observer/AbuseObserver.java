package com.galnotra.sdk.compliance.observer;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.common.constant.BroadcastConstants;

/**
 * Receives the anti-addiction commands of the play-time heartbeat (ComplianceService) from the
 * internal observers: the broadcast type (guest time-out / identity required, a child's time-out or
 * forbidden hours, play-time limits) and its value (the time left, or 0), between startObserve and
 * stopObserve.
 */
public abstract class AbuseObserver extends BaseObserver {

    @Override
    public void onUpdate(int command, Object[] objs) {
        switch (command) {
            case BroadcastConstants.TYPE_GUEST_TIMEOUT:
            case BroadcastConstants.TYPE_CHILDREN_TIMEOUT:
            case BroadcastConstants.TYPE_CHILDREN_FORBIDDEN_TIME:
            case BroadcastConstants.TYPE_CHILDREN_ONCE_ONLINE_LIMIT:
            case BroadcastConstants.TYPE_CHILDREN_ONE_DAY_ONLINE_LIMIT:
                onNotify(command, objs != null && objs.length > 0 && objs[0] instanceof Integer ? (Integer) objs[0] : 0);
                break;
            default:
                break;
        }
    }

    protected abstract void onNotify(int command, int result);

    public void startObserve() {
        Observables.getInternal().addObserver(this);
    }

    public void stopObserve() {
        Observables.getInternal().deleteObserver(this);
    }
}

package com.galnotra.sdk.base.observer;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers SDK commands to its observers. A notification is an Object[] whose first element is the
 * command id, followed by its arguments.
 */
public class BaseObservable<T extends BaseObserver> {

    private final List<T> mObservers = new CopyOnWriteArrayList<>();

    /**
     * An observer already added is not added twice.
     */
    public void addObserver(T observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    /**
     * Inserts the observer at the given position of the delivery order (clamped to the list).
     */
    public void addObserver(T observer, int pos) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(Math.max(0, Math.min(pos, mObservers.size())), observer);
        }
    }

    /**
     * The observer's updates are posted to the handler.
     */
    public void addObserver(T observer, Handler handler) {
        if (observer != null) {
            observer.setHandler(handler);
            addObserver(observer);
        }
    }

    public void deleteObserver(T observer) {
        mObservers.remove(observer);
    }

    /**
     * Removes every observer of the same class as the one given.
     */
    public void deleteObserverByClass(T observer) {
        if (observer == null) {
            return;
        }
        List<T> sameClass = new ArrayList<>();
        for (T o : mObservers) {
            if (o.getClass() == observer.getClass()) {
                sameClass.add(o);
            }
        }
        mObservers.removeAll(sameClass);
    }

    public void deleteObservers() {
        mObservers.clear();
    }

    public void notifyCmd(int cmd, Object... args) {
        Object[] data = new Object[(args == null ? 0 : args.length) + 1];
        data[0] = cmd;
        if (args != null) {
            System.arraycopy(args, 0, data, 1, args.length);
        }
        deliver(data);
    }

    /**
     * Takes the command id and its arguments, or one Object[] that holds them.
     */
    public void notifyObservers(Object... data) {
        if (data != null && data.length == 1 && data[0] instanceof Object[]) {
            deliver((Object[]) data[0]);
        } else {
            deliver(data);
        }
    }

    private void deliver(Object[] data) {
        for (T observer : mObservers) {
            observer.update(this, data);
        }
    }
}

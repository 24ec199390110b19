/*
 * Caches handlers by class in a concurrent map: get reads without locking and takes the lock only
 * on a miss, then reads again, so a class is built at most once.
 */
package com.galnotra.sdk.base.handler;

import com.galnotra.sdk.common.util.LLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One shared instance of each handler class, made on first use with its no-argument constructor.
 */
public final class HandlerFactory {

    private static final String TAG = "HandlerFactory";
    private static final Map<Class<?>, Object> sHandlers = new ConcurrentHashMap<>();

    private HandlerFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> clazz) {
        Object handler = sHandlers.get(clazz);
        if (handler == null) {
            synchronized (sHandlers) {
                handler = sHandlers.get(clazz);
                if (handler == null) {
                    try {
                        // A missing no-argument constructor or one that throws gives null and
                        // caches nothing, so a later call tries again.
                        handler = clazz.getDeclaredConstructor().newInstance();
                        sHandlers.put(clazz, handler);
                    } catch (Exception e) {
                        LLog.re(TAG, "can not create " + clazz + ": " + e);
                        return null;
                    }
                }
            }
        }
        return (T) handler;
    }
}

/*
 * Keeps components by integer id in two concurrent maps. Components injected through
 * injectComponent are returned first by getComponent; otherwise it falls back to ones built lazily
 * by the subclass's createComponent and cached. onDestroy calls onDestroy on every stored
 * component that implements LifeCycleInterface, injected ones first, then created ones, and
 * empties both maps.
 */
package com.galnotra.sdk.base;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供创建和管理组件的抽象类
 */
public abstract class ComponentCenter<T> implements LifeCycleInterface {
    protected final Map<Integer, T> mComponentMap = new ConcurrentHashMap<>();
    /**
     * Overrides for mComponentMap: an id that holds a non-null value here is returned by
     * getComponent without consulting or creating a regular component.
     */
    protected final Map<Integer, T> mInjectMap = new ConcurrentHashMap<>();

    public ComponentCenter() {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        synchronized (mInjectMap) {
            Set<Integer> keySet = mInjectMap.keySet();
            if (keySet != null && !keySet.isEmpty()) {
                for (int key : keySet) {
                    T component = mInjectMap.get(key);
                    if (component instanceof LifeCycleInterface) {
                        ((LifeCycleInterface) component).onDestroy();
                    }
                }
            }

            mInjectMap.clear();
        }

        synchronized (mComponentMap) {
            Set<Integer> keySet = mComponentMap.keySet();
            if (keySet != null && !keySet.isEmpty()) {
                for (int key : keySet) {
                    T component = mComponentMap.get(key);
                    if (component instanceof LifeCycleInterface) {
                        ((LifeCycleInterface) component).onDestroy();
                    }
                }
            }

            mComponentMap.clear();
        }
    }

    /**
     * Example: after injectComponent(3, a), getComponent(3) returns a. Without an injection, the
     * first getComponent(3) calls createComponent(3) and caches the result, and later calls return
     * that same instance; a null result is not cached, so creation is retried on the next call.
     */
    public final T getComponent(int componentId) {
        synchronized (mInjectMap) {
            if (mInjectMap.containsKey(componentId)) {
                T component = mInjectMap.get(componentId);
                if (component != null) {
                    return component;
                }
            }
        }

        synchronized (mComponentMap) {
            if (!mComponentMap.containsKey(componentId)) {
                final T component = createComponent(componentId);
                if (component != null) {
                    mComponentMap.put(componentId, component);
                }
            }
        }
        return mComponentMap.get(componentId);
    }

    protected abstract T createComponent(int componentId);

    /**
     * A null component is ignored, so it cannot clear an earlier injection; a second injection for
     * the same id replaces the first.
     */
    public final void injectComponent(int targetComponentId, T component){
        if (component != null){
            mInjectMap.put(targetComponentId, component);
        }
    }
}

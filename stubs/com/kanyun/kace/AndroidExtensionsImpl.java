/*
 * Stand-in for com.kanyun.kace:kace-runtime (AndroidExtensionsImpl). Finds a view of the owner (an
 * Activity's window, or a Fragment's view) by id and keeps it per id while the owner's root view
 * stays the same; a new root (a recreated Fragment view or a new content view) empties the cache.
 */
package com.kanyun.kace;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.Fragment;

public class AndroidExtensionsImpl implements AndroidExtensions {
    private final SparseArray<View> cache = new SparseArray<>();
    private View cachedRoot;

    @Override
    public <T extends View> T findViewByIdCached(AndroidExtensionsBase owner, int id, Class<T> viewClass) {
        View root = rootOf(owner);
        if (root != cachedRoot) {
            cache.clear();
            cachedRoot = root;
        }
        if (root == null) {
            return null;
        }
        View view = cache.get(id);
        if (view == null) {
            view = root.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return viewClass.cast(view);
    }

    private static View rootOf(Object owner) {
        if (owner instanceof Activity) {
            Activity activity = (Activity) owner;
            return activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        }
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getView();
        }
        return null;
    }
}

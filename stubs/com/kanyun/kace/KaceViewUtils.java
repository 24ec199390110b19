/*
 * Stand-in for com.kanyun.kace:kace-runtime (KaceViewUtils): the lookup behind the synthetic
 * accessors on a View.
 */
package com.kanyun.kace;

import android.view.View;

public final class KaceViewUtils {
    private KaceViewUtils() {
    }

    public static <T extends View> T findViewById(View view, int id, Class<T> viewClass) {
        return viewClass.cast(view.findViewById(id));
    }
}

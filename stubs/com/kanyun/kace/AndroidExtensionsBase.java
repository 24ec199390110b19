/*
 * Stand-in for com.kanyun.kace:kace-runtime (AndroidExtensionsBase), which no registry here serves.
 * Only the member that the synthetic view accessors call.
 */
package com.kanyun.kace;

import android.view.View;

public interface AndroidExtensionsBase {
    <T extends View> T findViewByIdCached(AndroidExtensionsBase owner, int id, Class<T> viewClass);
}

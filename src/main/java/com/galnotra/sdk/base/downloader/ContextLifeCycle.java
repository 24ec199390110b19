/*
 * Two calls: init, which takes a Context, and uninit, which takes nothing.
 */
package com.galnotra.sdk.base.downloader;

import android.content.Context;

interface ContextLifeCycle {
    void init(Context context);

    void uninit();
}

package com.galnotra.sdk;

import android.os.Bundle;

/**
 * A one-shot result handed back by a manager's invoke call (for example the Play Games auth code).
 */
public interface Callback {
    void onCallback(boolean success, int errCode, Bundle data);
}

package com.vellavia.engine;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The game's local notifications. m_onfront says whether the game is in front (MainActivity keeps it);
 * callHide clears the notifications the game has shown.
 */
public class LocalPushNotify {
    public static boolean m_onfront = false;

    public static void callHide() {
        if (AndroidUtils.gameActivity == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) AndroidUtils.gameActivity
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}

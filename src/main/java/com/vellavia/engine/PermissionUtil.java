package com.vellavia.engine;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions asked for by the game. Each permission gets its own request code, which
 * MainActivity.onRequestPermissionsResult maps back to report the result to Lua.
 */
public class PermissionUtil {
    public static final Map<String, Integer> REQUEST_CODE_MAP = new HashMap<>();

    /** Called by the game; true when the permission is already granted (nothing is asked then). */
    public static boolean RequestPermission(String permission) {
        if (ActivityCompat.checkSelfPermission(AndroidUtils.gameActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Integer code = REQUEST_CODE_MAP.get(permission);
        if (code == null) {
            code = Constants.REQUEST_CODE_PERMISSION + 1 + REQUEST_CODE_MAP.size();
            REQUEST_CODE_MAP.put(permission, code);
        }
        ActivityCompat.requestPermissions(AndroidUtils.gameActivity, new String[]{permission}, code);
        return false;
    }
}

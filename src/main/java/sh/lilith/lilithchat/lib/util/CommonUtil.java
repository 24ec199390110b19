package sh.lilith.lilithchat.lib.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import sh.lilith.lilithchat.sdk.LocalizedStrings;

/** The chat's helpers around the host app: whether it is in front, the permissions it asks for, its dialogs. */
public class CommonUtil {
    private static AlertDialog shownDialog;

    /** Whether one of the app's activities is in front (the app's process is the foreground one). */
    public static boolean isAppForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** The host stopped: a permission dialog the chat showed over it goes away. */
    public static void onActivityStopped() {
        if (shownDialog != null) {
            shownDialog.dismiss();
            shownDialog = null;
        }
    }

    public static boolean isActivityUsable(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** The permission that reading the player's images takes on this Android version. */
    public static String getStoragePermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    public static String getStoragePermissionRationale() {
        return LocalizedStrings.getString("extension_menu_album_permission_explain");
    }

    /** What the camera app is opened with: the camera at the back. */
    public static Bundle getCameraOptions() {
        Bundle options = new Bundle();
        options.putInt("android.intent.extras.CAMERA_FACING", 0);
        return options;
    }

    public static void showAlbumPermissionDeniedDialog(Activity activity, boolean neverAskAgain, View.OnClickListener openSettings) {
        showDenied(activity, "album_permission_denied", neverAskAgain, openSettings);
    }

    public static void showCameraPermissionDeniedDialog(Activity activity, boolean neverAskAgain, View.OnClickListener openSettings) {
        showDenied(activity, "camera_permission_denied", neverAskAgain, openSettings);
    }

    /** Recording refused (the voice messages' microphone). */
    public static void showPermissionDeniedDialog(Activity activity, boolean neverAskAgain, View.OnClickListener openSettings) {
        showDenied(activity, "record_permission_denied", neverAskAgain, openSettings);
    }

    /** Whether some activity answers the intent. */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * getDensity(context));
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / getDensity(context));
    }

    /** Says the permission was refused; when it may not be asked for again, offers the app's settings. */
    private static void showDenied(Activity activity, String text, boolean neverAskAgain, final View.OnClickListener openSettings) {
        if (!isActivityUsable(activity)) {
            return;
        }
        onActivityStopped();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(LocalizedStrings.getString(text))
                .setNegativeButton(LocalizedStrings.getString("cancel"), null);
        if (neverAskAgain) {
            builder.setPositiveButton(LocalizedStrings.getString("settings"), (dialog, which) -> openSettings.onClick(null));
        }
        shownDialog = builder.show();
    }
}

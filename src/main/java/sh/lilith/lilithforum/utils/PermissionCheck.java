/*
 * Runs Android runtime permission requests through one shared instance, and shows a tips popup
 * while the system dialog is up. checkPermission sorts the denied permissions into ones that can
 * still be asked and ones the system will no longer ask about, using a "requested" flag kept in
 * SharedPreferences. The activity must forward its own result to onRequestPermissionsResult, which
 * sets that flag, dismisses the popup and passes the result to handlePermissionResult. A denial
 * then leads either to an explanation dialog that runs checkPermission again, or to a denied
 * result plus a snackbar that opens the app's settings screen. The callback, the popup and the
 * static layout inputs are shared fields, so the latest caller's values are the ones used.
 */
package sh.lilith.lilithforum.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashSet;
import java.util.Set;

import sh.lilith.lilithforum.R;
import sh.lilith.lilithforum.common.async.Async;
import sh.lilith.lilithforum.common.web.CommonUtil;

public class PermissionCheck {
    public static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 2001;
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE = 2003;
    public static final int REQUEST_PERMISSION_READ_EXTERNAL_STORAGE_INPUT = 2006;

    /**
     * Eagerly built singleton, so every caller shares the callback and popup fields below.
     */
    private static final PermissionCheck INSTANCE = new PermissionCheck();
    private static final String TAG = "PermissionCheck";

    // Layout inputs for the permission tips popup
    public static int currentOrientation;
    /**
     * Set by callers, never in this class: in orientation 0 it becomes both side margins of the
     * tips box, otherwise it is the popup's y offset.
     */
    public static int height;

    private PopupWindow popupWindow;
    /**
     * Overwritten by each checkPermission call, so a result still pending from an earlier request
     * is delivered to the callback stored last.
     */
    private PermissionCallback callback;

    private PermissionCheck() {

    }

    public void checkPermission(Activity activity, int requestCode, String[] permissions,
                                PermissionCallback callback) {
        Log.d(TAG, "checkPermission");
        // Stored before the null and empty checks, so an early return still replaces the previous
        // callback and reports nothing to the new one.
        this.callback = callback;
        if (permissions == null || permissions.length == 0) {
            return;
        }
        if (activity == null) {
            return;
        }

        SharedPreferences prefs = activity.getSharedPreferences(
                "permissions", Context.MODE_PRIVATE);
        // Becomes true only after one result has come back. Before that,
        // shouldShowRequestPermissionRationale is also false for permissions never asked, so a
        // false value cannot yet mean the system will no longer ask.
        boolean requested = prefs.getBoolean("requested", false);
        Log.d(TAG, "requested = " + requested);

        Set<String> needRequestPermissions = new HashSet<>();
        Set<String> canRequestPermissions = new HashSet<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_DENIED) {
                // After a first request, a rationale value of true means the user can be asked
                // again; false means the system dialog will not appear, so the permission can only
                // be changed in settings.
                if (requested) {
                    boolean show = activity.shouldShowRequestPermissionRationale(permission);
                    Log.d(TAG, "shouldShowRequestPermissionRationale " + show);
                    if (show) {
                        needRequestPermissions.add(permission);
                    } else {
                        canRequestPermissions.add(permission);
                    }
                } else {
                    needRequestPermissions.add(permission);
                }
            }
        }
        // Example: of A and B, A is granted and B is denied with rationale true, so only B is
        // requested. The results still go through onRequestPermissionsResult.
        if (!needRequestPermissions.isEmpty()) {
            requestPermissions(activity, requestCode, needRequestPermissions);
        } else if (!canRequestPermissions.isEmpty()) {
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = PackageManager.PERMISSION_DENIED;
            }
            handlePermissionResult(activity, requestCode, permissions, results,false);
        } else {
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            handlePermissionResult(activity, requestCode, permissions, results,false);
        }
    }

    private void requestPermissions(Activity activity, int requestCode, Set<String> permissions) {
        Log.d(TAG, "request permissions");
        // The popup is queued on the UI thread while the system request is issued at once, so the
        // two appear together.
        showTips(activity, requestCode, permissions);
        activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
    }

    private void showTips(Activity activity, int requestCode, Set<String> permissions){
        Async.runOnUiThread(() -> {
            // Replaces the field each time; onRequestPermissionsResult dismisses only the popup
            // created last.
            popupWindow = new PopupWindow(activity);
            View view = LayoutInflater.from(activity).inflate(R.layout.activity_tips, null);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_permission_tips);
            if (linearLayout == null) {
                return;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            int offsetY;
            // Orientation 0 gets side margins of height and a fixed y offset of 10; any other
            // value puts the popup height pixels down.
            if (currentOrientation == 0) {
                layoutParams.leftMargin = height;
                layoutParams.rightMargin = height;
                offsetY = 10;
            } else {
                offsetY = height;
            }
            linearLayout.setLayoutParams(layoutParams);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(view);
            popupWindow.setElevation(4);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(false);
            popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.TOP, 0, offsetY);
        });
    }

    /**
     * Only the first permission's rationale is checked, and it must be read here, right after the
     * system dialog, while it still shows what the user chose.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean show = permissions.length > 0 && activity.shouldShowRequestPermissionRationale(permissions[0]);
        for (String permission : permissions) {
            Log.d(TAG, "onRequest " + show + ", " + permission);
        }

        SharedPreferences prefs = activity.getSharedPreferences(
                "permissions", Context.MODE_PRIVATE);
        // From now on, checkPermission reads a false rationale as the system no longer asking.
        prefs.edit().putBoolean("requested", true).apply();
        Async.runOnUiThread(() -> {
            try {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                handlePermissionResult(activity, requestCode, permissions, grantResults, show);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Only grantResults[0] decides the path. Empty results, as from an interrupted request, go
     * straight to the callback.
     */
    private void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, boolean show) {
        Async.runOnUiThread(() -> {
            if (grantResults.length == 0) {
                if (callback != null) {
                    callback.onRequestPermissionsResult(requestCode, grantResults);
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // The same requestCode is used for the code reported back and for the settings
                // screen's result.
                showSnackBarOrRequest(activity, requestCode, show, requestCode, permissions, callback);
            } else {
                if (callback != null) {
                    callback.onRequestPermissionsResult(requestCode, grantResults);
                }
            }
        });
    }

    /**
     * The settings screen's result returns to the activity's onActivityResult under requestCode,
     * not to this class.
     */
    public void gotoSettings(Activity context, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * show true means the user may be asked again, so a dialog explains why; false reports denial
     * at once and offers the settings shortcut.
     */
    public void showSnackBarOrRequest(Activity activity, int returnRequestCode, boolean show, int requestCode,
                                      String[] permissions, PermissionCallback callback) {
        String intro = CommonUtil.getRequestStoragePermissionHint(activity);
        if (show) {
            showPermissionDialog(activity, returnRequestCode, requestCode, permissions, callback);
        } else {
            callError(returnRequestCode, permissions, callback);
            showSnackBar(activity, requestCode, intro);
        }
    }

    public void showPermissionDialog(Activity activity, int returnCode, int requestCode, String[] permissions,
                                     PermissionCallback callback) {
        String intro = CommonUtil.getRequestStoragePermissionHint(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(intro)
                .setPositiveButton(R.string.lilithchat_sdk_ok, (dialog1, which) -> {
                    dialog1.dismiss();
                    // The flag is now true and the rationale is true, so this call requests the
                    // permissions again.
                    checkPermission(activity, requestCode, permissions, callback);
                })
                .setNegativeButton(R.string.lilithchat_sdk_cancel, (dialog1, which) -> {
                    dialog1.dismiss();
                    callError(returnCode, permissions, callback);
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        setDialogPosition(activity, dialog);
    }

    /**
     * Reports every permission as denied, with the array length matching permissions; a null
     * callback is ignored.
     */
    private static void callError(int requestCode, String[] permissions, PermissionCallback callback) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = PackageManager.PERMISSION_DENIED;
        }
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, results);
        }
    }

    private void setDialogPosition(Activity activity, AlertDialog dialog) {
        try {
            Window dialogWindow = dialog.getWindow();
            Display display = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 90% of the display width, centered; for example, a 1080 px display gives a 972 px
            // dialog.
            lp.width = (int) (display.getWidth() * 0.9);
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        } catch (Exception e) {
            // Failures, such as the dialog having no window, are only logged, and the dialog keeps
            // its default size.
            Log.d(TAG, e.toString());
        }
    }

    private void showSnackBar(Activity activity, int requestCode, String intro) {
        // The action opens this app's system settings page, where the blocked permission can be
        // granted by hand.
        Snackbar snackbar = Utils.makeSnackbar(activity, intro)
                .setAction(R.string.lilithchat_sdk_settings, v -> gotoSettings(activity, requestCode))
                .setActionTextColor(activity.getResources().getColor(R.color.lilithchat_sdk_snackbar_action_color_orange));
        snackbar.getView().setBackgroundColor(activity.getResources().getColor(R.color.lilithchat_sdk_color_65));
        snackbar.show();
    }

    public static PermissionCheck getInstance() {
        return INSTANCE;
    }

    public interface PermissionCallback {
        void onRequestPermissionsResult(int requestCode, int[] grantResults);
    }

}

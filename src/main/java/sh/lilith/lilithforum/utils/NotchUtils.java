/*
 * Works out how much top inset to reserve for a display cutout and reports it through
 * OnNotchResultListener. It reports the status bar height when a cutout is found, otherwise 0. On
 * API 28+ the answer comes from the first window insets dispatched to the decor view, so the
 * listener fires later. Below that, device-specific probes picked by the manufacturer string run
 * immediately. Each probe catches its own errors and treats them as no cutout, and doHandleNotch
 * reports 0 on any exception.
 */
package sh.lilith.lilithforum.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class NotchUtils {

    public static void doHandleNotch(Activity activity ,final OnNotchResultListener onNotchResultListener) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    // Guards the report so only the first insets dispatch calls the listener,
                    // although insets can be applied many times.
                    private boolean tag = true;

                    @Override
                    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                        if (tag) {
                            tag = false;
                            if (windowInsets != null && windowInsets.getDisplayCutout() != null) {
                                //存在刘海，返回状态栏高度
                                Log.e("lilith_notch", "111111");
                                onNotchResultListener.setNotchResult(getStatusBarHeight(activity));
                            } else {
                                onNotchResultListener.setNotchResult(0);
                            }
                        }
                        // Handing the insets to the view's own handling keeps the default layout
                        // behavior.
                        return view.onApplyWindowInsets(windowInsets);
                    }
                });
            } else {
                String manufacturer = Build.MANUFACTURER;
                // Without a manufacturer string no probe can be chosen, so 0 is reported.
                if(TextUtils.isEmpty(manufacturer)){
                    onNotchResultListener.setNotchResult(0);
                    return;
                }
                manufacturer = manufacturer.toLowerCase();
                Log.d("lilith_notch", "branch is " + manufacturer);
                // The manufacturer is matched by lower-case substring. A branch is taken only when
                // its substring and its probe both hold; otherwise later branches are tried and
                // the last one reports 0.
                if (manufacturer.contains("huawei") && hasNotchAtHuawei(activity)) {
                    onNotchResultListener.setNotchResult(getStatusBarHeight(activity));
                } else if (manufacturer.contains("xiaomi") && hasNotchXM(activity)) {
                    onNotchResultListener.setNotchResult(getStatusBarHeight(activity));
                } else if (manufacturer.contains("oppo") && hasNotchOPPO(activity)) {
                    onNotchResultListener.setNotchResult(getStatusBarHeight(activity));
                } else if (manufacturer.contains("vivo") && hasNotchAtVivo()) {
                    onNotchResultListener.setNotchResult(getStatusBarHeight(activity));
                } else {
                    Log.d("lilith_notch", "return height is 0");
                    onNotchResultListener.setNotchResult(0);
                }
            }
        } catch (Exception e) {
            Log.e("lilith_notch", e.getMessage());
            e.printStackTrace();
            onNotchResultListener.setNotchResult(0);
        }
    }

    /**
     * Receives the height in pixels to reserve, or 0 when there is none.
     */
    public interface OnNotchResultListener {
        void setNotchResult(int height);
    }

    // 获取状态栏高度的方法
    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeight = 0;
        try {
            // Looks up the framework's status_bar_height dimension by name; an id of 0 means it
            // was not found and the height stays 0.
            int resourceId = activity.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("lilith_notch", "Get status bar height is " + statusBarHeight);
        return statusBarHeight;
    }

    /**
     * 华为中判断刘海的方法.
     */
    public static boolean hasNotchAtHuawei(Activity activity) {
        boolean result = false;
        try {
            // Loads a device class by reflection and calls its static no-argument method; a
            // missing class or method lands in the catch and gives false. The method is invoked
            // twice, once only for the log.
            Class mClassHuawei = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method mInHuawei = mClassHuawei.getMethod("hasNotchInScreen");
            Log.d("lilith_notch", "hw notch " + mInHuawei.invoke(mClassHuawei));
            result = (boolean) mInHuawei.invoke(mClassHuawei);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * OPPO中判断刘海的方法.
     */
    private static boolean hasNotchOPPO(Activity activity) {
        boolean result = false;
        try {
            // Asks PackageManager for a device-specific system feature; an absent feature gives
            // false.
            PackageManager packageManager = activity.getPackageManager();
            Log.d("lilith_notch", "oppo notch " + packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism"));
            result = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 小米中判断刘海的方法.
     */
    public static boolean hasNotchXM(Activity activity) {
        int result = 0;
        try {
            // Reads a system property through reflection on the hidden SystemProperties.getInt,
            // with default 0; only the value 1 counts as a cutout.
            Class mClassXM = activity.getClassLoader().loadClass("android.os.SystemProperties");
            Method mInXM = mClassXM.getMethod("getInt", String.class, int.class);
            result = (int) mInXM.invoke(mClassXM, "ro.miui.notch", 0);
            Log.d("lilith_notch", "xm notch " + result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result == 1;
    }

    /**
     * vivo中判断刘海的方法.
     */
    public static boolean hasNotchAtVivo() {
        boolean result = false;
        try {
            // Calls a static method found by reflection with a fixed int argument and uses its
            // boolean result; any failure gives false.
            Class ftFeature = Class.forName("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            Log.d("lilith_notch", "vv notch " + isFeatureSupport.invoke(ftFeature, 0x00000020));
            result = (boolean) isFeatureSupport.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

}

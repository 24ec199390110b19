/*
 * Detects whether the activity's screen has a display cutout and reports the result through a
 * callback: the status bar height in pixels, or 0 when there is no cutout or detection fails. On
 * API 28 and newer it waits for the decor view's window-insets pass and checks for a cutout there.
 * On older versions it picks a vendor-specific probe by matching the lower-cased manufacturer
 * string. Each probe uses reflection or a package-manager feature flag and returns false on any
 * exception, which leads to a result of 0.
 */
package sh.lilith.lilithpsp.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class NotchUtils {

    /**
     * Shared static flag that makes the API 28+ insets listener report only once; doHandleNotch
     * sets it back to true, so each new registration reports again.
     */
    private static boolean tag = true;

    public interface OnNotchResultListener {
        /**
         * Receives a height in pixels, with 0 meaning no cutout was found.
         */
        void setNotchResult(int height);
    }

    // 判断是否是刘海屏，是则回调状态栏高度值
    public static void doHandleNotch(final Activity activity, final OnNotchResultListener listener) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Reset before registering, so the listener installed here reports on its first
                // insets pass.
                tag = true;
                activity.getWindow().getDecorView().
                        setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                                // Insets can be dispatched many times, for example after layout
                                // changes, but only the first pass calls the listener.
                                if (tag) {
                                    tag = false;
                                    if (insets != null && insets.getDisplayCutout() != null) {
                                        Log.e("lilith_notch", "111111");
                                        // The reported value is the status bar height, not the
                                        // size of the cutout.
                                        listener.setNotchResult(getStatusBarHeight(activity));
                                    } else {
                                        listener.setNotchResult(0);
                                    }
                                    // Setting a listener replaces the view's own insets handling,
                                    // so the insets are passed on to keep the default layout
                                    // behaviour.
                                    return view.onApplyWindowInsets(insets);
                                } else {
                                    return view.onApplyWindowInsets(insets);
                                }
                            }
                        });
            } else {
                //9.0以下的判断
                final String manufacturer = Build.MANUFACTURER;
                // An empty manufacturer string skips every vendor probe and reports 0.
                if (!TextUtils.isEmpty(manufacturer)) {
                    final String brand = manufacturer.toLowerCase();
                    Log.d("lilith_notch", "branch is " + brand);
                    // A branch is taken only when the brand matches and its probe returns true; a
                    // matching brand whose probe fails falls through to the final else.
                    if (brand.contains("huawei") && hasNotchAtHuawei(activity)) {
                        listener.setNotchResult(getStatusBarHeight(activity));
                    } else if (brand.contains("xiaomi") && hasNotchXM(activity)) {
                        listener.setNotchResult(getStatusBarHeight(activity));
                    } else if (brand.contains("oppo") && hasNotchOPPO(activity)) {
                        listener.setNotchResult(getStatusBarHeight(activity));
                    } else if (brand.contains("vivo") && hasNotchAtVivo()) {
                        listener.setNotchResult(getStatusBarHeight(activity));
                    } else {
                        Log.d("lilith_notch", "return height is 0");
                        listener.setNotchResult(0);
                    }
                } else {
                    listener.setNotchResult(0);
                }
            }
        } catch (Exception re) {
            Log.e("lilith_notch", re.getMessage());
            re.printStackTrace();
            // The listener still gets a result on failure, so callers are not left waiting.
            listener.setNotchResult(0);
        }
    }

    // 获取状态栏高度
    public static int getStatusBarHeight(Activity activity) {
        int statusHeight = 0;
        try {
            // Looks up the platform dimension by name; an id of 0 means it was not found, and the
            // height stays 0.
            int resourceId = activity.getApplicationContext().getResources().
                    getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = activity.getApplicationContext().getResources().
                        getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("lilith_notch", "Get status bar height is " + statusHeight);
        return statusHeight;
    }

    // 判断是华为机型是否是刘海屏
    public static boolean hasNotchAtHuawei(Activity activity) {
        try {
            ClassLoader classLoader = activity.getClassLoader();
            // On devices without this class, loading it throws, and the catch returns false.
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            Log.d("lilith_notch", "hw notch " + (boolean) get.invoke(HwNotchSizeUtil));
            // For a static method, the target passed to invoke is ignored; the call also runs once
            // more for the log line above.
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 判断VIVO是否是刘海屏
    public static boolean hasNotchAtVivo() {
        try {
            Class FtFeature = Class.forName("android.util.FtFeature");
            // The feature check takes an int argument, which is passed as-is in both calls below.
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            Log.d("lilith_notch", "vv notch " + (boolean) get.invoke(FtFeature, 0x00000020));
            return (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean hasNotchOPPO(Activity activity) {
        try {
            Log.d("lilith_notch", "oppo notch " + activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"));
            // Reads a system feature flag, so no reflection is needed here.
            return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 判断小米是否是刘海屏
    public static boolean hasNotchXM(Activity activity) {
        int result = 0;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            // Loads a hidden platform class through reflection and calls its getInt(key, default)
            // method.
            Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = int.class;
            Method get = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = new Object[2];
            params[0] = "ro.miui.notch";
            // The default of 0 is returned when the property is unset, so a missing property
            // counts as no notch.
            params[1] = 0;
            result = (int) get.invoke(SystemProperties, params);
            Log.d("lilith_notch", "xm notch " + result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Only the exact value 1 counts as a notch.
        return result == 1;
    }

}

/*
 * Collects device, network, app and hardware facts as strings for log reporting. Each static
 * method reads one value from the Android framework, build constants or sysfs files. Most string
 * results pass through LoggerAppUtils.replaceChar, which turns tabs, carriage returns and newlines
 * into spaces and trims the ends. Many failures are swallowed, and the method falls back to an
 * empty string, null, 0 or "N/A". The only shared state is the advertising ID that getGoogleAdId
 * caches in a per-package SharedPreferences file, and no call order is required.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.galnotra.sdk.common.util.GooglePlayServicesClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

public final class Info {

    public static String getOsType() {
        String osType = "";
        try {
            if (LoggerAppUtils.isHarmonyOS()) {
                osType = "harmony";
            } else {
                osType = "android";
            }
        } catch (Exception ex) {
        }
        return osType;
    }


    /**
     * Reads the advertising ID from the "<package>.device_info" preferences and calls
     * getGoogleAdIdInstantly only on a cache miss. A non-null answer is stored so later calls skip
     * that lookup. A null answer is not cached, so the lookup repeats on the next call, and the
     * caller gets an empty string.
     */
    public static final String getGoogleAdId(Context context) {
        if(context == null) {
            return null;
        }
        String adId = null;
        String key = "google_aid";
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName() + ".device_info", Context.MODE_PRIVATE);
            // The check uses contains rather than the stored value, so a cached empty string is
            // returned as is and never refreshed. An ID that is only whitespace is trimmed to ""
            // and cached in that form.
            if(sharedPrefs.contains(key)) {
                adId = sharedPrefs.getString(key, null);
            } else {
                adId = getGoogleAdIdInstantly(context);
                if(adId != null) {
                    sharedPrefs.edit().putString(key, adId).apply();
                }
            }
            // Null becomes an empty string here. If an exception skips this line, adId can still
            // be null when it reaches replaceChar, which returns null unchanged.
            adId = adId == null ? "" : adId.trim();
        } catch (Exception ex) {
        }
        adId = LoggerAppUtils.replaceChar(adId);
        return adId;
    }

    /**
     * Queries GooglePlayServicesClient directly with no caching. Any exception from that call
     * leaves gpsInfo null, and the method then returns null, as it also does when the reported ID
     * is null.
     */
    public static final String getGoogleAdIdInstantly(Context context) {
        GooglePlayServicesClient.GooglePlayServicesInfo gpsInfo = null;
        try {
            gpsInfo = GooglePlayServicesClient.getGooglePlayServicesInfo(context);
        } catch (Exception e) {
        }
        String googleAdId = null;
        if(gpsInfo != null) {
            googleAdId = gpsInfo.getGpsAdid();
            if(googleAdId != null){
                googleAdId = googleAdId.trim();
            }
        }
        return googleAdId;
    }

    public static final String getDeviceCarrier(Context context) {
        if(context == null) {
            return "";
        }

        String deviceCarrier = "";
        try {
            // Without READ_PHONE_STATE the method returns null. A null context or an exception
            // gives an empty string instead.
            if (context.checkPermission("android.permission.READ_PHONE_STATE", android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) return null;
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceCarrier = telManager.getNetworkOperatorName();
        } catch (Exception ex) {
            ex.printStackTrace();
            deviceCarrier = "";
        }
        // A null operator name becomes an empty string; any other name is sanitized by
        // replaceChar.
        if (deviceCarrier != null) {
            deviceCarrier = LoggerAppUtils.replaceChar(deviceCarrier);
        } else {
            deviceCarrier = "";
        }
        return deviceCarrier;
    }

    /**
     * 获取网络类型
     */
    public static final String getNetworkType(Context mContext) {
        String netWorkType = "";
        try {
            // A null context or no active network makes getNetworkInfo return null, so the result
            // is "". Otherwise the result is the active network's type name, such as "WIFI" or
            // "MOBILE".
            NetworkInfo info = getNetworkInfo(mContext);
            if (info == null) {
                return "";
            } else {
                netWorkType = info.getTypeName();
            }
        } catch (Exception ex) {
        }
        netWorkType = LoggerAppUtils.replaceChar(netWorkType);
        return netWorkType;
    }

    /**
     * Returns the active network from ConnectivityManager, or null for a null context, no active
     * network or any exception.
     */
    public static final NetworkInfo getNetworkInfo(Context context) {
        if(context == null) {
            return null;
        }
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception ex) {
        }
        return networkInfo;
    }

    /**
     * Returns "tablet" for large and xlarge screens and "phone" for small and normal ones. Any
     * other size value, such as SCREENLAYOUT_SIZE_UNDEFINED, leaves the result null.
     */
    public static final String getDeviceType(Context context) {
        if(context == null) {
            return null;
        }
        String device_type = null;
        // The mask keeps only the size bits. For example, a layout of size LARGE (3) that also
        // carries long or direction flags becomes 3 after masking.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                device_type = "tablet";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:

                device_type = "phone";
                break;
        }
        return device_type;
    }

    public static final String getDeviceBrand() {
        String deviceBrand = Build.BRAND;
        return LoggerAppUtils.replaceChar(deviceBrand);
    }

    public static final String getDeviceModel() {
        String deviceModel = Build.MODEL;
        return LoggerAppUtils.replaceChar(deviceModel);
    }

    public static final Locale getLocal(Context context) {
        if(context == null) {
            return null;
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Returns the language code of the configuration locale, such as "en", or null when the
     * context is null.
     */
    public static final String getLocalLanguage(Context context) {
        Locale locale = getLocal(context);
        if(locale == null) {
            return null;
        }
        return LoggerAppUtils.replaceChar(locale.getLanguage());
    }

    /**
     * OS
     */
    public static final String getOSVersion() {
        return LoggerAppUtils.replaceChar(Build.VERSION.RELEASE);
    }

    /**
     * Reports available memory in kilobytes as text; for example, 2,097,152,000 bytes becomes
     * "2048000kb". Integer division drops any remainder, and any exception, including a null
     * context, yields "".
     */
    public static String getAvailMem(Context context) {
        String availableMemory = "";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

            am.getMemoryInfo(mi);
            availableMemory = (mi.availMem / 1024) + "kb";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return LoggerAppUtils.replaceChar(availableMemory);
    }

    /**
     * Uses getLongVersionCode on API 28 (P) and later and the int versionCode field before that.
     * It returns 0 for a null context, a missing package or any other exception.
     */
    public static final long getVersionCode(Context context) {
        if(context == null) {
            return 0;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return packageInfo.getLongVersionCode();
                } else {
                    return packageInfo.versionCode;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Unlike getVersionCode, this catches only NameNotFoundException and skips replaceChar. A null
     * context or a missing package gives null.
     */
    public static final String getVersionName(Context context) {
        if(context == null) {
            return null;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Returns Build.BRAND, the same value as getDeviceBrand, not the model.
     */
    public static String getDeviceName() {
        String name = "";
        name = Build.BRAND;
        return LoggerAppUtils.replaceChar(name);
    }

    /**
     * Counts entries in /sys/devices/system/cpu/ whose names are "cpu" plus exactly one digit. So
     * cpu0 to cpu9 count, but cpu10 and cpufreq do not; for example, cpu0 through cpu7 give "8".
     * If listFiles returns null, the exception leaves "".
     */
    public static String getCPUCoreNumber() {
        String cpuCoreNumber = "";
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            cpuCoreNumber = String.valueOf(files.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return LoggerAppUtils.replaceChar(cpuCoreNumber);
    }

    /**
     * Returns the trimmed first line of cpu0's cpuinfo_max_freq file. An unreadable file gives
     * "N/A" and an empty file gives "".
     */
    public static String getMaxCpuFreq() {
        String result = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            result = line == null ? "" : line.trim();
        } catch (IOException ex) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            result = "N/A";
        } finally {
            // The finally block closes the reader on both the success path and the failure path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return LoggerAppUtils.replaceChar(result);
    }

    /**
     * Formats the default display's size as "width * height", for example "1080 * 2340". Any
     * exception, such as one from a null context, leaves "".
     */
    public static String getResolution(Context context) {
        String resolution = "";
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int height = display.getHeight();
            resolution = display.getWidth() + " * " + height;
        } catch (Exception ex) {

        }
        resolution = LoggerAppUtils.replaceChar(resolution);
        return resolution;
    }

    /**
     * Returns the screen density in dots per inch as text, for example "440". This method has no
     * try block, so exceptions reach the caller.
     */
    public static String getDensityDpi(Context context) {
        String densityDpi = "";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        densityDpi = String.valueOf(metrics.densityDpi);
        densityDpi = LoggerAppUtils.replaceChar(densityDpi);
        return densityDpi;
    }

}

/*
 * Shared helpers for the logging SDK: install-report bookkeeping, sequence IDs, conversion of a
 * map to JSON, typed reads of app resources by name, an OS check and whitespace cleanup.
 * isReportNeeded and writeInstallRecord share the SharedPreferences file
 * "<package>.lilith.loggerali.install". Once a record is written, later isReportNeeded calls
 * return false unless the channel changes or no channel was stored and one now exists. replaceChar
 * is the sanitizer that Info applies to most of its values.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LoggerAppUtils {
    /**
     * Every non-exceptional return of isReportNeeded overwrites this field; the exception path
     * leaves its previous value.
     */
    private static boolean isInstallReportNeeded = false;
    /**
     * Match the expression of \n, \r and \t
     */
    private static Pattern REPLACE_BLANK = Pattern.compile("\\t|\\r|\\n");

    /**
     * If no version code is stored, this is treated as a first run and returns true. If no channel
     * is stored, it returns true only when a current channel exists. Otherwise it returns true
     * when the stored and current channels differ; for example, stored "a" with current "b" or
     * with current null both give true.
     */
    public static boolean isReportNeeded(Context context) {
        if (null == context) {
            isInstallReportNeeded = false;
            return false;
        }

        try {
            // read data from local storage context.
            final String recordContext = String.format(Locale.US,
                    "%s.lilith.loggerali.install",
                    context.getPackageName());
            SharedPreferences record = context.getSharedPreferences(recordContext,
                    Context.MODE_PRIVATE);

            // check whether the install record exists.
            if (!record.contains("lilith_loggerali_version_code")) {
                isInstallReportNeeded = true;
                return true;
            }

            String oldChannel = record.getString("lilith_loggerali_channel_id", null);
            String curChannel = ParametersHelper.getInstance().getChannelName();
            if (TextUtils.isEmpty(oldChannel)) {
                if (TextUtils.isEmpty(curChannel)) {
                    isInstallReportNeeded = false;
                    return false;
                } else {
                    isInstallReportNeeded = true;
                    return true;
                }
            }
            isInstallReportNeeded = !oldChannel.equals(curChannel);
            return isInstallReportNeeded;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // unknown error, disallow update.
        return false;
    }

    /**
     * Writes on a new thread, so an isReportNeeded call made right after may still see the old
     * record. An empty or null channel is not written, which keeps any channel stored earlier.
     */
    public static void writeInstallRecord(final Context context) {

        if (null == context) {
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // open shared preference named by package name.
                final String recordContext = String.format(Locale.US,
                        "%s.lilith.loggerali.install", context.getPackageName());
                SharedPreferences.Editor record = context.getSharedPreferences(recordContext,
                        Context.MODE_PRIVATE).edit();

                // record the version code.
                record.putLong("lilith_loggerali_version_code",
                        Info.getVersionCode(context));

                String chid = ParametersHelper.getInstance().getChannelName();
                if (!TextUtils.isEmpty(chid)) {
                    //如果新的渠道id不为空，将新的渠道id记下
                    record.putString("lilith_loggerali_channel_id", chid);
                }

                record.commit();
            }

        }).start();
    }

    public static String getUTCTimeStr() {
        return AppUtils.getUTCTimeStr();
    }

    /**
     * Joins System.nanoTime, the DeviceUtils session ID and a random value from 0 to 99,999,999
     * with no separators. For example, 123456, "s1" and 42 give "123456s142".
     */
    public static String getSLSLogSeqId() {
        String CallId = "";
        try {
            long random = (long) (Math.random() * 100000000);
            StringBuffer strA = new StringBuffer();
            strA.append(System.nanoTime()).append(DeviceUtils.getAliLogSessionId()).append(random);
            CallId = strA.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return CallId;
    }


    /**
     * Copies the map and replaces "event_value" inside any key with "info", so "event_value_1"
     * becomes "info_1", then serializes the copy with JSONObject. A null map or null key throws
     * inside the try, giving "". If two keys rename to the same name, whichever is put last wins.
     */
    public static String hashMapToJson(HashMap<String, String> map) {
        String string = "";
        HashMap<String, String> reMap = new HashMap<>();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey().toString();
                String value = entry.getValue();
                if (key.contains("event_value")) {
                    key = key.replace("event_value", "info");
                }
                reMap.put(key, value);
            }
            JSONObject json = new JSONObject(reMap);
            string = json.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return string;
    }

    /**
     * make sure your default return type you set isn't null, to use {@link LoggerAppUtils#getConfigValue(Context, String, String)}
     *
     * @return the basic data type value which you configured in xml(R.integer)
     */

    public static final int getIntegerConfigValue(Context context, String id, Integer defaultValue) {
        return getConfigValue(context, id, Integer.class, defaultValue);
    }

    /**
     * Returns "", not defaultValue, if the lookup throws.
     */
    public static final String getConfigValue(Context context, String id, String defaultValue) {
        try {
            return getConfigValue(context, id, String.class, defaultValue);
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * A null context returns defaultValue before any lookup. An exception during the lookup
     * returns false rather than the default.
     */
    public static final boolean getConfigValue(Context context, String id, Boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            return getConfigValue(context, id, Boolean.class, defaultValue);
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Maps the class to a resource type: String to "string", Integer or Long to "integer", Boolean
     * to "bool". A null or other class throws IllegalArgumentException before the context is
     * checked. A null context or empty id returns defaultValue.
     */
    private static final <T> T getConfigValue(Context context, String id, Class<T> clazz, T defaultValue) {
        String valueType = null;
        if (clazz != null) {
            if (String.class.isAssignableFrom(clazz)) {
                valueType = "string";
            } else if (Integer.class.isAssignableFrom(clazz) || Long.class.isAssignableFrom(clazz)) {
                valueType = "integer";
            } else if (Boolean.class.isAssignableFrom(clazz)) {
                valueType = "bool";
            }
        }

        if (TextUtils.isEmpty(valueType)) {
            throw new IllegalArgumentException("return type not valid...");
        }

        if (context == null || TextUtils.isEmpty(id)) {
            return defaultValue;
        }

        T result = defaultValue;
        final Resources resources = context.getResources();
        final String packageName = context.getPackageName();
        final int resId = resources.getIdentifier(id,
                valueType,
                packageName);

        // getIdentifier returns 0 when no resource has that name in the app's package, so
        // defaultValue is kept. A NotFoundException while reading also keeps it.
        if (resId > 0) {
            try {
                if ("string".equals(valueType)) {
                    result = (T) resources.getString(resId);
                } else if ("integer".equals(valueType)) {
                    result = (T) (Integer) resources.getInteger(resId);
                } else if ("bool".equals(valueType)) {
                    result = (T) (Boolean) resources.getBoolean(resId);
                }
            } catch (Resources.NotFoundException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Calls getOsBrand on the BuildEx class by reflection and compares the result with "harmony".
     * Any Throwable, such as the class being absent, gives false.
     */
    public static boolean isHarmonyOS() {
        try {
            final Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            final Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return "harmony".equals(osBrand);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Like replaceChar, but it trims only before the replacements. So "abc" followed by a
     * backslash and "n" becomes "abc " with the trailing space kept. Null or empty input is
     * returned unchanged.
     */
    public static String replaceCharSpaces(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                value = value.trim();
                Matcher m = REPLACE_BLANK.matcher(value);
                if (m.find()) {
                    value = m.replaceAll(" ");
                }
                // Also replaces the two-character texts backslash-n, backslash-r and backslash-t,
                // as found in escaped strings.
                value = value.replace("\\n", " ")
                        .replace("\\r", " ")
                        .replace("\\t", " ");
            }
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Trims, replaces real tabs and line breaks, then replaces their escaped two-character forms,
     * trimming after each step. For example, two spaces, "a", tab, "b", backslash, "n", space
     * becomes "a b". Null or empty input is returned as is.
     */
    public static String replaceChar(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                value = value.trim();
                Matcher m = REPLACE_BLANK.matcher(value);
                if (m.find()) {
                    value = m.replaceAll(" ").trim();
                }
                value = value.replace("\\n", " ")
                        .replace("\\r", " ")
                        .replace("\\t", " ")
                        .trim();
            }
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Reports total device memory in kilobytes; for example, 8,388,608,000 bytes gives
     * "8192000kb". Any exception, including a null context, yields "".
     */
    public static String getTotalRAM(Context context) {
        String totalMem = "";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

            am.getMemoryInfo(mi);
            totalMem = (mi.totalMem / 1024) + "kb";
        } catch (Exception ex) {

        }
        return replaceChar(totalMem);
    }
}

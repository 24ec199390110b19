package com.alibaba.netspeed.network;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    static Application mAapplication;

    static String deviceId;

    /**
     * app key
     */
    static String appKey;

    private static String countryId = "CN";

    private static String mSiteId;

    private static String ipaAppId;

    private static String aliyunUid;

    static boolean getExNetInfo = true;

    private static JSONObject userEx;

    private static JSONObject policyGeo;

    private static boolean persistentDetection = true;

    public static String getDeviceId() {
        // Only a non-empty id is cached. On a JSONException the id is returned without caching, so
        // the next call reads or generates again. A stored file without "deviceId" makes getString
        // throw, so the result is null.
        if (deviceId == null || deviceId.equalsIgnoreCase("")) {
            String path = getStoragePath() + "/.deviceId";
            String id = null;
            try {
                final JSONObject storedDeviceId = readJsonObject(path);
                if (storedDeviceId == null) {
                    final JSONObject newDeviceId = new JSONObject();
                    // A fresh id is a 32-character hex UUID with dashes removed, written to the
                    // file so it is kept across restarts.
                    id = UUID.randomUUID().toString().replace("-", "");
                    newDeviceId.put("deviceId", id);
                    storeJsonObject(newDeviceId, path);
                } else {
                    id = storedDeviceId.getString("deviceId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return id;
            }
            deviceId = id;
        }
        return deviceId;
    }

    /**
     * Null or empty ids are ignored. A set id takes priority over the stored file, because
     * getDeviceId only reads the file when no id is cached.
     */
    public static void setDeviceId (String deviceId) {
        if (deviceId != null && !deviceId.equalsIgnoreCase("")) {
            Utils.deviceId = deviceId;
        }
    }

    /**
     * Uses the application given to storeApplication if there is one; otherwise it asks
     * ActivityThread through reflection and caches the result. Returns null if the reflection
     * fails.
     */
    public static Application getApplication() {
        if (mAapplication != null) {
            return mAapplication;
        }
        try {
            Class activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentActivityThread");
            Object currentActivityThread = method.invoke(null, null);//获取currentActivityThread 对象
            Method method2 = activityThread.getMethod("getApplication");
            Object application = method2.invoke(currentActivityThread, null);//获取 context对象
            mAapplication = (Application)application;
            return mAapplication;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean canWriteSetting () {
        return Settings.System.canWrite(getApplication().getApplicationContext());
    }

    public static String getStoragePath() {
        return getApplication().getApplicationContext().getFilesDir().getPath() + "/.netspeed";
    }

    public static void storeJsonObject(JSONObject jsonObject, String filePath) {
        if (jsonObject == null) {
            return;
        }
        try {

            final String content = jsonObject.toString();
            final File file = new File(filePath);
            if(!file.exists()){
                // createNewFile fails when the parent directory is missing, so the directories are
                // made first.
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }
            file.setWritable(true);
            // Opening without append truncates the file, so the old content is fully replaced.
            FileOutputStream storage = new FileOutputStream(file);
            storage.write(content.getBytes(Charset.forName("UTF-8")));
            storage.close();

        } catch (IOException e) {
            android.util.Log.e("Utils", "storeJsonObject: " + e.getMessage() + "\n" + e.toString());
        }
    }

    public static JSONObject readJsonObject(String filePath) {
        final File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream content = new FileInputStream(file)) {
            // Only what a single read puts into this 16384-byte buffer is parsed.
            byte[] bytes = new byte[16384];
            content.read(bytes);
            return new JSONObject(new String(bytes, "UTF-8"));
        } catch (IOException | JSONException e) {
            android.util.Log.e("Utils", "readJsonObject: " + e.getMessage() + "\n" + e.toString());
            return null;
        }
    }

    public static void deleteFile(String filePath) {
        final File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    public static String getAPNType() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplication().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "unknow";
        }
        int netType = networkInfo.getType();
        android.util.Log.i("Diagnosis", "network type: " + netType + " sub type " + networkInfo.getSubtype());
        int netSubType = networkInfo.getSubtype();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            // Any mobile subtype not listed, including unknown ones, is reported as "2G".
            switch (netSubType) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "2G";
                default:
                    return "2G";
            }
        }
        // Connected networks that are neither wifi nor mobile land here.
        return "unknow";
    }

    /**
     * Replaces the whole previous map rather than merging. If building the object throws, the old
     * value is kept.
     */
    static void setUserEx(Map<String, String> ext) {
        try {
            final JSONObject json = new JSONObject();
            for (String key : ext.keySet()) {
                json.put(key, ext.get(key));
            }
            Utils.userEx = json;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getCoutryEn () {
        // Each geo getter returns null both before any policy is set and when its key is absent.
        if (policyGeo != null) {
            return policyGeo.optString("ip_country_en", null);
        }
        return null;
    }

    public static String getProvinceEn () {
        if (policyGeo != null) {
            return policyGeo.optString("ip_region_en", null);
        }
        return null;
    }

    public static String getCityEn () {
        if (policyGeo != null) {
            return policyGeo.optString("ip_city_en", null);
        }
        return null;
    }

    public static String getIspEn () {
        if (policyGeo != null) {
            return policyGeo.optString("ip_isp_en", null);
        }
        return null;
    }

    /**
     * Null or empty ids are ignored, so the default "CN" stays until a real code arrives.
     */
    static void setCountryId(String id) {
        if (id == null || id.equalsIgnoreCase("")) return;
        android.util.Log.d("ns-utils", "setCountryId: " + id + ", old id:" + countryId);
        // An id equal to the current one, ignoring case, changes nothing, so switching "cn" to
        // "CN" is a no-op.
        if (id == null ||id.equalsIgnoreCase(countryId)) { return; }
        boolean beginVal = !id.equalsIgnoreCase("CN");

        // the log client is rebuilt only when switching between domestic and oversea
        if (beginVal != isOversea()) {
            countryId = id;
            Log.tryUpdateLogClient();
        } else {
            countryId = id;
        }
    }

    static boolean isOversea() {
        // Any code other than "CN", ignoring case, counts as oversea.
        return !countryId.equalsIgnoreCase("CN");
    }

    static boolean isEmpty(String src) {
        return src == null || src.equalsIgnoreCase("");
    }

    // getters

    static String getAliyunUid() {
        return aliyunUid;
    }

    public static String getAppKey() {
        return appKey;
    }

    static String getCountryId() {
        return countryId;
    }

    static String getIpaAppId() {
        return ipaAppId;
    }

    static String getSiteId() {
        return mSiteId;
    }

    static JSONObject getUserEx() {
        return userEx;
    }

    public static boolean isExNetInfoEnable() {
        return getExNetInfo;
    }

    static boolean isPersistentDetection() {
        return persistentDetection;
    }


    // setters

    static void saveAliyunUserInfo(String uid, String appId) {
        aliyunUid = uid;
        ipaAppId = appId;
    }

    public static void setAppKey(String appKey) {
        Utils.appKey = appKey;
    }

    static void setDisableExNetInfo () {
        getExNetInfo = false;
    }

    /**
     * A null policy is ignored, so once set, the geo data cannot be cleared through this setter.
     */
    public static void setPolicyGeo (JSONObject policyGeo) {
        if (policyGeo == null) { return; }
        Utils.policyGeo = policyGeo;
    }

    static void setSiteId (String siteId) {
        mSiteId = siteId;
    }

    static void startPersistentDetection() { persistentDetection = true; }

    static void stopPersistentDetection() { persistentDetection = false; }

    /**
     * Null is ignored, so a stored application is never cleared here.
     */
    static void storeApplication(Application app) {
        if (app != null) {
            mAapplication = app;
        }
    }
}

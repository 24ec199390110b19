/*
 * Parses a report-configuration JSON string once in the constructor and splits it into per-channel
 * maps and beans. Each section is handed to a private setter that converts it with a shared Gson
 * instance and absorbs its own exceptions, so one bad section does not stop the others. The whole
 * parsed JSONObject is kept too. Because that object is transient, writeObject and readObject
 * carry it as text and re-parse it, in a fixed order after the default fields.
 */
package com.galnotra.sdk.core.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ReportJsonInfo implements Serializable {
    private final static Gson gson = new Gson();

    public static final String KEY_ADJUST = "adjust";
    public static final String KEY_APPSFLYER = "appsflyer";
    public static final String KEY_DOUYIN = "douyin";
    public static final String KEY_FIREBASE = "firebase";
    public static final String KEY_FACEBOOK = "facebook";
    public static final String KEY_KUAISHOU = "kuaishou";
    public static final String KEY_TIKTOK = "tiktok";
    public static final String KEY_SLS = "sls";
    public static final String KEY_TOUTIAO = "toutiao";
    public static final String KEY_GDT = "guangdiantong";

    private static final String KEY_GREY_SCALE = "grey_scale";

    private HashMap<String, HashMap<String, String>> adjustReportJsonInfoMap = new HashMap<>(); // Adjust上报配置
    private HashMap<String, String> fireBaseReportJsonInfoMap = new HashMap<>();
    private String faceBookReportJson = "";
    private HashMap<String, String> appFlyerReportMap = new HashMap<>();
    private HashMap<String, String> kuaishouReportMap = new HashMap<>();
    private HashMap<String, String> tiktokReportMap = new HashMap<>();
    private HashMap<String, ReportAdChannel> adChannelMap = new HashMap<>(); // 广告的SDK配置
    private SlsBean sls = new SlsBean(); // SLS日志配置
    private GreyScaleBean greyScale = new GreyScaleBean(); // 灰度开关
    private transient JSONObject reportJson = null;

    /**
     * Writes the default non-transient fields first and then the JSON text or null. readObject
     * must read them back in exactly this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(reportJson == null ? null : reportJson.toString());
    }

    /**
     * The cast expects the String or null written by writeObject. Text that no longer parses is
     * wrapped in an IOException, so a broken stream fails deserialization instead of leaving a
     * half-filled object.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        try {
            reportJson = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * reportJson is assigned before any section is parsed, so it holds the full object even if a
     * later setter fails. If the string itself is not valid JSON, the JSONObject constructor
     * throws. The catch then leaves reportJson null and every map and bean at its empty initial
     * value.
     */
    public ReportJsonInfo(String reportJsonInfo) {
        try {
            JSONObject jsonObject = new JSONObject(reportJsonInfo);
            reportJson = jsonObject;
            setAdjustReportJsonInfoMap(jsonObject.optJSONObject(KEY_ADJUST));
            setFaceBookReportJson(jsonObject.optJSONObject(KEY_FACEBOOK));
            setAppFlyerReportMap(jsonObject.optJSONObject(KEY_APPSFLYER));
            setFireBaseReportJsonInfoMap(jsonObject.optJSONObject(KEY_FIREBASE));
            setKuaishouReportMap(jsonObject.optJSONObject(KEY_KUAISHOU));
            setTiktokReportMap(jsonObject.optJSONObject(KEY_TIKTOK));
            setAdChannelConfig(jsonObject.optJSONObject("ad_channel"));
            setSLS(jsonObject.optJSONObject(KEY_SLS));
            setGreyScale(jsonObject.optJSONObject(KEY_GREY_SCALE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAdkitGreyScale() {
        return greyScale.getAdKit();
    }

    /**
     * A missing grey_scale key resets to a fresh default bean. A Gson parse failure leaves the
     * previous value, which in the constructor is the initial default, so greyScale stays non-null
     * in both cases.
     */
    private void setGreyScale(JSONObject json) {
        try {
            if (json != null) {
                greyScale = gson.fromJson(String.valueOf(json), GreyScaleBean.class);
            } else {
                greyScale = new GreyScaleBean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null section leaves the map empty. Gson reads number and boolean values as strings, but a
     * nested object or array makes fromJson throw, and then putAll never runs. For example,
     * {"a":"x","b":{"c":1}} adds nothing at all.
     */
    private void setAppFlyerReportMap(JSONObject json) {
        if (null == json) {
            return;
        }

        try {
            HashMap<String, String> jsonMap = gson.fromJson(String.valueOf(json), new TypeToken<HashMap<String, String>>() {
            }.getType());
            appFlyerReportMap.putAll(jsonMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setKuaishouReportMap(JSONObject json) {

        if (null == json) {
            return;
        }

        try {
            HashMap<String, String> jsonMap = gson.fromJson(String.valueOf(json), new TypeToken<HashMap<String, String>>() {
            }.getType());
            kuaishouReportMap.putAll(jsonMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTiktokReportMap(JSONObject json) {

        if (null == json) {
            return;
        }

        try {
            HashMap<String, String> jsonMap = gson.fromJson(String.valueOf(json), new TypeToken<HashMap<String, String>>() {
            }.getType());
            tiktokReportMap.putAll(jsonMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a two-level object whose values are flat objects. For example,
     * {"purchase":{"token":"x"}} makes getAdjustReportJsonInfoMap().get("purchase").get("token")
     * return "x". Any top-level value that is not an object fails the whole section.
     */
    private void setAdjustReportJsonInfoMap(JSONObject json) {
        if (null == json) {
            return;
        }

        try {
            HashMap<String, HashMap<String, String>> jsonMap = gson.fromJson(String.valueOf(json),
                    new TypeToken<HashMap<String, HashMap<String, String>>>() {
                    }.getType());
            adjustReportJsonInfoMap.putAll(jsonMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFireBaseReportJsonInfoMap(JSONObject json) {
        if (null == json) {
            return;
        }

        try {
            HashMap<String, String> jsonMap = gson.fromJson(String.valueOf(json), new TypeToken<HashMap<String, String>>() {
            }.getType());
            fireBaseReportJsonInfoMap.putAll(jsonMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the facebook section as raw JSON text rather than a map. When the key is absent the
     * field stays the empty string.
     */
    private void setFaceBookReportJson(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        faceBookReportJson = jsonObject.toString();
    }

    /**
     * Unlike the other map setters, a null section clears the map instead of returning early.
     * Values are converted into ReportAdChannel objects, and a conversion failure leaves the map
     * as it was.
     */
    private void setAdChannelConfig(JSONObject json) {
        try {
            if (json != null) {
                HashMap<String, ReportAdChannel> jsonMap = gson.fromJson(String.valueOf(json),
                        new TypeToken<HashMap<String, ReportAdChannel>>() {
                        }.getType());
                adChannelMap.putAll(jsonMap);
            } else {
                adChannelMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as setGreyScale: a missing key gives a fresh SlsBean, and a parse failure keeps
     * the current value.
     */
    private void setSLS(JSONObject json) {
        try {
            if (json != null) {
                sls = gson.fromJson(String.valueOf(json), SlsBean.class);
            } else {
                sls = new SlsBean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Getters return the live maps and beans, not copies, so callers' changes alter this object's
     * state.
     */
    public HashMap<String, ReportAdChannel> getAdChannelMap() {
        return adChannelMap;
    }

    public HashMap<String, HashMap<String, String>> getAdjustReportJsonInfoMap() {
        return adjustReportJsonInfoMap;
    }

    public HashMap<String, String> getAppFlyerReportMap() {
        return appFlyerReportMap;
    }


    public String getFaceBookReportJson() {
        return faceBookReportJson;
    }

    public HashMap<String, String> getFireBaseReportJsonInfoMap() {
        return fireBaseReportJsonInfoMap;
    }

    public GreyScaleBean getGreyScale() {
        return greyScale;
    }

    public HashMap<String, String> getKuaishouReportMap() {
        return kuaishouReportMap;
    }

    /**
     * Returns null if the constructor's input was not valid JSON. After deserialization it is a
     * new JSONObject re-parsed from the stored text.
     */
    public JSONObject getReportJson() {
        return reportJson;
    }

    public SlsBean getSLS() {
        return sls;
    }

    public HashMap<String, String> getTiktokReportMap() {
        return tiktokReportMap;
    }
}

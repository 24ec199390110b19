/*
 * Holds stored log entries and assembles them into one JSON upload payload. LogItem is a plain
 * record of row id, type, timestamp and JSON text. Builder collects items in a synchronized list,
 * and buildObject or buildLLHReportObject merge caller-supplied fields with device and app fields
 * from Info. Each distinct, parseable item text is put as an object in a "content" array. getIds
 * returns the ids of the collected items in the Set form that LogSQLiteHelper.deleteByIds takes.
 */
package com.galnotra.sdk.logger;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances built by LogSQLiteHelper carry the table row id, the row's type code and timestamp,
 * and text that is the stored JSON object with an added "ts" field.
 */
public class LogItem {
    private long id;
    private int type;
    private long timeStamp;
    private String text;

    public LogItem(long id, int type, long timeStamp, String text) {
        this.id = id;
        this.type = type;
        this.timeStamp = timeStamp;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public static class Builder {
        /**
         * Held weakly so a pending builder does not keep the Context alive. Once the Context is
         * collected, the build methods leave out every context-derived field.
         */
        private WeakReference<Context> mContextRef = null;
        /**
         * Synchronized so append and appendAll may be called from several threads. Readers take a
         * copy through getLogItemList rather than iterating this list directly.
         */
        private final List<LogItem> mItemList = Collections.synchronizedList(new ArrayList<LogItem>());

        public Builder(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        public Builder append(LogItem logItem) {
            if (logItem != null)
                mItemList.add(logItem);
            return this;
        }

        public Builder appendAll(List<LogItem> collection) {
            if (collection != null && !collection.isEmpty())
                this.mItemList.addAll(collection);
            return this;
        }

        /**
         * Returns a snapshot copy, so callers and the build loops iterate without holding the list
         * lock and do not see later appends.
         */
        public List<LogItem> getLogItemList() {
            return new ArrayList<>(mItemList);
        }

        /**
         * Returns null when no items have been appended, as buildObject does.
         */
        public String buildString(Map<String, String> addonMap) {
            JSONObject jsonObject = buildObject(addonMap);
            if (jsonObject != null) {
                return jsonObject.toString();
            }
            return null;
        }

        /**
         * Returns null for an empty builder. Addon entries are written first, so a fixed key of
         * the same name, such as os_type, replaces the caller's value. If a put throws, the
         * exception is printed and the partly filled object is still returned.
         */
        public JSONObject buildObject(Map<String, String> addonMap) {
            JSONObject jsonObject = null;
            if (!mItemList.isEmpty()) {
                jsonObject = new JSONObject();
                try {
                    if (addonMap != null && !addonMap.isEmpty()) {
                        Set<String> keySet = addonMap.keySet();
                        for (String key : keySet) {
                            jsonObject.put(key, addonMap.get(key));
                        }
                    }
                    jsonObject.put("version", 1);
                    jsonObject.put("os_type", "android");
                    jsonObject.put("os_version", Info.getOSVersion());
                    jsonObject.put("device_model", Info.getDeviceModel());
                    jsonObject.put("idfa", "");
                    jsonObject.put("real_idfa", "");
                    jsonObject.put("idfv", "");

                    Context context = null;
                    if (mContextRef != null) context = mContextRef.get();
                    // The fields below need a live Context. Without one, the payload still carries
                    // the device fields and the content array.
                    if (context != null) {
                        jsonObject.put("package_name", context.getPackageName());
                        jsonObject.put("app_version", Info.getVersionName(context));
                        jsonObject.put("sdk_version", "1");
                        jsonObject.put("app_vercode", "" + Info.getVersionCode(context));
                        jsonObject.put("android_id", Info.getAndroidId(context));
                        jsonObject.put("google_aid", Info.getGoogleAdId(context));
                        jsonObject.put("imei", Info.getDeviceId(context));
                        jsonObject.put("lang", Info.getLocalLanguage(context));
                        jsonObject.put("cpu", Info.getCPUModel());
                    }
                    JSONArray array = new JSONArray();
                    // Holds the raw texts already added, so two items with identical text yield
                    // one array entry. A text is recorded only after it parses, so an unparseable
                    // text is skipped every time it appears. For texts {"a":1}, {"a":1} and x, the
                    // array gets a single object.
                    Set<String> logSet = new HashSet<>();//做为去重验证
                    for (LogItem logItem : getLogItemList()) {
                        if (logItem != null) {
                            String text = logItem.getText();
                            if (!TextUtils.isEmpty(text) && !logSet.contains(text)) {
                                try {
                                    JSONObject itemJ = new JSONObject(text);
                                    array.put(itemJ);
                                    //如果没有JSONException就说明是有效json
                                    logSet.add(text);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Written even when every item was skipped, giving an empty array.
                    jsonObject.put("content", array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }

        /**
         * Builds the same shape as buildObject with a different fixed field set. Device brand,
         * IMSI, MAC address, device type and carrier are added, while version, real_idfa and
         * app_vercode are not set by this method. cpu is written before the Context check, so it
         * is present even without a Context.
         */
        public JSONObject buildLLHReportObject(Map<String, String> addonMap) {
            JSONObject jsonObject = null;
            if (!mItemList.isEmpty()) {
                jsonObject = new JSONObject();
                try {
                    if (addonMap != null && !addonMap.isEmpty()) {
                        Set<String> keySet = addonMap.keySet();
                        for (String key : keySet) {
                            jsonObject.put(key, addonMap.get(key));
                        }
                    }
                    jsonObject.put("device_brand", Info.getDeviceBrand());
                    jsonObject.put("os_type", "android");
                    jsonObject.put("os_version", Info.getOSVersion());
                    jsonObject.put("device_model", Info.getDeviceModel());
                    jsonObject.put("idfa", "");
                    jsonObject.put("idfv", "");
                    jsonObject.put("cpu", Info.getCPUModel());

                    Context context = null;
                    if (mContextRef != null) context = mContextRef.get();
                    if (context != null) {
                        jsonObject.put("package_name", context.getPackageName());
                        jsonObject.put("app_version", Info.getVersionName(context));
                        jsonObject.put("sdk_version", "1");
                        jsonObject.put("android_id", Info.getAndroidId(context));
                        jsonObject.put("google_aid", Info.getGoogleAdId(context));
                        jsonObject.put("imei", Info.getDeviceId(context));
                        jsonObject.put("imsi", Info.getIMSI(context));
                        jsonObject.put("lang", Info.getLocalLanguage(context));
                        jsonObject.put("cpu", Info.getCPUModel());
                        jsonObject.put("mac_address", Info.getMacAddress(context));
                        jsonObject.put("lang", Info.getLocalLanguage(context));
                        jsonObject.put("device_type", Info.getDeviceType(context));
                        jsonObject.put("device_carrier", Info.getDeviceCarrier(context));
                        jsonObject.put("cpu", Info.getCPUModel());
                    }
                    JSONArray array = new JSONArray();
                    Set<String> logSet = new HashSet<>();//做为去重验证
                    for (LogItem logItem : getLogItemList()) {
                        if (logItem != null) {
                            String text = logItem.getText();
                            if (!TextUtils.isEmpty(text) && !logSet.contains(text)) {
                                try {
                                    JSONObject itemJ = new JSONObject(text);
                                    array.put(itemJ);
                                    //如果没有JSONException就说明是有效json
                                    logSet.add(text);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    jsonObject.put("content", array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        }

        /**
         * Returns null rather than an empty set when no items were appended; deleteByIds treats
         * null as nothing to delete. Duplicate ids collapse into one entry.
         */
        public Set<Long> getIds() {
            Set<Long> ids = null;
            if (!mItemList.isEmpty()) {
                ids = new HashSet<>();
                for (LogItem logItem : getLogItemList()) {
                    if (logItem != null) {
                        long id = logItem.getId();
                        ids.add(id);
                    }
                }
            }
            return ids;
        }
    }
}

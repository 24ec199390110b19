/*
 * Stores a chat log entry as an ActiveAndroid row in the "chat_logger" table, with type, timestamp
 * and text columns, and makes it Parcelable. LogUploadBuilder collects such items and turns them
 * into one upload report. The report holds device, app and server fields plus the text of each
 * entry, parsed as JSON. collectIds gives the row ids of the collected items.
 */
package sh.lilith.lilithchat.sdk.logger;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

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

import com.galnotra.sdk.common.util.DeviceUtils;

import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.jni.ServerEnvHolder;
import sh.lilith.lilithchat.lib.util.CursorReader;
import sh.lilith.lilithchat.lib.util.DeviceInfo;

@Table(name = "chat_logger")
public class LogItem extends Model implements Parcelable {
    @Column(name = "type")
    private int type;

    @Column(name = "timestamp")
    private long timeStamp;

    @Column(name = "text")
    private String text;

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in the Parcel constructor (int, long,
        // String). Changing only one side would misread the fields.
        parcel.writeInt(type);
        parcel.writeLong(timeStamp);
        parcel.writeString(text);
    }

    /**
     * Only the three columns travel through the parcel. The database id inherited from Model is
     * not written, so an item rebuilt from a parcel doesn't carry it.
     */
    private LogItem(Parcel parcel) {
        type = parcel.readInt();
        timeStamp = parcel.readLong();
        text = parcel.readString();
    }

    public static final Creator<LogItem> CREATOR = new Creator<LogItem>() {
        @Override
        public LogItem createFromParcel(Parcel parcel) {
            return new LogItem(parcel);
        }

        @Override
        public LogItem[] newArray(int i) {
            return new LogItem[i];
        }
    };

    /**
     * Public no-argument constructor, which ActiveAndroid uses to create items loaded from the
     * table.
     */
    public LogItem() {
        super();
    }

    public static class LogUploadBuilder {
        /**
         * Held weakly so the builder doesn't keep the Context alive. Once the Context is
         * collected, the app-specific fields are left out of the report.
         */
        private WeakReference<Context> contextRef = null;
        private final List<LogItem> logs = Collections.synchronizedList(new ArrayList<LogItem>());

        public LogUploadBuilder(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        /**
         * Appends to what earlier calls added. A null or empty list is ignored. Duplicate items
         * are kept here and filtered by text only in buildReport.
         */
        public LogUploadBuilder addLogs(List<LogItem> logs) {
            if (logs != null && !logs.isEmpty()) {
                this.logs.addAll(logs);
            }
            return this;
        }

        /**
         * Returns null when no logs were added. customData is written first, so the fixed keys
         * below replace any custom key with the same name. For example, a custom "os_type" ends up
         * as "android". An exception partway through still returns the partly filled object.
         */
        public JSONObject buildReport(Map<String, String> customData) {
            if (logs.isEmpty()) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                if(customData != null && !customData.isEmpty()) {
                    for (String key : customData.keySet()) {
                        jsonObject.put(key, customData.get(key));
                    }
                }
                jsonObject.put("version", 1);
                jsonObject.put("game_id", "");
                jsonObject.put("idfa", "");
                jsonObject.put("os_type", "android");
                jsonObject.put("os_version", DeviceInfo.getOsVersion());
                jsonObject.put("device_model", DeviceInfo.getDeviceModel());
                jsonObject.put("client_type", "game");
                jsonObject.put("env_id", ServerEnvHolder.getInstance().getServerEnvId());
                jsonObject.put("access_type", LilithChatInternal.getAccessType());
                Context context = contextRef != null ? contextRef.get() : null;
                if (context != null) {
                    jsonObject.put("package_name", context.getPackageName());
                    jsonObject.put("app_version", CursorReader.getAppVersion(context));
                    jsonObject.put("android_id", DeviceUtils.getAndroidId(context));
                    jsonObject.put("google_aid", LilithChatInternal.getGoogleAid());
                    jsonObject.put("lang", DeviceInfo.getLanguage(context));
                }
                JSONArray contents = new JSONArray();
                // skips log entries whose text has already been added
                Set<String> dupPrevent = new HashSet<>();
                for (LogItem item : logs) {
                    if (item == null) {
                        continue;
                    }
                    String itemText = item.getText();
                    // Each text must parse as a JSON object or it is dropped. Its text is recorded
                    // only after it parses. Example: three items with texts {"a":1}, {"a":1} and
                    // "bad" give a content array with one element.
                    if (!TextUtils.isEmpty(itemText) && !dupPrevent.contains(itemText)) {
                        try {
                            contents.put(new JSONObject(itemText));
                            dupPrevent.add(itemText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                jsonObject.put("content", contents);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Returns null when no logs were added. Ids come from every non-null item, including those
         * whose text was a duplicate or not valid JSON and so was left out of the report content.
         */
        public Set<Long> collectIds() {
            if (logs.isEmpty()) {
                return null;
            }
            Set<Long> uploadIdSet = new HashSet<>();
            for (LogItem item : logs) {
                if (item != null) {
                    uploadIdSet.add(item.getId());
                }
            }
            return uploadIdSet;
        }
    }
}

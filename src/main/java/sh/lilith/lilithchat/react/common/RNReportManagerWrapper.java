/*
 * Lets JavaScript record reports: the ReadableMap is converted to JSON and passed as a string to
 * ReportLogger.getInstance().log.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.sdk.logger.ReportLogger;

public class RNReportManagerWrapper extends ReactContextBaseJavaModule {
    public RNReportManagerWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LLCReportManager";
    }

    @ReactMethod
    public void insertReport(ReadableMap report) {
        try {
            // Conversion happens before logging, so a map that fails to convert is never logged.
            JSONObject obj = ReactJsonConverter.toJSONObject(report);
            ReportLogger.getInstance().log(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

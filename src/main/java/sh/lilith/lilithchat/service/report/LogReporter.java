package sh.lilith.lilithchat.service.report;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.lib.util.TimeUtil;
import sh.lilith.lilithchat.sdk.logger.ReportLogger;

/** Reports a chat failure or event of a type (such as "llc_log_type_tcp_connect_error") with its detail. */
public class LogReporter {
    public static void report(String detail, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("source", type);
            json.put("detail", detail);
            json.put("event_time", TimeUtil.getEventTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReportLogger.getInstance().report(json.toString());
    }
}

/*
 * Sends account and login events through LLog, each as a map of string fields tagged "Account",
 * and keeps an in-memory counter for session ids. A caller takes an id from getNewSessionId and
 * passes it to the request, result and session-end logs; the request log also compares the current
 * login type with the last one stored in shared preferences to flag a repeated choice. Every
 * sender catches and prints its own exceptions, so logging never throws to the caller.
 */
package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonReportUtils {

    /**
     * With no context or no stored value the result is "-1", the TYPE_NONE code, so both cases
     * look the same to callers.
     */
    public static String getLastLoginType() {
        Context context = SDKConfig.INSTANCE.getContext();
        if (context == null) {
            return String.valueOf(LoginType.TYPE_NONE.getLoginType());
        }
        SharedPreferences spf = context.getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_LOGINTYPE, Context.MODE_PRIVATE);
        return spf.getString("last_login_type", "-1");
    }

    /**
     * Starts at 1 and lives only in memory, so numbering restarts with each new process.
     */
    private static int session_id = 1;

    public static void sendSessionEndLog(int sessionId, int result) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", String.valueOf(sessionId));
            params.put("result", String.valueOf(result));
            LLog.uploadLogWithRootNewFormat("account_session_end", "info", "Account", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null map is ignored; type goes through ParamsUtils.safeParseInteger and is written back as
     * a string, so login_type holds the parsed value.
     */
    public static void sendLoginRequestLog(Map<String, String> params) {
        if (params == null) {
            return;
        }
        try {
            String playerId = params.get("player_id");
            int type = ParamsUtils.safeParseInteger(params.get("type"));
            String sessionId = params.get("session_id");
            HashMap<String, String> requestHm = new HashMap<>();
            requestHm.put("session_id", sessionId);
            requestHm.put("last_login_type", getLastLoginType());
            requestHm.put("login_type", String.valueOf(type));

            JSONObject loginParams = new JSONObject();
            loginParams.put("player_id", playerId);
            requestHm.put("login_params", loginParams.toString());
            LLog.uploadLogWithRootNewFormat("login_request", "info", "Account", requestHm);

            // The comparison is on strings: a stored "5" with type 5 sends the
            // confused_switch_action warning, while a repeated auto login (7) sends nothing more.
            String lastLoginType = getLastLoginType();
            if (lastLoginType.equals(String.valueOf(type))) {
                if (type == LoginType.TYPE_AUTO_LOGIN.getLoginType()) {
                    return;
                }
                sendSwitchActionLog(sessionId, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendLoginResultLog(int sessionId, int loginType, int result) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", String.valueOf(sessionId));
            params.put("login_type", String.valueOf(loginType));
            params.put("result", String.valueOf(result));
            LLog.uploadLogWithRootNewFormat("login_result", "info", "Account", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendSwitchActionLog(String sessionId, int curType) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", sessionId);
            params.put("login_type", String.valueOf(curType));
            params.put("last_login_type", getLastLoginType());
            LLog.uploadLogWithRootNewFormat("confused_switch_action", "warning", "Account", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendUnexpectedLoginType(int sessionId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("session_id", String.valueOf(sessionId));
            params.put("last_login_type", String.valueOf(LoginType.TYPE_AUTO_LOGIN.getLoginType()));//上一步是自动登录
            params.put("login_type", String.valueOf(LoginType.TYPE_QUICK_LOGIN.getLoginType()));
            LLog.uploadLogWithRootNewFormat("unexpected_login_type", "error", "Account", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the current value, then increments: the first call gives 1, the second 2.
     */
    public static int getNewSessionId() {
        return session_id++;
    }

}

package com.galnotra.sdk.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Constants of the log transport (HttpUtil and the log server checks).
 */
public final class Constant {

    private Constant() {
    }

    public static final class LogConstants {
        public static final int ERR_SUCCESS = 0;
        /** The code for a failure without a server code, also handed to HttpRequestListener.onFail. */
        public static final int ERR_UNKNOWN = -1;

        private static volatile String sBackupHost;
        private static volatile Integer sBackupPort;

        private LogConstants() {
        }

        /**
         * Keeps the fastest log server found by LogIPCheckHelper.
         */
        public static void setBackupServer(String host, Integer port) {
            sBackupHost = host;
            sBackupPort = port;
        }

        /** The log server setBackupServer kept, null before. */
        public static String getBackupHost() {
            return sBackupHost;
        }

        public static Integer getBackupPort() {
            return sBackupPort;
        }

        /**
         * Builds a URL query "k1=v1&k2=v2" with encoded keys and values; entries with an empty key
         * are skipped, a null value is sent empty. A null or empty map gives "".
         */
        public static String buildRequestParams(Map<String, String> params) {
            if (params == null || params.isEmpty()) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(value));
            }
            return sb.toString();
        }
    }
}

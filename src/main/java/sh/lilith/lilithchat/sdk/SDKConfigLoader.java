/*
 * Fetches a server environment config over HTTP and turns it into a ServerEnvConfig. loadConfig
 * posts the given JSON parameters as form fields through a single shared OkHttpClient, and expects
 * a JSON reply with a "result" field and an "env_info" object. That object is parsed by
 * createFromServerEnvInfo, which wraps the parsing constructor of ServerEnvConfig.
 * ServerEnvConfig.toString writes the same keys back out as JSON, so a config can be stored as a
 * string and parsed again later. Failures end in a null config, and HTTP and network failures are
 * also sent to LogReporter.
 */
package sh.lilith.lilithchat.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.service.report.LogReporter;

public class SDKConfigLoader {
    /**
     * Created on first use by getOkHttpClient and shared by every loadConfig call, so connections
     * can be reused between requests.
     */
    private static OkHttpClient sOkHttpClient;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * One entry of the "im_configs" array; toJSONObject uses the same three keys that the parsing
     * constructor of ServerEnvConfig reads.
     */
    public static class IMConfigModel {
        public String imHost;
        public int imPort;
        public int detectPort;

        public JSONObject toJSONObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("host", this.imHost);
            json.put("port", this.imPort);
            json.put("detect_port", this.detectPort);
            return json;
        }
    }

    /**
     * Holds the environment config either built through the chainable setters or parsed from JSON
     * text by the String constructor.
     */
    public static class ServerEnvConfig {
        public int accessType;
        public List<IMConfigModel> imConfigs;
        public List<String> bizConfigs;
        public int bizDetectPort;
        public String imProtoVersion;
        public String name;
        public String md5;
        public long gameId;
        public String type;

        /**
         * Leaves every field at its Java default (0 or null), to be filled through the setters
         * that return this.
         */
        public ServerEnvConfig() {}

        public ServerEnvConfig setAccessType(int accessType) {
            this.accessType = accessType;
            return this;
        }

        public ServerEnvConfig setImConfigs(List<IMConfigModel> imConfigs) {
            this.imConfigs = imConfigs;
            return this;
        }

        public ServerEnvConfig setImProtoVersion(String imProtoVersion) {
            this.imProtoVersion = imProtoVersion;
            return this;
        }

        public ServerEnvConfig setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * Missing optional keys fall back to 0 or "". Only "biz_detect_port" and "game_id" are
         * required: getInt or getLong throws JSONException when either is missing. Text that isn't
         * a JSON object also throws. When "im_configs" or "biz_configs" is absent, that list stays
         * null rather than empty.
         */
        public ServerEnvConfig(String text) throws JSONException {
            JSONObject json = new JSONObject(text);
            this.accessType = json.optInt("access_type");
            JSONArray imConfigs = json.optJSONArray("im_configs");
            if (imConfigs != null) {
                List<IMConfigModel> modelList = new ArrayList<>();
                for (int i = 0; i < imConfigs.length(); i++) {
                    JSONObject config = imConfigs.optJSONObject(i);
                    // Entries of im_configs that aren't JSON objects are skipped, so modelList can
                    // be shorter than the array.
                    if (config != null) {
                        IMConfigModel model = new IMConfigModel();
                        model.imHost = config.optString("host");
                        model.imPort = config.optInt("port");
                        model.detectPort = config.optInt("detect_port");
                        modelList.add(model);
                    }
                }
                this.imConfigs = modelList;
            }

            JSONArray bizConfigs = json.optJSONArray("biz_configs");
            if (bizConfigs != null) {
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < bizConfigs.length(); i++) {
                    urls.add(bizConfigs.optString(i));
                }
                this.bizConfigs = urls;
            }
            this.bizDetectPort = json.getInt("biz_detect_port");
            this.imProtoVersion = json.optString("im_proto_version");
            this.name = json.optString("name");
            this.md5 = json.optString("md5");
            this.gameId = json.getLong("game_id");
            this.type = json.optString("type");
        }

        public ServerEnvConfig setBizConfigs(List<String> bizConfigs) {
            this.bizConfigs = bizConfigs;
            return this;
        }

        public ServerEnvConfig setMd5(String md5) {
            this.md5 = md5;
            return this;
        }

        public ServerEnvConfig setGameId(long gameId) {
            this.gameId = gameId;
            return this;
        }

        public ServerEnvConfig setType(String type) {
            this.type = type;
            return this;
        }

        @Override
        public String toString() {
            try {
                JSONObject json = new JSONObject();
                json.put("access_type", this.accessType);
                JSONArray imConfigs = new JSONArray();
                if (this.imConfigs != null) {
                    for (IMConfigModel config : this.imConfigs) {
                        imConfigs.put(config.toJSONObject());
                    }
                }
                json.put("im_configs", imConfigs);
                JSONArray bizConfigs = new JSONArray();
                if (this.bizConfigs != null) {
                    for (String url : this.bizConfigs) {
                        bizConfigs.put(url);
                    }
                }
                json.put("biz_configs", bizConfigs);
                json.put("biz_detect_port", this.bizDetectPort);
                // im_proto_version is left out when null. name, md5 and type are passed as they are, and
                // org.json drops a key whose value is null.
                if (this.imProtoVersion != null) {
                    json.put("im_proto_version", this.imProtoVersion);
                }
                json.put("name", this.name);
                json.put("md5", this.md5);
                json.put("game_id", this.gameId);
                json.put("type", this.type);
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "{}";
            }

        }
    }

    /**
     * Uses double-checked locking on the class so that only one client gets built. The pool keeps
     * up to 5 idle connections for 1 minute. Connecting may take up to 5 seconds, and each read or
     * write up to 20 seconds.
     */
    public static OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            synchronized (SDKConfigLoader.class) {
                if (sOkHttpClient == null) {
                    sOkHttpClient = new OkHttpClient
                            .Builder()
                            .connectionPool(new ConnectionPool(5, 1, TimeUnit.MINUTES))
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sOkHttpClient;
    }

    /**
     * Blocks the calling thread for the whole request, since the call runs with execute(). Returns
     * null on any failure. Each parameter key becomes a form field whose value is read with
     * getString, and a key whose value can't be read that way is skipped.
     */
    public static ServerEnvConfig loadConfig(String url, JSONObject parameter) {
        FormBody.Builder builder = new FormBody.Builder();
        Iterator<String> keys = parameter.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                String data = parameter.getString(key);
                builder.add(key, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        ServerEnvConfig config = null;
        try {
            // Only a 2xx reply whose body is JSON with "result" equal to "success" yields a
            // config. Any other result value leaves config null and reports nothing.
            Response response = getOkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String result = responseBody.string();
                    AppLogger.debug("Load SDK config = %s", result);
                    JSONObject json = new JSONObject(result);
                    // A missing "result" or "env_info" throws JSONException. The catch below
                    // handles it, so the failure is logged and reported.
                    String resultCode = json.getString("result");
                    if ("success".equals(resultCode)) {
                        JSONObject envInfo = json.getJSONObject("env_info");
                        // env_info is turned back into text because createFromServerEnvInfo
                        // accepts only a String.
                        config = createFromServerEnvInfo(envInfo.toString());
                    }
                }
            } else {
                // For a non-2xx reply, the report holds the status code and, when present, the
                // body. Example: "code=500,<body text>".
                String msg = "code=" + response.code();
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    msg = msg + "," + responseBody.string();
                }
                LogReporter.report(msg, "llc_log_type_get_server_host");
            }
        } catch (Exception e) {
            AppLogger.debug("Load SDK config = %s", e.toString());
            e.printStackTrace();
            LogReporter.report(e.toString(), "llc_log_type_get_server_host");
        }
        return config;
    }

    /**
     * Returns null for null or empty input, and also when parsing throws, for example when
     * "game_id" is missing. It never throws.
     */
    public static ServerEnvConfig createFromServerEnvInfo(String serverEnvInfo) {
        if (TextUtils.isEmpty(serverEnvInfo))
            return null;
        ServerEnvConfig config = null;
        try {
            config = new ServerEnvConfig(serverEnvInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }
}

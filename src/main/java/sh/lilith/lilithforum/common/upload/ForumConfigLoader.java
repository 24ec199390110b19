package sh.lilith.lilithforum.common.upload;

import android.net.Uri;

import org.json.JSONObject;

import sh.lilith.lilithforum.common.network.HttpUtils;
import sh.lilith.lilithforum.utils.Config;

/**
 * Loads the forum environment's settings (its server url, access type and game server) from the
 * config host that Config picks (the FarLight one or the main one).
 */
public class ForumConfigLoader {

    public interface Callback {
        /** The environment's settings, or null when they could not be had. */
        void onFinished(JSONObject object);
    }

    public static void loadServerConfig(String envId, Callback callback) {
        String url = Config.getServerConfigUrl(Config.getInstance().isFarLight);
        HttpUtils.getHttpUtil(url, "env_id=" + Uri.encode(envId), response -> {
            JSONObject env = null;
            try {
                env = new JSONObject(response);
            } catch (Exception e) {
                env = null;
            }
            callback.onFinished(env != null && env.has("url") ? env : null);
        }).httpGet();
    }
}

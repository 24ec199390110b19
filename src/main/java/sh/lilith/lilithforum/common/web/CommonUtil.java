package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.R;
import sh.lilith.lilithforum.utils.Config;
import sh.lilith.lilithforum.utils.Utils;
import sh.lilith.lilithpsp.common.info.Info;

public final class CommonUtil {
    /** The placeholder secret the forum's requests are signed with (as LilithForumInternal signs them). */
    private static final String SECRET_KEY = "YOUR_SIGNATURE_SECRET";

    private CommonUtil() {
    }

    /**
     * The forum page's address for the logged-in player: the server url with the signed
     * "access_type, game_server, role_id, timestamp" (signature = MD5 of them and the secret), the
     * player's app fields, locale and orientation, and the game's encoded extra info.
     */
    public static String generateUrl(Activity activity, String url, String extra, String accessType,
                                     String gameServer, int orientation) {
        Config config = Config.getInstance();
        String p = "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + config.roleId
                + "&timestamp=" + System.currentTimeMillis() / 1000;
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? "&" : "?").append(p)
                .append("&signature=").append(Utils.getMD5(p + SECRET_KEY))
                .append("&app_id=").append(Uri.encode(config.appId))
                .append("&app_uid=").append(Uri.encode(config.appUid))
                .append("&app_token=").append(Uri.encode(config.appToken))
                .append("&locale=").append(Uri.encode(config.locale))
                .append("&orientation=").append(orientation);
        if (!TextUtils.isEmpty(extra)) {
            sb.append("&data_warpper=").append(extra);
        }
        return sb.toString();
    }

    /** What a page's getDeviceInfo gets: the device, system, app version, network and screen. */
    public static JSONObject getDeviceInfo(Activity activity) throws JSONException {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new JSONObject()
                .put("device_model", Build.MODEL)
                .put("os_version", Build.VERSION.RELEASE)
                .put("app_version", Info.getVersionName(activity))
                .put("network", Info.getNetworkType(activity))
                .put("screen_width", metrics.widthPixels)
                .put("screen_height", metrics.heightPixels);
    }

    /** The system share sheet's intent for a post's address. */
    public static Intent getIntent(String postUrl) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, postUrl);
    }

    /**
     * The broadcast the share sheet sends when the player picked an app to share to (the forum
     * screen answers the page's sharePost with it).
     */
    public static PendingIntent getPendingIntent(Activity activity) {
        Intent intent = new Intent(Config.SENT_ACTION_RECEIVED_BROADCAST).setPackage(activity.getPackageName())
                .putExtra(Config.SENT_ACTION_RECEIVER_KEY, Config.SENT_ACTION_RECEIVER_VALUE);
        return PendingIntent.getBroadcast(activity, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public static String getRequestStoragePermissionHint(Activity activity) {
        return activity.getString(R.string.lilithchat_sdk_extension_menu_album_permission_explain);
    }
}

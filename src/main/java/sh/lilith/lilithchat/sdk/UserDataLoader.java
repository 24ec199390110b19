package sh.lilith.lilithchat.sdk;

import org.json.JSONObject;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.base.http.HttpCallbacks;
import sh.lilith.lilithchat.pojo.UserInfo;
import sh.lilith.lilithchat.service.request.WhmpApi;

/** Loads the logged-in user's own data from the chat's server after login: the profile and the settings. */
public class UserDataLoader {

    /** The user's profile (user.basicInfo) becomes the name, avatar and badges shown with each message sent. */
    public static void preloadProfile(final long uid) {
        WhmpApi.fetchUserProfile(uid, false, true, new HttpCallbacks.JsonCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json, boolean fromCache, int statusCode, int errorCode, String errorMsg) {
                UserInfo user = AccountManager.getInstance().getCurrentUser();
                if (json == null || user == null || user.uid != uid) {
                    return;
                }
                user.nickname = json.optString("nickname", user.nickname);
                user.avatarUrl = json.optString("avatar_url", user.avatarUrl);
                user.avatarFrame = json.optString("avatar_frame", user.avatarFrame);
                user.badgeUrl = json.optString("badge_url", user.badgeUrl);
                user.subtitle = json.optString("subtitle", user.subtitle);
                user.vipLevel = json.optInt("vip_level", user.vipLevel);
            }
        });
    }

    /** The user's chat settings (config.get), kept in the user data cache. */
    public static void preloadSettings(long uid) {
        WhmpApi.fetchSettings(uid, null);
    }
}

package sh.lilith.lilithchat.service.blacklist;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.base.http.HttpCallbacks;
import sh.lilith.lilithchat.pojo.BlackUser;
import sh.lilith.lilithchat.pojo.UserInfo;
import sh.lilith.lilithchat.service.request.ResponseCallback;
import sh.lilith.lilithchat.service.request.WhmpApi;
import sh.lilith.lilithchat.service.request.WhmpClient;

/**
 * The logged-in user's blacklist, fetched from the chat server (blacklist.list) when asked with force,
 * when it was never fetched, or after a change marked it for a refresh; otherwise the list held answers.
 */
public class BlacklistManager {
    private static final BlacklistManager INSTANCE = new BlacklistManager();
    private volatile List<BlackUser> blacklist = new ArrayList<>();
    private volatile boolean needsRefresh = true;

    public static BlacklistManager getInstance() {
        return INSTANCE;
    }

    public List<BlackUser> getBlacklist() {
        return blacklist;
    }

    /** The list as the UI last saw it (its own changes made on the server). */
    public void setBlacklist(List<BlackUser> list) {
        blacklist = list;
    }

    /** Fetches the list again (with force even when it holds one that needs no refresh). */
    public void updateBlacklist(boolean force) {
        fetchBlacklist(force, new HttpCallbacks.JsonCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json, boolean fromCache, int statusCode, int errorCode, String errorMsg) {
            }
        });
    }

    /** Whether the user is on the list held. */
    public boolean isBlocked(long uid) {
        List<BlackUser> list = blacklist;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).uid == uid) {
                return true;
            }
        }
        return false;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void fetchBlacklist(boolean force, final HttpCallbacks.JsonCallback<JSONObject> callback) {
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        if (!force && !needsRefresh && blacklist != null || user == null) {
            callback.onResult(null, true, 200, 0, null);
            return;
        }
        WhmpClient.post("/whmp/blacklist.list", WhmpApi.params("uid", user.uid).toString(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int errorCode, String errorMsg) {
                if (errorCode == 0 && json != null) {
                    List<BlackUser> list = new ArrayList<>();
                    JSONArray array = json.optJSONArray("list");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            list.add(BlackUser.fromJson(item));
                        }
                    }
                    blacklist = list;
                    needsRefresh = false;
                }
                callback.onResult(json, false, 200, errorCode, errorMsg);
            }
        });
    }
}

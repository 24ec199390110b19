package sh.lilith.lilithchat.service.request;

import org.json.JSONObject;

import sh.lilith.lilithchat.service.cache.UserDataCache;

/**
 * The group infos the chat knows (cached chat server answers). They belong to the IM session they were
 * asked under: a change of session (a new login, or a logout clearing it) drops them.
 */
public class GroupInfoManager {
    private static final GroupInfoManager INSTANCE = new GroupInfoManager();
    private String sessionId = "";

    public static GroupInfoManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setSessionId(String sessionId) {
        String id = sessionId == null ? "" : sessionId;
        if (!id.equals(this.sessionId)) {
            this.sessionId = id;
            UserDataCache.getInstance().clear();
        }
    }

    /** The cached answer of the path for the id, or null. */
    public JSONObject getCached(String path, long id) {
        return WhmpApi.getCached(path, id);
    }
}

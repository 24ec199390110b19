package sh.lilith.lilithchat.service.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The chat server's answers about the logged-in user's world (profiles, groups, friends, settings), kept in memory by key. */
public class UserDataCache {
    private static final UserDataCache INSTANCE = new UserDataCache();
    private final Map<String, Object> entries = new ConcurrentHashMap<>();

    public static UserDataCache getInstance() {
        return INSTANCE;
    }

    public Object get(String key) {
        return entries.get(key);
    }

    public void put(String key, Object value) {
        entries.put(key, value);
    }

    public void remove(String key) {
        entries.remove(key);
    }

    public void clear() {
        entries.clear();
    }
}

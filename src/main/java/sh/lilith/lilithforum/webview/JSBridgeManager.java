package sh.lilith.lilithforum.webview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The page functions that wait for an answer that comes later (the share chooser's), by call.
 */
public final class JSBridgeManager {
    private static final JSBridgeManager INSTANCE = new JSBridgeManager();
    private final Map<String, String> funcs = new ConcurrentHashMap<>();

    private JSBridgeManager() {
    }

    public static JSBridgeManager getInstance() {
        return INSTANCE;
    }

    public void putFunc(String call, String func) {
        funcs.put(call, func);
    }

    public String getFunc(String call) {
        return funcs.get(call);
    }
}

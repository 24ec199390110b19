package sh.lilith.lilithpsp.common;

/**
 * Makes the model of each bridge call that the support page makes.
 */
public final class JSBridgeManager {
    private static final JSBridgeManager INSTANCE = new JSBridgeManager();

    private JSBridgeManager() {
    }

    public static JSBridgeManager getInstance() {
        return INSTANCE;
    }

    public JSBridgeModel addBridgeModel(String handler) {
        return new JSBridgeModel(handler);
    }
}

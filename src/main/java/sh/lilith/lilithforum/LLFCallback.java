package sh.lilith.lilithforum;

/**
 * The forum's events for the game (codes in common.SDKNotifier).
 */
public interface LLFCallback {
    void callback(int code, String msg);
}

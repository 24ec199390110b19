package sh.lilith.lilithpsp;

/**
 * Events of the support page for the app (for example the unread message count).
 */
public interface LLFPSPCallback {
    void callback(int type, String msg);
}

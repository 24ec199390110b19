/*
 * Receives a message count, as the storages' countMessages gives it.
 */
package sh.lilith.lilithchat.im;

public interface ChatMessageCountCallback {
    void onCount(int count);
}

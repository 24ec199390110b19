package sh.lilith.lilithchat.core.upload;

/** Whether an image to send was made ready for its upload (scaled into its upload file). */
public interface PrepareCallback {
    void onPrepared(boolean prepared);
}

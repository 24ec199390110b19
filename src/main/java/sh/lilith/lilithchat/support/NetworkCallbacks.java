package sh.lilith.lilithchat.support;

/** The callbacks of the chat's transfers. */
public class NetworkCallbacks {
    /** An upload ended: whether it reached the storage, and the address of what it stored. */
    public interface UploadCompleteListener {
        void onUploadComplete(boolean success, String uploadedUrl);
    }
}

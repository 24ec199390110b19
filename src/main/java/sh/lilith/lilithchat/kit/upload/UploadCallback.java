package sh.lilith.lilithchat.kit.upload;

/** Whether an upload reached the storage. */
public interface UploadCallback {
    void onUploadResult(boolean success);
}

package sh.lilith.lilithchat.react.views.fastimage;

/** Told how much of an image's address has been downloaded, in steps of at least the granularity (a fraction). */
public interface FastImageProgressListener {
    void onProgress(String uriStr, long bytesRead, long totalBytes);

    float getGranularityPercentage();
}

package sh.lilith.lilithpsp.common;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.galnotra.sdk.common.util.LLog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import org.json.JSONObject;

import sh.lilith.lilithpsp.common.async.Async;

/**
 * Uploads the images and videos the player picked on the support page to the storage address the
 * page gives for each (its upload_url, a signed PUT), and answers the page's bridge call.
 */
public final class ImageUploadManager {
    private static final String TAG = "ImageUploadManager";
    /** The longest side, in pixels, an uploaded image is reported with. */
    public static final int MAX_UPLOADED_IMAGE_SIDE_LENGTH = 1280;
    private static final ImageUploadManager INSTANCE = new ImageUploadManager();

    private ImageUploadManager() {
    }

    public static ImageUploadManager getInstance() {
        return INSTANCE;
    }

    /** Copies the picked file into the app's cache and gives that copy's path. */
    public String createTmpImageFile(Uri uri) throws Exception {
        Context context = LilithPSPInternal.getInstance().getAppContext();
        File file = new File(context.getCacheDir(), "psp_upload_" + System.nanoTime() + "_" + uri.getLastPathSegment());
        try (BufferedSource source = Okio.buffer(Okio.source(context.getContentResolver().openInputStream(uri)));
             Sink sink = Okio.sink(file)) {
            source.readAll(sink);
        }
        return file.getPath();
    }

    /**
     * Uploads the image of the uri (isImage) or the video file at filePath to the content's
     * upload_url, then answers the page: {handler, data: {success: 0 (uploaded) or 1, url: get_url}}.
     */
    public void upLoadImageOss(boolean isImage, WebView webView, Context context, String content,
                               Uri uri, String filePath, JSBridgeModel model) {
        Async.run(() -> {
            JSONObject data = new JSONObject();
            try {
                JSONObject params = new JSONObject(content);
                File file = new File(isImage ? createTmpImageFile(uri) : filePath);
                boolean uploaded;
                try {
                    uploaded = put(params.getString("upload_url"), file);
                } finally {
                    if (isImage) {
                        file.delete();
                    }
                }
                data.put("success", uploaded ? 0 : 1).put("url", params.optString("get_url"));
                model.postMessage(webView, new JSONObject().put("handler", model.handler).put("data", data));
            } catch (Exception e) {
                LLog.w(TAG, "upload failed", e);
                try {
                    model.postMessage(webView, new JSONObject().put("handler", model.handler)
                            .put("data", data.put("success", 1)));
                } catch (Exception ignored) {
                }
            }
        });
    }

    private static boolean put(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type", type == null ? "application/octet-stream" : type);
            try (BufferedSink out = Okio.buffer(Okio.sink(connection.getOutputStream()));
                 Source body = Okio.source(file)) {
                out.writeAll(body);
            }
            return connection.getResponseCode() / 100 == 2;
        } finally {
            connection.disconnect();
        }
    }
}

package sh.lilith.lilithforum.common.upload;

import android.content.Context;
import android.net.Uri;

import com.galnotra.sdk.base.config.SDKConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

import org.json.JSONObject;

import sh.lilith.lilithforum.common.async.Async;

/**
 * Uploads the image the player picked on a forum page to the upload address the page gives.
 */
public class ImageUploadManager {
    /** The longest side, in pixels, a picked image is reported with. */
    public static final int MAX_UPLOADED_IMAGE_SIDE_LENGTH = 1280;
    private static final ImageUploadManager INSTANCE = new ImageUploadManager();

    public interface Callback {
        /** The upload server's JSON answer (error_code 0 when stored), or null when it failed. */
        void onResult(JSONObject result);
    }

    public static ImageUploadManager getInstance() {
        return INSTANCE;
    }

    /** Copies the picked image into the app's cache and gives that copy's path. */
    public String createTmpImageFile(Uri uri) throws FileNotFoundException {
        Context context = SDKConfig.INSTANCE.getContext();
        File file = new File(context.getCacheDir(), "forum_" + System.nanoTime() + ".img");
        try (BufferedSource source = Okio.buffer(Okio.source(context.getContentResolver().openInputStream(uri)));
             Sink sink = Okio.sink(file)) {
            source.readAll(sink);
        } catch (IOException e) {
            throw new FileNotFoundException("cannot copy " + uri + ": " + e);
        }
        return file.getPath();
    }

    /**
     * Posts the image to url, its bytes as the body and the page's params (a JSON object) as the
     * query; the answer goes to the callback on a worker thread.
     */
    public void uploadImage(String url, String params, Uri uri, Callback callback) {
        Async.run(() -> {
            JSONObject result = null;
            File file = null;
            try {
                file = new File(createTmpImageFile(uri));
                StringBuilder query = new StringBuilder();
                JSONObject fields = new JSONObject(params);
                for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
                    String key = it.next();
                    query.append(query.length() == 0 ? "?" : "&").append(Uri.encode(key)).append('=')
                            .append(Uri.encode(fields.optString(key)));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    try (BufferedSink out = Okio.buffer(Okio.sink(connection.getOutputStream()));
                         Source body = Okio.source(file)) {
                        out.writeAll(body);
                    }
                    try (BufferedSource answer = Okio.buffer(Okio.source(connection.getInputStream()))) {
                        result = new JSONObject(answer.readUtf8());
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                result = null;
            } finally {
                if (file != null) {
                    file.delete();
                }
            }
            callback.onResult(result);
        });
    }
}

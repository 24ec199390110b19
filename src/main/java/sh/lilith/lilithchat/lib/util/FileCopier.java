package sh.lilith.lilithchat.lib.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import sh.lilith.lilithchat.service.request.ResponseCallback;
import sh.lilith.lilithchat.service.request.WhmpClient;

/**
 * The chat server's check of an image uploaded (copy: misc.checkUploadPic, with its address and its
 * content's MD5), whose callback learns whether the server refuses the image (pornographic or terrorist
 * content, or not the image uploaded; a check that fails counts as refused); and the writing of a text file.
 */
public class FileCopier {

    /** The outcome of copy (true: the image is refused) or of write (true: the text is written). */
    public interface FileCopyCallback {
        void onResult(boolean result);
    }

    public static void copy(String url, String md5, final FileCopyCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("url", url);
            params.put("md5", md5);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WhmpClient.post("/whmp/misc.checkUploadPic", params.toString(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int errorCode, String errorMsg) {
                callback.onResult(errorCode != 0 || json == null || json.optBoolean("refused", true));
            }
        });
    }

    /** Writes the text to the file (on the calling thread). */
    public static void write(String path, String text, FileCopyCallback callback) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            out.write(text);
        } catch (IOException e) {
            callback.onResult(false);
            return;
        }
        callback.onResult(true);
    }
}

package sh.lilith.lilithchat.lib.util;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.service.request.ResponseCallback;
import sh.lilith.lilithchat.service.request.WhmpClient;

/**
 * The chat server's check of an image uploaded (misc.checkUploadPic, with its address and its content's
 * MD5): the callback learns whether the server refuses the image (pornographic or terrorist content, or
 * not the image uploaded); a check that fails counts as refused.
 */
public class FileCopier {

    public interface FileCopyCallback {
        void onResult(boolean refused);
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
}

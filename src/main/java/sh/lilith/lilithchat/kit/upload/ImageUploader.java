package sh.lilith.lilithchat.kit.upload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.common.http.HttpClientHolder;
import sh.lilith.lilithchat.common.media.image.ImageSize;
import sh.lilith.lilithchat.sdk.SdkConfig;
import sh.lilith.lilithchat.service.request.ResponseCallback;
import sh.lilith.lilithchat.service.request.WhmpClient;

/**
 * Uploads the chat's images to the chat server's object storage: a key names each image (avatars and
 * pictures of a user apart, with the image's size); the upload asks the server for a token for the key
 * (misc.getOSSToken, answering the "upload_url" to PUT to and the "token" header it takes), then PUTs the
 * file there. An image is then at getImageUrl(key). Run off the main thread: the PUT blocks.
 */
public class ImageUploader {
    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    public static String createAvatarPath(long uid, ImageSize size) {
        return key("avatar", uid, size);
    }

    public static String buildKey(long uid, ImageSize size) {
        return key("image", uid, size);
    }

    /** A voice message's recording (AMR). */
    public static String buildVoiceKey(long uid) {
        return "voice/" + uid + "/" + System.currentTimeMillis() + ".amr";
    }

    private static String key(String kind, long uid, ImageSize size) {
        return kind + "/" + uid + "/" + size.width + "x" + size.height + "_" + System.currentTimeMillis() + ".jpg";
    }

    /** The address of the stored image. */
    public static String getImageUrl(String key) {
        return SdkConfig.getInstance().getBizHostWithSchemeAndPort() + "/oss/" + key;
    }

    public static void upload(final String key, final File file, final UploadCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WhmpClient.post("/whmp/misc.getOSSToken", params.toString(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject json, int errorCode, String errorMsg) {
                if (errorCode != 0 || json == null) {
                    AppLogger.warn("no upload token for %s: %d %s", key, errorCode, errorMsg);
                    callback.onUploadResult(false);
                    return;
                }
                Request put = new Request.Builder().url(json.optString("upload_url"))
                        .header("X-Upload-Token", json.optString("token"))
                        .put(RequestBody.create(file, JPEG)).build();
                try (Response response = HttpClientHolder.getClient().newCall(put).execute()) {
                    callback.onUploadResult(response.isSuccessful());
                } catch (IOException e) {
                    AppLogger.warn("upload of %s failed: %s", key, e);
                    callback.onUploadResult(false);
                }
            }
        });
    }
}

/*
 * Runs a user's avatar change from a host Activity. It asks for album or camera permission, opens
 * the image picker or the camera, and sends camera shots through the cropper. It then uploads the
 * chosen file on a background thread, posts the new URL to the server and reports the result to
 * the listener on the main thread. Activity results reach it through the event bus, not through
 * overrides, and are dispatched by request code. userId is captured only by the two request
 * methods, so one of them must start every flow, and release must be called to unregister from the
 * bus and the permission requester.
 */
package sh.lilith.lilithchat.common.avatar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.component.base.Components;
import sh.lilith.component.camera.CameraApi;
import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.activities.PermissionListener;
import sh.lilith.lilithchat.activities.ImageCropperActivity;
import sh.lilith.lilithchat.activities.ImagePickerActivity;
import sh.lilith.lilithchat.core.cache.ImageCache;
import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.core.event.EventListener;
import sh.lilith.lilithchat.core.toast.ToastUtil;
import sh.lilith.lilithchat.lib.util.BitmapUtils;
import sh.lilith.lilithchat.lib.util.CommonUtil;
import sh.lilith.lilithchat.lib.util.FileUtils;
import sh.lilith.lilithchat.pojo.UserInfo;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.open.LilithChat;
import sh.lilith.lilithchat.sdk.LocalizedStrings;
import sh.lilith.lilithchat.service.report.LogReporter;
import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.common.media.image.ImageSize;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.kit.upload.ImageUploader;
import sh.lilith.lilithchat.service.request.ResponseCallback;
import sh.lilith.lilithchat.service.request.WhmpApi;
import sh.lilith.lilithchat.service.request.WhmpClient;

public class AvatarUploader implements PermissionListener, EventListener, CameraApi.CameraComponentListener2 {
    private AvatarUploaderListener listener;
    private Components components;
    private PermissionListener.Requester permissionRequester;

    private String imagePath;

    /**
     * Stays -1 until requestStoragePermission or requestCameraPermission finds a logged-in user
     * with a positive uid; the upload path and the server call both read it.
     */
    private long userId = -1;

    /**
     * Held weakly so this object does not keep the activity alive; getActivity returns null once
     * it is gone, and most entry points return early in that case.
     */
    private WeakReference<Activity> activityRef;

    static {
        // Runs once when the class is loaded, before any instance is built.
        LilithChat.init();
    }

    public interface AvatarUploaderListener{
        void onComplete(String avatarUrl, int errCode, String errMessage);
    }

    /**
     * Registers for permission results and for the activity-result event before building the
     * component set, with this object as the camera listener; onActivityCreate gets the host
     * intent's extras.
     */
    public AvatarUploader(Activity activity, AvatarUploaderListener listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
        permissionRequester = new PermissionListener.Requester(this);
        this.permissionRequester.register();

        EventBus.getInstance().register(ChatEvent.EventType.ACTIVITY_RESULT_CALLBACK, this);

        components = new Components.Builder(activity).
                withComponent(CameraApi.API, this).build();
        components.onActivityCreate(activity, activity.getIntent().getExtras());
    }

    @Override
    public Activity getOwnerActivity() {
        return getActivity();
    }

    @Override
    public void onCameraClosed() {
        LogReporter.report("", "llc_log_type_info_avatar_open_camera");
    }

    @Override
    public void onCameraError(String message) {
        LogReporter.report(message, "llc_log_type_info_avatar_camera_error");
    }

    @Override
    public void onCameraOpened(CameraApi.CameraConfigs configs) {
        LogReporter.report(configs.toString(), "llc_log_type_info_avatar_open_camera");
    }

    /**
     * The request argument is ignored; the output path comes from imagePath, which startCamera2
     * filled before opening the camera.
     */
    @Override
    public void onPictureTaken(CameraApi.CameraRequest request) {
        Activity activity = this.getActivity();
        if (activity == null) return;

        String path = imagePath;
        if (path != null)
            imagePath = null;
        else
            path = null;
        // imagePath was cleared above, so the next camera start creates a fresh capture path
        // instead of reusing this one.
        if (path != null) {
            AppLogger.debug("selected image: %s", path);
            if (!new File(path).exists()) {
                ToastUtil.show(LocalizedStrings.getString("failed_to_send_message_file_not_existing"));
                return;
            }
            // Camera shots go through the cropper, whose result returns through the event bus
            // under code 2007.
            ImageCropperActivity.startCropForResult(getActivity(), 2007, path);
        }

    }

    @Override
    public void onPictureTakeFail(int code, CameraApi.CameraRequest request) {

    }

    @Override
    public void onReceiveMessage(ChatEvent event) {
        // The bus delivers results from every activity, so only events for this uploader's own
        // activity are handled; data is expected as [requestCode, resultCode, Intent].
        if (getActivity() == event.activity && event.type == ChatEvent.EventType.ACTIVITY_RESULT_CALLBACK) {
            Object[] eventInfo = (Object[])event.data;
            final int requestCode = (Integer) eventInfo[0];
            final int resultCode = (Integer) eventInfo[1];
            final Intent data = (Intent) eventInfo[2];

            // Handling is posted to the main looper, so the toasts and activity starts in
            // handleActivityResult run on the UI thread whatever thread posted the event.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleActivityResult(requestCode, resultCode, data);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean mustGrant, final boolean allGoodExceptRationalDialog) {
        final Activity activity = getActivity();
        if(activity == null) return;

        // Code 2001 is storage: granting opens the picker for a single image with result code
        // 2003, and denial shows a dialog whose button opens settings with code 2005; an empty
        // grantResults does nothing.
        if (requestCode == 2001){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImagePickerActivity.start(activity,2003,
                        ImagePickerActivity.Mode.IMAGE_PICKER,1);
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                CommonUtil.showAlbumPermissionDeniedDialog(activity, mustGrant, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionRequester.openSettings(2005);
                    }
                });
            }
        }
        else if (requestCode == 2002)
        {
            // Code 2002 is the camera: granting starts capture, and denial offers settings with
            // code 2006.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera2(activity);
            }
            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                CommonUtil.showCameraPermissionDeniedDialog(activity, mustGrant, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionRequester.openSettings(2006);
                    }
                });
            }
        }
    }

    @Override
    public String onShowRationalDialog(int requestCode, String[] permissions) {
        Activity activity = getActivity();
        if (activity != null) {
            if (requestCode == 2001){
                return LocalizedStrings.getString("extension_menu_album_permission_explain");
            }else if(requestCode == 2002){
                return LocalizedStrings.getString("extension_menu_camera_permission_explain");
            }
        }
        return null;
    }

    final Activity getActivity(){
        if(activityRef == null){
            return null;
        }
        return activityRef.get();
    }

    /**
     * Does nothing unless a user is logged in with uid > 0; no callback or listener call reports
     * that case.
     */
    public void requestStoragePermission() {
        UserInfo self = AccountManager.getInstance().getCurrentUser();
        if (self!=null) {
            long uid = self.uid;
            if (uid>0) {
                userId = uid;
                permissionRequester.request(2001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        }
    }

    public void requestCameraPermission() {
        UserInfo self = AccountManager.getInstance().getCurrentUser();
        if (self!=null) {
            long uid = self.uid;
            if (uid>0) {
                userId = uid;
                permissionRequester.request(2002, new String[]{Manifest.permission.CAMERA});
            }
        }
    }

    /**
     * Call this when the host is finished; getActivity may already be null when it is passed to
     * onActivityDestroy.
     */
    public void release() {
        permissionRequester.unregister();
        EventBus.getInstance().unregister(this);

        if (components != null) {
            components.onActivityDestroy(getActivity());
        }
    }

    /**
     * Handles the picker (2003) and the cropper (2007) results, then forwards every result to the
     * components whatever branch ran.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity host = getActivity();

        if (requestCode == 2003) {
            if (host == null) return;

            if (resultCode != Activity.RESULT_OK) return;

            // Both sizes default to 0 when the picker leaves out the extras; they feed the avatar
            // path built in uploadAvatar.
            int width = data.getIntExtra("result_selected_image_width", 0);
            int height = data.getIntExtra("result_selected_image_height", 0);

            AppLogger.debug("CropImage: imageWidth = " + width + ", imageHeight = " + height);

            final ImageSize imageSize = new ImageSize(width, height);

            List<String> imagePathList = data.getStringArrayListExtra("result_selected_images");
            String path = null;
            // Only the first selected image is used.
            if (imagePathList.size() > 0) {
                path = imagePathList.get(0);
            }

            if (path != null) {
                AppLogger.debug("selected image: %s", path);
                try {
                    // The path is read as a Uri and resolved to a file; any exception is only
                    // printed, so the listener is not told.
                    File target = FileUtils.getFileFromUri(getActivity(), Uri.parse(path));
                    if (target == null || !target.exists()) {
                        ToastUtil.show(LocalizedStrings.getString("failed_to_send_message_file_not_existing"));
                        return;
                    }

                    uploadAvatar(host, target, imageSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2007) {
            if (resultCode == Activity.RESULT_OK) {
                String path = ImageCropperActivity.getOutputPath(data);
                int width = ImageCropperActivity.getCroppedImageWidth(data);
                int height = ImageCropperActivity.getCroppedImageHeight(data);
                AppLogger.debug("CropImage: imageWidth = " + width + ", imageHeight = " + height);
                final ImageSize imageSize = new ImageSize(width, height);

                // If the cropped file is missing, the flow ends without a toast or a listener
                // call.
                File target = new File(path);
                if (target.exists()) {
                    uploadAvatar(host, target, imageSize);
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                if (cropError != null) {
                    cropError.printStackTrace();
                }
            }
        }

        // Forwarding here lets the camera component, started with code 2004, see its own result,
        // which leads to onPictureTaken.
        Components components = this.components;
        if (components != null) {
            components.onActivityResult(host, requestCode, resultCode, data);
        }
    }

    private void uploadAvatar(Activity activity, File target, ImageSize imageSize) {
        // The remote path is derived from userId and the image size before the upload, and the
        // same value is later turned into the public URL.
        String avatarUrl = ImageUploader.createAvatarPath(userId, imageSize);
        BackgroundExecutor.execute(new AvatarUploadTask(avatarUrl, target, activity));

    }

    /**
     * Inner class so its callback can reach userId, the listener and submitAvatarUrl on the
     * enclosing uploader.
     */
    class AvatarUploadTask implements Runnable{
        final Activity activity;
        final String avatarUrl;
        final File imageFile;

        AvatarUploadTask(String url, File imgFile, Activity ctx){
            avatarUrl = url;
            imageFile = imgFile;
            activity = ctx;
        }

        @Override
        public void run() {
            // Runs on the background executor; the result arrives in UploadCallback.
            ImageUploader.upload(avatarUrl, imageFile, new UploadCallback());
        }

        class UploadCallback implements sh.lilith.lilithchat.kit.upload.UploadCallback {
            @Override
            public void onUploadResult(boolean success) {
                // On failure the user sees a network error toast, but the listener is not called.
                if (!success) {
                    ToastUtil.show(LocalizedStrings.getString("network_error"));
                    File imgFile = imageFile;
                    // Only temporary camera captures are removed; picked images belong to the user
                    if (imgFile != null && imgFile.exists() && imgFile.getPath().endsWith(".imgcap")) {
                        imgFile.delete();
                    }
                }else {
                    String filename = ImageUploader.getImageUrl(avatarUrl);
                    // Decoding the uploaded file fills the image cache under the URL plus "!big",
                    // so the new avatar can show without being downloaded again.
                    Bitmap bitmap = BitmapUtils.decodeBitmap(imageFile.getAbsolutePath(), getActivity());
                    if (bitmap != null) {
                        ImageCache.getInstance().put(filename + "!big", bitmap);
                    }

                    // Camera captures are temporary files
                    if (imageFile.getPath().endsWith(".imgcap")) {
                        imageFile.delete();
                    }

                    // Passes the activity captured when the task was built, not the current weak
                    // reference.
                    submitAvatarUrl(activity, filename);
                }
            }
        }
    }

    /**
     * Sends {uid, avatar_url} to the server. On errCode 0 it updates the cached current user,
     * invalidates the user cache entry, broadcasts USER_AVATAR_UPDATED and then calls the listener
     * with the URL. Otherwise the listener gets a null URL with the error code and message, and
     * both listener calls run on the main thread.
     */
    final void submitAvatarUrl(final Activity callerActivity, final String avatarUrl) {
        final JSONObject json = new JSONObject();
        try {
            json.put("uid", userId);
            json.put("avatar_url", avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSON error above is only printed, and the request is still sent with whatever fields
        // were set.
        WhmpClient.post("/whmp/user.setAvatar",json.toString(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response, final int errCode, final String errMessage) {
                if (errCode == 0) {
                    AccountManager.getInstance().getCurrentUser().avatarUrl = avatarUrl;
                    WhmpApi.invalidateCache(WhmpApi.CACHE_KEY_USER, Long.valueOf(userId));
                    try {
                        EventBus.getInstance().post(ChatEvent.EventType.USER_AVATAR_UPDATED,
                                ReactJsonConverter.toWritableMap(json));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onComplete(avatarUrl, 0, null);
                            }
                        }
                    });

                } else {
                    // Empty or null server messages are not toasted but still reach the listener.
                    if (errMessage != null && errMessage.length() > 0) {
                        ToastUtil.show(errMessage);
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onComplete(null, errCode, errMessage);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A missing external storage only shows a toast; capture still goes ahead.
     */
    private void startCamera2(Activity activity) {
        if (!FileUtils.isExternalStorageMounted()) {
            ToastUtil.show(LocalizedStrings.getString("sdcard_not_installed"));
        }

        // A path left by a capture that never reached onPictureTaken is reused rather than
        // replaced.
        if (imagePath == null) {
            imagePath = FileUtils.createCaptureFilePath(activity);
        }

        CameraApi.CameraRequest cameraRequest = new CameraApi.CameraRequest();
        cameraRequest.quality = 80;
        cameraRequest.outputPath = imagePath;
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        // The longer screen side bounds both dimensions, so the cap is the same for portrait and
        // landscape shots: a 1080x2340 display gives 2340 for each. When the size reads as 0, no
        // bound is set.
        int max = Math.max(point.x, point.y);
        if (max > 0) {
            cameraRequest.maxWidth = max;
            cameraRequest.maxHeight = max;
        }

        if (components != null){
            // The camera result comes back under code 2004 and is delivered through the forwarding
            // in handleActivityResult.
            components.getComponent(CameraApi.API).startCamera(2004, cameraRequest, CommonUtil.getCameraOptions());
        }
    }
}

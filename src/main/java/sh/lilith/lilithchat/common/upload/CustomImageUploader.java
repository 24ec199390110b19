/*
 * Lets the signed-in user pick one image from the album or take a photo, shrinks it if needed,
 * uploads it and reports the outcome through CustomImageUploaderListener.onComplete. A request
 * method first asks for storage or camera permission. On a grant, the album path starts
 * ImagePickerActivity and the camera path starts the camera component. Activity results arrive as
 * ChatEvents from the EventBus and are replayed on the main thread, going either to the picker
 * branch or to the camera component, which delivers shots through onPictureTaken. Both paths end
 * in compressAndUpload, which runs an UploadTask on a background executor; its UploadResultHandler
 * then calls back into uploadFileContent. destroy pairs the registrations made in the constructor.
 */
package sh.lilith.lilithchat.common.upload;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import sh.lilith.component.base.Components;
import sh.lilith.component.camera.CameraApi;
import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.activities.PermissionListener;
import sh.lilith.lilithchat.activities.ImagePickerActivity;
import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.core.event.EventListener;
import sh.lilith.lilithchat.core.toast.ToastUtil;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.common.media.image.ImageSize;
import sh.lilith.lilithchat.common.task.Task;
import sh.lilith.lilithchat.common.task.TaskBody;
import sh.lilith.lilithchat.common.task.TaskEmitter;
import sh.lilith.lilithchat.common.task.TaskResultHandler;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.kit.upload.ImageUploader;
import sh.lilith.lilithchat.lib.util.BitmapUtils;
import sh.lilith.lilithchat.lib.util.CommonUtil;
import sh.lilith.lilithchat.lib.util.FileCopier;
import sh.lilith.lilithchat.lib.util.FileUtils;
import sh.lilith.lilithchat.pojo.UserInfo;
import sh.lilith.lilithchat.sdk.LocalizedStrings;
import sh.lilith.lilithchat.service.report.LogReporter;

public class CustomImageUploader
        implements PermissionListener, EventListener, CameraApi.CameraComponentListener2 {
    /**
     * Held weakly so this uploader does not keep the activity alive; callbacks that need the
     * activity check it for null.
     */
    private WeakReference<Activity> activityRef;
    private Components components;
    /**
     * Output path for the current camera capture; launchCamera creates it or reuses it if it is
     * still set, and onPictureTaken clears it when it consumes the file.
     */
    private String pendingImagePath;
    private PermissionListener.Requester permissionRequester;
    /**
     * Longest allowed side of the uploaded image, in pixels.
     */
    private int maxSize;
    CustomImageUploaderListener listener;
    /**
     * Id of the user who made the last permission request, used to build the upload key; it stays
     * -1 until a request is made by a signed-in user with a positive id.
     */
    private long userId = -1L;

    public interface CustomImageUploaderListener {
        void onComplete(String key, boolean cancelled, boolean noUpload);
    }

    public CustomImageUploader(Activity activity, int maxSize, CustomImageUploaderListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        // Caps the side at 1920: 2560 becomes 1920, 800 stays 800, and zero or a negative value
        // falls back to 1920.
        if (maxSize > 0) {
            this.maxSize = Math.min(maxSize, 1920);
        } else {
            this.maxSize = 1920;
        }
        // Registers for permission results, activity-result events and camera callbacks; destroy
        // unregisters the first two and ends the component set.
        permissionRequester = new PermissionListener.Requester(this);
        permissionRequester.register();
        EventBus.getInstance().register(ChatEvent.EventType.ACTIVITY_RESULT_CALLBACK, this);
        components = new Components.Builder(activity)
                .withComponent(CameraApi.API, this)
                .build();
        // Tells the component set that the activity was created, passing the extras of the
        // activity's intent.
        components.onActivityCreate(activity, activity.getIntent().getExtras());
    }

    @Override
    public Activity getOwnerActivity() {
        return getActivity();
    }

    private Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    public void requestCameraPermission() {
        UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        // Without a signed-in user with a positive id nothing happens: no permission is requested
        // and the listener is not called.
        if (userInfo != null && userInfo.id > 0) {
            userId = userInfo.id;
            // onRequestPermissionsResult routes code 5002 to launchCamera.
            permissionRequester.request(5002, new String[]{Manifest.permission.CAMERA});
        }
    }

    public void requestAlbumPermission() {
        UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
        if (userInfo != null && userInfo.id > 0) {
            userId = userInfo.id;
            // Code 5001 leads to the image picker, which is started with request code 5003.
            permissionRequester.request(5001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    public void destroy() {
        permissionRequester.unregister();
        EventBus.getInstance().unregister(this);
        if (components != null) {
            components.onActivityDestroy(getActivity());
        }
    }

    /**
     * Only request code 5003 is handled here. Every other code, and 5003 when it reaches the
     * break, is forwarded to the camera component at the end.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        switch (requestCode) {
            // result of the image picker
            case 5003:
                // If the activity is gone, the pick is reported as cancelled.
                if (activity == null) {
                    if (listener != null) {
                        listener.onComplete(null, true, false);
                    }
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns a list under this key, and only its first entry is used;
                    // an empty list leaves selectedImage null and nothing is reported.
                    List<String> selectedImages = data.getStringArrayListExtra("result_selected_images");
                    String selectedImage = selectedImages.size() > 0 ? selectedImages.get(0) : null;
                    if (selectedImage != null) {
                        AppLogger.info("selected image: %s", selectedImage);
                        File file = null;
                        try {
                            // The entry is a URI string resolved to a local file; a missing file
                            // or any exception is reported as cancelled.
                            file = FileUtils.getFileFromUri(getActivity(), Uri.parse(selectedImage));
                            if (file == null || !file.exists()) {
                                if (listener != null) {
                                    listener.onComplete(null, true, false);
                                }
                                return;
                            }
                            compressAndUpload(activity, file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onComplete(null, true, false);
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onComplete(null, true, false);
                    }
                    return;
                }
                break;
            default:
                break;
        }

        if (components != null) {
            components.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onCameraOpened(CameraApi.CameraConfigs configs) {
        LogReporter.report(configs.toString(), "llc_log_type_info_avatar_open_camera");
    }

    @Override
    public void onPictureTakeFail(int requestCode, CameraApi.CameraRequest request) {

    }

    @Override
    public void onPictureTaken(CameraApi.CameraRequest request) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        String imagePath = null;
        // Takes the path prepared by launchCamera and clears it so the next launch creates a new
        // file; with no pending path nothing happens.
        if (pendingImagePath != null) {
            imagePath = pendingImagePath;
            pendingImagePath = null;
        }
        if (imagePath != null) {
            AppLogger.info("selected image: %s", imagePath);
            File file = new File(imagePath);
            // A missing capture file shows a toast and returns without calling the listener.
            if (!file.exists()) {
                ToastUtil.show(LocalizedStrings.getString("failed_to_send_message_file_not_existing"));
                return;
            }
            compressAndUpload(activity, file);
        }
    }

    @Override
    public void onCameraError(String error) {
        // A camera error is reported as a cancel, as is the camera closing below.
        if (listener != null) {
            listener.onComplete(null, true, false);
        }
        LogReporter.report(error, "llc_log_type_info_avatar_camera_error");
    }

    @Override
    public void onCameraClosed() {
        if (listener != null) {
            listener.onComplete(null, true, false);
        }
        LogReporter.report("", "llc_log_type_info_avatar_close_camera");
    }

    @Override
    public void onReceiveMessage(final ChatEvent event) {
        // Only results for this uploader's activity are accepted; the event data is an array
        // holding the request code, the result code and the Intent.
        if (getActivity() == event.activity && event.type == ChatEvent.EventType.ACTIVITY_RESULT_CALLBACK) {
            Object[] params = (Object[]) event.data;
            final int requestCode = (int) params[0];
            final int resultCode = (int) params[1];
            final Intent data = (Intent) params[2];
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    handleActivityResult(requestCode, resultCode, data);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission,
                                           int[] grantResults, boolean ignoreRational, boolean explained) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (requestCode) {
            // album permission
            case 5001:
                // An empty grant array matches neither branch, so nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImagePickerActivity.start(activity, 5003,
                            ImagePickerActivity.Mode.IMAGE_PICKER, 1);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // On denial a dialog is shown whose button opens the settings with request
                    // code 5005; the camera branch below uses 5006.
                    CommonUtil.showAlbumPermissionDeniedDialog(activity, ignoreRational,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    permissionRequester.openSettings(5005);
                                }
                            });
                }
                break;
            // camera permission
            case 5002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera(activity);
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    CommonUtil.showCameraPermissionDeniedDialog(activity, ignoreRational,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    permissionRequester.openSettings(5006);
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String onShowRationalDialog(int requestCode, String[] permission) {
        // Returns the explanation text for 5001 or 5002, and null for any other code or when the
        // activity is gone.
        String explain = null;
        if (getActivity() != null) {
            if (requestCode == 5001) {
                explain = LocalizedStrings.getString("extension_menu_album_permission_explain");
            } else if (requestCode == 5002) {
                explain = LocalizedStrings.getString("extension_menu_camera_permission_explain");
            }
        }
        return explain;
    }

    private void launchCamera(Activity activity) {
        if (!FileUtils.isExternalStorageMounted()) {
            ToastUtil.show(LocalizedStrings.getString("sdcard_not_installed"));
        }
        // A pending path left by an earlier launch is reused, so repeated launches write to the
        // same file until a picture is taken.
        if (pendingImagePath == null) {
            pendingImagePath = FileUtils.createCaptureFilePath(activity);
        }
        CameraApi.CameraRequest request = new CameraApi.CameraRequest();
        request.quality = 80;
        request.outputPath = pendingImagePath;

        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        // The longer screen side bounds both output dimensions: on a 1080x2340 display both limits
        // are 2340.
        int maxSize = Math.max(size.x, size.y);
        if (maxSize > 0) {
            request.maxWidth = maxSize;
            request.maxHeight = maxSize;
        }

        if (components != null) {
            // The result for request code 5004 reaches the component through the forwarding at the
            // end of handleActivityResult.
            components.getComponent(CameraApi.API).startCamera(
                    5004, request, CommonUtil.getCameraOptions());
        }
    }

    private void compressAndUpload(final Activity activity, File avatarFile) {
        // Reads only the image's dimensions; a null result leads to a cancel below.
        ImageSize imageSize = BitmapUtils.decodeSize(avatarFile.getAbsolutePath());
        int maxSize = Math.min(this.maxSize, 1920);

        File uploadFile = avatarFile;
        // A 4000x3000 photo with maxSize 1920 is resized into a new capture file, while an image
        // within bounds is uploaded as it is.
        if (imageSize != null && (imageSize.width > maxSize || imageSize.height > maxSize)) {
            // imageSize is replaced so that the key below encodes the dimensions of the file
            // actually uploaded.
            imageSize = BitmapUtils.scaleSize(imageSize, maxSize);
            String cacheImagePath = FileUtils.createCaptureFilePath(LilithChatInternal.getContext());
            boolean succeeded = BitmapUtils.resize(avatarFile.getAbsolutePath(), cacheImagePath, maxSize);
            if (!succeeded) {
                AppLogger.error("resize image failed");
                if (listener != null) {
                    listener.onComplete(null, true, false);
                }
                return;
            }
            uploadFile = new File(cacheImagePath);
        }

        if (imageSize == null) {
            if (listener != null) {
                listener.onComplete(null, true, false);
            }
            return;
        }

        // The key combines the userId from the last permission request with the size; UploadTask
        // receives both files so the result handler can delete temporary copies.
        final String key = ImageUploader.buildKey(userId, imageSize);
        BackgroundExecutor.execute(new UploadTask(this, key, uploadFile, avatarFile));
    }

    void uploadFileContent(final String key, final String content) {
        // A single task wraps the asynchronous FileCopier callback, and Task.all passes its
        // emitted Boolean on as args[0].
        Task.all(new Task[]
                {
                        Task.create(new TaskBody<Boolean>() {
                            @Override
                            public void run(final TaskEmitter<Boolean> result) {
                                FileCopier.copy(key, content, new FileCopier.FileCopyCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                        if (success)
                                            result.emit(true);
                                        else
                                            result.emit(false);
                                    }
                                });
                            }
                        })
                }).then(new TaskResultHandler<Object[]>() {
            @Override
            public Object handle(Object[] args) {
                Boolean res = (Boolean) args[0];
                if (listener != null) {
                    // A successful copy is reported with a null key and noUpload true; a failed
                    // copy reports the key instead.
                    if (res.booleanValue()) {
                        listener.onComplete(null, false, true);
                    } else {
                        listener.onComplete(key, false, false);
                    }
                }
                return null;
            }
        });
    }
}

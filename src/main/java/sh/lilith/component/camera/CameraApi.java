package sh.lilith.component.camera;

import android.app.Activity;

import sh.lilith.component.base.ComponentApi;

/** The camera component: takes a picture with the device's camera app into a file. */
public class CameraApi {
    public static final ComponentApi<CameraComponent, CameraComponentListener2> API =
            new ComponentApi<CameraComponent, CameraComponentListener2>() {
                @Override
                protected CameraComponent create(Activity activity, CameraComponentListener2 listener) {
                    return new CameraComponent(activity, listener);
                }
            };

    public interface CameraComponentListener2 {
        void onCameraOpened(CameraConfigs configs);

        void onCameraClosed();

        void onCameraError(String error);

        void onPictureTaken(CameraRequest request);

        void onPictureTakeFail(int errorCode, CameraRequest request);
    }

    /** A picture to take: the file it goes to, its JPEG quality and the largest size it may have (0: any). */
    public static class CameraRequest {
        public String outputPath;
        public int quality = 100;
        public int maxWidth;
        public int maxHeight;
    }

    /** How the camera was opened: the camera app's package and the request code. */
    public static class CameraConfigs {
        public final String cameraPackage;
        public final int requestCode;

        CameraConfigs(String cameraPackage, int requestCode) {
            this.cameraPackage = cameraPackage;
            this.requestCode = requestCode;
        }

        @Override
        public String toString() {
            return "camera " + cameraPackage + " for request " + requestCode;
        }
    }
}

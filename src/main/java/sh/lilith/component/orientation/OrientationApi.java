package sh.lilith.component.orientation;

import android.app.Activity;

import sh.lilith.component.base.ComponentApi;

/** The orientation component: how the device is held and how the activity is laid out. */
public class OrientationApi {
    public static final ComponentApi<OrientationComponent, OrientationComponentListener> API =
            new ComponentApi<OrientationComponent, OrientationComponentListener>() {
                @Override
                protected OrientationComponent create(Activity activity, OrientationComponentListener listener) {
                    return new OrientationComponent(activity, listener);
                }
            };

    public interface OrientationComponentListener {
        /** The device turned: an ActivityInfo.SCREEN_ORIENTATION_* value. */
        void onDeviceOrientationChanged(int orientation);

        /** The activity's layout turned: Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE. */
        void onConfigurationOrientationChanged(int orientation);

        /** The activity asked for another orientation. */
        void onRequestedOrientationChanged(int orientation);

        /** The orientation the activity now shows: an ActivityInfo.SCREEN_ORIENTATION_* value. */
        void onActualOrientationChanged(int orientation);
    }
}

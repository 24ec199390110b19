/*
 * Tracks two orientations. deviceOrientation comes from an OrientationEventListener enabled in
 * onCreate and disabled in onDestroy. configurationOrientation comes from the activity's
 * Configuration and is seeded in onCreate. Each is compared with its last value, so the listener
 * hears only real changes. A configuration change also reports the orientation derived from it and
 * the display rotation.
 */
package sh.lilith.component.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.Surface;

import sh.lilith.component.base.Component;

/**
 * Follows how the device is held (its sensor, in four quadrants) and the activity's layout orientation,
 * and tells the listener of each change.
 */
public class OrientationComponent extends Component<OrientationApi.OrientationComponentListener> {
    private OrientationEventListener sensor;
    /**
     * Starts as UNSPECIFIED, so the first quadrant the sensor reads is always reported.
     */
    private int deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int configurationOrientation;

    OrientationComponent(Activity activity, OrientationApi.OrientationComponentListener listener) {
        super(activity, listener);
    }

    /** The device's orientation: an ActivityInfo.SCREEN_ORIENTATION_* value (8 is landscape held the other way). */
    public int getDeviceOrientation() {
        return deviceOrientation;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        configurationOrientation = activity.getResources().getConfiguration().orientation;
        sensor = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                // The sensor gives ORIENTATION_UNKNOWN when the device lies flat; the last
                // orientation is kept.
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                int orientation;
                // The 0 to 359 degree reading is split into four 90-degree quadrants centred on 0,
                // 90, 180 and 270, with the first one wrapping past 0. For example, 100 gives
                // REVERSE_LANDSCAPE and 250 gives REVERSE_PORTRAIT.
                if (degrees >= 315 || degrees < 45) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (degrees < 135) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (degrees < 225) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                if (orientation != deviceOrientation) {
                    deviceOrientation = orientation;
                    listener.onDeviceOrientationChanged(orientation);
                }
            }
        };
        // Without an orientation sensor no device events arrive, and getDeviceOrientation stays
        // UNSPECIFIED.
        if (sensor.canDetectOrientation()) {
            sensor.enable();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        // Before onCreate the stored value is 0, so the first configuration change after that is
        // always reported.
        if (configuration.orientation != configurationOrientation) {
            configurationOrientation = configuration.orientation;
            listener.onConfigurationOrientationChanged(configuration.orientation);
            listener.onActualOrientationChanged(actualOrientation());
        }
    }

    private int actualOrientation() {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean landscape = configurationOrientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape only ROTATION_270 counts as reversed, and in portrait only ROTATION_180.
        // Every other rotation maps to the plain orientation.
        if (landscape) {
            return rotation == Surface.ROTATION_270 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        return rotation == Surface.ROTATION_180 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onDestroy() {
        // The sensor is null when onDestroy runs without onCreate, for instance when a component
        // is unregistered before the activity was created.
        if (sensor != null) {
            sensor.disable();
        }
    }
}

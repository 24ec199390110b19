package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import sh.lilith.lilithforum.OrientationMode;
import sh.lilith.lilithforum.common.LilithForumInternal;

public final class OrientationUtils {

    private OrientationUtils() {
    }

    /** The screen orientation the forum opens in over the activity: the mode the game chose. */
    public static int getOrientation(Activity activity) {
        return LilithForumInternal.getInstance().getOrientationMode() == OrientationMode.LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}

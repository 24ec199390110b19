/*
 * Keeps one shared screen state in a singleton. Each on... call changes one of its three volatile
 * fields and then calls emit, which posts a snapshot of all three, so listeners get the whole
 * state and not just the part that changed. Both orientations start as landscape and the insets as
 * zeros until the host reports them.
 */
package sh.lilith.lilithchat.react.common;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;

/**
 * The screen as the chat's UI sees it: the layout orientation ("portrait" or "landscape"), the orientation
 * actually shown, and the safe area; each change is posted for the UI (SCREEN_STATE_CHANGED).
 */
public class ScreenStateEmitter {
    private static final ScreenStateEmitter INSTANCE = new ScreenStateEmitter();
    public volatile String orientation = "landscape";
    private volatile String actualOrientation = "landscape";
    /**
     * Replaced by onSafeAreaInsetsChanged rather than changed in place, so emit reads one whole
     * Rect.
     */
    private volatile Rect safeArea = new Rect();

    public static ScreenStateEmitter getInstance() {
        return INSTANCE;
    }

    public String getActualOrientation() {
        return actualOrientation;
    }

    public WritableMap getSafeAreaInsets() {
        WritableMap map = Arguments.createMap();
        map.putInt("top", safeArea.top);
        map.putInt("left", safeArea.left);
        map.putInt("bottom", safeArea.bottom);
        map.putInt("right", safeArea.right);
        return map;
    }

    public void onPortrait() {
        orientation = "portrait";
        emit();
    }

    public void onLandscape() {
        orientation = "landscape";
        emit();
    }

    public void onActualOrientationChanged(int screenOrientation) {
        // Only the two portrait constants count as portrait; any other value, such as a sensor or
        // unspecified orientation, is reported as landscape.
        boolean portrait = screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        actualOrientation = portrait ? "portrait" : "landscape";
        emit();
    }

    public void onSafeAreaInsetsChanged(Rect rect) {
        // Copies the caller's Rect, so later changes to that object leave the stored insets as
        // they were.
        safeArea = new Rect(rect);
        emit();
    }

    /**
     * Example: onPortrait on a fresh instance posts {orientation: portrait, actualOrientation:
     * landscape, safeAreaInsets: {top 0, left 0, bottom 0, right 0}}.
     */
    private void emit() {
        WritableMap state = Arguments.createMap();
        state.putString("orientation", orientation);
        state.putString("actualOrientation", actualOrientation);
        state.putMap("safeAreaInsets", getSafeAreaInsets());
        EventBus.getInstance().post(ChatEvent.EventType.SCREEN_STATE_CHANGED, state);
    }
}

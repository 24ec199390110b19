/*
 * Forwards host-side UI events to the chat's event bus as typed events. A navigation request
 * passes its props through unchanged, the back key and root-view-measured events carry no data,
 * and edge insets are copied field by field into a bridge map.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.open.ReactViewManager;

/** What the host tells the chat's UI: where to navigate, the back key, the root view laid out, the edge insets. */
public class UiEventEmitter {
    private static final UiEventEmitter INSTANCE = new UiEventEmitter();

    public static UiEventEmitter getInstance() {
        return INSTANCE;
    }

    public void navigate(WritableMap props) {
        EventBus.getInstance().post(ChatEvent.EventType.UI_NAVIGATE, props);
    }

    public void onBackPressed() {
        EventBus.getInstance().post(ChatEvent.EventType.UI_BACK_PRESSED);
    }

    public void onRootViewMeasured() {
        EventBus.getInstance().post(ChatEvent.EventType.UI_ROOT_VIEW_MEASURED);
    }

    /**
     * Reads the insets without a null check, so callers must pass an instance; each side becomes
     * an int in the posted map.
     */
    public void setEdgeInsets(ReactViewManager.EdgeInsets insets) {
        WritableMap map = Arguments.createMap();
        map.putInt("top", insets.top);
        map.putInt("left", insets.left);
        map.putInt("bottom", insets.bottom);
        map.putInt("right", insets.right);
        EventBus.getInstance().post(ChatEvent.EventType.UI_EDGE_INSETS_CHANGED, map);
    }
}

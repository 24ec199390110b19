package sh.lilith.lilithchat.react.common;

import android.view.View;

import com.facebook.react.bridge.WritableMap;

import sh.lilith.lilithchat.open.ReactViewManager;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

/** What the chat's UI asks of the view it runs in. */
public class ReactViewCommander {
    /** The root view's size in dp ({width, height}), null while there is no root view. */
    public static WritableMap getContainerSize() {
        View rootView = ReactViewManager.getInstance().getReactRootView();
        if (rootView == null) {
            return null;
        }
        float density = rootView.getResources().getDisplayMetrics().density;
        WritableMap size = RNBridgeUtils.createMap();
        size.putDouble("width", rootView.getWidth() / density);
        size.putDouble("height", rootView.getHeight() / density);
        return size;
    }
}

/*
 * Gives JavaScript group positions and the chat UI position through the React Native module
 * LLCUIConfigManager. The get methods read what GroupPositionManager or UIConfigManager already
 * hold and resolve at once. The load methods hand a callback to the manager and resolve the
 * promise only when that callback runs. Each path turns a GroupPosition into a bridge map, or
 * resolves null when there is none.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import sh.lilith.lilithchat.module.uiconfig.GroupPositionManager;
import sh.lilith.lilithchat.module.uiconfig.GroupPositionManager.GroupViewCallback;
import sh.lilith.lilithchat.module.uiconfig.UIConfigManager;
import sh.lilith.lilithchat.module.uiconfig.UIConfigManager.UIConfigCallback;

public class RNUIConfigManagerWrapper extends ReactContextBaseJavaModule {
    public RNUIConfigManagerWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void getAllGroupPosition(Promise promise) {
        // Unlike the other methods, this one resolves whatever getAllGroupPositions returns
        // without a toWritableMap conversion.
        promise.resolve(GroupPositionManager.getInstance().getAllGroupPositions());
    }

    @ReactMethod
    public void getGroupPosition(double originalGroupId, Promise promise) {
        // JS numbers arrive as doubles, so the id is cast to long. A fractional value is truncated
        // toward zero, so 12.9 becomes 12, and ids above 2^53 may already have lost precision on
        // the way in.
        GroupPositionManager.GroupPosition pos = GroupPositionManager.getInstance().getGroupPosition((long)originalGroupId);
        if (pos != null) {
            promise.resolve(pos.toWritableMap());
        } else {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void getUIConfigPosition(Promise promise) {
        GroupPositionManager.GroupPosition pos = UIConfigManager.getInstance().getUIConfigPosition();
        if (pos != null) {
            promise.resolve(pos.toWritableMap());
        } else {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void loadChatUIConfig(Promise promise) {
        // The promise stays pending until the manager calls onConfigLoaded, and the callback is
        // its only path to resolution.
        UIConfigCallback callback = new UIConfigCallback() {
            @Override
            public void onConfigLoaded(GroupPositionManager.GroupPosition pos) {
                if (pos != null) {
                    promise.resolve(pos.toWritableMap());
                } else {
                    promise.resolve(null);
                }
            }
        };

        UIConfigManager.getInstance().loadChatUIConfig(callback);
    }

    @ReactMethod
    public void loadGroupViewConfig(double originalGroupId, Promise promise) {
        GroupViewCallback callback = new GroupViewCallback() {
            @Override
            public void onGroupConfigLoaded(GroupPositionManager.GroupPosition pos) {
                if (pos != null) {
                    promise.resolve(pos.toWritableMap());
                } else {
                    promise.resolve(null);
                }
            }
        };

        // The id goes through the same double-to-long cast as in getGroupPosition, and the promise
        // resolves only inside onGroupConfigLoaded.
        GroupPositionManager.getInstance().loadGroupViewConfig((long)originalGroupId, callback);
    }

    @Override
    public String getName() {
        return "LLCUIConfigManager";
    }
}

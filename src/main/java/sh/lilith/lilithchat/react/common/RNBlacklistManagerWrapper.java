/*
 * Exposes the blacklist to JavaScript as the React Native module LLCBlacklistManager, and each
 * method delegates to the BlacklistManager singleton and settles the caller's promise before it
 * returns. Reads turn BlackUser entries into bridge maps. Writes rebuild BlackUser objects from
 * the maps JS sends, and the refresh call passes its force flag straight through.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.pojo.BlackUser;
import sh.lilith.lilithchat.service.blacklist.BlacklistManager;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class RNBlacklistManagerWrapper extends ReactContextBaseJavaModule {
    public RNBlacklistManagerWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void blacklist(Promise promise) {
        List<BlackUser> list = BlacklistManager.getInstance().getBlacklist();

        WritableArray array = RNBridgeUtils.createArray();

        // If createArray yields null, the list is not walked and the promise still resolves, with
        // null rather than an empty array.
        if (array != null) {
            for (BlackUser item : list) {
                array.pushMap(item.toWritableMap());
            }
        }

        promise.resolve(array);
    }

    @ReactMethod
    public void setBlacklist(ReadableArray blacklist, Promise promise) {
        List<BlackUser> list = new ArrayList<BlackUser>();

        // Entries keep the order of the JS array, and an empty array passes an empty list to the
        // manager.
        for (int i=0; i<blacklist.size(); i++) {
            ReadableMap item = blacklist.getMap(i);
            BlackUser blacklistEntry = new BlackUser();
            blacklistEntry.readFromMap(item);

            list.add(blacklistEntry);
        }

        BlacklistManager.getInstance().setBlacklist(list);
        promise.resolve(true);
    }

    @ReactMethod
    public void updateBlacklist(boolean force, Promise promise) {
        BlacklistManager.getInstance().updateBlacklist(force);
        // The promise resolves as soon as updateBlacklist returns, so true reports only that the
        // call was made, not how the refresh turned out.
        promise.resolve(true);
    }

    @Override
    public String getName() {
        return "LLCBlacklistManager";
    }
}

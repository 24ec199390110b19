/*
 * Registers the chat's native modules and its one view manager with React Native. It keeps the
 * React context those modules were built on in a static field, so code outside the modules can
 * reach JS. React calls createNativeModules for each new context; that call stores the context
 * before building the modules on it, so getCurrentContext returns the context of the latest module
 * set. Readers must allow for null, since the field is unset until the first call.
 */
package sh.lilith.lilithchat.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sh.lilith.lilithchat.react.common.RNAudioRecordManagerWrapper;
import sh.lilith.lilithchat.react.common.RNBlacklistManagerWrapper;
import sh.lilith.lilithchat.react.common.RNChatSelectCommandManagerWrapper;
import sh.lilith.lilithchat.react.common.RNConfigWrapper;
import sh.lilith.lilithchat.react.common.RNInputDialogManagerWrapper;
import sh.lilith.lilithchat.react.common.RNMsgQWrapper;
import sh.lilith.lilithchat.react.common.RNNotifierWrapper;
import sh.lilith.lilithchat.react.common.RNOrientationWrapper;
import sh.lilith.lilithchat.react.common.RNReportManagerWrapper;
import sh.lilith.lilithchat.react.common.RNUIConfigManagerWrapper;
import sh.lilith.lilithchat.react.common.RNUserSessionWrapper;
import sh.lilith.lilithchat.react.common.RNUtils;
import sh.lilith.lilithchat.react.common.RNViewEventWrapper;
import sh.lilith.lilithchat.react.db.RNChatImageDAOWrapper;
import sh.lilith.lilithchat.react.db.RNChatMessageExtDAOWrapper;
import sh.lilith.lilithchat.react.db.RNChatMessageStorageManagerWrapper;
import sh.lilith.lilithchat.react.db.RNConversationListDAOWrapper;
import sh.lilith.lilithchat.react.db.RNGroupMemberAndAvatarManagerWrapper;
import sh.lilith.lilithchat.react.db.RNNewFriendReqDAOWrapper;
import sh.lilith.lilithchat.react.db.RNUnreadCountDAOWrapper;
import sh.lilith.lilithchat.react.network.RNHttpCacheDataClientWrapper;
import sh.lilith.lilithchat.react.network.RNHttpDataClientWrapper;
import sh.lilith.lilithchat.react.network.RNHttpDataManagerWrapper;
import sh.lilith.lilithchat.react.network.RNIMBrokerWrapper;
import sh.lilith.lilithchat.react.views.fastimage.FastImageViewManager;

/** The chat's own native modules and views (FastImage) for its JS UI, and the React context they run in (null once it is torn down). */
public class ChatReactPackage implements ReactPackage {
    /**
     * Volatile, so a read on any thread sees the latest context set, without locking. It is null
     * until createNativeModules or setCurrentContext first sets it.
     */
    private static volatile ReactApplicationContext currentContext;

    /**
     * Also accepts null; after that, emitters such as InputEventDispatcher drop their events
     * instead of sending them.
     */
    public static void setCurrentContext(ReactApplicationContext context) {
        currentContext = context;
    }

    /**
     * May return null, so each caller checks before using the context.
     */
    public static ReactApplicationContext getCurrentContext() {
        return currentContext;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The context is stored before the modules are built, so a module constructor that reads
        // getCurrentContext already sees this context rather than a previous one.
        setCurrentContext(reactContext);
        // Each call makes a fresh instance of every module, all built on the same reactContext.
        // The ArrayList copy gives a list that can grow, which the fixed-size Arrays.asList view
        // cannot.
        return new ArrayList<NativeModule>(Arrays.asList(
                new RNConstants(reactContext),
                new RNConfigWrapper(reactContext),
                new RNNotifierWrapper(reactContext),
                new RNUtils(reactContext),
                new RNMsgQWrapper(reactContext),
                new RNUserSessionWrapper(reactContext),
                new RNAudioRecordManagerWrapper(reactContext),
                new RNBlacklistManagerWrapper(reactContext),
                new RNChatSelectCommandManagerWrapper(reactContext),
                new RNInputDialogManagerWrapper(reactContext),
                new RNOrientationWrapper(reactContext),
                new RNReportManagerWrapper(reactContext),
                new RNUIConfigManagerWrapper(reactContext),
                new RNViewEventWrapper(reactContext),
                new RNChatImageDAOWrapper(reactContext),
                new RNChatMessageExtDAOWrapper(reactContext),
                new RNChatMessageStorageManagerWrapper(reactContext),
                new RNConversationListDAOWrapper(reactContext),
                new RNGroupMemberAndAvatarManagerWrapper(reactContext),
                new RNNewFriendReqDAOWrapper(reactContext),
                new RNUnreadCountDAOWrapper(reactContext),
                new RNHttpCacheDataClientWrapper(reactContext),
                new RNHttpDataClientWrapper(reactContext),
                new RNHttpDataManagerWrapper(reactContext),
                new RNIMBrokerWrapper(reactContext)));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // FastImage is the single view manager. Unlike the modules it takes no context, and a new
        // one is made on each call.
        return new ArrayList<ViewManager>(Arrays.asList(new FastImageViewManager()));
    }
}

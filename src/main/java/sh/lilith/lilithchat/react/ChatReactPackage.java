package sh.lilith.lilithchat.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.react.common.RNConfigWrapper;
import sh.lilith.lilithchat.react.common.RNNotifierWrapper;

/** The chat's own native modules for its JS UI, and the React context they run in (null once it is torn down). */
public class ChatReactPackage implements ReactPackage {
    private static volatile ReactApplicationContext currentContext;

    public static void setCurrentContext(ReactApplicationContext context) {
        currentContext = context;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        setCurrentContext(reactContext);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNConfigWrapper(reactContext));
        modules.add(new RNNotifierWrapper(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}

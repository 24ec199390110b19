/*
 * Lets JavaScript read the chat select commands held by the ChatSelectCommandManager singleton,
 * through the React Native module LLCChatSelectCommandManager. One method returns every command as
 * an array of maps and the other looks up one command by id. Both resolve their promise
 * synchronously.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

import java.util.List;

import sh.lilith.lilithchat.command.ChatSelectCommandManager;
import sh.lilith.lilithchat.command.ChatSelectCommandManager.ChatSelectCommand;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class RNChatSelectCommandManagerWrapper extends ReactContextBaseJavaModule {
    public RNChatSelectCommandManagerWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void commands(Promise promise) {
        List<ChatSelectCommand> list = ChatSelectCommandManager.getInstance().getCommands();

        WritableArray array = RNBridgeUtils.createArray();

        // A null array from createArray leaves the promise resolved with null instead of an empty
        // list.
        if (array != null) {
            for (ChatSelectCommand item : list) {
                array.pushMap(item.toWritableMap());
            }
        }

        promise.resolve(array);
    }

    @ReactMethod
    public void getModel(String commandId, Promise promise) {
        // The command's map is taken directly, so commandId must name a command the manager knows.
        ChatSelectCommand command = ChatSelectCommandManager.getInstance().getCommand(commandId);
        promise.resolve(command.toWritableMap());
    }

    @Override
    public String getName() {
        return "LLCChatSelectCommandManager";
    }
}

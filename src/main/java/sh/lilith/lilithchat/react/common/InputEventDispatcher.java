/*
 * Turns each input-dialog callback into a small map and emits it under one event name, so JS tells
 * the kinds apart by the map's "event" key. Every method takes the same path: event() starts the
 * map, the method adds its own values, and emit() sends the map through the context that
 * ChatReactPackage holds.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import sh.lilith.lilithchat.react.ChatReactPackage;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

/**
 * Hands what the player does in the input dialog to the JS UI, as "LLCInputDialogEvent" events
 * ({"event": send, cancel, hide, beforeTextChanged, textChanged, selectionChanged}, with the text and
 * positions of a change).
 */
public class InputEventDispatcher {
    private static final InputEventDispatcher INSTANCE = new InputEventDispatcher();
    static final String EVENT_NAME = "LLCInputDialogEvent";

    public static InputEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void onSend() {
        emit(event("send"));
    }

    public void onCancel() {
        emit(event("cancel"));
    }

    public void onHide() {
        emit(event("hide"));
    }

    public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {
        // The CharSequence becomes a plain string, since a bridge map holds no CharSequence. The
        // numbers go to JS unchanged under their parameter names.
        WritableMap map = event("beforeTextChanged");
        map.putString("text", s.toString());
        map.putInt("start", start);
        map.putInt("count", count);
        map.putInt("after", after);
        emit(map);
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        WritableMap map = event("textChanged");
        map.putString("text", s.toString());
        map.putInt("start", start);
        map.putInt("before", before);
        map.putInt("count", count);
        emit(map);
    }

    public void onSelectionChanged(int selStart, int selEnd) {
        WritableMap map = event("selectionChanged");
        map.putInt("start", selStart);
        map.putInt("end", selEnd);
        emit(map);
    }

    /**
     * Each event gets a new map, because a map handed to the bridge is consumed and cannot be sent
     * twice.
     */
    private static WritableMap event(String name) {
        WritableMap map = RNBridgeUtils.createMap();
        map.putString("event", name);
        return map;
    }

    /**
     * With no React context yet, or after it was set to null, the event is dropped without error
     * and nothing queues it.
     */
    private static void emit(WritableMap event) {
        ReactApplicationContext context = ChatReactPackage.getCurrentContext();
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_NAME, event);
        }
    }
}

/*
 * Bridges the chat EventBus and JavaScript in both directions over one device event, in the React
 * Native module LLCMsgQ. Native events whose types appear in MsgQEventCode.FOR_UI reach
 * onReceiveMessage, which turns each one into a map of a numeric type and a data payload and emits
 * it to JS. Through broadcast, JS can send its own code and map straight back to its listeners,
 * and through broadcastNative it can post selected codes to the EventBus. An instance stops
 * listening the first time it receives an event after ChatReactPackage's current context is no
 * longer its own.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.List;

import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.ChatEvent.EventType;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.core.event.EventListener;
import sh.lilith.lilithchat.react.ChatReactPackage;
import sh.lilith.lilithchat.react.WritableMapConvertible;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class RNMsgQWrapper extends ReactContextBaseJavaModule implements EventListener {

    /**
     * Every emission from this module uses this one name, whether it starts in native code or in
     * JS, so JS tells messages apart by their type field.
     */
    private static String MSGQ_EVENT_NAME = "LLCMsgQCallEvent";

    /**
     * Kept so it can be compared with ChatReactPackage's current context and used to reach the JS
     * event emitter.
     */
    private ReactApplicationContext mReactContext;

    public RNMsgQWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // the chat's events that the UI follows reach it as broadcasts of their codes
        for (EventType type : MsgQEventCode.FOR_UI.keySet()) {
            EventBus.getInstance().register(type, this);
        }
    }

    /** A chat event for the UI, broadcast to JS under its code while this module's instance runs. */
    @Override
    public void onReceiveMessage(ChatEvent event) {
        // A stale instance unregisters itself from the EventBus and drops the event, so nothing is
        // emitted through a context that is no longer current.
        if (ChatReactPackage.getCurrentContext() != mReactContext) {
            EventBus.getInstance().unregister(this);
            return;
        }
        WritableMap sendMap = RNBridgeUtils.createMap();
        // Only types registered from FOR_UI are delivered here, so this lookup finds the code that
        // the event's type maps to.
        sendMap.putInt("type", MsgQEventCode.FOR_UI.get(event.type));
        // Payload conversion: one convertible object becomes a map, and a List becomes an array of
        // maps. A Long 42 is sent as the double 42.0, and any other non-null object is sent as its
        // toString() text. A null payload leaves the data key out.
        Object data = event.data;
        if (data instanceof WritableMapConvertible) {
            data = ((WritableMapConvertible) data).toWritableMap();
        } else if (data instanceof List) {
            WritableArray array = RNBridgeUtils.createArray();
            for (Object item : (List<?>) data) {
                // Each element of a List payload must be a WritableMapConvertible for this cast to
                // hold.
                array.pushMap(((WritableMapConvertible) item).toWritableMap());
            }
            data = array;
        }
        if (data instanceof ReadableMap) {
            sendMap.putMap("data", (ReadableMap) data);
        } else if (data instanceof WritableArray) {
            sendMap.putArray("data", (WritableArray) data);
        } else if (data instanceof Number) {
            sendMap.putDouble("data", ((Number) data).doubleValue());
        } else if (data != null) {
            sendMap.putString("data", data.toString());
        }
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(MSGQ_EVENT_NAME, sendMap);
    }

    @ReactMethod
    public void broadcast(int evt, ReadableMap map, Promise promise) {
        WritableMap sendMap = RNBridgeUtils.createMap();

        if (sendMap != null) {
            sendMap.putInt("type", evt);

            // With a null map, the event carries only its type and JS listeners see no data key.
            if (map != null) {
                WritableMap data = Arguments.createMap();
                data.merge(map);
                sendMap.putMap("data", data);
            }
        }

        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(MSGQ_EVENT_NAME, sendMap);
        // true means the event was handed to the emitter, not that any JS listener received it.
        promise.resolve(true);
    }

    @ReactMethod
    public void broadcastNative(int evt, ReadableMap map, Promise promise) {
        EventType type;

        // Only the codes listed here reach the EventBus. Any other code resolves false without
        // posting.
        if (evt == MsgQEventCode.RECEIVED_CHAT_MESSAGE) {
            type = EventType.RECEIVE_NEW_MESSAGE;
        } else if (evt == MsgQEventCode.RECEIVED_CHAT_MESSAGE_LIST) {
            type = EventType.RECEIVE_NEW_MESSAGE_LIST;
        } else if (evt == MsgQEventCode.UPDATE_USER_INFO) {
            type = EventType.UPDATE_USER_INFO;
        } else if (evt == MsgQEventCode.OPEN_IMAGE_PICKER) {
            type = EventType.RN_OPEN_IMAGE_PICKER;
        } else if (evt == MsgQEventCode.OPEN_CAMERA) {
            type = EventType.RN_OPEN_CAMERA;
        } else if (evt == MsgQEventCode.USER_AVATAR_UPDATED) {
            type = EventType.USER_AVATAR_UPDATED;
        } else if (evt == MsgQEventCode.USER_BASIC_INFO_UPDATED) {
            type = EventType.USER_BASIC_INFO_UPDATED;
        } else if (evt == MsgQEventCode.USER_BASIC_INFO_LIST_UPDATED) {
            type = EventType.USER_BASIC_INFO_LIST_UPDATED;
        } else if (evt == MsgQEventCode.GROUP_MEMBER_INFO_UPDATED) {
            type = EventType.GROUP_MEMBER_INFO_UPDATED;
        } else if (evt == MsgQEventCode.GROUP_MEMBER_INFO_LIST_UPDATED) {
            type = EventType.GROUP_MEMBER_INFO_LIST_UPDATED;
        } else if (evt == MsgQEventCode.REFRESH_CONVERSATION_MESSAGE_LIST) {
            type = EventType.REFRESH_CONVERSATION_MESSAGE_LIST;
        } else if (evt == MsgQEventCode.CHANNEL_INFO_CHANGED) {
            type = EventType.CHANNEL_INFO_CHANGED;
        } else {
            promise.resolve(false);
            return;
        }

        // The ReadableMap from JS is posted unchanged as the event data, so native listeners for
        // these types receive a bridge map, not a converted object.
        EventBus.getInstance().post(type, map);
        promise.resolve(true);
    }

    @Override
    public String getName() {
        return "LLCMsgQ";
    }
}

/*
 * Relays chat UI events from JavaScript to the SDK's listeners through SdkEventNotifier, and
 * resolves each call's Promise with true once the event has been handed on. Some calls reshape
 * their arguments first: they build a JSON string, convert a ReadableMap, build a ChatMessage, or
 * cast JS numbers, which arrive as doubles, to long. notifyUnreadMessageCount is the one call that
 * does not use SdkEventNotifier; it asks ChatMessageBroker to send the unread count instead.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.sdk.SdkEventNotifier;

public class RNNotifierWrapper extends ReactContextBaseJavaModule {
    public RNNotifierWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LLCNotifier";
    }

    @ReactMethod
    public void notifyForChatSelectCommand(String command, String appId, String data, Promise promise) {
        // The SDK receives the command as one JSON string with the keys command_str, id and
        // ext_content.
        JSONObject selectCommand = new JSONObject();
        try {
            selectCommand.put("command_str", command);
            selectCommand.put("id", appId);
            selectCommand.put("ext_content", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkEventNotifier.notifyChatSelectCommand(selectCommand.toString());
        // The promise resolves true in every case; it confirms that the call was made, not that
        // the event was handled.
        promise.resolve(true);
    }

    @ReactMethod
    public void notifyForGameShareCard(double gameId, int gameType, ReadableMap data, Promise promise) {
        try {
            SdkEventNotifier.notifyGameShareCard((long)gameId, gameType, ReactJsonConverter.toJSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        promise.resolve(true);
    }

    @ReactMethod
    public void notifyForLilithChatUIEntering(Promise promise) {
        SdkEventNotifier.notifyUIEntering();
        promise.resolve(true);
    }

    @ReactMethod
    public void notifyForLilithChatUIQuitting(Promise promise) {
        SdkEventNotifier.notifyUIQuitting();
        promise.resolve(true);
    }

    @ReactMethod
    public void notifyForLocationSelected(String data, Promise promise) {
        SdkEventNotifier.notifyLocationSelected(data);
        promise.resolve(true);
    }

    @ReactMethod
    public void notifyForOpeningCustomerService(Promise promise) {
        SdkEventNotifier.notifyOpeningCustomerService();
        promise.resolve(true);
    }

    @ReactMethod
    public void notifyForReceivingMessageAddFriendRequest(double receivedFromUserId, String receivedFromDisplayName, String receivedUserAvatar, String receivedFromMessag, double receivedAt, Promise promise) {
        SdkEventNotifier.notifyAddFriendRequest((long)receivedFromUserId, receivedFromDisplayName, receivedUserAvatar, receivedFromMessag, (long)receivedAt);
        promise.resolve(true);
    }

    @ReactMethod
    public void notifyForReceivingMessageBecomeFriend(double receivedFromUserId, String receivedFromDisplayName, String receivedUserAvatar, String receivedFromMessag, double receivedAt, Promise promise) {
        SdkEventNotifier.notifyBecomeFriend((long)receivedFromUserId, receivedFromDisplayName, receivedUserAvatar, receivedFromMessag, (long)receivedAt);
        promise.resolve(true);
    }

    @ReactMethod
    public void notifyForReceivingMessageNormal(ReadableMap data, String chatEntityId, String chatEntityName, boolean isGroup, Promise promise) {
        ChatMessage chatMessage = new ChatMessage();
        // build copies the fields from the JS map into the new ChatMessage before it is passed to
        // the listeners.
        chatMessage.build(data);
        SdkEventNotifier.notifyReceivingMessage(chatMessage, chatEntityId, chatEntityName, isGroup);
        promise.resolve(true);
    }


    @ReactMethod
    public void notifyForUnreadMessageCount(int totalCount, Promise promise) {
        // The count that JavaScript supplies is forwarded as given.
        SdkEventNotifier.notifyUnreadMessageCount(totalCount);
        promise.resolve(true);
    }

    @ReactMethod
    public void notifyUnreadMessageCount(Promise promise) {
        // Unlike notifyForUnreadMessageCount, no count comes from JavaScript here; the broker
        // sends its own count.
        ChatMessageBroker.getInstance().notifyUnreadCount();
        promise.resolve(true);
    }
}

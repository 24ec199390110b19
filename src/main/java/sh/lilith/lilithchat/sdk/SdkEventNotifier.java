/*
 * Builds a small JSON body for each UI event and hands it to SdkCallbacks.send with seq 0, which
 * adds the "type" key and passes the UTF-8 bytes to the native IM core. Three private helpers
 * shape the bodies: send puts one string under one key, sendIds adds a group id and channel type
 * only when they are not -1, and friend builds the body that friend requests and new friendships
 * share. No state is kept, so the methods may be called in any order and from any thread that
 * SdkCallbacks.send allows.
 */
package sh.lilith.lilithchat.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.pojo.ChatMessage;

/** Tells the game what happened in the chat's UI, through the native IM core as SdkCallbacks does. */
public class SdkEventNotifier {

    public static void notifyChatSelectCommand(String command) {
        // The body is {"command": command}, with "type" set to "chat_select_command" by
        // SdkCallbacks.send.
        send("chat_select_command", "command", command);
    }

    public static void notifyGameShareCard(long gameId, int gameType, JSONObject data) {
        JSONObject body = new JSONObject();
        // A failed put is only printed, and the body is still sent with whatever keys it had taken
        // so far; every builder in this class works this way.
        try {
            body.put("game_id", gameId);
            body.put("game_type", gameType);
            body.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Seq 0 marks an event the chat raises itself rather than an answer to a request from the
        // game.
        SdkCallbacks.send(0, "game_share_card", body);
    }

    public static void notifyUIEntering() {
        // ChatUiTracker calls this only when its shown flag changes from false to true, so the
        // game gets no second "ui_entering" without a "ui_quitting" in between.
        SdkCallbacks.send(0, "ui_entering", new JSONObject());
    }

    public static void notifyUIQuitting() {
        SdkCallbacks.send(0, "ui_quitting", new JSONObject());
    }

    public static void notifyLocationSelected(String data) {
        send("location_selected", "data", data);
    }

    public static void notifyOpeningCustomerService() {
        SdkCallbacks.send(0, "customer_service", new JSONObject());
    }

    public static void notifyAddFriendRequest(long fromUserId, String fromName, String fromAvatar, String message, long receivedAt) {
        // This call and notifyBecomeFriend send the same body from friend and differ only in type:
        // "friend_request" here, "became_friend" there.
        SdkCallbacks.send(0, "friend_request", friend(fromUserId, fromName, fromAvatar, message, receivedAt));
    }

    public static void notifyBecomeFriend(long fromUserId, String fromName, String fromAvatar, String message, long receivedAt) {
        SdkCallbacks.send(0, "became_friend", friend(fromUserId, fromName, fromAvatar, message, receivedAt));
    }

    public static void notifyReceivingMessage(ChatMessage message, String chatEntityId, String chatEntityName, boolean isGroup) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", message.uid);
            // The name comes from getNickname() and the content type from getMessageContentType(),
            // not from raw fields.
            body.put("name", message.getNickname());
            body.put("content", message.content);
            body.put("content_type", message.getMessageContentType());
            body.put("timestamp", message.timestamp);
            body.put("chat_entity_id", chatEntityId);
            body.put("chat_entity_name", chatEntityName);
            body.put("is_group", isGroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkCallbacks.send(0, "message", body);
    }

    public static void notifyUnreadMessageCount(int count) {
        JSONObject body = new JSONObject();
        try {
            body.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkCallbacks.send(0, "unread_count", body);
    }

    public static void notifyAllianceClicked(long groupId) {
        // A channel type of -1 keeps "channel_type" out, so the body has only "group_id".
        sendIds("alliance_clicked", groupId, -1);
    }

    public static void notifyPlaySoundEffect(String sound) {
        send("play_sound_effect", "sound", sound);
    }

    public static void notifyGiftCollectClicked() {
        // Both ids are -1, so the body holds only "type": a click with no group or channel.
        sendIds("gift_collect_clicked", -1, -1);
    }

    public static void notifyGiftCollectClicked(long groupId, int channelType) {
        // This uses the same type as the no-argument overload, and the game tells the two apart
        // only by whether "group_id" and "channel_type" are present; a real group id of -1 is
        // dropped.
        sendIds("gift_collect_clicked", groupId, channelType);
    }

    public static void notifySendGiftClicked() {
        sendIds("send_gift_clicked", -1, -1);
    }

    public static void notifySendGiftClickedInChannel(long groupId, int channelType) {
        sendIds("send_gift_clicked", groupId, channelType);
    }

    public static void notifyUserAvatarClicked(long userId) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkCallbacks.send(0, "user_avatar_clicked", body);
    }

    /** An event of a group (and channel type) of the chat; -1 leaves it out. */
    private static void sendIds(String type, long groupId, int channelType) {
        // For example, sendIds("send_gift_clicked", 42, -1) gives
        // {"group_id":42,"type":"send_gift_clicked"}.
        JSONObject body = new JSONObject();
        try {
            if (groupId != -1) {
                body.put("group_id", groupId);
            }
            if (channelType != -1) {
                body.put("channel_type", channelType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkCallbacks.send(0, type, body);
    }

    private static JSONObject friend(long fromUserId, String fromName, String fromAvatar, String message, long receivedAt) {
        JSONObject body = new JSONObject();
        try {
            body.put("uid", fromUserId);
            // org.json's put with a null value removes the key, so a null name, avatar or message
            // leaves its key out of the body.
            body.put("name", fromName);
            body.put("avatar_url", fromAvatar);
            body.put("message", message);
            body.put("received_at", receivedAt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private static void send(String type, String key, String value) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkCallbacks.send(0, type, body);
    }
}

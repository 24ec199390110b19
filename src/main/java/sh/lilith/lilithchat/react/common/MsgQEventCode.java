/*
 * Defines one integer per message-queue event, numbered 1 to 39 without gaps, plus a lookup from
 * the chat's event types to the codes that reach the UI. Code that forwards a chat event asks
 * FOR_UI for its code. A type with no entry makes get return null, so such a type has no code
 * through this map.
 */
package sh.lilith.lilithchat.react.common;

import java.util.EnumMap;
import java.util.Map;

import sh.lilith.lilithchat.core.event.ChatEvent;

/**
 * The codes of the message-queue events between the chat's native side and its JS UI (LLCConstants hands
 * them to JS as MsgQType...), and the chat's events each stands for.
 */
public class MsgQEventCode {
    /**
     * These numbers are what crosses to JS, and JS compares against the same values, so each must
     * stay unique and unchanged.
     */
    public static final int RECEIVED_CHAT_MESSAGE = 1;
    public static final int RECEIVED_CHAT_MESSAGE_LIST = 2;
    public static final int UPDATE_USER_INFO = 3;
    /**
     * Fourteen codes have no FOR_UI entry: 4, 5, 7, 9, 10, 11, 13, 19, 20, 21, 26, 30, 31 and 36.
     * No chat event type maps to any of them here.
     */
    public static final int OPEN_IMAGE_PICKER = 4;
    public static final int OPEN_CAMERA = 5;
    public static final int USER_AVATAR_UPDATED = 6;
    public static final int RECEIVED_CONVERSATION_MESSAGE = 7;
    public static final int SEND_IMAGE_DATA = 8;
    public static final int SEND_IMAGE_POST_FINISHED = 9;
    public static final int SEND_CHAT_MESSAGE_SUCCEEDED = 10;
    public static final int SEND_CHAT_MESSAGE_FAILED = 11;
    public static final int ADD_FRIEND_REQUEST = 12;
    public static final int CONTACT_LIST_CHANGED = 13;
    public static final int USER_BASIC_INFO_UPDATED = 14;
    public static final int USER_BASIC_INFO_LIST_UPDATED = 15;
    public static final int GROUP_MEMBER_INFO_UPDATED = 16;
    public static final int GROUP_MEMBER_INFO_LIST_UPDATED = 17;
    public static final int REFRESH_CONVERSATION_MESSAGE_LIST = 18;
    public static final int SEND_CHAT_MESSAGE_RESEND = 19;
    public static final int UPDATE_GROUP_UI_CONFIG = 20;
    public static final int UPDATE_CHAT_UI_CONFIG = 21;
    public static final int NETWORK_STATE_CONNECTED = 22;
    public static final int NETWORK_STATE_CONNECT_FAILED = 23;
    public static final int APPLICATION_DID_BECOME_ACTIVE = 24;
    public static final int APPLICATION_WILL_RESIGN_ACTIVE = 25;
    public static final int NETWORK_STATE_CHANGED = 26;
    public static final int IM_CONNECT_HISTORY_RECEIVED = 27;
    public static final int UI_CLOSED = 28;
    public static final int INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED = 29;
    public static final int LEAVE_GROUP = 30;
    public static final int UPDATE_FRIEND_REQUEST_TO_OTHER = 31;
    public static final int BIND_ACCOUNT_SUCCESS = 32;
    public static final int CHAT_MESSAGE_STATE_CHANGED = 33;
    public static final int SHARE_MESSAGE_COUNT_CHANGED = 34;
    public static final int UPDATE_CONFIG = 35;
    public static final int MESSAGE_PROTO_CHANGED = 36;
    public static final int DIAGNOSE_UPLOAD_PROGRESS_CHANGED = 37;
    public static final int RECEIVED_CAPTCHA_STATUS = 38;
    public static final int CHANNEL_INFO_CHANGED = 39;

    /** The chat's events that go to the JS UI, with their codes. */
    static final Map<ChatEvent.EventType, Integer> FOR_UI = new EnumMap<>(ChatEvent.EventType.class);

    static {
        // The EnumMap keeps one code per event type, so putting a type twice would overwrite its
        // first code. Iteration follows the enum's declaration order, not the order of these puts.
        FOR_UI.put(ChatEvent.EventType.RECEIVE_NEW_MESSAGE, RECEIVED_CHAT_MESSAGE);
        FOR_UI.put(ChatEvent.EventType.RECEIVE_NEW_MESSAGE_LIST, RECEIVED_CHAT_MESSAGE_LIST);
        FOR_UI.put(ChatEvent.EventType.UPDATE_USER_INFO, UPDATE_USER_INFO);
        FOR_UI.put(ChatEvent.EventType.USER_AVATAR_UPDATED, USER_AVATAR_UPDATED);
        FOR_UI.put(ChatEvent.EventType.SEND_IMAGE_DATA, SEND_IMAGE_DATA);
        // Here the names differ: a received friend request reaches the UI as ADD_FRIEND_REQUEST,
        // code 12.
        FOR_UI.put(ChatEvent.EventType.RECEIVED_NEW_FRIEND_REQUEST, ADD_FRIEND_REQUEST);
        FOR_UI.put(ChatEvent.EventType.USER_BASIC_INFO_UPDATED, USER_BASIC_INFO_UPDATED);
        FOR_UI.put(ChatEvent.EventType.USER_BASIC_INFO_LIST_UPDATED, USER_BASIC_INFO_LIST_UPDATED);
        FOR_UI.put(ChatEvent.EventType.GROUP_MEMBER_INFO_UPDATED, GROUP_MEMBER_INFO_UPDATED);
        FOR_UI.put(ChatEvent.EventType.GROUP_MEMBER_INFO_LIST_UPDATED, GROUP_MEMBER_INFO_LIST_UPDATED);
        FOR_UI.put(ChatEvent.EventType.REFRESH_CONVERSATION_MESSAGE_LIST, REFRESH_CONVERSATION_MESSAGE_LIST);
        FOR_UI.put(ChatEvent.EventType.NETWORK_STATE_CONNECTED, NETWORK_STATE_CONNECTED);
        FOR_UI.put(ChatEvent.EventType.NETWORK_STATE_CONNECT_FAILED, NETWORK_STATE_CONNECT_FAILED);
        // The chat's APP_ event types become the APPLICATION_ codes 24 and 25.
        FOR_UI.put(ChatEvent.EventType.APP_DID_BECOME_ACTIVE, APPLICATION_DID_BECOME_ACTIVE);
        FOR_UI.put(ChatEvent.EventType.APP_WILL_RESIGN_ACTIVE, APPLICATION_WILL_RESIGN_ACTIVE);
        // IM_CONNECT_HISTORY goes out as IM_CONNECT_HISTORY_RECEIVED, code 27.
        FOR_UI.put(ChatEvent.EventType.IM_CONNECT_HISTORY, IM_CONNECT_HISTORY_RECEIVED);
        FOR_UI.put(ChatEvent.EventType.UI_CLOSED, UI_CLOSED);
        FOR_UI.put(ChatEvent.EventType.INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED, INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED);
        FOR_UI.put(ChatEvent.EventType.BIND_ACCOUNT_SUCCESS, BIND_ACCOUNT_SUCCESS);
        FOR_UI.put(ChatEvent.EventType.CHAT_MSG_STATE_CHANGED, CHAT_MESSAGE_STATE_CHANGED);
        FOR_UI.put(ChatEvent.EventType.SHARE_MSG_COUNT_CHANGED, SHARE_MESSAGE_COUNT_CHANGED);
        FOR_UI.put(ChatEvent.EventType.UPDATE_CONFIG, UPDATE_CONFIG);
        FOR_UI.put(ChatEvent.EventType.RECEIVED_CAPTCHA_STATUS, RECEIVED_CAPTCHA_STATUS);
        FOR_UI.put(ChatEvent.EventType.CHANNEL_INFO_CHANGED, CHANNEL_INFO_CHANGED);
        // This entry is put last, after codes 38 and 39, though its code is 37; the order of these
        // puts changes nothing.
        FOR_UI.put(ChatEvent.EventType.DIAGNOSE_UPLOAD_PROGRESS_CHANGED, DIAGNOSE_UPLOAD_PROGRESS_CHANGED);
    }
}

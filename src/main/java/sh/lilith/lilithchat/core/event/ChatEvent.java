/*
 * Carries one event of the chat from its sender to its receivers. All three fields are final and
 * set only by the constructor, so an event cannot be altered after it is built. data is typed
 * Object, so receivers must cast it to whatever the event type carries.
 */
package sh.lilith.lilithchat.core.event;

/** One event of the chat: its type, its data, and whom it is meant for (an activity or a listener; null: any). */
public class ChatEvent {
    public final EventType type;
    /**
     * May be null; nothing here checks that data matches type.
     */
    public final Object data;
    public final Object activity;

    public ChatEvent(EventType type, Object data, Object activity) {
        this.type = type;
        this.data = data;
        this.activity = activity;
    }

    /**
     * The kinds of event; receivers tell events apart by this value. The declaration order fixes
     * each constant's ordinal, so inserting a constant shifts the ordinals of all those after it,
     * which matters wherever ordinals are stored or compared.
     */
    public enum EventType {
        USER_SESSION_INITIALIZED,
        RECEIVED_NEW_FRIEND_REQUEST,
        CHAT_MSG_STATE_CHANGED,
        SHARE_MSG_COUNT_CHANGED,
        UPDATE_USER_INFO,
        USER_AVATAR_UPDATED,
        IM_CONNECT_HISTORY,
        UPDATE_CONFIG,
        NETWORK_STATE_CONNECTED,
        NETWORK_STATE_CONNECT_FAILED,
        REQUEST_PERMISSION_CALLBACK,
        ACTIVITY_RESULT_CALLBACK,
        MSG_CONTENT_UPDATED,
        RECEIVE_NEW_MESSAGE_LIST,
        REFRESH_CONVERSATION_MESSAGE_LIST,
        COMMON_MESSAGE_RECEIVED,
        EXTERNAL_INTENT,
        BIND_ACCOUNT_SUCCESS,
        SEND_IMAGE_DATA,
        UI_CLOSED,
        UI_NAVIGATE,
        UI_BACK_PRESSED,
        UI_ROOT_VIEW_MEASURED,
        UI_EDGE_INSETS_CHANGED,
        SCREEN_STATE_CHANGED,
        APP_DID_BECOME_ACTIVE,
        APP_WILL_RESIGN_ACTIVE,
        RN_OPEN_CAMERA,
        RN_OPEN_IMAGE_PICKER,
        RN_CALL_CLOSE_UI,
        RN_WRITE_STORAGE,
        RECEIVE_NEW_MESSAGE,
        USER_BASIC_INFO_UPDATED,
        USER_BASIC_INFO_LIST_UPDATED,
        GROUP_MEMBER_INFO_UPDATED,
        GROUP_MEMBER_INFO_LIST_UPDATED,
        CHANNEL_INFO_CHANGED,
        INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED,
        RECEIVED_CAPTCHA_STATUS,
        DIAGNOSE_UPLOAD_PROGRESS_CHANGED
    }
}

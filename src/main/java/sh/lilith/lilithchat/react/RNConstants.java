/*
 * Exports the chat code's numeric codes and server API paths to JavaScript as one flat React
 * Native constants table under the module name LLCConstants. Each private builder returns a fresh
 * map for one family of constants, and getConstants merges them all into a single map, so JS reads
 * every value by its key alone. Most values are literals here, while unread-count and
 * message-queue codes are read from UnreadCount and MsgQEventCode so Java and JS share one source
 * for them.
 */
package sh.lilith.lilithchat.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.HashMap;
import java.util.Map;

import sh.lilith.lilithchat.pojo.UnreadCount;
import sh.lilith.lilithchat.react.common.MsgQEventCode;

public class RNConstants extends ReactContextBaseJavaModule {


    /**
     * The states run from 256 to 1536 in steps of 256, all inside the mask 3840 (0xF00), so value
     * & 3840 leaves only the state bits; e.g. 1280 & 3840 = 1280, which is Read.
     */
    private Map<String, Integer> chatMessageState() {
        Map<String, Integer> chatMessageStateMap = new HashMap<>();
        chatMessageStateMap.put("kChatMessageStateMask", 3840);
        chatMessageStateMap.put("ChatMessageStateSending", 256);
        chatMessageStateMap.put("ChatMessageStateSent", 512);
        chatMessageStateMap.put("ChatMessageStateSendFailed", 768);
        chatMessageStateMap.put("ChatMessageStateUnread", 1024);
        chatMessageStateMap.put("ChatMessageStateRead", 1280);
        chatMessageStateMap.put("ChatMessageStateReceiveFailed", 1536);
        return chatMessageStateMap;
    }

    /**
     * Content types fit in the low byte picked out by the mask 255, apart from the state bits;
     * e.g. (1024 | 3) & 255 = 3, Picture, while (1024 | 3) & 3840 = 1024, Unread.
     */
    private Map<String, Integer> chatMessageContentType() {
        Map<String, Integer> messageContentTypeMap = new HashMap<>();
        messageContentTypeMap.put("ChatMessageContentTypeMask", 255);
        messageContentTypeMap.put("ChatMessageContentTypeText", 1);
        messageContentTypeMap.put("ChatMessageContentTypeVoice", 2);
        messageContentTypeMap.put("ChatMessageContentTypePicture", 3);
        messageContentTypeMap.put("ChatMessageContentTypeRichText", 4);
        messageContentTypeMap.put("ChatMessageContentTypeTextNotification", 5);
        messageContentTypeMap.put("ChatMessageContentTypeEmotion", 6);
        messageContentTypeMap.put("ChatMessageContentTypeExtEmotion", 7);
        messageContentTypeMap.put("ChatMessageContentTypeCustomEmotion", 11);
        messageContentTypeMap.put("ChatMessageContentTypeSharedLocation", 8);
        messageContentTypeMap.put("ChatMessageContentTypeBattleVideo", 9);
        messageContentTypeMap.put("ChatMessageContentTypeShareGameCard", 10);
        // Max carries the same value, 11, as CustomEmotion, the largest type listed; the puts are
        // not in numeric order.
        messageContentTypeMap.put("ChatMessageContentTypeMax", 11);
        return messageContentTypeMap;
    }

    /**
     * NotSet is -1, so it stays apart from the three real settings, 0 to 2.
     */
    private Map<String, Integer> conversationMessageRecvMsgSetting() {
        Map<String, Integer> conversationMessageRecvMsgSettingMap = new HashMap<>();
        conversationMessageRecvMsgSettingMap.put("ConversationMessageRecvMsgSettingNotSet", -1);
        conversationMessageRecvMsgSettingMap.put("ConversationMessageRecvMsgSettingReceiveAndNotify", 0);
        conversationMessageRecvMsgSettingMap.put("ConversationMessageRecvMsgSettingReceiveButNoNotify", 1);
        conversationMessageRecvMsgSettingMap.put("ConversationMessageRecvMsgSettingBlockMessage", 2);
        return conversationMessageRecvMsgSettingMap;
    }

    /**
     * The value comes from the UnreadCount enum rather than a literal, so JS and Java use the same
     * number for a new friend request.
     */
    private Map<String, Integer> unreadCountType() {
        Map<String, Integer> unreadCountTypeMap = new HashMap<>();
        unreadCountTypeMap.put("UnreadCountTypeNewFriendRequest", UnreadCount.UnreadCountType.NEW_FRIEND_REQUEST.getValue());
        return unreadCountTypeMap;
    }

    /**
     * Conversation kinds are numbered 1 to 6, with no entry for 0.
     */
    private Map<String, Integer> msgType() {
        Map<String, Integer> msgTypeMap = new HashMap<>();
        msgTypeMap.put("MsgTypeGroupChat", 1);
        msgTypeMap.put("MsgTypeFriendChat", 2);
        msgTypeMap.put("MsgTypePublicAccount", 3);
        msgTypeMap.put("MsgTypeRoomChat", 4);
        msgTypeMap.put("MsgTypeCustomGroupChat", 5);
        msgTypeMap.put("MsgTypeBotChat", 6);
        return msgTypeMap;
    }

    /**
     * Add-contact sources are numbered 1 to 5, with no entry for 0.
     */
    private Map<String, Integer> addContactRequestSource() {
        Map<String, Integer> map = new HashMap<>();
        map.put("AddContactRequestSourceGame", 1);
        map.put("AddContactRequestSourceSearch", 2);
        map.put("AddContactRequestSourceGuild", 3);
        map.put("AddContactRequestSourceChat", 4);
        map.put("AddContactRequestSourceGameGuild", 5);
        return map;
    }

    /**
     * Server endpoint paths, each relative and starting with /whmp/; the host is not part of these
     * strings, so the caller must join them to a base address before a request.
     */
    private Map<String, String> apiUrl() {
        Map<String, String> apiUrlMap = new HashMap<>();
        apiUrlMap.put("ApiURLConfigGet", "/whmp/config.get");
        apiUrlMap.put("ApiURLChatList", "/whmp/user.getChatList");
        apiUrlMap.put("ApiURLUserSearch", "/whmp/user.search");
        apiUrlMap.put("ApiURLFriendSendRequest", "/whmp/friend.sendRequest");
        apiUrlMap.put("ApiURLFriendAcceptRequest", "/whmp/friend.acceptRequest");
        apiUrlMap.put("ApiURLFriendDelete", "/whmp/friend.delete");
        apiUrlMap.put("ApiURLGameUsers", "/whmp/game.users");
        apiUrlMap.put("ApiURLUserAvailableSearch", "/whmp/user.availableSearch");
        apiUrlMap.put("ApiURLGroupMemberList", "/whmp/group.members");
        apiUrlMap.put("ApiURLGetUploadToken", "/whmp/misc.getOSSToken");
        apiUrlMap.put("ApiURLTranslate", "/whmp/translate.getText");
        apiUrlMap.put("ApiURLGroupUpdateSetting", "/whmp/group.updateSetting");
        apiUrlMap.put("ApiURLUserUpdateSetting", "/whmp/user.updateSetting");
        apiUrlMap.put("ApiURLUserSetConfig", "/whmp/user.setConfig");
        apiUrlMap.put("ApiURLUserFriendSetting", "/whmp/user.friendSetting");
        apiUrlMap.put("ApiURLUserSetAvatar", "/whmp/user.setAvatar");
        apiUrlMap.put("ApiURLDiscardConversation", "/whmp/user.discardConversation");
        apiUrlMap.put("ApiURLMutiBasicInfo", "/whmp/multiinfo.basicInfo");
        apiUrlMap.put("ApiURLPersonalPageBasicInfo", "/whmp/personalPage.basicInfo");
        apiUrlMap.put("ApiURLUserPersonalPageRoc", "/whmp/user.personalPageRoc");
        apiUrlMap.put("ApiURLPipeline", "/whmp/pipeline");
        apiUrlMap.put("ApiURLGroupInfoBasic", "/whmp/group.basicInfo");
        apiUrlMap.put("ApiURLUserInfoBasic", "/whmp/user.basicInfo");
        apiUrlMap.put("ApiURLUserPublicAccountInfoBasic", "/whmp/misc.paBasicInfo");
        apiUrlMap.put("ApiURLContactList", "/whmp/friend.list");
        apiUrlMap.put("ApiURLBlacklist", "/whmp/blacklist.list");
        apiUrlMap.put("ApiURLBlacklistAdd", "/whmp/blacklist.add");
        apiUrlMap.put("ApiURLBlacklistRemove", "/whmp/blacklist.remove");
        apiUrlMap.put("ApiURLBlacklistIsAdded", "/whmp/blacklist.isAdded");
        apiUrlMap.put("ApiURLReportMessage", "/whmp/report.message");
        apiUrlMap.put("ApiURLAtAllConfig", "/whmp/atall.config");

        // channel 接口，群房间设置
        apiUrlMap.put("ApiURLChannelCreate", "/whmp/channel.create");
        apiUrlMap.put("ApiURLChannelInfoUpdate", "/whmp/channel.infoUpdate");
        apiUrlMap.put("ApiURLChannelInfo", "/whmp/channel.info");
        apiUrlMap.put("ApiURLChannelList", "/whmp/channel.list");
        apiUrlMap.put("ApiURLChannelMemAdd", "/whmp/channel.memAdd");
        apiUrlMap.put("ApiURLChannelMemList", "/whmp/channel.memList");
        apiUrlMap.put("ApiURLChannelMemPrivList", "/whmp/channel.memPrivList");
        apiUrlMap.put("ApiURLChannelMemPrivUpdate", "/whmp/channel.memPrivUpdate");
        apiUrlMap.put("ApiURLChannelMemRemove", "/whmp/channel.memRemove");
        apiUrlMap.put("ApiURLChannelMemSettingList", "/whmp/channel.memSettingList");
        apiUrlMap.put("ApiURLChannelMemSettingUpdate", "/whmp/channel.memSettingUpdate");
        apiUrlMap.put("ApiURLChannelQuit", "/whmp/channel.quit");
        apiUrlMap.put("ApiURLChannelSettingList", "/whmp/channel.settingList");
        apiUrlMap.put("ApiURLChannelSettingUpdate", "/whmp/channel.settingUpdate");

        // These last three paths follow the channel group but are not channel calls; their order
        // has no effect because the result is a HashMap.
        apiUrlMap.put("ApiURLGroupMemberInfo", "/whmp/group.memberInfo");

        apiUrlMap.put("ApiURLCheckUploadPic", "/whmp/misc.checkUploadPic");

        apiUrlMap.put("ApiURLFriendRejectRequest", "/whmp/friend.rejectRequest");

        return apiUrlMap;
    }

    /**
     * Maps JS-facing event names to the integer codes in MsgQEventCode, so both sides name a
     * message-queue event through one constant. A new event code becomes readable by name in JS
     * only after a line is added here.
     */
    private Map<String, Integer> msgQ() {
        Map<String, Integer> msgQMap = new HashMap<>();
        msgQMap.put("MsgQTypeReceivedChatMessage", MsgQEventCode.RECEIVED_CHAT_MESSAGE);
        msgQMap.put("MsgQTypeReceivedChatMessageList", MsgQEventCode.RECEIVED_CHAT_MESSAGE_LIST);
        msgQMap.put("MsgQTypeUpdateUserInfo", MsgQEventCode.UPDATE_USER_INFO);
        msgQMap.put("MsgQTypeOpenImagePicker", MsgQEventCode.OPEN_IMAGE_PICKER);
        msgQMap.put("MsgQTypeOpenCamera", MsgQEventCode.OPEN_CAMERA);
        msgQMap.put("MsgQTypeUserAvatarUpdated", MsgQEventCode.USER_AVATAR_UPDATED);
        msgQMap.put("MsgQTypeReceivedConversationMessage", MsgQEventCode.RECEIVED_CONVERSATION_MESSAGE);
        msgQMap.put("MsgQTypeSendImageData", MsgQEventCode.SEND_IMAGE_DATA);
        msgQMap.put("MsgQTypeSendImagePostFinished", MsgQEventCode.SEND_IMAGE_POST_FINISHED);
        msgQMap.put("MsgQTypeSendChatMessageSucceeded", MsgQEventCode.SEND_CHAT_MESSAGE_SUCCEEDED);
        msgQMap.put("MsgQTypeSendChatMessageFailed", MsgQEventCode.SEND_CHAT_MESSAGE_FAILED);
        msgQMap.put("MsgQTypeAddFriendRequest", MsgQEventCode.ADD_FRIEND_REQUEST);
        msgQMap.put("MsgQTypeContactListChanged", MsgQEventCode.CONTACT_LIST_CHANGED);
        msgQMap.put("MsgQTypeUserBasicInfoUpdated", MsgQEventCode.USER_BASIC_INFO_UPDATED);
        msgQMap.put("MsgQTypeUserBasicInfoListUpdated", MsgQEventCode.USER_BASIC_INFO_LIST_UPDATED);
        msgQMap.put("MsgQTypeGroupMemberInfoUpdated", MsgQEventCode.GROUP_MEMBER_INFO_UPDATED);
        msgQMap.put("MsgQTypeGroupMemberInfoListUpdated", MsgQEventCode.GROUP_MEMBER_INFO_LIST_UPDATED);
        msgQMap.put("MsgQTypeRefreshConversationMessageList", MsgQEventCode.REFRESH_CONVERSATION_MESSAGE_LIST);
        msgQMap.put("MsgQTypeSendChatMessageResend", MsgQEventCode.SEND_CHAT_MESSAGE_RESEND);
        msgQMap.put("MsgQTypeUpdateGroupUIConfig", MsgQEventCode.UPDATE_GROUP_UI_CONFIG);
        msgQMap.put("MsgQTypeUpdateChatUIConfig", MsgQEventCode.UPDATE_CHAT_UI_CONFIG);
        msgQMap.put("MsgQTypeNetworkStateConnected", MsgQEventCode.NETWORK_STATE_CONNECTED);
        msgQMap.put("MsgQTypeNetworkStateConnectFailed", MsgQEventCode.NETWORK_STATE_CONNECT_FAILED);
        msgQMap.put("MsgQTypeApplicationDidBecomeActive", MsgQEventCode.APPLICATION_DID_BECOME_ACTIVE);
        msgQMap.put("MsgQTypeApplicationWillResignActive", MsgQEventCode.APPLICATION_WILL_RESIGN_ACTIVE);
        msgQMap.put("MsgQTypeNetworkStateChanged", MsgQEventCode.NETWORK_STATE_CHANGED);
        msgQMap.put("MsgQTypeIMConnectHistoryReceived", MsgQEventCode.IM_CONNECT_HISTORY_RECEIVED);
        msgQMap.put("MsgQTypeUIClosed", MsgQEventCode.UI_CLOSED);
        msgQMap.put("MsgQTypeInputDialogKeyboardHeightChanged", MsgQEventCode.INPUT_DIALOG_KEYBOARD_HEIGHT_CHANGED);
        msgQMap.put("MsgQTypeLeaveGroup", MsgQEventCode.LEAVE_GROUP);
        msgQMap.put("MsgQTypeUpdateFriendRequestToOther", MsgQEventCode.UPDATE_FRIEND_REQUEST_TO_OTHER);
        msgQMap.put("MsgQTypeBindAccountSuccess", MsgQEventCode.BIND_ACCOUNT_SUCCESS);
        msgQMap.put("MsgQTypeChatMessageStateChanged", MsgQEventCode.CHAT_MESSAGE_STATE_CHANGED);
        msgQMap.put("MsgQTypeShareMessageCountChanged", MsgQEventCode.SHARE_MESSAGE_COUNT_CHANGED);
        msgQMap.put("MsgQTypeUpdateConfig", MsgQEventCode.UPDATE_CONFIG);
        msgQMap.put("MsgQTypeMessageProtoChanged", MsgQEventCode.MESSAGE_PROTO_CHANGED);
        msgQMap.put("MsgQTypeDiagnoseUploadProgressChanged", MsgQEventCode.DIAGNOSE_UPLOAD_PROGRESS_CHANGED);
        msgQMap.put("MsgQTypeReceivedCaptchaStatus", MsgQEventCode.RECEIVED_CAPTCHA_STATUS);
        msgQMap.put("MsgQTypeChannelInfoChanged", MsgQEventCode.CHANNEL_INFO_CHANGED);
        return msgQMap;
    }

    /**
     * Index flags and combined index flags share values: Specified is 1 and Head is 2 in both
     * sets, and the combined set adds Tail as 0.
     */
    private Map<String, Integer> chatMessageIndex() {
        Map<String, Integer> chatMessageIndexMap = new HashMap<>();
        chatMessageIndexMap.put("IndexFlagSpecified", 1);
        chatMessageIndexMap.put("IndexFlagHead", 2);
        chatMessageIndexMap.put("IndexCombinedFlagSpecified", 1);
        chatMessageIndexMap.put("IndexCombinedFlagHead", 2);
        chatMessageIndexMap.put("IndexCombinedFlagTail", 0);
        return chatMessageIndexMap;
    }

    /**
     * Held as Double because the two nonzero values exceed the int range (5.6e14 is 2^49 and
     * 1.1e15 is 2^50); both are below 2^53, so a JS number holds them exactly.
     */
    private Map<String, Double> chatMessageIndexType() {
        Map<String, Double> chatMessageIndexTypeMap = new HashMap<>();
        chatMessageIndexTypeMap.put("IndexTypeSequentialValue", 0.0);
        chatMessageIndexTypeMap.put("IndexTypeNoneValue", 5.62949953421312E14);
        chatMessageIndexTypeMap.put("IndexTypeMsgIdValue", 1.125899906842624E15);
        return chatMessageIndexTypeMap;
    }

    /**
     * The two range flags are distinct bits, 1 and 2, so both can be set together as 3.
     */
    private Map<String, Integer> chatMessageRange() {
        Map<String, Integer> chatMessageRangeMap = new HashMap<>();
        chatMessageRangeMap.put("RangeFlagCountSpecified", 1);
        chatMessageRangeMap.put("RangeFlagPreserveHeadWhenOverLimit", 2);
        return chatMessageRangeMap;
    }

    /**
     * Trigger targets are numbered 0 to 10; ShareItem 10 is put before Gift 9, which changes
     * nothing in a HashMap.
     */
    private Map<String, Integer> captchaTriggerTargetType() {
        Map<String, Integer> captchaTriggerTargetTypeMap = new HashMap<>();
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeNone", 0);
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeVoice", 1);
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeEmotion", 2);
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeEmotionItem", 3);
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeExtension", 4);
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeSubmit", 5);
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeInput", 6);
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeCamera", 7);
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeAlbum", 8);
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeShareItem", 10);
        captchaTriggerTargetTypeMap.put("CaptchaTriggerTargetTypeGift", 9);
        return captchaTriggerTargetTypeMap;
    }

    /**
     * The base class keeps the application's React context given here.
     */
    public RNConstants(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Builds the whole table anew on each call from the private builders; nothing is cached
     * between calls.
     */
    @Override
    public Map<String, Object> getConstants()
    {
        // Value types are mixed, with String for paths, Integer for most codes and Double for
        // index types, so the map holds Object.
        Map<String, Object> map = new HashMap<>();
        // putAll merges the groups into one flat map. The key prefixes keep the groups apart, but
        // a key repeated in a later group would replace the earlier value, because later puts win.
        map.putAll(apiUrl());
        map.putAll(msgType());
        map.putAll(unreadCountType());
        map.putAll(conversationMessageRecvMsgSetting());
        map.putAll(chatMessageContentType());
        map.putAll(chatMessageState());
        map.putAll(msgQ());
        map.putAll(chatMessageIndex());
        map.putAll(chatMessageIndexType());
        map.putAll(chatMessageRange());
        map.putAll(captchaTriggerTargetType());
        return map;
    }

    /**
     * JS reaches the table under this name, e.g. NativeModules.LLCConstants.MsgTypeFriendChat
     * gives 2.
     */
    @Override
    public String getName() {
        return "LLCConstants";
    }
}

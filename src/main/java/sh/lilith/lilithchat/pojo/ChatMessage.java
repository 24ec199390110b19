package sh.lilith.lilithchat.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.common.db.UserBasicInfoDAO;
import sh.lilith.lilithchat.im.storage.ChatMessageStorageManagerCompat;
import sh.lilith.lilithchat.im.storage.IChatMessageIndex;
import sh.lilith.lilithchat.im.storage.MessageComparable;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.lib.emotion.EmotionManager;
import sh.lilith.lilithchat.lib.util.JsonUtils;
import sh.lilith.lilithchat.react.WritableMapConvertible;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.sdk.LocalizedStrings;
import sh.lilith.lilithchat.sdk.SdkConfig;

public class ChatMessage implements Cloneable, WritableMapConvertible, Parcelable, MessageComparable<ChatMessage> {

    // 消息记录标志bit-map
    // 0-7 bit: MessageType
    // 8-11 bit: MessageState
    // 12 bit: OWNER flag
    // 13 bit: message content available flag
    // 14 bit: ext content available flag
    // 15 bit: extra state flag
    // 16 bit: message position flag(head)
    // 17 bit: message position flag(tail)
    // 18 bit: message reaches loaded storage head flag

    public static final int MSG_POSITION_FLAG_HEAD = 0x1;
    public static final int MSG_POSITION_FLAG_TAIL = 0x2;

    public final static int FLAG_TYPE_TEXT = 1;
    public final static int FLAG_TYPE_VOICE = 2;
    public final static int FLAG_TYPE_PICTURE = 3;
    public final static int FLAG_TYPE_RICH_TEXT = 4;
    public final static int FLAG_TYPE_TEXT_NOTIFICATION = 5;
    // 自定义表情
    public final static int FLAG_TYPE_EMOTION = 6;
    // 第三方表情
    public final static int FLAG_TYPE_EXT_EMOTION = 7;
    public final static int FLAG_TYPE_SHARED_LOCATION = 8;
    public final static int FLAG_TYPE_BATTLE_VIDEO = 9;
    public final static int FLAG_TYPE_GAME_SHARE_CARD = 10;
    public final static int FLAG_TYPE_CUSTOM_EMOTION = 11;

    public final static int FLAG_TYPE_MAX = FLAG_TYPE_CUSTOM_EMOTION;
    public final static int FLAG_TYPE_MASK = 0xFF;

    public final static int FLAG_EXTRA_STATE = 0x1 << 15;
    public final static int FLAG_POSITION_HEAD  = 0x1 << 16;
    public final static int FLAG_POSITION_TAIL  = 0x1 << 17;
    public final static int FLAG_REACH_HEAD     = 0x1 << 18;

    public final static int FLAG_HAS_CONTENT = 0x1 << 13;
    public final static int FLAG_HAS_EXT_CONTENT = 0x1 << 14;

    public final static int FLAG_STATE_MASK = (0xF << 8);
    public final static int FLAG_STATE_SENDING = (0x1 << 8);
    public final static int FLAG_STATE_SENT = (0x1 << 9);
    public final static int FLAG_STATE_UNREAD = (0x1 << 10);
    public final static int FLAG_STATE_READ = (FLAG_STATE_UNREAD | FLAG_STATE_SENDING);
    public final static int FLAG_STATE_SEND_FAILED = (FLAG_STATE_SENT | FLAG_STATE_SENDING);
    public final static int FLAG_STATE_RECEIVE_FAILED = (FLAG_STATE_UNREAD | FLAG_STATE_SENT);

    public final static int FLAG_OWNER_FLAG = (0x1 << 12);

    // 消息通道的类型
    public final static int MSG_TYPE_GROUP_CHAT = 1;
    public final static int MSG_TYPE_FRIEND_CHAT = 2;
    public final static int MSG_TYPE_PUBLIC_ACCOUNT = 3;
    public final static int MSG_TYPE_ROOM_CHAT = 4;
    // 自定义群消息
    public final static int MSG_TYPE_CUSTOM_GROUP_CHAT = 5;
    // 聊天机器人
    public final static int MSG_TYPE_BOT_CHAT = 6;

    // 消息目标类型
    public final static int MSG_TARGET_TYPE_USER = 1;
    public final static int MSG_TARGET_TYPE_SPACE = 2;

    public static long getChannelIdForMessage(ChatMessage msg) {
        if(msg == null) {
            return 0;
        }

        return (msg.msgType == MSG_TYPE_FRIEND_CHAT) ? (msg.getOwnerFlag() ? msg.targetId : msg.uid) : msg.targetId;
    }

    public static boolean isTargetTypeUser(int type) {
        return (type == MSG_TYPE_FRIEND_CHAT || type == MSG_TYPE_BOT_CHAT);
    }

    public static boolean isTargetTypeSpace(int type) {
        return (type == MSG_TYPE_GROUP_CHAT || type == MSG_TYPE_ROOM_CHAT || type == MSG_TYPE_CUSTOM_GROUP_CHAT);
    }

    public static boolean isGroupOrRoomType(int type) {
        return (type == MSG_TYPE_ROOM_CHAT || type == MSG_TYPE_GROUP_CHAT);
    }

    public static final int URL_MESSAGE_CONTENT_LENGTH = 500;

    public static void addPaddingsToMessageContent(ChatMessage msg, int limitedLength) {
        try {
            byte[] subtitleContents = msg.content.getBytes("utf-8");
            if (subtitleContents.length < limitedLength) {
                StringBuilder builder = new StringBuilder(msg.content);
                int paddingCount = limitedLength - subtitleContents.length;
                for (int i = 0; i < paddingCount; i++) {
                    builder.append('\0');
                }
                msg.content = builder.toString();
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    public static void removePaddingsFromMessageContent(ChatMessage msg) {
        int index = msg.content.indexOf(0);
        if (index != -1) {
            msg.content = msg.content.substring(0, index);
        }
    }

    private long messageIndex = -1;
    private long tmpMessageIndex = -1;

    public long uid;
    public long targetId;
    private String cachedNickname;
    private String cachedAvatarUrl;
    public String title;
    public String nickname;
    public String content;
    public JSONObject extContent;
    public String extJson;
    public String avatarUrl;
    public long timestamp;
    public int msgType;
    public int from;
    private long flags;
    public long curUID; // 当前用户id
    public Object tag;
    public long serverMsgId = -1;
    public boolean showOrigin = false;
    public boolean hasSensitiveText = false;

    public static final String TEXT_MESSAGE_TRANSLATION_STATE_KEY = "translation_state";
    public static final int TEXT_MESSAGE_TRANSLATION_STATE_NOT_TRANSLATED = 0;
    public static final int TEXT_MESSAGE_TRANSLATION_STATE_TRANSLATING = 1;
    public static final int TEXT_MESSAGE_TRANSLATION_STATE_TRANSLATED = 2;

    public void setMessageIndex(IChatMessageIndex index) {
        if(index == null)
            return;

        messageIndex = index.getIndexValue();
    }

    public IChatMessageIndex getMessageIndex() {
        return ChatMessageStorageManagerCompat.getInstance().getIndexFactory().createFlaggedIndex(messageIndex, 1, 0);
    }

    public void setTmpMessageIndex(IChatMessageIndex index) {
        if(index == null)
            return;

        tmpMessageIndex = index.getIndexValue();
    }

    public IChatMessageIndex getTmpMessageIndex() {
        return ChatMessageStorageManagerCompat.getInstance().getIndexFactory().createFlaggedIndex(tmpMessageIndex, 1, 0);
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }

    public long getFlags() {
        return flags;
    }

    public int getMessageContentType() {
        return (int)(flags & 0xFF);
    }

    public void setMessageContentType(int type) {
        flags =(flags | 0xFF) ^ 0xFF;
        flags |= type;
    }

    public boolean hasContent() { return (flags & FLAG_HAS_CONTENT) > 0; }

    public void setHasContent(boolean hasContent) {
        if (hasContent) {
            flags |= FLAG_HAS_CONTENT;
        } else {
            flags = flags | FLAG_HAS_CONTENT;
            flags ^= FLAG_HAS_CONTENT;
        }
    }

    public boolean hasExtContent() {
        return (flags & FLAG_HAS_EXT_CONTENT) > 0;
    }

    public void setHasExtContent(boolean hasExtContent) {
        if (hasExtContent) {
            flags |= FLAG_HAS_EXT_CONTENT;
        } else {
            flags = flags | FLAG_HAS_EXT_CONTENT;
            flags ^= FLAG_HAS_EXT_CONTENT;
        }
    }

    public int getMessageState() {
        return (int)(flags & 0xF00);
    }

    public void setMessageState(int state) {
        flags = (flags | 0xF00) ^ 0xF00;
        flags |= state;
    }

    public boolean getOwnerFlag() {
        return (flags & FLAG_OWNER_FLAG) > 0;
    }

    public boolean reachesHead() {
        return  ( flags & FLAG_REACH_HEAD) == FLAG_REACH_HEAD;
    }

    public boolean isPositionHead() {
        return  ( flags & FLAG_POSITION_HEAD) == FLAG_POSITION_HEAD;
    }
    public void setPositionIsHead(boolean isHead) {
        if (isHead) {
            flags |= FLAG_POSITION_HEAD;
        } else {
            flags = flags | FLAG_POSITION_HEAD;
            flags ^= FLAG_POSITION_HEAD;
        }
    }

    public boolean isPositionTail() {
        return ( flags & FLAG_POSITION_TAIL) == FLAG_POSITION_TAIL;
    }
    public void setPositionIsTail(boolean isTail) {
        if (isTail) {
            flags |= FLAG_POSITION_TAIL;
        } else {
            flags = flags | FLAG_POSITION_TAIL;
            flags ^= FLAG_POSITION_TAIL;
        }
    }

    public void setReachesHead(boolean reachedHead) {
        if (reachedHead) {
            flags |= FLAG_REACH_HEAD;
        } else {
            flags = flags | FLAG_REACH_HEAD;
            flags ^= FLAG_REACH_HEAD;
        }
    }

    public void setOwnerFlag(boolean isOwner) {
        if (isOwner) {
            flags |= FLAG_OWNER_FLAG;
        } else {
            flags = flags | FLAG_OWNER_FLAG;
            flags ^= FLAG_OWNER_FLAG;
        }
    }

    // 扩展状态 True 开  False 关
    public boolean isExtraStateSet() { return (flags & FLAG_EXTRA_STATE) > 0; }

    public void setExtraState(boolean isSet) {
        if (isSet) {
            flags |= FLAG_EXTRA_STATE;
        } else {
            flags = flags | FLAG_EXTRA_STATE;
            flags ^= FLAG_EXTRA_STATE;
        }
    }

    public boolean isMessageContentTypeValid() {
        int contentType = getMessageContentType();
        if(contentType < FLAG_TYPE_TEXT || contentType > FLAG_TYPE_MAX) {
            return false;
        }

        return true;
    }

    // 构建消息发送同时的本地消息
    public static ChatMessage makeSentChatMessage(MsgStorageKey key, long senderID, int messageType, String msgContent, JSONObject msgExt) {
        UserInfo userProfile = AccountManager.getInstance().getCurrentUser();
        ChatMessage message = new ChatMessage();
        message.msgType = key.msgType;
        message.targetId =  key.targetId;
        message.uid = senderID;
        message.avatarUrl = userProfile.avatarUrl;
        message.nickname = userProfile.nickname;
        message.content = msgContent;

        JSONObject tempExtContent = msgExt == null ? new JSONObject() : msgExt;
        try {
            tempExtContent.put("chat_ext_user_nickname", userProfile.nickname);
            tempExtContent.put("chat_ext_vip_level", userProfile.vipLevel);
            if (null != userProfile.guild) {// 可能为空
                tempExtContent.putOpt("chat_ext_guild_name", userProfile.guild.name);
                tempExtContent.putOpt("chat_ext_guild_abbr_name", userProfile.guild.abbrName);
                tempExtContent.put("chat_ext_user_guild", userProfile.guild.toJson());
            }
            tempExtContent.put("chat_ext_user_avatar", userProfile.avatarUrl);
            tempExtContent.put("chat_ext_user_avatar_frame", userProfile.avatarFrame);
            tempExtContent.put("chat_ext_user_badge_url", userProfile.badgeUrl);
            if (null != userProfile.bubbleConfigs) {
                tempExtContent.put("chat_ext_bubble_configs", userProfile.bubbleConfigs.toJson());
            }
            tempExtContent.put("chat_ext_user_subtitle", userProfile.subtitle);
        } catch (Exception e) {
        }
        message.extContent = tempExtContent;
        message.timestamp = System.currentTimeMillis(); // 这里以本地时间为基准
        message.setMessageState(FLAG_STATE_SENDING);
        message.setOwnerFlag(true);
        message.setMessageContentType(messageType);
        message.curUID = senderID;
        message.setHasContent(msgContent != null);
        message.setHasExtContent(true);//总是有的
        return message;
    }

    // 构建接收的消息
    public static ChatMessage makeReceivedChatMessage(long userID, JSONObject jsonObject) {
        ChatMessage message = new ChatMessage();
        message.uid = jsonObject.optLong("sender_id");
        message.msgType = jsonObject.optInt("msg_type");
        message.setMessageContentType(jsonObject.optInt("content_type"));
        message.content = jsonObject.optString("content");
        message.timestamp = JsonUtils.optLong(jsonObject, "timestamp");

        if (userID == message.uid) {
            message.setMessageState(FLAG_STATE_SENT);
            message.setOwnerFlag(true);
        } else {
            message.setMessageState(FLAG_STATE_UNREAD);
            message.setOwnerFlag(false);
        }
        message.setHasContent(message.content != null);
        message.curUID = AccountManager.getInstance().getCurrentUser().uid;

        if (isTargetTypeSpace(message.msgType)) {
            //消息类型为团体消息
            message.targetId = jsonObject.optLong("target_id");
        } else if (isTargetTypeUser(message.msgType)) {
            //消息类型为个人消息
            if(message.getOwnerFlag())
                message.targetId = jsonObject.optLong("target_id");
            else
                message.targetId = message.uid;
        } else {
            message.targetId = jsonObject.optLong("target_id");
        }

        String extContentString = jsonObject.optString("ext_content");
        if (!TextUtils.isEmpty(extContentString)) {
            try {
                message.extContent = new JSONObject(extContentString);
                message.setHasExtContent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (jsonObject.has("server_msg_id")) {
            message.serverMsgId = jsonObject.optLong("server_msg_id", -1);
        }

        return message;
    }

    // 构建系统消息，无发送方的
    public static ChatMessage makeNotificationChatMessage(int msgType, long targetId, String text, long timestamp) {
        ChatMessage message = new ChatMessage();
        message.uid = 0;
        message.targetId =  targetId;
        message.content = text;
        message.timestamp = timestamp;
        message.msgType = msgType;
        message.setMessageState(FLAG_STATE_READ);
        message.setOwnerFlag(false);
        message.setMessageContentType(FLAG_TYPE_TEXT_NOTIFICATION);
        message.setHasContent(text != null);
        return message;
    }

    public ChatMessage() {
        super();
    }

    private ChatMessage(Parcel in){
        super();
        targetId = in.readLong();
        messageIndex = in.readLong();
        uid = in.readLong();
        content = in.readString();

        String extString = in.readString();
        if (extString != null) {
            try {
                extContent = new JSONObject(extString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        timestamp = in.readLong();
        nickname = in.readString();
        title = in.readString();
        msgType = in.readInt();
        flags = in.readLong();
        extJson = in.readString();
        serverMsgId = in.readLong();
    }

    @Override
    public ChatMessage clone() {
        ChatMessage message = new ChatMessage();
        message.targetId = this.targetId;
        message.messageIndex = this.messageIndex;
        message.uid = this.uid;
        message.content = this.content;
        message.extContent = this.extContent;
        message.timestamp = this.timestamp;
        message.nickname = this.nickname;
        message.title = this.title;
        message.msgType = this.msgType;
        message.flags = this.flags;
        message.extJson = this.extJson;
        message.serverMsgId = this.serverMsgId;
        message.showOrigin = this.showOrigin;
        message.tmpMessageIndex = this.tmpMessageIndex;
        message.hasSensitiveText = this.hasSensitiveText;
        message.avatarUrl = this.avatarUrl;
        message.curUID = this.curUID;
        message.from = this.from;
        return message;
    }

    
    @Override
    public int compareTo(ChatMessage another) {
        if(another == null)
            return 1;

        IChatMessageIndex midx = this.getMessageIndex();
        IChatMessageIndex targetidx = another.getMessageIndex();
        if(midx.getType() > targetidx.getType())
            return 1;
        else if(midx.getType() < targetidx.getType())
            return -1;

        if(this.timestamp > another.timestamp)
            return 1;
        else if(this.timestamp < another.timestamp)
            return -1;

        if(this.serverMsgId > another.serverMsgId) {
            return 1;
        } else if(this.serverMsgId < another.serverMsgId) {
            return -1;
        }

        return midx.compareTo(targetidx);

    }

    public String toString() {
        return super.toString() + ": uid=" + uid + ", targetId=" + targetId + ", content=" + content;
    }

    public void build(ReadableMap srcMap) {
        targetId = RNBridgeUtils.getLong(srcMap, "targetId");
        messageIndex = RNBridgeUtils.getLong(srcMap, "messageIndex");
        tmpMessageIndex = RNBridgeUtils.getLong(srcMap, "tmpMessageIndex");
        uid = RNBridgeUtils.getLong(srcMap, "uid");

        timestamp = RNBridgeUtils.getLong(srcMap, "timestamp");
        msgType = RNBridgeUtils.getInt(srcMap, "msgType") ;
        flags = RNBridgeUtils.getLong(srcMap, "flags");
        nickname = RNBridgeUtils.getString(srcMap, "nickname");
        title = RNBridgeUtils.getString(srcMap, "title");
        avatarUrl = RNBridgeUtils.getString(srcMap, "avatarUrl");
        from = RNBridgeUtils.getInt(srcMap, "from");

        content = RNBridgeUtils.getString(srcMap, "content");
        curUID = RNBridgeUtils.getLong(srcMap, "curUid");
        try {
            ReadableMap tempExt = RNBridgeUtils.getMap(srcMap, "extContent");
            if (tempExt != null) {
                extContent = ReactJsonConverter.toJSONObject(tempExt);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int contentType = RNBridgeUtils.getInt(srcMap, "contentType");
        if (contentType >= FLAG_TYPE_TEXT && contentType <= FLAG_TYPE_MAX) {
            setMessageContentType(contentType);
        }

        setMessageState(RNBridgeUtils.getInt(srcMap, "state"));
        setOwnerFlag(RNBridgeUtils.getBoolean(srcMap, "isMessageISent"));
        setHasContent(content != null);
        setHasExtContent(extContent != null);
        setReachesHead(RNBridgeUtils.getBoolean(srcMap, "reachesHead"));
        setPositionIsHead(RNBridgeUtils.getBoolean(srcMap, "isPositionHead"));
        setPositionIsTail(RNBridgeUtils.getBoolean(srcMap, "isPositionTail"));
        try {
            ReadableMap tempExt = RNBridgeUtils.getMap(srcMap, "extJson");
            if (tempExt != null) {
                JSONObject obj = ReactJsonConverter.toJSONObject(tempExt);
                if (obj != null) {
                    extJson = obj.toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        serverMsgId = RNBridgeUtils.getLong(srcMap, "serverMsgId");
        showOrigin = RNBridgeUtils.optBoolean(srcMap, "showOrigin", false);
        hasSensitiveText = RNBridgeUtils.optBoolean(srcMap, "hasSensitiveText", false);
    }

    public String getNickname() {
        if(!getOwnerFlag()) {
            if(cachedNickname != null && cachedNickname.length() > 0) {
                return cachedNickname;
            }

            if(uid != 0) {
                UserBasicInfo userBasicInfo = UserBasicInfoDAO.getInstance().getUserInfo(uid);
                if(userBasicInfo != null && userBasicInfo.nickname != null && userBasicInfo.nickname.length() > 0) {
                    cachedNickname = userBasicInfo.nickname;
                }
            }

            // 从扩展内容中取昵称
            if(cachedNickname == null &&  extContent != null) {
                String tmpNikeName = extContent.optString("chat_ext_user_nickname");
                if (tmpNikeName != null && tmpNikeName.length() > 0) {
                    cachedNickname = tmpNikeName;
                }
            }
        }

        return cachedNickname != null ? cachedNickname : (nickname != null && nickname.length() > 0 ? nickname : String.valueOf(uid));
    }

    public String getAvatarUrl() {
        if(!getOwnerFlag()) {
            if(cachedAvatarUrl != null && cachedAvatarUrl.length() > 0) {
                return cachedAvatarUrl;
            }

            if(uid != 0) {
                UserBasicInfo userBasicInfo = UserBasicInfoDAO.getInstance().getUserInfo(uid);
                if(userBasicInfo != null && userBasicInfo.avatarUrl != null && userBasicInfo.avatarUrl.length() > 0) {
                    cachedAvatarUrl = userBasicInfo.avatarUrl;
                    return cachedAvatarUrl;
                }
            }
        }

        return avatarUrl;
    }

    public String getArrangedContent() {
        if (!isMessageContentTypeValid()) {
            return LocalizedStrings.getString("unknown_message_type_notice");
        }

        switch (getMessageContentType()) {
            case ChatMessage.FLAG_TYPE_TEXT:
                break;
            case ChatMessage.FLAG_TYPE_VOICE:
                return LocalizedStrings.getString("voice");
            case ChatMessage.FLAG_TYPE_PICTURE:
                return LocalizedStrings.getString("photo");
            case FLAG_TYPE_RICH_TEXT:
                break;
            case FLAG_TYPE_TEXT_NOTIFICATION:
                break;
            case FLAG_TYPE_CUSTOM_EMOTION:
                return LocalizedStrings.getString("conversation_sub_title_sticker");
            case FLAG_TYPE_GAME_SHARE_CARD:
                if (extContent != null && extContent.has("language_list")) {
                    JSONObject languageList = extContent.optJSONObject("language_list");
                    String language = SdkConfig.getInstance().getLanguage();

                    if(languageList!= null && languageList.has(language)) {
                        JSONObject languageObj = languageList.optJSONObject(language);
                        return "[" + languageObj.optString("title")+ "]";
                    } else {
                        return content;
                    }
                } else {
                    return content;
                }
            case FLAG_TYPE_EXT_EMOTION:
                if (hasExtContent()) {
                    String imgName = extContent.optString("img_path", null);
                    int pkgId = extContent.optInt("package_id", 0);
                    String tag = EmotionManager.getInstance().getEmotion(pkgId, imgName).getName();
                    if (tag != null && tag.length() > 0) {
                        return "[" + tag + "]";
                    } else {
                        return LocalizedStrings.getString("conversation_sub_title_sticker");
                    }
                } else {
                    return LocalizedStrings.getString("conversation_sub_title_sticker");
                }
        }
        return content;
    }

    @Override
    public WritableMap toWritableMap() {
        WritableMap map = RNBridgeUtils.createMap();
        if (map == null) {
            return null;
        }
        map.putDouble("targetId", targetId);
        map.putDouble("messageIndex", messageIndex);
        map.putDouble("tmpMessageIndex", tmpMessageIndex);
        map.putDouble("uid", uid);
        map.putString("content", content);
        if (extContent != null) {
            try {
                map.putMap("extContent", ReactJsonConverter.toWritableMap(extContent));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        map.putDouble("timestamp", timestamp);
        map.putInt("msgType", msgType);
        map.putDouble("flags", flags);
        map.putString("nickname", getNickname());
        map.putString("title", title);
        map.putString("avatarUrl", getAvatarUrl());
        map.putInt("from", from);
        map.putInt("contentType", getMessageContentType());
        map.putInt("state", getMessageState());
        map.putBoolean("isMessageISent", getOwnerFlag());
        map.putBoolean("reachesHead", reachesHead());
        map.putBoolean("isPositionHead", isPositionHead());
        map.putBoolean("isPositionTail", isPositionTail());
        map.putDouble("curUid", curUID);
        map.putDouble("serverMsgId", serverMsgId);
        map.putBoolean("showOrigin", showOrigin);
        map.putBoolean("hasSensitiveText", hasSensitiveText);
        if (extJson != null) {
            try {
                map.putMap("extJson", ReactJsonConverter.toWritableMap(new JSONObject(extJson)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(targetId);
        parcel.writeLong(messageIndex);
        parcel.writeLong(uid);
        parcel.writeString(content);
        parcel.writeString(extContent == null ? null:extContent.toString());
        parcel.writeLong(timestamp);
        parcel.writeString(nickname);
        parcel.writeString(title);
        parcel.writeInt(msgType);
        parcel.writeLong(flags);
        parcel.writeString(extJson);
        parcel.writeLong(serverMsgId);
    }

    public static Parcelable.Creator<ChatMessage> CREATOR =new Parcelable.Creator<ChatMessage>() {
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatMessage)) {
            return false;
        }
        ChatMessage targetChatModel = (ChatMessage)o;
        if(uid == targetChatModel.uid && targetId == targetChatModel.targetId) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return 31 * (int) (uid ^ (uid >>> 32)) + (int) (targetId ^ (targetId >>> 32));
    }
}

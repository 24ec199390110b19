package sh.lilith.lilithchat.im;

import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.common.db.ChatImageDao;
import sh.lilith.lilithchat.common.db.ConversationDao;
import sh.lilith.lilithchat.common.media.image.ImageSize;
import sh.lilith.lilithchat.common.task.TaskEmitter;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.im.storage.ChatMessageStorageManagerCompat;
import sh.lilith.lilithchat.im.storage.IChatMessageStorage;
import sh.lilith.lilithchat.im.storage.IChatMessageStorageCallbacks;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.jni.CallbackRegistry;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.jni.ResultCallback;
import sh.lilith.lilithchat.kit.upload.ImageUploader;
import sh.lilith.lilithchat.kit.upload.UploadCallback;
import sh.lilith.lilithchat.lib.util.BitmapUtils;
import sh.lilith.lilithchat.module.verify.VerifyManager;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.pojo.ConversationMessage;
import sh.lilith.lilithchat.pojo.UserInfo;
import sh.lilith.lilithchat.sdk.SdkEventNotifier;

/**
 * The chat's messages between their storage, the IM core and the game.
 * - Sending: the message is stored (state sending) and its conversation updated, then it goes to the IM
 *   core as JSON under a seq (sendChatMessage); the core's acknowledgement gives it its server id and the
 *   state sent, or send failed, in storage and in its conversation's last id.
 * - Receiving: the newest server ids of the user's conversations (the core's pullLastMsgId answer, or a
 *   heartbeat's chat_msg_push_m) are held against the last message stored of each conversation; for a
 *   conversation behind, the messages after its last one are pulled (pullChatMessage) into storage, and
 *   the conversation takes the newest one and counts the ones others sent as unread (unless it is open).
 * - Read marks: each conversation's last read id goes to the core (sendMarkReadMessage).
 * - Unread counts: the sum over the conversations, told to the game when it may have changed.
 * - Pictures and voice: a picture (or voice) message whose content is a file here is uploaded first (kept meanwhile as the
 *   conversation's image, ChatImageDao), checked by the server, and sent with the image's address
 *   (MediaUploadCallback, UploadResultCallback, ImageUploadCallback); a refused or failed upload fails it.
 * - Pushes: a push with "avatar_updated" (the user: uid, avatar_url) updates that profile (AvatarFetchTask).
 */
public class ChatMessageBroker {
    private static ChatMessageBroker instance;
    final EventBus eventBus = EventBus.getInstance();
    final IChatMessageStorage storage = ChatMessageStorageManagerCompat.getInstance();
    private volatile MsgStorageKey currentKey;

    public interface PullChatMessageListener {
        void onChatMessagePullFinished(boolean isSuccess, int resultCode, String resultMsg, List<MsgStorageKey> keys);
    }

    public static synchronized ChatMessageBroker getInstance() {
        if (instance == null) {
            instance = new ChatMessageBroker();
        }
        return instance;
    }

    /** A new user or a closed UI: no conversation is open any more. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.currentKey = null;
        }
    }

    /** The conversation open in the UI: what arrives there is read at once. */
    public void setCurrentKey(MsgStorageKey key) {
        currentKey = key;
    }

    public MsgStorageKey getCurrentKey() {
        return currentKey;
    }

    public void sendChatMessage(ChatMessage message, final String targetName, final String targetAvatar) {
        storage.saveMessage(message, new IChatMessageStorageCallbacks.ImageUploadListener() {
            @Override
            public void onResult(ChatMessage stored) {
                if (stored == null) {
                    AppLogger.error("a message to send could not be stored");
                    return;
                }
                ConversationMessage conversation = conversationOf(MsgStorageKey.of(stored.msgType, stored.targetId));
                if (targetName != null && !targetName.isEmpty()) {
                    conversation.senderName = targetName;
                }
                if (targetAvatar != null && !targetAvatar.isEmpty()) {
                    conversation.avatarUrl = targetAvatar;
                }
                showLast(conversation, stored);
                conversation.save();
                eventBus.post(ChatEvent.EventType.REFRESH_CONVERSATION_MESSAGE_LIST);
                int type = stored.getMessageContentType();
                if ((type == ChatMessage.FLAG_TYPE_PICTURE || type == ChatMessage.FLAG_TYPE_VOICE)
                        && stored.content != null && new File(stored.content).isFile()) {
                    uploadPicture(stored);
                } else {
                    sendMessageToServer(stored);
                }
            }
        });
    }

    /** Sends a stored message again. */
    public void sendMessage(ChatMessage message) {
        message.setMessageState(ChatMessage.FLAG_STATE_SENDING);
        storage.updateMessage(message, new IChatMessageStorageCallbacks.ImageUploadListener() {
            @Override
            public void onResult(ChatMessage stored) {
                if (stored != null) {
                    sendMessageToServer(stored);
                }
            }
        });
    }

    private void uploadPicture(ChatMessage message) {
        File file = new File(message.content);
        boolean voice = message.getMessageContentType() == ChatMessage.FLAG_TYPE_VOICE;
        ImageSize size = voice ? null : BitmapUtils.decodeSize(file.getPath());
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        if (size == null && !voice || user == null) {
            onUploadFailed(message);
            return;
        }
        if (!voice) {
            ChatImageDao.save(message, message.content);
        }
        final String key = voice ? ImageUploader.buildVoiceKey(user.uid) : ImageUploader.buildKey(user.uid, size);
        final MediaUploadCallback callback = new MediaUploadCallback(this, message, file, file);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ImageUploader.upload(key, callback.localFile, new UploadCallback() {
                    @Override
                    public void onUploadResult(boolean success) {
                        callback.onUploadComplete(success, ImageUploader.getImageUrl(key));
                    }
                });
            }
        });
    }

    static void dispatchMessage(ChatMessageBroker broker, ChatMessage message) {
        broker.sendMessageToServer(message);
    }

    void onUploadFailed(ChatMessage message) {
        message.setMessageState(ChatMessage.FLAG_STATE_SEND_FAILED);
        storage.updateMessage(message, null);
        eventBus.post(ChatEvent.EventType.CHAT_MSG_STATE_CHANGED, message);
    }

    void sendMessageToServer(final ChatMessage message) {
        JSONObject json = new JSONObject();
        try {
            json.put("target_id", message.targetId);
            json.put("msg_type", message.msgType);
            json.put("content_type", message.getMessageContentType());
            json.put("content", message.content == null ? "" : message.content);
            json.put("ext_content", message.extContent == null ? "" : message.extContent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int seq = CallbackRegistry.getInstance().register(new ResultCallback() {
            @Override
            public void run(byte[] content) {
                onAcknowledged(message, parse(content));
            }
        });
        LilithChatInternal.sendChatMessage(seq, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void onAcknowledged(final ChatMessage message, JSONObject ack) {
        final boolean sent = ack != null && ack.optInt("result", -1) == 0;
        if (sent) {
            message.serverMsgId = ack.optLong("server_msg_id");
            message.setMessageState(ChatMessage.FLAG_STATE_SENT);
        } else {
            message.setMessageState(ChatMessage.FLAG_STATE_SEND_FAILED);
            if (ack != null && ack.has("challenge")) {
                // refused until the user passes the captcha the server asks for
                VerifyManager.getInstance().setCaptchaChallenge(ack.optString("challenge"));
            }
        }
        storage.updateMessage(message, new IChatMessageStorageCallbacks.ImageUploadListener() {
            @Override
            public void onResult(ChatMessage stored) {
                if (sent) {
                    ConversationMessage conversation = conversationOf(MsgStorageKey.of(message.msgType, message.targetId));
                    conversation.lastMsgId = Math.max(conversation.lastMsgId, message.serverMsgId);
                    conversation.lastReadMsgId = Math.max(conversation.lastReadMsgId, message.serverMsgId);
                    conversation.save();
                }
                eventBus.post(ChatEvent.EventType.CHAT_MSG_STATE_CHANGED, message);
            }
        });
    }

    /** Asks the IM core for the newest server id of each of the user's conversations. */
    public void pullLastMsgIds() {
        int seq = CallbackRegistry.getInstance().register(new ResultCallback() {
            @Override
            public void run(byte[] content) {
                JSONObject answer = parse(content);
                if (answer != null && answer.optInt("result", -1) == 0) {
                    recordServerMsgIds(answer.optJSONArray("list"));
                }
            }
        });
        LilithChatInternal.pullLastMsgId(seq);
    }

    /** Pulls the conversations whose newest server id ({msg_type, target_id, server_msg_id}) is not stored yet. */
    public void recordServerMsgIds(JSONArray ids) {
        if (ids == null) {
            return;
        }
        final Map<MsgStorageKey, Long> positions = new HashMap<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject item = ids.optJSONObject(i);
            if (item != null) {
                positions.put(MsgStorageKey.of(item.optInt("msg_type"), item.optLong("target_id")), item.optLong("server_msg_id"));
            }
        }
        for (MsgStorageKey key : positions.keySet()) {
            new LastMessageLoader(this, key, positions).run(new TaskEmitter<Pair<MsgStorageKey, Pair<ChatMessage, ChatMessage>>>() {
                @Override
                public void emit(Pair<MsgStorageKey, Pair<ChatMessage, ChatMessage>> behind) {
                    if (behind != null) {
                        ChatMessage last = behind.second.first;
                        pullChatMessages(Collections.singletonMap(behind.first, last == null ? 0L : last.serverMsgId), null, true);
                    }
                }
            });
        }
    }

    /** Pulls the messages of each conversation after the server id it maps to. */
    public void pullChatMessages(Map<MsgStorageKey, Long> from, final PullChatMessageListener listener, final boolean notify) {
        pull(from, 0, listener, notify);
    }

    /** Pulls the history of a conversation: the messages before the mark (all without one). */
    public void pullMessagesBefore(MsgStorageKey key, ChatMessage mark, PullChatMessageListener listener) {
        pull(Collections.singletonMap(key, 0L), mark == null ? 0 : mark.serverMsgId, listener, false);
    }

    private void pull(Map<MsgStorageKey, Long> from, long before, final PullChatMessageListener listener, final boolean notify) {
        for (final Map.Entry<MsgStorageKey, Long> entry : from.entrySet()) {
            JSONObject request = new JSONObject();
            try {
                request.put("msg_type", entry.getKey().msgType);
                request.put("target_id", entry.getKey().targetId);
                request.put("server_msg_id", entry.getValue());
                if (before > 0) {
                    request.put("before_msg_id", before);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int seq = CallbackRegistry.getInstance().register(new ResultCallback() {
                @Override
                public void run(byte[] content) {
                    onPulled(entry.getKey(), parse(content), listener, notify);
                }
            });
            LilithChatInternal.pullChatMessage(seq, request.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void onPulled(final MsgStorageKey key, JSONObject answer, final PullChatMessageListener listener, final boolean notify) {
        UserInfo user = AccountManager.getInstance().getCurrentUser();
        if (answer == null || answer.optInt("result", -1) != 0 || user == null) {
            if (listener != null) {
                listener.onChatMessagePullFinished(false, answer == null ? -1 : answer.optInt("result", -1), "pull failed", null);
            }
            return;
        }
        JSONArray list = answer.optJSONArray("list");
        List<ChatMessage> messages = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            messages.add(ChatMessage.makeReceivedChatMessage(user.uid, list.optJSONObject(i)));
        }
        storage.updateMessages(messages, new IChatMessageStorageCallbacks.BatchCallback() {
            @Override
            public void onBatchInserted(Map<MsgStorageKey, List<ChatMessage>> results) {
                List<ChatMessage> stored = results.get(key);
                if (stored != null && !stored.isEmpty()) {
                    ConversationMessage conversation = conversationOf(key);
                    for (ChatMessage message : stored) {
                        conversation.lastMsgId = Math.max(conversation.lastMsgId, message.serverMsgId);
                        if (!message.getOwnerFlag() && !key.equals(currentKey)) {
                            conversation.unreadCount++;
                            if (ChatMessage.isTargetTypeUser(key.msgType) && (conversation.senderName == null || conversation.senderName.isEmpty())) {
                                conversation.senderName = message.getNickname();
                                conversation.avatarUrl = message.getAvatarUrl();
                            }
                        } else {
                            conversation.lastReadMsgId = Math.max(conversation.lastReadMsgId, message.serverMsgId);
                        }
                    }
                    showLast(conversation, stored.get(stored.size() - 1));
                    conversation.save();
                    eventBus.post(ChatEvent.EventType.RECEIVE_NEW_MESSAGE_LIST, stored);
                    if (notify) {
                        notifyUnreadCount();
                    }
                }
                if (listener != null) {
                    listener.onChatMessagePullFinished(true, 0, null, Collections.singletonList(key));
                }
            }
        });
    }

    /** A push of the chat server that is no chat message (a system notice), for the UI. */
    public void handleMessage(JSONObject push) {
        JSONObject avatarUser = push.optJSONObject("avatar_updated");
        if (avatarUser != null) {
            BackgroundExecutor.execute(new AvatarFetchTask(this, avatarUser, System.currentTimeMillis()));
        }
        eventBus.post(ChatEvent.EventType.COMMON_MESSAGE_RECEIVED, push);
    }

    /** Sends the last read id of every conversation read at all to the IM core. */
    public void syncAllLastRead() {
        for (ConversationMessage conversation : ConversationDao.getAllConversations()) {
            if (conversation.lastReadMsgId > 0) {
                syncLastRead(conversation.msgType, conversation.senderId, conversation.lastReadMsgId);
            }
        }
    }

    /** Sends the last read id of each of these conversations that is stored. */
    public void syncLastReads(List<MsgStorageKey> keys) {
        for (MsgStorageKey key : keys) {
            ConversationMessage conversation = ConversationDao.findConversation(key.msgType, key.targetId);
            if (conversation != null) {
                syncLastRead(key.msgType, key.targetId, conversation.lastReadMsgId);
            }
        }
    }

    public void syncLastRead(int msgType, long targetId, long lastReadMsgId) {
        JSONObject request = new JSONObject();
        try {
            request.put("msg_type", msgType);
            request.put("target_id", targetId);
            request.put("server_msg_id", lastReadMsgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int seq = CallbackRegistry.getInstance().register(new ResultCallback() {
            @Override
            public void run(byte[] content) {
                JSONObject answer = parse(content);
                if (answer == null || answer.optInt("result", -1) != 0) {
                    AppLogger.warn("read mark not taken: %s", answer);
                }
            }
        });
        LilithChatInternal.sendMarkReadMessage(seq, request.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The unread messages of the conversations that are not muted, or with onlySilence of the muted ones. */
    public int getUnreadTotal(boolean onlySilence) {
        int total = 0;
        for (ConversationMessage conversation : ConversationDao.getAllConversations()) {
            if (conversation.isMuted() == onlySilence) {
                total += conversation.unreadCount;
            }
        }
        return total;
    }

    /** Tells the game the unread count. */
    public void notifyUnreadCount() {
        SdkEventNotifier.notifyUnreadMessageCount(getUnreadTotal(false));
    }

    private ConversationMessage conversationOf(MsgStorageKey key) {
        ConversationMessage conversation = ConversationDao.findConversation(key.msgType, key.targetId);
        if (conversation == null) {
            conversation = new ConversationMessage();
            conversation.msgType = key.msgType;
            conversation.senderId = key.targetId;
            conversation.senderName = "";
            conversation.avatarUrl = "";
            conversation.recvMsgSetting = 1;
            UserInfo user = AccountManager.getInstance().getCurrentUser();
            conversation.uid = user == null ? 0 : user.uid;
        }
        return conversation;
    }

    private static void showLast(ConversationMessage conversation, ChatMessage message) {
        if (message.timestamp >= conversation.timestamp) {
            conversation.content = message.content;
            conversation.contentType = message.getMessageContentType();
            conversation.timestamp = message.timestamp;
            conversation.activeTimestamp = message.timestamp;
        }
    }

    private static JSONObject parse(byte[] content) {
        if (content == null) {
            return null;
        }
        try {
            return new JSONObject(new String(content, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }
}

/*
 * Lets JS read and delete stored chat messages through the native module
 * "LLCChatMessageStorageManager", a thin layer over the ChatMessageStorageManagerCompat singleton.
 * Each session is keyed by MsgStorageKey.of(chatType, targetId). Reads are callback-driven:
 * queryMessages pushes each message into ReadMessagesCallback.onMessage and then calls onPage.
 * onPage resolves the promise with the gathered messages plus paging data, so the callback owns
 * the promise from then on.
 */
package sh.lilith.lilithchat.react.db;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONObject;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.common.db.ShareMessageDao;
import sh.lilith.lilithchat.common.db.UserBasicInfoDAO;
import sh.lilith.lilithchat.im.ChatMessageCountCallback;
import sh.lilith.lilithchat.im.storage.ChatMessageStorageManagerCompat;
import sh.lilith.lilithchat.im.storage.IChatMessageRange;
import sh.lilith.lilithchat.im.storage.IChatMessageStorageReadable;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.pojo.ShareMessage;
import sh.lilith.lilithchat.pojo.UserBasicInfo;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class RNChatMessageStorageManagerWrapper extends ReactContextBaseJavaModule {

    public RNChatMessageStorageManagerWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LLCChatMessageStorageManager";
    }

    @ReactMethod
    public void destroyChatMessage(double targetId, int chatType, Promise promise) {
        // Runs on the calling thread, and resolves true without getting any result from the
        // delete.
        ChatMessageStorageManagerCompat.getInstance().deleteSession(MsgStorageKey.of(chatType, (long) targetId));
        promise.resolve(true);
    }

    @ReactMethod
    public void readChatMessage(double targetId, int chatType, ReadableMap parameters, Promise promise) {
        IChatMessageRange range = ChatMessageStorageManagerCompat.getInstance().getRangeFactory().parseRange(parameters);

        // The promise is resolved only through ReadMessagesCallback. If no range can be read from
        // parameters, the promise is rejected here.
        if (range != null) {
            ChatMessageStorageManagerCompat.getInstance().queryMessages(MsgStorageKey.of(chatType, (long) targetId), range, new ReadMessagesCallback(chatType, (long) targetId, promise));
        } else {
            promise.reject("E_INVALID_RANGE", "No message range could be read from parameters", null);
        }
    }

    @ReactMethod
    public void readChatMessageCount(double targetId, int chatType, final Promise promise) {
        // The promise resolves only when the storage manager calls onCount; if the callback never
        // fires, JS never hears back.
        ChatMessageStorageManagerCompat.getInstance().countMessages(MsgStorageKey.of(chatType, (long) targetId), new ChatMessageCountCallback() {
            @Override
            public void onCount(int count) {
                promise.resolve(count);
            }
        });
    }

    /**
     * Holds one query's state: messages accumulates across onMessage calls and is sent to JS in
     * one batch when onPage runs.
     */
    private static class ReadMessagesCallback implements IChatMessageStorageReadable.ReadCallback {

        private final int chatType;
        private final WritableArray messages;
        private final Promise promise;

        ReadMessagesCallback(int chatType, long targetId, Promise promise) {
            this.chatType = chatType;
            this.promise = promise;
            // If createArray returns null, onMessage drops every message and onPage sends no
            // message list.
            messages = RNBridgeUtils.createArray();
        }

        @Override
        public void onMessage(ChatMessage message) {

            if (messages == null) {
                return;
            }

            // Messages from the current user get the account's current avatar; for chat type 2,
            // other senders get nickname and avatar from the user DAO when a row exists.
            if (message.getOwnerFlag()) {
                message.avatarUrl = AccountManager.getInstance().getCurrentUser().avatarUrl;

            } else if (chatType == 2) {

                UserBasicInfo userInfo = UserBasicInfoDAO.getInstance().getUserInfo(message.uid);
                if (userInfo != null) {
                    message.nickname = userInfo.nickname;
                    message.avatarUrl = userInfo.avatarUrl;
                }

            }

            // Content type 10 in state 1024 or 512 is checked against its share record. If the
            // record's state is 1, the message moves to state 1280 and is written back to storage,
            // so the stored copy and the copy sent to JS match.
            if (message.getMessageContentType() == 10) {
                if (message.getMessageState() == 1024 || message.getMessageState() == 512) {
                    JSONObject extJson = message.extContent;
                    if (extJson != null && extJson.has("chat_ext_share_id") && message.extContent.has("chat_ext_share_type")) {
                        // Both keys were checked just above, so the 0 defaults apply only when a
                        // value is not numeric.
                        int shareType = message.extContent.optInt("chat_ext_share_type", 0);
                        long shareId = message.extContent.optLong("chat_ext_share_id", 0L);

                        ShareMessage shareMessage = ShareMessageDao.getShareMessage(shareId, shareType);
                        if (shareMessage != null && shareMessage.state == 1) {
                            message.setMessageState(1280);
                            ChatMessageStorageManagerCompat.getInstance().updateMessage(message, null);
                        }
                    }

                }
            }

            // Converted after all changes above, so JS sees the enriched nickname, avatar and
            // state.
            WritableMap messageMap = message.toWritableMap();
            messages.pushMap(messageMap);
        }

        @Override
        public void onPage(int total, ChatMessage begin, ChatMessage end, IChatMessageStorageReadable.ChatMessagePagePosition readInfo) {

            // The result map carries "msgs" and "totalRead" always, and "start", "end" and
            // "position" only when the storage layer supplies them.
            WritableMap results = RNBridgeUtils.createMap();
            if (results != null && messages != null) {

                results.putArray("msgs", messages);
                results.putInt("totalRead", total);

                if (begin != null) {
                    results.putMap("start", begin.toWritableMap());
                }

                if (end != null) {
                    results.putMap("end", end.toWritableMap());
                }

                if (readInfo != null) {
                    results.putMap("position", readInfo.toWritableMap());
                }

            }

            // If createMap returned null, the promise resolves with null; if only messages was
            // null, it resolves with an empty map.
            promise.resolve(results);

        }
    }

}

/*
 * Bridges the conversation list (one row per chat, keyed by chat type and target id) to JS as the
 * native module "LLCConversationListDAO". Most methods run one ConversationDao or
 * ChatMessageBroker call on BackgroundExecutor and resolve from that task. The sync-to-server
 * methods resolve true straight away and do their work in the background afterwards.
 * syncLastReadMsgToServer looks up the conversation on the calling thread first, and
 * zeroOutUnreadCountAndCancelNotifyMe runs entirely on the calling thread. Rows cross the bridge
 * as maps via fillFromReactMap and toWritableMap.
 */
package sh.lilith.lilithchat.react.db;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.LinkedList;
import java.util.List;

import sh.lilith.lilithchat.common.db.ConversationDao;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.pojo.ConversationMessage;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class RNConversationListDAOWrapper extends ReactContextBaseJavaModule {

    public RNConversationListDAOWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LLCConversationListDAO";
    }


    @ReactMethod
    public void addConversationMessageOrUpdateSenderNameAndAvatarUrl(final ReadableMap conversationMessageMap, final Promise promise) {

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConversationMessage conversationMessage = new ConversationMessage();
                // The JS map is copied into a new object before the insert, so the DAO works on a
                // native copy only.
                conversationMessage.fillFromReactMap(conversationMessageMap);
                boolean isInserted = ConversationDao.insert(conversationMessage);
                // Sender name and avatar are updated only after a successful insert; if the insert
                // fails, nothing else changes and JS gets false.
                if (isInserted) {
                    ConversationDao.updateConversationInfo(conversationMessage.msgType, conversationMessage.senderId, conversationMessage.senderName, conversationMessage.avatarUrl);
                    promise.resolve(true);
                } else {
                    promise.resolve(false);
                }
            }
        });
    }

    @ReactMethod
    public void addOrUpdateConversationMessageAndClearUnreadCount(final ReadableMap conversationMessageMap, final boolean clearUnreadCount, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConversationMessage conversationMessage = new ConversationMessage();
                conversationMessage.fillFromReactMap(conversationMessageMap);
                // JS receives the DAO's own success flag.
                boolean result = ConversationDao.addOrUpdate(conversationMessage, clearUnreadCount);
                promise.resolve(result);
            }
        });
    }

    @ReactMethod
    public void deleteConversationMessage(final int chatType, final double targetId, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConversationDao.delete(chatType, (long) targetId);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void getConversationList(final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The loop below assumes the DAO returns a list, not null.
                List<ConversationMessage> all = ConversationDao.getAllConversations();
                WritableArray results = RNBridgeUtils.createArray();
                // If createArray returned null, JS receives null rather than an empty list.
                if (results != null) {
                    for (ConversationMessage c : all) {
                        results.pushMap(c.toWritableMap());
                    }
                }

                promise.resolve(results);
            }
        });
    }

    @ReactMethod
    public void getConversationMessage(final int chatType, final double targetId, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConversationMessage conversationMessage = ConversationDao.findConversation(chatType, (long) targetId);
                WritableMap results = null;
                if (conversationMessage != null) {
                    results = conversationMessage.toWritableMap();
                }
                // Resolves null when no conversation matches the chat type and target id.
                promise.resolve(results);
            }
        });
    }

    @ReactMethod
    public void getUnreadMessageCount(final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The count is computed on the background thread and sent to JS as a plain number.
                int unreadCount = ChatMessageBroker.getInstance().getUnreadTotal(false);
                promise.resolve(unreadCount);
            }
        });
    }

    @ReactMethod
    public void syncAllLastReadToServer(final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ChatMessageBroker.getInstance().syncAllLastRead();
            }
        });

        // Resolves before the background sync starts, so true means the sync was queued, not that
        // it completed.
        promise.resolve(true);
    }

    @ReactMethod
    public void syncLastReadMsgToServer(final int chatType, final double targetId, final Promise promise) {
        // The conversation is read on the calling thread so its lastReadMsgId can be captured for
        // the background task.
        final ConversationMessage conversationMessage = ConversationDao.findConversation(chatType, (long) targetId);
        // If no conversation exists, nothing is synced, but JS still gets true.
        if (conversationMessage != null) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ChatMessageBroker.getInstance().syncLastRead(chatType, (long) targetId, conversationMessage.lastReadMsgId);
                }
            });
        }

        promise.resolve(true);
    }

    @ReactMethod
    public void syncLastReadsToServer(final ReadableArray chatTypes, final ReadableArray targetIds, final Promise promise) {

        // The two arrays are read in pairs, so they must have equal, non-zero length; otherwise
        // nothing is synced and the promise still resolves true.
        if (chatTypes != null && targetIds != null && targetIds.size() > 0 && targetIds.size() == chatTypes.size()) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    List<MsgStorageKey> messageKeys = new LinkedList<MsgStorageKey>();
                    for (int i = 0; i < targetIds.size(); i++) {
                        // Element i of each array forms one key; chatTypes [1, 2] with targetIds
                        // [10, 20] give keys (1,10) and (2,20).
                        messageKeys.add(MsgStorageKey.of(RNBridgeUtils.getInt(chatTypes, i), RNBridgeUtils.getLong(targetIds, i)));
                    }

                    ChatMessageBroker.getInstance().syncLastReads(messageKeys);
                }
            });
        }

        promise.resolve(true);
    }

    @ReactMethod
    public void updateAvatar(final int chatType, final double targetId, final String avatar, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConversationDao.updateAvatar(chatType, (long) targetId, avatar);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void updateName(final int chatType, final double targetId, final String name, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConversationDao.updateConversationTitle(chatType, (long) targetId, name);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void updateNotifyMeIndexList(final int chatType, final double targetId, final String indexList, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConversationDao.updateNotifyMeIndexList(chatType, (long) targetId, indexList);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void updateRecvSetting(final int chatType, final double targetId, final int recvSetting, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the value 1 maps to true; 0, 2 or any other number is stored as false.
                ConversationDao.updateRecvSetting(chatType, (long) targetId, recvSetting == 1);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void updateStickyState(final int chatType, final double targetId, final boolean sticky, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConversationDao.updateStickyState(chatType, (long) targetId, sticky);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void updateTimestamp(final int chatType, final double targetId, final double timestamp, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Both doubles are truncated to long, so a timestamp of 1500.7 is stored as 1500.
                ConversationDao.updateTimestamp(chatType, (long) targetId, (long) timestamp);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void zeroOutUnreadCountAndCancelNotifyMe(final int chatType, final double targetId, final Promise promise) {
        // Runs on the calling thread, so the row is updated before the promise resolves.
        ConversationDao.zeroOutUnreadCountAndCancelNotifyMe(chatType, (long) targetId);
        promise.resolve(true);
    }

}

/*
 * Connects the chat SDK's native library with its Java services. A process-wide singleton holds
 * the host activity, the locale string, the access type, the uploaders and the network listener.
 * Static callbacks take byte arrays or strings, decode them as UTF-8 JSON, and pass the results to
 * the account, storage, message broker, room and event-bus services. preInit must run before init
 * and setUserInfo, because both call getContext(), which returns null until preInit stores an
 * activity. Requests that need a reply register a Java callback under a sequence number in
 * CallbackRegistry, and nativeCallbackRunnable runs that callback when the payload for the number
 * arrives.
 */
package sh.lilith.lilithchat.jni;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.account.AccountManager;
import sh.lilith.lilithchat.activities.RootActivity;
import sh.lilith.lilithchat.base.http.HttpCallbacks;
import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.command.ChatSelectCommandManager;
import sh.lilith.lilithchat.common.avatar.AvatarUploader;
import sh.lilith.lilithchat.common.db.ConversationDao;
import sh.lilith.lilithchat.common.db.ShareMessageDao;
import sh.lilith.lilithchat.common.db.UserDatabase;
import sh.lilith.lilithchat.common.db.UserBasicInfoDAO;
import sh.lilith.lilithchat.common.upload.CustomImageUploader;
import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.im.ChatMessageCountCallback;
import sh.lilith.lilithchat.im.storage.ChatMessageStorageManagerCompat;
import sh.lilith.lilithchat.im.storage.IChatMessageIndex;
import sh.lilith.lilithchat.im.storage.IChatMessageRange;
import sh.lilith.lilithchat.im.storage.IChatMessageStorageReadable;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.lib.emotion.EmotionManager;
import sh.lilith.lilithchat.lib.util.CursorReader;
import sh.lilith.lilithchat.lib.util.DeviceInfo;
import sh.lilith.lilithchat.lib.util.TimeUtil;
import sh.lilith.lilithchat.open.LilithChat;
import sh.lilith.lilithchat.open.ReactViewManager;
import sh.lilith.lilithchat.pojo.BlackUser;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.pojo.ClientBasicInfo;
import sh.lilith.lilithchat.pojo.ConversationMessage;
import sh.lilith.lilithchat.pojo.FriendApplication;
import sh.lilith.lilithchat.pojo.FriendRequest;
import sh.lilith.lilithchat.pojo.UserBasicInfo;
import sh.lilith.lilithchat.pojo.UserInfo;
import sh.lilith.lilithchat.react.common.ErrorNotifier;
import sh.lilith.lilithchat.react.common.RNConfigWrapper;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.room.RoomManager;
import sh.lilith.lilithchat.sdk.LocalizedStrings;
import sh.lilith.lilithchat.sdk.SDKConfigLoader;
import sh.lilith.lilithchat.sdk.SdkCallbacks;
import sh.lilith.lilithchat.sdk.SdkConfig;
import sh.lilith.lilithchat.sdk.SdkInitializer;
import sh.lilith.lilithchat.sdk.UserDataLoader;
import sh.lilith.lilithchat.sdk.logger.ReportLogger;
import sh.lilith.lilithchat.service.action.ActionDispatcher;
import sh.lilith.lilithchat.service.action.ActionRequest;
import sh.lilith.lilithchat.service.blacklist.BlacklistManager;
import sh.lilith.lilithchat.service.bootstrap.ServiceBootstrap;
import sh.lilith.lilithchat.service.cache.UserDataCache;
import sh.lilith.lilithchat.service.friend.FriendRequestManager;
import sh.lilith.lilithchat.service.group.GroupAvatarResolver;
import sh.lilith.lilithchat.service.host.ActivityHolder;
import sh.lilith.lilithchat.service.identity.DeviceIdStore;
import sh.lilith.lilithchat.service.locale.LocaleStore;
import sh.lilith.lilithchat.service.network.NetworkChangeReceiver;
import sh.lilith.lilithchat.service.network.NetworkStateMonitor;
import sh.lilith.lilithchat.service.network.SessionStore;
import sh.lilith.lilithchat.service.report.LogReporter;
import sh.lilith.lilithchat.service.request.GroupInfoManager;
import sh.lilith.lilithchat.service.request.ResponseCallback;
import sh.lilith.lilithchat.service.request.WhmpApi;
import sh.lilith.lilithchat.service.request.WhmpClient;
import sh.lilith.lilithchat.service.room.RoomConfig;

/**
 * Singleton reached through getInstance. Instance fields hold state tied to the host activity, and
 * static fields hold state shared by the static callbacks.
 */
public class LilithChatInternal {
    /**
     * Created lazily by getInstance and never reset, so every static callback works on the same
     * object.
     */
    private static LilithChatInternal instance;
    /**
     * Device and app description passed to native through setBasicInfo. refreshBasicInfo builds it
     * on the first call and afterwards only updates its open id, so the other fields keep the
     * values captured the first time.
     */
    private static ClientBasicInfo basicInfo;
    private boolean inForeground;
    /**
     * Holds the current avatar upload for actions 4 and 5. A new request releases the previous
     * uploader first, so only the newest listener reports a result.
     */
    private AvatarUploader avatarUploader;
    /**
     * The access type after toNativeChatType has mapped it. PreInit stores it, and it is -1 for
     * any input outside 1..6.
     */
    private int accessType;
    /**
     * Holds the current image upload for actions 9 and 10. As with the avatar uploader, the
     * previous instance is destroyed before it is replaced.
     */
    private CustomImageUploader imageUploader;
    /**
     * Counts connection errors with codes 2, 3, 400001 and 400002 in nativeCallbackOnActionError.
     * It is reset to 0 when the class loads and whenever a new user is set. Only the tenth error
     * triggers the report, so errors eleven and later stay silent until the next reset.
     */
    private static int errorCount;
    /**
     * The device locale as language_country, for example "en_US". PreInit captures it from the
     * host activity's configuration.
     */
    private String localeString;
    /**
     * Used on API 21 and later. null means no callback is registered, which
     * registerNetworkListener checks so it never registers twice.
     */
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * Used below API 21 instead of networkCallback. null means no receiver is registered, and
     * unregisterNetworkListener clears the field after unregistering.
     */
    private BroadcastReceiver connectivityReceiver = null;
    /**
     * applyLocale sets this when the new locale differs from the saved one.
     * refreshConversationGroups consumes the flag and clears it, so group titles are reset at most
     * once per change.
     */
    private boolean needsGroupRefresh = false;
    /**
     * Weak references let the activities be collected after they finish. finishActivities walks
     * this list to close every activity that is still alive.
     */
    private List<WeakReference<Activity>> activityRefs = new ArrayList<>();
    /**
     * Volatile because refreshDeviceId writes it from a background task while other threads read
     * it through getGoogleAid.
     */
    private volatile String googleAid;

    /**
     * The host activity. PreInit keeps the first activity it receives, and only setActivity
     * replaces it later. getContext derives the application context from this field.
     */
    private Activity activity;

    static {
        // Runs once when the class loads, before any static method of this class can run.
        LilithChat.init();
        // Lets ActionDispatcher get a sequence id from native code. Each request becomes a
        // requestSeqIdFor call, and the "seq" field of the JSON reply is passed back. For example,
        // a reply of {"seq":42} calls onSeqId(42), while null content, a decoding or parsing
        // error, or a missing field yields 0.
        ActionDispatcher.getInstance().setSeqIdRequester(new ActionDispatcher.SeqIdRequester() {
            @Override
            public void acquireSeqId(ActionRequest request, final ActionDispatcher.SeqIdCallback callback) {
                ResultCallback runnable = new ResultCallback() {
                    @Override
                    public void run(byte[] content) {
                        int seq = 0;
                        if (content != null) {
                            try {
                                String seq_hex = new String(content, "utf-8");
                                JSONObject json = new JSONObject(seq_hex);
                                if (json.has("seq")) {
                                    seq = json.optInt("seq");
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A null dispatcher callback is allowed. The sequence id is then fetched
                        // but not delivered anywhere.
                        if (callback != null) {
                            callback.onSeqId(seq);
                        }
                    }
                };
                LilithChatInternal.requestSeqIdFor(runnable);
            }
        });

        // Clears the error counter at class load, so the count of ten in
        // nativeCallbackOnActionError starts from zero.
        errorCount = 0;
    }

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private LilithChatInternal() {
    }

    /**
     * Maps android.util.Log levels onto AppLogger. The tag and message are joined with no
     * separator, so tag "IM" and message "up" log "IMup". Any level outside VERBOSE to ERROR, such
     * as ASSERT, is dropped without logging.
     */
    public static void nativeCallbackLog(int level, byte[] tagBytes, byte[] messageBytes) {
        try {
            String tag = new String(tagBytes, "utf-8");
            String message = new String(messageBytes, "utf-8");
            if (level == Log.VERBOSE) {
                //verbose
                AppLogger.verbose(tag + message);
            } else if (level == Log.DEBUG) {
                //debug
                AppLogger.debug(tag + message);
            } else if (level == Log.INFO) {
                //info
                AppLogger.info(tag + message);
            } else if (level == Log.WARN) {
                //warn
                AppLogger.warn(tag + message);
            } else if (level == Log.ERROR) {
                //error
                AppLogger.error(tag + message);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented in the native library. It hands data to native code under a sequence number.
     */
    public static native void notifyNative(int seq, byte[] data);

    /**
     * Completes a request made through requestSeqIdFor. The registry looks up the callback
     * registered under seq and runs it with the payload.
     */
    public static void nativeCallbackRunnable(int seq, byte[] data) {
        CallbackRegistry.getInstance().runCallback(seq, data);
    }

    /**
     * Restores the screen orientation before hiding the React view, then finishes every tracked
     * activity. Exceptions are printed and not rethrown, so a UI failure cannot abort the caller,
     * for example error code 103 in nativeCallbackOnActionError.
     */
    private static void nativeCallbackCloseLilithChatUI() {
        try {
            ReactViewManager.getInstance().restoreOrientation();
            ReactViewManager.getInstance().hideReactView();
            getInstance().finishActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the bytes as UTF-8 and registers the text as a select command. A decoding or
     * registration error is printed and the command is skipped.
     */
    public static void nativeCallbackAddChatSelectCommand(byte[] bytes) {
        try {
            String text = new String(bytes, "utf-8");
            ChatSelectCommandManager.getInstance().addSelectCommand(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers a page request asynchronously under seq. It first counts the stored messages for the
     * chat and sends an empty array at once when the count is 0. Otherwise it builds an index: a
     * plain index when msgId is 0, or an index flagged from msgId. It then reads a range of count
     * messages from that index. The last index argument is 1 - count, so a count of 20 passes -19.
     */
    public static void nativeCallbackGetChatMessageList(long seq, long targetId, int msgType, long msgId, int count, int flag, int contentType) {
        MsgStorageKey key = MsgStorageKey.of(msgType, targetId);
        ChatMessageStorageManagerCompat.getInstance().countMessages(key, new ChatMessageCountCallback() {
            @Override
            public void onCount(int nums) {
                if (nums <= 0) {
                    SdkCallbacks.sendMessageList(seq, new JSONArray());
                    return;
                }

                IChatMessageIndex idx;
                if (msgId == 0) {
                    idx = ChatMessageStorageManagerCompat.getInstance().getIndexFactory().createIndex(1, 0, 0, 1-count);
                } else {
                    idx = ChatMessageStorageManagerCompat.getInstance().getIndexFactory().createFlaggedIndex(msgId, 1, 1-count);
                }
                IChatMessageRange range = ChatMessageStorageManagerCompat.getInstance().getRangeFactory().createRangeByCount(idx, count);
                pushChatMessageList(seq, targetId, msgType, range, flag, contentType);
            }
        });
    }

    /**
     * Runs synchronously and returns to the caller. It scans every conversation linearly and
     * returns the unread count of the first one whose senderId equals targetId and whose msgType
     * matches, or 0 if none does. The timestamps logged around the scan show how long the lookup
     * takes.
     */
    public static int nativeCallbackGetChatUnreadCount(long targetId, int msgType) {
        AppLogger.debug("timestap java begin = %d", System.currentTimeMillis());
        List<ConversationMessage> conversations = ConversationDao.getAllConversations();
        for (int i = 0; i < conversations.size(); i++) {
            ConversationMessage message = conversations.get(i);
            if (message.senderId == targetId && message.msgType == msgType) {
                AppLogger.debug("timestap java end = %d", System.currentTimeMillis());
                return message.unreadCount;
            }
        }
        AppLogger.debug("timestap java end = %d", System.currentTimeMillis());
        return 0;
    }

    /**
     * Reads the range and filters each message. flag 1 skips messages whose owner flag is set,
     * flag 2 keeps only those messages, and any other flag keeps both. A contentType greater than
     * 0 keeps only messages of that content type. The surviving messages are serialized to JSON
     * and sent under seq.
     */
    private static void pushChatMessageList(final long seq, final long targetId, final int msgType, final IChatMessageRange range, final int flag, final int contentType) {
        ChatMessageStorageManagerCompat.getInstance().queryMessages(
            MsgStorageKey.of(msgType, targetId),
            range,
            new IChatMessageStorageReadable.ReadCallback() {

                // One array per query that is never cleared. If the storage reports more than one
                // page, each onPage call sends every message gathered so far.
                private JSONArray msgArray = new JSONArray();

                @Override
                public void onMessage(ChatMessage chatMessage) {
                    if (flag == 1 && chatMessage.getOwnerFlag()) {
                        return;
                    }
                    if (flag == 2 && !chatMessage.getOwnerFlag()) {
                        return;
                    }
                    if (contentType > 0 && chatMessage.getMessageContentType() != contentType) {
                        return;
                    }
                    IChatMessageIndex index = chatMessage.getMessageIndex();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("target_id", chatMessage.targetId);
                        // -1 marks a message that has no index.
                        json.put("message_index", index == null ? -1L : index.getIndexValue());
                        json.put("uid", chatMessage.uid);
                        json.put("name", chatMessage.getNickname());
                        json.put("avatar_url", chatMessage.getAvatarUrl());
                        // A null content or ext content becomes "" or {}, so the receiver always
                        // finds both keys with a usable type.
                        json.put("content", chatMessage.content == null ? "" : chatMessage.content);
                        json.put("ext_content", chatMessage.extContent == null ? new JSONObject() : chatMessage.extContent);
                        json.put("timestamp", chatMessage.timestamp);
                        json.put("msg_id", chatMessage.serverMsgId);
                        json.put("msg_type", chatMessage.msgType);
                        json.put("content_type", chatMessage.getMessageContentType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    msgArray.put(json);
                }

                @Override
                public void onPage(int msgCount, ChatMessage msgLatest, ChatMessage msgOldest, IChatMessageStorageReadable.ChatMessagePagePosition position) {
                    // The array is sent from onPage, which runs after the messages have been
                    // delivered to onMessage.
                    SdkCallbacks.sendMessageList(seq, msgArray);
                }
            }
        );
    }

    private static void nativeCallbackSetIMViewVersion(String version) {
        // Stores the version in SdkConfig only. Nothing else changes here.
        SdkConfig.getInstance().setImViewVersion(version);
    }

    /**
     * Builds and sends a message from the current user. A non-null extContentStr is stored as a
     * plain string under "ext_content" and is not parsed as JSON. The sender name and avatar come
     * from the existing conversation. Without one, type 2 reads the user info DAO, types 1, 4 and
     * 5 read the cached group info, and any other type is logged. In every case the message is
     * still sent, with empty name and avatar when the lookup finds nothing.
     */
    public static void nativeCallbackSendMessage(long targetId, int type, int contentType, String content, String extContentStr) {
        MsgStorageKey key = MsgStorageKey.of(type, targetId);
        JSONObject extContent = null;
        if (extContentStr != null) {
            try {
                extContent = new JSONObject();
                extContent.put("ext_content", extContentStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ChatMessage msg = ChatMessage.makeSentChatMessage(key, AccountManager.getInstance().getCurrentUser().uid, contentType, content, extContent);
        String senderName = "";
        String senderAvatar = "";
        ConversationMessage message = ConversationDao.findConversation(type, key.targetId);
        if (message != null) {
            senderName = message.senderName;
            senderAvatar = message.avatarUrl;
        } else {
            if (type == 2) {
                UserBasicInfo info = UserBasicInfoDAO.getInstance().getUserInfo(targetId);
                if (info != null) {
                    senderName = info.nickname;
                    senderAvatar = info.avatarUrl;
                }
            } else if (type == 1 || type == 4 || type == 5) {
                JSONObject json = GroupInfoManager.getInstance().getCached(WhmpApi.CACHE_KEY_GROUP_INFO, targetId);
                if (json != null) {
                    senderName = json.optString("group_name");
                    senderAvatar = json.optString("group_avatar_url");
                }
            } else {
                Log.e("LilithChatInternal", "the chattype=" + type + "is not supported");
            }
        }
        ChatMessageBroker.getInstance().sendChatMessage(msg, senderName, senderAvatar);
    }

    /**
     * Switches the SDK to a new user. A uid of 0, or the uid of the current user, returns at once,
     * so repeated calls for the same user do nothing. The synchronous part opens the user's
     * database for this uid and the current server environment, rebuilds the React view, and
     * resets the broker, storage, user info and cache. The network-facing work runs later through
     * SdkInitializer.
     */
    private static void nativeCallbackSetUserInfo(long uid, String imSid, String hostId) {
        if (uid == 0) {
            return;
        }
        if (AccountManager.getInstance().getCurrentUser() != null) {
            if (AccountManager.getInstance().getCurrentUser().uid == uid) {
                return;
            }
        }

        // firstTime stays true when there was no user before or the previous uid was 0. The task
        // below then skips renewSocket, which is called only when one logged-in user is replaced
        // by another.
        boolean firstTime = true;
        if (AccountManager.getInstance().getCurrentUser() != null) {
            if (AccountManager.getInstance().getCurrentUser().uid != 0) {
                firstTime = false;
            }
        }

        // The session id is replaced by "<hidden>" so it never reaches the log.
        AppLogger.debug("setUserInfo(%d, %s, %s)", uid, "<hidden>", hostId);
        AccountManager.getInstance().setUid(uid);
        UserDatabase.open(getContext(), uid, ServerEnvHolder.getInstance().getServerEnvId());
        refreshConversationGroups();
        ReactViewManager.getInstance().recreateReactView();
        ChatMessageBroker.reset();
        // Gives the new session its own count toward the ten-error threshold.
        errorCount = 0;
        ChatMessageStorageManagerCompat.getInstance().init(getContext(), uid);
        UserBasicInfoDAO.getInstance().reload();
        UserDataCache.getInstance().clear();
        EventBus.getInstance().post(ChatEvent.EventType.USER_SESSION_INITIALIZED);

        // Copied into a final variable so the anonymous Runnable can read it.
        final boolean finalFirstTime = firstTime;
        // Refreshes the basic info, hands the session to GroupInfoManager, notifies the unread
        // count, and passes uid, session and host id to native code. It then sends the current
        // network type as an enum ordinal and reports an "init" event.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                refreshBasicInfo();
                GroupInfoManager.getInstance().setSessionId(SessionStore.getInstance().getSession());
                ChatMessageBroker.getInstance().notifyUnreadCount();
                if (!finalFirstTime) {
                    renewSocket();
                }
                setCurUIDAndSessionIdAndServerId(uid, imSid, hostId);
                setNetworkType(NetworkStateMonitor.getNetworkType(getContext()).ordinal());

                JSONObject json = new JSONObject();
                try {
                    json.put("source", "init");
                    json.put("event_time", TimeUtil.getEventTime());
                    ReportLogger.getInstance().report(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        SdkInitializer.execute(task);
        // Deferred work, all for the uid captured in this call. It preloads profile and settings,
        // refetches the friend list after clearing the cached user entry, checks friend requests,
        // starts fetching the room interval, and finally reports state 1 through SdkCallbacks.
        SdkInitializer.executeDeferred(new Runnable() {
            @Override
            public void run() {
                UserDataLoader.preloadProfile(uid);
                WhmpApi.invalidateCache(WhmpApi.CACHE_KEY_USER, uid);
                WhmpApi.fetchFriendList(uid, false, false, null);
                FriendRequestManager.getInstance().fetchFriendRequests(new FriendRequestManager.Listener() {
                    @Override
                    public void onFriendRequests(List<FriendRequest> requests, List<FriendApplication> applications) {
                        // The new-friend-request event and the unread-count refresh happen only
                        // when at least one request came back. Applications alone do not trigger
                        // them.
                        if (requests != null && requests.size() > 0) {
                            EventBus.getInstance().post(ChatEvent.EventType.RECEIVED_NEW_FRIEND_REQUEST, (Object) null);
                            ChatMessageBroker.getInstance().notifyUnreadCount();
                        }
                    }
                });
                UserDataLoader.preloadSettings(uid);
                BlacklistManager.getInstance().setNeedsRefresh(false);
                fetchRoomInterval(uid);
                SdkCallbacks.notifyState(1);
            }
        });
        // isOpen comes from key 4 of the IM config, so RoomManager is set up only when that config
        // has enabled it.
        if (SdkConfig.getInstance().isOpen) {
            RoomManager.getInstance().init(getInstance().activity);
        }
    }

    /**
     * Fetches the room config. On an error code or a null body it retries after 1000 * 60 * 2 =
     * 120000 ms. The retry uses whichever user is current at that moment, not the original uid,
     * and stops when no user is set or the uid is not positive. On success, a positive
     * room_interval replaces RoomConfig.roomInterval, while 0 or a missing value keeps the
     * previous one.
     */
    private static void fetchRoomInterval(long uid) {
        WhmpApi.fetchRoomConfig(uid, false, new HttpCallbacks.JsonCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json, boolean fromCache, int statusCode, int errorCode, String errorMsg) {
                if (errorCode != 0 || json == null) {
                    BackgroundTaskRunner.postDelayed(1000 * 60 * 2, new Runnable() {
                        @Override
                        public void run() {
                            UserInfo info = AccountManager.getInstance().getCurrentUser();
                            if (info != null) {
                                long uid = info.uid;
                                if (uid > 0) {
                                    fetchRoomInterval(uid);
                                }
                            }
                        }
                    });
                } else {
                    long interval = json.optLong("room_interval");
                    if (interval > 0) {
                        RoomConfig.roomInterval = interval;
                    }
                }
            }
        });
    }

    /**
     * The first call builds the full info from the host activity. Later calls refresh only the
     * open id. Either way the object is pushed to native code again.
     */
    private static void refreshBasicInfo() {
        if (basicInfo == null) {
            basicInfo = buildBasicInfo(getInstance().activity);
        } else {
            basicInfo.openId = DeviceIdStore.getOpenId(getInstance().activity);
        }
        setBasicInfo(basicInfo);
    }

    /**
     * Decodes the heartbeat reply. It first records the server message ids from "chat_msg_push_m"
     * and then passes "common_msg_push" to the broker. The json variable is reused for the nested
     * object, so the order matters. A null or unparsable payload is only logged.
     */
    public static void nativeCallbackHeartbeatResp(byte[] respJson) {
        JSONObject json = null;
        if (respJson != null) {
            try {
                String jsonStr = new String(respJson, "utf-8");
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        AppLogger.debug("heartbeart resp, resp = " + (json == null ? null : json.toString()));
        if (json != null) {
            JSONArray array = json.optJSONArray("chat_msg_push_m");
            if (array != null) {
                ChatMessageBroker.getInstance().recordServerMsgIds(array);
            }

            json = json.optJSONObject("common_msg_push");
            if (json != null) {
                ChatMessageBroker.getInstance().handleMessage(json);
            }
        }
    }

    private static void nativeCallbackOnLoginError(int type, int code, byte[] errorMsg) {
        // Only these two codes disable native login retry. Every login error still clears the IM
        // session id and is reported through ErrorNotifier.
        if (code == 20001 || code == 20004) {
            setNeedRetryLogin(false);
        }
        AccountManager.getInstance().setImSid("");
        ErrorNotifier.getInstance().error(code);
    }

    /**
     * Accepts either {"message_list":[...]} with one share card per element, or a single share
     * object at the top level. A null element produces an empty card from buildShareCard, so the
     * card array keeps one entry per element.
     */
    private static void nativeCallbackExecuteShareMessage(byte[] bytes) {
        try {
            String json = new String(bytes, "utf-8");
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("message_list")) {
                JSONArray jsonArray = jsonObject.getJSONArray("message_list");
                JSONArray array = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject shareObj = jsonArray.optJSONObject(i);
                    JSONObject extObj = buildShareCard(shareObj);
                    array.put(extObj);
                }

                sendShareMessages(jsonObject, array);
            } else {
                JSONObject shareObj = jsonObject;
                JSONObject extObj = buildShareCard(shareObj);
                JSONArray array = new JSONArray();
                array.put(extObj);
                sendShareMessages(jsonObject, array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * share_type defaults to 1, and any value other than 1 or 2 does nothing. With type 1 the chat
     * UI opens (ui type 1001) with a content type 10 payload carrying the target list and the
     * cards, and other_target_type defaults to 1. With type 2 the cards go straight to
     * target_id/chat_type, and nothing is sent when either key is missing.
     */
    private static void sendShareMessages(JSONObject jsonObject, JSONArray array) {
        int shareType = jsonObject.optInt("share_type", 1);
        // Only an is_at_all of exactly 1 enables mention-all. A missing key, 0 or any other number
        // disables it.
        boolean isAtAll = jsonObject.optInt("is_at_all") == 1 ? true : false;
        try {
            if (shareType == 1) {
                JSONArray targetIdArray = jsonObject.optJSONArray("target_id_list");
                int targetType = 1;
                if (jsonObject.has("other_target_type")) {
                    targetType = jsonObject.getInt("other_target_type");
                }
                JSONObject extObj = new JSONObject();
                extObj.put("contentType", 10);
                extObj.putOpt("targetIdList", targetIdArray);
                extObj.put("otherTargetType", targetType);
                extObj.put("isMentionAll", isAtAll);
                extObj.put("extArray", array);
                nativeCallbackStartLilithChatUI(1001, extObj.toString());
            } else if (shareType == 2) {// target_type, target_id
                if (jsonObject.has("target_id") && jsonObject.has("chat_type")) {
                    long targetId = jsonObject.getLong("target_id");
                    int targetType = jsonObject.getInt("chat_type");
                    sh.lilith.lilithchat.im.storage.MsgStorageKey key = sh.lilith.lilithchat.im.storage.MsgStorageKey.of(targetType, targetId);
                    if (isAtAll) {
                        try {
                            // The mention-all message shows the localized mention text, a space,
                            // and the first card's title. For example, a title "Sale" gives
                            // "<mention text> Sale", and the title is omitted when the array is
                            // empty.
                            String extContent = "";
                            JSONObject obj = array.optJSONObject(0);
                            if (obj != null) {
                                extContent = obj.optString("title", "");
                            }
                            String contentStr = String.format("%s %s", LocalizedStrings.getString("mention_all_members"), extContent);
                            JSONObject extObject = new JSONObject();
                            extObject.put("chat_mention_all_members", true);
                            extObject.put("chat_mention_all_members_with_share_message", true);
                            sh.lilith.lilithchat.pojo.ChatMessage chatMessage = sh.lilith.lilithchat.pojo.ChatMessage.makeSentChatMessage(key, AccountManager.getInstance().getCurrentUser().uid, 1, contentStr, extObject);

                            String senderName = "";
                            String senderAvatar = "";
                            sh.lilith.lilithchat.pojo.ConversationMessage message = ConversationDao.findConversation(targetType, key.targetId);
                            if (message != null) {
                                senderName = message.senderName;
                                senderAvatar = message.avatarUrl;
                            }
                            ChatMessageBroker.getInstance().sendChatMessage(chatMessage, senderName, senderAvatar);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The cards are sent after the mention message, in array order. Null entries
                    // are skipped, and 10 fills the content-type slot of each message.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj != null) {
                            sendShareNotice(key, 10, obj);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the request, then selects a branch by actionId. Unknown ids do nothing. The action
     * argument is only logged. Most branches answer through SdkCallbacks.sendActionResult, which
     * echoes the original request jObj. A JSONException not caught inside a branch ends the whole
     * call with a printed trace and sends no result.
     */
    private static void nativeCallbackExecuteAction(final int actionId, byte[] jsonMsg, byte[] bytes1, final int action) {
        try {
            String json = new String(jsonMsg, "utf-8");
            AppLogger.debug("executeAction: " + actionId + ", " + json + ", " + action);
            final JSONObject jObj = new JSONObject(json);
            // "" is the default that case 1 stores for optional fields the request leaves out.
            String extContentStr = "";
            switch (actionId) {
                case 18:
                    // 更新IM消息分享状态
                    try {
                        long msgId = jObj.getLong("share_message_id");
                        int msgType = jObj.getInt("share_message_type");
                        boolean isShow = jObj.getBoolean("is_read");
                        // Stores 1 or 0 as the read state and posts state 1280 for read or 1024
                        // otherwise. The id goes into the map as a double because WritableMap has
                        // no long type.
                        int state = isShow ? 1280 : 1024;
                        ShareMessageDao.updateReadState(msgId, msgType, isShow ? 1 : 0);
                        WritableMap writableMap = RNBridgeUtils.createMap();
                        if (writableMap != null) {
                            writableMap.putDouble("shareId", msgId);
                            writableMap.putInt("type", msgType);
                            writableMap.putInt("state", state);
                            EventBus.getInstance().post(ChatEvent.EventType.CHAT_MSG_STATE_CHANGED, writableMap);
                        }
                        EventBus.getInstance().post(ChatEvent.EventType.SHARE_MSG_COUNT_CHANGED, (Object) null);
                    } catch (JSONException ignored) {
                        // a malformed request is dropped silently
                    }
                    break;
                // Changes the current user object in place and posts that same object. An
                // exception from a missing user is caught by the outer handler.
                case 17:
                    try {
                        boolean isShow = jObj.getBoolean("is_show");
                        UserInfo info = AccountManager.getInstance().getCurrentUser();
                        info.isShow = isShow;
                        EventBus.getInstance().post(ChatEvent.EventType.UPDATE_USER_INFO, info);
                    } catch (JSONException ignored) {
                        // a malformed request is dropped silently
                    }
                    break;
                // Requires a logged-in user with a positive uid, otherwise it sends no result. On
                // success it marks the blacklist for a refresh and clears the cached relation
                // between the two users before reporting {"success":true}. On failure it reports
                // success false with the error code.
                case 7: {
                    UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
                    if (userInfo == null || userInfo.uid <= 0) {
                        break;
                    }
                    final long black_uid = jObj.optLong("black_uid");
                    final JSONObject jsonParam = new JSONObject();
                    try {
                        jsonParam.put("uid", userInfo.uid);
                        jsonParam.put("black_uid", black_uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                    WhmpClient.post("/whmp/blacklist.remove", jsonParam.toString(), new ResponseCallback() {
                        @Override
                        public void onResponse(JSONObject json, int errorCode, String errorMsg) {
                            JSONObject jsonResult = new JSONObject();
                            if (errorCode == 0) {
                                BlacklistManager.getInstance().setNeedsRefresh(true);
                                WhmpApi.invalidateCache(WhmpApi.CACHE_KEY_RELATION, AccountManager.getInstance().getCurrentUser().uid, black_uid);
                                try {
                                    jsonResult.put("success", true);
                                    SdkCallbacks.sendActionResult(actionId, jObj, jsonResult);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    jsonResult.put("success", false);
                                    jsonResult.put("error", errorCode);
                                    SdkCallbacks.sendActionResult(actionId, jObj, jsonResult);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    break;
                }
                case 6: {
                    UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
                    if (userInfo == null || userInfo.uid <= 0) {
                        break;
                    }
                    // Same flow as case 7 but posts to the add endpoint. A missing black_uid
                    // becomes 0 because optLong is used.
                    final long black_uid = jObj.optLong("black_uid");
                    final JSONObject jsonParam1 = new JSONObject();
                    try {
                        jsonParam1.put("uid", userInfo.uid);
                        jsonParam1.put("black_uid", black_uid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                    WhmpClient.post("/whmp/blacklist.add", jsonParam1.toString(), new ResponseCallback() {
                        @Override
                        public void onResponse(JSONObject json, int errorCode, String errorMsg) {
                            JSONObject jsonResult = new JSONObject();
                            if (errorCode == 0) {
                                BlacklistManager.getInstance().setNeedsRefresh(true);
                                WhmpApi.invalidateCache(WhmpApi.CACHE_KEY_RELATION, AccountManager.getInstance().getCurrentUser().uid, black_uid);
                                try {
                                    jsonResult.put("success", true);
                                    SdkCallbacks.sendActionResult(actionId, jObj, jsonResult);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    jsonResult.put("success", false);
                                    jsonResult.put("error", errorCode);
                                    SdkCallbacks.sendActionResult(actionId, jObj, jsonResult);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    break;
                }
                case 8: {
                    UserInfo userInfo = AccountManager.getInstance().getCurrentUser();
                    if (userInfo == null || userInfo.uid <= 0) {
                        break;
                    }
                    // force defaults to false. The callback ignores the error code and builds the
                    // result from the list the manager currently holds, skipping null users and
                    // users whose toJson returns null, so a failed fetch still answers, possibly
                    // with an empty list.
                    boolean force = jObj.optBoolean("force",false);
                    BlacklistManager.getInstance().fetchBlacklist(force, new HttpCallbacks.JsonCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject json, boolean fromCache, int statusCode, int errorCode, String errorMsg) {
                            try {
                                JSONArray jsonArray = new JSONArray();
                                List<BlackUser> blackList = BlacklistManager.getInstance().getBlacklist();
                                if (blackList != null && !blackList.isEmpty()) {
                                    for(BlackUser blackUser:blackList){
                                        if(blackUser != null){
                                            JSONObject blackUserJson = blackUser.toJson();
                                            if(blackUserJson != null){
                                                jsonArray.put(blackUserJson);
                                            }
                                        }
                                    }
                                }
                                JSONObject jsonResult = new JSONObject();
                                jsonResult.put("black_list",jsonArray);
                                SdkCallbacks.sendActionResult(actionId, jObj, jsonResult);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }
                case 10: {
                    if (getInstance().imageUploader != null) {
                        getInstance().imageUploader.destroy();
                    }
                    // Case 10 asks for camera permission and case 9 for album permission, and both
                    // share the same result mapping. A URL wins first, then cancelled gives
                    // error_code 1, the hasPorn flag gives 2, and any other failure gives 3.
                    // max_image_side defaults to 0.
                    final int maxImageSide = jObj.optInt("max_image_side", 0);
                    getInstance().imageUploader = new CustomImageUploader(getInstance().activity, maxImageSide, new CustomImageUploader.CustomImageUploaderListener() {
                        @Override
                        public void onComplete(String imgUrl, boolean cancelled, boolean hasPorn) {
                            try {
                                if (imgUrl != null) {
                                    JSONObject result = new JSONObject();
                                    result.put("image_url", imgUrl);
                                    SdkCallbacks.sendActionResult(actionId, jObj, result);
                                } else if (cancelled) {
                                    JSONObject result = new JSONObject();
                                    result.put("error_code", 1);
                                    result.put("error_msg", "cancelled");
                                    SdkCallbacks.sendActionResult(actionId, jObj, result);
                                } else {
                                    if (hasPorn) {
                                        JSONObject result = new JSONObject();
                                        result.put("error_code", 2);
                                        result.put("error_msg", "pornographic or terrorism");
                                        SdkCallbacks.sendActionResult(actionId, jObj, result);
                                    } else {
                                        JSONObject result = new JSONObject();
                                        result.put("error_code", 3);
                                        result.put("error_msg", "upload failed");
                                        SdkCallbacks.sendActionResult(actionId, jObj, result);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    getInstance().imageUploader.requestCameraPermission();
                    break;
                }
                case 9: {
                    if (getInstance().imageUploader != null) {
                        getInstance().imageUploader.destroy();
                    }
                    final int maxImageSide = jObj.optInt("max_image_side", 0);
                    getInstance().imageUploader = new CustomImageUploader(getInstance().activity, maxImageSide, new CustomImageUploader.CustomImageUploaderListener() {
                        @Override
                        public void onComplete(String imgUrl, boolean cancelled, boolean hasPorn) {
                            try {
                                if (imgUrl != null) {
                                    JSONObject result = new JSONObject();
                                    result.put("image_url", imgUrl);
                                    SdkCallbacks.sendActionResult(actionId, jObj, result);
                                } else if (cancelled) {
                                    JSONObject result = new JSONObject();
                                    result.put("error_code", 1);
                                    result.put("error_msg", "cancelled");
                                    SdkCallbacks.sendActionResult(actionId, jObj, result);
                                } else {
                                    if (hasPorn) {
                                        JSONObject result = new JSONObject();
                                        result.put("error_code", 2);
                                        result.put("error_msg", "pornographic or terrorism");
                                        SdkCallbacks.sendActionResult(actionId, jObj, result);
                                    } else {
                                        JSONObject result = new JSONObject();
                                        result.put("error_code", 3);
                                        result.put("error_msg", "upload failed");
                                        SdkCallbacks.sendActionResult(actionId, jObj, result);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    getInstance().imageUploader.requestAlbumPermission();
                    break;
                }
                case 4: {
                    if (getInstance().avatarUploader != null) {
                        getInstance().avatarUploader.release();
                    }
                    // Cases 4 and 5 differ only in the permission requested: storage or camera. On
                    // failure the "code" field carries imgSize, and the fixed text "upload failed"
                    // is added only when errMsg is non-empty, so the raw message is never passed
                    // on.
                    getInstance().avatarUploader = new AvatarUploader(getInstance().activity, new AvatarUploader.AvatarUploaderListener() {
                        @Override
                        public void onComplete(String avatarUrl, int imgSize, String errMsg) {
                            try {
                                if (avatarUrl != null) {
                                    JSONObject result = new JSONObject();
                                    result.put("avatar_url", avatarUrl);
                                    SdkCallbacks.sendActionResult(actionId, jObj, result);
                                } else {
                                    JSONObject result = new JSONObject();
                                    result.put("code", imgSize);
                                    if (errMsg != null && errMsg.length() > 0) {
                                        result.put("error", "upload failed");
                                    }
                                    SdkCallbacks.sendActionResult(actionId, jObj, result);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    getInstance().avatarUploader.requestStoragePermission();
                    break;
                }
                case 5: {
                    if (getInstance().avatarUploader != null) {
                        getInstance().avatarUploader.release();
                    }
                    getInstance().avatarUploader = new AvatarUploader(getInstance().activity, new AvatarUploader.AvatarUploaderListener() {
                        @Override
                        public void onComplete(String avatarUrl, int imgSize, String errMsg) {
                            try {
                                if (avatarUrl != null) {
                                    JSONObject result = new JSONObject();
                                    result.put("avatar_url", avatarUrl);
                                    SdkCallbacks.sendActionResult(actionId, jObj, result);
                                } else {
                                    JSONObject result = new JSONObject();
                                    result.put("code", imgSize);
                                    if (errMsg != null && errMsg.length() > 0) {
                                        result.put("error", "upload failed");
                                    }
                                    SdkCallbacks.sendActionResult(actionId, jObj, result);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    getInstance().avatarUploader.requestCameraPermission();
                    break;
                }
                case 1:
                    // Requires left_name, right_name and ext_content and otherwise does nothing.
                    // It opens the chat UI with a content type 9 payload. Missing subtitles and
                    // image URLs become "". The localized content is set only when a context
                    // exists.
                    if (jObj.has("left_name") && jObj.has("right_name") && jObj.has("ext_content")) {
                        JSONObject savedObj = new JSONObject();
                        Context context = getContext();
                        savedObj.put("contentType", 9);
                        if (context != null) {
                            savedObj.put("content", LocalizedStrings.getString("battle_video_conversation_sub_title"));
                        }
                        JSONObject extContent = new JSONObject();
                        extContent.put("left_name", jObj.getString("left_name"));
                        extContent.put("right_name", jObj.getString("right_name"));
                        extContent.put("ext_content", jObj.getString("ext_content"));
                        extContent.put("left_subtitle", jObj.has("left_subtitle") ? jObj.getString("left_subtitle") : extContentStr);
                        extContent.put("right_subtitle", jObj.has("right_subtitle") ? jObj.getString("right_subtitle") : extContentStr);
                        extContent.put("left_img_url", jObj.has("left_img_url") ? jObj.getString("left_img_url") : extContentStr);
                        extContent.put("right_img_url", jObj.has("right_img_url") ? jObj.getString("right_img_url") : extContentStr);
                        savedObj.put("extContent", extContent);
                        String saveParam = savedObj.toString();
                        nativeCallbackStartLilithChatUI(1001, saveParam);
                    }
                    break;
                case 2:
                    // Requires name and icon_url. It opens the chat UI with a content type 8
                    // payload, stamping the current user's nickname as sharer_name. A missing
                    // ext_content becomes "".
                    if (jObj.has("name") && jObj.has("icon_url")) {
                        JSONObject savedObj = new JSONObject();
                        Context context = getContext();
                        savedObj.put("contentType", 8);
                        if (context != null) {
                            savedObj.put("content", LocalizedStrings.getString("location_message_type"));
                        }
                        String locationName = jObj.getString("name");
                        String locationUrl = jObj.getString("icon_url");
                        String locationExtContent = "";
                        if (jObj.has("ext_content")) {
                            locationExtContent = jObj.getString("ext_content");
                        }
                        JSONObject extContent = new JSONObject();
                        extContent.put("name", locationName);
                        extContent.put("icon_url", locationUrl);
                        extContent.put("sharer_name", AccountManager.getInstance().getCurrentUser().nickname);
                        extContent.put("ext_content", locationExtContent);
                        savedObj.put("extContent", extContent);
                        String saveParam = savedObj.toString();
                        nativeCallbackStartLilithChatUI(1001, saveParam);
                    }
                    break;
                case 3:
                    // mention all
                    if (jObj.has("content") && jObj.has("target_id") && jObj.has("chat_type") && jObj.has("tip")) {
                        String content = jObj.getString("content");
                        long targetId = jObj.getLong("target_id");
                        int chatType = jObj.getInt("chat_type");
                        String tip = jObj.getString("tip");
                        sh.lilith.lilithchat.im.storage.MsgStorageKey key = sh.lilith.lilithchat.im.storage.MsgStorageKey.of(chatType, targetId);
                        try {
                            String contentStr = String.format("%s", LocalizedStrings.getString("mention_all_members") + "\n" + content);
                            JSONObject extObject = new JSONObject();
                            extObject.put("chat_mention_all_members", true);
                            extObject.put("chat_mention_all_members_tip", tip);
                            sh.lilith.lilithchat.pojo.ChatMessage chatMessage = sh.lilith.lilithchat.pojo.ChatMessage.makeSentChatMessage(key, AccountManager.getInstance().getCurrentUser().uid, 1, contentStr, extObject);
                            String senderName = "";
                            String senderAvatar = "";
                            sh.lilith.lilithchat.pojo.ConversationMessage message = ConversationDao.findConversation(chatType, targetId);
                            if (message != null) {
                                senderName = message.senderName;
                                senderAvatar = message.avatarUrl;
                            }
                            ChatMessageBroker.getInstance().sendChatMessage(chatMessage, senderName, senderAvatar);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 11:
                    // optString yields "" when room_id is missing, and that empty id is still
                    // passed to joinRoom.
                    String roomId = jObj.optString("room_id");
                    RoomManager.getInstance().joinRoom(roomId, null);
                    break;
                case 12:
                    RoomManager.getInstance().leaveRoom();
                    break;
                case 13:
                    // Without an "enable" key the request is ignored. Case 14 follows the same
                    // rule for the speaker.
                    if (jObj.has("enable")) {
                        boolean enable = jObj.getBoolean("enable");
                        RoomManager.getInstance().setMicrophoneEnabled(enable);
                    }
                    break;
                case 14:
                    if (jObj.has("enable")) {
                        boolean enable = jObj.getBoolean("enable");
                        RoomManager.getInstance().setSpeakerEnabled(enable);
                    }
                    break;
                case 15:
                    RoomManager.getInstance().pauseAudio();
                    break;
                case 16:
                    RoomManager.getInstance().resumeAudio();
                    break;
                // A missing target_id answers err_code -1 at once. Otherwise the raw target_id
                // value, whatever its JSON type, is sent as target_uid with request_source 1. The
                // server's errorCode and errorMsg are echoed whether or not the request succeeded.
                // Only on success are the friend requests refreshed on a background task.
                case 19:{
                    JSONObject resultJson = new JSONObject();

                    if(!jObj.has("target_id")){
                        resultJson.put("err_code", -1);
                        resultJson.put("err_msg", "param invalid");
                        SdkCallbacks.sendActionResult(actionId, jObj, resultJson);
                        break;
                    }

                    JSONObject params = new JSONObject();
                    params.put("uid", AccountManager.getInstance().getCurrentUser().uid);
                    params.put("target_uid", jObj.opt("target_id"));
                    params.put("request_source", 1);

                    WhmpClient.post("/whmp/friend.sendRequest",params.toString(),new ResponseCallback() {
                        @Override
                        public void onResponse(JSONObject json, int errorCode, String errorMsg) {
                            try {
                                if(errorCode == 0){
                                    BackgroundTaskRunner.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            FriendRequestManager.getInstance().refresh();
                                        }
                                    });
                                }

                                resultJson.put("err_code", errorCode);
                                resultJson.put("err_msg", errorMsg);
                                SdkCallbacks.sendActionResult(actionId, jObj, resultJson);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });

                }
                break;
                // A missing target_id answers is_friend false at once. Otherwise the current
                // user's friend list is fetched and scanned for an entry whose uid equals
                // target_id. Entries without a uid read as -1 and so never match a real id.
                case 20:{
                    JSONObject resultJson = new JSONObject();

                    if(!jObj.has("target_id")){
                        resultJson.put("is_friend", false);
                        SdkCallbacks.sendActionResult(actionId, jObj, resultJson);
                        break;
                    }
                    final long targetUid = jObj.optLong("target_id");

                    WhmpApi.fetchFriendList(AccountManager.getInstance().getCurrentUser().uid, false, false, new HttpCallbacks.JsonCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject json, boolean isFromCache, int responseCode, int errorCode, String message) {
                            if(json != null){
                                try {
                                    JSONArray jsonArray = json.optJSONArray("list");
                                    boolean isFriend = false;
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        for(int i = 0; i < jsonArray.length(); i++){
                                            JSONObject dataJson = jsonArray.optJSONObject(i);
                                            if(dataJson != null){
                                                long uid = dataJson.optLong("uid",-1L);

                                                if(targetUid == uid){
                                                    isFriend = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    resultJson.put("is_friend", isFriend);
                                    SdkCallbacks.sendActionResult(actionId, jObj, resultJson);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one share card as a message whose text is the bracketed title, for example "[Weekly
     * Event]". The card becomes the ext content. The msgType parameter fills the content-type slot
     * of makeSentChatMessage, while key.msgType chooses the lookup below. A conversation with
     * non-empty name and avatar supplies the sender details. Otherwise the decimal target id is
     * used as the name with no avatar, and the conversation is updated after a fetch.
     */
    private static void sendShareNotice(MsgStorageKey key, int msgType, JSONObject obj) {
        ChatMessage chatMessage = ChatMessage.makeSentChatMessage(key, AccountManager.getInstance().getCurrentUser().uid, msgType, String.format("[%s]", obj.optString("title", "")), obj);
        ConversationMessage message = ConversationDao.findConversation(key.msgType, key.targetId);
        if (message != null && message.senderName != null && message.avatarUrl != null && message.senderName.length() > 0 && message.avatarUrl.length() > 0) {
            String senderName = message.senderName;
            String senderAvatar = message.avatarUrl;
            ChatMessageBroker.getInstance().sendChatMessage(chatMessage, senderName, senderAvatar);
        } else {
            ChatMessageBroker.getInstance().sendChatMessage(chatMessage, String.format(Locale.getDefault(), "%d", key.targetId), "");
            // key.msgType 2 fetches the user profile, 1 and 4 fetch group info, and 5 fetches
            // channel info, each writing the name and avatar back to the conversation. Any other
            // type sends the message without a later update.
            if (key.msgType == 2) {
                WhmpApi.fetchUserProfile(key.targetId, true, true, new HttpCallbacks.JsonCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json, boolean isFromCache, int responseCode, int errorCode, String message) {
                        if (errorCode != 0) {
                            return;
                        }
                        if (json == null) {
                            return;
                        }
                        // The database write happens on the background runner, not on the thread
                        // that delivered the HTTP callback.
                        BackgroundTaskRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                String nickname = json.optString("nickname");
                                String avatarUrl = json.optString("avatar_url");
                                ConversationDao.updateConversationInfo(key.msgType, key.targetId, nickname, avatarUrl);
                            }
                        });
                    }
                });
            } else if (key.msgType == 4 || key.msgType == 1) {
                WhmpApi.fetchGroupInfo(key.targetId, true, new HttpCallbacks.JsonCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json, boolean isFromCache, int responseCode, int errorCode, String message) {
                        if (errorCode != 0) {
                            return;
                        }
                        if (json == null) {
                            return;
                        }
                        BackgroundTaskRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                //name,avatar
                                String name = json.optString("group_name");
                                String avatarUrl = json.optString("group_avatar_url");
                                ConversationDao.updateConversationInfo(key.msgType, key.targetId, name, avatarUrl);
                            }
                        });
                    }
                });
            } else if (key.msgType == 5) {
                WhmpApi.fetchChannelInfo(key.targetId, true, new HttpCallbacks.JsonCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject json, boolean isFromCache, int responseCode, int errorCode, String message) {
                        if (errorCode != 0) {
                            return;
                        }
                        if (json == null) {
                            return;
                        }
                        BackgroundTaskRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                //name,avatar
                                String name = json.optString("name");
                                String avatarUrl = GroupAvatarResolver.resolveAvatar(json);
                                ConversationDao.updateConversationInfo(key.msgType, key.targetId, name, avatarUrl);
                            }
                        });
                    }
                });
            }
        }
    }

    public static void nativeCallbackSetLanguage(String info) {
        // Recreates the React view by default when the locale changes.
        nativeCallbackSetLanguage(info, true);
    }

    /**
     * Empty input is ignored. The comparison is against SdkConfig's locale, so an unchanged value
     * does nothing. After applyLocale, refreshConversationGroups acts only if applyLocale found a
     * difference from the saved locale.
     */
    public static void nativeCallbackSetLanguage(String info, boolean updateReact) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        Log.d("LilithChat", "nativeCallbackInit localeStr = " + info + ", forceUpdate = " + updateReact);
        String prev = SdkConfig.getInstance().getLocale();
        if (!info.equals(prev)) {
            applyLocale(info);
            refreshConversationGroups();
            if (updateReact) {
                ReactViewManager.getInstance().recreateReactView();
            }
        }
    }

    /**
     * Copies a share card only when title, content, title_bg_color and content_img_url are all
     * present. Otherwise it returns {}, and null input also returns {}. content_read_img_url comes
     * from optString, so a missing value is still written as "". A missing language_list is left
     * out. The share id and type are copied only when both are present.
     */
    private static JSONObject buildShareCard(JSONObject json) {
        JSONObject result = new JSONObject();

        if (json == null) {
            return result;
        }

        try {
            if (json.has("title") && json.has("content") && json.has("title_bg_color") && json.has("content_img_url")) {
                String title = json.getString("title");
                String content = json.getString("content");
                String titleBgColor = json.getString("title_bg_color");
                String contentImgUrl = json.getString("content_img_url");
                String contentReadImgUrl = json.optString("content_read_img_url");
                JSONObject languageList = json.optJSONObject("language_list");
                String extContent = json.optString("ext_content", "");

                result.put("title", title);
                result.put("content", content);
                result.put("content_img_url", contentImgUrl);
                result.put("title_bg_color", titleBgColor);
                result.putOpt("language_list", languageList);
                result.put("ext_content", extContent);
                result.putOpt("content_read_img_url", contentReadImgUrl);

                if (json.has("share_message_id") && json.has("share_message_type")) {
                    long msgId = json.optLong("share_message_id");
                    int msgType = json.optInt("share_message_type");
                    result.putOpt("chat_ext_share_id", msgId);
                    result.putOpt("chat_ext_share_type", msgType);
                }
                if (json.has("is_show_translation_button")) {
                    result.putOpt("is_show_translation_button", json.optBoolean("is_show_translation_button"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Handles only ACTIONID 201 here and returns true for it even when DATA is missing, so
     * ActionDispatcher never sees that action. The history is stored even when null, and it is
     * posted as an event only when the React library is loaded and the array converts without
     * error.
     */
    private static boolean handleActionResult(JSONObject json) {
        boolean handled = false;
        if (json.has("ACTIONID")) {
            int actionId = json.optInt("ACTIONID");
            JSONObject actionData = json.optJSONObject("DATA");
            switch (actionId) {
                case 201: {
                    handled = true;
                    if (actionData != null) {
                        JSONArray array = actionData.optJSONArray("im_connect_history");
                        ReactViewManager.getInstance().setImConnectionHistory(array);
                        if (array != null && ReactViewManager.getInstance().isReactSoLoaded) {
                            WritableArray data = null;
                            try {
                                data = ReactJsonConverter.convertArray(array);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                EventBus.getInstance().post(ChatEvent.EventType.IM_CONNECT_HISTORY, data);
                            }
                        }
                    }
                    break;
                }
            }
            if (handled) {
                AppLogger.debug("action %d handled", actionId);
            }
        }
        return handled;
    }

    private static void nativeCallbackSetIsShowTranslation(boolean isShow) {
        // Stores the flag in SdkConfig. Nothing is posted to the React side.
        SdkConfig.getInstance().showTranslation = isShow;
    }

    /**
     * The config is a JSON array of {"key":n,"value":{...}} entries. Each entry has its own try
     * block, so one malformed entry does not stop the rest. Keys outside 1..5 and entries that are
     * not objects are skipped.
     */
    private static void nativeCallbackSetIMConfig(byte[] bytes) {
        String config;
        try {
            config = new String(bytes, "utf-8");
            JSONArray jsonArray = new JSONArray(config);
            Log.e("LilithChatInternal", "SetIMConfig json = " + config);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    int key = jsonObject.optInt("key", 0);

                    switch (key) {
                        case 1: {
                            JSONObject valueObject = jsonObject.optJSONObject("value");
                            final AppCompatActivity activity = ReactViewManager.getInstance().getActivity();
                            if (valueObject != null && activity != null) {
                                // Pixel padding is turned into React units by dividing by the
                                // screen scale. The compound assignment converts back to int by
                                // truncating, so a top of 90 at scale 3.0 gives 30, and 45 at
                                // scale 2.0 gives 22.
                                float scale = CursorReader.getScale(activity);
                                int topPadding = valueObject.optInt("top");
                                int leftPadding = valueObject.optInt("left");
                                int bottomPadding = valueObject.optInt("bottom");
                                int rightPadding = valueObject.optInt("right");
                                topPadding /= scale;
                                leftPadding /= scale;
                                bottomPadding /= scale;
                                rightPadding /= scale;
                                ReactViewManager.getInstance().setReactViewEdge(topPadding, leftPadding, bottomPadding, rightPadding);
                            }
                        }
                        break;
                        case 2: {
                            JSONObject valueObject = jsonObject.optJSONObject("value");
                            if (valueObject != null) {
                                SdkConfig.getInstance().panelShown = valueObject.optBoolean("is_show", false);
                                if (SdkConfig.getInstance().panelShown) {
                                    JSONArray targetList = valueObject.optJSONArray("target_id_list");
                                    if (targetList != null) {
                                        SdkConfig.getInstance().panelTargetIds = targetList;
                                    }
                                    // other_target_type 1 allows both A and B, 2 allows only A, 3
                                    // allows only B, and any other value allows neither. Without
                                    // the key the previous permissions stay. Key 3 below applies
                                    // the same rule to sharing.
                                    if (valueObject.has("other_target_type")) {
                                        int type = valueObject.optInt("other_target_type", 1);
                                        boolean isAllowA = type == 1 || type == 2;
                                        boolean isAllowB = type == 1 || type == 3;
                                        SdkConfig.getInstance().panelAllowTypeA = isAllowA;
                                        SdkConfig.getInstance().panelAllowTypeB = isAllowB;
                                    }
                                }

                                if (ReactViewManager.getInstance().isReactSoLoaded) {
                                    EventBus.getInstance().post(ChatEvent.EventType.UPDATE_CONFIG, RNConfigWrapper.getConfig());
                                }
                            }
                        }
                        break;
                        case 3:
                            // Declared without braces, so this variable's scope covers the rest of
                            // the switch. Cases 4 and 5 assign it again instead of declaring it.
                            JSONObject valueObject = jsonObject.optJSONObject("value");
                            if (valueObject != null) {
                                SdkConfig.getInstance().shareEnabled = valueObject.optBoolean("is_show", false);
                                if (SdkConfig.getInstance().shareEnabled) {
                                    SdkConfig.getInstance().shareMessageType = valueObject.optInt("share_message_type");
                                    SdkConfig.getInstance().collectSendMessage = valueObject.optBoolean("is_collect_send_message");
                                    JSONArray targetList = valueObject.optJSONArray("target_id_list");
                                    if (targetList != null) {
                                        SdkConfig.getInstance().shareTargetIds = targetList;
                                    }
                                    if (valueObject.has("other_target_type")) {
                                        int type = valueObject.optInt("other_target_type", 1);
                                        boolean isAllowA = type == 1 || type == 2;
                                        boolean isAllowB = type == 1 || type == 3;
                                        SdkConfig.getInstance().shareAllowTypeA = isAllowA;
                                        SdkConfig.getInstance().shareAllowTypeB = isAllowB;
                                    }
                                }
                                if (ReactViewManager.getInstance().isReactSoLoaded) {
                                    EventBus.getInstance().post(ChatEvent.EventType.UPDATE_CONFIG, RNConfigWrapper.getConfig());
                                }
                            }
                            break;
                        case 4:
                            valueObject = jsonObject.optJSONObject("value");
                            if (valueObject != null) {
                                SdkConfig.getInstance().isOpen = valueObject.optBoolean("is_open", false);
                            }
                            break;
                        case 5:
                            valueObject = jsonObject.optJSONObject("value");
                            if (valueObject != null) {
                                AppLogger.openLog = valueObject.optBoolean("open_log", false);
                                boolean useDevConf = valueObject.optBoolean("open_dev_conf", false);
                                // Dev configuration replaces the whole dev host list with one
                                // fixed host.
                                if (useDevConf) {
                                    SdkConfig.devHosts.clear();
                                    SdkConfig.devHosts.add("confapiv2-cn.example");
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes 2, 3, 400001 and 400002 only count toward a threshold. Exactly the tenth clears the
     * session, reports the message, and raises error 2000 with text like "2000(timeout)". Codes
     * 103 and 308 end the session, reporting states 2 and 3, and 308 also clears the login tokens.
     * The 3000xx codes feed the network check log and connection events. Every other code goes
     * back to the waiting action through ActionDispatcher.
     */
    private static void nativeCallbackOnActionError(int actionId, int code, byte[] message) {
        try {
            String errMsg = new String(message, "utf-8");
            AppLogger.debug("onActionError: " + actionId + ", " + code + ", " + errMsg);
            switch (code) {
                case 3:
                case 2:
                case 400001:
                case 400002:
                    errorCount += 1;
                    if (errorCount == 10) {
                        AccountManager.getInstance().setImSid("");
                        LogReporter.report(errMsg, "llc_log_type_tcp_connect_error");
                        errMsg = String.format(Locale.getDefault(), "%d(%s)", 2000, errMsg);
                        ErrorNotifier.getInstance().handledError(2000, errMsg);
                    }
                    break;
                case 103:
                    nativeCallbackCloseLilithChatUI();
                    SdkCallbacks.notifyState(2);
                    ErrorNotifier.getInstance().error(code);
                    AccountManager.getInstance().clear();
                    break;
                // Records a non-empty message in the network check log and signals that the
                // connection is up. 300002 below only records the message.
                case 300001:
                    if (errMsg.length() > 0) {
                        NetworkCheckManager.getInstance().addLog(errMsg);
                    }
                    EventBus.getInstance().post(ChatEvent.EventType.NETWORK_STATE_CONNECTED);
                    break;
                case 300002:
                    if (errMsg.length() > 0) {
                        NetworkCheckManager.getInstance().addLog(errMsg);
                    }
                    break;
                case 300003:
                    AccountManager.getInstance().setImSid("");
                    EventBus.getInstance().post(ChatEvent.EventType.NETWORK_STATE_CONNECT_FAILED);
                    ErrorNotifier.getInstance().handledErrorCode(2000, code);
                    break;
                case 308:
                    SdkCallbacks.notifyState(3);
                    ErrorNotifier.getInstance().error(code);
                    clearLoginState();
                    AccountManager.getInstance().clear();
                    break;
                default:
                    ActionDispatcher.getInstance().dispatchError(actionId, code, errMsg);
                    ErrorNotifier.getInstance().error(code);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results that handleActionResult does not consume go to ActionDispatcher, which passes them
     * on to the pending request.
     */
    private static void nativeCallbackOnActionResult(byte[] jsonMsg) {
        try {
            String json = new String(jsonMsg, "utf-8");
            AppLogger.debug("onActionResult: " + json);
            JSONObject jObj = new JSONObject(json);
            if (!handleActionResult(jObj)) {
                ActionDispatcher.getInstance().dispatchResult(jObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The session id is null when no bytes arrive or decoding fails, and it is stored as null in
     * that case. The order after that is fixed: the session is stored, SdkInitializer is told
     * about the login, then last-read state is synced and the last message ids are pulled.
     */
    public static void nativeCallbackPostLogin(byte[] imSid, int user_type) {
        SdkConfig.getInstance().setUserType(user_type);
        String sid = null;
        if (imSid != null) {
            try {
                sid = new String(imSid, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        AppLogger.debug("post login, im_sid = " + (sid == null ? null : "<hidden>"));
        AccountManager.getInstance().setImSid(sid);

        SdkInitializer.onLoggedIn();
        ChatMessageBroker.getInstance().syncAllLastRead();
        ChatMessageBroker.getInstance().pullLastMsgIds();
    }

    /**
     * Throws IllegalArgumentException unless the context is an Activity. Only the first activity
     * is kept, and the locale, access type, emotion set and device ids are set up from it. For
     * example, an accessType of 2 is stored as 7.
     */
    private static void nativeCallbackPreInit(Object context, int accessType) {
        AppLogger.debug("context=%s", context);
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("the context argument passed to PreInit() must be an Activity.");
        }

        if (getInstance().activity == null) {
            getInstance().activity = (Activity) context;
        }
        // getLocale goes through getContext, which works here because the activity was stored just
        // above.
        String language = getLocale().getLanguage();
        String country = getLocale().getCountry();
        getInstance().localeString = language + "_" + country;
        accessType = toNativeChatType(accessType); //  0, 6, 1, 7, -1, 8, 10,

        getInstance().accessType = accessType;
        EmotionManager.getInstance().load();
        ActivityHolder.setActivity(getInstance().activity);
        refreshDeviceId((Context) context);
    }

    /**
     * Both arguments must be non-empty, otherwise the call is logged and ignored. A different
     * server environment id clears the login state and the account before anything else. When
     * SdkInitializer.prepare returns false, only a changed locale is applied. When it returns
     * true, the locale is applied, the environment id is stored, and host setup and network
     * listening are scheduled.
     */
    private static void nativeCallbackInit(String containerId, String localeStr) {
        if (TextUtils.isEmpty(containerId) || TextUtils.isEmpty(localeStr)) {
            Log.e("LilithChat", "serverEnvId or localeStr is empty!");
            return;
        }
        Log.d("LilithChat", "nativeCallbackInit serverEnvId = " + containerId + ",localeStr=" + localeStr);
        String preServerEnvId = ServerEnvHolder.getInstance().getServerEnvId();
        if (!containerId.equals(preServerEnvId)) {
            clearLoginState();
            AccountManager.getInstance().clear();
        }

        String prevLanguage = SdkConfig.getInstance().getLocale();
        if (!SdkInitializer.prepare(containerId)) {
            if (!localeStr.equals(prevLanguage)) {
                applyLocale(localeStr);
                refreshConversationGroups();
                ReactViewManager.getInstance().recreateReactView();
            }
        } else {
            applyLocale(localeStr);
            ServerEnvHolder.getInstance().setServerEnvId(containerId);

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    EmotionManager.getInstance().load();
                    setIMHostAndPort(SdkConfig.getInstance().getImHost(), SdkConfig.getInstance().getImPort());
                    getInstance().registerNetworkListener();
                    ServiceBootstrap.start();
                    ReportLogger.getInstance().start();
                }
            };
            SdkInitializer.execute(task);
        }
    }

    /**
     * Posted to the UI thread. Nothing happens without a host activity or a logged-in user with a
     * non-zero uid. When the React host activity is missing or finishing, RootActivity is started
     * with the bundle. FLAG_ACTIVITY_NEW_TASK is required because it is started from the
     * application context.
     */
    private static void nativeCallbackStartLilithChatUI(final int uiType, final String jsonStr) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (getInstance().activity == null) {
                    return;
                }
                if (AccountManager.getInstance().getCurrentUser() != null && AccountManager.getInstance().getCurrentUser().uid != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("nav_to_lilith_chat_ui_type", uiType);
                    bundle.putString("nav_to_lilith_chat_ui_param", jsonStr);
                    Activity host = ReactViewManager.getInstance().getActivity();
                    if (host == null || host.isFinishing()) {
                        // a game activity that doesn't host the chat: its own host shows it
                        getContext().startActivity(new Intent(getContext(), RootActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra(ReactViewManager.KEY_NAVIGATE_TO_LILITH_CHAT_UI_BUNDLE, bundle));
                        return;
                    }
                    ReactViewManager.getInstance().showReactView(bundle);
                }
            }
        };
        BackgroundTaskRunner.postToUi(task);
    }

    public void setActivity(Activity activity) {
        // Also updates ActivityHolder, so both keep the same activity.
        this.activity = activity;
        ActivityHolder.setActivity(activity);
    }

    /**
     * Iterates over a copy so the list can be changed while looping, and removes only the first
     * reference to this activity. References whose activity has been collected stay in the list.
     */
    public void removeActivity(Activity activity) {
        ArrayList<WeakReference<Activity>> refList = new ArrayList<>(activityRefs);
        for (WeakReference<Activity> ref : refList) {
            if (ref != null) {
                if (ref.get() == activity) {
                    activityRefs.remove(ref);
                    break;
                }
            }
        }
    }

    public void addActivity(Activity activity) {
        // Duplicates are not checked, so adding the same activity twice keeps two references.
        activityRefs.add(new WeakReference<>(activity));
    }

    /**
     * Finishes every live activity that is not already finishing. The list is not cleared; entries
     * go away only through removeActivity.
     */
    public void finishActivities() {
        ArrayList<WeakReference<Activity>> refList = new ArrayList<>(activityRefs);
        for (WeakReference<Activity> ref : refList) {
            if (ref != null) {
                Activity activity = ref.get();
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
    }

    public static String getGoogleAid() {
        // Returns the cached value, which is null until refreshDeviceId has run in PreInit.
        return getInstance().googleAid;
    }

    public static void preInit(Object context, int accessType) {
        // Public entry point for the same work as nativeCallbackPreInit, including its Activity
        // check.
        nativeCallbackPreInit(context, accessType);
    }

    public static void setInForeground(boolean isInForeground) {
        getInstance().inForeground = isInForeground;
    }

    public static LilithChatInternal getInstance() {
        // Double-checked locking, so the lock is taken only while the instance does not exist yet.
        if (instance == null) {
            synchronized (LilithChatInternal.class) {
                if (instance == null) {
                    instance = new LilithChatInternal();
                }
            }
        }
        return instance;
    }

    public static Context getContext() {
        // Returns the application context, which outlives the activity, or null before PreInit.
        // Callers such as getLocale and applyLocale dereference the result without checking.
        Activity activity = getInstance().activity;
        if (activity != null) {
            return activity.getApplicationContext();
        }
        return null;
    }

    /** The orientation the host activity declares (an ActivityInfo.SCREEN_ORIENTATION_* value), unspecified before PreInit. */
    public static int getConfigOrientation() {
        Activity activity = getInstance().activity;
        if (activity == null) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        try {
            // Reads the screenOrientation the manifest declares for this activity. Flags 0 ask for
            // no extra metadata.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    /**
     * The device's orientation as the orientation the game would request to follow it: portrait, landscape
     * and their reverses stay; anything else becomes sensor landscape.
     */
    public static int convertOrientation(int deviceOrientation) {
        switch (deviceOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return deviceOrientation;
            default:
                // Sensor, user, behind and every other mode fall here, so for example
                // SCREEN_ORIENTATION_SENSOR becomes SCREEN_ORIENTATION_SENSOR_LANDSCAPE.
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
    }

    public static int getAccessType() {
        return getInstance().accessType;
    }

    public static String getLocaleString() {
        return getInstance().localeString;
    }

    public static void setNetworkType(int networkType) {
        // Sends no proxy and port 0.
        setNetworkTypeAndProxy(networkType, null, 0);
    }

    private static Locale getLocale() {
        // API 24 added locale lists, and the first entry is the primary one. Older versions read
        // the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            return getContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            return getContext().getResources().getConfiguration().locale;
        }
    }

    /**
     * Collects the package, app and OS versions, the device model, several device ids, the data
     * and sdcard roots, and the protocol version. The advertising id is whatever is cached at
     * build time, possibly the stored value before the background refresh finishes.
     */
    private static ClientBasicInfo buildBasicInfo(Context ctx) {
        ClientBasicInfo basicInfo = new ClientBasicInfo();
        basicInfo.setVersionCode(4006045);
        basicInfo.setAppDataRoot(ctx.getApplicationInfo().dataDir);
        basicInfo.setSdcardRoot(DeviceInfo.getSdcardRoot());
        basicInfo.setModel(Build.MODEL);
        basicInfo.setPackageName(ctx.getPackageName());
        basicInfo.setAppVersion(CursorReader.getAppVersion(ctx));
        basicInfo.setOsVersion(DeviceInfo.getOsVersion());
        basicInfo.setAndroidId(DeviceUtils.getAndroidId(ctx));
        basicInfo.setOpenId(DeviceIdStore.getOpenId(ctx));
        basicInfo.setGoogleAid(getGoogleAid());
        basicInfo.setDeviceId(DeviceUtils.getDeviceId(ctx));
        basicInfo.setMac(DeviceUtils.getMacAddress(ctx));
        basicInfo.setProtoVersion(SdkConfig.getInstance().getProtoVersion());
        basicInfo.setSourceFrom("official");
        return basicInfo;
    }

    /**
     * Clears the group session, the stored session and the auth token. It does not touch
     * AccountManager, which callers clear separately.
     */
    private static void clearLoginState() {
        GroupInfoManager.getInstance().setSessionId("");
        SessionStore.getInstance().setSession(null);
        SdkConfig.getInstance().setAuthToken("");
    }

    /**
     * Loads the stored advertising id at once, then fetches the current one on a background task.
     * The stored value is replaced and saved only when the new id is non-empty and different, so
     * an empty result keeps the old id.
     */
    private static void refreshDeviceId(Context ctx) {
        getInstance().googleAid = DeviceIdStore.getGoogleAid(ctx);
        BackgroundTaskRunner.post(new Runnable() {
            @Override
            public void run() {
                final String id = DeviceUtils.getGoogleAdId(ctx);
                if (!TextUtils.isEmpty(id) && !id.equals(getInstance().googleAid)) {
                    getInstance().googleAid = id;
                    DeviceIdStore.saveGoogleAid(ctx, getInstance().googleAid);
                }
            }
        });
    }

    /**
     * The change flag compares against the locale saved in LocaleStore, not SdkConfig. The string
     * is split on "_": "zh_CN" gives language zh and country CN, "en" gives language en with no
     * country, and any parts after the second are ignored.
     */
    private static void applyLocale(String localeStr) {
        String prevLocale = LocaleStore.getSavedLocale(getContext());
        if (!localeStr.equals(prevLocale)) {
            getInstance().needsGroupRefresh = true;
        }

        String[] params = localeStr.split("_");
        SdkConfig.getInstance().setLocale(localeStr);
        if (params.length >= 2) {
            LocalizedStrings.getInstance().setLocale(params[0], params[1]);
            LocaleStore.saveLocale(getContext(), params[0], params[1]);
        } else if (params.length == 1) {
            LocalizedStrings.getInstance().setLocale(params[0], null);
            LocaleStore.saveLocale(getContext(), params[0], null);
        }
    }

    /**
     * Runs only when applyLocale flagged a change, and clears the flag before the scan. For
     * conversations of type 1 or 4 it removes the cached group info and empties the stored title.
     */
    private static void refreshConversationGroups() {
        if (!getInstance().needsGroupRefresh) {
            return;
        }
        getInstance().needsGroupRefresh = false;

        List<ConversationMessage> conversations = ConversationDao.getAllConversations();
        for (int i = 0; i < conversations.size(); i++) {
            ConversationMessage message = conversations.get(i);
            if (message.msgType == 4 || message.msgType == 1) {
                WhmpApi.invalidateCache("/whmp/group.basicInfo", new Object[]{Long.valueOf(message.senderId)});
                ConversationDao.updateConversationTitle(message.msgType, message.senderId, "");
            }
        }
    }

    /**
     * Unregisters whichever mechanism this API level uses and nulls the field so a later
     * registerNetworkListener can register again. Errors, including a null context, are printed
     * and not rethrown.
     */
    public void unregisterNetworkListener() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                if (networkCallback != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                    networkCallback = null;
                }
            } else {
                if (connectivityReceiver != null) {
                    getContext().unregisterReceiver(connectivityReceiver);
                    connectivityReceiver = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers at most once per mechanism. Every callback event forwards to
     * NetworkStateMonitor.onNetworkChanged. The capabilities callback also logs the transport once
     * the network is validated. Any exception resets both fields to null so a later call can try
     * again.
     */
    public void registerNetworkListener() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                if (networkCallback == null) {
                    networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            Log.d("LilithChat", "network state onAvailable =============== ");
                            NetworkStateMonitor.onNetworkChanged(getContext());
                        }

                        @Override
                        public void onBlockedStatusChanged(Network network,
                                                           boolean blocked) {
                            super.onBlockedStatusChanged(network, blocked);
                            Log.d("LilithChat", "network state onBlockedStatusChanged =============== blocked: " + blocked);
                            NetworkStateMonitor.onNetworkChanged(getContext());
                        }

                        @Override
                        public void onCapabilitiesChanged(Network network,
                                                          NetworkCapabilities networkCapabilities) {
                            super.onCapabilitiesChanged(network, networkCapabilities);
                            Log.d("LilithChat", "network state onCapabilitiesChanged ============== ");
                            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                                Log.d("LilithChat", "network state onCapabilitiesChanged: NET_CAPABILITY_VALIDATED");

                                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    Log.d("LilithChat", "network state onCapabilitiesChanged: wifi");
                                } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                    Log.d("LilithChat", "network state onCapabilitiesChanged: cell");
                                } else {
                                    Log.d("LilithChat", "network state onCapabilitiesChanged: other");
                                }
                            }
                            NetworkStateMonitor.onNetworkChanged(getContext());
                        }

                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            Log.d("LilithChat", "network state onLost =============== ");
                            NetworkStateMonitor.onNetworkChanged(getContext());
                        }

                        @Override
                        public void onUnavailable() {
                            super.onUnavailable();
                            Log.d("LilithChat", "network state onUnavailable =============== ");
                            NetworkStateMonitor.onNetworkChanged(getContext());
                        }
                    };

                    // Matches any network with Wi-Fi, cellular, Ethernet or VPN transport that
                    // also offers internet capability.
                    NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                        .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                        .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build();

                    ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    connectivityManager.registerNetworkCallback(request, networkCallback);
                }
            } else {
                if (connectivityReceiver == null) {
                    connectivityReceiver = new NetworkChangeReceiver();
                    IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                    getContext().registerReceiver(connectivityReceiver, intentFilter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            connectivityReceiver = null;
            networkCallback = null;
        }
    }

    /**
     * Maps 1→1, 2→7, 3→0, 4→8, 5→6 and 6→10, and every other value to -1.
     */
    public static int toNativeChatType(int chatType) {
        switch (chatType) {
            case 1:
                return 1;
            case 2:
                return 7;
            case 3:
                return 0;
            case 4:
                return 8;
            case 5:
                return 6;
            case 6:
                return 10;
            default:
                return -1;
        }
    }

    /**
     * Inverse of toNativeChatType for the six mapped values. Any other input, including -1, gives
     * 6, so an unmapped type does not convert back to its original value.
     */
    public static int fromNativeChatType(int nativeType) {
        switch (nativeType) {
            case 1:
                return 1;
            case 7:
                return 2;
            case 0:
                return 3;
            case 6:
                return 5;
            case 10:
                return 6;
            case 8:
                return 4;
            default:
                return 6;
        }
    }

    /**
     * Implemented in the native library. Together with encrypt it works in place on len bytes of
     * buff starting at off.
     */
    public static native void decrypt(byte[] buff, int off, int len);

    public static native void encrypt(byte[] buff, int off, int len);

    public static native void initJNI();

    public static native void renewSocket();

    public static native void stop();

    public static native void resume();

    public static native boolean isIMLoggedIn();

    public static native byte[] parseCommonResponsePacket(
        int cmd, byte[] data);

    public static native void pullCommonMessage(int seq, byte[] compressor);

    public static native void pullChatMessage(int seq, byte[] compressor);

    public static native void sendChatMessage(int seq, byte[] data);

    public static native void sendMarkReadMessage(int seq, byte[] data);

    public static native void sendActivedCaptchaMessage(int seq, byte[] data);

    public static native void sendSubmitCaptchaMessage(int seq, byte[] data);

    public static native void pullLastMsgId(int seq);

    public static native Object sendWhmpJsonRequest(String cmd, int seq, int isOSS, String jsonParam);

    /**
     * Asks native code for a sequence id. The reply returns through nativeCallbackRunnable under
     * the same seq.
     */
    public static native void requestSeqId(int seq);

    private static native void setIMHostAndPort(String host, int port);

    public static native void setNetworkTypeAndProxy(int type, String proxy,
                                                     int port);

    public static native void setProtoVersion(int protoVersion);

    public static native void setBackupHosts(List<SDKConfigLoader.IMConfigModel> models);

    public static native byte[] makeCommonRequestPacket(String param);

    /**
     * setUserInfo passes the user id as the first argument.
     */
    private static native void setCurUIDAndSessionIdAndServerId(long accessType,
                                                                String session_id, String server_id);

    private static native void setBasicInfo(ClientBasicInfo basicInfo);

    public static native void setNeedRetryLogin(boolean retry);

    public static native void setAccessType(int accessType);

    public static native String[] resolveDomain(String domain, int mode);

    /**
     * The callback is registered before the native request is made, so it already exists when the
     * reply for seq arrives.
     */
    public static void requestSeqIdFor(ResultCallback callback) {
        int seq = CallbackRegistry.getInstance().register(callback);
        requestSeqId(seq);
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Packs the three arguments into one array and delivers them to the stored activity
        // through EventBus. onActivityResult below does the same for activity results.
        EventBus.getInstance().postToTarget(ChatEvent.EventType.REQUEST_PERMISSION_CALLBACK, new Object[]{requestCode, permissions, grantResults}, 1, activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EventBus.getInstance().postToTarget(ChatEvent.EventType.ACTIVITY_RESULT_CALLBACK, new Object[]{requestCode, resultCode, data}, 1, activity);
    }
}

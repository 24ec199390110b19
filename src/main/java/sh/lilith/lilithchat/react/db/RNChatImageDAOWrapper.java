/*
 * Exposes the chat-image table to JS as the native module "LLCChatImageDAO". Each method queues a
 * single ChatImageDao call on BackgroundExecutor and resolves the JS promise from that background
 * task once the call returns. JS passes target ids as doubles; most methods cast them to long
 * before calling the DAO. Reads turn ChatImage rows into maps with toWritableMap; writes resolve
 * true without reading a result from the DAO.
 */
package sh.lilith.lilithchat.react.db;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.util.List;

import sh.lilith.lilithchat.common.db.ChatImageDao;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.pojo.ChatImage;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class RNChatImageDAOWrapper extends ReactContextBaseJavaModule {

    public RNChatImageDAOWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS looks the module up by this exact string, so renaming it breaks every caller on the
        // JS side.
        return "LLCChatImageDAO";
    }

    @ReactMethod
    public void deleteChatImageList(final int chatType, final double targetId, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The cast truncates any fraction, so 42.9 becomes 42; ids above 2^53 may already
                // have lost precision as doubles in JS.
                ChatImageDao.delete(chatType, (long) targetId);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void getChatImage(final int chatType, final double targetId, final int msgIndex, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A missing row resolves the promise with null rather than rejecting it.
                ChatImage chatImage = ChatImageDao.getChatImage(chatType, (long) targetId, msgIndex);
                if (chatImage != null) {
                    promise.resolve(chatImage.toWritableMap());
                } else {
                    promise.resolve(null);
                }
            }
        });
    }

    @ReactMethod
    public void getChatImageList(final int chatType, final double targetId, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The loop below assumes the DAO returns a list, not null.
                List<ChatImage> chatImages = ChatImageDao.getChatImageList(chatType, (long) targetId);
                WritableArray results = RNBridgeUtils.createArray();
                // If createArray failed, the promise resolves with null instead of an empty array.
                if (results != null) {
                    for (ChatImage chatImage : chatImages) {
                        results.pushMap(chatImage.toWritableMap());
                    }
                }
                promise.resolve(results);
            }
        });
    }

    @ReactMethod
    public void saveChatImage(final ReadableMap message, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ChatMessage chatMessage = new ChatMessage();
                // Only the fields build reads from the JS message reach
                // ChatImageDao.save. Resolves true regardless of what save does.
                chatMessage.build(message);
                ChatImageDao.save(chatMessage);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void updateChatImageDisplayStatus(final int chatType, final double targetId, final int msgIndex, final boolean displayed, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // targetId goes to the DAO as the raw double here, unlike the other methods in
                // this module.
                ChatImageDao.updateDisplayStatus(chatType, targetId, msgIndex, displayed);
                promise.resolve(true);
            }
        });
    }

}

/*
 * A React Native bridge module, registered under "LLCUtils", gives the chat UI helpers for image
 * caches, text-size and account preferences, unread gift counts, view and orientation control, and
 * click notifications passed to the host SDK. Most methods forward straight to singletons such as
 * ReactViewManager, SdkEventNotifier and EventBus, and any result goes back through the Promise.
 * Disk work runs on BackgroundExecutor, while memory-cache clearing and toasts are posted to the
 * UI thread. Text size is shared state: setAppConfig writes the "llc_text_size" preference that
 * getAppConfig reads.
 */
package sh.lilith.lilithchat.react.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;

import sh.lilith.lilithchat.business.filter.ShieldWordFilter;
import sh.lilith.lilithchat.business.support.DiagnoseManager;
import sh.lilith.lilithchat.business.support.PreferenceStore;
import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.common.db.ShareMessageDao;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.core.toast.ToastUtil;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.lib.util.ClipboardUtil;
import sh.lilith.lilithchat.lib.util.CommonUtil;
import sh.lilith.lilithchat.lib.util.PinyinUtil;
import sh.lilith.lilithchat.lib.util.StringUtil;
import sh.lilith.lilithchat.lib.util.TimeAgoUtil;
import sh.lilith.lilithchat.open.ReactViewManager;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.sdk.ChatMessageLoader;
import sh.lilith.lilithchat.sdk.SdkConfig;
import sh.lilith.lilithchat.sdk.SdkEventNotifier;

public class RNUtils extends ReactContextBaseJavaModule {

    /**
     * Name of the private SharedPreferences file that loadUserAccountInfo reads its four account
     * flags from.
     */
    private final static String USER_BIND_INFO = "com.galnotra.lilithsdk.user_bind_info";

    public RNUtils(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by this name, so renaming it breaks every caller on the
        // JS side.
        return "LLCUtils";
    }

    @ReactMethod
    public void clearImageCache(final Promise promise) {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so the work is
        // split across two threads. The promise resolves only after the disk and Fresco clearing
        // finish, with no ordering against the memory clear.
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                Glide.get(getReactApplicationContext()).clearMemory();
            }
        });
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(getReactApplicationContext()).clearDiskCache();
                Fresco.getImagePipeline().clearCaches();
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void closeUI() {
        EventBus.getInstance().post(ChatEvent.EventType.RN_CALL_CLOSE_UI);
    }

    @ReactMethod
    public void copyToClipboard(String text) {
        // The text passes through StringUtil.prepareText before it reaches the clipboard.
        ClipboardUtil.copy(StringUtil.prepareText(text));
    }

    @ReactMethod
    public void getAppConfig(final Promise promise) {
        Context context = LilithChatInternal.getContext();
        if (context != null) {
            // Returns 1 when the key was never written. The key matches the one setAppConfig
            // writes. Resolves null when there is no context.
            int textSize = PreferenceStore.getPreferences(context).getInt("llc_text_size", 1);
            promise.resolve(textSize);
        } else {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void getCachedImageSize(final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long size = 0;
                // Resolves 0 when Fresco has not been initialized.
                if (Fresco.hasBeenInitialized()) {
                    FileCache cache = Fresco.getImagePipelineFactory().getMainFileCache();
                    // Trimming evicts entries down to the cache's minimum first, so the reported
                    // size is measured after that eviction.
                    cache.trimToMinimum();
                    size = cache.getSize();
                }
                // JavaScript numbers are doubles, so the byte count is sent as one.
                promise.resolve((double)size);
            }
        });
    }

    @ReactMethod
    public void getTimeAgo(double millis, final Promise promise) {
        String timeAgo = TimeAgoUtil.format((long)millis);
        promise.resolve(timeAgo);
    }

    @ReactMethod
    public void getUnreadGiftCount(final Promise promise) {
        // When gift collection is disabled, resolves 0 without querying the DAO.
        if (SdkConfig.getInstance().showGiftCollect) {
            int count = ShareMessageDao.countUnread(SdkConfig.getInstance().giftShareType);
            promise.resolve(count);
        } else {
            promise.resolve(0);
        }
    }

    @ReactMethod
    public void getUnreadGiftCountInChannel(double channelID, int channelType, final Promise promise) {
        if (SdkConfig.getInstance().showGiftCollect) {
            // Uses the same query as getUnreadGiftCount, keyed only by the configured gift share
            // type.
            int count = ShareMessageDao.countUnread(SdkConfig.getInstance().giftShareType);
            promise.resolve(count);
        } else {
            promise.resolve(0);
        }
    }

    @ReactMethod
    public void hideSystemUI() {
        ReactViewManager.getInstance().hideSystemUI();
    }

    @ReactMethod
    public void invokeDefaultBackEvent() {
        ReactViewManager.getInstance().invokeDefaultBackEvent();
    }

    @ReactMethod
    public void isRootViewVisible(final Promise promise) {
        boolean isVisible = false;
        View rootView = ReactViewManager.getInstance().getReactRootView();
        // A null root view counts as hidden, and INVISIBLE and GONE both give false.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            isVisible = true;
        }
        promise.resolve(isVisible);
    }

    @ReactMethod
    public void loadChatMessage(double messageID) {
        // IDs cross the bridge as double, so they stay exact only up to 2^53.
        ChatMessageLoader.loadMessage((long) messageID);
    }

    @ReactMethod
    public void loadImConnectionHistory(final Promise promise) {
        JSONArray jsonArray = ReactViewManager.getInstance().getImConnectionHistory();
        try {
            // A conversion failure resolves null rather than rejecting, so JS sees null on error.
            promise.resolve(ReactJsonConverter.convertArray(jsonArray));
        } catch (JSONException ex) {
            promise.resolve(null);
        }
    }

    @ReactMethod
    public void loadUserAccountInfo(final Promise promise) {
        ReactApplicationContext context = getReactApplicationContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(USER_BIND_INFO, Context.MODE_PRIVATE);
            // If nothing is stored, the user is treated as a guest and every other flag is false.
            boolean isGuest = sp.getBoolean("isGuest", true);
            boolean isIdentified = sp.getBoolean("isIdentified", false);
            boolean isBindMobile = sp.getBoolean("isBindMobile", false);
            boolean isDomestic = sp.getBoolean("isDomestic", false);

            WritableMap map = RNBridgeUtils.createMap();
            if (map != null) {
                map.putBoolean("isGuest", isGuest);
                map.putBoolean("isIdentified", isIdentified);
                map.putBoolean("isBindMobile", isBindMobile);
                map.putBoolean("isDomestic", isDomestic);

                promise.resolve(map);
            }
        }
    }

    @ReactMethod
    public void notifyAllianceClicked(double groupID) {
        // As with the other notify methods, the double from JS is cast to long before it is
        // forwarded.
        SdkEventNotifier.notifyAllianceClicked((long) groupID);
    }

    @ReactMethod
    public void notifyForPlaySoundEffect(String sound) {
        SdkEventNotifier.notifyPlaySoundEffect(sound);
    }

    @ReactMethod
    public void notifyGiftCollectClicked() {
        SdkEventNotifier.notifyGiftCollectClicked();
    }

    @ReactMethod
    public void notifyGiftCollectClickedInChannel(double groupID, int channelType) {
        SdkEventNotifier.notifyGiftCollectClicked((long) groupID, channelType);
    }

    @ReactMethod
    public void notifySendGiftClicked() {
        SdkEventNotifier.notifySendGiftClicked();
    }

    @ReactMethod
    public void notifySendGiftClickedInChannel(double groupID, int channelType) {
        SdkEventNotifier.notifySendGiftClickedInChannel((long) groupID, channelType);
    }

    @ReactMethod
    public void notifyUserAvatarClicked(double userID) {
        SdkEventNotifier.notifyUserAvatarClicked((long) userID);
    }

    @ReactMethod
    public void pinyin(String str, Promise promise) {
        // Resolves whatever PinyinUtil.toPinyin returns for the input string.
        promise.resolve(PinyinUtil.toPinyin(str));
    }

    @ReactMethod
    public void replaceShieldeWords(String text, Promise promise) {
        ShieldWordFilter filter = ShieldWordFilter.getInstance();
        // The filter is a shared singleton, and the replaced text is returned unchanged to JS.
        String newText = filter.replace(text);
        promise.resolve(newText);
    }

    @ReactMethod
    public void restoreOrientation() {
        ReactViewManager.getInstance().restoreOrientation();
    }

    @ReactMethod
    public void saveImage(String imageURL) {
        // Saving is requested through an event that carries the URL as its payload, not done here.
        EventBus.getInstance().post(ChatEvent.EventType.RN_WRITE_STORAGE, imageURL);
    }

    @ReactMethod
    public void setAppConfig(int size, final Promise promise) {
        Context context = LilithChatInternal.getContext();
        if (context != null) {
            // apply() persists asynchronously. The promise resolves null whether or not a context
            // existed.
            PreferenceStore.getPreferences(context).edit().putInt("llc_text_size", size).apply();
        }
        promise.resolve(null);
    }

    @ReactMethod
    public void setTouchableArea(float x, float y, float width, float height) {
        ReactApplicationContext context = getReactApplicationContext();
        if (context != null) {
            float ratio = 1.0f;
            AppCompatActivity activity = ReactViewManager.getInstance().getActivity();
            // JS gives the rectangle in dp measured against the activity, but the conversion uses
            // the application context, so coordinates are scaled by the density ratio. For
            // example, with activity density 3.0 and context density 2.0 the ratio is 1.5, so x =
            // 10 is passed as 15.
            if (activity != null && CommonUtil.getDensity(context) != CommonUtil.getDensity(activity)) {
                ratio = CommonUtil.getDensity(activity) / CommonUtil.getDensity(context);
            }
            // RectF takes left, top, right, bottom, so width and height are added to x and y
            // before scaling.
            RectF rect = new RectF(
                CommonUtil.dpToPx(context, x * ratio),
                CommonUtil.dpToPx(context, y * ratio),
                CommonUtil.dpToPx(context, (x + width) * ratio),
                CommonUtil.dpToPx(context, (y + height) * ratio)
            );
            ReactViewManager.getInstance().setTouchableArea(rect);
        }
    }

    @ReactMethod
    public void startBind() {
        ReactApplicationContext context = getReactApplicationContext();
        if (context != null) {
            StringBuilder builder = new StringBuilder();
            // The broadcast action is the app's package name with ".lilith.outside" appended,
            // carrying the extra type 1000, so only receivers registered for that action get it.
            builder.append(context.getPackageName());
            builder.append(".lilith.outside");
            Intent intent = new Intent(builder.toString());
            intent.putExtra("type", 1000);
            context.sendBroadcast(intent);
        }
    }

    @ReactMethod
    public void startDiagnose() {
        // getInstance can return null, and the call is skipped in that case.
        if (DiagnoseManager.getInstance() != null) {
            DiagnoseManager.getInstance().startDiagnose();
        }
    }

    @ReactMethod
    public void stopDiagnose() {
        if (DiagnoseManager.getInstance() != null) {
            DiagnoseManager.getInstance().stopDiagnose();
        }
    }

    @ReactMethod
    public void switchDebugMode(boolean enable) {
        // A static flag, so it switches logging for the whole process.
        AppLogger.openLog = enable;
    }

    @ReactMethod
    public void switchToPortrait() {
        ReactViewManager.getInstance().switchToPortrait();
    }

    @ReactMethod
    public void toast(final String msg) {
        // @ReactMethod calls run on the bridge's native-modules thread, and toasts are shown from
        // the UI thread.
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(msg);
            }
        });
    }
}

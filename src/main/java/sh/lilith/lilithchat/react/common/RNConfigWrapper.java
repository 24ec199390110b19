/*
 * Publishes SDK settings to JavaScript through the React Native module LLCConfig. The static
 * getConfig copies values from the SdkConfig singleton into one bridge map, which the get method
 * resolves and which other Java code can also call. getConstants supplies module constants built
 * partly from the first configured host.
 */
package sh.lilith.lilithchat.react.common;

import android.content.res.Resources;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.sdk.SdkConfig;

public class RNConfigWrapper extends ReactContextBaseJavaModule {
    public RNConfigWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * A fresh map is built on each call, so a later change in SdkConfig shows up on the next call
     * but not in a map already handed out. The method returns null only when createMap does.
     */
    public static WritableMap getConfig() {
        SdkConfig config = SdkConfig.getInstance();

        WritableMap map = RNBridgeUtils.createMap();
        if (map == null) return null;

        map.putString("imHost", config.getImHost());
        map.putInt("imPort", config.getImPort());
        map.putString("bizHostWithSchemeAndPort", config.getBizHostWithSchemeAndPort());
        map.putString("locale", config.getLocale());
        map.putString("version", config.getVersion());
        map.putBoolean("isShowTranslation", config.showTranslation);
        // versionCode is a literal fixed in this class, whereas versionName is read from
        // SdkConfig.
        map.putInt("versionCode", 4006045);
        map.putString("versionName", SdkConfig.getVersionName());
        map.putString("userAgent", config.getUserAgent());
        // sysLocale comes from the system resources and can differ from the locale that SdkConfig
        // supplies above.
        map.putString("sysLocale", Resources.getSystem().getConfiguration().locale.toString());
        // 视图版本号
        map.putInt("viewVersion", SdkConfig.getViewVersion());
        // 协议版本号
        map.putInt("protoVersion", SdkConfig.getInstance().getProtoVersion());
        // 是否显示礼物发送入口
        map.putBoolean("isShowSendGiftEntrance", SdkConfig.getInstance().showSendGiftEntrance);
        // 是否显示礼物发送入口
        map.putBoolean("isShowPrivateChatSendGiftEntrance",SdkConfig.getInstance().showPrivateChatSendGiftEntrance);
        // 是否显示礼物发送入口
        map.putBoolean("isShowCustomChatSendGiftEntrance", SdkConfig.getInstance().showCustomChatSendGiftEntrance);
        // 是否允许收藏礼物
        map.putBoolean("isShowGiftCollect", SdkConfig.getInstance().showGiftCollect);
        // 是否允许分享礼物
        map.putInt("giftShareType", SdkConfig.getInstance().giftShareType);
        // 是否允许收藏信息
        map.putBoolean("isCollectSendMessage", SdkConfig.getInstance().collectSendMessage);
        // 显示单人礼物收藏按钮
        map.putBoolean("isShowPrivateChatGiftCollect", SdkConfig.getInstance().showPrivateChatGiftCollect);
        // 显示自定义礼物收藏按钮
        map.putBoolean("isShowCustomChatGiftCollect",  SdkConfig.getInstance().showCustomChatGiftCollect);

        // Both channel lists are optional: when null, the key is left out of the map rather than
        // set to null, and otherwise the list goes across as its toString() text, so JS receives a
        // string, not an array.
        if (SdkConfig.getInstance().sendGiftEntranceChannelList!=null){
            map.putString("sendGiftEntranceChannelList", SdkConfig.getInstance().sendGiftEntranceChannelList.toString());
        }

        if (SdkConfig.getInstance().giftCollectChannelList!=null){
            map.putString("isShowGiftCollectChannelList", SdkConfig.getInstance().giftCollectChannelList.toString());
        }
        map.putString("serverName", SdkConfig.getInstance().getServerName());
        map.putString("md5", SdkConfig.getInstance().getMd5());
        map.putBoolean("isBoldFontSettingEnabled", SdkConfig.getInstance().isBoldFontSettingEnabled());
        map.putString("deviceArch", SdkConfig.getInstance().getDeviceArch());
        map.putBoolean("isHpeExperienceSupported", SdkConfig.getInstance().isHpeExperienceSupported());

        return map;
    }

    @ReactMethod
    public void get(Promise promise) {
        WritableMap map = getConfig();
        promise.resolve(map);
    }

    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> map = new HashMap<>();
        // hosts must hold at least one entry, because index 0 is read for both the host and the
        // config URL. The port, support flag and public account id are fixed values.
        map.put("ServerHostConfigHost", SdkConfig.hosts.get(0));
        map.put("ServerHostConfigPort", 80);
        map.put("ServerConfigUrl", SdkConfig.hosts.get(0));
        map.put("ConfigIsShowSupport", false);
        map.put("ConfigSupportPublicAccountId", 10000L);
        return map;
    }

    @Override
    public String getName() {
        return "LLCConfig";
    }
}

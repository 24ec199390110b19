package sh.lilith.lilithchat.sdk;

import android.content.Context;
import android.os.Build;

import org.json.JSONArray;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import sh.lilith.lilithchat.service.host.ActivityHolder;

/**
 * The chat's settings: the config hosts that serve the IM environment ({@link #hosts}, host[:port], or
 * {@link #devHosts} in dev mode), what the environment's config gave (the IM server, the biz host of the
 * chat server's API, the protocol, the game), the locale, the message storage (mode 1: the database; any
 * other: memory only) and what the game lets the chat show and share.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();
    /** The chat library's version, 4.6.45 (4006045 as a code). */
    private static final String VERSION_NAME = "4.6.45";
    public static final List<String> hosts = new CopyOnWriteArrayList<>();
    public static final List<String> devHosts = new CopyOnWriteArrayList<>();
    private static volatile long gameId;
    private static volatile int viewVersion;

    public volatile boolean isOpen;
    public volatile boolean showTranslation;
    public volatile boolean panelShown;
    public volatile JSONArray panelTargetIds;
    public volatile boolean panelAllowTypeA;
    public volatile boolean panelAllowTypeB;
    public volatile boolean shareEnabled;
    public volatile int shareMessageType;
    public volatile boolean collectSendMessage;
    public volatile JSONArray shareTargetIds;
    public volatile boolean shareAllowTypeA;
    public volatile boolean shareAllowTypeB;
    public volatile boolean showSendGiftEntrance;
    public volatile boolean showPrivateChatSendGiftEntrance;
    public volatile boolean showCustomChatSendGiftEntrance;
    public volatile boolean showGiftCollect;
    public volatile boolean showPrivateChatGiftCollect;
    public volatile boolean showCustomChatGiftCollect;
    public volatile int giftShareType;
    public volatile JSONArray sendGiftEntranceChannelList;
    public volatile JSONArray giftCollectChannelList;

    private volatile int storageMode = 1;
    private volatile String locale = "";
    private volatile String imHost;
    private volatile int imPort;
    private volatile String bizHost;
    private volatile int protoVersion;
    private volatile String serverName;
    private volatile String md5;
    private volatile String authToken = "";
    private volatile int userType;
    private volatile int deviceLevel;
    private volatile boolean largeFont;
    private volatile boolean largeScreen;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public static long getGameId() {
        return gameId;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /** The version of the chat's views the game runs (nativeCallbackSetIMViewVersion), 0 before it said. */
    public static int getViewVersion() {
        return viewVersion;
    }

    /** Takes a loaded environment: its first IM server, its first biz host, its protocol, name and game. */
    public void setEnvironment(SDKConfigLoader.ServerEnvConfig config) {
        imHost = config.imConfigs.get(0).imHost;
        imPort = config.imConfigs.get(0).imPort;
        bizHost = config.bizConfigs == null || config.bizConfigs.isEmpty() ? null : config.bizConfigs.get(0);
        try {
            protoVersion = Integer.parseInt(config.imProtoVersion);
        } catch (NumberFormatException e) {
            protoVersion = 0;
        }
        serverName = config.name;
        md5 = config.md5;
        SdkConfig.gameId = config.gameId;
    }

    /** Whether the chat was initialized: an environment (nativeCallbackInit) is loaded. */
    public boolean isInitialized() {
        return imHost != null;
    }

    public String getImHost() {
        return imHost;
    }

    public int getImPort() {
        return imPort;
    }

    /** The chat server's API base, such as "https://host:port" (null before an environment loaded). */
    public String getBizHostWithSchemeAndPort() {
        return bizHost;
    }

    public int getProtoVersion() {
        return protoVersion;
    }

    public String getServerName() {
        return serverName;
    }

    public String getMd5() {
        return md5;
    }

    public String getVersion() {
        return VERSION_NAME;
    }

    public String getUserAgent() {
        return "LilithChat/" + VERSION_NAME + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public String getDeviceArch() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** Whether the device runs the game as Google Play Games on PC does. */
    public boolean isHpeExperienceSupported() {
        Context context = ActivityHolder.getContext();
        return context != null && context.getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }

    public boolean isBoldFontSettingEnabled() {
        return largeFont;
    }

    public int getStorageMode() {
        return storageMode;
    }

    /** The locale as the game gave it, such as "en_US" ("" before it did). */
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale == null ? "" : locale;
    }

    /** The language of the locale ("en" for "en_US"), the device's before the game gave one. */
    public String getLanguage() {
        if (locale.isEmpty()) {
            return Locale.getDefault().getLanguage();
        }
        int sep = locale.indexOf('_');
        return sep < 0 ? locale : locale.substring(0, sep);
    }

    public void setImViewVersion(String imViewVersion) {
        try {
            viewVersion = Integer.parseInt(imViewVersion);
        } catch (NumberFormatException e) {
            viewVersion = 0;
        }
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setDeviceLevel(int deviceLevel) {
        this.deviceLevel = deviceLevel;
    }

    public void setLargeFont(boolean largeFont) {
        this.largeFont = largeFont;
    }

    public void setLargeScreen(boolean largeScreen) {
        this.largeScreen = largeScreen;
    }
}

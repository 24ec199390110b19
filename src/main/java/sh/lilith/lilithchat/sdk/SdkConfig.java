package sh.lilith.lilithchat.sdk;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat's settings: the config hosts that serve the IM environment ({@link #hosts}, or
 * {@link #devHosts} in dev mode), the IM server and protocol of the environment, the locale, the
 * message storage (mode 1: the database; any other: memory only) and what the game lets the chat
 * show and share.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();
    public static final List<String> hosts = new CopyOnWriteArrayList<>();
    public static final List<String> devHosts = new CopyOnWriteArrayList<>();
    private static volatile long gameId;

    public volatile boolean isOpen;
    public volatile boolean showTranslation;
    public volatile boolean panelShown;
    public volatile List<Long> panelTargetIds;
    public volatile boolean panelAllowTypeA;
    public volatile boolean panelAllowTypeB;
    public volatile boolean shareEnabled;
    public volatile int shareMessageType;
    public volatile boolean collectSendMessage;
    public volatile List<Long> shareTargetIds;
    public volatile boolean shareAllowTypeA;
    public volatile boolean shareAllowTypeB;

    private volatile int storageMode = 1;
    private volatile String locale = "";
    private volatile String imHost;
    private volatile int imPort;
    private volatile String protoVersion;
    private volatile String imViewVersion;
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

    /** Takes the IM server, protocol and game of a loaded environment. */
    public void setEnvironment(String imHost, int imPort, String protoVersion, long gameId) {
        this.imHost = imHost;
        this.imPort = imPort;
        this.protoVersion = protoVersion;
        SdkConfig.gameId = gameId;
    }

    public String getImHost() {
        return imHost;
    }

    public int getImPort() {
        return imPort;
    }

    public String getProtoVersion() {
        return protoVersion;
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
        this.imViewVersion = imViewVersion;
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

package sh.lilith.lilithchat.react.loader;

/** Who asks for the chat's JS bundle: the native and app versions, the game, user and device. */
public class BundleLoadParams {
    public String nativeVersion;
    public long gameId;
    public String userId;
    public String deviceId;
    public String appVersion;
    public String brand;
    public String model;
    public String osVersion;
}

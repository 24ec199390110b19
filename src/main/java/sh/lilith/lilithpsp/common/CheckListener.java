package sh.lilith.lilithpsp.common;

/**
 * Gets the ids the support page is opened with: the device's visitor id and the player's open id.
 */
public interface CheckListener {
    void checkUUid(String visitorUid, String lilithOpenId);
}

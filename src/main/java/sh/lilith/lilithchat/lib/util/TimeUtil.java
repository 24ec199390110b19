package sh.lilith.lilithchat.lib.util;

/** Times as the chat reports them. */
public class TimeUtil {
    /** The time of an event: seconds since the epoch. */
    public static long getEventTime() {
        return System.currentTimeMillis() / 1000;
    }
}

/*
 * Turns a past time in milliseconds into a localized relative label, choosing a string by the
 * whole minutes elapsed and filling in the count.
 */
package sh.lilith.lilithchat.lib.util;

import sh.lilith.lilithchat.sdk.LocalizedStrings;

public class TimeAgoUtil {
    /** How long ago a time in ms was: "just now", minutes, hours or days. */
    public static String format(long timestamp) {
        // A future time clamps to zero and reads as just now; minutes truncate, so 90 minutes
        // gives the hours string with 1, and 1439 minutes still gives 23 hours.
        long minutes = Math.max(0, System.currentTimeMillis() - timestamp) / 60000;
        if (minutes < 1) {
            return LocalizedStrings.getString("time_ago_just_now");
        } else if (minutes < 60) {
            return String.format(LocalizedStrings.getString("time_ago_minutes"), minutes);
        } else if (minutes < 24 * 60) {
            return String.format(LocalizedStrings.getString("time_ago_hours"), minutes / 60);
        }
        return String.format(LocalizedStrings.getString("time_ago_days"), minutes / (24 * 60));
    }
}

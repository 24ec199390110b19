package sh.lilith.lilithchat.lib.util;

/** Texts of the chat's messages as the player gets them. */
public class StringUtil {
    /** A message's text without the NUL padding a sent message may carry (ChatMessage.addPaddingsToMessageContent). */
    public static String prepareText(String text) {
        if (text == null) {
            return null;
        }
        int end = text.indexOf(0);
        return end == -1 ? text : text.substring(0, end);
    }
}

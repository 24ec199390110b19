package sh.lilith.lilithchat.react.common;

import java.util.Locale;

import sh.lilith.lilithchat.core.toast.ToastUtil;
import sh.lilith.lilithchat.sdk.LocalizedStrings;

/**
 * Tells the player of the chat's errors: a message of the code's own text ("error_<code>") when the chat
 * has one, else the network error text with the code, as "text (code)".
 */
public class ErrorNotifier {
    private static final ErrorNotifier INSTANCE = new ErrorNotifier();

    public static ErrorNotifier getInstance() {
        return INSTANCE;
    }

    public void error(int code) {
        String name = "error_" + code;
        String text = LocalizedStrings.getString(name);
        if (text.equals(name)) {
            text = String.format(Locale.getDefault(), "%s (%d)", LocalizedStrings.getString("network_error"), code);
        }
        ToastUtil.show(text);
    }

    /** An error already put in words. */
    public void handledError(int code, String message) {
        ToastUtil.show(message);
    }

    /** An error of a code with the code that caused it, such as "2000(300003)". */
    public void handledErrorCode(int code, int cause) {
        ToastUtil.show(String.format(Locale.getDefault(), "%d(%d)", code, cause));
    }
}

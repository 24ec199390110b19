package sh.lilith.lilithchat.sdk;

/** Tells the game when the chat's UI is shown and hidden. */
public class ChatUiTracker {
    private static boolean shown;

    public static synchronized void onUiShown() {
        if (!shown) {
            shown = true;
            SdkEventNotifier.notifyUIEntering();
        }
    }

    public static synchronized void onUiHidden() {
        if (shown) {
            shown = false;
            SdkEventNotifier.notifyUIQuitting();
        }
    }
}

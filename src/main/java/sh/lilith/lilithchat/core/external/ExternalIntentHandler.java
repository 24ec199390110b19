package sh.lilith.lilithchat.core.external;

import android.content.Intent;

import sh.lilith.lilithchat.core.event.ChatEvent;
import sh.lilith.lilithchat.core.event.EventBus;
import sh.lilith.lilithchat.react.convert.BundleConverter;

/** What another part of the app sends the chat's UI (an "outside" broadcast of type 1005): its extras, for the UI. */
public class ExternalIntentHandler {
    private static final ExternalIntentHandler INSTANCE = new ExternalIntentHandler();

    public static ExternalIntentHandler getInstance() {
        return INSTANCE;
    }

    public void handle(Intent intent) {
        if (intent.getExtras() != null) {
            EventBus.getInstance().post(ChatEvent.EventType.EXTERNAL_INTENT, BundleConverter.toWritableMap(intent.getExtras()));
        }
    }
}

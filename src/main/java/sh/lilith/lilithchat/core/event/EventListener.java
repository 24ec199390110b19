package sh.lilith.lilithchat.core.event;

/** Gets the events of the types it registered for. */
public interface EventListener {
    void onReceiveMessage(ChatEvent event);
}

package sh.lilith.lilithchat.core.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat's events: listeners register for event types, and each event posted reaches the listeners of
 * its type on the main thread, in the order they registered.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final Map<ChatEvent.EventType, List<EventListener>> listeners = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(ChatEvent.EventType type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            listeners.putIfAbsent(type, new CopyOnWriteArrayList<EventListener>());
            list = listeners.get(type);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Takes the listener off every type. */
    public void unregister(EventListener listener) {
        for (List<EventListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void post(ChatEvent.EventType type) {
        post(type, null);
    }

    public void post(ChatEvent.EventType type, Object data) {
        deliver(new ChatEvent(type, data, null));
    }

    /**
     * An event meant for one activity or listener (the listeners compare it with themselves): with thread mode 1 it
     * reaches them on the main thread, with any other at once on the posting thread.
     */
    public void postToTarget(ChatEvent.EventType type, Object data, int threadMode, Object target) {
        ChatEvent event = new ChatEvent(type, data, target);
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            return;
        }
        if (threadMode == 1) {
            send(new ArrayList<>(list), event);
        } else {
            for (EventListener listener : list) {
                listener.onReceiveMessage(event);
            }
        }
    }

    private void deliver(ChatEvent event) {
        List<EventListener> list = listeners.get(event.type);
        if (list != null) {
            send(new ArrayList<>(list), event);
        }
    }

    private void send(final List<EventListener> receivers, final ChatEvent event) {
        if (receivers.isEmpty()) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : receivers) {
                    listener.onReceiveMessage(event);
                }
            }
        });
    }
}

package sh.lilith.lilithchat.jni;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The requests sent to the native IM core that wait for their answer: each gets a seq of its own, and the
 * core's answer (LilithChatInternal.nativeCallbackRunnable) runs the callback of that seq once.
 */
public class CallbackRegistry {
    private static final CallbackRegistry INSTANCE = new CallbackRegistry();
    private final AtomicInteger lastSeq = new AtomicInteger();
    private final Map<Integer, ResultCallback> pending = new ConcurrentHashMap<>();

    public static CallbackRegistry getInstance() {
        return INSTANCE;
    }

    public int register(ResultCallback callback) {
        int seq = lastSeq.incrementAndGet();
        pending.put(seq, callback);
        return seq;
    }

    /** An answer to an unknown or already answered seq is dropped. */
    public void runCallback(int seq, byte[] data) {
        ResultCallback callback = pending.remove(seq);
        if (callback != null) {
            callback.run(data);
        }
    }
}

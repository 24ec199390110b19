package sh.lilith.lilithpsp.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps: check is true when the same key was checked less than a second ago.
 */
public final class AntiShake {
    private static final long INTERVAL_MS = 1000;
    private static final AntiShake INSTANCE = new AntiShake();
    private final Map<String, Long> lastTimes = new HashMap<>();

    private AntiShake() {
    }

    public static AntiShake getInstance() {
        return INSTANCE;
    }

    public synchronized boolean check(String key) {
        long now = System.currentTimeMillis();
        Long last = lastTimes.put(key, now);
        return last != null && now - last < INTERVAL_MS;
    }
}

package com.vellavia.engine;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the engine's side of AndroidUtils.sendMessageToLua in tests: keeps the messages the game gets. */
@Implements(AndroidUtils.class)
public class ShadowLuaMessages {
    private static final LinkedBlockingQueue<JSONObject> sent = new LinkedBlockingQueue<>();

    @Implementation
    protected static void sendMessageToLua(String msg) throws Exception {
        sent.add(new JSONObject(msg).put("thread", Thread.currentThread().getName()));
    }

    /** The next message to Lua with this MSG_ID (others are skipped), or null after WAIT_MILLIS. */
    public static JSONObject next(String msgId) throws InterruptedException {
        long end = System.currentTimeMillis() + sh.lilith.StandInsKt.WAIT_MILLIS;
        for (JSONObject m; (m = sent.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (msgId.equals(m.optString("MSG_ID"))) {
                return m;
            }
        }
        return null;
    }

    public static void clear() {
        sent.clear();
    }
}

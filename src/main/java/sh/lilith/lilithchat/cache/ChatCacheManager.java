package sh.lilith.lilithchat.cache;

import android.content.Context;

import com.bumptech.glide.Glide;

import sh.lilith.lilithchat.service.host.ActivityHolder;
import sh.lilith.lilithchat.service.cache.UserDataCache;

/**
 * The chat's memory caches over the host's lifecycle: image loads pause while the host is paused, and the
 * host's end drops the images and the server data held in memory.
 */
public class ChatCacheManager {
    private static final ChatCacheManager INSTANCE = new ChatCacheManager();

    public static ChatCacheManager getInstance() {
        return INSTANCE;
    }

    public void pause() {
        Context context = ActivityHolder.getContext();
        if (context != null) {
            Glide.with(context).pauseRequests();
        }
    }

    public void resume() {
        Context context = ActivityHolder.getContext();
        if (context != null) {
            Glide.with(context).resumeRequests();
        }
    }

    public void clear() {
        Context context = ActivityHolder.getContext();
        if (context != null) {
            Glide.get(context).clearMemory();
        }
        UserDataCache.getInstance().clear();
    }
}

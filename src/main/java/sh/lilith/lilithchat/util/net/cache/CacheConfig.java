package sh.lilith.lilithchat.util.net.cache;

/** How a chat server call is cached: its API path, for how many seconds, and the names of its parameters in order. */
public class CacheConfig {
    public final String url;
    public final int cacheTime;
    public final String[] params;

    public CacheConfig(String url, int cacheTime, String... params) {
        this.url = url;
        this.cacheTime = cacheTime;
        this.params = params;
    }
}

/*
 * Builds the shared OkHttpClient lazily on first use, with a 10 s connect timeout and a 30 s read
 * timeout.
 */
package sh.lilith.lilithchat.common.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The chat's one HTTP client, shared so its connections are reused. */
public class HttpClientHolder {
    /**
     * volatile, so a thread that sees it non-null also sees the fully built client.
     */
    private static volatile OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientHolder.class) {
                // Checked again under the lock so that two racing threads build only one client.
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}

package sh.lilith.lilithchat.react.loader;

import android.content.Context;

/** Finds the chat's JS bundle and prepares the React instance that runs it. */
public interface JsBundleLoader {
    void init(Context context);

    void release();

    void load(BundleLoadParams params, BundleLoadCallback callback);

    void clear();
}

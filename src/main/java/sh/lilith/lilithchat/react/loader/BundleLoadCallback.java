package sh.lilith.lilithchat.react.loader;

import com.facebook.react.ReactInstanceManagerBuilder;

/** Gets the builder of the instance that runs the bundle found, its meta, and whether the caller sets it up. */
public interface BundleLoadCallback {
    void onBuilderReady(ReactInstanceManagerBuilder builder, BundleMeta meta, boolean configure);
}

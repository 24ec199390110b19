package sh.lilith.lilithchat.react.loader;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

import org.json.JSONObject;

import java.io.File;

import sh.lilith.lilithchat.lib.util.IoUtil;

/**
 * The chat's JS bundle: the one an update put in the app's files ("lilithchat_bundle/index.android.bundle",
 * with its meta.json), else the one the app ships in its assets.
 */
class DefaultJsBundleLoader implements JsBundleLoader {
    private File bundleDir;

    @Override
    public void init(Context context) {
        bundleDir = new File(context.getFilesDir(), "lilithchat_bundle");
    }

    @Override
    public void release() {
        bundleDir = null;
    }

    @Override
    public void load(BundleLoadParams params, BundleLoadCallback callback) {
        File bundle = bundleDir == null ? null : new File(bundleDir, "index.android.bundle");
        JSONObject meta = null;
        if (bundle != null && bundle.isFile()) {
            meta = IoUtil.readJson(new File(bundleDir, "meta.json"));
        }
        String file = bundle != null && bundle.isFile() ? bundle.getPath() : "assets://index.android.bundle";
        callback.onBuilderReady(ReactInstanceManager.builder().setJSBundleFile(file), new BundleMeta(meta), true);
    }

    /** Drops the updated bundle, so the shipped one loads again. */
    @Override
    public void clear() {
        File[] files = bundleDir == null ? null : bundleDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }
}

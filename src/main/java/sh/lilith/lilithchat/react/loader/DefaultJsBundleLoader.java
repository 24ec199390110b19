package sh.lilith.lilithchat.react.loader;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import sh.lilith.lilithchat.base.zip.ZipUtil;
import sh.lilith.lilithchat.lib.util.IoUtil;

/**
 * The chat's JS bundle: the one an update put in the app's files ("lilithchat_bundle/index.android.bundle",
 * with its meta.json), else the one the app ships in its assets. Each load then asks the patch server for a
 * newer one (JSBundleUpdater, told the version in use); the patch it downloads
 * (llh_chat_js_download/lilithchat.android.zip) is unpacked there by the next load, its meta.json taking the
 * patch's stage.
 */
class DefaultJsBundleLoader implements JsBundleLoader {
    private Context context;
    private File bundleDir;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
        bundleDir = new File(context.getFilesDir(), "lilithchat_bundle");
    }

    @Override
    public void release() {
        bundleDir = null;
    }

    @Override
    public void load(BundleLoadParams params, BundleLoadCallback callback) {
        install();
        File bundle = bundleDir == null ? null : new File(bundleDir, "index.android.bundle");
        JSONObject meta = null;
        if (bundle != null && bundle.isFile()) {
            meta = IoUtil.readJson(new File(bundleDir, "meta.json"));
        }
        String file = bundle != null && bundle.isFile() ? bundle.getPath() : "assets://index.android.bundle";
        callback.onBuilderReady(ReactInstanceManager.builder().setJSBundleFile(file), new BundleMeta(meta), true);
        checkForUpdate(params, meta);
    }

    /** Asks the patch server for a bundle newer than the one in use, which a later load installs. */
    private void checkForUpdate(BundleLoadParams params, JSONObject meta) {
        JSONObject request = new JSONObject();
        try {
            if (meta != null && meta.has("version")) {
                request.put("version", meta.getString("version"));
            }
            request.put("native_version", params.nativeVersion);
            request.put("game_id", params.gameId);
            request.put("user_id", params.userId);
            request.put("device_id", params.deviceId);
            request.put("app_version", params.appVersion);
            request.put("brand", params.brand);
            request.put("model", params.model);
            request.put("os_version", params.osVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JSBundleUpdater(context, request, new JSBundleUpdater.JSBundleUpdaterListener() {
            @Override
            public void onComplete(boolean success, Exception exception) {
                if (exception != null) {
                    exception.printStackTrace();
                }
            }
        }).checkForUpdate();
    }

    /** Unpacks a downloaded patch over the bundle in use. */
    private void install() {
        File download = new File(context.getFilesDir(), "llh_chat_js_download");
        File zip = new File(download, "lilithchat.android.zip");
        if (bundleDir == null || !zip.isFile()) {
            return;
        }
        clear();
        try {
            ZipUtil.unzip(zip.getPath(), bundleDir.getPath());
            JSONObject stage = IoUtil.readJson(new File(download, "meta.json"));
            JSONObject meta = IoUtil.readJson(new File(bundleDir, "meta.json"));
            if (stage != null && meta != null) {
                meta.put("stage", stage.optString("stage"));
                BundleMetaWriter.write(meta, new File(bundleDir, "meta.json"));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            clear();
        }
        zip.delete();
    }

    /** Drops the updated bundle, so the shipped one loads again. */
    @Override
    public void clear() {
        File[] files = bundleDir == null ? null : bundleDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteRecursive(files[i]);
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        for (int i = 0; children != null && i < children.length; i++) {
            deleteRecursive(children[i]);
        }
        file.delete();
    }
}

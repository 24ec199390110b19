package sh.lilith.lilithchat.react.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.common.http.HttpClientHolder;
import sh.lilith.lilithchat.lib.downloader.DownloadManager;
import sh.lilith.lilithchat.lib.downloader.DownloadTask;

/* package */class JSBundleUpdater {

    interface JSBundleUpdaterListener {
        void onComplete(boolean success, Exception exception);
    }

    private static final String KEY_TAG = "JSBundleUpdater";
    private static final String UPDATE_ENDPOINT_URL = "https://chatupdate.example/api/curpatch";
    private static final String JS_DOWNLOAD_DIR = "llh_chat_js_download";
    private static final String JS_BUNDLE_ZIP_NAME_TEMPLATE = "lilithchat.android.%s.zip";
    private static final String JS_BUNDLE_ZIP_NAME = "lilithchat.android.zip";
    private static final String JS_BUNDLE_META = "meta.json";

    private final JSONObject params;
    private final WeakReference<Context> contextRef;
    private final JSBundleUpdaterListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    JSBundleUpdater(Context context, JSONObject params, JSBundleUpdaterListener listener) {
        contextRef = new WeakReference<>(context);
        this.params = params;
        this.listener = listener;
    }

    private void notifySuccess() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(true, null);
                }
            }
        });
    }

    private void notifyFailure(final Exception exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(false, exception);
                }
            }
        });
    }

    void checkForUpdate() {
        Log.d(KEY_TAG, "requesting for update @ " + UPDATE_ENDPOINT_URL);
        MediaType mediaType = MediaType.get("application/json");
        RequestBody body = RequestBody.create(mediaType, params.toString());
        Request request = new Request.Builder()
                .url(UPDATE_ENDPOINT_URL)
                .post(body)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        HttpClientHolder
                .getClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response == null || !response.isSuccessful()) {
                            if (response != null) {
                                response.close();
                            }
                            notifyFailure(new IOException("response not valid"));
                            return;
                        }

                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            notifyFailure(new IOException("response missing body"));
                            return;
                        }

                        final JSONObject json;
                        try {
                            json = new JSONObject(responseBody.string());
                        } catch (JSONException e) {
                            notifyFailure(new IOException("response malformed in json"));
                            return;
                        }
                        int result = json.optInt("result", -1);
                        // success code = 0
                        if (result != 0) {
                            notifyFailure(new ApiException(result, json.optString("msg")));
                            return;
                        }
                        boolean shouldUpdate = false;
                        String version = null;
                        if (json.has("data")) {
                            final JSONObject data = json.optJSONObject("data");
                            if (isUpdateAvailable(data)) {
                                shouldUpdate = true;
                                String url = data.optString("url", null);
                                String md5 = data.optString("md5", null);
                                version = data.optString("version");
                                String updateStage = data.optString("stage");
                                if (url != null && md5 != null) {
                                    try {
                                        downloadBundle(url, md5, version, updateStage);
                                    } catch (IOException e) {
                                        notifyFailure(e);
                                        return;
                                    }
                                } else {
                                    shouldUpdate = false;
                                }
                            }
                        }
                        if (shouldUpdate) {
                            Log.d(KEY_TAG, "updating to version: " + version);
                        } else {
                            notifySuccess();
                        }
                    }
                });
    }

    private boolean isUpdateAvailable(JSONObject data) {
        if (data == null) return false;
        BundleVersion currentVersion = null;
        if (params != null && params.has("version")) {
            try {
                currentVersion = BundleVersion.parse(params.optString("version"));
            } catch (IllegalArgumentException e) {
                // Ignore
            }
        }
        if (currentVersion == null) return true;
        BundleVersion version = null;
        String v = data.optString("version", null);
        if (v != null) {
            try {
                version = BundleVersion.parse(v);
            } catch (IllegalArgumentException e) {
                // Ignoring
            }
        }
        if (version != null) {
            if (version.compareTo(currentVersion) > 0) {
                BundleVersion minVersion = null;
                String minimumVersion = data.optString("min_version", null);
                if (minimumVersion != null) {
                    try {
                        minVersion = BundleVersion.parse(minimumVersion);
                    } catch (IllegalArgumentException e) {
                        // Ignoring
                    }
                }
                return minVersion == null || (minVersion.compareTo(currentVersion) <= 0);
            }
        }
        return false;
    }

    private Context getContext() {
        if (contextRef == null) return null;
        return contextRef.get();
    }

    private void downloadBundle(final String url,
                                final String md5,
                                final String version,
                                final String updateStage) throws IOException {
        Context context = getContext();
        if (context == null) {
            throw new IOException("context not valid");
        }


        File directory = new File(context.getFilesDir(), JS_DOWNLOAD_DIR);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        final String fileName = String.format(
                Locale.ENGLISH,
                JS_BUNDLE_ZIP_NAME_TEMPLATE,
                version
        );

        DownloadTask.Config options = new DownloadTask.Config();
        options.setEnabled(true);

        DownloadTask downloadTask = new DownloadTask.Builder()
                .setUrl(url)
                .setMd5(md5)
                .setFile(directory.getPath(), fileName)
                .setOptions(options)
                .setListener(new DownloadTask.Listener() {

                    @Override
                    public void onDownloadStart(String downloadUrl, String remotePath, long size, double progress) {
                        // Ignore
                    }

                    @Override
                    public void onDownloadProgress(String downloadUrl, String remotePath, long size, double progress, double speed) {
                        //Ignore
                    }

                    @Override
                    public void onDownloadFail(String downloadUrl, String remotePath, long size, double progress, int errCode, String errMessage) {
                        notifyFailure(new IOException("download error: " + errCode));
                    }

                    @Override
                    public void onDownloadSuccess(String downloadUrl, String actualFile, long size, Bundle bundle) {
                        File downloadedFile = new File(actualFile);
                        if (!downloadedFile.exists()) {
                            notifyFailure(new IOException("downloaded file not found"));
                        } else {
                            if (updateStage != null) {
                                File metaFile = new File(directory, JS_BUNDLE_META);
                                if (metaFile.exists()) {
                                    metaFile.delete();
                                }
                                JSONObject metaJson = new JSONObject();
                                try {
                                    metaJson.put("stage", updateStage);
                                    BundleMetaWriter.write(metaJson, metaFile);
                                } catch (JSONException e) {
                                    // Ignore
                                }
                            }

                            File renamedFile = new File(directory, JS_BUNDLE_ZIP_NAME);
                            if (renamedFile.exists()) {
                                renamedFile.delete();
                            }
                            if (downloadedFile.renameTo(renamedFile)) {
                                Log.d(KEY_TAG, "update successful, version: " + version);
                                notifySuccess();
                            }
                            else {
                                notifyFailure(new IOException("downloaded file rename failed"));
                            }
                        }
                    }
                })
                .build();

        DownloadManager.getInstance().enqueue(downloadTask);
    }


    static class ApiException extends IOException {
        public ApiException(int result, String msg) {
            super(msg + ", code = " + result);
        }
    }

}

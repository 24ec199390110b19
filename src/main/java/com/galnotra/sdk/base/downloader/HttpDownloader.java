/*
 * Contract for the HTTP operations the downloader uses: reading a remote length, fetching a byte
 * range into a caller buffer with write progress, and a lookup by CDN URL and index. Each returns
 * a Result whose errCode 0 means success.
 */
package com.galnotra.sdk.base.downloader;

import android.os.Bundle;

import java.net.URL;

interface HttpDownloader extends ContextLifeCycle {

    /** 返回值 errCode = 0为成功 */
    Result getRemoteFileLength(URL url, int timeout, DownloadTask.Config config);

    Result downloadRemoteToBuffer(URL url, long rangeStart, long rangeEnd, byte[] buffer, DownloadTask.Config config,
                                  BufferDownloadCallback callback);


    Result getAvailableCdn(String cdnURL, int index);

    interface BufferDownloadCallback {

        /**
         *
         * @param downloaded 已写入的块大小
         * @param total 块的总大小
         */
        void onWritingToBuffer(int downloaded, int total);
    }

    class Result {
        int errCode;
        String errMsg;
        /**
         * Created with the Result, so implementations can add values without a null check.
         */
        Bundle params = new Bundle();

        Result() {}

        boolean isSuccess() {
            return errCode == 0;
        }
    }
}

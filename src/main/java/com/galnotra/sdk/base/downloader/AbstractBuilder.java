package com.galnotra.sdk.base.downloader;

/** Builds a downloader item (DownloadTask.Builder). */
interface AbstractBuilder<T> {
    T build();
}

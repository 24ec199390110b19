package com.qualarel.unity;

import android.net.Uri;

import java.io.File;

/**
 * Converts between files and the content URIs that stand for them, both ways.
 */
interface PathStrategy {

    /**
     * Return a content URI for a given {@link File}.
     */
    Uri getUriForFile(File file);

    /**
     * Return a {@link File} for a given content URI.
     */
    File getFileForUri(Uri uri);
}

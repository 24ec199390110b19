package com.galnotra.sdk.provider;

import androidx.core.content.FileProvider;

/**
 * Hands the game's files to other apps for sharing as content uris (authority
 * "&lt;package&gt;.lilith_file_provider", paths in res/xml/lilith_share_file_paths.xml);
 * callers use the inherited getUriForFile.
 */
public class LilithShareProvider extends FileProvider {
}

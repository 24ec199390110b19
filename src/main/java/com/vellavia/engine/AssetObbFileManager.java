/*
 * Opens named assets as file descriptors or input streams, looking first among the APK's packaged
 * assets and then, if one was opened, in an OBB zip archive. GetInstance returns one shared
 * instance, and init must run on it before GetFD or GetInputStream, since both use the
 * AssetManager that init stores. Neither lookup throws: a name found in neither place comes back
 * as null.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import com.vellavia.zipfile.ZipResourceFile;

import java.io.InputStream;

public class AssetObbFileManager {
    /**
     * Created on the first GetInstance call and reused by every later call.
     */
    private static AssetObbFileManager m_instance;
    /**
     * Stays null when init gets a null obbpath or the archive cannot be opened, and then both
     * lookups use APK assets only.
     */
    ZipResourceFile m_obbZip = null;
    AssetManager m_assetManager = null;

    public static AssetObbFileManager GetInstance() {
        if (m_instance == null) {
            m_instance = new AssetObbFileManager();
        }
        return m_instance;
    }

    public void init(Activity activity, String obbpath) {
        this.m_assetManager = activity.getAssets();
        if (obbpath != null) {
            try {
                this.m_obbZip = new ZipResourceFile(obbpath);
            } catch (Exception e) {
                // The failure is only logged, so init still returns normally and the manager works
                // with APK assets alone.
                Log.d("AssetObbFileManager", "get obbpath failed");
            }
        }
    }

    // Looks in the APK assets first, then falls back to the OBB archive.
    public AssetFileDescriptor GetFD(String name) {
        AssetFileDescriptor fd = null;
        try {
            fd = this.m_assetManager.openFd(name);
        } catch (Exception e) {
        }
        // The archive is consulted only when openFd threw, so an asset present in both places
        // always comes from the APK.
        if (fd == null && this.m_obbZip != null) {
            try {
                return this.m_obbZip.getAssetFileDescriptor(name);
            } catch (Exception e2) {
                // fd is still null on this path, so an error from the archive also yields null.
                return fd;
            }
        }
        return fd;
    }

    public InputStream GetInputStream(String name) {
        InputStream stream = null;
        try {
            stream = this.m_assetManager.open(name);
        } catch (Exception e) {
        }
        if (stream == null && this.m_obbZip != null) {
            try {
                return this.m_obbZip.getInputStream(name);
            } catch (Exception e2) {
                return stream;
            }
        }
        return stream;
    }
}

/*
 * Extracts every entry of a zip into a target folder. Each entry name is resolved to a canonical
 * file, and any entry that would land outside that folder is refused before anything is written
 * for it. Entries already written stay when a later one is refused.
 */
package sh.lilith.lilithchat.base.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import sh.lilith.lilithchat.lib.util.IoUtil;

/** Unpacks a zip file into a folder (entries that would land outside it are refused). */
public class ZipUtil {
    public static void unzip(String zipPath, String targetDir) throws IOException {
        File root = new File(targetDir).getCanonicalFile();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(root, entry.getName()).getCanonicalFile();
                // The separator is appended so that a sibling such as /data/out2 does not pass as
                // inside /data/out.
                if (!file.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("zip entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    IoUtil.copy(zip, out);
                }
            }
        }
    }
}

/*
 * Serializes the meta JSON as UTF-8 into the file, replacing its contents; a failed write is
 * printed and not passed on to the caller.
 */
package sh.lilith.lilithchat.react.loader;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes a JS bundle's meta.json. */
class BundleMetaWriter {
    static void write(JSONObject meta, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(meta.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

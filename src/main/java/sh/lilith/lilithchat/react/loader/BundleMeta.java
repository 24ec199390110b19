package sh.lilith.lilithchat.react.loader;

import org.json.JSONObject;

/** What a JS bundle says of itself (its meta.json beside it), null when it says nothing. */
public class BundleMeta {
    public final JSONObject meta;

    public BundleMeta(JSONObject meta) {
        this.meta = meta;
    }
}

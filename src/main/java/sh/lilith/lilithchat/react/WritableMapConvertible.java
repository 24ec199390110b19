package sh.lilith.lilithchat.react;

import com.facebook.react.bridge.WritableMap;

/**
 * A value that the chat hands to its React Native UI as a JS object.
 */
public interface WritableMapConvertible {
    WritableMap toWritableMap();
}

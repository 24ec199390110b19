/*
 * Builds IChatMessageRange values: by count from a start, by count with an include-start choice,
 * between two ends, or from a React Native map.
 */
package sh.lilith.lilithchat.im.storage;

import com.facebook.react.bridge.ReadableMap;

public interface IChatMessageRangeFactory {
    IChatMessageRange createRangeByCount(IChatMessageIndex start, int count);

    IChatMessageRange createRangeWithFlag(IChatMessageIndex start, int count, boolean includeStart);

    IChatMessageRange createRangeByEnds(IChatMessageIndex start, IChatMessageIndex end);

    IChatMessageRange parseRange(ReadableMap data);
}

/*
 * Builds IChatMessageIndex values from index, flag and offset, by kind or explicit type, or from a
 * React Native map. The memory storage uses createAbsoluteIndex(position, 1, 0).
 */
package sh.lilith.lilithchat.im.storage;

import com.facebook.react.bridge.ReadableMap;

public interface IChatMessageIndexFactory {
    IChatMessageIndex createFlaggedIndex(long index, int flag, int offset);

    IChatMessageIndex createAbsoluteIndex(int index, int flag, int offset);

    IChatMessageIndex createRelativeIndex(long index, int flag, int offset);

    IChatMessageIndex createLocalIndex(long index, int flag, int offset);

    IChatMessageIndex createIndex(int type, long index, int flag, int offset);

    IChatMessageIndex parseIndex(ReadableMap data);
}

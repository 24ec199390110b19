package sh.lilith.lilithchat.im.storage;

import android.os.Parcelable;

import sh.lilith.lilithchat.react.WritableMapConvertible;

/**
 * Where a message sits in a storage: the type (0 memory, 1 relative, 2 database) in the bits from
 * 49 up of the index value, the index below, a flag (bit 1: points at a stored message, bit 2:
 * counts from the other end) and an offset from that message.
 */
public interface IChatMessageIndex extends Parcelable, WritableMapConvertible, Comparable<IChatMessageIndex> {
    long getIndex();

    long getIndexValue();

    int getFlag();

    int getOffset();

    int getType();

    void setType(int type);
}

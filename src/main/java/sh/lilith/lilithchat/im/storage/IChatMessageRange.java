package sh.lilith.lilithchat.im.storage;

import android.os.Parcelable;

import sh.lilith.lilithchat.react.WritableMapConvertible;

/** A page of messages: from a start index, either a count of messages (flag bit 1) or up to an end index. */
public interface IChatMessageRange extends Parcelable, WritableMapConvertible {
    IChatMessageIndex getStart();

    IChatMessageIndex getEnd();

    int getCount();

    int getFlag();
}

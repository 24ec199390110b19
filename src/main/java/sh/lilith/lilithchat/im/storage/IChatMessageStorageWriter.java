package sh.lilith.lilithchat.im.storage;

/** Makes the indices and ranges of the messages that a storage writes. */
public interface IChatMessageStorageWriter {
    IChatMessageIndexFactory getIndexFactory();

    IChatMessageRangeFactory getRangeFactory();
}

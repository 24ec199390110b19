package sh.lilith.lilithchat.im.storage;

/** A message that sorts in conversation order. */
public interface MessageComparable<T> extends Comparable<T> {
}

package sh.lilith.lilithchat.im.storage;

/** A partition table info that sorts by partition within one conversation. */
public interface TableInfoComparable<T> extends Comparable<T> {
}

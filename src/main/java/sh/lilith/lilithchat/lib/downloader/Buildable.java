package sh.lilith.lilithchat.lib.downloader;

/** Something a builder makes. */
public interface Buildable<T> {
    T build();
}

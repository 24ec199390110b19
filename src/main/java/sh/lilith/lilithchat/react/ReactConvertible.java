package sh.lilith.lilithchat.react;

/**
 * The stored rows' name for {@link WritableMapConvertible}.
 */
public interface ReactConvertible extends WritableMapConvertible {
}

package sh.lilith.lilithchat.jni;

/** The answer of the native IM core to a request sent under a seq (null when it brought none). */
public interface ResultCallback {
    void run(byte[] content);
}

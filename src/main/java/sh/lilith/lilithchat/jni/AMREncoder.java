package sh.lilith.lilithchat.jni;

/**
 * The chat's AMR-NB encoder, in its native library (liblilithchat, which LilithChat loads): a recording is
 * encoded frame by frame (8 kHz 16-bit PCM, 160 samples a frame) into the AMR file initEncoder opens, in the
 * bit rate of the mode (its ordinal).
 */
public class AMREncoder {
    public enum Mode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122
    }

    public static native void initEncoder(int mode, String filePath);

    public static native void encode(byte[] data, int length);

    public static native void destroyEncoder();
}

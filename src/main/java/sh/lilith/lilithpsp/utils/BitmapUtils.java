package sh.lilith.lilithpsp.utils;

import sh.lilith.lilithpsp.common.Size;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The size fitted into maxSideLength (its longer side made that long); a smaller one as it is. */
    public static Size getScaledSize(Size src, int maxSideLength) {
        if (Math.max(src.width, src.height) <= maxSideLength) {
            return src;
        }
        return Utils.scaleSize(new Size(src.width, src.height), maxSideLength);
    }
}

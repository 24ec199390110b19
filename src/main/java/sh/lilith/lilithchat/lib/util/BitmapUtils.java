package sh.lilith.lilithchat.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

import sh.lilith.lilithchat.common.media.image.ImageSize;

/** Reads and scales the chat's images. */
public class BitmapUtils {
    /** The image's size, null when the file is no image. */
    public static ImageSize decodeSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0 ? new ImageSize(options.outWidth, options.outHeight) : null;
    }

    /** The image, read at most at the screen's size. */
    public static Bitmap decodeBitmap(String path, Context context) {
        ImageSize size = decodeSize(path);
        if (size == null) {
            return null;
        }
        int screen = context == null ? 1920 : Math.max(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(size.width, size.height) / (options.inSampleSize * 2) >= screen) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** The size scaled down so that its longer side is maxSide, keeping the aspect. */
    public static ImageSize scaleSize(ImageSize size, int maxSide) {
        float scale = Math.min(1f, (float) maxSide / Math.max(size.width, size.height));
        return new ImageSize(Math.round(size.width * scale), Math.round(size.height * scale));
    }

    /** Writes the image scaled to at most maxSide (as JPEG) to target; false when it can't. */
    public static boolean resize(String source, String target, int maxSide) {
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            return false;
        }
        Bitmap scaled = resize(bitmap, maxSide, true);
        try (FileOutputStream out = new FileOutputStream(target)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The bitmap scaled so its longer side is at most maxSide (the same bitmap when it is smaller already). */
    public static Bitmap resize(Bitmap bitmap, int maxSide, boolean filter) {
        ImageSize size = scaleSize(new ImageSize(bitmap.getWidth(), bitmap.getHeight()), maxSide);
        if (size.width == bitmap.getWidth() && size.height == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, size.width, size.height, filter);
    }
}

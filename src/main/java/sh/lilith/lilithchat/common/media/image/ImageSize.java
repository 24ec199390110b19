package sh.lilith.lilithchat.common.media.image;

/** The width and height of an image, in pixels. */
public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

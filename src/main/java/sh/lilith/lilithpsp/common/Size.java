/*
 * A mutable width-and-height pair whose fields are public and settable.
 */
package sh.lilith.lilithpsp.common;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

package sh.lilith.lilithchat.react.views.fastimage;

/** A FastImage source as JS gives it: its uri (an address, a file path or a drawable's name). */
public class FastImageSource {
    private final String source;

    public FastImageSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}

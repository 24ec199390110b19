package sh.lilith.lilithchat.react.loader;

/** A JS bundle's version, numbers joined by dots ("4.6.45.1"), ordered number by number (a missing one is 0). */
class BundleVersion implements Comparable<BundleVersion> {
    private final int[] parts;

    private BundleVersion(int[] parts) {
        this.parts = parts;
    }

    /** @throws IllegalArgumentException for text that is no such version */
    static BundleVersion parse(String text) {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("no version");
        }
        String[] items = text.split("\\.");
        int[] parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            parts[i] = Integer.parseInt(items[i]);
        }
        return new BundleVersion(parts);
    }

    @Override
    public int compareTo(BundleVersion other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }
}

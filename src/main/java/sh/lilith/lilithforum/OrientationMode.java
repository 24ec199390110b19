package sh.lilith.lilithforum;

/**
 * The orientation the game shows the forum in.
 */
public enum OrientationMode {
    PORTRAIT,
    LANDSCAPE
}

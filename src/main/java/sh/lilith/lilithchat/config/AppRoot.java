/*
 * Holds fixed image-crop settings in one shared instance. Neither setting has a setter, so the
 * values stay as built for the life of the process.
 */
package sh.lilith.lilithchat.config;

/** The chat's settings of the images the player crops: avatars are square, at most 640 px, and cropped round. */
public class AppRoot {
    private static final AppRoot INSTANCE = new AppRoot();
    private final IntSetting cropSize = new IntSetting(640);
    private final Switch circleCrop = new Switch(true);

    public static AppRoot getInstance() {
        return INSTANCE;
    }

    public IntSetting getCropSizeConfig() {
        return cropSize;
    }

    public Switch getCircleCropConfig() {
        return circleCrop;
    }

    public static class IntSetting {
        private final int value;

        /**
         * Package-private, so only code in this package creates these settings.
         */
        IntSetting(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class Switch {
        private final boolean enabled;

        Switch(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}

package sh.lilith.lilithchat.lib.emotion;

/**
 * The chat's emotion packages. An emotion is named by its image file, without its folder and
 * extension ("pkg1/smile.png" is "smile").
 */
public class EmotionManager {
    private static final EmotionManager INSTANCE = new EmotionManager();

    public static EmotionManager getInstance() {
        return INSTANCE;
    }

    public void load() {
    }

    public Emotion getEmotion(int packageId, String imagePath) {
        return new Emotion(packageId, imagePath);
    }

    public static class Emotion {
        public final int packageId;
        public final String imagePath;

        Emotion(int packageId, String imagePath) {
            this.packageId = packageId;
            this.imagePath = imagePath;
        }

        public String getName() {
            if (imagePath == null) {
                return null;
            }
            String name = imagePath.substring(imagePath.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            return dot > 0 ? name.substring(0, dot) : name;
        }
    }
}

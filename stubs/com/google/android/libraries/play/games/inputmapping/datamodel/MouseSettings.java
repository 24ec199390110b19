// Stand-in for the Play Games for PC input-mapping SDK (com.google.android.libraries.play.games:inputmapping,
// not served). Whether the game sets its own mouse handling and shows the pointer.
package com.google.android.libraries.play.games.inputmapping.datamodel;

public final class MouseSettings {
    private final boolean hasCustomMouseSettings;
    private final boolean mousePointerEnabled;

    private MouseSettings(boolean hasCustomMouseSettings, boolean mousePointerEnabled) {
        this.hasCustomMouseSettings = hasCustomMouseSettings;
        this.mousePointerEnabled = mousePointerEnabled;
    }

    public static MouseSettings create(boolean hasCustomMouseSettings, boolean mousePointerEnabled) {
        return new MouseSettings(hasCustomMouseSettings, mousePointerEnabled);
    }

    @Override
    public String toString() {
        return "mouse{custom=" + hasCustomMouseSettings + ", pointer=" + mousePointerEnabled + "}";
    }
}

// Stand-in for the Play Games for PC input-mapping SDK (com.google.android.libraries.play.games:inputmapping,
// not served). The key codes and mouse buttons of one action.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputControls {
    private final List<Integer> keycodes;
    private final List<Integer> mouseButtons;

    private InputControls(List<Integer> keycodes, List<Integer> mouseButtons) {
        this.keycodes = keycodes;
        this.mouseButtons = mouseButtons;
    }

    public static InputControls create(List<Integer> keycodes, List<Integer> mouseButtons) {
        return new InputControls(keycodes, mouseButtons);
    }

    @Override
    public String toString() {
        return "{keys=" + keycodes + ", mouse=" + mouseButtons + "}";
    }
}

// Stand-in for the Play Games for PC input-mapping SDK (com.google.android.libraries.play.games:inputmapping,
// not served). The whole map: the action groups and the mouse settings.
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public final class InputMap {
    private final List<InputGroup> groups;
    private final MouseSettings mouseSettings;

    private InputMap(List<InputGroup> groups, MouseSettings mouseSettings) {
        this.groups = groups;
        this.mouseSettings = mouseSettings;
    }

    public static InputMap create(List<InputGroup> groups, MouseSettings mouseSettings) {
        return new InputMap(groups, mouseSettings);
    }

    @Override
    public String toString() {
        return "InputMap" + groups + " " + mouseSettings;
    }
}

// Stand-in for the Play Games for PC input-mapping SDK (com.google.android.libraries.play.games:inputmapping,
// not served). One action: its label, the id the game gets, and the controls that trigger it.
package com.google.android.libraries.play.games.inputmapping.datamodel;

public final class InputAction {
    private final String label;
    private final long inputEventId;
    private final InputControls controls;

    private InputAction(String label, long inputEventId, InputControls controls) {
        this.label = label;
        this.inputEventId = inputEventId;
        this.controls = controls;
    }

    public static InputAction create(String label, long inputEventId, InputControls controls) {
        return new InputAction(label, inputEventId, controls);
    }

    @Override
    public String toString() {
        return label + "#" + inputEventId + controls;
    }
}

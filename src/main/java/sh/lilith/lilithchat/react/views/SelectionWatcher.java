package sh.lilith.lilithchat.react.views;

/** Told when the selection of an RNEditText moves. */
public interface SelectionWatcher {
    void onSelectionChanged(int selStart, int selEnd);
}

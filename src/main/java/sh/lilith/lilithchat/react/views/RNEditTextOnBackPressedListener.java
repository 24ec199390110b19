package sh.lilith.lilithchat.react.views;

/** Told when the back key is pressed while an RNEditText has the keyboard. */
public interface RNEditTextOnBackPressedListener {
    void onBackPressed();
}

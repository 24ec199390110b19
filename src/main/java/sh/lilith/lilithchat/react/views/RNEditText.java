/*
 * Extends EditText with two optional hooks set from outside. Selection changes go to a watcher
 * after the base class handles them, and the release of the back key goes to a listener before the
 * input method sees it.
 */
package sh.lilith.lilithchat.react.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** The input dialog's text field: tells its watcher of selection moves and its listener of the back key. */
public class RNEditText extends EditText {
    private SelectionWatcher selectionWatcher;
    private RNEditTextOnBackPressedListener onBackPressedListener;

    public RNEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionWatcher(SelectionWatcher watcher) {
        selectionWatcher = watcher;
    }

    public void setOnBackPressedListener(RNEditTextOnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The base handling runs first; the watcher is called only if one was set.
        super.onSelectionChanged(selStart, selEnd);
        if (selectionWatcher != null) {
            selectionWatcher.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is taken, and returning true consumes it so the input method does not
        // also handle it. The key-down event, other keys, and any back key when no listener is set
        // go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onBackPressedListener != null) {
            onBackPressedListener.onBackPressed();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}

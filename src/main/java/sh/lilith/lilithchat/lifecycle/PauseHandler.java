package sh.lilith.lilithchat.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import sh.lilith.lilithchat.service.host.ActivityHolder;

/** What the chat's UI gives up when its host pauses: the soft keyboard of the chat's input is hidden. */
public class PauseHandler {
    private static final PauseHandler INSTANCE = new PauseHandler();

    public static PauseHandler getInstance() {
        return INSTANCE;
    }

    public void onPause() {
        Activity host = ActivityHolder.getActivity();
        View focus = host == null ? null : host.getCurrentFocus();
        if (focus != null) {
            InputMethodManager input = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}

package sh.lilith.lilithchat.react.common;

import android.app.Activity;

import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.react.views.RNInputDialog;
import sh.lilith.lilithchat.service.host.ActivityHolder;

/**
 * The one input dialog of the chat's UI, over the activity that hosts the chat: shown with an empty
 * text, the placeholder as its hint and one or more lines; hidden keeps it (and its text) for the next
 * show, dismissed drops it. Each call runs on the main thread.
 */
public class InputDialogHolder {
    private static final InputDialogHolder INSTANCE = new InputDialogHolder();
    private RNInputDialog dialog;

    public static InputDialogHolder getInstance() {
        return INSTANCE;
    }

    public void show() {
        show(null, null, false);
    }

    public void show(String title, String placeholder) {
        show(title, placeholder, false);
    }

    public void show(final String title, final String placeholder, final boolean multiline) {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityHolder.getActivity();
                if (dialog == null || dialog.getOwnerActivity() != activity) {
                    if (activity == null) {
                        return;
                    }
                    // a destroyed host has taken its windows along, and a dismiss would throw
                    if (dialog != null && !dialog.getOwnerActivity().isDestroyed()) {
                        dialog.dismiss();
                    }
                    dialog = new RNInputDialog(activity, "", 0, false, multiline, false, placeholder, 0, true);
                    dialog.setOwnerActivity(activity);
                }
                dialog.setTitle(title);
                dialog.show();
            }
        });
    }

    public void hide() {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.hide();
                }
            }
        });
    }

    public void dismiss() {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    public void clear() {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.clear();
                }
            }
        });
    }
}

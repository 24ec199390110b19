/*
 * Gives JavaScript control of a text input dialog, with every method delegating to
 * InputDialogHolder.getInstance(), which holds the dialog state. JavaScript can call only the
 * methods that carry @ReactMethod, so from the JS side show always takes a title, a placeholder
 * and a multiline flag.
 */
package sh.lilith.lilithchat.react.common;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNInputDialogManagerWrapper extends ReactContextBaseJavaModule {
    public RNInputDialogManagerWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LLCInputDialogManager";
    }

    @ReactMethod
    public void clear() {
        InputDialogHolder.getInstance().clear();
    }

    @ReactMethod
    public void dismiss() {
        InputDialogHolder.getInstance().dismiss();
    }

    @ReactMethod
    public void hide() {
        InputDialogHolder.getInstance().hide();
    }

    public void show() {
        InputDialogHolder.getInstance().show();
    }

    public void show(String title, String placeholder) {
        InputDialogHolder.getInstance().show(title, placeholder);
    }

    @ReactMethod
    public void show(String title, String placeholder, boolean multiline) {
        InputDialogHolder.getInstance().show(title, placeholder, multiline);
    }
}

package sh.lilith.lilithpsp.common;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * JavaScript 与 Java 通信
 */
public class LilithPSPJavascriptCallbackHelper {

    public interface Callback {
        void onStringReturn(String jsCallbackName, String strJson);
    }

    private static final LilithPSPJavascriptCallbackHelper mInstance = new LilithPSPJavascriptCallbackHelper();

    private Map<String, Callback> mCallbacks = new HashMap<>();

    public void addCallback(String name, Callback cb) {
        mCallbacks.put(name, cb);
    }

    public void removeCallback(String name) {
        mCallbacks.remove(name);
    }

    @JavascriptInterface
    public void getParamString(String jsCallbackName, String strJson) {
        for (String name: mCallbacks.keySet()) {
            Callback cb = mCallbacks.get(name);
            if (cb != null) {
                cb.onStringReturn(jsCallbackName, strJson);
            }
        }
    }

    public static LilithPSPJavascriptCallbackHelper getInstance() {
        return mInstance;
    }

    public static String getJavaScriptName() {
        return "LilithPSPJavascriptCallbackHelper";
    }
}

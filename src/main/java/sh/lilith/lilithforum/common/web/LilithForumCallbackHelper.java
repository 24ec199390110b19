/*
 * Lets the back button defer to the forum page. Loading backUrl runs the page router's goBack and
 * passes its boolean result to getGoBackResult. When the router or its goBack is missing, false is
 * passed instead. getGoBackResult finishes the activity when the page could not go back.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class LilithForumCallbackHelper {
    private final Activity activity;
    /**
     * Evaluates to goBack()'s result when the router and its goBack exist, otherwise to false.
     */
    public static String backMethodName = "(window.lilith_native_router && window.lilith_native_router.goBack) ? window.lilith_native_router.goBack() : false";
    /**
     * The trailing void(0) makes the javascript: URL yield undefined, so loading it does not
     * replace the page with the expression's value.
     */
    public static String backUrl = "javascript:" + getJavaScriptName() + ".getGoBackResult(" + backMethodName + ");void(0);";

    public LilithForumCallbackHelper(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getGoBackResult(boolean value) {
        //这里是js的返回值，boolean = true，证明webview可以返回
        Log.e("getGoBackResult", "value = " + value);
        if (!value) {
            try {
                activity.finish();
            } catch (Exception e) {
                Log.e("ForumCallbackHelper", "Catch the NullPointException in FragmentActivity.onBackPressed");
                activity.finish();
            }
        }
    }

    public static String getJavaScriptName() {
        return "LilithForumCallbackHelper";
    }
}

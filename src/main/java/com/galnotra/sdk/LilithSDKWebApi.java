package com.galnotra.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.util.Pair;

import com.galnotra.sdk.base.js.JSCall;
import com.galnotra.sdk.base.js.LilithSDKJSInterface;
import com.galnotra.sdk.common.util.LLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton entry point with no per-WebView fields, so one instance can serve several WebViews
 * because each start call builds its own handler and client.
 */
public class LilithSDKWebApi {

    public static final String TAG = "LilithSDKWebApi";
    /**
     * A URL counts as a bridge call only when its scheme equals SCHEME and its host equals HOST
     * exactly, since TextUtils.equals does no case folding.
     */
    public static final String SCHEME = "jsbridge";
    public static final String HOST = "com.galnotra.sdk";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile LilithSDKWebApi instance;

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static LilithSDKWebApi getInstance() {
        if (instance == null) {
            synchronized (LilithSDKWebApi.class) {
                if (instance == null) {
                    instance = new LilithSDKWebApi();
                }
            }
        }
        return instance;
    }

    public List<Pair<BridgeTarget, String>> getJsInterfaces(Activity activity, ILilithWebView view) {
        List<Pair<BridgeTarget, String>> list = new ArrayList<>();
        list.add(new Pair<>(new LilithSDKJSInterface(activity, view), "lilith"));
        return list;
    }

    /**
     * Registers every target from getJsInterfaces on one fresh handler, so all of them share the
     * same view for their replies.
     */
    public LilithSDKWebHandler createHandler(Activity activity, ILilithWebView webView) {
        LilithSDKWebHandler handler = new LilithSDKWebHandler(webView);
        for (Pair<BridgeTarget, String> pair : getJsInterfaces(activity, webView)) {
            handler.apply(pair.first, pair.second);
        }
        return handler;
    }

    /**
     * Same as the three-argument form with no caller client, so every callback other than bridge
     * URLs gets WebViewClient's default behaviour.
     */
    public void start(Activity activity, WebView webView) {
        this.start(activity, webView, null);
    }

    /**
     * Does nothing for a null WebView. setWebViewClient replaces whatever client was installed
     * before, so a caller that already has its own client must pass it here to keep it receiving
     * callbacks.
     */
    public void start(Activity activity, WebView webView, WebViewClient client) {

        if (webView != null) {
            // The handler sees the WebView only through WeakWebView, so once the view has been
            // collected its replies are silently dropped.
            LilithSDKWebHandler handler = createHandler(activity, new WeakWebView(webView));
            webView.setWebViewClient(new DelegatingWebViewClient(client, handler));
        }
    }

    /**
     * Forwards every callback to the wrapped client, or to the default behaviour when there is none,
     * after giving js bridge urls to the handler.
     */
    public final class DelegatingWebViewClient extends WebViewClient {
        /**
         * Caller's client; when null each callback falls back to the WebViewClient superclass
         * implementation.
         */
        public WebViewClient delegate;
        /**
         * Consulted only by the two shouldOverrideUrlLoading overloads; every other callback goes
         * straight to the delegate or the default.
         */
        public LilithSDKWebHandler handler;

        public DelegatingWebViewClient(WebViewClient delegate, LilithSDKWebHandler handler) {
            super();
            this.delegate = delegate;
            this.handler = handler;
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
            if (this.delegate == null) {
                super.doUpdateVisitedHistory(webView, s, b);
            } else {
                this.delegate.doUpdateVisitedHistory(webView, s, b);
            }
        }

        @Override
        public void onFormResubmission(WebView webView, Message message, Message message1) {
            if (this.delegate == null) {
                super.onFormResubmission(webView, message, message1);
            } else {
                this.delegate.onFormResubmission(webView, message, message1);
            }
        }

        @Override
        public void onLoadResource(WebView webView, String s) {
            if (this.delegate == null) {
                super.onLoadResource(webView, s);
            } else {
                this.delegate.onLoadResource(webView, s);
            }
        }

        @Override
        public void onPageCommitVisible(WebView webView, String s) {
            if (this.delegate == null) {
                super.onPageCommitVisible(webView, s);
            } else {
                this.delegate.onPageCommitVisible(webView, s);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            if (this.delegate == null) {
                super.onPageFinished(webView, s);
            } else {
                this.delegate.onPageFinished(webView, s);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            if (this.delegate == null) {
                super.onPageStarted(webView, s, bitmap);
            } else {
                this.delegate.onPageStarted(webView, s, bitmap);
            }
        }

        @Override
        public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
            if (this.delegate == null) {
                super.onReceivedClientCertRequest(webView, clientCertRequest);
            } else {
                this.delegate.onReceivedClientCertRequest(webView, clientCertRequest);
            }
        }

        /**
         * The older four-argument error callback is forwarded too, so a delegate that overrides
         * only this form still receives it.
         */
        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            if (this.delegate == null) {
                super.onReceivedError(webView, i, s, s1);
            } else {
                this.delegate.onReceivedError(webView, i, s, s1);
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            if (this.delegate == null) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            } else {
                this.delegate.onReceivedError(webView, webResourceRequest, webResourceError);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String s, String s1) {
            if (this.delegate == null) {
                super.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
            } else {
                this.delegate.onReceivedHttpAuthRequest(webView, httpAuthHandler, s, s1);
            }
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            if (this.delegate == null) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            } else {
                this.delegate.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView webView, String s, String s1, String s2) {
            if (this.delegate == null) {
                super.onReceivedLoginRequest(webView, s, s1, s2);
            } else {
                this.delegate.onReceivedLoginRequest(webView, s, s1, s2);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            if (this.delegate == null) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            } else {
                this.delegate.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        }

        /**
         * Returns the delegate's answer unchanged, so whether the app survives a render process
         * crash is decided by the caller's client or by the framework default.
         */
        @Override
        public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
            return this.delegate == null ? super.onRenderProcessGone(webView, renderProcessGoneDetail) : this.delegate.onRenderProcessGone(webView, renderProcessGoneDetail);
        }

        @Override
        public void onScaleChanged(WebView webView, float v, float v1) {
            if (this.delegate == null) {
                super.onScaleChanged(webView, v, v1);
            } else {
                this.delegate.onScaleChanged(webView, v, v1);
            }
        }

        @Override
        public void onTooManyRedirects(WebView webView, Message message, Message message1) {
            if (this.delegate == null) {
                super.onTooManyRedirects(webView, message, message1);
            } else {
                this.delegate.onTooManyRedirects(webView, message, message1);
            }
        }

        @Override
        public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
            if (this.delegate == null) {
                super.onUnhandledKeyEvent(webView, keyEvent);
            } else {
                this.delegate.onUnhandledKeyEvent(webView, keyEvent);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // Reads the field once into a local so the null check and the call use the same client
            // even if delegate is reassigned in between.
            final WebViewClient webViewClient = delegate;
            return webViewClient == null ?
                    super.shouldInterceptRequest(webView, webResourceRequest) :
                    webViewClient.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
            return this.delegate == null ? super.shouldInterceptRequest(webView, s) : this.delegate.shouldInterceptRequest(webView, s);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
            return this.delegate == null ? super.shouldOverrideKeyEvent(webView, keyEvent) : this.delegate.shouldOverrideKeyEvent(webView, keyEvent);
        }

        /**
         * Overload used from API 24 onwards. A handled bridge URL returns true, which cancels the
         * navigation so the page stays loaded and the delegate never sees it. URLs the handler
         * declines, including bridge URLs with an unknown path, fall through to the delegate or
         * the default.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            if (handler != null && handler.shouldHandleJsBridgeRequest(request)) {
                return true;
            }
            final WebViewClient webViewClient = delegate;
            return webViewClient == null ? super.shouldOverrideUrlLoading(webView, request) :
                    webViewClient.shouldOverrideUrlLoading(webView, request);
        }

        /**
         * Overload used on older APIs, with the same order: bridge check first, then the delegate
         * or the default.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            if (handler != null && handler.shouldHandleJsBridgeUrl(s)) {
                return true;
            }
            return this.delegate == null ? super.shouldOverrideUrlLoading(webView, s) : this.delegate.shouldOverrideUrlLoading(webView, s);
        }
    }

    /**
     * Minimal view abstraction that the handler and the bridge callbacks reply through; the
     * handler passes it javascript: URLs to run script in the page.
     */
    public interface ILilithWebView {
        void llhLoadUrl(String url);
    }

    /**
     * Routes bridge URLs to reflected methods. methodMap is keyed first by path segment and then
     * by bridge method name. It is filled by apply and read by shouldHandleJsBridgeUrl, and as a
     * plain HashMap it has no synchronization between the two.
     */
    public static class LilithSDKWebHandler {
        public final Map<String, Map<String, BridgeMethodEntry>> methodMap = new HashMap<>();
        /**
         * Stays null when the handler is built with a null view, in which case the
         * onBridgeRequested notice is skipped.
         */
        public WeakReference<ILilithWebView> viewRef;

        public LilithSDKWebHandler(ILilithWebView webView) {
            if (webView != null) {
                viewRef = new WeakReference<>(webView);
            }
        }

        /**
         * Returns the bridge name of a non-static void method annotated with {@link JSCall}
         * taking two parameters, the first a JSONObject; null otherwise.
         */
        private String resolveName(Method method) {
            if (method == null) {
                return null;
            }

            // Rejecting non-void and, below, static methods means every table entry is an instance
            // method invoked on its registered target.
            if (!void.class.equals(method.getReturnType())) {
                return null;
            }

            if ((method.getModifiers() & Modifier.STATIC) == Modifier.STATIC) {
                return null;
            }

            // name stays null when the parameter shape does not match, so such a method is skipped
            // even if it carries the annotation.
            String name = null;
            Class<?>[] params = method.getParameterTypes();
            if (params != null && params.length == 2 &&
                    JSONObject.class.isAssignableFrom(params[0]) &&
                    BridgeTarget.BridgeCallback.class.isAssignableFrom(BridgeTarget.BridgeCallback.class)) {
                JSCall jsCall = method.getAnnotation(JSCall.class);
                if (jsCall == null) {
                    return null;
                }
                // The annotation's name, not the Java method name, is what the URL's second path
                // segment has to equal.
                name = jsCall.name();
                if (name == null) {
                    return method.getName();
                }
            }
            return name;
        }

        static String escapeJsString(String value) {
            if (value == null) {
                return null;
            }
            // The extra 16 chars are only a capacity hint leaving room for a few escapes before
            // the builder grows.
            StringBuilder sb = new StringBuilder(value.length() + 16);
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '\\' || c == '\'' || c == '"') {
                    sb.append('\\').append(c);
                } else if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                    sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        /**
         * Calls the method reflectively with the parsed params and the callback, either of which
         * may be null. A missing entry, method or target makes this a silent no-op. An exception
         * thrown inside the target arrives as InvocationTargetException and is only printed, so
         * the page receives no error reply.
         */
        private void invokeMethod(BridgeMethodEntry entry, JSONObject obj, BridgeTarget.BridgeCallback callback) {
            if (entry == null) {
                return;
            }

            Method method = entry.method;
            if (method == null || entry.target == null) {
                return;
            }
            try {
                method.invoke(entry.target, obj, callback);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds each declared method of the target that resolveName accepts to the table for path.
         * A repeated path merges into the existing map, and a method whose name is already
         * registered replaces the earlier entry. A null target or path is ignored.
         */
        public void apply(BridgeTarget target, String path) {
            if (target == null) {
                return;
            }

            if (path == null) {
                return;
            }

            Map<String, BridgeMethodEntry> methodMap;
            if (this.methodMap.containsKey(path)) {
                methodMap = this.methodMap.get(path);
            } else {
                methodMap = new HashMap<>();
                this.methodMap.put(path, methodMap);
            }

            Class<? extends BridgeTarget> clazz = target.getClass();
            // getDeclaredMethods covers only methods declared by the target's own class, so bridge
            // methods inherited from a superclass are not registered.
            Method[] methods = clazz.getDeclaredMethods();
            if (methods == null || methods.length <= 0) {
                return;
            }

            for (Method method : methods) {
                String name = resolveName(method);
                if (name != null) {
                    BridgeMethodEntry entry = new BridgeMethodEntry();
                    entry.target = target;
                    entry.method = method;
                    // Lets annotated methods that are private or package-private be invoked later
                    // by invokeMethod.
                    method.setAccessible(true);
                    methodMap.put(name, entry);
                }
            }
        }

        /**
         * Adapter for the WebResourceRequest overload; a null request or a request without a URL
         * is not a bridge call.
         */
        public boolean shouldHandleJsBridgeRequest(WebResourceRequest request) {
            if (request != null && request.getUrl() != null) {
                return shouldHandleJsBridgeUrl(request.getUrl().toString());
            }
            return false;
        }

        public boolean shouldHandleJsBridgeUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            Uri uri = Uri.parse(url);
            if (TextUtils.equals(SCHEME, uri.getScheme()) && TextUtils.equals(HOST, uri.getHost())) {
                LLog.d(TAG, String.format(Locale.US, "handling url %s", url));
                try {
                    List<String> paths = uri.getPathSegments();
                    // Fewer than two segments is a format error; segments after the second are
                    // ignored.
                    if (paths != null && paths.size() > 1) {
                        String path = paths.get(0);
                        if (methodMap.containsKey(path)) {
                            Map<String, BridgeMethodEntry> map = methodMap.get(path);
                            String methodExpr = paths.get(1);
                            if (map.containsKey(methodExpr)) {
                                BridgeMethodEntry entry = map.get(methodExpr);
                                String paramExpr = uri.getQueryParameter("params");
                                // paramObj reaches the method as null when params is absent or is
                                // not valid JSON; the parse error is only printed and the call
                                // still goes ahead.
                                JSONObject paramObj = null;
                                if (paramExpr != null) {
                                    try {
                                        paramObj = new JSONObject(paramExpr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Without callback_id the method receives a null callback, so a
                                // target has to check for null before replying.
                                final String callbackId = uri.getQueryParameter("callback_id");
                                BridgeTarget.BridgeCallback callback = null;
                                if (callbackId != null) {
                                    callback = new BridgeTarget.BridgeCallback() {
                                        @Override
                                        public void onResult(String once, ILilithWebView view, JSONObject data) {
                                            if (view == null) {
                                                return;
                                            }
                                            String json = data != null ? data.toString() : null;
                                            view.llhLoadUrl(String.format(Locale.US, "javascript:window.lilithBridge.handleCallbacks('%s', '%s', '%s')",
                                                    escapeJsString(once), escapeJsString(callbackId), escapeJsString(json)));
                                        }
                                    };
                                }
                                // Runs before the finally block's notice, so a reply the target
                                // sends synchronously is queued on the page ahead of
                                // onBridgeRequested.
                                invokeMethod(entry, paramObj, callback);
                            } else {
                                LLog.d(TAG, String.format(Locale.US, "js bridge unknown path, %s", url));
                                return false;
                            }
                        } else {
                            LLog.d(TAG, String.format(Locale.US, "js bridge unknown path, %s", url));
                            return false;
                        }
                    } else {
                        LLog.d(TAG, String.format(Locale.US, "js bridge format error, %s", url));
                        return false;
                    }
                } finally {
                    if (viewRef != null) {
                        ILilithWebView webView = viewRef.get();
                        if (webView != null) {
                            webView.llhLoadUrl(String.format(Locale.US, "javascript:window.lilithBridge.onBridgeRequested('%s')", escapeJsString(uri.toString())));
                        }
                    }
                }
                // True makes the client cancel the navigation; the false returns above let an
                // unmatched bridge URL reach the delegate.
                return true;
            }
            return false;
        }
    }

    /**
     * Adapts a real WebView to ILilithWebView through a weak reference, so loads requested after
     * the view has been collected are dropped. llhLoadUrl calls WebView.loadUrl directly, so
     * callers must already be on the WebView's thread.
     */
    public static final class WeakWebView implements ILilithWebView {
        public WeakReference<WebView> webViewRef;
        public WeakWebView(WebView webView) {
            webViewRef = new WeakReference<>(webView);
        }

        @Override
        public void llhLoadUrl(String url) {
            if (webViewRef == null) {
                return;
            }
            WebView webView = webViewRef.get();
            if (webView == null) {
                return;
            }
            webView.loadUrl(url);
        }
    }

    /**
     * One registered bridge method: the reflected Method and the target instance it is invoked on.
     */
    public static class BridgeMethodEntry {

        public BridgeTarget target;
        public Method method;
    }
}

package sh.lilith.lilithchat.react.loader;

import android.app.Activity;
import android.content.Context;

public class JsBundleLoadManager implements JsBundleLoader {

    public interface DevViewListener {

        void shouldShowDevMenu();
    }

    private volatile static JsBundleLoadManager instance = null;

    public static JsBundleLoadManager getInstance() {
        if (instance == null) {
            synchronized (JsBundleLoadManager.class) {
                if (instance == null) {
                    instance = new JsBundleLoadManager();
                }
            }
        }
        return instance;
    }

    private JsBundleLoader delegate;

    private JsBundleLoadManager() {
        delegate = new DefaultJsBundleLoader();
    }

    @Override
    public void init(Context context) {
        if (delegate != null) {
            delegate.init(context);
        }
    }

    @Override
    public void release() {
        if (delegate != null) {
            delegate.release();
        }
    }

    @Override
    public void load(BundleLoadParams params, BundleLoadCallback callback) {
        if (delegate != null) {
            delegate.load(params, callback);
        }
    }

    @Override
    public void clear() {
        if (delegate != null) {
            delegate.clear();
        }
    }

    public void showDevView(Activity activity, DevViewListener listener) {
    }

    // Like showDevView, the host's pause and resume only matter to the developer tools, which this
    // build does not have.
    public void onPause() {
    }

    public void onResume() {
    }
}

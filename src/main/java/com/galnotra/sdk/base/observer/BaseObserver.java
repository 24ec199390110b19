/*
 * Base for observers that receive updates from a BaseObservable and control which thread delivers
 * them. update either runs the delivery at once or posts it to the Handler chosen through setType
 * or setHandler. updateInternal expects an Object[] whose first element is an Integer code, and
 * passes that code plus the remaining elements to the subclass's onUpdate. By default, delivery is
 * posted to the main thread.
 */
package com.galnotra.sdk.base.observer;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.manager.ThreadManager;
import com.galnotra.sdk.common.util.LLog;

public abstract class BaseObserver {

    public static final int TYPE_MAIN_THREAD_ASYNC = 0;

    public static final int TYPE_CURRENT_THREAD_SYNC = 1;

    public static final int TYPE_CURRENT_THREAD_ASYNC = 2;

    public static final int TYPE_SUB_THREAD_ASYNC = 3;

    /**
     * A null handler means synchronous delivery on the calling thread, as set by
     * TYPE_CURRENT_THREAD_SYNC.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setType(int type) {
        switch (type) {
            case TYPE_MAIN_THREAD_ASYNC:
                mHandler = new Handler(Looper.getMainLooper());
                break;
            case TYPE_CURRENT_THREAD_SYNC:
                mHandler = null;
                break;
            case TYPE_CURRENT_THREAD_ASYNC:
                // Uses the looper of the thread calling setType, so that thread must have a
                // Looper.
                mHandler = new Handler(Looper.myLooper());
                break;
            case TYPE_SUB_THREAD_ASYNC:
                mHandler = ThreadManager.getInstance().getSubThreadHandler();
                break;
            // An unknown type leaves the current handler unchanged.
            default:
                break;
        }
    }

    public final void update(final BaseObservable observable, final Object data) {
        try {
            // The handler is copied into a local once, so the null check and the post both use the
            // same value. Errors raised while posting are printed, not thrown to the observable.
            Handler handler = mHandler;
            if (handler == null) {
                updateInternal(observable, data);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateInternal(observable, data);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateInternal(BaseObservable observable, Object data)
    {
        try {
            // Data of any other shape is dropped silently. For example, {7, "a", 3} calls
            // onUpdate(7, {"a", 3}), while {"x", 7} produces no call.
            if (observable != null && data instanceof Object[]) {
                Object[] args = (Object[]) data;
                if (args != null && args.length > 0) {
                    Object obj = args[0];
                    if (obj instanceof Integer) {
                        Object[] rest = new Object[args.length - 1];
                        System.arraycopy(args, 1, rest, 0, args.length - 1);
                        onUpdate((Integer) obj, rest);
                    }
                }
            }
        }
        catch (Exception e)
        {
            LLog.w("BaseObserver", "updateInternal error: ", e);
        }

    }

    public abstract void onUpdate(int code, Object[] objs);

    /**
     * This overrides whatever setType chose. Passing null switches to synchronous delivery.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

}

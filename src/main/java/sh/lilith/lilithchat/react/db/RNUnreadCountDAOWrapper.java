package sh.lilith.lilithchat.react.db;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import sh.lilith.lilithchat.common.db.UnreadCountDao;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.pojo.UnreadCount.UnreadCountType;

public class RNUnreadCountDAOWrapper extends ReactContextBaseJavaModule {

    public RNUnreadCountDAOWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void clearUnreadCount(final int type, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UnreadCountType uct = UnreadCountType.fromValue(type);
                if (uct != null) {
                    UnreadCountDao.clearCount(uct, 0L);
                }
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void getUnreadCount(final int type, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UnreadCountType uct = UnreadCountType.fromValue(type);
                if (uct != null) {
                    promise.resolve(UnreadCountDao.getCount(uct, 0L));
                } else {
                    promise.resolve(0);
                }
            }
        });
    }

    @ReactMethod
    public void increaseUnreadCount(final int count, final int type, final int fUid, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UnreadCountType uct = UnreadCountType.fromValue(type);
                if (uct != null) {
                    UnreadCountDao.increaseCount(uct, fUid, count);
                }
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void setUnreadCount(final int count, final int type, final int fUid, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UnreadCountType uct = UnreadCountType.fromValue(type);
                if (uct != null) {
                    UnreadCountDao.setCount(uct, fUid, count);
                }
                promise.resolve(true);
            }
        });
    }

    @Override
    public String getName() {
        return "LLCUnreadCountDAO";
    }
}

package sh.lilith.lilithchat.react.db;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;

import java.util.List;

import sh.lilith.lilithchat.common.db.NewFriendReqDao;
import sh.lilith.lilithchat.common.db.NewFriendReqToOthersDao;
import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.pojo.NewFriendReq;
import sh.lilith.lilithchat.pojo.NewFriendReqToOthers;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class RNNewFriendReqDAOWrapper extends ReactContextBaseJavaModule {

    public RNNewFriendReqDAOWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void addOrUpdateNewFriendRecord(ReadableMap map, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NewFriendReq newFriendReq = new NewFriendReq();
                newFriendReq.fromReadableMap(map);
                NewFriendReqDao.save(newFriendReq);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void addOrUpdateNewFriendToOthersRecord(ReadableMap map, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NewFriendReqToOthers to = new NewFriendReqToOthers();
                to.fromReadableMap(map);
                NewFriendReqToOthersDao.save(to);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void deleteNewFriendRecord(final double uid, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NewFriendReqDao.deleteById((long) uid);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void deleteNewFriendToOthersRecord(final double toUid, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NewFriendReqToOthersDao.deleteById((long) toUid);
                promise.resolve(true);
            }
        });
    }

    @ReactMethod
    public void getNewFriendRecords(final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<NewFriendReq> records = NewFriendReqDao.findAll();
                WritableArray array = RNBridgeUtils.createArray();
                if (array == null) return;
                for (NewFriendReq record : records) {
                    array.pushMap(record.toWritableMap());
                }
                promise.resolve(array);
            }
        });
    }

    @ReactMethod
    public void getNewFriendToOthersRecords(final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<NewFriendReqToOthers> records = NewFriendReqToOthersDao.findAll();
                WritableArray array = RNBridgeUtils.createArray();
                if (array == null) return;
                for (NewFriendReqToOthers record : records) {
                    array.pushMap(record.toWritableMap());
                }
                promise.resolve(array);
            }
        });
    }

    @ReactMethod
    public void updateNewFriendRecordStatus(final double uid, final int status, final Promise promise) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NewFriendReqDao.updateStatus((long) uid, status);
                promise.resolve(true);
            }
        });
    }

    @Override
    public String getName() {
        return "LLCNewFriendReqDAO";
    }
}

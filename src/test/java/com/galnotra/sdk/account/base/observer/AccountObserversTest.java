/*
 * Checks how two account observers route notifications from a BaseObservable to their typed
 * callbacks. A shared helper puts one observer on a fresh observable with synchronous delivery.
 * Each test then sends a series of notifications with different codes, and the callbacks append
 * lines to one list whose final contents and order are asserted. The same request map and JSON
 * response instances go into the notifications, so identity checks can show they arrive unchanged.
 */
package com.galnotra.sdk.account.base.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.galnotra.sdk.base.observer.BaseObservable;
import com.galnotra.sdk.base.observer.BaseObserver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountObserversTest {
    private final List<String> calls = new ArrayList<>();
    private final Map<String, String> request = Collections.singletonMap("type", "9");
    private final JSONObject response = new JSONObject();

    private BaseObservable<BaseObserver> observe(BaseObserver observer) {
        // Synchronous delivery on the calling thread lets each test assert on calls right after
        // notifyObservers returns, with no waiting.
        observer.setType(BaseObserver.TYPE_CURRENT_THREAD_SYNC);
        BaseObservable<BaseObserver> observable = new BaseObservable<>();
        observable.addObserver(observer);
        return observable;
    }

    @Test
    public void loginObserverGetsLoginAndLoginBindResultsOnly() {
        BaseObservable<BaseObserver> observable = observe(new LoginObserver() {
            @Override
            protected void onSuccess(int errCode, Map<String, String> req, JSONObject res) {
                // These use assertSame, not assertEquals, so the observer must get the very map
                // and JSON object handed to notifyObservers.
                assertSame(request, req);
                assertSame(response, res);
                calls.add("success " + errCode);
            }

            @Override
            protected void onFail(int errCode, Map<String, String> req, JSONObject res) {
                calls.add("fail " + errCode);
            }
        });
        observable.notifyObservers(1, true, 0, request, response);
        observable.notifyObservers(8, false, 10020000, request, null);
        // Code 7 reaches no LoginObserver callback, which is why the expected list holds only the
        // results of codes 1 and 8, in call order.
        observable.notifyObservers(7, true, 0, request, response);
        assertEquals(List.of("success 0", "fail 10020000"), calls);
    }

    @Test
    public void bindObserverSeparatesUnlinkingFromBinding() {
        BaseObservable<BaseObserver> observable = observe(new BindObserver() {
            @Override
            protected void onSuccess(int errCode, Map<String, String> req, JSONObject res) {
                calls.add("bind " + errCode);
            }

            @Override
            protected void onFail(int errCode, Map<String, String> req, JSONObject res) {
                calls.add("bind fail " + errCode);
            }

            @Override
            protected void onUnBindSuccess(int errCode, Map<String, String> req) {
                calls.add("unbind " + errCode);
            }

            @Override
            protected void onUnBindFail(int errCode, Map<String, String> req) {
                calls.add("unbind fail " + errCode);
            }
        });
        // This call has no response argument and still lands in onFail. Per the expected list, 7
        // goes to onFail, 320 to onSuccess, 321 to onUnBindFail, and 1 to nothing.
        observable.notifyObservers(7, false, 10021010, request);
        observable.notifyObservers(320, true, 0, request, response);
        observable.notifyObservers(321, false, 5, request, response);
        observable.notifyObservers(1, true, 0, request, response);
        assertEquals(List.of("bind fail 10021010", "bind 0", "unbind fail 5"), calls);
    }
}

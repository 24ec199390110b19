package com.galnotra.sdk.gamekit.gamedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.account.AccountService;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.EmptyRequestParamsWrapper;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.spi.ServiceProvider;
import com.galnotra.sdk.common.constant.HttpsConstants;
import com.galnotra.sdk.gamekit.lab.LABManager;
import com.galnotra.stubs.backend.BackendStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameUserInfoManagerTest {

    private BackendStubServer backend;
    private SSLSocketFactory savedFactory;
    /**
     * Holds the latest observer callback; awaitResult takes it and clears it, so each wait sees
     * only the next result.
     */
    private final AtomicReference<Object[]> result = new AtomicReference<>();
    /**
     * The first element of each array tags which callback fired, so a test can check which
     * operation finished.
     */
    private final SDKObserver observer = new SDKObserver() {
        @Override public void onSaveCustomDataFinish(int code) { result.set(new Object[]{52, code}); }
        @Override public void onLoadCustomDataFinish(int code, Map<String, String> data) { result.set(new Object[]{53, code, data}); }
        @Override public void onGetLABDataFinish(boolean ok, int code, String msg, String data) { result.set(new Object[]{55, code, data}); }
    };

    @Before
    public void setUp() throws Exception {
        backend = BackendStubServer.start();
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // This default applies to every later HttpsURLConnection in the process, which is why the
        // previous factory is saved and restored in tearDown.
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().getSocketFactory());
        SDKConfig.INSTANCE.getConfigParams().setAppId("1001");
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        hosts.clear();
        hosts.add(backend.baseUrl());
        // Replaces the empty wrapper that tearDown puts back with one built on the test
        // application.
        HttpsEngine.getInstance().setRequestParamsWrapper(new RealRequestParamsWrapper(RuntimeEnvironment.getApplication()));
        Observables.getPublic().addObserver(observer);
    }

    @After
    public void tearDown() {
        // The observer is removed first so no late callback from this test lands in the next one's
        // result slot.
        Observables.getPublic().deleteObserver(observer);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        HttpsEngine.getInstance().setRequestParamsWrapper(new EmptyRequestParamsWrapper());
        SDKConfig.INSTANCE.getConfigParams().getSdkHostList().clear();
        backend.stop();
    }

    /** Logs a player in at the stand-in and makes it the account service's current user. */
    private User login() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("player_id", "player-7");
        AtomicReference<String> body = new AtomicReference<>();
        // The listener records only the success body, and body is read right after the call
        // returns; if nothing was recorded by then, new JSONObject gets null and throws.
        HttpsEngine.getInstance().postHttpsRequestAsync(HttpsConstants.CMD_FILE_MAP.get(1), params,
            new HttpsEngine.HttpRequestListener() {
                @Override public void onSuccess(int code, String msg, Bundle extra) { body.set(msg); }
                @Override public void onFail(int code, Exception e, Bundle extra) { }
            });
        JSONObject answer = new JSONObject(body.get());
        User user = new User(answer.getLong("app_uid"), answer.getString("app_token"), null);
        // The dynamic proxy answers getCurrentUser with the logged-in user and returns null for
        // every other method.
        AccountService account = (AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{AccountService.class},
            (proxy, method, args) -> "getCurrentUser".equals(method.getName()) ? user : null);
        // After this, ServiceManager lookups of AccountService get the proxy, so the managers act
        // for this user.
        ServiceManager.getInstance().put(new ServiceProvider<>(AccountService.class, null, false, null, null, account));
        return user;
    }

    private Object[] awaitResult() throws Exception {
        // Waits at most WAIT_MILLIS, idling the main looper so posted callbacks run and checking
        // again every 50 ms.
        for (long end = System.currentTimeMillis() + sh.lilith.StandInsKt.WAIT_MILLIS; result.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // getAndSet(null) empties the slot so a later wait cannot see this result again.
        Object[] r = result.getAndSet(null);
        assertTrue("no result reached the observer", r != null);
        return r;
    }

    @Test
    public void savedCustomDataIsLoadedBackThroughTheServer() throws Exception {
        login();
        Map<String, String> data = new HashMap<>();
        data.put("level", "12");
        data.put("hero", "ranger");

        GameUserInfoManager.INSTANCE.saveRecord(data);
        Object[] saved = awaitResult();
        assertEquals(52, saved[0]);
        // Code 0 marks success for save, load and LAB alike.
        assertEquals(0, saved[1]);

        GameUserInfoManager.INSTANCE.loadRecord();
        Object[] loaded = awaitResult();
        assertEquals(53, loaded[0]);
        assertEquals(0, loaded[1]);
        assertEquals(data, loaded[2]);
    }

    @Test
    public void labParamsOfAUserReachTheObserver() throws Exception {
        // No login here: the user id 42 is passed to the call directly.
        LABManager.INSTANCE.getLABParams("new_shop", "v2", "42");
        Object[] lab = awaitResult();
        assertEquals(55, lab[0]);
        assertEquals(0, lab[1]);
        JSONObject labData = new JSONObject((String) lab[2]);
        assertEquals("new_shop", labData.getString("lab_key"));
        // The group may be A or B, so only its form is checked.
        assertTrue(labData.getString("group").matches("[AB]"));
    }
}

/*
 * Sends protocol commands through a BaseProtoHandler subclass to a local HTTPS stub. It checks
 * both the values onReceive gets and what the internal observers receive. setUp makes the stub the
 * engine's only host, resets the engine's host index by reflection, installs the real request
 * wrapper and registers a synchronous observer; tearDown undoes each of these steps. The tests
 * cover a signed login, a field changed after signing, an asynchronous send seen by a static
 * response listener, and a command id with no path.
 */
package com.galnotra.sdk.base.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.galnotra.sdk.account.login.sign.LoginSignManager;
import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.network.EmptyRequestParamsWrapper;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.JsonResponse;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.observer.Observables;
import com.galnotra.stubs.backend.BackendStubServer;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseProtoHandlerTest {

    /** A login handler written as LoginHandler is: wrap, sign, send command 1, notify. */
    public static class SignedLoginHandler extends BaseProtoHandler {
        /**
         * onReceive counts this down, so a test can wait for a request that was sent on another
         * thread.
         */
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        int errCode;
        JSONObject data;

        /**
         * Wraps attrs with the common request params and signs the wrapped map. When tamperKey is
         * given, it then appends "x" to that value, so what is sent differs from what was signed.
         * The map goes out as command 1 on the calling thread.
         */
        void login(Map<String, String> attrs, String tamperKey) {
            Map<String, String> wrapped = HttpsEngine.getInstance().getRequestParamsWrapper().wrapRequestParams(attrs);
            LoginSignManager.injectSignatureIfPossible(wrapped);
            if (tamperKey != null) {
                wrapped.put(tamperKey, wrapped.get(tamperKey) + "x");
            }
            // The params are already wrapped, so the variant without common params sends the
            // signed map as it stands.
            sendHttpsRequestWithoutCommonParamsOnCurrentThread(1, wrapped, null);
        }

        @Override
        protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean isSuccess,
                                 int errCode, JSONObject data) {
            this.success = isSuccess;
            this.errCode = errCode;
            this.data = data;
            // Results are stored before the observers are notified and the latch is counted down,
            // so a waiting test can read them once the latch opens.
            notifyObservers(cmd, isSuccess, errCode, requestAttrs, data);
            done.countDown();
        }
    }

    private BackendStubServer backend;
    private SSLSocketFactory savedFactory;
    /**
     * A one-slot array lets the anonymous observer store the last code and objects array for the
     * test methods to read.
     */
    private final Object[][] observed = new Object[1][];
    private final BaseObserver observer = new BaseObserver() {
        @Override
        public void onUpdate(int code, Object[] objs) {
            observed[0] = new Object[]{code, objs};
        }
    };

    @Before
    public void setUp() throws Exception {
        backend = BackendStubServer.start();
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().getSocketFactory());
        SDKConfig.INSTANCE.getConfigParams().setAppId("1001");
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        hosts.clear();
        hosts.add(backend.baseUrl());
        // The engine is a singleton, so its host index is forced back to 0, matching the single
        // host added above.
        Field index = HttpsEngine.class.getDeclaredField("hostIndex");
        index.setAccessible(true);
        index.setInt(HttpsEngine.getInstance(), 0);
        HttpsEngine.getInstance().setRequestParamsWrapper(
            new RealRequestParamsWrapper(RuntimeEnvironment.getApplication()));
        // Synchronous delivery on the current thread lets the assertions read observed as soon as
        // login returns.
        observer.setType(BaseObserver.TYPE_CURRENT_THREAD_SYNC);
        Observables.getInternal().addObserver(observer);
    }

    @After
    public void tearDown() {
        Observables.getInternal().deleteObserver(observer);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        HttpsEngine.getInstance().setRequestParamsWrapper(new EmptyRequestParamsWrapper());
        SDKConfig.INSTANCE.getConfigParams().getSdkHostList().clear();
        backend.stop();
    }

    @Test
    public void signedLoginByCommandIdIsAcceptedAndTheObserversHearIt() throws Exception {
        SignedLoginHandler handler = HandlerFactory.get(SignedLoginHandler.class);
        // HandlerFactory gives back the same instance on a second call for the same class.
        assertSame(handler, HandlerFactory.get(SignedLoginHandler.class));
        Map<String, String> attrs = new HashMap<>();
        attrs.put("type", "0");
        attrs.put("player_id", "player-1");

        handler.login(attrs, null);

        assertTrue("errCode " + handler.errCode, handler.success);
        assertEquals(0, handler.errCode);
        assertTrue(handler.data.getLong("app_uid") > 0);
        // The notified code is the command id, 1. objs[0] is the success flag and objs[1] is the
        // error code.
        assertEquals(1, observed[0][0]);
        Object[] objs = (Object[]) observed[0][1];
        assertEquals(Boolean.TRUE, objs[0]);
        assertEquals(0, objs[1]);
    }

    @Test
    public void aSignedFieldChangedAfterSigningIsRefused() {
        SignedLoginHandler handler = new SignedLoginHandler();
        // device_model is changed after signing, so the server refuses the request with 10011001
        // and the observers get false.
        handler.login(new HashMap<>(), "device_model");

        assertFalse(handler.success);
        assertEquals(10011001, handler.errCode);
        assertEquals(Boolean.FALSE, ((Object[]) observed[0][1])[0]);
    }

    @Test
    public void commandSentOnTheProtoThreadReachesEveryResponseListener() throws Exception {
        final JsonResponse[] seen = new JsonResponse[1];
        BaseProtoHandler.JsonResponseListener listener = response -> seen[0] = response;
        BaseProtoHandler.addProtoResultListener(listener);
        try {
            SignedLoginHandler handler = new SignedLoginHandler();
            Map<String, String> params = new HashMap<>();
            params.put("player_id", "player-2");
            // The test does not rely on the answer being in place when this call returns; it waits
            // on the latch for up to WAIT_MILLIS instead.
            handler.sendHttpsRequest(1, params, null);
            assertTrue(handler.done.await(sh.lilith.StandInsKt.WAIT_MILLIS, TimeUnit.MILLISECONDS));

            assertTrue(handler.success);
            assertNotNull(seen[0]);
            assertTrue(seen[0].isSuccess());
        } finally {
            // The listener list is static, so the listener is removed even when an assertion
            // fails.
            BaseProtoHandler.removeProtoResultListener(listener);
        }
    }

    @Test
    public void commandWithoutAPathFailsWithoutARequest() {
        SignedLoginHandler handler = new SignedLoginHandler();
        // Command 99999 has no path, so onReceive gets failure code 10021002 without any request
        // being sent.
        handler.sendHttpsRequestWithoutCommonParamsOnCurrentThread(99999, new HashMap<>(), null);

        assertFalse(handler.success);
        assertEquals(10021002, handler.errCode);
    }
}

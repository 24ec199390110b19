/*
 * Tests the singleton HTTPS engine against a local BackendStubServer reached over TLS. setUp
 * starts the server and swaps the JVM-wide default SSL socket factory for the server's client
 * context. It also sets an app id and installs a RealRequestParamsWrapper. tearDown undoes each of
 * these and stops the server. useHosts rewrites the shared host list and resets the engine's
 * private host index, so each test starts at its first host. The assertions read Result right
 * after postHttpsRequestAsync returns, so they rely on the listener having been called before that
 * call returns.
 */
package com.galnotra.sdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper;
import com.galnotra.sdk.common.constant.HttpsConstants;
import com.galnotra.stubs.backend.BackendStubServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
public class HttpsEngineTest {

    /**
     * The command name every test here sends; backend.hits counts requests per command name, and
     * the hit assertions read that count.
     */
    private static final String LOGIN = HttpsConstants.CMD_FILE_MAP.get(1);

    private BackendStubServer backend;
    private SSLSocketFactory savedFactory;
    /**
     * The engine is a process-wide singleton, so its wrapper, host index and final host carry over
     * between tests; setUp, tearDown and useHosts reset what the tests change.
     */
    private final HttpsEngine engine = HttpsEngine.getInstance();

    @Before
    public void setUp() throws Exception {
        backend = BackendStubServer.start();
        // Kept so tearDown can restore the JVM-wide default; without it, later tests in the same
        // process would keep this server's socket factory.
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().getSocketFactory());
        SDKConfig.INSTANCE.getConfigParams().setAppId("1001");
        engine.setRequestParamsWrapper(new RealRequestParamsWrapper(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        engine.setRequestParamsWrapper(new EmptyRequestParamsWrapper());
        SDKConfig.INSTANCE.getConfigParams().getSdkHostList().clear();
        backend.stop();
    }

    /** A fresh start: the configured hosts, the engine on the first of them. */
    private void useHosts(String... hosts) throws Exception {
        List<String> list = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        list.clear();
        list.addAll(Arrays.asList(hosts));
        // hostIndex is private, and the singleton keeps it across tests. After a failover test it
        // would no longer point at the first entry, so reflection puts it back to 0.
        Field index = HttpsEngine.class.getDeclaredField("hostIndex");
        index.setAccessible(true);
        index.setInt(engine, 0);
    }

    private static final class Result implements HttpsEngine.HttpRequestListener {
        /**
         * MIN_VALUE lets an assertion tell a result no callback touched from one that reported a
         * code.
         */
        int code = Integer.MIN_VALUE;
        String body;
        boolean success;

        @Override public void onSuccess(int responseCode, String pResponseMsg, Bundle pExtra) {
            success = true;
            code = responseCode;
            body = pResponseMsg;
        }

        @Override public void onFail(int responseCode, Exception e, Bundle pExtra) {
            // body is left unset on failure, so it stays null unless an earlier success filled it.
            success = false;
            code = responseCode;
        }
    }

    @Test
    public void requestReachesTheBackendWithTheCommonParams() throws Exception {
        useHosts(backend.baseUrl());
        Map<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("player_id", "player-1");

        Result result = new Result();
        assertTrue(engine.postHttpsRequestAsync(LOGIN, params, result));

        // app_id comes from the wrapper's common params, not from the caller.
        assertTrue(result.success);
        assertEquals(200, result.code);
        // The body is the backend's JSON, and a positive app_uid in it shows the login command
        // produced an account.
        assertTrue(new JSONObject(result.body).getLong("app_uid") > 0);
        // Exactly one hit: the first host answered, so the request was not sent twice.
        assertEquals(1, backend.hits(LOGIN));
    }

    @Test
    public void failingHostMovesTheEngineToTheNextHostOfTheList() throws Exception {
        // The stand-in's certificate names 127.0.0.1 only, so the first host fails its handshake.
        String port = backend.baseUrl().substring(backend.baseUrl().lastIndexOf(':'));
        useHosts("https://localhost" + port, backend.baseUrl());

        Result result = new Result();
        assertTrue(engine.postHttpsRequestAsync(LOGIN, new HashMap<>(), result));

        assertTrue(result.success);
        // getFinalHostUrl is static and reports the bare host reached, without scheme or port.
        assertEquals("127.0.0.1", HttpsEngine.getFinalHostUrl());
        // The failed handshake never reached the backend's handler, so the one hit is from the
        // second host.
        assertEquals(1, backend.hits(LOGIN));
        // Later requests start on the host reached.
        assertEquals("127.0.0.1", engine.getFinalHost());
    }

    @Test
    public void whenTheLastHostFailsTooTheListenerGetsTheFailure() throws Exception {
        String port = backend.baseUrl().substring(backend.baseUrl().lastIndexOf(':'));
        useHosts("https://localhost" + port);

        Result result = new Result();
        engine.postHttpsRequestAsync(LOGIN, new HashMap<>(), result);

        assertEquals(false, result.success);
        // The failure carries the engine's own code rather than an HTTP status, since no response
        // ever arrived.
        assertEquals(30990001, result.code);
        // No hit at all: the only host failed before any request reached the backend.
        assertEquals(0, backend.hits(LOGIN));
    }

    @Test
    public void backendRefusalIsAnHttpSuccessThatJsonResponseReportsAsAnError() throws Exception {
        useHosts(backend.baseUrl());
        SDKConfig.INSTANCE.getConfigParams().setAppId("");
        // With the empty wrapper, no common params are added, so the request goes out without an
        // app id from either source.
        engine.setRequestParamsWrapper(new EmptyRequestParamsWrapper());

        Result result = new Result();
        engine.postHttpsRequestAsync(LOGIN, new HashMap<>(), result);

        // The HTTP exchange itself succeeds, so the listener reports success; only parsing the
        // body with JsonResponse reveals that the backend refused.
        assertTrue(result.success);
        JsonResponse response = JsonResponse.parseData(LOGIN, result.body);
        assertNotNull(response);
        assertEquals(false, response.isSuccess());
    }
}

/*
 * Checks SlsTokenRetryInterceptor's host failover with two local JDK HttpServers. The configured
 * SDK host list points at them, while the request itself names localhost port 1, so the hit
 * counters show which listed host the interceptor sent each call to. server() starts a server on a
 * free port that answers every path with a fixed status and body and counts its hits. stop() shuts
 * both servers down after each test. One test shows a host that answered is kept for the next
 * call; the other shows each host gets ATTEMPTS_PER_HOST tries before the call fails.
 */
package com.galnotra.sdk.base.sls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.galnotra.sdk.base.config.SDKConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlsTokenRetryInterceptorTest {
    private HttpServer failing;
    private HttpServer working;

    private static HttpServer server(int status, String body, AtomicInteger hits) throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress().getPort().
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            hits.incrementAndGet();
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // The length given here is the body's byte count, so the response is sent with a fixed
            // length.
            ex.sendResponseHeaders(status, b.length);
            ex.getResponseBody().write(b);
            // Closing the exchange finishes the response; the client would wait for more
            // otherwise.
            ex.close();
        });
        s.start();
        return s;
    }

    @After
    public void stop() {
        // Both fields are assigned in every test before any request, so neither is null here;
        // stop(0) does not wait for open exchanges.
        failing.stop(0);
        working.stop(0);
    }

    /**
     * The timeout makes a retry loop that never ends fail the test instead of hanging the run.
     */
    @Test(timeout = sh.lilith.StandInsKt.WAIT_MILLIS)
    public void aFailingHostIsSkippedAndTheNextCallStartsAtTheHostThatAnswered() throws Exception {
        AtomicInteger failingHits = new AtomicInteger();
        AtomicInteger workingHits = new AtomicInteger();
        failing = server(500, "down", failingHits);
        working = server(200, "token", workingHits);
        // The failing server is listed first, so the interceptor must move past it to get an
        // answer.
        SDKConfig.INSTANCE.getConfigParams().setSdkHostList(Arrays.asList(
                "http://127.0.0.1:" + failing.getAddress().getPort(),
                "http://127.0.0.1:" + working.getAddress().getPort()));

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new SlsTokenRetryInterceptor())
                .callTimeout(sh.lilith.StandInsKt.WAIT_MILLIS, TimeUnit.MILLISECONDS)
                .build();
        // localhost:1 is not in the host list; the hit counters show the interceptor sent the call
        // to the listed hosts instead.
        Request request = new Request.Builder().url("http://localhost:1/v2/api/sdk/sls/token").build();

        try (Response first = client.newCall(request).execute()) {
            // The body comes from the second server, so the first call went through the failing
            // host and on to the working one.
            assertEquals("token", first.body().string());
        }
        try (Response second = client.newCall(request).execute()) {
            assertEquals(200, second.code());
        }
        // After both calls the failing host has 1 hit and the working host 2, one per call. The
        // second call therefore went straight to the host that answered the first.
        assertEquals(1, failingHits.get());
        assertEquals(2, workingHits.get());
    }

    @Test(timeout = sh.lilith.StandInsKt.WAIT_MILLIS)
    public void whenEveryHostFailsEachIsTriedTwiceAndTheCallFails() throws Exception {
        AtomicInteger firstHits = new AtomicInteger();
        AtomicInteger secondHits = new AtomicInteger();
        failing = server(500, "down", firstHits);
        // A 503 counts as a failure just like the 500, so neither host can end the retries.
        working = server(503, "busy", secondHits);
        SDKConfig.INSTANCE.getConfigParams().setSdkHostList(Arrays.asList(
                "http://127.0.0.1:" + failing.getAddress().getPort(),
                "http://127.0.0.1:" + working.getAddress().getPort()));

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SlsTokenRetryInterceptor()).build();
        try {
            client.newCall(new Request.Builder().url("http://localhost:1/v2/api/sdk/sls/token").build()).execute();
            fail("expected an IOException");
        } catch (java.io.IOException expected) {
            // all hosts failed
        }
        // Each host gets the same number of tries, ATTEMPTS_PER_HOST, before the IOException.
        assertEquals(SlsTokenRetryInterceptor.ATTEMPTS_PER_HOST, firstHits.get());
        assertEquals(SlsTokenRetryInterceptor.ATTEMPTS_PER_HOST, secondHits.get());
    }
}

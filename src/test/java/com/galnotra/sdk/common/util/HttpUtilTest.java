/*
 * Runs a loopback HTTP server as the only SDK host and checks that HttpUtil posts and LogManager
 * reports reach it. setUp starts the server and points the SDK host list at it. The handler queues
 * each received body, unzipped when it starts with the gzip header, and answers with the body's
 * length. tearDown empties the host list and stops the server. Tests poll the queue with a
 * timeout.
 */
package com.galnotra.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.logger.LogManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilTest {

    private HttpServer server;
    /** The bodies the log server received, unzipped when the client zipped them. */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        SDKConfig.INSTANCE.init(RuntimeEnvironment.getApplication(), false);
        // Port 0 lets the system pick a free port, which is read back from getAddress() below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/log/client_log", exchange -> {
            byte[] raw = readAll(exchange.getRequestBody());
            // A gzip stream starts with 0x1f 0x8b. The length check keeps a body of 0 or 1 bytes
            // from being indexed past its end.
            boolean zipped = raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b;
            String body = new String(zipped ? readAll(new GZIPInputStream(new ByteArrayInputStream(raw))) : raw,
                    StandardCharsets.UTF_8);
            received.add(body);
            // The answer echoes the body's length, so a test can tell that the whole request
            // arrived. For the 21-character request below it is {"received":21}.
            byte[] answer = ("{\"received\":" + body.length() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
        // The host list is edited in place so that it holds only the local server.
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        hosts.clear();
        hosts.add("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Clearing the list keeps later tests from reaching a stopped server's port.
        SDKConfig.INSTANCE.getConfigParams().getSdkHostList().clear();
        server.stop(0);
    }

    @Test
    public void zippedPostReachesTheLogServerAndTheAnswerComesBack() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("tag", "t1");
        String request = "{\"content\":[{\"a\":1}]}";

        HttpUtil.Response response = HttpUtil.postHttpRequestSync(
                LogManager.getInstance().getLogURL(), request, extra, true, 0);

        assertNotNull(response);
        assertTrue(response.isSuccess());
        // poll returns null if nothing arrives in time, which fails the check. The handler
        // unzipped the body, so it must match the request exactly.
        assertEquals(request, received.poll(sh.lilith.StandInsKt.WAIT_MILLIS, TimeUnit.MILLISECONDS));
        assertEquals(request.length(), new JSONObject(response.getResponseMsg()).getInt("received"));
        // The extra Bundle passed to the post comes back on the response.
        assertEquals("t1", response.getExtra().getString("tag"));
    }

    @Test
    public void reportGetVersionPostsTheStoredReport() throws Exception {
        LogManager.getInstance().reportGetVersion();

        String body = received.poll(sh.lilith.StandInsKt.WAIT_MILLIS, TimeUnit.MILLISECONDS);
        assertNotNull(body);
        JSONObject report = new JSONObject(body);
        assertEquals("android", report.getString("os_type"));
        // The stored report is a JSON object holding the platform and a content array, whose first
        // entry carries the report type.
        assertEquals(4, report.getJSONArray("content").getJSONObject(0).getInt("report_type"));
    }

    @Test
    public void reportsGoToTheRetryServerWhenTheFirstIsUnreachable() throws Exception {
        // Port 1 on loopback has no server. Putting it first means the report can only arrive
        // through the next host.
        SDKConfig.INSTANCE.getConfigParams().getSdkHostList().add(0, "http://127.0.0.1:1");

        LogManager.getInstance().reportGetVersion();

        assertNotNull(received.poll(sh.lilith.StandInsKt.WAIT_MILLIS, TimeUnit.MILLISECONDS));
    }

    /**
     * Reads the stream in 4096-byte chunks until read returns -1.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

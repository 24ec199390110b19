// Stand-in for the download CDN, its file-check server and the HTTPDNS service, which can't be had here; see the class comment.
package com.galnotra.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the downloader's servers (HttpDownloaderImpl): an HTTP server on 127.0.0.1 that the
 * system properties of useInThisJvm() name as the CDN check server and the HTTPDNS service.
 * - POST /cdn/download (form file=&lt;key&gt;&amp;retry=..&amp;pack_name=..): for a file put under
 *   the key, {"url": its CDN address here, "md5": its MD5}; for any other key
 *   {"error": {"code": 404, "message": ...}}.
 * - GET /&lt;account&gt;/d?host=&lt;host&gt; (HTTPDNS): {"host": host, "ips": ["127.0.0.1"]}.
 * - HEAD and GET /files/&lt;key&gt;: the file (its length; a "Range: bytes=a-b" GET gets 206 and
 *   those bytes); 404 for a key not put.
 */
public final class CdnStubServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private CdnStubServer(HttpServer server) {
        this.server = server;
    }

    public static CdnStubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        CdnStubServer stub = new CdnStubServer(http);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    /** Points the downloader of this JVM at this server. */
    public void useInThisJvm() {
        System.setProperty("downloader.cdn_check_host", "127.0.0.1");
        System.setProperty("downloader.cdn_check_port", String.valueOf(server.getAddress().getPort()));
        System.setProperty("downloader.httpdns_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/%s/d?host=%s");
    }

    public void put(String key, byte[] data) {
        files.put(key, data);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/cdn/download") && "POST".equals(exchange.getRequestMethod())) {
                String key = null;
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    if (pair.startsWith("file=")) {
                        key = URLDecoder.decode(pair.substring(5), "UTF-8");
                    }
                }
                byte[] data = key == null ? null : files.get(key);
                JSONObject answer = data == null
                    ? new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "no file " + key))
                    : new JSONObject().put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + key)
                        .put("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))));
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/[^/]+/d")) {
                String query = exchange.getRequestURI().getQuery();
                String host = query != null && query.startsWith("host=") ? query.substring(5) : "";
                JSONObject answer = new JSONObject().put("host", host).put("ips", new JSONArray().put("127.0.0.1"));
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                byte[] data = files.get(path.substring(7));
                String range = exchange.getRequestHeaders().getFirst("Range");
                if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
                    exchange.sendResponseHeaders(200, -1);
                } else if (range != null && range.startsWith("bytes=")) {
                    String[] ends = range.substring(6).split("-");
                    int from = Integer.parseInt(ends[0]);
                    int to = Math.min(data.length - 1, Integer.parseInt(ends[1]));
                    send(exchange, 206, java.util.Arrays.copyOfRange(data, from, to + 1));
                } else {
                    send(exchange, 200, data);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

// Stand-in for the SDK's own backend (the sdk server hosts), which can't be had here; see the class comment.
package com.galnotra.stubs.backend;

import com.galnotra.sdk.common.constant.HttpsConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * STAND-IN for the SDK's own backend (the "sdk server" of the config's sdkHostList), which can't
 * be had here. An HTTPS server on 127.0.0.1 (a free port, a certificate made for this run) that
 * answers the calls the SDK makes, on the paths of HttpsConstants, computing each answer from the
 * request. Point the SDK at it through its own settings: SDKConfig.configParams.sdkHostList =
 * [baseUrl()], and let the client trust clientSslContext().
 *
 * Calls answered:
 * - login (command 1): an sdk_signature, when sent, must be the HMAC-SHA256 (keyed with the app
 *   id) of the signed login fields with is_prod false (this is a test backend), else the login is
 *   refused; the answer carries an app_uid made
 *   from app id, login type and player (or device) id, and a fresh app_token.
 * - custom data save, load, delete (commands 52-54): for the user whose uid and token a login
 *   gave; the saved custom_data_map is kept per user (in memory) and returned by load.
 * - mobile score (command 47): one list entry naming the soc and gpu sent, matched when both are.
 * - LAB params (command 55): the user's experiment group for the lab key, a hash of key and uid.
 * - VIP red point (the VIP API's /public/v2/vip/red_point): for a logged-in app_uid/app_token,
 *   {"count": gift bags granted to its vip_id (grantVipGifts) and not yet received}.
 */
public final class BackendStubServer {

    /** Login fields the client signs, in the order it writes them (LoginSignManager). */
    private static final List<String> LOGIN_SIGN_FIELDS = Arrays.asList(
        "android_id", "app_id", "app_version",
        "device_abi", "device_brand", "device_model", "device_name", "google_aid",
        "gpu_model", "hardware_info", "install_id", "network_info",
        "os_type", "os_version", "pack_name", "sdk_session_id", "sdk_version",
        "sensor_info", "soc_model", "system_info",
        "extension_scope");

    static final int ERR_BAD_SIGNATURE = 10011001;
    static final int ERR_BAD_PARAMS = 10011002;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final SSLContext clientSslContext;
    private final byte[] tokenKey = new byte[32];
    private final Set<Long> registeredUids = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> customData = new ConcurrentHashMap<>();
    private final Map<String, Integer> vipGifts = new ConcurrentHashMap<>();

    private BackendStubServer(HttpsServer server, ExecutorService executor, SSLContext clientSslContext) {
        this.server = server;
        this.executor = executor;
        this.clientSslContext = clientSslContext;
        new SecureRandom().nextBytes(tokenKey);
    }

    public static BackendStubServer start() throws Exception {
        File dir = Files.createTempDirectory("backend-stub").toFile();
        File keyStoreFile = new File(dir, "stub.p12");
        char[] password = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC",
            "-groupname", "secp256r1", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
            "-storepass", new String(password), "-keypass", new String(password))
            .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        keyStoreFile.delete();
        dir.delete();

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stub", keyStore.getCertificate("stub"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        ExecutorService executor = Executors.newCachedThreadPool();
        httpsServer.setExecutor(executor);
        BackendStubServer stub = new BackendStubServer(httpsServer, executor, clientContext);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(1), stub::login);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(47), stub::mobileScore);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(52), stub::saveCustomData);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(53), stub::loadCustomData);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(54), stub::deleteCustomData);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(55), stub::labParams);
        stub.route("/public/v2/vip/red_point", stub::vipRedPoint);
        httpsServer.start();
        return stub;
    }

    /** "https://127.0.0.1:port", the form of an sdkHostList entry. */
    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A client context that trusts this server's certificate (and only it). */
    public SSLContext clientSslContext() {
        return clientSslContext;
    }

    /** How many requests reached the path. */
    public int hits(String path) {
        Integer n = hits.get(path);
        return n == null ? 0 : n;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private interface Route {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    private void route(String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                hits.merge(path, 1, Integer::sum);
                if (!"POST".equals(exchange.getRequestMethod())) {
                    send(exchange, 405, new JSONObject());
                    return;
                }
                send(exchange, 200, route.answer(readParams(exchange)));
            } catch (Exception e) {
                send(exchange, 500, new JSONObject());
            } finally {
                exchange.close();
            }
        });
    }

    /** Form body ("k=v&k=v") or JSON object body. */
    private static Map<String, String> readParams(HttpExchange exchange) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        String body = out.toString(StandardCharsets.UTF_8.name()).trim();
        Map<String, String> params = new LinkedHashMap<>();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, json.optString(key));
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    private JSONObject login(Map<String, String> params) throws Exception {
        String appId = params.get("app_id");
        if (appId == null || appId.isEmpty() || "0".equals(appId)) {
            return error(ERR_BAD_PARAMS, "app_id missing");
        }
        String signature = params.get("sdk_signature");
        if (signature != null && !signature.equals(loginSignature(appId, params))) {
            return error(ERR_BAD_SIGNATURE, "signature mismatch");
        }
        String player = params.get("player_id");
        if (player == null || player.isEmpty()) {
            player = params.get("android_id");
        }
        if (player == null || player.isEmpty()) {
            return error(ERR_BAD_PARAMS, "no player or device id");
        }
        long appUid = uidOf(appId + "|" + params.get("type") + "|" + player);
        boolean isReg = registeredUids.add(appUid);
        long now = System.currentTimeMillis() / 1000;
        String token = hmac(tokenKey, appUid + "|" + now + "|" + Long.toHexString(new SecureRandom().nextLong()));
        tokens.put(String.valueOf(appUid), token);
        return new JSONObject()
            .put("app_uid", appUid)
            .put("app_token", token)
            .put("is_reg", isReg)
            .put("svr_time", now)
            .put("identity", new JSONObject().put("is_rn", false).put("is_adult", false).put("auto_rn", false));
    }

    /** The uid of a request whose uid and token a login gave, else null. */
    private String loggedInUid(Map<String, String> params) {
        String uid = params.get("uid");
        String token = params.get("token");
        return uid != null && token != null && token.equals(tokens.get(uid)) ? uid : null;
    }

    private JSONObject saveCustomData(Map<String, String> params) throws Exception {
        String uid = loggedInUid(params);
        if (uid == null) {
            return error(ERR_BAD_PARAMS, "not logged in");
        }
        customData.put(uid, new JSONObject(params.get("custom_data_map")));
        return new JSONObject();
    }

    private JSONObject loadCustomData(Map<String, String> params) throws Exception {
        String uid = loggedInUid(params);
        if (uid == null) {
            return error(ERR_BAD_PARAMS, "not logged in");
        }
        JSONObject data = customData.get(uid);
        return new JSONObject().put("custom_data_map", data == null ? new JSONObject() : data);
    }

    private JSONObject deleteCustomData(Map<String, String> params) throws Exception {
        String uid = loggedInUid(params);
        if (uid == null) {
            return error(ERR_BAD_PARAMS, "not logged in");
        }
        customData.remove(uid);
        return new JSONObject();
    }

    private JSONObject mobileScore(Map<String, String> params) throws Exception {
        String soc = params.get("soc_model");
        String gpu = params.get("gpu_model");
        boolean matched = soc != null && !soc.isEmpty() && gpu != null && !gpu.isEmpty();
        return new JSONObject().put("list", new org.json.JSONArray().put(new JSONObject()
            .put("soc_model", soc == null ? "" : soc).put("gpu_model", gpu == null ? "" : gpu)
            .put("match_result", matched ? "matched" : "unmatched")));
    }

    private JSONObject labParams(Map<String, String> params) throws Exception {
        String key = params.get("lab_key");
        String uid = params.get("uid");
        if (key == null || key.isEmpty() || uid == null || uid.isEmpty()) {
            return error(ERR_BAD_PARAMS, "lab_key or uid missing");
        }
        String group = (uidOf(key + "|" + uid) & 1) == 0 ? "A" : "B";
        return new JSONObject().put("lab_data", new JSONObject()
            .put("lab_key", key).put("lab_value", params.get("lab_value")).put("group", group));
    }

    /** Grants gift bags to a VIP (lilith id), as the VIP backend does on a level-up or an event. */
    public void grantVipGifts(String vipId, int count) {
        vipGifts.merge(vipId, count, Integer::sum);
    }

    private JSONObject vipRedPoint(Map<String, String> params) throws Exception {
        String uid = params.get("app_uid");
        String token = params.get("app_token");
        if (uid == null || token == null || !token.equals(tokens.get(uid))) {
            return error(ERR_BAD_PARAMS, "not logged in");
        }
        Integer count = vipGifts.get(params.get("vip_id"));
        return new JSONObject().put("count", count == null ? 0 : count);
    }

    /** The signed login fields as the client writes them, then sdk_timestamp and is_prod. */
    private static String loginSignature(String appId, Map<String, String> params) throws Exception {
        JSONObject input = new JSONObject();
        for (String key : LOGIN_SIGN_FIELDS) {
            if (params.containsKey(key)) {
                input.put(key, params.get(key));
            }
        }
        try {
            input.put("sdk_timestamp", Long.parseLong(params.get("sdk_timestamp")));
        } catch (NumberFormatException e) {
            return null;
        }
        // A stand-in is a test backend, never the production one.
        input.put("is_prod", false);
        return hmac(appId.getBytes(StandardCharsets.UTF_8), input.toString());
    }

    private static String hmac(byte[] key, String input) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(input.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static long uidOf(String identity) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(identity.getBytes(StandardCharsets.UTF_8));
        long v = 0;
        for (int i = 0; i < 6; i++) {
            v = (v << 8) | (d[i] & 0xff);
        }
        return v + 1;
    }
}

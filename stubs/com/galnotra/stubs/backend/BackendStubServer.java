// Stand-in for the SDK's own backend (the sdk server hosts), which can't be had here; see the class comment.
package com.galnotra.stubs.backend;

import com.galnotra.sdk.common.constant.HttpsConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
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
 * request. Point the SDK at it through its own settings (the parkway config of ParkwayStubServer,
 * or SDKConfig.configParams.sdkHostList = [baseUrl()]), and let the client trust clientSslContext()
 * or, for every client of the JVM, trustInThisJvm(). All stand-ins of a JVM share one certificate.
 *
 * Calls answered:
 * - login (command 1): an sdk_signature, when sent, must be the HMAC-SHA256 (keyed with the app
 *   id) of the signed login fields with is_prod false (this is a test backend), else the login is
 *   refused. A Lilith account (type 1, email or phone) must bring the code last sent to it; an
 *   auto login (type 7) the uid and token of an earlier login. Each account ("app id|type|auth
 *   type|player") keeps its uid, made from it or the user's it was bound to; the answer carries
 *   the uid, a fresh app_token, the user's bindings, or 11030 while the account is being cancelled.
 * - send code (2): a 6-digit code for the account (or user), kept in an outbox the owner reads
 *   through sentCode, and printed ("[backend] code ... sent to ...") as the mail a user reads.
 *   Check account (3): whether an email or phone has an account.
 * - cancel (4, with a code sent to the account) and activate (5, with the token of the 11030
 *   refusal) start and end an account's cancellation.
 * - bind (7): joins the account to the logged-in user, refused (11016) when another user has it;
 *   login-bind (8): a login, then its bind_ account joined to that user.
 * - custom data save, load, delete (commands 52-54): for the user whose uid and token a login
 *   gave; the saved custom_data_map is kept per user (in memory) and returned by load.
 * - mobile score (command 47): one list entry naming the soc and gpu sent, matched when both are.
 * - LAB params (command 55): the user's experiment group for the lab key, a hash of key and uid.
 * - VIP red point (the VIP API's /public/v2/vip/red_point): for a logged-in app_uid/app_token,
 *   {"count": 0}: this backend grants no VIP gift bags.
 * - pay order status (command 343): each order of serials (comma-separated) with status 1 once
 *   paid (payOrder, the test's own call), else 0: no payment is made here.
 * - Google Play pay (326, 327, 328): an order (326) is made for a logged-in app_uid (else 11404) and
 *   a pay_item_id (else 10011002), with the item's type, context and notify_url; its order_id is
 *   "GO" and a number. A purchase (327 confirm, 328 query: the orders JSON of purchases) counts when
 *   its sign_data bears the Play store stand-in's signature (sign) and names the purchase_token
 *   sent: then store_status 0 if it is paid (purchaseState 0) and belongs to an order made here
 *   for its product (by order_id, else the obfuscatedProfileId) or, on 328, was made outside any
 *   order, else 1 (not paid) or 2 (not genuine, or no such order); a purchase outside the orders is
 *   of a points product ("rew") when its id ends with ".rew", a gift card ("gift") with ".gift".
 *   On 327 a paid purchase is delivered once (to the notify_url sent with it, else the order's;
 *   printed, "[backend] order ... delivered ...") and then consumed at the store (a subscription
 *   acknowledged); each answer lists order_id, product_id, product_type (the order's, else as
 *   above or the one sent), plat_serial (the store's order id), store_status and quantity.
 * - update identity name (/api/park/sdk/account/update_identity_name, JSON, result/data envelope):
 *   for the user whose app token is account_token (else 11404), the real_name (Base64, '=' sent as
 *   '_') must be a name without digits (else -9009), id_card_last4 four digits or three and an X
 *   (else 12013) and not the name already set (12118); the answer's data holds the new real_name.
 * - web cashier (/api/v1/cashier/mobile/config, decision, products; JSON with the store region,
 *   else code 10011002): no web checkout runs here, so the cashier is off, the last and decided
 *   payment platform is the store ("native") and each asked product has no cashier price.
 * - FAU upload_url (GET, the file-upload server of the config's fauUrl): a form post to the object
 *   storage the owner names (setFauStorage), with the object key "production/uid/file" as its
 *   "key" field, and the CDN address the file will have there.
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
    static final int ERR_BAD_CODE = 11010;
    static final int ERR_ACCOUNT_EMPTY = 11012;
    static final int ERR_ALREADY_BOUND = 11016;
    static final int ERR_ACCOUNT_CANCELLING = 11030;
    static final int ERR_APP_TOKEN_INVALID = 11404;
    static final int ERR_ACTIVATE_FAIL = 12021;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final SSLContext clientSslContext;
    private final byte[] tokenKey = new byte[32];
    private final Set<Long> registeredUids = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> customData = new ConcurrentHashMap<>();
    /** Accounts: "app id|type|auth type|player" of each login or bound account, to its uid. */
    private final Map<String, Long> identities = new ConcurrentHashMap<>();
    /** Codes sent and not yet used, by account (or "uid:" + app uid). */
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** Users whose account is being cancelled, to the end of the cancellation (seconds). */
    private final Map<Long, Long> cancelling = new ConcurrentHashMap<>();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private volatile String fauStorage;

    private BackendStubServer(HttpsServer server, ExecutorService executor, SSLContext clientSslContext) {
        this.server = server;
        this.executor = executor;
        this.clientSslContext = clientSslContext;
        new SecureRandom().nextBytes(tokenKey);
    }

    /** The key pair and certificate of every stand-in of this JVM (made once, so one trust setting serves all). */
    private static KeyStore keyStore;
    private static char[] keyPassword;

    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore != null) {
            return keyStore;
        }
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
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            store.load(in, password);
        }
        keyStoreFile.delete();
        dir.delete();
        keyPassword = password;
        keyStore = store;
        return store;
    }

    /**
     * The run's trust settings: from now on the platform trust store of this JVM (which OkHttp and
     * HttpsURLConnection use) holds the JDK's CAs and the stand-ins' certificate.
     */
    public static void trustInThisJvm() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        KeyStore cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("java.home")
                + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts")) {
            cacerts.load(in, null);
        }
        for (String alias : java.util.Collections.list(cacerts.aliases())) {
            trust.setCertificateEntry(alias, cacerts.getCertificate(alias));
        }
        trust.setCertificateEntry("backend-stub", keyStore().getCertificate("stub"));
        File file = File.createTempFile("backend-stub-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            trust.store(out, "stub".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stub");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    public static BackendStubServer start() throws Exception {
        KeyStore keyStore = keyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, keyPassword);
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
        stub.route(HttpsConstants.CMD_FILE_MAP.get(2), stub::sendCode);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(3), stub::checkAccount);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(4), stub::cancelAccount);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(5), stub::activateAccount);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(7), stub::bind);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(8), stub::loginBind);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(47), stub::mobileScore);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(52), stub::saveCustomData);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(53), stub::loadCustomData);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(54), stub::deleteCustomData);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(55), stub::labParams);
        stub.route("/public/v2/vip/red_point", stub::vipRedPoint);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(343), stub::payOrderStatus);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(326), stub::googleOrder);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(327), params -> stub.googlePurchases(params, true));
        stub.route(HttpsConstants.CMD_FILE_MAP.get(328), params -> stub.googlePurchases(params, false));
        stub.route("/api/park/sdk/account/update_identity_name", stub::updateIdentityName);
        stub.route("/api/v1/cashier/mobile/config", stub::cashier);
        stub.route("/api/v1/cashier/mobile/decision", stub::cashier);
        stub.route("/api/v1/cashier/mobile/products", stub::cashier);
        httpsServer.createContext("/fau/v1/upload_url", stub::fauUploadUrl);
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
        long appUid;
        if ("7".equals(params.get("type"))) {
            // Auto login: player_id and pass are the uid and token that a login gave.
            String uid = params.get("player_id");
            if (uid == null || !uid.equals(loggedInUid(uid, params.get("pass")))) {
                return error(ERR_APP_TOKEN_INVALID, "app token invalid");
            }
            appUid = Long.parseLong(uid);
        } else {
            JSONObject refused = checkProof(params, "");
            if (refused != null) {
                return refused;
            }
            String identity = identityOf(appId, params, "");
            if (identity == null) {
                return error(ERR_BAD_PARAMS, "no player or device id");
            }
            appUid = identities.computeIfAbsent(identity, BackendStubServer::uidOf);
        }
        boolean isReg = registeredUids.add(appUid);
        String token = issueToken(appUid);
        Long cancelEnd = cancelling.get(appUid);
        if (cancelEnd != null) {
            return error(ERR_ACCOUNT_CANCELLING, "account is being cancelled")
                .put("app_uid", appUid).put("app_token", token).put("end_time", String.valueOf(cancelEnd));
        }
        JSONArray bindings = new JSONArray();
        JSONArray lilithBindings = new JSONArray();
        Set<String> types = new java.util.TreeSet<>();
        for (Map.Entry<String, Long> e : identities.entrySet()) {
            String[] parts = e.getKey().split("\\|", 4);
            // Guest (0), auto (7) and typeless (device) logins are no bindings.
            if (e.getValue() != appUid || !parts[0].equals(appId) || !parts[1].matches("[1-9][0-9]*") || "7".equals(parts[1])) {
                continue;
            }
            types.add(parts[1]);
            if ("1".equals(parts[1])) {
                lilithBindings.put(new JSONObject().put("type", Integer.parseInt(parts[2])).put("id", parts[3])
                    .put("lilith_id", appUid).put("access_token", token).put("has_pass", false));
            }
        }
        for (String type : types) {
            bindings.put(Integer.parseInt(type));
        }
        return new JSONObject()
            .put("app_uid", appUid)
            .put("app_token", token)
            .put("is_reg", isReg)
            .put("svr_time", System.currentTimeMillis() / 1000)
            .put("rest_points", 0)
            .put("bindings", bindings)
            .put("lilith_bindings", lilithBindings)
            .put("identity", new JSONObject().put("is_rn", false).put("is_adult", false).put("is_auto_rn", false));
    }

    /** A login-bind: the login, then the bind_ account joined to the user it logged in. */
    private JSONObject loginBind(Map<String, String> params) throws Exception {
        JSONObject refused = checkProof(params, "bind_");
        String bindIdentity = identityOf(params.get("app_id"), params, "bind_");
        if (refused != null || bindIdentity == null) {
            return refused != null ? refused : error(ERR_BAD_PARAMS, "no bind account");
        }
        JSONObject login = login(params);
        if (!login.has("error")) {
            Long owner = identities.putIfAbsent(bindIdentity, login.getLong("app_uid"));
            if (owner != null && owner != login.getLong("app_uid")) {
                return error(ERR_ALREADY_BOUND, "bind account belongs to another user");
            }
        }
        return login;
    }

    /** Binds the account of the request to the user whose uid and token it carries. */
    private JSONObject bind(Map<String, String> params) throws Exception {
        String uid = loggedInUid(params.get("app_uid"), params.get("app_token"));
        if (uid == null) {
            return error(ERR_APP_TOKEN_INVALID, "app token invalid");
        }
        JSONObject refused = checkProof(params, "");
        if (refused != null) {
            return refused;
        }
        String identity = identityOf(params.get("app_id"), params, "");
        if (identity == null) {
            return error(ERR_BAD_PARAMS, "no account to bind");
        }
        long appUid = Long.parseLong(uid);
        Long owner = identities.putIfAbsent(identity, appUid);
        if (owner != null && owner != appUid) {
            return error(ERR_ALREADY_BOUND, "account belongs to another user").put("app_uid", owner);
        }
        JSONObject answer = new JSONObject().put("app_uid", appUid).put("app_token", tokens.get(uid))
            .put("player_id", params.get("player_id"));
        if ("1".equals(params.get("type"))) {
            answer.put("lilith_id", appUid).put("access_token", tokens.get(uid));
        }
        return answer;
    }

    /** Sends (here: puts in the outbox) a 6-digit code to the account, or to the user of app_uid. */
    private JSONObject sendCode(Map<String, String> params) throws Exception {
        String to = codeAddress(params);
        if (to == null) {
            return error(ERR_ACCOUNT_EMPTY, "no account");
        }
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        outbox.put(to, code);
        System.out.println("[backend] code " + code + " sent to " + to);
        return new JSONObject().put("code_length", 6).put("code_format", 0);
    }

    private JSONObject checkAccount(Map<String, String> params) throws Exception {
        String account = params.get("account");
        if (account == null || account.isEmpty()) {
            return error(ERR_ACCOUNT_EMPTY, "no account");
        }
        boolean hasUid = identities.containsKey(params.get("app_id") + "|1|0|" + account)
            || identities.containsKey(params.get("app_id") + "|1|1|" + account);
        return new JSONObject().put("has_uid", hasUid).put("has_pass", false);
    }

    /** Starts the cancellation of the user's account; the code sent to the account proves it. */
    private JSONObject cancelAccount(Map<String, String> params) throws Exception {
        String uid = loggedInUid(params.get("app_uid"), params.get("app_token"));
        if (uid == null) {
            return error(ERR_APP_TOKEN_INVALID, "app token invalid");
        }
        String account = params.get("account");
        if (account == null || !codeMatches(account, params.get("code"))) {
            return error(ERR_BAD_CODE, "verification code wrong");
        }
        cancelling.put(Long.parseLong(uid), System.currentTimeMillis() / 1000 + 15 * 24 * 3600);
        return new JSONObject();
    }

    /** Ends the cancellation of the account whose uid and token the cancelled login gave. */
    private JSONObject activateAccount(Map<String, String> params) throws Exception {
        String uid = loggedInUid(params.get("app_uid"), params.get("app_token"));
        if (uid == null || cancelling.remove(Long.parseLong(uid)) == null) {
            return error(ERR_ACTIVATE_FAIL, "nothing to activate");
        }
        return new JSONObject().put("app_token", tokens.get(uid));
    }

    /** A Lilith (email or phone, type 1) account proves itself with the code sent to it. */
    private JSONObject checkProof(Map<String, String> params, String prefix) throws Exception {
        if (!"1".equals(params.get(prefix + "type"))) {
            return null;
        }
        String player = params.get(prefix + "player_id");
        if (player == null || player.isEmpty()) {
            return error(ERR_BAD_PARAMS, "no account");
        }
        return codeMatches(player, params.get(prefix + "code")) ? null : error(ERR_BAD_CODE, "verification code wrong");
    }

    private boolean codeMatches(String to, String code) {
        String sent = outbox.get(to);
        return sent != null && sent.equals(code) && outbox.remove(to, sent);
    }

    private static String codeAddress(Map<String, String> params) {
        String account = params.get("account");
        if (account != null && !account.isEmpty()) {
            return account;
        }
        String uid = params.get("app_uid");
        return uid == null || uid.isEmpty() ? null : "uid:" + uid;
    }

    /** "app id|type|auth type|player" of the (prefixed) account fields, else null. */
    private static String identityOf(String appId, Map<String, String> params, String prefix) {
        String player = params.get(prefix + "player_id");
        if ((player == null || player.isEmpty()) && prefix.isEmpty()) {
            player = params.get("android_id");
        }
        if (appId == null || player == null || player.isEmpty()) {
            return null;
        }
        String auth = params.get(prefix + "auth_type");
        return appId + "|" + params.get(prefix + "type") + "|" + (auth == null ? "-1" : auth) + "|" + player;
    }

    private String issueToken(long appUid) throws Exception {
        String token = hmac(tokenKey, appUid + "|" + System.nanoTime() + "|" + Long.toHexString(new SecureRandom().nextLong()));
        tokens.put(String.valueOf(appUid), token);
        return token;
    }

    /** The code last sent to the account (or "uid:" + app uid) and not yet used, as its owner reads it. */
    public String sentCode(String to) {
        return outbox.get(to);
    }

    /** The uid of a request whose uid and token a login gave, else null. */
    private String loggedInUid(Map<String, String> params) {
        return loggedInUid(params.get("uid"), params.get("token"));
    }

    private String loggedInUid(String uid, String token) {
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
        return new JSONObject().put("list", new JSONArray().put(new JSONObject()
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

    private JSONObject vipRedPoint(Map<String, String> params) throws Exception {
        String uid = params.get("app_uid");
        String token = params.get("app_token");
        if (uid == null || token == null || !token.equals(tokens.get(uid))) {
            return error(ERR_BAD_PARAMS, "not logged in");
        }
        return new JSONObject().put("count", 0);
    }

    /** Marks a pay order as paid, as the payment channel's notice would. */
    public void payOrder(String orderNo) {
        paidOrders.add(orderNo);
    }

    private JSONObject payOrderStatus(Map<String, String> params) throws Exception {
        JSONArray list = new JSONArray();
        String serials = params.get("serials");
        for (String serial : serials == null ? new String[0] : serials.split(",")) {
            if (!serial.isEmpty()) {
                list.put(new JSONObject().put("out_trade_no", serial).put("status", paidOrders.contains(serial) ? 1 : 0));
            }
        }
        return new JSONObject().put("list", list);
    }

    /** Google Play orders made (326), by order id. */
    private final Map<String, JSONObject> googleOrders = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicLong googleOrderSeq = new java.util.concurrent.atomic.AtomicLong(System.currentTimeMillis() / 1000);

    /** The Google Play order made for the game's context: uid, product, type, notify_url, and whether it was delivered. */
    public JSONObject googleOrderFor(String context) {
        for (JSONObject order : googleOrders.values()) {
            if (context.equals(order.optString("context"))) {
                return order;
            }
        }
        return null;
    }

    private JSONObject googleOrder(Map<String, String> params) throws Exception {
        String uid = params.get("app_uid");
        if (uid == null || !tokens.containsKey(uid)) {
            return error(ERR_APP_TOKEN_INVALID, "not logged in");
        }
        String product = params.get("pay_item_id");
        if (product == null || product.isEmpty()) {
            return error(ERR_BAD_PARAMS, "pay_item_id missing");
        }
        String orderId = "GO" + googleOrderSeq.incrementAndGet();
        googleOrders.put(orderId, new JSONObject().put("app_uid", uid).put("product_id", product)
            .put("product_type", params.get("pay_item_type")).put("context", params.get("context"))
            .put("notify_url", params.get("notify_url")).put("delivered", false));
        return new JSONObject().put("order_id", orderId);
    }

    /** 327 (deliver) and 328 (query) of store purchases. */
    private JSONObject googlePurchases(Map<String, String> params, boolean deliver) throws Exception {
        JSONArray sent = new JSONArray(params.get("orders") == null ? "[]" : params.get("orders"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject item = sent.getJSONObject(i);
            String signData = item.optString("sign_data");
            java.security.Signature verifier = java.security.Signature.getInstance("SHA256withRSA");
            verifier.initVerify(com.android.billingclient.api.PlayStoreStandIn.publicKey());
            verifier.update(signData.getBytes(StandardCharsets.UTF_8));
            boolean genuine;
            try {
                genuine = verifier.verify(java.util.Base64.getDecoder().decode(item.optString("sign")));
            } catch (IllegalArgumentException | java.security.SignatureException e) {
                genuine = false;
            }
            JSONObject purchase = genuine ? new JSONObject(signData) : new JSONObject();
            String orderId = item.optString("order_id");
            if (orderId.isEmpty()) {
                orderId = purchase.optString("obfuscatedProfileId");
            }
            JSONObject order = googleOrders.get(orderId);
            String productId = purchase.optString("productId");
            // a purchase made outside the game's orders: a points (".rew") or gift card (".gift") product
            boolean outside = !deliver && order == null && orderId.isEmpty();
            int status = !genuine || !purchase.optString("purchaseToken").equals(item.optString("purchase_token"))
                || (order == null ? !outside : !order.getString("product_id").equals(productId)) ? 2
                : purchase.optInt("purchaseState", -1) != 0 ? 1 : 0;
            String type = order != null ? order.optString("product_type") : productId.endsWith(".rew") ? "rew"
                : productId.endsWith(".gift") ? "gift" : item.optString("product_type");
            if (deliver && status == 0 && !order.optBoolean("delivered")) {
                order.put("delivered", true);
                if (params.get("notify_url") != null) {
                    order.put("notify_url", params.get("notify_url"));
                }
                System.out.println("[backend] order " + orderId + " delivered: " + order.getString("product_id")
                    + " to " + order.getString("app_uid") + " (notify " + order.optString("notify_url") + ")");
                String token = purchase.getString("purchaseToken");
                if (purchase.optBoolean("autoRenewing")) {
                    com.android.billingclient.api.PlayStoreStandIn.acknowledge(token);
                } else {
                    com.android.billingclient.api.PlayStoreStandIn.consume(token);
                }
            }
            list.put(new JSONObject().put("order_id", order == null ? item.optString("order_id") : orderId)
                .put("product_id", item.optString("product_id"))
                .put("product_type", type)
                .put("plat_serial", purchase.optString("orderId", item.optString("plat_serial")))
                .put("store_status", status).put("quantity", purchase.optInt("quantity", 1)));
        }
        return new JSONObject().put("order_list", list);
    }

    /** Real names set by update_identity_name, by uid. */
    private final Map<String, String> realNames = new ConcurrentHashMap<>();

    private JSONObject updateIdentityName(Map<String, String> params) throws Exception {
        String uid = null;
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(params.get("account_token"))) {
                uid = e.getKey();
            }
        }
        String encoded = params.get("real_name");
        String name = encoded == null ? "" : new String(java.util.Base64.getDecoder().decode(encoded.replace('_', '=')),
            StandardCharsets.UTF_8).trim();
        String last4 = params.get("id_card_last4");
        int code = uid == null ? ERR_APP_TOKEN_INVALID : name.isEmpty() || name.matches(".*[0-9<>].*") ? -9009
            : last4 == null || !last4.matches("[0-9]{3}[0-9X]") ? 12013 : name.equals(realNames.get(uid)) ? 12118 : 0;
        JSONObject answer = new JSONObject().put("result", new JSONObject().put("code", code).put("message", code == 0 ? "" : "refused"));
        if (code == 0) {
            realNames.put(uid, name);
            answer.put("data", new JSONObject().put("real_name", name));
        }
        return answer;
    }

    /** The web cashier's calls: no web checkout runs here, so every purchase goes to the store. */
    private JSONObject cashier(Map<String, String> params) throws Exception {
        if (params.get("region") == null) {
            return new JSONObject().put("code", ERR_BAD_PARAMS);
        }
        JSONArray products = new JSONArray();
        JSONArray asked = new JSONArray(params.get("products") == null || "null".equals(params.get("products")) ? "[]" : params.get("products"));
        for (int i = 0; i < asked.length(); i++) {
            products.put(new JSONObject().put("product_id", asked.getString(i)).put("discount_type", ""));
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("cashier_enabled", false)
            .put("last_payment_platform", "native").put("payment_mode", "native").put("cashier_url", "")
            .put("products", products));
    }

    /** The object storage that FAU uploads go to (its form-post URL, also the CDN base). */
    public void setFauStorage(String url) {
        fauStorage = url;
    }

    private void fauUploadUrl(HttpExchange exchange) throws IOException {
        try {
            hits.merge("/fau/v1/upload_url", 1, Integer::sum);
            Map<String, String> query = new LinkedHashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String uid = query.get("uid");
            String file = query.get("file");
            if (fauStorage == null || uid == null || uid.isEmpty() || file == null || file.isEmpty()) {
                send(exchange, 200, new JSONObject().put("code", ERR_BAD_PARAMS));
                return;
            }
            String key = query.get("production") + "/" + uid + "/" + file;
            send(exchange, 200, new JSONObject().put("code", 0).put("data", new JSONObject().put("url", fauStorage)
                .put("fields", new JSONObject().put("key", key)).put("cdn", fauStorage + "/" + key)));
        } catch (Exception e) {
            send(exchange, 500, new JSONObject());
        } finally {
            exchange.close();
        }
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

    private static long uidOf(String identity) {
        byte[] d;
        try {
            d = MessageDigest.getInstance("SHA-256").digest(identity.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        long v = 0;
        for (int i = 0; i < 6; i++) {
            v = (v << 8) | (d[i] & 0xff);
        }
        return v + 1;
    }
}

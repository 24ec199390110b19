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
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * STAND-IN for the SDK's own backend (the "sdk server" of the config's sdkHostList), which can't
 * be had here. An HTTPS server on 127.0.0.1 (a free port, a certificate made for this run) that
 * answers the calls the SDK makes, on the paths of HttpsConstants, computing each answer from the
 * request. Point the SDK at it through its own settings (the parkway config of ParkwayStubServer,
 * or SDKConfig.configParams.sdkHostList = [baseUrl()]), and let the client trust clientSslContext()
 * or, for every client of the JVM, trustInThisJvm(). The stand-ins of a JVM share one certificate
 * authority, which signs this server's key and one for each host name served (serveNamedHosts).
 *
 * Calls answered:
 * - login (command 1): an sdk_signature, when sent, must be the HMAC-SHA256 (keyed with the app
 *   id) of the signed login fields with is_prod false (this is a test backend), else the login is
 *   refused. A Lilith account (type 1, email or phone) must bring the code last sent to it, or the
 *   password set for it (a wrong or unset one: 11401); an auto login (type 7) the uid and token of
 *   an earlier login. An email login of a user who bound a phone (bind, 7) must also bring the code
 *   sent to the user (verify_auth_code): without it the answer is 11035 with the uid and the masked
 *   phone, and the email's code stays unused for the retry. Each account ("app id|type|auth
 *   type|player") keeps its uid, made from it or the user's it was bound to; the answer carries
 *   the uid, a fresh app_token, the user's bindings, or 11030 while the account is being cancelled.
 *   It also names the client's ip (the address the request came from), its region (the country of
 *   that address; this stand-in places none: "ZZ", unknown), the sdk_region of the server that
 *   answered (this machine's, "local") and the user's open_id for the app (from app id and uid).
 * - send code (2): a 6-digit code for the account (or user), kept in an outbox the owner reads
 *   through sentCode, and printed ("[backend] code ... sent to ...") as the mail a user reads.
 *   Check account (3): whether an email or phone has an account, and whether it has a password.
 * - Twitter request token (330): a fresh oauth_token and secret for the app's callback; access
 *   token (331): refused (11406), as only Twitter can check the verifier of its sign-in page.
 * - reset password (6): the account's new password, proven by the code sent to it (11010 when
 *   wrong; 11013 for an account no login made); the answer is its uid and a fresh app_token.
 * - cancel (4, with a code sent to the account) and activate (5, with the token of the 11030
 *   refusal) start and end an account's cancellation.
 * - bind (7): joins the account to the logged-in user, refused when another user has it (12007
 *   for a phone, 12006 for any other account; the code it brought stays unused);
 *   login-bind (8): a login, then its bind_ account joined to that user (and listed in the answer's
 *   bindings).
 * - captcha on login: after 3 wrong passwords in a row (11401) of a Lilith account, each password
 *   login of it must bring a solved captcha (captcha_ticket and captcha_randstr, as the captcha
 *   page gives them; this server can't ask the captcha service whether they are genuine), else
 *   11027 with this server's captcha_app_id; a right password clears the count.
 * - guest login (type 0, the device's quick-login player_id): its user's third guest login and
 *   each after it, while the user has no Lilith account (email or phone) bound, is refused with
 *   12200 (bind a phone first, can_bind false); a login-bind (8) of the guest with a phone's code
 *   logs it in and binds the phone.
 * - Play Games link (320): for a logged-in app_uid/app_token (else 11404), a player_id and
 *   auth_code (else 10011002) are refused with 11406, as only Google can check the auth code;
 *   unlink (321): the user's Play Games account is no longer joined to it, answering its app_token
 *   (12004 when none is).
 * - custom data save, load, delete (commands 52-54): for the user whose uid and token a login
 *   gave; the saved custom_data_map is kept per user (in memory) and returned by load.
 * - mobile score (command 47): one list entry naming the soc and gpu sent, matched when both are.
 * - device score (POST /device_score/api/v1/android_score, JSON): for a request with the SDK's
 *   app_id, {"code": 0, "data": the soc_model, gpu_model and hardware sent, with match_result
 *   "matched" when soc and gpu both are, else "unmatched"}; without app_id, code 10011002.
 * - LAB params (command 55): the user's experiment group for the lab key, a hash of key and uid.
 * - VIP red point (the VIP API's /public/v2/vip/red_point): for a logged-in app_uid/app_token,
 *   {"count": 0}: this backend grants no VIP gift bags.
 * - pay order status (command 343): each order of serials (comma-separated) with status 1 once
 *   paid (payOrder, the test's own call), else 0: no payment is made here.
 * - pay sign (command 40): for the app_uid whose app_token it is (else 11404), {"code": 0, "result":
 *   {sign_data: the sent fields but app_token as "k=v" joined by "&amp;" in key order, sign: their
 *   HMAC-SHA256 with this server's key (hex), sign_type}}.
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
 *   above or the one sent), plat_serial (the store's order id), store_status, quantity and, for a
 *   genuine purchase, total_fee and currency: the store's price of the product in cents (the Play
 *   store stand-in's, PlayStoreStandIn.priceMicros) and "USD".
 * - update identity name (/api/park/sdk/account/update_identity_name, JSON, result/data envelope):
 *   for the user whose app token is account_token (else 11404), the real_name (Base64, '=' sent as
 *   '_') must be a name without digits (else -9009), id_card_last4 four digits or three and an X
 *   (else 12013) and not the name already set (12118); the answer's data holds the new real_name.
 * - identity (/api/park/sdk/account/identity, JSON, result/data envelope): for the user whose app
 *   token is account_token (else 11404) and who has none yet (else 12014), the real_name (Base64,
 *   '=' sent as '_') must be a name without digits (else -9009) and id_card an 18-character
 *   resident ID number with its GB 11643 check code and a birth date not in the future (else
 *   12013); the identity is kept, its data real_name, is_rn and is_adult (18 or older today), and
 *   a later login's identity says is_rn and is_adult from it.
 * - play-time heartbeat (/api/park/sdk/compliance/heartbeat, JSON, result/data envelope): for the
 *   user whose app token is account_token (else 11404), online_time (seconds played since the
 *   last beat; 0 starts a new session) adds to the user's session and today's play time. An adult
 *   (by the kept identity) has no limit: type 0, remain -1. Any other player may play 60 minutes a
 *   session and 180 minutes a day: a day used up is type 63, a session type 62 (remain 0, heartbeat
 *   false); else type 26 while no identity is kept (the identity is asked for), else 0, with remain
 *   the seconds left of the nearer limit and heartbeat true. Each beat is printed.
 * - web cashier (/api/v1/cashier/mobile/config, decision, products; JSON with the store region,
 *   else code 10011002): it sells in the region US the one-time products whose id starts with
 *   "web.". config: cashier_enabled in those regions, the last payment platform "native";
 *   decision: "cashier" for such a product there, unless the player's preference is "native",
 *   with this server's cashier page (/cashier/page?product_id=..&amp;context=..) as cashier_url,
 *   else "native" and no url; products: such a product there at a 10% discount on the store's
 *   price (USD 0.89 for 0.99); any other has no cashier price. The cashier page (GET) names the
 *   product and price and offers only the store (CashierPayResult -111) or a cancel (10036114): no
 *   web payment can be made here.
 * - FAU upload_url (GET, the file-upload server of the config's fauUrl): a form post to the object
 *   storage the owner names (setFauStorage), with the object key "production/uid/file" as its
 *   "key" field, and the CDN address the file will have there.
 * - share link (GET /sharelink on the config's main_url host): for a pool_id, {"msg": "success",
 *   "data": [the pool's share page here, with a code made from the pool id]}; without one,
 *   {"msg": "pool_id missing", "data": []}.
 * - captcha check (command 31): a solved captcha (ticket and randstr both set) gives a token made
 *   from them and the notify result, "notified &lt;notify_url&gt;" ("" without a notify_url): the
 *   game server's notice is not sent from here; without them, 10990102.
 * - SLS token (SlsTokenApi's /v2/api/sdk/sls/token): for an install_id, a key id of the install
 *   and a fresh security token, with this server as the log endpoint (3600 s); when app_id is
 *   sent, sdk_signature must be the HMAC-SHA256 (keyed with the app id) of the ten signed fields
 *   in key order, sdk_timestamp and is_prod false, else 10011001.
 * - SLS log stores (POST /logstores/&lt;logstore&gt;): a batch whose key id and security token were
 *   issued is counted per log store (slsLogs) and printed; else 401.
 * - user agreement (command 610): agreement "eula-&lt;app id&gt;" version 1 with its terms and privacy
 *   pages here (/eula/&lt;app id&gt;/term and /privacy: GET, a page naming the agreement and app), and,
 *   for an install_id, this server's one request for the client logs of every install: the OSS
 *   post form of /oss/client_log (policy naming the key prefix "client_log/&lt;install id&gt;/" and
 *   expiring in an hour, signed with this server's key), create_time the server's start. A signed
 *   body is checked like the SLS token's (app_id, app_version, install_id, os_type, pack_name,
 *   sdk_version when not empty).
 * - OSS post of client logs (POST /oss/client_log, multipart form): kept (clientLogs) when its
 *   policy is this server's, unexpired, its signature matches and its key has the policy's prefix;
 *   else 403.
 *
 * The hosts that the code names and no setting picks (the forum's and the player-support page's
 * config and API hosts, the purchase callbacks' and the SLS pretest's hosts, chosen by flags): serveNamedHosts() points this JVM's proxy settings here,
 * plain http to a plain twin of this server, and https through a CONNECT tunnel that answers TLS
 * for the host named (with a key the stand-ins' CA signs for it) and relays to that twin.
 * - purchase callbacks (GET /ordercallback/query, POST /ordercallback/commit {orders}): for the app_uid
 *   whose app_token it is (else code 11404), {"code": 0, "data": {"orders": [...]}}: on query the Google
 *   Play orders delivered to it and not yet committed (order_id, event_time of the delivery, amount as the
 *   store's price of the product, currency USD); a commit marks those "orders" names
 *   (printed) and lists none.
 * - SLS pretest (POST /log_plat/data_quality/v1/pre_test_with_data/&lt;game id&gt;/ {sdk_env_id, datas}): without
 *   either, {"error"}; else {"violation_results": each empty field of datas, "ldqa_detailed_result":
 *   {"core_field_failed": log_type or event_time empty or missing}}.
 * - forum env (GET /api/forum/env?env_id=E): for a non-empty E, {"url": baseUrl()/forum/E,
 *   "access_type": "game", "game_server": E}; else 404.
 * - forum server (baseUrl()/forum/E/api/v1/public/...): a request whose signature is not the MD5
 *   of "access_type=..&game_server=..&role_id=..&timestamp=.." and the forum's placeholder secret
 *   is refused (403, success false). notifications (GET): {"count": the role's unread
 *   notifications} (forumNotify adds one); quick_login (GET): marks them read, {"success": true};
 *   oss_logs (POST, JSON): keeps the role's online-time report (lastForumOnlineReport),
 *   {"success": true}. images (POST, the image as the body): stored under its MD5 in the object
 *   storage below, {"error_code": 0, "url": its address}, or error_code 1 for an empty body.
 * - support user status (GET /http/user-service/userstatus): app_id and psp_appid are required
 *   (else 400); {"unack_num": the replies that supportReply left for psp_appid and app_uid,
 *   "need_loop": true}.
 * - support log callback (POST /http/api/sdk/logs/callback, JSON): keeps the task's status
 *   (supportLogStatus), {"code": 0}; 400 without a task_id.
 * - object storage (/oss/NAME): PUT keeps the body (one with an X-Upload-Token, as the chat's
 *   uploads carry, only with the name's token), a POST form (as FAU uploads post) its "file" under
 *   NAME/its "key" (400 without either), GET gives it back (404 if none).
 * - the chat's server (see chatRoutes): its environment config (/api/im/env), its API (/whmp/...,
 *   JSON in, {"code", "msg", "data"} out) and its object storage (/oss/...); the rules are listed
 *   there.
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
    static final int ERR_ALREADY_BOUND = 12006;
    static final int ERR_PHONE_ALREADY_BOUND = 12007;
    static final int ERR_ACCOUNT_CANCELLING = 11030;
    static final int ERR_APP_TOKEN_INVALID = 11404;
    static final int ERR_ACTIVATE_FAIL = 12021;
    static final int ERR_USER_NOT_FOUND = 11013;
    static final int ERR_LOGIN_FAILED = 11401;
    static final int ERR_THIRD_LOGIN_FAILED = 11406;
    static final int ERR_VERIFY_PHONE = 11035;
    static final int ERR_NEED_CAPTCHA = 11027;
    static final int ERR_NEED_BIND_LILITH_ACCOUNT = 12200;
    static final int ERR_BIND_TYPE_INEXISTENCE = 12004;
    /** The captcha app this server's captcha requests name. */
    static final String CAPTCHA_APP_ID = "190001";

    private final HttpsServer server;
    private final ExecutorService executor;
    private final SSLContext clientSslContext;
    private final byte[] tokenKey = new byte[32];
    private final Set<Long> registeredUids = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /** The address of the client whose request a route is answering. */
    private final ThreadLocal<java.net.InetAddress> client = new ThreadLocal<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> customData = new ConcurrentHashMap<>();
    /** Accounts: "app id|type|auth type|player" of each login or bound account, to its uid. */
    private final Map<String, Long> identities = new ConcurrentHashMap<>();
    /** Codes sent and not yet used, by account (or "uid:" + app uid). */
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    /** Users whose account is being cancelled, to the end of the cancellation (seconds). */
    private final Map<Long, Long> cancelling = new ConcurrentHashMap<>();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    /** The phone each user bound to the account (bind, 7), which an email login of the user then proves. */
    private final Map<Long, String> boundPhones = new ConcurrentHashMap<>();
    /** Passwords (keyed hashes) of the Lilith accounts that set one, by account identity. */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private volatile String fauStorage;

    private BackendStubServer(HttpsServer server, ExecutorService executor, SSLContext clientSslContext) {
        this.server = server;
        this.executor = executor;
        this.clientSslContext = clientSslContext;
        new SecureRandom().nextBytes(tokenKey);
    }

    /**
     * The stand-ins' certificate authority ("ca") and a key for each host name a client asked for, signed
     * by it: made once per JVM, so one trust setting serves every stand-in.
     */
    private static KeyStore keyStore;
    private static char[] keyPassword;
    private static File keyStoreFile;

    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File dir = Files.createTempDirectory("backend-stub").toFile();
            dir.deleteOnExit();
            keyStoreFile = new File(dir, "stub.p12");
            keyStoreFile.deleteOnExit();
            keyPassword = Long.toHexString(new SecureRandom().nextLong()).toCharArray();
            keytool("-genkeypair", "-alias", "ca", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=backend stand-in CA", "-ext", "bc:c", "-validity", "2");
            load();
        }
        return keyStore;
    }

    /**
     * A key for the host (or address), its certificate signed by the stand-ins' CA: made here, in a few
     * milliseconds (keytool takes seconds a host, which a client's first request to the host waited for).
     */
    private static void mint(String host, String san) throws Exception {
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("EC");
        generator.initialize(new java.security.spec.ECGenParameterSpec("secp256r1"));
        java.security.KeyPair pair = generator.generateKeyPair();
        java.security.cert.X509Certificate ca = (java.security.cert.X509Certificate) keyStore.getCertificate("ca");
        byte[] ecdsaWithSha256 = der(0x30, der(0x06, new byte[] {0x2a, (byte) 0x86, 0x48, (byte) 0xce, 0x3d, 4, 3, 2}));
        byte[] name = san.startsWith("ip:") ? der(0x87, InetAddress.getByName(san.substring(3)).getAddress())
            : der(0x82, san.substring("dns:".length()).getBytes(StandardCharsets.US_ASCII));
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[] {2})),
            der(0x02, new java.math.BigInteger(63, new SecureRandom()).add(java.math.BigInteger.ONE).toByteArray()),
            ecdsaWithSha256, ca.getSubjectX500Principal().getEncoded(),
            der(0x30, der(0x17, utc.format(now - 3600_000L).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, utc.format(now + 2 * 86400_000L).getBytes(StandardCharsets.US_ASCII))),
            new javax.security.auth.x500.X500Principal("CN=" + host).getEncoded(), pair.getPublic().getEncoded(),
            // subjectAltName (2.5.29.17): the host
            der(0xa3, der(0x30, der(0x30, der(0x06, new byte[] {0x55, 0x1d, 0x11}), der(0x04, der(0x30, name))))));
        java.security.Signature signature = java.security.Signature.getInstance("SHA256withECDSA");
        signature.initSign((java.security.PrivateKey) keyStore.getKey("ca", keyPassword));
        signature.update(tbs);
        byte[] signed = der(0x30, tbs, ecdsaWithSha256, der(0x03, new byte[] {0}, signature.sign()));
        java.security.cert.Certificate cert = java.security.cert.CertificateFactory.getInstance("X.509")
            .generateCertificate(new java.io.ByteArrayInputStream(signed));
        keyStore.setKeyEntry(host, pair.getPrivate(), keyPassword, new java.security.cert.Certificate[] {cert, ca});
    }

    /** A DER value: the tag, the length, the parts. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.writeBytes(part);
        }
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n >= 128) {
            out.write(n >= 256 ? 0x82 : 0x81);
            if (n >= 256) {
                out.write(n >> 8);
            }
        }
        out.write(n & 0xff);
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    private static void load() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            store.load(in, keyPassword);
        }
        keyStore = store;
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new java.util.ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool"));
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
            "-storepass", new String(keyPassword), "-keypass", new String(keyPassword)));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    /** Key managers that offer only the host's key (made the first time the host is asked for). */
    private static synchronized javax.net.ssl.KeyManager[] keyManagers(String host, String san) throws Exception {
        if (!keyStore().containsAlias(host)) {
            mint(host, san);
        }
        KeyStore one = KeyStore.getInstance("PKCS12");
        one.load(null, null);
        one.setKeyEntry(host, keyStore.getKey(host, keyPassword), keyPassword, keyStore.getCertificateChain(host));
        javax.net.ssl.KeyManagerFactory kmf =
            javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(one, keyPassword);
        return kmf.getKeyManagers();
    }

    /**
     * The run's trust settings: from now on the platform trust store of this JVM (which OkHttp and
     * HttpsURLConnection use) holds the JDK's CAs and the stand-ins' CA.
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
        trust.setCertificateEntry("backend-stub", keyStore().getCertificate("ca"));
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
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers("127.0.0.1", "ip:127.0.0.1"), null, null);

        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ca", keyStore().getCertificate("ca"));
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
        stub.route(HttpsConstants.CMD_FILE_MAP.get(6), stub::resetPassword);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(330), stub::twitterRequestToken);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(331), stub::twitterAccessToken);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(7), stub::bind);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(8), stub::loginBind);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(320), stub::linkPlayGames);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(321), stub::unlinkPlayGames);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(47), stub::mobileScore);
        stub.route("/device_score/api/v1/android_score", stub::deviceScore);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(52), stub::saveCustomData);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(53), stub::loadCustomData);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(54), stub::deleteCustomData);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(55), stub::labParams);
        stub.route("/public/v2/vip/red_point", stub::vipRedPoint);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(343), stub::payOrderStatus);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(40), stub::paySign);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(326), stub::googleOrder);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(327), params -> stub.googlePurchases(params, true));
        stub.route(HttpsConstants.CMD_FILE_MAP.get(328), params -> stub.googlePurchases(params, false));
        stub.route("/api/park/sdk/account/update_identity_name", stub::updateIdentityName);
        stub.route("/api/park/sdk/account/identity", stub::identity);
        stub.route("/api/park/sdk/compliance/heartbeat", stub::heartbeat);
        stub.route("/api/v1/cashier/mobile/config", params -> stub.cashier("config", params));
        stub.route("/api/v1/cashier/mobile/decision", params -> stub.cashier("decision", params));
        stub.route("/api/v1/cashier/mobile/products", params -> stub.cashier("products", params));
        httpsServer.createContext("/cashier/page", stub::cashierPage);
        httpsServer.createContext("/fau/v1/upload_url", stub::fauUploadUrl);
        httpsServer.createContext("/sharelink", stub::shareLink);
        stub.route(HttpsConstants.CMD_FILE_MAP.get(31), stub::captchaVerify);
        stub.routeForumAndSupport(httpsServer);
        stub.routeLogs();
        stub.chatRoutes(httpsServer);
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
        stopNamedHosts();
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
                client.set(exchange.getRemoteAddress().getAddress());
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
            JSONObject captcha = captchaNeeded(appId, params);
            if (captcha != null) {
                return captcha;
            }
            JSONObject refused = checkProof(params, "");
            countWrongPassword(appId, params, refused);
            if (refused != null) {
                return refused;
            }
            String identity = identityOf(appId, params, "");
            if (identity == null) {
                return error(ERR_BAD_PARAMS, "no player or device id");
            }
            JSONObject verifyPhone = verifyBoundPhone(appId, identity, params);
            if (verifyPhone != null) {
                return verifyPhone;
            }
            appUid = identities.computeIfAbsent(identity, BackendStubServer::uidOf);
            JSONObject bindFirst = guestMustBind(appId, identity, appUid, params);
            if (bindFirst != null) {
                return bindFirst;
            }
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
                    .put("lilith_id", appUid).put("access_token", token).put("has_pass", passwords.containsKey(e.getKey())));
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
            .put("ip", client.get().getHostAddress())
            .put("region", "ZZ")
            .put("sdk_region", "local")
            .put("open_id", hmac(appId.getBytes(StandardCharsets.UTF_8), "open_id|" + appUid).substring(0, 32))
            .put("bindings", bindings)
            .put("lilith_bindings", lilithBindings)
            .put("identity", new JSONObject().put("is_rn", submittedIdentities.containsKey(String.valueOf(appUid)))
                .put("is_adult", submittedIdentities.getOrDefault(String.valueOf(appUid), new JSONObject()).optBoolean("is_adult"))
                .put("is_auto_rn", false));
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
                return error(boundCode(params, "bind_"), "bind account belongs to another user");
            }
            if (owner == null && "1".equals(params.get("bind_type"))) {
                listLilithBinding(login, params);
            }
        }
        return login;
    }

    /** The answer of a login whose user was just joined to its bind_ Lilith account: that account listed too. */
    private static void listLilithBinding(JSONObject login, Map<String, String> params) throws Exception {
        JSONArray bindings = login.getJSONArray("bindings");
        boolean listed = false;
        for (int i = 0; i < bindings.length(); i++) {
            listed |= bindings.getInt(i) == 1;
        }
        if (!listed) {
            bindings.put(1);
        }
        login.getJSONArray("lilith_bindings").put(new JSONObject().put("type", Integer.parseInt(params.get("bind_auth_type")))
            .put("id", params.get("bind_player_id")).put("lilith_id", login.get("app_uid"))
            .put("access_token", login.get("app_token")).put("has_pass", false));
    }

    /** Wrong passwords in a row, by account identity. */
    private final Map<String, Integer> wrongPasswords = new ConcurrentHashMap<>();
    /** Guest logins, by guest identity. */
    private final Map<String, Integer> guestLogins = new ConcurrentHashMap<>();

    /** The identity of a password login (a Lilith account with a pass and no code), else null. */
    private static String passwordIdentity(String appId, Map<String, String> params) {
        boolean password = "1".equals(params.get("type")) && params.get("pass") != null && !params.get("pass").isEmpty()
            && (params.get("code") == null || params.get("code").isEmpty());
        return password ? identityOf(appId, params, "") : null;
    }

    /** 11027 for a password login of an account with 3 wrong passwords in a row that brings no solved captcha. */
    private JSONObject captchaNeeded(String appId, Map<String, String> params) throws Exception {
        String identity = passwordIdentity(appId, params);
        boolean solved = params.get("captcha_ticket") != null && !params.get("captcha_ticket").isEmpty()
            && params.get("captcha_randstr") != null && !params.get("captcha_randstr").isEmpty();
        if (identity == null || wrongPasswords.getOrDefault(identity, 0) < 3 || solved) {
            return null;
        }
        return error(ERR_NEED_CAPTCHA, "captcha needed").put("captcha_app_id", CAPTCHA_APP_ID);
    }

    /** A wrong password (11401) of a password login counts, a right one clears the count. */
    private void countWrongPassword(String appId, Map<String, String> params, JSONObject refused) throws Exception {
        String identity = passwordIdentity(appId, params);
        if (identity == null) {
            return;
        }
        if (refused == null) {
            wrongPasswords.remove(identity);
        } else if (refused.getJSONObject("error").getInt("code") == ERR_LOGIN_FAILED) {
            wrongPasswords.merge(identity, 1, Integer::sum);
        }
    }

    /** 12200 for a guest's third and later logins (not a login-bind) while its user has no Lilith account bound. */
    private JSONObject guestMustBind(String appId, String identity, long appUid, Map<String, String> params) throws Exception {
        if (!"0".equals(params.get("type")) || params.containsKey("bind_player_id")) {
            return null;
        }
        for (Map.Entry<String, Long> e : identities.entrySet()) {
            if (e.getValue() == appUid && e.getKey().startsWith(appId + "|1|")) {
                return null;
            }
        }
        if (guestLogins.merge(identity, 1, Integer::sum) < 3) {
            return null;
        }
        return error(ERR_NEED_BIND_LILITH_ACCOUNT, "bind a phone to the guest account").put("can_bind", false);
    }

    /** Play Games link: its auth code could only be checked by Google, so no player is linked here. */
    private JSONObject linkPlayGames(Map<String, String> params) throws Exception {
        if (loggedInUid(params.get("app_uid"), params.get("app_token")) == null) {
            return error(ERR_APP_TOKEN_INVALID, "app token invalid");
        }
        if (params.get("player_id") == null || params.get("player_id").isEmpty()
                || params.get("auth_code") == null || params.get("auth_code").isEmpty()) {
            return error(ERR_BAD_PARAMS, "player_id and auth_code needed");
        }
        return error(ERR_THIRD_LOGIN_FAILED, "the auth code can't be checked here");
    }

    /** Play Games unlink: the user's Play Games accounts (type 14) are no longer joined to it. */
    private JSONObject unlinkPlayGames(Map<String, String> params) throws Exception {
        String uid = loggedInUid(params.get("app_uid"), params.get("app_token"));
        if (uid == null) {
            return error(ERR_APP_TOKEN_INVALID, "app token invalid");
        }
        boolean removed = identities.entrySet().removeIf(e -> e.getValue() == Long.parseLong(uid) && e.getKey().contains("|14|"));
        return removed ? new JSONObject().put("app_uid", Long.parseLong(uid)).put("app_token", tokens.get(uid))
            : error(ERR_BIND_TYPE_INEXISTENCE, "no Play Games account bound");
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
            // the code stays unused: the account's owner may still log in with it
            if (params.get("code") != null && !params.get("code").isEmpty()) {
                outbox.putIfAbsent(params.get("player_id"), params.get("code"));
            }
            return error(boundCode(params, ""), "account belongs to another user").put("app_uid", owner);
        }
        if ("1".equals(params.get("type")) && "1".equals(params.get("auth_type"))) {
            boundPhones.put(appUid, params.get("player_id"));
        }
        JSONObject answer = new JSONObject().put("app_uid", appUid).put("app_token", tokens.get(uid))
            .put("player_id", params.get("player_id"));
        if ("1".equals(params.get("type"))) {
            answer.put("lilith_id", appUid).put("access_token", tokens.get(uid));
        }
        return answer;
    }

    /** The refusal of an account that another user has: a phone's (Lilith type 1, auth type 1) or any other's. */
    private static int boundCode(Map<String, String> params, String prefix) {
        return "1".equals(params.get(prefix + "type")) && "1".equals(params.get(prefix + "auth_type"))
            ? ERR_PHONE_ALREADY_BOUND : ERR_ALREADY_BOUND;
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
        boolean hasPass = passwords.containsKey(params.get("app_id") + "|1|0|" + account)
            || passwords.containsKey(params.get("app_id") + "|1|1|" + account);
        return new JSONObject().put("has_uid", hasUid).put("has_pass", hasPass);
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

    /** A Lilith (email or phone, type 1) account proves itself with the code sent to it, or its password. */
    private JSONObject checkProof(Map<String, String> params, String prefix) throws Exception {
        if (!"1".equals(params.get(prefix + "type"))) {
            return null;
        }
        String player = params.get(prefix + "player_id");
        if (player == null || player.isEmpty()) {
            return error(ERR_BAD_PARAMS, "no account");
        }
        String pass = params.get(prefix + "pass");
        if (pass != null && !pass.isEmpty() && (params.get(prefix + "code") == null || params.get(prefix + "code").isEmpty())) {
            return passwordMatches(identityOf(params.get("app_id"), params, prefix), pass)
                ? null : error(ERR_LOGIN_FAILED, "wrong account or password");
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

    /** Sets the password of a Lilith account that a login made, proven by the code sent to the account. */
    private JSONObject resetPassword(Map<String, String> params) throws Exception {
        String account = params.get("account");
        String pass = params.get("pass");
        if (account == null || account.isEmpty() || pass == null || pass.isEmpty()) {
            return error(ERR_BAD_PARAMS, "account and password needed");
        }
        String identity = params.get("app_id") + "|1|0|" + account;
        Long appUid = identities.get(identity);
        if (appUid == null) {
            return error(ERR_USER_NOT_FOUND, "no such account");
        }
        if (!codeMatches(account, params.get("code"))) {
            return error(ERR_BAD_CODE, "verification code wrong");
        }
        passwords.put(identity, hmac(tokenKey, "pass|" + identity + "|" + pass));
        return new JSONObject().put("app_uid", appUid).put("app_token", issueToken(appUid));
    }

    private JSONObject twitterRequestToken(Map<String, String> params) throws Exception {
        String token = Long.toHexString(new SecureRandom().nextLong());
        return new JSONObject().put("oauth_token", token)
            .put("oauth_token_secret", hmac(tokenKey, "twitter|" + token)).put("oauth_callback_confirmed", true);
    }

    private JSONObject twitterAccessToken(Map<String, String> params) throws Exception {
        return error(ERR_THIRD_LOGIN_FAILED, "the verifier can't be checked here");
    }

    /** The email account's user bound a phone: its code, sent to "uid:" + the user, goes with the login. */
    private JSONObject verifyBoundPhone(String appId, String identity, Map<String, String> params) throws Exception {
        Long owner = identities.get(identity);
        String phone = owner == null || !identity.startsWith(appId + "|1|0|") ? null : boundPhones.get(owner);
        if (phone == null) {
            return null;
        }
        String verify = params.get("verify_auth_code");
        if (verify == null || verify.isEmpty()) {
            if (params.get("code") != null && !params.get("code").isEmpty()) {
                outbox.putIfAbsent(params.get("player_id"), params.get("code"));
            }
            String masked = phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : "****";
            return error(ERR_VERIFY_PHONE, "verify the account's phone")
                .put("app_uid", owner).put("app_id", Integer.parseInt(appId)).put("mask_phone", masked);
        }
        return codeMatches("uid:" + owner, verify) ? null : error(ERR_BAD_CODE, "phone verification code wrong");
    }

    private boolean passwordMatches(String identity, String pass) throws Exception {
        String stored = identity == null ? null : passwords.get(identity);
        return stored != null && stored.equals(hmac(tokenKey, "pass|" + identity + "|" + pass));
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

    private JSONObject deviceScore(Map<String, String> params) throws Exception {
        if (params.get("app_id") == null || params.get("app_id").isEmpty()) {
            return new JSONObject().put("code", ERR_BAD_PARAMS).put("msg", "app_id missing");
        }
        String soc = params.getOrDefault("soc_model", "");
        String gpu = params.getOrDefault("gpu_model", "");
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("soc_model", soc).put("gpu_model", gpu)
            .put("hardware", params.getOrDefault("hardware", ""))
            .put("match_result", !soc.isEmpty() && !gpu.isEmpty() ? "matched" : "unmatched"));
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

    /** Pay sign (40): the sent fields (all but app_token, in key order) signed for a logged-in user. */
    private JSONObject paySign(Map<String, String> params) throws Exception {
        String uid = params.get("app_uid");
        if (uid == null || !tokens.getOrDefault(uid, "").equals(params.get("app_token"))) {
            return error(ERR_APP_TOKEN_INVALID, "not logged in");
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> e : new java.util.TreeMap<>(params).entrySet()) {
            if (!"app_token".equals(e.getKey())) {
                data.append(data.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return new JSONObject().put("code", 0).put("result", new JSONObject().put("sign_data", data)
            .put("sign", hmac(tokenKey, "pay|" + data)).put("sign_type", "HMAC-SHA256"));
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
            // the store's price of the purchased product (a subscription's by its autoRenewing)
            long cents = com.android.billingclient.api.PlayStoreStandIn.priceMicros(productId, purchase.optBoolean("autoRenewing")) / 10_000;
            if (deliver && status == 0 && !order.optBoolean("delivered")) {
                order.put("delivered", true).put("delivered_at", System.currentTimeMillis() / 1000)
                    .put("amount", cents / 100.0).put("currency", "USD");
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
                .put("store_status", status).put("quantity", purchase.optInt("quantity", 1))
                .put("total_fee", genuine ? String.valueOf(cents) : "").put("currency", genuine ? "USD" : ""));
        }
        return new JSONObject().put("order_list", list);
    }

    /**
     * The purchase callbacks (/ordercallback/query, /ordercallback/commit): for the app_uid whose app_token
     * it is (else code 11404), the Google Play orders delivered to it and not yet committed, or the commit
     * of those of them that "orders" names.
     */
    private JSONObject orderCallbacks(boolean commit, Map<String, String> params) throws Exception {
        String uid = params.get("app_uid");
        if (uid == null || !tokens.getOrDefault(uid, "").equals(params.get("app_token"))) {
            return new JSONObject().put("code", ERR_APP_TOKEN_INVALID).put("msg", "not logged in");
        }
        JSONArray named = new JSONArray(commit ? params.getOrDefault("orders", "[]") : "[]");
        JSONArray orders = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : googleOrders.entrySet()) {
            JSONObject order = entry.getValue();
            if (!uid.equals(order.optString("app_uid")) || !order.optBoolean("delivered") || order.optBoolean("committed")) {
                continue;
            }
            if (named.toString().contains(JSONObject.quote(entry.getKey()))) {
                order.put("committed", true);
                System.out.println("[backend] purchase callback of order " + entry.getKey() + " committed");
            }
            orders.put(new JSONObject().put("order_id", entry.getKey()).put("event_time", order.getLong("delivered_at"))
                .put("amount", order.getDouble("amount")).put("currency", order.getString("currency")));
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("orders", commit ? new JSONArray() : orders));
    }

    /**
     * The SLS pretest of a log record ({sdk_env_id, datas}): without either, {"error"}; else each empty field of
     * datas is a violation, and the core fields (log_type, event_time) fail when one of them is empty or missing.
     */
    private JSONObject pretest(JSONObject request) throws Exception {
        JSONObject datas = request.optJSONObject("datas");
        if (request.optString("sdk_env_id").isEmpty() || datas == null) {
            return new JSONObject().put("error", "sdk_env_id and datas are required");
        }
        JSONArray violations = new JSONArray();
        for (java.util.Iterator<String> it = datas.keys(); it.hasNext(); ) {
            String key = it.next();
            if (datas.optString(key).isEmpty()) {
                violations.put(key + ": empty");
            }
        }
        boolean coreFailed = datas.optString("log_type").isEmpty() || datas.optString("event_time").isEmpty();
        return new JSONObject().put("violation_results", violations)
            .put("ldqa_detailed_result", new JSONObject().put("core_field_failed", coreFailed));
    }

    /** Real names set by update_identity_name, by uid. */
    private final Map<String, String> realNames = new ConcurrentHashMap<>();

    private JSONObject updateIdentityName(Map<String, String> params) throws Exception {
        String uid = uidOfToken(params.get("account_token"));
        String name = realName(params);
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

    /** Identities submitted (/api/park/sdk/account/identity), by uid: real_name, id_card, is_adult. */
    private final Map<String, JSONObject> submittedIdentities = new ConcurrentHashMap<>();
    /** Play time of each uid counted from its heartbeats: the session's and the day's seconds, and that day. */
    private final Map<String, long[]> playTime = new ConcurrentHashMap<>();
    static final long SESSION_LIMIT_SECONDS = 60 * 60;
    static final long DAY_LIMIT_SECONDS = 180 * 60;

    /** The uid whose app token [token] is, or null. */
    private String uidOfToken(String token) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(token)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The real_name sent (Base64, '=' sent as '_'). */
    private static String realName(Map<String, String> params) {
        String encoded = params.get("real_name");
        return encoded == null ? "" : new String(java.util.Base64.getDecoder().decode(encoded.replace('_', '=')),
            StandardCharsets.UTF_8).trim();
    }

    private static JSONObject resultData(int code, JSONObject data) throws Exception {
        JSONObject result = new JSONObject().put("code", code);
        return new JSONObject().put("result", code == 0 ? result : result.put("msg", "refused")).put("data", data);
    }

    /** The birth date of a valid 18-character resident ID number (GB 11643 check code), or null. */
    private static java.time.LocalDate birthDate(String id) {
        if (!id.matches("[0-9]{17}[0-9X]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        try {
            java.time.LocalDate birth = java.time.LocalDate.parse(id.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            return "10X98765432".charAt(sum % 11) == id.charAt(17) && !birth.isAfter(java.time.LocalDate.now()) ? birth : null;
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    private JSONObject identity(Map<String, String> params) throws Exception {
        String uid = uidOfToken(params.get("account_token"));
        String name = realName(params);
        java.time.LocalDate birth = birthDate(params.getOrDefault("id_card", "").toUpperCase());
        int code = uid == null ? ERR_APP_TOKEN_INVALID : submittedIdentities.containsKey(uid) ? 12014
            : name.isEmpty() || name.matches(".*[0-9<>].*") ? -9009 : birth == null ? 12013 : 0;
        if (code != 0) {
            return resultData(code, null);
        }
        JSONObject identity = new JSONObject().put("real_name", name).put("is_rn", true)
            .put("is_adult", !birth.plusYears(18).isAfter(java.time.LocalDate.now()));
        submittedIdentities.put(uid, identity);
        System.out.println("[backend] identity of " + uid + " verified (adult " + identity.getBoolean("is_adult") + ")");
        return resultData(0, identity);
    }

    private JSONObject heartbeat(Map<String, String> params) throws Exception {
        String uid = uidOfToken(params.get("account_token"));
        if (uid == null) {
            return resultData(ERR_APP_TOKEN_INVALID, null);
        }
        long online = Math.max(0, Long.parseLong(params.getOrDefault("online_time", "0")));
        long today = java.time.LocalDate.now().toEpochDay();
        long[] time = playTime.compute(uid, (key, t) -> t == null || t[2] != today ? new long[] {0, 0, today} : t);
        JSONObject identity = submittedIdentities.get(uid);
        int type;
        long remain;
        synchronized (time) {
            time[0] = online == 0 ? 0 : time[0] + online;
            time[1] += online;
            type = identity != null && identity.getBoolean("is_adult") ? 0
                : time[1] >= DAY_LIMIT_SECONDS ? 63 : time[0] >= SESSION_LIMIT_SECONDS ? 62 : identity == null ? 26 : 0;
            remain = identity != null && identity.getBoolean("is_adult") ? -1
                : Math.max(0, Math.min(SESSION_LIMIT_SECONDS - time[0], DAY_LIMIT_SECONDS - time[1]));
            System.out.println("[backend] heartbeat of " + uid + ": session " + time[0] + " s, day " + time[1] + " s, type " + type);
        }
        return resultData(0, new JSONObject().put("type", type).put("remain", remain).put("heartbeat", type != 62 && type != 63));
    }

    /** The regions where the web cashier sells, and the mark of the one-time products it sells. */
    private static final Set<String> WEB_CASHIER_REGIONS = Set.of("US");
    private static final String WEB_PRODUCT_PREFIX = "web.";

    /** The web cashier's config, decision and products (see the class comment). */
    private JSONObject cashier(String call, Map<String, String> params) throws Exception {
        if (params.get("region") == null) {
            return new JSONObject().put("code", ERR_BAD_PARAMS);
        }
        boolean served = WEB_CASHIER_REGIONS.contains(params.get("region"));
        JSONObject data = new JSONObject();
        if ("config".equals(call)) {
            data.put("cashier_enabled", served).put("last_payment_platform", "native");
        } else if ("decision".equals(call)) {
            String product = params.getOrDefault("product_id", "");
            boolean web = served && product.startsWith(WEB_PRODUCT_PREFIX) && !"true".equals(params.get("is_sub"))
                && !"native".equals(params.get("user_preference"));
            data.put("payment_mode", web ? "cashier" : "native").put("cashier_url", !web ? "" : baseUrl()
                + "/cashier/page?product_id=" + java.net.URLEncoder.encode(product, "UTF-8")
                + "&context=" + java.net.URLEncoder.encode(params.getOrDefault("context", ""), "UTF-8"));
        } else {
            JSONArray products = new JSONArray();
            JSONArray asked = new JSONArray(params.get("products") == null || "null".equals(params.get("products")) ? "[]" : params.get("products"));
            for (int i = 0; i < asked.length(); i++) {
                JSONObject product = new JSONObject().put("product_id", asked.getString(i)).put("discount_type", "");
                if (served && asked.getString(i).startsWith(WEB_PRODUCT_PREFIX)) {
                    long store = com.android.billingclient.api.PlayStoreStandIn.priceMicros(asked.getString(i), false) / 10_000;
                    product.put("amount", dollars(cashierCents(store))).put("original_amount", dollars(store))
                        .put("discount_amount", dollars(store - cashierCents(store))).put("discount_type", "discount")
                        .put("discount_rate", 10).put("formatted_price", "$" + dollars(cashierCents(store))).put("currency", "USD");
                }
                products.put(product);
            }
            data.put("products", products);
        }
        return new JSONObject().put("code", 0).put("data", data);
    }

    /** The web cashier's price in cents: a 10% discount on the store's. */
    private static long cashierCents(long storeCents) {
        return Math.round(storeCents * 0.9);
    }

    private static String dollars(long cents) {
        return String.format(java.util.Locale.US, "%d.%02d", cents / 100, cents % 100);
    }

    /** The web cashier's page: no web payment can be made here, only the way back to the store or a cancel. */
    private void cashierPage(HttpExchange exchange) throws IOException {
        String product = query(exchange).getOrDefault("product_id", "").replaceAll("[^a-z0-9._]", "");
        long store = com.android.billingclient.api.PlayStoreStandIn.priceMicros(product, false) / 10_000;
        byte[] page = ("<html><body><h1>" + product + "</h1><p>USD " + dollars(cashierCents(store)) + " (store price " + dollars(store)
            + "). No web payment can be made here.</p>"
            + "<button onclick=\"parkJSBridge.CashierPayResult(JSON.stringify({code: -111}))\">Pay with the store</button>"
            + "<button onclick=\"parkJSBridge.CashierPayResult(JSON.stringify({code: 10036114}))\">Cancel</button></body></html>")
            .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, page.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(page);
        }
        exchange.close();
    }

    /** The object storage that FAU uploads go to (its form-post URL, also the CDN base). */
    public void setFauStorage(String url) {
        fauStorage = url;
    }

    /** The request's query parameters, decoded. */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private void fauUploadUrl(HttpExchange exchange) throws IOException {
        try {
            hits.merge("/fau/v1/upload_url", 1, Integer::sum);
            Map<String, String> query = query(exchange);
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

    // ---- The forum's and the player-support page's hosts (see the class comment). ----

    private static final String FORUM_SECRET = "YOUR_SIGNATURE_SECRET";
    private final Map<Long, Integer> forumUnread = new ConcurrentHashMap<>();
    private final Map<String, Integer> supportUnread = new ConcurrentHashMap<>();
    private final Map<String, String> supportLogs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private volatile JSONObject forumOnlineReport;
    private volatile com.sun.net.httpserver.HttpServer plainTwin;
    private volatile java.net.ServerSocket tunnel;

    /**
     * Points this JVM's proxy settings here (until stop): http.proxyHost/Port at a plain twin of
     * this server, https.proxyHost/Port at a CONNECT tunnel to it. Loopback addresses stay direct.
     */
    public void serveNamedHosts() throws IOException {
        plainTwin = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        plainTwin.setExecutor(executor);
        routeForumAndSupport(plainTwin);
        chatPatchHost(plainTwin);
        plainTwin.start();
        tunnel = new java.net.ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor.execute(() -> {
            while (!tunnel.isClosed()) {
                try {
                    java.net.Socket client = tunnel.accept();
                    executor.execute(() -> tunnelToServer(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(plainTwin.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    private void stopNamedHosts() {
        if (plainTwin == null) {
            return;
        }
        for (String key : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(key);
        }
        plainTwin.stop(0);
        try {
            tunnel.close();
            // the clients' connections through it end with it
            for (java.net.Socket client : tunnelled) {
                client.close();
            }
        } catch (IOException ignored) {
            // closing
        }
    }

    /**
     * "CONNECT host:port": answers 200, then answers TLS for the host (with its key) and relays the
     * requests both ways to the plain twin.
     */
    private final Set<java.net.Socket> tunnelled = ConcurrentHashMap.newKeySet();

    private void tunnelToServer(java.net.Socket client) {
        tunnelled.add(client);
        try (java.net.Socket c = client; java.net.Socket upstream = new java.net.Socket("127.0.0.1", plainTwin.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            java.util.regex.Matcher connect = java.util.regex.Pattern.compile("^CONNECT ([^\\s:]+):(\\d+) ").matcher(head);
            if (!connect.find()) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String host = connect.group(1);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers(host, "dns:" + host), null, null);
            javax.net.ssl.SSLSocket tls = (javax.net.ssl.SSLSocket) context.getSocketFactory()
                .createSocket(c, host, Integer.parseInt(connect.group(2)), true);
            tls.setUseClientMode(false);
            executor.execute(() -> {
                try {
                    upstream.getInputStream().transferTo(tls.getOutputStream());
                } catch (IOException ignored) {
                    // either side closed
                }
            });
            tls.getInputStream().transferTo(upstream.getOutputStream());
        } catch (Exception ignored) {
            // either side closed
        } finally {
            tunnelled.remove(client);
        }
    }

    private void routeForumAndSupport(com.sun.net.httpserver.HttpServer target) {
        for (String path : new String[] {"/api/forum/env", "/forum/", "/http/user-service/userstatus", "/http/api/sdk/logs/callback", "/oss/", "/ordercallback/", "/log_plat/"}) {
            target.createContext(path, exchange -> {
                try {
                    hits.merge(path, 1, Integer::sum);
                    forumOrSupport(exchange);
                } catch (Exception e) {
                    send(exchange, 500, new JSONObject());
                } finally {
                    exchange.close();
                }
            });
        }
    }

    private void forumOrSupport(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Map<String, String> params = query(exchange);
        String text = body.toString(StandardCharsets.UTF_8.name()).trim();
        JSONObject json = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            params.put(key, json.optString(key));
        }
        if (path.startsWith("/ordercallback/")) {
            send(exchange, 200, orderCallbacks(path.endsWith("/commit"), params));
        } else if (path.startsWith("/log_plat/data_quality/v1/pre_test_with_data/")) {
            send(exchange, 200, pretest(json));
        } else if (path.startsWith("/oss/")) {
            String name = path.substring("/oss/".length());
            String token = exchange.getRequestHeaders().getFirst("X-Upload-Token");
            if ("PUT".equals(exchange.getRequestMethod()) && token != null && !hmac(tokenKey, name).equals(token)) {
                send(exchange, 403, new JSONObject());
            } else if ("PUT".equals(exchange.getRequestMethod())) {
                objects.put(name, body.toByteArray());
                send(exchange, 200, new JSONObject());
            } else if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = form(exchange.getRequestHeaders().getFirst("Content-Type"), body.toByteArray());
                if (form.get("key") == null || form.get("file") == null) {
                    send(exchange, 400, new JSONObject());
                    return;
                }
                objects.put(name + "/" + form.get("key"), form.get("file").getBytes(StandardCharsets.ISO_8859_1));
                send(exchange, 200, new JSONObject());
            } else if (objects.containsKey(name)) {
                exchange.sendResponseHeaders(200, objects.get(name).length);
                exchange.getResponseBody().write(objects.get(name));
            } else {
                send(exchange, 404, new JSONObject());
            }
        } else if (path.equals("/api/forum/env")) {
            String env = params.get("env_id");
            boolean known = env != null && !env.isEmpty() && !"null".equals(env);
            send(exchange, known ? 200 : 404, known ? new JSONObject().put("url", baseUrl() + "/forum/" + env)
                .put("access_type", "game").put("game_server", env) : new JSONObject());
        } else if (path.startsWith("/forum/")) {
            forumServer(exchange, path.replaceFirst("^/forum/[^/]+/api/v1/public/", ""), params, body.toByteArray());
        } else if (path.equals("/http/user-service/userstatus")) {
            String appId = params.get("app_id");
            String pspAppId = params.get("psp_appid");
            if (appId == null || appId.isEmpty() || pspAppId == null || pspAppId.isEmpty()) {
                send(exchange, 400, new JSONObject());
                return;
            }
            Integer unread = supportUnread.get(pspAppId + "|" + params.get("app_uid"));
            send(exchange, 200, new JSONObject().put("unack_num", unread == null ? 0 : unread).put("need_loop", true));
        } else {
            String task = params.get("task_id");
            if (task == null || task.isEmpty()) {
                send(exchange, 400, new JSONObject());
                return;
            }
            supportLogs.put(task, params.get("status") + " " + params.get("get_url"));
            send(exchange, 200, new JSONObject().put("code", 0));
        }
    }

    private void forumServer(HttpExchange exchange, String op, Map<String, String> params, byte[] body) throws Exception {
        if (op.equals("images")) {
            if (body.length == 0) {
                send(exchange, 200, new JSONObject().put("error_code", 1));
                return;
            }
            String name = md5Hex(new String(body, StandardCharsets.ISO_8859_1));
            objects.put(name, body);
            send(exchange, 200, new JSONObject().put("error_code", 0).put("url", baseUrl() + "/oss/" + name));
            return;
        }
        if (!op.equals("notifications") && !op.equals("quick_login") && !op.equals("oss_logs")) {
            send(exchange, 404, new JSONObject());
            return;
        }
        String signed = "access_type=" + params.get("access_type") + "&game_server=" + params.get("game_server")
            + "&role_id=" + params.get("role_id") + "&timestamp=" + params.get("timestamp");
        if (!md5Hex(signed + FORUM_SECRET).equals(params.get("signature"))) {
            send(exchange, 403, new JSONObject().put("success", false));
            return;
        }
        long role = Long.parseLong(params.get("role_id"));
        if (op.equals("notifications")) {
            send(exchange, 200, new JSONObject().put("count", forumUnread.getOrDefault(role, 0)));
            return;
        }
        if (op.equals("quick_login")) {
            forumUnread.remove(role);
        } else {
            forumOnlineReport = new JSONObject(params);
        }
        send(exchange, 200, new JSONObject().put("success", true));
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A forum notification the role has not read yet. */
    public void forumNotify(long roleId) {
        forumUnread.merge(roleId, 1, Integer::sum);
    }

    /** The last online-time report the forum sent (its fields), or null. */
    public JSONObject lastForumOnlineReport() {
        return forumOnlineReport;
    }

    /** A support reply the player (app uid) of the support app has not read yet. */
    public void supportReply(String pspAppId, String appUid) {
        supportUnread.merge(pspAppId + "|" + appUid, 1, Integer::sum);
    }

    /** "status get_url" of a support log task, as the page's log upload reported it, or null. */
    public String supportLogStatus(String taskId) {
        return supportLogs.get(taskId);
    }

    /** The object stored under the name, or null. */
    public byte[] storedObject(String name) {
        return objects.get(name);
    }

    // ---- logs: SLS token and log stores, user agreement with the client-log request, its OSS upload ----

    private static final List<String> SLS_SIGN_FIELDS = Arrays.asList("app_version", "env_id", "install_id",
        "os_type", "os_version", "pack_name", "sdk_session_id", "sdk_version", "sign_version", "sls_status");
    private static final List<String> AGREEMENT_SIGN_FIELDS = Arrays.asList("app_id", "app_version", "install_id",
        "os_type", "pack_name", "sdk_version");
    private final long startedAt = System.currentTimeMillis() / 1000;
    private final Set<String> slsTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> slsLogs = new ConcurrentHashMap<>();
    private final Map<String, byte[]> clientLogs = new ConcurrentHashMap<>();

    private void routeLogs() {
        route("/v2/api/sdk/sls/token", this::slsToken);
        route(HttpsConstants.CMD_FILE_MAP.get(610), this::userAgreement);
        server.createContext("/logstores/", this::slsLogstore);
        server.createContext("/eula/", this::agreementPage);
        server.createContext("/oss/client_log", this::clientLogUpload);
    }

    /** How many logs reached the log store. */
    public int slsLogs(String logstore) {
        return slsLogs.getOrDefault(logstore, 0);
    }

    /** The client-log zips uploaded, by object key. */
    public Map<String, byte[]> clientLogs() {
        return clientLogs;
    }

    private static JSONObject v2(int code, String message, JSONObject data) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("code", code).put("message", message)).put("data", data);
    }

    /** The fields in the given order (empty ones left out when asked), then sdk_timestamp and is_prod false. */
    private static String signature(String appId, List<String> fields, boolean skipEmpty, Map<String, String> params)
            throws Exception {
        JSONObject input = new JSONObject();
        for (String key : fields) {
            String value = params.get(key) == null ? "" : params.get(key);
            if (!skipEmpty || !value.isEmpty()) {
                input.put(key, value);
            }
        }
        input.put("sdk_timestamp", Long.parseLong(params.get("sdk_timestamp"))).put("is_prod", false);
        return hmac(appId.getBytes(StandardCharsets.UTF_8), input.toString());
    }

    private JSONObject slsToken(Map<String, String> params) throws Exception {
        String installId = params.get("install_id");
        String appId = params.get("app_id");
        if (installId == null || installId.isEmpty()) {
            return v2(ERR_BAD_PARAMS, "install_id missing", null);
        }
        if (appId != null && !appId.isEmpty()
                && !signature(appId, SLS_SIGN_FIELDS, false, params).equals(params.get("sdk_signature"))) {
            return v2(ERR_BAD_SIGNATURE, "signature mismatch", null);
        }
        String keyId = "sls-" + installId;
        String token = Long.toHexString(new SecureRandom().nextLong());
        slsTokens.add(keyId + "|" + token);
        return v2(0, "", new JSONObject().put("access_key_id", keyId).put("access_key_secret", hmac(tokenKey, keyId))
            .put("security_token", token).put("endpoint", baseUrl()).put("expiration_seconds", "3600")
            .put("project", "sdk").put("logstore", "sdk_log").put("sdk_error_logstore", "sdk_error_log")
            .put("project_game", "game").put("logstore_game", "game_log"));
    }

    private void slsLogstore(HttpExchange exchange) throws IOException {
        try {
            String logstore = exchange.getRequestURI().getPath().substring("/logstores/".length());
            String credential = exchange.getRequestHeaders().getFirst("x-log-accesskeyid") + "|"
                + exchange.getRequestHeaders().getFirst("x-acs-security-token");
            if (!slsTokens.contains(credential)) {
                send(exchange, 401, new JSONObject().put("errorCode", "Unauthorized"));
                return;
            }
            int n = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("__logs__").length();
            slsLogs.merge(logstore, n, Integer::sum);
            System.out.println("[backend] sls " + logstore + ": " + n + " logs");
            exchange.getResponseHeaders().set("x-log-requestid", Long.toHexString(System.nanoTime()));
            send(exchange, 200, new JSONObject());
        } catch (Exception e) {
            send(exchange, 400, new JSONObject());
        } finally {
            exchange.close();
        }
    }

    private JSONObject userAgreement(Map<String, String> params) throws Exception {
        String appId = params.get("app_id");
        String installId = params.get("install_id");
        if (params.containsKey("sdk_signature")
                && !signature(appId, AGREEMENT_SIGN_FIELDS, true, params).equals(params.get("sdk_signature"))) {
            return v2(ERR_BAD_SIGNATURE, "signature mismatch", null);
        }
        JSONObject data = new JSONObject().put("eula_id", "eula-" + appId).put("eula_version", 1)
            .put("eula_url_info", new JSONObject().put("term_url", baseUrl() + "/eula/" + appId + "/term")
                .put("privacy_url", baseUrl() + "/eula/" + appId + "/privacy")).put("is_eea", false);
        if (installId != null && !installId.isEmpty()) {
            String prefix = "client_log/" + installId + "/";
            long expire = System.currentTimeMillis() / 1000 + 3600;
            String policy = java.util.Base64.getEncoder().encodeToString(new JSONObject().put("expire", expire)
                .put("prefix", prefix).toString().getBytes(StandardCharsets.UTF_8));
            data.put("client_log_upload_info", new JSONObject().put("upload_host", baseUrl() + "/oss/client_log")
                .put("upload_policy", policy).put("upload_signature", hmac(tokenKey, policy))
                .put("oss_access_key_id", "backend-stub").put("upload_key_prefix", prefix)
                .put("expire_time", expire).put("create_time", String.valueOf(startedAt)));
        }
        return v2(0, "", data);
    }

    /** The agreement's page: GET /eula/&lt;app id&gt;/term or /privacy, else 404. */
    private void agreementPage(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String page = parts.length == 4 ? ("term".equals(parts[3]) ? "Terms of service" : "privacy".equals(parts[3]) ? "Privacy policy" : null) : null;
        byte[] body = page == null ? new byte[0] : ("<html><body><h1>" + page + "</h1><p>eula-" + parts[2].replaceAll("[^0-9A-Za-z-]", "")
            + ", version 1</p></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void clientLogUpload(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = form(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes());
            String policy = form.getOrDefault("policy", "");
            JSONObject rule = new JSONObject(new String(java.util.Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
            String key = form.getOrDefault("key", "");
            if (!hmac(tokenKey, policy).equals(form.get("Signature")) || !"backend-stub".equals(form.get("OSSAccessKeyId"))
                    || rule.getLong("expire") < System.currentTimeMillis() / 1000 || !key.startsWith(rule.getString("prefix"))
                    || !form.containsKey("file")) {
                send(exchange, 403, new JSONObject());
                return;
            }
            clientLogs.put(key, form.get("file").getBytes(StandardCharsets.ISO_8859_1));
            System.out.println("[backend] client logs uploaded: " + key);
            exchange.sendResponseHeaders(204, -1);
        } catch (Exception e) {
            send(exchange, 400, new JSONObject());
        } finally {
            exchange.close();
        }
    }

    /** The fields of a multipart form; ISO-8859-1 keeps every byte of a file as one char. */
    private static Map<String, String> form(String type, byte[] bytes) {
        Map<String, String> form = new LinkedHashMap<>();
        if (type == null || !type.contains("boundary=")) {
            return form;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : new String(bytes, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && name.find() && name.start() < head) {
                form.put(name.group(1), part.substring(head + 4, part.length() - 2));
            }
        }
        return form;
    }

    private void shareLink(HttpExchange exchange) throws IOException {
        try {
            hits.merge("/sharelink", 1, Integer::sum);
            String query = exchange.getRequestURI().getQuery();
            String pool = null;
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("pool_id=") && pair.length() > 8) {
                    pool = URLDecoder.decode(pair.substring(8), "UTF-8");
                }
            }
            send(exchange, 200, pool == null
                ? new JSONObject().put("msg", "pool_id missing").put("data", new JSONArray())
                : new JSONObject().put("msg", "success").put("data", new JSONArray()
                    .put(baseUrl() + "/share?pool_id=" + pool + "&code=" + Long.toString(uidOf("share|" + pool), 36))));
        } catch (Exception e) {
            send(exchange, 500, new JSONObject());
        } finally {
            exchange.close();
        }
    }

    private JSONObject captchaVerify(Map<String, String> params) throws Exception {
        String ticket = params.get("ticket");
        String randStr = params.get("randstr");
        if (ticket == null || ticket.isEmpty() || randStr == null || randStr.isEmpty()) {
            return error(10990102, "captcha not solved");
        }
        String notifyUrl = params.get("notify_url");
        return new JSONObject().put("token", hmac(tokenKey, ticket + "|" + randStr))
            .put("notify_result", notifyUrl == null || notifyUrl.isEmpty() ? "" : "notified " + notifyUrl);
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

    // ---- the chat's server ----

    /** Chat users' avatars, friend requests (from uid to target uids), blacklists, stored objects. */
    private final Map<Long, String> chatAvatars = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> friendRequests = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> blacklists = new ConcurrentHashMap<>();

    private interface ChatRoute {
        Object answer(Map<String, String> params) throws Exception;
    }

    /**
     * The chat's server:
     * - /api/im/env (form, server_env_id): the environment's config: an IM server on this machine (its port
     *   9000 + a hash of the id, mod 1000), this server as the biz host, protocol 2, the id as its name and
     *   its MD5, the game_id sent (0 without); no server_env_id: result "invalid_params".
     * - /whmp/user.basicInfo {uid}: the user's nickname ("Player <uid>") and avatar (the one set, else ""), and the
     *   server's time (server_time, s), as every profile here.
     * - /whmp/user.setAvatar {uid, avatar_url}: the avatar must be an object stored here (/oss/), else 1004.
     * - /whmp/friend.sendRequest {uid, target_uid}: a request to oneself is 2001; else kept.
     *   /whmp/friend.list {uid}: the users with requests both ways; /whmp/friend.requestList {uid}: the
     *   requests received ("received") and sent ("sent") that are not answered by one back.
     * - /whmp/blacklist.add, .remove {uid, black_uid}: oneself is 3001, removing one not on it 3002;
     *   /whmp/blacklist.list {uid}: the users on it, with their nickname and avatar.
     * - /whmp/group.basicInfo {group_id}, /whmp/channel.info {channel_id}: "Group <id>", "Channel <id>".
     * - /whmp/config.get {uid}: the user's settings (receive messages: 1); /whmp/room.config: room_interval
     *   60000 ms.
     * - /whmp/misc.getOSSToken {key}: the upload url of the key here and its token (an HMAC of the key);
     *   PUT /oss/<key> with that X-Upload-Token stores the object in the object storage (a wrong token:
     *   403), GET /oss/<key> serves it.
     * - /whmp/misc.checkUploadPic {url, md5}: refused unless the object at url is stored here with that MD5
     *   (no content check runs here).
     * - /whmp/log.report {content: [...]}: the number of report lines received.
     */
    private void chatRoutes(HttpsServer httpsServer) {
        route("/api/im/env", params -> {
            String envId = params.get("server_env_id");
            if (envId == null || envId.isEmpty()) {
                return new JSONObject().put("result", "invalid_params");
            }
            int port = server.getAddress().getPort();
            JSONObject env = new JSONObject().put("access_type", 1)
                .put("im_configs", new JSONArray().put(new JSONObject().put("host", "127.0.0.1")
                    .put("port", 9000 + Math.floorMod(envId.hashCode(), 1000)).put("detect_port", port)))
                .put("biz_configs", new JSONArray().put(baseUrl())).put("biz_detect_port", port)
                .put("im_proto_version", "2").put("name", envId).put("md5", md5Hex(envId.getBytes(StandardCharsets.UTF_8)))
                .put("game_id", params.containsKey("game_id") ? Long.parseLong(params.get("game_id")) : 0);
            return new JSONObject().put("result", "success").put("env_info", env);
        });
        chat("/whmp/user.basicInfo", params -> profile(Long.parseLong(params.get("uid"))));
        chat("/whmp/user.setAvatar", params -> {
            String url = params.get("avatar_url");
            if (url == null || !url.startsWith(baseUrl() + "/oss/") || !objects.containsKey(url.substring(baseUrl().length() + 5))) {
                return 1004;
            }
            chatAvatars.put(Long.parseLong(params.get("uid")), url);
            return new JSONObject();
        });
        chat("/whmp/friend.sendRequest", params -> {
            long uid = Long.parseLong(params.get("uid"));
            long target = Long.parseLong(params.get("target_uid"));
            if (uid == target) {
                return 2001;
            }
            friendRequests.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(target);
            return new JSONObject();
        });
        chat("/whmp/friend.list", params -> {
            long uid = Long.parseLong(params.get("uid"));
            JSONArray list = new JSONArray();
            for (long other : friendRequests.getOrDefault(uid, Set.of())) {
                if (friendRequests.getOrDefault(other, Set.of()).contains(uid)) {
                    list.put(profile(other));
                }
            }
            return new JSONObject().put("list", list);
        });
        chat("/whmp/friend.requestList", params -> {
            long uid = Long.parseLong(params.get("uid"));
            JSONArray received = new JSONArray();
            JSONArray sent = new JSONArray();
            for (Map.Entry<Long, Set<Long>> e : friendRequests.entrySet()) {
                boolean back = friendRequests.getOrDefault(uid, Set.of()).contains(e.getKey());
                if (e.getValue().contains(uid) && !back) {
                    received.put(profile(e.getKey()));
                }
            }
            for (long target : friendRequests.getOrDefault(uid, Set.of())) {
                if (!friendRequests.getOrDefault(target, Set.of()).contains(uid)) {
                    sent.put(new JSONObject().put("target_uid", target));
                }
            }
            return new JSONObject().put("received", received).put("sent", sent);
        });
        chat("/whmp/blacklist.add", params -> {
            long uid = Long.parseLong(params.get("uid"));
            long black = Long.parseLong(params.get("black_uid"));
            if (uid == black) {
                return 3001;
            }
            blacklists.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(black);
            return new JSONObject();
        });
        chat("/whmp/blacklist.remove", params -> {
            Set<Long> list = blacklists.get(Long.parseLong(params.get("uid")));
            return list != null && list.remove(Long.parseLong(params.get("black_uid"))) ? new JSONObject() : 3002;
        });
        chat("/whmp/blacklist.list", params -> {
            JSONArray list = new JSONArray();
            for (long black : blacklists.getOrDefault(Long.parseLong(params.get("uid")), Set.of())) {
                list.put(profile(black));
            }
            return new JSONObject().put("list", list);
        });
        chat("/whmp/group.basicInfo", params -> new JSONObject().put("group_id", Long.parseLong(params.get("group_id")))
            .put("group_name", "Group " + params.get("group_id")).put("group_avatar_url", ""));
        chat("/whmp/channel.info", params -> new JSONObject().put("channel_id", Long.parseLong(params.get("channel_id")))
            .put("name", "Channel " + params.get("channel_id")).put("avatar_url", ""));
        chat("/whmp/config.get", params -> new JSONObject().put("uid", Long.parseLong(params.get("uid"))).put("recv_msg_setting", 1)
            .put("ui_position", new JSONObject().put("x", 0).put("y", 0).put("width", 640).put("height", 360)));
        chat("/whmp/room.config", params -> new JSONObject().put("room_interval", 60000));
        chat("/whmp/misc.getOSSToken", params -> {
            String key = params.get("key");
            if (key == null || key.isEmpty()) {
                return 1001;
            }
            return new JSONObject().put("upload_url", baseUrl() + "/oss/" + key).put("token", hmac(tokenKey, key));
        });
        chat("/whmp/misc.checkUploadPic", params -> {
            String url = params.getOrDefault("url", "");
            byte[] object = url.startsWith(baseUrl() + "/oss/") ? objects.get(url.substring(baseUrl().length() + 5)) : null;
            boolean refused = object == null || !md5Hex(object).equals(params.get("md5"));
            return new JSONObject().put("refused", refused);
        });
        chat("/whmp/log.report", params -> {
            return new JSONObject().put("received", new JSONArray(params.getOrDefault("content", "[]")).length());
        });
        chatUiRoutes();
    }

    /** The chat's JS bundle patches served, by "<game id>/<version>.zip". */
    private final Map<String, byte[]> chatPatches = new ConcurrentHashMap<>();

    private JSONObject chatPatchCheck(Map<String, String> params) throws Exception {
        String nativeVersion = params.get("native_version");
        if (nativeVersion == null || nativeVersion.isEmpty()) {
            return new JSONObject().put("result", 1001).put("msg", "native_version missing");
        }
        String latest = nativeVersion + ".1";
        String current = params.get("version");
        if (current != null && !current.isEmpty() && compareVersions(current, latest) >= 0) {
            return new JSONObject().put("result", 0);
        }
        String game = params.getOrDefault("game_id", "0");
        String name = game + "/" + latest + ".zip";
        if (!chatPatches.containsKey(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("index.android.bundle"));
                zip.write(("// the chat's JS bundle " + latest + " for game " + game + "\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new java.util.zip.ZipEntry("meta.json"));
                zip.write(new JSONObject().put("version", latest).toString().getBytes(StandardCharsets.UTF_8));
            }
            chatPatches.putIfAbsent(name, bytes.toByteArray());
        }
        return new JSONObject().put("result", 0).put("data", new JSONObject().put("version", latest)
            .put("url", baseUrl() + "/chatpatch/" + name).put("md5", md5Hex(chatPatches.get(name))).put("stage", "release"));
    }

    /** The chat's patch host (a named host, relayed to the plain twin). */
    private void chatPatchHost(com.sun.net.httpserver.HttpServer target) {
        target.createContext("/api/curpatch", exchange -> {
            try {
                send(exchange, 200, chatPatchCheck(readParams(exchange)));
            } catch (Exception e) {
                send(exchange, 500, new JSONObject());
            } finally {
                exchange.close();
            }
        });
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** The user settings that the chat's UI set (user.setConfig), by uid. */
    private final Map<Long, JSONObject> chatUserConfigs = new ConcurrentHashMap<>();

    /**
     * The chat UI's calls (its cached loaders):
     * - /whmp/blacklist.isAdded {uid, black_uid}: {"is_added"}, whether uid has black_uid on its blacklist.
     * - /whmp/group.config {group_id}: the group's view position {x: 0, y: 0, width: 320, height: 480}.
     * - /whmp/group.memberInfo {group_id, uid}: the member's profile with the group id and role 0.
     * - /whmp/multiinfo.basicInfo {uids, group_ids}: {"users": their profiles, "groups": group names as basicInfo}.
     * - /whmp/personalPage.basicInfo, /whmp/user.personalPageRoc {uid, version}: the profile with the version.
     * - /whmp/user.setConfig {uid, config}: keeps the user's config; /whmp/user.getConfig {uid, version}: it ({}
     *   until set) with the version.
     * - /whmp/user.friendSetting {uid, friend_uid}: {"friend_uid", "is_friend" (requests both ways), recv 1}.
     * - /whmp/channel.memSettingList {group_id, version}, /whmp/user.getChatList {uid, version}: the version and
     *   an empty list (no channels or server-side chat lists here).
     * - /whmp/config.get also names the chat UI's position, {x: 0, y: 0, width: 640, height: 360}.
     * - the chat's JS bundle patches (the patch host's /api/curpatch, {native_version, version, game_id, ...}): a
     *   native version N has the patch "N.1"; a request without N is 1001; one whose version is N.1 or newer gets
     *   {"result": 0} alone; any other {"result": 0, "data": {version, url, md5, stage "release"}}, the url a zip
     *   here (/chatpatch/<game_id>/<version>.zip: index.android.bundle, a comment naming version and game, and
     *   meta.json {"version"}) that HEAD sizes and GET serves (a "Range: bytes=a-b" part as 206).
     */
    private void chatUiRoutes() {
        server.createContext("/chatpatch/", exchange -> {
            try {
                byte[] zip = chatPatches.get(exchange.getRequestURI().getPath().substring("/chatpatch/".length()));
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (zip == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else if ("HEAD".equals(exchange.getRequestMethod())) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(zip.length));
                    exchange.sendResponseHeaders(200, -1);
                } else if (range != null && range.startsWith("bytes=")) {
                    String[] ends = range.substring(6).split("-");
                    int from = Integer.parseInt(ends[0]);
                    int to = Math.min(zip.length - 1, Integer.parseInt(ends[1]));
                    exchange.sendResponseHeaders(206, to - from + 1);
                    exchange.getResponseBody().write(zip, from, to - from + 1);
                } else {
                    exchange.sendResponseHeaders(200, zip.length);
                    exchange.getResponseBody().write(zip);
                }
            } finally {
                exchange.close();
            }
        });
        chat("/whmp/blacklist.isAdded", params -> new JSONObject().put("is_added",
            blacklists.getOrDefault(Long.parseLong(params.get("uid")), Set.of()).contains(Long.parseLong(params.get("black_uid")))));
        chat("/whmp/group.config", params -> new JSONObject().put("group_id", Long.parseLong(params.get("group_id")))
            .put("position", new JSONObject().put("x", 0).put("y", 0).put("width", 320).put("height", 480)));
        chat("/whmp/group.memberInfo", params -> profile(Long.parseLong(params.get("uid")))
            .put("group_id", Long.parseLong(params.get("group_id"))).put("role", 0));
        chat("/whmp/multiinfo.basicInfo", params -> {
            JSONArray users = new JSONArray();
            JSONArray uids = new JSONArray(params.getOrDefault("uids", "[]"));
            for (int i = 0; i < uids.length(); i++) {
                users.put(profile(uids.getLong(i)));
            }
            JSONArray groups = new JSONArray();
            JSONArray groupIds = new JSONArray(params.getOrDefault("group_ids", "[]"));
            for (int i = 0; i < groupIds.length(); i++) {
                groups.put(new JSONObject().put("group_id", groupIds.getLong(i)).put("group_name", "Group " + groupIds.getLong(i)));
            }
            return new JSONObject().put("users", users).put("groups", groups);
        });
        for (String page : new String[] {"/whmp/personalPage.basicInfo", "/whmp/user.personalPageRoc"}) {
            chat(page, params -> profile(Long.parseLong(params.get("uid"))).put("version", Long.parseLong(params.getOrDefault("version", "0"))));
        }
        chat("/whmp/user.setConfig", params -> {
            chatUserConfigs.put(Long.parseLong(params.get("uid")), new JSONObject(params.getOrDefault("config", "{}")));
            return new JSONObject();
        });
        chat("/whmp/user.getConfig", params -> new JSONObject().put("version", Long.parseLong(params.getOrDefault("version", "0")))
            .put("config", chatUserConfigs.getOrDefault(Long.parseLong(params.get("uid")), new JSONObject())));
        chat("/whmp/user.friendSetting", params -> {
            long uid = Long.parseLong(params.get("uid"));
            long friend = Long.parseLong(params.get("friend_uid"));
            boolean friends = friendRequests.getOrDefault(uid, Set.of()).contains(friend)
                && friendRequests.getOrDefault(friend, Set.of()).contains(uid);
            return new JSONObject().put("friend_uid", friend).put("is_friend", friends).put("recv_msg_setting", 1);
        });
        for (String list : new String[] {"/whmp/channel.memSettingList", "/whmp/user.getChatList"}) {
            chat(list, params -> new JSONObject().put("version", Long.parseLong(params.getOrDefault("version", "0"))).put("list", new JSONArray()));
        }
    }

    /** The chat's API: an int answer is an error code, an object the data. */
    private void chat(String path, ChatRoute route) {
        route(path, params -> {
            Object answer = route.answer(params);
            if (answer instanceof Integer) {
                return new JSONObject().put("code", answer).put("msg", "refused");
            }
            return new JSONObject().put("code", 0).put("msg", "").put("data", answer);
        });
    }

    private JSONObject profile(long uid) throws Exception {
        return new JSONObject().put("uid", uid).put("nickname", "Player " + uid).put("avatar_url", chatAvatars.getOrDefault(uid, ""))
            .put("server_time", System.currentTimeMillis() / 1000);
    }

    private static String md5Hex(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- end of the chat's server ----
}

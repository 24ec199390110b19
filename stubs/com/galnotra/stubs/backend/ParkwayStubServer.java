// Stand-in for the parkway config service (the SDK's remote config), which can't be had here; see the class comment.
package com.galnotra.stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the parkway config service, which can't be had here: an HTTP server on 127.0.0.1
 * that serves the configs the SDK fetches from the endpoints of ParkConfig.json.
 * - GET /park/parkway/&lt;env id&gt;.json, for an env id it was started with: that environment's
 *   config, whose meta_info names the environment kind given at start, with the app and game id,
 *   and every host of base_url (the SDK servers, H5, account centre, QR-code login, file upload,
 *   cashier, captcha), the pack's main_url and the VIP service's API and page pointing at the
 *   running BackendStubServer, a captcha app id, a TikTok ads app id (its SDK's stand-in prints the
 *   events the ad reports send), the env id as the forum's environment, and the app's login switches
 *   (feature_switch: email, auto login, quick (guest) login, Google, Play Games, Twitter, QR code, scan login) with the Twitter
 *   sign-in's callback address (on the backend's host) and the app's Google client id; Google Play pay is
 *   switched on (feature_switch p_google). The pack names its channel and package (the app's); the ad
 *   channels their app keys (an Adjust app token, an AppsFlyer dev key: the served libraries run with
 *   them, their servers are not reached), and feature_switch use_ad_kit is the ad kit's share in percent
 *   of installs, the stand-in's setting (useAdKit; 0 unless set), which the SDK keeps for its next start.
 *   The game's achievements (achievement_config) map each unified id to its Play Games id and steps.
 * - GET /park/report/&lt;env id&gt;.json: that environment's report config (no SLS settings): the adjust
 *   map gives each event that the SDK and the game report (the SDK's activation, the purchases, the game's
 *   tutorial_done) its alias and Adjust event token.
 * - anything else, or an env id it doesn't serve: 404.
 */
public final class ParkwayStubServer {
    private static final Pattern CONFIG_PATH = Pattern.compile("/park/(parkway|report)/([^/]+)\\.json");

    private final HttpServer server;
    private final BackendStubServer backend;
    private final String environment;
    private final List<String> envIds;
    private volatile int adKitShare;

    private ParkwayStubServer(HttpServer server, BackendStubServer backend, String environment, List<String> envIds) {
        this.server = server;
        this.backend = backend;
        this.environment = environment;
        this.envIds = envIds;
    }

    /** Listens on the port (0: a free one); environment is the kind the configs name ("prod", "test"). */
    public static ParkwayStubServer start(int port, BackendStubServer backend, String environment, String... envIds)
            throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ParkwayStubServer stub = new ParkwayStubServer(http, backend, environment, Arrays.asList(envIds));
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    /** The ad kit's share of installs, in percent, that the configs give (feature_switch use_ad_kit). */
    public ParkwayStubServer useAdKit(int percent) {
        adKitShare = percent;
        return this;
    }

    /** "http://127.0.0.1:port", the form of a ParkConfig.json endpoint. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher m = CONFIG_PATH.matcher(exchange.getRequestURI().getPath());
        String body = null;
        if (m.matches() && envIds.contains(m.group(2))) {
            body = "parkway".equals(m.group(1)) ? parkwayConfig(m.group(2)) : reportConfig();
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String parkwayConfig(String envId) throws IOException {
        String host = backend.baseUrl();
        try {
            JSONObject baseUrl = new JSONObject()
                .put("sdk", host)
                .put("sdk_server_list", new JSONArray().put(host))
                .put("park_h5_host", host)
                .put("account_center", host)
                .put("qrcode_login", host)
                .put("file_upload", host)
                .put("h5_cashier", host)
                .put("park_captcha", host);
            return new JSONObject()
                .put("meta_info", new JSONObject().put("environment", environment))
                .put("app_info", new JSONObject().put("app_id", "1001").put("game_id", "2001"))
                .put("pack_info", new JSONObject().put("main_url", host).put("channel_id", "1").put("pack_name", "com.galvadex.roc.gp"))
                .put("vip_service", new JSONObject().put("api", host).put("web", host + "/vip"))
                .put("captcha", new JSONObject().put("app_id", "190001"))
                .put("base_url", baseUrl)
                .put("forum", new JSONObject().put("forum_envid", envId))
                .put("tiktok_ads", new JSONObject().put("app_id", "tt-1001"))
                .put("feature_switch", accountSwitches().put("use_ad_kit", adKitShare))
                .put("twitter", new JSONObject().put("callback_url", backend.baseUrl() + "/twitter/callback"))
                .put("google", new JSONObject().put("client_id", "1001-stub.apps.example"))
                .put("adjust", new JSONObject().put("app_token", "rocgp0local1"))
                .put("appsflyer", new JSONObject().put("dev_key", "rocgpLocalDevKey"))
                .put("achievement_config", new JSONObject().put("ach_win_10", new JSONObject()
                    .put("google_play_achievement_id", "CgkIroc_win_10").put("total_steps", 10)))
                .toString();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static String reportConfig() throws IOException {
        try {
            return new JSONObject()
                .put("sls", new JSONObject())
                .put("adjust", new JSONObject()
                    .put("activation", adjustEvent("activation", "rocact"))
                    .put("Purchase", adjustEvent("Purchase", "rocpur"))
                    .put("tutorial_done", adjustEvent("tutorial_done", "roctut")))
                .toString();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject adjustEvent(String alias, String token) throws org.json.JSONException {
        return new JSONObject().put("alias", alias).put("token", token);
    }

    /** The app's switches (1 on): login by email, saved-user auto login, quick (guest) login, Google, Play Games, Twitter, QR code, scan login; Google Play pay. */
    private static JSONObject accountSwitches() throws org.json.JSONException {
        return new JSONObject()
            .put("login_lilith", 1)
            .put("login_auto", 1)
            .put("login_quick", 1)
            .put("login_google", 1)
            .put("login_google_play_games_services", 1)
            .put("login_twitter", 1)
            .put("login_by_qrcode", 1)
            .put("login_qrcode", 1)
            // the store pay this build ships (Google Play)
            .put("p_google", 1);
    }
}

// Stand-in for com.aliyun.sls.android.network_diagnosis.NetworkDiagnosis of the Aliyun SLS
// network-diagnosis SDK (not served; the real probes are native). Runs each probe on a worker
// thread with what a JVM can do and reports a JSON result: http = a GET and its status, tcpPing =
// timed TCP connects, ping = InetAddress.isReachable (ICMP where allowed, else TCP echo), dns = a
// JNDI DNS query (of the given name server, if any), mtr = no TTL-limited probes from a JVM, so
// the destination's address and reachability as its one hop. Probes run only once SLSAndroid was
// set up with network diagnosis enabled; otherwise the call is dropped, as the SDK does.
package com.aliyun.sls.android.network_diagnosis;

import com.aliyun.sls.android.core.SLSAndroid;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

public final class NetworkDiagnosis implements INetworkDiagnosis {
    private static final NetworkDiagnosis INSTANCE = new NetworkDiagnosis();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "network-diagnosis");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, String> extensions = new ConcurrentHashMap<>();
    private volatile boolean multiplePorts;
    private volatile String policyDomain;

    public static NetworkDiagnosis getInstance() {
        return INSTANCE;
    }

    private interface Probe {
        JSONObject run() throws Exception;
    }

    private void submit(Type type, Probe probe, Callback callback) {
        if (!SLSAndroid.networkDiagnosisEnabled()) {
            return;
        }
        executor.execute(() -> {
            Response response = new Response();
            response.type = type;
            try {
                JSONObject result = probe.run();
                result.put("type", type.value).put("extensions", new JSONObject(extensions));
                response.content = result.toString();
            } catch (Exception e) {
                response.error = String.valueOf(e);
            }
            if (callback != null) {
                callback.onComplete(response);
            }
        });
    }

    private void submit(Type type, Probe probe, Callback2 callback) {
        submit(type, probe, r -> {
            if (callback != null) {
                callback.onComplete(r.type, r.content != null ? r.content : "{\"error\":" + JSONObject.quote(r.error) + "}");
            }
        });
    }

    public void http(String url, Callback2 callback) {
        submit(Type.HTTP, () -> {
            long start = System.nanoTime();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                int code = conn.getResponseCode();
                return new JSONObject().put("url", url).put("code", code)
                    .put("time_ms", (System.nanoTime() - start) / 1000000);
            } finally {
                conn.disconnect();
            }
        }, callback);
    }

    public void ping(String domain, int size, int maxTimes, int timeout, Callback2 callback) {
        submit(Type.PING, () -> {
            InetAddress address = InetAddress.getByName(host(domain));
            JSONArray times = new JSONArray();
            int received = 0;
            for (int i = 0; i < maxTimes; i++) {
                long start = System.nanoTime();
                boolean ok = address.isReachable(timeout);
                received += ok ? 1 : 0;
                times.put(ok ? (System.nanoTime() - start) / 1000000 : -1);
            }
            return new JSONObject().put("domain", domain).put("ip", address.getHostAddress()).put("size", size)
                .put("count", maxTimes).put("received", received).put("times_ms", times);
        }, callback);
    }

    public void tcpPing(TcpPingRequest request, Callback callback) {
        submit(Type.TCPPING, () -> {
            InetAddress address = InetAddress.getByName(host(request.domain));
            JSONArray times = new JSONArray();
            int connected = 0;
            for (int i = 0; i < request.maxTimes; i++) {
                long start = System.nanoTime();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(address, request.port), request.timeout);
                    if (request.payload != null) {
                        socket.getOutputStream().write(request.payload.getBytes("UTF-8"));
                    }
                    connected++;
                    times.put((System.nanoTime() - start) / 1000000);
                } catch (java.io.IOException e) {
                    times.put(-1);
                }
            }
            return new JSONObject().put("domain", request.domain).put("ip", address.getHostAddress())
                .put("port", request.port).put("count", request.maxTimes).put("connected", connected)
                .put("times_ms", times);
        }, callback);
    }

    public void mtr(String domain, int maxTTL, int maxPaths, int maxTimes, int timeout, Callback2 callback) {
        submit(Type.MTR, () -> mtrHop(domain, maxTTL, maxTimes, timeout, MtrRequest.Protocol.ALL), callback);
    }

    public void mtr(MtrRequest request, Callback callback) {
        submit(Type.MTR, () -> mtrHop(request.domain, request.maxTTL, request.maxTimes, request.timeout,
            request.protocol), callback);
    }

    private static JSONObject mtrHop(String domain, int maxTTL, int maxTimes, int timeout,
                                     MtrRequest.Protocol protocol) throws Exception {
        InetAddress address = InetAddress.getByName(host(domain));
        int received = 0;
        for (int i = 0; i < Math.max(1, maxTimes); i++) {
            received += address.isReachable(timeout) ? 1 : 0;
        }
        return new JSONObject().put("domain", domain).put("max_ttl", maxTTL).put("protocol", protocol.name())
            .put("hops", new JSONArray().put(new JSONObject().put("ip", address.getHostAddress())
                .put("count", Math.max(1, maxTimes)).put("received", received)));
    }

    public void dns(String nameServer, String domain, String type, int timeout, Callback2 callback) {
        submit(Type.DNS, () -> {
            Hashtable<String, String> env = new Hashtable<>();
            env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
            env.put("java.naming.provider.url", nameServer == null ? "dns:" : "dns://" + nameServer);
            env.put("com.sun.jndi.dns.timeout.initial", String.valueOf(timeout));
            env.put("com.sun.jndi.dns.timeout.retries", "1");
            JSONArray answers = new JSONArray();
            Attribute records = new InitialDirContext(env).getAttributes(domain, new String[]{type}).get(type);
            for (int i = 0; records != null && i < records.size(); i++) {
                answers.put(String.valueOf(records.get(i)));
            }
            return new JSONObject().put("domain", domain).put("name_server", nameServer)
                .put("record_type", type).put("answers", answers);
        }, callback);
    }

    /** Marks the end of a diagnosis round: the results before it belong to the tag. */
    public void tag(String tag, Callback callback) {
        submit(Type.TAG, () -> new JSONObject().put("tag", tag).put("policy_domain", policyDomain)
            .put("multiple_ports", multiplePorts), callback);
    }

    public void setMultiplePortsDetect(boolean enable) {
        multiplePorts = enable;
    }

    public void setPolicyDomain(String domain) {
        policyDomain = domain;
    }

    public void updateExtensions(Map<String, String> extension) {
        extensions.putAll(extension);
    }

    /** The host of a URL, or the name itself. */
    private static String host(String domain) {
        String host = domain != null && domain.contains("://") ? URI.create(domain).getHost() : domain;
        return host == null ? domain : host;
    }
}

// Stand-in for com.aliyun.sls.android.producer.LogProducerClient of the Aliyun SLS Android log
// producer (not served; the real one is native). It queues the logs in memory and a sender thread
// posts them in batches as JSON to "<endpoint>/logstores/<logstore>" (endpoint, project, logstore
// and credentials read from the LogProducerConfig at each send, so later resets apply), then tells
// the LogProducerCallback the result. Unsent batches are kept and retried.
package com.aliyun.sls.android.producer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

public class LogProducerClient {
    private static final long MAX_RETRY_WAIT = 60_000L;

    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final Deque<Entry> queue = new ArrayDeque<>();
    private long bufferedBytes;
    private boolean destroyed;
    private final Thread sender;

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("config is null");
        }
        this.config = config;
        this.callback = callback;
        sender = new Thread(this::sendLoop, "sls-log-producer");
        sender.setDaemon(true);
        sender.start();
    }

    public LogProducerResult addLog(Log log) {
        if (log == null || log.getContent() == null) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : log.getContent().entrySet()) {
                json.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        } catch (Exception e) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        int size = json.toString().getBytes(StandardCharsets.UTF_8).length;
        synchronized (queue) {
            if (destroyed) {
                return LogProducerResult.LOG_PRODUCER_INVALID;
            }
            if (bufferedBytes + size > config.getMaxBufferLimit()) {
                return LogProducerResult.LOG_PRODUCER_DROP_ERROR;
            }
            queue.addLast(new Entry(json, size));
            bufferedBytes += size;
            queue.notifyAll();
        }
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    public void destroyLogProducer() {
        synchronized (queue) {
            destroyed = true;
            queue.clear();
            bufferedBytes = 0;
            queue.notifyAll();
        }
    }

    private void sendLoop() {
        long retryWait = 0;
        while (true) {
            List<Entry> batch;
            synchronized (queue) {
                try {
                    while (!destroyed && queue.isEmpty()) {
                        queue.wait();
                    }
                    // Gather for up to the packet timeout, or until a packet is full.
                    long deadline = System.currentTimeMillis() + config.getPacketTimeout();
                    long left;
                    while (!destroyed && queue.size() < config.getPacketLogCount()
                            && bufferedBytes < config.getPacketLogBytes()
                            && (left = deadline - System.currentTimeMillis()) > 0) {
                        queue.wait(left);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                if (destroyed) {
                    return;
                }
                batch = new ArrayList<>();
                int bytes = 0;
                for (Entry e : queue) {
                    if (batch.size() >= config.getPacketLogCount()
                            || (!batch.isEmpty() && bytes + e.size > config.getPacketLogBytes())) {
                        break;
                    }
                    batch.add(e);
                    bytes += e.size;
                }
            }
            boolean done = send(batch);
            synchronized (queue) {
                if (destroyed) {
                    return;
                }
                if (done) {
                    for (Entry e : batch) {
                        if (queue.remove(e)) {
                            bufferedBytes -= e.size;
                        }
                    }
                    retryWait = 0;
                } else {
                    retryWait = Math.min(MAX_RETRY_WAIT, Math.max(1000L, retryWait * 2));
                }
            }
            if (retryWait > 0) {
                try {
                    Thread.sleep(retryWait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Returns true when the batch is finished with (sent, or refused for good).
     */
    private boolean send(List<Entry> batch) {
        String endpoint = config.getEndpoint();
        String logstore = config.getLogstore();
        String[] credentials = config.getCredentials();
        int rawBytes = 0;
        for (Entry e : batch) {
            rawBytes += e.size;
        }
        if (isEmpty(endpoint) || isEmpty(logstore) || isEmpty(credentials[0])) {
            report(LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID, "", "endpoint, logstore or credentials missing", rawBytes, 0);
            return false;
        }
        String base = endpoint.contains("://") ? endpoint : "https://" + endpoint;
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("__project__", config.getProject() == null ? "" : config.getProject());
            body.put("__topic__", config.getTopic() == null ? "" : config.getTopic());
            body.put("__tags__", new JSONObject(config.getTags()));
            JSONArray logs = new JSONArray();
            for (Entry e : batch) {
                logs.put(e.json);
            }
            body.put("__logs__", logs);
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

            conn = (HttpURLConnection) new URL(base + "/logstores/" + logstore).openConnection();
            conn.setConnectTimeout(config.getConnectTimeoutSec() * 1000);
            conn.setReadTimeout(config.getSendTimeoutSec() * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("x-log-project", config.getProject() == null ? "" : config.getProject());
            conn.setRequestProperty("x-log-accesskeyid", credentials[0]);
            if (!isEmpty(credentials[2])) {
                conn.setRequestProperty("x-acs-security-token", credentials[2]);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int status = conn.getResponseCode();
            String reqId = conn.getHeaderField("x-log-requestid");
            String message = readBody(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (status >= 200 && status < 300) {
                report(LogProducerResult.LOG_PRODUCER_OK, reqId, "", rawBytes, bytes.length);
                return true;
            }
            if (status == 401 || status == 403) {
                report(LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED, reqId, message, rawBytes, bytes.length);
                return config.isDropUnauthorizedLog();
            }
            report(LogProducerResult.LOG_PRODUCER_SEND_SERVER_ERROR, reqId, message, rawBytes, bytes.length);
            // A request the server refuses as malformed will not get better; server faults are retried.
            return status < 500;
        } catch (Exception e) {
            report(LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR, "", String.valueOf(e), rawBytes, 0);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void report(LogProducerResult result, String reqId, String message, int logBytes, int compressedBytes) {
        if (callback == null) {
            return;
        }
        try {
            callback.onCall(result.getCode(), reqId == null ? "" : reqId, message, logBytes, compressedBytes);
        } catch (RuntimeException ignored) {
            // a failing callback must not stop the sender
        }
    }

    private static String readBody(InputStream in) {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            byte[] buf = new byte[4096];
            StringBuilder sb = new StringBuilder();
            int n;
            while ((n = stream.read(buf)) > 0 && sb.length() < 4096) {
                sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static final class Entry {
        final JSONObject json;
        final int size;

        Entry(JSONObject json, int size) {
            this.json = json;
            this.size = size;
        }
    }
}

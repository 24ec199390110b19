/*
 * Stands in for liblilithchat.so, the chat's native IM core behind sh.lilith.lilithchat.jni.LilithChatInternal
 * (and NetworkCheckManager's host probe). The chat server it talks to can't be had, so the core keeps a small
 * server of its own in memory:
 *   - login: setIMHostAndPort gives the server, setCurUIDAndSessionIdAndServerId logs the user in. Without a host
 *     the connect fails (nativeCallbackOnActionError code 300003); an empty session id is refused
 *     (nativeCallbackOnLoginError code 20001); else the core reports the connection (code 300001) and answers
 *     nativeCallbackPostLogin(session id, user type 0). stop() and renewSocket() drop the connection (the user
 *     logs in anew with setCurUIDAndSessionIdAndServerId), resume() logs the user in again.
 *   - every request with a seq is answered through nativeCallbackRunnable(seq, json):
 *     requestSeqId: {"seq":n}, counting up;
 *     sendChatMessage(seq, message json with "target_id" and "msg_type"): while logged in the message is stored
 *       with the next server id, the sender and the time: {"result":0,"server_msg_id":id,"timestamp":ms};
 *       logged out: {"result":-1};
 *     pullLastMsgId: {"result":0,"list":[{"msg_type","target_id","server_msg_id"}]}, the newest id of each
 *       conversation of the user (a private one, types 2 and 6, with the user at either end; any other with a
 *       message the user sent);
 *     pullChatMessage(seq, {"msg_type","target_id","server_msg_id"[,"before_msg_id"]}): {"result":0,"list":[...]},
 *       the messages of that conversation after the id (and before the other, when given), each the sent json
 *       with "sender_id", "timestamp", "server_msg_id";
 *     sendMarkReadMessage(seq, json): {"result":0}.
 *   - captcha: after 5 messages of the user within 10 s the next one is refused, {"result":30001,"challenge":c},
 *     until a captcha is passed: sendActivedCaptchaMessage(seq, {"challenge"}) with the pending challenge
 *     activates it, {"result":0,"app_id":"chat-captcha"} (else 30002); sendSubmitCaptchaMessage(seq, {"challenge",
 *     "ticket","randstr"}) of the activated challenge with a ticket and randstr clears it, {"result":0} (else 30003).
 *   - NetworkCheckManager.testConnection(host, port) times a real TCP connect (ms, -1 when it fails).
 *   - notifyNative(seq, json) hands the chat's answers and events to the game.
 * Each call prints one line on stderr ("[lilithchat] ..."), and appends it to the file that the system property
 * lilithchat.record names, when set (a test reads there what reached the core). Built by pom.xml with gcc into
 * target/native.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <fcntl.h>
#include <poll.h>
#include <netdb.h>
#include <sys/socket.h>
#include <sys/time.h>

static FILE *record;                    /* the file named by the system property lilithchat.record, if set */
#define SHOW(...) do { fprintf(stderr, "[lilithchat] " __VA_ARGS__); fprintf(stderr, "\n"); fflush(stderr); \
    if (record) { fprintf(record, __VA_ARGS__); fprintf(record, "\n"); fflush(record); } } while (0)
#define FN(name) JNICALL Java_sh_lilith_lilithchat_jni_LilithChatInternal_##name

typedef struct { long long id, sender, target, ts; int type; char *json; } Msg;

static jclass chat;                     /* LilithChatInternal */
static char host[256];
static int port, seq_ids, logged_in, net_type, retry_login = 1;
static long long uid, next_msg_id;
static char sid[256], server_id[128];
static Msg *msgs;
static int n_msgs, cap_msgs;
static long long recent[5];             /* the times of the user's last 5 messages */
static char challenge[64];              /* the captcha asked of the user, if any */
static int challenges, activated;

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void copy_str(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

/* the bytes of a Java byte[] as a C string (free it) */
static char *bytes_str(JNIEnv *env, jbyteArray a) {
    jsize n = a ? (*env)->GetArrayLength(env, a) : 0;
    char *s = malloc(n + 1);
    if (n) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) s);
    s[n] = 0;
    return s;
}

static jbyteArray str_bytes(JNIEnv *env, const char *s) {
    jsize n = (jsize) strlen(s);
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s);
    return a;
}

/* the string value of "key": in a flat json object, into out ("" when absent) */
static void json_str(const char *json, const char *key, char *out, size_t size) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\":\"", key);
    const char *at = strstr(json, pattern);
    size_t n = 0;
    if (at) {
        at += strlen(pattern);
        while (at[n] && at[n] != '"' && n + 1 < size) n++;
        memcpy(out, at, n);
    }
    out[n] = 0;
}

/* the integer value of "key": in a flat json object (0 when absent) */
static long long json_long(const char *json, const char *key) {
    char pattern[64];
    snprintf(pattern, sizeof pattern, "\"%s\":", key);
    const char *p = strstr(json, pattern);
    return p ? strtoll(p + strlen(pattern), NULL, 10) : 0;
}

static void call_static(JNIEnv *env, const char *name, const char *sig, ...) {
    jmethodID m = (*env)->GetStaticMethodID(env, chat, name, sig);
    if (!m) return;
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, chat, m, args);
    va_end(args);
}

static void answer(JNIEnv *env, jint seq, const char *json) {
    SHOW("answer seq %d: %s", seq, json);
    call_static(env, "nativeCallbackRunnable", "(I[B)V", seq, str_bytes(env, json));
}

static void login(JNIEnv *env) {
    logged_in = 0;
    if (!host[0] || port <= 0) {
        SHOW("login of %lld: no IM host", uid);
        call_static(env, "nativeCallbackOnActionError", "(II[B)V", 0, 300003, str_bytes(env, "no IM host"));
        return;
    }
    if (!sid[0]) {
        SHOW("login of %lld: no session id", uid);
        call_static(env, "nativeCallbackOnLoginError", "(II[B)V", 1, 20001, str_bytes(env, "invalid session"));
        return;
    }
    logged_in = 1;
    SHOW("user %lld logged in at %s:%d (server %s, network %d)", uid, host, port, server_id, net_type);
    call_static(env, "nativeCallbackOnActionError", "(II[B)V", 0, 300001, str_bytes(env, ""));
    if ((*env)->ExceptionCheck(env)) return;
    call_static(env, "nativeCallbackPostLogin", "([BI)V", str_bytes(env, sid), 0);
}

JNIEXPORT void FN(initJNI)(JNIEnv *env, jclass c) {
    if (!chat) chat = (*env)->NewGlobalRef(env, c);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring path = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "lilithchat.record"));
    if (path && !record) {
        char name[512];
        copy_str(env, path, name, sizeof name);
        record = fopen(name, "a");
    }
    SHOW("initJNI()");
}

JNIEXPORT void FN(notifyNative)(JNIEnv *env, jclass c, jint seq, jbyteArray data) {
    char *json = bytes_str(env, data);
    SHOW("notifyNative(%d, %s)", seq, json);
    free(json);
}

JNIEXPORT void FN(setIMHostAndPort)(JNIEnv *env, jclass c, jstring h, jint p) {
    copy_str(env, h, host, sizeof host);
    port = p;
    SHOW("setIMHostAndPort(\"%s\", %d)", host, port);
}

JNIEXPORT void FN(setNetworkTypeAndProxy)(JNIEnv *env, jclass c, jint type, jstring proxy, jint proxy_port) {
    net_type = type;
    SHOW("setNetworkTypeAndProxy(%d)", type);
}

JNIEXPORT void FN(setBasicInfo)(JNIEnv *env, jclass c, jobject info) {
    SHOW("setBasicInfo(%s)", info ? "client info" : "null");
}

JNIEXPORT void FN(setNeedRetryLogin)(JNIEnv *env, jclass c, jboolean retry) {
    retry_login = retry;
    SHOW("setNeedRetryLogin(%s)", retry ? "true" : "false");
}

JNIEXPORT void FN(setCurUIDAndSessionIdAndServerId)(JNIEnv *env, jclass c, jlong u, jstring s, jstring server) {
    if (u != uid) {
        memset(recent, 0, sizeof recent);
        challenge[0] = 0;
    }
    uid = u;
    copy_str(env, s, sid, sizeof sid);
    copy_str(env, server, server_id, sizeof server_id);
    SHOW("setCurUIDAndSessionIdAndServerId(%lld, <session>, \"%s\")", uid, server_id);
    login(env);
}

JNIEXPORT jboolean FN(isIMLoggedIn)(JNIEnv *env, jclass c) {
    return logged_in ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void FN(stop)(JNIEnv *env, jclass c) {
    SHOW("stop(): %s", logged_in ? "logged out" : "not logged in");
    logged_in = 0;
}

JNIEXPORT void FN(resume)(JNIEnv *env, jclass c) {
    SHOW("resume()");
    if (!logged_in && uid > 0) login(env);
}

JNIEXPORT void FN(renewSocket)(JNIEnv *env, jclass c) {
    SHOW("renewSocket(): %s", logged_in ? "connection dropped" : "not connected");
    logged_in = 0;
}

JNIEXPORT void FN(requestSeqId)(JNIEnv *env, jclass c, jint seq) {
    char json[32];
    snprintf(json, sizeof json, "{\"seq\":%d}", ++seq_ids);
    answer(env, seq, json);
}

static int is_private(int type) { return type == 2 || type == 6; }

/* whether message m is in the conversation (type, target) of the logged-in user */
static int in_conversation(const Msg *m, int type, long long target) {
    if (m->type != type) return 0;
    if (is_private(type)) return (m->sender == uid && m->target == target) || (m->sender == target && m->target == uid);
    return m->target == target;
}

JNIEXPORT void FN(sendChatMessage)(JNIEnv *env, jclass c, jint seq, jbyteArray data) {
    char *json = bytes_str(env, data);
    SHOW("sendChatMessage(%d, %s)", seq, json);
    if (!logged_in || json[0] != '{') {
        free(json);
        answer(env, seq, "{\"result\":-1}");
        return;
    }
    if (challenge[0]) {
        char refusal[128];
        free(json);
        snprintf(refusal, sizeof refusal, "{\"result\":30001,\"challenge\":\"%s\"}", challenge);
        answer(env, seq, refusal);
        return;
    }
    if (n_msgs == cap_msgs) {
        cap_msgs = cap_msgs ? cap_msgs * 2 : 16;
        msgs = realloc(msgs, cap_msgs * sizeof(Msg));
    }
    Msg *m = &msgs[n_msgs++];
    m->id = ++next_msg_id;
    m->sender = uid;
    m->type = (int) json_long(json, "msg_type");
    m->target = json_long(json, "target_id");
    m->ts = now_ms();
    m->json = json;
    memmove(recent, recent + 1, sizeof recent - sizeof recent[0]);
    recent[4] = m->ts;
    if (recent[0] && recent[4] - recent[0] < 10000) {
        snprintf(challenge, sizeof challenge, "c%lld-%d", uid, ++challenges);
        activated = 0;
    }
    char ack[128];
    snprintf(ack, sizeof ack, "{\"result\":0,\"server_msg_id\":%lld,\"timestamp\":%lld}", m->id, m->ts);
    answer(env, seq, ack);
}

/* appends to a growing buffer */
static void put(char **buf, size_t *len, const char *s) {
    size_t n = strlen(s);
    *buf = realloc(*buf, *len + n + 1);
    memcpy(*buf + *len, s, n + 1);
    *len += n;
}

JNIEXPORT void FN(pullLastMsgId)(JNIEnv *env, jclass c, jint seq) {
    SHOW("pullLastMsgId(%d)", seq);
    char *out = NULL, item[160];
    size_t len = 0;
    put(&out, &len, "{\"result\":0,\"list\":[");
    int first = 1;
    for (int i = n_msgs - 1; i >= 0; i--) {   /* newest first: each conversation once, with its newest id */
        const Msg *m = &msgs[i];
        long long target;
        if (is_private(m->type)) {
            if (m->sender != uid && m->target != uid) continue;
            target = m->sender == uid ? m->target : m->sender;
        } else {
            if (m->sender != uid) continue;
            target = m->target;
        }
        int seen = 0;
        for (int j = n_msgs - 1; j > i && !seen; j--) seen = in_conversation(&msgs[j], m->type, target);
        if (seen) continue;
        snprintf(item, sizeof item, "%s{\"msg_type\":%d,\"target_id\":%lld,\"server_msg_id\":%lld}",
                 first ? "" : ",", m->type, target, m->id);
        put(&out, &len, item);
        first = 0;
    }
    put(&out, &len, "]}");
    answer(env, seq, logged_in ? out : "{\"result\":-1}");
    free(out);
}

JNIEXPORT void FN(pullChatMessage)(JNIEnv *env, jclass c, jint seq, jbyteArray data) {
    char *req = bytes_str(env, data);
    SHOW("pullChatMessage(%d, %s)", seq, req);
    int type = (int) json_long(req, "msg_type");
    long long target = json_long(req, "target_id"), after = json_long(req, "server_msg_id");
    long long before = json_long(req, "before_msg_id");
    free(req);
    if (!logged_in) {
        answer(env, seq, "{\"result\":-1}");
        return;
    }
    char *out = NULL, head[160];
    size_t len = 0;
    put(&out, &len, "{\"result\":0,\"list\":[");
    int first = 1;
    for (int i = 0; i < n_msgs; i++) {
        const Msg *m = &msgs[i];
        if (m->id <= after || (before > 0 && m->id >= before) || !in_conversation(m, type, target)) continue;
        snprintf(head, sizeof head, "%s{\"sender_id\":%lld,\"timestamp\":%lld,\"server_msg_id\":%lld,",
                 first ? "" : ",", m->sender, m->ts, m->id);
        put(&out, &len, head);
        put(&out, &len, m->json + 1);     /* the sent object's members and its closing brace */
        first = 0;
    }
    put(&out, &len, "]}");
    answer(env, seq, out);
    free(out);
}

JNIEXPORT void FN(sendMarkReadMessage)(JNIEnv *env, jclass c, jint seq, jbyteArray data) {
    char *json = bytes_str(env, data);
    SHOW("sendMarkReadMessage(%d, %s)", seq, json);
    free(json);
    answer(env, seq, logged_in ? "{\"result\":0}" : "{\"result\":-1}");
}

JNIEXPORT void FN(sendActivedCaptchaMessage)(JNIEnv *env, jclass c, jint seq, jbyteArray data) {
    char *json = bytes_str(env, data), asked[64];
    SHOW("sendActivedCaptchaMessage(%d, %s)", seq, json);
    json_str(json, "challenge", asked, sizeof asked);
    free(json);
    activated = challenge[0] && strcmp(asked, challenge) == 0;
    answer(env, seq, activated ? "{\"result\":0,\"app_id\":\"chat-captcha\"}" : "{\"result\":30002}");
}

JNIEXPORT void FN(sendSubmitCaptchaMessage)(JNIEnv *env, jclass c, jint seq, jbyteArray data) {
    char *json = bytes_str(env, data), asked[64], ticket[256], randstr[64];
    SHOW("sendSubmitCaptchaMessage(%d, %s)", seq, json);
    json_str(json, "challenge", asked, sizeof asked);
    json_str(json, "ticket", ticket, sizeof ticket);
    json_str(json, "randstr", randstr, sizeof randstr);
    free(json);
    if (activated && challenge[0] && strcmp(asked, challenge) == 0 && ticket[0] && randstr[0]) {
        challenge[0] = 0;
        activated = 0;
        memset(recent, 0, sizeof recent);
        answer(env, seq, "{\"result\":0}");
    } else {
        answer(env, seq, "{\"result\":30003}");
    }
}

/* NetworkCheckManager's probe: the time of a TCP connect to host:port (a port or a service name), -1 on failure */
JNIEXPORT jlong JNICALL Java_sh_lilith_lilithchat_jni_NetworkCheckManager_testConnection(JNIEnv *env, jclass c, jstring h, jstring p) {
    char name[256], service[32];
    copy_str(env, h, name, sizeof name);
    copy_str(env, p, service, sizeof service);
    struct addrinfo hints = {0}, *res = NULL;
    hints.ai_socktype = SOCK_STREAM;
    long long start = now_ms(), took = -1;
    if (getaddrinfo(name, service, &hints, &res) == 0) {
        int fd = socket(res->ai_family, SOCK_STREAM, 0);
        if (fd >= 0) {
            fcntl(fd, F_SETFL, O_NONBLOCK);
            int rc = connect(fd, res->ai_addr, res->ai_addrlen);
            struct pollfd pfd = {fd, POLLOUT, 0};
            int err = 0;
            socklen_t elen = sizeof err;
            if (rc == 0 || (poll(&pfd, 1, 3000) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &elen) == 0 && !err)) {
                took = now_ms() - start;
            }
            close(fd);
        }
        freeaddrinfo(res);
    }
    SHOW("testConnection(\"%s\", \"%s\") = %lld", name, service, took);
    return took;
}

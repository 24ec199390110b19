/*
 * Stands in for the game's native libraries, which can't be had here:
 *   -DLIB_ENGINEDLL  libEngineDll.so (the game engine: Lua callbacks of ExtHttpConnection, messages
 *                    to Lua from AndroidUtils, the test crashes of CrashUtils)
 *   -DLIB_LLHSDK     libllhsdk.so    (the game's side of the SDK bridge: JniBridge's native call* methods)
 * Every call is printed on stderr ("[EngineDll] ..." / "[llhsdk] ...") and returns; there is no engine to
 * hand the values to, and a crash request does not crash.
 * Built by pom.xml with the machine's gcc into target/native (on java.library.path for tests and exec:exec).
 */
#include <jni.h>
#include <stdio.h>

#ifdef LIB_ENGINEDLL
#define LIB "EngineDll"
#else
#define LIB "llhsdk"
#endif

static const char *utf(JNIEnv *env, jstring s, const char **hold) {
    *hold = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    return *hold ? *hold : "null";
}
static void release(JNIEnv *env, jstring s, const char *hold) {
    if (hold) (*env)->ReleaseStringUTFChars(env, s, hold);
}
#define SHOW(...) do { fprintf(stderr, "[" LIB "] " __VA_ARGS__); fprintf(stderr, "\n"); fflush(stderr); } while (0)
#define B(b) ((b) ? "true" : "false")

#ifdef LIB_ENGINEDLL
#define EXT(name) Java_com_vellavia_engine_ExtHttpConnection_##name

JNIEXPORT void JNICALL EXT(initJNI)(JNIEnv *env, jclass c) { SHOW("ExtHttpConnection.initJNI()"); }
JNIEXPORT void JNICALL EXT(releaseJNI)(JNIEnv *env, jclass c) { SHOW("ExtHttpConnection.releaseJNI()"); }

JNIEXPORT void JNICALL EXT(jniCallLuaCallback)(JNIEnv *env, jobject o, jint status, jstring a1, jstring a2) {
    const char *h1, *h2;
    SHOW("ExtHttpConnection.jniCallLuaCallback(%d, \"%s\", \"%s\")", status, utf(env, a1, &h1), utf(env, a2, &h2));
    release(env, a1, h1); release(env, a2, h2);
}

JNIEXPORT void JNICALL EXT(jniCallLuaProgressCallback)(JNIEnv *env, jobject o, jint size) {
    SHOW("ExtHttpConnection.jniCallLuaProgressCallback(%d)", size);
}

JNIEXPORT void JNICALL Java_com_vellavia_engine_AndroidUtils_sendMessageToLua(JNIEnv *env, jclass c, jstring msg) {
    const char *h;
    SHOW("AndroidUtils.sendMessageToLua(%s)", utf(env, msg, &h));
    release(env, msg, h);
}

#define CRASH(n) JNIEXPORT void JNICALL Java_com_vellavia_engine_CrashUtils_callNativeCrash##n(JNIEnv *env, jclass c, jint i) \
    { SHOW("CrashUtils.callNativeCrash" #n "(%d): no crash in the stand-in", i); }
CRASH() CRASH(0) CRASH(1) CRASH(2) CRASH(3) CRASH(4) CRASH(5) CRASH(6) CRASH(7) CRASH(8) CRASH(9)
CRASH(10) CRASH(11) CRASH(12) CRASH(13) CRASH(14) CRASH(15) CRASH(16) CRASH(17) CRASH(18) CRASH(19)
CRASH(20) CRASH(21) CRASH(22) CRASH(23) CRASH(24) CRASH(25) CRASH(26) CRASH(27) CRASH(28) CRASH(29)
CRASH(30) CRASH(31) CRASH(32) CRASH(33) CRASH(34) CRASH(35) CRASH(36) CRASH(37) CRASH(38) CRASH(39)
CRASH(40) CRASH(41) CRASH(42) CRASH(43) CRASH(44) CRASH(45) CRASH(46) CRASH(47) CRASH(48) CRASH(49)
#endif

#ifdef LIB_LLHSDK
#define JB(name) JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_##name

/* login, bind and switch share one shape */
static void account(JNIEnv *env, const char *name, jboolean ok, jint code, jstring msg, jint lt, jint at, jstring uid, jstring token) {
    const char *h1, *h2, *h3;
    SHOW("JniBridge.%s(%s, %d, \"%s\", %d, %d, \"%s\", \"%s\")", name, B(ok), code, utf(env, msg, &h1), lt, at,
         utf(env, uid, &h2), utf(env, token, &h3));
    release(env, msg, h1); release(env, uid, h2); release(env, token, h3);
}
JB(callLoginFinished)(JNIEnv *e, jobject o, jboolean a, jint b, jstring c, jint d, jint f, jstring g, jstring h) { account(e, "callLoginFinished", a, b, c, d, f, g, h); }
JB(callBindFinished)(JNIEnv *e, jobject o, jboolean a, jint b, jstring c, jint d, jint f, jstring g, jstring h) { account(e, "callBindFinished", a, b, c, d, f, g, h); }
JB(callSwitchFinished)(JNIEnv *e, jobject o, jboolean a, jint b, jstring c, jint d, jint f, jstring g, jstring h) { account(e, "callSwitchFinished", a, b, c, d, f, g, h); }

JB(callPayFinished)(JNIEnv *e, jobject o, jboolean ok, jint code, jstring msg, jint payment, jstring order, jint type) {
    const char *h1, *h2;
    SHOW("JniBridge.callPayFinished(%s, %d, \"%s\", %d, \"%s\", %d)", B(ok), code, utf(e, msg, &h1), payment, utf(e, order, &h2), type);
    release(e, msg, h1); release(e, order, h2);
}

JB(callFbFriendsQueried)(JNIEnv *e, jobject o, jboolean ok, jint code, jstring msg, jint next, jboolean complete, jstring json) {
    const char *h1, *h2;
    SHOW("JniBridge.callFbFriendsQueried(%s, %d, \"%s\", %d, %s, \"%s\")", B(ok), code, utf(e, msg, &h1), next, B(complete), utf(e, json, &h2));
    release(e, msg, h1); release(e, json, h2);
}

JB(callVerifyService)(JNIEnv *e, jobject o, jboolean ok, jint code, jstring url, jstring resp, jstring desc) {
    const char *h1, *h2, *h3;
    SHOW("JniBridge.callVerifyService(%s, %d, \"%s\", \"%s\", \"%s\")", B(ok), code, utf(e, url, &h1), utf(e, resp, &h2), utf(e, desc, &h3));
    release(e, url, h1); release(e, resp, h2); release(e, desc, h3);
}

/* the shorter shapes */
#define NOARGS(n) JB(n)(JNIEnv *e, jobject o) { SHOW("JniBridge." #n "()"); }
#define ONEINT(n) JB(n)(JNIEnv *e, jobject o, jint v) { SHOW("JniBridge." #n "(%d)", v); }
#define ONEBOOL(n) JB(n)(JNIEnv *e, jobject o, jboolean v) { SHOW("JniBridge." #n "(%s)", B(v)); }
#define ONESTR(n) JB(n)(JNIEnv *e, jobject o, jstring s) { const char *h; SHOW("JniBridge." #n "(\"%s\")", utf(e, s, &h)); release(e, s, h); }
#define TWOSTR(n) JB(n)(JNIEnv *e, jobject o, jstring s1, jstring s2) { const char *h1, *h2; \
    SHOW("JniBridge." #n "(\"%s\", \"%s\")", utf(e, s1, &h1), utf(e, s2, &h2)); release(e, s1, h1); release(e, s2, h2); }
#define BOOLINTSTR(n) JB(n)(JNIEnv *e, jobject o, jboolean b, jint i, jstring s) { const char *h; \
    SHOW("JniBridge." #n "(%s, %d, \"%s\")", B(b), i, utf(e, s, &h)); release(e, s, h); }

NOARGS(callIdentified) NOARGS(callUserForbidden) NOARGS(callGooglePlayReviewFinish)
ONEINT(callCSUnreadMsg) ONEINT(callVipGiftBagUpdate)
ONEBOOL(callUserDoInProtocolView) ONEBOOL(callShowPrivacy)
ONESTR(callRegionResult) ONESTR(callLauchUrlUpdated) ONESTR(callGoogleAidReceived) ONESTR(callDeviceScore)
ONESTR(callDiagnosePageFinish) ONESTR(callUserForbiddenV2)
TWOSTR(callQuerySkusResult) TWOSTR(callDiagnoseError)
BOOLINTSTR(callFbAppInviteResult) BOOLINTSTR(callInitSDKConfig)

JB(callDiagnoseProgress)(JNIEnv *e, jobject o, jint type, jstring s) {
    const char *h;
    SHOW("JniBridge.callDiagnoseProgress(%d, \"%s\")", type, utf(e, s, &h));
    release(e, s, h);
}

JB(callDiagnoseComplete)(JNIEnv *e, jobject o, jstring a, jstring b, jstring c) {
    const char *h1, *h2, *h3;
    SHOW("JniBridge.callDiagnoseComplete(\"%s\", \"%s\", \"%s\")", utf(e, a, &h1), utf(e, b, &h2), utf(e, c, &h3));
    release(e, a, h1); release(e, b, h2); release(e, c, h3);
}
#endif

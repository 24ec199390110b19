/*
 * Stands in for the chat's AMR encoder in liblilithchat.so (sh.lilith.lilithchat.jni.AMREncoder), which
 * VoiceRecorder2 hands the microphone's 8 kHz 16-bit PCM frames: the encoding itself is done by Debian's
 * opencore-amrnb (Encoder_Interface_*). initEncoder(mode, path) opens the file and writes the AMR-NB header
 * "#!AMR\n"; encode(frame, length) encodes each whole 160-sample frame in the mode given and appends it;
 * destroyEncoder() closes the file. Built by pom.xml with lilithchat.c into target/native/liblilithchat.so.
 */
#include <jni.h>
#include <stdio.h>
#include <opencore-amrnb/interf_enc.h>

#define AMR(name) JNICALL Java_sh_lilith_lilithchat_jni_AMREncoder_##name

static void *state;
static FILE *out;
static int amr_mode;

JNIEXPORT void AMR(initEncoder)(JNIEnv *env, jclass c, jint mode, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    out = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (out) fwrite("#!AMR\n", 1, 6, out);
    state = Encoder_Interface_init(0);
    amr_mode = mode;
}

JNIEXPORT void AMR(encode)(JNIEnv *env, jclass c, jbyteArray data, jint length) {
    if (!state || !out) return;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    for (int at = 0; at + 320 <= length; at += 320) {
        short speech[160];
        unsigned char frame[64];
        for (int i = 0; i < 160; i++) {
            speech[i] = (short) ((bytes[at + 2 * i] & 0xff) | (bytes[at + 2 * i + 1] << 8));
        }
        int n = Encoder_Interface_Encode(state, (enum Mode) amr_mode, speech, frame, 0);
        if (n > 0) fwrite(frame, 1, n, out);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void AMR(destroyEncoder)(JNIEnv *env, jclass c) {
    if (state) Encoder_Interface_exit(state);
    state = NULL;
    if (out) fclose(out);
    out = NULL;
}

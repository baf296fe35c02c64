/*
 * Stand-in for libbtr2, the game's native engine and renderer (not rebuilt here).
 * It implements every native method that com.dalrilor.btr2free.BTRLib declares and only logs
 * each call, with its arguments, through android.util.Log under BTRLib.APP_TAG ("libbtr2"),
 * so that a run or a test sees what reached the engine. init marks the engine as initialised
 * until kill; nothing else is kept or drawn.
 */
#include <jni.h>
#include <stdio.h>

static jboolean initialized = JNI_FALSE;

static void logCall(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "libbtr2");
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, d, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static void logString(JNIEnv *env, const char *format, jstring s, const char *rest) {
    char line[512];
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(line, sizeof line, format, chars ? chars : "null", rest);
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
    logCall(env, line);
}

#define BTRLIB(name) Java_com_dalrilor_btr2free_BTRLib_##name

JNIEXPORT void JNICALL BTRLIB(init)(JNIEnv *env, jobject self, jstring apk, jint w, jint h, jfloat glw, jfloat glh) {
    char rest[128];
    snprintf(rest, sizeof rest, "%d, %d, %.1f, %.1f", (int) w, (int) h, glw, glh);
    initialized = JNI_TRUE;
    logString(env, "init(%s, %s)", apk, rest);
}

JNIEXPORT void JNICALL BTRLIB(initGL)(JNIEnv *env, jobject self) { logCall(env, "initGL()"); }

JNIEXPORT void JNICALL BTRLIB(tick)(JNIEnv *env, jobject self) { logCall(env, "tick()"); }

JNIEXPORT void JNICALL BTRLIB(kill)(JNIEnv *env, jobject self) {
    initialized = JNI_FALSE;
    logCall(env, "kill()");
}

JNIEXPORT void JNICALL BTRLIB(pause)(JNIEnv *env, jobject self, jboolean pause, jboolean background) {
    char line[64];
    snprintf(line, sizeof line, "pause(%s, %s)", pause ? "true" : "false", background ? "true" : "false");
    logCall(env, line);
}

static void logPoint(JNIEnv *env, const char *name, jfloat x, jfloat y) {
    char line[96];
    snprintf(line, sizeof line, "%s(%.1f, %.1f)", name, x, y);
    logCall(env, line);
}

JNIEXPORT void JNICALL BTRLIB(touchDown)(JNIEnv *env, jobject self, jfloat x, jfloat y) { logPoint(env, "touchDown", x, y); }

JNIEXPORT void JNICALL BTRLIB(touchUp)(JNIEnv *env, jobject self, jfloat x, jfloat y) { logPoint(env, "touchUp", x, y); }

JNIEXPORT void JNICALL BTRLIB(touchMove)(JNIEnv *env, jobject self, jfloat x, jfloat y) { logPoint(env, "touchMove", x, y); }

JNIEXPORT void JNICALL BTRLIB(accel)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z) {
    char line[128];
    snprintf(line, sizeof line, "accel(%.1f, %.1f, %.1f)", x, y, z);
    logCall(env, line);
}

JNIEXPORT jboolean JNICALL BTRLIB(isJniInititalized)(JNIEnv *env, jobject self) {
    logCall(env, initialized ? "isJniInititalized() = true" : "isJniInititalized() = false");
    return initialized;
}

JNIEXPORT void JNICALL BTRLIB(buyCurrency)(JNIEnv *env, jclass cls, jstring sku, jint cost) {
    char rest[32];
    snprintf(rest, sizeof rest, "%d", (int) cost);
    logString(env, "buyCurrency(%s, %s)", sku, rest);
}

JNIEXPORT void JNICALL BTRLIB(purchaseResponse)(JNIEnv *env, jclass cls, jboolean state, jstring sku, jint quantity) {
    char format[64];
    char rest[32];
    snprintf(format, sizeof format, "purchaseResponse(%s, %%s, %%s)", state ? "true" : "false");
    snprintf(rest, sizeof rest, "%d", (int) quantity);
    logString(env, format, sku, rest);
}

JNIEXPORT void JNICALL BTRLIB(setAndroidAdLoaded)(JNIEnv *env, jclass cls, jboolean loaded) {
    logCall(env, loaded ? "setAndroidAdLoaded(true)" : "setAndroidAdLoaded(false)");
}

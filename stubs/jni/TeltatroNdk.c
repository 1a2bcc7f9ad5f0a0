/*
 * Stand-in for libTeltatroNdk, the native library of com.teltatro.lib.jni.JniApi (the request
 * checksum), which can't be had. The checksum is the FNV-1a 64-bit hash, in 16 hex digits, of the
 * UTF-8 form of the input (a String as it is, any other object through its toString()).
 * The build compiles it with gcc into target/native (see pom.xml).
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static jstring checksum(JNIEnv *env, jstring str) {
    char hex[17];
    uint64_t h = 1469598103934665603ULL;
    const char *s;
    if (str == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    s = (*env)->GetStringUTFChars(env, str, NULL);
    for (const char *p = s; *p; p++) {
        h = (h ^ (unsigned char) *p) * 1099511628211ULL;
    }
    (*env)->ReleaseStringUTFChars(env, str, s);
    snprintf(hex, sizeof hex, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_teltatro_lib_jni_JniApi_jniGetCheckSum__Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jstring str) {
    return checksum(env, str);
}

JNIEXPORT jstring JNICALL Java_com_teltatro_lib_jni_JniApi_jniGetCheckSum__Ljava_lang_Object_2(
        JNIEnv *env, jclass cls, jobject obj) {
    jmethodID toString;
    if (obj == NULL) {
        return checksum(env, NULL);
    }
    toString = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Object"), "toString",
            "()Ljava/lang/String;");
    return checksum(env, (jstring) (*env)->CallObjectMethod(env, obj, toString));
}

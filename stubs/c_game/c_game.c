/*
 * Stand-in for the native library c_game behind com.zalmefen.connect.utils.CLibController.
 * Each native method returns a setting: the Java system property "c_game.<methodName>"
 * (empty when unset); getCP splits its value on commas. It holds no value of its own and
 * decodes nothing. Built by gcc during the Maven build (see pom.xml).
 */
#include <jni.h>
#include <string.h>

static jstring setting(JNIEnv *env, const char *name) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, sys, gp,
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jobjectArray JNICALL Java_com_zalmefen_connect_utils_CLibController_getCP(JNIEnv *env, jobject self) {
    jstring value = setting(env, "c_game.getCP");
    jclass str = (*env)->FindClass(env, "java/lang/String");
    jmethodID split = (*env)->GetMethodID(env, str, "split", "(Ljava/lang/String;)[Ljava/lang/String;");
    if ((*env)->GetStringLength(env, value) == 0) {
        return (*env)->NewObjectArray(env, 0, str, NULL);
    }
    return (jobjectArray) (*env)->CallObjectMethod(env, value, split, (*env)->NewStringUTF(env, ","));
}

JNIEXPORT jstring JNICALL Java_com_zalmefen_connect_utils_CLibController_getX(JNIEnv *env, jobject self) {
    return setting(env, "c_game.getX");
}

#define SETTING(name) \
    JNIEXPORT jstring JNICALL Java_com_zalmefen_connect_utils_CLibController_##name( \
            JNIEnv *env, jobject self, jstring arg) { \
        return setting(env, "c_game." #name); \
    }

SETTING(getCuckooApiKey)
SETTING(getGCapURL)
SETTING(getRelicKey)
SETTING(getHermezKey)
SETTING(getBaseUrlCuckoo)
SETTING(getBaseUrlOnline)
SETTING(getBaseUrlOfline)
SETTING(getBundleUrlOnline)
SETTING(getBundleUrlOffline)
SETTING(getAnalyticsUrl)
SETTING(getMessagingUrl)
SETTING(getRedemptionHistoryUrl)
SETTING(getAF)
SETTING(getDE)
SETTING(getCR)
SETTING(getUP)
SETTING(getTRI)
SETTING(getU)
SETTING(getBrazeKey)

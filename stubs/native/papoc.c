/*
 * Stand-in for the maker's native library PapoC, which can't be had here.
 * Config.getConfig(context, id) answers the Java system property "ppay.config.<id>"
 * ("url|secret"), or "" when it is unset, so a run points the pay code at a server
 * on this machine.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL
Java_com_mellero_android_ppay_Config_getConfig(JNIEnv *env, jobject self, jobject context, jint id)
{
    char key[64];
    snprintf(key, sizeof key, "ppay.config.%d", (int) id);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, key);
    jstring empty = (*env)->NewStringUTF(env, "");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, name, empty);
}

/*
 * Stand-in for the app's native libraries "sa" and "native-lib" (built twice from this file as
 * libsa.so and libnative-lib.so). It gives the JNI functions that the code declares external:
 *   com.code.app.view.main.utils.AppAssetsManager.getVal(group, key, safe) / getAll(group, safe)
 *   com.code.data.utils.EncryptUtils.getEncK()
 * and answers them from a plain settings file (key=value lines, # comments) that points at this
 * machine. It holds no value of the original libraries and decodes nothing.
 *
 * The file is the system property "native.settings", else stubs/native/settings.properties under
 * the working directory. "${name}" in a value is replaced by the system property of that name
 * (empty when unset), so a value can carry the address of a server started at run time.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define LINE 4096

static char *system_property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
    if (value == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

/* Copies value into out, replacing each ${name} by the system property name. */
static void expand(JNIEnv *env, const char *value, char *out, size_t size) {
    size_t n = 0;
    while (*value && n + 1 < size) {
        const char *end;
        if (value[0] == '$' && value[1] == '{' && (end = strchr(value, '}')) != NULL) {
            char name[256];
            size_t len = (size_t) (end - value - 2) < sizeof(name) - 1 ? (size_t) (end - value - 2) : sizeof(name) - 1;
            memcpy(name, value + 2, len);
            name[len] = 0;
            char *property = system_property(env, name);
            for (char *p = property; p && *p && n + 1 < size; p++) out[n++] = *p;
            free(property);
            value = end + 1;
        } else {
            out[n++] = *value++;
        }
    }
    out[n] = 0;
}

static FILE *open_settings(JNIEnv *env) {
    char *path = system_property(env, "native.settings");
    FILE *file = fopen(path ? path : "stubs/native/settings.properties", "r");
    free(path);
    return file;
}

/* Reads the next key=value line; returns 0 at the end of the file. */
static int next_entry(FILE *file, char **key, char **value) {
    static __thread char line[LINE]; /* one per thread: the app looks values up from several threads */
    while (fgets(line, sizeof(line), file)) {
        line[strcspn(line, "\r\n")] = 0;
        char *eq = strchr(line, '=');
        if (line[0] == '#' || eq == NULL) continue;
        *eq = 0;
        *key = line;
        *value = eq + 1;
        return 1;
    }
    return 0;
}

static jstring lookup(JNIEnv *env, const char *wanted) {
    char out[LINE] = "";
    FILE *file = open_settings(env);
    char *key, *value;
    while (file && next_entry(file, &key, &value)) {
        if (strcmp(key, wanted) == 0) {
            expand(env, value, out, sizeof(out));
            break;
        }
    }
    if (file) fclose(file);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_code_app_view_main_utils_AppAssetsManager_getVal(
        JNIEnv *env, jobject self, jstring group, jstring key, jboolean safe) {
    const char *chars = (*env)->GetStringUTFChars(env, key, NULL);
    jstring result = lookup(env, chars);
    (*env)->ReleaseStringUTFChars(env, key, chars);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_code_app_view_main_utils_AppAssetsManager_getAll(
        JNIEnv *env, jobject self, jstring group, jboolean safe) {
    jclass mapClass = (*env)->FindClass(env, "java/util/HashMap");
    jobject map = (*env)->NewObject(env, mapClass, (*env)->GetMethodID(env, mapClass, "<init>", "()V"));
    jmethodID put = (*env)->GetMethodID(env, mapClass, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    FILE *file = open_settings(env);
    char *key, *value, out[LINE];
    while (file && next_entry(file, &key, &value)) {
        expand(env, value, out, sizeof(out));
        (*env)->CallObjectMethod(env, map, put, (*env)->NewStringUTF(env, key), (*env)->NewStringUTF(env, out));
    }
    if (file) fclose(file);
    return map;
}

JNIEXPORT jstring JNICALL Java_com_code_data_utils_EncryptUtils_getEncK(JNIEnv *env, jobject self) {
    return lookup(env, "enc_key");
}

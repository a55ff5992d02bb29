/*
 * The app's native library "keys": getNativeKey() of the ten activities that load it returns the key
 * that decrypts the backend's crypt_url (AES). The key is a build setting (pom property native.key).
 */
#include <jni.h>

#ifndef NATIVE_KEY
#error "NATIVE_KEY must be defined"
#endif

#define KEY_FUNCTION(cls) \
    JNIEXPORT jstring JNICALL Java_com_melvizo_tvapp_##cls##_getNativeKey(JNIEnv *env, jclass clazz) { \
        (void) clazz; \
        return (*env)->NewStringUTF(env, NATIVE_KEY); \
    }

KEY_FUNCTION(HomeActivity)
KEY_FUNCTION(MovieDetails)
KEY_FUNCTION(PrivateActivity)
KEY_FUNCTION(SerieDetails)
KEY_FUNCTION(SerieEpisodes)
KEY_FUNCTION(SportActivity)
KEY_FUNCTION(SportChannelsActivity)
KEY_FUNCTION(TvExoPlayerActivityNative)
KEY_FUNCTION(Tv_1Home)
KEY_FUNCTION(VodPlayer2)

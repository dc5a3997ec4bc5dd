/* Stand-in for the native library gvradio that BridgeUnityActivity loads (injected, not part of the SDK): its init does nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_DalreRio_sdk_bridge_unity_BridgeUnityActivity_mimiminit(JNIEnv *env, jobject self) {
}

/* Stand-in for the game's native engine library ElbezaPocketColony (cocos2d-x scenes and the
 * engine's JNI side): every native method of jp.elbeza.pocketcolony.jni.JNIInterface does nothing
 * and returns the empty value of its type, except nativeCheckIntroStart: the intro scene is
 * ready to start (its resources come with the engine), so AvatarActivity runs the INTRO scene and
 * its end comes from the device's engine command; and nativeCheckSpotlight: the spotlight (tutorial
 * tip) scenes are not written, so each counts as already seen (1) and the Java side goes on with
 * what follows it (the hungry popup, the menus). */
#include <jni.h>

#define FN(name) JNICALL Java_jp_elbeza_pocketcolony_jni_JNIInterface_##name

JNIEXPORT void FN(nativeDiskcheckFinished)(JNIEnv *env, jclass cls, jint requestId, jstring json) {}
JNIEXPORT void FN(nativeDownload)(JNIEnv *env, jclass cls, jint id, jstring response) {}
JNIEXPORT void FN(nativeDownloadGacha)(JNIEnv *env, jclass cls, jint id, jstring response) {}
JNIEXPORT void FN(nativeDownloadSkill)(JNIEnv *env, jclass cls, jint id, jstring response) {}
JNIEXPORT void FN(nativeDownloadRecipe)(JNIEnv *env, jclass cls, jint id, jstring response) {}
JNIEXPORT void FN(nativeDownloadIngre)(JNIEnv *env, jclass cls, jint id, jstring response) {}
JNIEXPORT void FN(nativeDownloadRecipeInfo)(JNIEnv *env, jclass cls, jint id, jstring response) {}
JNIEXPORT void FN(nativeDownloadQuest)(JNIEnv *env, jclass cls, jint id, jstring response) {}
JNIEXPORT void FN(nativeDownloadTreeThumb)(JNIEnv *env, jclass cls, jint id, jstring response) {}
JNIEXPORT void FN(nativeDownloadCompose)(JNIEnv *env, jclass cls, jint id, jstring response) {}
JNIEXPORT void FN(nativeDownloadWithKey)(JNIEnv *env, jclass cls, jint id, jstring response, jint tag) {}
JNIEXPORT void FN(nativeNetworkRestored)(JNIEnv *env, jclass cls, jint id, jstring response) {}
JNIEXPORT void FN(nativeGo)(JNIEnv *env, jclass cls, jint num, jstring response) {}
JNIEXPORT void FN(nativePopScene)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(nativeAction)(JNIEnv *env, jclass cls, jint act, jstring response) {}
JNIEXPORT jstring FN(nativeGet)(JNIEnv *env, jclass cls, jint no, jstring response) { return NULL; }
/* nativeSet is overloaded: both get the long (signature-mangled) name */
JNIEXPORT void FN(nativeSet__ILjava_lang_String_2)(JNIEnv *env, jclass cls, jint no, jstring response) {}
JNIEXPORT void FN(nativeSet__ILjava_lang_String_2II)(JNIEnv *env, jclass cls, jint no, jstring response,
        jint connectionTimeOut, jint readTimeOut) {}
JNIEXPORT void FN(nativeSetString)(JNIEnv *env, jclass cls, jstring no, jstring response) {}
JNIEXPORT void FN(nativeTakeScreenshot)(JNIEnv *env, jclass cls) {}
JNIEXPORT jint FN(nativeCheckIntroStart)(JNIEnv *env, jclass cls) { return 1; }
JNIEXPORT jint FN(nativeCheckSpotlight)(JNIEnv *env, jclass cls, jstring type) { return 1; }
JNIEXPORT void FN(nativeBackButtonPressedInMap)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(nativeBackButtonPressedInCoordiEvent)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(remotePurchaseItemReceive)(JNIEnv *env, jclass cls, jbyteArray json) {}
JNIEXPORT void FN(remoteReceive)(JNIEnv *env, jclass cls, jint requestId, jbyteArray json) {}
JNIEXPORT void FN(remoteDownloadReceive)(JNIEnv *env, jclass cls, jint requestId, jbyteArray targetPath) {}
JNIEXPORT void FN(remoteDownloadError)(JNIEnv *env, jclass cls, jint requestId, jbyteArray targetPath) {}
JNIEXPORT void FN(remoteRetry)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(remoteReceivedMemoryWarning)(JNIEnv *env, jclass cls, jlong maxSize, jlong freeSize,
        jlong currentSize) {}
JNIEXPORT jbyteArray FN(fetchCachedResourceData)(JNIEnv *env, jclass cls, jstring filePath) { return NULL; }
JNIEXPORT void FN(nativeReloadAllTextures)(JNIEnv *env, jclass cls) {}
JNIEXPORT void FN(nativeSceneChangeToGalaxy)(JNIEnv *env, jclass cls, jboolean levelUpStatus,
        jboolean openQuest, jboolean openWishlist) {}
JNIEXPORT void FN(nativeUrlSettings)(JNIEnv *env, jclass cls, jstring urlRpc, jstring urlWebSocket,
        jstring urlRpcSsl, jstring urlImageDownload, jstring urlImageUpload, jstring urlResourceDownload) {}
JNIEXPORT void FN(nativeInitExpAniManager)(JNIEnv *env, jclass cls, jint nLevel, jint nExp, jint nOVXP,
        jint nMaxLv) {}
JNIEXPORT void FN(nativeInitDonutAniManager)(JNIEnv *env, jclass cls, jint donutValue) {}
JNIEXPORT void FN(nativeInitPokeminiParameter)(JNIEnv *env, jclass cls, jstring pJSONString) {}
JNIEXPORT void FN(nativeGoToXmasEventPopup)(JNIEnv *env, jclass cls) {}

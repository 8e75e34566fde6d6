/*
 * Bridges the Java side of the app and the native game engine running under Cocos2d-x. Calls into
 * native code are wrapped in Runnables and posted with runOnGLThread, so they run on the engine's
 * GL thread. Calls coming up from native code are posted with runOnUiThread, packed into small
 * holder objects, and routed by dispatchMessage to the single static AvatarLayerStateListener.
 * setActivity must be called before the other methods: those without a null check dereference
 * mActivity directly, and those with one silently drop the call. Integer ids arriving from native
 * code become enum constants through fromInteger, which indexes values() by position.
 */
package jp.elbeza.pocketcolony.jni;

import android.content.Intent;
import android.util.Log;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.util.s3.UploadUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.billing.BillingManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JNIInterface {
    /**
     * Single shared activity used to reach both the GL thread and the UI thread. It is replaced on
     * every setActivity call, and it is also the context for dialogs and the billing Intent.
     */
    private static Cocos2dxActivity mActivity;

    public static void setActivity(Cocos2dxActivity act){ mActivity = act; }

    /**
     * Carries the arguments of openActionDialogFromJNI across the hop to the UI thread, where
     * dispatchMessage unpacks them for OPEN_ACTION_DIALOG.
     */
    static class OpenActionDialog {

        OpenActionDialog(String sz, int id, float x, float y) {
            this.sz = sz;
            this.id = id;
            this.x = x;
            this.y = y;
        }
        String sz;
        int id;
        float x;
        float y;
    }
    /**
     * Holder for onLayerActionFromJNI arguments, unpacked in the LAYER_ACTION case; id is later
     * converted to an action enum and sz and tag are passed on as varargs.
     */
    static class LayerActionObj{
        LayerActionObj(String sz, int id, int tag){
            this.sz = sz;
            this.id = id;
            this.tag = tag;
        }

        String sz;
        int id;
        int tag;
    };

    /**
     * Holds a private copy of image bytes made on the UI thread in ByteBufferFromJNI, so
     * bytes.length equals nSize; id selects a BYTE_BUFFER_FROM_JNI constant.
     */
    static class byteBuffer{
        byteBuffer(byte[] pByte, int nSize, int nWidth, int nHeight, int id) {
            this.bytes = pByte;
            this.nSize = nSize;
            this.nWidth = nWidth;
            this.nHeight = nHeight;
            this.id = id;
        }

        byte[] bytes;
        int nSize;
        int nWidth;
        int nHeight;
        int id;
    }

    /**
     * Shared by three message types (CPP_REQUEST, CPP_SSL_REQUEST, CPP_BILL_SSL_REQUEST); only the
     * msgType passed with it tells them apart.
     */
    static class CppRequestVo {
        CppRequestVo(String url, String uri, int requestId, String jsonContent) {
            this.url = url;
            this.uri = uri;
            this.requestId = requestId;
            this.jsonContent = jsonContent;
        }

        String url;
        String uri;
        int requestId;
        String jsonContent;
    }

    /**
     * Holder for requestDownload arguments, consumed by the CPP_REQUEST_DOWNLOAD case.
     */
    static class CppRequestDownloadVo {
        CppRequestDownloadVo(String url, String targetPath, int requestId) {
            this.url = url;
            this.targetPath = targetPath;
            this.requestId = requestId;
        }

        String url;
        String targetPath;
        int requestId;
    }

    /**
     * Holder for requestDownloadColonyThumb arguments, consumed by the
     * CPP_REQUEST_DOWNLOAD_COLONY_THUMB case.
     */
    static class CppRequestDownloadColonyThumbVo {
        CppRequestDownloadColonyThumbVo(int mid, String suffix, String targetPath, int requestId) {
            this.mid = mid;
            this.suffix = suffix;
            this.targetPath = targetPath;
            this.requestId = requestId;
        }

        int mid;
        String suffix;
        String targetPath;
        int requestId;
    }

    /**
     * Updated only inside go(), on the GL thread after nativeGo returns: FirstUINum takes the old
     * LastUINum and LastUINum takes the new number. Starting from 0/0, go(3) then go(5) leaves
     * First=3 and Last=5.
     */
    public static int FirstUINum = 0;
    public static int LastUINum = 0;

    /**
     * Ids of image buffers pushed up from native code. Every constant's value equals its
     * declaration position (0 to 8), so fromInteger(8) gives BBFJ_FB_SCREENSHOT_COMPLETE even
     * though it comes after BBFJ_MAX.
     */
    public enum BYTE_BUFFER_FROM_JNI {
        BBFJ_THUMB_CAPTURE_COMPLETE(0),
        BBFJ_THUMB_CAPTURE_BODY_COMPLETE(1),
        BBFJ_THUMB_CAPTURE_PROFILE_COMPLETE(2),
        BBFJ_THUMB_CAPTURE_BODY_SUB_COMPLETE(3),
        BBFJ_THUMB_CAPTURE_CONTEST_COMPLETE(4),
        BBFJ_THUMB_CAPTURE_BODY_FAVORITE_COMPLETE(5),
        BBFJ_THUMB_CAPTURE_ROOM_FAVORITE_COMPLETE(6),
        BBFJ_MAX(7),
        BBFJ_FB_SCREENSHOT_COMPLETE(8)
        ;

        private final int value;

        private BYTE_BUFFER_FROM_JNI(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        /**
         * Looks up by position in values(), not by the value field; this is correct only while the
         * two match. A negative or too-large x (here 9 or more) throws
         * ArrayIndexOutOfBoundsException.
         */
        public static BYTE_BUFFER_FROM_JNI fromInteger(int x) { return BYTE_BUFFER_FROM_JNI.values()[x]; }
    }

    /**
     * Dialog ids for openActionDialog; each value equals its position, 0 to 7, which the
     * position-based fromInteger relies on.
     */
    public enum ALSL_DIALOG_ID {
        ROOM_EDIT_ITEM_EDIT(0),
        ROOM_COMPUTER(1),
        ROOM_GROW_PLANT(2),
        ROOM_PLANT_COMPLETE(3),
        ROOM_COOKING_COMPLETE(4),
        PLANET_GROWING_TREE(5),
        PLANET_HARVEST_TREE(6),
        MAX(7)
        ;

        private final int value;

        private ALSL_DIALOG_ID(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        public static ALSL_DIALOG_ID fromInteger(int x) { return ALSL_DIALOG_ID.values()[x]; }
    }

    /**
     * Action ids whose values equal their positions, 0 to 9, so fromInteger(x) returns the
     * constant whose value() is x.
     */
    public enum ALI_ACTION_ID {
        INIT(0),
        FINALIZE(1),
        ROTATE(2),
        JUMP_UP(3),
        BE_HAPPY(4),
        COMPLETE_RECOVERY(5),
        OPEN_PLANT_SCREEN(6),
        CLOSE_PLANT_SCREEN(7),
        CHECK_MINIMAIL(8),
        MAX(9)
        ;

        private final int value;

        private ALI_ACTION_ID(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
        public static ALI_ACTION_ID fromInteger(int x) { return ALI_ACTION_ID.values()[x]; }
    }

    /**
     * Getter ids whose values equal their positions, 0 to 7, matching the position lookup in
     * fromInteger.
     */
    public enum ALI_GET_ID {
        NUM_OF_ITEMS(0),
        GET_HAS_ITEM(1),
        GET_ITEM_LIST(2),
        GET_ITEM_FNAME_LIST (3),
        IS_FIXED_ITEM (4),
        T_ACTION_BUTTON_RECT (5),
        PURCHASED_GACHA (6),
        MAX(7)
        ;

        private final int value;

        private ALI_GET_ID(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        public static ALI_GET_ID fromInteger(int x) { return ALI_GET_ID.values()[x]; }
    }

    /**
     * Scene ids numbered 0 to 29 in declaration order without gaps; inserting a constant anywhere
     * but just before MAX would shift the values that fromInteger resolves.
     */
    public enum ALI_SCENE_ID {
        NONE(0),
        PLANET(1),
        ROOM(2),
        CHANGE_COSTUME(3),
        FACE(4),
        SELECT_COLONIAN(5),
        TUTORIAL(6),
        GACHA_SHOP(7),
        LUCKYBAG_SHOP(8),
        CONTEST_ENTRY(9),
        CONTEST_RESULT(10),
        CONTEST_ENTRY_LIST(11),
        COMPOSE_ITEM_SELECT(12),
        BLANK(13),
        SCNPOP(14),
        FRIEND_GACHA_SHOP(15),
        GALAXY_MAP(16),
        INTRO(17),
        SPOTLIGHT(18),
        COORDI_EVENT(19),
        FASHION_SHOP(20),
        CAMERA_OVERLAY(21),

        SCENE_STYLEBOOK(22),
        SCENE_PLANET_FEVER(23),
        SCENE_PLANET_STYLEBOOK(24),
        SCENE_FACE_INVENTORY(25),
        SCENE_MARKET(26),
        SCENE_OUTLOOK(27),

        SCENE_XMAS_GUMBALL_SHOP(28),
        MAX(29)
        ;

        private final int value;

        private ALI_SCENE_ID(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        public static ALI_SCENE_ID fromInteger(int x) { return ALI_SCENE_ID.values()[x]; }
    }

    // Public Interface

    // JNI Set
    public static void diskcheckFinished(final int id, final String response) {

        // Native engine entry points are posted to the GL thread rather than called directly, so
        // they execute on the thread that runs the engine loop; the call returns before native
        // code sees the response.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDiskcheckFinished(id, response);
            }
        });
    }

    /**
     * Same GL-thread posting pattern as the other nDownload* methods; they differ only in which
     * native receiver gets the id and response.
     */
    public static void nDownload(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDownload(id, response);
            }
        });
    }



    /**
     * Uses the GL-thread pattern above; requires mActivity to be set.
     */
    public static void nDownloadGacha(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDownloadGacha(id, response);
            }
        });
    }

    /**
     * Uses the GL-thread pattern above; requires mActivity to be set.
     */
    public static void nDownloadSkill(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDownloadSkill(id, response);
            }
        });
    }

    /**
     * Uses the GL-thread pattern above; requires mActivity to be set.
     */
    public static void nDownloadRecipe(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDownloadRecipe(id, response);
            }
        });
    }

    /**
     * Uses the GL-thread pattern above; requires mActivity to be set.
     */
    public static void nDownloadIngre(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDownloadIngre(id, response);
            }
        });
    }

    /**
     * Uses the GL-thread pattern above; requires mActivity to be set.
     */
    public static void nDownloadRecipeInfo(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDownloadRecipeInfo(id, response);
            }
        });
    }

    /**
     * Uses the GL-thread pattern above; requires mActivity to be set.
     */
    public static void nDownloadQuest(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDownloadQuest(id, response);
            }
        });
    }

    /**
     * Uses the GL-thread pattern above; requires mActivity to be set.
     */
    public static void nDownloadTreeThumb(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDownloadTreeThumb(id, response);
            }
        });
    }


    /**
     * Uses the GL-thread pattern above; requires mActivity to be set.
     */
    public static void nDownloadCompose(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDownloadCompose(id, response);
            }
        });
    }

    /**
     * The extra tag is captured with the id and response and passed to native code unchanged.
     */
    public static void nDownloadWithKey(final int id, final String response, final int tag) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeDownloadWithKey(id, response, tag);
            }
        });
    }

    /**
     * Unlike the download forwarders, this checks for a missing activity and does nothing in that
     * case instead of throwing.
     */
    public static void networkRemoteRetry() {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    remoteRetry();
                }
            });
        }
    }

    /**
     * Both native calls run in one Runnable, so the engine is told about the restored network
     * before the retry starts, and no other GL task can run between them.
     */
    public static void networkRestored(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeNetworkRestored(id, response);
                remoteRetry();
            }
        });
    }


    /**
     * The two counters are shifted only after nativeGo has run, and only when the posted Runnable
     * executes; right after go() returns, LastUINum still holds the previous number.
     */
    public static void go(final int num, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeGo(num, response);

                FirstUINum = LastUINum;
                LastUINum = num;
            }
        });
    }

    public static void popScene() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativePopScene();
            }
        });
    }

    public static void action(final int act, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeAction(act, response);
            }
        });
    }

    /**
     * Timeouts are read from PocketColonyDirector when the Runnable runs on the GL thread, not
     * when set is called. The socket timeout goes in the connectionTimeOut slot and the network
     * timeout in the readTimeOut slot of the four-argument nativeSet.
     */
    public static void set(final int id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                PocketColonyDirector pocketDirector = PocketColonyDirector.getInstance();
                DebugManager.printLog("debug03", " nativeset 5555  :   " + response);
                JNIInterface.nativeSet(id, response, pocketDirector.getNetworkSoTimeoutMS(), pocketDirector.getNetworkTimeoutMS());
            }
        });
    }

    /**
     * Forwards caller-chosen timeouts to the same native setter the two-argument overload uses.
     */
    public static void set(final int id, final String response, final int connectionTimeOut, final int readTimeOut) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeSet(id, response, connectionTimeOut, readTimeOut);
            }
        });
    }

    /**
     * Uses a String key instead of an int id; otherwise it follows the same GL-thread pattern.
     */
    public static void setString(final String id, final String response) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeSetString(id, response);
            }
        });
    }

    // JNI Get
    public static String get(int id, String response) {
        // Runs synchronously on the caller's thread with no GL-thread hop, because the native
        // result is returned directly.
        return JNIInterface.nativeGet(id, response);
    }

    /**
     * Only asks native code for the capture; the image comes back later through ByteBufferFromJNI.
     */
    public static void takeScreenshot() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeTakeScreenshot();
            }
        });
    }

    // Spotlight
    public static int checkIntroStart() { return JNIInterface.nativeCheckIntroStart(); }
    /**
     * Synchronous native query on the caller's thread; the int result comes straight from native
     * code.
     */
    public static int checkSpotlight(String type) {
        return JNIInterface.nativeCheckSpotlight(type);
    }
    /**
     * Called directly on the caller's thread, not posted to the GL thread.
     */
    public static void backButtonPressedInMap() {
        JNIInterface.nativeBackButtonPressedInMap();
    }

    /**
     * Called directly on the caller's thread, like the map back-button handler.
     */
    public static void backButtonPressedInCoordiEvent() {
        JNIInterface.nativeBackButtonPressedInCoordiEvent();
    }

    /**
     * Logs a line such as "[LowMemory] maxSize[512] freeSize[10] currentSize[100]" for inputs 512,
     * 10 and 100, then passes the three numbers unchanged to native code on the current thread.
     */
    public static void delegateRemoteReceivedMemoryWarning(final long maxSize, final long freeSize, final long currentSize) {
        StringBuilder sb = new StringBuilder();
        sb.append("[LowMemory]").append(" ");
        sb.append("maxSize[").append(maxSize).append("]").append(" ");
        sb.append("freeSize[").append(freeSize).append("]").append(" ");
        sb.append("currentSize[").append(currentSize).append("]");
        DebugManager.printLog(sb.toString());
        remoteReceivedMemoryWarning(maxSize, freeSize, currentSize);
    }

    /**
     * Synchronous pass-through that returns whatever bytes native code holds for the path.
     */
    public static byte[] delegateFetchCachedResourceData(final String filePath) {
        return fetchCachedResourceData(filePath);
    }

    /**
     * Implemented in the loaded native library; Java code outside this class reaches them through
     * the public wrappers above.
     */
    private static native void nativeDiskcheckFinished(int requestId, String json);

    private static native void nativeDownload(int id, String response);


    private static native void nativeDownloadGacha(int id, String response);

    private static native void nativeDownloadSkill(int id, String response);
    private static native void nativeDownloadRecipe(int id, String response);
    private static native void nativeDownloadIngre(int id, String response);
    private static native void nativeDownloadRecipeInfo(int id, String response);

    private static native void nativeDownloadQuest(int id, String response);
    private static native void nativeDownloadTreeThumb(int id, String response);

    private static native void nativeDownloadCompose(int id, String response);

    private static native void nativeDownloadWithKey(int id, String response, int tag);

    private static native void nativeNetworkRestored(int id, String response);

    private static native void nativeGo(int num, String response);

    private static native void nativePopScene();

    private static native void nativeAction(int act, String response);

    private static native String nativeGet(int _no, String response);

    /**
     * Two-argument native setter; the shown set wrappers call only the four-argument form.
     */
    private static native void nativeSet(int _no, String response);

    private static native void nativeSet(int _no, String response, int connectionTimeOut, int readTimeOut);

    private static native void nativeSetString(String _no, String response);

    private static native void nativeTakeScreenshot();

    private static native int nativeCheckIntroStart();

    private static native int nativeCheckSpotlight(String type);

    private static native void nativeBackButtonPressedInMap();

    private static native void nativeBackButtonPressedInCoordiEvent();

    /**
     * The remote* receivers take payloads as byte arrays; the receive wrappers below pass them on
     * without converting them to String.
     */
    private static native void remotePurchaseItemReceive(byte[] json);

    private static native void remoteReceive(int requestId, byte[] json);

    private static native void remoteDownloadReceive(int requestId, byte[] targetPath);

    private static native void remoteDownloadError(int requestId, byte[] targetPath);

    private static native void remoteRetry();

    private static native void remoteReceivedMemoryWarning(long maxSize, long freeSize, long currentSize);

    /**
     * Native lookup returning cached resource bytes, exposed through
     * delegateFetchCachedResourceData.
     */
    private static native byte[] fetchCachedResourceData(final String filePath);

    // Public Callback Interface

    public interface AvatarLayerStateListener {
        /**
         * Receives every message that dispatchMessage routes. When reached through the FromJNI and
         * request wrappers in this class, each call arrives on the UI thread.
         */
        void onLayerAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... args);
        void openActionDialog(ALSL_DIALOG_ID id, float x, float y, Object arg);
        void byteBufferFromJNI(BYTE_BUFFER_FROM_JNI id, byte[] pByteBuffer, int nByteBufferSize, int nWidth, int nHeight);
        void onCppRequest(String url, String uri, int requestId, String jsonContent);
        void onCppRequestDownload(String url, String targetPath, int requestId);
        void onCppRequestDownloadColonyThumb(int mid, String suffix, String targetPath, int requestId);
        void onCppSSLRequest(String url, String uri, int requestId, String jsonContent);
    }

    /**
     * Although an instance method, this writes the static field, so one listener serves the whole
     * process; a new call replaces the old listener, and passing null makes dispatchMessage drop
     * messages.
     */
    public void setAvatarLayerStateListener(final AvatarLayerStateListener listener) {
        JNIInterface.avatarLayerStateListener = listener;
    }

    static AvatarLayerStateListener avatarLayerStateListener = null;

    /**
     * Message types understood by dispatchMessage. Value 3 is ACTI_DOWNLOAD, which has no case
     * there, so dispatching it falls to the default branch and does nothing.
     */
    public static final int LAYER_ACTION = 0;
    public static final int OPEN_ACTION_DIALOG = 1;
    public static final int WHAT_BYTE_BUFFER_FROM_JNI = 2;
    public static final int CPP_REQUEST = 4;
    public static final int CPP_REQUEST_DOWNLOAD = 5;
    public static final int CPP_REQUEST_DOWNLOAD_COLONY_THUMB = 6;
    public static final int CPP_SSL_REQUEST = 7;
    public static final int CPP_BILL_SSL_REQUEST = 8;

    public static final int ACTI_DOWNLOAD = 3;

    @SuppressWarnings("unchecked")
    public static void dispatchMessage(int msgType, Object obj){
        // obj must be the holder type that matches msgType, or the cast throws ClassCastException.
        // The cast happens before the listener null check, and unknown message types are ignored.
        switch(msgType){
            case LAYER_ACTION: {
                LayerActionObj temp = (LayerActionObj) obj;
                if (avatarLayerStateListener != null) {
                    // sz and tag are passed as the varargs array in that order, so a listener
                    // reads args[0] as the string and args[1] as the Integer tag.
                    avatarLayerStateListener.onLayerAction(ColonyInterfaceDef.ALSL_ACTION_ID.fromInteger(temp.id), temp.sz, temp.tag);
                }
                break;
            }

            case OPEN_ACTION_DIALOG: {
                OpenActionDialog temp = (OpenActionDialog) obj;
                if (avatarLayerStateListener != null) {
                    // The holder's sz becomes the Object arg parameter, and the coordinates keep
                    // their float form.
                    avatarLayerStateListener.openActionDialog(ALSL_DIALOG_ID.fromInteger(temp.id), temp.x, temp.y, temp.sz);
                }
                break;
            }

            case WHAT_BYTE_BUFFER_FROM_JNI: {
                byteBuffer temp = (byteBuffer) obj;
                if (avatarLayerStateListener != null) {
                    // bytes is already a copy exactly nSize long, so the listener may keep it
                    // without racing the native side.
                    avatarLayerStateListener.byteBufferFromJNI(BYTE_BUFFER_FROM_JNI.fromInteger(temp.id),
                            temp.bytes, temp.nSize, temp.nWidth, temp.nHeight);
                }
                break;
            }

            case CPP_REQUEST: {
                CppRequestVo temp = (CppRequestVo) obj;
                if (avatarLayerStateListener != null) {
                    avatarLayerStateListener.onCppRequest(temp.url, temp.uri, temp.requestId, temp.jsonContent);
                }
                break;
            }

            case CPP_REQUEST_DOWNLOAD: {
                CppRequestDownloadVo temp = (CppRequestDownloadVo) obj;
                if (avatarLayerStateListener != null) {
                    avatarLayerStateListener.onCppRequestDownload(temp.url, temp.targetPath, temp.requestId);
                }
                break;
            }

            case CPP_REQUEST_DOWNLOAD_COLONY_THUMB: {
                CppRequestDownloadColonyThumbVo temp = (CppRequestDownloadColonyThumbVo) obj;
                if (avatarLayerStateListener != null) {
                    avatarLayerStateListener.onCppRequestDownloadColonyThumb(temp.mid, temp.suffix, temp.targetPath, temp.requestId);
                }
                break;
            }

            // SSL requests are delivered through onCppRequest, the same callback as CPP_REQUEST,
            // so the listener cannot tell the two apart from the call alone.
            case CPP_SSL_REQUEST: {
                CppRequestVo temp = (CppRequestVo) obj;
                if (avatarLayerStateListener != null) {
                    avatarLayerStateListener.onCppRequest(temp.url, temp.uri, temp.requestId, temp.jsonContent);
                }
                break;
            }

            // Only the billing SSL message type reaches onCppSSLRequest.
            case CPP_BILL_SSL_REQUEST: {
                CppRequestVo temp = (CppRequestVo) obj;
                if (avatarLayerStateListener != null) {
                    avatarLayerStateListener.onCppSSLRequest(temp.url, temp.uri, temp.requestId, temp.jsonContent);
                }
                break;
            }

            default: break;
        }
    }

    /**
     * Entry point for native code: returns at once if no activity is set, otherwise defers logging
     * and dispatch to the UI thread, so the listener runs after this method has returned to native
     * code.
     */
    @SuppressWarnings("unused") // call from jni func
    public static void onLayerActionFromJNI(final String _sz, final int _nID, final int _nTag) {
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DebugManager.printLog("onLayerActionFromJNI( " + _sz + ", " + _nID + ")");
                JNIInterface.dispatchMessage(JNIInterface.LAYER_ACTION, new LayerActionObj(_sz, _nID, _nTag));
            }
        });
    }

    /**
     * Same deferral as onLayerActionFromJNI; the listener sees the dialog id converted through
     * ALSL_DIALOG_ID.fromInteger.
     */
    @SuppressWarnings("unused") // call from jni func
    public static void openActionDialogFromJNI(final String _sz, final int _nID, final float _fX, final float _fY) {
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JNIInterface.dispatchMessage(JNIInterface.OPEN_ACTION_DIALOG, new OpenActionDialog(_sz, _nID, _fX, _fY));
            }
        });
    }

    /**
     * The copy of the first _nByteBufferSize bytes is made inside the Runnable, when it runs on
     * the UI thread, not at call time. A size larger than _byte.length makes arraycopy throw, and
     * a negative size throws NegativeArraySizeException.
     */
    public static void ByteBufferFromJNI(final byte[] _byte, final int _nByteBufferSize, final int _nWidth, final int _nHeight, final int _nID) {
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                byte[] byteTemp = new byte[_nByteBufferSize];
                System.arraycopy(_byte, 0, byteTemp, 0, _nByteBufferSize);

                JNIInterface.dispatchMessage(JNIInterface.WHAT_BYTE_BUFFER_FROM_JNI, new byteBuffer(byteTemp, _nByteBufferSize, _nWidth, _nHeight, _nID));
            }
        });
    }

    /**
     * Queues an RPC request from native code for the listener's onCppRequest on the UI thread;
     * dropped when no activity is set.
     */
    public static void request(final String url, final String uri, final int requestId, final String jsonContent) {
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.dispatchMessage(JNIInterface.CPP_REQUEST, new CppRequestVo(url, uri, requestId, jsonContent));
            }
        });
    }

    /**
     * Same as request but tagged CPP_SSL_REQUEST, which dispatchMessage still delivers to
     * onCppRequest.
     */
    public static void requestSSL(final String url, final String uri, final int requestId, final String jsonContent) {
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.dispatchMessage(JNIInterface.CPP_SSL_REQUEST, new CppRequestVo(url, uri, requestId, jsonContent));
            }
        });
    }

    /**
     * Tagged CPP_BILL_SSL_REQUEST, the one type that reaches onCppSSLRequest.
     */
    public static void requestBillSSL(final String url, final String uri, final int requestId, final String jsonContent) {
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.dispatchMessage(JNIInterface.CPP_BILL_SSL_REQUEST, new CppRequestVo(url, uri, requestId, jsonContent));
            }
        });
    }

    /**
     * Queues a file download for the listener; targetPath is passed through unchanged.
     */
    public static void requestDownload(final String url, final String targetPath, final int requestId) {
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.dispatchMessage(JNIInterface.CPP_REQUEST_DOWNLOAD, new CppRequestDownloadVo(url, targetPath, requestId));
            }
        });
    }

    /**
     * Queues a colony thumbnail download, identified by mid and suffix, for the listener.
     */
    public static void requestDownloadColonyThumb(final int mid, final String suffix, final String targetPath, final int requestId) {
        if (mActivity == null) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.dispatchMessage(JNIInterface.CPP_REQUEST_DOWNLOAD_COLONY_THUMB, new CppRequestDownloadColonyThumbVo(mid, suffix, targetPath, requestId));
            }
        });
    }

    /**
     * Return path toward native code: hands the payload and its requestId to remoteReceive on the
     * GL thread, or drops them when no activity is set.
     */
    public static void receive(final int requestId, final byte[] json) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    remoteReceive(requestId, json);
                }
            });
        }
    }

    /**
     * Delivers the download target path as bytes to native code on the GL thread.
     */
    public static void receiveDownload(final int requestId, final byte[] targetPath) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    remoteDownloadReceive(requestId, targetPath);
                }
            });
        }
    }

    /**
     * Posts the purchase result bytes to native code on the GL thread; a missing activity drops
     * them.
     */
    public static void purchaseGumballTicketSetReceive(final byte[] json) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    remotePurchaseItemReceive(json);
                }
            });
        }
    }

    /**
     * Guarded by the activity null check, so calling it before setActivity does nothing.
     */
    public static void reloadAllTextures() {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JNIInterface.nativeReloadAllTextures();
                }
            });
        }
    }

    private static native void nativeReloadAllTextures();

    // sound 관련 인터페이스

    public static void playSoundEffects(String soundURI, int loop) {
        // Sound calls go straight to SoundEffectManager on the caller's thread, with no GL or UI
        // thread hop.
        SoundEffectManager.getInstance().playSoundEffects(soundURI, loop);
    }

    /**
     * Delegates on the caller's thread to the shared SoundEffectManager instance.
     */
    public static void playBgm(String soundURI) {
        SoundEffectManager.getInstance().playBgm(soundURI);
    }
    /**
     * Delegates on the caller's thread; the matching pop is popAndPlayBgm below.
     */
    public static void pushAndPlayBgm(String soundURI) {
        SoundEffectManager.getInstance().pushAndPlayBgm(soundURI);
    }
    /**
     * Calls SoundEffectManager.popBgm, the counterpart of pushAndPlayBgm.
     */
    public static void popAndPlayBgm() {
        SoundEffectManager.getInstance().popBgm();
    }

    /**
     * Has no activity null check, so setActivity must already have been called.
     */
    public static void sceneChangeToGalaxy(final boolean levelUpStatus, final boolean openQuest, final boolean openWishlist ) {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIInterface.nativeSceneChangeToGalaxy(levelUpStatus, openQuest, openWishlist);
            }
        });
    }

    private static native void nativeSceneChangeToGalaxy(boolean levelUpStatus, boolean openQuest, boolean openWishlist);

    /**
     * Uploads synchronously on the caller's thread to the director's upload path, using the
     * current time in milliseconds as the timestamp argument. A null path comes back as an empty
     * string, so native code never receives null.
     */
    public  static String requestEventUploadRequest(byte[] pImageData, int imageSize, int eventid, int userid) {
        String url = PocketColonyDirector.getInstance().getServerUploadPath();
        String szPath = UploadUtil.sendCoordiEventImage(url, eventid, UploadUtil.CoodiPhotoSuffix._thumb, System.currentTimeMillis(), pImageData);

        if (szPath == null) {
            szPath = "";
        }

        return szPath;
    }

    /**
     * The suffix string maps as follows: "" to NONE, "profile", "body_thumb" and "body" to their
     * constants, and any other text (for example "thumb") keeps the _thumb default. A null
     * szSuffix throws NullPointerException in the String switch.
     */
    public static String requestUploadRequest(byte[] pImageData, int imageSize, int userid, String szSuffix) {
        String url = PocketColonyDirector.getInstance().getServerUploadPath();
        UploadUtil.ColonyPhotoSuffix suffix = UploadUtil.ColonyPhotoSuffix._thumb;
        switch (szSuffix) {
            case "":
                suffix = UploadUtil.ColonyPhotoSuffix.NONE;
                break;
            case "profile":
                suffix = UploadUtil.ColonyPhotoSuffix._profile;
                break;
            case "body_thumb":
                suffix = UploadUtil.ColonyPhotoSuffix._body_thumb;
                break;
            case "body":
                suffix = UploadUtil.ColonyPhotoSuffix._body;
                break;
            default:
                break;
        }
        // Synchronous upload on the caller's thread; its result decides whether the failure dialog
        // is shown.
        String szPath = UploadUtil.sendColonyPhotoImage(url, suffix, pImageData);

        // A null path is returned as "" and, when an activity is set, a notification dialog with
        // the save-failure title and message is shown.
        if (szPath == null) {
            szPath = "";
            if (mActivity != null) {
                mActivity.showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                        mActivity.getString(R.string.l_item_coord_fail_save_title), //제목
                        mActivity.getString(R.string.m_item_coord_save_fail)));
            }
        }

        return szPath;
    }

    public static void setNativeUrlSettings(final String urlRpc, final String urlWebSocket, final String urlRpcSsl, final String urlImageDownload, final String urlImageUpload, final String urlResourceDownload) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeUrlSettings("http://" + urlRpc, "http://" + urlWebSocket, "https://" + urlRpcSsl, "http://" + urlImageDownload,
                            "http://" + urlImageUpload, "http://" + urlResourceDownload);
                }
            });
        }
    }
    private static native void nativeUrlSettings(String urlRpc, String urlWebSocket, String urlRpcSsl, String urlImageDownload, String urlImageUpload, String urlResourceDownload);
    private static native void nativeInitExpAniManager(int nLevel, int nExp, int nOVXP, int nMaxLv);

    /**
     * Posts the level and experience values to native code on the GL thread; dropped when no
     * activity is set.
     */
    public static void initExpAniManager(final int nLevel, final int nExp, final int nOVXP, final int nMaxLv) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JNIInterface.nativeInitExpAniManager(nLevel, nExp, nOVXP, nMaxLv);
                }
            });
        }
    }

    private static native void nativeInitDonutAniManager(int donutValue);

    /**
     * Posts the donut value to native code on the GL thread, guarded by the activity null check.
     */
    public static void initDonutAniManager(final int donutValue) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JNIInterface.nativeInitDonutAniManager(donutValue);
                }
            });
        }
    }

    private static native void nativeInitPokeminiParameter(String pJSONString);

    /**
     * Passes the JSON string through unparsed to native code on the GL thread.
     */
    public static void initPokeminiParameter(final String pJSONString) {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JNIInterface.nativeInitPokeminiParameter(pJSONString);
                }
            });
        }
    }

    /**
     * Opens BillingManager with the JSON under the "JSONDATA" extra. The request code is 37772
     * when the JSON contains ".itemticket." and 37770 otherwise, so the activity's
     * onActivityResult can tell the two purchases apart. A null iJsonData throws
     * NullPointerException at contains.
     */
    public static void requestPurchaseGumballTicketSet(final String iJsonData) {
        if (mActivity != null) {
            Intent openCoupon = new Intent(mActivity, BillingManager.class);
            openCoupon.putExtra("JSONDATA", iJsonData);
            if (!iJsonData.contains(".itemticket.")) {
                mActivity.startActivityForResult(openCoupon, 37770);
            } else {
                mActivity.startActivityForResult(openCoupon, 37772);
            }
        }
    }


    private static native void nativeGoToXmasEventPopup();

    /**
     * Logs under the "hung" tag, then calls native code on the GL thread; nothing happens when no
     * activity is set.
     */
    public static void goToXmasEventPopup() {
        if (mActivity != null) {
            mActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("hung", "goToXmasEventPopup native");
                    JNIInterface.nativeGoToXmasEventPopup();
                }
            });
        }
    }

    /**
     * The JSON is logged before the activity null check. The purchase then starts BillingManager
     * with request code 37771, separate from the two gumball codes.
     */
    public static void requestPurchaseSeedEventItem(final String iJsonData) {
        DebugManager.printLog("debug05","jsonData : "+iJsonData);
        if (mActivity != null) {
            Intent openCoupon = new Intent(mActivity, BillingManager.class);
            openCoupon.putExtra("JSONDATA", iJsonData);
            mActivity.startActivityForResult(openCoupon, 37771);
        }
    }

}

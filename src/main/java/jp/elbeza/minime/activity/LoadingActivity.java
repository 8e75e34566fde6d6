/*
 * Shows a loading screen that fetches the data a chosen destination needs from the game server,
 * then leaves for that destination. onCreate reads the loading type, destination and exit type
 * from the starting intent and calls startLoading. In init mode startLoading first runs a resource
 * download; otherwise it turns the destination into bits in fetchList, and startFetching launches
 * one request per bit. Each successful callback ORs its bit into fetchStatus under a lock on the
 * activity and calls checkAndContinue, which leaves once both masks are equal by starting
 * AvatarActivity or returning a result. Failed requests raise notification dialogs whose button
 * codes handlePopupButtons maps to closing, returning, retrying or restarting the download.
 */
package jp.elbeza.minime.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.service.planet.PlanetThread;
import jp.elbeza.minime.service.plant.PlantM;
import jp.elbeza.minime.service.plant.PlantThread;
import jp.elbeza.minime.service.room.RoomM;
import jp.elbeza.minime.service.room.RoomThread;
import jp.elbeza.minime.service.setting.SettingM;
import jp.elbeza.minime.service.setting.SettingThread;
import jp.elbeza.minime.service.userinfo.AvatarM;
import jp.elbeza.minime.service.userinfo.ProfileM;
import jp.elbeza.minime.service.userinfo.UserInfoThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.RscDownloadUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.utility.ViewUnbindHelper;
import jp.elbeza.minime.view.BubbleProgressBar2;

/**
 * ロード画面<br>
 */
public class LoadingActivity extends BigBackgroundActivity {

    /**
     * Each LID_ value is a distinct bit, so fetchList and fetchStatus hold sets of data items as
     * bitmasks; for example a room visit requests LID_ROOM | LID_PLANT = 8 | 16 = 24.
     */
    private static final int LID_COMPLETE = 0;
    private static final int LID_PLANET_MINE = 1 << 0;
    private static final int LID_PLANET_RANDOM = 1 << 1;
    private static final int LID_PLANET_HELPER = 1 << 2;
    private static final int LID_ROOM = 1 << 3;
    private static final int LID_PLANT = 1 << 4;
    private static final int LID_PROFILE = 1 << 5;
    private static final int LID_COLONIAN = 1 << 6;
    private static final int LID_DONA = 1 << 7;
    private static final int LID_NOTIFICATION_FLAG = 1 << 8;

    /**
     * Director singleton where every successful fetch stores its result for the screen that
     * follows.
     */
    private PocketColonyDirector mdirector;
    public BubbleProgressBar2 i_oth_loading_progress;
    public TextView i_txt_loading_progress;
    public TextView i_txt_load_message;
    private AnimationDrawable arrowAnimation = null;
    private static final int INTER_LOADING_TEXT_COLOR = 0xffffffff;
    private ImageView i_img_loading;
    /**
     * Read once in onCreate from the "ba_exit_type" extra; checkAndContinue uses it to choose
     * between starting a new screen and returning a result to the caller.
     */
    private EXIT_TYPE exitType;
    /**
     * Read from the "ba_load_destination" extra; it decides both which items are fetched and which
     * screen id is handed on when loading ends.
     */
    private LOAD_DESTINATION destination;
    private Bundle startExtra;
    /**
     * Owner id sent as the ownermid parameter; it stays 0 until checkLoadingType reads the
     * "ba_userkey" extra, and the retired-user retry replaces it with the own mid.
     */
    private int mid;
    /**
     * Only read on the LOADING_TYPE_NORMAL path, so it can be null on other paths; moveToPlanet
     * then falls back to the searching message.
     */
    private String nickname;
    /**
     * Bitmask of LOADING_TYPE_ flags; checkLoadingType clears bits as it handles them, and
     * startLoading queues fetches only once it reaches 0.
     */
    private int loadingType;
    /**
     * Bits of every item requested so far; in this class it only ever gains bits, from
     * startLoading, the download listener and restart.
     */
    private int fetchList;
    /**
     * Bits of items already received; checkAndContinue resets it to 0 once it matches fetchList.
     */
    private int fetchStatus;

    /**
     * The loading types are distinct bits and can arrive combined in the extra, e.g. INIT | NORMAL
     * = 3.
     */
    public static final int LOADING_TYPE_INIT = 1;
    public static final int LOADING_TYPE_NORMAL = 2;
    public static final int LOADING_TYPE_RESTART = 4;
    /**
     * Captured in onCreate before the INIT bit is cleared, so the downloader keeps the original
     * mode after loadingType changes.
     */
    private boolean isInitMode;

    /**
     * Called by the resource downloader when it finishes; only a download that applied a patch
     * (isDownWithPatch true) continues loading from here.
     */
    private RscDownloadUtil.RscDownloadCompleteListener rscDownloadCompleteListener = new RscDownloadUtil.RscDownloadCompleteListener () {
        @Override
        public void finishDownload (boolean isDownWithPatch) {
            if (isDownWithPatch) {
                SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_MY_PLANET);
                // Clearing INIT lets checkLoadingType move on to the remaining bits: with
                // loadingType 3 it becomes 2, and the next pass clears NORMAL to reach 0.
                if ((loadingType & LOADING_TYPE_INIT) != 0) {
                    loadingType = loadingType ^ LOADING_TYPE_INIT;
                }
                // After a download the own planet and the notification flag are always queued, on
                // top of what the destination adds; TO_PLANET then gives 1 | 256 | 128 = 385.
                fetchList = fetchList | LID_PLANET_MINE;
                fetchList = fetchList | LID_NOTIFICATION_FLAG;
                // Posted to the UI thread because startLoading updates text views and starts the
                // requests.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startLoading();
                    }
                });
            }
        }
    };

    /**
     * Shared downloader taken over in doRscDownload; it stays null unless the init path ran, which
     * is why onDestroy checks it.
     */
    private RscDownloadUtil rscDownloader = null;
    private boolean doRscDownloadFlg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugManager.printLog("debug03", " startLoading oncreate");
        mdirector = PocketColonyDirector.getInstance();
        setContentView(R.layout.scr_act_loading);
        // Must run after setContentView because it looks up and resizes views of that layout.
        fitLayout();
        i_oth_loading_progress = (BubbleProgressBar2) findViewById(R.id.i_oth_loading_progress);
        i_oth_loading_progress.setMax(100);
        i_oth_loading_progress.setProgress(0);

        i_txt_loading_progress = (TextView) findViewById(R.id.i_txt_loading_progress);
        i_txt_loading_progress.setText(getString(R.string.f_loading_progress, 0f));
        i_txt_load_message = (TextView) findViewById(R.id.i_txt_load_message);
        // Without extras there is no destination or exit type, so the screen closes before
        // anything is fetched.
        startExtra = getIntent().getExtras();
        if (startExtra == null) {
            finish();
            return;
        }
        mid = 0;
        loadingType = startExtra.getInt("ba_loading_type");
        destination = (LOAD_DESTINATION) startExtra.getSerializable("ba_load_destination");
        exitType = (EXIT_TYPE) startExtra.getSerializable("ba_exit_type");
        PocketColonyDirector.getInstance().clearStartupBundle();
        overridePendingTransition(0, 0);

        findViewById(R.id.i_lay_rscdownload).setVisibility(View.GONE);
        // Taken from the raw extra value, before checkLoadingType or the listener clear the INIT
        // bit.
        isInitMode = (loadingType & LOADING_TYPE_INIT) != 0;
        View i_lay_progress = findViewById(R.id.i_lay_progress);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) i_lay_progress.getLayoutParams();
        // ロード画面用の背景を設定する
        setBackgroundAssetFilename(findViewById(R.id.i_lay_background), PC_ItemFolderPolicy.getImagePathLoginWithFileName("loading"));
        i_txt_load_message.setTextColor(INTER_LOADING_TEXT_COLOR);

        // The layout is sized for a 640 px wide design; on a 1080 px screen the factor is 1.6875,
        // giving a top margin of 531 × 1.6875 ≈ 896 px and a 297 px square loading image.
        final float SC_FACTOR = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
        flp.topMargin = (int) (531f * SC_FACTOR);
        TextView tv = (TextView) findViewById(R.id.i_txt_down_message);
        tv.setText(getString(R.string.m_loading_data));
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setGravity(Gravity.LEFT);
        TextView tv1 = (TextView) findViewById(R.id.i_txt_loading_progress);
        tv1.setTextColor(Color.parseColor("#5c5c5c"));
        setBackgroundAssetFilename(findViewById(R.id.i_lay_downloader), PC_ItemFolderPolicy.getImagePathLoginWithFileName("bgi_information"));
        i_lay_progress.setLayoutParams(flp);

        DebugManager.printLog("debug03", " startLoading ");
        i_img_loading = (ImageView) findViewById(R.id.i_img_loading);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, i_img_loading, (int) (176f * SC_FACTOR), (int) (176f * SC_FACTOR));
        i_img_loading.setImageResource(R.drawable.ani_loading);
        i_img_loading.setVisibility(View.VISIBLE);
        // The drawable from ani_loading is treated as a frame animation; it is started only when
        // present and stopped in onDestroy.
        arrowAnimation = (AnimationDrawable) i_img_loading.getDrawable();
        if (arrowAnimation != null) {
            arrowAnimation.start();
        }

        // First loading pass; in init mode it only starts the resource download, and
        // finishDownload or restart calls startLoading again afterwards.
        startLoading();
    }

    @Override
    protected void onDestroy() {
        // Stops the download tied to this screen before its views and bitmaps are released below.
        if (rscDownloader != null) {
            rscDownloader.stopDownload(this);
        }
        // Background bitmaps of both framed layouts are recycled before super.onDestroy runs.
        ViewUnbindHelper.recycleBitmapFromBackground(this, R.id.i_lay_background);
        ViewUnbindHelper.recycleBitmapFromBackground(this, R.id.i_lay_downloader);
        ViewUnbindHelper.unbindReferences(this, R.id.i_lay_background);
        if (arrowAnimation != null) {
            arrowAnimation.stop();
            arrowAnimation = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics session opened here and closed in onStop, one per start/stop pair.
        FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final ServiceLocator locator = ServiceLocator.getInstance();
        // The web socket connection is requested again on every resume.
        locator.connectWebSocket();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Examines one bit per call, in the order INIT, NORMAL, RESTART. The INIT bit is left set so
     * loadingType stays non-zero and startLoading waits for the download; NORMAL and RESTART are
     * cleared right after their extras are read.
     */
    private void checkLoadingType() {
        if ((loadingType & LOADING_TYPE_INIT) != 0) {
            // Each branch reads the user key, because any of them may be the first to run.
            mid = startExtra.getInt("ba_userkey");
            i_txt_load_message.setText(R.string.m_common_now_loading);
            doRscDownload();
        } else if ((loadingType & LOADING_TYPE_NORMAL) != 0) {
            mid = startExtra.getInt("ba_userkey");
            nickname = startExtra.getString("ba_nickname");
            loadingType = loadingType ^ LOADING_TYPE_NORMAL;
        } else if ((loadingType & LOADING_TYPE_RESTART) != 0) {
            mid = startExtra.getInt("ba_userkey");
            i_txt_load_message.setText(R.string.m_common_now_loading);
            loadingType = loadingType ^ LOADING_TYPE_RESTART;
        }
    }

    /**
     * Returns without doing anything when Util.checkNetworkStatus reports false; otherwise it maps
     * the destination to fetch bits only when no loading-type bit remains.
     */
    private void startLoading() {
        if (!Util.checkNetworkStatus(this)) {
            return;
        }
        checkLoadingType();
        // Non-zero here means the init download is still pending, so nothing is queued or fetched
        // on this pass.
        if (loadingType == 0) {
            // destination must be set; a switch on a null enum throws NullPointerException.
            switch (destination) {
                case TO_PLANET:
                    moveToPlanet(false);
                    // Both TO_PLANET and TO_PLANET_MINE fetch the home planet of mid plus the dona
                    // balance: 1 | 128 = 129.
                    fetchList |= LID_PLANET_MINE | LID_DONA;
                    break;
                case TO_PLANET_MINE:
                    moveToPlanet(true);
                    fetchList |= LID_PLANET_MINE | LID_DONA;
                    break;
                case TO_PLANET_RANDOM:
                    moveToPlanet(false);
                    fetchList |= LID_PLANET_RANDOM;
                    break;
                case TO_PLANET_HELPER:
                    moveToPlanet(false);
                    fetchList |= LID_PLANET_HELPER;
                    break;
                case TO_ROOM:
                    // Whether mid is the own user picks the room BGM and the message; the own
                    // nickname comes from the director, another user's from the extra.
                    if (PocketColonyDirector.getInstance().isMyId(mid)) {
                        SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_MY_ROOM);
                        i_txt_load_message.setText(getString(R.string.m_colony_going_my_room, PocketColonyDirector.getInstance().getMyUserProfile().nickname));
                    } else {
                        SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_OTHER_ROOM);
                        i_txt_load_message.setText(getString(R.string.m_colony_going_other_room, nickname));
                    }
                    fetchList |= LID_ROOM | LID_PLANT;
                    break;
                case TO_TUTORIAL:
                    i_txt_load_message.setText(R.string.m_going_to_tutorial);
                    SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_MY_ROOM);

                    fetchList |= LID_PROFILE | LID_COLONIAN;
                    break;
                // TO_INTRO queues nothing and calls checkAndContinue at once; with fetchList still
                // 0 both masks are 0 and the screen leaves immediately, but after an init download
                // fetchList is 257 and it waits for those items.
                case TO_INTRO:
                    checkAndContinue();
                    break;
            }
            // Launches a request for every bit in fetchList, including bits added by the download
            // listener or restart.
            startFetching();
        }
    }

    // 自分のプラネットに帰るか友達のプラネットに帰るかを見て右往左往する
    private void moveToPlanet(boolean isMine) {
        // isMine chooses the BGM; when coming from a room, the message names that room's owner.
        if (isMine) {
            SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_MY_PLANET);
            if (PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
                i_txt_load_message.setText(getString(R.string.m_colony_going_to_planet, PocketColonyDirector.getInstance().getRoomUserProfile().nickname));
            } else {
                i_txt_load_message.setText(R.string.m_common_now_loading);
            }
        } else {
            // For other planets the message shows the nickname, or the searching message when no
            // nickname was passed, as on a random visit.
            SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_OTHER_PLANET);
            if (destination != LOAD_DESTINATION.TO_PLANET_MINE) {
                if (TextUtils.isEmpty(nickname)) {
                    i_txt_load_message.setText(getString(R.string.m_colony_searching_room));
                } else {
                    i_txt_load_message.setText(getString(R.string.m_colony_going_other_planet, nickname));
                }
            } else if (destination == LOAD_DESTINATION.TO_ROOM) {
                i_txt_load_message.setText(getString(R.string.m_colony_going_other_room, nickname));
            }
        }
    }

    /**
     * Requests the home planet of mid. On success the planet's target id becomes the room mid and
     * the planet info is stored; failures choose between the two error codes described below.
     */
    private void fetchPlanet(final int mid, final int lid) {
        PlanetThread t = new PlanetThread("/rpc/planet/v2/home");
        t.addParam("ownermid", mid);
        t.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.success) {
                    final PlanetM info = (PlanetM) result.getResultData();
                    mdirector.setRoomMid(info.targetMid);
                    // The server time is stored together with the local clock, in seconds, read at
                    // the same moment.
                    mdirector.setSystemTime(result.time);
                    mdirector.setBindedClientTime(System.currentTimeMillis() / 1000L);
                    mdirector.setPlanetInfo(info);
                    // The lock on the activity keeps the read-modify-write of fetchStatus and the
                    // completion check from interleaving between callbacks.
                    synchronized (LoadingActivity.this) {
                        fetchStatus = fetchStatus | lid;
                        checkAndContinue();
                    }
                } else {
                    DebugManager.printError("DIDN'T RECEIVE MY or FRIEND PLANET");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Button REQ_CODE_PLANET_LOADING_ERROR is used when a planet is already loaded and sends the
                            // caller back with result RES_CODE_CHANGE_UI. Button REQ_CODE_CRITICAL_LOADING_ERROR just closes this screen.
                            if (mdirector.getPlanetInfo() != null) {
                                if (!isFinishing()) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_PLANET_LOADING_ERROR));
                                }
                            } else {
                                if (!isFinishing()) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
                                }
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Asks the server for a random planet; no ownermid parameter is sent, and success is handled
     * the same way as fetchPlanet.
     */
    private void fetchRandomPlanet(final int mid, final int lid) {
        PlanetThread t = new PlanetThread("/rpc/planet/v2/globalrandom");
        t.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.success) {
                    final PlanetM info = (PlanetM) result.getResultData();
                    mdirector.setRoomMid(info.targetMid);
                    mdirector.setSystemTime(result.time);
                    mdirector.setBindedClientTime(System.currentTimeMillis() / 1000L);
                    mdirector.setPlanetInfo(info);
                    synchronized (LoadingActivity.this) {
                        fetchStatus = fetchStatus | lid;
                        checkAndContinue();
                    }
                } else {
                    DebugManager.printError("DIDN'T RECEIVE RANDOM PLANET");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mdirector.getPlanetInfo() != null) {
                                if (!isFinishing()) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_PLANET_LOADING_ERROR));
                                }
                            } else {
                                if (!isFinishing()) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
                                }
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Asks the server for a random helper planet; no ownermid parameter is sent, and success is
     * handled the same way as fetchPlanet.
     */
    private void fetchHelperPlanet(final int mid, final int lid) {
        PlanetThread t = new PlanetThread("/rpc/planet/v2/helperrandom");
        t.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.success) {
                    final PlanetM info = (PlanetM) result.getResultData();
                    mdirector.setRoomMid(info.targetMid);
                    mdirector.setSystemTime(result.time);
                    mdirector.setBindedClientTime(System.currentTimeMillis() / 1000L);
                    mdirector.setPlanetInfo(info);
                    synchronized (LoadingActivity.this) {
                        fetchStatus = fetchStatus | lid;
                        checkAndContinue();
                    }
                } else {
                    DebugManager.printError("DIDN'T RECEIVE HELPER PLANET");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mdirector.getPlanetInfo() != null) {
                                if (!isFinishing()) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_PLANET_LOADING_ERROR));
                                }
                            } else {
                                if (!isFinishing()) {
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
                                }
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Requests the room of mid; the room mid is set from the requested id, not from the response.
     */
    private void fetchRoom(final int mid, final int lid) {
        RoomThread t = new RoomThread("/rpc/room/setinfo");
        t.addParam("ownermid", mid);
        t.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.success) {
                    final RoomM info = (RoomM) result.getResultData();
                    mdirector.setRoomInfo(info);
                    mdirector.setRoomMid(mid);
                    synchronized (LoadingActivity.this) {
                        fetchStatus = fetchStatus | lid;
                        checkAndContinue();
                    }
                } else {
                    // Any room failure uses the critical code, whose button simply closes this
                    // screen.
                    DebugManager.printError("DIDN'T RECEIVE ROOM");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Requests the plant data for mid and stores it in the director; a failure is treated as
     * critical.
     */
    private void fetchPlant(final int mid, final int lid) {
        PlantThread t = new PlantThread("/rpc/plant/setinfo");
        t.addParam("ownermid", mid);
        t.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.success) {
                    final PlantM info = (PlantM) result.getResultData();
                    mdirector.setPlantInfo(info);
                    synchronized (LoadingActivity.this) {
                        fetchStatus = fetchStatus | lid;
                        checkAndContinue();
                    }
                } else {
                    DebugManager.printError("DIDN'T RECEIVE PLANT");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Requests the dona balance without an owner parameter and stores the returned AmountVo in the
     * director.
     */
    private void fetchDona(final int mid, final int lid) {
        BillThread t = new BillThread("/rpc/bill/dona/myDonaBalance");
        t.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.success) {
                    mdirector.setAmount((AmountVo) result.getResultData());
                    synchronized (LoadingActivity.this) {
                        fetchStatus = fetchStatus | lid;
                        checkAndContinue();
                    }
                } else {
                    DebugManager.printError("DIDN'T RECEIVE DONA");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Like the other failure paths, this one shows the dialog only when
                            // the screen is not finishing.
                            if (!isFinishing()) {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * 通知フラグ取得
     */
    private void fetchNotificationFlagInfo() {
        // The callback is posted to the UI thread, where both the preference write and the
        // completion check run.
        SettingThread.pushNotice(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the p07 value is read and saved as the preference; a failed request
                        // or missing data leaves the stored preference unchanged.
                        if (result.success) {
                            final SettingM.PushNoticeResultData resultData = (SettingM.PushNoticeResultData)result.getResultData();
                            if (resultData != null && resultData.data != null) {
                                if (resultData.data.p07) {
                                    ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", true);
                                } else {
                                    ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", false);
                                }
                            }
                        }
                        // The bit is marked done even when the request failed, so this item never
                        // keeps the screen from leaving.
                        synchronized (LoadingActivity.this) {
                            fetchStatus = fetchStatus | LID_NOTIFICATION_FLAG;
                            checkAndContinue();
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests the profile of mid and stores it as the room user's profile, also setting the room
     * mid.
     */
    private void fetchRoomUserProfileData(final int mid, final int lid) {
        UserInfoThread t = new UserInfoThread("/rpc/userinfo/profile");
        t.addParam("ownermid", mid);
        t.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.success) {
                    final ProfileM info = (ProfileM) result.getResultData();
                    mdirector.setRoomUserProfile(mid, info);
                    mdirector.setRoomMid(mid);
                    synchronized (LoadingActivity.this) {
                        fetchStatus = fetchStatus | lid;
                        checkAndContinue();
                    }
                    // The message update is posted after the completion check; for other users it
                    // replaces the text with the nickname from the response, while the own id
                    // keeps the current text.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (PocketColonyDirector.getInstance().isMyId(mid)) {
                            } else if (destination == LOAD_DESTINATION.TO_PLANET || destination == LOAD_DESTINATION.TO_PLANET_RANDOM || destination == LOAD_DESTINATION.TO_PLANET_HELPER) {
                                i_txt_load_message.setText(getString(R.string.m_colony_going_other_planet, info.nickname));
                            } else if (destination == LOAD_DESTINATION.TO_ROOM) {
                                i_txt_load_message.setText(getString(R.string.m_colony_going_other_room, info.nickname));
                            }
                        }
                    });
                } else {
                    DebugManager.printError("DIDN'T RECEIVE PROFILE INFO");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Requests the avatar data of mid and stores it in the director under that id.
     */
    private void fetchUserColonianData(final int mid, final int lid) {
        UserInfoThread t = new UserInfoThread("/rpc/userinfo/avatar");
        t.addParam("ownermid", mid);
        t.setCompleteListener(new PocketColonyListener(this, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.success) {
                    final AvatarM avatar = (AvatarM) result.getResultData();
                    mdirector.setColonianInfo(mid, avatar);
                    synchronized (LoadingActivity.this) {
                        fetchStatus = fetchStatus | lid;
                        checkAndContinue();
                    }
                } else {
                    DebugManager.printError("DIDN'T RECEIVE COLONIAN INFO");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result), 1, PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR));
                            }
                        }
                    });
                }
            }
        });
        t.start();
    }

    // fetchList に立っているフラグごとに各項目を取得する
    private void startFetching() {
        // Returns without starting anything when the network check fails. The requests run
        // concurrently and may complete in any order; completion depends only on the bitmask.
        if (!Util.checkNetworkStatus(this)) {
            return;
        }
        if ((fetchList & LID_PLANET_MINE) != 0) {
            fetchPlanet(mid, LID_PLANET_MINE);
        }
        if ((fetchList & LID_PLANET_RANDOM) != 0) {
            fetchRandomPlanet(mid, LID_PLANET_RANDOM);
        }
        if ((fetchList & LID_PLANET_HELPER) != 0) {
            fetchHelperPlanet(mid, LID_PLANET_HELPER);
        }
        if ((fetchList & LID_ROOM) != 0) {
            fetchRoom(mid, LID_ROOM);
        }
        if ((fetchList & LID_PLANT) != 0) {
            fetchPlant(mid, LID_PLANT);
        }
        if ((fetchList & LID_PROFILE) != 0) {
            fetchRoomUserProfileData(mid, LID_PROFILE);
        }
        if ((fetchList & LID_COLONIAN) != 0) {
            fetchUserColonianData(mid, LID_COLONIAN);
        }
        if ((fetchList & LID_DONA) != 0) {
            fetchDona(mid, LID_DONA);
        }

        // The notification flag takes no mid and always reports LID_NOTIFICATION_FLAG.
        if ((fetchList & LID_NOTIFICATION_FLAG) != 0) {
            fetchNotificationFlagInfo();
        }
    }

    /**
     * Waits for an exact match, so any missing bit keeps the screen open; for TO_ROOM, fetchStatus
     * is 8 after the room arrives (8 ≠ 24) and 24 after the plant, which lets it leave.
     */
    private void checkAndContinue() {
        DebugManager.printLog("checkAndContinue? " + fetchList + " ?= " + fetchStatus);
        if (fetchList == fetchStatus) {
            // Reset first, so a later pass starts counting from nothing.
            fetchStatus = 0;
            // exitType must not be null. NEW_START opens AvatarActivity with the target screen id,
            // and COME_BACK hands that id back to the caller as result RES_CODE_CHANGE_UI.
            switch (exitType) {
                case NEW_START:
                    Intent intent = new Intent(LoadingActivity.this, AvatarActivity.class);
                    intent.putExtra("ba_screen_id", destination.getId());
                    startActivity(intent);
                    break;
                case COME_BACK:
                    Intent data = new Intent();
                    data.putExtra("ba_screen_id", destination.getId());
                    setResult(PC_Variables.RES_CODE_CHANGE_UI, data);
                    break;
            }
            // Both exit types end this screen, with no transition animation.
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void handlePopupButtons(View button, int buttonId, Object dialog) {
        if (buttonId == PC_Variables.REQ_CODE_CRITICAL_LOADING_ERROR) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Returns the destination's screen id with RES_CODE_CHANGE_UI, the same result a
            // COME_BACK exit gives.
            if (buttonId == PC_Variables.REQ_CODE_PLANET_LOADING_ERROR) {
                Intent data = new Intent();
                data.putExtra("ba_screen_id", destination.getId());
                setResult(PC_Variables.RES_CODE_CHANGE_UI, data);
                finish();
                overridePendingTransition(0, 0);
            }
            // リトライ
            if (buttonId == PC_Variables.REQ_CODE_RETIRED_USER_COLONY_ERROR) {
                // Falls back to the own mid and runs startLoading again; fetchList keeps the bits
                // queued earlier.
                mid = mdirector.getMyMid();
                startLoading();
            } else if (buttonId == PC_Variables.REQ_CODE_RSC_DOWNLOAD_START) {
                // rscDownloader is only set on the init path, by doRscDownload.
                rscDownloader.startDownload();
            } else if (buttonId == RscDownloadUtil.RSC_DOWNLOAD_FAIL) {
                // The positive button reruns the download check; any other button closes the
                // screen.
                if (button.getId() == R.id.i_btn_positive) {
                    rscDownloader.chkRscDownload(false);
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                }
            } else {
                super.handlePopupButtons(button, buttonId, dialog);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // DoNothing
    }

    /**
     * Performs the same steps as a completed patch download in rscDownloadCompleteListener: clears
     * INIT, queues the own planet and notification flag, and reruns startLoading on the UI thread.
     */
    public void restart() {
        SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_MY_PLANET);
        if ((loadingType & LOADING_TYPE_INIT) != 0) {
            loadingType = loadingType ^ LOADING_TYPE_INIT;
        }
        fetchList = fetchList | LID_PLANET_MINE;
        fetchList = fetchList | LID_NOTIFICATION_FLAG;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startLoading();
            }
        });
    }
    /**
     * Takes ownership of the shared downloader, binds it to this screen's progress views and
     * completion listener, and passes the original init mode. chkRscDownload(false) starts the
     * check; loading resumes through rscDownloadCompleteListener or through the dialog codes in
     * handlePopupButtons.
     */
    private void doRscDownload() {
        DebugManager.printLog("------------- LoadingActivity doRscDownload -------------");

        rscDownloader = RscDownloadUtil.getOwnership(this);
        rscDownloader.setContext(this);
        rscDownloader.setProgressView(i_oth_loading_progress, i_txt_loading_progress,
                findViewById(R.id.i_lay_rscdownload),
                findViewById(R.id.i_lay_progress)
        );
        rscDownloader.setAvatarLayerStateListener(rscDownloadCompleteListener);
        rscDownloader.setForeground();
        rscDownloader.setIsInit(isInitMode);
        doRscDownloadFlg = true;
        rscDownloader.chkRscDownload(false);
    }

    /**
     * Sizes views as fractions of the screen width; on a 640 px wide screen the background is 640
     * × 1.775 = 1136 px tall, the download panel 552 × 221 px, the progress bar 512 × 38 px and
     * the rocket icon 48 × 44 px.
     */
    private void fitLayout() {

        int x_px = PC_Variables.getDisplayMetrics(LoadingActivity.this).screenWidth;
        FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_background);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
        fllp.height = (int) (x_px * 1.775);
        fllp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        fl.setLayoutParams(fllp);

        FrameLayout fl1 = (FrameLayout) findViewById(R.id.i_lay_downloader);
        FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) fl1.getLayoutParams();
        fllp1.width = (int) (x_px * 0.8625);
        fllp1.height = (int) (x_px * 0.3468);
        final int footHeight = (int)(x_px * 1.795d);
        // Half of the gap between 1.795 × width and the screen height; on a 640 × 1136 screen this
        // is (1148 − 1136) / 2 = 6 px, and it turns negative on screens taller than that ratio.
        final int footMargin = (footHeight - PC_Variables.getDisplayMetrics(null).screenHeight) / 2;
        fllp1.setMargins(0, 0, 0, footMargin);
        fl1.setLayoutParams(fllp1);

        BubbleProgressBar2 bar =(BubbleProgressBar2)findViewById(R.id.i_oth_loading_progress);
        FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams) bar.getLayoutParams();
        fllp2.width = (int) (x_px * 0.8);
        fllp2.height = (int) (x_px * 0.06);
        bar.setLayoutParams(fllp2);
        // The bar is also given its pixel width directly, matching the layout width just set.
        bar.setBarWidth(fllp2.width);

        TextView tv = (TextView) findViewById(R.id.i_txt_down_message);
        // Text size in pixels is FONT_RATE × width: 640 × 0.039 = 24.96, truncated to 24 px; the
        // 1.1× labels below get 27 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int) (x_px * FONT_RATE * 1));
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp.setMargins(0, 0, 0, (int) (x_px * 0.05));
        tv.setLayoutParams(lllp);

        TextView tv1 = (TextView) findViewById(R.id.i_txt_loading_progress);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int) (x_px * FONT_RATE * 1.1));
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) tv1.getLayoutParams();
        lllp1.setMargins(0, 0, 0, (int) (x_px * 0.05));
        tv1.setLayoutParams(lllp1);

        TextView tv2 = (TextView) findViewById(R.id.i_txt_load_message);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX,  (int) (x_px * FONT_RATE * 1.1));
        LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams) tv2.getLayoutParams();
        lllp2.setMargins(0, (int) (x_px * 0.069), 0, 0);
        tv2.setLayoutParams(lllp2);

        ImageView iv = (ImageView)findViewById(R.id.i_img_rocket);
        FrameLayout.LayoutParams fllp3 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp3.width =  (int) (x_px * 0.075);
        fllp3.height = (int) (x_px * 0.0688);
        iv.setLayoutParams(fllp3);

    }

    /**
     * Maps each destination to the screen id handed on when loading ends; the four planet variants
     * share the PLANET screen and differ only in which planet startLoading fetches.
     */
    public enum LOAD_DESTINATION {
        TO_PLANET(PC_Variables.ScreenId.PLANET),
        TO_PLANET_MINE(PC_Variables.ScreenId.PLANET),
        TO_PLANET_RANDOM(PC_Variables.ScreenId.PLANET),
        TO_PLANET_HELPER(PC_Variables.ScreenId.PLANET),
        TO_ROOM(PC_Variables.ScreenId.ROOM),
        TO_TUTORIAL(PC_Variables.ScreenId.TUTORIAL),
        TO_INTRO(PC_Variables.ScreenId.INTRO);

        private final PC_Variables.ScreenId sid;

        LOAD_DESTINATION(PC_Variables.ScreenId sid) {
            this.sid = sid;
        }

        public PC_Variables.ScreenId getId() {
            return sid;
        }
    }

    /**
     * How checkAndContinue leaves: NEW_START opens a new screen, and COME_BACK returns a result to
     * the screen that started this one.
     */
    public enum EXIT_TYPE {
        NEW_START,
        COME_BACK,
    }

    /**
     * Fraction of the screen width used as the base text size in fitLayout.
     */
    public static final double FONT_RATE = 0.039;
}

/*
 * Fetches the list of resource archives the server says are still missing, then downloads and
 * unpacks them through RemoteZipfileDecompressor while showing progress and result dialogs. A
 * single shared instance is handed out with a recorded owner, and it is dropped once a run ends
 * with no owner or the owner stops it. Progress and dialogs go through whichever View is current:
 * a NormalView bound to an Activity in the foreground, or a NullView that discards everything in
 * the background. Decompressor callbacks become Handler messages on the main looper, where the
 * download and unzip shares are combined into one percentage.
 */
package jp.elbeza.minime.utility;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.minime.service.startup.DownloadListM;
import jp.elbeza.minime.service.startup.StartUpThread;
import jp.elbeza.minime.view.BubbleProgressBar2;

/*
    purpose:    リソースファイルのダウンロード。
*/
public class RscDownloadUtil
{
    /**
     * Log tag for every DebugManager.printLog call in this class and its nested views.
     */
    static final String TAG = "RscDownload";

    // ================================================================================
    // Constructors
    public RscDownloadUtil()
    {
        // Field initializers have already created both views, so this selects the foreground view;
        // with no list or decompressor yet, it shows nothing.
        setForeground();
        // The temporary and final resource directories are created up front, so the decompressor
        // can assume both exist.
        createDirIfNotExists(FileUtil.getDownloadRscTmpDir());
        createDirIfNotExists(FileUtil.getDownloadRscDir());
    }

    /**
     * Lazily creates the shared instance and records the caller as owner, silently replacing any
     * earlier owner. The same object must later be passed to freeOwnership or stopDownload,
     * because both compare by reference.
     */
    public static RscDownloadUtil getOwnership(Object ownership)
    {
        if (_instance==null)
        {
            _instance = new RscDownloadUtil();
        }
        // Set on every call, not only when the instance is created, so the last caller becomes the
        // owner.
        _ownership = ownership;
        return _instance;
    }

    /**
     * 所有権を解放する。
     * 現在の所有者以外が呼んだ場合はIllegalArgumentExceptionを投げる。
     * @param ownership 所有者
     */
    public static void freeOwnership(Object ownership)
    {
        // Reference comparison, so only the exact object given to getOwnership can clear
        // ownership.
        if (_ownership!=ownership) throw new IllegalArgumentException();
        _ownership = null;
    }
    /**
     * Forgets the shared instance and its owner, so the next getOwnership builds a fresh one with
     * an empty list and a new handler. Any reference a caller still holds keeps pointing at the
     * old object.
     */
    private static void release()
    {
        DebugManager.printLog(TAG, "release");
        _instance = null;
        _ownership = null;
    }

    // ================================================================================
    // Public functions
    /**
     * ダウンロードを開始できるか
     *
     * @return ダウンロード中でなければtrue
     */
    public boolean canStartDownloading()
    {
        return !isDownloading;
    }

    // ================================================================================
    // Construction functions
    private void createDirIfNotExists(String path)
    {
        File tmpDir = new File(path);
        if (!tmpDir.exists() || !tmpDir.isDirectory())
        {
            tmpDir.mkdirs();
        }
    }

    /**
     * Switches output to the silent view before checking, and passes false so a pending list
     * starts downloading at once instead of waiting on a start dialog.
     */
    public void beginBackgroundProcess()
    {
        setBackground();
        chkRscDownload(false);
    }
    /**
     * Called from the constructor and when returning to the foreground. It reshows the progress
     * area only if a list is pending and tells a running decompressor to leave background mode.
     */
    public void setForeground()
    {
        _view = _foregroundView;
        // With no pending list the progress view is left as it is, so nothing appears when there
        // is nothing to download.
        if (downloadList!=null && downloadList.size()>0)
        {
            _view.setVisible(true);
        }
        if (rzd!=null)
        {
            rzd.setBackground(false);
        }
    }

    /**
     * Hides the foreground progress view before swapping, because once NullView is current nothing
     * else would hide it.
     */
    public void setBackground()
    {
        _foregroundView.setVisible(false);
        _view = _backgroundView;
        if (rzd!=null)
        {
            rzd.setBackground(true);
        }
    }
    // foreground用のインターフェース
    public void setContext(Activity context)
    {
        _foregroundView.setContext(context);
    }
    /**
     * Stores the progress widgets in the foreground view and hides the downloader area;
     * ProgressHandler makes it visible again on the first progress message.
     */
    public void setProgressView(BubbleProgressBar2 bar, TextView txt, android.view.View downloader, android.view.View centerProgress)
    {
        _foregroundView.setProgressView(bar, txt, downloader, centerProgress);
        downloader.setVisibility(android.view.View.INVISIBLE);
    }

    // ================================================================================
    // Public inner data types
    public static final int RSC_DOWNLOAD_CODE_BASE = 50000;
    /**
     * Request code for the failure dialog, 50000 + 1 = 50001, so the Activity can identify the
     * answer to that dialog.
     */
    public static final int RSC_DOWNLOAD_FAIL = RSC_DOWNLOAD_CODE_BASE+1;

    public static final double FONT_RATE = 0.039;
    // ================================================================================
    // Listener definitions
    public interface RscDownloadCompleteListener
    {
        /**
         * Receives the same success flag passed to finishDownload(boolean, REASON), after any
         * dialog has been requested.
         */
        void finishDownload(boolean isSuccess);
    }

    // 何もしない
    public void setIsInit(boolean isInit)
    {
    }

    /**
     * Holds a single completion callback; a later registration replaces the earlier one.
     */
    private RscDownloadCompleteListener rscDownloadCompleteListener = null;

    /**
     * Despite its name, registers the listener told about each finished resource download.
     */
    public void setAvatarLayerStateListener(RscDownloadCompleteListener listener)
    {
        rscDownloadCompleteListener = listener;
    }

    // ================================================================================
    // Inner data types
    /**
     * ダウンロード&解凍処理の進捗と、ダイアログ、メッセージ表示するための処理委譲をするインターフェース
     */
    public interface View
    {
        void setContext(Activity context);
        Activity getContext();
        void setProgressView(BubbleProgressBar2 bar, TextView txt, android.view.View view, android.view.View centerProgress);
        void showDialogStartDownload();
        void showDialogFinishDownload();
        void showDialogFailedDownload();
        void setProgress(float percent);
        void setVisible(boolean visible);
        void showToastNotEnoughDiskAndAppClose();
        void showToastNotAvailableDiskAndAppClose();
    }
    /**
     * Used as the background view, so progress and dialogs while running without a screen are
     * silently dropped and getContext returns null.
     */
    public static class NullView implements View
    {
        @Override
        public void setContext(Activity context){}
        @Override
        public Activity getContext(){ return null;}
        @Override
        public void setProgressView(BubbleProgressBar2 bar, TextView txt, android.view.View view, android.view.View centerProgress){}
        @Override
        public void showDialogStartDownload(){}
        @Override
        public void showDialogFinishDownload(){}
        @Override
        public void showDialogFailedDownload(){}
        @Override
        public void setProgress(float percent){}
        @Override
        public void setVisible(boolean visible){}
        @Override
        public void showToastNotEnoughDiskAndAppClose(){}
        @Override
        public void showToastNotAvailableDiskAndAppClose(){}
    }
    /**
     * Foreground view that draws into an Activity supplied through setContext and widgets supplied
     * through setProgressView. Every method does nothing while the Activity is missing or
     * finishing.
     */
    public static class NormalView implements View
    {
        private Activity _activity;
        private BubbleProgressBar2 _bar;
        private TextView _textView;
        private android.view.View _view;
        private ImageView iv_rocket;
        private FrameLayout.LayoutParams fllp_rocket;
        public NormalView(){}
        @Override
        public void setContext(Activity context)
        {
            _activity = context;
        }
        @Override
        public Activity getContext()
        {
            return _activity;
        }
        @Override
        public void setProgressView(BubbleProgressBar2 bar, TextView txt, android.view.View view, android.view.View centerProgress)
        {
            _bar = bar;
            _textView = txt;
            _view = view;
            // The passed view must contain an ImageView with id i_img_rocket whose layout params
            // are FrameLayout params, or the cast fails; the rocket is moved in setProgress.
            iv_rocket = (ImageView)_view.findViewById(R.id.i_img_rocket);
            fllp_rocket = (FrameLayout.LayoutParams)iv_rocket.getLayoutParams();
        }
        @Override
        public void showDialogStartDownload()
        {
            // Checked before posting, and again inside the Runnable, because the posted work may
            // run after the Activity has started finishing.
            if (_activity==null || _activity.isFinishing())
            {
                return;
            }

            _activity.runOnUiThread(new Runnable() 
            {
                @Override
                public void run()
                {
                    if (_activity==null || _activity.isFinishing())
                        return;
                    DebugManager.printLog(TAG, "showDialogStartDownload");
                    if (!_activity.isFinishing())
                    {
                        // A non-cancelable notice whose answer comes back with
                        // REQ_CODE_RSC_DOWNLOAD_START.
                        _activity.showDialog(
                            AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE,
                            NotificationDialog.makeBundle(
                                _activity.getString(R.string.m_rsc_download),
                                _activity.getString(R.string.m_rsc_download_start),
                                1,
                                PC_Variables.REQ_CODE_RSC_DOWNLOAD_START)
                            );
                    }

                }
            });
        }
        @Override
        public void showDialogFinishDownload()
        {
            if (_activity==null || _activity.isFinishing())
            {
                return;
            }
            _activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    if (_activity==null || _activity.isFinishing())
                        return;
                    DebugManager.printLog(TAG, "showDialogFinishDownload");
                    // Completes the bar and rocket to 100 before the finish notice, since the last
                    // handler message may have stopped short of 100.
                    setProgress(100);
                    if (!_activity.isFinishing())
                    {
                        _activity.showDialog(
                            AbstractCommonDialog.DID_NOTIFICATION,
                            NotificationDialog.makeBundle(
                                _activity.getString(R.string.m_rsc_download),
                                _activity.getString(R.string.m_rsc_download_finish)
                            )
                        );
                    }
                }
            });
        }
        @Override
        public void showDialogFailedDownload()
        {
            if (_activity==null || _activity.isFinishing())
            {
                return;
            }
            _activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (_activity==null || _activity.isFinishing())
                        return;
                    DebugManager.printLog(TAG, "showDialogFailedDownload");
                    Bundle dialogBundle = NotificationDialog.makeBundle(
                        _activity.getString(R.string.l_network_error),
                        _activity.getString(R.string.m_rsc_download_fail),
                        2,
                        RSC_DOWNLOAD_FAIL
                    );
                    // Gives the non-cancelable failure dialog two labeled buttons, stop and do;
                    // the choice returns with request code RSC_DOWNLOAD_FAIL.
                    dialogBundle.putStringArray("buttonNames", new String[] { _activity.getString(R.string.l_stop), _activity.getString(R.string.l_do) });
                    if (!_activity.isFinishing())
                    {
                        _activity.showDialog(
                            AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE,
                            dialogBundle
                        );
                    }
                }
            });
        }
        @Override
        public void showToastNotEnoughDiskAndAppClose()
        {
            if (_activity==null || _activity.isFinishing())
            {
                return;
            }
            _activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (_activity==null || _activity.isFinishing())
                        return;
                    DebugManager.printLog(TAG, "showDialogNotEnoughDiskAndAppClose");
                    // Shows the reason, then sends the app-closing broadcast through
                    // LocalBroadcastManager so registered receivers can close, then finishes this
                    // Activity.
                    Toast.makeText(
                        _activity,
                        _activity.getString(R.string.l_disk_space_not_enough),
                        Toast.LENGTH_LONG ).show();
                    LocalBroadcastManager localBroadcastManager =
                        LocalBroadcastManager.getInstance(_activity);
                    localBroadcastManager.sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
                    _activity.finish();
                }
            });
        }
        @Override
        public void showToastNotAvailableDiskAndAppClose()
        {
            if (_activity==null || _activity.isFinishing())
            {
                return;
            }
            _activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (_activity==null || _activity.isFinishing())
                        return;
                    DebugManager.printLog(TAG, "showToastNotAvailableDisk");
                    // Same close sequence as the not-enough-space case, with a message saying the
                    // disk is unavailable.
                    Toast.makeText(
                        _activity,
                        _activity.getString(R.string.l_disk_not_available),
                        Toast.LENGTH_LONG ).show();
                    LocalBroadcastManager localBroadcastManager =
                        LocalBroadcastManager.getInstance(_activity);
                    localBroadcastManager.sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());
                    _activity.finish();
                }
            });
        }
        @Override
        public void setProgress(float percent)
        {
            // Skipped until setProgressView has supplied the text view; _bar, the rocket and its
            // params come from the same call.
            if (_activity==null || _activity.isFinishing() || _textView==null) return;
            _textView.setText(_activity.getString(R.string.f_loading_progress, percent));
            // Uses the integer part as a 0–100 bar value. For example, 12.34 gives pg 12.
            int pg = (int)percent;
            _bar.setProgress(pg);
            // The rocket travels across 75% of the screen width. For example, a 1080 px screen
            // gives 810 px, so pg 40 sets a left margin of 324 px.
            double DisplayWidth = PC_Variables.getDisplayMetrics(null).screenWidth * (0.75);
            int left = (int)(DisplayWidth * pg / 100.0);
            fllp_rocket.setMargins(left, 0, 0, 0);
            iv_rocket.setLayoutParams(fllp_rocket);
        }
        @Override
        public void setVisible(boolean visible)
        {
            if (_activity==null || _activity.isFinishing() || _view==null) return;
            _view.setVisibility(visible?android.view.View.VISIBLE:android.view.View.INVISIBLE);
        }
    }

    /**
     * ダウンロード・解凍の進捗をメインスレッドで表示に反映するハンドラ
     */
    private class ProgressHandler extends Handler
    {
        /**
         * Download and unzip each count for half of one file's share of the total.
         */
        public final static float RATIO_DOWNLOAD_FILE = 0.5f;
        public final static float RATIO_UNZIP_FILE = 0.5f;

        public final static int WHAT_DOWNLOAD_FILE = 10;
        public final static int WHAT_UNZIP_FILE = 11;
        public ProgressHandler(){super(Looper.getMainLooper());}

        private float processRatio = 1;
        private float downRatio_;
        private float finishRatio_;

        private int pr_finishedcnt = 0;
        private int pr_downloadcnt = 0;

        boolean firstflg = true;

        /**
         * 進捗率の初期化
         * @param maxCount ダウンロードファイルの最大数
         */
        public void setCount(int maxCount)
        {
            // Splits 100% evenly across files. With 4 files, processRatio is 0.25 and both
            // downRatio_ and finishRatio_ are 0.125; startDownload calls this only with a
            // non-empty list.
            processRatio = (float) (1.0 /maxCount);
            downRatio_ = processRatio * RATIO_DOWNLOAD_FILE;
            finishRatio_ = processRatio * RATIO_UNZIP_FILE;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Ignores messages once finishDownload or stopDownload has cleared the list, so late
            // progress cannot reopen the view.
            if (downloadList==null || downloadList.size()==0) return;
            _view.setVisible(true);
            if (msg.what==WHAT_DOWNLOAD_FILE)
            {
                pr_downloadcnt = msg.arg1;
                // Only the first download message sets the public isNowDownloading flag.
                if (firstflg)
                {
                    firstflg = false;
                    isNowDownloading = true;
                }
            }
            else if (msg.what==WHAT_UNZIP_FILE)
            {
                pr_finishedcnt = msg.arg1;
            }
            // Each arg1 is the decompressor rate times 100. With 4 files, a download value of 200
            // and an unzip value of 100 give 200*0.125 + 100*0.125 = 37.5.
            float progress = (pr_finishedcnt * finishRatio_ + pr_downloadcnt * downRatio_);
            // Clamped so the text, bar and rocket never go past 100.
            if(progress >= 100){
                progress = 100;
            }
            _view.setProgress(progress);
        }
    }

    // 前面用のViewと、画面を持たない背面用のView
    private View _foregroundView = new NormalView();
    private View _backgroundView = new NullView();

    /**
     * The view currently receiving progress and dialogs; it always points at one of the two fields
     * above.
     */
    private View _view;
    private static RscDownloadUtil _instance;
    /**
     * Compared by reference in freeOwnership and stopDownload; null means nobody owns the
     * instance, and finishDownload then releases it.
     */
    private static Object _ownership;
    /**
     * Pending list from the server. A non-empty list means work remains, and it stays set after a
     * canceled or non-fatal failed run so a later check can retry without fetching again.
     */
    private ArrayList<DownloadListM.DownloadInfo> downloadList;
    /**
     * Non-null only while a run is active; startDownload refuses to begin while it is set, and
     * finishDownload clears it.
     */
    private RemoteZipfileDecompressor rzd;       //ダウンロードして解凍する道具クラス
    private ProgressHandler progress = new ProgressHandler();

    /**
     * True from startDownload until finishDownload; canStartDownloading reports its inverse.
     */
    private boolean isDownloading;
    /**
     * Server resource path, fetched on the first start and reused by later runs on this instance.
     */
    private String _downloadUri;

    public boolean isNowDownloading = false;

    // ================================================================================
    // ダウンロードリスト取得で使用する変数の定義
    private int _downloadListTrialcnt = 0;          // ダウンロードリスト取得失敗時のトライアルカウンタ

    // ================================================================================
    // ================================================================================
    // 機能の定義実装
    /**
     * 端末に残されているリソースファイルに基づいて、
     * 追加でダウンロードが必要なリソースファイルの一覧をサーバから取得する。
     */
    public void chkRscDownload(final boolean showAlert)
    {
        // Decides among three paths: a run already active (only the alert may be reshown), a
        // cached list (alert or immediate start), or no list (ask the server).
        DebugManager.printLog(
                TAG,
                String.format(
                        Locale.getDefault(),
                        "######## chkRscDownload(%s) isDownloading=%s#",
                        showAlert,
                        isDownloading
                ));

        if (isDownloading)
        {
            if (showAlert)
            {
                _view.showDialogStartDownload();
            }
        }
        else if (downloadList != null && downloadList.size() > 0)
        {
            if (showAlert)
            {
                _view.showDialogStartDownload();
            }
            else
            {
                startDownload();
            }
        }
        else
        {
            // With no locator or no stored resource revision above zero, the pk_init_download flag
            // is saved; finishDownload removes it after success or a fatal error.
            if (CommonServiceLocator.getInstance() == null || CommonServiceLocator.getInstance().getRscId() <= 0)
            {
                ResourcesUtil.saveBoolPreference("pk_init_download", true);
            }

            // Runs the list request on its own thread; its callback either stores the list and
            // continues, finishes, or retries.
            StartUpThread rscT = new StartUpThread("/rpc/startup/etc/downloadlist");
            rscT.setCompleteListener(new PocketColonyCompleteListener()
            {
                @Override
                public void onCompleteAction(JsonResultModel result)
                {
                    PocketColonyDirector.getInstance().processCommonData(result);
                    // Incremented before the success check and reset on success, so it only grows
                    // across consecutive failures.
                    _downloadListTrialcnt++;
                    if (result.success)
                    {
                        _downloadListTrialcnt = 0;
                        DownloadListM downloadM = (DownloadListM) result.getResultData();              //結果のモデルを取得
                        // An empty list means nothing is missing, so the run ends as a success,
                        // without dialogs since downloadList stays empty.
                        if (downloadM != null && downloadM.downloadlist.size() > 0)
                        {
                            downloadList = downloadM.downloadlist;                               //ダウンロードリストセット

                            if (showAlert)
                            {
                                _view.showDialogStartDownload();                                //開始のアラート表示
                            }
                            else
                            {
                                startDownload();
                            }
                        }
                        else
                        {
                            finishDownload(true);
                        }
                    }
                    else
                    {
                        // Counter values 1 and 2 retry, and the third consecutive failure gives
                        // up, so at most three requests are made. Retries pass false, so no start
                        // alert follows a retry.
                        if (_downloadListTrialcnt < 3)
                        {
                            // 3回までリトライ
                            chkRscDownload(false);
                        }
                        else
                        {
                            _downloadListTrialcnt = 0;
                            // Reported as FORCE_CANCEL through the one-argument overload, which
                            // leaves the pk_init_download flag in place.
                            finishDownload(false);
                        }
                    }
                }
            });
            rscT.start();
        }
    }

    /**
     * ダウンロード開始
     */
    public void startDownload()
    {
        // Needs a non-empty list; with none, the run is reported as finished successfully.
        if (downloadList != null && downloadList.size() > 0)
        {
            // A second call while a run is active, or before the previous decompressor was
            // cleared, does nothing.
            if (!isDownloading && rzd == null)
            {
                isDownloading = true;                                                       //ダウンロード中フラグON
                // Sizes the progress shares by the number of archives before any progress message
                // can arrive.
                progress.setCount(downloadList.size());                                               //ProgressHandlerクラスの処理に初期パラメータをセット

                // サーバURLが未設定なら取得する
                if (_downloadUri == null)
                {
                    PocketColonyDirector dir = PocketColonyDirector.getInstance();
                    if (dir.getContext() == null)
                    {
                        // If the director has no context, the foreground view must already hold an
                        // Activity from setContext; its application context is used.
                        dir.setContext(_foregroundView.getContext().getApplicationContext());
                    }

                    // Fetched once and cached for later runs. If it is null, the method returns
                    // with isDownloading cleared again.
                    _downloadUri = dir.getServerResourcePath();
                    if (_downloadUri == null)
                    {
                        isDownloading = false;
                        return;
                    }
                }

                // Files go to the download directory and temporary directory created by the
                // constructor, fetched from the server path above.
                rzd = new RemoteZipfileDecompressor(             //ダウンロードクラスセット
                    FileUtil.getDownloadRscDir(),
                    FileUtil.getDownloadRscTmpDir(),
                    _downloadUri);
                for (DownloadListM.DownloadInfo rsc : downloadList)
                {
                    rzd.push(rsc);                                          //取得したリソースをRemoteZipfileDecompressorにセットしていく
                }
                rzd.setListener(new Listener_RemoteZipfileDecompressor());
                // The decompressor starts in the same mode as the current view; setForeground and
                // setBackground switch it later.
                if (_view==_foregroundView)
                {
                    rzd.setBackground(false);
                }
                else
                {
                    rzd.setBackground(true);
                }
                rzd.start();
            }
        }
        else
        {
            finishDownload(true);
        }
    }

    /**
     * ダウンロードストップ
     */
    public void stopDownload(Object stopper)
    {
        // Only the current owner can stop; the list is cleared first, so finishDownload shows no
        // dialog for this stop.
        DebugManager.printLog(TAG, "stopDownload");
        if (_ownership!=stopper) return;
        downloadList = null;
        if (rzd != null)
        {
            // A running decompressor is asked to cancel, and its finish callback is what reaches
            // finishDownload. With none running, the listener is told of the failure directly.
            rzd.requestCancel();
        }
        else
        {
            finishDownload(false);
        }
        // Drops the shared instance right away, so a later getOwnership returns a new one even
        // while the old run is still canceling.
        release();
    }

	/**
	 * 終了処理
	 */
	public void finishDownload(boolean isSuccess)
	{
		// Maps the flag to a reason. Failures become FORCE_CANCEL, so the pending list is kept and
		// a later chkRscDownload can start it again.
		if(isSuccess){
		   finishDownload(isSuccess, RemoteZipfileDecompressor.REASON.SUCCESS);
		}else{
		   finishDownload(isSuccess, RemoteZipfileDecompressor.REASON.FORCE_CANCEL);
		}
	}

    /**
     * 終了処理
     */
    public void finishDownload(boolean isSuccess, RemoteZipfileDecompressor.REASON reason)
    {
        // Dialogs appear only when a list was actually pending, so an empty server list or a stop
        // produces none.
        final boolean isOnArea = downloadList != null && downloadList.size() > 0;

        if (isOnArea)
        {
            if (isSuccess)
            {
                _view.showDialogFinishDownload();
            }
            else
            {
                _view.showDialogFailedDownload();
            }
        }
        // The completion callback always runs, whether the run succeeded, was canceled or failed.
        if (rscDownloadCompleteListener != null)
        {
            rscDownloadCompleteListener.finishDownload(isSuccess);
        }

        // Cleared before the next steps, so a listener that starts a new check is not blocked by
        // the finished run.
        isDownloading = false;
        rzd = null;

        if (!isSuccess && reason == RemoteZipfileDecompressor.REASON.FATAL_ERROR)
        {
            // A fatal failure resets the stored revision to 0, so the next check requests
            // resources as if none were installed.
            CommonServiceLocator.getInstance().setRscId(0);
        }

        // A success or fatal error discards the list and the pk_init_download flag. Any other
        // failure keeps both for a retry.
        if (isSuccess || reason == RemoteZipfileDecompressor.REASON.FATAL_ERROR)
        {
            downloadList = null;
            if (ResourcesUtil.isContainPreference("pk_init_download"))
            {
                ResourcesUtil.removePreference("pk_init_download");
            }
        }
        // When no owner holds the instance, it is released once the run ends.
        if (_ownership==null) release();
    }

    // ================================================================================
    // リソースダウンロードのリスナクラス
    class Listener_RemoteZipfileDecompressor implements RemoteZipfileDecompressor.Listener
    {
        @Override
        public boolean checkDiskspaceOk(
            final long compressedSizeInByte)   // ファイルのサイズ
        {
            // Requires free space of twice the archive size; for example, a 30,000,000-byte
            // archive needs 60,000,000 bytes free. Otherwise the app is closed and false is
            // returned.
            if (FileUtil.isEnoughDiskSpaceOfDownloadRscDir(2 * compressedSizeInByte))
            {
                return true;
            }
            else
            {
                _view.showToastNotEnoughDiskAndAppClose();
                return false;
            }
        }

        @Override
        public void oneFileDownloaded(
            DownloadListM.DownloadInfo fileInfo,      // ファイル情報
            int downloadedCount)        // ダウンロードしたファイルの数
        {
            // Do nothing
        }

        @Override
        public void oneFileComplete(
            DownloadListM.DownloadInfo fileInfo,      // ファイル情報
            int downloadedCount)        // ダウンロードしたファイルの数
        {
            // 完了したリソースのリビジョンを保存する
            CommonServiceLocator.getInstance().setRscId(fileInfo.svnno);
        }

        @Override
        public void finish(
            boolean isSuccess,
            RemoteZipfileDecompressor.REASON reason)
        {
            // Passes the decompressor's own reason on, so FATAL_ERROR can reset the revision and
            // discard the list.
            finishDownload(isSuccess, reason);
        }

        @Override
        public void progressDownload(
            float rate)
        {
            // Scales to an int for the Message argument; for example, 0.375 becomes 37, since the
            // cast truncates.
            int _100timesInt = (int)(rate*100);
            proceedProgressByFileDownloaded(_100timesInt);
        }

        @Override
        public void progressDecompress(
            float rate)
        {
            int _100timesInt = (int)(rate*100);
            proceedProgressByUncompressed(_100timesInt);
        }
    }

    private void proceedProgressByFileDownloaded(int _100TimesCount)
    {
        // Posted to the main-looper handler, which stores the value as the download count and
        // recomputes the total.
        Message msg = progress.obtainMessage(ProgressHandler.WHAT_DOWNLOAD_FILE, _100TimesCount, 0);
        progress.sendMessage(msg);
    }

    private void proceedProgressByUncompressed(int _100TimesCount)
    {
        // Same path as downloads, but stored as the unzip count.
        Message msg = progress.obtainMessage(ProgressHandler.WHAT_UNZIP_FILE, _100TimesCount, 0);
        progress.sendMessage(msg);
    }
}

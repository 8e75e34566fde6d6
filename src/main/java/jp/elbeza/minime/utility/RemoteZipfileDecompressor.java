/*
 * Downloads a queue of ZIP archives over HTTP and extracts each into a resource directory, using
 * two worker threads that form a pipeline: one fetches files into a temp directory in queue order,
 * the other unpacks each fetched file in the same order. Both threads share the _files queue,
 * whose per-entry downloadCompleted and finished flags record progress, and they sleep on its
 * monitor until the main thread wakes them. Workers never call the listener's progress or
 * completion callbacks directly; they post messages to a handler on the main looper, which updates
 * progress, counts results and calls cancel to end the run.
 */
package jp.elbeza.minime.utility;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.service.startup.DownloadListM;
import jp.elbeza.minime.service.startup.DownloadListM.DownloadInfo;

/**
 * ZIPファイルをダウンロードして解凍する
 */
public class RemoteZipfileDecompressor {

    /**
     * Shared no-op listener, used before setListener and swapped back in by cancel, so messages
     * from workers still running after the end reach no caller.
     */
    private static final NullListener NULLLISTENER = new NullListener();
    private Thread _httpGetThread;
    private Thread _decompressThread;
    private HttpGetTask _httpGetTask;
    private DecompressTask _decompressTask;
    /**
     * Set by cancel, and by checkDiskspaceOk when the listener refuses the space.
     */
    private REASON _reason = REASON.NONE; // cancelの理由
    /**
     * Ordered work list shared by both workers; its monitor guards the wait scans and the counters
     * and carries the wake-ups. Entries are only added, never removed, so its size is the total
     * file count.
     */
    private Queue<DownloadInfo> _files = new ConcurrentLinkedQueue<>();
    /**
     * Set once by cancel; both worker loops check it before each file and leave when it is true.
     */
    private AtomicBoolean _cancel = new AtomicBoolean(false);
    private Listener _listener = NULLLISTENER;
    /**
     * Stored so that start can apply it to threads created later.
     */
    private boolean _isBackground = false;

    /**
     * Both task objects are built here, but no thread exists until start. The directories are
     * created up front because a download attempt fails with FATAL_ERROR when the temp directory
     * is missing.
     */
    public RemoteZipfileDecompressor(String rscDir, String rscTmpDir, String downloadUri) {
        _httpGetTask = new HttpGetTask(rscTmpDir, downloadUri, rscDir);
        _decompressTask = new DecompressTask(rscTmpDir, rscDir);
        createDirIfNotExists(rscTmpDir);
        createDirIfNotExists(rscDir);
    }

    /**
     * Entries are handled in the order pushed, and completion is judged against the queue size at
     * the moment a file finishes extracting.
     */
    public void push(DownloadInfo fileInfo) {
        _files.add(fileInfo);
    }

    /**
     * Set it before start to receive the initial zero progress; cancel replaces it with the null
     * listener.
     */
    public void setListener(Listener l) {
        _listener = l;
    }

    /**
     * Before start both threads are null, so only the flag is stored; after start the new priority
     * goes to both threads at once.
     */
    public void setBackground(boolean isBackground) {
        _isBackground = isBackground;

        if (_httpGetThread == null || _decompressThread == null) {
            return;
        }

        int priority = (_isBackground) ? BACKGROUND_PRIORITY : FOREGROUND_PRIORITY;
        _httpGetThread.setPriority(priority);
        _decompressThread.setPriority(priority);
    }

    /**
     * Counts entries whose extraction succeeded, under the same monitor the workers use for their
     * scans.
     */
    private int countFinishedFiles() {
        synchronized (_files) {
            int finishedFiles = 0;
            Iterator<DownloadInfo> iterator = _files.iterator();
            while (iterator.hasNext()) {
                DownloadInfo di = iterator.next();
                if (di.finished.get()) {
                    ++finishedFiles;
                }
            }

            return finishedFiles;
        }
    }

    /**
     * Counts entries fully downloaded; a failed extraction clears the flag again, so this count
     * can drop.
     */
    private int countDownloadedFiles() {
        synchronized (_files) {
            int downloadedFiles = 0;
            Iterator<DownloadInfo> iterator = _files.iterator();
            while (iterator.hasNext()) {
                DownloadInfo fileInfo = iterator.next();
                if (fileInfo.downloadCompleted.get()) {
                    ++downloadedFiles;
                }
            }

            return downloadedFiles;
        }
    }

    /**
     * Creates both worker threads, applies the stored priority before they run, then starts them.
     * The two zero-progress calls make the listener show the counts of entries already done.
     */
    public void start() {
        _httpGetThread = new Thread(_httpGetTask, "rscdown-HttpGetTask");
        _decompressThread = new Thread(_decompressTask, "rscdown-DecompressTask");

        setBackground(_isBackground);

        _httpGetThread.start();
        _decompressThread.start();

        // UI初期化
        progressDownload(0);
        progressDecompress(0);
    }

    /**
     * True from start until cancel clears both thread fields; it does not track whether the
     * threads have actually exited.
     */
    public boolean isRunning() {
        return _httpGetThread != null || _decompressThread != null;
    }

    /**
     * Ends the run with FORCE_CANCEL unless it has already ended; a worker in the middle of a
     * transfer or extraction finishes that step before it sees the flag.
     */
    public void requestCancel() {
        cancel(REASON.FORCE_CANCEL);
    }

    //---------------------------------------------------------------------------------------------
    //-----------------------------------------
    //private
    //-----------------------------------------
    //---------------------------------------------------------------------------------------------
    private static final int BACKGROUND_PRIORITY = 1;
    /**
     * Background workers run at priority 1, the lowest Java thread priority; foreground uses the
     * normal priority.
     */
    private static final int FOREGROUND_PRIORITY = Thread.NORM_PRIORITY;

    //---------------
    // HttpでのGet処理
    //---------------
    @SuppressLint("HandlerLeak")
    class HttpGetTask implements Runnable {
        private String _downloadDir;
        private String _downloadUri;
        /**
         * Read buffer reused for every transfer; only the download thread touches it.
         */
        private byte[] _tempBuf = new byte[8192];

        private AtomicBoolean _started = new AtomicBoolean(false);

        /**
         * コンストラクタ
         *
         * @param downloadDir  ファイルダウンロード先のディレクトリ
         * @param downloadUri  ダウンロード先URI
         * @param extractDir   zip解凍先のディレクトリ
         */
        public HttpGetTask(String downloadDir, String downloadUri, String extractDir) {
            _downloadDir = downloadDir;
            _downloadUri = downloadUri;
        }

        /**
         * Takes the first undownloaded entry, tries get up to RETRY_COUNT times with a 5 s pause
         * after each retryable failure, then marks the entry downloaded and posts
         * MSG_COMPLETE_DOWNLOAD. It moves straight on to the next entry, so downloading runs ahead
         * of extraction.
         */
        @Override
        public void run() {
            DownloadInfo fi;
            try {
                _started.set(true);
                while (!isCancel()) {
                    // Null means every entry was downloaded and the thread slept on the monitor;
                    // the loop rechecks the cancel flag and rescans.
                    fi = waitUntilShouldDownloadFile();
                    if (fi == null) {
                        // 待機から起こされたので再確認する
                        continue;
                    }

                    // Cancellation can arrive during the wait or between the scan and here.
                    if (isCancel()) {
                        // キャンセルした
                        break;
                    }

                    REASON ret = REASON.NONE;
                    int retry = 0;
                    // SUCCESS, DISK_SPACE_NOT_ENOUGH and FATAL_ERROR stop the retries; any other
                    // reason (HTTP status, I/O error, bad URL, unknown) is tried again, for at
                    // most 3 attempts in all.
                    for (retry = 0; retry < RemoteZipfileDecompressor.RETRY_COUNT; ++retry) {
                        ret = get(fi, retry);
                        if (ret == REASON.SUCCESS
                                || ret == REASON.DISK_SPACE_NOT_ENOUGH
                                || ret == REASON.FATAL_ERROR) {
                            break;
                        }
                        Thread.sleep(5000); // リトライ待ち
                    }

                    // A final failure posts MSG_CANCEL with its reason and ends this thread; the
                    // main thread then ends the whole run.
                    if (ret != REASON.SUCCESS) {
                        // HTTPアクセス関係のエラーは必ず通知する
                        sendToMainThread(MSG_CANCEL, 0, 0, ret);
                        return;
                    }

                    // ダウンロード完了時の処理
                    fi.downloadCompleted.set(true);
                    // The flag is set before posting so the decompress worker sees the entry on
                    // its next scan; the main thread's notifyAll wakes it if it is already
                    // waiting.
                    sendToMainThread(MSG_COMPLETE_DOWNLOAD, 0, 0, fi);
                }
            } catch (Exception e) { // 例外が発生してしまった場合は処理を終了する
                // Any exception, an interrupt during the wait or the retry sleep included, ends
                // this thread without posting a message.
                e.printStackTrace();
            }
        }

        private boolean existsDirectory(String path) {
            File tmpDir = new File(path);
            return tmpDir.exists() && tmpDir.isDirectory();
        }

        /**
         * Makes one download attempt and returns its outcome instead of throwing. The URL joins
         * base, uripath, clientversion and filename with slashes: base B, uripath a, version 3,
         * filename r.zip gives B/a/3/r.zip.
         */
        private REASON get(DownloadInfo fi, int retry) {
            URL url;
            HttpURLConnection urlCon = null;
            InputStream bis = null;
            BufferedOutputStream out = null; // to local disk
            REASON ret = REASON.UNKNOWN_ERROR;

            try {
                String urlStr =  _downloadUri + "/" + fi.uripath + "/" + fi.clientversion + "/" + fi.filename;
                // Plain concatenation, so the download directory string must end with a separator
                // for the file to land inside it.
                String zipFileName = _downloadDir + fi.filename;

                if (!existsDirectory(_downloadDir)) {
                    return REASON.FATAL_ERROR;
                }

                // The local file is opened, truncating any existing file of that name, before the
                // connection is made, so a failed attempt leaves a partial or empty file.
                out = new BufferedOutputStream(new FileOutputStream(zipFileName), 8192);

                //-------------------------------
                // URLからのダウンロード処理
                //-------------------------------
                url = new URL(urlStr);
                urlCon = (HttpURLConnection)url.openConnection();
                urlCon.setRequestMethod("GET");
                // Asks for an unencoded body so the bytes read are the archive itself and the
                // length header counts those bytes.
                urlCon.setRequestProperty("Accept-Encoding", "identity");
                // Both timeouts are 30 s.
                urlCon.setReadTimeout(READ_TIMEOUT_MSEC);
                urlCon.setConnectTimeout(CONNECT_TIMEOUT_MSEC);
                urlCon.connect();

                // Any status other than 200 counts as SERVER_ACCESS_ERROR, which is retried.
                if (HttpURLConnection.HTTP_OK != urlCon.getResponseCode()) {
                    DebugManager.printError(String.format(Locale.getDefault(), "-- ResponseError(%d) (%s)", urlCon.getResponseCode(), urlStr));
                    ret = REASON.SERVER_ACCESS_ERROR;
                    return ret;
                }

                // getContentLength returns -1 when the server sends no length; the value goes as
                // is to the listener's space check.
                final long contentSize = urlCon.getContentLength();

                // The listener decides; a refusal also records DISK_SPACE_NOT_ENOUGH in _reason
                // and is not retried.
                if(!checkDiskspaceOk(contentSize)) {
                    ret = REASON.DISK_SPACE_NOT_ENOUGH;
                    return ret;
                }

                bis = urlCon.getInputStream();

                int size;
                int totalSize = 0;

                long startTime = System.currentTimeMillis();
                long  prevNotifyTime = startTime;
                for (;;) {
                    size = bis.read(_tempBuf);
                    if (size == -1) {
                        break;
                    }
                    totalSize += size;
                    out.write(_tempBuf, 0, size);

                    long curTime = System.currentTimeMillis();
                    // Progress goes out at most once per 300 ms. Example: 2,000,000 of 8,000,000
                    // bytes read gives 0.25, which the main thread adds to the downloaded count.
                    if (curTime - prevNotifyTime >= RemoteZipfileDecompressor.NOTIFY_ELAPSE) {
                        double progress = (double) totalSize / contentSize;
                        sendToMainThread(RemoteZipfileDecompressor.MSG_UPDATE_DOWNLOAD_PROGRESS, 0, 0, progress);
                        prevNotifyTime = curTime;
                    }
                }
                out.flush();
                // Closed here so every byte reaches the file before SUCCESS is returned.
                out.close();
                long time = System.currentTimeMillis() - startTime;

                ret = REASON.SUCCESS;
                return ret;
            } catch (MalformedURLException mue) {
                mue.printStackTrace();
                ret = REASON.INVALID_DOWNLOAD_INFO;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // Connection and read failures, timeouts included, map to NEED_HIGH_SPEED_NETWORK
                // and are retried.
                ret = REASON.NEED_HIGH_SPEED_NETWORK;
            } catch (Exception e) {
                e.printStackTrace();
                ret = REASON.UNKNOWN_ERROR;
            } finally {
                // Each close failure is ignored so the other stream still gets closed and the
                // computed reason is returned.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignore) {
                    }
                }

                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException ignore) {
                    }
                }
            }

            return ret;
        }
    }

    //---------------
    // 解凍処理
    //---------------
    class DecompressTask implements Runnable {
        private byte[] _tempBuf = new byte[8192];
        long elapseTime = System.currentTimeMillis();

        private String _rscTmpDir;
        private String _rscDir;

        public DecompressTask(
                String rscTmpDir,
                String rscDir) {

            _rscTmpDir = rscTmpDir;
            _rscDir = rscDir;
        }

        /**
         * Takes downloaded entries strictly in queue order and extracts each from the temp
         * directory. On failure downloadCompleted is cleared and finished stays false; FATAL_ERROR
         * ends the run at once, while other failures are posted as an unsuccessful
         * MSG_COMPLETE_DECOMPRESS, after which the main thread cancels with UNZIP_ERROR.
         */
        @Override
        public void run() {
            try {
                while (!isCancel()) {
                    DownloadInfo fi = waitUntilAbleGetDownloadedFile();
                    if (fi != null) {
                        REASON r = decompress2(_rscTmpDir + fi.filename);
                        boolean ret = (r == REASON.SUCCESS);
                        fi.finished.set(ret);
                        if (!ret) {
                            fi.downloadCompleted.set(false);
                            if (r == REASON.FATAL_ERROR) {
                                sendToMainThread(MSG_CANCEL, 0, 0, r);
                                return;
                            }
                        }
                        sendToMainThread(MSG_COMPLETE_DECOMPRESS, ret ? 1 : 0, 0, fi);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting ends this thread without posting a message.
                e.printStackTrace();
            }
        }

        /**
         * zipファイルを解凍します。
         *
         * @param zipfile ZIPファイルパス
         * @return REASON.SUCCESS:成功、それ以外:失敗
         */
        private REASON decompress2(String zipfile) {

            FileOutputStream out = null;
            ZipFile zip = null;
            REASON ret = REASON.UNKNOWN_ERROR;

            // With OPEN_DELETE the archive file is deleted from the temp directory once it has
            // been opened, whether extraction then succeeds or not, so a retry needs a new
            // download.
            try {
                // 読み込み後にZIPファイルを削除する
                zip = new ZipFile(new File(zipfile), ZipFile.OPEN_READ | ZipFile.OPEN_DELETE);

                // Entry count, used as the progress denominator.
                int maxEntryCount = zip.size();

                int cnt = 0;
                long startTime = System.currentTimeMillis();
                long curTime = startTime;
                long prevNotifyTime = startTime;

                // The canonical form resolves '..' and symbolic links, giving the reference path
                // every entry destination is compared with.
                String baseDir = new File(_rscDir).getCanonicalPath();

                Enumeration<? extends ZipEntry> entries = zip.entries();
                while(entries.hasMoreElements()){
                    ZipEntry ze = entries.nextElement();
                    String zeName = ze.getName();
                    String destFileName = _rscDir + "/" + zeName;
                    File f = new File(destFileName);
                    // An entry whose name resolves outside the resource directory, such as '../x',
                    // aborts the archive with UNKNOWN_ERROR; files already written stay.
                    if (!isInsideDir(baseDir, f)) {
                        throw new IOException("Zip entry outside of target directory: " + zeName);
                    }

                    if (!ze.isDirectory()) {
                        // Parents are created here because an archive need not list a directory
                        // entry before the files inside it.
                        if (!f.getParentFile().exists()) {
                            f.getParentFile().mkdirs();
                        }
                        // An existing file of the same name is overwritten.
                        out = new FileOutputStream(destFileName);

                        InputStream is = zip.getInputStream(ze);
                        int count;
                        while ((count = is.read(_tempBuf)) != -1) {
                            out.write(_tempBuf, 0, count);
                        }
                        out.flush();
                        out.close();
                        is.close();
                    } else {
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                    }

                    // Directory entries count toward progress too. Example: after 30 of 120
                    // entries, progress is 0.25.
                    ++cnt;

                    curTime = System.currentTimeMillis();
                    if (curTime - prevNotifyTime >= NOTIFY_ELAPSE) {
                        double progress = (double) cnt / maxEntryCount;
                        sendToMainThread(MSG_UPDATE_DECOMPRESS_PROGRESS, 0, 0, progress);
                        prevNotifyTime = curTime;
                    }
                }

                curTime = System.currentTimeMillis();
                long time = curTime - startTime;
                ret = REASON.SUCCESS;
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
                DebugManager.printLog("## FAILED UNCOMPRESS: NOT FOUND:" + zipfile);
                // A FileNotFoundException, from a missing archive or a destination that cannot be
                // opened, is FATAL_ERROR and stops the run at once.
                ret = REASON.FATAL_ERROR;
            } catch (Exception e) {
                e.printStackTrace();
                DebugManager.printLog("## FAILED UNCOMPRESS: " + zipfile);
                ret = REASON.UNKNOWN_ERROR;
            } finally {
                // Close failures are ignored so the computed reason is returned.
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }

            }
            return ret;
        }

        /**
         * Accepts the base itself or any path below it. Appending the separator before the prefix
         * test rejects siblings: with base /d/rsc, /d/rsc/a passes but /d/rsc2/a fails.
         */
        private boolean isInsideDir(String canonicalBaseDir, File f) throws IOException {
            String destPath = f.getCanonicalPath();
            String prefix = canonicalBaseDir.endsWith(File.separator)
                    ? canonicalBaseDir : canonicalBaseDir + File.separator;
            return destPath.equals(canonicalBaseDir) || destPath.startsWith(prefix);
        }
    }

    //---------------------------------------------------------------------------------------------
    //---------------
    // files[]の状態
    //---------------
    private void createDirIfNotExists(String dir) {
        // Creates missing parents as well; the result of mkdirs is not checked, so a failure
        // appears only when files are written.
        File tmpDir = new File(dir);
        if (!tmpDir.exists() || !tmpDir.isDirectory()) {
            tmpDir.mkdirs();
        }
    }

    /**
     * Runs on the download thread, so this listener callback, unlike the others, is called off the
     * main thread.
     */
    private synchronized boolean checkDiskspaceOk(final long contentSize) {
              boolean ret;
              ret = _listener.checkDiskspaceOk(contentSize);
              if (!ret) {
                  _reason = REASON.DISK_SPACE_NOT_ENOUGH;
              }

              return ret;
    }

    // キャンセルのチェック
    private boolean isCancel() {
        return _cancel.get();
    }

    // ダウンロード対象のファイルを待つ (UNZIPが追いついていないなら待機する)
    private DownloadInfo waitUntilShouldDownloadFile() throws InterruptedException {
        // Returns the first entry not yet downloaded, in queue order; when all are downloaded it
        // waits and returns null so the caller rescans after each wake-up.
        DownloadInfo f;
        synchronized (_files) {
            for (Iterator<DownloadInfo> iterator = _files.iterator(); iterator.hasNext(); ) {
                f = iterator.next();
                if (!f.downloadCompleted.get()) {
                    return f;
                }
            }

            // Scan and wait share one hold of the lock, so a notifyAll posted after the scan
            // cannot be missed.
            _files.wait();
        }

        return null;
    }

    // 解凍対応のファイルを待つ (DLが追いついてないなら待機する)
    private DownloadInfo waitUntilAbleGetDownloadedFile() throws InterruptedException {
        // Returns the first entry downloaded but not finished, stopping at the first undownloaded
        // entry so extraction never skips ahead. Example: downloaded/finished flags [yes/yes,
        // yes/no, no/no] return the second entry; [yes/yes, no/no, yes/no] wait.
        DownloadInfo f;
        synchronized (_files) {
            for (Iterator<DownloadInfo> iterator = _files.iterator(); iterator.hasNext(); ) {
                f = iterator.next();
                if (!f.downloadCompleted.get()) {
                    break;
                }
                if (f.downloadCompleted.get()
                        && !f.finished.get()) {
                    return f;
                }
            }
            _files.wait();
        }

        return null;
    }

    // 1ファイルのダウンロードが完了した
    private void notifyDownloadComplete(DownloadInfo fi) {
        // Runs on the main thread; waking the workers lets the decompress worker pick up the new
        // file.
        synchronized (_files) {
            _files.notifyAll();
        }

        // The listener gets the running downloaded count, and the zero progress resets the partial
        // fraction to the new whole count.
        _listener.oneFileDownloaded(fi, countDownloadedFiles());
        // UI初期化
        progressDownload(0);
    }

    // 1ファイルの解凍が完了した
    private void notifyDecompressComplete(DownloadInfo fi, boolean success) {
        synchronized (_files) {
            _files.notifyAll();
        }

        // Any extraction failure ends the whole run with UNZIP_ERROR.
        if (!success) {
            // 失敗してしまった場合は解凍に失敗したとして処理する
            DebugManager.printError(String.format(Locale.getDefault(),"###UNZIP ERROR### %s", fi.filename));
            cancel(REASON.UNZIP_ERROR);
        } else {
            int finishedFiles = countFinishedFiles();
            _listener.oneFileComplete(fi, finishedFiles);
            // UI更新
            progressDecompress(0);

            // The run succeeds once every queued entry has extracted; cancel(SUCCESS) wakes the
            // waiting workers so they exit.
            if (finishedFiles == _files.size()) {
                // 全ファイルの解凍完了
                cancel(REASON.SUCCESS);
            }
        }
    }

    /**
     * Single exit of a run: only the first call has effect. It sets the flag, wakes the workers so
     * they leave their loops, clears the thread fields so isRunning turns false, reports the
     * outcome once and detaches the listener. Workers in the middle of a transfer or extraction
     * are not interrupted.
     */
    private void cancel(REASON reason) {
        if (_cancel.get()) {
            // すでにキャンセルリクエストが出ている
            return;
        }

        _reason = reason;
        _cancel.set(true);
        synchronized (_files) {
            _files.notifyAll();
        }

        _httpGetThread = null;
        _decompressThread = null;

        _listener.finish(_reason == REASON.SUCCESS, _reason);
        _listener = NULLLISTENER;
    }

    //---------------
    // 進捗反映
    //---------------
    private void progressDownload(double progress) {
        // Whole downloaded files plus the fraction of the current one: 2 done and 0.5 gives 2.5.
        _listener.progressDownload((float) (countDownloadedFiles() + progress));
    }

    private void progressDecompress(double progress) {
        // Whole extracted files plus the fraction of the current archive, same scale as the
        // download progress.
        _listener.progressDecompress((float) (countFinishedFiles() + progress));
    }

    //---------------------------------------------------------------------------------------------
    public enum REASON {
        /**
         * Outcome of one step or of the whole run, passed to the listener's finish.
         */
        NONE,
        SUCCESS,
        DISK_SPACE_NOT_ENOUGH,
        /**
         * Reported for any I/O failure during a download attempt.
         */
        NEED_HIGH_SPEED_NETWORK,
        SERVER_ACCESS_ERROR,
        INVALID_DOWNLOAD_INFO,
        FORCE_CANCEL,
        /**
         * Set by the main thread when an extraction fails without FATAL_ERROR.
         */
        UNZIP_ERROR,
        UNKNOWN_ERROR,
        FATAL_ERROR // 保存先ディレクトリが存在しない、またはZIPファイルが見つからない
    }

    //---------------------------------------------------------------------------------------------
    public static interface Listener {
        /**
         * Called on the download thread with the reported length, which can be -1; false aborts
         * the run without retry.
         */
        public boolean checkDiskspaceOk(long contentSize);

        /**
         * 全体の完了率を通知します (progress : 0 ～ files.length)
         */
        public void progressDownload(float progress);

        /**
         * 全体の解凍完了率を通知します (progress : 0 ～ files.length)
         */
        public void progressDecompress(float progress);

        /**
         * totalCount is the number of entries downloaded so far.
         */
        public void oneFileDownloaded(DownloadListM.DownloadInfo fi, int totalCount);

        /**
         * totalCount is the number of entries extracted so far.
         */
        public void oneFileComplete(DownloadInfo fi, int totalCount);

        /**
         * Called once per run on the main thread; success is true only for REASON.SUCCESS.
         */
        public void finish(boolean success, REASON reason);
    }

    /**
     * Accepts any size and ignores every event.
     */
    public static class NullListener implements Listener {
        public boolean checkDiskspaceOk(long contentSize) {
            return true;
        }

        public void progressDownload(float progress) { }
        public void progressDecompress(float progress) { }
        public void oneFileDownloaded(DownloadInfo fi, int totalCount) { }
        public void oneFileComplete(DownloadInfo fi, int totalCount) { }
        public void finish(boolean success, REASON reason) { }
    }

    //---------------------------------------------------------------------------------------------
    private static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 1;
    private static final int MSG_COMPLETE_DOWNLOAD = 2;
    private static final int MSG_UPDATE_DECOMPRESS_PROGRESS = 3;
    private static final int MSG_COMPLETE_DECOMPRESS = 4;
    private static final int MSG_CANCEL = 5;
    /**
     * Minimum gap between two progress messages from the same worker.
     */
    private static final long NOTIFY_ELAPSE = 300; // msec 通知間隔
    private static final int CONNECT_TIMEOUT_MSEC = 1000 * 30;
    private static final int READ_TIMEOUT_MSEC = CONNECT_TIMEOUT_MSEC;
    /**
     * Total attempts per file, the first one included.
     */
    public static final int RETRY_COUNT = 3;
    /**
     * Bound to the main looper, so its messages run on the main thread whichever thread built the
     * instance.
     */
    private MainThreadHandler _mainThreadHandler = new MainThreadHandler();

    @SuppressLint("HandlerLeak")
    class MainThreadHandler extends Handler {
        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Progress objects are boxed doubles, completion objects are entries and cancel
            // objects are REASON values; arg1 carries the extraction success flag.
            switch (msg.what) {
                case MSG_UPDATE_DOWNLOAD_PROGRESS:
                    progressDownload((double) msg.obj);
                    break;
                case MSG_COMPLETE_DOWNLOAD:
                    notifyDownloadComplete((DownloadInfo) msg.obj);
                    break;
                case MSG_UPDATE_DECOMPRESS_PROGRESS:
                    progressDecompress((double) msg.obj);
                    break;
                case MSG_COMPLETE_DECOMPRESS:
                    notifyDecompressComplete((DownloadInfo) msg.obj, msg.arg1 == 1);
                    break;
                case MSG_CANCEL:
                    cancel((REASON) msg.obj);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    // message send ///////////
    private synchronized void sendToMainThread(int what, int arg1, int arg2, Object obj) {
        // Synchronized on the instance, so the two workers post one at a time; obtainMessage takes
        // the message from the shared pool.
        Message msg = _mainThreadHandler.obtainMessage(what, arg1, arg2, obj);
        _mainThreadHandler.sendMessage(msg);
    }

}

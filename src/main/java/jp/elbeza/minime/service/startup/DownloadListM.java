/*
 * Holds the resource download list returned by the download-list RPC, which
 * StartUpThread.downloadList parses from the reply's "resultData", plus a nested record for
 * reporting a download's result.
 */
package jp.elbeza.minime.service.startup;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class DownloadListM extends ColonyBindResultModel{

    private static final long serialVersionUID = -9035701882535696813L;
    
    public int data_size;
    public String downloadDate;
    public ArrayList<DownloadInfo> downloadlist;
    
    /**
     * Each entry describes one downloadable file; it does not extend ColonyBindResultModel, unlike
     * the other classes here.
     */
    public static class DownloadInfo {
        public String createTime;
        public int svnno;
        public String uripath;
        public String filename;
        public String checksum;
        public String allFlag;
        public String retinaFlag;
        public String fileType;
        public String cud;
        public String clientversion;
        public String language;
        
        /**
         * Atomic flags let separate download threads mark and read progress on the same entry
         * without locking; each entry gets its own pair, starting false.
         */
        public AtomicBoolean downloadCompleted = new AtomicBoolean(false);
        public AtomicBoolean finished = new AtomicBoolean(false);
        
        /**
         * A plain boolean, so setting it from one thread and reading it from another gives no
         * visibility guarantee.
         */
        public boolean last = false;
    }
    
    public static class DownloadResultInfo extends ColonyBindResultModel
    {
        public int svnNo;
        public int userid;
        public String downloadDate;
        public String completeFlag;
    }
}

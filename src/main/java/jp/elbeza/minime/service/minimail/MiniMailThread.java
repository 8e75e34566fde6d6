/*
 * Runs mini-mail and user-message RPC calls in two styles. With the public constructor, a caller
 * fixes a module path, supplies parameters and starts the thread; run's if-chain then builds a
 * command map by hand and posts it. With the static methods, a thread is made through the private
 * constructor with a listener, its arguments are added with addParam, and run's switch posts a map
 * from getCommandMap. Both blocks run for every module, and the factory flag keeps the one shared
 * sendmail path from being posted twice.
 */
package jp.elbeza.minime.service.minimail;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.service.PocketColonyThread;

public class MiniMailThread
 extends PocketColonyThread {


    /** module名 MODULE_MINIMAIL_SEND_LIST 送信メール一覧表示処理 */
    public static final String MODULE_MINIMAIL_SEND_LIST = "/rpc/minimail/sendmaillist";

    /** module名 MODULE_MINIMAIL_REV_LIST メール一覧表示処理 */
    public static final String MODULE_MINIMAIL_REV_LIST = "/rpc/minimail/recvmaillist";

    /** module名 MODULE_MINIMAIL_SEND_DETAIL 送信メール詳細 */
    public static final String MODULE_MINIMAIL_SEND_DETAIL = "/rpc/minimail/sendmaildetail";

    /** module名 MODULE_MINIMAIL_REV_DETAIL 受信メール詳細 */
    public static final String MODULE_MINIMAIL_REV_DETAIL = "/rpc/minimail/recvmaildetail";

    /** module名 MODULE_MINIMAIL_SEND メール送信処理 */
    public static final String MODULE_MINIMAIL_SEND = "/rpc/minimail/sendmail";

    /** module名 MODULE_MINIMAIL_DEL_SEND_MAIL送信メール削除処理 */
    public static final String MODULE_MINIMAIL_DEL_SEND_MAIL = "/rpc/minimail/delsendmail";

    /** module名 MODULE_MINIMAIL_DEL_REV_MAIL受信メール削除処理 */
    public static final String MODULE_MINIMAIL_DEL_REV_MAIL = "/rpc/minimail/delrecvmail";


    /** moduleID MODULE_MESSAGE_LIST ユーザーメッセージ一覧 */
    private static final String MODULE_MESSAGE_LIST  = "/rpc/minimail/messageList";

    /** moduleID MODULE_MESSAGE_DETAIL ユーザーメッセージ詳細 */
    private static final String MODULE_MESSAGE_DETAIL = "/rpc/minimail/messageDetail";

    /** moduleID MODULE_DELETE_USER_MESSAGE ユーザーメッセージ削除 */
    private static final String MODULE_DELETE_USER_MESSAGE = "/rpc/minimail/deleteUserMessage";

    /** moduleID MODULE_DELET_MINIMAIL ミニメールデリート */
    private static final String MODULE_DELET_MINIMAIL = "/rpc/minimail/deleteMinimail";
    
    /** moduleID MODULE_SEND_MAIL 送信メール */
    private static final String MODULE_SEND_MAIL = "/rpc/minimail/sendmail";




    /**
     * コンストラクタ
     */
    public MiniMailThread(String argModuleName){
        super();
        // The factory flag stays false for threads made here, which sends the sendmail path to
        // send rather than execSendmail.
        this.moduleName = argModuleName;
    }

    @Override
    public void run() {

        // 送信メール一覧表示処理
        if(MODULE_MINIMAIL_SEND_LIST.equals(this.moduleName)){

            this.sendList();

        // 受信メール一覧表示処理
        }else if(MODULE_MINIMAIL_REV_LIST.equals(this.moduleName)){

            this.revList();

        // 送信メール詳細
        }else if(MODULE_MINIMAIL_SEND_DETAIL.equals(this.moduleName)){

            this.sendDetail();

        // 受信メール詳細
        }else if(MODULE_MINIMAIL_REV_DETAIL.equals(this.moduleName)){

            this.revDetail();

        // メール送信処理
        }else if(MODULE_MINIMAIL_SEND.equals(this.moduleName) && !this.factory){

            // MODULE_MINIMAIL_SEND and MODULE_SEND_MAIL hold the same path, so the factory check
            // decides which branch posts: legacy threads take this one, and threads from sendMail
            // take the switch case.
            this.send();

        // 送信メール削除処理
        }else if(MODULE_MINIMAIL_DEL_SEND_MAIL.equals(this.moduleName)){

            this.delSendMail();

        // 受信メール削除処理
        }else if(MODULE_MINIMAIL_DEL_REV_MAIL.equals(this.moduleName)){

            this.delRevMail();

        }

        // Runs even after an if-branch has posted; the legacy paths match no case here, so nothing
        // is posted twice. The module name must be non-null by this point, because a switch on a
        // null String throws NullPointerException, whereas the equals calls above tolerate null.
        switch (this.moduleName) {
            case MODULE_MESSAGE_LIST: this.execMessageList(); break;
            case MODULE_MESSAGE_DETAIL: this.execMessageDetail(); break;
            case MODULE_DELETE_USER_MESSAGE: this.execDeleteUserMessage(); break;
            case MODULE_DELET_MINIMAIL: this.execDeleteMinimail(); break;
            // Without the factory check this case would post the same sendmail path a second time
            // for legacy threads.
            case MODULE_SEND_MAIL: if (this.factory) this.execSendmail(); break;
        }

    }

    /**
     * 　送信メール一覧表
     */
    private void sendList(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        // rowcnt, rowno and order are passed on unchanged, so the caller must set them before
        // start.
        cmd.put("rowcnt", this.parameter.get("rowcnt"));
        cmd.put("rowno", this.parameter.get("rowno"));
        cmd.put("order", this.parameter.get("order"));
        super.postRpcData(super.getUrl(), cmd,MiniMailM.MailList.class);
    }

    /**
     * 　受信メール一覧表
     */
    private void revList(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        cmd.put("rowcnt", this.parameter.get("rowcnt"));
        cmd.put("rowno", this.parameter.get("rowno"));
        cmd.put("order", this.parameter.get("order"));
        super.postRpcData(super.getUrl(), cmd,MiniMailM.MailList.class);
    }

    /**
     * 送信メール詳細処理
     */
    private void sendDetail(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        cmd.put("mno", this.parameter.get("mno"));
        super.postRpcData(super.getUrl(), cmd,MiniMailM.MailDetail.class);
    }

    /**
     * 受信メール詳細処理
     */
    private void revDetail(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        cmd.put("mno", this.parameter.get("mno"));
        super.postRpcData(super.getUrl(), cmd,MiniMailM.MailDetail.class);
    }

    /**
     *　 メール送信処理
     */
    private void send(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        // The legacy send names the recipient touserid, while sendMail sends it under mid on the
        // same path.
        cmd.put("touserid", this.parameter.get("touserid"));
        cmd.put("content", this.parameter.get("content"));
        // Unlike the other methods, no result class is passed here.
        super.postRpcData(super.getUrl(), cmd);
    }

    /**
     * 　送信メール削除処理
     */
    private void delSendMail(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        cmd.put("mno", this.parameter.get("mno"));
        // Both mail deletions bind the reply into MiniMailM.Mail.
        super.postRpcData(super.getUrl(), cmd,MiniMailM.Mail.class);

    }

    /**
     * 　受信メール削除処理
     */
    private void delRevMail(){

        Map<String,Object> cmd = new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);
        cmd.put("mno", this.parameter.get("mno"));
        super.postRpcData(super.getUrl(), cmd,MiniMailM.Mail.class);

    }

    /**
     * Used only by the static methods below; the listener goes to setCompleteListener, and the
     * factory flag is set so that run takes the switch path for sendmail.
     */
    private MiniMailThread(String moduleName, PocketColonyListener listener) {
        this.moduleName = moduleName;
        this.factory = true;
        setCompleteListener(listener);
    }

    /** true when started by a static factory */
    private boolean factory;


    /**
     * Each static method makes a thread, stores its arguments with addParam under the names its
     * exec method reads, and starts it; none of them returns the thread, so the reply is not
     * handed back to the caller here.
     */
    public static void messageList(long ut, PocketColonyListener listener) {
        MiniMailThread th = new MiniMailThread(MODULE_MESSAGE_LIST, listener);
        th.addParam("ut", ut);
        th.start();
    }

    /**
     * Paging values are passed through unchanged; rowno is a long and rowcnt an int, matching the
     * fields of MessageDetailResultData.
     */
    public static void messageDetail(long rowno, String order, int rowcnt, long mid, PocketColonyListener listener) {
        MiniMailThread th = new MiniMailThread(MODULE_MESSAGE_DETAIL, listener);
        th.addParam("rowno", rowno);
        th.addParam("order", order);
        th.addParam("rowcnt", rowcnt);
        th.addParam("mid", mid);
        th.start();
    }

    public static void deleteUserMessage(long msgno, PocketColonyListener listener) {
        MiniMailThread th = new MiniMailThread(MODULE_DELETE_USER_MESSAGE, listener);
        th.addParam("msgno", msgno);
        th.start();
    }

    public static void deleteMinimail(long mno, PocketColonyListener listener) {
        MiniMailThread th = new MiniMailThread(MODULE_DELET_MINIMAIL, listener);
        th.addParam("mno", mno);
        th.start();
    }
    
    public static void sendMail(long toUserId, String content, PocketColonyListener listener) {
        MiniMailThread th = new MiniMailThread(MODULE_SEND_MAIL, listener);
        // The recipient id is stored under mid, the key execSendmail reads.
        th.addParam("mid", toUserId);
        th.addParam("content", content);
        th.start();
    }




    private void execMessageList() {
        // getCommandMap supplies the base map for factory calls, in place of the hand-built map
        // with moduleName that the legacy methods use.
        Map<String, Object> cmd = this.getCommandMap();
        cmd.put("ut", this.parameter.get("ut"));
        super.postRpcData(super.getUrl(), cmd, MiniMailM.MessageListResultData.class);
    }

    private void execMessageDetail() {
        Map<String, Object> cmd = this.getCommandMap();
        cmd.put("rowno", this.parameter.get("rowno"));
        cmd.put("order", this.parameter.get("order"));
        cmd.put("rowcnt", this.parameter.get("rowcnt"));
        cmd.put("mid", this.parameter.get("mid"));
        // The reply is bound into MessageDetailResultData, whose rowno, order and rowcnt use the
        // same names as this request.
        super.postRpcData(super.getUrl(), cmd, MiniMailM.MessageDetailResultData.class);
    }

    private void execDeleteUserMessage() {
        Map<String, Object> cmd = this.getCommandMap();
        cmd.put("msgno", this.parameter.get("msgno"));
        super.postRpcData(super.getUrl(), cmd, MiniMailM.DeleteUserMessage.class);
    }

    private void execDeleteMinimail() {
        Map<String, Object> cmd = this.getCommandMap();
        cmd.put("mno", this.parameter.get("mno"));
        // The reply is bound into DeleteUserMessage, the single del flag type that
        // execDeleteUserMessage also uses.
        super.postRpcData(super.getUrl(), cmd, MiniMailM.DeleteUserMessage.class);
    }
    
    private void execSendmail() {
        Map<String, Object> cmd = this.getCommandMap();
        cmd.put("mid", this.parameter.get("mid"));
        cmd.put("content", this.parameter.get("content"));
        // Binds into SendMailResultData, which returns sent together with mno, ct and dt.
        super.postRpcData(super.getUrl(), cmd, MiniMailM.SendMailResultData.class);
    }

}

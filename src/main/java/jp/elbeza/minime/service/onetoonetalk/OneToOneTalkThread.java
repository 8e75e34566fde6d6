/*
 * Runs each one-to-one talk RPC on its own thread. A static method creates the thread with an
 * endpoint path and a listener, records its arguments with addParam and calls start. run then
 * switches on that path, and the matching exec method copies the same keys out of parameter into
 * the map from getCommandMap. It then calls postRpcData with that endpoint's result class from
 * OneToOneTalkM. The keys given to addParam and the keys read in the exec methods must stay
 * identical, because they are the only link between the caller's arguments and the request.
 */
package jp.elbeza.minime.service.onetoonetalk;

import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;

public class OneToOneTalkThread extends PocketColonyThread {
    private static final String TAG = OneToOneTalkThread.class.getSimpleName();

    /**
     * Each endpoint path is also a case label in run, so the paths must stay distinct from one
     * another.
     */
    private static final String MODULE_TALK_LIST = "/rpc/onetoonetalk/talklist";
    private static final String MODULE_MESSAGE_LIST = "/rpc/onetoonetalk/messagelist";
    private static final String MODULE_DEL_TALK = "/rpc/onetoonetalk/deltalk";
    private static final String MODULE_DEL_MESSAGE = "/rpc/onetoonetalk/delmessage";
    private static final String MODULE_SEND_MESSAGE = "/rpc/onetoonetalk/sendmessage";

    /**
     * トークリスト取得(未メールリスト)
     * @param lasttime
     * @param listener
     */
    public static void talkList(long lasttime, PocketColonyCompleteListener listener) {
        OneToOneTalkThread oneToOneTalkThread = new OneToOneTalkThread(MODULE_TALK_LIST, listener);
        // addParam must happen before start, since run reads parameter once the thread is running.
        oneToOneTalkThread.addParam("ut", lasttime);
        oneToOneTalkThread.start();
    }

    /**
     * 一対一メールリスト
     * @param rowno
     * @param rowcnt
     * @param order
     * @param islst
     * @param mid
     * @param listener
     */
    public static void messageList(long rowno, int rowcnt, String order, boolean islst, long mid, PocketColonyCompleteListener listener) {
        OneToOneTalkThread oneToOneTalkThread = new OneToOneTalkThread(MODULE_MESSAGE_LIST, listener);
        oneToOneTalkThread.addParam("rowno", rowno);
        oneToOneTalkThread.addParam("rowcnt", rowcnt);
        oneToOneTalkThread.addParam("order", order);
        // islst is stored as a boolean and forwarded unchanged by execMessageList under the same
        // key.
        oneToOneTalkThread.addParam("islst", islst);
        oneToOneTalkThread.addParam("mid", mid);
        oneToOneTalkThread.start();
    }

    /**
     * トークリスト削除
     * @param msgno
     * @param listener
     */
    public static void deleteTalk(long msgno, PocketColonyCompleteListener listener) {
        OneToOneTalkThread oneToOneTalkThread = new OneToOneTalkThread(MODULE_DEL_TALK, listener);
        oneToOneTalkThread.addParam("msgno", msgno);
        oneToOneTalkThread.start();
    }

    /**
     * メールリスト削除
     * @param mno
     * @param listener
     */
    public static void deleteMessage(long mno, PocketColonyCompleteListener listener) {
        OneToOneTalkThread oneToOneTalkThread = new OneToOneTalkThread(MODULE_DEL_MESSAGE, listener);
        oneToOneTalkThread.addParam("mno", mno);
        oneToOneTalkThread.start();
    }

    /**
     * メール送信
     * @param mid
     * @param content
     * @param listener
     */
    public static void sendMessage(int mid, String content, PocketColonyCompleteListener listener) {
        OneToOneTalkThread oneToOneTalkThread = new OneToOneTalkThread(MODULE_SEND_MESSAGE, listener);
        oneToOneTalkThread.addParam("mid", mid);
        oneToOneTalkThread.addParam("content", content);
        oneToOneTalkThread.start();
    }

    /**
     * コンストラクタ
     * @param command
     * @param listener
     */
    private OneToOneTalkThread(String command, PocketColonyCompleteListener listener) {
        // The constructor is private, so threads are made only through the static methods, and
        // each of those passes one of the five path constants.
        moduleName = command;
        completeListener = listener;
    }

    /**
     * スレッド処理の実体
     */
    @Override
    public void run() {
        super.run();

        // When built by the static methods, moduleName always matches one of these five cases. Any
        // other value falls to default and none of the exec methods runs.
        switch (moduleName) {
            case MODULE_TALK_LIST:
                execTalkList();
                break;
            case MODULE_MESSAGE_LIST:
                execMessageList();
                break;
            case MODULE_DEL_TALK:
                execDeleteTalk();
                break;
            case MODULE_DEL_MESSAGE:
                execDeleteMessage();
                break;
            case MODULE_SEND_MESSAGE:
                execSendMail();
                break;
            default:
                break;
        }
    }


    private void execTalkList() {

        // Starts from the map getCommandMap supplies and adds only ut. Every exec method below
        // follows the same pattern with its own keys.
        final Map<String, Object> command = getCommandMap();
        command.put("ut", parameter.get("ut"));

        // The result class must match the endpoint. Each exec method pairs its path with its own
        // OneToOneTalkM type.
        postRpcData(getUrl(), command, OneToOneTalkM.TalkListResultData.class);
    }

    private void execMessageList() {

        final Map<String, Object> command = getCommandMap();
        command.put("rowno", parameter.get("rowno"));
        command.put("rowcnt", parameter.get("rowcnt"));
        command.put("order", parameter.get("order"));
        command.put("islst", parameter.get("islst"));
        command.put("mid", parameter.get("mid"));

        postRpcData(getUrl(), command, OneToOneTalkM.MessageListResultData.class);
    }

    private void execDeleteTalk() {

        final Map<String, Object> command = getCommandMap();
        command.put("msgno", parameter.get("msgno"));

        postRpcData(getUrl(), command, OneToOneTalkM.DeleteTalkResultData.class);
    }

    private void execDeleteMessage() {

        final Map<String, Object> command = getCommandMap();
        command.put("mno", parameter.get("mno"));

        postRpcData(getUrl(), command, OneToOneTalkM.DeleteMessageResultData.class);
    }

    private void execSendMail() {

        final Map<String, Object> command = getCommandMap();
        command.put("mid", parameter.get("mid"));
        command.put("content", parameter.get("content"));

        // The sent flag and the message number come back in SendMessageResultData, and callers
        // read the flag with isSent.
        postRpcData(getUrl(), command, OneToOneTalkM.SendMessageResultData.class);
    }
}

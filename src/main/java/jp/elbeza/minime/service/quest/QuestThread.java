/*
 * Runs one quest RPC per thread instance, chosen by the module path given to the constructor. run
 * compares moduleName with the four MODULE_ constants and calls the matching handler; an unmatched
 * name does nothing. Each handler builds a command map from moduleName plus values copied out of
 * the inherited parameter, so parameter must be filled before the thread starts. Three handlers
 * pass the map and a result class to the inherited postRpcData. The dona-clear handler instead
 * posts to the billing URL, then parses and delivers the result itself.
 */
package jp.elbeza.minime.service.quest;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class QuestThread extends PocketColonyThread {

    public static final String MODULE_QUEST_LIST_ACTIVE     = "/rpc/quest/userquestlist";
    public static final String MODULE_QUEST_LIST_COMPLETE   = "/rpc/quest/userquestlist/completed";
    public static final String MODULE_QUEST_DETAIL          = "/rpc/quest/userquest";
    public static final String MODULE_QUEST_DONACLEAR       = "/rpc/quest/donaclear";

    public QuestThread(String module) {
        this.moduleName = module;
    }

    // ----------------------------------------------- override ----------------------------------------------
    @Override
    public void run() {
        if (MODULE_QUEST_LIST_ACTIVE.equals(moduleName)) {
            questListActive();
        } else if (MODULE_QUEST_LIST_COMPLETE.equals(moduleName)) {
            questListComplete();
        } else if (MODULE_QUEST_DETAIL.equals(moduleName)) {
            questDetail();
        } else if (MODULE_QUEST_DONACLEAR.equals(moduleName)) {
            questDonaClear();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // ----------------------------------------------- data parsing ----------------------------------------------
    // ---------------------------------------------------------------------------------------------------------------
    private void questListActive() {
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("rowcnt", parameter.get("rowcnt"));
        cmd.put("rowno", parameter.get("rowno"));
        cmd.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), cmd, QuestM.QuestListActive.class);
    }

    /**
     * Sends the same request keys as questListActive; only the moduleName value differs. The
     * response is read into the same QuestListActive class.
     */
    private void questListComplete() {
        Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        cmd.put("rowcnt", parameter.get("rowcnt"));
        cmd.put("rowno", parameter.get("rowno"));
        cmd.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), cmd, QuestM.QuestListActive.class);
    }

    private void questDetail() {
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("questid", parameter.get("questid"));

        super.postRpcData(super.getUrl(), cmd, QuestM.QuestDetail.class);
    }

    private void questDonaClear() {
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("questid", parameter.get("questid"));

        JsonResultModel q = new JsonResultModel<>();
        // Unlike the other handlers, this one passes the map through makeParameters and posts it
        // to getSecureBillUrl. It keeps the returned JSON root for manual parsing, and q is
        // checked for success afterwards.
        JSONObject root = this.postRpcData(this.getSecureBillUrl(), (Map) makeParameters(cmd), q);
        QuestM.donaAmount item = null;

        // resultData is parsed only when the call succeeded; a parse exception is printed and
        // leaves item null.
        if (q.success) {
            try {
                item = (QuestM.donaAmount) JsonUtil.parseJson(root.getString("resultData"), QuestM.donaAmount.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no listener the result is dropped. Otherwise q is delivered with item as its result
        // data, which is null when the call failed or parsing threw.
        if (this.completeListener != null) {
            q.setResultData(item);
            this.completeListener.onCompleteAction(q);
        }
    }
}

/*
 * Sends the four compose gacha requests through PocketColonyThread. Each public static method
 * builds a thread for one module path, stores its arguments with addParam and calls start. run
 * then calls super.run and switches on moduleName to the matching exec method, which copies those
 * parameters into the map from getCommandMap and posts it. The collection, list and useritem
 * requests go to getUrl through postRpcData with a ComposeGachaM result class. composeitem instead
 * posts to getSecureBillUrl and parses the reply itself before handing it to the listener.
 */
package jp.elbeza.minime.service.composegacha;

import java.util.List;
import java.util.Map;

import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class ComposeGachaThread extends PocketColonyThread {

    private static final String TAG = ComposeGachaThread.class.getSimpleName();

    private static final String MODULE_COLLECTION = "/rpc/composegacha/collection";
    private static final String MODULE_COMPOSE_ITEM = "/rpc/composegacha/composeitem";
    private static final String MODULE_LIST = "/rpc/composegacha/list";
    private static final String MODULE_USER_ITEM = "/rpc/composegacha/useritem";

    /**
     * The key strings given to addParam here must match the ones execCollection reads back through
     * parameter.get.
     */
    public static void collection(int cgno, int ownermid,
            PocketColonyListener pocketColonyListener) {
        ComposeGachaThread thread = new ComposeGachaThread(MODULE_COLLECTION,
                pocketColonyListener);
        thread.addParam("cgno", cgno);
        thread.addParam("ownermid", ownermid);
        thread.start();
    }

    /**
     * items is stored as the list passed in; each ComposeMaterial pairs an itemno with a cnt.
     */
    public static void composeitem(int cgno, int cggno, String itemkind,
            List<ComposeMaterial> items,
            PocketColonyListener pocketColonyListener) {
        ComposeGachaThread thread = new ComposeGachaThread(MODULE_COMPOSE_ITEM,
                pocketColonyListener);
        thread.addParam("cgno", cgno);
        thread.addParam("cggno", cggno);
        thread.addParam("itemkind", itemkind);
        thread.addParam("items", items);
        thread.start();
    }

    /**
     * Adds no parameters, so the request carries only what getCommandMap supplies.
     */
    public static void list(PocketColonyListener pocketColonyListener) {
        ComposeGachaThread thread = new ComposeGachaThread(MODULE_LIST,
                pocketColonyListener);
        thread.start();
    }

    /**
     * rowno is passed as a long and rowcnt as an int, and both reach the command map unchanged.
     */
    public static void useritem(String itemkind, int rowcnt, long rowno,
            PocketColonyListener pocketColonyListener) {
        ComposeGachaThread thread = new ComposeGachaThread(MODULE_USER_ITEM,
                pocketColonyListener);
        thread.addParam("itemkind", itemkind);
        thread.addParam("rowcnt", rowcnt);
        thread.addParam("rowno", rowno);
        thread.start();
    }

    /**
     * Private, so threads are made only through the four static methods; the first argument takes
     * any of the four module paths and becomes the moduleName that run dispatches on.
     */
    private ComposeGachaThread(String module_collection,
            PocketColonyListener pocketColonyListener) {
        super();
        moduleName = module_collection;
        completeListener = pocketColonyListener;
    }

    @Override
    public void run() {
        super.run();
        // A switch on a String compares with equals; a moduleName outside the four paths matches
        // no case, so nothing happens beyond super.run.
        switch (moduleName) {
            case MODULE_COLLECTION:
                execCollection();
                break;

            case MODULE_COMPOSE_ITEM:
                execComposeitem();
                break;

            case MODULE_LIST:
                execList();
                break;

            case MODULE_USER_ITEM:
                execUseritem();
                break;
        }
    }

    private void execUseritem() {
        String url;
        Map<String, Object> command;

        url = getUrl();
        command = getCommandMap();
        command.put("itemkind", parameter.get("itemkind"));
        command.put("rowcnt", parameter.get("rowcnt"));
        command.put("rowno", parameter.get("rowno"));
        postRpcData(url, command, ComposeGachaM.UseritemResultData.class);
    }

    private void execComposeitem() {
        Map<String, Object> command;

        command = getCommandMap();
        command.put("cgno", parameter.get("cgno"));
        command.put("cggno", parameter.get("cggno"));
        command.put("itemkind", parameter.get("itemkind"));
        command.put("items", parameter.get("items"));

        // result is handed to postRpcData, and its success field is read afterwards to decide
        // whether to parse the reply.
        JsonResultModel result = new JsonResultModel();
        // Composing goes through the secure billing endpoint
        JSONObject receiveJson = postRpcData(getSecureBillUrl(),
                makeParameters(command), result);

        // Stays null when the call fails or the parse throws, and in both cases the listener still
        // receives result, with null resultData.
        ComposeGachaM.ComposeitemResultData composeitemResultData = null;
        if (result.success) {
            try {
                // The resultData field of the reply is read as a string and parsed into
                // ComposeitemResultData; if the key is missing, getString throws a JSONException,
                // which is caught below.
                String resultDataJsonStr = receiveJson.getString("resultData");
                composeitemResultData = (ComposeGachaM.ComposeitemResultData) JsonUtil
                        .parseJson(resultDataJsonStr,
                                ComposeGachaM.ComposeitemResultData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The listener is optional; with none set, the parsed data is dropped.
        if (completeListener != null) {
            result.setResultData(composeitemResultData);
            completeListener.onCompleteAction(result);
        }
    }

    private void execCollection() {
        String url;
        Map<String, Object> command;

        url = getUrl();
        command = getCommandMap();
        command.put("cgno", parameter.get("cgno"));
        command.put("ownermid", parameter.get("ownermid"));
        postRpcData(url, command, ComposeGachaM.CollectionResultData.class);
    }

    private void execList() {
        String url;
        Map<String, Object> command;

        url = getUrl();
        command = getCommandMap();
        postRpcData(url, command, ComposeGachaM.ListResultData.class);
    }

    /**
     * One compose input, an itemno with a cnt; composeitem sends a list of these under the items
     * key.
     */
    public static class ComposeMaterial {

        public int itemno;
        public int cnt;

        public ComposeMaterial(int itemno, int cnt) {
            this.itemno = itemno;
            this.cnt = cnt;
        }
    }
}

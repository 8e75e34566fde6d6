/*
 * Runs each gacha RPC call as its own GachaThread. Each public static method builds a thread for
 * one endpoint path with the caller's listener, records the arguments with addParam and calls
 * start(); run() then picks the exec method for that path. Each exec method copies the arguments
 * into the map from getCommandMap and posts it with the GachaM result type for that call. The post
 * goes to getSecureBillUrl for buy, buyWithTicket and the ticket shop list, and to getUrl for
 * every other call. execBuy alone parses the response itself before calling the listener.
 */
package jp.elbeza.minime.service.gacha;

import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class GachaThread extends PocketColonyThread
{

    private static final String TAG = GachaThread.class.getSimpleName();

    /**
     * These paths are both the request targets and the switch keys in run(), so each must stay
     * distinct and have a case there; a path with no case ends run() without sending a request.
     */
    private static final String MODULE_BUY_WITH_TICKET = "/rpc/gacha/buywithticket";
    private static final String MODULE_BUY = "/rpc/gacha/buy";
    private static final String MODULE_LIST_FOR_COLLECTION = "/rpc/gacha/listforcollection";
    private static final String MODULE_LIST_FOR_FB_COLLECTION = "/rpc/fbgacha/listforcollection";
    private static final String MODULE_COLLECTION = "/rpc/gacha/collection";
    private static final String MODULE_FB_COLLECTION = "/rpc/fbgacha/collection";
    private static final String MODULE_XMAS_COLLECTION = "/rpc/egacha/collection";
    private static final String MODULE_TICKET_CNT = "/rpc/gacha/ticketcnt";
    private static final String MODULE_LIST = "/rpc/gacha/list";
    private static final String MODULE_TICKET_LIST = "/rpc/gacha/ticketlist";
    private static final String MODULE_TICKET_HISTORY_LIST = "/rpc/gacha/ticketuselist";
    private static final String MODULE_TICKET_SHOP_LIST = "/rpc/gacha/gticketlist";

    /**
     * Sends only itemno; the response is read as GachaM.BuyResultData in execBuyWithTicket.
     */
    public static void buyWithTicket(final int itemno, final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_BUY_WITH_TICKET, listener);
        gachaThread.addParam("itemno", itemno);
        gachaThread.start();
    }

    /**
     * price is sent together with itemno, and execBuy hands the listener the parsed
     * GachaM.BuyResultData.
     */
    public static void buy(final int itemno, final int price, final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_BUY, listener);
        gachaThread.addParam("itemno", itemno);
        gachaThread.addParam("price", price);
        gachaThread.start();
    }

    /**
     * rowno comes before rowcnt here, while list, ticketList and ticketListHistory take rowcnt
     * first, so callers must watch the argument order.
     */
    public static void listForCollection(final long rowno, final int rowcnt, final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_LIST_FOR_COLLECTION, listener);
        gachaThread.addParam("rowno", rowno);
        gachaThread.addParam("rowcnt", rowcnt);
        gachaThread.start();
    }

    public static void listForFBCollection(final long rowno, final int rowcnt, final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_LIST_FOR_FB_COLLECTION, listener);
        gachaThread.addParam("rowno", rowno);
        gachaThread.addParam("rowcnt", rowcnt);
        gachaThread.start();
    }

    /**
     * collection, fbCollection and collectionXmas take the same arguments and differ only in path;
     * all three responses map to GachaM.CollectionResultData.
     */
    public static void collection(final int itemno, final int ownermid, final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_COLLECTION, listener);
        gachaThread.addParam("itemno", itemno);
        gachaThread.addParam("ownermid", ownermid);
        gachaThread.start();
    }

    public static void fbCollection(final int itemno, final int ownermid, final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_FB_COLLECTION, listener);
        gachaThread.addParam("itemno", itemno);
        gachaThread.addParam("ownermid", ownermid);
        gachaThread.start();
    }

    public static void collectionXmas(final int itemno, final int ownermid, final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_XMAS_COLLECTION, listener);
        gachaThread.addParam("itemno", itemno);
        gachaThread.addParam("ownermid", ownermid);
        gachaThread.start();
    }

    public static void ticketCnt(final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_TICKET_CNT, listener);
        gachaThread.start();
    }

    /**
     * categoryid selects the list, while rowcnt and rowno page it; the result maps to
     * GachaM.ListResultData.
     */
    public static void list(final int categoryid, final int rowcnt, final long rowno, final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_LIST, listener);
        gachaThread.addParam("categoryid", categoryid);
        gachaThread.addParam("rowcnt", rowcnt);
        gachaThread.addParam("rowno", rowno);
        DebugManager.printLog("debug04", "####### 55555555 #######");
        gachaThread.start();
    }

    public static void ticketList(final int rowcnt, final long rowno, final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_TICKET_LIST, listener);
        gachaThread.addParam("rowcnt", rowcnt);
        gachaThread.addParam("rowno", rowno);
        gachaThread.start();
    }

    public static void ticketListHistory(final int rowcnt, final long rowno, final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_TICKET_HISTORY_LIST, listener);
        // execTicketHistoryList writes "desc" into the order key itself, so this parameter does
        // not change what is sent.
        gachaThread.addParam("order", "desc");
        gachaThread.addParam("rowcnt", rowcnt);
        gachaThread.addParam("rowno", rowno);
        gachaThread.start();
    }

    public static void ticketShopList(final PocketColonyCompleteListener listener) {
        GachaThread gachaThread = new GachaThread(MODULE_TICKET_SHOP_LIST, listener);
        gachaThread.start();
    }

    /**
     * Private, so only the static factories create instances, and each passes one of the module
     * constants; this keeps the switch in run() from ever seeing a null moduleName.
     */
    private GachaThread(final String moduleName, final PocketColonyCompleteListener completeListener)
    {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }


    /**
     * super.run() runs before the dispatch, and the switch covers all twelve module paths, one
     * exec method each.
     */
    @Override
    public void run() {
        super.run();

        switch (moduleName) {
            case MODULE_BUY_WITH_TICKET:
                execBuyWithTicket();
                break;
            case MODULE_LIST:
                execList();
                break;
            case MODULE_LIST_FOR_COLLECTION:
                execListForCollection();
                break;
            case MODULE_LIST_FOR_FB_COLLECTION:
                execListForFBCollection();
                break;
            case MODULE_COLLECTION:
                execCollection();
                break;
            case MODULE_FB_COLLECTION:
                execFBCollection();
                break;
            case MODULE_TICKET_CNT:
                execTicketCnt();
                break;
            case MODULE_BUY:
                execBuy();
                break;
            case MODULE_TICKET_LIST:
                execTicketList();
                break;
            case MODULE_TICKET_SHOP_LIST:
                execTicketShopList();
                break;
            case MODULE_TICKET_HISTORY_LIST:
                execTicketHistoryList();
                break;
            case MODULE_XMAS_COLLECTION:
                execXmasCollection();
                break;
        }
    }

    /**
     * 交換によるガチャを買うAPI実行処理.
     */
    private void execBuyWithTicket() {
        // getCommandMap supplies the base request map, and each exec method reads its arguments
        // back from parameter under the keys its factory used with addParam.
        final Map<String, Object> params = this.getCommandMap();
        params.put("itemno", parameter.get("itemno"));

        postRpcData(getSecureBillUrl(), params, GachaM.BuyResultData.class);
    }


    /**
     * 通常ガチャ
     */
    private void execBuy() {
        final Map<String, Object> params = this.getCommandMap();
        params.put("itemno", parameter.get("itemno"));
        params.put("price", parameter.get("price"));
        JsonResultModel rm = new JsonResultModel();
        // The request is posted through a local JsonResultModel instead of a result class, so this
        // method can parse resultData and fill rm itself.
        JSONObject resultObj = super.postRpcData(super.getSecureBillUrl(), (Map) super.makeParameters(params), rm);
        GachaM.BuyResultData result = null;
        // If rm.success is false, result stays null and is not parsed.
        if (rm.success) {
            try{
                // JSONObject.getString throws when "resultData" is missing. That exception, like
                // any other parse failure, is caught here and leaves result null.
                result = (GachaM.BuyResultData) JsonUtil.parseJson(resultObj.getString("resultData"), GachaM.BuyResultData.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // With no listener the response is dropped. Otherwise the listener always receives rm, and
        // its result data is null whenever the call failed or parsing threw, so listeners must
        // check it.
        if (completeListener != null) {
            rm.setResultData(result);
            completeListener.onCompleteAction(rm);
        }
    }

    /**
     * コレクション表示用のリストを取得するAPI実行処理.
     */
    private void execListForCollection() {
        final Map<String, Object> params = this.getCommandMap();
        params.put("rowno", parameter.get("rowno"));
        params.put("rowcnt", parameter.get("rowcnt"));

        // The fb variant below posts the same two paging keys and uses the same result class; only
        // moduleName, and so the endpoint, differs.
        postRpcData(getUrl(), params, GachaM.ListForCollectionResultData.class);
    }

    /**
     * コレクション表示用のリストを取得するAPI実行処理.
     */
    private void execListForFBCollection() {
        final Map<String, Object> params = this.getCommandMap();
        params.put("rowno", parameter.get("rowno"));
        params.put("rowcnt", parameter.get("rowcnt"));

        postRpcData(getUrl(), params, GachaM.ListForCollectionResultData.class);
    }

    /**
     * 一覧取得実行処理.
     */
    private void execCollection() {
        final Map<String, Object> params = this.getCommandMap();
        params.put("itemno", parameter.get("itemno"));
        params.put("ownermid", parameter.get("ownermid"));

        // execXmasCollection and execFBCollection repeat this body, so a change to the collection
        // request usually needs to be made in all three.
        postRpcData(getUrl(), params, GachaM.CollectionResultData.class);
    }

    /**
     * 一覧取得実行処理.
     */
    private void execXmasCollection() {
        final Map<String, Object> params = this.getCommandMap();
        params.put("itemno", parameter.get("itemno"));
        params.put("ownermid", parameter.get("ownermid"));

        postRpcData(getUrl(), params, GachaM.CollectionResultData.class);
    }

    /**
     * 一覧取得実行処理.
     */
    private void execFBCollection() {
        final Map<String, Object> params = this.getCommandMap();
        params.put("itemno", parameter.get("itemno"));
        params.put("ownermid", parameter.get("ownermid"));

        postRpcData(getUrl(), params, GachaM.CollectionResultData.class);
    }

    /**
     * チケット枚数を取得するAPI実行処理.
     */
    private void execTicketCnt() {
        final Map<String, Object> params = this.getCommandMap();

        // The request carries only what getCommandMap supplies, because ticketCnt adds no
        // arguments.
        postRpcData(getUrl(), params, GachaM.TicketCntResultData.class);
    }

    /**
     * 一覧取得実行処理.
     */
    private void execList() {
        final Map<String, Object> params = this.getCommandMap();
        params.put("categoryid", parameter.get("categoryid"));
        params.put("rowcnt", parameter.get("rowcnt"));
        params.put("rowno", parameter.get("rowno"));

        // rowcnt and rowno are read as stored: rowcnt as an int and rowno as a long.
        postRpcData(getUrl(), params, GachaM.ListResultData.class);
    }

    /**
     * 一覧取得実行処理.
     */
    private void execTicketList() {
        final Map<String, Object> params = this.getCommandMap();
        params.put("rowcnt", parameter.get("rowcnt"));
        params.put("rowno", parameter.get("rowno"));

        postRpcData(getUrl(), params, GachaM.TicketListResultData.class);
    }

    /**
     * 一覧取得実行処理.
     */
    private void execTicketHistoryList() {
        final Map<String, Object> params = this.getCommandMap();
        // "desc" is fixed here, whatever order value was stored in parameter.
        params.put("order", "desc");
        params.put("rowcnt", parameter.get("rowcnt"));
        params.put("rowno", parameter.get("rowno"));

        postRpcData(getUrl(), params, GachaM.TicketHistoryListResultData.class);
    }

    /**
     * 一覧取得実行処理.
     */
    private void execTicketShopList() {
        final Map<String, Object> params = this.getCommandMap();

        // The ticket shop list goes to the secure billing URL like the two buy calls, even though
        // it only reads data.
        postRpcData(getSecureBillUrl(), params, GachaM.TicketShopListResultData.class);
    }


}

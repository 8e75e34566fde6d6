/*
 * Sends the planet and planet-shop RPCs from a background thread. A thread is built with one
 * endpoint path, either through the public constructor or through shopChkHaving and shopBuy, which
 * also set the listener and the item number list. Arguments sit in parameter until run switches on
 * the path and calls the matching method. Most methods build a fresh HashMap carrying moduleName,
 * while the shop ones start from getCommandMap; each hands its map to postRpcData with a reply
 * type from PlanetM, ItemM or ChkHavingResultData. The purchase call differs by using
 * getSecureBillUrl, makeParameters and a result instance, and by calling the listener itself.
 */
package jp.elbeza.minime.service.planet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.service.common.ChkHavingResultData;
import jp.elbeza.minime.service.common.ItemM;

/**
 * 惑星アクセスAPIスレッド
 *
 */
public class PlanetThread extends PocketColonyThread {

    /**
     * These paths are public so other code can build a PlanetThread for them with the one-argument
     * constructor. Each is also a case label in run.
     */
    public static final String MODULE_PLANET_HOME = "/rpc/planet/v2/home";
    public static final String MODULE_PLANET_RANDOM = "/rpc/planet/v2/globalrandom";
    public static final String MODULE_PLANET_HELPER = "/rpc/planet/v2/helperrandom";
    public static final String MODULE_PLANET_TREEINFO = "/rpc/planet/v2/treeinfo";
    public static final String MODULE_PLANET_GETTREEFOOD = "/rpc/planet/v2/gettreefood";
    public static final String MODULE_PLANET_GIVEWATER_AVT = "/rpc/planet/v2/givewater";
    public static final String MODULE_PLANET_ITEM_LIST = "/rpc/planet/item/list";
    public static final String MODULE_PLANET_ITEM_UPDATE = "/rpc/planet/item/update";
    public static final String MODULE_PLANET_SHOP_LIST = "/rpc/planet/shop/itemlist";
    public static final String MODULE_CONFIRM_REVIEW = "/rpc/event/review/confirm";

    /**
     * These are private, so these two paths are reached only through shopChkHaving and shopBuy.
     */
    private static final String MODULE_SHOP_CHKHAVING = "/rpc/planet/shop/chkhaving";
    private static final String MODULE_SHOP_BUY = "/rpc/planet/shop/buy";

    /**
     * 所持済み商品判当
     * @param listener
     */
    public static void shopChkHaving(List<Integer> itemNoList, PocketColonyCompleteListener listener) {
        PlanetThread planetThread = new PlanetThread(MODULE_SHOP_CHKHAVING, listener);
        // The list is stored as given and read back under the same key by both shop methods, so
        // the key strings must match.
        planetThread.addParam("itemnolist", itemNoList);
        planetThread.start();
    }

    /**
     * 商品バイ
     * @param listener
     */
    public static void shopBuy(List<Integer> itemNoList, PocketColonyCompleteListener listener) {
        PlanetThread planetThread = new PlanetThread(MODULE_SHOP_BUY, listener);
        planetThread.addParam("itemnolist", itemNoList);
        planetThread.start();
    }

    /**
     * コンストラクタ
     * @param command
     * @param listener
     */
    private PlanetThread(String command, PocketColonyCompleteListener listener) {
        moduleName = command;
        completeListener = listener;
    }

    /**
     * Sets only the path. completeListener and parameters such as ownermid are left to whoever
     * creates the thread, and they must be in place before start, since run reads them.
     */
    public PlanetThread(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * スレッド処理の実体
     */
    @Override
    public void run() {
        super.run();

        // A path that is not listed here matches no case, so nothing runs beyond super.run.
        switch (moduleName) {
            case MODULE_PLANET_HOME:
                planetHome();
                break;
            case MODULE_PLANET_RANDOM:
            // The random and helper paths share planetOther, which sends only moduleName, so the
            // path is the only thing that differs between them.
            case MODULE_PLANET_HELPER:
                planetOther();
                break;
            case MODULE_PLANET_ITEM_LIST:
            // Both list paths share itemList and parse their replies as ItemM.
            case MODULE_PLANET_SHOP_LIST:
                itemList();
                break;
            case MODULE_PLANET_GIVEWATER_AVT:
                giveWater();
                break;
            case MODULE_PLANET_ITEM_UPDATE:
                itemUpdate();
                break;
            case MODULE_PLANET_TREEINFO:
                treeInfo();
                break;
            case MODULE_PLANET_GETTREEFOOD:
                getTreeFood();
                break;
            case MODULE_CONFIRM_REVIEW:
                confirmReview();
                break;
            case MODULE_SHOP_CHKHAVING:
                execShopChkHaving();
                break;
            case MODULE_SHOP_BUY:
                execShopBuy();
                break;
        }
    }

    private void planetHome() {
        final Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("ownermid", parameter.get("ownermid"));

        super.postRpcData(super.getUrl(), cmd, PlanetM.class);
    }

    private void planetOther() {
        DebugManager.printLog("#### JCHECK_PlanetThread.planetOther --- STEP1. #### ");
        final Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);

        super.postRpcData(super.getUrl(), cmd, PlanetM.class);
        DebugManager.printLog("#### JCHECK_PlanetThread.planetOther --- STEP2. #### ");
    }

    private void itemList() {
        final Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("category", parameter.get("category"));
        cmd.put("itemtype", parameter.get("itemtype"));
        cmd.put("rowcnt", parameter.get("rowcnt"));
        cmd.put("rowno", parameter.get("rowno"));
        cmd.put("order", parameter.get("order"));

        super.postRpcData(super.getUrl(), cmd, ItemM.class);
    }

    private void giveWater() {

        final Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("ownermid", parameter.get("ownermid"));
        cmd.put("donacost", parameter.get("donacost"));

        super.postRpcData(super.getUrl(), cmd, PlanetM.GiveWater.class);
    }

    private void getTreeFood() {

        final Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", moduleName);
        cmd.put("ownermid", parameter.get("ownermid"));
        cmd.put("donacost", parameter.get("donacost"));
        cmd.put("cnt", parameter.get("cnt"));

        super.postRpcData(super.getUrl(), cmd, PlanetM.GetTreeFood.class);
    }

    private void itemUpdate() {
        final Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("items", parameter.get("items"));

        // itemUpdate and treeInfo both parse their replies as TargetPlanetInfo, even though they
        // send different keys.
        super.postRpcData(super.getUrl(), cmd, PlanetM.TargetPlanetInfo.class);
    }

    private void treeInfo() {
        final Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("ownermid", parameter.get("ownermid"));

        super.postRpcData(super.getUrl(), cmd, PlanetM.TargetPlanetInfo.class);
    }

    private void confirmReview() {
        final Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", moduleName);
        cmd.put("review", parameter.get("review"));

        super.postRpcData(super.getUrl(), cmd, PlanetM.ReviewModel.class);
    }

    private void execShopChkHaving() {

        // The shop methods start from getCommandMap instead of a new HashMap with moduleName, like
        // the calls in OneToOneTalkThread.
        final Map<String, Object> command = getCommandMap();
        command.put("itemnolist", parameter.get("itemnolist"));

        postRpcData(getUrl(), command, ChkHavingResultData.class);
    }

    private void execShopBuy() {

        final Map<String, Object> command = getCommandMap();
        command.put("itemnolist", parameter.get("itemnolist"));

        // Unlike the other calls, this passes a result instance rather than a class, and the same
        // instance is then given to the listener.
        JsonResultModel resultModel = new JsonResultModel();
        // This call goes to the billing URL, and the command map is passed through makeParameters
        // and cast to a raw Map.
        super.postRpcData(super.getSecureBillUrl(), (Map) super.makeParameters(command), resultModel);
        // The null check lets a thread without a listener finish without notifying anyone. When a
        // listener is present, it is called from inside run after postRpcData returns.
        if (completeListener != null) {
            completeListener.onCompleteAction(resultModel);
        }
    }
}

/*
 * Sends the present RPCs on a background thread. The static info, infoFaceParts and doPresent*
 * methods build a thread with a completion listener, stage the call's values through addParam, and
 * start it. run calls the superclass run, then switches on the module path to a method that copies
 * the staged values into a command map and posts it. The list and detail calls have no static
 * helper; they are started through the public constructor, which leaves the listener null. The
 * dopresent call posts to the secure bill URL, parses resultData itself into DoPresentResultData,
 * and hands the result model to the listener directly.
 */
package jp.elbeza.minime.service.present;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class PresentThread extends PocketColonyThread {

	/**
	 * ログ用TAG
	 */
	private static final String TAG = PresentThread.class.getSimpleName();

	/** プレゼントリスト取得 */
	public static final String MODULE_PRESENT_LIST = "/rpc/present/list";
	public static final String MODULE_PRESENT_DETAIL = "/rpc/present/detail";
	/**
	 * Both are private, so only this class's static helpers can start the info and dopresent calls
	 * by constant.
	 */
	private static final String MODULE_INFO = "/rpc/present/info";
	private static final String MODULE_DO_PRESENT = "/rpc/present/dopresent";

    /**
     * getValue gives the code sent as presenttype; for example, TREE sends "T".
     */
    public enum PresentType {
        MY_ITEM("M"),
        BUY_AND_PRESENT("B"),
        TREE("T"),
        PLANT("P"),
        COOK("C");

        private String mValue;

        PresentType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * getValue gives the code sent as itemkind; FACE_PART is the only two-letter code, "FP".
     */
    public enum ItemKind {
        USER_ITEM("U"),
        PLANET("P"),
        ROOM("R"),
        DISH_FOOD("F"),
        FOOD_INGREDIENT("I"),
        FACE_PART("FP");

        private String mValue;

        ItemKind(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    //-----------------------------------------------------------
    //  API
    //-----------------------------------------------------------

    public static void info(List<Integer> itemNoList, PresentType presentType, ItemKind itemKind,
                            PocketColonyCompleteListener listener) throws IllegalArgumentException {

        // Only MY_ITEM requires a kind. A null presentType passes this check and then throws
        // NullPointerException at getValue below.
        if ((presentType == PresentType.MY_ITEM) && (itemKind == null)) {
            throw new IllegalArgumentException("itemKind should not be null, when presentType == M");
        }

        PresentThread thread = new PresentThread(MODULE_INFO, listener);
        thread.addParam("presenttype", presentType.getValue());
        // The list object itself is staged here and later copied unchanged into the command by
        // execInfo.
        thread.addParam("itemnolist", itemNoList);

        // When itemKind is null, the key is never added, so execInfo's containsKey check leaves
        // itemkind out of the request.
        if (itemKind != null) {
            thread.addParam("itemkind", itemKind.getValue());
        }

        // start returns at once; the request itself runs in run on the new thread.
        thread.start();
    }

    /**
     * Same checks as info, but the face-part list is staged under itemlist instead of itemnolist;
     * execInfo forwards whichever of the two keys is present.
     */
    public static void infoFaceParts(List<PresentM.faceItem> itemList, PresentType presentType, ItemKind itemKind,
                            PocketColonyCompleteListener listener) throws IllegalArgumentException {

        if ((presentType == PresentType.MY_ITEM) && (itemKind == null)) {
            throw new IllegalArgumentException("itemKind should not be null, when presentType == M");
        }

        PresentThread thread = new PresentThread(MODULE_INFO, listener);
        thread.addParam("presenttype", presentType.getValue());
        thread.addParam("itemlist", itemList);

        if (itemKind != null) {
            thread.addParam("itemkind", itemKind.getValue());
        }

        thread.start();
    }

    /**
     * Unlike info, this does not reject a null itemKind; doPresent then simply omits the itemkind
     * key.
     */
    public static void doPresentMyItem(int targetMid, String message, ItemKind itemKind, List<Integer> itemNoList,
                                       PocketColonyCompleteListener listener) {
        doPresent(PresentType.MY_ITEM, targetMid, message, itemKind, itemNoList, null, null, listener);
    }

    public static void doPresentFacePart(int targetMid, String message, ItemKind itemKind, List<PresentM.faceItem> itemList,
                                       PocketColonyCompleteListener listener) {
        doPresentFace(PresentType.MY_ITEM, targetMid, message, itemKind, itemList, null, null, listener);
    }

    public static void doPresentBuyAndPresent(int targetMid, String message, ItemKind itemKind, List<Integer> itemNoList,
                                              PocketColonyCompleteListener listener) {
        doPresent(PresentType.BUY_AND_PRESENT, targetMid, message, itemKind, itemNoList, null, null, listener);
    }

    /**
     * For example, doPresentTree(5, "hi", 3, l) stages presenttype "T", targetmid 5, message "hi"
     * and count 3, with no item or seq list.
     */
    public static void doPresentTree(int targetMid, String message, Integer count,
                                     PocketColonyCompleteListener listener) {
        doPresent(PresentType.TREE, targetMid, message, null, null, null, count, listener);
    }

    /**
     * The plant present is the only one that sends a seqlist, and it uses Long values.
     */
    public static void doPresentPlant(int targetMid, String message, List<Long> seqList,
                                      PocketColonyCompleteListener listener) {
        doPresent(PresentType.PLANT, targetMid, message, null, null, seqList, null, listener);
    }

    /**
     * The cook present sends an item number list and a count but no itemkind.
     */
    public static void doPresentCook(int targetMid, String message, List<Integer> itemNoList, Integer count,
                                      PocketColonyCompleteListener listener) {
        doPresent(PresentType.COOK, targetMid, message, null, itemNoList, null, count, listener);
    }

    //-----------------------------------------------------------
    //  Private
    //-----------------------------------------------------------

    private static void doPresent(PresentType presentType, int targetMid, String message, ItemKind itemKind,
                                  List<Integer> itemNoList, List<Long> seqList, Integer count, PocketColonyCompleteListener listener) {

        // targetmid and message are always staged, even when message is null. The other values are
        // added only when non-null, so the parameter map holds exactly the optional keys that
        // execDoPresent will find with containsKey.
        PresentThread thread = new PresentThread(MODULE_DO_PRESENT, listener);
        thread.addParam("presenttype", presentType.getValue());
        thread.addParam("targetmid", targetMid);
        thread.addParam("message", message);

        if (itemKind != null) {
            thread.addParam("itemkind", itemKind.getValue());
        }

        if (itemNoList != null) {
            thread.addParam("itemnolist", itemNoList);
        }

        if (seqList != null) {
            thread.addParam("seqlist", seqList);
        }

        if (count != null) {
            thread.addParam("count", count);
        }

        thread.start();
    }

    /**
     * Mirrors doPresent but stages the face-part list under itemlist. Its only caller,
     * doPresentFacePart, passes null for seqList and count.
     */
    private static void doPresentFace(PresentType presentType, int targetMid, String message, ItemKind itemKind,
                                  List<PresentM.faceItem> itemList, List<Long> seqList, Integer count, PocketColonyCompleteListener listener) {

        PresentThread thread = new PresentThread(MODULE_DO_PRESENT, listener);
        thread.addParam("presenttype", presentType.getValue());
        thread.addParam("targetmid", targetMid);
        thread.addParam("message", message);

        if (itemKind != null) {
            thread.addParam("itemkind", itemKind.getValue());
        }

        if (itemList != null) {
            thread.addParam("itemlist", itemList);
        }

        if (seqList != null) {
            thread.addParam("seqlist", seqList);
        }

        if (count != null) {
            thread.addParam("count", count);
        }

        thread.start();
    }


    /**
	 * コンストラクタ
	 *
	 * @param moduleName
	 * @param listener
	 */
	private PresentThread(String moduleName, PocketColonyCompleteListener listener){
		this.moduleName = moduleName;
		this.completeListener = listener;
	}

	public PresentThread(String moduleName){
	    // Delegates with a null listener; callers using this constructor must fill the parameter
	    // map before starting the thread.
	    this(moduleName, null);
	}

	@Override
	public void run() {

		super.run();

        // A switch on a String throws NullPointerException when moduleName is null, unlike
        // PlantThread's equals-based dispatch.
        switch (moduleName) {

            case MODULE_PRESENT_LIST:
                presentList();
                break;

            case MODULE_PRESENT_DETAIL:
                presentDetail();
                break;

            case MODULE_INFO:
                execInfo();
                break;

            case MODULE_DO_PRESENT:
                execDoPresent();

            default:
                break;
        }
	}

    /**
     * プレゼントリスト
     */
	private void presentList(){

		// Builds the paging request from four staged values; missing ones are sent as null.
		Map<String, Object> cmd = new HashMap<>();

		cmd.put("moduleName", moduleName);
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("order", parameter.get("order"));
		cmd.put("listtype", parameter.get("listtype"));

		super.postRpcData(super.getUrl(), cmd, PresentM.PresentList.class);
	}

    /**
     * プレゼント詳細
     */
    private void presentDetail(){

        // The detail request names the present by seq and sends the same listtype key that the
        // list call uses.
        Map<String, Object> cmd = new HashMap<>();

        cmd.put("moduleName", moduleName);
        cmd.put("seq", parameter.get("seq"));
        cmd.put("listtype", parameter.get("listtype"));
        super.postRpcData(super.getUrl(), cmd, PresentM.PresentDetail.class);
    }

    private void execInfo() {

        // Starts from the inherited command map instead of a new HashMap, then adds the
        // present-specific keys.
        Map<String, Object> command = getCommandMap();

        command.put("presenttype", parameter.get("presenttype"));

        // Each optional key reaches the request only if the static helper staged it, so absent
        // values are left out rather than sent as null.
        if (parameter.containsKey("itemnolist")) {
            command.put("itemnolist", parameter.get("itemnolist"));
        }

        if (parameter.containsKey("itemlist")) {
            command.put("itemlist", parameter.get("itemlist"));
        }

        if (parameter.containsKey("itemkind")) {
            command.put("itemkind", parameter.get("itemkind"));
        }

        // The response is parsed into InfoResultData, which holds the item list and the delivery
        // fee.
        postRpcData(getUrl(), command, PresentM.InfoResultData.class);
    }

    private void execDoPresent() {

        // Same start as execInfo, but here the fixed keys are presenttype, targetmid and message.
        Map<String, Object> command = getCommandMap();

        command.put("presenttype", parameter.get("presenttype"));
        command.put("targetmid", parameter.get("targetmid"));
        command.put("message", parameter.get("message"));

        if (parameter.containsKey("itemkind")) {
            command.put("itemkind", parameter.get("itemkind"));
        }

        if (parameter.containsKey("itemnolist")) {
            command.put("itemnolist", parameter.get("itemnolist"));
        }

        if (parameter.containsKey("itemlist")) {
            command.put("itemlist", parameter.get("itemlist"));
        }

        if (parameter.containsKey("seqlist")) {
            command.put("seqlist", parameter.get("seqlist"));
        }

        if (parameter.containsKey("count")) {
            command.put("count", parameter.get("count"));
        }

        // A model instance is passed instead of a class, so that success can be read from it after
        // the post while the returned JSONObject supplies the raw resultData.
        JsonResultModel resultModel = new JsonResultModel();

        // This is the only call here that goes to getSecureBillUrl and passes the command through
        // makeParameters first.
        JSONObject response = postRpcData(getSecureBillUrl(), (Map) super.makeParameters(command), resultModel);

        // This stays null when the request fails or parsing throws. A parse error marks the result
        // failed, so the listener never sees success with null result data.
        PresentM.DoPresentResultData resultData = null;

        // Parsing runs only on success. A missing resultData key makes getString throw, which the
        // catch below turns into a failed result.
        if (resultModel.success) {
            try {
                resultData = (PresentM.DoPresentResultData) JsonUtil.parseJson(response.getString("resultData"),
                        PresentM.DoPresentResultData.class);
            } catch (Exception e) {
                e.printStackTrace();
                resultModel.success = false;
            }
        }

        // With no listener, as with the public constructor, the parsed result is discarded.
        if (completeListener != null) {
            resultModel.setResultData(resultData);
            completeListener.onCompleteAction(resultModel);
        }
    }
}

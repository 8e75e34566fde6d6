/*
 * Runs one typed-shop RPC on its own thread. The constructor stores a module path, and run picks
 * the listing or the purchase request by comparing that path with the two constants. Both requests
 * read shopid from the inherited parameter map, and the purchase also reads items, so these must
 * be set before run. The purchase posts through the billing URL, parses resultData into
 * TypedshopM.buySucessList and hands the result to completeListener.
 */
package jp.elbeza.minime.service.typedshop;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

/**
 * 着せ替えショップのスレッドクラス
 * 
 */
public class TypedshopThread extends PocketColonyThread {

	// --------------------------------------------------------------
	//
	// モジュール名一覧
	//
	// --------------------------------------------------------------
	public static final String MODULE_TYPEDSHOP_ITEM_LIST = "/rpc/typedshop/daily/itemlist";
	public static final String MODULE_TYPEDSHOP_BUY_ITEM = "/rpc/typedshop/daily/buyitem";

	/**
	 * コンストラクタ
	 * 
	 * @param moduleName
	 *            モジュール名
	 */
	public TypedshopThread(String moduleName) {
		this.moduleName = moduleName;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.elbeza.minime.common.service.PocketColonyThread#run()
	 */
	@Override
	public void run() {
		// A module name that matches neither constant makes run return without sending any
		// request.
		if (MODULE_TYPEDSHOP_ITEM_LIST.equals(moduleName)) {
			this.typedshopList();
		} else if (MODULE_TYPEDSHOP_BUY_ITEM.equals(moduleName)) {
			this.typedshopBuy();
		}
	}

	// --------------------------------------------------------------
	//
	// 実処理
	//
	// --------------------------------------------------------------
	private void typedshopList() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("shopid", parameter.get("shopid"));

		String url = super.getUrl();
		// The listing passes the model class to postRpcData and does not read the reply or call
		// completeListener here.
		super.postRpcData(url, cmd, TypedshopM.itemList.class);
	}

	private void typedshopBuy() {
		Map<String, Object> cmd = new HashMap<String, Object>();
		cmd.put("moduleName", moduleName);
		cmd.put("shopid", parameter.get("shopid"));
		cmd.put("items", parameter.get("items"));

		String url = super.getSecureBillUrl();

		JsonResultModel res = new JsonResultModel<TypedshopM.buySucessList>();

		JSONObject resultObj = super.postRpcData(url, (Map) super.makeParameters(cmd), res);
		TypedshopM.buySucessList data = null;

		// data stays null when the request fails. A parse error is only printed, so res.success
		// can stay true while the listener gets null data.
		if (res.success) {
			try {
				String resultS = resultObj.getString("resultData");
				data = (TypedshopM.buySucessList) JsonUtil.parseJson(resultS, TypedshopM.buySucessList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (completeListener != null) {
			res.setResultData(data);
			completeListener.onCompleteAction(res);
		}
	}
}

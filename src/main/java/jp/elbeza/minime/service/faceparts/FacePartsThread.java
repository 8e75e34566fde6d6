/*
 * Sends face parts RPCs on a thread. The module name passed to the constructor makes run() call
 * list() or update(). Each of these copies values from parameter into a new map with moduleName
 * and posts it through postRpcData, naming FacePartsM as the result class.
 */
package jp.elbeza.minime.service.faceparts;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

/**
 * フェイスパーツ情報
 */
public class FacePartsThread extends PocketColonyThread {
	public static final String MODULE_FACEPARTS_LIST = "/rpc/faceparts/list";
	public static final String MODULE_FACEPARTS_UPDATE = "/rpc/faceparts/update";

	public FacePartsThread(String moduleName) {
		this.moduleName = moduleName;
	}
	
	@Override
	public void run() {
		// Module names are compared with equals, and any name other than these two constants makes
		// run() return without posting anything.
		if (MODULE_FACEPARTS_LIST.equals(moduleName)) {
			list();
		} else if (MODULE_FACEPARTS_UPDATE.equals(moduleName)) {
			update();
		}
	}
	
	private void list() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		// Values are forwarded exactly as stored in parameter, so they have to be added before the
		// thread runs.
		param.put("category", parameter.get("category"));
		param.put("itemtype", parameter.get("itemtype"));
		param.put("rowcnt", parameter.get("rowcnt"));
		param.put("rowno", parameter.get("rowno"));
		param.put("order", parameter.get("order"));
		super.postRpcData(super.getUrl(), param, FacePartsM.class);
	}
	
	private void update() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("moduleName", moduleName);
		param.put("faceitems", parameter.get("faceitems"));
		super.postRpcData(super.getUrl(), param, FacePartsM.class);
	}
}

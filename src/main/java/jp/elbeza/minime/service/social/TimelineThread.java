/*
 * Sends the timeline RPC. The constructor stores the module path, and run sends a request only
 * when that path equals MODULE_TIMELINE, copying rowcnt, rowno and order from the inherited
 * parameter map. It passes TimelineM.TimelineList as the result class, and any other path,
 * including null, makes run a no-op.
 */
package jp.elbeza.minime.service.social;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

/**
 * タイムライン
 */
public class TimelineThread extends PocketColonyThread {

	public static final String MODULE_TIMELINE = "/rpc/social/timeline";
	
	public TimelineThread(String moduleName) {
		
		super();
		
		this.moduleName = moduleName;
	}
	
	@Override
	public void run() {
		if (MODULE_TIMELINE.equals(moduleName)) {
			
			timeline();
		}
	}
	
	/**
	 * タイムラインを取得する
	 */
	private void timeline(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		
		super.postRpcData(super.getUrl(), cmd, TimelineM.TimelineList.class);
	}

}

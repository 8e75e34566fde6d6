/*
 * Sends the helper list RPC. run acts only when the stored module path equals MODULE_HELPERLIST,
 * and then posts moduleName with rowcnt, rowno and order from the inherited parameter map. The
 * result class is FriendM from the friend package, not a model from this package.
 */
package jp.elbeza.minime.service.social;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.service.friend.FriendM;

public class HelperListThread extends PocketColonyThread{
	
	public static final String MODULE_HELPERLIST = "/rpc/social/helperlist";

	
	public HelperListThread(String moduleName) {
		
		super();
		
		this.moduleName = moduleName;

	}
	
	@Override
	public void run() {
		if (MODULE_HELPERLIST.equals(moduleName))
		{
			helperList();
		}
	}
	
	/**
	 * ヘルパーリスト取得 =お手入れ中
	 */
	private void helperList(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		super.postRpcData(super.getUrl(), cmd, FriendM.class);
	}
}

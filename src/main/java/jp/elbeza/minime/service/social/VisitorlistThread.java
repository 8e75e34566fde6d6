/*
 * Sends visitor list and ranking RPCs. The constructor stores the module path, and run dispatches
 * on it to one of three builders, doing nothing for any other value or for null. Each builder puts
 * moduleName, rowcnt and rowno from the inherited parameter map into a new HashMap and posts it to
 * getUrl(). The visitor list builder also sends order and omid.
 */
package jp.elbeza.minime.service.social;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

/**
 * お手入れ
 */
public class VisitorlistThread extends PocketColonyThread{

	public static final String MODULE_VISITORLIST = "/rpc/social/visitorlist";
	public static final String MODULE_VISITORRANKLIST = "/rpc/social/visitorranking";
	public static final String MODULE_NEWVISITORRANKLIST = "/rpc/social/newvisitorranking";
	
	public VisitorlistThread(String moduleName) {

		super();

		this.moduleName = moduleName;
	}

	@Override
	public void run() {
		if (MODULE_VISITORLIST.equals(moduleName))
		{
			visitorlist();
		}
		else if(MODULE_VISITORRANKLIST.equals(moduleName))
		{
			visitorRanklist();
		}
		else if(MODULE_NEWVISITORRANKLIST.equals(moduleName))
		{
			newVisitorRanklist();
		}
	}

	/**
	 * ヘルパーリスト取得 =お手入れ中
	 */
	private void visitorlist(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));
		cmd.put("order", parameter.get("order"));
		// Only the visitor list sends omid and order, and its result class is
		// VisitorlistM.VisitorList.
		cmd.put("omid", parameter.get("omid"));

		super.postRpcData(super.getUrl(), cmd, VisitorlistM.VisitorList.class);
	}

	/**
	 * ヘルパーランキング取得
	 */
	private void visitorRanklist(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));

		super.postRpcData(super.getUrl(), cmd, VisitorlistM.VisitorRankList.class);
	}
	
	/**
	 * ヘルパー新規ランキング取得
	 */
	private void newVisitorRanklist(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		cmd.put("rowcnt", parameter.get("rowcnt"));
		cmd.put("rowno", parameter.get("rowno"));

		// The new ranking sends the same keys and result class as visitorRanklist; the two
		// requests differ only in moduleName.
		super.postRpcData(super.getUrl(), cmd, VisitorlistM.VisitorRankList.class);
	}
}

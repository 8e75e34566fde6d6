/*
 * Runs one cooking RPC on its own thread. The constructor fixes the module path, and run()
 * compares it with the two MODULE_ constants to pick a method. Each method copies named entries
 * from the inherited parameter map into a new command map and posts it to getUrl(). The parameter
 * entries must be set before the thread starts, because run reads them. Any other module name
 * makes run do nothing beyond logging.
 */
package jp.elbeza.minime.service.cook;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.service.PocketColonyThread;

/**
 * クッキング
 *
 */
public class CookThread extends PocketColonyThread {

	// cook/proc
	public static final String MODULE_COOK_PROC = "/rpc/cook/proc";
	// cook/complete
	public static final String MODULE_COOK_COMPLETE = "/rpc/cook/complete";


	public CookThread(String moduleName){
		super();

		this.moduleName = moduleName;

	}

	public void run(){

		DebugManager.printLog("------------ run -----------");

		if(MODULE_COOK_PROC.equals(moduleName)){
			cookproc();
		}else if(MODULE_COOK_COMPLETE.equals(moduleName)){
			cookcomplete();
		}

	}


	private void cookproc(){
		DebugManager.printLog(">>>>>>>>>>>>cookproc ::");

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);
		// A key missing from parameter puts null into cmd, which HashMap accepts.
		cmd.put("recipeid", parameter.get("recipeid"));
		cmd.put("cookeritemno", parameter.get("cookeritemno"));
		cmd.put("skillid", parameter.get("skillid"));

		super.postRpcData(super.getUrl(), cmd, CookM.CookProcPublic.class);

	}


	private void cookcomplete(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		DebugManager.printLog(">>>>>>>>>>>>cookcomplete ::");

		cmd.put("moduleName", moduleName);

		cmd.put("recipeid", parameter.get("recipeid"));
		cmd.put("skillid", parameter.get("skillid"));
		cmd.put("cookpnt", parameter.get("cookpnt"));

		// Unlike cookproc, this call names no result class and uses the two-argument postRpcData.
		super.postRpcData(super.getUrl(), cmd);
	}

}

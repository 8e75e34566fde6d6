/*
 * Posts the daily login info request on its own thread. run() calls dailylogin only when the
 * module name equals MODULE_DAILYLOGIN, and any other name does nothing. The request sends just
 * the module name and passes DailyLoginInfoPublic as the result class.
 */
package jp.elbeza.minime.service.dailylogin;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

/**
 * ログインボーナス
 *
 */
public class DailyLoginThread extends PocketColonyThread {

	// rpc/dailylogin/info
	public static final String MODULE_DAILYLOGIN = "/rpc/dailylogin/info";


	public DailyLoginThread(String moduleName){
		super();

		this.moduleName = moduleName;

	}

	public void run(){


		if(MODULE_DAILYLOGIN.equals(moduleName)){
			dailylogin();
		}

	}



	private void dailylogin(){

		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);

		super.postRpcData(super.getUrl(), cmd, DailyLoginM.DailyLoginInfoPublic.class);
	}



}

/*
 * Runs one donapresent RPC on its own thread. The constructor stores the module path, and run()
 * picks the private method whose MODULE_ constant equals it; other names do nothing. Each method
 * builds a fresh command map. It puts moduleName plus only the parameter entries that call needs,
 * then posts to getUrl() with DonaPresentM as the result class. The parameter entries must be set
 * before the thread starts.
 */
package jp.elbeza.minime.service.donapresent;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyThread;

/**
 * 数珠プレゼントスレッド
 *
 */
public class DonaPresentThread extends PocketColonyThread {

	// 数珠プレゼント
	public static final String MODULE_SEND_DONA = "/rpc/donapresent/senddona";
	// 数珠受け取り
	public static final String MODULE_ACCEPT_DONA = "/rpc/donapresent/acceptdona";
	// 数珠全受け取り
	public static final String MODULE_ACCEPTALL_DONA = "/rpc/donapresent/acceptalldona";
	// 受信済み一覧の取得
	public static final String MODULE_RECEIVED_DONA_LIST = "/rpc/donapresent/receiveduserlist";



	public DonaPresentThread(String moduleName){
		super();

		this.moduleName = moduleName;
	}


	@Override
	public void run(){

		if(MODULE_SEND_DONA.equals(moduleName)){
			sendDona();
		}else if(MODULE_ACCEPT_DONA.equals(moduleName)){
			acceptDona();
		}else if(MODULE_ACCEPTALL_DONA.equals(moduleName)){
			acceptAllDona();
		}else if(MODULE_RECEIVED_DONA_LIST.equals(moduleName)){
			receivedDonaList();
		}

	}


	private void sendDona(){
		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);

		// Only frienduserid is copied. If the key is absent, null goes into the map.
		cmd.put("frienduserid", parameter.get("frienduserid"));

		super.postRpcData(super.getUrl(), cmd, DonaPresentM.class);
	}


	private void acceptDona(){
		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);

		// acceptDona sends both frienduserid and receivedtime, while acceptAllDona below sends
		// neither, only the module name.
		cmd.put("frienduserid", parameter.get("frienduserid"));
		cmd.put("receivedtime", parameter.get("receivedtime"));

		super.postRpcData(super.getUrl(), cmd, DonaPresentM.class);
	}


	private void acceptAllDona(){
		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);

		super.postRpcData(super.getUrl(), cmd, DonaPresentM.class);
	}

	private void receivedDonaList(){
		Map<String, Object> cmd = new HashMap<String, Object>();

		cmd.put("moduleName", moduleName);

		super.postRpcData(super.getUrl(), cmd, DonaPresentM.class);
	}

}

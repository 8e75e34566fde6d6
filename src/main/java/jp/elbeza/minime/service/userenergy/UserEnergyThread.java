/*
 * Runs one RPC call on its own thread, chosen by moduleName. For the recover-by-dona module it
 * posts a command holding only the module name to the secure billing URL, then hands the result
 * model to the completion listener if one is set.
 */
package jp.elbeza.minime.service.userenergy;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyThread;

public class UserEnergyThread extends PocketColonyThread {
	public static final String MODULE_RECOVERBYDONA = "/rpc/userenergy/recoverbydona";
	
	/**
	 * Only the module name is set here; if completeListener is still null when run executes, the
	 * result is not delivered to anyone.
	 */
	public UserEnergyThread(String moduleName) {
		this.moduleName = moduleName;
	}
	
	@Override
	public void run() {
        // Any other module name makes run return without posting.
        if (MODULE_RECOVERBYDONA.equals(moduleName)) {
        	recoverByDona();
        }
	}
	
	private void recoverByDona() {
		Map<String, Object> cmd = new HashMap<>();
		cmd.put("moduleName", moduleName);
        JsonResultModel resultModel = new JsonResultModel();
        super.postRpcData(super.getSecureBillUrl(), super.makeParameters(cmd), resultModel);
        if(completeListener != null){
    		completeListener.onCompleteAction(resultModel);
        }
	}
}

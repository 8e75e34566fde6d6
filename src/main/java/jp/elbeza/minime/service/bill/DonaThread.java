/*
 * Fetches one page of dona history from one of three module paths. run always calls getDonaHis, so
 * moduleName changes only the path that is posted. The request carries rowno, rowcnt and freerowno
 * from parameter. The response's "resultData" is parsed into DonaM.DonaList and passed to the
 * listener.
 */
package jp.elbeza.minime.service.bill;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.JsonUtil;

import org.json.JSONObject;

public class DonaThread extends PocketColonyThread {
    public static final String MODULE_DONA_GET = "/rpc/bill/dona/saveddonahistory";							// get donahistory
    public static final String MODULE_DONA_SPEND = "/rpc/bill/dona/spentdonahistory";						// spend donahistory
    public static final String MODULE_DONA_OTHER = "/rpc/bill/inapp/history";								// get history

    /**
     * This field hides the inherited field of the same name. The override below stores the
     * listener only here and does not call super. getDonaHis reads this field.
     */
    private PocketColonyCompleteListener completeListener;

    @Override
    public void setCompleteListener(PocketColonyCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    public DonaThread(String moduleName) {
        this.moduleName=moduleName;
    }

    @Override
    public void run() {
        getDonaHis();
    }

    private void getDonaHis(){
        Map<String,Object> cmd=new HashMap<String,Object>();
        cmd.put("moduleName",this.moduleName);

        // A missing key in parameter is sent as a null value for that entry.
        cmd.put("rowno",this.parameter.get("rowno"));
        cmd.put("rowcnt",this.parameter.get("rowcnt"));
        cmd.put("freerowno",this.parameter.get("freerowno"));

        JsonResultModel result=new JsonResultModel();
        JSONObject response=super.postRpcData(
                super.getSecureBillUrl(),
                (Map) super.makeParameters(cmd),
                result
        );



        DonaM.DonaList donaLog = null;
        // A failed call or a parse error leaves donaLog null, and a parse error marks the result
        // failed. The listener is still notified with that result.
        if (result.isSuccess()){
            try{
                donaLog=(DonaM.DonaList) JsonUtil.parseJson(response.getString("resultData"), DonaM.DonaList.class);
            }catch (Exception e){
                e.printStackTrace();
                result.success = false;
            }

        }
        if (this.completeListener!=null) {
            result.setResultData(donaLog);
            this.completeListener.onCompleteAction(result);
        }

    }
}

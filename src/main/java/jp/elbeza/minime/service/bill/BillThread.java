/*
 * Runs a single billing RPC, chosen by the module path given to the constructor. run dispatches on
 * moduleName to a private method. Each method builds a command map from moduleName and values in
 * the inherited parameter map, then posts it with postRpcData. On a successful result it parses
 * "resultData" into a model and hands the result, with that model attached, to completeListener.
 * verifyPurchase is never reached from run: callers invoke it directly, and it returns the signed
 * data on the calling thread.
 */
package jp.elbeza.minime.service.bill;

import java.util.HashMap;
import java.util.Map;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyThread;
import jp.elbeza.minime.common.util.JsonUtil;
import jp.elbeza.minime.service.common.AmountVo;

import org.json.JSONObject;

public class BillThread extends PocketColonyThread {

    public static final String MODULE_BILL_DONA_DISPLAYDONALIST = "/rpc/bill/dona/displaydonalist";        	// getPublicDonaList 一覧表示
    public static final String MODULE_BILL_DONA_MY_DONA_BALANCE = "/rpc/bill/dona/myDonaBalance";			// getDonaBallance 現在所持しているdonaの量の表示
    public static final String MODULE_BILL_DONA_DONAPREMIUM = "/rpc/bill/dona/donapremium";					// getDonaPremium

    public static final String MODULE_BILL_CHARGEFAIL = "/rpc/bill/chargefail";
    public static final String MODULE_STARTCHARGE = "/rpc/bill/startcharge";									// start charge information
    public static final String MODULE_PENDING = "/rpc/bill/pending";											// get pending information
    public static final String MODULE_REGISTCHARGEINFO = "/rpc/bill/registchargeinfo";							// registChargeInfo
    /**
     * run has no branch for MODULE_VERIFY_RECEIPT or MODULE_SEND_CLIENT_LOG.
     */
    public static final String MODULE_PAYMENT_GATEWAY = "/rpc/bill/pglist";											// get payment gateway
    public static final String MODULE_VERIFY_RECEIPT = "/rpc/bill/verifyandroidpurchase";					// verify receipt

    public static final String MODULE_SEND_CLIENT_LOG = "/rpc/uploadclientlog";								// /rpc/uploadclientlog クライアントログ送信

    /**
     * Stores the path in the inherited moduleName field. run dispatches on this field later.
     */
    public BillThread(String moduleName) {
        super();
        this.moduleName = moduleName;
    }

    /**
     * For example, new BillThread(MODULE_PENDING) reaches pending(), which posts only moduleName
     * "/rpc/bill/pending". A moduleName with no matching branch makes run return without sending a
     * request or calling the listener.
     */
    @Override
    public void run() {
        if (MODULE_BILL_DONA_MY_DONA_BALANCE.equals(moduleName)) {
            myDonaBalance();
        } else if (MODULE_BILL_DONA_DISPLAYDONALIST.equals(moduleName)) {
            displayDonaList();
        } else if (MODULE_BILL_DONA_DONAPREMIUM.equals(moduleName)) {
            donapremium();
        } else if (MODULE_BILL_CHARGEFAIL.equals(moduleName)) {
            chargefail();
        } else if (MODULE_STARTCHARGE.equals(moduleName)) {
            startCharge();
        } else if (MODULE_PENDING.equals(moduleName)) {
            pending();
        } else if (MODULE_REGISTCHARGEINFO.equals(moduleName)) {
            registChargeInfo();
        } else if (MODULE_PAYMENT_GATEWAY.equals(moduleName)) {
            getpglist();
        }
    }

    /**
     * This is the only method here that posts to getUrl() instead of getSecureBillUrl(). It parses
     * the result into an AmountVo.
     */
    private void myDonaBalance() {
        Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", this.moduleName);

        JsonResultModel result = new JsonResultModel();
        JSONObject response = super.postRpcData(super.getUrl(), (Map) super.makeParameters(cmd), result);
        AmountVo amountVo = null;
        // A parse error leaves amountVo null while result still reports success. The listener then
        // receives a null result data.
        if (result.success) {
            try {
                amountVo = (AmountVo) JsonUtil.parseJson(response.getString("resultData"), AmountVo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a listener, the parsed model is discarded.
        if (completeListener != null) {
            result.setResultData(amountVo);
            completeListener.onCompleteAction(result);
        }
    }


    /**
     * Parses the response into BillM.PublicDonaList. It follows the same success, parse and notify
     * path as myDonaBalance.
     */
    private void displayDonaList() {
        Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", this.moduleName);

        JsonResultModel result = new JsonResultModel();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), (Map) super.makeParameters(cmd), result);
        BillM.PublicDonaList model = null;
        if (result.success) {
            try {
                model = (BillM.PublicDonaList) JsonUtil.parseJson(response.getString("resultData"), BillM.PublicDonaList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            result.setResultData(model);
            completeListener.onCompleteAction(result);
        }
    }

    /**
     * Parses the response into BillM.DonaPremium. It follows the same path as displayDonaList.
     */
    private void donapremium() {
        Map<String, Object> cmd = new HashMap<>();
        cmd.put("moduleName", this.moduleName);

        JsonResultModel result = new JsonResultModel();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), (Map) super.makeParameters(cmd), result);
        BillM.DonaPremium model = null;
        if (result.success) {
            try {
                model = (BillM.DonaPremium) JsonUtil.parseJson(response.getString("resultData"), BillM.DonaPremium.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            result.setResultData(model);
            completeListener.onCompleteAction(result);
        }
    }

    /**
     * Reports a failed charge using xcno, errcode and errdesc from parameter. Nothing is parsed,
     * so the listener receives the result without any result data.
     */
    private void chargefail(){
        Map<String,Object> cmd=new HashMap<String, Object>();
        cmd.put("moduleName",this.moduleName);
        cmd.put("xcno",this.parameter.get("xcno"));
        cmd.put("errcode",this.parameter.get("errcode"));
        cmd.put("errdesc",this.parameter.get("errdesc"));

        JsonResultModel result=new JsonResultModel();
        super.postRpcData(
                super.getSecureBillUrl(),
                (Map) super.makeParameters(cmd),
                result
        );
        if(	this.completeListener!=null){
            this.completeListener.onCompleteAction(result);
        }
    }

    /**
     * Sends xcno, donano, orderid and itemtype as they are, null when absent from parameter. It
     * then parses BillM.ChargeInfo.
     */
    private void startCharge(){
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", this.moduleName);

        cmd.put("xcno", this.parameter.get("xcno"));
        cmd.put("donano", this.parameter.get("donano"));
        cmd.put("orderid", this.parameter.get("orderid"));
        cmd.put("itemtype", this.parameter.get("itemtype"));

        // userdata is sent only when the key exists. This differs from the four keys above, which
        // are always sent.
        if (this.parameter.containsKey("userdata")) {
            cmd.put("userdata", this.parameter.get("userdata"));
        }

        JsonResultModel result = new JsonResultModel();
        JSONObject response = super.postRpcData(
                super.getSecureBillUrl(),
                (Map) super.makeParameters(cmd),
                result
        );
        BillM.ChargeInfo model = null;
        if (result.success) {
            try {
                model = (BillM.ChargeInfo) JsonUtil.parseJson(response.getString("resultData"), BillM.ChargeInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.completeListener != null) {
            result.setResultData(model);
            this.completeListener.onCompleteAction(result);
        }

    }

    /**
     * Sends only moduleName and parses BillM.PendingInfo.
     */
    private void pending(){
        Map<String,Object> cmd=new HashMap<String, Object>();
        cmd.put("moduleName",this.moduleName);

        JsonResultModel result=new JsonResultModel();
        JSONObject response=super.postRpcData(
                super.getSecureBillUrl(),
                (Map) super.makeParameters(cmd),
                result
        );
        BillM.PendingInfo model=null;
        if(result.success){
            try{
                model=(BillM.PendingInfo) JsonUtil.parseJson(response.getString("resultData"), BillM.PendingInfo.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(	this.completeListener!=null){
            result.setResultData(model);
            this.completeListener.onCompleteAction(result);
        }
    }

    /**
     * donano is always sent. The result is parsed into BillM.RegistChargeInfo.
     */
    private void registChargeInfo(){
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", this.moduleName);

        cmd.put("donano", this.parameter.get("donano"));
        // A null or missing itemtype leaves the key out of the request entirely.
        if(this.parameter.get("itemtype")!=null){
            cmd.put("itemtype", this.parameter.get("itemtype"));
        }

        JsonResultModel result = new JsonResultModel();
        JSONObject response = super.postRpcData(
                super.getSecureBillUrl(),
                (Map) super.makeParameters(cmd),
                result
        );
        BillM.RegistChargeInfo model=null;
        if(result.success){
            try{
                model=(BillM.RegistChargeInfo) JsonUtil.parseJson(response.getString("resultData"), BillM.RegistChargeInfo.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(	this.completeListener!=null){
            result.setResultData(model);
            this.completeListener.onCompleteAction(result);
        }
    }

    /**
     * Sends signature and signeddata from parameter and returns the server's signedData. It
     * returns null when the call fails, the parse throws or the model is null.
     */
    public String verifyPurchase() {
        Map<String, Object> cmd = new HashMap<String, Object>();
        cmd.put("moduleName", this.moduleName);
        cmd.put("signature", this.parameter.get("signature"));
        cmd.put("signeddata", this.parameter.get("signeddata"));
        DebugManager.printLog("---------------- getSecureBillUrl = "+super.getSecureBillUrl()+" ------------------");
        JsonResultModel result = new JsonResultModel();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), (Map) super.makeParameters(cmd), result);
        // The listener is notified before parsing, and no result data is set on the result it
        // receives.
        if(	this.completeListener!=null){
            this.completeListener.onCompleteAction(result);
        }
        String signeddata = null;
        if (result.isSuccess()) {
            BillM.VerifyPurchaseResult model = null;
            try {
                model = (BillM.VerifyPurchaseResult) JsonUtil.parseJson(response.getString("resultData"), BillM.VerifyPurchaseResult.class);
                if (model != null) {
                    signeddata = model.signedData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return signeddata;
    }
    /**
     * Sends only moduleName and parses BillM.PaymentGatewayResult.
     */
    private void getpglist(){
        Map<String,Object> cmd=new HashMap<String, Object>();
        cmd.put("moduleName",this.moduleName);

        JsonResultModel result=new JsonResultModel();
        JSONObject response=super.postRpcData(
                super.getSecureBillUrl(),
                (Map) super.makeParameters(cmd),
                result
        );
        BillM.PaymentGatewayResult model=null;
        if(result.success){
            try{
                model=(BillM.PaymentGatewayResult) JsonUtil.parseJson(response.getString("resultData"), BillM.PaymentGatewayResult.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(	this.completeListener!=null){
            result.setResultData(model);
            this.completeListener.onCompleteAction(result);
        }

    }
}

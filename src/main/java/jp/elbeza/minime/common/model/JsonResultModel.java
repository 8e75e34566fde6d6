package jp.elbeza.minime.common.model;

import java.util.ArrayList;

import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.CommonMessageM;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserInfoVo;
import jp.elbeza.minime.service.common.UserLevelVo;

/**
 * Result of one RPC call: the reply's envelope (success, ecode, message, disptp, time), the
 * bound resultData, the session header and the reply's common data (see RpcThread).
 */
public class JsonResultModel<T> {

	public boolean success;
	public int ecode;
	public String message;
	/** "C": default text + [ecode], "T": show message */
	public String disptp;
	/** server time, epoch seconds */
	public long time;

	private T resultData;
	private CHeader header;

	// common data
	private AmountVo amount;
	private UserLevelVo userLevel;
	private StomachVo stomach;
	private UserInfoVo userInfo;
	private String clientdata;
	private ArrayList<CommonMessageM> messages;

	public boolean isSuccess() {
		return success;
	}

	public int getEcode() {
		return ecode;
	}

	public String getMessage() {
		return message;
	}

	public T getResultData() {
		return resultData;
	}

	@SuppressWarnings("unchecked")
	public void setResultData(Object resultData) {
		this.resultData = (T) resultData;
	}

	public CHeader getHeader() {
		return header;
	}

	public void setHeader(CHeader header) {
		this.header = header;
	}

	public AmountVo getAmount() {
		return amount;
	}

	public void setAmount(AmountVo amount) {
		this.amount = amount;
	}

	public UserLevelVo getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(UserLevelVo userLevel) {
		this.userLevel = userLevel;
	}

	public StomachVo getStomach() {
		return stomach;
	}

	public void setStomach(StomachVo stomach) {
		this.stomach = stomach;
	}

	public UserInfoVo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoVo userInfo) {
		this.userInfo = userInfo;
	}

	public String getClientdata() {
		return clientdata;
	}

	public void setClientdata(String clientdata) {
		this.clientdata = clientdata;
	}

	/** new server messages of this reply; null when it had none */
	public ArrayList<CommonMessageM> getMessages() {
		return messages;
	}

	public void setMessages(ArrayList<CommonMessageM> messages) {
		this.messages = messages;
	}
}

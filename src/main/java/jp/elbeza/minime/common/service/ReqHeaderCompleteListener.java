package jp.elbeza.minime.common.service;

import jp.elbeza.minime.common.model.JsonResultModel;

/**
 * Result of the req-header (auto-login) exchange, CommonServiceLocator.doElbezaAutoLogin.
 */
public interface ReqHeaderCompleteListener {
	void onCompleteReqHeader(JsonResultModel rt);
}

/*
 * Login response that UserThread parses from resultData; rtoken arrives DES-encrypted and is
 * decrypted before binding.
 */
package jp.elbeza.minime.service.user;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * ログインのAPIモデルクラス
 * 
 */
public class LoginM extends ColonyBindResultModel {

	private static final long serialVersionUID = -4094703004776218396L;

	public int mid;
	public String rtoken;
	public String loginid;
	public String idsource;
	public String displaymsg;
	public boolean devicechange;
}

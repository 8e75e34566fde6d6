/*
 * Registration response; UserThread.registUser decrypts rtoken and binds it, together with mid and
 * loginid, as the login.
 */
package jp.elbeza.minime.service.user;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 登録ユーザのAPIモデルクラス
 * 
 */
public class RegistUserM extends ColonyBindResultModel {

	private static final long serialVersionUID = 4724792852199513036L;
	public int mid;
	public String rtoken;
	public String loginid;
}

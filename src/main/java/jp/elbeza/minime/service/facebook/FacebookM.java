/*
 * Holds the FacebookAuthModel reply of the existence checks in FacebookThread, with its flags and
 * existing nickname as strings.
 */
package jp.elbeza.minime.service.facebook;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class FacebookM extends ColonyBindResultModel {

	public static class FacebookAuthModel extends ColonyBindResultModel{
		public String existflag;
		public String existnickname;
		public String existLoginidFlag;
	}
}

/*
 * Result models for the event invitation RPCs, each passed to postRpcData by EventThread.
 * InvitationMarketReviewResultData serves both market review and event review registration.
 */
package jp.elbeza.minime.service.event;

import jp.elbeza.minime.common.model.ColonyBindResultModel;

public class EventM extends ColonyBindResultModel {

	private static final String TAG = EventM.class.getSimpleName();
	private static final long serialVersionUID = -7051695782228252519L;

	public static class InvitaionGuideTextResultData extends ColonyBindResultModel {

		private static final long serialVersionUID = 8995018622020849915L;

		public String guide;
		public String mailbody;
		public String title;


	}



	/**
	 * Result of /rpc/event/invitation/mycode, which carries a single string.
	 */
	public static class InvitaionMyCodeResultData extends ColonyBindResultModel {

		private static final long serialVersionUID = -5568570192078490591L;

		public String mycode;
	}

	//★コード登録の結果
	public static class InvitationMarketReviewResultData extends ColonyBindResultModel {

		private static final long serialVersionUID = 5150196805478178606L;

		public int dona;
	}
}

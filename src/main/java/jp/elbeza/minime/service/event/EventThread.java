/*
 * Runs the invitation event RPCs on a background thread. Callers use the static methods. Each one
 * builds an EventThread for a single module path with the given completion listener, adds any
 * parameter and starts it. The constructor is private, so these methods are the only way to create
 * an instance. run() first calls super.run(), then switches on the module path to a method. That
 * method takes the map from getCommandMap(), adds what it needs and posts it to getUrl() with a
 * result class.
 */
package jp.elbeza.minime.service.event;

import java.util.Map;

import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.service.PocketColonyThread;

public class EventThread extends PocketColonyThread{


	private static final String TAG = EventThread.class.getSimpleName();

	/**
	 * 招待ヘルプメッセージ
	 */
	private static final String MODULE_INVITAION_GUIDE_TEXT= "/rpc/event/invitation/guidetext";

	/**
	 * マイコード取得
	 */
	private static final String MODULE_INVITAION_MY_CODE= "/rpc/event/invitation/mycode";

	/**
	 * ★コード登録（マーケットレビュー）
	 */
	private static final String MODULE_INVITATION_MARKETREVIEW = "/rpc/event/invitation/marketreview";

	/**
	 * ★コード登録（イベントレビュー）
	 */
	private static final String MODULE_INVITATION_EVENTREVIEW = "/rpc/event/invitation/eventreview";


	public static void invitaionGuideText(PocketColonyCompleteListener listener){

		EventThread thread = new EventThread(MODULE_INVITAION_GUIDE_TEXT, listener);

		thread.start();
	}

	public static void invitaionMyCode(PocketColonyCompleteListener listener){

		EventThread thread = new EventThread(MODULE_INVITAION_MY_CODE, listener);

		thread.start();
	}

	public static void invitaionMargetReview(PocketColonyCompleteListener listener){

		EventThread thread = new EventThread(MODULE_INVITATION_MARKETREVIEW, listener);

		thread.start();
	}

	public static void invitaionEventReview(int reviewid, PocketColonyCompleteListener listener){

		EventThread thread = new EventThread(MODULE_INVITATION_EVENTREVIEW, listener);
		// The parameter is added before start(), so it is in place when run executes on the new
		// thread.
		thread.addParam("reviewid", reviewid);

		thread.start();

	}

	/**
	 * コンストラクタ
	 * @param moduleName
	 * @param listener
	 */
	private EventThread(String moduleName, PocketColonyCompleteListener listener){

		this.moduleName = moduleName;

		completeListener = listener;


	}


	/**
	 * run
	 * スレッド処理の起点
	 * モジュール名で分岐して実処理を呼ぶ
	 */
	@Override
	public void run(){

		super.run();

		// A switch on a null String throws NullPointerException. Here moduleName is always one of
		// the four constants, since only the static methods build instances.
		switch(moduleName){

			case MODULE_INVITAION_GUIDE_TEXT:

				//友だちさそうヘルプメッセージ
				execInvitaionGuideText();
				break;

			case MODULE_INVITAION_MY_CODE:

				//マイコード取得
				execInvitaionMyCode();
				break;

			case MODULE_INVITATION_MARKETREVIEW:

				//★コード登録(マーケットレビュー)
				execInvitationMarketReview();
				break;

			case MODULE_INVITATION_EVENTREVIEW:

				//★コード登録(イベントレビュー)
				execInvitationEventReview();
				break;
			default:
				break;
		}
	}


	/**
	 * 招待ヘルプメッセージ実処理
	 */
	private void execInvitaionGuideText(){
		Map <String, Object> command = getCommandMap();

		postRpcData(getUrl(), command, EventM.InvitaionGuideTextResultData.class);
	}


	/**
	 * マイコード取得実処理
	 */
	private void execInvitaionMyCode(){
		Map<String, Object> command = getCommandMap();

		postRpcData(getUrl(), command, EventM.InvitaionMyCodeResultData.class);
	}

	/**
	 * ★コード登録(マーケットレビュー)実処理
	 */
	private void execInvitationMarketReview(){
		Map<String, Object> command = getCommandMap();

		postRpcData(getUrl(), command, EventM.InvitationMarketReviewResultData.class);
	}

	/**
	 * ★コード登録(イベントレビュー)実処理
	 */
	private void execInvitationEventReview(){
		Map<String, Object> command = getCommandMap();

		command.put("reviewid",parameter.get("reviewid"));

		// Reuses the market review result class, so both registrations are read back through the
		// same dona field.
		postRpcData(getUrl(), command, EventM.InvitationMarketReviewResultData.class);
	}
}

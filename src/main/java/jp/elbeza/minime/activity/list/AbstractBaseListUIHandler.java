/*
 * Provides the shared base for list screen handlers. A static factory maps each ListId to a
 * concrete handler, binds it to the hosting activity interface and computes the screen width
 * factor. The host then drives the handler through its abstract hooks: list setup, item clicks,
 * buttons, and header and body views. Most helpers forward to the host by casting mActivity to
 * Activity, CommonListActivity or AbstractActivity. Dialog inner links become move steps queued on
 * the PocketColonyDirector singleton, and moveInnerLink pops one step to switch to a planet, room
 * or shop; the shop moves end the screen with a result code.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbstractActivity;
import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.common.InnerLinkM;
import jp.elbeza.minime.service.common.MoveLinkM;
import jp.elbeza.minime.service.startup.MenuSetting;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.RmpManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public abstract class AbstractBaseListUIHandler {
	
	// リストのタイプ
	public enum ListType {
		NONE,
		TYPE_LIST,
		TYPE_PULL_LIST,
		TYPE_EXPANDABLE_LIST,
		TYPE_NONE_LIST,
		TYPE_NONE_LIST_WITH_SCROLL,
	};
	
	// リストUIハンドラID
	public enum ListId {
		NONE,
		SHOPPING_LIST,				// ショッピングリスト
		SEND_GIFT_LIST,				// ギフト送信リスト
		SEND_FREE_GIFT_LIST,		// 無料プレゼント送信リスト
		GIFT_BOX_LIST,				// ギフトリスト
		DONA_BANK_BOOK,				// ドーナッツ通帳
		BLOCK_LIST,					// ブロックリスト
		FRIENDS_LIST,				// フレンドリスト
		FRIENDS_ONLY_LIST,			// 純粋なフレンドリスト
		HELPER_LIST,
		NOTICE_LIST,				// お知らせリスト
		QUEST_LIST,					// クエストリスト
		SETTING,					// 設定リスト
		FAQ,						// FAQ
		GACHA_LIST,					// ガチャ商品リスト
		GACHA_TICKET_LIST,			// ガチャ回数リスト
		MYZIP_COMMENTS_LIST,		// MYZIP(自分のミニみコメント一覧）
		BOARDSUB_COMMENTS_LIST,		// コメント一覧
		SETTING_DONAHISTORY_LIST,	// 取引履歴一覧
		PHONENUMBER_LIST,			// なるほどガイド電話一覧
		EMAIL_LIST,					// なるほどガイドメール一覧
		MEDALGROUP_LIST,			// メダルのある動物
		MEDAL_LIST,					// 各動物のメダル一覧
		CONTEST_RESULT_HIST_LIST,	// コンテスト結果発表リスト
		FB_GACHA_TICKET_LIST,		// FBガチャリスト
		MINI_SQUARE,				// タイムラインのリスト
		MINI_SQUARE_VIEW,			// ひとつのみにみちゃんの状態
		MINI_STORY,
		VISITOR_LIST,				// 各施設における訪問者リスト
		MYNEWS_LIST,				// マイニュース
		BOARDSUB_LIST,				// 掲示板
		SETTING_ACCOUNT,			// みにみアカウント
		SETTING_FB_ACCOUNT,			// facebookアカウント
		SETTING_EDIT_PROFILE,		// プロフィール編集
		SETTING_WELCOME_MSG,		// ウェルカムメッセージ編集
		SETTING_EDIT_SOUND,			// 音量調整
		SETTING_EDIT_PUSH,			// プッシュ通知設定
		SETTING_FAQ,				// 設定画面のFAQ
		SETTING_DROP,				// 設定画面の脱退
		SETTING_PUSH_MUTE,			// プッシュミュート設定
		SETTING_FB_OPTION,			// facebook設定
		SETTING_EVENT_CODE,			// 招待キー
		PRESENT_MSG,				// ギフトメッセージ
		GIFT_DETAIL,				// ギフト明細
	};
	
	/**
	 * Contract the host implements. Implementations are also cast to Activity, and for some
	 * helpers to CommonListActivity or AbstractActivity, so a host that only implements this
	 * interface fails at those casts.
	 */
	public interface ListActivityInterface {
		void setBackgroundColor(int color);
		FrameLayout getBackground();
		RmpManager getRmpManager() ;
		ListView getListView();
		void showLoading(boolean show, String message);
		void onRefreshComplete();
		void closeActivity();
	}
	
	// インターフェースにアクセスする
	protected ListActivityInterface mActivity;		// アクティビティへの参照

	protected AvatarActivity aActivity;				// より機能が詳細なアクセス用
	protected Button	 mBtnHeaderSave;
	protected Button	 mBtnHeaderClose;
	protected Button	 mBtnHeaderNote;
	protected Button	 mBtnHeaderBack;
	/**
	 * setNewListData stores the adapter here; while it is still null, notifyDataSetChanged does
	 * nothing.
	 */
	protected BaseAdapter mCurAdapter;				// 現在のAdpater
	/**
	 * The factory fills this from activity.getRmpManager(); the getRmpManager() method below asks
	 * the host again instead of reading this field.
	 */
	protected RmpManager mRmpManager;				// UIを描画するときに使う（基本不要）

	
	/**
	 * Set by reCalcFactorScreenWidth as the screen width divided by 640; for example, a
	 * 1080-pixel-wide screen gives 1.6875 and a 640-pixel one gives 1.0.
	 */
	public double mFactorSW;						// スクリーン幅補正率（基本640が標準サイズ）
	
	// リストハンドラ生成器
	public static AbstractBaseListUIHandler createListUIHandler(ListId id, ListActivityInterface activity) {
		// IDs with an empty case (HELPER_LIST, GACHA_LIST, CONTEST_RESULT_HIST_LIST) leave r null,
		// as do IDs with no case such as NONE, DONA_BANK_BOOK or MINI_SQUARE, so callers must
		// check for a null result; a null id throws NullPointerException at the switch.
		AbstractBaseListUIHandler r = null;
		switch(id) {
		// The three shopping IDs share one handler class and differ only in the two boolean
		// constructor arguments: (true,false), (false,false) and (false,true).
		case SHOPPING_LIST:		r = new ShoppingListHandler(true, false); break;
		case SEND_GIFT_LIST:	r = new ShoppingListHandler(false, false); break;
		case SEND_FREE_GIFT_LIST:r = new ShoppingListHandler(false, true); break;
		case GIFT_BOX_LIST:		r = new GiftListHandler(); break;
		case BLOCK_LIST:		r = new SettingBlockListHandler(); break;
		case FRIENDS_LIST:		r = new FriendsListwithMultipleAdaptersHandler(); break;
		case FRIENDS_ONLY_LIST:	r = new FriendsOnlyListHandler();	break;
		case HELPER_LIST:	break;
		case SETTING:			r = new SettingListHandler(); break;
		case NOTICE_LIST:		r = new NoticeListHandler(); break;
		case QUEST_LIST:		r = new QuestListHandler(); break;
		case FAQ:				r = new FAQListHandler(); break;
		case GACHA_LIST:			break;
		case GACHA_TICKET_LIST:	r = new GachaTicketListWithTabHandler(); break;
		case FB_GACHA_TICKET_LIST:r = new FBGachaTicketListHandler(); break;
		case MYZIP_COMMENTS_LIST:r = new MyzipCommentHandler(); break;
		case BOARDSUB_COMMENTS_LIST:r = new BoardSubCommentHandler(); break;
		case SETTING_DONAHISTORY_LIST:r = new SettingDonahistoryHandler(); break;
		case PHONENUMBER_LIST:	r = new ContactPhoneHandler(); break;
		case EMAIL_LIST:	r = new ContactMailHandler(); break;
		case MEDALGROUP_LIST:	r = new MedalGroupHandler(); break;
		case MEDAL_LIST:		r = new MedalHandler(); break;
		case CONTEST_RESULT_HIST_LIST: break;
		case VISITOR_LIST:		r = new VisitorListHandler();		break;
		case MYNEWS_LIST:		r = new MynewsHandler();			break;
		case BOARDSUB_LIST:		r = new BoardSubListHandler();		break;
		case SETTING_ACCOUNT:	r = new SettingAccountHandler();		break;
		case SETTING_FB_ACCOUNT:r = new SettingFBAccountHandler();		break;
		case SETTING_EDIT_PROFILE:	r = new SettingProfileHandler();		break; 
		case SETTING_WELCOME_MSG:	r = new SettingWelcomeMsgHandler();		break; 
		case SETTING_EDIT_SOUND:	r = new SettingSoundHandler();		break; 
		case SETTING_EDIT_PUSH:		r = new SettingPushHandler();		break; 
		case SETTING_FAQ:			r = new SettingFAQHandler();		break; 
		case SETTING_DROP:			r = new SettingDropHandler();		break; 
		case SETTING_PUSH_MUTE:		r = new SettingPushMuteTimeHandler();		break; 
		case PRESENT_MSG:		r = new GiftWriteHandler();		break; 
		case GIFT_DETAIL:		r = new GiftBoxViewHandler();		break; 
		case SETTING_FB_OPTION:	r = new SettingFBOption();		break; 
		case SETTING_EVENT_CODE:r = new SettingEventCodeHandler();	break; 
		}
		// ハンドラが無いIDはnullを返す
		if ( r == null ) return null;
		// mActivity must be set before reCalcFactorScreenWidth runs, because that reads the
		// display metrics through getActivity(), which casts mActivity.
		r.mActivity = activity;
		r.mRmpManager = activity.getRmpManager();
		r.reCalcFactorScreenWidth();
		return r;
	}
	
	// 抽象メソッド群（継承クラスで実装する）
	// CommonListActivity.onDestroy calls this once; as Object.finalize the collector would call it again.
	public abstract void finalizeScreen();
	/**
	 * Receives every click from buttons registered with registerButtonListener; the shared
	 * listener discards the returned boolean.
	 */
	public abstract boolean handleButtons(View button);
	public abstract void initList(ListView listview, Bundle savedInstanceState);
	public abstract void onItemClick(AdapterView<?> parent, View view,
			int position, long id);
	
	// オーバーライドメソッド群
	
	public boolean onSavePressed() {
		// セーブが必要
		return false;
	}
	/**
	 * The default save, close and back hooks return false and do nothing else; subclasses override
	 * them to take over the press.
	 */
	public boolean onClosePressed() {
		return false;
	}
	public boolean onBackPressed() {
		return false;
	}
	
	public boolean handlePopupButtons(View button, int tag, Object obj) {
		return false;
	}
	
	public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event_id, int userData,
			Object objArg) {
		// Only INNER_LINK is acted on, and objArg is cast to InnerLinkM, so another object type
		// throws ClassCastException. That event counts as handled even when openInnerLink returns
		// false, for example for an unrecognised link path; every other event is only logged and
		// returns false.
		boolean is_success = false;
		if ( event_id == AbstractCommonDialog.OnCommonDialogListener.DialogEvent.INNER_LINK ) {
			InnerLinkM innerLink = (InnerLinkM)objArg;
			openInnerLink(innerLink);
			is_success = true;
		} else {
			DebugManager.printLog("------- handleDialogEvent event_id = "+event_id+" ----------");
		}
		return is_success;
	}
	
	public void onPullListRefresh() {
		// アクティビティクラス側でアクセスされる
	}
	
	public void onLastItemVisibleListener() {
		// アクティビティクラス側でアクセスされる
	}
	
	// ヘッダの内容を描画する
	public abstract View getHeader();
	public abstract View getFooter();
	public abstract View getBottom();
	public abstract View getTop();
	//コンテンツ領域を描画する
	public abstract View getBody(View defaultBody);
	
	public abstract Bitmap getTitleBitmap();
	/** Uiアクション */
	public abstract void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... args);
	
	/**
	 * UI更新が入る時に呼び出される（内部報酬とか）
	 */
	public void updateUserPointUI() {
		
	}
	public void onPause() {
		
	}
	public void onResume() {
		
	}
	

	// ========================================================= //
	// --------------- 共通のメソッド -------------------------
	// ========================================================= //
	/**
	 * RmpManagerの取得
	 */
	public RmpManager getRmpManager() {
		// Asks the host directly instead of reading mRmpManager; a host that is not a
		// CommonListActivity throws ClassCastException here.
		CommonListActivity cla = (CommonListActivity)mActivity;
		return cla.getRmpManager();
	}
	
	/**
	 * 共通ヘッダーの取得
	 */
	public void attachedCommonHeader() {
		// Copies the host's four header buttons into the fields; they stay null until this runs,
		// so it must come before any use of them.
		CommonListActivity cla = (CommonListActivity)mActivity;
		mBtnHeaderSave = cla.getHeaderSaveButton();
		mBtnHeaderClose= cla.getHeaderCloseButton();
		mBtnHeaderNote = cla.getHeaderNoteButton();
		mBtnHeaderBack = cla.getHeaderBackButton();
	}
	

	/** スクリーン幅補正率の取得・再計算（効率悪いので毎回やらない）
	 */
	public double reCalcFactorScreenWidth() {
		// 解像度による用補正処理
		mFactorSW = (double)PC_Variables.getDisplayMetrics(getActivity()).screenWidth / 640.0d;
		return mFactorSW;
	}
	
	/**
	 * 共通のリストの終端フッタ
	 */
	protected View getCommonListEndLine() {
		// A plain View whose only look is the list end-line drawable; it has no layout params of
		// its own, so the caller's container decides its size.
		View v = new View(getBaseContext());
		v.setBackgroundResource(R.drawable.bgi_list_end_line_x);
		return v;
	}
	
	protected void onRefreshComplete() {
		mActivity.onRefreshComplete();
	}
	
	/**
	 * The Activity-level helpers below all reach the Activity API through this kind of cast, so a
	 * host that is not an Activity throws ClassCastException.
	 */
	protected Activity getActivity() {
		return (Activity)mActivity;
	}
	
	protected void runOnUiThread(Runnable action) {
		getActivity().runOnUiThread(action);
	}
	
	protected void overridePendingTransition(int enterAnim, int exitAnim) {
		((Activity)mActivity).overridePendingTransition(enterAnim, exitAnim);
	}
	
	protected void finish() {
		((Activity)mActivity).finish();
	}
	
	protected void setResult(int resultCode) {
		getActivity().setResult(resultCode);
	}
	
	protected void setResult(int resultCode, Intent data) {
		getActivity().setResult(resultCode, data);
	}

	protected Resources getResources() {
		return ((Activity)mActivity).getResources();
	}
	
	protected String getString (int resId) {
		return ((Activity)mActivity).getString(resId);
	}
	
	protected String getString (int resId, Object ... formatArgs) {
		return ((Activity)mActivity).getString(resId, formatArgs);
	}
	
	public void showLoading(boolean loading, String msg) {
		mActivity.showLoading(loading, msg);
	}
	
	protected void startActivity(Intent intent) {
		((Activity)mActivity).startActivity(intent);
	}
	
	protected void startActivityForResult (Intent intent, int requestCode) {
		((Activity)mActivity).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * SubActivity経由 ＞＞＞ このメソッド
	 */
	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	
	protected void showDialog(int id, Bundle args) {
		((Activity)mActivity).showDialog(id, args);
	}
	
	/**
	 * Routes the button's clicks to handleButtons through the shared commonListener, replacing any
	 * click listener already set on that button.
	 */
	protected void registerButtonListener(View button) {
		button.setOnClickListener(commonListener);
	}
	
	protected View findViewById(int id) {
		return ((Activity)mActivity).findViewById(id);
	}
	
	protected ListView getListView() {
		return mActivity.getListView();
	}
	
	public Context getBaseContext() {
		return ((Activity)mActivity).getBaseContext();
	}
	
	protected void setBackgroundColor(int color) {
		mActivity.setBackgroundColor(color);
	}
	
	private View.OnClickListener commonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			handleButtons(v);
		}
	};
	
	/**
	 * AbstractのBaseAdapterで使う共通空のアダプタ
	 */
	protected class EmptyListAdapter extends BaseAdapter{
	
		/**
		 * A zero count means the ListView never asks getView for a row, so the null returned there
		 * is never used.
		 */
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}
	
	/**
	 * 新しいリストを取得して使用するときに呼び出される
	 * リストを非表示にし、ローディングを表示する
	 */
	protected void prepareToReceiveNewListData(String message) {
		//対象のリストを非表示にする
		getListView().setVisibility(View.INVISIBLE);
		//ロード画面を表示する
		showLoading(true, message);
	}
	
	/**
	 * Reverses prepareToReceiveNewListData: the list becomes visible again, the adapter is
	 * attached and remembered in mCurAdapter, and the loading indicator is hidden with a null
	 * message.
	 */
	protected void setNewListData(BaseAdapter newAdapter) {
		DebugManager.printLog("setNewListData");
		getListView().setVisibility(View.VISIBLE);
		mCurAdapter = newAdapter;
		getListView().setAdapter(newAdapter);
		showLoading(false, null);
	}
	
	/**
	 * Forwards only to the adapter last passed to setNewListData; before that call it does
	 * nothing.
	 */
	public void notifyDataSetChanged() {
		if ( mCurAdapter != null ) {
			mCurAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 画面を閉じる処理
	 */
	protected void closeActivity() {
		mActivity.closeActivity();
	}

	protected FrameLayout getBackground() {
		return mActivity.getBackground();
	}
	
	/**
	 * 他のユーザのプラネットへ遷移する
	 * @param userid
	 * @param nickname
	 */
	public void goToOtherUserPlanet(int userid, String nickname) {
		((AbstractActivity)mActivity).loadToMoveToPlanet(userid, nickname);
	}
	
	/**
	 * Like the planet move, this casts the host to AbstractActivity; calls coming from
	 * moveInnerLink pass an empty nickname.
	 */
	public void goToOtherUserRoom(int userid, String nickname) {
		((AbstractActivity)mActivity).loadToMoveToRoom(userid, nickname);
	}
	
	public void goToRandomPlanet() {
		((AbstractActivity)mActivity).loadToMoveToPlanetRandom();
	}
	
	/**
	 * Starts CoverActivity without finishing this screen and without setting any intent flags.
	 */
	public void doRestart() {
		DebugManager.printLog("----------------- AbstractBaseListUIHandler doRestart -----------------");
		Intent intent = new Intent((AbstractActivity)mActivity, CoverActivity.class);
		startActivity(intent);
	}
	

	/**
	 * インナーリンク処理
	 * @param innerLink
	 */
	private boolean  openInnerLink(InnerLinkM innerLink) {
		// Returns true only for the five recognised link paths; a null link or any other path
		// returns false and leaves the move queue untouched.
		boolean is_success = false;
		if ( innerLink != null ) {
			// The same argument is given to getDecryptedInt for both planet links, and the decoded
			// result becomes the mid queued as the move target.
			final int shopmid = 1000;
			DebugManager.printObject(innerLink,new String[]{"------------- openInnerLink innerLink -----------"});
			if ( "planet/showroom".equals(innerLink.link) ) {
				// 訪問する
				int mid = innerLink.getDecryptedInt(shopmid);
				int planetno = 1;
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				// Clearing innerLinkMove before queuing drops whatever link move the director
				// held. Both branches of the place-type check below queue the same three steps:
				// warpto with 1, then planetmid and roommid with the decoded mid.
				mdir.innerLinkMove = null;
				if ( PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM ) {
					// ROOM
					mdir.addMoveLink("warpto", planetno);
					mdir.addMoveLink("planetmid", mid);
					mdir.addMoveLink("roommid", mid);
				} else {
					// PLANET OR TOP
					mdir.addMoveLink("warpto", planetno);
					mdir.addMoveLink("planetmid", mid);
					mdir.addMoveLink("roommid", mid);
				}
				// moveInnerLink takes the first step to take; the planet it lands on takes the room step.
				moveInnerLink();
				is_success = true;
			} else if ( "planet/showplanet".equals(innerLink.link) ) {
				// 訪問する
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				int mid = innerLink.getDecryptedInt(shopmid);
				int planetno = 1;
				mdir.innerLinkMove = null;
				// Same as the showroom case minus the roommid step, so the queued chain stops at
				// the planet.
				if ( PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM ) {
					// ROOM
					mdir.addMoveLink("warpto", planetno);
					mdir.addMoveLink("planetmid", mid);
				} else {
					mdir.addMoveLink("warpto", planetno);
					mdir.addMoveLink("planetmid", mid);
				}
				moveInnerLink();
				is_success = true;
			} else if ( "shop/list".equals(innerLink.link) ) {
				PocketColonyDirector mdir = PocketColonyDirector.getInstance();
				mdir.innerLinkMove = null;
				String shop = "";
				// A missing or empty "s" parameter opens the shop top and "gacha" opens the gacha.
				// Any other value, such as "fashion", is queued as its own move type, and
				// moveInnerLink acts on it only if it is "fashion".
				if ( innerLink.paramhash.containsKey("s") ) {
					shop = innerLink.paramhash.get("s");
				}
				if ( "".equals(shop) ) {
					// ショップトップを表示する
					mdir.addMoveLink("shoptop", 0);
				} else if ( "gacha".equals(shop) ) {
					// ガチャを表示する
					mdir.addMoveLink("gacha", 0);
				} else {
					// 指定のショップを表示する
					mdir.addMoveLink(shop, 0);
				}
				moveInnerLink();
				is_success = true;
			} else if ( "shop/home".equals(innerLink.link) ) {
				// home
				openNShop();
				is_success = true;
			} else if ( "donashop/home".equals(innerLink.link) ) {
				// home
				openDonaShop();
				is_success = true;
			}
		}
		return is_success;
	}
	public void moveInnerLink() {
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		// Takes one step from the director's queue and does nothing when none is returned. Step
		// types other than planetmid, roommid, shoptop, gacha and fashion, including warpto, are
		// popped and have no effect here.
		MoveLinkM movelink = mdir.popMoveLink();
		if ( movelink != null ) {
			DebugManager.printLog("--------- moveInnerLink movetype = "+movelink.moveType+" p = "+movelink.p+" ---------");
			if ( "planetmid".equals(movelink.moveType)) {
				// Goes to the planet unless the target equals getRoomMid() and the user is not in
				// a room. Example: with target 42, current room mid 42 and place PLANET, the
				// screen finishes; with the same values in a room it goes to planet 42; with place
				// TOP nothing happens.
				if ( movelink.p != PocketColonyDirector.getInstance().getRoomMid() || PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM ) {
					// 他の部屋を訪れる / 同じ部屋から直接おうちに飛ぶ場合は部屋に飛ばないとダメ
					goToOtherUserPlanet(movelink.p, "");
				} else {
					// 同じ部屋から同じ部屋
					if ( movelink.p == PocketColonyDirector.getInstance().getRoomMid() && PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET ) {
						// おうちにいるので展望台に返る
						finish();
					}
				}
			} else if ( "roommid".equals(movelink.moveType)) {
				// Goes to the room unless the user is already in a room whose mid equals the
				// target.
				if ( movelink.p != PocketColonyDirector.getInstance().getRoomMid() || PocketColonyDirector.getInstance().getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM ) {
					// 他の部屋を訪れる / 同じ部屋にいない場合は部屋に飛ぶ
					goToOtherUserRoom(movelink.p, "");
				}
			} else if ( "shoptop".equals(movelink.moveType)) {
				DebugManager.printLog("---!!!-------- shoptop ----------");
				openNShop();
				mdir.innerLinkMove = null;
			} else if ( "gacha".equals(movelink.moveType)) {
				DebugManager.printLog("---!!!-------- gacha ----------");
				openNativeShop("gacha");
				mdir.innerLinkMove = null;
			} else if ( "fashion".equals(movelink.moveType)) {
				DebugManager.printLog("---!!!-------- gacha ----------");
				openNativeShop("fashion");
				mdir.innerLinkMove = null;
			}
		}
	}
	
	/**
	 * ネイティブのページへ遷移させる
	 * ガチャとファッションはここで飛ぶ
	 * @param shopName
	 */
	private void openNativeShop(final String shopName) {
		PocketColonyDirector pocketColonyDirector = PocketColonyDirector.getInstance();
		MenuSetting menuSetting = pocketColonyDirector.getStartUpNoAuth().menusetting;
		// When the start-up menu settings disable the shop, nothing happens: no badge change, no
		// result, and the screen stays open.
		if ( menuSetting.shop ) {
			// ショップ
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
			Intent data = new Intent();
			if ( "gacha".equals(shopName) ) {
				data.putExtra("ba_screen_id", PC_Variables.ScreenId.GACHA_SHOP);
				data.putExtra("ba_shop_mode", false);
				// The flag is cleared on the local badge object before saving; a save failure is
				// only printed, and the object's flag stays false.
				if ( badge.gachaFlag ) {
					// ガチャバッヂ
					badge.gachaFlag = false;	// 状態を落とす
					try {
						BadgeUtil.getInstance().saveBadgeInfo(badge);
					} catch (Exception e) { e.printStackTrace(); }
				}
			} else if ( "fashion".equals(shopName) ) {
				data.putExtra("ba_screen_id", PC_Variables.ScreenId.FASHION_SHOP);
				data.putExtra("ba_shop_mode", false);
				if ( badge.fashionFlag ) {
					// ファッションバッヂ
					badge.fashionFlag = false;	// 状態を落とす
					try {
						BadgeUtil.getInstance().saveBadgeInfo(badge);
					} catch (Exception e) { e.printStackTrace(); }
				}
			}
			// Result code 2, with the screen id and shop mode extras, goes back to the activity
			// that started this one. A shopName other than gacha or fashion still sends code 2,
			// but with no extras.
			setResult(2, data);
			finish();
		}
	}
	
	/**
	 * ショップトップへ遷移する
	 */
	private void openNShop() {
		PocketColonyDirector pocketColonyDirector = PocketColonyDirector.getInstance();
		MenuSetting menuSetting = pocketColonyDirector.getStartUpNoAuth().menusetting;
		if ( menuSetting.shop ) {
			// ショップ
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
			// Only the gacha badge flag is cleared here, not the fashion one.
			if ( badge.gachaFlag ) {
				// ガチャバッヂ
				badge.gachaFlag = false;	// 状態を落とす
				try {
					BadgeUtil.getInstance().saveBadgeInfo(badge);
				} catch (Exception e) { e.printStackTrace(); }
			}
			// Result code 5 is sent with no Intent data.
			setResult(5);
			finish();
		}
	}
	
	/**
	 * ドーナツショップへ遷移する
	 */
	private void openDonaShop() {
		// Unlike the other shop moves, this skips the menu setting check and returns code 7 with
		// no data.
		setResult(7);
		finish();
	}

}

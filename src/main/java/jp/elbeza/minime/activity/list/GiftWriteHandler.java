/*
 * Runs the gift-sending screen: it totals the checked shopping items, lets the user pick a
 * receiver and write a message, and sends the present to the server. initList reads the launch
 * extras and splits checked items into giftList and faceList while summing cost. handleButtons
 * checks funds, receiver and count, then opens a confirmation dialog. handlePopupButtons answers
 * that dialog by calling sendPresent, which uses getThread to choose the PresentThread call. On
 * success, a second dialog leads back to handlePopupButtons, which closes the screen with a result
 * intent.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.FbUtil;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.service.present.PresentThread;
import jp.elbeza.minime.service.present.PresentThread.ItemKind;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class GiftWriteHandler extends AbstractBaseListUIHandler {

	/**
	 * Zero means no receiver has been chosen yet; handleButtons refuses to send while either id is
	 * still 0.
	 */
	private int receiverUserId;			// 受け取り主のユーザーID
	private int receiverColonianId;		// 受け取り主のコロンID
	private String receiverName;
	/**
	 * Item numbers of checked, non-gumball items whose btype is not "FP"; its size is the count
	 * limited to 10 before sending.
	 */
	private List<Integer> giftList;
	/**
	 * Checked, non-gumball items whose btype is "FP"; when non-empty on the default branch of
	 * getThread, only this list is sent.
	 */
	private List<PresentM.faceItem> faceList;

	private boolean isFree;
	private boolean inShop;		// お店画面からの呼び出しはtrue
	private PC_Variables.ITEM_TYPE buyItemType;
	private boolean isSavedCooking;		// 作った料理をプレゼントする場合はtrue
	private boolean isSavedIngredient;
	private boolean isAfterCook;

	private EditText edt_message;
	/**
	 * Applied through an InputFilter.LengthFilter in initList, so typing or pasting stops at 150
	 * characters.
	 */
	private static final int MAX_MAIN_CHARACTERS = 150;

	private ArrayList<CommonItemM> mShoppingItems;

	/**
	 * Sum of price over the checked non-gumball items, compared against curDona before any send.
	 */
	private int cost;
	/**
	 * Read once from the director in initList; both fund checks in handleButtons compare cost
	 * against this value.
	 */
	private int curDona;
	/**
	 * Stored into the director's recipe point only after a successful send with isAfterCook set,
	 * so the close handler can return it.
	 */
	private int cookPoint = 0;
	private boolean isHelper;
	private boolean isTreePresent;
	/**
	 * Filled from the server result on a successful tree present and returned to the caller as
	 * "ba_tree_present".
	 */
	private PresentM.DoPresentResultData treeData;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_present);
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBody(View list) {
		// Shows the header back button and hides the alternate back button in the activity, so
		// only one back control is visible on this screen.
		mBtnHeaderBack.setVisibility(View.VISIBLE);

		FrameLayout body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_gift_write, null);
		body.findViewById(R.id.i_btn_buy).setBackgroundResource(R.drawable.btn_present_send_x);
		findViewById(R.id.i_btn_back_header).setVisibility(View.GONE);
		return fitBodyLayout(body);
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getFooter() {
	    return null;
	}

	@Override
	public void initList(ListView list, Bundle savedInstatnceState) {
		// 背景設定
		setBackgroundColor(Color.parseColor("#ffceda"));

		this.isFree = false;

		// 引数解析
		Bundle bundle = this.getActivity().getIntent().getExtras();
		// Without extras the screen closes at once, and every field keeps its default value.
		if (bundle == null) {
			finish();
			return;
		}

		buyItemType = (PC_Variables.ITEM_TYPE) bundle.get("ba_item_type");
		isFree = bundle.getBoolean("ba_free", false);
		inShop = bundle.getBoolean("ba_shop_mode", false);		// お店画面からの呼び出しはtrue
		isSavedCooking = bundle.getBoolean("ba_saved_cooking", false);	// 作った料理をプレゼントする場合はtrue
		isSavedIngredient = bundle.getBoolean("ba_saved_ingredient", false);
		isAfterCook = bundle.getBoolean("ba_after_cook", false);
		cookPoint = bundle.getInt("ba_food_cook_point_willget", 0);
		isHelper = bundle.getBoolean("ba_helper", false);
		isTreePresent = bundle.getBoolean("ba_tree_present", false);

		// A missing list becomes empty, so cost stays 0 and both item lists stay empty.
		mShoppingItems = (ArrayList<CommonItemM>) bundle.get("ba_shopping_list");
		if (mShoppingItems == null) {
			mShoppingItems = new ArrayList<CommonItemM>();
		}

		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(MAX_MAIN_CHARACTERS);
		edt_message = (EditText)findViewById(R.id.i_edt_message);
		edt_message.setFilters(filterArray);
		// Message entry stays disabled until a receiver is set, either from presentBackInfo below
		// or from the friend picker in onActivityResult.
		edt_message.setEnabled(false);
		edt_message.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// テキストエディタ系タッチ時にスクロールさせない
				int viewId = v.getId();
				if (viewId == R.id.i_edt_message) {
					// Keeps the scrolling parent from taking the gesture while the finger is down,
					// so the multi-line field can scroll its own text; the parent regains control
					// on ACTION_UP.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (e.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}
				}
				// Returning false leaves normal EditText handling (cursor, focus) in place.
				return false;
			}
		});

		cost = 0;
		giftList = new ArrayList<Integer>();
		faceList = new ArrayList<PresentM.faceItem>();
		// Example: A checked, price 100, btype "FP"; B checked, price 50; C unchecked, price 30.
		// This gives cost 150, faceList [A] and giftList [B]. Gumball items are skipped even when
		// checked.
		for (CommonItemM item : mShoppingItems)
		{
			if (item.ui_checked && !item.isGumball)
			{
				cost += item.price;
				if (item.btype.equals("FP"))
				{
					faceList.add(new PresentM.faceItem(item.itemno, item.itemtype));
				}
				else
				{
					giftList.add(item.itemno);
				}
			}
		}

		if (isHelper) {
			((TextView)findViewById(R.id.i_txt_receivers)).setText(R.string.m_heler_list);
		}


		curDona = PocketColonyDirector.getInstance().getTotalDona();
		((TextView)findViewById(R.id.i_txt_cur_dona)).setText("" + curDona);
		((TextView)findViewById(R.id.i_txt_total)).setText("" + cost);
		((TextView)findViewById(R.id.i_txt_remaining_dona)).setText("" + (curDona - cost));

		// A preset receiver from the director fills both ids with its mid and enables the message;
		// it is cleared after the user confirms sending.
		PresentM.PresentItem presentBackInfo = PocketColonyDirector.getInstance().getPresentBackInfo();
		if (presentBackInfo != null)
		{
			receiverUserId = presentBackInfo.mid;
			receiverColonianId = presentBackInfo.mid;
			receiverName = presentBackInfo.nickname;
			((TextView)findViewById(R.id.i_txt_receivers)).setText(receiverName);
			findViewById(R.id.i_edt_message).setEnabled(true);
		}
	}

	@Override
	public void finalizeScreen() {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	@Override
	public boolean handleButtons(View view) {
		switch (view.getId()) {
		// Tapping the receiver field checks funds first, then opens the friend list for a result;
		// only the screenid extra differs between the helper and present cases.
		case R.id.i_txt_receivers:

			// お金が足りない
			if (cost > curDona) {

				// The request code makes the positive button of this dialog open the dona shop in
				// handlePopupButtons.
				showDialog(
						AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle(
								getString(R.string.l_not_enough_dona),
								getString(R.string.m_not_enough_dona),
								2,
								PC_Variables.REQ_CODE_GO_TO_DONA_SHOP));
				// Returns true only on the early dialog exits; every other path falls through to
				// return false.
				return true;
			}

			// お手伝い
			if (isHelper) {

				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_ONLY_LIST);
				intent.putExtra("ba_result", true);
				intent.putExtra("screenid", AbstractBaseListUIHandler.ListId.HELPER_LIST);
				startActivityForResult(intent, PC_Variables.REQ_CODE_SELECT_FRIEND);
			}
			// プレゼント
			else {

				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_ONLY_LIST);
				intent.putExtra("ba_result", true);
				intent.putExtra("screenid", AbstractBaseListUIHandler.ListId.PRESENT_MSG);
				startActivityForResult(intent, PC_Variables.REQ_CODE_SELECT_FRIEND);
			}
			break;
		case R.id.i_btn_buy:

			// お金が足りない
			if (cost > curDona) {

				showDialog(
						AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle(
								getString(R.string.l_not_enough_dona),
								getString(R.string.m_not_enough_dona),
								2,
								PC_Variables.REQ_CODE_GO_TO_DONA_SHOP));

				return true;
			}

			// 受け取る人を入力していない
			if (receiverUserId == 0 || receiverColonianId == 0) {
				showDialog(
						AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle(
								getString(R.string.l_send_gift),
								getString(R.string.m_input_receiver)));
				return true;
			}

			// Only giftList is counted: 10 items pass, 11 show the limit dialog. Face parts in
			// faceList are not included in this count.
			if (giftList.size() > 10)
			{
				showDialog(
						AbstractCommonDialog.DID_NOTIFICATION,
						NotificationDialog.makeBundle(
								getString(R.string.l_do_gift),
								getString(R.string.m_checking_gift_count_limit)));
				return true;
			}

			// The id REQ_CODE_CONFIRM_PURCHASE given here is the one handlePopupButtons checks to
			// call sendPresent on the positive button.
			Bundle bundle = NotificationDialog.makeBundle(
					getString(R.string.l_do_gift),
					getString(R.string.m_want_to_send_gift),
					2,
					PC_Variables.REQ_CODE_CONFIRM_PURCHASE);

			// プレゼント確認ダイアログ
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);

			break;
			// 閉じるボタンがタッチされた
		case R.id.i_btn_close_header:
			// Hides the soft keyboard for the message field when the close button is tapped; the
			// tap still returns false.
			InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(edt_message.getWindowToken(), 0);
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean handlePopupButtons(View view, int id, Object data) {
		// Only the positive button acts on the confirmation. The back info is cleared after
		// sendPresent starts, so a later visit starts without a preset receiver.
		if(id == PC_Variables.REQ_CODE_CONFIRM_PURCHASE) {
			switch (view.getId()) {
			case R.id.i_btn_positive:
				sendPresent();
				PocketColonyDirector.getInstance().setPresentBackInfo(null);
				break;
			}
		}
		else if (id == PC_Variables.REQ_CODE_CONFIRM_AND_CLOSE){

			Intent resultIntent = null;
			if (data != null)
			{
				resultIntent = new Intent();
				resultIntent.putExtra("ba_gift_list", (ArrayList<CommonItemM>)data);
				if (isAfterCook)
				{
					// After cooking, the returned recipe point is the one sendPresent stored from
					// cookPoint on success; otherwise a fixed 5 is returned.
					resultIntent.putExtra("ba_get_recipe_point", PocketColonyDirector.getInstance().getRecipePoint());
				}
				else
				{
					resultIntent.putExtra("ba_get_recipe_point", 5);
				}

				if (isTreePresent)
				{
					resultIntent.putExtra("ba_tree_present", treeData);
				}
			}

			// With data null the result is RESULT_OK with no extras. The screen then finishes with
			// a slide-out transition.
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		else if(id == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP && view.getId() == R.id.i_btn_positive) {
			// お店へ誘導
			Intent intent = new Intent(getActivity(), DonaShopActivity.class);
			// Opens the dona shop on top of this screen without finishing it.
			startActivity(intent);
		}
		else
		{
			// Codes not handled here go to the base handler, and its return value is passed
			// through.
			return super.handlePopupButtons(view, id, data);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onActivityResult (int requestCode, int resultCode, Intent data) {
		// The friend picker uses request code REQ_CODE_SELECT_FRIEND. Both receiver ids take the
		// friend's mid, and the result is expected to carry a "friend" extra.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PC_Variables.REQ_CODE_SELECT_FRIEND) {
				FriendM.FriendItem friend = (FriendM.FriendItem)data.getSerializableExtra("friend");
				receiverUserId = friend.mid;
				receiverColonianId = friend.mid;
				// The displayed name comes from FbUtil rather than a raw field, while the ids use
				// the friend's mid as noted above.
				receiverName = FbUtil.getUINickname(friend);
				((TextView)findViewById(R.id.i_txt_receivers)).setText(receiverName);
				findViewById(R.id.i_edt_message).setEnabled(true);
			}
		}

		return super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends through exactly one PresentThread call, and l receives the server result. The checks
	 * run in order: saved cooking, after cooking, shop mode, then buyItemType.
	 */
	private void getThread(PocketColonyCompleteListener l) {

		String message = ((EditText)findViewById(R.id.i_edt_message)).getText().toString();
		// An empty message is replaced by the default present message string.
		if (TextUtils.isEmpty(message)) {
			message = getString(R.string.m_present_default_message);
		}

		Intent intent = this.getActivity().getIntent();
		Bundle args = intent.getExtras();

		if (isSavedCooking)
		{
			PresentThread.doPresentMyItem(receiverUserId, message, ItemKind.DISH_FOOD, giftList, l);
		}
		else if (isAfterCook)
		{
			// The present count sent is simply the number of collected item numbers.
			int presentcount = giftList.size();
			PresentThread.doPresentCook(receiverUserId, message, giftList, presentcount, l);
		}
		else
		{
			// お店からプレゼント
			if (inShop) {

				// Shop purchases map PLANET_ITEM to PLANET and the three room types to ROOM. Any
				// other value, including a missing item type, maps to USER_ITEM.
				ItemKind kind;

				if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
					kind = ItemKind.PLANET;
				}
				else if(buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR ||
						buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER ||
						buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {
					kind = ItemKind.ROOM;
				}
				else {
					kind = ItemKind.USER_ITEM;
				}

				PresentThread.doPresentBuyAndPresent(receiverUserId, message, kind, giftList, l);

			} else {

				if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_ITEM) {
					PresentThread.doPresentMyItem(receiverUserId, message, ItemKind.PLANET, giftList, l);
				}
				else if(buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR ||
						buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER) {

					// Interior and other room items are sent as food ingredients when the
					// saved-ingredient flag is set, and as room items otherwise.
					if (isSavedIngredient) {
						PresentThread.doPresentMyItem(receiverUserId, message, ItemKind.FOOD_INGREDIENT, giftList, l);
					}
					else {
						PresentThread.doPresentMyItem(receiverUserId, message, ItemKind.ROOM, giftList, l);
					}

				}
				else if(buyItemType == PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT) {

					// For plants the itemseq of each checked shopping item is sent, and giftList
					// is not used.
					List<Long> seqList = new ArrayList<Long>();
					// This loop filters only on ui_checked, so the sequence list can hold items
					// that the cost loop skipped as gumballs.
					for (CommonItemM item : mShoppingItems) {
						if (item.ui_checked) {
							seqList.add(Long.valueOf(item.itemseq));
						}
					}

					PresentThread.doPresentPlant(receiverUserId, message, seqList, l);
				}
				else if (buyItemType == PC_Variables.ITEM_TYPE.PLANET_TREE_HARVEST) {
					int presentCount = giftList.size();

					// Tree harvests send only a count and no item numbers.
					PresentThread.doPresentTree(receiverUserId, message, presentCount, l);
				}
				else
				{
					if (faceList != null && !faceList.isEmpty() && faceList.size() > 0)
					{
						PresentThread.doPresentFacePart(receiverUserId, message, ItemKind.FACE_PART, faceList, l);
					}
					else
					{
						PresentThread.doPresentMyItem(receiverUserId, message, ItemKind.USER_ITEM, giftList, l);
					}
				}
			}
		}

	}

	/**
	 * Shows the loading overlay, starts the request, and handles the reply on the UI thread so
	 * views and dialogs are updated there.
	 */
	private void sendPresent() {

		// ローディングアニメーション表示 開始
		boolean isSent = true;
		showLoading(isSent, getString(R.string.m_sending_present));

		// サーバ コネクション開始
		getThread(
				new PocketColonyListener(getActivity(), false) {
					@Override
					protected void onComplete(final JsonResultModel result, Object arg0) {
						runOnUiThread(
								new Runnable() {

									@Override
									public void run() {

										// ローディングアニメーション 停止
										boolean isSent = false;
										// The loading overlay is removed before either result
										// dialog is shown.
										showLoading(isSent, "");

										Bundle bundle;

										if (result.isSuccess()) {

											// The success dialog uses REQ_CODE_CONFIRM_AND_CLOSE,
											// so dismissing it runs the close branch of
											// handlePopupButtons with mShoppingItems attached as
											// "userdata2".
											bundle = NotificationDialog.makeBundle(
													getString(R.string.l_do_gift_finish),
													getString(R.string.m_gift_sent),
													1,
													PC_Variables.REQ_CODE_CONFIRM_AND_CLOSE);
											bundle.putSerializable("userdata2", mShoppingItems);

											if (isAfterCook)
											{
												// Must happen before the success dialog is
												// dismissed, because the close branch reads the
												// recipe point back from the director.
												PocketColonyDirector.getInstance().setRecipePoint(cookPoint);
											}
											if (isSavedCooking)
											{
												bundle.putInt("ba_get_recipe_point", 5);
											}

											if (isTreePresent) {
												treeData = (PresentM.DoPresentResultData)result.getResultData();
												// Copies the top-level water and harvest flags into
												// the nested data object before it is returned to
												// the caller.
												treeData.data.canwater = treeData.canwater;
												treeData.data.canharvest = treeData.canharvest;
											}

											// Reports the completed present to the native side
											// through JNI.
											JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMPLETE_PRESENT.value(), "");
										}
										else {

											// A failure dialog carries no request code, so
											// dismissing it leaves the screen open for another
											// try.
											String message = ErrorMessageUtil.makeErrorMessage(result);

											bundle = NotificationDialog.makeBundle(
													getString(R.string.l_send_present_fail),
													message);
										}

										// プレゼント送信結果
										showDialog(
												AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE,
												bundle);
									}
								});
					}
				}
		);

	}

	/**
	 * 画面の大きさに合わせてレイアウト調整. レイアウトファイルで各種増減が予想される場合は、必ずここを通すこと.
	 */
	private View fitBodyLayout(View body) {

		// Every size is scaled by mFactorSW and truncated to int. With a factor of 1.5, 22 becomes
		// 33 px and 15 becomes 22 px, since 22.5 is truncated.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, body.findViewById(R.id.i_scroll_gift_write),
				(int) (15.0 * mFactorSW), (int) (0.0 * mFactorSW), (int) (15.0 * mFactorSW), (int) (15.0 * mFactorSW));

		// The pieces of the frame border use 22-unit corners and edges along the top and sides.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_lt),
				(int) (22.0 * mFactorSW), (int) (22.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_mt),
				LayoutUtil.NONE_PARAM, (int) (22.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_rt),
				(int) (22.0 * mFactorSW), (int) (22.0 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_ml),
				(int) (22.0 * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_mr),
				(int) (22.0 * mFactorSW), LayoutUtil.NONE_PARAM);

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_mr),
				(int) (22.0 * mFactorSW), LayoutUtil.NONE_PARAM);

		((TextView) body.findViewById(R.id.i_txt_receiver_lbl)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.0 * mFactorSW));
		((TextView) body.findViewById(R.id.i_txt_receivers)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0 * mFactorSW));

		((TextView) body.findViewById(R.id.i_txt_message_to_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.0 * mFactorSW));
		((TextView) body.findViewById(R.id.i_edt_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25.0 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_ml_btm),
				(int) (22.0 * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_mr_btm),
				(int) (22.0 * mFactorSW), LayoutUtil.NONE_PARAM);

		// The bottom row is 46 units tall instead of 22, and the bottom container gets a 10-unit
		// bottom padding.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_lb),
				(int) (22.0 * mFactorSW), (int) (46.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_mb),
				LayoutUtil.NONE_PARAM, (int) (46.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.bg_popuplist_rb),
				(int) (22.0 * mFactorSW), (int) (46.0 * mFactorSW));
		body.findViewById(R.id.bg_popuplist_bottom).setPadding(0, 0, 0, (int) (10.0 * mFactorSW));


		// The three dona rows share the same 286 by 38 size, 10-unit offset, 50-unit right padding
		// and 20-unit text.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.i_txt_cur_dona), (int) (286.0 * mFactorSW), (int) (38.0 * mFactorSW));
		LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.i_txt_cur_dona), (int) (10.0 * mFactorSW), LayoutUtil.NONE_PARAM);
		body.findViewById(R.id.i_txt_cur_dona).setPadding(0, 0, (int) (50.0 * mFactorSW), 0);
		((TextView) body.findViewById(R.id.i_txt_cur_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.i_txt_total), (int) (286.0 * mFactorSW), (int) (38.0 * mFactorSW));
		LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.i_txt_total), (int) (10.0 * mFactorSW), LayoutUtil.NONE_PARAM);
		body.findViewById(R.id.i_txt_total).setPadding(0, 0, (int) (50.0 * mFactorSW), 0);
		((TextView) body.findViewById(R.id.i_txt_total)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.i_txt_remaining_dona), (int) (286.0 * mFactorSW), (int) (38.0 * mFactorSW));
		LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.i_txt_remaining_dona), (int) (10.0 * mFactorSW), LayoutUtil.NONE_PARAM);
		body.findViewById(R.id.i_txt_remaining_dona).setPadding(0, 0, (int) (50.0 * mFactorSW), 0);
		((TextView) body.findViewById(R.id.i_txt_remaining_dona)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0 * mFactorSW));
		// The send button is 256 by 126 units with a 10-unit right margin inside the frame.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, body.findViewById(R.id.i_btn_buy), (int) (256.0 * mFactorSW), (int) (126.0 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, body.findViewById(R.id.i_btn_buy), 0, 0, (int) (10.0 * mFactorSW), 0);

		return body;
	}

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before finishing, so it does not stay open over the previous screen.
        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(edt_message.getWindowToken(), 0);
        }

        finish();
        // Returns false after calling finish itself; what false means depends on the base
        // handler's caller.
        return false;
    }

}

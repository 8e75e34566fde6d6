/*
 * Runs the costume screen. The user browses owned or shop items in tab groups, each shown in a top
 * and a bottom paged list, and every tap is sent to the native avatar layer through
 * JNIInterface.set. The native completion callbacks in onRequestUiAction then update
 * currentAppliedList. Worn items are kept as "itemno_itemtype" strings: initialList holds the
 * saved outfit and currentAppliedList the outfit on screen, and comparing the two tells whether
 * anything changed. Saving is a chain: doAction asks for a portrait capture, onByteBufferFromJNI
 * steps through the thumb, body, body-sub and profile captures, then uploadProfile and saveItems
 * store the images and the item list. The sixth group, shown only outside shop mode, lists saved
 * coordinations that can be applied, added or deleted.
 */
package jp.elbeza.minime.activity.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.PC_Variables.ScreenId;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.CommonItemsAdapter;
import jp.elbeza.minime.activity.adapter.ShopGroupAdapter;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter.ShopItemsListVo;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.NotificationVariableDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.util.CommonUtil;
import jp.elbeza.minime.common.util.DateUtil;
import jp.elbeza.minime.common.util.s3.UploadUtil;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.common.ItemM;
import jp.elbeza.minime.service.userinfo.AvatarM;
import jp.elbeza.minime.service.useritem.CoordinationM;
import jp.elbeza.minime.service.useritem.UserItemThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.vector.colonian.ColonianColorSet;
import jp.elbeza.minime.view.CommonShopList;
import jp.elbeza.minime.view.PagingListView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.JNIInterface.ALI_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface.BYTE_BUFFER_FROM_JNI;
import jp.elbeza.pocketcolony.jni.data.BodyColorM;
import jp.elbeza.pocketcolony.jni.data.DownloadM;
import jp.elbeza.pocketcolony.jni.data.SetItemM;

/**
 * Shares the shop or inventory switch, the purchase flow and the dialogs with
 * AbstractShopUIHandler, and supplies the costume-specific lists, cart and save chain through the
 * overridden hooks.
 */
public class ChangeCostumeUIHandler extends AbstractShopUIHandler {
	@Override
	protected int getLayoutId() {
		return R.layout.scr_aui_change_dress;
	}

	/**
	 * Request code for the error dialogs shown when a list fetch fails; handlePopupButtons answers
	 * it by leaving shop mode and moving to the user's planet.
	 */
	public static final int ERROR_NOTIFICATION_RETURN = 1999;
	/**
	 * Cart keyed by item type, so it holds at most one item per type and a second pick of the same
	 * type replaces the first. Accessories ("acc") never go here.
	 */
	private HashMap<String, CommonItemM> shoppingList = new HashMap<String, CommonItemM>();
	/**
	 * Accessory cart, which may hold several items at once; addToShoppingList skips an item it
	 * already contains.
	 */
	private CommonItemM.CommonItemList accShoppingList = new CommonItemM.CommonItemList();
	/**
	 * Last result from ON_SET_AVATAR_ITEM_COMPLETE, kept so a later ON_AVATAR_ITEM_REMOVE in the
	 * hair group can tell whether the name belongs to the top list ("_hair") or the bottom list
	 * ("_uhair").
	 */
	private SetItemM.SetItemResult rtObjTemp;
	/**
	 * Set by doAction and read only in saveItems' completion, after the whole asynchronous capture
	 * and upload chain has run, to decide between leaving the screen and staying.
	 */
	private boolean exitAfterSaving;

	/**
	 * String list that rejects duplicates in add and matches by string value in remove; it holds
	 * the "itemno_itemtype" names of worn items.
	 */
	public static class FnameList extends ArrayList<String> {
		/**
		 * Returns false and leaves the list unchanged when the name is already present, so adding
		 * "12_top" twice keeps one entry.
		 */
		@Override
		public boolean add(String object) {
			if (this.contains(object)) {
				return false;
			}
			return super.add(object);
		}

		/**
		 * Removes only the first equal name. this.remove(index) takes an int, so it resolves to
		 * ArrayList.remove(int) and does not recurse; the method returns at once, so the loop
		 * never goes on over the changed list. A non-String argument throws ClassCastException at
		 * the cast.
		 */
		@Override
		public boolean remove(Object object) {
			String removeFname = (String) object;
			int index = 0;
			for (String inList : this) {
				if (inList.equals(removeFname)) {
					this.remove(index);
					return true;
				}
				index++;
			}
			return false;
		}

		/**
		 * Overloads Object.equals rather than overriding it, so it is used only where the
		 * argument's static type is ArrayList<String>. It compares the two as multisets, ignoring
		 * order: [a,b] against [b,a] gives true, and [a,b] against [a,a] gives false because the
		 * second "a" finds no match left.
		 */
		public boolean equals(ArrayList<String> o) {
			DebugManager.printLog("sizes? " + this.size() + ", " + o.size());

			if (this.size() == o.size()) {
				// Works on a copy so that crossing off matches never changes this list.
				FnameList checker = new FnameList();
				checker.addAll(this);
				for (String fname : o) {
					boolean found = false;
					for (int i = 0; i < checker.size(); i++) {
						String checkFname = checker.get(i);
						if (checkFname.equals(fname)) {
							checker.remove(i);
							found = true;
							break;
						}
					}
					if (!found) {
						return false;
					}
				}
				// After equal sizes and a match for every element the copy is empty; this check
				// states that result outright.
				return checker.size() == 0;
			}
			return false;
		}
	}

	/**
	 * Outfit as last loaded or saved; hasDataChanged compares currentAppliedList against it, and
	 * onCancelChanges restores from it.
	 */
	private FnameList initialList;
	/**
	 * Names the avatar currently wears, kept in step with the native layer by the SET and REMOVE
	 * callbacks and replaced wholesale by reset, rollback and coordination loads.
	 */
	private FnameList currentAppliedList;
	/**
	 * Snapshot of currentAppliedList taken on entering shop mode; onCancelShopMode re-dresses the
	 * avatar from it.
	 */
	private FnameList tempAppliedList;
	/**
	 * True only while group 5 (coordinations) is selected. It switches topListClicker,
	 * fetchTopList and getThread to the coordination endpoints and data.
	 */
	private boolean isCoordination = false;
	/**
	 * Rows and columns from the latest fetchTopList, reused when the top adapter is built after a
	 * download or adapt completion.
	 */
	private int topRows;
	private int topCols;
	/**
	 * Selected group tab, 0 to 5. It is set to -1 just before a forced reload so that groupClicker
	 * treats the tab as newly chosen.
	 */
	private int currentGroupIndex;

	/**
	 * Sent as "version" with each new coordination in saveCoordination.
	 */
	private final int COORDI_VERSION = 2;
	/**
	 * Capture buffers filled one by one by the capture callbacks in onByteBufferFromJNI, then
	 * uploaded and written to local storage by uploadProfile.
	 */
	private byte[] thumbBytes;
	private byte[] bodyBytes;
	private byte[] bodySubBytes;
	private byte[] profileBytes;
	/**
	 * Face parts taken from a coordination or a rollback. When non-empty, saveItems sends these
	 * instead of the stored face and hasDataChanged compares them too; each group change clears
	 * it.
	 */
	private ArrayList<AvatarM.Face> tempFacepartslist = new ArrayList<AvatarM.Face>();

	/**
	 * Upload path read once per save and shared by the four upload threads in uploadProfile.
	 */
	private String uploadProfileUrl = "";
	/**
	 * While either loading flag is set, groupClicker refuses tab changes, so a late response
	 * cannot fill lists that belong to another group.
	 */
	private boolean mIsTopListLoading = false;
	private boolean mIsbottomListLoading = false;

	/**
	 * Lets initScreenAfterLayerReady run once, whichever of initScreen, onResume or
	 * ON_ENTER_TRANSITION_DID_FINISH reaches it first.
	 */
	private boolean isInited = false;

	/**
	 * Calls goBackScreen on the thread that built this handler. doExit and saveItems post to it
	 * 300 ms after sending the native JUMP_UP action, so the screen leaves that long after the
	 * jump starts.
	 */
	private Handler finisher = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			goBackScreen();
			super.handleMessage(msg);
		}
	};

	/**
	 * Resets isInited, registers for layer callbacks and finds the search views in fitLayout
	 * before super.initScreen runs; the listeners below need etKeysearch and keywordClear, which
	 * fitLayout assigns.
	 */
	@Override
	public void initScreen(Bundle args) {
		isInited = false;
		registerLayerActionListener();
		fitLayout();
		super.initScreen(args);
		if (!isInited) {
			isInited = true;
			initScreenAfterLayerReady();
		}
		etKeysearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = true;
				// Soft keyboard actions arrive with a null event. Hardware Enter and SOFT_LEFT
				// arrive as key events; their key-down runs the search.
				if ((event == null && (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_NEXT)) ||
						(event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT))) {
					// Logs the tap event, then copies the box text into searchWord even when
					// empty, so an emptied box also clears the word later fetches send.
					FlurryAgent.logEvent(getString(R.string.f_tap_snsfriendsearchname));
					searchWord = v.getText().toString();
					// An empty box starts no search; a non-empty one reloads the current group
					// with the new word.
					if (!searchWord.equals("") && searchWord.length() > 0) {
						doKeywordSearch();
					}
				} else {
					handled = false;
				}
				return handled;
			}
		});
		// Shows the clear icon only while the box has text.
		etKeysearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etKeysearch.getText().toString().length() > 0) {
					keywordClear.setVisibility(View.VISIBLE);
				} else {
					keywordClear.setVisibility(View.GONE);
				}
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
		// The icon starts hidden and appears once text is typed.
		keywordClear.setVisibility(View.GONE);
	}

	/**
	 * Builds initialList from the stored user item list as "itemno_itemtype" names and copies it
	 * into currentAppliedList, so hasDataChanged starts out false. It also asks the server for the
	 * coordination count used by the snapshot button.
	 */
	private void initScreenAfterLayerReady() {
		initialList = new FnameList();
		currentAppliedList = new FnameList();
		for (AvatarM.Item item : PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist) {
			initialList.add(item.itemno + "_" + item.itemtype);
		}
		currentAppliedList.addAll(initialList);
		// In the bottom list a tap selects one item or clears the selection.
		commonShopList.getBottomListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_OR_NONE);
		commonShopList.showButton(R.id.i_btn_reset);
		isVisibleCamera();
		countOfCoordBook();
		// Hides the loader now that the worn list is in place.
		findViewById(R.id.i_lay_loader).setVisibility(View.GONE);
	}

	/**
	 * Returns null when both carts are empty; otherwise it returns one new list with the per-type
	 * items first, in HashMap key order, followed by all accessories.
	 */
	@Override
	protected CommonItemM.CommonItemList getPurchaseList() {
		CommonItemM.CommonItemList tempShoppingList = null;
		if (shoppingList.size() > 0 || accShoppingList.size() > 0) {
			tempShoppingList = new CommonItemM.CommonItemList();
			for (String type : shoppingList.keySet()) {
				CommonItemM item = shoppingList.get(type);
				tempShoppingList.add(item);
			}
			// Accessories follow the per-type items.
			tempShoppingList.addAll(accShoppingList);
		}
		return tempShoppingList;
	}

	/**
	 * Outside shop mode the cart always counts as empty, whatever the maps still hold.
	 */
	@Override
	protected boolean isShoppingListEmpty() {
		return !inShopMode
				|| (shoppingList.size() <= 0 && accShoppingList.size() <= 0);
	}

	@Override
	protected boolean supportModification() {
		return true;
	}

	@Override
	protected boolean supportShopMode() {
		return true;
	}

	@Override
	protected boolean needToCheckShopInventory() {
		return true;
	}

	@Override
	protected boolean needToCheckPresentable() {
		return true;
	}

	/**
	 * Compares initialList and currentAppliedList position by position, so the same items in
	 * another order count as a change: [1_hair, 2_top] against [2_top, 1_hair] returns true. Null
	 * lists are replaced with empty ones first, so the method can run before initialisation.
	 */
	@Override
	protected boolean hasDataChanged() {
		if (initialList == null) {
			initialList = new FnameList();
		}
		if (currentAppliedList == null) {
			currentAppliedList = new FnameList();
		}
		if (initialList.size() == currentAppliedList.size()) {
			for (int i = 0; i < initialList.size(); i++) {
				if (!initialList.get(i).equals(currentAppliedList.get(i))) {
					return true;
				}
			}
			// Face parts are compared only when a coordination or rollback filled
			// tempFacepartslist: first the size, then each element with equals against the stored
			// face list.
			if (tempFacepartslist.size() != 0) {
				final int size = PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist.size();
				if (size != tempFacepartslist.size()) {
					return true;
				}
				for (int i = 0; i != size; i++) {
					if (!PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist.get(i)
							.equals(tempFacepartslist.get(i))) {
						return true;
					}
				}
				return false;
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected PC_Variables.ITEM_TYPE getBuyItemType() {
		return PC_Variables.ITEM_TYPE.USER_ITEM;
	}

	/**
	 * Sends the native JUMP_UP action and leaves 300 ms later through finisher.
	 */
	@Override
	protected void doExit() {
		JNIInterface.action(ALI_ACTION_ID.JUMP_UP.value(), "");
		finisher.sendEmptyMessageDelayed(1, 300);
	}

	/**
	 * Empties the cart, remembers whether to exit afterwards and starts the native portrait
	 * capture. onByteBufferFromJNI carries the save on from there, and loading stays visible until
	 * saveItems completes or a capture fails.
	 */
	@Override
	protected void doAction(boolean exit) {
		clearShoppingList();
		exitAfterSaving = exit;
		DebugManager.printLog("debug02", "TIME: Native Capture Portrait : " + DateUtil.currentToHHMIssSSS());
		showLoading(true, getString(R.string.m_item_saving_clothes_data));
		JNIInterface.set(ALI_SET_ID.SET_CAPTURE_PORTRAIT.value(), "");
	}

	/**
	 * Snapshots the worn list for onCancelShopMode before the base class switches modes, then
	 * turns the action button into a buy button (action mode 1).
	 */
	@Override
	protected void onChaningToShopMode() {
		if (tempAppliedList == null) {
			tempAppliedList = new FnameList();
		}
		tempAppliedList.clear();
		if (currentAppliedList != null) {
			tempAppliedList.addAll(currentAppliedList);
		}
		commonShopList.setActionMode(1);
		commonShopList.setActionButtonBackground(R.drawable.btn_buy_x);
		commonShopList.showButton(R.id.i_btn_present);
		// The present button stays dimmed at alpha 120 until a list tap raises it to 255.
		commonShopList.setAlphaButton(R.id.i_btn_present, 120);

		((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(R.drawable.lbl_fashion);
		commonShopList.hideButton(R.id.i_btn_shop);
		// Shop mode has only five groups (setGroupList drops the coordination tab), so
		// coordination mode ends and the group goes back to 0.
		isCoordination = false;
		currentGroupIndex = 0;
		fitLabel();
		super.onChaningToShopMode();
	}

	@Override
	protected String getTitle() {
		return getString(R.string.l_decorate_fashion);
	}

	/**
	 * Lets the base class switch first, then turns the action button into a save button (action
	 * mode 2) and shows the shop entry button again.
	 */
	@Override
	protected void onChaningToNormalMode() {
		super.onChaningToNormalMode();

		commonShopList.setActionMode(2);
		commonShopList.setActionButtonBackground(R.drawable.btn_save_308_x);
		commonShopList.showButton(R.id.i_btn_present);
		commonShopList.setAlphaButton(R.id.i_btn_present, 120);
		commonShopList.showButton(R.id.i_btn_shop);
		((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(R.drawable.lbl_inventory_fashion);
		fitLabel();
	}

	/**
	 * Both carts are cleared under the same lock that addToShoppingList and removeFromShoppingList
	 * take. The total resets here, but the label changes only where a caller updates it.
	 */
	@Override
	protected void clearShoppingList() {
		synchronized (this) {
			shoppingList.clear();
			accShoppingList.clear();
		}
		shoppingTotalDona = 0;
	}

	private CommonShopList.ShopListAnimateListener mShopListEventListener;

	public enum NextFunction {
		NONE,
		CLOSE,
		POPUPMSG,
		GOTOFACE;
	}

	/**
	 * Builds the listener once. On a change it re-runs groupClicker for the current tab, with
	 * currentGroupIndex first set to -1, and then highlights the tab that groupClicker leaves
	 * selected.
	 */
	@Override
	protected CommonShopList.ShopListAnimateListener getShopListEventListener() {
		if (mShopListEventListener == null) {
			mShopListEventListener = new CommonShopList.ShopListAnimateListener() {
				@Override
				public void onChange() {
					// If a list load is in progress, groupClicker refuses the change and
					// currentGroupIndex stays -1.
					int oldIndex = currentGroupIndex;
					currentGroupIndex = -1;
					groupClicker.onItemSelected(0, oldIndex, true);
					commonShopList.getGroupListView().setItemSelected(
							currentGroupIndex, true);
				}
			};
		}
		return mShopListEventListener;
	}

	/**
	 * Builds the tab icons: five in shop mode and six outside it, where the sixth is the
	 * coordination group (index 5). A null entry always follows the icons.
	 */
	@Override
	protected void setGroupList() {
		ArrayList<ShopGroupAdapter.GroupIconListVo> groupList = new ArrayList<ShopGroupAdapter.GroupIconListVo>();
		groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_wear1_off, R.drawable.btn_shop_wear1_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_wear2_off, R.drawable.btn_shop_wear2_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_wear3_off, R.drawable.btn_shop_wear3_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_wear4_off, R.drawable.btn_shop_wear4_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_wear5_off, R.drawable.btn_shop_wear5_on));
		// The coordination tab exists only in inventory mode, which keeps group indexes 0 to 4 the
		// same in both modes.
		if (!inShopMode) {
			groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_wear6_off, R.drawable.btn_shop_wear6_on));
		}
		groupList.add(null);
		commonShopList.getGroupListView().setAdapter(new ShopGroupAdapter(mActivity, groupList, 1,
				PC_Variables.commonShopGroupItems));
	}

	/**
	 * Attaches the three list listeners, highlights group 0 and loads it.
	 */
	@Override
	protected void initList() {
		PagingListView groupListView = commonShopList.getGroupListView();
		groupListView.setListener(groupClicker);
		groupListView.setItemSelected(0, true);

		commonShopList.getTopListView().setListener(topListClicker);
		commonShopList.getBottomListView().setListener(bottomListClicker);

		// Set to -1 so that selecting group 0 counts as a new selection and clears any old lists.
		currentGroupIndex = -1;
		groupClicker.onItemSelected(0, 0, true);
	}

	/**
	 * Handles this screen's buttons. Every branch still falls through to super.handleButtons,
	 * whose result is returned.
	 */
	@Override
	public boolean handleButtons(View button) {
		if (button.getId() == R.id.i_btn_snapshot) {
			// Until countOfCoordBook has returned, coordBookInfo is null and the snapshot button
			// does nothing.
			if (coordBookInfo != null) {
				// A full book shows a notice; otherwise a confirm dialog whose positive answer
				// (REQ_CODE_FASHION_COORD_SAVE_CONFIRM) starts the favorite capture.
				if (coordBookInfo.coordicnt >= coordBookInfo.maxcnt) {
					Bundle args = NotificationDialog.makeBundle(getString(R.string.l_item_coord_fail_save_title),
							getString(R.string.m_item_coord_cant_save_full));
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
				} else {
					Bundle args = NotificationDialog.makeBundle(getString(R.string.l_item_coord_save_confirm_title),
							getString(R.string.m_item_coord_save_confirm),
							2, PC_Variables.REQ_CODE_FASHION_COORD_SAVE_CONFIRM);
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
				}
			}
		} else if (button.getId() == R.id.i_btn_reset) {
			// Undresses the native avatar and empties the worn list, then clears every checkmark
			// through checkListAndModifySelection.
			JNIInterface.set(ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");
			currentAppliedList.clear();
			checkListAndModifySelection();
			// In shop mode the cart is emptied too and the total label shows 0.
			if (inShopMode) {
				clearShoppingList();
				((TextView) findViewById(R.id.i_txt_total_dona)).setText(shoppingTotalDona + "");
			}
		} else if (button.getId() == R.id.btn_search_head) {
			// Ignored while the 300 ms slide is running, so a second tap cannot start a competing
			// animation.
			if (!now_animation) {
				swithSearchBoard();
			}
		} else if (button.getId() == R.id.iv_search_clear) {
			etKeysearch.setText("");
			searchWord = "";
		} else if (button.getId() == R.id.i_btn_to_looks) {
			DebugManager.printLog("debug04", " go to looks ");
			confirmGotoLooks();
		} else if (button.getId() == R.id.i_btn_to_market) {
			DebugManager.printLog("debug04", " go to i_btn_to_market ");
			confirmGotoMarket();
		} else if (button.getId() == R.id.i_btn_close) {
			onBackPressed();
		}

		// The base handler sees every button, including those handled above.
		return super.handleButtons(button);
	}

	/**
	 * Does nothing while the UI-disabling overlay is visible. With unsaved changes it asks save,
	 * discard or cancel; otherwise it switches straight to the face screen.
	 */
	public void confirmGotoLooks() {
		if (mActivity.uiDisabler != null && mActivity.uiDisabler.getVisibility() != View.GONE) {
			return;
		}

		// The button tags are what handlePopupButtons compares under REQ_CODE_MODIFY_AND_CLOSE.
		if (supportModification() && hasDataChanged()) {
			Bundle data = NotificationVariableDialog.makeBundle(getString(R.string.l_want_to_keep_modification),
					getString(R.string.m_want_to_keep_modification));
			String[] buttonnames = {
					getString(R.string.l_save_and_close),
					getString(R.string.l_dont_save_and_close),
					getString(R.string.l_cancel)};
			String[] buttontags = {
					"save_exit",
					"dont_save_exit",
					"exit"};
			data.putStringArray("buttonNames", buttonnames);
			data.putStringArray("buttonTags", buttontags);
			data.putInt("userdata", PC_Variables.REQ_CODE_MODIFY_AND_CLOSE);
			// The back key acts like the last button, "exit", which means stay on this screen.
			data.putInt("backbuttonIndex", buttontags.length - 1);
			// Read when the save or the discard finishes, to go to the face screen instead of
			// closing.
			afterExitIfGoFace = true;
			showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, data);
		} else {
			replaceUserInterface(ScreenId.FACE);
		}
	}

	/**
	 * Asks before leaving for the market; a positive answer, handled in handlePopupButtons,
	 * discards unsaved changes first.
	 */
	public void confirmGotoMarket() {
		if (mActivity.uiDisabler != null && mActivity.uiDisabler.getVisibility() != View.GONE) {
			return;
		}
		Bundle data = NotificationDialog.makeBundle(getString(R.string.l_goto_market),
				getString(R.string.m_goto_market),
				2, REQ_GOTO_MARKET);
		showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
	}

	/**
	 * Request code for the market confirmation dialog.
	 */
	public static final int REQ_GOTO_MARKET = 2100;
	/**
	 * True only while a save-or-discard prompt from confirmGotoLooks is pending. After save or
	 * discard it sends the user to the face screen instead of closing; choosing stay resets it.
	 */
	private boolean afterExitIfGoFace = false;

	/**
	 * Puts back the outfit worn before shop mode: currentAppliedList is restored from the
	 * snapshot, the native avatar is stripped, and each name is sent again.
	 */
	@Override
	protected void onCancelShopMode() {
		if (tempAppliedList != null || tempAppliedList.isEmpty()) {
			currentAppliedList.clear();
			currentAppliedList.addAll(tempAppliedList);
		}
		// Every item goes back on from an empty avatar, so nothing tried on in the shop stays on.
		JNIInterface.set(ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");
		// Re-dresses the avatar with the names worn before shop mode. isTop follows whether the name
		// is in the current top list, and each name is split on "_" into itemno and itemtype.
		for (String fname : currentAppliedList) {
			SetItemM data = new SetItemM();
			data.isTop = hasThisItemInTop(fname);
			data.isButton = false;
			data.selected = true;
			// "12_top" gives itemno 12 and itemtype "top"; itemno must parse as an int, and only
			// the first two parts are used.
			String[] fnames = fname.split("_");
			data.itemno = Integer.parseInt(fnames[0]);
			data.itemtype = fnames[1];
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_ITEM.value(),
					PocketColonyDirector.getInstance().makeStringWithObjValue(data));
		}
	}

	/**
	 * Marks the native layer as ready and runs the one-time list setup if initScreen has not
	 * already done it.
	 */
	@Override
	public void onResume() {
		registerLayerActionListener();
		DebugManager.printLog("debug05", " 77777 changecostume onResume   ");
		mActivity.isReadyLayer = true;
		if (!isInited) {
			isInited = true;
			initScreenAfterLayerReady();
			DebugManager.printLog("debug05", " 77777 changecostume onResume initScreenAfterLayerReady  ");
		}
		super.onResume();
	}

	/**
	 * Throws away unsaved changes: the worn list goes back to initialList, the native avatar rolls
	 * back, and the stored face is applied again.
	 */
	@Override
	protected void onCancelChanges() {
		if (initialList != null || initialList.isEmpty()) {
			currentAppliedList.clear();
			currentAppliedList.addAll(initialList);
		}
		// The rollback is native; the Java list was restored just above to match it.
		JNIInterface.set(ALI_SET_ID.SET_AVATAR_ITEM_ROLLBACK.value(), "");
		// setFaceParts also copies the stored face into tempFacepartslist, so hasDataChanged then
		// sees equal faces.
		CoordinationM.CoordiDetail model = new CoordinationM.CoordiDetail();
		model.facepartslist = new ArrayList<AvatarM.Face>();
		model.facepartslist.addAll(PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist);
		setFaceParts(model);
	}

	/**
	 * After a purchase, takes off each bought item whose ui_checked is false by sending it with
	 * selected false. Bought hair also sends its "uhair" form with the same itemno. Checkmarks are
	 * then resynced.
	 */
	@Override
	protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> listAfterBuy) {
		if (listAfterBuy != null) {
			for (CommonItemM item : listAfterBuy) {
				// Only unchecked items are handled here; checked ones keep their current native
				// state.
				if (!item.ui_checked) {
					SetItemM data = new SetItemM();
					data.isButton = false;
					data.itemno = item.itemno;
					data.itemtype = item.itemtype;
					data.selected = item.ui_checked;
					JNIInterface.set(ALI_SET_ID.SET_AVATAR_ITEM.value(),
							PocketColonyDirector.getInstance().makeStringWithObjValue(data),
							PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
							PocketColonyDirector.getInstance().getNetworkTimeoutMS());
					// Hair exists as both "hair" and "uhair" under one itemno, so both forms are
					// sent.
					boolean isHair = item.itemtype.equals("hair");
					if (isHair) {
						SetItemM data_u = new SetItemM();
						data_u.isButton = false;
						data_u.itemno = item.itemno;
						data_u.itemtype = "uhair";
						JNIInterface.set(ALI_SET_ID.SET_AVATAR_ITEM.value(),
								PocketColonyDirector.getInstance().makeStringWithObjValue(data_u));
					}
				}
			}
			checkListAndModifySelection();
		}
	}

	/**
	 * Outside shop mode, lowers the owned count of each checked gifted item and greys out an entry
	 * once no giftable copy is left. An early return when topList or bottomList is null skips the
	 * final resync.
	 */
	@Override
	protected void applyGiftListToOwnedList(ArrayList<CommonItemM> listAfterGift) {
		if (!inShopMode && listAfterGift != null) {
			DebugManager.printObject(listAfterGift, "applyGiftListToOwnedList : ");
			for (CommonItemM item : listAfterGift) {
				if (!item.ui_checked) {
					continue;
				}

				// The gift's file name is split to read its type, e.g. "7_hair" gives type "hair".
				String[] fnames = item.buildFileName().split("_");
				boolean isHair = fnames[1].equals("hair");
				boolean modified = false;
				if (topList == null) {
					return;
				}
				for (int i = 0; i < topList.size(); i++) {
					CommonItemM hasItem = (CommonItemM) topList.get(i).userdata;
					if (hasItem != null) {
						if (!CommonUtil.isEmptyString(hasItem.buildFileName()) && hasItem.buildFileName().equals(item.buildFileName())) {
							hasItem.count--;
							DebugManager.printLog("debug05", " 77777 hasItem count : " + hasItem.count);
							// An entry is disabled when count minus cntf drops below 1: count 2
							// with cntf 1 becomes 1 after the gift, and 1 - 1 = 0, so it is
							// disabled.
							if (hasItem.count - hasItem.cntf < 1) {
								ShopItemsListVo vo = topList.get(i);
								DebugManager.printLog("debug05", " 77777 1111 vo.disabled : " + vo.disabled);
								vo.disabled = true;
								DebugManager.printLog("debug05", " 77777 2222 vo.disabled : " + vo.disabled);
								if (topListAdapter != null) {
									topListAdapter.notifyDataSetChanged();
								}
								DebugManager.printLog("debug05", " 77777 3333 vo.disabled : " + vo.disabled);
							}
							// A hair match leaves modified false, so the bottom list is searched
							// as well.
							if (!isHair) {
								modified = true;
							}
							break;
						}
					}
				}

				// A non-hair item not found in the top list, and any hair item, is looked up in
				// the bottom list.
				if (!modified) {
					if (bottomList != null) {
						for (int i = 0; i < bottomList.size(); i++) {
							CommonItemM hasItem = (CommonItemM) bottomList.get(i).userdata;
							if (hasItem != null) {
								// Rewrites the gift item itself to "itemno_uhair" so its name
								// matches the bottom-list entries; "7_hair" becomes "7_uhair".
								if (isHair) {
									item.itemno = Integer.parseInt(fnames[0]);
									item.itemtype = "uhair";
								}
								if (!CommonUtil.isEmptyString(hasItem.buildFileName()) && hasItem.buildFileName().equals(item.buildFileName())) {
									hasItem.count--;
									if (hasItem.count - hasItem.cntf < 1) {
										ShopItemsListVo vo = bottomList.get(i);
										vo.disabled = true;
										if (bottomListAdapter != null) {
											bottomListAdapter.notifyDataSetChanged();
										}
									}
									break;
								}
							}
						}
					} else {
						return;
					}
				}
			}
		}
		// Resyncs checkmarks against currentAppliedList after the counts change.
		checkListAndModifySelection();
	}

	/**
	 * Sends the worn items and face parts to the server. On success the saved state becomes the
	 * new baseline and the screen exits, goes to the face screen, or shows a saved notice.
	 */
	private void saveItems(final boolean exit) {
		// itemList refers to the same list object as currentAppliedList, so the success handler
		// copies whatever that list holds when the response arrives.
		final ArrayList<String> itemList = currentAppliedList;
		final AvatarM.UpdateItemModel updateItemModel;
		// A face loaded from a coordination or rollback is pushed to the director and sent;
		// otherwise the stored face goes with the items.
		if (tempFacepartslist.size() != 0) {
			PocketColonyDirector.getInstance().changeColonianFace(tempFacepartslist);
			updateItemModel = AvatarM.getUpdateModel(tempFacepartslist, itemList);
		} else {
			updateItemModel = AvatarM.getUpdateModel(PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist, itemList);
		}
		// The request body is the face items and the worn items as built by
		// AvatarM.getUpdateModel.
		final UserItemThread thread = new UserItemThread("/rpc/useritem/item/update");
		thread.addParam("faceitems", updateItemModel.faceitems);
		thread.addParam("items", updateItemModel.items);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");
						if (result.isSuccess()) {
							// After a successful save initialList equals the saved list, so
							// hasDataChanged reports no change, and the stored user item list is
							// rebuilt from the same names.
							initialList.clear();
							initialList.addAll(itemList);
							PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist = new ArrayList<AvatarM.Item>();
							for (String s : itemList) {
								String[] fnames = s.split("_");
								AvatarM.Item data = new AvatarM.Item();
								data.itemno = Integer.parseInt(fnames[0]);
								data.itemtype = fnames[1];
								PocketColonyDirector.getInstance().getMyColonianInfo().useritemlist.add(data);
							}
							// Exit has priority over the face-screen switch; with neither set, a
							// saved notice is shown.
							if (exitAfterSaving) {
								JNIInterface.action(ALI_ACTION_ID.JUMP_UP.value(), "");
								finisher.sendEmptyMessageDelayed(1, 300);
							} else {
								if (afterExitIfGoFace) {
									replaceUserInterface(ScreenId.FACE);
								} else {
									Bundle data = NotificationDialog.makeBundle(getString(R.string.l_modification_saved),
											getString(R.string.m_modification_saved));
									showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
								}
							}
							// The native edit-finish is sent in every success branch; a failure
							// shows only the error notice.
							JNIInterface.set(ALI_SET_ID.SET_AVATAR_EDIT_FINISH.value(), "");
						} else {
							Bundle data = NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.
									m_item_not_changed_clothes));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					}
				});
			}
		});
		thread.start();
	}

	@Override
	public void reloadData() {
	}

	/**
	 * Handles native and list events one at a time, as the method is synchronized on this handler.
	 * The returns inside ON_SET_AVATAR_ITEM_COMPLETE skip the super call at the end.
	 */
	@Override
	protected synchronized void onRequestUiAction(ALSL_ACTION_ID action, Object... args) {
		switch (action) {
		// The layer's enter transition has finished, so initialisation can run if nothing has run
		// it yet.
		case ON_ENTER_TRANSITION_DID_FINISH:
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH changeCostume ---------------");
			mActivity.isReadyLayer = true;
			if (!isInited) {
				isInited = true;
				initScreenAfterLayerReady();
			}
			break;

		// Parses the native result of a SET_AVATAR_ITEM. On success the name joins the worn list;
		// if the set came from a list tap (isButton), the item chosen in that list is added to or
		// removed from the cart, and the choice is then cleared.
		case ON_SET_AVATAR_ITEM_COMPLETE: {
			SetItemM.SetItemResult rtObj = PocketColonyDirector.getInstance().getObjectFromDataJson((String) args[0],
					SetItemM.SetItemResult.class);
			rtObjTemp = rtObj;
			if (rtObj.setResult) {
				// Adding a name already worn changes nothing; updateCurrentAppliedItemList skips
				// it.
				updateCurrentAppliedItemList(rtObj.itemno + "_" + rtObj.itemtype, true);
				// Sets that are not taps, such as the extra "uhair" sends, change only the worn
				// list.
				if (rtObj.isButton) {
					if (rtObj.isTop) {
						if (selectedTopItem == null || CommonUtil.isEmptyString(topListTypeName)) {
							return;
						}
						if (rtObj.selected) {
							addToShoppingList(selectedTopItem, topListTypeName);
						} else {
							removeFromShoppingList(selectedTopItem, topListTypeName);
						}
						selectedTopItem = null;
					} else {
						if (selectedBtmItem == null || CommonUtil.isEmptyString(bottomListTypeName)) {
							return;
						}
						if (rtObj.selected) {
							// A bottom "uhair" pick goes into the cart only in shop mode; in the
							// inventory it changes only what is worn.
							if (inShopMode || CommonUtil.isEmptyString(bottomListTypeName) || !bottomListTypeName.equals("uhair")) {
								addToShoppingList(selectedBtmItem, bottomListTypeName);
							}
						} else {
							removeFromShoppingList(selectedBtmItem, bottomListTypeName);
						}
						selectedBtmItem = null;
					}
				}
			} else {
				// A failed set in the accessory group (4) shows the limit dialog and resyncs,
				// which removes the checkmark the tap had added.
				if (currentGroupIndex == 4) {
					Bundle data = NotificationDialog.makeBundle(getString(R.string.l_only_6_possible), getString(R.string.m_only_6_possible));
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
					checkListAndModifySelection();
				}
			}
		}
			break;
		// Removes the name the native layer reports from the worn list, then drops any cart entry
		// for "hair", "op" or "top" once nothing of that type is still worn, and recomputes the
		// total.
		case ON_AVATAR_ITEM_REMOVE: {
			String fname = (String) PocketColonyDirector.getInstance().getTargetKeyObjectFromDataJson(
					(String) args[0],
					"fname", String.class);
			String[] fnames = fname.split("_");
			// In the hair group all hair forms are renamed after the list of the last set:
			// "15_thair" after a bottom-list set becomes "15_uhair", after a top-list set
			// "15_hair".
			if (currentGroupIndex == 0 && (fnames[1].equals("hair") || fnames[1].equals("uhair") || fnames[1].equals("thair"))) {
				if (!rtObjTemp.isTop) {
					fnames[0] = fnames[0] + "_uhair";
				} else {
					fnames[0] = fnames[0] + "_hair";
				}
				updateCurrentAppliedItemListHair(fnames[0], false);
			} else {
				updateCurrentAppliedItemList(fname, false);
			}
			// checkSetParts matches by suffix, and "15_uhair" does not end with "_hair", so only
			// plain hair keeps the "hair" cart entry.
			if (!checkSetParts("hair")) {
				shoppingList.remove("hair");
			}
			if (!checkSetParts("op")) {
				shoppingList.remove("op");
			}
			if (!checkSetParts("top")) {
				shoppingList.remove("top");
			}
			updateTotalShoppingDona();
		}
			break;
		// Adds the native item list to initialList, then copies initialList into
		// currentAppliedList.
		case ON_AVATAR_ITEM_FNAME_LIST:
			ArrayList<String> itemList = (ArrayList<String>) PocketColonyDirector.getInstance().getTargetKeyObjectFromDataJson(
					(String) args[0], "items",
					ArrayList.class);
			if (itemList != null) {
				initialList.addAll(itemList);
			}
			currentAppliedList.addAll(initialList);
			break;
		// Builds the top adapter once per group, since groupClicker nulls it, and only refreshes
		// it afterwards; loading is hidden in both cases.
		case ON_TOPLIST_ADAPT_COMPLETE:
			if (topListAdapter == null) {
				topListAdapter = new CommonItemsAdapter(getBaseContext(), topList, topRows, topCols, inShopMode, iconImageManager);
				commonShopList.getTopListView().setAdapter(topListAdapter);
			} else {
				topListAdapter.notifyDataSetChanged();
			}
			showLoading(false, "");
			break;
		case ON_BOTTOMLIST_ADAPT_COMPLETE:
			if (bottomListAdapter == null) {
				bottomListAdapter = new CommonItemsAdapter(getBaseContext(), bottomList, 1, PC_Variables.commonShopItemsPerLine, inShopMode,
						iconImageManager);
				commonShopList.getBottomListView().setAdapter(bottomListAdapter);
			} else {
				bottomListAdapter.notifyDataSetChanged();
			}
			break;
		// The tag is the last argument given to nDownloadWithKey: 1 for the top list, any other
		// value for the bottom list (fetchBottomItemList passes 2).
		case ON_DOWNLOAD_WITH_KEY_COMPLETE:
			int tag = (Integer) args[1];
			showLoading(false, "");
			if (tag == 1) {
				if (topListAdapter == null) {
					topListAdapter = new CommonItemsAdapter(getBaseContext(), topList, topRows, topCols, inShopMode, iconImageManager);
					commonShopList.getTopListView().setAdapter(topListAdapter);
				} else {
					topListAdapter.notifyDataSetChanged();
				}
			} else {
				if (bottomListAdapter == null) {
					bottomListAdapter = new CommonItemsAdapter(getBaseContext(), bottomList, 1, PC_Variables.commonShopItemsPerLine, inShopMode,
							iconImageManager);
					commonShopList.getBottomListView().setAdapter(bottomListAdapter);
				} else {
					bottomListAdapter.notifyDataSetChanged();
				}
			}
			break;
		// The native layer has taken in the coordination, so the Java side now applies its items
		// and face.
		case ON_COORDI_ADAPT_COMPLETE:
			setCoordination();
			break;

		// Any other event only hides loading before the base class sees it.
		default:
			showLoading(false, "");
			break;
		}

		// Every event except the early returns above also reaches the base handler.
		super.onRequestUiAction(action, args);
	}

	/**
	 * True when the item's file name is among the worn names; false when the list is null.
	 */
	private boolean hasThisItem(CommonItemM item) {
		if (currentAppliedList != null) {
			for (int i = 0; i < currentAppliedList.size(); i++) {
				if (currentAppliedList.get(i).equals(item.buildFileName())) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * True when a loaded top-list entry has this file name; placeholders with no item are skipped.
	 */
	private boolean hasThisItemInTop(String fname) {
		boolean has = false;
		if (topList != null) {
			for (ShopItemsAdapter.ShopItemsListVo vo : topList) {
				ItemM.Item item = (ItemM.Item) vo.userdata;
				if (item != null && item.buildFileName().equals(fname)) {
					has = true;
					break;
				}
			}
		}
		return has;
	}

	/**
	 * Like hasThisItem, but checks the saved outfit in initialList.
	 */
	private boolean savedThisItem(CommonItemM item) {
		for (int i = 0; i < initialList.size(); i++) {
			if (initialList.get(i).equals(item.buildFileName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts an item into the cart for its type and recomputes the total; null items and empty types
	 * are ignored.
	 */
	private void addToShoppingList(CommonItemM item, String type) {
		if (item == null || CommonUtil.isEmptyString(type)) {
			return;
		}
		synchronized (this) {
			// Non-accessory types replace whatever the cart held for that type.
			if (!type.equals("acc")) {
				shoppingList.put(type, item);
				// "op" and "top"/"bottom" shut each other out: a cart of {top, bottom} becomes
				// {op} when an "op" is added, and an added top removes the "op".
				if (type.equals("op")) {
					shoppingList.remove("top");
					shoppingList.remove("bottom");
				} else if (type.equals("top") || type.equals("bottom")) {
					shoppingList.remove("op");
				}
				checkListAndModifySelection();
			} else {
				// contains goes by CommonItemM.equals, so the same object is never listed twice.
				if (!accShoppingList.contains(item)) {
					accShoppingList.add(item);
				}
			}
			updateTotalShoppingDona();
		}
	}

	/**
	 * Takes an item out of the cart and recomputes the total, then resyncs checkmarks outside the
	 * lock.
	 */
	private void removeFromShoppingList(CommonItemM item, String type) {
		if (item == null || CommonUtil.isEmptyString(type)) {
			return;
		}
		synchronized (this) {
			// Accessories are matched by itemno; other types are removed by their type key,
			// whichever item that key holds.
			if (type.equals("acc") && accShoppingList != null && accShoppingList.size() > 0) {
				for (int i = 0; i < accShoppingList.size(); i++) {
					CommonItemM acc = accShoppingList.get(i);
					if (acc.itemno == item.itemno) {
						accShoppingList.remove(acc);
					}
				}
			} else {
				shoppingList.remove(type);
			}
			updateTotalShoppingDona();
		}
		checkListAndModifySelection();
	}

	/**
	 * Whether any worn name ends with "_" plus the type: "4_op" matches "op", and "4_uhair" does
	 * not match "hair".
	 */
	private boolean checkSetParts(String cat) {
		for (int i = 0; i < currentAppliedList.size(); i++) {
			if (currentAppliedList.get(i).endsWith("_" + cat)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recomputes the cart total from both carts and shows it. It writes to a view, so callers run
	 * it on the UI thread.
	 */
	private void updateTotalShoppingDona() {
		shoppingTotalDona = 0;
		for (String t : shoppingList.keySet()) {
			CommonItemM i = shoppingList.get(t);
			if (i != null) {
				shoppingTotalDona += i.price;
			}
		}
		for (CommonItemM i : accShoppingList) {
			shoppingTotalDona += i.price;
		}

		((TextView) findViewById(R.id.i_txt_total_dona)).setText(shoppingTotalDona + "");
	}

	/**
	 * Adds fname when isAdd and it is absent, removes it when not isAdd and it is present, then
	 * resyncs checkmarks.
	 */
	private void updateCurrentAppliedItemList(String fname, boolean isAdd) {
		boolean isContain = false;
		int index = 0;
		for (int i = 0; i < currentAppliedList.size(); i++) {
			if (currentAppliedList.get(i).equals(fname)) {
				isContain = true;
				index = i;
				break;
			}
		}
		if (isAdd) {
			if (!isContain) {
				currentAppliedList.add(fname);
			}
		} else {
			if (isContain) {
				String removeItem = currentAppliedList.get(index);
				currentAppliedList.remove(removeItem);
			}
		}
		checkListAndModifySelection();
	}

	/**
	 * Same steps as updateCurrentAppliedItemList, used for the renamed hair names in
	 * ON_AVATAR_ITEM_REMOVE.
	 */
	private void updateCurrentAppliedItemListHair(String fname, boolean isAdd) {
		boolean isContain = false;
		int index = 0;
		for (int i = 0; i < currentAppliedList.size(); i++) {
			if (currentAppliedList.get(i).equals(fname)) {
				isContain = true;
				index = i;
				break;
			}
		}
		if (isAdd) {
			if (!isContain) {
				currentAppliedList.add(fname);
			}
		} else {
			if (isContain) {
				String removeItem = currentAppliedList.get(index);
				currentAppliedList.remove(removeItem);
			}
		}
		checkListAndModifySelection();
	}

	/**
	 * Sets every loaded entry's checkmark in both lists to whether its name is worn, then
	 * refreshes the adapters that exist.
	 */
	private void checkListAndModifySelection() {
		if (topList != null) {
			for (ShopItemsAdapter.ShopItemsListVo vo : topList) {
				ItemM.Item item = (ItemM.Item) vo.userdata;
				// Placeholders without an item keep their state until their page loads.
				if (item != null) {
					boolean has = hasThisItem(item);
					if (vo.selected != has) {
						vo.selected = has;
					}
				}
			}
			if (topListAdapter != null) {
				topListAdapter.notifyDataSetChanged();
			}
		}
		if (bottomList != null) {
			for (ShopItemsAdapter.ShopItemsListVo vo : bottomList) {
				ItemM.Item item = (ItemM.Item) vo.userdata;
				if (item != null) {
					boolean has = hasThisItem(item);
					if (vo.selected != has) {
						vo.selected = has;
					}
				}
			}
			if (bottomListAdapter != null) {
				bottomListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * One placeholder per item the server reports, filled page by page as fetches return;
	 * groupClicker sets it to null.
	 */
	private ArrayList<ShopItemsAdapter.ShopItemsListVo> topList;
	private ShopItemsAdapter topListAdapter;
	/**
	 * Filled the same way for the bottom list, which shows one row per page.
	 */
	private ArrayList<ShopItemsAdapter.ShopItemsListVo> bottomList;
	private ShopItemsAdapter bottomListAdapter;
	/**
	 * Item type each list asks for, set by groupClicker; a null bottom type means the group has
	 * only the top list.
	 */
	private String topListTypeName;
	private String bottomListTypeName;
	/**
	 * Category 1 makes getThread send "D"; it is set only for the bottom list of group 2.
	 */
	private int topListCategory;
	private int bottomListCategory;
	/**
	 * Top list listener: a page change loads that page, and a tap either opens a coordination or
	 * tries the item on.
	 */
	private PagingListView.PagingListViewEventListener topListClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public void onPageChanged(int page, int rows, int cols) {
			fetchTopList(page, rows, cols);
		}

		// Taps outside the loaded range are refused.
		@Override
		public boolean onItemSelected(int page, int index, boolean selected) {
			if ((index < 0)
					|| (topList == null)
					|| index >= topList.size()) {
				return false;
			}

			// In coordination mode a tap loads that coordination's detail, unless it is the one
			// already chosen, whose coordseq is kept in delIndex for deletion.
			if (!inShopMode && isCoordination == true) {
				// Guards against index gaps between coordiList and the top list and against
				// re-tapping the shown coordination.
				if (coordiList == null || index >= coordiList.size() || delIndex == coordiList.get(index).coordseq) {
					return false;
				}
				if (coordiList != null && coordiList.size() > 0) {
					int coordseq = coordiList.get(index).coordseq;
					getCoordination(coordseq);
					delIndex = coordseq;
					DebugManager.printLog("select index " + index + "coordseq " + coordseq);

				}
				return true;
			}

			// Remembered so ON_SET_AVATAR_ITEM_COMPLETE can add this item to or remove it from the
			// cart.
			selectedTopItem = (ItemM.Item) topList.get(index).userdata;
			if (selectedTopItem == null) {
				return false;
			}
			commonShopList.setDisplayText(selectedTopItem.itemname);
			commonShopList.setAlphaButton(R.id.i_btn_present, 255);

			// isButton and isTop mark the set as a top-list tap, so its completion updates the
			// cart.
			SetItemM data = new SetItemM();
			data.isTop = true;
			data.isButton = true;
			data.selected = selected;
			data.itemno = selectedTopItem.itemno;
			data.itemtype = selectedTopItem.itemtype;
			JNIInterface.set(ALI_SET_ID.SET_AVATAR_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(data));
			// In the shop hair group the top list alone stands for hair, so the "uhair" form is
			// set too, as a non-tap send that leaves the cart alone.
			if (inShopMode && currentGroupIndex == 0) {
				SetItemM data_u = new SetItemM();
				data_u.isButton = false;
				data_u.itemno = selectedTopItem.itemno;
				data_u.itemtype = "uhair";
				JNIInterface.set(ALI_SET_ID.SET_AVATAR_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(data_u));
			}
			return true;
		}
	};

	/**
	 * Last tapped item in each list; cleared once its set completion has been handled.
	 */
	ItemM.Item selectedBtmItem;
	ItemM.Item selectedTopItem;
	/**
	 * Bottom list listener: loads pages and tries tapped items on as non-top sets.
	 */
	private PagingListView.PagingListViewEventListener bottomListClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public void onPageChanged(int page, int rows, int cols) {
			fetchBottomItemList(page);
		}

		@Override
		public boolean onItemSelected(int page, int index, boolean selected) {
			if ((index < 0)
					|| (bottomList == null)
					|| index >= bottomList.size()) {
				return false;
			}
			selectedBtmItem = (ItemM.Item) bottomList.get(index).userdata;
			if (selectedBtmItem == null) {
				return false;
			}
			commonShopList.setDisplayText(selectedBtmItem.itemname);

			// Tapping a "uhair" item leaves the present button as it was.
			if (!selectedBtmItem.itemtype.equals("uhair")) {
				commonShopList.setAlphaButton(R.id.i_btn_present, 255);
			}
			SetItemM data = new SetItemM();
			data.isTop = false;
			data.isButton = true;
			data.selected = selected;
			data.itemno = selectedBtmItem.itemno;
			data.itemtype = selectedBtmItem.itemtype;
			JNIInterface.set(ALI_SET_ID.SET_AVATAR_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(data));
			return true;
		}
	};

	/**
	 * Group tab listener: drops all list state, installs loading placeholders for the chosen
	 * group, and starts the fetches.
	 */
	private PagingListView.PagingListViewEventListener groupClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public void onPageChanged(int page, int rows, int cols) {
		}

		@Override
		public boolean onItemSelected(int page, int index, boolean selected) {
			if (index < 0) {
				return false;
			}
			// Tab changes wait until both list fetches have answered.
			if (mIsTopListLoading || mIsbottomListLoading) {
				return false;
			}
			// Set early so that code run during the reset sees the new group; set again once the
			// switch has accepted the index.
			currentGroupIndex = index;
			topList = bottomList = null;
			coordiList = null;
			if (topListAdapter != null) {
				topListAdapter.notifyDataSetChanged();
			}
			if (bottomListAdapter != null) {
				bottomListAdapter.notifyDataSetChanged();
			}
			topListAdapter = bottomListAdapter = null;
			topListTypeName = bottomListTypeName = null;
			topListCategory = bottomListCategory = 0;

			// Face parts from a coordination do not survive a group change.
			tempFacepartslist.clear();

			commonShopList.setDisplayText("");
			commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_OR_NONE);
			commonShopList.getBottomListView().setVisibility(View.VISIBLE);
			commonShopList.showButton(R.id.i_btn_present);
			commonShopList.hideButtonCompletely(R.id.i_btn_delete_coordination);

			// Coordination mode and the chosen coordseq are reset; only case 5 turns coordination
			// mode back on.
			isCoordination = false;
			delIndex = 0;

			int left;
			// Each case sets the list types and the placeholder adapters: two lists get one row
			// each, a single list gets two rows.
			switch (index) {
			case 0:
				left = R.drawable.ico_shop_wear1;
				topListTypeName = "hair";
				// In shop mode hair is a single two-row list; getThread asks the shop for "thair"
				// in its place.
				if (inShopMode) {
					commonShopList.getTopListView().setAdapter(
							new ShopItemsAdapter(getBaseContext(),
									commonShopList.getLoadingList(2), 2,
									PC_Variables.commonShopItemsPerLine, false,
									iconImageManager));
					commonShopList.getBottomListView().setVisibility(View.GONE);
				} else {
					bottomListTypeName = "uhair";
					commonShopList.getTopListView().setAdapter(
							new ShopItemsAdapter(getBaseContext(),
									commonShopList.getLoadingList(1), 1,
									PC_Variables.commonShopItemsPerLine, false,
									iconImageManager));
					commonShopList.getBottomListView().setAdapter(
							new ShopItemsAdapter(getBaseContext(),
									commonShopList.getLoadingList(1), 1,
									PC_Variables.commonShopItemsPerLine, false,
									iconImageManager));
				}
				break;
			case 1:
				left = R.drawable.ico_shop_wear2;
				topListTypeName = "top";
				bottomListTypeName = "bottom";
				commonShopList.getTopListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(1), 1,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				commonShopList.getBottomListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(1), 1,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				break;
			case 2:
				left = R.drawable.ico_shop_wear3;
				topListTypeName = "op";
				bottomListTypeName = "op";
				// Both lists ask for "op", and bottomListCategory 1 makes the bottom request use
				// category "D".
				bottomListCategory = 1;
				commonShopList.getTopListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(1), 1,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				commonShopList.getBottomListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(1), 1,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				break;
			case 3:
				left = R.drawable.ico_shop_wear4;
				topListTypeName = "shoes";
				commonShopList.getTopListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(2), 2,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				commonShopList.getBottomListView().setVisibility(View.GONE);
				break;
			case 4:
				left = R.drawable.ico_shop_wear5;
				topListTypeName = "acc";
				commonShopList.getTopListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(2), 2,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				// Accessories allow several at once, so taps toggle entries instead of replacing
				// the selection.
				commonShopList
						.getTopListView()
						.setSelectionMode(
								PagingListView.SelectionMode.MULTIPLE_TOGGLE_SELECTION);
				commonShopList.getBottomListView().setVisibility(View.GONE);
				break;
			case 5:
				left = R.drawable.ico_shop_wear6;
				// The coordination list allows exactly one selection, shows the delete button and
				// hides the present button.
				topListTypeName = "coordinatelist";
				commonShopList.getTopListView().setAdapter(
						new ShopItemsAdapter(getBaseContext(),
								commonShopList.getLoadingList(2), 2,
								PC_Variables.commonShopItemsPerLine, false,
								iconImageManager));
				commonShopList.getTopListView().setSelectionMode(
						PagingListView.SelectionMode.SINGLE_ONLY);
				commonShopList.getBottomListView().setVisibility(View.GONE);
				commonShopList.showButton(R.id.i_btn_delete_coordination);
				commonShopList.hideButtonCompletely(R.id.i_btn_present);
				isCoordination = true;
				break;
			default:
				return false;
			}
			// The snapshot button follows the mode, not the group.
			isVisibleCamera();
			currentGroupIndex = index;
			commonShopList.setDisplayTextIcon(left);

			// Two lists load one row each, a single list two rows, each from page 0.
			if (bottomListTypeName != null) {
				fetchTopList(0, 1, PC_Variables.commonShopItemsPerLine);
				fetchBottomItemList(0);
			} else {
				fetchTopList(0, 2, PC_Variables.commonShopItemsPerLine);
			}
			return true;
		}
	};

	/**
	 * Loads one page of the top list, rows × cols items from offset page × rows × cols, and
	 * remembers rows and cols for building the adapter.
	 */
	private void fetchTopList(final int page, final int rows, final int cols) {
		topRows = rows;
		topCols = cols;
		// Skips the request when every existing slot of the page is loaded: page 2 with rows 1 and
		// cols 5 checks slots 10 to 14, and a page past the end is also skipped.
		if (topList != null) {
			int index = page * (rows * cols);
			int max = index + (rows * cols);
			boolean notLoaded = false;
			for (; index < max; index++) {
				if (index < topList.size()) {
					if (!topList.get(index).loaded) {
						notLoaded = true;
						break;
					}
				} else {
					break;
				}
			}
			if (!notLoaded) {
				return;
			}
		}
		mCanPressGotoShopButton = true;
		// Blocks group changes until this response is handled.
		mIsTopListLoading = true;
		showLoading(true, "");
		// getThread receives the item offset, not the page number.
		UserItemThread thread = getThread(topListTypeName, topListCategory, page * rows * cols,
				rows * cols);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared first, so every outcome below allows group changes again.
						mIsTopListLoading = false;
						if (result.isSuccess()) {
							if (obj == null) {
								return;
							}

							// Coordination results fill the top list with thumbnail URLs and
							// return before the item handling below.
							if (isCoordination) {

								if (obj instanceof CoordinationM.CoordList) {
									if (coordiList == null) {
										coordiList = new ArrayList<CoordinationM.CoordiThumb>();
									}
									CoordinationM.CoordList list = (CoordinationM.CoordList) obj;

									// The first page sizes the list to coordicnt placeholders;
									// later pages fill their own slots.
									if (topList == null) {
										topList = new ArrayList<ShopItemsListVo>();
										for (int i = 0; i < list.coordicnt; i++) {
											topList.add(new ShopItemsListVo());
										}
									}

									// topListClicker reads coordiList with the same index it uses
									// for the top list.
									int index = page * rows * cols;
									for (CoordinationM.CoordiThumb thumb : list.coordinatelist) {
										coordiList.add(thumb);

										ShopItemsListVo vo = topList.get(index);

										vo.url = ProfileImgUtil.getCoordinationUrl(PocketColonyDirector.getInstance().getMyMid(), thumb.photopath);
										vo.setData(null, vo.url, null);
										index++;
										DebugManager.printLog("coordiList index : " + index + "thumb seq" + thumb.coordseq);
									}

									// Called directly to build or refresh the top adapter.
									onRequestUiAction(ALSL_ACTION_ID.ON_TOPLIST_ADAPT_COMPLETE, "");
								}
								return;
							}

							// Results that are not ItemM, or that are for another type, are
							// dropped. Shop hair is let through because getThread asked for
							// "thair", so the type differs from "hair".
							if (!(obj instanceof ItemM)) {
								return;
							}
							ItemM userItemModel = (ItemM) obj;
							if (!(inShopMode && topListTypeName.equals("hair")) && !userItemModel.itemtype.equals(topListTypeName)) {
								return;
							}
							// the "V" resource is requested only for items whose type is not "thair"
							DownloadM downloadM = new DownloadM();
							ArrayList<DownloadM.Item> m = new ArrayList<DownloadM.Item>();
							// Every item gets a "T" key with its png checksum, and every item
							// except "thair" also a "V" key with its cbf checksum.
							for (CommonItemM item : userItemModel.items) {
								if (!item.itemtype.equals("thair")) {
									DownloadM.Item info = new DownloadM.Item();
									info.key = item.buildKeyWithPng("A", "V");
									info.chksum = item.cbfchksum;
									m.add(info);
								}
								DownloadM.Item info = new DownloadM.Item();

								info.key = item.buildKeyWithPng("A", "T");
								info.chksum = item.pngchksum;
								m.add(info);
							}
							downloadM.items = m;
							// Tag 1 routes ON_DOWNLOAD_WITH_KEY_COMPLETE to the top adapter.
							JNIInterface.nDownloadWithKey(ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
									PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), 1);
							DebugManager.printLog("debug04", "88888 userItemModel.total : " + userItemModel.total);
							// Sized to the server total on the first page; later pages fill
							// existing slots.
							if (topList == null) {
								topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
								for (int i = 0; i < userItemModel.total; i++) {
									topList.add(new ShopItemsAdapter.ShopItemsListVo());
								}
							}

							int index = page * rows * cols;
							final int maxsize;
							if (topList == null) {
								maxsize = 0;
							} else {
								maxsize = topList.size();
							}

							// Shop hair keeps only "thair" items; elsewhere "uhair" and "thair"
							// are dropped. Skipped items do not advance the slot index.
							for (ItemM.Item item : userItemModel.items) {
								if (inShopMode && currentGroupIndex == 0) {
									if (item.buildFileName().split("_")[1].equals("hair") || item.buildFileName().split("_")[1].equals("uhair")) {
										continue;
									}
								} else {
									if (item.buildFileName().split("_")[1].equals("uhair") || item.buildFileName().split("_")[1].equals("thair")) {
										continue;
									}
								}

								// Stops at the first item past the list size.
								if (index >= 0 && index < maxsize) {
									item.btype = "A";
									ShopItemsListVo vo = topList.get(index);
									// Shop hair shows the "_thair" icon and turns a "thair" item
									// into "hair" with the same itemno, so a tap sets hair:
									// "21_thair" becomes item 21 of type "hair".
									if (inShopMode && currentGroupIndex == 0) {
										vo.setData(PC_ItemFolderPolicy.itemImagePathWithName(item.buildFileName().split("_")[0] + "_thair"), null, item);
										if (item.buildFileName().split("_")[1].equals("thair")) {
											item.itemtype = "hair";
											item.itemno = Integer.parseInt(item.buildFileName().split("_")[0]);
										}
									} else {
										vo.setData(PC_ItemFolderPolicy.itemImagePathWithName(item.buildFileName()), null, item);
									}
									vo.subtitle = item.price + "";
									vo.selected = hasThisItem(item);
									// Greyed out when count minus cntf is below 1, e.g. count 1
									// with cntf 1.
									if (item.count - item.cntf < 1) {
										vo.disabled = true;
									}
									index++;
								} else {
									return;
								}
							}
						} else {
							// A failed fetch shows the server's message under
							// ERROR_NOTIFICATION_RETURN, which leads off this screen.
							final String errorMessage = ErrorMessageUtil.makeErrorMessage(result);
							Bundle args = NotificationDialog.makeBundle("", errorMessage,
									1, ERROR_NOTIFICATION_RETURN);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Loads one page of the bottom list, always one row of commonShopItemsPerLine items, with the
	 * same loaded-page check as fetchTopList.
	 */
	private void fetchBottomItemList(int page) {
		if (bottomList != null) {
			int index = page * (PC_Variables.commonShopItemsPerLine);
			int max = index + (PC_Variables.commonShopItemsPerLine);
			boolean notLoaded = false;
			for (; index < max; index++) {
				if (index < bottomList.size()) {
					if (!bottomList.get(index).loaded) {
						notLoaded = true;
						break;
					}
				} else {
					break;
				}
			}
			if (!notLoaded) {
				return;
			}
		}

		mIsbottomListLoading = true;
		showLoading(true, "");

		// The third argument is the item offset of the page.
		UserItemThread thread = getThread(bottomListTypeName, bottomListCategory,
				PC_Variables.commonShopItemsPerLine * page, PC_Variables.commonShopItemsPerLine);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mIsbottomListLoading = false;
						if (result.isSuccess()) {
							if (obj == null) {
								return;
							}

							ItemM userItemModel = (ItemM) obj;
							// Answers for another bottom type are dropped, except shop hair.
							if (bottomListTypeName != null && (!(inShopMode && bottomListTypeName.equals("hair")) && !userItemModel.itemtype
									.equals(bottomListTypeName))) {
								return;
							}

							if (bottomList == null) {
								bottomList = new ArrayList<ShopItemsListVo>();
								for (int i = 0; i < userItemModel.total; i++) {
									bottomList.add(new ShopItemsListVo());
								}
							}

							// Slots start at page × commonShopItemsPerLine, and every returned
							// item advances the slot.
							int index = page * (PC_Variables.commonShopItemsPerLine);

							for (ItemM.Item item : userItemModel.items) {
								item.btype = "A";
								ShopItemsListVo vo = bottomList.get(index);
								vo.setData(PC_ItemFolderPolicy.itemImagePathWithName(item.buildFileName()), null, item);
								vo.selected = hasThisItem(item);
								if (inShopMode) {
									vo.subtitle = item.price + "";
								}
								if (item.count - item.cntf < 1) {
									vo.disabled = true;
								}
								index++;
							}

							DownloadM downloadM = new DownloadM();
							ArrayList<DownloadM.Item> m = new ArrayList<DownloadM.Item>();
							for (CommonItemM item : userItemModel.items) {
								if (!item.itemtype.equals("thair")) {
									DownloadM.Item info = new DownloadM.Item();
									info.key = item.buildKeyWithPng("A", "V");
									info.chksum = item.cbfchksum;
									m.add(info);
								}
								DownloadM.Item info = new DownloadM.Item();

								info.key = item.buildKeyWithPng("A", "T");
								info.chksum = item.pngchksum;
								m.add(info);
							}
							downloadM.items = m;
							// Tag 2 routes ON_DOWNLOAD_WITH_KEY_COMPLETE to the bottom adapter.
							JNIInterface.nDownloadWithKey(ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
									PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), 2);
						} else {
							final String errorMessage = ErrorMessageUtil.makeErrorMessage(result);
							Bundle args = NotificationDialog.makeBundle("", errorMessage,
									1, ERROR_NOTIFICATION_RETURN);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
						}
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Builds the list request for the current mode; the page argument is an item offset and goes
	 * out as "rowno".
	 */
	public UserItemThread getThread(String type, int category, int page, int count) {
		UserItemThread thread;
		// Shop requests go to the shop item list in descending order.
		if (inShopMode) {
			thread = new UserItemThread("/rpc/useritem/shop/itemlist");
			// Category "D" only for "op" with category 1; every other shop request uses "U".
			if (category == 1 && type.equalsIgnoreCase("op")) {
				thread.addParam("category", "D");
			} else {
				thread.addParam("category", "U");
			}
			// The shop names hair "thair", and fetchTopList's type check makes an exception for
			// this.
			if (type.equalsIgnoreCase("hair")) {
				type = "thair";
			}
			thread.addParam("itemtype", type);
			thread.addParam("rowno", page);
			thread.addParam("rowcnt", count);
			thread.addParam("order", "desc");
		} else {
			// The coordination list takes only paging parameters.
			if (isCoordination) {
				thread = new UserItemThread("/rpc/useritem/coordinate/list");
				thread.addParam("rowno", page);
				thread.addParam("rowcnt", count);
				thread.addParam("order", "desc");
			} else {
				thread = new UserItemThread("/rpc/useritem/item/list");
				// Owned items are filtered by category (0 gives "U", 1 gives "D", others none) and
				// by the current search word.
				if (category == 0) {
					thread.addParam("category", "U");
				} else if (category == 1) {
					thread.addParam("category", "D");
				}
				thread.addParam("itemtype", type);
				thread.addParam("rowno", page);
				thread.addParam("rowcnt", count);
				thread.addParam("order", "desc");
				thread.addParam("searchword", searchWord);
			}
		}
		return thread;
	}

	/**
	 * Receives native capture buffers. Each success copies the bytes and asks for the next
	 * capture: thumb, then body, body sub and profile, then upload. Any null buffer or size
	 * mismatch shows a failure dialog and ends the chain.
	 */
	@Override
	public void onByteBufferFromJNI(BYTE_BUFFER_FROM_JNI _ID, byte[] _bytes, int _nSize, int _nWidth, int _nHeight) {
		switch (_ID) {
		case BBFJ_THUMB_CAPTURE_COMPLETE:
			// Accepted only when the buffer length equals the reported size.
			if (_bytes != null && _bytes.length == _nSize) {
				thumbBytes = new byte[_bytes.length];
				System.arraycopy(_bytes, 0, thumbBytes, 0, _bytes.length);
				JNIInterface.set(ALI_SET_ID.SET_CAPTURE_BODY.value(), "");
			} else {
				// A failure hides loading on the UI thread, and no further capture is requested.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(AbstractCommonDialog.DID_NOTIFICATION,
								NotificationDialog.makeBundle(getString(R.string.l_modification_fail),
										getString(R.string.m_modification_fail)));
					}
				});
			}
			break;
		case BBFJ_THUMB_CAPTURE_BODY_COMPLETE:
			DebugManager.printLog("-------------- BBFJ_THUMB_CAPTURE_BODY_COMPLETE -------------");
			if (_bytes != null && _bytes.length == _nSize) {
				bodyBytes = new byte[_bytes.length];
				System.arraycopy(_bytes, 0, bodyBytes, 0, _bytes.length);
				JNIInterface.set(ALI_SET_ID.SET_CAPTURE_BODY_SUB.value(), "");
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(AbstractCommonDialog.DID_NOTIFICATION,
								NotificationDialog.makeBundle(getString(R.string.l_modification_fail),
										getString(R.string.m_modification_fail)));
					}
				});
			}
			break;
		case BBFJ_THUMB_CAPTURE_BODY_SUB_COMPLETE:
			if (_bytes != null && _bytes.length == _nSize) {
				bodySubBytes = new byte[_bytes.length];
				System.arraycopy(_bytes, 0, bodySubBytes, 0, _bytes.length);
				JNIInterface.set(ALI_SET_ID.SET_CAPTURE_PROFILE.value(), "");
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(AbstractCommonDialog.DID_NOTIFICATION,
								NotificationDialog.makeBundle(getString(R.string.l_modification_fail),
										getString(R.string.m_modification_fail)));
					}
				});
			}
			break;
		case BBFJ_THUMB_CAPTURE_PROFILE_COMPLETE:
			DebugManager.printLog("debug02", "TIME: CAPTURE_PROFILE_COMPLETE start : " + DateUtil.currentToHHMIssSSS());
			if (_bytes != null && _bytes.length == _nSize) {
				profileBytes = new byte[_bytes.length];
				System.arraycopy(_bytes, 0, profileBytes, 0, _bytes.length);
				// The last capture starts the upload and the item save.
				uploadProfile();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(AbstractCommonDialog.DID_NOTIFICATION,
								NotificationDialog.makeBundle(getString(R.string.l_modification_fail),
										getString(R.string.m_modification_fail)));
					}
				});
			}
			break;
		// Result of the favorite capture requested after the coordination save confirm.
		case BBFJ_THUMB_CAPTURE_BODY_FAVORITE_COMPLETE:
			if (_bytes != null && _bytes.length == _nSize) {
				final byte[] favoriteBytes = new byte[_bytes.length];
				System.arraycopy(_bytes, 0, favoriteBytes, 0, _bytes.length);
				// saveCoordination uploads before sending its request, so it runs on its own
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						saveCoordination(favoriteBytes);
					}
				}).start();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, null);
						showDialog(AbstractCommonDialog.DID_NOTIFICATION,
								NotificationDialog.makeBundle(getString(R.string.l_modification_fail),
										getString(R.string.m_modification_fail)));
					}
				});
			}
			break;

		default:
			super.onByteBufferFromJNI(_ID, _bytes, _nSize, _nWidth, _nHeight);
			break;
		}
	}

	/**
	 * Uploads the four captures on four threads without waiting for them, writes the same four
	 * images into the local profile folder as mid.png, mid_body.png, mid_body_thumb.png and
	 * mid_profile.png, then saves the items.
	 */
	private void uploadProfile() {
		uploadProfileUrl = PocketColonyDirector.getInstance().getServerUploadPath();
		// Each thread reads one buffer and the shared upload path.
		Thread mThread1 = new Thread(new Runnable() {
			@Override
			public void run() {
				UploadUtil.sendColonyPhotoImage(uploadProfileUrl, UploadUtil.ColonyPhotoSuffix.NONE, thumbBytes);
				DebugManager.printLog("debug02", "TIME: 3333: " + DateUtil.currentToHHMIssSSS());
			}
		});
		mThread1.start();
		Thread mThread2 = new Thread(new Runnable() {
			@Override
			public void run() {
				UploadUtil.sendColonyPhotoImage(uploadProfileUrl, UploadUtil.ColonyPhotoSuffix._body, bodyBytes);
				DebugManager.printLog("debug02", "TIME: 4444: " + DateUtil.currentToHHMIssSSS());
			}
		});
		mThread2.start();
		Thread mThread3 = new Thread(new Runnable() {
			@Override
			public void run() {
				UploadUtil.sendColonyPhotoImage(uploadProfileUrl, UploadUtil.ColonyPhotoSuffix._profile, profileBytes);
				DebugManager.printLog("debug02", "TIME: 5555: " + DateUtil.currentToHHMIssSSS());
			}
		});
		mThread3.start();
		Thread mThread4 = new Thread(new Runnable() {
			@Override
			public void run() {
				UploadUtil.sendColonyPhotoImage(uploadProfileUrl, UploadUtil.ColonyPhotoSuffix._body_thumb, bodySubBytes);
				DebugManager.printLog("debug02", "TIME: 6666: " + DateUtil.currentToHHMIssSSS());
			}
		});
		mThread4.start();
		// Local files are named by the user's mid.
		int mid = PocketColonyDirector.getInstance().getMyMid();
		iconImageManager = ImageCacheManager.getInstance(mActivity);
		// A failed write is only printed; the item save still runs.
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length);
			iconImageManager.saveToExternalStorageProfile(bitmap, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid + ".png");

			bitmap = BitmapFactory.decodeByteArray(bodyBytes, 0, bodyBytes.length);
			iconImageManager.saveToExternalStorageProfile(bitmap, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid + "_body.png");

			bitmap = BitmapFactory.decodeByteArray(bodySubBytes, 0, bodySubBytes.length);
			iconImageManager.saveToExternalStorageProfile(bitmap, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid +
					"_body_thumb.png");

			bitmap = BitmapFactory.decodeByteArray(profileBytes, 0, profileBytes.length);
			iconImageManager
					.saveToExternalStorageProfile(bitmap, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid + "_profile.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The saved items go out whether or not the uploads have finished.
		saveItems(exitAfterSaving);
	}

	/**
	 * Routes dialog answers by request code; returns true when handled here, otherwise passes to
	 * the base class.
	 */
	@Override
	public boolean handlePopupButtons(View button, int userdata, Object userData2) {
		// Error dialogs from list fetches end shop mode and move to the user's planet.
		if (userdata == ERROR_NOTIFICATION_RETURN) {
			showLoading(false, "");
			PocketColonyDirector.getInstance().setNowShopMode(false);
			loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector
					.getInstance().getMyUserProfile().nickname);
		} else if (userdata == PC_Variables.REQ_CODE_FASHION_COORD_SAVE_CONFIRM && button.getId() == R.id.i_btn_positive) {
			JNIInterface.set(ALI_SET_ID.SET_CAPTURE_BODY_FAVORITE.value(), "");
		} else if (userdata == PC_Variables.REQ_CODE_FASHION_COORD_DELETE_CONFIRM && button.getId() == R.id.i_btn_positive) {
			deleteCoordination();
		} else if (userdata == PC_Variables.REQ_CODE_MODIFY_AND_CLOSE) {
			String tag = (String) button.getTag();
			if (tag.equals("save_exit")) {
				// save items and exit
				doAction(true);
			} else if (tag.equals("dont_save_exit")) {
				// cancel changes and exit
				onCancelChanges();
				// The face-screen flag is set only when the prompt came from confirmGotoLooks;
				// otherwise discarding closes the screen.
				if (afterExitIfGoFace) {
					replaceUserInterface(ScreenId.FACE);
				} else {
					doExit();
				}

			} else {
				// stay on this screen
				afterExitIfGoFace = false;
			}
		} else if (userdata == REQ_GOTO_MARKET && button.getId() == R.id.i_btn_positive) {
			// Unsaved changes are discarded before leaving this screen and pushing the market.
			onCancelChanges();
			goBackScreen();
			pushUserInterface(ScreenId.SCENE_MARKET, null);
		} else {
			// Codes not handled here go to the base class.
			return super.handlePopupButtons(button, userdata, userData2);
		}
		return true;
	}

	/**
	 * The snapshot button shows only outside shop mode; INVISIBLE keeps its space in the layout.
	 */
	public void isVisibleCamera() {
		if (!inShopMode) {
			((Button) findViewById(R.id.i_btn_snapshot)).setVisibility(View.VISIBLE);
		} else {
			((Button) findViewById(R.id.i_btn_snapshot)).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Coordination count and limit from countOfCoordBook; null until that response arrives.
	 */
	private CoordinationM.CoordiInfo coordBookInfo;

	/**
	 * Runs on a background thread: uploads the favorite image under a time-based name, then adds a
	 * coordination holding the worn items and the stored face. Success raises the count and
	 * reloads the coordination tab if it is showing; otherwise a success notice appears.
	 */
	public void saveCoordination(byte[] bytes) {
		String url = PocketColonyDirector.getInstance().getServerUploadPath();
		String path = UploadUtil.sendCoodiFashionImage(url, UploadUtil.CoodiPhotoSuffix._thumb, System.currentTimeMillis(), bytes);
		// No upload path means the coordination is not added; a failure dialog is shown.
		if (path == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog(AbstractCommonDialog.DID_NOTIFICATION,
							NotificationDialog.makeBundle(getString(R.string.l_item_coord_fail_save_title),
									getString(R.string.m_item_coord_save_fail)));
				}
			});
			return;
		}
		// The stored face is sent, not any face loaded into tempFacepartslist.
		ArrayList<String> itemList = currentAppliedList;
		AvatarM.UpdateItemModel updateItemModel = AvatarM.getUpdateModel(PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist,
				itemList);
		final UserItemThread thread = new UserItemThread("/rpc/useritem/coordinate/add");
		thread.addParam("faceitems", updateItemModel.faceitems);
		thread.addParam("items", updateItemModel.items);
		thread.addParam("photopath", path);
		thread.addParam("version", COORDI_VERSION);

		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");
						if (result.isSuccess()) {
							// The count is raised locally so the next snapshot check sees the new
							// total.
							coordBookInfo.coordicnt++;
							if (coordiList != null) {
								coordiList = null;
							}

							// Outside the coordination tab a notice is shown; on it, the tab
							// reloads to include the new entry.
							if (!isCoordination) {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle(getString(R.string.l_item_coord_save_success_title),
												getString(R.string.m_item_coord_save_success)));
							} else {
								groupClicker.onItemSelected(0, currentGroupIndex, true);
							}

						} else {
							showDialog(AbstractCommonDialog.DID_NOTIFICATION,
									NotificationDialog.makeBundle(getString(R.string.l_item_coord_fail_save_title),
											getString(R.string.m_item_coord_save_fail)));
						}
					}
				});
			}
		});
		// Loading is shown through the UI thread because this method runs on a background thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoading(true, "");
			}
		});
		thread.start();
	}

	/**
	 * Fetches the coordination count and limit into coordBookInfo; a failure leaves it as it was.
	 */
	public void countOfCoordBook() {
		UserItemThread t = new UserItemThread("/rpc/useritem/coordinate/info");
		t.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");
						if (result.success) {
							coordBookInfo = (CoordinationM.CoordiInfo) obj;
						}
					}
				});
			}
		});
		showLoading(true, "");
		t.start();
	}

	private CoordinationM.CoordiDetail coordinationModel;
	private ArrayList<CoordinationM.CoordiThumb> coordiList;

	/**
	 * Fetches one coordination and hands it to the native layer. Loading stays on until
	 * ON_COORDI_ADAPT_COMPLETE runs setCoordination, or until this request fails.
	 */
	public void getCoordination(int coordseq) {
		UserItemThread thread = new UserItemThread("/rpc/useritem/coordinate/detail");
		thread.addParam("coordseq", coordseq);
		thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							coordinationModel = (CoordinationM.CoordiDetail) obj;
							JNIInterface.set(ALI_SET_ID.SET_COORDI_ADAPT_START.value(),
									PocketColonyDirector.getInstance().makeStringWithObjValue(coordinationModel));

						} else {
							showLoading(false, "");
							showDialog(AbstractCommonDialog.DID_NOTIFICATION,
									NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail),
											getString(R.string.m_loading_data_fail)));
						}
					}
				});
			}
		});
		showLoading(true, "");
		thread.start();
	}

	/**
	 * Strips the native avatar, applies the coordination's face, then dresses it in each listed
	 * item and rebuilds currentAppliedList from them.
	 */
	public void setCoordination() {
		JNIInterface.set(ALI_SET_ID.SET_REMOVE_ALL_ITEMS.value(), "");
		PocketColonyDirector mdir = PocketColonyDirector.getInstance();
		// Also fills tempFacepartslist, so saving afterwards sends this face.
		setFaceParts(coordinationModel);
		// The worn list is replaced, not merged.
		currentAppliedList.clear();
		if (coordinationModel.useritemlist.size() > 0) {
			for (AvatarM.Item item : coordinationModel.useritemlist) {
				JNIInterface.set(ALI_SET_ID.SET_COORDINATION_ITEMS.value(),
						mdir.makeStringWithStringValue(item.itemno + "_" + item.itemtype));
				currentAppliedList.add(item.itemno + "_" + item.itemtype);
			}
		}
		showLoading(false, "");
	}

	/**
	 * Deletes the coordination chosen last (delIndex); 0 means none is chosen and nothing is sent.
	 */
	public void deleteCoordination() {
		if (delIndex != 0) {
			UserItemThread t = new UserItemThread("/rpc/useritem/coordinate/delete");
			t.addParam("coordseq", delIndex);
			t.setCompleteListener(new PocketColonyListener(mActivity, false) {
				@Override
				protected void onComplete(final JsonResultModel result, final Object obj) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							if (result.success) {
								coordiList = null;
								// Reloads the coordination tab, which also resets delIndex; the
								// count then drops by one.
								groupClicker.onItemSelected(0, currentGroupIndex, true);
								coordBookInfo.coordicnt--;
								delIndex = 0;
							} else {
								showDialog(AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle(getString(R.string.l_item_coord_fail_save_title),
												getString(R.string.m_item_coord_save_fail)));
							}
						}
					});
				}
			});
			showLoading(true, "");
			t.start();
		}
	}

	/**
	 * Copies the model's face parts into tempFacepartslist and sends each to the native layer with
	 * its colour index.
	 */
	public void setFaceParts(CoordinationM.CoordiDetail model) {
		if (model != null || model.facepartslist.size() != 0) {
			tempFacepartslist.clear();
			tempFacepartslist.addAll(model.facepartslist);
			PocketColonyDirector mdir = PocketColonyDirector.getInstance();
			// Each part is set by "itemno_itemtype"; types F, EYE, EYB, MT and CK also get a body
			// colour of the matching kind, and any other type gets none.
			for (AvatarM.Face face : model.facepartslist) {
				JNIInterface.set(ALI_SET_ID.SET_FACE_PART.value(),
						mdir.makeStringWithStringValue(face.itemno + "_" + face.itemtype));
				ColonianColorSet.BODY_COLOR_TYPES types = ColonianColorSet.BODY_COLOR_TYPES.BODY_COLOR;
				int thisColor = face.coloridx;
				ColonianColorSet.BODY_COLOR_TYPES colorType;
				if (face.itemtype.equals("F")) {
					colorType = ColonianColorSet.BODY_COLOR_TYPES.BODY_COLOR;
				} else if (face.itemtype.equals("EYE")) {
					colorType = ColonianColorSet.BODY_COLOR_TYPES.EYE_COLOR;
				} else if (face.itemtype.equals("EYB")) {
					colorType = ColonianColorSet.BODY_COLOR_TYPES.EYEBROW_COLOR;
				} else if (face.itemtype.equals("MT")) {
					colorType = ColonianColorSet.BODY_COLOR_TYPES.MOUTH_COLOR;
				} else if (face.itemtype.equals("CK")) {
					colorType = ColonianColorSet.BODY_COLOR_TYPES.CHEEK_COLOR;
				} else {
					continue;
				}
				// The colour index comes from the face part's coloridx.
				BodyColorM currentBodyColor = new BodyColorM();
				currentBodyColor.bodyColorType = colorType.getValue();
				currentBodyColor.colorIdx = thisColor;
				JNIInterface.set(ALI_SET_ID.SET_BODY_COLOR.value(), mdir.makeStringWithObjValue(currentBodyColor));
			}
		}
	}

	public void setFaceDatas() {
	}

	/**
	 * Scale from the 640-unit design width to the screen: a 1080-pixel screen gives 1.6875, so 315
	 * units become 531 pixels.
	 */
	public float mFactorSW = 0;
	/**
	 * Top margin of the search panel in design units; the looks button uses it and the market
	 * button sits 100 units lower.
	 */
	private int SEARCH_MARGIN_TOP = 315;

	/**
	 * Sizes the search panel and buttons, finds the search views, and sets the snapshot, looks and
	 * market buttons before the base layout.
	 */
	@Override
	public void fitLayout() {
		//background search
		mFactorSW = (float) PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;

		// The third margin of -188 units equals the width of the search background, and
		// swithSearchBoard toggles this margin between -188 and 0.
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.fl_search),
				LayoutUtil.NONE_PARAM, (int) (mFactorSW * SEARCH_MARGIN_TOP), -(int) (mFactorSW * 188), LayoutUtil.NONE_PARAM);

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.btn_search_head),
				(int) (mFactorSW * 84), (int) (mFactorSW * 92));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.iv_search_clear),
				LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (mFactorSW * 4), LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 26), (int) (mFactorSW * 26));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.iv_search_bg),
				(int) (mFactorSW * 84), 0, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (mFactorSW * 188), (int) (mFactorSW * 92));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_edt_search),
				(int) (mFactorSW * 85), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (mFactorSW * 186),
				(int) (mFactorSW * 52));

		// These views must exist before initScreen attaches its listeners to etKeysearch.
		inputBG = (ImageView) findViewById(R.id.iv_search_bg);
		keywordClear = (ImageView) findViewById(R.id.iv_search_clear);
		searchLay = (FrameLayout) findViewById(R.id.fl_search);
		etKeysearch = (EditText) findViewById(R.id.i_edt_search);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_btn_snapshot),
				LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 214),
				LayoutUtil.NONE_PARAM,
				LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 84),
				(int) (mFactorSW * 92));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_btn_to_looks),
				LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * SEARCH_MARGIN_TOP),
				LayoutUtil.NONE_PARAM,
				LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 84),
				(int) (mFactorSW * 92));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
				findViewById(R.id.i_btn_to_market),
				LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * (SEARCH_MARGIN_TOP + 100)),
				LayoutUtil.NONE_PARAM,
				LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 121),
				(int) (mFactorSW * 110));
		//	fleamarket
		if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.fleamarket) {
			findViewById(R.id.i_btn_to_market).setVisibility(View.GONE);
		} else {
			findViewById(R.id.i_btn_to_market).setVisibility(View.GONE);
		}
		super.fitLayout();
	}

	/**
	 * Screen width captured when this handler is created; fitLabel sizes the label from it.
	 */
	int w = PC_Variables.getDisplayMetrics(mActivity).screenWidth;

	/**
	 * Sizes the shop name label as fractions of screen width: in shop mode a 1080-pixel screen
	 * gives 371 by 101 pixels.
	 */
	public void fitLabel() {
		ImageView iv = (ImageView) findViewById(R.id.i_img_shop_name);
		iv.setVisibility(View.VISIBLE);
		if (iv != null) {
			LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
			// Shop and inventory labels use slightly different proportions.
			if (inShopMode) {
				lllp.width = (int) (w * 0.344);
				lllp.height = (int) (w * 0.094);
			} else {
				lllp.width = (int) (w * 0.341);
				lllp.height = (int) (w * 0.097);

			}
			iv.setLayoutParams(lllp);
		}
	}

	/**
	 * True while the search panel sits at the -188 margin that fitLayout sets; each finished slide
	 * flips it.
	 */
	private boolean iLaySearchStatus = true;
	/**
	 * True during the 300 ms slide; handleButtons ignores the search button meanwhile.
	 */
	private boolean now_animation = false;
	/**
	 * Current search word; only owned-item requests send it.
	 */
	private String searchWord = "";
	private ImageView inputBG;
	private ImageView keywordClear;
	private FrameLayout searchLay;
	private EditText etKeysearch;

	/**
	 * Slides the search panel by the width of its background for 300 ms, then sets the margin and
	 * flips the state. Moving back to -188 also clears a non-empty search and reloads.
	 */
	private void swithSearchBoard() {
		hide_keyboard();
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
		final TranslateAnimation ta;
		// Moving back to the -188 margin.
		if (!iLaySearchStatus) {
			ta = new TranslateAnimation(
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, inputBG.getWidth(),
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f);
			searchLay.setAnimation(ta);
			ta.setDuration(300);
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					searchLay.setAnimation(null);
					now_animation = false;
					iLaySearchStatus = !iLaySearchStatus;

					LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
							findViewById(R.id.fl_search),
							LayoutUtil.NONE_PARAM, (int) (mFactorSW * SEARCH_MARGIN_TOP), (int) (mFactorSW * -188), LayoutUtil.NONE_PARAM);
					// A pending word is cleared and the list reloads unfiltered.
					if (searchWord != null && searchWord.length() > 0) {
						searchWord = "";
						etKeysearch.setText("");
						doKeywordSearch();
					}
				}
			});
		} else {
			ta = new TranslateAnimation(
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, -inputBG.getWidth(),
					Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f);
			searchLay.setAnimation(ta);
			ta.setDuration(300);
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					searchLay.setAnimation(null);
					now_animation = false;
					iLaySearchStatus = !iLaySearchStatus;

					LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
							findViewById(R.id.fl_search),
							LayoutUtil.NONE_PARAM, (int) (mFactorSW * SEARCH_MARGIN_TOP), 0, LayoutUtil.NONE_PARAM);
				}
			});

		}
		// Started after its listener is set, so onAnimationEnd settles the final margin.
		searchLay.startAnimation(ta);
		now_animation = true;
	}

	/**
	 * Hides the soft keyboard using the focused view's window token.
	 */
	public void hide_keyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = mActivity.getCurrentFocus();
		// With no focused view an unattached View is used; its token is null, so there is no
		// window to hide the keyboard from.
		if (view == null) {
			view = new View(mActivity);
		}
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Hides the keyboard and reloads the current group from offset 0 with the current searchWord.
	 */
	public void doKeywordSearch() {
		hide_keyboard();
		groupClicker.onItemSelected(0, currentGroupIndex, true);
	}

}

/*
 * Drives the gacha shop screen: category tabs load pages of gacha machines from the server,
 * selecting a machine fetches its background image (reused from disk for up to ten minutes) and
 * hands the machine's data to the native layer, and buying spends either a ticket or dona. Server
 * calls go through GachaThread, and their callbacks hop back to the UI thread with runOnUiThread.
 * The native layer reports progress back through onRequestUiAction cases such as ON_GACHA_COMPLETE
 * and ON_DOWNLOAD_WITH_KEY_COMPLETE. Several pieces of state are shared between the purchase path,
 * the popup button handler and the price calculation: the selected machine in item, the
 * discount-series index seriesIdx, and the isSuccess, isDona and isDonaShop flags. seriesIdx holds
 * whatever the latest checkGachaSale call found, so that call has to come before the price or the
 * sale sticker is read.
 */
package jp.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.GachaCollectionActivity;
import jp.elbeza.minime.activity.adapter.CommonItemsAdapter;
import jp.elbeza.minime.activity.adapter.ShopGroupAdapter;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.gacha.GachaM;
import jp.elbeza.minime.service.gacha.GachaThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.view.CommonShopList;
import jp.elbeza.minime.view.PagingListView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.DownloadM;

/**
 * <pre>
 * ガチャショップ画面のUIハンドラー.
 * </pre>
 */
public class GachaShopUIHandler extends AbstractShopUIHandler {

	private static final String TAG = GachaShopUIHandler.class.getSimpleName();
	
	/** ガチャ情報(非同期データ) */
	private GachaM.ListResultData.Gacha.Item item;

	/** 選択状態フラグ **/
	private boolean isSelected = false;
	
	/** 一度に取得する件数 */
	private static final int ROW_COUNT = 16;
	
	/** 選択のアルファ値 */
	private final int BTN_ALPHA_SELECTED = 0xff;
	
	/** 非選択のアルファ値 */
	private final int BTN_ALPHA_NON_SELECTED = 0xb4;
	
	/** 現時点のガチャカテゴリ */
	private int currentGroupIndex;
	
	/** ガチャシリーズID n番目 */
	private int seriesIdx = -1;

	/** 購入リスト */
	private CommonItemM.CommonItemList shoppingList;

	/**
	 * Rows of the machine list for the current tab. Each entry's userdata holds the GachaM item.
	 * Pages from fetchTopList are appended here, and a new list replaces it whenever the tab
	 * changes.
	 */
	private List<ShopItemsAdapter.ShopItemsListVo> topList;

	/**
	 * Adapter over topList. It is set to null on a tab change, so the next
	 * ON_DOWNLOAD_WITH_KEY_COMPLETE builds a fresh one. Until then the list view shows the loading
	 * placeholder adapter.
	 */
	private ShopItemsAdapter topListAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.scr_aui_gacha;
	}

	@Override
	protected boolean supportModification() {
		return false;
	}

	@Override
	protected boolean supportShopMode() {
		return false;
	}

	@Override
	protected boolean hasDataChanged() {
		return false;
	}

	/**
	 * Sets inShopMode to true before returning to the previous screen through goBackScreen.
	 */
	@Override
	protected void doExit() {
		inShopMode = true;
		goBackScreen();
	}

	@Override
	protected boolean isShoppingListEmpty() {
		// shoppingList is only allocated in initScreen, so this and the other shopping-list
		// methods need initScreen to have run first.
		return shoppingList.size() <= 0;
	}

	@Override
	protected CommonItemM.CommonItemList getPurchaseList() {
		// Returns null instead of an empty list when nothing has been added to shoppingList.
		return shoppingList.size() <= 0 ? null : shoppingList;
	}

	@Override
	protected boolean needToCheckShopInventory() {
		return false;
	}

	@Override
	protected boolean needToCheckPresentable() {
		return false;
	}

	@Override
	protected PC_Variables.ITEM_TYPE getBuyItemType() {
		return null;
	}

	/** グループリスト */
	private PagingListView groupListView;

	/**
	 * Row cursor sent to GachaThread.list. It starts at 0 for a new tab and is overwritten with
	 * the server's data.rowno after each successful page, so the next request continues from
	 * there.
	 */
	private long mRowNumber;
	
	/**
	 * Builds the tab strip, wires both list listeners and highlights tab 0. It then forces tab 0
	 * to load, because the group listener only reacts when the index differs from
	 * currentGroupIndex.
	 */
	@Override
	protected void initList() {
		setGroupList();
		
		groupListView = commonShopList.getGroupListView();
		groupListView.setListener(groupClicker);
		groupListView.setItemSelected(0, true);

		commonShopList.getTopListView().setListener(topListClicker);

		// -1 never equals itemIndex + 1 for a valid index, so the following onItemSelected call is
		// treated as a tab change and fetches page 0.
		currentGroupIndex = -1;
		groupClicker.onItemSelected(0, 0, true);
	}

	/**
	 * Three tab icons, each given as an off/on drawable pair, followed by four null entries, for
	 * seven entries in total.
	 */
	@Override
	protected void setGroupList() {
		ArrayList<ShopGroupAdapter.GroupIconListVo> groupList = new ArrayList<ShopGroupAdapter.GroupIconListVo>();
		groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_gacha_new_off, R.drawable.btn_gacha_new_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_gacha_limit_off, R.drawable.btn_gacha_limit_on));
		groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_gacha_ordinary_off, R.drawable.btn_gacha_ordinary_on));
		groupList.add(null);
		groupList.add(null);
		groupList.add(null);
		groupList.add(null);
		
		commonShopList.getGroupListView().setAdapter(
				new ShopGroupAdapter(mActivity, groupList, 1,
						PC_Variables.commonShopGroupItems));
	}

	@Override
	protected void clearShoppingList() {
		shoppingList.clear();
	}

	private CommonShopList.ShopListAnimateListener mShopListEventListener;
	/**
	 * Created once and cached. onChange reloads the tab that is currently shown: the group index
	 * is stored one-based, so the zero-based tab is recovered by subtracting 1.
	 */
	@Override
	protected CommonShopList.ShopListAnimateListener getShopListEventListener() {
		if (mShopListEventListener == null) {
			mShopListEventListener = new CommonShopList.ShopListAnimateListener() {

				@Override
				public void onChange() {
					// Example: with tab 2 showing, currentGroupIndex is 3 and oldIndex is 2.
					// Setting currentGroupIndex to -1 makes the groupClicker call below see a
					// change and refetch that same tab.
					int oldIndex = currentGroupIndex - 1;
					commonShopList.getGroupListView().setItemSelected(oldIndex, true);
					currentGroupIndex = -1;
					groupClicker.onItemSelected(0, oldIndex, true);
				}
			};
		}
		return mShopListEventListener;
	};

	/**
	 * Acts only when a real machine is selected: the index must fall within topList and item must
	 * not be null. The isDone argument is not consulted.
	 */
	@Override
	protected void doAction(boolean isDone) {
		if (currentTopListIndex >= 0 && currentTopListIndex < topList.size() && item != null) {
			FlurryAgent.logEvent(getString(R.string.f_buy_gacha));
			
			doActionBuyGacha();
		}
	}
	
	/**
	 * A player holding at least one ticket gets the DID_BUY_GACHA dialog. A player with no tickets
	 * gets a dona purchase confirmation, tagged with REQ_CODE_GACHA_BUY_COMFIRM and showing the
	 * current getGachaPrice.
	 */
	private void doActionBuyGacha() {
		if (PocketColonyDirector.getInstance().getGachaCount() > 0) {
			showDialog(AbstractCommonDialog.DID_BUY_GACHA, null);
		} else {
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), 
					getString(R.string.m_want_to_purchase_01, getGachaPrice()), 
					2, 
					PC_Variables.REQ_CODE_GACHA_BUY_COMFIRM));
			
			// Cleared so that the positive button of this confirmation reaches the purchase path
			// in handlePopupButtons instead of returning early.
			isDonaShop = false;
		}
	}

	@Override
	protected void applyShoppingListToAppliedList(
			ArrayList<CommonItemM> listAfterBuy) {
		// Bought gacha results are not merged into any owned list here; only the list selection is
		// cleared.
		topListAdapter.clearSelection(true);
	}

	@Override
	protected void applyGiftListToOwnedList(ArrayList<CommonItemM> listAfterGift) {
		
	}

	@Override
	protected void onCancelShopMode() {
		
	}

	@Override
	protected void onCancelChanges() {
		
	}

	@Override
	protected String getTitle() {
		return getString(R.string.l_gacha);
	}

	/**
	 * Gacha-specific native events are handled here. Any other action id is passed on to the base
	 * class.
	 */
	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... data) {
		switch (actionId) {

		case ON_ENTER_TRANSITION_DID_FINISH:
		{
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");
			
			mActivity.isReadyLayer = true;
			
			// If no tab has loaded by the time the enter transition ends, tab 0 is loaded now.
			// Setting -1 again guarantees groupClicker treats it as a change.
			if (currentGroupIndex < 0) {
				currentGroupIndex = -1;
				groupClicker.onItemSelected(0, 0, true);
			}
		}
			break;

		// The native gacha scene is ready, so the loading indicator is hidden.
		case ON_GACHA_READY :
			showLoading(false, "");
			break;
			
		case ON_GACHA_COMPLETE:
		{
			// Nothing here runs after a failed purchase except refreshing the detail panel,
			// because onFailGacha leaves isSuccess false.
			if (isSuccess) {
				if (seriesIdx > -1) {
					hideGachaInfo();
					
					// Only while price steps remain. limitdiscount is set to "N" when buycnt
					// equals the number of cut rates.
					if (isDona) {//ドナ変化）購入済み
						if(seriesList.get(seriesIdx).buycnt < seriesList.get(seriesIdx).price.size()){
							GachaM.ListResultData.Series.Item test = seriesList.get(seriesIdx);
							if (test.buycnt == seriesList.get(seriesIdx).cutrate.size()) {
								test.limitdiscount = "N";
							}
							seriesList.set(seriesIdx, test);
						}
					}
					
					// checkGachaSale resets seriesIdx and looks again. The sticker reappears only
					// if the series still has a discounted step after the purchase.
					if (checkGachaSale(item) != -1) {
						showGachaStickerInfo();
					}
				}
				
				// bundle already holds the won item from makeShowGachaItem. These keys add what
				// the result dialog needs to offer a repeat turn: whether a ticket is available,
				// that dona is allowed, and the price of the next turn.
				bundle.putBoolean("repeat_buy_ticket", PocketColonyDirector.getInstance().getGachaCount() > 0);
				bundle.putBoolean("repeat_buy_dona", true);
				bundle.putInt("repeat_price", getGachaPrice());
				
				showDialog(AbstractCommonDialog.DID_GACHA_RESULT, bundle);
				
				// The UI was disabled when the turn started, so it is re-enabled once the result
				// dialog is up.
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
			}
			
			showGachaDetailInfo(true);
			break;
		}
		
		case ON_DOWNLOAD_WITH_KEY_COMPLETE:
		{
			// Thumbnail downloads for the latest page have finished, so new button presses are
			// allowed again.
			nowLoading = false;
			
			// The first completion after a tab change creates the real adapter and replaces the
			// loading placeholder. Later pages only recalculate the page count and refresh the
			// view.
			if (topListAdapter == null) {
				topListAdapter = new CommonItemsAdapter(getBaseContext(), topList, 2,
						PC_Variables.commonShopItemsPerLine, true, iconImageManager, true);
				
				commonShopList.getTopListView().setAdapter(topListAdapter);
			} else {
				topListAdapter.reCalculatePageNum();
				topListAdapter.notifyDataSetChanged();
			}
		}
			break;

		// Tells the native layer the gacha turn is complete once the purchase animation data has
		// been consumed.
		case ON_PURCHASE_COMPLETE:
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_COMPLETE.value(), "");
			break;
			
		// Reached after the collection download started in callGachaCollList. It opens
		// GachaCollectionActivity with the two flags shown and REQ_CODE_GACHA_SHOP as the request
		// code.
		case ON_DOWNLOAD_COMPLETE:
		{
			showLoading(false, "");
			
			FlurryAgent.logEvent(getString(R.string.f_show_gachapreview));
			
			SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
			
			Intent intent = new Intent(mActivity, GachaCollectionActivity.class);
			intent.putExtra("ba_direct", true);
			intent.putExtra("ba_gacha_colle", true);
			
			mActivity.startActivityForResult(intent, PC_Variables.REQ_CODE_GACHA_SHOP);
		}
			break;
			
		// The cached background may exist but fail to load. Deleting it makes the exists check in
		// downloadGachaBackImage fail, which forces a fresh server download instead of reusing the
		// same file.
		case ON_FAILED_LOADING_GACHA_BG:
		{
			final int gachaNo = item.itemno;
			final String fName = buildFName(gachaNo);
			final File gachaBackgroundImageFile = fetchGachaBackgroundImageFile(fName);
			if (gachaBackgroundImageFile.exists()) {
				// remove existing file to make sure re-download
				gachaBackgroundImageFile.delete();
			}
			
			// now try to re-download
			downloadGachaBackImage();
		}
			break;
			
		default:
			super.onRequestUiAction(actionId, data);
			break;
		}
	}

	/**
	 * The ticket count refresh is asynchronous and may finish after the rest of this method. Views
	 * are configured and shoppingList is allocated before the base class initialisation runs.
	 */
	@Override
	public void initScreen(Bundle extraData) {
		updateTicket();
		
		((TextView) findViewById(R.id.i_txt_cur_dona)).setText("" + PocketColonyDirector.getInstance().getTotalDona());

		FrameLayout.LayoutParams detailParams = (FrameLayout.LayoutParams) findViewById(R.id.i_lay_gacha_detail).getLayoutParams();
		// The detail panel sits above the bottom by a fixed share of the screen width. For
		// example, a 640-pixel screen gives 640 × 0.3457 = 221 pixels.
		detailParams.bottomMargin = (int) (PC_Variables.getDisplayMetrics(null).screenWidth * 0.3457);
		
		((LinearLayout) findViewById(R.id.i_lay_gacha_detail)).setLayoutParams(detailParams);
		
		((TextView) findViewById(R.id.i_txt_gacha_detail)).setVisibility(View.GONE);

		((Button) findViewById(R.id.i_btn_action)).getBackground().setAlpha(BTN_ALPHA_NON_SELECTED);

		((Button) findViewById(R.id.i_btn_gacha_collection)).getBackground().setAlpha(BTN_ALPHA_NON_SELECTED);
		((Button) findViewById(R.id.i_btn_gacha_collection)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isSelected is true only after a real machine has been picked in the top list, so
				// the collection request always has an item number.
				if (isSelected) {
					callGachaCollList(true);
				}
			}
		});
		
		((LinearLayout) findViewById(R.id.i_lay_gacha_sale_sticker)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A purchase from the sticker or the gumball image is ignored while a dona-shop
				// flow is pending, or before showGachaImage has passed the machine to the native
				// layer.
				if (!isDonaShop && isGachaDataOK) {
					doAction(false);
				}
			}
		});
		
		((ImageView) findViewById(R.id.gumball_doaction)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DebugManager.printLog("debug05", "8888 gumball_doaction onclick");
				if (!isDonaShop && isGachaDataOK) {
					doAction(false);
				}
			}
		});
		
		// The listener is registered both here and in onResume, so native events still arrive
		// after the screen returns from another activity.
		registerLayerActionListener();
		
		shoppingList = new CommonItemM.CommonItemList();
		
		super.initScreen(extraData);
		
		SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_GACHA);
		
		commonShopList.hideButton(R.id.i_btn_present);
		
		// The paging markers are reset together with isDonaShop so that a fresh screen starts with
		// no loaded rows and no pending dona-shop flow.
		loadedRowno = -1;
		loadFinished = false;
		
		isDonaShop = false;
	}
	
	
	@Override
	public void onResume() {
		
		// isDonaShop is reset on resume. The player may come back from the dona shop, and the
		// positive button would otherwise keep returning early.
		registerLayerActionListener();
		
		isDonaShop = false;
		
		super.onResume();
	};

	/// ガチャコレクションゲート //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void callGachaCollList(boolean isShowLoading) {
		// Requests the collection list for the selected machine and the player's own id. A
		// non-empty result is handed to the native downloader and also stored in the director;
		// ON_DOWNLOAD_COMPLETE then opens the collection screen.
		showLoading(true, getString(R.string.m_loading_article));

		final int myUserId = PocketColonyDirector.getInstance().getMyMid();
		final int gachaNo = item.itemno;
		
		GachaThread.collection(gachaNo, myUserId, new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						
						showLoading(false, "");
						
						if (result.success) {
							
							GachaM.CollectionResultData resultData = (GachaM.CollectionResultData) result.getResultData();
							
							// With an empty or missing item list the loading indicator is already
							// hidden, and nothing further happens.
							if (resultData.items == null || resultData.items.isEmpty()) {
								return;
							}
							
							// The whole result object is serialised with makeStringWithObjValue to
							// start the native download, and the items list is kept in the
							// director as well.
							JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(resultData));
							
							PocketColonyDirector.getInstance().setArrayListObject(resultData.items);
						} else {
							final String message = ErrorMessageUtil.makeErrorMessage(result);
							Bundle bundle = NotificationDialog.makeBundle("", message);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
						}
					}
				});
			}
		});
		
		// This call runs right after the request is queued, not after it completes. The callback's
		// showLoading(false) is what finally hides the indicator.
		if (isShowLoading) {
			showLoading(true, getString(R.string.m_loading_article));
		}
	}
	
	@Override
	protected void onChaningToNormalMode() {
		// In normal mode the action button becomes the gacha buy button, the list allows a single
		// selection, and the shop button is hidden.
		super.onChaningToNormalMode();
		commonShopList.setActionMode(1);
		commonShopList.setActionButtonBackground(R.drawable.btn_buy_gacha_x);
		commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_ONLY);
		commonShopList.hideButton(R.id.i_btn_shop);
	}
	
	/// リスナー／コールバック【public】 //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void reloadData() {

	}

	@Override
	public boolean handleButtons(View button) {

		// The result stays true when a plus button is pressed while data is loading, so that press
		// does nothing.
		boolean retValue = true;
		
		DebugManager.printLog("debug03", "handleButtons handler id: " + button.getId());
		
		// The ticket plus button opens the ticket list screen. Returning false tells the caller
		// the press has been handled here.
		if (button.getId() == R.id.i_btn_gacha_ticket_plus) {
			
			if (!nowLoading) {
				Intent intent = new Intent(mActivity, CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GACHA_TICKET_LIST);
				this.startActivityForResult(intent, PC_Variables.REQ_CODE_GACHA_SHOP);
				retValue = false;
			}
			
		} else if (button.getId() == R.id.i_btn_dona_plus) {
			
			if (!nowLoading) {
				// The flag is set before delegating to the base class, so a later positive popup
				// button is recognised as part of the dona-shop flow.
				isDonaShop = true;
				retValue = super.handleButtons(button);
			}
			
		} else {
			retValue = super.handleButtons(button);
		}

		return retValue;
	}

	/**
	 * Routes popup button presses for the buy, result and shortage dialogs. dialogType is tested
	 * first, and only for the go-to-dona-shop request; the other branches are chosen by button id.
	 */
	@Override
	public boolean handlePopupButtons(View button, int dialogType, Object data) {
		
		DebugManager.printLog( "------------ handlePopupButtons　userdata = " + dialogType + " ---------------");
		
		boolean retValue = true;
		
		// Positive on the "not enough dona" dialog opens DonaShopActivity with request code 9. Any
		// other button just closes the dialog.
		if (dialogType == PC_Variables.REQ_CODE_GO_TO_DONA_SHOP) {
			
			if (button.getId() == R.id.i_btn_positive) {
				Intent intent = new Intent(mActivity, DonaShopActivity.class);
				startActivityForResult(intent, 9);
			}
			retValue = true;
			
		} else if(button.getId() == R.id.i_btn_gacha_buy_ticket){
			
			// The ticket route disables the UI, hides the sale info, tells the native layer a turn
			// is starting, and then calls the server with turnGachaWithTicket.
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
			
			hideGachaInfo();
			
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");
			
			turnGachaWithTicket();
			
			retValue = false;
		}else if(button.getId() == R.id.i_btn_gacha_buy_dona){
			
			// Example: a price of 300 with 250 dona held shows the shortage dialog and sets
			// isDonaShop. Its positive button then leads to the dona shop through the first
			// branch.
			if (getGachaPrice() > PocketColonyDirector.getInstance().getTotalDona()) {
				
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, 
						NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), 
								getString(R.string.m_not_enough_dona), 
								2, 
								PC_Variables.REQ_CODE_GO_TO_DONA_SHOP));
				
				isDonaShop = true;
				
			} else {
				// A player who holds tickets is asked to confirm a dona purchase. The
				// confirmation's positive button continues in the i_btn_positive branch below.
				if (PocketColonyDirector.getInstance().getGachaCount() > 0) {
					showDialog(AbstractCommonDialog.DID_NOTIFICATION,
							NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase),
									getString(R.string.m_want_to_purchase_01, getGachaPrice()),
									2));
					isDonaShop = false;
				} else {
					// With enough dona and no tickets, the turn starts immediately, with no
					// confirmation.
					onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
					
					hideGachaInfo();
					
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");
					
					turnGachaWithDona();
				}
			}
			retValue = false;
		} else if (button.getId() == R.id.i_btn_positive) {
			
			// While a dona-shop flow is pending, the positive press belongs to that flow and is
			// not treated as a purchase.
			if (isDonaShop) {
				return false;
			}
			
			// The turn proceeds when the held dona covers getGachaPrice or at least one ticket is
			// held. In both cases turnGachaWithDona is the route taken.
			if (getGachaPrice() <= PocketColonyDirector.getInstance().getTotalDona() ||
					PocketColonyDirector.getInstance().getGachaCount() > 0) {
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
				
				hideGachaInfo();
				
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");
				
				turnGachaWithDona();
				
			} else {
				
				// The shortage dialog is shown 300 ms later from PopupTimerTask. The null check
				// keeps repeated presses from scheduling more than one timer at a time.
				if (popupTimer == null) {
					popupTimer = new Timer(true);
					popupTimerTask = new PopupTimerTask();
					popupTimer.schedule(popupTimerTask, 300);
				}
				
				return false;
			}
			
			retValue = false;
		} else if (button.getId() == R.id.i_btn_repeat_negative) {
			
			// Declining a repeat turn restores the sale sticker if a discount still applies and
			// refreshes the detail panel without the dona label. The UI is then re-enabled.
			if (checkGachaSale(item) != -1) {
				showGachaStickerInfo();
			}
			
			showGachaDetailInfo(false);
			onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
			retValue = false;
		} else if (button.getId() == R.id.i_btn_confirm) {
			
			// POP_REQ_GACHA_CONFIRMED is the userdata value makeShowGachaItem puts in the result
			// bundle, so the UI is re-enabled only when confirming that result dialog.
			if (dialogType == AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED) {
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
			}
			
			// This mirrors the series update in the ON_GACHA_COMPLETE case, for when the result
			// dialog is confirmed.
			if (seriesIdx > -1) {
				if(isSuccess){
					// The same condition as in ON_GACHA_COMPLETE; limitdiscount is set to "N" here
					// as well.
					if (isDona) {//ドナ変化）購入済み
						if(seriesList.get(seriesIdx).buycnt < seriesList.get(seriesIdx).price.size()){
							GachaM.ListResultData.Series.Item test = seriesList.get(seriesIdx);
							if (test.buycnt == seriesList.get(seriesIdx).cutrate.size()) {
								test.limitdiscount = "N";
							}
							seriesList.set(seriesIdx, test);
						}
					}
				}
				
				if (checkGachaSale(item) != -1) {
					showGachaStickerInfo();
				}
			}
			
			showGachaDetailInfo(true);
			retValue = false;
		} else {
			
			retValue = super.handleButtons(button);
		}
		return retValue;
	}

	/**
	 * Paging markers, reset at screen start and on every tab load.
	 */
	private long loadedRowno = -1;
	
	private boolean loadFinished = false;
	
	/** データ更新フラグ **/
	private boolean nowLoading = false;
	
	/**
	 * Page and one-based group index recorded when a tab finishes starting its load.
	 */
	private int oldPage;
	private int oldGroupIndex;
	
	/**
	 * Timer behind the delayed shortage dialog. It is non-null only while a popup is scheduled,
	 * and the task clears it once it has run.
	 */
	private Timer popupTimer;
	private PopupTimerTask popupTimerTask = null;
	
	/**
	 * Uses the discounted price for the current step when checkGachaSale has found a series with
	 * steps left; otherwise it uses the machine's list price. Example: price steps [100, 200, 300]
	 * with buycnt 1 give 200, and with buycnt 3 give item.price.
	 */
	public int getGachaPrice() {
		if (seriesIdx > -1) {
			if(seriesList.get(seriesIdx).price.size() > seriesList.get(seriesIdx).buycnt) {//販売数上限に達していなければ
				return seriesList.get(seriesIdx).price.get(seriesList.get(seriesIdx).buycnt);
			} else {
				return item.price;
			}
		} else {
			return item.price;
		}
	}
	
	/**
	 * Delayed task behind the shortage dialog. Timer runs it on a background thread, so the UI
	 * work is posted through a Handler created together with the task.
	 */
	private class PopupTimerTask extends TimerTask {
		
		/** スレッドを管理するハンドラ */
		private Handler handler = new Handler();
		
		public PopupTimerTask() {

		}
		
		/**
		 * タイマー実行メソッド
		 */
		@Override 
		public void run() { 

			// スレッドで処理
			handler.post(new Runnable() { 
				// Runs on the Handler's thread. It shows the shortage dialog, sets isDonaShop so
				// the dialog's positive button opens the dona shop, and then cancels and clears
				// the timer so another press can schedule it again.
				public void run() { 
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, 
							NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), 
									getString(R.string.m_not_enough_dona), 
									2, 
									PC_Variables.REQ_CODE_GO_TO_DONA_SHOP));
					
					isDonaShop = true;
					
					if (popupTimer != null) {
						popupTimerTask = null;
						popupTimer.cancel();
						popupTimer = null;
					}
				} 
			}); 
		} 
	}
	
	/**
	 * Listener on the machine list. Moving to a later page fetches more rows, and selecting a row
	 * makes it the current machine and loads its background.
	 */
	private PagingListView.PagingListViewEventListener topListClicker = new PagingListView.PagingListViewEventListener() {
		@Override
		public void onPageChanged(int pageNo, int currX, int currY) {

			// Page 0 is already fetched by the tab listener, so only later pages trigger a
			// request. Each request continues from mRowNumber.
			if(pageNo > 0) {
				fetchTopList(pageNo, currentGroupIndex);
			}
		}

		@Override
		public boolean onItemSelected(int pageNo, int itemIndex, boolean selected) {
			
			boolean retValue = false;
			
			if (itemIndex >= 0 &&
					topList != null && 
					itemIndex < topList.size()) {
				
				// userdata is the GachaM item stored by fetchTopList.
				item = (GachaM.ListResultData.Gacha.Item) topList.get(itemIndex).userdata;
				
				// A row without userdata gets an empty placeholder item in item, returns false,
				// and leaves currentTopListIndex and the display unchanged.
				if (item == null) {
					
					item  = new GachaM.ListResultData.Gacha.Item();
				} else {
					currentTopListIndex = itemIndex;
					
					commonShopList.setDisplayText(item.itemname);
					
					findViewById(R.id.i_img_shop_name).setVisibility(View.INVISIBLE);
					
					((LinearLayout) findViewById(R.id.i_lay_gacha_sale_sticker)).setVisibility(View.INVISIBLE);
					
					// checkGachaSale also sets seriesIdx for this machine, and getGachaPrice
					// relies on that value.
					if (checkGachaSale(item) != -1) {
						showGachaStickerInfo();
					}
					
					showGachaDetailInfo(false);
					
					Util.checkMaintenance(mActivity, null);
					
					// Starts the background image fetch. isGachaDataOK stays false, and buy clicks
					// are ignored, until showGachaImage runs.
					downloadGachaBackImage();
					
					isSelected = true;
					
					ImageView limitedTimeImageView = (ImageView) findViewById(R.id.limitedtime_icon);
					
					// Only the exact string "Y" in limitalert shows the limited-time icon; any
					// other value, including null, hides it.
					if (TextUtils.equals(item.limitalert, "Y")) {
						limitedTimeImageView.setVisibility(View.VISIBLE);
					} else {
						limitedTimeImageView.setVisibility(View.GONE);
					}
					
					retValue = true;
				}
			} else {
				retValue = false;
			}
			
			return retValue;
		}

	};
	
	/**
	 * Keeps the ticket notice dialog from being shown twice in the same screen instance, on top of
	 * the saved preference.
	 */
	private boolean isCautionDialog = false;
	
	/**
	 * Listener on the category tabs. currentGroupIndex holds the tab index plus one, and that
	 * value is sent to the server as the category id.
	 */
	private PagingListView.PagingListViewEventListener groupClicker = new PagingListView.PagingListViewEventListener() {

		@Override
		public void onPageChanged(int arg0, int arg1, int arg2) {
			
		}

		@Override
		public boolean onItemSelected(int pageNo, int itemIndex, boolean selected) {
			
			boolean retValue = false;
			
			// Negative indexes are ignored and return false.
			if (itemIndex < 0) {
				
				return retValue;
			}
			
			// Reselecting the current tab does nothing. A different tab resets the selection, the
			// sale info, the limited-time icon and the native default image.
			if (currentGroupIndex != itemIndex + 1) {
				
				if (currentGroupIndex != itemIndex + 1) {
					
					isSelected = false;
					
					hideGachaInfo();
					
					findViewById(R.id.limitedtime_icon).setVisibility(View.GONE);
					
					setButtonAlpha(BTN_ALPHA_NON_SELECTED);
					
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_DEFAULT_IMG.value(), "");
					
				}
				
				// The series list is emptied on a real tab switch. When currentGroupIndex is -1,
				// meaning a first or forced load, the clear is skipped.
				if (currentGroupIndex != -1 && seriesList != null) {
					DebugManager.printLog(TAG, "####### seriesList.clear()");
					seriesList.clear();
				}
				
				currentGroupIndex = itemIndex + 1;
				
				// A new list is created for the new tab. topListAdapter is set to null so the next
				// download completion builds an adapter over the new list.
				topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
				
				if (topListAdapter != null) {
					topListAdapter.reCalculatePageNum();
					topListAdapter.notifyDataSetChanged();
				}
				
				topListAdapter = null;
				
				currentTopListIndex = -1;
				
				commonShopList.setDisplayText("");
				
				// Shows the loading placeholder rows until the first page's thumbnails finish
				// downloading.
				commonShopList.getTopListView().setAdapter(
						new CommonItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2),
								2, PC_Variables.commonShopItemsPerLine, false, iconImageManager, true));
				
				// Paging restarts from row 0 for the new category, and page 0 is requested with
				// that category id.
				mRowNumber = 0;
				loadedRowno = -1;
				loadFinished = false;
				
				fetchTopList(0, currentGroupIndex);
				
				oldPage = 0;
				oldGroupIndex = currentGroupIndex;
				
				retValue = true;
				
			} else {
				retValue = false;
			}
			
			return retValue;
		}
	};
	
	/**
	 * Requests one page of machines for a category. It appends new series and machines, queues
	 * thumbnail downloads with the native layer, and on page 0 auto-selects the first machine.
	 * nowLoading stays true until ON_DOWNLOAD_WITH_KEY_COMPLETE or an error clears it.
	 */
	private void fetchTopList(final int pageNo, final int decorId) {

		// One more row than ROW_COUNT is requested, 17 in all.
		int rowCount = ROW_COUNT + 1;
		long rowNo = mRowNumber;

		nowLoading = true;

		GachaThread.list(decorId, rowCount, rowNo, new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// On a server error a notification is shown and loading is cleared.
						// topList and mRowNumber stay unchanged.
						if (!result.success) {
							
							final String message = ErrorMessageUtil.makeErrorMessage(result);
							Bundle bundle = NotificationDialog.makeBundle("", message);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							
							nowLoading = false;
						} else {
							
							GachaM.ListResultData data = (GachaM.ListResultData) result.getResultData();
							
							// A response for a tab the user has already left is dropped. Without
							// this check, rows from the old category would be mixed into the new
							// tab's list.
							if (currentGroupIndex != data.categoryid) {
								nowLoading = false;
								return;//タブが切り替わったので無視
							}
							
							// Storing the server's cursor means the next page request continues
							// after the rows just received.
							mRowNumber = data.rowno;
							
							if (seriesList == null) {
								seriesList = new ArrayList<GachaM.ListResultData.Series.Item>();
							}
							
							// Series are appended rather than replaced, so the discount data for
							// machines from earlier pages stays available to checkGachaSale.
							for (GachaM.ListResultData.Series.Item seriesItem : data.serieslist) {
								seriesList.add(seriesItem);
							}
							
							if (topList == null) {
								topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
							}
							
							for (GachaM.ListResultData.Gacha.Item item : data.gachalist) {
								ShopItemsAdapter.ShopItemsListVo vo = new ShopItemsAdapter.ShopItemsListVo();
								final String imagePath = PC_ItemFolderPolicy.gachaShopListThumbImagePathWithName(item.buildFileName());
								vo.setData(imagePath, null, item);
								vo.subtitle = String.valueOf(item.price);
								vo.is_new = item.isNew() ? 1 : 0;
								
								// A machine whose thumbnail path is already in topList is not
								// added again, so overlapping pages do not produce duplicate rows.
								boolean isInList = false;
								for (ShopItemsAdapter.ShopItemsListVo tmpVo : topList) {
									if (TextUtils.equals(imagePath, tmpVo.asset)) {
										isInList = true;
										break;
									}
								}
								
								if (!isInList) {
									topList.add(vo);
								}
							}
							
							// Every machine in the response, including any skipped as a duplicate,
							// is queued for a checksum-keyed thumbnail download. The native layer
							// reports completion as ON_DOWNLOAD_WITH_KEY_COMPLETE.
							DownloadM downloadM = new DownloadM();
							ArrayList<DownloadM.Item> downloadItems = new ArrayList<DownloadM.Item>();
							for (CommonItemM item : data.gachalist) {
								DownloadM.Item info = new DownloadM.Item();
								info.key = item.buildKeyWithPng("G", "T");
								info.chksum = item.pngchksum;
								downloadItems.add(info);
							}
							downloadM.items = downloadItems;
							
							JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), 1);
							
							// On the first page the first row is marked selected and passed to
							// topListClicker, so a machine is shown without a tap.
							if (pageNo == 0 && topList != null && 
									!topList.isEmpty() && topList.size() > 0) {
								topList.get(0).selected = true;
								topListClicker.onItemSelected(0, 0, true);
								
								if (topListAdapter != null) {
									topListAdapter.notifyDataSetChanged();
								}
							}
						}
					}
					
				});
			}
		});
	}
	
	/** ショップ情報リスト */
	private List<GachaM.ListResultData.Series.Item> seriesList;
	
	/**
	 * Outcome of the last purchase, set by onSuccessGacha and onFailGacha. The completion case and
	 * the confirm button read both flags.
	 */
	private boolean isSuccess = false;
	private boolean isDona = true;
	
	/**
	 * True while a dona-shop flow is pending: after the shortage dialog or the dona plus button.
	 * While set, buy taps and the positive popup button are ignored.
	 */
	private boolean isDonaShop = false;
	
	/** ガチャ背景画像Loading 完了フラグ */
	private boolean isGachaDataOK = false;
	
	/**
	 * Returns the index into seriesList of the first series with the same seriesid that still has
	 * a discount and an unused price step, or -1. The result is also stored in seriesIdx. Example:
	 * for a matching series with isLimitDiscount true, three prices and buycnt 2, the index is
	 * returned; with buycnt 3 the search continues.
	 */
	public int checkGachaSale(GachaM.ListResultData.Gacha.Item shopItem) {
		
		// seriesIdx is reset on every call, so a machine without a running sale clears any index
		// left from an earlier one.
		seriesIdx = -1;
		if (seriesList != null && !seriesList.isEmpty()) {
			int size = seriesList.size();
			for (int i = 0; i < size; i++) {
				final GachaM.ListResultData.Series.Item series = seriesList.get(i);
				if (series.seriesid == shopItem.seriesid) {
					
					DebugManager.printLog("debug03", "########## check " + " i = " + i + " seriesid = " + series.seriesid + 
							" name = " + series.title + " size = " + series.price.size() + " buycnt = " + series.buycnt +  " " + series.isLimitDiscount() + 
							" --------------");
					if (series.isLimitDiscount() && series.price.size() > series.buycnt) {
						seriesIdx = i;
						return seriesIdx;
					}
				}
			}
			return seriesIdx;
		} else {
			return seriesIdx;
		}
	}
	
	/**
	 * seriesIdx must point at a valid series, which callers ensure by checking checkGachaSale
	 * first. The sticker shows the step label, the cut rate and the sale price at index buycnt,
	 * and the list price next to them.
	 */
	public void showGachaStickerInfo(){
		
		((LinearLayout) findViewById(R.id.i_lay_gacha_sale_sticker)).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.i_txt_gacha_sale_count))
		.setText((seriesList.get(seriesIdx).buycnt == 0) ? 
				mActivity.getString(R.string.l_gacha_info_price_1) 
				: mActivity.getString(R.string.l_gacha_info_price_2, (seriesList.get(seriesIdx).buycnt + 1)));
		
		((TextView) findViewById(R.id.i_txt_gacha_sale_rate)).setText(String.valueOf(seriesList.get(seriesIdx).cutrate.get(seriesList.get(seriesIdx).buycnt)));
		
		((TextView) findViewById(R.id.i_txt_gacha_price)).setText(String.valueOf(item.price));
		((TextView) findViewById(R.id.i_txt_gacha_sale_price)).setText(String.valueOf(seriesList.get(seriesIdx).price.get(seriesList.get(seriesIdx).buycnt)));

	}
	
	/**
	 * Shows the machine's description, brightens the buttons and refreshes the ticket count. When
	 * dona is true it also refreshes the dona label.
	 */
	public void showGachaDetailInfo(boolean dona){
		
		TextView detailTextView = (TextView) findViewById(R.id.i_txt_gacha_detail);
		detailTextView.setVisibility(View.VISIBLE);
		detailTextView.setText(item.detail);
		
		setButtonAlpha(BTN_ALPHA_SELECTED);
		
		ViewGroup gachaTicketContainer = (ViewGroup) findViewById(R.id.i_lay_gacha_ticket);
		
		((TextView) findViewById(R.id.i_txt_gacha_ticket_count)).setText(String.valueOf(PocketColonyDirector.getInstance().getGachaCount()));
		gachaTicketContainer.setVisibility(View.VISIBLE);
		
		// The ticket expiry notice appears once: only when a ticket is held, and never again after
		// the preference has been saved.
		if (!isCautionDialog) {//ガチャチケット一度だけのナレッジダイアログ
			if (!ResourcesUtil.loadBoolPreference("gacha_ticket_notice")) {// 初めてだけ
				if(PocketColonyDirector.getInstance().getGachaCount() > 0){
					isCautionDialog = true;
					
					// The preference is saved before the dialog opens, so later sessions skip it
					// even if this dialog is dismissed without being read.
					ResourcesUtil.saveBoolPreference("gacha_ticket_notice", true);
					
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.harvest_dialog_notice), 
							getString(R.string.l_gacha_ticket_expire_notice)));
				}
			}
		}
		
		DebugManager.printLog("debug04", "isDona ? = ");
		// The dona panel is hidden and shown again around the label update, and it ends VISIBLE.
		if (dona) {//ドナ変化）購入済み
			((FrameLayout) findViewById(R.id.i_lay_dona)).setVisibility(View.INVISIBLE);
			
			int totalDona = PocketColonyDirector.getInstance().getTotalDona(); 
			
			((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));
			DebugManager.printLog("debug04", "Dona Count = " + totalDona);
			
			((FrameLayout) findViewById(R.id.i_lay_dona)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * INVISIBLE keeps the views' space in the layout, so the surrounding layout does not shift.
	 */
	public void hideGachaInfo() {
		((TextView) findViewById(R.id.i_txt_gacha_detail)).setVisibility(View.INVISIBLE);
		((LinearLayout) findViewById(R.id.i_lay_gacha_sale_sticker)).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The collection button is hidden and shown again around its alpha change, and it ends VISIBLE
	 * whatever its state was before.
	 */
	public void setButtonAlpha(int alpha){
		
		((Button) findViewById(R.id.i_btn_gacha_collection)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.i_btn_gacha_collection)).getBackground().setAlpha(alpha);
		((Button) findViewById(R.id.i_btn_gacha_collection)).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.i_btn_action)).getBackground().setAlpha(alpha);
	}
	
	/**
	 * Fetches the ticket count from the server. Failures are ignored, and the previous count stays
	 * displayed.
	 */
	public void updateTicket() {
		
		GachaThread.ticketCnt(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (result.success) {
							
							GachaM.TicketCntResultData data = (GachaM.TicketCntResultData) result.getResultData();
							
							onSuccessUpdateTicket(data.cnt);
						}
					}
				});
			}
			
		});
	}
	
	/**
	 * Stores the count in the director, where the purchase checks read it, and shows the ticket
	 * panel with the new number.
	 */
	public void onSuccessUpdateTicket(int count) {

		PocketColonyDirector.getInstance().setGachaCount(count);
		
		((FrameLayout) findViewById(R.id.i_lay_gacha_ticket)).setVisibility(View.VISIBLE);
		
		((TextView) findViewById(R.id.i_txt_gacha_ticket_count)).setText(String.valueOf(PocketColonyDirector.getInstance().getGachaCount()));
		
	}
	
	/**
	 * Buys one turn with a ticket for the selected machine. On success the result goes to the
	 * native layer first and then to onSuccessGacha; on failure it goes to onFailGacha.
	 */
	public void turnGachaWithTicket() {
		
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
		
		final int gachaId = item.itemno;
		
		GachaThread.buyWithTicket(gachaId, new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (result.success) {
							GachaM.BuyResultData data = (GachaM.BuyResultData) result.getResultData();
							
							String szExecStirng = PocketColonyDirector.getInstance().makeStringWithObjValue(data);
							// The serialised result's data key is renamed to resultData.
							// String.replace changes every occurrence of that exact text.
							szExecStirng = szExecStirng.replace("{\"data\":", "{\"resultData\":");
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), szExecStirng);
							
							onSuccessGacha(data, true);
						} else {
							onFailGacha();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Buys one turn with dona. The price is taken from getGachaPrice when the request is sent, so
	 * a discounted step applies if checkGachaSale found one.
	 */
	public void turnGachaWithDona() {
		final int shopId = item.itemno;
		final int price = getGachaPrice();
		
		GachaThread.buy(shopId, price, new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							
							// processCommonData runs before onSuccessGacha, which reads
							// getTotalDona from the director to update the dona label.
							PocketColonyDirector.getInstance().processCommonData(result);
							
							GachaM.BuyResultData data = (GachaM.BuyResultData) result.getResultData();
							
							onSuccessGacha(data, false);
							
							String szExecStirng = PocketColonyDirector.getInstance().makeStringWithObjValue(data);
							szExecStirng = szExecStirng.replace("{\"data\":", "{\"resultData\":");
							JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), szExecStirng);
						} else {
							onFailGacha();
						}
					}
				});
			}
		});
	}
	
	/**
	 * Records a successful turn, prepares the result dialog bundle, and copies the server's series
	 * buycnt into the local series. The next getGachaPrice then moves to the following price step.
	 */
	public void onSuccessGacha(GachaM.BuyResultData data, boolean isTicket) {
		isSuccess = true;
		isDona = true;
		
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_GACHA_COMPLETE);
		
		makeShowGachaItem(data);
		// This update happens only when checkGachaSale had found a discounted series for the
		// machine.
		if (seriesIdx > -1) {
			seriesList.get(seriesIdx).buycnt = data.updateseries.buycnt;
			seriesList.get(seriesIdx).seriesid = data.updateseries.seriesid;
		}
		
		if (isTicket) {//チケット
			int ticketCount = data.ticketcnt;
			PocketColonyDirector.getInstance().setGachaCount(ticketCount);
			
			((TextView) findViewById(R.id.i_txt_gacha_ticket_count)).setText(String.valueOf(ticketCount));
			isDona = true;
		}
		
		//ドナ
		int totalDona = PocketColonyDirector.getInstance().getTotalDona();
		((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(totalDona));
		DebugManager.printLog("debug04", "Dona Count Amou = " + totalDona);
	}
	
	/**
	 * Clearing both flags keeps the completion case and the confirm button from touching series
	 * data. The native layer is told that the turn both completed and failed before the error
	 * notice is shown.
	 */
	public void onFailGacha() {
		isSuccess = false;
		isDona = false;
		
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_COMPLETE.value(), "");
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_FAILED.value(), "");
		
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, 
				getString(R.string.l_gacha_buy_fail), 
				getString(R.string.m_gacha_buy_fail));
		
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
	}

	/**
	 * Payload for the DID_GACHA_RESULT dialog. It is reused across purchases, so each purchase
	 * overwrites the same keys.
	 */
	private Bundle bundle;
	
	/**
	 * Fills the result bundle with the won item's icon name, name and kind.
	 */
	public void makeShowGachaItem(GachaM.BuyWithTicketResultData model) {
		
		if (bundle == null) {
			bundle = new Bundle();
		}
		
		bundle.putString("kind", "gacha");
		bundle.putString("icon", model.item.buildFileName());
		bundle.putString("name", model.item.itemname);
		bundle.putBoolean("dispflag", false);
		bundle.putString("itemkind", model.item.itemkind);
		// This userdata value is what the i_btn_confirm branch of handlePopupButtons compares
		// dialogType with before re-enabling the UI.
		bundle.putInt("userdata", AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED);
	}
	
	/** 画像の有効期限 **/
	private static final long FILE_EXPIRE = 1000 * 60 * 10;//10 分
	
	/**
	 * Index of the selected row in topList. It is -1 after a tab change, and doAction refuses to
	 * buy until a valid row is chosen.
	 */
	private int currentTopListIndex;

	private int tempCurrentGroupIndex;
	
	/** フォントのサイズ　伸縮率 **/
	public static final double FONT_RATE = 0.039d;
	
	/**
	 * Shows the selected machine's background from disk if a fresh copy exists, otherwise
	 * downloads it first. isGachaDataOK and nowLoading stay blocked until showGachaImage runs or
	 * the download fails.
	 */
	public void downloadGachaBackImage() {
		
		isGachaDataOK = false;
		
		nowLoading = true;
		
		final int gachaNo = item.itemno;
		final int group = PC_ItemFolderPolicy.folderGroupWithNumber(gachaNo);
		final String fName = buildFName(gachaNo);
		
		File gachaBackgroundImageFile = fetchGachaBackgroundImageFile(fName);

		long now = System.currentTimeMillis();
		long bgFileModiTime = 0l;
		if (gachaBackgroundImageFile.exists()) {
			bgFileModiTime = gachaBackgroundImageFile.lastModified();
		}
		
		showLoading(true, "");
		
		// The condition amounts to "the file exists and is no older than FILE_EXPIRE", which is
		// 600000 ms. Example: a file modified five minutes ago (300000 ms) is reused; one modified
		// eleven minutes ago is downloaded again.
		if (gachaBackgroundImageFile.exists()
				&& (!gachaBackgroundImageFile.exists()
					|| (now - bgFileModiTime <= FILE_EXPIRE))) {
			
			DebugManager.printLog(TAG, "exists : " + gachaBackgroundImageFile.getAbsolutePath());
			
			showLoading(false, "");
			
			showGachaImage();
			
			nowLoading = false;

			DebugManager.printLog(TAG, " use exist file. ");
		} else {
			
			DebugManager.printLog(TAG, "donwload new or download again : " + gachaBackgroundImageFile.getAbsolutePath());
			
			doDlGachaBackImage(group, fName);
			
		}
	}
	
	/**
	 * Downloads the background into the gacha shop image path. On success the machine is passed to
	 * the native layer; on failure an error dialog is shown.
	 */
	private void doDlGachaBackImage(int group, String fName) {
		
		iconImageManager = ImageCacheManager.getInstance(mActivity);
		
		String url = String.format(Locale.US, "%s/PocketColony/gacha/%d/%s@2x.png", 
				PocketColonyDirector.getInstance().getServerResourcePath(), group, fName);
		
		iconImageManager.downloadAndSaveFromUrl(
				url,
				PC_ItemFolderPolicy.gachaShopImagePathWithName(fName),
				new ImageCacheManager.OnImageDownloadingListener() {

					@Override
					public void onDownLoadComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
						showLoading(false, "");
						
						DebugManager.printLog(TAG, " download done ");
						
						showGachaImage();
						
						nowLoading = false;
					}

					// Failure leaves isGachaDataOK false, so buy taps stay ignored until another
					// machine or a retry succeeds.
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
						showLoading(false, "");
						
						final String message = getString(R.string.m_common_server_error);
						Bundle bundle = NotificationDialog.makeBundle("", message);
						showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
						
						nowLoading = false;
						isGachaDataOK = false;
					}
				});
	}
	
	/**
	 * Serialises the whole selected item for the native layer together with the network timeouts.
	 * isGachaDataOK then enables the gumball and sticker buy taps.
	 */
	public void showGachaImage() {
		
		DebugManager.printLog(TAG, " ------------- " + ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.name());
		
		final String value = PocketColonyDirector.getInstance().makeStringWithObjValue(item);
		
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.value(), 
				value, 
				PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(), 
				PocketColonyDirector.getInstance().getNetworkTimeoutMS());
		
		isGachaDataOK = true;
	}
	
	/**
	 * Positions are given for a 640-pixel-wide layout and scaled by screen width. Example: on a
	 * 1080-pixel screen the factor is 1.6875, so the 70 × 74 close button becomes 118 × 124.
	 */
	@Override
	public void fitLayout() {
		final double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640f;
		
		TextView luckybagLabel = ((TextView) findViewById(R.id.i_txt_buy_luckybag_label));
		luckybagLabel.setVisibility(View.GONE);
		
		((Button) findViewById(R.id.i_btn_gacha_collection)).setVisibility(View.VISIBLE);
		
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, 
				findViewById(R.id.i_btn_close),
				(int) (15d * mFactorSW),
				LayoutUtil.NONE_PARAM,
				(int) (70d * mFactorSW),
				(int) (74d * mFactorSW));
		
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, 
				findViewById(R.id.i_img_shop_name), 
				(int) (5d * mFactorSW),
				LayoutUtil.NONE_PARAM,
				(int) (264d * mFactorSW),
				(int) (62d * mFactorSW));

		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,  
				findViewById(R.id.i_lay_exit),
				LayoutUtil.NONE_PARAM,
				(int) (10d * mFactorSW),
				LayoutUtil.NONE_PARAM,
				LayoutUtil.NONE_PARAM);

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,  
				findViewById(R.id.i_lay_bar_dona),
				(int) (196d * mFactorSW),
				(int) (74d * mFactorSW));

		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,  
				findViewById(R.id.i_lay_bar_dona),
				LayoutUtil.NONE_PARAM,
				(int) (0d * mFactorSW),
				(int) (7d * mFactorSW),
				(int) (0d * mFactorSW));

		final TextView donaTextView = (TextView) findViewById(R.id.i_txt_cur_dona);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, 
				donaTextView,
				LayoutUtil.NONE_PARAM,
				(int) (-3d * mFactorSW),
				(int) (143d * mFactorSW),
				(int) (30d * mFactorSW));
		
		donaTextView.setShadowLayer(1, 1, 1, Color.BLACK);
		donaTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22d * mFactorSW));
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,  
				findViewById(R.id.i_btn_dona_plus),
				(int) (154d * mFactorSW),
				(int) (3d * mFactorSW),
				(int) (0d * mFactorSW),
				(int) (0d * mFactorSW),
				(int) (66d * mFactorSW),
				(int) (66d * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,  
				findViewById(R.id.i_gacha_ticket_bg),
				(int) (196d * mFactorSW),
				(int) (74d * mFactorSW));
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,  
				findViewById(R.id.i_gacha_ticket_bg),
				LayoutUtil.NONE_PARAM,
				(int) (0d * mFactorSW),
				(int) (0d * mFactorSW),
				(int) (0d * mFactorSW));
		
		final TextView ticketCountTextView = (TextView) findViewById(R.id.i_txt_gacha_ticket_count);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, 
				ticketCountTextView,
				LayoutUtil.NONE_PARAM,
				(int) (-3d * mFactorSW),
				(int) (143d * mFactorSW),
				(int) (30d * mFactorSW));
		
		ticketCountTextView.setShadowLayer(1, 1, 1, Color.BLACK);
		ticketCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22d * mFactorSW));
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,
				findViewById(R.id.i_lay_gacha_ticket),
				LayoutUtil.NONE_PARAM,
				LayoutUtil.NONE_PARAM,
				(int) (10d * mFactorSW),
				LayoutUtil.NONE_PARAM);
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,  
				findViewById(R.id.i_btn_gacha_ticket_plus),
				(int) (154d * mFactorSW),
				(int) (3d * mFactorSW),
				(int) (0d * mFactorSW),
				(int) (0d * mFactorSW),
				(int) (66d * mFactorSW),
				(int) (66d * mFactorSW));
		
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, 
				findViewById(R.id.gumball_doaction),
				(int) (137d * mFactorSW),
				(int) (46d * mFactorSW),
				(int) (376d * mFactorSW),
				(int) (449d * mFactorSW));
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,
				findViewById(R.id.i_lay_gacha_sale_sticker),
				LayoutUtil.NONE_PARAM,
				LayoutUtil.NONE_PARAM,
				LayoutUtil.NONE_PARAM,
				(int) (10d * mFactorSW));
		
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,  
				findViewById(R.id.limitedtime_icon),
				(int) (196d * mFactorSW),
				(int) (184d * mFactorSW));
		
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,  
				findViewById(R.id.limitedtime_icon),
				(int) (10d * mFactorSW),
				(int) (100d * mFactorSW),
				LayoutUtil.NONE_PARAM,
				LayoutUtil.NONE_PARAM);
		
		final TextView detailTextView = (TextView) findViewById(R.id.i_txt_gacha_detail);
		
		// Example: 1080 × 0.039 × 0.9 = 37.9, truncated to a 37-pixel detail font.
		int fontSize = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 0.9d);
		detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR,
				detailTextView, 
				LayoutUtil.NONE_PARAM,
				(int) (35d * mFactorSW), 
				LayoutUtil.NONE_PARAM, 
				LayoutUtil.NONE_PARAM,
				(int) (578d * mFactorSW),
				(int) (118d * mFactorSW));
		
		final double scaledFactor = (mFactorSW * 0.75d);
		// The sale sticker is sized from three quarters of the screen width. Example: 1080 gives
		// 810, so the sale count box is 359 × 81 and the base sticker font is 31 pixels.
		final int scrWidth = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.75d);
		
		LinearLayout.LayoutParams saleCountParams = (LinearLayout.LayoutParams) ((TextView) findViewById(R.id.i_txt_gacha_sale_count)).getLayoutParams();
		saleCountParams.width = (int) (scrWidth * 0.4438);
		saleCountParams.height = (int) (scrWidth * 0.1);
		((TextView) findViewById(R.id.i_txt_gacha_sale_count)).setLayoutParams(saleCountParams);
		
		LinearLayout.LayoutParams bgSaleParams = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.i_lay_bgi_gacha_sale_02)).getLayoutParams();
		bgSaleParams.width = (int) (scrWidth * 0.4438);
		bgSaleParams.height = (int) (scrWidth * 0.1672);
		((LinearLayout) findViewById(R.id.i_lay_bgi_gacha_sale_02)).setLayoutParams(bgSaleParams);
		
		bgSaleParams = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.i_lay_bgi_gacha_sale_03)).getLayoutParams();
		bgSaleParams.width = (int) (scrWidth * 0.4438);
		bgSaleParams.height = (int) (scrWidth * 0.0609);
		((LinearLayout) findViewById(R.id.i_lay_bgi_gacha_sale_03)).setLayoutParams(bgSaleParams);
		
		bgSaleParams = (LinearLayout.LayoutParams) ((LinearLayout) findViewById(R.id.i_lay_bgi_gacha_sale_04)).getLayoutParams();
		bgSaleParams.width = (int) (scrWidth * 0.4438);
		bgSaleParams.height = (int) (scrWidth * 0.1156);
		((LinearLayout) findViewById(R.id.i_lay_bgi_gacha_sale_04)).setLayoutParams(bgSaleParams);
		
		fontSize = (int) (scrWidth * FONT_RATE * 1d);
		((TextView) findViewById(R.id.i_txt_gacha_sale_count)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		fontSize = (int) (scrWidth * FONT_RATE * 3.7d);
		((TextView) findViewById(R.id.i_txt_gacha_sale_rate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		fontSize = (int) (scrWidth * FONT_RATE * 2d);
		((TextView) findViewById(R.id.i_txt_gacha_sale_off_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		fontSize = (int) (scrWidth * FONT_RATE * 0.8d);
		((TextView) findViewById(R.id.i_txt_gacha_sale_off_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		fontSize = (int) (scrWidth * FONT_RATE * 1d);
		((TextView) findViewById(R.id.i_txt_gacha_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		fontSize = (int) (scrWidth * FONT_RATE * 1d);
		((TextView) findViewById(R.id.i_txt_gacha_sale_off_3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		fontSize = (int) (scrWidth * FONT_RATE * 1.7d);
		((TextView) findViewById(R.id.i_txt_gacha_sale_price)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		fontSize = (int) (scrWidth * FONT_RATE * 1d);
		((TextView) findViewById(R.id.i_txt_gacha_sale_off_4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}
	
	/**
	 * Opens the dona shop and stops countdownTimer if it is running.
	 */
	public void showDonaShop() {
		Intent intent = new Intent(mActivity, DonaShopActivity.class);
		startActivity(intent);
		
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	/** ガチャ画像用のファイルを取得 */
	private File fetchGachaBackgroundImageFile(final String fName) {
		// The parent folders are created if missing. The returned File is not created here, so
		// callers check exists() themselves.
		String outPath = PC_ItemFolderPolicy.gachaShopImagePathWithoutName(fName);
		File checkDir = new File(FileUtil.getDownloadRscDir() + outPath);
		if (!checkDir.exists()) {
			checkDir.mkdirs();
		}
		outPath = PC_ItemFolderPolicy.gachaShopImagePathWithName(fName);
		File gachaBackgroundImageFile = new File(FileUtil.getDownloadRscDir() + outPath);
		return gachaBackgroundImageFile;
	}
	
	/** ファイル名 @2x */
	private String buildFName(int gachaNo) {
		final String baseFName = "ga_bg";
		String fName = String.format(Locale.US, "%d_%s", gachaNo, baseFName);

		final double w =  PC_Variables.getDisplayMetrics(null).screenWidth;
		final double h =  PC_Variables.getDisplayMetrics(null).screenHeight;
		// A suffix is added for screens taller than about 1.595 times their width. Example: 640 ×
		// 1136 gives 640 × (1.775 − 0.75) = 656, so "_568" is appended; 768 × 1024 gives 373, so
		// it is not. With a zero width or height the plain name is kept.
		final double hp =  640d * ((h/w) - 0.75d);
		
		//640 * 1136
		if (w > 0 && h > 0 &&  (int) hp > 540) {
			fName = fName + "_568";
		}
		DebugManager.printLog( "--------------- w = " + w + " h = " + h + " hp = " + hp + " --------------");
		DebugManager.printLog( "--------------- path = " + fName + " --------------");
		return fName;
	}
	
}

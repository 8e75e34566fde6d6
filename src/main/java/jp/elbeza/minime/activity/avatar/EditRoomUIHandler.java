/*
 * Runs the room-decoration screen: a column of groups, a paged top list and an optional one-row
 * bottom list of room items, in either owned-inventory mode or shop mode. Choosing a group resets
 * both lists and picks a server item type. It then fetches pages through RoomItemThread, fills
 * placeholder rows and asks the native layer to download the item assets; the lists are bound when
 * the native side reports the download complete. Taps on items send put and remove commands to the
 * native room, and its reports arrive in onRequestUiAction, which keeps initItemList, itemnoList
 * and the shopping list in step. Saving first asks the native side for the final layout and then
 * posts it to the server; coordination snapshots are captured natively, uploaded and stored
 * through the coordinate RPCs.
 */
package jp.elbeza.minime.activity.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.adapter.ShopGroupAdapter;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.NotificationVariableDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.common.util.s3.UploadUtil;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.room.RoomM;
import jp.elbeza.minime.service.roomitem.RoomItemM;
import jp.elbeza.minime.service.roomitem.RoomItemThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.CommonShopList;
import jp.elbeza.minime.view.PagingListView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.DownloadM;

/**
 * Room-editing variant of the shop UI handler. Group positions are translated to tab ids through
 * TAB_OWN or TAB_SHOP, and objectTypeName against currentObjectTypeName is the guard used to drop
 * replies that arrive after the user has switched group.
 */
public class EditRoomUIHandler extends AbstractShopUIHandler {
    private static final String TAG = EditRoomUIHandler.class.getSimpleName();

    /**
     * Logical tab ids. A group-list position becomes one of these through getCurrentSelectingTab.
     * The switch in groupClicker and the per-tab checks in the clickers compare against these
     * values, not against the raw position.
     */
    private static final int TAB_SETTING = 0, TAB_WALLFLOOR = 1, TAB_TABLECHAIR = 2,
    TAB_BED = 3, TAB_GOODS = 4, TAB_SANITARY = 5, TAB_RUG = 6, TAB_FRONT = 7,
    TAB_CHEST = 8, TAB_PLANTER = 9, TAB_PLANT = 10, TAB_KITCHEN = 11, TAB_BOARD = 12,
            TAB_ELEC = 13, TAB_COORDINATION = 14;

    private static final int ACTION_TAG_CURRENT_LIST_TRASHBOX = 1001;
    private static final boolean ifShowCood = true;

    // References
    private final String ITEM_KEYS = "items";
    /**
     * Sent as the "category" parameter by getThread so the server returns the upper-row items for
     * the top list; it is not sent when a coordination list is requested.
     */
    private final String UPERSIDE_ROW = "U"; // top items
    /**
     * Category value for the single-row bottom list, passed to getThread by fetchBottomList.
     */
    private final String DOWNSIDE_ROW = "D"; // bottom items
    /**
     * Passed as the tag of nDownloadWithKey and read back from args[1] in
     * ON_DOWNLOAD_WITH_KEY_COMPLETE to decide which list to bind. Any tag other than the top-list
     * tag is treated as the bottom list.
     */
    private static final int TAG_DOWNLOAD_TOPLIST = 1;
    private static final int TAG_DOWNLOAD_BOTTOMLIST = 2;
    /**
     * Owned-mode position-to-tab table. It is the identity mapping, so position 7 is TAB_FRONT and
     * position 14 is TAB_COORDINATION. Its order must match the icons added by setGroupList
     * outside shop mode.
     */
    private final static int TAB_OWN[] = {TAB_SETTING, TAB_WALLFLOOR, TAB_TABLECHAIR, TAB_BED,
            TAB_GOODS, TAB_SANITARY, TAB_RUG, TAB_FRONT, TAB_CHEST, TAB_PLANTER, TAB_PLANT,
            TAB_KITCHEN, TAB_BOARD, TAB_ELEC, TAB_COORDINATION};
    /**
     * Shop-mode table without TAB_FRONT and TAB_COORDINATION, so positions from 7 on shift by one.
     * For example, position 7 maps to TAB_CHEST (8) and position 12 maps to TAB_ELEC (13). This
     * matches setGroupList, which skips those two icons in shop mode.
     */
    private final static int TAB_SHOP[] = {TAB_SETTING, TAB_WALLFLOOR, TAB_TABLECHAIR, TAB_BED,
            TAB_GOODS, TAB_SANITARY, TAB_RUG, TAB_CHEST, TAB_PLANTER, TAB_PLANT, TAB_KITCHEN,
            TAB_BOARD, TAB_ELEC};
    private boolean lastSelectedTop = false;
    /**
     * True only while the coordination group is selected. It switches getThread to the coordinate
     * list endpoint, which sends no category or itemtype. It also switches the fetchTopList
     * callback to parse thumbnails instead of items.
     */
    private boolean isCoordination = false;
    /**
     * Group position the user tried to open while a coordination was loaded. After a save or
     * rollback the screen jumps there, and then the value is reset to 0.
     */
    private int moveToIndex = 0;

    // Fields
    private RoomItemM.Item lastSelectedItem = null;

    /**
     * coordicnt is compared with maxcnt before a snapshot is offered. It is incremented after a
     * successful add and decremented after a successful delete, so the full-book check works
     * without refetching.
     */
    private RoomItemM.CoordiInfo coordBookInfo;				    // コーディネート帳情報
    /**
     * Thumbnails in the order they were received. The top clicker indexes it with the tapped row
     * index to get a coordseq. It is set to null after an add or a delete so the next fetch
     * rebuilds it.
     */
    private ArrayList<RoomItemM.CoordiThumb> coordiList;            // コーディネートリスト
    /**
     * Items currently placed in the room as the native side reports them. It is replaced by the
     * init and final lists, grows on insert, shrinks on remove, and is the source for the
     * placement group and for coordination saves.
     */
    private ArrayList<RoomItemM.Item> initItemList;

    /**
     * Rows for the top list. On the first reply it is filled with empty placeholders up to the
     * server total, and pages are filled in as they arrive. It is set to null on every group
     * change.
     */
    private List<ShopItemsAdapter.ShopItemsListVo> topList;
    /**
     * Created lazily the first time top data is bound for a group and dropped on group change, so
     * a new group gets an adapter built with the current rows and columns.
     */
    private RoomItemsAdapter topListAdapter;
    private List<ShopItemsAdapter.ShopItemsListVo> bottomList;
    private RoomItemsAdapter bottomListAdapter;
    /**
     * Server item type of the selected group, for example "wallfloor" or "sleep". Fetch replies
     * whose itemtype differs from it are discarded as stale.
     */
    private String objectTypeName;

    /**
     * Item last tapped in either list. When the native side confirms an insert, it is paired with
     * the inserted room item in the shopping list.
     */
    private RoomItemM.Item selectedItem;        // selected to buy
    /**
     * Pairs of a shop item and the room item placed for it. In shop mode its prices make up the
     * shown total, and getPurchaseList converts it for checkout.
     */
    private ShopItemPairList shoppingList;
    /**
     * Coordination detail fetched by getCoordination. setCoordination sends it to the native room
     * once the native side reports that it is ready to adapt.
     */
    private RoomItemM coordinationModel;        // coordination model

    /**
     * Latest full layout reported by the native side on save, inventory or back press.
     * hasDataChanged compares it with copyInitItemList.
     */
    private RoomItemM.ItemList checkItemList;
    /**
     * Baseline layout used to restore initItemList on cancel or rollback. After a successful save,
     * updateRoomInfo replaces it with the saved list.
     */
    private RoomItemM.ItemList copyInitItemList;

    /**
     * Position in the group list, not a tab id. It is set to -1 or to the target position before
     * groupClicker is fired programmatically, and 0 means the placement group, whose top list is
     * not paged.
     */
    private int currentGroupIndex;
    /**
     * Item type of the data most recently stored into the lists. updateTopListData and
     * updateBottomListData bind only when it equals objectTypeName.
     */
    private String currentObjectTypeName;

    /**
     * Page geometry from the last fetchTopList call, reused when the top adapter is created after
     * the download completes.
     */
    private int topRows;
    private int topCols;

    private CommonShopList.ShopListAnimateListener mShopListEventListener;
    private Toast warningToast;

    /**
     * One entry per placed item number, with duplicates allowed. getItemCount counts placements of
     * a number against the owned count, and hasItem drives row highlighting.
     */
    private ArrayList<Integer> itemnoList;

    /**
     * Final layout reported by the native side, consumed by saveRoom. updateRoomInfo clears it and
     * sets it to null after a successful save of a non-empty list.
     */
    private ArrayList<RoomItemM.Item> finalItemList;
    /**
     * Remembered from doAction until the final list arrives, then passed to saveRoom to choose the
     * dialog shown after saving.
     */
    private boolean isExit;
    /**
     * Static counter for clientseq values given to each newly put item. It is shared across
     * instances and advanced by the size of the init list, so removeItemFromList can match a
     * placement by item number and clientseq.
     */
    private static int miliseq = 1000;
    /**
     * True until the first top list is bound. While it is true, the placement group asks the
     * native side for the init list, and owned mode shows the placed items instead of a fetched
     * page. doExit sets it back to true.
     */
    private boolean isFirst;

    @Override
    protected int getLayoutId() {
        return R.layout.scr_aui_main_edit;
    }

    /**
     * The next four overrides switch on base-class behaviour for this screen: change tracking, the
     * shop-mode switch, and the inventory and present checks.
     */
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

    @Override
    protected PC_Variables.ITEM_TYPE getBuyItemType() {
        return PC_Variables.ITEM_TYPE.ROOM_ITEM_INTERIOR;
    }

    @Override
    public void initScreen(Bundle b) {
        registerLayerActionListener();
        // Clears the director's closing flag for the item shop at the start of every init.
        PocketColonyDirector.getInstance().setIsClosingItemShop(false);
        isFirst = true;
        shoppingList = new ShopItemPairList();
        initItemList = new ArrayList<RoomItemM.Item>();
        checkItemList = new RoomItemM.ItemList();
        copyInitItemList = new RoomItemM.ItemList();
        itemnoList = new ArrayList<Integer>();
        super.initScreen(b);
        commonShopList.hideButton(R.id.i_btn_reset);
        commonShopList.showButton(R.id.i_btn_rollback);
        countOfCoordBook();
    }

    @Override
    protected boolean isShoppingListEmpty() {
        // If is in shopping mode, and shopping list isn't empty, it means we have items added
        // to the shopping list, and should ask user before changes are discarded
        return !(inShopMode && shoppingList.size() > 0);
    }

    @Override
    protected CommonItemM.CommonItemList getPurchaseList() {
        CommonItemM.CommonItemList tempShoppingList = null;
        if (shoppingList.size() > 0) {
            tempShoppingList = new CommonItemM.CommonItemList();
            for (int i = 0; i < shoppingList.size(); ++i) {
                ShopItemPair pair = shoppingList.get(i);
                if (inShopMode) {
                    // convert ShopItemPair to CommonItemM (for in-shop-mode)
                    CommonItemM commonItem = new CommonItemM();
                    commonItem.itemno = pair.itemData.itemno;
                    commonItem.itemtype = pair.itemData.itemtype;
                    commonItem.btype = pair.shoppingItem.btype;
                    commonItem.price = pair.shoppingItem.price;
                    commonItem.ui_checked = pair.shoppingItem.ui_checked;
                    commonItem.itemname = pair.shoppingItem.itemname;
                    commonItem.count = pair.itemData.count;
                    commonItem.clientseq = pair.itemData.clientseq;
                    commonItem.itemseq = pair.itemData.itemseq;
                    tempShoppingList.add(commonItem);
                } else {
                    // in not-in-shop-mode, shoppingItem itself is CommonItemM
                    if (pair.shoppingItem != null) {
                        tempShoppingList.add(pair.shoppingItem);
                    }
                }
            }
        }

        return tempShoppingList;
    }

    @Override
    protected void doExit() {
        isFirst = true;
        goBackScreen();
    }

    @Override
    protected void onChaningToShopMode() {
        super.onChaningToShopMode();

        // Action mode change
        commonShopList.setActionMode(1);
        commonShopList.setActionButtonBackground(R.drawable.btn_buy_x);
        commonShopList.hideButton(R.id.i_btn_shop);
        commonShopList.showButton(R.id.i_btn_present);
        commonShopList.setAlphaButton(R.id.i_btn_present, 120);

        ((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(R.drawable.lbl_interior);
        fitLabel();
        // Select group item in shop mode, select the first item
        if (currentGroupIndex <= 0) {
            currentGroupIndex = 1;
            groupClicker.onItemSelected(0, 1, true);
            isFirstGroup = true;
        } else {
            isFirstGroup = false;
        }

        // For groups beyond position 6, the group list is repositioned with
        // setSelectionFromTop(1).
        if (currentGroupIndex > 6) {
            commonShopList.getGroupListView().setSelectionFromTop(1);
        }

        isVisibleCamera();
        isCoordination = false;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.l_decorate_room);
    }

    @Override
    protected void onChaningToNormalMode() {
        super.onChaningToNormalMode();

        // Action mode change
        commonShopList.setActionMode(2);
        commonShopList.setActionButtonBackground(R.drawable.btn_save_308_x);
        commonShopList.showButton(R.id.i_btn_present);
        commonShopList.setAlphaButton(R.id.i_btn_present, 120);
        commonShopList.showButton(R.id.i_btn_shop);
        ((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(R.drawable.lbl_inventory_room);

        if (currentGroupIndex > 6) {
            commonShopList.getGroupListView().setSelectionFromTop(1);
        }
        if (isFirstGroup) {
            groupClicker.onItemSelected(0, TAB_SETTING, true);
            isFirstGroup = false;
        }
        fitLayout();
        fitLabel();
        isVisibleCamera();

    }

    @Override
    public void fitLayout() {
        super.fitLayout();

        mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;

        // スナップショットボタン
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_snapshot),
        		LayoutUtil.NONE_PARAM, (int) (mFactorSW * 224.0), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
        		(int) (mFactorSW * 84.0), (int) (mFactorSW * 92.0));
    }

    @Override
    public void onResume() {
        registerLayerActionListener();
        if (inShopMode) {
            commonShopList.setActionButtonBackground(R.drawable.btn_buy_x);
        } else {
            commonShopList.setActionButtonBackground(R.drawable.btn_save_308_x);
        }

        if (shoppingList != null && shoppingList.size() > 0) {
            // プレゼントボタンの有効化
            commonShopList.setAlphaButton(R.id.i_btn_present, 255);
        } else {
            commonShopList.setAlphaButton(R.id.i_btn_present, 120);
        }

        super.onResume();
    }

    @Override
    protected void clearShoppingList() {
        shoppingList.clear();
        shoppingList = new ShopItemPairList();
    }

    @Override
    protected CommonShopList.ShopListAnimateListener getShopListEventListener() {
        if (mShopListEventListener == null) {
             mShopListEventListener = new CommonShopList.ShopListAnimateListener() {
                 @Override
                 public void onChange() {
                     commonShopList.getGroupListView().setItemSelected(currentGroupIndex, true);
                     int oldIndex = currentGroupIndex;
                     // -1 is stored briefly so the current position no longer matches while the
                     // stored old index is replayed.
                     currentGroupIndex = -1; // for trigger the next groupclick event
                     groupClicker.onItemSelected(0, oldIndex, true); // Trigger click event
                 }
             };
        }
        return mShopListEventListener;
    }

    @Override
    protected void doAction(boolean ifExit) {
        FlurryAgent.logEvent(this.getString(R.string.f_tap_invinteriorsave));
        // request the final list
        JNIInterface.set(
                ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_FINAL_LIST.value(),
                "",
                PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                PocketColonyDirector.getInstance().getNetworkTimeoutMS()
        );
        isExit = ifExit;
    }

    @Override
    protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> listAfterBuy) {
        FlurryAgent.logEvent(this.getString(R.string.f_buy_interior));
        for (int i = 0; i < listAfterBuy.size(); i++) {
            CommonItemM item = listAfterBuy.get(i);
            if (!item.ui_checked) {
                RoomItemM.Item model = new RoomItemM.Item();
                model.itemno = item.itemno;
                model.itemtype = item.itemtype;
                model.clientseq = item.clientseq;
                // A fresh RoomItemM.Item carries only itemno, itemtype and clientseq, which are
                // enough for the native remove command to find the placement.
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_REMOVE_ITEM.value(),
                        PocketColonyDirector.getInstance().makeStringWithObjValue(model),
                        PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                        PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                for (int j = 0; j < initItemList.size(); j++) {
                    RoomItemM.Item info = initItemList.get(j);
                    if (info.itemkind == 2 && info.itemno == item.itemno && info.clientseq == item.clientseq) {
                        initItemList.remove(info);
                        itemnoList.remove(Integer.valueOf(info.itemno));
                    }
                }
            }
        }
        shoppingList.clear();
        updateShoppingDona();
        refreshList();
    }

    @Override
    protected void applyGiftListToOwnedList(ArrayList<CommonItemM> listAfterGift) {
        // Runs only outside shop mode. For each gifted entry with ui_checked set, it lowers the
        // owned count of the matching rows and disables a row once count - cntf drops below 1. For
        // example, count 2 and cntf 1 become 1 - 1 = 0 after one gift, so the row is disabled. The
        // bottom list is searched only when the top list had no match, and only up to its first
        // match.
        if (!inShopMode && listAfterGift != null) {
            FlurryAgent.logEvent(this.getString(R.string.f_buy_interior_present));
            for (CommonItemM item : listAfterGift) {
                if (item.ui_checked) {
                    boolean hasFirst = false;
                    for (int i = 0; i < topList.size(); i++) {
                        CommonItemM hasItem = (CommonItemM) topList.get(i).userdata;
                        if (hasItem != null && hasItem.itemno != 0 && hasItem.itemno == item.itemno) {
                            hasItem.count--;

                            DebugManager.printLog("debug05", " 77777 hasItem count : " + hasItem.count);

                            // Same availability rule used when rows are filled: owned minus cntf
                            // must stay at least 1 for the row to remain enabled.
                            if (hasItem.count - hasItem.cntf < 1) {
                                ShopItemsAdapter.ShopItemsListVo vo = topList.get(i);
                                DebugManager.printLog("debug05", " 77777 1111 vo.disabled : " + vo.disabled);
                                vo.disabled = true;
                                DebugManager.printLog("debug05", " 77777 2222 vo.disabled : " + vo.disabled);
                                if (topListAdapter != null)
                                    topListAdapter.notifyDataSetChanged();
                                DebugManager.printLog("debug05", " 77777 3333 vo.disabled : " + vo.disabled);
                            }
                            hasFirst = true;
                        }
                    }
                    if (!hasFirst && bottomList != null) {
                        for (int i = 0; i < bottomList.size(); i++) {
                            CommonItemM hasItem = (CommonItemM) bottomList.get(i).userdata;
                            if (hasItem != null && hasItem.itemno != 0 && hasItem.itemno == item.itemno) {
                                hasItem.count--;
                                if (hasItem.count - hasItem.cntf < 1) {
                                    ShopItemsAdapter.ShopItemsListVo vo = bottomList.get(i);
                                    vo.disabled = true;
                                    if (bottomListAdapter != null)
                                        bottomListAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // set changed
        refreshList();
    }

    @Override
    protected void onCancelShopMode() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_CANCEL.value(),"",
                PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                PocketColonyDirector.getInstance().getNetworkTimeoutMS());
        initItemList.clear();
        initItemList.addAll(copyInitItemList);
        itemnoList.clear();
        for (RoomItemM.Item item : initItemList) {
            itemnoList.add(item.itemno);
        }
        if (inShopMode) {
            shoppingList.clear();
            updateShoppingDona();
        }
    }

    /**
     * Does nothing until countOfCoordBook has filled coordBookInfo. A full book (coordicnt at or
     * above maxcnt) shows a notice. Otherwise a two-button confirm is shown with
     * REQ_CODE_FASHION_COORD_SAVE_CONFIRM, and its positive button starts the native capture in
     * handlePopupButtons.
     */
    private void onClickSnapShop() {
        if (coordBookInfo != null) {
			if (coordBookInfo.coordicnt >= coordBookInfo.maxcnt) {
				Bundle b = NotificationDialog.makeBundle(this.getString(R.string.l_item_coord_fail_save_title),
						this.getString(R.string.m_item_coord_cant_save_full));
				this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
			} else {
				Bundle b = NotificationDialog.makeBundle(
						this.getString(R.string.l_item_coord_save_confirm_title),
						this.getString(R.string.m_item_coord_save_confirm),
						2, PC_Variables.REQ_CODE_FASHION_COORD_SAVE_CONFIRM);
				this.showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
			}
		}
    }

	@Override
	public boolean handleButtons(View v) {
        // rollback button click
        if (v.getId() == R.id.i_btn_rollback) {
            onCancelChanges();
            if (currentGroupIndex != 0) {
                refreshList();
            }
        } else if (v.getId() == R.id.i_btn_snapshot) {
        	onClickSnapShop();
        }

		return super.handleButtons(v);
	}

    @Override
    protected void onCancelChanges() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_CANCEL.value(),"",
                PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                PocketColonyDirector.getInstance().getNetworkTimeoutMS());
        initItemList.clear();
        initItemList.addAll(copyInitItemList);
        itemnoList.clear();
        for (RoomItemM.Item item : initItemList) {
            itemnoList.add(item.itemno);
        }
        if (inShopMode) {
            shoppingList.clear();
            updateShoppingDona();
        }
        if (delIndex != 0) {
            delIndex = 0;
            commonShopList.getGroupListView().clearSelection(true);
            commonShopList.getGroupListView().setItemSelected(moveToIndex, true);

            // for trigger the next group click event
            groupClicker.onItemSelected(0, moveToIndex, true);
            moveToIndex = 0;
        }
    }

    @Override
    protected void setGroupList() {
        ArrayList<ShopGroupAdapter.GroupIconListVo> groupList = new ArrayList<ShopGroupAdapter.GroupIconListVo>();
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room00_off, R.drawable.btn_shop_room00_on)); // TAB_SETTING
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room01_off, R.drawable.btn_shop_room01_on)); // TAB_WALLFLOOR
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room02_off, R.drawable.btn_shop_room02_on)); // TAB_TABLECHAIR
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room03_off, R.drawable.btn_shop_room03_on)); // TAB_BED
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room07_off, R.drawable.btn_shop_room07_on)); // TAB_GOODS
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room06_off, R.drawable.btn_shop_room06_on)); // TAB_SANITARY
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room10_off, R.drawable.btn_shop_room10_on)); // TAB_RUG

        if (!inShopMode) {
            groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room13_off, R.drawable.btn_shop_room13_on)); // TAB_FRONT
        }
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room04_off, R.drawable.btn_shop_room04_on)); // TAB_CHEST
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room12_off, R.drawable.btn_shop_room12_on)); // TAB_PLANTER
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room11_off, R.drawable.btn_shop_room11_on)); // TAB_PLANT
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room08_off, R.drawable.btn_shop_room08_on)); // TAB_KITCHEN
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room09_off, R.drawable.btn_shop_room09_on)); // TAB_BOARD
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room05_off, R.drawable.btn_shop_room05_on)); // TAB_ELEC
        if (!inShopMode) {
            groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_room14_off, R.drawable.btn_shop_room14_on)); // TAB_COORDINATION
        }

        // The trailing null entry is a last slot with no icon data.
        groupList.add(null); // last index has no data

        commonShopList.getGroupListView().setAdapter(new ShopGroupAdapter(mActivity, groupList, 1, PC_Variables.commonShopGroupItems));
    }

    @Override
    protected void initList() {
        commonShopList.getGroupListView().setListener(groupClicker);
        commonShopList.getGroupListView().setItemSelected(0, true); // init selected item
        commonShopList.getTopListView().setListener(topListClicker);
        commonShopList.getBottomListView().setListener(bottomListClicker);
        if (inShopMode) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_INIT_LIST.value(), "",
                    PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                    PocketColonyDirector.getInstance().getNetworkTimeoutMS() );
            // for trigger the next group click event
            currentGroupIndex = TAB_SETTING;
            currentObjectTypeName = "wallfloor"; // for floor wall
            groupClicker.onItemSelected(0, 1, true);
            commonShopList.getGroupListView().clearSelection(true);
            commonShopList.getGroupListView().setSelected(1);
        } else {
            // for trigger the next group click event
            currentGroupIndex = -1;
            groupClicker.onItemSelected(0, TAB_SETTING, true);
        }
    }

    @Override
    protected boolean hasDataChanged() {
        // Check if location of same item has been changed 
        boolean changed = true;
        if (checkItemList.size() == copyInitItemList.size()) {
            RoomItemM.ItemList initData = new RoomItemM.ItemList();
            RoomItemM.ItemList updateData = new RoomItemM.ItemList();
            for (RoomItemM.Item item : copyInitItemList) {
                RoomItemM.Item info = new RoomItemM.Item();
                info.itemno = item.itemno;
                info.itemtype = item.itemtype;
                info.gridx = item.gridx;
                info.gridy = item.gridy;
                info.gridz = item.gridz;
                info.dir = item.dir;
                info.islock = item.islock;
                initData.add(info);
            }
            for (RoomItemM.Item item : checkItemList) {
                RoomItemM.Item info = new RoomItemM.Item();
                info.itemno = item.itemno;
                info.itemtype = item.itemtype;
                info.gridx = item.gridx;
                info.gridy = item.gridy;
                info.gridz = item.gridz;
                info.dir = item.dir;
                info.islock = item.islock;
                updateData.add(info);
            }
            if (initData.equals(updateData)) {
                changed = false;
            }
            initData.clear();
            updateData.clear();
        }
        return changed;
    }

    /**
     * Translates a group position to a tab id for the current mode. For example, position 7 gives
     * TAB_CHEST in shop mode and TAB_FRONT in owned mode.
     */
    private int getCurrentSelectingTab(int groupIndex) {
        return inShopMode ? TAB_SHOP[groupIndex] : TAB_OWN[groupIndex];
    }

    private void fetchTopList(final int page, final int rows, final int cols) {
        fetchTopList(page,rows,cols,false);
    }

    /**
     * Skips the request when every row of the page is already loaded, unless fource is set. With
     * rows 2 and cols 4, page 1 covers indices 8 to 15, and indices past the list end are ignored.
     * The request asks for rows*cols items starting at page*rows*cols. The reply fills rows and
     * queues asset downloads, and binding waits for the download-complete callback.
     */
    private void fetchTopList(final int page, final int rows, final int cols,boolean fource) {
        DebugManager.printLog(TAG,
                "fetchTopList :" +
                String.format(Locale.getDefault(),"page: %d, rows: %d, cols: %d", page, rows, cols));

        topRows = rows;
        topCols = cols;

        // All items have been downloaded
        if (topList != null && !fource) {
            int size = rows * cols;
            int index = page * size;
            int maxIndex = index + size;
            boolean notLoaded = false;
            for (int i = index; i < maxIndex && i < topList.size(); i++) {
                if (!topList.get(i).loaded) {
                    notLoaded = true;
                    break;
                }
            }
            if (!notLoaded) {
                DebugManager.printLog(TAG,"!notLoaded \u3067\u629c\u3051\u307e\u3057\u305f");
                return;
            }
        }
        // Marked incomplete so onRequestUiAction keeps the loading indicator until the top list is
        // bound again.
        topListComplete = false;
        mCanPressGotoShopButton = true;
        int rowCount = rows * cols * 1;

        RoomItemThread thread = getThread(objectTypeName, UPERSIDE_ROW, page * rows * cols, rowCount);
        thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.success) {
                            // Coordination replies carry thumbnails, not items. Placeholders are
                            // sized to coordicnt on the first page. Each thumbnail is appended to
                            // coordiList and its row gets the photo URL. Rows are bound at once
                            // with updateTopListData because no asset download is needed.
                            if (isCoordination) {
                                if (!(obj instanceof RoomItemM.CoordiList)) {
                                    return;
                                }

                                if (coordiList == null) coordiList = new ArrayList<RoomItemM.CoordiThumb>();

                                RoomItemM.CoordiList list = (RoomItemM.CoordiList) obj;

                                if (topList == null) {
                                    topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
                                    // Create place holders for the array
                                    for (int i = 0; i < list.coordicnt; ++i) {
                                        topList.add(new ShopItemsAdapter.ShopItemsListVo());
                                    }
                                }

                                // Put new retrieved data into array
                                int index = page * rows * cols;
                                int maxsize = topList == null ? 0 : topList.size();
                                for (RoomItemM.CoordiThumb thumb: list.coordinatelist) {
                                    // Bounds the write into placeholders. Extra thumbnails past
                                    // the placeholder count are dropped, not appended.
                                    if (index < 0) {
                                        break;
                                    }
                                    if (index >= maxsize) {
                                        break;
                                    }
                                    coordiList.add(thumb);
                                    ShopItemsAdapter.ShopItemsListVo vo = topList.get(index);
                                    vo.url = ProfileImgUtil.getCoordinationUrl(PocketColonyDirector.getInstance().getMyMid(),
                                            thumb.photopath, true);
                                    vo.setData(null, vo.url, null);
                                    ++index;
                                }
                                currentObjectTypeName = objectTypeName;
                                updateTopListData();
                            }
                            else{
                                DebugManager.printLog(TAG,"Top List Complete");
                                RoomItemM userItemModel = (RoomItemM) result.getResultData();
                                // Check against item type to discard old calls (make sure proper download manager is called)
                                if (!userItemModel.itemtype.equals(objectTypeName)) {
                                    DebugManager.printLog(TAG, "\u30aa\u30d6\u30b8\u30a7\u30af\u30c8\u30bf\u30a4\u30d7\u304c\u9055\u3046\u306e\u3067\u629c\u3051\u307e\u3057\u305f\u3002itemtype :" + userItemModel.itemtype + ", objecttype:" + objectTypeName);
                                    showLoading(false, "");
                                    return;
                                }
                                currentObjectTypeName = objectTypeName;

                                // Placeholders are created for the whole server total on the first
                                // page, and grown if a later reply reports a larger total, so any
                                // page index can be written directly.
                                if (topList == null) {
                                    topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
                                    // Create place holders for the array
                                    for (int i = 0; i < userItemModel.total; ++i) {
                                        topList.add(new ShopItemsAdapter.ShopItemsListVo());
                                    }
                                }
                                else if (topList.size() < userItemModel.total) {
                                    for(int i = topList.size(); i<userItemModel.total; ++i){
                                        topList.add(new ShopItemsAdapter.ShopItemsListVo());
                                    }
                                }

                                // Put new retrieved data into array
                                int index = page * rows * cols;
                                DownloadM downloadM = new DownloadM();
                                ArrayList<DownloadM.Item> downloadItems = new ArrayList<DownloadM.Item>();
                                for (RoomItemM.Item item : userItemModel.items) {
                                    // Stops once the placeholders are full, so a reply longer than
                                    // the total cannot index past the list.
                                    if (topList.size() <= index) break;
                                    item.btype = "R";
                                    ShopItemsAdapter.ShopItemsListVo vo = topList.get(index);
                                    String assetPath = PC_ItemFolderPolicy.objectImagePathWithName(item.itemno, item.itemtype);
                                    vo.setData(assetPath, null, item);
                                    if (inShopMode) {
                                        vo.subtitle = item.price + "";
                                    } else {
                                        // Owned mode disables rows with nothing left to place
                                        // (count - cntf below 1). Shop mode shows the price as the
                                        // subtitle instead.
                                        if (item.count - item.cntf< 1) vo.disabled = true;
                                    }
                                    vo.selected = hasItem(item.itemno);
                                    // Each item queues two downloads, keyed with "T" and "V" and
                                    // carrying the png and cbf checksums.
                                    DownloadM.Item info_png = new DownloadM.Item();
                                    info_png.key = item.buildKeyWithPng("R", "T");
                                    info_png.chksum = item.pngchksum;
                                    downloadItems.add(info_png);
                                    DownloadM.Item info_cbf = new DownloadM.Item();
                                    info_cbf.key = item.buildKeyWithPng("R", "V");
                                    info_cbf.chksum = item.cbfchksum;
                                    downloadItems.add(info_cbf);
                                    ++index;
                                }
                                downloadM.items = downloadItems;
                                // The lists are not bound here. The native side reports
                                // ON_DOWNLOAD_WITH_KEY_COMPLETE with this tag, and that case binds
                                // the top list.
                                JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
                                        PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), TAG_DOWNLOAD_TOPLIST);
                            }
                            isVisibleCamera();
                        } else {
                            showLoading(false, ""); // Stop Loading
                            String errorMessage = ErrorMessageUtil.makeErrorMessage(result);
                            Bundle b = NotificationDialog.makeBundle("", errorMessage);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                            DebugManager.toast(getBaseContext(), result.getMessage());
                        }
                    }
                });
            }
        });
        thread.start();
    }

    private void fetchBottomList(final int page) {
        fetchBottomList(page,false);
    }

    /**
     * Bottom pages are one line of commonShopItemsPerLine items. Page 2 with 5 per line, for
     * example, checks indices 10 to 14 and requests rowno 10, rowcnt 5. Apart from the layout, the
     * reply handling matches the item branch of fetchTopList, and downloads are tagged for the
     * bottom list.
     */
    private void fetchBottomList(final int page,boolean fource) {
        // All items have been downloaded
        if (bottomList != null ) {
            int size = PC_Variables.commonShopItemsPerLine;
            int index = page * size;
            int maxIndex = index + size;
            boolean notLoaded = false;
            for (int i = index; i < maxIndex && i < bottomList.size(); i++) {
                if (!bottomList.get(i).loaded) {
                    notLoaded = true;
                    break;
                }
            }
            if (!notLoaded) return;
        }
        bottomListComplete = false;
        mCanPressGotoShopButton = true;

        int rowCount = PC_Variables.commonShopItemsPerLine * 1;
        RoomItemThread thread = getThread(objectTypeName, DOWNSIDE_ROW, PC_Variables.commonShopItemsPerLine * page, rowCount);
        thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.success) {
                            DebugManager.printLog(TAG,"Bottom List Complete");
                            RoomItemM userItemModel = (RoomItemM) result.getResultData();
                            // Check against item type to discard old calls (make sure proper download manager is called)
                            if (!userItemModel.itemtype.equals(objectTypeName)) {
                                showLoading(false, "");
                                return;
                            }
                            currentObjectTypeName = objectTypeName;

                            // Placeholders are sized or grown to the server total, as for the top
                            // list.
                            if (bottomList == null) {
                                bottomList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
                                // Create place holders for the array
                                for (int i = 0; i < userItemModel.total; ++i) {
                                    bottomList.add(new ShopItemsAdapter.ShopItemsListVo());
                                }
                            }
                            else if(bottomList.size() < userItemModel.total)
                            {
                                for(int i = bottomList.size(); i < userItemModel.total; ++i){
                                    bottomList.add(new ShopItemsAdapter.ShopItemsListVo());
                                }
                            }

                            DownloadM downloadM = new DownloadM();
                            ArrayList<DownloadM.Item> downloadItems = new ArrayList<DownloadM.Item>();
                            int index = page * PC_Variables.commonShopItemsPerLine;
                            for (RoomItemM.Item item : userItemModel.items) {
                                item.btype = "R";
                                ShopItemsAdapter.ShopItemsListVo vo = bottomList.get(index);
                                vo.setData(PC_ItemFolderPolicy.objectImagePathWithName(item.itemno, item.itemtype), null, item);
                                if (inShopMode) {
                                    vo.subtitle = item.price + "";
                                } else {
                                    if (item.count - item.cntf < 1) vo.disabled = true;
                                }
                                vo.selected = hasItem(item.itemno);
                                DownloadM.Item info_png = new DownloadM.Item();
                                info_png.key = item.buildKeyWithPng("R", "T");
                                info_png.chksum = item.pngchksum;
                                downloadItems.add(info_png);
                                DownloadM.Item info_cbf = new DownloadM.Item();
                                info_cbf.key = item.buildKeyWithPng("R", "V");
                                info_cbf.chksum = item.cbfchksum;
                                downloadItems.add(info_cbf);
                                ++index;
                            }
                            downloadM.items = downloadItems;
                            // Binding waits for ON_DOWNLOAD_WITH_KEY_COMPLETE carrying
                            // TAG_DOWNLOAD_BOTTOMLIST.
                            JNIInterface.nDownloadWithKey(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_WITH_KEY_START.value(),
                                    PocketColonyDirector.getInstance().makeStringWithObjValue(downloadM), TAG_DOWNLOAD_BOTTOMLIST);
                        } else {
                            showLoading(false, ""); // Stop Loading
                            String errorMessage = ErrorMessageUtil.makeErrorMessage(result);
                            Bundle b = NotificationDialog.makeBundle("", errorMessage);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                            DebugManager.toast(getBaseContext(), result.getMessage());
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Uploads the captured room thumbnail once the native side delivers it.
     */
    @Override
    public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID, byte[] _bytes, int _nSize, int _nWidth, int _nHeight) {
        // The upload runs on an AsyncTask background thread, and its result goes to
        // saveCoordination on the UI thread. Every buffer, including this one, is also passed on
        // to super.
        switch (_ID) {
            case BBFJ_THUMB_CAPTURE_ROOM_FAVORITE_COMPLETE: {
                UploadTask task = new UploadTask();
                task.execute(_bytes);
            } break;
        }
        super.onByteBufferFromJNI(_ID, _bytes, _nSize, _nWidth, _nHeight);
    }

    // Variables
	private boolean isFirstGroup = false;
    /**
     * Set false when a fetch starts and true when the matching list finishes binding.
     * onRequestUiAction hides the loading indicator only when both are true.
     */
    boolean topListComplete = true, bottomListComplete = true;

    // Listeners
    private PagingListView.PagingListViewEventListener topListClicker = new PagingListView.PagingListViewEventListener() {
        @Override
        public void onPageChanged(int index, int rows, int cols) {
            if (currentGroupIndex != 0) {
                fetchTopList(index, rows, PC_Variables.commonShopItemsPerLine);
            }
        }

        @Override
        public boolean onItemSelected(int index, int itemIndex, boolean selected) {
            boolean result;
            if (itemIndex < 0 || topList == null || itemIndex >= topList.size()) {
                result = false;
            }
            else if(topList == null || topList.get(itemIndex) == null){
                result = false;
            }else {
                result = true;
                int selectingTab = getCurrentSelectingTab(currentGroupIndex);
                // Placement: selecting puts the item back. Deselecting a fixed item asks the
                // native side to show its warning and rejects the tap. Any other item is removed
                // from the shopping list, from initItemList and itemnoList, and from the native
                // room.
                if (selectingTab == TAB_SETTING) {
                    RoomItemM.Item targetItem = (RoomItemM.Item)topList.get(itemIndex).userdata;
                    if (selected) {
                        // Put an item
                        targetItem.itemkind = 3;
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PUT_ROOM_ITEM.value(),
                                PocketColonyDirector.getInstance().makeStringWithObjValue(targetItem),
                                PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                                PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                    } else {
                        // Remove an item
                        if (targetItem.fixed) {
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_FIXED.value(),"",
                                    PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                                    PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                            result = false;
                        } else {
                            // go ahead and remove it from the list
                            targetItem.itemkind = 3;
                            removeItemFromShoppingList(targetItem);
                            removeItemFromList(targetItem);
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_REMOVE_ITEM.value(),
                                    PocketColonyDirector.getInstance().makeStringWithObjValue(targetItem),
                                    PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                                    PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                        }
                    }
                } else if (!inShopMode && selectingTab == TAB_COORDINATION) {

                    if(itemIndex >= 0 && coordiList != null)
                    {
                        if(itemIndex < coordiList.size())
                        {
                            if(delIndex == coordiList.get(itemIndex).coordseq)
                            {
                                result =  false;
                            }
                            else
                            {
                                if(coordiList != null && coordiList.size() > 0)
                                {
                                    int coordseq = coordiList.get(itemIndex).coordseq;
                                    getCoordination(coordseq);
                                    delIndex = coordseq;
                                }
                            }
                        }
                        else
                        {
                            result = false;
                        }
                    }
                    else
                    {
                        result = false;
                    }

                } else if (selectingTab == TAB_FRONT){
                    RoomItemM.Item item = (RoomItemM.Item)topList.get(itemIndex).userdata;
                    selectedItem = item;
                    lastSelectedTop = true;     // keep the data
                    if (item == null) return false;
                    commonShopList.setDisplayText(item.itemname);
                    commonShopList.setAlphaButton(R.id.i_btn_present, 255);
                    if (selected) {
                        item.itemkind = 1;
                        // A new clientseq is given to each put, so two placements of the same item
                        // number remain distinct when removeItemFromList matches on itemno and
                        // clientseq.
                        item.clientseq = ++miliseq;
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PUT_ROOM_ITEM.value(),
                                PocketColonyDirector.getInstance().makeStringWithObjValue(item));
                    } else {
                        removeItemFromShoppingList(item);
                        removeItemFromList(item);
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_REMOVE_ITEM.value(),
                                PocketColonyDirector.getInstance().makeStringWithObjValue(item));
                    }
                } else {
                    RoomItemM.Item item = (RoomItemM.Item) topList.get(itemIndex).userdata;
                    selectedItem = item;
                    lastSelectedTop = true;     // keep the data
                    if (item == null) return false;
                    commonShopList.setDisplayText(item.itemname);
                    commonShopList.setAlphaButton(R.id.i_btn_present, 255);
                    // In shop mode a pick is put with itemkind 2, the kind that
                    // ON_ROOM_EDIT_REMOVE_ITEM and applyShoppingListToAppliedList treat as a shop
                    // placement. Deselecting sends nothing from here.
                    if (inShopMode) {
                        if (selected) {
                            item.itemkind = 2;
                            item.clientseq = ++miliseq;
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PUT_ROOM_ITEM.value(),
                                    PocketColonyDirector.getInstance().makeStringWithObjValue(item));
                        }
                        // if item is selected, no need to put popup since no purchase checkout yet
                        // if item is not selected, similar to shop-mode outside of shop
                    } else {
                        if (selected) {
                            // Owned mode limits placements to the owned count. With count 3 and
                            // the item number already twice in itemnoList, 2 < 3 allows one more
                            // put. A fourth attempt finds 3 >= 3 and shows the all-arranged
                            // notice, although the tap still returns true.
                            if (getItemCount(item.itemno) >= item.count) {
                                Bundle args = NotificationDialog.makeBundle(getString(R.string.l_decorate_room),
                                        getString(R.string.m_arranged_all_item));
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
                            } else {
                                item.itemkind = 1;
                                item.clientseq = ++miliseq;
                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PUT_ROOM_ITEM.value(),
                                        PocketColonyDirector.getInstance().makeStringWithObjValue(item));
                            }
                        }
                	}
                }
            }
            return result;
        }
    };
    /**
     * Bottom list paging and selection, with the same shop and owned rules as the default top-list
     * branch. Its commands carry the network timeouts, and it does not set lastSelectedTop.
     */
    private PagingListView.PagingListViewEventListener bottomListClicker = new PagingListView.PagingListViewEventListener() {
        @Override
        public void onPageChanged(int index, int rows, int cols) {
            fetchBottomList(index);
        }

        @Override
        public boolean onItemSelected(int index, int itemIndex, boolean selected) {
            boolean result = false;
            if (itemIndex >= 0 && bottomList != null && itemIndex < bottomList.size()) {
                if (bottomList != null && bottomList.get(itemIndex) != null) {
                    RoomItemM.Item item = (RoomItemM.Item) bottomList.get(itemIndex).userdata;
                    selectedItem = item;
                    if (item == null) return false;
                    result = true;
                    commonShopList.setDisplayText(item.itemname);
                    commonShopList.setAlphaButton(R.id.i_btn_present, 255);
                    if (inShopMode) {
                        if (selected) {
                            item.itemkind = 2;
                            item.clientseq = ++miliseq;
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PUT_ROOM_ITEM.value(),
                                    PocketColonyDirector.getInstance().makeStringWithObjValue(item),
                                    PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                                    PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                        }
                        // if item is selected, no need to put popup since no purchase checkout yet
                        // if item is not selected, similar to shop-mode outside of shop
                    } else {
                        if (selected) {

                            // getItemCount returns 0 in shop mode, so only owned picks reach this
                            // limit. Example: owned count 2 with two placements shows the notice.
                            if (getItemCount(item.itemno) >= item.count) {
                                Bundle args = NotificationDialog.makeBundle(getString(R.string.l_decorate_room),
                                        getString(R.string.m_arranged_all_item));
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
                            } else {
                                item.itemkind = 1;
                                item.clientseq = ++miliseq;
                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PUT_ROOM_ITEM.value(),
                                        PocketColonyDirector.getInstance().makeStringWithObjValue(item),
                                        PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                                        PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                            }
                        }
                    }
                }
            }

            return result;
        }
    };

    /**
     * Group selection. It rejects positions beyond the mode's tab table. While a coordination is
     * loaded it asks save, rollback or cancel instead. Otherwise it resets both lists and
     * adapters, picks the item type, adapters and selection modes for the tab, and starts the
     * fetches.
     */
    private PagingListView.PagingListViewEventListener groupClicker = new PagingListView.PagingListViewEventListener() {
        @Override
        public boolean onItemSelected(int index, int itemIndex, boolean selected) {
            if (itemIndex < 0) return false;

            boolean result;
            if (inShopMode && itemIndex >= TAB_SHOP.length || !inShopMode && itemIndex >= TAB_OWN.length) {
                return false;
            }
            // Returns false so the selection does not move yet. The dialog reuses
            // REQ_CODE_FASHION_COORD_SAVE_CONFIRM, and its tags are handled in handlePopupButtons,
            // after which saveRoom or onCancelChanges moves to moveToIndex.
            if (delIndex != 0) {
                moveToIndex = itemIndex;

                Bundle b = NotificationVariableDialog.makeBundle("",
                        getString(R.string.m_room_coordination_move));
                String[] buttonnames = {
                        getString(R.string.l_want_to_keep_modification), getString(R.string.l_room_coordination_rollback), getString(R.string.l_cancel)
                };
                String[] buttontags = {
                        "save_exit", "rollback_exit", "cancel"
                };
                b.putStringArray("buttonNames", buttonnames);
                b.putStringArray("buttonTags", buttontags);
                b.putInt("userdata", PC_Variables.REQ_CODE_FASHION_COORD_SAVE_CONFIRM);
                b.putInt("backbuttonIndex", buttontags.length);
                showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, b);
                return false;
            }

            // Lists are set to null before the adapters are notified, and the adapters are then
            // dropped. The next fetch creates new placeholders and a new adapter for this group.
            currentGroupIndex = itemIndex;
            topList = null;
            bottomList = null;
            if (topListAdapter != null) {
                topListAdapter.notifyDataSetChanged();
            }
            if (bottomListAdapter != null) {
                bottomListAdapter.notifyDataSetChanged();
            }
            topListAdapter = null;
            bottomListAdapter = null;
            objectTypeName = null;
            int drawableBaseId = R.drawable.btn_shop_display_02_n;
            // The display icon is the base drawable id plus the position, so the icon drawables
            // must have consecutive ids in position order. Position 3, for example, uses the base
            // id plus 3.
            commonShopList.setDisplayTextIcon(drawableBaseId + itemIndex);
            commonShopList.setDisplayText("");
            commonShopList.getBottomListView().setVisibility(View.VISIBLE);
            commonShopList.showButton(R.id.i_btn_present);
            commonShopList.hideButtonCompletely(R.id.i_btn_delete_coordination);
            boolean isFetchBoth = true;
            isCoordination = false;
            if(itemIndex > 1)
                isFirstGroup = false;
            switch (getCurrentSelectingTab(itemIndex)) {

                // Placement is never fetched from the server. On first entry the native init list
                // is requested, and the ON_ROOM_EDIT_INIT_LIST case builds the list. Later entries
                // build it immediately from initItemList. The early return skips the fetch at the
                // end.
                case TAB_SETTING: {
                    objectTypeName = "placement";
                    currentObjectTypeName = objectTypeName;
                    if (isFirst) {
                        mCanPressGotoShopButton = true;
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_INIT_LIST.value(),"",
                                PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                                PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                    }
                    else {
                        setCurrentGroupIndex();
                    }
                    return true;
                }

                case TAB_WALLFLOOR: {
                    objectTypeName = "wallfloor";
                    // Groups with a top and a bottom list use one-line adapters (argument 1) over
                    // a loading list until data arrives. Groups without a bottom list use two-line
                    // adapters and hide the bottom view.
                    commonShopList.getTopListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getBottomListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_ONLY);
                    commonShopList.getBottomListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_ONLY);
                    break;
                }

                case TAB_TABLECHAIR: {
                    objectTypeName = "tablechair";
                    commonShopList.getTopListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getBottomListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    commonShopList.getBottomListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    break;
                }

                case TAB_BED: {
                    objectTypeName = "sleep"; // for bed
                    commonShopList.getTopListView().setAdapter(new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2),
                            2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    isFetchBoth = false;
                    break;
                }

                case TAB_RUG: {
                    objectTypeName = "rag"; // for rug/carpet
                    commonShopList.getTopListView().setAdapter(new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2),
                            2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    isFetchBoth = false;
                    break;
                }

                case TAB_FRONT: {
                    objectTypeName = "front"; // 正面
                    commonShopList.getTopListView().setAdapter(new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2),
                            2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_ONLY);
                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    // This later call overrides the SINGLE_ONLY set just above, so front allows
                    // selecting one item or none.
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_OR_NONE);
                    isFetchBoth = false;
                    break;
                }

                case TAB_CHEST: {
                    objectTypeName = "case"; // for chest
                    commonShopList.getTopListView().setAdapter(new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2),
                            2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    isFetchBoth = false;
                    break;
                }

                case TAB_PLANTER: {
                    objectTypeName = "planter"; // for plant-base
                    commonShopList.getTopListView().setAdapter(new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2),
                            2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_ONLY);
                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    isFetchBoth = false;
                    break;
                }

                case TAB_PLANT: {
                    objectTypeName = "potplant"; // for plant
                    commonShopList.getTopListView().setAdapter(new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2),
                            2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    isFetchBoth = false;
                    break;
                }

                case TAB_BOARD: {
                    objectTypeName = "interior"; // for interior
                    commonShopList.getTopListView().setAdapter(new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2),
                            2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    isFetchBoth = false;
                    break;
                }

                case TAB_GOODS: {
                    objectTypeName = "goods";
                    commonShopList.getTopListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getBottomListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    commonShopList.getBottomListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    break;
                }

                case TAB_SANITARY: {
                    objectTypeName = "sanitary";
                    commonShopList.getTopListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getBottomListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1,  PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    commonShopList.getBottomListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    break;
                }

                case TAB_KITCHEN: {
                    objectTypeName = "kitchen";
                    commonShopList.getTopListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getBottomListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1,  PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    commonShopList.getBottomListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    break;
                }
                
                case TAB_ELEC: {
                    objectTypeName = "elec";
                    commonShopList.getTopListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getBottomListView().setAdapter(
                            new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(1),
                                    1,  PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    commonShopList.getBottomListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_NO_TOGGLE_SELECTION);
                    break;
                }

                // Coordination hides the present button, shows the delete button and sets
                // isCoordination so getThread and fetchTopList switch to thumbnails.
                case TAB_COORDINATION:
                {
                    objectTypeName = "coordination";
                    commonShopList.getTopListView().setAdapter(new RoomItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2),
                            2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity()));
                    commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_OR_NONE);
                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    commonShopList.showButton(R.id.i_btn_delete_coordination);
                    commonShopList.hideButtonCompletely(R.id.i_btn_present);
                    isFetchBoth = false;
                    isCoordination = true;
                    break;
                }
            }

            // Groups with both lists fetch one top line plus one bottom line. Top-only groups
            // fetch two top lines.
            if (isFetchBoth) {
                fetchTopList(0, 1, PC_Variables.commonShopItemsPerLine);
                fetchBottomList(0);
            } else {
                fetchTopList(0, 2, PC_Variables.commonShopItemsPerLine);
            } // Start fetching
            result = true;
            return result;
        }

		@Override
		public void onPageChanged(int page, int rows, int cols) {

		}
    };

    /**
     * Counts the placements of an item number in itemnoList. Shop mode always returns 0, so shop
     * picks are never limited by owned counts.
     */
    private int getItemCount(int itemno) {
        int cnt = 0;
        if (!inShopMode) {
            for (int i : itemnoList) {
                if (i == itemno) cnt++;
            }
        }
        return cnt;
    }

    /**
     * Membership test used for row highlighting. The boxed argument makes contains compare by
     * value.
     */
    private boolean hasItem(Integer itemno) {
        return itemnoList == null ? false : itemnoList.contains(itemno);
    }

    /**
     * Removes only the first pair with a matching item number. The break is needed because
     * removing from an ArrayList inside a for-each loop throws ConcurrentModificationException on
     * the next step.
     */
    private void removeItemFromShoppingList(RoomItemM.Item item) {
        if (item != null) {
            for (ShopItemPair pair : shoppingList) {
                if (pair.itemData.itemno == item.itemno) {
                    shoppingList.remove(pair);
                    break;
                }
            }
        }
    }

    /**
     * Removes every pair with a matching item number. i is stepped back after each removal so the
     * element shifted into the freed slot is also checked.
     */
    private void removeAllItemFromShoppingList (RoomItemM.Item item) {
        if (item != null) {
            for (int i = 0; i < shoppingList.size(); i++) {
                ShopItemPair pair = shoppingList.get(i);
                if (pair.itemData.itemno == item.itemno) {
                    shoppingList.remove(pair);
                    i--;
                }
            }
        }
    }

    private void removeItemFromList(RoomItemM.Item item) {
        if (item != null) {
            // Integer.valueOf selects remove(Object), so one occurrence of the item number is
            // removed instead of the element at that index. For example, [5, 7, 5] becomes [7, 5]
            // after removing 5.
            itemnoList.remove(Integer.valueOf(item.itemno));
            // Only the placement with the same item number and clientseq is removed from
            // initItemList, and the break avoids a ConcurrentModificationException.
            for (RoomItemM.Item info : initItemList) {
                if (item.itemno == info.itemno && item.clientseq == info.clientseq) {
                    initItemList.remove(info);
                    break;
                }
            }
        }
    }

    private boolean addItemToShoppingList(CommonItemM item, RoomItemM.Item data) {
        return shoppingList.add(new ShopItemPair(item, data));
    }

    /**
     * Does nothing until the native final list has arrived. On success it updates the director's
     * room info and tells the native side that editing is complete. An exit save shows a dialog
     * tagged REQ_CODE_CHECK_NEXT_MODE, whose button leads to doExit. A non-exit save that had a
     * coordination loaded clears it and moves to moveToIndex.
     */
    private void saveRoom(final boolean isExit) {
        if (finalItemList != null) {
            RoomItemThread thread = new RoomItemThread("/rpc/room/item/updateroom");
            // The parameter name is the "items" key and the value is the update model built from
            // the final layout.
            thread.addParam(ITEM_KEYS, RoomItemM.getUpdateModel(finalItemList).items);
            thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
                @Override
                protected void onComplete(final JsonResultModel result, final Object obj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, ""); // Stop Loading
                            if (result.success) {
                                updateRoomInfo();
                                Bundle b;
                                if (isExit)
                                    b = NotificationDialog.makeBundle(
                                            getString(R.string.l_modification_saved),
                                            getString(R.string.m_modification_saved),
                                            1, PC_Variables.REQ_CODE_CHECK_NEXT_MODE);
                                else {
                                    b = NotificationDialog.makeBundle(getString(R.string.l_modification_saved), getString(R.string.m_modification_saved));
                                    if (delIndex != 0) {
                                        delIndex = 0;
                                        commonShopList.getGroupListView().clearSelection(true);
                                        commonShopList.getGroupListView().setItemSelected(moveToIndex, true);
                                        groupClicker.onItemSelected(0, moveToIndex, true);
                                        moveToIndex = 0;
                                    }
                                }
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_ROOM_EDIT_COMPLETE.value(),"",
                                        PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                                        PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                            } else {
                                Bundle b = NotificationDialog.makeBundle("",
                                        ErrorMessageUtil.makeErrorMessage(result));
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                            }
                        }
                    });
                }
            });
            thread.start();
            // The loading indicator is shown after start. The callback hides it on the UI thread
            // through runOnUiThread.
            showLoading(true, getString(R.string.m_saving_room)); // Start loading
        }
    }

    /**
     * Copies the saved layout into the director's room items, keeping only number, type,
     * direction, grid position and lock. It makes the saved layout the new baseline and empties
     * the shopping list. An empty or missing final list leaves everything unchanged.
     */
    private void updateRoomInfo() {
        if (finalItemList != null && finalItemList.size() != 0) {
            ArrayList<RoomM.Item> roomItems = PocketColonyDirector.getInstance().getRoomInfo().items;
            roomItems.clear();
            for (RoomItemM.Item info : finalItemList) {
                RoomM.Item item = new RoomM.Item();
                item.itemno = info.itemno;
                item.itemtype = info.itemtype;
                item.dir = info.dir;
                item.gridx = info.gridx;
                item.gridy = info.gridy;
                item.gridz = info.gridz;
                item.islock = info.islock;
                roomItems.add(item);
            }
            copyInitItemList.clear();
            copyInitItemList.addAll(finalItemList);
            shoppingList.clear();
            finalItemList.clear();
            finalItemList = null;
        }
    }

    /**
     * Shop-mode total: the sum of shopping-list prices, written to the total text. For example,
     * picks of 300 and 500 show "800".
     */
    private void updateShoppingDona() {
        if (inShopMode) {
            if (shoppingList != null) {
                shoppingTotalDona = 0;
                for (ShopItemPair pair : shoppingList) {
                    shoppingTotalDona += pair.shoppingItem.price;
                }
                ((TextView)findViewById(R.id.i_txt_total_dona)).setText(shoppingTotalDona + "");
            }
        }
    }
    @Override
    public boolean onAvatarInterfacePopup(JNIInterface.ALSL_DIALOG_ID dialog_id, int index, Object user_data) {
        return super.onAvatarInterfacePopup(dialog_id, index, user_data);
    }

	@Override
	public boolean handlePopupButtons(View v, int userData, Object userData2) {
        if (userData == 1999) {
			showLoading(false, "");
			loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
			return true;
		}

		if (v.getId() == R.id.i_btn_positive) {
			if (userData == PC_Variables.REQ_CODE_FASHION_COORD_SAVE_CONFIRM) {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_ROOM_FAVORITE.value(), "");
					}
				});

                return true;
			} else if (userData == PC_Variables.REQ_CODE_FASHION_COORD_DELETE_CONFIRM) {
				deleteCoordination();
				return true;
			}
		}

        // The group-change dialog reuses the save-confirm code but sends tags. "save_exit" saves
        // without exiting, and saveRoom then moves to the pending group. "rollback_exit" restores
        // the baseline and moves. "cancel" only closes. All cases still reach super.
        if (userData == PC_Variables.REQ_CODE_FASHION_COORD_SAVE_CONFIRM) {
	        String tag = (String) v.getTag();
            if(!TextUtils.isEmpty(tag)){
	        	if (tag.equals("save_exit")) {
	        		doAction(false); // save and exit
	        	} else if (tag.equals("rollback_exit")) {
	        		onCancelChanges(); // rollback all and exit
	        	}
	        }
        } else if (userData == PC_Variables.REQ_CODE_CHECK_NEXT_MODE) {
			this.doExit();
		}

        return super.handlePopupButtons(v, userData, userData2);
	}

    /**
     * Chooses the endpoint by mode: the shop item list, the coordinate list, or the owned item
     * list. Coordination requests send no category or item type. All requests are paged in
     * descending order. For example, page 2 of 8 items per page sends rowno 16 and rowcnt 8.
     */
    private RoomItemThread getThread(String type, String category, int rowno, int rowcnt) {
        RoomItemThread thread;
        if (inShopMode) { // distinguish by mode
            thread = new RoomItemThread("/rpc/room/shop/itemlist");
        } else {
            if(isCoordination)
            {
                thread = new RoomItemThread("/rpc/room/coordinate/list");
            }
            else
            {
                thread = new RoomItemThread("/rpc/room/item/list");
            }
        }
        if (!isCoordination) {
            thread.addParam("category", category);
            thread.addParam("itemtype", type);
        }
        thread.addParam("rowno", rowno);
        thread.addParam("rowcnt", rowcnt);
        thread.addParam("order", "desc");

        return thread;
    }

    /**
     * Links the shop item that was tapped to the room item the native side reported as inserted
     * for it. Prices come from the first, identity comes from the second.
     */
    private class ShopItemPair {
        public CommonItemM shoppingItem;
        public RoomItemM.Item itemData;

        public ShopItemPair(CommonItemM item, RoomItemM.Item data) {
            shoppingItem = item;
            itemData = data;
        }
    }

    private class ShopItemPairList extends ArrayList<ShopItemPair> {}

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... args) {
        DebugManager.printLog("---------------- onRequestUiAction action = " + actionId + " EditRoom ----------------");
        switch (actionId) {
            case ON_IS_FIXED_ITEM: {
                showNoMoveWarning();
            } return;

            // Replaces initItemList with the reported layout, appends it to the baseline and
            // advances miliseq by its size. It rebuilds itemnoList, one entry per placement. On
            // first owned-mode entry it binds the placement list.
            case ON_ROOM_EDIT_INIT_LIST: {
                showLoading(true, "");
                if (initItemList != null && initItemList.size() > 0) {
                    initItemList.clear();
                }
                itemnoList.clear();
                initItemList = PocketColonyDirector.getInstance().getObjectFromDataJson((String)args[0], ITEM_KEYS, RoomItemM.ItemList.class);
                if (initItemList != null && initItemList.size() > 0) {
                    copyInitItemList.addAll(initItemList);
                    miliseq += initItemList.size();
                    for (RoomItemM.Item item : initItemList) {
                        itemnoList.add(item.itemno);
                    }
                }
                if (isFirst) {
                    if (!inShopMode) {
                        updateTopListData();
                    }
                }
                isVisibleCamera();
            } break;

            // Both the working list and the comparison list take the final layout before saveRoom
            // posts it with the isExit flag remembered by doAction.
            case ON_ROOM_EDIT_FINAL_LIST: {
                finalItemList = PocketColonyDirector.getInstance().getObjectFromDataJson((String)args[0], ITEM_KEYS, RoomItemM.ItemList.class);
                initItemList.clear();
                initItemList.addAll(finalItemList);
                checkItemList.clear();
                checkItemList.addAll(finalItemList);
                saveRoom(isExit);
            } break;

            // The native side refused the change. A notice is shown and highlights are recomputed
            // from itemnoList so the rows match the room again.
            case ON_CANNOT_CHANGE_ITEM: {
                Bundle b = NotificationDialog.makeBundle(getString(R.string.m_title_cannot_change_item),
                        getString(R.string.m_desc_cannot_change_item));
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                refreshList();
            } break;

            case ON_ROOM_EDIT_REMOVE_ITEM: {
                DebugManager.printLog("--------- ON_ROOM_EDIT_REMOVE_ITEM ------------");
                RoomItemM.Item removeItem = PocketColonyDirector.getInstance().getObjectFromDataJson((String)args[0], RoomItemM.Item.class);
                // A report with item number 0 or less is ignored and returns early. A removed shop
                // placement (itemkind 2) also updates the shown total.
                if (removeItem.itemno > 0) {
                    removeItemFromShoppingList(removeItem);
                    removeItemFromList(removeItem);
                    refreshList();
                    if (removeItem.itemkind == 2) {
                       updateShoppingDona();
                    }
                } else return;
            } break;

            // Inserts reported by the native side are paired with the last tapped item. In shop
            // mode this happens only when the report carries a name, and in owned mode for any
            // group except placement. Every insert is recorded in initItemList and itemnoList.
            case ON_ROOM_EDIT_INSERT_ITEM: {
                RoomItemM.Item insertItem = PocketColonyDirector.getInstance().getObjectFromDataJson((String)args[0], RoomItemM.Item.class);
                if (inShopMode) {
                    if (insertItem.itemname != null) {
                        addItemToShoppingList(selectedItem, insertItem);
                    }
                } else {
                    if (currentGroupIndex != TAB_SETTING) {
                        addItemToShoppingList(selectedItem, insertItem);
                    }
                }
                if (inShopMode) updateShoppingDona();
                initItemList.add(insertItem);
                itemnoList.add(insertItem.itemno);
                if (currentGroupIndex != TAB_SETTING) {
                    refreshList();
                }
            } break;

            // The comparison list takes the native layout first, then setEditInventory decides
            // between a no-change notice and a save.
            case ON_ROOM_EDIT_INVENTORY: {
                RoomItemM.ItemList items = PocketColonyDirector.getInstance().getObjectFromDataJson(
                        (String)args[0], ITEM_KEYS, RoomItemM.ItemList.class);
                checkItemList.clear();
                checkItemList.addAll(items);
                setEditInventory();
            } break;

            case ON_ROOM_EDIT_BACK_PRESS: {
                RoomItemM.ItemList items = PocketColonyDirector.getInstance().getObjectFromDataJson(
                        (String)args[0], ITEM_KEYS, RoomItemM.ItemList.class);
                checkItemList.clear();
                checkItemList.addAll(items);
                setBackPressed();
            } break;

            case ON_ROOM_EDIT_WELL_PLACED: {
                Bundle b = NotificationDialog.makeBundle(getString(R.string.l_ready_login),
                        getString(R.string.m_cant_arrangement_here));
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
                refreshList();
            } break;

            // Same binding rule as updateTopListData: a report for a group that is no longer shown
            // returns early, otherwise the top list is bound and isFirst is cleared.
            case ON_TOPLIST_ADAPT_COMPLETE: {
                topListComplete = true;
                // Check against item type to discard old calls (make sure toplist is updated properly)
                DebugManager.printLog(TAG, "currentObjectTypeName : " + currentObjectTypeName);
                DebugManager.printLog(TAG, "objectTypeName : " + objectTypeName);
                DebugManager.printLog(TAG, "isFirst : " + String.valueOf(isFirst));
                DebugManager.printLog(TAG, "inShopMode : " + String.valueOf(inShopMode));
                if (currentObjectTypeName.equals(objectTypeName)) {
                    if (isFirst && !inShopMode) {
                        DebugManager.printLog(TAG, "inShopMode : \u3053\u3053\u306b\u306f\u3044\u3063\u3066\u308b\u3088\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a");
                        setCurrentGroupIndex();
                    } else {
                        if (topListAdapter == null) {
                            topListAdapter = new RoomItemsAdapter(getBaseContext(), topList, topRows, topCols, inShopMode, iconImageManager, getActivity());
                            commonShopList.getTopListView().setAdapter(topListAdapter);
                        }
                    }
                    if (topListAdapter != null) topListAdapter.notifyDataSetChanged();
                    if (isFirst) isFirst = false;
                } else return;
            } break;

            case ON_BOTTOMLIST_ADAPT_COMPLETE: {
                bottomListComplete = true;
                if (currentObjectTypeName.equals(objectTypeName)) {
                    if (bottomListAdapter == null) {
                        bottomListAdapter = new RoomItemsAdapter(getBaseContext(), bottomList, 1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity());
                        commonShopList.getBottomListView().setAdapter(bottomListAdapter);
                    } else {
                        bottomListAdapter.notifyDataSetChanged();
                    }
                } else return;
            } break;

            case ON_DOWNLOAD_WITH_KEY_COMPLETE: {
                // args[1] carries the tag given to nDownloadWithKey. When the bound data is stale,
                // the update methods return false and the case returns early.
                int tag = ((Integer) args[1]).intValue();
                if (tag == TAG_DOWNLOAD_TOPLIST) {
                    if (!updateTopListData()) return;
                } else {
                    if (!updateBottomListData()) return;
                }
            } break;

            case ON_ROOM_COORDI_ADAPT_COMPLETE:
            {
                setCoordination();
            } break;

            default:
                showLoading(false, "");
                break;
        }
        if (topListComplete && bottomListComplete) {
            showLoading(false, "");
        }
        super.onRequestUiAction(actionId, args);
    }

    /**
     * Builds the placement list from initItemList, skipping doors, with every row pre-selected. It
     * uses a plain two-line ShopItemsAdapter with toggle selection, so deselecting a row removes
     * that placement. It does nothing unless the current type is "placement" and something is
     * placed.
     */
    public void setCurrentGroupIndex() {
        if (initItemList == null ||
            initItemList.size() == 0 ||
            !objectTypeName.equals("placement")) {
            return;
        }

        topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
        for (RoomItemM.Item item : initItemList) {
            if (!item.itemtype.equals("door")) {
                ShopItemsAdapter.ShopItemsListVo vo = new ShopItemsAdapter.ShopItemsListVo(
                        PC_ItemFolderPolicy.objectImagePathWithName(item.itemno, item.itemtype), null, item);
                vo.selected = true;
                topList.add(vo);
            }
        }

        commonShopList.getTopListView().setAdapter(
                new ShopItemsAdapter(getBaseContext(), topList, 2, PC_Variables.commonShopItemsPerLine, false, iconImageManager, getActivity()));
        commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_TOGGLE_SELECTION);
        commonShopList.getBottomListView().setVisibility(View.GONE);
        commonShopList.setDisplayText(R.string.m_allocate_or_remove_item);
    }

    /**
     * With no layout change a notice is shown. Otherwise a non-exit save starts through
     * doAction(false).
     */
    public void setEditInventory() {
        if (supportModification() && !hasDataChanged()) {
            Bundle args = NotificationDialog.makeBundle(getTitle(), getString(R.string.m_no_modification));
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);
        }
        else {
            doAction(false);
        }
    }

    /**
     * Checked in order: pending shop picks ask to cancel the purchase, then layout changes ask to
     * save, discard or cancel, and otherwise the screen exits. The variable dialog's back button
     * index is buttontags.length - 1, which is 2. Leaving from shop mode opens GeneralShopActivity
     * with the room flag.
     */
    public void setBackPressed() {

        if (!isShoppingListEmpty()) {
            Bundle b = NotificationDialog.makeBundle(
                    getString(R.string.l_want_to_cancel_purchase),
                    getString(R.string.m_want_to_cancel_purchase),
                    2, PC_Variables.REQ_CODE_CANCEL_AND_CLOSE);
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, b);
        } else if (supportModification() && hasDataChanged()) {
            Bundle b = NotificationVariableDialog.makeBundle(
                    getString(R.string.l_want_to_keep_modification),
                    getString(R.string.m_want_to_keep_modification));
            String[] buttonnames = {
                    getString(R.string.l_save_and_close), getString(R.string.l_dont_save_and_close), getString(R.string.l_cancel)
            };
            String[] buttontags = {
                    "save_exit", "dont_save_exit", "exit"
            };
            b.putStringArray("buttonNames", buttonnames);
            b.putStringArray("buttonTags", buttontags);
            b.putInt("userdata", PC_Variables.REQ_CODE_MODIFY_AND_CLOSE);
            b.putInt("backbuttonIndex", buttontags.length - 1);
            showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, b);
        } else {
            doExit();
            if (inShopMode) {
                PocketColonyDirector.getInstance().setNowShopMode(true);
                Intent intent = new Intent(mActivity, GeneralShopActivity.class);
                boolean isFromRoom = PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM;
                intent.putExtra("ba_from_room", isFromRoom);
                startActivity(intent);
            }
        }
    }


    /**
     * Sizes the title label as a fraction of screen width. On a 1080-wide screen, shop mode gives
     * 398 by 104 and owned mode gives 428 by 87 after truncation.
     */
    public void fitLabel()
    {
        int w = PC_Variables.getDisplayMetrics(mActivity).screenWidth;
        ImageView iv;

        iv = (ImageView)findViewById(R.id.i_img_shop_name);
        iv.setVisibility(View.VISIBLE);

        if(iv != null)
        {
            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
            if(inShopMode)
            {
                lllp.width = (int) (w * 0.369);
                lllp.height = (int) (w * 0.097);
            }
            else
            {
                lllp.width = (int) (w * 0.397);
                lllp.height = (int) (w * 0.081);
            }
            iv.setLayoutParams(lllp);
        }
    }

    @Override
	public void reloadData() {
	}


    /**
     * Uploads the captured image off the UI thread. A null path reaches saveCoordination(String),
     * which then shows the failure notice.
     */
    public class UploadTask extends AsyncTask<byte[], Void, String> {

        @Override
        protected String doInBackground(byte[]... params) {
            String url = PocketColonyDirector.getInstance().getServerUploadPath();
            String path = UploadUtil.sendCoodiRoomImage(url, UploadUtil.CoodiPhotoSuffix.NONE, System.currentTimeMillis(), params[0]);
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            saveCoordination(path);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }


    /**
     * Adds a "NEW" badge to each row view, created once per view and found again by its tag. Shop
     * mode shows the badge for new items. Owned mode hides it and shows remaining over owned, for
     * example count 5 and cntf 2 give "3/5".
     */
    private class RoomItemsAdapter extends ShopItemsAdapter {

        public RoomItemsAdapter(Context context, List list, int scrollDirection, int itemsPerLine, boolean inShopMode,
                                ImageCacheManager imgCacheManager, Activity activity) {
            super(context, list, scrollDirection, itemsPerLine, inShopMode, imgCacheManager, activity);
        }

        @Override
        public View getItemView(int position, View convertedView) {
            convertedView = super.getItemView(position, convertedView);

            CommonItemM item = (CommonItemM) list.get(position).userdata;

            // Adds a "NEW" tag to new items
            // Utilizing the imageview at the end of the frame to be use as "NEW" tag
            FrameLayout i_lay_content = (FrameLayout) convertedView.findViewById(R.id.i_lay_content);
            ImageView newTag = (ImageView) i_lay_content.findViewWithTag("new_tag");
            if (newTag == null) {
                newTag = new ImageView(getContext());
                newTag.setImageResource(R.drawable.img_new_l);
                newTag.setTag("new_tag");
                double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
                // Badge size scales from a 640-wide design: 70 units become 118 pixels on a
                // 1080-wide screen.
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams((int) (x_rate * 70), (int) (x_rate * 70));
                flp.gravity = Gravity.TOP | Gravity.LEFT;
                i_lay_content.addView(newTag, flp);
            }
            if (item != null) {
                if (isShop) {
                    if (item.isNew()) {
                        newTag.setVisibility(View.VISIBLE);
                    } else {
                        newTag.setVisibility(View.GONE);
                    }
                } else {
                    ((TextView)convertedView.findViewById(R.id.i_txt_subtitle)).setText((item.count - item.cntf) + "/" + item.count);
                    newTag.setVisibility(View.GONE);
                }
            } else {
                newTag.setVisibility(View.GONE);
            }
            return convertedView;
        }

        @Override
        public View getItemEmptyView(int position, View convertedView) {
            convertedView = super.getItemEmptyView(position, convertedView);
            // Hide "NEW" tag from empty item
            FrameLayout i_lay_content = (FrameLayout) convertedView.findViewById(R.id.i_lay_content);
            // The badge is expected to be the third child of the content frame, since getItemView
            // appends it after the frame's own views.
            View newTag = i_lay_content.getChildAt(2);
            if (newTag != null) newTag.setVisibility(View.GONE);
            return convertedView;
        }

        /**
         * The placement group clears the subtitle. Elsewhere a selected owned row shows what is
         * left after current placements. For example, count 5, two placed and cntf 1 give "2/5".
         */
        @Override
        public void displayItemSelected(View convertedView, boolean state, int position) {
            super.displayItemSelected(convertedView, state, position);
            CommonItemM item = (CommonItemM) list.get(position).userdata;
            if (getCurrentSelectingTab(currentGroupIndex) == TAB_SETTING) {
                ((TextView)convertedView.findViewById(R.id.i_txt_subtitle)).setText("");
            }
            else {
                if (state && !isShop && item != null) {
                    ((TextView) convertedView.findViewById(R.id.i_txt_subtitle)).setText((item.count - getItemCount(item.itemno) - item.cntf) + "/" + item.count);
                }
            }
        }
    }

    /**
     * The snapshot button is shown only outside shop mode. INVISIBLE keeps its layout space in
     * shop mode.
     */
    public void isVisibleCamera() {
        if(inShopMode == false){
            ((Button)findViewById(R.id.i_btn_snapshot)).setVisibility(View.VISIBLE);
        } else {
            ((Button)findViewById(R.id.i_btn_snapshot)).setVisibility(View.INVISIBLE);
        }
    }
    
    private void refreshList() {
        refreshTopList();
        refreshBottomList();
    }

    /**
     * The toast is built once and reused. It is placed 100 scaled-density pixels below the top and
     * shown for the long duration.
     */
    private void showNoMoveWarning() {
        if (warningToast == null) {
            warningToast = new Toast(getBaseContext());
            warningToast.setView(LayoutInflater.from(getBaseContext()).inflate(R.layout.pop_no_remove_warning, null));
            warningToast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, (int)(100.0f * PC_Variables.displayMetrics.scaledDensity));
            warningToast.setDuration(Toast.LENGTH_LONG);
        }
        warningToast.show();
    }

    /**
     * Recomputes selection from itemnoList, so a row is highlighted while any placement of its
     * item number exists. Empty placeholders stay unselected.
     */
    private void refreshTopList() {
        if (topList != null) {
            for (ShopItemsAdapter.ShopItemsListVo vo : topList) {
                RoomItemM.Item item = (RoomItemM.Item)vo.userdata;
                if (item == null) {
                    vo.selected = false;
                } else {
                    vo.selected = hasItem(item.itemno);
                }
            }
            if (topListAdapter != null) {
                topListAdapter.notifyDataSetChanged();
            }
        }

    }

    private void refreshBottomList() {
        if (bottomList != null) {
            for (ShopItemsAdapter.ShopItemsListVo vo : bottomList) {
                RoomItemM.Item item = (RoomItemM.Item)vo.userdata;
                if (item == null) {
                    vo.selected = false;
                } else {
                    vo.selected = hasItem(item.itemno);
                }
            }
            if (bottomListAdapter != null) bottomListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns false for stale data, so the download-complete case returns early. On the first
     * owned-mode bind it shows the placement list. Otherwise it creates the top adapter once with
     * the last page geometry and notifies it, and isFirst is cleared after the first successful
     * bind.
     */
    private boolean updateTopListData() {
        showLoading(false, "");
        DebugManager.printLog(TAG, "currentObjectTypeName : " + currentObjectTypeName);
        DebugManager.printLog(TAG, "objectTypeName : " + objectTypeName);
        DebugManager.printLog(TAG, "isFirst : " + String.valueOf(isFirst));
        DebugManager.printLog(TAG, "inShopMode : " + String.valueOf(inShopMode));
        // Check against item type to discard old calls (make sure toplist is updated properly)
        if (currentObjectTypeName.equals(objectTypeName)) {
            if (isFirst && !inShopMode) {
                DebugManager.printLog(TAG, "inShopMode : \u3053\u3053\u306b\u306f\u3044\u3063\u3066\u308b\u3088\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a\u304a");
                setCurrentGroupIndex();
            } else {
                if (topListAdapter == null) {
                    topListAdapter = new RoomItemsAdapter(getBaseContext(), topList, topRows, topCols, inShopMode, iconImageManager, getActivity());
                    commonShopList.getTopListView().setAdapter(topListAdapter);
                }
            }
            if (topListAdapter != null) topListAdapter.notifyDataSetChanged();
            if (isFirst) isFirst = false;
        } else return false;
        return true;
    }

    /**
     * Binds the bottom list for the current group: the adapter is created once over bottomList and
     * only notified after that. Stale data returns false.
     */
    private boolean updateBottomListData() {
        showLoading(false, "");

        // Check against item type to discard old calls
        if (!currentObjectTypeName.equals(objectTypeName)) return false;
        if (bottomListAdapter == null) {
            bottomListAdapter = new RoomItemsAdapter(getBaseContext(), bottomList, 1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager, getActivity());
            commonShopList.getBottomListView().setAdapter(bottomListAdapter);
        } else {
            bottomListAdapter.notifyDataSetChanged();
        }

        return true;
    }

    /**
     * Gives every coordination item a new clientseq so its placements stay distinct from existing
     * ones, sends the set to the native room and hides loading.
     */
    public void setCoordination() {
        for (RoomItemM.Item item : coordinationModel.items) {
            item.clientseq = ++miliseq;
        }
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDINATION_ITEMS.value(),
                PocketColonyDirector.getInstance().makeStringWithObjValue(coordinationModel));
        showLoading(false, ""); // Stop Loading
    }

    /**
     * Uploads the image within the call itself, on the calling thread, then registers the
     * coordination with the current layout as in saveCoordination(String). A null upload path
     * shows the failure notice instead.
     */
    public void saveCoordination(byte[] bytes) {
        String url = PocketColonyDirector.getInstance().getServerUploadPath();
        String path = UploadUtil.sendCoodiRoomImage(url, UploadUtil.CoodiPhotoSuffix.NONE, System.currentTimeMillis(), bytes);
        if (path == null) {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                    getString(R.string.l_item_coord_fail_save_title), getString(R.string.m_item_coord_save_fail)));
        } else {
            RoomItemM.UpdateModel um = RoomItemM.getUpdateModel(initItemList);
            RoomItemThread thread = new RoomItemThread("/rpc/room/coordinate/add");
            thread.addParam("photopath", path);
            thread.addParam("thumbpath", "");
            thread.addParam("items", um.items);
            thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
                @Override
                protected void onComplete(final JsonResultModel result, Object obj) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoading(false, ""); // Stop Loading
                            if (result.isSuccess()) {
                                coordBookInfo.coordicnt++;

                                if(coordiList != null)
                                    coordiList = null;

                                if(!isCoordination)
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                        getString(R.string.l_item_coord_save_success_title), getString(R.string.m_item_coord_save_success)));

                                else
                                    groupClicker.onItemSelected(0, currentGroupIndex, true);
                            } else {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
                                        ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    });
                }
            });
            thread.start();
            showLoading(true, ""); // Start loading
        }
    }

    /**
     * Fetches the coordination book limits into coordBookInfo, which onClickSnapShop and the add
     * and delete callbacks read.
     */
    public void countOfCoordBook() {
        RoomItemThread thread = new RoomItemThread("/rpc/room/coordinate/info");
        thread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        coordBookInfo = (RoomItemM.CoordiInfo) result.getResultData();
                        showLoading(false, ""); // Stop Loading
                    }
                });
            }
        });
        showLoading(true, ""); // Start loading
        thread.start();
    }

    /**
     * Registers an uploaded snapshot together with the current initItemList layout. On success it
     * raises the book count and drops coordiList. If the coordination group is open it reselects
     * that group to reload thumbnails, otherwise it shows a success notice.
     */
    public void saveCoordination(String path) {
        if (path == null) {
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                    getString(R.string.l_item_coord_fail_save_title), getString(R.string.m_item_coord_save_fail)));
        } else {
            RoomItemM.UpdateModel um = RoomItemM.getUpdateModel(initItemList);
            RoomItemThread thread = new RoomItemThread("/rpc/room/coordinate/add");
            thread.addParam("photopath", path);
            thread.addParam("thumbpath", "");
            thread.addParam("items", um.items);
            thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
                @Override
                protected void onComplete(final JsonResultModel result, Object obj) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showLoading(false, ""); // Stop Loading
                            if (result.isSuccess()) {
                                coordBookInfo.coordicnt++;

                                if(coordiList != null)
                                    coordiList = null;

                                if(!isCoordination)
                                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(
                                        getString(R.string.l_item_coord_save_success_title), getString(R.string.m_item_coord_save_success)));

                                else
                                    groupClicker.onItemSelected(0, currentGroupIndex, true);
                            } else {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
                                        ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    });
                }
            });
            thread.start();
            showLoading(true, ""); // Start loading
        }
    }

    /**
     * Deletes the loaded coordination (delIndex) and does nothing when none is loaded. On success
     * it clears delIndex first, so the guard in groupClicker allows reloading the current group,
     * and then lowers the book count.
     */
    public void deleteCoordination()
    {
        if(delIndex != 0)
        {
            RoomItemThread thread = new RoomItemThread("/rpc/room/coordinate/delete");
            thread.addParam("coordseq", delIndex);
            thread.setCompleteListener(new PocketColonyCompleteListener() {
                @Override
                public void onCompleteAction(final JsonResultModel result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, ""); // Stop Loading
                            if(result.success)
                            {
                                coordiList = null;
                                delIndex = 0;
                                groupClicker.onItemSelected(0, currentGroupIndex, true);
                                coordBookInfo.coordicnt--;
                            }
                            else
                            {
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                        NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            }
                        }
                    });
                }
            });
            showLoading(true, ""); // Start loading
            thread.start();
        }
    }


    /**
     * Fetches one coordination's items and asks the native side to start adapting them. Loading
     * stays visible until the native side reports ON_ROOM_COORDI_ADAPT_COMPLETE, which calls
     * setCoordination.
     */
    public void getCoordination(int coordseq)
    {
        DebugManager.printLog("debug05", "8888 coordseq : " + coordseq);
        RoomItemThread thread = new RoomItemThread("/rpc/room/coordinate/detail");
        thread.addParam("coordseq", coordseq);
        thread.setCompleteListener(new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(final JsonResultModel result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 서버로부터 요청한 쿼리 결과를 반환 받는다.
                        if (result.success) {
                            coordinationModel = (RoomItemM) result.getResultData();
                            DebugManager.printLog("debug05", "8888 coordinationModel.validyn : " + coordinationModel.validyn);

                            // Items
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDI_ADAPT_START.value(),
                                    PocketColonyDirector.getInstance().makeStringWithArrayValue(coordinationModel.items, ITEM_KEYS));
                        }
                        else
                        {
                            showLoading(false, ""); // Stop loading
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                                    NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        }
                    }
                });
            }
        });
        showLoading(true, ""); // Start loading
        thread.start();
    }
}

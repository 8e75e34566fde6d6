/*
 * Runs the seed screen of the shop UI. A strip of group icons picks a category, and a paged grid
 * shows that category's plant items, loaded from the server one page at a time. In inventory mode,
 * selecting a seed and acting sends a plant request to the native layer through JNIInterface. In
 * shop mode, toggling seeds fills shoppingList and a running price total. initList selects group
 * 0, and groupClicker then clears topList and calls fetchTopList. Its worker thread fills topList
 * on the UI thread and sends SET_TOPLIST_ADAPT_START; the later ON_TOPLIST_ADAPT_COMPLETE action,
 * handled in onRequestUiAction, binds or refreshes the grid adapter.
 */
package jp.elbeza.minime.activity.avatar;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.CommonItemsAdapter;
import jp.elbeza.minime.activity.adapter.ShopGroupAdapter;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.roomitem.RoomItemM;
import jp.elbeza.minime.service.roomitem.RoomItemThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.CommonShopList;
import jp.elbeza.minime.view.PagingListView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 씨앗 관리 UI담당 Controller
 * 
 */
public class PlantUIHandler extends AbstractShopUIHandler {
    /**
     * Sent as the "itemtype" parameter by both getThread and getThreadWithShop, so both request
     * kinds ask only for plant items.
     */
    private final String ITEMTYPE_PLANT = "plant";

    /**
     * 현재 선택된 그룹 Index
     */
    private int currentGroupIndex;
    
    /** gridview에서 현재 focus된 index */
    private int currentTopListIndex;
    
    private int tempCurrentGroupIndex;

    /**
     * 씨앗 Grid에 바인딩되게 되는 데이터
     */
    private List<ShopItemsAdapter.ShopItemsListVo> topList;

    /**
     * TOP List에 있는 Adapter
     */
    private CommonItemsAdapter topListAdapter;

    /**
     * 구매목록
     */
    private CommonItemM.CommonItemList shoppingList;

    /** 샵 진입, 탈출 애니메이션을 보기 위해(그룹 상태를 초기화 하기 위해 --> ui 반영을 위해) 리스너 */
    private CommonShopList.ShopListAnimateListener mShopListEventListener;

    /**
     * Constructor
     */
    public PlantUIHandler() {
        
        // Listener for the seed grid: it records the focused item, shows its name and, in shop
        // mode, keeps shoppingList and shoppingTotalDona in step with the selection.
        topListClicker = new PagingListView.PagingListViewEventListener() {
            @Override
            public boolean onItemSelected(int group, int pos, boolean fromClick) {
                boolean processed = false;

                // topList is null between a group change and the first fetched page, so selections
                // in that window are rejected.
                if (pos < 0 || topList == null || pos >= topList.size())
                    return false;
                
                // userdata is the RoomItemM.Item stored by setData in fetchTopList; placeholder
                // slots whose page has not been loaded yet carry none and are ignored.
                RoomItemM.Item data = (RoomItemM.Item) topList.get(pos).userdata;
                if (null == data)
                    return false;

                /**
                 * 1. 현재 Grid를 통해 현 선택된 Index 저장
                 */
                currentTopListIndex = pos;

                /**
                 * 2. 선택된 아이템 이름 표시
                 */
                commonShopList.setDisplayText(data.itemname);

                /**
                 * 3. 샵모드인 경우 가격표시, 구매목록 및 Buy버튼 처리
                 */
                if (inShopMode) {
                    // The present button starts at alpha 120 in onChaningToShopMode and becomes
                    // fully opaque once any item is touched.
                    commonShopList.setAlphaButton(R.id.i_btn_present, 255);
                    // A true fromClick adds the item and its price, and false removes it; for
                    // example, selecting seeds priced 100 and 50 gives 150, and toggling off the
                    // 50 one gives 100.
                    if (fromClick == true) {
                        shoppingList.add(data);
                        shoppingTotalDona += data.price;
                    } else {

                        removeShoppingList(shoppingList, data);
                        shoppingTotalDona -= data.price;
                    }
                    TextView priceText = (TextView) findViewById(R.id.i_txt_total_dona);
                    priceText.setText("" + shoppingTotalDona);
                }

                processed = true;
                return processed;
            }

            @Override
            public void onPageChanged(int page, int hCount, int vCount) {
                // Asks for the new page; fetchTopList returns at once if every slot of that page
                // is already loaded.
                fetchTopList(page, currentGroupIndex);
            }
        };

        // Listener for the group strip; switching groups throws away the loaded items and starts a
        // fresh fetch for the new category.
        groupClicker = new PagingListView.PagingListViewEventListener() {
            @Override
            public boolean onItemSelected(int group, int pos, boolean fromClick) {
                boolean processed = false;

                // Reselecting the current group does nothing, so callers that need a reload
                // (initList, the shop-list onChange) first set currentGroupIndex to -1.
                if (pos >= 0 && currentGroupIndex != pos) {
                    currentGroupIndex = pos;

                    // With topList null, fetchTopList skips its cache check and later rebuilds the
                    // list sized to the new group's total.
                    topList = null;

                    // With the adapter cleared, ON_TOPLIST_ADAPT_COMPLETE creates a new adapter
                    // for the new list instead of only notifying the old one.
                    topListAdapter = null;

                    // current Index 초기화 시킨다.
                    currentTopListIndex = -1;

                    // 그룹 아이콘 표시 (그룹 아이콘 drawable id + 그룹 index)
                    int iconResId = R.drawable.ico_shop_seed01 + pos;
                    // The icon id is an offset from ico_shop_seed01, so group 1 uses
                    // ico_shop_seed01 + 1; the seed icons must therefore have consecutive resource
                    // ids.
                    commonShopList.setDisplayTextIcon(iconResId);

                    commonShopList.setDisplayText("");
                    // A loading list is shown until the real adapter is set after the fetch
                    // completes.
                    commonShopList.getTopListView().setAdapter(
                            new CommonItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2), 2, PC_Variables.commonShopItemsPerLine,
                                    inShopMode, iconImageManager));
                    // A new group always starts again from page 0.
                    fetchTopList(0, currentGroupIndex);
                    processed = true;
                }

                return processed;
            }

            // Paging the group strip needs no action.
            @Override
            public void onPageChanged(int page, int hCount, int vCount) {

            }
        };
    }

    /**
     * init List
     */
    protected void initList() {
        // The adapter and listeners are installed before the first selection, so that selecting
        // group 0 both highlights it and triggers its fetch.
        setGroupList();
        commonShopList.getGroupListView().setListener(groupClicker);
        commonShopList.getGroupListView().setItemSelected(0, true);
        commonShopList.getTopListView().setListener(topListClicker);

        // Resetting to -1 makes the following selection of group 0 pass the change check in
        // groupClicker.
        currentGroupIndex = -1;
        groupClicker.onItemSelected(0, 0, true);
    }

    /**
     * Layout Resource ID 설정
     */
    protected int getLayoutId() {
        return R.layout.scr_aui_seed;
    }

    @Override
    protected boolean needToCheckPresentable() {
        return true;
    }

    @Override
    protected boolean supportModification() {
        return false;
    }
    
    /**
     * 상점 지원, 지원 안함 설정
     */
    @Override
    protected boolean supportShopMode() {
        return true;
    }

    /**
     * 상점 인벤토리 체크 필요 여부 설정
     * 
     * @return true - 필요, false - 불필요
     */
    @Override
    protected boolean needToCheckShopInventory() {
        return false;
    }

    /**
     * 구매 혹은 선물시 구매아이템 타입 리턴 (식물 아이템)
     */
    @Override
    protected PC_Variables.ITEM_TYPE getBuyItemType() {
        return PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT;
    }

    /**
     * True when nothing is queued for purchase.
     */
    @Override
    protected boolean isShoppingListEmpty() {
        return !(shoppingList.size() > 0);
    }

    @Override
    protected CommonItemM.CommonItemList getPurchaseList() {
        // Returns null rather than an empty list when nothing is queued.
        if (shoppingList.size() > 0) {
            return shoppingList;
        }
        return null;
    }

    @Override
    protected boolean hasDataChanged() {
        return false;
    }

    @Override
    protected void doExit() {
        // Tells the native layer the plant screen is closing, with an empty payload, before
        // leaving.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_CLOSE.value(), "");
        goBackScreen();
    }

    @Override
    protected void onChaningToShopMode() {
        // The base class switches mode first; the lines below then adjust only this screen's
        // buttons, label and grid.
        super.onChaningToShopMode();

        // Set Action Button To Present
        commonShopList.setActionMode(1);
        // The action button shows the buy art, and the present button is shown dimmed until a grid
        // selection raises its alpha.
        commonShopList.setActionButtonBackground(R.drawable.btn_buy_x);
        commonShopList.showButton(R.id.i_btn_present);
        commonShopList.setAlphaButton(R.id.i_btn_present, 120);

        // Change On/Off(inventory) Image Resource
        ImageView onOffImage = (ImageView) findViewById(R.id.i_img_shop_name);
        onOffImage.setBackgroundResource(R.drawable.lbl_seed);

        commonShopList.hideButton(R.id.i_btn_shop);

        // Multiple toggle selection lets several seeds be queued; topListClicker adds or removes
        // each one as it is toggled.
        commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.MULTIPLE_TOGGLE_SELECTION);

        // Layout and label are refitted after the label image changes, because fitLabel picks its
        // size from inShopMode.
        fitLayout();
        fitLabel();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.l_miniplant);
    }

    @Override
    protected void onChaningToNormalMode() {
        super.onChaningToNormalMode();

        // Set Action Button To Use
        commonShopList.setActionMode(3);
        commonShopList.setActionButtonBackground(R.drawable.btn_ueru_x);
        commonShopList.hideButton(R.id.i_btn_present);

        // Change On/Off(inventory) Image Resource
        ImageView onOffImage = (ImageView) findViewById(R.id.i_img_shop_name);
        onOffImage.setBackgroundResource(R.drawable.lbl_inventory_seed);
        commonShopList.showButton(R.id.i_btn_shop);

        // Inventory mode allows one selection because doAction works only on the single
        // currentTopListIndex.
        commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_ONLY);

        fitLayout();
        fitLabel();
    }

    @Override
    protected void clearShoppingList() {
        shoppingList.clear();
    }

    @Override
    protected CommonShopList.ShopListAnimateListener getShopListEventListener() {
        // Created once on first request and then reused.
        if (null == mShopListEventListener) {
            mShopListEventListener = new CommonShopList.ShopListAnimateListener() {
                @Override
                public void onChange() {
                    // Reloads the current group for the new mode: the -1 reset lets groupClicker
                    // accept the same index. For example, oldIndex 1 sets currentGroupIndex back
                    // to 1 and fetches page 0 from the endpoint chosen by inShopMode.
                    int oldIndex = currentGroupIndex;
                    
                    currentGroupIndex = -1;
                    groupClicker.onItemSelected(0, oldIndex, true);
                    // Re-highlights the group, since onItemSelected called directly does not
                    // update the strip's selection.
                    commonShopList.getGroupListView().setItemSelected(currentGroupIndex, true);
                }
            };
        }
        return mShopListEventListener;
    }

    @Override
    protected void doAction(boolean isPresent) {
        // Stops when no seed is focused, including the -1 set after a group change.
        if (!(currentTopListIndex >= 0 && currentTopListIndex < topList.size()))
            return;

        DebugManager.printLog("----------- PlantUIHandler doAction ----------");

        // Continues only when dispEmptyActionPoint returns true for the plant-seed action.
        if (dispEmptyActionPoint(RoomUIHandler.ACTION_TYPES.ACTION_PLANT_SEED)) {

            // The director is marked busy before the plant request goes to the native layer.
            PocketColonyDirector.getInstance().setIsNowBusy(true);
            
            RoomItemM.Item selItem = (RoomItemM.Item) topList.get(currentTopListIndex).userdata;
            // The payload is built by hand; for itemno 12 and itemtype "plant" it reads
            // {"data":{"itemno":12,"itemtype":"plant"}}.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_SEED.value(), "{\"data\":{\"itemno\":" + selItem.itemno + ",\"itemtype\":\"" + selItem.itemtype + "\"}}");
        }
    }

    @Override
    protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> listAfterBuy) {
        // After a purchase, the event is logged and the grid's selection is cleared.
        FlurryAgent.logEvent(getString(R.string.f_buy_petitplant));

        if (topListAdapter != null) {
            topListAdapter.clearSelection(true);
        }
    }

    @Override
    protected void onCancelShopMode() {

    }

    @Override
    protected void applyGiftListToOwnedList(ArrayList<CommonItemM> listAfterGift) {
        // After a gift, the event is logged and the grid's selection is cleared, the same as after
        // a purchase.
        FlurryAgent.logEvent(getString(R.string.f_buy_petitplant_present));

        if (topListAdapter != null) {
            topListAdapter.clearSelection(true);
        }
    }

    @Override
    protected void onCancelChanges() {

    }

    @Override
    public void reloadData() {

    }

    /**
     * @param fgState
     */
    public void initScreen(Bundle fgState) {
        // Loading stays visible until ON_TOPLIST_ADAPT_COMPLETE, the default UI action, or the
        // fetch error handler hides it.
        showLoading(true, "");

        // Layer Action Listener 등록
        this.registerLayerActionListener();

        // shoppingList is created before the base class takes over, so that later selection and
        // mode callbacks find it.
        shoppingList = new CommonItemM.CommonItemList();

        super.initScreen(fgState);
    }

    /**
     * The layer action listener is registered again on every resume, as in initScreen.
     */
    public void onResume() {
        // Layer Action Listener 등록
        this.registerLayerActionListener();

        super.onResume();
    }

    /**
     * 그룹 리스트 구성
     */
    protected void setGroupList() {
        ArrayList<ShopGroupAdapter.GroupIconListVo> groupList = new ArrayList<ShopGroupAdapter.GroupIconListVo>();

        // Only indexes 0 and 1 are real groups; fetchTopList and the thread builders map them to
        // categories "F" and "R".
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_seed01_off, R.drawable.btn_shop_seed01_on));

        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_seed02_off, R.drawable.btn_shop_seed02_on));

        // 빈 그룹
        groupList.add(null);
        groupList.add(null);
        groupList.add(null);
        groupList.add(null);
        groupList.add(null);

        ShopGroupAdapter adapter = new ShopGroupAdapter(mActivity, groupList, 1, PC_Variables.commonShopGroupItems);
        commonShopList.getGroupListView().setAdapter(adapter);
    }

    /** 그룹 click에 대한 listener */
    private PagingListView.PagingListViewEventListener groupClicker;

    /** 씨앗 click에 대한 listener */
    private PagingListView.PagingListViewEventListener topListClicker;

    /**
     * UI Action 요청 처리
     */
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... argv) {
        // Every action except EXIT_PLANT_UI also reaches super.onRequestUiAction after the switch.
        switch (action) {
            case EXIT_PLANT_UI:
                // SubScene정리
                goBackScreen();
                return;
            case ON_PLANT_SEED_NOT_POT: {
                // argv[0] carries a JSON string. If boolVal is true, the screen closes; if false,
                // a dialog asks the user to pick a pot. A JSONException is only printed.
                JSONObject obj = PocketColonyDirector.getInstance().getJSONObjectFromDataJson((String) argv[0]);

                try {
                    boolean isPlant = obj.getBoolean("boolVal");

                    if (isPlant) {
                        goBackScreen();
                    } else {
                        // 화분을 선택해라는 팝업창 출력.
                        Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_plant_seed), getString(R.string.m_plant_select_plant_pot));
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
                break;
            case ON_TOPLIST_ADAPT_COMPLETE:
                // The first page after a group change binds a new adapter; later pages only notify
                // the existing one.
                if (null == topListAdapter) {
                    topListAdapter = new CommonItemsAdapter(getBaseContext(), topList, 2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager);
                    commonShopList.getTopListView().setAdapter(topListAdapter);
                } else {
                    topListAdapter.notifyDataSetChanged();
                }
                showLoading(false, "");
                break;
            case ON_PLANT_CLOSE:
                doExit();
                break;
            default:
                // Any other action hides the loading indicator before it is passed on to super.
                showLoading(false, "");
                break;
        }

        super.onRequestUiAction(action, argv);
    }

    /**
     * 구매목록에서 아이템 삭제하려면
     * 
     * @param list
     * @param data
     */
    private void removeShoppingList(CommonItemM.CommonItemList list, RoomItemM.Item data) {
        // Removes only the first entry with the same itemno and itemtype, so duplicate entries
        // remain.
        CommonItemM cm;
        for (int i = 0; i < list.size(); i++) {
            cm = list.get(i);

            if (cm.itemno == data.itemno && cm.itemtype.equals(data.itemtype)) {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * TOP List구성을 위한 아이템 리스트 fetch
     * 
     * @param currentPage
     * @param groupIndex
     */
    private void fetchTopList(int currentPage, int groupIndex) {
        // 현재 위치한 곳이 미리 fetch된 데이터인지 체크하여
        if (topList != null) {
            // One page holds two rows of commonShopItemsPerLine items. With 5 per line, page 2
            // covers slots 20 to 29, and a fetch is needed only if one of those slots, within the
            // list size, is still unloaded.
            int positionOfList = currentPage * (2 * PC_Variables.commonShopItemsPerLine);
            boolean needToFetch = false;
            // 표시 필요한 정도까지만 ....
            for (int i = positionOfList, max = i + (2 * PC_Variables.commonShopItemsPerLine); i < max; i++) {
                if (i < topList.size()) {
                    if (topList.get(i).loaded == false) {
                        needToFetch = true;
                        break;
                    }
                }
            }

            if (!needToFetch)
                return;
        }
        mCanPressGotoShopButton = true;
        showLoading(true, "");

        RoomItemThread thread;
        // Shop mode lists items for sale, while inventory mode lists the user's own items.
        if (inShopMode) {
            thread = getThreadWithShop(currentPage, groupIndex);
        } else {
            thread = getThread(currentPage, groupIndex);
        }

        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                // Both outcomes are handled on the UI thread, because they touch topList and the
                // views.
                if (result.isSuccess()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            RoomItemM userItemModel = (RoomItemM) obj;

                            String currentCategory = "";
                            // The group index is mapped to a category, and replies for another
                            // category are dropped. For example, an "F" reply that arrives after
                            // switching to group 1 ("R") is ignored; an index of -1 gives "" and
                            // matches nothing.
                            if (currentGroupIndex == 0) {
                                currentCategory = "F";
                            } else if (currentGroupIndex == 1) {
                                currentCategory = "R";
                            }

                            if (userItemModel.category.equalsIgnoreCase(currentCategory)) {
                                if (topList == null) {
                                    // One placeholder is created per item in the reported total,
                                    // so pages can be filled in any order.
                                    topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();

                                    for (int i = 0; i < userItemModel.total; i++) {
                                        topList.add(new ShopItemsAdapter.ShopItemsListVo());
                                    }
                                }

                                // Writing starts at the page's first slot, using the same offset
                                // that was sent as rowno.
                                int listIdx = currentPage * 2 * PC_Variables.commonShopItemsPerLine;

                                for (RoomItemM.Item item : userItemModel.items) {
                                    item.btype = "R";
                                    ShopItemsAdapter.ShopItemsListVo dataVo = topList.get(listIdx);
                                    dataVo.setData(PC_ItemFolderPolicy.objectImagePathWithName(item.itemno, item.itemtype), null, item);
                                     
                                    if (inShopMode) {
                                        // 상점 진입(구매 가능한 리스트)
                                        dataVo.subtitle = "" + item.price;
                                        // The toggle state is restored from shoppingList, so seeds
                                        // queued earlier stay selected when their page is rebuilt.
                                        dataVo.selected = isContain(shoppingList, item);
                                    } else {
                                        // 일반 진입(인벤리스트)
                                        dataVo.subtitle = item.count + "/" + item.count;
                                    }

                                    // Stops at the reported total, so items past the placeholders
                                    // are not written.
                                    if (++listIdx >= userItemModel.total)
                                        break;
                                }

                                // Adapter Start --> onAdaptComplete..
                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TOPLIST_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(userItemModel));
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String errMsg = ErrorMessageUtil.makeErrorMessage(result);
                            // The dialog identity 1999 is matched in handlePopupButtons, which
                            // sends the user to their own room.
                            Bundle bundle = NotificationDialog.makeBundle("", errMsg, 1, 1999);

                            // 서버에서 메시지를 받아서 처리하도록 표시.
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
                            
                            showLoading(false, "");
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * 에러 팝업의 버튼이 눌리면 내 방으로 이동한다.
     */
    @Override
    public boolean handlePopupButtons(View view, int identity, Object obj) {
        // Matches the error dialog raised by fetchTopList: hides loading and loads the user's own
        // room with their mid and nickname.
        if (identity == 1999) {
            showLoading(false, "");
            loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
            return true;
        }
        // 처리하지 않을 때는 super를 호출
        return super.handlePopupButtons(view, identity, obj);
    }

    /**
     * Shopping List에 아이템 존재 여부 체크하여 Boolean값 리턴
     * 
     * @param list
     * @param selData
     */
    private boolean isContain(CommonItemM.CommonItemList list, RoomItemM.Item selData) {
        // Uses the same itemno and itemtype key as removeShoppingList.
        for (CommonItemM cm : list) {
            if (cm.itemno == selData.itemno && cm.itemtype.equals(selData.itemtype))
                return true;
        }

        return false;
    }

    /**
     * Top List 데이터 구성을 위한 RoomItemThread 구성
     * 
     * @param page
     * @param group
     */
    private RoomItemThread getThread(int page, int group) {
        // Builds the inventory request. Group 1 maps to "R" and any other group to "F". rowno is
        // the page's first slot, so page 1 with 5 per line asks from row 10, always for up to 40
        // rows.
        RoomItemThread thread = new RoomItemThread("/rpc/room/item/list");

        if (group == 1) {
            thread.addParam("category", "R");
        } else {
            thread.addParam("category", "F");
        }

        thread.addParam("itemtype", ITEMTYPE_PLANT);
        thread.addParam("order", "desc");
        thread.addParam("rowcnt", 40);
        thread.addParam("rowno", page * 2 * PC_Variables.commonShopItemsPerLine);

        return thread;
    }

    /**
     * 상점 Flag에 의한 RoomItemThread구성
     * 
     * @param page
     * @param group
     */
    private RoomItemThread getThreadWithShop(int page, int group) {
        // The same parameters as getThread, sent to the shop item list endpoint.
        RoomItemThread thread = new RoomItemThread("/rpc/room/shop/itemlist");

        if (group == 1) {
            thread.addParam("category", "R");
        } else {
            thread.addParam("category", "F");
        }

        thread.addParam("itemtype", ITEMTYPE_PLANT);
        thread.addParam("order", "desc");
        thread.addParam("rowcnt", 40);
        thread.addParam("rowno", page * 2 * PC_Variables.commonShopItemsPerLine);

        return thread;
    }

    /**
     * 화면 크기에서 Label도 적당한 사이즈로 조정
     */
    public void fitLabel() {

        // The label is sized as a fraction of the screen width. On a 720-wide screen, shop mode
        // gives 261x67 and inventory mode gives 198x58 after the int casts.
        int DISPLAY_WIDTH = PC_Variables.getDisplayMetrics(mActivity).screenWidth;

        ImageView label = (ImageView) findViewById(R.id.i_img_shop_name);

        if (label != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) label.getLayoutParams();

            if (inShopMode) {
                params.width = (int) (DISPLAY_WIDTH * 0.3625);
                params.height = (int) (DISPLAY_WIDTH * 0.094);
            } else {
                params.width = (int) (DISPLAY_WIDTH * 0.275);
                params.height = (int) (DISPLAY_WIDTH * 0.081);
            }

            label.setLayoutParams(params);
        }

        label.setVisibility(View.VISIBLE);
    }
}

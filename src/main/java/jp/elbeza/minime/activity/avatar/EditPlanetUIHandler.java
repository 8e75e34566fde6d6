/*
 * Drives the planet decoration screen. A strip of groups picks a category, and each category loads
 * paged item lists from the server into a top list and an optional bottom list. Taps on those
 * items update three maps and push each change to the native renderer through JNIInterface.set.
 * curAppliedPlanetList holds the file name ("itemno_itemtype") currently shown for each item type,
 * originPlanetList keeps the layout as it was when the screen opened, and shoppingList holds one
 * picked item per list type for buying or gifting. Fetches run on PlanetThread and post back
 * through runOnUiThread, but adapters are only attached once the native side reports
 * ON_TOPLIST/ON_BOTTOMLIST_ADAPT_COMPLETE through onRequestUiAction. Saving sends
 * curAppliedPlanetList to the server, while cancel, rollback and the purchase callbacks redraw the
 * planet from the saved planetsetlist.
 */
package jp.elbeza.minime.activity.avatar;

import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_BOTTOMLIST_ADAPT_START;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_ITEM;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_PLANET_TREE_INFO;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_REMOVE_ITEM;
import static jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID.SET_TOPLIST_ADAPT_START;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.PC_Variables.ITEM_TYPE;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.CommonItemsAdapter;
import jp.elbeza.minime.activity.adapter.ShopGroupAdapter;
import jp.elbeza.minime.activity.adapter.ShopGroupAdapter.GroupIconListVo;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter.ShopItemsListVo;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.util.CommonUtil;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.common.CommonItemM.CommonItemList;
import jp.elbeza.minime.service.common.ItemM;
import jp.elbeza.minime.service.planet.PlanetM;
import jp.elbeza.minime.service.planet.PlanetM.PlanetItem;
import jp.elbeza.minime.service.planet.PlanetM.TargetPlanetInfo;
import jp.elbeza.minime.service.planet.PlanetThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.view.CommonShopList;
import jp.elbeza.minime.view.CommonShopList.ShopListAnimateListener;
import jp.elbeza.minime.view.PagingListView;
import jp.elbeza.minime.view.PagingListView.SelectionMode;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALSL_ACTION_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Shop handler for planet items: it edits the owned layout in normal mode and previews priced
 * items in shop mode, with the same listeners serving both modes and branching on inShopMode.
 */
public class EditPlanetUIHandler extends AbstractShopUIHandler {

    public static final double FONT_RATE = 0.039;

    /* ----------------------------------------------------------------------- */

    private PagingListView.PagingListViewEventListener topListClicker = new PagingListView.PagingListViewEventListener() {

        // Paging asks fetchTopItemList for the new page, which returns without a request when
        // every row in that page window is already loaded.
        @Override
        public void onPageChanged(int page, int rows, int cols) {
            fetchTopItemList(topListTypeName, page, rows, cols);
        }

        @Override
        public boolean onItemSelected(int page, int index, boolean onMode) {
            // Rejects taps outside the current list, including taps made before the first fetch
            // has built topList.
            if (index < 0 || (topList == null) || (index >= topList.size())) {
                return false;
            }

            // The item was attached to the row by vo.setData in fetchTopItemList; when no item is
            // attached, the tap is refused below.
            ItemM.Item item = (ItemM.Item) topList.get(index).userdata;

            if (item == null) {
                return false;
            }

            // Group 1 is the tree group. Changing the tree is blocked while fruit remains, but
            // tapping the current tree is allowed. Example: treeitemno 5 and foodcnt 2, tapping
            // item 7 shows the harvest notice and returns false, while tapping item 5 goes on.
            if (currentGroupIndex == 1) {
                PlanetM.TreeInfo treeVo = myPlanetInfo.targetPlanetInfo.treeinfo;
                if (item.itemno != treeVo.treeitemno && treeVo.foodcnt > 0) {
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_decorate_planet), getString(R.string.m_garden_harvest_notice_1)));
                    return false;
                }
            } else if (currentGroupIndex == 6) {
                if (onMode) {
                    // Replaces whatever file was applied for this item type with the tapped one,
                    // so each type holds at most one entry.
                    curAppliedPlanetList.remove(item.itemtype);
                    curAppliedPlanetList.put(item.itemtype, item.buildFileName());
                    addToShoppingList(item, topListTypeName);
                    // set planet item
                    JNIInterface.set(SET_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.itemno + "_" + item.itemtype),
                            PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                            PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                } else {
                    // After a deselect the type has no applied entry, so a following save or
                    // hasDataChanged treats this type as emptied.
                    curAppliedPlanetList.remove(item.itemtype);
                    removeItemFromShoppingList(item, topListTypeName);
                    JNIInterface.set(SET_REMOVE_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.buildFileName()),
                            PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                            PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                }
                // Returns here so group 6 skips the shop and applied-list logic below; its map and
                // renderer updates are already done.
                commonShopList.setDisplayText(item.itemname);
                commonShopList.setAlphaButton(R.id.i_btn_present, 255);
                return true;
            }

            // Shows the item name and makes the present button fully opaque; the mode-change
            // methods dim it to 120 until an item is tapped.
            commonShopList.setDisplayText(item.itemname);
            commonShopList.setAlphaButton(R.id.i_btn_present, 255);

            // onChange is true only when the pick differs from what was already stored, so tapping
            // the current item again does not resend SET_ITEM.
            boolean onChange = false;
            // In shop mode the pick is a purchase candidate, and the shown total is recomputed
            // from every shoppingList price. Outside shop mode the pick is applied at once, and it
            // is also recorded in shoppingList under the list's type name.
            if (inShopMode) {
                onChange = addToShoppingList(item, topListTypeName);
                updateShoppingDona();
            } else {
                onChange = addToAppliedList(item.itemno + "_" + item.itemtype);
                addToShoppingList(item, topListTypeName);
            }

            // In the tree group this point is reached with foodcnt above 0 only when the tapped
            // item is the current tree (see the guard above), so it is not drawn again. Every
            // other case with a change is drawn.
            if (onChange) {
                PlanetM.TreeInfo treeVo = myPlanetInfo.targetPlanetInfo.treeinfo;
                if (treeVo.foodcnt > 0) {
                    if (currentGroupIndex != 1) {
                        JNIInterface.set(SET_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.itemno + "_" + item.itemtype),
                                PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                                PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                    }
                } else {
                    JNIInterface.set(SET_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.itemno + "_" + item.itemtype),
                            PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                            PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                }
            }

            // A previewed shop item also becomes the applied entry for its type, so
            // isThisItemOnSelected, hasDataChanged and a later cancel see what is on screen.
            if (inShopMode && onChange) {
                curAppliedPlanetList.remove(item.itemtype);
                curAppliedPlanetList.put(item.itemtype, item.buildFileName());
            }
            return true;
        }

    };

    /* ----------------------------------------------------------------------- */

    private PagingListView.PagingListViewEventListener bottomListClicker = new PagingListView.PagingListViewEventListener() {

        // The bottom list always shows a single row of commonShopItemsPerLine items, so only the
        // page is passed on.
        @Override
        public void onPageChanged(int page, int rows, int cols) {
            fetchBottomItemList(bottomListTypeName, page);
        }

        @Override
        public boolean onItemSelected(int page, int index, boolean onMode) {
            // The same guards as the top list: the index must be inside bottomList, and an item
            // must be attached to the row.
            if (index < 0 || (bottomList == null) || (index >= bottomList.size())) {
                return false;
            }

            ItemM.Item item = (ItemM.Item) bottomList.get(index).userdata;

            if (item == null) {
                return false;
            }

            // The same tree harvest rule and the same group 6 select/deselect handling as in the
            // top listener. In both branches the shoppingList key is topListTypeName.
            if (currentGroupIndex == 1) {
                PlanetM.TreeInfo treeVo = myPlanetInfo.targetPlanetInfo.treeinfo;
                if (item.itemno != treeVo.treeitemno && treeVo.foodcnt > 0) {
                    showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_decorate_planet), getString(R.string.m_garden_harvest_notice_1)));
                    return false;
                }
            } else if (currentGroupIndex == 6) {
                if (onMode) {
                    curAppliedPlanetList.remove(item.itemtype);
                    curAppliedPlanetList.put(item.itemtype, item.buildFileName());
                    addToShoppingList(item, topListTypeName);
                    // set planet item
                    JNIInterface.set(SET_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.itemno + "_" + item.itemtype),
                            PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                            PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                } else {
                    curAppliedPlanetList.remove(item.itemtype);
                    removeItemFromShoppingList(item, topListTypeName);
                    JNIInterface.set(SET_REMOVE_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.buildFileName()),
                            PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                            PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                }
                commonShopList.setDisplayText(item.itemname);
                commonShopList.setAlphaButton(R.id.i_btn_present, 255);
                return true;
            }

            // Updates the label and the present button for any valid tap, even when a deselect tap
            // then returns false below.
            commonShopList.setDisplayText(item.itemname);
            commonShopList.setAlphaButton(R.id.i_btn_present, 255);

            // The bottom list only acts on selection. A deselect tap falls through and returns
            // false, and nothing is removed from the maps or the renderer.
            if (onMode) {
                boolean onChange = false;
                if (inShopMode) {
                    onChange = addToShoppingList(item, bottomListTypeName);
                    updateShoppingDona();
                } else {
                    // Outside shop mode, the result of the applied-list update overwrites the
                    // shoppingList result, so only a change in curAppliedPlanetList leads to
                    // SET_ITEM.
                    onChange = addToShoppingList(item, bottomListTypeName);
                    onChange = addToAppliedList(item.itemno + "_" + item.itemtype);
                }

                if (onChange) {
                    JNIInterface.set(SET_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.itemno + "_" + item.itemtype),
                            PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                            PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                }
                // As in the top listener, a shop preview also becomes the applied entry for its
                // type.
                if (inShopMode && onChange) {
                    curAppliedPlanetList.remove(item.itemtype);
                    curAppliedPlanetList.put(item.itemtype, item.buildFileName());
                }

                return true;
            }

            return false;
        }

    };

    /* ----------------------------------------------------------------------- */

    private PagingListView.PagingListViewEventListener groupClicker = new PagingListView.PagingListViewEventListener() {

        @Override
        public void onPageChanged(int page, int rows, int cols) {
            // not used
        }

        // Switches category. It tears down both lists, installs loading placeholders, sets the
        // server item types for the new group and starts the first page fetch.
        @Override
        public boolean onItemSelected(int page, int index, boolean onMode) {
            // Tapping the group that is already current does nothing. onChange and initList set
            // currentGroupIndex to -1 first so that their call always gets past this check.
            if (index < 0 || currentGroupIndex == index) {
                return false;
            }

            currentGroupIndex = index;

            // The old rows are dropped and the old adapters notified before they are replaced. The
            // fetch callbacks rebuild the lists at the size given by the server total.
            topList = bottomList = null;
            if (topListAdapter != null) {
                topListAdapter.notifyDataSetChanged();
            }
            if (bottomListAdapter != null) {
                bottomListAdapter.notifyDataSetChanged();
            }

            // reset the selection mode before the adapters change
            commonShopList.getTopListView().setSelectionMode(SelectionMode.SINGLE_ONLY);
            commonShopList.getBottomListView().setSelectionMode(SelectionMode.SINGLE_ONLY);

            int resourceId = 0;
            // With the adapters nulled, the next ADAPT_COMPLETE in onRequestUiAction creates fresh
            // adapters bound to the new lists instead of notifying stale ones.
            topListAdapter = bottomListAdapter = null;

            // Each case sets the label icon and the server item types. It then installs a
            // placeholder adapter from getLoadingList: one row per list when two lists are shown,
            // or two rows with the bottom view hidden when bottomListTypeName is null.
            switch (index) {
                case 0: { // hill
                    resourceId = R.drawable.ico_shop_star1;
                    topListTypeName = "hill";
                    bottomListTypeName = "planet";

                    ArrayList<ShopItemsAdapter.ShopItemsListVo> loadingList;

                    loadingList = commonShopList.getLoadingList(1);
                    commonShopList.getTopListView().setAdapter(new CommonItemsAdapter(getBaseContext(), loadingList, 1, PC_Variables.commonShopItemsPerLine, inShopMode,
                            iconImageManager));
                    loadingList = commonShopList.getLoadingList(1);
                    commonShopList.getBottomListView().setAdapter(
                            new CommonItemsAdapter(getBaseContext(), loadingList, 1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager));

                    commonShopList.getBottomListView().setVisibility(View.VISIBLE);
                    break;
                }

                case 1: { // tree
                    resourceId = R.drawable.ico_shop_star2;
                    topListTypeName = "tree";
                    bottomListTypeName = null;

                    ArrayList<ShopItemsAdapter.ShopItemsListVo> loadingList = commonShopList.getLoadingList(2);
                    commonShopList.getTopListView().setAdapter(
                            new CommonItemsAdapter(getBaseContext(), loadingList, 2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager));

                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    break;
                }

                case 2: { // step
                    resourceId = R.drawable.ico_shop_star3;
                    topListTypeName = "step";
                    bottomListTypeName = "door";

                    ArrayList<ShopItemsAdapter.ShopItemsListVo> loadingList;

                    loadingList = commonShopList.getLoadingList(1);
                    commonShopList.getTopListView().setAdapter(new CommonItemsAdapter(getBaseContext(), loadingList, 1, PC_Variables.commonShopItemsPerLine, inShopMode,
                            iconImageManager));
                    loadingList = commonShopList.getLoadingList(1);
                    commonShopList.getBottomListView().setAdapter(
                            new CommonItemsAdapter(getBaseContext(), loadingList, 1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager));

                    commonShopList.getBottomListView().setVisibility(View.VISIBLE);
                    break;
                }

                case 3: { // object
                    resourceId = R.drawable.ico_shop_star4;
                    topListTypeName = "object";
                    bottomListTypeName = "fence";

                    ArrayList<ShopItemsAdapter.ShopItemsListVo> loadingList;

                    loadingList = commonShopList.getLoadingList(1);
                    commonShopList.getTopListView().setAdapter(new CommonItemsAdapter(getBaseContext(), loadingList, 1, PC_Variables.commonShopItemsPerLine, inShopMode,
                            iconImageManager));
                    loadingList = commonShopList.getLoadingList(1);
                    commonShopList.getBottomListView().setAdapter(
                            new CommonItemsAdapter(getBaseContext(), loadingList, 1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager));

                    commonShopList.getBottomListView().setVisibility(View.VISIBLE);
                    break;
                }

                case 4: { // deco
                    resourceId = R.drawable.ico_shop_star5;
                    topListTypeName = "deco1";
                    bottomListTypeName = "deco2";
                    ArrayList<ShopItemsAdapter.ShopItemsListVo> loadingList;

                    loadingList = commonShopList.getLoadingList(1);
                    commonShopList.getTopListView().setAdapter(new CommonItemsAdapter(getBaseContext(), loadingList, 1, PC_Variables.commonShopItemsPerLine, inShopMode,
                            iconImageManager));
                    loadingList = commonShopList.getLoadingList(1);
                    commonShopList.getBottomListView().setAdapter(
                            new CommonItemsAdapter(getBaseContext(), loadingList, 1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager));

                    commonShopList.getBottomListView().setVisibility(View.VISIBLE);
                    break;
                }

                case 5: { // sky
                    resourceId = R.drawable.ico_shop_star6;
                    topListTypeName = "sky";
                    bottomListTypeName = null;

                    ArrayList<ShopItemsAdapter.ShopItemsListVo> loadingList = commonShopList.getLoadingList(2);
                    commonShopList.getTopListView().setAdapter(
                            new CommonItemsAdapter(getBaseContext(), loadingList, 2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager));

                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    break;
                }
                // Groups 6 and 7 hide the shop button. Only group 6 lets the top list be
                // deselected to nothing.
                case 6: { // sky2
                    findViewById(R.id.i_btn_shop).setVisibility(View.GONE);
                    resourceId = R.drawable.ico_shop_star7;
                    topListTypeName = "sky2";
                    bottomListTypeName = null;

                    ArrayList<ShopItemsAdapter.ShopItemsListVo> loadingList = commonShopList.getLoadingList(2);
                    commonShopList.getTopListView().setAdapter(
                            new CommonItemsAdapter(getBaseContext(), loadingList, 2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager));

                    commonShopList.getTopListView().setSelectionMode(SelectionMode.SINGLE_OR_NONE);
                    commonShopList.getBottomListView().setVisibility(View.GONE);
                }
                    break;
                case 7: { // reward
                    findViewById(R.id.i_btn_shop).setVisibility(View.GONE);
                    resourceId = R.drawable.ico_shop_star7;
                    topListTypeName = "reward1";
                    bottomListTypeName = null;

                    ArrayList<ShopItemsAdapter.ShopItemsListVo> loadingList = commonShopList.getLoadingList(2);
                    commonShopList.getTopListView().setAdapter(
                            new CommonItemsAdapter(getBaseContext(), loadingList, 2, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager));

                    commonShopList.getBottomListView().setVisibility(View.GONE);
                    break;
                }
            }

            // The label gets the group icon with empty text until an item is tapped.
            commonShopList.setDisplayTextIcon(resourceId);
            commonShopList.setDisplayText("");

            // The top fetch's row count matches the placeholder layout. Example: with
            // commonShopItemsPerLine at 5, a two-list group asks for 1 row × 5 items at rowno 0,
            // and a one-list group asks for 2 × 5 = 10.
            if (bottomListTypeName != null) {
                fetchTopItemList(topListTypeName, 0, 1, PC_Variables.commonShopItemsPerLine);
                fetchBottomItemList(bottomListTypeName, 0);
            } else {
                fetchTopItemList(topListTypeName, 0, 2, PC_Variables.commonShopItemsPerLine);
            }

            return true;
        }

    };

    /* ----------------------------------------------------------------------- */

    private CommonShopList.ShopListAnimateListener mShopListEventListener;

    /**
     * Planet state held by the director. targetPlanetImage.planetsetlist is the saved layout that
     * diffing, rollback and gift handling compare against, and it is rebuilt after a successful
     * save.
     */
    private PlanetM myPlanetInfo;
    /**
     * Index of the shown group, matching the cases of groupClicker; -1 means none is shown yet and
     * forces the next group tap to load.
     */
    private int currentGroupIndex;

    /**
     * Server item types requested for the two lists of the current group; bottomListTypeName is
     * null when the group shows one list.
     */
    private String topListTypeName;
    private String bottomListTypeName;

    /**
     * Type names of the last fetches that matched the current group. onRequestUiAction compares
     * them against the current names to ignore completions for a group that is no longer shown.
     */
    private String curTopListTypeName;
    private String curBottomListTypeName;

    /**
     * Rows and columns of the last top request, reused when the top adapter is created.
     */
    private int topRows;
    private int topCols;

    /**
     * One row per item in the category (the server total), filled page by page. They stay null
     * until the first fetch for the group returns.
     */
    private List<ShopItemsListVo> topList;
    private List<ShopItemsListVo> bottomList;

    /**
     * Null until the first ADAPT_COMPLETE for the current group, after which later pages only
     * notify them.
     */
    private CommonItemsAdapter topListAdapter;
    private CommonItemsAdapter bottomListAdapter;

    /**
     * Item type to file name ("itemno_itemtype") of what is currently drawn on the planet.
     */
    private HashMap<String, String> curAppliedPlanetList;
    /**
     * Snapshot of the layout at initScreen. recoverItem puts these files back when a shop pick is
     * not bought.
     */
    private HashMap<String, String> originPlanetList;

    /**
     * Pending picks keyed by list type name, so each list holds at most one item.
     */
    private HashMap<String, CommonItemM> shoppingList;

    @Override
    protected int getLayoutId() {
        return R.layout.scr_aui_main_edit;
    }

    /**
     * Flags read by the base shop handler; this screen turns on editing, inventory and present
     * checks, and shop mode.
     */
    @Override
    protected boolean supportModification() {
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
        return ITEM_TYPE.PLANET_ITEM;
    }

    @Override
    protected boolean supportShopMode() {
        return true;
    }

    @Override
    public void reloadData() {
    }

    /**
     * Builds the maps from the saved layout before delegating to super.initScreen, so they exist
     * for anything the base setup calls back into.
     */
    @Override
    public void initScreen(Bundle options) {
        registerLayerActionListener();

        myPlanetInfo = PocketColonyDirector.getInstance().getPlanetInfo();

        curAppliedPlanetList = new HashMap<String, String>();
        originPlanetList = new HashMap<String, String>();
        // Each saved item is stored under its type. If two saved items share a type, the later one
        // wins.
        for (PlanetM.PlanetItem item : myPlanetInfo.targetPlanetImage.planetsetlist) {
            curAppliedPlanetList.put(item.itemtype, item.itemno + "_" + item.itemtype);
        }
        // The original snapshot is copied from the applied map, so the two maps start equal but
        // change separately.
        originPlanetList.putAll(curAppliedPlanetList);

        shoppingList = new HashMap<String, CommonItemM>();

        super.initScreen(options);

        // This screen offers rollback instead of reset; handleButtons routes rollback to
        // onCancelChanges.
        commonShopList.hideButton(R.id.i_btn_reset);

        commonShopList.showButton(R.id.i_btn_rollback);
    }

    /**
     * Shop mode uses action mode 1 with the buy button. The present button is shown dimmed at
     * alpha 120 until an item tap raises it to 255.
     */
    @Override
    protected void onChaningToShopMode() {
        // change the title
        ((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(R.drawable.lbl_colony);

        commonShopList.setActionMode(1);
        commonShopList.setActionButtonBackground(R.drawable.btn_buy_x);
        commonShopList.hideButton(R.id.i_btn_shop);
        commonShopList.showButton(R.id.i_btn_present);
        commonShopList.setAlphaButton(R.id.i_btn_present, 120);

        fitLabel();

        super.onChaningToShopMode();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.l_decorate_planet);
    }

    @Override
    public void onResume() {
        // The layer action listener is registered again before super.onResume, in the same way as
        // in initScreen.
        registerLayerActionListener();
        super.onResume();
    }
    

    /**
     * Normal mode uses action mode 2 with the save button and brings back the shop button.
     */
    @Override
    protected void onChaningToNormalMode() {
        fitLabel();
        // change the title
        ((ImageView) findViewById(R.id.i_img_shop_name)).setBackgroundResource(R.drawable.lbl_inventory);

        commonShopList.setActionMode(2);
        commonShopList.setActionButtonBackground(R.drawable.btn_save_308_x);
        commonShopList.showButton(R.id.i_btn_present);
        commonShopList.setAlphaButton(R.id.i_btn_present, 120);
        commonShopList.showButton(R.id.i_btn_shop);

        super.onChaningToNormalMode();
    }


    /**
     * Returns null when nothing is picked. Otherwise it returns a new CommonItemList with one
     * entry per shoppingList key, in HashMap iteration order.
     */
    @Override
    protected CommonItemM.CommonItemList getPurchaseList() {
        CommonItemM.CommonItemList tempShoppingList = null;
        if (shoppingList.size() > 0) {
            tempShoppingList = new CommonItemList();
            for (String type : shoppingList.keySet()) {
                CommonItemM item = shoppingList.get(type);
                tempShoppingList.add(item);
            }
        }
        return tempShoppingList;
    }


    @Override
    protected void doExit() {
        goBackScreen();
    }

    /**
     * Outside shop mode this always reports empty, even though inventory taps also add to
     * shoppingList.
     */
    @Override
    protected boolean isShoppingListEmpty() {
        return ((!inShopMode) || (shoppingList.size() <= 0));
    }

    @Override
    protected void clearShoppingList() {
        shoppingList.clear();
    }

    /* ----------------------------------------------------------------------- */

    @Override
    protected ShopListAnimateListener getShopListEventListener() {
        // Created once on first request and reused. onChange marks the current group as selected
        // again and reloads it by clearing currentGroupIndex, so groupClicker rebuilds the lists
        // for the present mode.
        if (mShopListEventListener == null) {
            mShopListEventListener = new ShopListAnimateListener() {

                @Override
                public void onChange() {
                    commonShopList.getGroupListView().setItemSelected(currentGroupIndex, true);

                    int oldIndex = currentGroupIndex;
                    currentGroupIndex = -1;
                    groupClicker.onItemSelected(0, oldIndex, true);
                }

            };
        }

        return mShopListEventListener;
    }

    /* ----------------------------------------------------------------------- */

    @Override
    protected boolean hasDataChanged() {
        // Works on a copy so the applied map is untouched. Each saved item must match the current
        // entry for its type and is struck off the copy; any entries left over are types that were
        // added. Example: saved {hill:3_hill, tree:8_tree} and current {hill:3_hill, tree:8_tree,
        // sky:2_sky} pass the loop with sky left over, so the result is true.
        HashMap<String, String> checkList = new HashMap<String, String>();
        checkList.putAll(curAppliedPlanetList);

        for (PlanetItem oldItem : myPlanetInfo.targetPlanetImage.planetsetlist) {
            String fname = oldItem.itemno + "_" + oldItem.itemtype;
            if (!fname.equals(checkList.get(oldItem.itemtype))) {
                return true;
            }
            checkList.remove(oldItem.itemtype);
        }

        return (checkList.size() != 0);
    }

    @Override
    protected void initList() {
        // Setting -1 before selecting group 0 makes sure the first groupClicker call is not
        // ignored as a repeat. The listeners are attached before that call, so the first fetch
        // results reach the views.
        currentGroupIndex = -1;

        commonShopList.getGroupListView().setListener(groupClicker);
        commonShopList.getGroupListView().setItemSelected(0, true);

        commonShopList.getTopListView().setListener(topListClicker);
        commonShopList.getBottomListView().setListener(bottomListClicker);

        groupClicker.onItemSelected(0, 0, true);
    }

    @Override
    protected void doAction(boolean isExit) {
        // Saving empties the pending picks first, so they are not treated as purchases afterwards.
        FlurryAgent.logEvent(getString(R.string.f_tap_invcolonysave));
        clearShoppingList();

        // Looks up the file name of the saved tree, if the saved layout has one.
        String treeName = null;
        for (int i = 0; i < myPlanetInfo.targetPlanetImage.planetsetlist.size(); ++i) {
            if (myPlanetInfo.targetPlanetImage.planetsetlist.get(i).itemtype.equals("tree")) {
                PlanetItem item = myPlanetInfo.targetPlanetImage.planetsetlist.get(i);
                treeName = item.itemno + "_" + item.itemtype;
                break;
            }
        }

        String newTreeName = curAppliedPlanetList.get("tree");

        // An unchanged tree saves at once. A changed or newly added tree first shows a
        // confirmation with REQ_CODE_MODIFY_AND_CANCEL, passing "Y" or "N" for isExit, and
        // handlePopupButtons runs the save on the positive button.
        if (treeName != null && treeName.equals(newTreeName)) {
            saveThePlanet(isExit);
        } else {
            Bundle data = NotificationDialog.makeBundle(getString(R.string.l_confirm_modify), getString(R.string.m_modification_tree), 2,
                    PC_Variables.REQ_CODE_MODIFY_AND_CANCEL, isExit ? "Y" : "N");
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
        }
    }

    @Override
    public boolean handleButtons(View v) {
        // Rollback restores the saved layout but still lets the base class handle the same button.
        if (v.getId() == R.id.i_btn_rollback) {
            onCancelChanges();
        }
        return super.handleButtons(v);
    }

    @Override
    public boolean handlePopupButtons(final View v, int id, final Object data) {
        // 1999 is the request code the fetch error dialogs use. Any button on that dialog hides
        // the loading view and reloads the player's own planet.
        if (id == 1999) {
            showLoading(false, "");
            loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),
                    PocketColonyDirector.getInstance().getMyUserProfile().nickname);
            return true;
        } else if (id == PC_Variables.REQ_CODE_MODIFY_AND_CANCEL) {
            if (v.getId() == R.id.i_btn_positive) {
                // The "Y"/"N" stored by doAction decides whether the screen leaves after a
                // successful save; missing data means stay.
                saveThePlanet((data == null) ? false : data.equals("Y"));
                return true;
            }
        }
        return super.handlePopupButtons(v, id, data);
    }

    /**
     * Leaving shop mode without buying removes every pending pick from the renderer and then
     * redraws each applied file. The removal comes first so that an applied file equal to a pick
     * is drawn again rather than erased.
     */
    @Override
    protected void onCancelShopMode() {
        for (String type : shoppingList.keySet()) {
            CommonItemM item = shoppingList.get(type);
            JNIInterface.set(SET_REMOVE_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.buildFileName()),
                    PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                    PocketColonyDirector.getInstance().getNetworkTimeoutMS());
        }
        for (String type : curAppliedPlanetList.keySet()) {
            JNIInterface.set(SET_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(curAppliedPlanetList.get(type)),
                    PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                    PocketColonyDirector.getInstance().getNetworkTimeoutMS());
        }

        // The tree's watering and harvest flags are restored only when the applied tree is still
        // the saved one.
        String treeName = null;
        for (int i = 0; i < myPlanetInfo.targetPlanetImage.planetsetlist.size(); ++i) {
            if (myPlanetInfo.targetPlanetImage.planetsetlist.get(i).itemtype.equals("tree")) {
                treeName = myPlanetInfo.targetPlanetImage.planetsetlist.get(i).itemno + "_" + myPlanetInfo.targetPlanetImage.planetsetlist.get(i).itemtype;
                break;
            }
        }

        String newTreeName = curAppliedPlanetList.get("tree");

        if (treeName != null && treeName.equals(newTreeName)) {
            // canwater and canharvest are copied from the planet info onto treeinfo before the
            // whole treeinfo is sent with SET_PLANET_TREE_INFO.
            PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.canwater = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.canwater;
            PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.canharvest = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.canharvest;
            JNIInterface.set(SET_PLANET_TREE_INFO.value(),
                    PocketColonyDirector.getInstance().makeStringWithObjValue(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo),
                    PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                    PocketColonyDirector.getInstance().getNetworkTimeoutMS());
        }

        checkListAndModifySelection();
    }


    @Override
    protected void onCancelChanges() {

        // Every pending pick and every applied file is removed from the renderer before the saved
        // layout is drawn again. If this order were reversed, saved items that are also in the
        // applied map would be erased again.
        if (!shoppingList.isEmpty()) {
            for (String type : shoppingList.keySet()) {
                CommonItemM item = shoppingList.get(type);
                JNIInterface.set(SET_REMOVE_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.itemno + "_" + item.itemtype),
                        PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                        PocketColonyDirector.getInstance().getNetworkTimeoutMS());
            }
        }

        if (!curAppliedPlanetList.isEmpty()) {
            for (String type : curAppliedPlanetList.keySet()) {
                JNIInterface.set(SET_REMOVE_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(curAppliedPlanetList.get(type)),
                        PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                        PocketColonyDirector.getInstance().getNetworkTimeoutMS());
            }
        }

        // The saved tree is restored through its tree info, and every other saved item through
        // SET_ITEM.
        for (PlanetItem item : myPlanetInfo.targetPlanetImage.planetsetlist) {
            if (item.itemtype.equals("tree")) {
                PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.canwater = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.canwater;
                PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.canharvest = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.canharvest;
                JNIInterface.set(SET_PLANET_TREE_INFO.value(),
                        PocketColonyDirector.getInstance().makeStringWithObjValue(PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo),
                        PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                        PocketColonyDirector.getInstance().getNetworkTimeoutMS());
            } else {
                JNIInterface.set(SET_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.itemno + "_" + item.itemtype),
                        PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                        PocketColonyDirector.getInstance().getNetworkTimeoutMS());
            }
        }

        // Both maps are emptied and the applied map is rebuilt from the saved layout. In shop mode
        // the total is refreshed first, and it reads 0 because shoppingList is now empty.
        shoppingList.clear();
        curAppliedPlanetList.clear();

        if (inShopMode) {
            updateShoppingDona();
        }

        for (PlanetItem item : myPlanetInfo.targetPlanetImage.planetsetlist) {
            curAppliedPlanetList.put(item.itemtype, item.itemno + "_" + item.itemtype);
        }

        // Recomputes the selected flag of every loaded row from the rebuilt applied map.
        checkListAndModifySelection();
    }

    @Override
    protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> listAfterBuy) {
        // A null list skips the logging and recovery but still copies the remaining picks. Items
        // the purchase result marks as not checked are rolled back by recoverItem.
        if (listAfterBuy != null) {

            FlurryAgent.logEvent(getString(R.string.f_buy_colony));

            for (CommonItemM item : listAfterBuy) {
                if (!item.ui_checked) {
                    recoverItem(item);
                }
            }
        }

        // Picks that are still pending are stored in the applied map under their shoppingList key,
        // so they stay drawn and are counted by hasDataChanged.
        for (String type : shoppingList.keySet()) {
            CommonItemM item = shoppingList.get(type);
            curAppliedPlanetList.put(type, item.itemno + "_" + item.itemtype);
        }
        checkListAndModifySelection();
    }

    /**
     * Undoes one pick: it drops the pick from shoppingList under the item's type, erases its file
     * from the renderer, and puts back the file for that type from the original snapshot. If the
     * snapshot had nothing for the type, the type is left empty.
     */
    private void recoverItem(CommonItemM item) {
        shoppingList.remove(item.itemtype);

        JNIInterface.set(SET_REMOVE_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.itemno + "_" + item.itemtype));

        curAppliedPlanetList.remove(item.itemtype);
        String fname = originPlanetList.get(item.itemtype);
        if (fname != null) {
            JNIInterface.set(SET_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(fname));
            curAppliedPlanetList.put(item.itemtype, fname);
        }
    }

    @Override
    protected void applyGiftListToOwnedList(ArrayList<CommonItemM> listAfterGift) {
        // Only acts outside shop mode with a gift result. For each gifted item that is checked, it
        // updates the local owned counts without fetching again.
        if (!inShopMode && listAfterGift != null) {

            FlurryAgent.logEvent(getString(R.string.f_buy_colony_present));

            DebugManager.printObject(listAfterGift, "applyGiftListToOwnedList : ");

            for (CommonItemM item : listAfterGift) {
                if (item.ui_checked) {

                    // A gifted item that is drawn but not part of the saved layout is removed from
                    // the applied map.
                    if (hasThisItem(item) && !savedThisItem(item)) { // if 적용된 아이템이고 모드저장된 아이템이 아니면
                        removeItemFromAppliedList(item);
                    }   

                    // The top list is searched first. checkFirst skips the bottom list once the
                    // item was found on top; the top search keeps going through every row, while
                    // the bottom search stops at the first match.
                    boolean checkFirst = false;

                    if (topList != null) {
                        for (int i = 0; i < topList.size(); ++i) {
                            CommonItemM hasItem = (CommonItemM) topList.get(i).userdata;
                            if (hasItem != null && !CommonUtil.isEmptyString(hasItem.buildFileName()) && hasItem.buildFileName().equals(item.buildFileName())) {
                                hasItem.count--;
                                DebugManager.printLog("debug05", " 77777 hasItem count : " + hasItem.count);
                                // The owned count drops by one, and the row is disabled when no
                                // free copy is left. Example: count 2 and cntf 1 become count 1,
                                // and 1 - 1 = 0 is below 1, so the row is disabled.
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
                                checkFirst = true;
                            }
                        }
                    }
                    
                    if (!checkFirst && bottomList != null) {
                        for (int i = 0; i < bottomList.size(); ++i) {
                            CommonItemM hasItem = (CommonItemM) bottomList.get(i).userdata;
                            if (hasItem != null && !CommonUtil.isEmptyString(hasItem.buildFileName()) && hasItem.buildFileName().equals(item.buildFileName())) {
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
                }
            }
        }

        // Afterwards the applied map is reset to the saved layout and every saved item is drawn
        // again, so unsaved edits made before gifting are dropped.
        curAppliedPlanetList.clear();
        for (PlanetItem item : myPlanetInfo.targetPlanetImage.planetsetlist) {
            curAppliedPlanetList.put(item.itemtype, item.itemno + "_" + item.itemtype);
            JNIInterface.set(SET_ITEM.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(item.itemno + "_" + item.itemtype));
        }
        checkListAndModifySelection();
    }

    @Override
    protected void setGroupList() {
        // Six group icons are always added, the seventh only outside shop mode, followed by a null
        // spacer entry.
        ArrayList<GroupIconListVo> groupList = new ArrayList<ShopGroupAdapter.GroupIconListVo>();
        groupList.add(new GroupIconListVo(R.drawable.btn_shop_star1_off, R.drawable.btn_shop_star1_on));
        groupList.add(new GroupIconListVo(R.drawable.btn_shop_star2_off, R.drawable.btn_shop_star2_on));
        groupList.add(new GroupIconListVo(R.drawable.btn_shop_star3_off, R.drawable.btn_shop_star3_on));
        groupList.add(new GroupIconListVo(R.drawable.btn_shop_star4_off, R.drawable.btn_shop_star4_on));
        groupList.add(new GroupIconListVo(R.drawable.btn_shop_star5_off, R.drawable.btn_shop_star5_on));
        groupList.add(new GroupIconListVo(R.drawable.btn_shop_star6_off, R.drawable.btn_shop_star6_on));

        if (!inShopMode) {
            groupList.add(new GroupIconListVo(R.drawable.btn_shop_star7_off, R.drawable.btn_shop_star7_on));
        }
        groupList.add(null); // spacer
        commonShopList.getGroupListView().setAdapter(new ShopGroupAdapter(mActivity, groupList, 1, PC_Variables.commonShopGroupItems));
    }

    /* ----------------------------------------------------------------------- */

    private void saveThePlanet(final boolean isExit) {
        // The update model is built from curAppliedPlanetList; a null model shows the failure
        // notice and sends nothing.
        final PlanetM.UpdateModel updateModel = PlanetM.getUpdateModel(curAppliedPlanetList);

        if (updateModel == null) {
            Bundle data = NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_modification_fail));
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
        } else {
            PlanetThread thread = new PlanetThread("/rpc/planet/item/update");
            thread.addParam("items", updateModel.items);
            // The dialog and the exit run on the UI thread. The model update below runs directly
            // in the callback after the runnable has been posted.
            thread.setCompleteListener(new PocketColonyListener(mActivity, true) {

                @Override
                protected void onComplete(JsonResultModel result, Object obj) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");
                            if (result.success) {
                                Bundle data = NotificationDialog.makeBundle(getString(R.string.l_modification_saved), getString(R.string.m_modification_saved));
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);

                                if (isExit) {
                                    goBackScreen();
                                }
                            } else {
                                Bundle data = NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_modification_fail));
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                            }
                        }
                    });

                    if (result.success) {
                        // On success the saved layout is rebuilt from the applied map, so later
                        // diffs and rollbacks start from what was saved. Example: "12_tree" gives
                        // itemno 12 and itemtype "tree"; a part before the first underscore that
                        // is not numeric makes Integer.parseInt throw NumberFormatException.
                        myPlanetInfo.targetPlanetImage.planetsetlist = new ArrayList<PlanetM.PlanetItem>();

                        for (String type : curAppliedPlanetList.keySet()) {
                            String fname = curAppliedPlanetList.get(type);
                            PlanetM.PlanetItem item = new PlanetM.PlanetItem();
                            item.itemno = Integer.parseInt(fname.split("_")[0]);
                            item.itemtype = fname.split("_")[1];
                            myPlanetInfo.targetPlanetImage.planetsetlist.add(item);
                        }

                        PlanetM.TargetPlanetInfo treeItem = (TargetPlanetInfo) obj;

                        if (treeItem != null) {
                            DebugManager.printLog("debug02", "treeItem.treeinfo.treeitemno : " + treeItem.treeinfo.treeitemno);
                        }
                        DebugManager.printLog("debug02", "targetPlanetInfo.treeinfo.treeitemno : "
                                + PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.treeitemno);

                        // If the server reports a different tree number, the director's tree
                        // number and expmaxlv are taken from the response and exp starts again at
                        // 0.
                        if (treeItem != null && treeItem.treeinfo.treeitemno != PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.treeitemno) {
                            PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.treeitemno = treeItem.treeinfo.treeitemno;
                            PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.expmaxlv = treeItem.treeinfo.expmaxlv;
                            PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.exp = 0;

                            DebugManager.printLog("debug02", "treeItem.treeinfo.expmaxlv : " + treeItem.treeinfo.expmaxlv);

                        }
                    }
                }
            });
            // Start the http transaction
            thread.start();

            // The loading view is shown after the thread starts and is hidden in the UI runnable
            // once the reply arrives.
            showLoading(true, "");
        }
    }

    /* ----------------------------------------------------------------------- */

    private void fetchTopItemList(String type, int page, int rows, int cols) {
        // Remembered so that onRequestUiAction builds the top adapter with the same row and column
        // counts as this request.
        topRows = rows;
        topCols = cols;

        // Skips the request when every row in the page window is already loaded. Example: rows 1,
        // cols 5, page 2 checks indexes 10 to 14. A window past the end of the list checks nothing
        // and also returns.
        if (topList != null) {
            int size = rows * cols;
            int index = page * size;

            size += index;
            boolean isNotDone = false;
            for (; index < size && index < topList.size(); ++index) {
                if (!topList.get(index).loaded) {
                    isNotDone = true;
                    break;
                }
            }

            if (!isNotDone) {
                return;
            }
        }
        
        mCanPressGotoShopButton = true;

        showLoading(true, "");

        int rowCount = (rows * cols * 1);

        // The server offset is the first row of the page, page × rows × cols, and the count is one
        // page.
        PlanetThread t = getThread(type, page * rows * cols, rowCount);

        t.setCompleteListener(new PocketColonyListener(mActivity, true) {

            @Override
            protected void onComplete(final JsonResultModel result, Object obj) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Check server & network
                        if (result.success) {
                            ItemM planetItem = (ItemM) obj;
                            // A reply for a type that is no longer current, because the user
                            // switched group meanwhile, is dropped after hiding the loading view.
                            if (!planetItem.itemtype.equals(topListTypeName)) {
                                showLoading(false, "");
                            } else {
                                curTopListTypeName = topListTypeName;

                                // The first reply sizes the list to the server total with empty
                                // rows, so later pages can be written at their offsets.
                                if (topList == null) {
                                    topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
                                    for (int i = 0; i < planetItem.total; ++i) {
                                        topList.add(new ShopItemsAdapter.ShopItemsListVo());
                                    }
                                }
                                int index = (page * rows * cols);
                                for (ItemM.Item item : planetItem.items) {

                                    item.btype = "P";

                                    ShopItemsListVo vo = topList.get(index);
                                    vo.setData(PC_ItemFolderPolicy.planetImagePathWithName(item.itemno + "_" + item.itemtype), null, item);

                                    // In shop mode a row shows its price and is selected when it
                                    // is picked or applied. In the inventory it is selected when
                                    // applied and disabled when no free copy is left, e.g. count 1
                                    // with cntf 1.
                                    if (inShopMode) {
                                        vo.subtitle = "" + item.price;
                                        vo.selected = isThisItemOnSelected(item);
                                        vo.new_yn = item.newyn;
                                    } else {
                                        vo.selected = hasThisItem(item);
                                        if (item.count - item.cntf < 1) {
                                            vo.disabled = true;
                                        }
                                    }
                                    ++index;
                                }

                                // The page is handed to the native side. The loading view stays up
                                // until the native side reports ON_TOPLIST_ADAPT_COMPLETE to
                                // onRequestUiAction.
                                JNIInterface.set(SET_TOPLIST_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(planetItem),
                                        PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                                        PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                            }
                        } else {
                            showLoading(false, "");

                            String errorMessage = ErrorMessageUtil.makeErrorMessage(result);
                            // Error dialogs carry request code 1999, which handlePopupButtons
                            // answers by reloading the player's planet.
                            Bundle bundle = NotificationDialog.makeBundle("", errorMessage, 1, 1999);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
                            DebugManager.toast(getBaseContext(), result.getMessage());
                        }
                    }
                });
            }
        });

        t.start();
    }

    /* ----------------------------------------------------------------------- */

    private void fetchBottomItemList(String type, int page) {
        // Same skip check as the top list, with a window of one row. Example:
        // commonShopItemsPerLine 5 and page 1 check indexes 5 to 9.
        if (bottomList != null) {
            int size = (PC_Variables.commonShopItemsPerLine);

            int index = page * size;

            size += index;

            boolean isNotDone = false;
            for (; index < size && index < bottomList.size(); ++index) {
                if (!bottomList.get(index).loaded) {
                    isNotDone = true;
                    break;
                }
            }

            if (!isNotDone) {
                return;
            }
        }
        
        mCanPressGotoShopButton = true;

        showLoading(true, "");

        int rowCount = (PC_Variables.commonShopItemsPerLine * 1);

        PlanetThread t = getThread(type, PC_Variables.commonShopItemsPerLine * page, rowCount);

        t.setCompleteListener(new PocketColonyListener(mActivity, true) {

            @Override
            protected void onComplete(final JsonResultModel result, Object obj) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Check server & network
                        if (result.success) {
                            ItemM planetItem = (ItemM) obj;
                            // As in the top fetch, replies for a type that is no longer current
                            // are dropped.
                            if (!planetItem.itemtype.equals(bottomListTypeName)) {
                                showLoading(false, "");
                            } else {
                                curBottomListTypeName = bottomListTypeName;

                                if (bottomList == null) {
                                    bottomList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
                                    for (int i = 0; i < planetItem.total; ++i) {
                                        bottomList.add(new ShopItemsAdapter.ShopItemsListVo());
                                    }
                                }

                                int index = (page * PC_Variables.commonShopItemsPerLine);

                                for (ItemM.Item item : planetItem.items) {
                                    item.btype = "P";

                                    ShopItemsListVo vo = bottomList.get(index);
                                    vo.setData(PC_ItemFolderPolicy.planetImagePathWithName(item.itemno + "_" + item.itemtype), null, item);

                                    if (inShopMode) {
                                        vo.subtitle = "" + item.price;
                                        vo.selected = isThisItemOnSelected(item);
                                        vo.new_yn = item.newyn;
                                    } else {
                                        vo.selected = hasThisItem(item);
                                        if (item.count - item.cntf < 1) {
                                            vo.disabled = true;
                                        }
                                    }

                                    ++index;
                                }

                                // The completion comes back as ON_BOTTOMLIST_ADAPT_COMPLETE, and
                                // only then is the bottom adapter attached or refreshed.
                                JNIInterface.set(SET_BOTTOMLIST_ADAPT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(planetItem),
                                        PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                                        PocketColonyDirector.getInstance().getNetworkTimeoutMS());
                            }
                        } else {
                            showLoading(false, "");
                            String errorMessage = ErrorMessageUtil.makeErrorMessage(result);
                            Bundle bundle = NotificationDialog.makeBundle("", errorMessage, 1, 1999);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
                            DebugManager.toast(getBaseContext(), result.getMessage());
                        }
                    }
                });
            }
        });

        t.start();
    }

    /* ----------------------------------------------------------------------- */

    private PlanetThread getThread(String type, int rowno, int count) {
        // Shop mode lists items for sale and normal mode lists owned items. Both requests use
        // category "U", descending order, the row offset and the row count.
        PlanetThread t;
        if (inShopMode) {
            t = new PlanetThread("/rpc/planet/shop/itemlist");
        } else {
            t = new PlanetThread("/rpc/planet/item/list");
        }

        t.addParam("category", "U");
        t.addParam("itemtype", type);
        t.addParam("rowno", rowno);
        t.addParam("rowcnt", count);
        t.addParam("order", "desc");

        return t;
    }

    /* ----------------------------------------------------------------------- */

    private boolean addToAppliedList(String fname) {
        // The type is the part after the first underscore, so "4_hill" is stored under "hill".
        String type = fname.split("_")[1];

        String replacedFname = curAppliedPlanetList.put(type, fname);

        // Returns true when the type had no entry or had a different file. Example: storing
        // "4_hill" over "3_hill" gives true, and over "4_hill" gives false.
        return (replacedFname == null || !replacedFname.equals(fname));
    }

    /* ----------------------------------------------------------------------- */

    private boolean hasThisItem(CommonItemM item) {
        // Scans every applied file and compares it to the item's file name without regard to case.
        boolean hasItem = false;
        for (String type : curAppliedPlanetList.keySet()) {
            String itemName = curAppliedPlanetList.get(type);
            if (itemName.equalsIgnoreCase(item.buildFileName())) {
                hasItem = true;
                break;
            }
        }
        return hasItem;
    }

    /* ------------------------------------------------------------------------ */

    private boolean savedThisItem(CommonItemM item) {
        // Compares the item's "itemno_itemtype" exactly against each entry of the saved layout.
        boolean hasItem = false;
        for (int i = 0; i < myPlanetInfo.targetPlanetImage.planetsetlist.size(); ++i) {
            String fname = myPlanetInfo.targetPlanetImage.planetsetlist.get(i).itemno + "_" + myPlanetInfo.targetPlanetImage.planetsetlist.get(i).itemtype;
            if (fname.equals(item.itemno + "_" + item.itemtype)) {
                hasItem = true;
                break;
            }
        }
        return hasItem;
    }

    /* ----------------------------------------------------------------------- */

    public boolean removeItemFromAppliedList(CommonItemM item) {
        // Removes whatever file is applied for the item's type, and returns true only if that
        // removed file was this item. Example: with "3_hill" applied, removing item 4 of type hill
        // still removes "3_hill" and returns false.
        if (item != null) {
            if (curAppliedPlanetList != null && !curAppliedPlanetList.isEmpty()) {
                String oldfname = curAppliedPlanetList.remove(item.itemtype);
                String newfname = item.itemno + "_" + item.itemtype;
                return newfname.equals(oldfname);
            }
        }
        return false;
    }

    /* ----------------------------------------------------------------------- */

    private boolean addToShoppingList(CommonItemM item, String type) {
        // Each key keeps one item. Returns true when the key was empty or held a different file,
        // which callers use to decide whether to redraw.
        CommonItemM replacedItem = shoppingList.put(type, item);
        DebugManager.printObject(shoppingList, "planet present shopppingList :");
        return (replacedItem == null || !replacedItem.buildFileName().equals(item.buildFileName()));
    }

    /**
     * Removes the pick under the given list key; a null item leaves the map untouched.
     */
    private void removeItemFromShoppingList(CommonItemM item, String type) {
        if (item != null) {
            shoppingList.remove(type);
        }
    }

    /**
     * Recomputes the total from scratch over every pick and writes it to the total label; outside
     * shop mode it does nothing.
     */
    private void updateShoppingDona() {
        if (inShopMode) {
            shoppingTotalDona = 0;
            for (String type : shoppingList.keySet()) {
                CommonItemM shoppingItem = shoppingList.get(type);
                shoppingTotalDona += shoppingItem.price;
            }
            ((TextView) findViewById(R.id.i_txt_total_dona)).setText("" + shoppingTotalDona);
        }
    }

    /**
     * A row is selected when its item is the pick stored under its item type, or when its file is
     * the applied file for that type.
     */
    private boolean isThisItemOnSelected(CommonItemM item) {
        if (item == null) {
            return false;
        }
        String type = item.itemtype;

        CommonItemM targetItem = shoppingList.get(type);

        if (targetItem != null && targetItem.buildFileName().equals(item.buildFileName())) {
            return true;
        }
        String fname = curAppliedPlanetList.get(type);
        return item.buildFileName().equals(fname);
    }

    /**
     * Sets each loaded row's selected flag to whether its item is applied, then notifies the
     * adapters that exist. Rows without an item are left as they are.
     */
    private void checkListAndModifySelection() {
        if (topList != null) {
            for (ShopItemsListVo vo : topList) {
                CommonItemM item = (CommonItemM) vo.userdata;
                if (item != null) {
                    boolean isSelected = hasThisItem(item);

                    if (vo.selected != isSelected) {
                        vo.selected = isSelected;
                    }
                }
            }
            if (topListAdapter != null) {
                topListAdapter.notifyDataSetChanged();
            }
        }

        if (bottomList != null) {
            for (ShopItemsListVo vo : bottomList) {
                CommonItemM item = (CommonItemM) vo.userdata;
                if (item != null) {
                    boolean isSelected = (hasThisItem(item));
                    if (vo.selected != isSelected)
                        vo.selected = isSelected;
                }
            }
            if (bottomListAdapter != null) {
                bottomListAdapter.notifyDataSetChanged();
            }
        }
    }

    /* ----------------------------------------------------------------------- */

    @Override
    protected void onRequestUiAction(ALSL_ACTION_ID action, Object... params) {
        // For the two ADAPT_COMPLETE actions, the loading view is hidden and the adapter is
        // created on first completion or notified afterwards. A completion for a type that is no
        // longer current returns without reaching super. Every other action only hides the loading
        // view before super handles it.
        switch (action) {
        case ON_TOPLIST_ADAPT_COMPLETE: {
            showLoading(false, "");
            if (curTopListTypeName.equals(topListTypeName)) {
                if (topListAdapter == null) {
                    topListAdapter = new CommonItemsAdapter(getBaseContext(), topList, topRows, topCols, inShopMode, iconImageManager);
                    commonShopList.getTopListView().setAdapter(topListAdapter);
                } else {
                    topListAdapter.notifyDataSetChanged();
                }
            } else {
                return;
            }
            break;
        }

        case ON_BOTTOMLIST_ADAPT_COMPLETE: {
            showLoading(false, "");
            if (curBottomListTypeName.equals(bottomListTypeName)) {
                if (bottomListAdapter == null) {
                    bottomListAdapter = new CommonItemsAdapter(getBaseContext(), bottomList, 1, PC_Variables.commonShopItemsPerLine, inShopMode, iconImageManager);
                    commonShopList.getBottomListView().setAdapter(bottomListAdapter);
                } else {
                    bottomListAdapter.notifyDataSetChanged();
                }
            } else {
                return;
            }
            break;
        }

        default: {
            showLoading(false, "");
            break;
        }
        }
        super.onRequestUiAction(action, params);
    }

    /* ----------------------------------------------------------------------- */
    public void fitLabel() {
        // Sizes the shop name image from the screen width. Example: width 1080 gives 422 × 101 in
        // shop mode and 428 × 87 in normal mode, since the int casts truncate.
        int width = PC_Variables.getDisplayMetrics(mActivity).screenWidth;

        ImageView nameView = (ImageView) findViewById(R.id.i_img_shop_name);
        nameView.setVisibility(View.VISIBLE);

        if (nameView != null) {
            LinearLayout.LayoutParams nameLp = (LinearLayout.LayoutParams) nameView.getLayoutParams();
            if (inShopMode) {
                nameLp.width = (int) ((double) width * 0.391);
                nameLp.height = (int) ((double) width * 0.094);
            } else {
                nameLp.width = (int) ((double) width * 0.397);
                nameLp.height = (int) ((double) width * 0.081);
            }
            nameView.setLayoutParams(nameLp);
        }
    }
    
}

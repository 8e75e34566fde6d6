/*
 * Runs a lucky-bag shop screen on top of AbstractShopUIHandler: a row of group tabs, a paged list
 * of bags fetched with LuckyBagThread.list, and a detail area showing the selected bag's title,
 * remaining count and description. Selecting a bag stores it in item, and the purchase path uses
 * that field: doAction checks stock, getGachaWithDona compares price with the player's dona and
 * asks for confirmation, and the positive dialog button calls turnGachaWithDona, which sends
 * LuckyBagThread.buy. Data for drawing goes to the native layer through JNIInterface.set, and
 * progress comes back through onRequestUiAction as ON_TOPLIST_ADAPT_COMPLETE, ON_PURCHASE_COMPLETE
 * and ON_GACHA_COMPLETE. The isDonaShop flag decides whether taps and dialog buttons start a
 * purchase. The remaining-count reload button is turned off for five seconds after each successful
 * refresh.
 */
package jp.elbeza.minime.activity.avatar;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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
import jp.elbeza.minime.service.luckybag.LuckyBagM;
import jp.elbeza.minime.service.luckybag.LuckyBagThread;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;
import jp.elbeza.minime.view.CommonShopList;
import jp.elbeza.minime.view.PagingListView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.GachaShopM;

public class LuckyBagShopUIHandler extends AbstractShopUIHandler {
    /**
     * Last successful list response from LuckyBagThread.list. Each fetch replaces it, and it is
     * serialized to the native layer with SET_TOPLIST_ADAPT_START.
     */
    private LuckyBagM.ListResultData luckybag;
    /**
     * Result of the last successful buy. It is kept here because the result dialog opens later,
     * when ON_PURCHASE_COMPLETE arrives, not when the response comes in.
     */
    private LuckyBagM.BuyResultData luckyBagResultModel;

    /**
     * Base text size as a fraction of screen width, used in fitLayout. On a 720 px wide screen,
     * 720 * 0.039 = 28.08, so a factor of 1.1 gives (int) 30.888 = 30 px.
     */
    public static final double FONT_RATE = 0.039;

    /**
     * One row object per bag, in response order. It is null until the first response for the
     * current group arrives and is reset to null on every group change. Later responses update the
     * rows by position instead of rebuilding the list.
     */
    private List<ShopItemsAdapter.ShopItemsListVo> topList;
    /**
     * Null means the next ON_TOPLIST_ADAPT_COMPLETE builds and installs a new adapter. Otherwise
     * that event only calls notifyDataSetChanged.
     */
    private ShopItemsAdapter topListAdapter;

    /**
     * Created in initScreen. isShoppingListEmpty, getPurchaseList and clearShoppingList read it
     * directly, so they expect initScreen to have run first.
     */
    private CommonItemM.CommonItemList shoppingList;

    /**
     * The bag currently selected, set from the row's userdata by the top-list listener and by
     * reloadRestBagNum. getGachaPrice, showGachaDetailInfo, showGachaImage and turnGachaWithDona
     * all read its fields, so a bag must have been selected before any of them runs.
     */
    private LuckyBagM.ListResultData.Item item;

    /**
     * Background alpha values on the 0–255 scale for the action button. It is fully opaque while a
     * bag's details are shown and dimmed to 100 otherwise.
     */
    private final int BTN_ALPHA_SELECTED = 255;
    private final int BTN_ALPHA_NON_SELECTED = 100;
    /**
     * When true, tapping the detail area, tapping the reload button and pressing the positive
     * dialog button do nothing. It is set by the not-enough-dona dialog and by the dona-plus
     * button. It is cleared when the purchase confirmation dialog opens and in initList.
     */
    private boolean isDonaShop = false;
    /**
     * Set by onSuccessGacha and cleared by onFailGacha. ON_GACHA_COMPLETE opens the harvest dialog
     * only while this is true.
     */
    private boolean isSuccess = false;
    /**
     * Index of the selected group tab. Setting it to -1 makes groupClicker treat the next
     * selection as a change, even for the same tab.
     */
    private int currentGroupIndex;
    private int tempCurrentGroupIndex;
    /**
     * Index of the selected row in topList, or -1 when none is selected. doAction and
     * reloadRestBagNum return early on -1.
     */
    private int currentTopListIndex;
    /**
     * Created and filled by makeShowGachaItem for the result dialog. ON_GACHA_COMPLETE then passes
     * the same bundle, with its content and userdata, to the harvest dialog.
     */
    private Bundle bundle;

    /**
     * Bag id that the pending count request was sent for. The response is applied only if the
     * selected row still holds this bag, so a reply for an earlier selection does not overwrite
     * the displayed count.
     */
    private int loading_selecting_bagid = 0;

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

    @Override
    protected void doExit() {
        goBackScreen();
    }

    @Override
    protected boolean isShoppingListEmpty() {
        // True when the shopping list holds no entries.
        return shoppingList.size() > 0 ? false : true;
    }

    @Override
    protected CommonItemM.CommonItemList getPurchaseList() {
        // Returns null rather than an empty list when nothing is queued.
        return shoppingList.size() > 0 ? shoppingList : null;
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

    private PagingListView groupListView;

    @Override
    protected void initList() {
        // The group adapter must be installed before the selection and listener calls below.
        setGroupList();

        // グループリストの初期化
        groupListView = commonShopList.getGroupListView();

        groupListView.setListener(groupClicker);

        groupListView.setItemSelected(0, true);

        commonShopList.getTopListView().setListener(topListClicker);

        // Resetting to -1 makes the following call get past groupClicker's same-index check, so
        // selecting group 0 clears the list and starts the first fetch.
        currentGroupIndex = -1;
        groupClicker.onItemSelected(0, 0, true);

        // Before any bag is selected, the native layer is given bag number 0 with isLuckyBag set.
        // showGachaImage later sends the selected bag's id in the same way.
        GachaShopM gacha = new GachaShopM();
        gacha.kyotaiNo = 0;
        gacha.gachaNo = 0;
        gacha.isLuckyBag = true;
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.value(), PocketColonyDirector.getInstance()
                .makeStringWithObjValue(gacha));

        // Starts in purchase mode, so taps on the detail area lead to doAction.
        isDonaShop = false;
    }

    private PagingListView.PagingListViewEventListener topListClicker = new PagingListView.PagingListViewEventListener() {
        @Override
        public void onPageChanged(int pageNumber, int oldpageNumber, int totalPage) {
            /*
             * ページ切り替え時にリストを取得し、ガチャ情報をリセット
             */
            fetchTopList(pageNumber, currentGroupIndex);
            // A page change drops the selection, hides the description, dims the button and clears
            // the native shop image. fetchTopList only sends a request when some row on the new
            // page is not yet loaded.
            currentTopListIndex = -1;

            hideGachaInfo();
            setButtonAlpha(BTN_ALPHA_NON_SELECTED);
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_DEFAULT_IMG.value(), "");
        }

        @Override
        public boolean onItemSelected(int pageNumber, int selectedIndex, boolean isSelected) {
            // Rejects taps before the list has arrived and taps on indexes outside it.
            if (selectedIndex < 0 || topList == null || selectedIndex >= topList.size())
                return false;
            ShopItemsAdapter.ShopItemsListVo object = topList.get(selectedIndex);
            // fetchTopList stores each bag object as the row's userdata, so the bag is recovered
            // from the row rather than from luckybag.
            item = (LuckyBagM.ListResultData.Item) object.userdata;

            if (item == null)
                return false;

            currentTopListIndex = selectedIndex;

            // アイテム名テキスト
            commonShopList.setDisplayText(item.title);

            // 残数テキスト
            {
                final TextView restNum = (TextView) findViewById(R.id.i_txt_rest_num);
                // A positive count is shown in the count format string. Zero or a negative value
                // shows the sold-out label in red. onSuccessGacha and reloadRestBagNum repeat this
                // same rule.
                if (item.remaincnt > 0) {
                    restNum.setText(getString(R.string.f_luckybag_rest_num, item.remaincnt));
                    restNum.setTextColor(Color.parseColor("#6D493B"));
                } else {
                    ((TextView) findViewById(R.id.i_txt_rest_num)).setText(getString(R.string.l_luckybag_soldout));
                    restNum.setTextColor(Color.RED);
                }
                ((FrameLayout) findViewById(R.id.i_lay_rest_num)).setVisibility(View.VISIBLE);
            }

            /** =========Gacha Detail================**/
            /*
             * ガチャの詳細情報を表示
             */
            showGachaDetailInfo(false);

            Util.checkMaintenance(mActivity, null);
            // Tells the native layer which bag image to show, using item.bagid set just above.
            showGachaImage();

            return true;
        }
    };

    private PagingListView.PagingListViewEventListener groupClicker = new PagingListView.PagingListViewEventListener() {
        @Override
        public void onPageChanged(int pageNumber, int oldpageNumber, int totalPage) {

        }

        @Override
        public boolean onItemSelected(int pageNumber, int selectedIndex, boolean isSelected) {
            /*
             * ガチャの種類タブIDを更新,topListを更新
             */
            if (selectedIndex < 0)
                return false;
            if (currentGroupIndex == selectedIndex) {
                return false;
            }

            if (currentGroupIndex != selectedIndex) {
                hideGachaInfo();
                setButtonAlpha(BTN_ALPHA_NON_SELECTED);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_DEFAULT_IMG.value(), "");
            }

            currentGroupIndex = selectedIndex;

            // Clearing topList and the adapter makes the next response rebuild both. Until then, a
            // loading placeholder adapter with two rows fills the list.
            topList = null;
            topListAdapter = null;
            currentTopListIndex = -1;
            commonShopList.setDisplayText("");
            commonShopList.getTopListView().setAdapter(
                    new CommonItemsAdapter(getBaseContext(), commonShopList.getLoadingList(2), 2,
                            PC_Variables.commonShopItemsPerLine, false, iconImageManager));
            // Always loads page 0 of the new group.
            fetchTopList(0, currentGroupIndex);
            return true;
        }
    };

    @Override
    public void reloadData() {
    }

    @Override
    protected void setGroupList() {
        // Seven null entries are passed to the adapter. The entries carry no data of their own.
        ArrayList<ShopGroupAdapter.GroupIconListVo> groupList = new ArrayList<ShopGroupAdapter.GroupIconListVo>();
        groupList.add(null);
        groupList.add(null);
        groupList.add(null);
        groupList.add(null);
        groupList.add(null);
        groupList.add(null);
        groupList.add(null);

        commonShopList.getGroupListView().setAdapter(
                new ShopGroupAdapter(mActivity, groupList, 1, PC_Variables.commonShopGroupItems));
    }

    @Override
    protected void clearShoppingList() {
        this.shoppingList.clear();
    }

    @Override
    public void onResume() {
        // Re-registers the layer action listener before the base class resumes.
        registerLayerActionListener();
        super.onResume();
    }

    private CommonShopList.ShopListAnimateListener mShopListEventListener;

    @Override
    protected CommonShopList.ShopListAnimateListener getShopListEventListener() {
        // Created once and reused. onChange reselects the current tab, and resets
        // currentGroupIndex to -1 first so groupClicker clears the list and fetches it again
        // instead of ignoring the repeat.
        if (mShopListEventListener == null) {
            mShopListEventListener = new CommonShopList.ShopListAnimateListener() {
                @Override
                public void onChange() {
                    /*
                     * 現在のグループを選択し直し、アイテムリストを再取得する
                     */
                    commonShopList.getGroupListView().setItemSelected(currentGroupIndex, true);
                    int temp = currentGroupIndex;
                    currentGroupIndex = -1;
                    groupClicker.onItemSelected(0, temp, true);
                }
            };
        }

        return mShopListEventListener;
    }

    @Override
    protected void doAction(boolean isChecked) {
        DebugManager.printLog("-------- doAction ---------");
        // With no selection, an out-of-range index or no bag, nothing happens. A sold-out bag gets
        // a notification, and any other bag goes on to the dona check.
        if (currentTopListIndex < 0 || currentTopListIndex >= topList.size() || item == null) {
            return;
        } else {
            if (item != null) {
                DebugManager.printLog("----- item != null -----");

            }

            if (item.remaincnt <= 0) {
                Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_luckybag_buy),
                        getString(R.string.m_luckybag_buy_fail_soldout));
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
            } else {
                doActionBuyGacha();
            }
        }
    }

    private void doActionBuyGacha() {
        getGachaWithDona();
    }

    public void getGachaWithDona() {
        // Example: with a price of 300 and 250 dona, the shortage dialog opens with the request
        // code for the dona shop and isDonaShop becomes true. With 300 or more dona, the
        // confirmation dialog shows the price and its positive button leads to turnGachaWithDona.
        if (getGachaPrice() > PocketColonyDirector.getInstance().getTotalDona()) {
            // ドーナ不足
            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona),
                    getString(R.string.m_not_enough_dona), 2, PC_Variables.REQ_CODE_GO_TO_DONA_SHOP));
            isDonaShop = true;

        } else {
            // 購入確認
            showDialog(AbstractCommonDialog.DID_NOTIFICATION,
                    NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase),
                            getString(R.string.m_want_to_purchase_01, getGachaPrice()), 2));
            isDonaShop = false;
        }
    }

    @Override
    protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> listAfterBuy) {
        // After a purchase, only the top-list selection is cleared. No owned list is updated here.
        this.topListAdapter.clearSelection(true);
    }

    @Override
    protected void applyGiftListToOwnedList(
            ArrayList<jp.elbeza.minime.service.common.CommonItemM> listAfterGift) {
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

    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
        switch (action) {
        // Runs after the purchase presentation finishes. The harvest dialog opens only after a
        // successful buy. The description is then shown again with isCleared set, which refreshes
        // the dona total.
        case ON_GACHA_COMPLETE: {
            if (isSuccess) {
                showDialog(AbstractCommonDialog.DID_HARVEST, bundle);
            }

            hideGachaInfo();
            showGachaDetailInfo(true);
            break;
        }
        // Completion of the SET_TOPLIST_ADAPT_START that fetchTopList sends. The first one after a
        // reset builds the adapter over topList, and later ones only refresh it.
        case ON_TOPLIST_ADAPT_COMPLETE: {
            if (topListAdapter == null) {
                topListAdapter = new CommonItemsAdapter(this.getBaseContext(), topList, 2,
                        PC_Variables.commonShopItemsPerLine, true, iconImageManager);
                commonShopList.getTopListView().setAdapter(topListAdapter);
            } else {
                topListAdapter.notifyDataSetChanged();
            }
            break;
        }
        // Opens the result dialog from the model stored by onSuccessGacha.
        case ON_PURCHASE_COMPLETE: {
            makeShowGachaItem(luckyBagResultModel);
            break;
        }
        default:
            super.onRequestUiAction(action, params);
            break;
        }
    }

    @Override
    public void initScreen(Bundle bundle) {
        PocketColonyDirector.getInstance();

        ((TextView) findViewById(R.id.i_txt_cur_dona)).setText("" + PocketColonyDirector.getInstance().getTotalDona());

        /******************************************
         * ガチャ詳細の画面調整
         ******************************************/
        // ガチャのテキスト枠のサイズ調整
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) findViewById(R.id.i_lay_gacha_detail).getLayoutParams();
        // Screens narrower than 540 px get a smaller top margin for the detail box. For example,
        // width 480 with scaledDensity 1.5 gives (int)(36 * 1.5) = 54, and width 720 with
        // scaledDensity 2 gives 132.
        if (PC_Variables.displayMetrics.screenWidth < 540) {
            lp.topMargin = (int) (36.0F * PC_Variables.displayMetrics.scaledDensity);
        } else {
            lp.topMargin = (int) (66 * PC_Variables.displayMetrics.scaledDensity);
        }
        (findViewById(R.id.i_lay_gacha_detail)).setLayoutParams(lp);

        (findViewById(R.id.i_txt_gacha_detail)).setVisibility(View.GONE);

        ((Button) findViewById(R.id.i_btn_action)).getBackground().setAlpha(BTN_ALPHA_NON_SELECTED);

        // ガチャ詳細をクリックしたら購入処理へ.
        (findViewById(R.id.i_lay_gacha_detail)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDonaShop) {
                } else {
                    doAction(false);
                }
            }
        });

        registerLayerActionListener();

        // Created here so the shopping-list methods have a list once the screen is set up.
        shoppingList = new CommonItemM.CommonItemList();

        super.initScreen(bundle);

        SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_GACHA);

        // The present button is not offered on this screen.
        commonShopList.hideButton(R.id.i_btn_present);

        (findViewById(R.id.i_btn_rest_num_reload)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDonaShop) {
                } else {
                    reloadRestBagNum();
                }
            }
        });
    }

    @Override
    protected void onChaningToNormalMode() {
        DebugManager.printLog("-------- onChaningToNormalMode -------");
        super.onChaningToNormalMode();
        // Normal mode uses action mode 1 with the buy button image and lets only one bag be
        // selected. The remaining-count area stays hidden until the top-list listener shows it for
        // a selected bag.
        commonShopList.setActionMode(1);
        commonShopList.setActionButtonBackground(R.drawable.btn_buy_x);
        commonShopList.getTopListView().setSelectionMode(PagingListView.SelectionMode.SINGLE_ONLY);

        ((FrameLayout) findViewById(R.id.i_lay_rest_num)).setVisibility(View.GONE);
    }

    @Override
    public boolean handleButtons(View v) {
        /*
         * ドーナ追加ボタン押下時はドーナ購入へ繋ぐ
         */
        if (v.getId() == R.id.i_btn_dona_plus) {
            // Marks dona-purchase mode, so dialog buttons and taps do not start a purchase while
            // the dona purchase is in progress.
            isDonaShop = true;
        }
        return super.handleButtons(v);
    }

    @Override
    public boolean handlePopupButtons(View v, int userdata, Object data) {
        // Cases handled here return false. Unmatched buttons are passed to the base handleButtons,
        // not to the base popup handler.
        boolean isManaged = false;

        DebugManager.printLog("--------- LuckyBagShopUIHandler handlePopupButtons ----------");
        // ガチャを引くボタン

        if (v.getId() == R.id.i_btn_gacha_buy_dona) {
            /*
             * 「ドーナ」でガチャを引く
             */
            getGachaWithDona();

        } else if (v.getId() == R.id.i_btn_positive) {
            /*
             * [通常モード]・ダイアログ肯定ボタン
             */
            if (isDonaShop) {
            } else {
                // The UI is locked before the buy request is sent. It is unlocked in onFailGacha
                // on failure, or by closing the result dialog on success.
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
                hideGachaInfo();
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");

                turnGachaWithDona();
            }

        } else if (v.getId() == R.id.i_btn_confirm || v.getId() == R.id.i_btn_close) {
            // Only the result dialog, tagged POP_REQ_GACHA_CONFIRMED by makeShowGachaItem, unlocks
            // the UI. Any confirm or close button shows the description again.
            if (userdata == AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED) {
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
            }
            /*
             * ガチャドロップ後の確認ボタン押下時
             */
            showGachaDetailInfo(false);

        } else if (userdata == AbstractCommonDialog.DID_NOTIFICATION_LUCKYBAG_LIST_ERROR) {
            // A failed list fetch is tagged with this userdata, and this branch answers it by
            // leaving the screen.
            onBackPressed();

        } else {
            return super.handleButtons(v);
        }

        return isManaged;
    }

    public int getGachaPrice() {
        // Price of the currently selected bag. item must already be set.
        return item.price;
    }

    /**
     * Non-null while the reload cooldown is pending. ReloadTimerTask sets it back to null when the
     * cooldown ends.
     */
    private Timer mTimer;

    private void fetchTopList(int pageNumber, int categoryId) {

        if (topList != null) {
            // The page range covers two rows of items. With 4 items per line, page 1 covers
            // indexes 8 to 15. If topList has 10 entries, only 8 and 9 are checked. If every
            // checked row is loaded, no request is sent.
            int start = pageNumber * PC_Variables.commonShopItemsPerLine * 2, end = start
                    + PC_Variables.commonShopItemsPerLine * 2;
            boolean isAllLoaded = true;
            for (int i = start; i < end && i < topList.size(); i++) {
                if (!topList.get(i).loaded) {
                    isAllLoaded = false;
                    break;
                }
            }
            if (isAllLoaded)
                return;
        }

        // ガチャリストの取得
        LuckyBagThread.list(new PocketColonyListener(mActivity, false) {

            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess() && obj != null) {
                            luckybag = (LuckyBagM.ListResultData) obj;

                            if (luckybag.list == null) {
                                return;
                            }
                            /*
                             * 初めてのリスト取得時
                             */
                            if (topList == null) {
                                // The row list is built once, sized from the first response. Later
                                // responses fill the same rows by position.
                                topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
                                for (@SuppressWarnings("unused")
                                LuckyBagM.ListResultData.Item item : luckybag.list) {
                                    topList.add(new ShopItemsAdapter.ShopItemsListVo());
                                }
                            }

                            int index = 0;
                            for (LuckyBagM.ListResultData.Item item : luckybag.list) {
                                ShopItemsAdapter.ShopItemsListVo vo = topList.get(index);
                                DebugManager.printLog("[devlog] === url : "
                                        + PC_ItemFolderPolicy.luckybagShopImagePathWithId(item.bagid) + "");
                                // Each row gets the image path derived from bagid, the bag itself
                                // as userdata, and the price as its subtitle text.
                                vo.setData(PC_ItemFolderPolicy.luckybagShopImagePathWithId(item.bagid), null, item);
                                vo.subtitle = String.valueOf(item.price);
                                index++;
                            }

                            DebugManager.printLog("[devlog] ==== luckybag top info ==== : "
                                    + PocketColonyDirector.getInstance().makeStringWithObjValue(luckybag));
                            // Passes the whole list to the native layer. Its completion returns as
                            // ON_TOPLIST_ADAPT_COMPLETE, which installs or refreshes the adapter.
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_TOPLIST_ADAPT_START.value(), PocketColonyDirector
                                    .getInstance().makeStringWithObjValue(luckybag));

                        } else {
                            Bundle bundle = NotificationDialog.makeBundle(getString(R.string.l_network_error),
                                    getString(R.string.m_server_request_fail));
                            // The userdata lets handlePopupButtons recognize this error and go
                            // back.
                            bundle.putInt("userdata", AbstractCommonDialog.DID_NOTIFICATION_LUCKYBAG_LIST_ERROR);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
                        }
                    }
                });
            }
        });
    }

    /****************************************************
     * 
     * @category 画面更新関連
     ****************************************************/
    /**
     * ガチャの詳細情報を表示する.
     */
    public void showGachaDetailInfo(boolean isCleared) {
        /*
         * ガチャの詳細情報を表示する.
         */
        (findViewById(R.id.i_txt_gacha_detail)).setVisibility(View.VISIBLE);

        /*
         * 項目テキスト表示
         */
        ((TextView) findViewById(R.id.i_txt_gacha_detail)).setText(item.bagdesc);
        // The button becomes fully opaque whenever details are shown. With isCleared true, the
        // dona total is re-read after a purchase, and its layout is hidden and shown again around
        // the text change.
        setButtonAlpha(BTN_ALPHA_SELECTED);

        /*
         * 成功後のドーナ更新
         */
        if (isCleared) {
            (findViewById(R.id.i_lay_dona)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.i_txt_cur_dona)).setText(String.valueOf(PocketColonyDirector.getInstance()
                    .getTotalDona()));
            (findViewById(R.id.i_lay_dona)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * ガチャの詳細情報を隠す.
     */
    public void hideGachaInfo() {
        (findViewById(R.id.i_txt_gacha_detail)).setVisibility(View.INVISIBLE);
    }

    /**
     * ガチャ下のボタン透明度を変更.
     */
    public void setButtonAlpha(int alpha) {
        ((Button) findViewById(R.id.i_btn_action)).getBackground().setAlpha(alpha);
    }

    /****************************************************
     * 
     * @category ガチャ演出実行
     ****************************************************/
    public void turnGachaWithDona() {

        // Shows a loading message until makeShowGachaItem or onFailGacha hides it.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_luckybag_buy_loading));
        LuckyBagThread.buy(this.item.bagid, new PocketColonyListener(mActivity, false) {

            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess() && obj != null) {
                            LuckyBagM.BuyResultData data = (LuckyBagM.BuyResultData) obj;
                            // The result is stored before SET_PURCHASE_START is sent, so
                            // luckyBagResultModel is already set when ON_PURCHASE_COMPLETE
                            // arrives.
                            onSuccessGacha(data, false);
                            DebugManager.printLog("[devlog] lucky bag info : "
                                    + PocketColonyDirector.getInstance().makeStringWithArrayValue(data));

                            // ガチャ購入開始
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), PocketColonyDirector.getInstance()
                                    .makeStringWithArrayValue(data));
                        } else {
                            // A failed request or an empty response shows an error and unlocks the
                            // UI.
                            onFailGacha(result);
                        }
                    }
                });
            }
        });
    }

    public void onSuccessGacha(LuckyBagM.BuyResultData resultModel, boolean usingTicket) {
        isSuccess = true;

        // ポップアップで表示するため保持
        this.luckyBagResultModel = resultModel;

        // 成功時には残数を更新
        item.remaincnt = resultModel.remaincnt;
        final TextView restNum = (TextView) findViewById(R.id.i_txt_rest_num);
        if (resultModel.remaincnt > 0) {
            restNum.setText(getString(R.string.f_luckybag_rest_num, resultModel.remaincnt));
            restNum.setTextColor(Color.parseColor("#6D493B"));
        } else {
            ((TextView) findViewById(R.id.i_txt_rest_num)).setText(getString(R.string.l_luckybag_soldout));
            restNum.setTextColor(Color.RED);
        }

        // Shows the description and refreshes the displayed dona total after the purchase.
        showGachaDetailInfo(true);
    }

    public void onFailGacha(JsonResultModel result) {
        isSuccess = false;

        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);

        String message = "";
        // Uses the server's message when there is one, and otherwise the default purchase-failure
        // text.
        if (result != null && result.getMessage() != null) {
            message = result.getMessage();
        } else {
            message = getString(R.string.m_luckybag_buy_fail);
        }
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION, getString(R.string.l_luckybag_buy_fail), message);

        // Undoes the DISABLE_UI sent by the positive dialog button.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
    }

    public void makeShowGachaItem(LuckyBagM.BuyResultData resultModel) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);

        // The bundle is created once and reused. Each purchase overwrites its content and
        // userdata.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("content", resultModel);
        bundle.putInt("userdata", AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED);
        showDialog(AbstractCommonDialog.DID_LUCKYBAG_RESULT, bundle);
    }

    public void showGachaImage() {
        GachaShopM gacha = new GachaShopM();
        gacha.kyotaiNo = 0;
        // The selected bag id is sent as gachaNo, and the lucky-bag flag is set so the native
        // layer draws that bag.
        gacha.gachaNo = this.item.bagid;
        gacha.isLuckyBag = true;
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.value(), PocketColonyDirector.getInstance()
                .makeStringWithObjValue(gacha));
    }

    /**
     * The Handler is created on the thread that builds the task. Here that is the UI thread,
     * because the task is built inside runOnUiThread, so run moves the button reset from the Timer
     * thread back to the UI thread.
     */
    private class ReloadTimerTask extends TimerTask {
        private Handler handler;

        public ReloadTimerTask() {
            this.handler = new Handler();
        }

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DebugManager.printLog("------------ ReloadTimerTask ------------");

                    final Button btn = (Button) findViewById(R.id.i_btn_rest_num_reload);
                    btn.setBackgroundResource(R.drawable.btn_rld_x);
                    btn.setEnabled(true);

                    // Clearing the timer allows the next successful reload to start a new
                    // cooldown.
                    mTimer = null;
                }
            });
        }
    }

    private void reloadRestBagNum() {
        // With no selection, the method returns without a request. The bag is then read again from
        // the selected row so the request matches what is shown.
        if (currentTopListIndex < 0 || currentTopListIndex >= topList.size())
            return;

        ShopItemsAdapter.ShopItemsListVo object = topList.get(currentTopListIndex);
        item = (LuckyBagM.ListResultData.Item) object.userdata;

        if (item == null)
            return;

        // The button stays disabled while the request is pending. It is re-enabled on failure or
        // on a stale reply, and otherwise five seconds after a successful refresh.
        final Button btn = (Button) findViewById(R.id.i_btn_rest_num_reload);
        btn.setBackgroundResource(R.drawable.btn_rld_on);
        btn.setEnabled(false);

        loading_selecting_bagid = item.bagid;

        LuckyBagThread.count(item.bagid, new PocketColonyListener(mActivity, false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess() && obj != null) {

                            // The count is applied only when the selected row still holds the bag
                            // that was requested. Otherwise the button is simply re-enabled.
                            if (topList != null && currentTopListIndex >= 0 && currentTopListIndex < topList.size()
                                    && loading_selecting_bagid == ((LuckyBagM.ListResultData.Item) topList.get(
                                    currentTopListIndex).userdata).bagid) {

                                // ガチャ残り回数を更新
                                LuckyBagM.CountResultData resultData = (LuckyBagM.CountResultData) obj;
                                int left_cnt = resultData.remaincnt;
                                item.remaincnt = left_cnt;
                                final TextView restNum = (TextView) findViewById(R.id.i_txt_rest_num);
                                if (left_cnt > 0) {
                                    restNum.setText(getString(R.string.f_luckybag_rest_num, left_cnt));
                                    restNum.setTextColor(Color.parseColor("#6D493B"));
                                } else {
                                    ((TextView) findViewById(R.id.i_txt_rest_num))
                                            .setText(getString(R.string.l_luckybag_soldout));
                                    restNum.setTextColor(Color.RED);
                                }

                                // 5秒後にリロードボタンを再度有効にする
                                if (mTimer == null) {
                                    // A daemon timer runs the task once after 5000 ms. Only one
                                    // cooldown is scheduled at a time.
                                    mTimer = new Timer(true);
                                    timerTask = new ReloadTimerTask();
                                    mTimer.schedule(timerTask, 5000);
                                }
                            } else {
                                btn.setBackgroundResource(R.drawable.btn_rld_x);
                                btn.setEnabled(true);
                            }
                        } else {
                            // A failed request re-enables the button at once, with no cooldown.
                            final Button btn = (Button) findViewById(R.id.i_btn_rest_num_reload);
                            btn.setBackgroundResource(R.drawable.btn_rld_x);
                            btn.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    private TimerTask timerTask = null;

    @Override
    public void fitLayout() {
        /*****************************************************
         * 「ガチャコレクションボタン」を非表示にする.
         *****************************************************/
        Button btn = (Button) findViewById(R.id.i_btn_gacha_collection);
        // The collection button is hidden on this screen.
        btn.setVisibility(View.GONE);

        /*******
         * [HD] [Normal] 購入する 画像調整
         */
        TextView label = (TextView) findViewById(R.id.i_txt_buy_luckybag_label);
        FrameLayout.LayoutParams labelParams = (FrameLayout.LayoutParams) label.getLayoutParams();
        // Sizes are fractions of screen width. At 720 px, the label is 241 by 56 px with a 30 px
        // font.
        labelParams.width = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.3355);
        labelParams.height = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.0789);
        label.setLayoutParams(labelParams);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 1.1));
        label.setVisibility(View.VISIBLE);

        /*********
         * [HD] [Normal] 所持ドーナエリア 画像調整
         */
        LinearLayout bgdona = (LinearLayout) findViewById(R.id.i_lay_bgi_dona_box);
        ViewGroup.LayoutParams bgdonaParams = bgdona.getLayoutParams();
        // At 720 px, the dona box is 220 by 60 px, and the dona text is (int)(720 * 0.039 * 0.9) =
        // 25 px.
        bgdonaParams.width = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.306);
        bgdonaParams.height = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.0844);
        bgdona.setLayoutParams(bgdonaParams);

        TextView curdona = (TextView) findViewById(R.id.i_txt_cur_dona);
        LinearLayout.LayoutParams curdonaParams = (LinearLayout.LayoutParams) curdona.getLayoutParams();
        curdonaParams.setMargins(0, 0, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.02), 0);
        curdona.setLayoutParams(curdonaParams);
        curdona.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 0.9));

        Button dona = (Button) findViewById(R.id.i_btn_dona_plus);
        LinearLayout.LayoutParams donaParams = (LinearLayout.LayoutParams) dona.getLayoutParams();
        // The dona-plus button is square, 42 px per side at 720 px.
        donaParams.width = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.0594);
        donaParams.height = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.0594);
        dona.setLayoutParams(donaParams);

        LinearLayout sticker = (LinearLayout) findViewById(R.id.i_lay_gacha_sale_sticker);
        sticker.setVisibility(View.GONE);

        /*************************************************
         * [HD] [Normal] 残り回数・リロード
         ************************************************/
        FrameLayout restNumber = (FrameLayout) findViewById(R.id.i_lay_rest_num);
        LinearLayout.LayoutParams restNumberParams = (LinearLayout.LayoutParams) restNumber.getLayoutParams();
        // At 720 px, the remaining-count area is 270 by 51 px, with a 274 px top margin and a 14
        // px bottom margin.
        restNumberParams.width = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.375);
        restNumberParams.height = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.072);
        restNumberParams.setMargins(0, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.381), 0,
                (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.02));
        restNumber.setLayoutParams(restNumberParams);

        TextView restNum = (TextView) findViewById(R.id.i_txt_rest_num);
        FrameLayout.LayoutParams restNumParams = (FrameLayout.LayoutParams) restNum.getLayoutParams();
        restNumParams.setMargins(0, 0, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.03), 0);
        restNum.setLayoutParams(restNumParams);
        // Factor 1.0 gives 28 px at 720 px. The description text below uses the same size.
        restNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 1.0));

        Button restNumReload = (Button) findViewById(R.id.i_btn_rest_num_reload);
        FrameLayout.LayoutParams restNumReloadParams = (FrameLayout.LayoutParams) restNumReload.getLayoutParams();
        // The reload button is square, 42 px at 720 px, with a 7 px right margin.
        restNumReloadParams.width = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.0594);
        restNumReloadParams.height = (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.0594);
        restNumReloadParams.setMargins(0, 0, (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * 0.01), 0);
        restNumReload.setLayoutParams(restNumReloadParams);

        /*******
         * [HD] [Normal] ガチャの説明
         */
        TextView gachdDetail = (TextView) findViewById(R.id.i_txt_gacha_detail);
        gachdDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (PC_Variables.getDisplayMetrics(mActivity).screenWidth * FONT_RATE * 1.0));
    }
}

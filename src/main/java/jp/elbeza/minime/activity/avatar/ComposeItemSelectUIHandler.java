/*
 * Runs a compose-pot screen where the user fills up to eight material slots from owned items and
 * then composes them into a new item. The summed prices of the chosen copies fill a gauge, and the
 * compose button turns on only once that sum reaches the pot's full value. Confirming sends the
 * materials to the server; on success the native layer gets the result and later reports back
 * through onRequestUiAction, first to play the animation and then to show the result dialog.
 * selectedUserItemList links each on-screen slot to a row of composeUserItemList, and
 * now_composing blocks new requests and back navigation while a compose is running. initScreen
 * must run first, because it creates the arrays, slot views and pot data that every later step
 * reads.
 */
package jp.elbeza.minime.activity.avatar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.DonaShopActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.sub.ComposeActivity;
import jp.elbeza.minime.activity.sub.ComposeItemSelectActivity;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.composegacha.ComposeGachaM;
import jp.elbeza.minime.service.composegacha.ComposeGachaThread;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.BubbleProgressBarCompose;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.CompositionPotM;

public class ComposeItemSelectUIHandler extends AbstractBaseUIHandler {
    /**
     * Obtained in initScreen and used only to inflate the eight slot cells.
     */
    private LayoutInflater     inflater;
    /**
     * Gauge bar with a maximum of 100, so its progress is a percentage of the pot's full value.
     */
    private BubbleProgressBarCompose i_oth_bar;
    /**
     * The eight slot views, stored at index row*4+column of the 2x4 grid built in initItemIcon.
     */
    private View[]             itemCells;

    /**
     * Pot definition read from the "ba_compose_data" argument; it supplies colorno, cgno, price,
     * gaugefull and itemkind. It stays null when no arguments arrive, and most methods dereference
     * it without checking.
     */
    private ComposeGachaM.ListResultData.Item composeData;
    /**
     * Item list returned by the selection activity, where each entry's selectednum counts the
     * copies chosen. It is null before the first selection and after every reset.
     */
    private ComposeGachaM.UseritemResultData composeUserItemList = null;
    /**
     * Server result of the last successful compose; completeCompositionAnim reads its data for the
     * result dialog.
     */
    private ComposeGachaM.ComposeitemResultData composeItemResult;
    /**
     * Cached pot contents fetched from the server, reused until potInsideInitFlg marks the cache
     * stale.
     */
    private ComposeGachaM.CollectionResultData composedItemList;
    /**
     * For each of the eight slots, the index into composeUserItemList.items of the item shown
     * there, or -1 when the slot is empty. Slots fill from index 0 upward, so slot 0 being
     * non-negative means something is selected.
     */
    private int[]              selectedUserItemList;
    /**
     * Page number handed to the selection activity, computed as rowid/4 in moveItemSelect.
     */
    private int                itemSelectPage = 0;
    /**
     * Sum of price over every selected copy; compared with composeData.gaugefull to decide whether
     * composing is allowed.
     */
    private int                selectedItemPoint = 0;
    /**
     * Number of distinct items with selectednum above zero, recounted from zero on each
     * updateSelectedItem.
     */
    private int                selectedItemKindNum = 0;
    /**
     * Group id received in the arguments; it is passed back to ComposeActivity and sent with the
     * compose request.
     */
    private int                cggid;
    /**
     * A slot here is filled only while it is still null, so it keeps the first material recorded
     * until ON_PURCHASE_COMPLETE replaces the array. doCompose builds its material list from
     * composeUserItemList instead of this array.
     */
    private ComposeGachaThread.ComposeMaterial[] itemForCompose;
    /**
     * True means the pot-contents cache must be fetched again. It is set on init and by resetData,
     * and cleared after a successful fetch.
     */
    private boolean            potInsideInitFlg = true;
    /**
     * True from the moment a compose request starts until the result dialog appears, or until the
     * request fails.
     */
    private boolean            now_composing = false;
    /**
     * Text size factor: pixel size = screen width * 0.039 * multiplier. For example, at width 640
     * the dona count gets (int)(24.96*0.9) = 22 px and the pot price gets (int)(24.96*2.5) = 62
     * px.
     */
    public static final double FONT_RATE = 0.039;

    @Override
    public View getView() {
        // Inflated once on first request and then reused from mMyScreen.
        if(mMyScreen == null) {
            mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_compose_item_select,null);
        }
        return mMyScreen;
    }

    @Override
    public void initScreen(Bundle args) {
        registerLayerActionListener();

        // Sizes the fixed views to the screen width before the dynamic slot cells are created.
        fitLayout();

        inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without arguments, composeData stays null and cggid stays 0.
        if(args != null){
            composeData = (ComposeGachaM.ListResultData.Item) args.getSerializable("ba_compose_data");
            cggid = args.getInt("ba_compose_cggid");
        }
        DebugManager.printLog("----------- cggid = " + cggid + " ----------");
        if(composeData == null){
            DebugManager.printLog("------- composeData == null ------");
        }

        // Every slot starts empty, marked -1.
        selectedUserItemList = new int[8];
        for(int i = 0; i < 8; i++){
            selectedUserItemList[i] = -1;
        }

        itemCells = new View[8];
        itemForCompose = new ComposeGachaThread.ComposeMaterial[8];
        composedItemList = null;
        // Composing stays disabled until updatePotGauge sees a full gauge.
        Button btn = (Button)findViewById(R.id.i_btn_compose);
        btn.setBackgroundResource(R.drawable.btn_composition_compose_on);
        btn.setEnabled(false);
        registerLayerActionListener();

        i_oth_bar = (BubbleProgressBarCompose) findViewById(R.id.i_oth_bar);
        i_oth_bar.setMax(100);
        i_oth_bar.setProgress(0);

        // initItemIcon needs the inflater and itemCells set up above. downloadComposeBackImage
        // ends by calling setPotInfo, which reads composeData.
        updateDona();
        initItemIcon();
        downloadComposeBackImage();
        potInsideInitFlg = true;
    }

    private void updateDona(){
        ((TextView)findViewById(R.id.i_txt_cur_dona)).setText("" + PocketColonyDirector.getInstance().getTotalDona());
    }

    /**
     * Sends the pot number and composition number to the native layer as a serialized object, and
     * shows the pot price. It runs only once the background image exists locally.
     */
    public void setPotInfo(){
        CompositionPotM m = new CompositionPotM();
        m.potNo = composeData.colorno;
        m.compositionNo = composeData.cgno;
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMPOSITION_INFO.value(),PocketColonyDirector.getInstance().makeStringWithObjValue(m));

        TextView tv = (TextView)findViewById(R.id.i_txt_disp_dona);
        tv.setText("" + composeData.price);
    }


    /**
     * Builds a 2-row by 4-column grid of slot cells. Each cell is tagged "cell_N" with N = i*4+j,
     * so row 1, column 2 becomes "cell_6", which moveItemSelect parses back into a slot index.
     */
    private void initItemIcon(){
        TableLayout table = (TableLayout)findViewById(R.id.i_lay_item_table);
        for(int i = 0; i < 2; i++){
            TableRow tableRow = new TableRow(getBaseContext());
            for(int j = 0; j < 4; j++){
                View v = inflater.inflate(R.layout.cmp_compose_selected_item, null);
                tableRow.addView(v);
                v = fitLayoutItem(v);
                int pos = i * 4 + j;
                v.setTag("cell_" + pos);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveItemSelect(v);
                    }
                });
                itemCells[i*4+j]=v;
            }
            table.addView(tableRow, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A null view (from the select-items button) opens page 0. A tapped cell opens the page
     * holding the item in that slot: rowid 9 gives page 9/4 = 2, and an empty slot gives page 0.
     * The current selection is passed along so the activity starts from it.
     */
    private void moveItemSelect(View v){
        if(v == null){
            itemSelectPage = 0;
        } else {
            // Reads N from the "cell_N" tag set in initItemIcon.
            int pos = Integer.parseInt(((String) v.getTag()).split("_")[1]);
            if(pos < 0 || pos >= 8) return;
            int rowid = selectedUserItemList[pos];
            if(rowid < 0){
                itemSelectPage = 0;
            } else {
                itemSelectPage = rowid / 4;
            }
        }

        Intent intent = new Intent(mActivity, ComposeItemSelectActivity.class);
        intent.putExtra("ba_type", composeData.itemkind);
        intent.putExtra("ba_compose_fullgauge", composeData.gaugefull);
        intent.putExtra("ba_page", itemSelectPage);
        intent.putExtra("ba_compose_user_item", composeUserItemList);
        startActivityForResult(intent, PC_Variables.REQ_CODE_COMPOSE_ITEM_SELECT);
    }

    /**
     * Request code 9 is the dona shop launched from this screen, so returning from it only
     * refreshes the dona balance. A successful item selection replaces the whole list and redraws
     * the slots and gauge.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugManager.printLog("------------- onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " -------------");
        if (requestCode == 9) {
            updateDona();
        } else if(requestCode == PC_Variables.REQ_CODE_COMPOSE_ITEM_SELECT) {
            DebugManager.printLog("--------- REQ_CODE_COMPOSE_ITEM_SELECT  -------");
            if (resultCode == mActivity.RESULT_OK && data != null){
                composeUserItemList = (ComposeGachaM.UseritemResultData) data.getSerializableExtra("ba_compose_user_item");
                updateSelectedItem();
            }
        }
        return super.onActivityResult(requestCode, resultCode, data);
    }

    //--------------------------------------------------------------------------------------------
    // Dialog
    //--------------------------------------------------------------------------------------------
    @Override
    public boolean handlePopupButtons(View button, int userdata, Object userData2) {
        boolean handled;
        // Each known request code is consumed whatever button was pressed, but only the positive
        // button triggers an action.
        if(userdata == PC_Variables.REQ_CODE_COMPOSE_CONFIRM_DO_COMPOSE) {
            if(button.getId() == R.id.i_btn_positive){
                DebugManager.printLog("---------- docompose ok ----------");
                doCompose();
            }
            handled = true;
        } else if(userdata == PC_Variables.REQ_CODE_COMPOSE_CONFIRM_CANCEL) {
            if(button.getId() == R.id.i_btn_positive){
                DebugManager.printLog("---------- cancel ok ----------");
                goBack();
            }
            handled = true;
        } else if(userdata == PC_Variables.REQ_CODE_COMPOSE_CONFIRM_GO_DONASHOP) {
            if(button.getId() == R.id.i_btn_positive) {
                DebugManager.printLog("---------- donashop ok ----------");
                Intent intent = new Intent(mActivity, DonaShopActivity.class);
                startActivityForResult(intent, 9);
            }
            handled = true;
        } else if(userdata == PC_Variables.REQ_CODE_COMPOSE_COMPLETE_ERROR) {
            // Same reset as resetData, except that the dona balance and the pot-contents cache
            // flag are left unchanged.
            composeUserItemList = null;
            updatePotGauge(0);
            ((FrameLayout) findViewById(R.id.i_lay_screen)).setVisibility(View.VISIBLE);
            for(int i = 0; i < 8; i++){
                selectedUserItemList[i] = -1;
                ((ImageView)itemCells[i].findViewById(R.id.i_img_plus)).setVisibility(View.VISIBLE);
            }
            FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_selectitems);
            fl.setVisibility(View.VISIBLE);
            handled = true;
        } else {
            handled = super.handlePopupButtons(button, userdata, userData2);
        }
        return handled;
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed here; confirmGoBack decides whether to leave.
        DebugManager.printLog("-------- onBackPressed ---------");
        confirmGoBack();
        return true;
    }

    @Override
    public void onResume(){
        registerLayerActionListener();
        super.onResume();
    }

    //--------------------------------------------------------------------------------------------
    // 数セット
    //--------------------------------------------------------------------------------------------

    private void updateSelectedItem(){
        // A null or empty list leaves the current slots, gauge and button untouched.
        if(composeUserItemList == null || composeUserItemList.items == null || composeUserItemList.items.size() <= 0) return;
        // pos is the next slot to fill and pnt the running point total. Precondition: the
        // selectednum values must add up to eight or less, because pos indexes the eight-slot
        // arrays.
        int pos = 0;
        int pnt = 0;
        boolean isSelected = false;

        // Shows every plus icon first, so slots that stay unfilled after this pass show as empty
        // again.
        for(int i = 0; i < 8; i++){
            ((ImageView)itemCells[i].findViewById(R.id.i_img_plus)).setVisibility(View.VISIBLE);
        }

        // Created on demand, because this method can run before downloadComposeBackImage sets up
        // the manager.
        if(iconImageManager == null) iconImageManager = ImageCacheManager.getInstance(mActivity);
        selectedItemKindNum = 0;
        // Spreads each item over as many consecutive slots as its selectednum, in list order. For
        // example, row 0 with 2 copies at price 30 and row 3 with 1 copy at price 50 give slots
        // [0,0,3,-1,…] and pnt = 110.
        for(int rowid = 0; rowid < composeUserItemList.items.size(); rowid++){
            ComposeGachaM.UseritemResultData.Item d = composeUserItemList.items.get(rowid);
            if(d.selectednum > 0) {
                DebugManager.printLog("-------- itemno = " +d.itemno + " ---------");
                if(itemForCompose[selectedItemKindNum] == null)
                    itemForCompose[selectedItemKindNum] = new ComposeGachaThread.ComposeMaterial(d.itemno, d.selectednum);
                selectedItemKindNum++;
                String fname = d.itemno + "_" + d.itemtype;
                String path = getPathFromItemKind(fname, composeData.itemkind);
                for(int num = 0; num < d.selectednum; num++) {
                    selectedUserItemList[pos] = rowid;
                    pnt += d.price;
                    View v = itemCells[pos];
                    ImageView iv = (ImageView) v.findViewById(R.id.i_img_item);

                    DebugManager.printLog("--------- fname = " + fname + " pos = " + pos + " ----------");
                    // getPathFromItemKind returns an empty path for kinds other than U, R and P,
                    // so the loading icon is shown instead.
                    if(path == null || "".equals(path)){
                        DebugManager.printLog("---------- path = null error -----------");
                        iv.setImageResource(R.drawable.ico_loading);
                    } else {
                        iconImageManager.findFromLocal(path, iv, false);
                    }
                    ((ImageView)v.findViewById(R.id.i_img_plus)).setVisibility(View.GONE);
                    pos++;
                    isSelected = true;
                }
            }
        }
        // Marks every slot after the last filled one as empty.
        for(; pos < 8; pos++)selectedUserItemList[pos] = -1;

        FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_selectitems);
        // Hides the select-items hint once at least one copy is placed.
        if(isSelected){
            fl.setVisibility(View.GONE);
        } else {
            fl.setVisibility(View.VISIBLE);
        }
        updatePotGauge(pnt);
    }

    /**
     * Stores the total and sets the bar to pnt*100/gaugefull using integer division: 150 of 200
     * gives 75. A total over full gives more than 100, which exceeds the bar's maximum. A
     * gaugefull of 0 would throw ArithmeticException.
     */
    private void updatePotGauge(int pnt){
        Button btn = (Button)findViewById(R.id.i_btn_compose);
        selectedItemPoint = pnt;

        i_oth_bar.setProgress(selectedItemPoint * 100 / composeData.gaugefull);

        // At or above full, the native pot is switched to its full state, the button is enabled
        // and a sound plays; this happens on every call that finds the gauge full. Below full, the
        // normal state is set and the button is disabled.
        if(pnt >= composeData.gaugefull){
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMPOSITION_POT_FULL.value(),"");
            btn.setBackgroundResource(R.drawable.btn_composition_compose_x);
            btn.setEnabled(true);
            SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_COMPOSE_FULL);
        } else {
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMPOSITION_POT_NORMAL.value(),"");
            btn.setBackgroundResource(R.drawable.btn_composition_compose_on);
            btn.setEnabled(false);
        }
    }

    /**
     * Accepts both the word and the one-letter form of each kind and returns the destination label
     * used in the compose error message. A null or unrecognized kind gives an empty string.
     */
    private String getConfirmComment(String itemkind){
        String targetComment = "";
        if(itemkind != null){
            if(itemkind.equals("room") || itemkind.equals("R")){
                targetComment = getString(R.string.l_check_where_room);
            } else if(itemkind.equals("item") || itemkind.equals("U")){
                targetComment = getString(R.string.l_check_where_closet);
            } else if(itemkind.equals("planet") || itemkind.equals("P")){
                targetComment = getString(R.string.l_planet);
            }

        }
        return targetComment;
    }
    /**
     * Only the one-letter kinds U, R and P give a path; any other value gives "". A null itemkind
     * makes the string switch throw NullPointerException.
     */
    private String getPathFromItemKind(String fname, String itemkind){
        DebugManager.printLog("---- fname=" + fname + " itemkind=" + itemkind + " ----");
        String path = "";
        switch(itemkind){
            case "U":  // item
                path = PC_ItemFolderPolicy.itemImagePathWithName(fname);
                break;
            case "R":  // room
                path = PC_ItemFolderPolicy.objectImagePathWithName(fname);
                break;
            case "P":  // planet
                path = PC_ItemFolderPolicy.planetImagePathWithName(fname);
                break;
        }
        return path;
    }

    //--------------------------------------------------------------------------------------------
    // Resource release
    //--------------------------------------------------------------------------------------------
    @Override
    public void finalizeScreen() {
    }

    //--------------------------------------------------------------------------------------------
    // Action
    //--------------------------------------------------------------------------------------------

    private void confirmGoBack(){
        // Does nothing while a compose is running. Because slots fill from 0, a filled slot 0
        // means a selection exists, so the user is asked to confirm with a two-button dialog whose
        // positive answer reaches goBack through handlePopupButtons.
        if(!now_composing){
            if(selectedUserItemList[0] >= 0){
                showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_compose_cancel)
                        , 2, PC_Variables.REQ_CODE_COMPOSE_CONFIRM_CANCEL));
            } else {
                goBack();
            }
        }
    }
    private void goBack(){
        // Opens the pot list screen again, passing along the same group id.
        Intent intent = new Intent(mActivity, ComposeActivity.class);
        intent.putExtra("ba_compose_cggid", cggid);
        startActivity(intent);
    }


    // タッチアクション
    @Override
    public boolean handleButtons(View button) {
        boolean handled = true;

        // Request code 9 here matches the dona refresh branch in onActivityResult.
        switch(button.getId()){
            case R.id.i_btn_dona_plus:
                Intent intent = new Intent(mActivity, DonaShopActivity.class);
                startActivityForResult(intent, 9);
                break;

            case R.id.i_btn_goback:
                confirmGoBack();
                break;

            case R.id.i_btn_selectitems:
                itemSelectPage=0;
                // A null view makes moveItemSelect open page 0.
                moveItemSelect(null);
                break;


            case R.id.i_btn_check_inside:
                getShowPotInside();
                break;

            case R.id.i_btn_compose:
                // The event is logged on every press, even when the gauge check below fails.
                FlurryAgent.logEvent(getString(R.string.f_buy_pot));
                // The gauge is checked again even though the button is only enabled when full. If
                // the price is more than the current dona, a dialog offers the shop; otherwise the
                // user confirms a purchase at composeData.price, which leads to doCompose.
                if(selectedItemPoint >= composeData.gaugefull){
                    if(composeData.price > PocketColonyDirector.getInstance().getTotalDona())
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_not_enough_dona), getString(R.string.m_not_enough_dona)
                                , 2, PC_Variables.REQ_CODE_COMPOSE_CONFIRM_GO_DONASHOP));
                    else
                        showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_confirm_purchase), getString(R.string.f_compose_confirm_docompose, composeData.price)
                                , 2, PC_Variables.REQ_CODE_COMPOSE_CONFIRM_DO_COMPOSE));
                }
                break;

            default:
                handled = super.handleButtons(button);
                break;
        }
        return handled;
    }

    private void getShowPotInside(){
        // Uses the cached contents when present and still valid; otherwise fetches them from the
        // server.
        if(composedItemList != null && !potInsideInitFlg){
            showComposedItemListPopup();
        } else {
            final ComposeItemSelectUIHandler self = this;
            int myMid = PocketColonyDirector.getInstance().getMyMid();
            // On success this does not open the popup itself. The list is handed to the native
            // layer, which signals ON_COMPOSITION_COLLECTION_COMPLETE, and that branch shows the
            // popup.
            ComposeGachaThread.collection(composeData.cgno, myMid, new PocketColonyListener(mActivity, false){
                @Override
                protected void onComplete(final JsonResultModel result, final Object obj) {
                    // The listener may be called off the UI thread, so view work is posted with
                    // runOnUiThread.
                    self.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(result.isSuccess() && obj != null){
                                composedItemList = (ComposeGachaM.CollectionResultData)obj;
                                // Every entry gets the pot's itemkind, so the popup and native
                                // side know which image folder each item uses.
                                for(ComposeGachaM.CollectionResultData.Item data : composedItemList.items){
                                    data.itemkind = composeData.itemkind;
                                }

                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMPOSITION_COLLECTION.value(),PocketColonyDirector.getInstance().makeStringWithObjValue(composedItemList));
                                potInsideInitFlg = false;
                            } else {
                                Bundle data = NotificationDialog.makeBundle(getString(R.string.l_server_error)
                                        , getString(R.string.m_compose_error_collectionlist));
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                            }
                            showLoading(false, "");
                        }
                    });
                }
            });
            // The spinner is shown after the request starts and hidden in the callback on both
            // success and failure.
            showLoading(true, "");
        }
    }

    /**
     * Opens the collection dialog with the cached list and the pot's item kind; composedItemList
     * must already be set.
     */
    private void showComposedItemListPopup(){
        DebugManager.printLog("---------- showComposedItemListPopup ----------");
        Bundle args = new Bundle();
        args.putInt("userdata", AbstractCommonDialog.DID_COMPOSE_COLLECTION);
        args.putSerializable("userdata2", composedItemList);
        args.putString("ba_itemkind", composeData.itemkind);
        showDialog(AbstractCommonDialog.DID_COMPOSE_COLLECTION, args);
    }

    private void doCompose(){
        // The flag drops repeat taps while a request or animation is running. The UI is disabled
        // until ENABLE_UI is requested, either after the animation or when the request fails.
        if(!now_composing) {
            now_composing = true;
            showLoading(true, "");
            onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);
            final ComposeItemSelectUIHandler self = this;
            List<ComposeGachaThread.ComposeMaterial> materials = new ArrayList<ComposeGachaThread.ComposeMaterial>();
            // One material for each item with at least one copy selected, carrying its count.
            // composeUserItemList is non-null here because the compose button is only enabled
            // after a selection fills the gauge.
            for (ComposeGachaM.UseritemResultData.Item composeItem : composeUserItemList.items) {
                if (composeItem.selectednum > 0) {
                    ComposeGachaThread.ComposeMaterial material = new ComposeGachaThread.ComposeMaterial(composeItem.itemno, composeItem.selectednum);
                    materials.add(material);
                }
            }
            ComposeGachaThread.composeitem(composeData.cgno, cggid, composeData.itemkind, materials, new PocketColonyListener(mActivity, false) {
                @Override
                protected void onComplete(final JsonResultModel result, final Object obj) {
                    self.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false, "");
                            // On success now_composing stays true; the native side takes the
                            // result through SET_PURCHASE_START and answers with
                            // ON_PURCHASE_COMPLETE.
                            if(result.isSuccess() && obj != null){
                                composeItemResult = (ComposeGachaM.ComposeitemResultData)obj;

                                DebugManager.printObject(composeItemResult, "--------------- composeItemResult -------------");
                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(),PocketColonyDirector.getInstance().makeStringWithObjValue(composeItemResult.data));
                            } else {
                                // On failure the error names the destination for the pot's kind.
                                // The selection is cleared, the UI is re-enabled and composing is
                                // allowed again.
                                Bundle data = NotificationDialog.makeBundle(getString(R.string.l_server_error)
                                        , getString(R.string.f_compose_error_docompose, getConfirmComment(composeData.itemkind)));
                                showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                                resetData();
                                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                                now_composing = false;
                            }

                        }
                    });
                }
            });
            showLoading(true, "");
        }
    }

    //--------------------------------------------------------------------------------------------
    // Dialog
    //--------------------------------------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        return super.onCreateDialog(id, args);
    }

    //--------------------------------------------------------------------------------------------
    // ColonyAndroidBridge
    //--------------------------------------------------------------------------------------------
    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args){
        // Native callbacks arrive in the order ON_PURCHASE_COMPLETE then ON_COMPOSITION_COMPLETE
        // for one compose. Any other action falls through to the base handler.
        switch(action) {
            case ON_COMPOSITION_COMPLETE :  // 合成アニメーションクリア
                DebugManager.printLog("----------- ON_COMPOSITION_COMPLETE ------------");
                completeCompositionAnim();
                // Re-enables the UI that doCompose disabled, by passing ENABLE_UI back through
                // this method to the base handler.
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
                break;
            case ON_COMPOSITION_COLLECTION_COMPLETE:
                showComposedItemListPopup();
                break;
            case ON_PURCHASE_COMPLETE:
                itemSelectPage = 0;
                // A fresh array lets the next selection record its materials, since
                // updateSelectedItem only fills null entries.
                itemForCompose = new ComposeGachaThread.ComposeMaterial[8];
                resetData();
                ((FrameLayout) findViewById(R.id.i_lay_screen)).setVisibility(View.GONE);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMPOSITION_PLAYANIM.value(),"");
                SoundEffectManager.getInstance().stopBgm();
                SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_COMPOSE_ANIM);
                break;
            default:
                super.onRequestUiAction(action, args);
                break;
        }
    }

    /**
     * Reads composeItemResult stored by doCompose, so it must only run after a successful compose.
     * It clears now_composing and restarts the compose music stopped at purchase completion.
     */
    private void completeCompositionAnim(){
        resetData();

        Bundle args = new Bundle();
        args.putInt("userdata", AbstractCommonDialog.DID_COMPOSE_RESULT);
        args.putInt("data_itemno", composeItemResult.data.itemno);
        args.putString("data_itemtype", composeItemResult.data.itemtype);
        args.putString("data_itemname", composeItemResult.data.itemname);
        args.putString("data_itemkind", composeData.itemkind);
        args.putInt("data_ticketnum", composeItemResult.data.ticketcnt);
        showDialog(AbstractCommonDialog.DID_COMPOSE_RESULT, args);

        now_composing = false;
        SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_COMPOSE);
    }

    /**
     * Clears the selection and sets the gauge to 0, which also puts the native pot back in its
     * normal state and disables the compose button. It also marks the pot-contents cache stale for
     * the next view.
     */
    private void resetData(){
        composeUserItemList = null;
        updateDona();
        updatePotGauge(0);
        ((FrameLayout) findViewById(R.id.i_lay_screen)).setVisibility(View.VISIBLE);
        for(int i = 0; i < 8; i++){
            selectedUserItemList[i] = -1;
            ((ImageView)itemCells[i].findViewById(R.id.i_img_plus)).setVisibility(View.VISIBLE);
        }
        FrameLayout fl = (FrameLayout)findViewById(R.id.i_lay_selectitems);
        fl.setVisibility(View.VISIBLE);

        potInsideInitFlg = true;
    }

    public void downloadComposeBackImage(){
        // Does nothing without pot data, and then setPotInfo is never called.
        if (composeData != null) {

            int group = PC_ItemFolderPolicy.folderGroupWithNumber(composeData.cgno);

            String fname = "cg_bg";

            // Base filename "<cgno>_cg_bg", for example "12_cg_bg" when cgno is 12.
            fname = String.format(Locale.US, "%d_%s", composeData.cgno, fname);
            double w = PC_Variables.getDisplayMetrics(null).screenWidth;
            double h = PC_Variables.getDisplayMetrics(null).screenHeight;
            // Screen height expressed in a 640-wide frame, after subtracting 0.1563 from the
            // height/width ratio. For 1080x1920: (1.7778-0.1563)*640 ≈ 1037 > 960, so "_568" is
            // added. For 640x960: (1.5-0.1563)*640 ≈ 859, so the normal image is used.
            double hp = ((h/w-0.1563) * 640);


            // taller screens use the elongated background
            if(w > 0 && h > 0){
                if((int)hp > 960){
                    fname = fname + "_568";
                }
            }

            DebugManager.printLog("--------------- w = " + w + " h = " + h + " hp = " + hp + " --------------");
            DebugManager.printLog("--------------- path = " + fname + " --------------");
            // Makes sure the local folder exists before the image is saved there.
            String outPath = PC_ItemFolderPolicy.composeImagePathWithoutName(fname);
            File checkDir = new File(FileUtil.getDownloadRscDir()+outPath);
            if(!checkDir.exists()){
                checkDir.mkdirs();
            }

            outPath = PC_ItemFolderPolicy.composeImagePathWithName(fname);
            File file = new File(FileUtil.getDownloadRscDir()+outPath);
            // Downloads only when no local copy exists. setPotInfo runs after a finished download
            // or right away when cached. A failed download leaves the price text and native pot
            // info unset.
            if(!file.exists()){
                if(iconImageManager == null) iconImageManager = ImageCacheManager.getInstance(mActivity);
                // URL built from the server resource path, the folder group for cgno, and the
                // filename with an "@2x.png" suffix.
                String url = String.format(Locale.US,"%s/PocketColony/images/gacha/compose/bg/%d/%s@2x.png",PocketColonyDirector.getInstance().getServerResourcePath(), group, fname);
                iconImageManager.downloadAndSaveFromUrl(url, PC_ItemFolderPolicy.composeImagePathWithName(fname), new ImageCacheManager.OnImageDownloadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onDownLoadComplete(String url, View imageView, Bitmap bitmap) {
                        setPotInfo();
                    }
                });

            } else {
                setPotInfo();
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    // Layout
    //--------------------------------------------------------------------------------------------
    @Override
    public void reloadData(){
    }

    /**
     * Sizes one slot cell from the screen width. At 640 px this gives padding of 2 px sideways and
     * 6 px vertically, a 144x140 content frame and plus icon, and a 127x112 item image.
     */
    private View fitLayoutItem(View v){
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

        v.setPadding((int)(x_px*0.0040), (int)(x_px*0.01), (int)(x_px*0.0040), (int)(x_px*0.01));

        FrameLayout fl = (FrameLayout)v.findViewById(R.id.i_lay_content);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)fl.getLayoutParams();
        fllp.width = (int)(x_px * 0.2250);
        fllp.height = (int)(x_px * 0.2188);
        fl.setLayoutParams(fllp);

        ImageView iv = (ImageView)v.findViewById(R.id.i_img_plus);
        FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams)iv.getLayoutParams();
        fllp1.width = (int)(x_px * 0.2250);
        fllp1.height = (int)(x_px * 0.2188);
        iv.setLayoutParams(fllp1);

        ImageView iv1 = (ImageView)v.findViewById(R.id.i_img_item);
        FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams)iv1.getLayoutParams();
        fllp2.width = (int)(x_px * 0.1985);
        fllp2.height = (int)(x_px * 0.1753);
        iv1.setLayoutParams(fllp2);
        return v;
    }

    /**
     * Sizes every fixed view as a fraction of the screen width. The title image instead keeps its
     * bitmap's pixel size scaled by width/640, which is a factor of 1.6875 at width 1080.
     */
    private void fitLayout() {
        int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
        double mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0F;


        FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_top);
        FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
        fllp.setMargins(0, (int) (x_px * 0.0156), 0, 0);
        fl.setLayoutParams(fllp);


        Button btn = (Button) findViewById(R.id.i_btn_goback);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
        lllp.width = (int) (x_px * 0.1094);
        lllp.height = (int) (x_px * 0.1156);
        lllp.setMargins((int) (x_px * 0.0281), 0, 0, 0);
        btn.setLayoutParams(lllp);

        BitmapDrawable img = (BitmapDrawable) getBaseContext().getResources().getDrawable(R.drawable.title_composepot);
        if (img != null) {
            ImageView iv = (ImageView) findViewById(R.id.i_img_title);
            iv.setImageDrawable(img);

            Bitmap bmp = img.getBitmap();
            int height = bmp.getHeight();
            int width = bmp.getWidth();

            // Only the top margin and size are set; the other three margins are left unchanged.
            LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, iv, (int) (16 * mFactorSW), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int) (width * mFactorSW), (int) (height * mFactorSW));
        }

        LinearLayout ll = (LinearLayout) findViewById(R.id.i_lay_bgi_dona_box);
        FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) ll.getLayoutParams();
        fllp1.width = (int) (x_px * 0.3031);
        fllp1.height = (int) (x_px * 0.1125);
        fllp1.setMargins(0, 0, (int) (x_px * 0.0188), 0);
        ll.setLayoutParams(fllp1);

        TextView tv = (TextView) findViewById(R.id.i_txt_cur_dona);
        LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lllp1.setMargins(0, 0, (int) (x_px * 0.005), 0);
        tv.setLayoutParams(lllp1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((x_px * FONT_RATE) * 0.9));

        Button btn1 = (Button) findViewById(R.id.i_btn_dona_plus);
        LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams) btn1.getLayoutParams();
        lllp2.width = (int) (x_px * 0.0906);
        lllp2.height = (int) (x_px * 0.1031);
        btn1.setLayoutParams(lllp2);

        Button btn2 = (Button) findViewById(R.id.i_btn_check_inside);
        FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams) btn2.getLayoutParams();
        fllp2.width = (int) (x_px * 0.1813);
        fllp2.height = (int) (x_px * 0.1219);
        fllp2.setMargins((int) (x_px * 0.0266), 0, 0, 0);
        btn2.setLayoutParams(fllp2);


        FrameLayout fl1 = (FrameLayout) findViewById(R.id.i_lay_bar);
        FrameLayout.LayoutParams fllp3 = (FrameLayout.LayoutParams) fl1.getLayoutParams();
        fllp3.width = (int) (x_px * 0.5781);
        fllp3.height = (int) (x_px * 0.2094);
        fl1.setLayoutParams(fllp3);


        int margin = (int)(x_px * 0.01);
        FrameLayout fl2 = (FrameLayout) findViewById(R.id.i_lay_item_select_area);
        LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams) fl2.getLayoutParams();
        lllp3.setMargins(margin,margin,margin,margin);
        fl2.setLayoutParams(lllp3);

        FrameLayout fl3 = (FrameLayout) findViewById(R.id.i_lay_selectitems);
        FrameLayout.LayoutParams fllp4 = (FrameLayout.LayoutParams) fl3.getLayoutParams();
        fllp4.height = (int) (x_px * 0.5176);
        fl3.setLayoutParams(fllp4);

        ImageView iv = (ImageView)findViewById(R.id.i_img_selectitems_hint);
        FrameLayout.LayoutParams fllp5 = (FrameLayout.LayoutParams) iv.getLayoutParams();
        fllp5.width = (int) (x_px * 0.6438);
        fllp5.height = (int) (x_px * 0.1375);
        fllp5.setMargins(0, (int) (x_px * 0.0387), 0, 0);
        iv.setLayoutParams(fllp5);

        Button btn3 = (Button) findViewById(R.id.i_btn_selectitems);
        FrameLayout.LayoutParams fllp6 = (FrameLayout.LayoutParams) btn3.getLayoutParams();
        fllp6.width = (int) (x_px * 0.5469);
        fllp6.height = (int) (x_px * 0.1375);
        btn3.setLayoutParams(fllp6);


        // Same value as the margin set above, since it is recomputed from the same width.
        margin = (int)(x_px * 0.01);
        TableLayout table = (TableLayout)findViewById(R.id.i_lay_item_table);
        table.setPadding(margin, margin, margin, margin);


        FrameLayout fl4 = (FrameLayout) findViewById(R.id.i_lay_compose_btn_area);
        LinearLayout.LayoutParams lllp4 = (LinearLayout.LayoutParams) fl4.getLayoutParams();
        lllp4.height = (int) (x_px * 0.1563);
        fl4.setLayoutParams(lllp4);

        Button btn4 = (Button) findViewById(R.id.i_btn_compose);
        FrameLayout.LayoutParams fllp7 = (FrameLayout.LayoutParams) btn4.getLayoutParams();
        fllp7.width = (int) (x_px * 0.5156);
        fllp7.height = (int) (x_px * 0.1313);
        btn4.setLayoutParams(fllp7);

        BubbleProgressBarCompose bar = (BubbleProgressBarCompose) findViewById(R.id.i_oth_bar);
        FrameLayout.LayoutParams fllp8 = (FrameLayout.LayoutParams)bar.getLayoutParams();
        fllp8.width = (int)(x_px * 0.42760);
        fllp8.height = (int)(x_px * 0.0625);
        bar.setLayoutParams(fllp8);

        // Passes the new width to the bar as well, so its drawn fill matches its layout width.
        bar.setBarWidth(fllp8.width);

        FrameLayout fl5 = (FrameLayout)findViewById(R.id.i_lay_disp_dona);
        FrameLayout.LayoutParams fllp9 = (FrameLayout.LayoutParams)fl5.getLayoutParams();
        fllp9.width = (int)(x_px * 0.1938);
        fllp9.height = (int)(x_px * 0.1938);
        fl5.setLayoutParams(fllp9);

        TextView tv1 = (TextView) findViewById(R.id.i_txt_disp_dona);
        FrameLayout.LayoutParams fllp10 = (FrameLayout.LayoutParams) tv1.getLayoutParams();
        fllp10.setMargins(0, 0, 0, (int)(x_px*0.02));
        tv1.setLayoutParams(fllp10);
        // Price text is 2.5 times the base size, larger than the 0.9 factor used for the dona
        // balance.
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((x_px * FONT_RATE) * 2.5));
    }

}

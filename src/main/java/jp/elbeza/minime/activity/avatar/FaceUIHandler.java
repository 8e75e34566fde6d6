/*
 * Drives the screen where the user edits the avatar's face parts and their colors, previewing each
 * pick live through JNIInterface calls into the rendering engine. Choosing a group in groupClicker
 * sets the item type and color set, fetchFacialList pages part lists in from the
 * /rpc/faceparts/list service, and topListClicker and the color picker record picks in
 * curAppliedFacialList and curAppliedFacialColorList, which initScreen first fills from the stored
 * avatar. Saving runs a fixed chain: doAction asks the engine for a portrait capture,
 * onByteBufferFromJNI requests the body, smaller body and profile captures in turn, uploadProfile
 * uploads and caches the four images, and updateFaceData posts the part list and then leaves or
 * switches to the costume screen. Cancelling replays the stored parts and colors into the engine
 * through onCancelChanges.
 */
package jp.elbeza.minime.activity.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.CommonItemsAdapter;
import jp.elbeza.minime.activity.adapter.ShopGroupAdapter;
import jp.elbeza.minime.activity.adapter.ShopItemsAdapter;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.NotificationVariableDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.util.DateUtil;
import jp.elbeza.minime.common.util.s3.UploadUtil;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.faceparts.FacePartsM;
import jp.elbeza.minime.service.faceparts.FacePartsThread;
import jp.elbeza.minime.service.userinfo.AvatarM;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.vector.colonian.ColonianColorSet;
import jp.elbeza.minime.view.ColorPicker;
import jp.elbeza.minime.view.CommonShopList;
import jp.elbeza.minime.view.PagingListView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.BodyColorM;

/**
 * Face-only variant of the shop screen handler: the shop mode, purchase, gift and inventory hooks
 * return fixed values or do nothing, and the modification hooks carry the real work.
 */
public class FaceUIHandler extends AbstractShopUIHandler {

    // //////////////////////////////////////////////////////////////////////////////////////
    // - 컬러 피커
    private ColorPicker i_color_picker;
    /**
     * Color set the picker currently edits; groupClicker sets it for every group except index 3,
     * which hides the picker and keeps the previous value.
     */
    private ColonianColorSet.BODY_COLOR_TYPES mCurrentBodyType = ColonianColorSet.BODY_COLOR_TYPES.BODY_COLOR;

    // ShopList의 Group : 일반 조회에서의 Group및 TOP Title
    private int currentGroupIndex;
    /**
     * Set when the costume button opens the keep-changes dialog, so that both save and discard end
     * on the costume screen; the dialog's cancel choice clears it again.
     */
    private boolean afterExitIfGoFace = false;

    @Override
    protected int getLayoutId() {
        // Layout holding the shop list, the color picker and the costume button that getView and
        // fitLabel look up.
        return R.layout.scr_aui_change_face;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.l_change_face);
    }

    @Override
    protected boolean supportShopMode() {
        // Returning false here keeps the base class out of shop mode, which is why the shop mode
        // hooks below are empty.
        return false;
    }

    @Override
    protected boolean supportModification() {
        // Returning true lets hasDataChanged decide whether leaving needs the keep-changes dialog.
        return true;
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
    protected boolean isShoppingListEmpty() {
        // Nothing is ever bought on this screen, so the shopping list is always reported as empty.
        return true;
    }

    @Override
    protected PC_Variables.ITEM_TYPE getBuyItemType() {
        return null;
    }

    @Override
    protected CommonItemM.CommonItemList getPurchaseList() {
        return null;
    }

    @Override
    public View getView() {
        // The base view must exist before the picker and list can be looked up in it.
        super.getView();
        i_color_picker = (ColorPicker) findViewById(R.id.i_oth_color_picker);
        // Top padding is 18.25 percent of screen width; at a width of 1080 this is 197 pixels.
        commonShopList.setPadding(0, (int) (PC_Variables.getDisplayMetrics(null).screenWidth * 0.1825), 0, 0);

        // * ------------------------------
        // * CALLBACKS POINTS
        // * ------------------------------
        i_color_picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int index, int color) {
                BodyColorM currentBodyColor = new BodyColorM();
                currentBodyColor.bodyColorType = mCurrentBodyType.getValue();
                // Eye and body picker positions go through the eyeno and bodyno tables; cheek,
                // eyebrow and mouth positions are used as engine indices unchanged.
                if (mCurrentBodyType == ColonianColorSet.BODY_COLOR_TYPES.EYE_COLOR) {
                    // For example picker position 11 becomes engine index eyeno[11], which is 20.
                    currentBodyColor.colorIdx = eyeno[index];
                } else if (mCurrentBodyType == ColonianColorSet.BODY_COLOR_TYPES.BODY_COLOR) {
                    currentBodyColor.colorIdx = bodyno[index];
                } else {
                    currentBodyColor.colorIdx = index;
                }

                // Sends the color to the engine with the director's socket and connection
                // timeouts, unlike onCancelChanges, which passes only the value.
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_BODY_COLOR.value(),
                        PocketColonyDirector.getInstance().makeStringWithObjValue(currentBodyColor),
                        PocketColonyDirector.getInstance().getNetworkSoTimeoutMS(),
                        PocketColonyDirector.getInstance().getNetworkTimeoutMS());

                // Stores the same engine index that was just sent, under the key hasDataChanged
                // and onCancelChanges pair with each item type: bodyc for F, eyec for EYE, eybc
                // for EYB, mtc for MT, ckc for CK.
                switch (mCurrentBodyType) {
                    case BODY_COLOR:
                        // Body position 2 is stored as bodyno[2], which is 17.
                        curAppliedFacialColorList.put("bodyc", bodyno[index]);
                        break;
                    case CHEEK_COLOR:
                        curAppliedFacialColorList.put("ckc", index);
                        break;
                    case EYE_COLOR:
                        curAppliedFacialColorList.put("eyec", eyeno[index]);
                        break;
                    case EYEBROW_COLOR:
                        curAppliedFacialColorList.put("eybc", index);
                        break;
                    case MOUTH_COLOR:
                        curAppliedFacialColorList.put("mtc", index);
                        break;
                    default:
                        break;
                }
            }
        });

        return mMyScreen;
    }

    @Override
    protected boolean hasDataChanged() {
        // Compares each stored face part with the working maps and stops at the first difference
        // in part or color.
        boolean hasChanged = false;
        AvatarM colonianModel = PocketColonyDirector.getInstance().getMyColonianInfo();
        for (AvatarM.Face face : colonianModel.facepartslist) {

            // Working entries use the "itemno_itemtype" form built in initScreen, so rebuilding
            // the stored part the same way makes the strings comparable.
            String appliedFacePartsType = curAppliedFacialList.get(face.itemtype);
            String formatedItemType = face.itemno + "_" + face.itemtype;

            if (!appliedFacePartsType.equals(formatedItemType)) {
                hasChanged = true;
                break;
            }

            // Item types without a color key, such as NS, are compared against 0.
            int thisColor = 0;
            if (face.itemtype.equals("F")) {
                thisColor = curAppliedFacialColorList.get("bodyc");
            } else if (face.itemtype.equals("EYE")) {
                thisColor = curAppliedFacialColorList.get("eyec");
            } else if (face.itemtype.equals("EYB")) {
                thisColor = curAppliedFacialColorList.get("eybc");
            } else if (face.itemtype.equals("MT")) {
                thisColor = curAppliedFacialColorList.get("mtc");
            } else if (face.itemtype.equals("CK")) {
                thisColor = curAppliedFacialColorList.get("ckc");
            }

            if (thisColor != face.coloridx) {
                hasChanged = true;
                break;
            }
        }
        return hasChanged;
    }

    public void confirmGotoCostume() {
        // Only acts when there is no disabler view or it is hidden.
        if (mActivity.uiDisabler == null || mActivity.uiDisabler.getVisibility() == View.GONE) {
            // UI가 비활성화된 동안에는 무시
            if (supportModification() && hasDataChanged()) {

                // Unsaved edits get a three-way dialog; without edits the screen switches straight
                // to the costume editor.
                Bundle data = NotificationVariableDialog.makeBundle(getString(R.string.l_want_to_keep_modification), getString(R.string.m_want_to_keep_modification));

                String[] buttonnames = {
                        getString(R.string.l_save_and_close),
                        getString(R.string.l_dont_save_and_close),
                        getString(R.string.l_cancel),

                };
                String[] buttontags = {
                        "save_exit",
                        "dont_save_exit",
                        "exit",
                };

                // Button tags come back to handlePopupButtons through the button's tag, and
                // userdata routes the click to its keep-changes branch.
                data.putStringArray("buttonNames", buttonnames);
                data.putStringArray("buttonTags", buttontags);
                data.putInt("userdata", PC_Variables.REQ_CODE_MODIFY_AND_CLOSE);
                // Maps the hardware back key to the last button, the cancel choice tagged "exit".
                data.putInt("backbuttonIndex", buttontags.length - 1);
                // Set before showing the dialog so the save and discard paths both end on the
                // costume screen.
                afterExitIfGoFace = true;
                showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, data);

            } else {
                replaceUserInterface(PC_Variables.ScreenId.CHANGE_COSTUME);
            }
        }
    }

    @Override
    protected void doExit() {
        // Plays the engine's jump-up action first, then finisher calls goBackScreen 300 ms later
        // so the animation can start before the screen closes.
        JNIInterface.action(JNIInterface.ALI_ACTION_ID.JUMP_UP.value(), "");
        finisher.sendEmptyMessageDelayed(1, 300);
    }

    // 컬러 피커 인덱스 -> 엔진 컬러 인덱스
    private int[] eyeno = new int[]{
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 20, 11, 12, 13, 14, 15, 21, 16, 17, 18, 19, 22};
    private int[] bodyno = new int[]{
            0, 1, 17, 18, 19, 2, 3, 4, 5, 20, 21, 22, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,};

    @Override
    protected void onChaningToNormalMode() {
        // Normal mode always shows the picker, although groupClicker hides it again for group 3.
        i_color_picker.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.i_txt_cur_dona)).setText(PocketColonyDirector.getInstance().getTotalDona() + "");

        // Switches the list's action button to the save artwork and hides the present, reset and
        // shop buttons, none of which apply to face editing.
        commonShopList.setActionMode(2);
        commonShopList.setActionButtonBackground(R.drawable.btn_save_308_x);
        commonShopList.hideButton(R.id.i_btn_present);
        commonShopList.hideButton(R.id.i_btn_reset);
        commonShopList.hideButton(R.id.i_btn_shop);

        // Sizes the title image and places the costume button, which stay hidden until this runs.
        fitLabel();
    }

    @Override
    protected void onChaningToShopMode() {
    }

    @Override
    protected void clearShoppingList() {
    }

    @Override
    protected CommonShopList.ShopListAnimateListener getShopListEventListener() {
        // Created once on first request and reused afterwards.
        if (mShopListEventListener == null) {
            mShopListEventListener = new CommonShopList.ShopListAnimateListener() {

                @Override
                public void onChange() {

                    int oldIndex = currentGroupIndex;
                    currentGroupIndex = -1;
                    groupClicker.onItemSelected(0, oldIndex, true);
                    // After a successful reload currentGroupIndex holds the old index again, so
                    // the group list re-highlights it; if the reload was refused it is still -1.
                    commonShopList.getGroupListView().setItemSelected(currentGroupIndex, true);

                }
            };

        }
        return mShopListEventListener;
    }

    @Override
    protected void doAction(boolean exit) {
        // Copies the working part and color maps into the director's avatar info before capturing,
        // so the captures and the later update use the edited face.
        PocketColonyDirector.getInstance().changeColonianInfo(curAppliedFacialList, curAppliedFacialColorList);

        // Read later by updateFaceData, after the capture and upload chain finishes.
        exitAfterSaving = exit;
        showLoading(true, getString(R.string.m_saving_face_data));
        // Starts the capture chain; onByteBufferFromJNI continues it when the engine returns the
        // portrait bytes.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_PORTRAIT.value(), "");
    }

    @Override
    protected void applyShoppingListToAppliedList(ArrayList<CommonItemM> listAfterBuy) {
    }

    @Override
    protected void applyGiftListToOwnedList(ArrayList<CommonItemM> listAfterGift) {
    }

    @Override
    protected void onCancelShopMode() {
    }

    // 엔진의 얼굴 파츠와 컬러를 저장된 상태로 되돌림
    @Override
    protected void onCancelChanges() {
        // Runs after a discard, so the engine shows the stored face again; the working maps are
        // left unchanged.
        PocketColonyDirector mdir = PocketColonyDirector.getInstance();
        AvatarM colonianModel = mdir.getMyColonianInfo();
        for (AvatarM.Face face : colonianModel.facepartslist) {
            // Restores the part for every stored face entry, even when its color type is not
            // mapped below.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FACE_PART.value(), mdir.makeStringWithStringValue(face.itemno + "_" + face.itemtype));
            // Item types other than F, EYE, EYB, MT and CK, such as NS, skip the color step
            // through continue.
            ColonianColorSet.BODY_COLOR_TYPES types = ColonianColorSet.BODY_COLOR_TYPES.BODY_COLOR;
            int thisColor = face.coloridx;
            if (face.itemtype.equals("F")) {
                types = ColonianColorSet.BODY_COLOR_TYPES.BODY_COLOR;
            } else if (face.itemtype.equals("EYE")) {
                types = ColonianColorSet.BODY_COLOR_TYPES.EYE_COLOR;
            } else if (face.itemtype.equals("EYB")) {
                types = ColonianColorSet.BODY_COLOR_TYPES.EYEBROW_COLOR;
            } else if (face.itemtype.equals("MT")) {
                types = ColonianColorSet.BODY_COLOR_TYPES.MOUTH_COLOR;
            } else if (face.itemtype.equals("CK")) {
                types = ColonianColorSet.BODY_COLOR_TYPES.CHEEK_COLOR;
            } else {
                continue;
            }

            BodyColorM currentBodyColor = new BodyColorM();
            currentBodyColor.bodyColorType = types.getValue();
            // The stored color is sent unchanged, since it is already an engine index and not a
            // picker position.
            currentBodyColor.colorIdx = thisColor;

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_BODY_COLOR.value(), mdir.makeStringWithObjValue(currentBodyColor));
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////
    // Local Variables
    private ShopItemsAdapter topListAdapter;
    /**
     * One slot per item the server reports in totcnt; slots are filled page by page as pages load,
     * and loaded marks the filled ones.
     */
    private ArrayList<ShopItemsAdapter.ShopItemsListVo> topList;

    private CommonShopList.ShopListAnimateListener mShopListEventListener;

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////////////////////////////////
    // public
    @Override
    public void initScreen(Bundle args) {
        // Hooks this handler into engine layer callbacks such as onRequestUiAction and
        // onByteBufferFromJNI.
        registerLayerActionListener();
        // Working maps keyed by item type and by color key; later pick handlers and hasThisItem
        // read them, so they are built before the base setup runs.
        curAppliedFacialList = new HashMap<>();
        curAppliedFacialColorList = new HashMap<>();

        AvatarM colonianInfo = PocketColonyDirector.getInstance().getMyColonianInfo();
        for (AvatarM.Face f : colonianInfo.facepartslist) {
            // Values use the "itemno_itemtype" form, for example item 12 of type EYE gives
            // "12_EYE".
            curAppliedFacialList.put(f.itemtype, f.itemno + "_" + f.itemtype);
            if (f.itemtype.equals("F")) {
                curAppliedFacialColorList.put("bodyc", f.coloridx);
            } else if (f.itemtype.equals("EYE")) {
                curAppliedFacialColorList.put("eyec", f.coloridx);
            } else if (f.itemtype.equals("EYB")) {
                curAppliedFacialColorList.put("eybc", f.coloridx);
            } else if (f.itemtype.equals("MT")) {
                curAppliedFacialColorList.put("mtc", f.coloridx);
            } else if (f.itemtype.equals("CK")) {
                curAppliedFacialColorList.put("ckc", f.coloridx);
            }
        }

        // The base setup runs last, once both maps hold the stored face.
        super.initScreen(args);
    }

    @Override
    protected void setGroupList() {
        // Positions 0 to 5 here line up with the cases in groupClicker, so reordering icons means
        // reordering those cases too.
        ArrayList<ShopGroupAdapter.GroupIconListVo> groupList = new ArrayList<>();


        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_face1_off, R.drawable.btn_shop_face1_on));
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_face2_off, R.drawable.btn_shop_face2_on));
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_face3_off, R.drawable.btn_shop_face3_on));
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_face4_off, R.drawable.btn_shop_face4_on));
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_face5_off, R.drawable.btn_shop_face5_on));
        groupList.add(new ShopGroupAdapter.GroupIconListVo(R.drawable.btn_shop_face6_off, R.drawable.btn_shop_face6_on));
        // A null entry follows the six group icons and is passed to the adapter as is.
        groupList.add(null);

        commonShopList.getGroupListView().setAdapter(new ShopGroupAdapter(mActivity, groupList, 1, PC_Variables.commonShopGroupItems));

    }

    @Override
    protected void initList() {
        // Cleared so the forced first selection below passes groupClicker's same-index check and
        // loads group 0.
        currentGroupIndex = -1;
        commonShopList.getGroupListView().setListener(groupClicker);
        commonShopList.getGroupListView().setItemSelected(0, true);

        commonShopList.getTopListView().setListener(topListClicker);
        // Calls the listener directly to load the face group's list and palette on entry.
        groupClicker.onItemSelected(0, 0, true);
    }

    @Override
    public boolean handleButtons(View button) {

        if (button.getId() == R.id.i_btn_to_costume) {
            DebugManager.printLog("debug04", " go to i_btn_to_costume ");
            // Goes through the change check first, then still falls through to the base button
            // handling below.
            confirmGotoCostume();
        }
        return super.handleButtons(button);
    }

    /**
     * Chooses the path updateFaceData takes after a successful save; doAction sets it.
     */
    private boolean exitAfterSaving;

    private void setColorPallette(ColonianColorSet.BODY_COLOR_TYPES type) {
        i_color_picker.setVisibility(View.VISIBLE);
        ColonianColorSet ccs = ColonianColorSet.getInstance();
        // Builds the picker palette from the engine color table for the type, forcing each entry
        // fully opaque.
        ArrayList<Integer> colorList = ccs.getColorTable(type);
        ArrayList<Integer> realList = new ArrayList<Integer>();
        for (int i = 0; i < colorList.size(); i++) {
            Integer ii = colorList.get(i);
            // Keeps the low 24 color bits and adds an alpha of FF, so 0x00336699 becomes
            // 0xFF336699.
            int value = ii & 0xFFFFFF;
            // 알파를 FF로 설정
            realList.add(value + (0xFF << 24));
        }
        i_color_picker.setColorList(realList);
    }

    /**
     * Item type sent as the itemtype parameter of each list fetch; groupClicker sets it to F, EYE,
     * EYB, NS, MT or CK.
     */
    private String facialType;

    /**
     * Any message closes the screen; doExit and updateFaceData send message 1 with a 300 ms delay
     * after the jump-up action.
     */
    private Handler finisher = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            goBackScreen();
            super.handleMessage(msg);
        }
    };

    private PagingListView.PagingListViewEventListener topListClicker = new PagingListView.PagingListViewEventListener() {

        @Override
        public void onPageChanged(int page, int rows, int cols) {
            // fetchFacialList returns early if the page's slots are already loaded.
            fetchFacialList(page, rows, cols);
        }

        @Override
        public boolean onItemSelected(int page, int index, boolean selected) {
            boolean result = false;
            // Negative indexes and indexes past the loaded list are ignored; slots not filled yet
            // carry no userdata, so picking them does nothing and returns false.
            if (index >= 0) {
                if (topList != null && index < topList.size()) {
                    FacePartsM.FacePartsList item = (FacePartsM.FacePartsList) topList.get(index).userdata;
                    if (item != null) {

                        result = true;
                        String fname = item.itemno + "_" + item.itemtype;
                        commonShopList.setDisplayText(item.itemname);
                        // Records the part in the working map, then sends it to the engine so the
                        // preview changes at once.
                        modifyAppliedList(fname);
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FACE_PART.value(), PocketColonyDirector.getInstance().makeStringWithStringValue(fname));
                    }
                }
            }

            return result;
        }
    };

    private PagingListView.PagingListViewEventListener groupClicker = new PagingListView.PagingListViewEventListener() {

        @Override
        public void onPageChanged(int page, int rows, int cols) {
        }

        @Override
        public boolean onItemSelected(int page, int index, boolean selected) {
            boolean result = false;
            // A repeated selection of the current group returns false and keeps the list;
            // getShopListEventListener clears currentGroupIndex to force a reload.
            if (index >= 0) {
                if (currentGroupIndex != index) {
                    // Dropping the list and adapter makes fetchFacialList load from scratch, and
                    // the loading adapter fills the view until data arrives.
                    topList = null;

                    int iconId = 0;

                    topListAdapter = null;
                    commonShopList.getTopListView().setAdapter(new CommonItemsAdapter(mActivity, commonShopList.getLoadingList(2), 2, PC_Variables.commonShopItemsPerLine, false,
                            iconImageManager, false, true));

                    // Every group except case 3 shows the color picker.
                    boolean showColorPallette = true;
                    commonShopList.setDisplayText("");

                    switch (index) {
                        case 0:
                            iconId = R.drawable.ico_shop_face1;
                            mCurrentBodyType = ColonianColorSet.BODY_COLOR_TYPES.BODY_COLOR;
                            facialType = "F";
                            result = true;
                            break;
                        case 1:
                            iconId = R.drawable.ico_shop_face2;
                            mCurrentBodyType = ColonianColorSet.BODY_COLOR_TYPES.EYE_COLOR;
                            facialType = "EYE";
                            result = true;
                            break;
                        case 2:
                            iconId = R.drawable.ico_shop_face3;
                            mCurrentBodyType = ColonianColorSet.BODY_COLOR_TYPES.EYEBROW_COLOR;
                            facialType = "EYB";
                            result = true;
                            break;
                        case 3:
                            iconId = R.drawable.ico_shop_face4;
                            facialType = "NS";
                            showColorPallette = false;
                            result = true;
                            break;
                        case 4:
                            iconId = R.drawable.ico_shop_face5;
                            mCurrentBodyType = ColonianColorSet.BODY_COLOR_TYPES.MOUTH_COLOR;
                            facialType = "MT";
                            result = true;
                            break;
                        case 5:
                            iconId = R.drawable.ico_shop_face6;
                            mCurrentBodyType = ColonianColorSet.BODY_COLOR_TYPES.CHEEK_COLOR;
                            facialType = "CK";
                            result = true;
                            break;

                        default:
                            break;
                    }

                    if (result) {
                        // Only known groups, indexes 0 to 5, update the index, icon, palette and
                        // list.
                        currentGroupIndex = index;
                        commonShopList.setDisplayTextIcon(iconId);

                        if (showColorPallette) {
                            setColorPallette(mCurrentBodyType);
                        } else {
                            i_color_picker.setVisibility(View.GONE);
                        }

                        // Loads page 0 with one row; the request's start row is page times rows
                        // times columns, so 0 here.
                        fetchFacialList(0, 1, PC_Variables.commonShopItemsPerLine);
                    }
                }

            }
            return result;
        }
    };

    // /////////////////////////////////////////////////////////////
    // Data Loaders------------------------------------------------

    private void fetchFacialList(int page, int rows, int cols) {
        // The first fetch for a group, with no list yet, always goes to the server.
        if (topList != null) {
            // A page holds two lines of items; with 4 items per line, page 1 covers slots 8 to 15.
            int start = page * PC_Variables.commonShopItemsPerLine * 2;
            int end = start + PC_Variables.commonShopItemsPerLine * 2;
            boolean notLoaded = false;
            for (int i = start; i < end && i < topList.size(); i++) {
                if (!topList.get(i).loaded) {// 아직 안 받았다..
                    notLoaded = true;
                    break;
                }
            }
            // Skips the request when every slot on the page is already filled.
            if (!notLoaded) {
                return;
            }
        }

        mCanPressGotoShopButton = true;
        showLoading(true, "");
        FacePartsThread thread = new FacePartsThread("/rpc/faceparts/list");
        thread.addParam("category", "U");
        thread.addParam("itemtype", facialType);
        thread.addParam("rowno", (page * rows * cols));
        // Asks for ten lines of items, more than one page holds, but only rowno onward is
        // requested.
        thread.addParam("rowcnt", PC_Variables.commonShopItemsPerLine * 10);
        thread.addParam("order", "desc");
        thread.setCompleteListener(new PocketColonyListener(mActivity, false) {

            @Override
            protected void onComplete(final JsonResultModel result, Object obj) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The listener is called off the UI thread, so the result is applied
                        // inside runOnUiThread.
                        if (result.isSuccess()) {

                            if (obj != null) {
                                FacePartsM userItemModel = (FacePartsM) obj;

                                // The first response sizes the list from totcnt with empty slots;
                                // later pages only fill slots.
                                if (topList == null) {
                                    topList = new ArrayList<ShopItemsAdapter.ShopItemsListVo>();
                                    for (int i = 0; i < userItemModel.totcnt; i++) {
                                        topList.add(new ShopItemsAdapter.ShopItemsListVo());
                                    }
                                }

                                // Fills from the page's first slot and stops at the end of the
                                // list, so extra items beyond totcnt are dropped.
                                int index = page * PC_Variables.commonShopItemsPerLine * 2;
                                int maxsize = topList == null ? 0 : topList.size();
                                for (FacePartsM.FacePartsList item : userItemModel.facepartslist) {
                                    if (index >= 0 && index < maxsize) {
                                        ShopItemsAdapter.ShopItemsListVo vo = topList.get(index++);
                                        // The thumbnail path is built from the same
                                        // "itemno_itemtype" name used for the engine.
                                        vo.setData(PC_ItemFolderPolicy.bodyImagePathWithName(item.itemno + "_" + item.itemtype), null, item);

                                        // Marks the item the avatar currently wears so the list
                                        // highlights it.
                                        vo.selected = hasThisItem(item);

                                    } else {
                                        break;
                                    }

                                }

                                // The first page creates the real adapter in place of the loading
                                // one; later pages only refresh it.
                                if (topListAdapter == null) {
                                    topListAdapter = new CommonItemsAdapter(mActivity, topList, 2, PC_Variables.commonShopItemsPerLine, false, iconImageManager, false, true);
                                    commonShopList.getTopListView().setAdapter(topListAdapter);

                                } else {
                                    topListAdapter.notifyDataSetChanged();
                                }

                                showLoading(false, "");
                                // Requests a layout of the picker and then posts its redraw to run
                                // after this block.
                                i_color_picker.requestLayout();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        i_color_picker.invalidate();
                                    }
                                });
                                return;
                            }
                        } else {
                            showLoading(false, "");

                            String errorMessage = ErrorMessageUtil.makeErrorMessage(result);

                            // Userdata 1999 makes the dialog's button call loadToMoveToPlanet in
                            // handlePopupButtons.
                            Bundle args = NotificationDialog.makeBundle("", errorMessage, 1, 1999);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);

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

    public void updateFaceData(final boolean exit) {
        // Builds the update payload from the director's avatar part list, which doAction filled
        // from the working maps.
        FacePartsM.UpdateItemModel updateModel = FacePartsM.getUpdateModel(PocketColonyDirector.getInstance().getMyColonianInfo().facepartslist);

        FacePartsThread thread = new FacePartsThread("/rpc/faceparts/update");
        thread.addParam("faceitems", updateModel.faceitems);
        thread.setCompleteListener(new PocketColonyListener(mActivity, false) {

            @Override
            protected void onComplete(final JsonResultModel result, Object obj) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showLoading(false, "");
                        // Both the exitAfterSaving path and the final fallback jump and then close
                        // the screen after 300 ms; only afterExitIfGoFace, with exitAfterSaving
                        // false, moves to the costume screen instead.
                        if (result.isSuccess()) {
                            if (exitAfterSaving) {
                                JNIInterface.action(JNIInterface.ALI_ACTION_ID.JUMP_UP.value(), "");
                                finisher.sendEmptyMessageDelayed(1, 300);
                            } else if (afterExitIfGoFace) {
                                replaceUserInterface(PC_Variables.ScreenId.CHANGE_COSTUME);
                            } else {
                                JNIInterface.action(JNIInterface.ALI_ACTION_ID.JUMP_UP.value(), "");
                                finisher.sendEmptyMessageDelayed(1, 300);
                            }

                            // Tells the engine avatar editing has finished after any successful
                            // save, whichever path was taken.
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_AVATAR_EDIT_FINISH.value(), "");
                        } else {
                            // A failed update leaves the screen open with a notice.
                            Bundle data = NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_not_changed_face));
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
                        }
                    }
                });

            }
        });
        thread.start();
    }

    @Override
    public boolean handlePopupButtons(View button, int userdata, Object userData2) {
        boolean result = true;
        // 1999 is the userdata of the list load error dialog, which sends the user to their own
        // planet using their mid and nickname.
        if (userdata == 1999) {
            showLoading(false, "");
            loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(), PocketColonyDirector.getInstance().getMyUserProfile().nickname);
        } else if (userdata == PC_Variables.REQ_CODE_MODIFY_AND_CLOSE) {
            String tag = (String) button.getTag();
            // Saving passes exit=false, so where the screen goes after a successful save depends
            // only on afterExitIfGoFace. The "exit" tag clears afterExitIfGoFace and leaves the
            // screen as it is.
            if (tag.equals("save_exit")) {
                doAction(false);
            } else if (tag.equals("dont_save_exit")) {
                // Discarding reloads the stored face into the engine before leaving or switching
                // screens.
                onCancelChanges();
                if (afterExitIfGoFace) {
                    replaceUserInterface(PC_Variables.ScreenId.CHANGE_COSTUME);
                } else {
                    doExit();
                }
            } else if (tag.equals("exit")) {
                // Cancelling keeps the edits on screen and clears the flag, so a later save from
                // the list closes the screen instead of switching.
                afterExitIfGoFace = false;
            }
        } else {
            result = super.handlePopupButtons(button, userdata, userData2);
        }
        return result;
    }

    /**
     * Tells whether an item is the one now applied for its type: the working map must hold an
     * entry for item.itemtype, and the number before the underscore is compared, so "12_EYE"
     * matches an item numbered 12.
     */
    public boolean hasThisItem(FacePartsM.FacePartsList item) {
        if (item != null) {
            String cur = curAppliedFacialList.get(item.itemtype);
            int itemno = Integer.parseInt(cur.split("_")[0]);
            if (itemno == item.itemno) {
                return true;
            }
        }
        return false;
    }

    /**
     * Working part map, item type to "itemno_itemtype", the state that hasDataChanged compares and
     * doAction saves.
     */
    private HashMap<String, String> curAppliedFacialList;
    /**
     * Working color map, keyed bodyc, eyec, eybc, mtc and ckc, each holding an engine color index.
     */
    private HashMap<String, Integer> curAppliedFacialColorList;
    /**
     * Engine capture buffers filled in order by onByteBufferFromJNI and consumed by uploadProfile.
     */
    private byte[] thumbBytes;
    private byte[] bodyBytes;
    private byte[] bodySubBytes;
    private byte[] profileBytes;

    /**
     * Upload target read by the upload threads; uploadProfile sets it before starting them.
     */
    private String uploadProfileUrl = "";

    // ////////////////////////////////////////////////////////////
    // private

    private void modifyAppliedList(String fname) {
        // Takes the item type after the underscore, so "12_EYE" is stored under EYE and replaces
        // any earlier pick of that type.
        String type = fname.split("_")[1];
        curAppliedFacialList.put(type, fname);
    }

    // ///////////////////////////////////////////////////////////
    // override
    @Override
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, final Object... args) {
        DebugManager.printLog("-------------- onRequestUiAction -------------");
        switch (action) {
            case ON_ENTER_TRANSITION_DID_FINISH:
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");
                // Marks the engine layer ready once its enter transition ends; other actions go to
                // the base handler.
                mActivity.isReadyLayer = true;
                break;
            default:
                super.onRequestUiAction(action, args);
                break;
        }
    }

    @Override
    public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID, byte[] _bytes, int _nSize, int _nWidth, int _nHeight) {
        // Each capture result triggers the next capture request, so the four buffers arrive in a
        // fixed order: portrait, body, smaller body, profile.
        switch (_ID) {
            case BBFJ_THUMB_CAPTURE_COMPLETE: { // 썸네일
                // A missing buffer or one whose length differs from the reported size stops the
                // chain with a failure notice; the upload and update never run.
                if (_bytes == null || _bytes.length != _nSize) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 로딩 애니메이션 종료
                            showLoading(false, null);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_modification_fail)));
                        }
                    });
                    return;
                }
                // Copies the bytes into a new array before asking the engine for the next capture.
                thumbBytes = new byte[_bytes.length];
                System.arraycopy(_bytes, 0, thumbBytes, 0, _bytes.length);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_BODY.value(), "");
            }
            break;
            case BBFJ_THUMB_CAPTURE_BODY_COMPLETE: { // 바디
                DebugManager.printLog("-------------- BBFJ_THUMB_CAPTURE_BODY_COMPLETE -------------");
                if (_bytes == null || _bytes.length != _nSize) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 로딩 애니메이션 종료
                            showLoading(false, null);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_modification_fail)));
                        }
                    });
                    return;
                }
                bodyBytes = new byte[_bytes.length];
                System.arraycopy(_bytes, 0, bodyBytes, 0, _bytes.length);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_BODY_SUB.value(), "");
            }
            break;
            case BBFJ_THUMB_CAPTURE_BODY_SUB_COMPLETE: { // 바디작은 사이즈
                if (_bytes == null || _bytes.length != _nSize) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 로딩 애니메이션 종료
                            showLoading(false, null);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_modification_fail)));
                        }
                    });
                    return;
                }
                bodySubBytes = new byte[_bytes.length];
                System.arraycopy(_bytes, 0, bodySubBytes, 0, _bytes.length);
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CAPTURE_PROFILE.value(), "");
            }
            break;
            case BBFJ_THUMB_CAPTURE_PROFILE_COMPLETE: { // 프로필 얼굴 이미지
                if (_bytes == null || _bytes.length != _nSize) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 로딩 애니메이션 종료
                            showLoading(false, null);
                            showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle(getString(R.string.l_modification_fail), getString(R.string.m_modification_fail)));
                        }
                    });
                    return;
                }
                profileBytes = new byte[_bytes.length];
                System.arraycopy(_bytes, 0, profileBytes, 0, _bytes.length);
                // The last capture starts the upload and the server update.
                uploadProfile();
            }
            break;
            default:
                super.onByteBufferFromJNI(_ID, _bytes, _nSize, _nWidth, _nHeight);
                break;
        }
    }

    private void uploadProfile() {
        // Every upload thread below reads this field.
        uploadProfileUrl = PocketColonyDirector.getInstance().getServerUploadPath();
        // Four threads upload the portrait, body, profile and small body images at the same time,
        // each with its own suffix; this method does not wait for them.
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

        // Also saves the four images to local storage under the user's mid, for example 42.png,
        // 42_body.png, 42_body_thumb.png and 42_profile.png.
        int mid = PocketColonyDirector.getInstance().getMyMid();

        iconImageManager = ImageCacheManager.getInstance(mActivity);

        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length);
            iconImageManager.saveToExternalStorageProfile(bitmap, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid + ".png");

            bitmap = BitmapFactory.decodeByteArray(bodyBytes, 0, bodyBytes.length);
            iconImageManager.saveToExternalStorageProfile(bitmap, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid + "_body.png");

            bitmap = BitmapFactory.decodeByteArray(bodySubBytes, 0, bodySubBytes.length);
            iconImageManager.saveToExternalStorageProfile(bitmap, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid + "_body_thumb.png");

            bitmap = BitmapFactory.decodeByteArray(profileBytes, 0, profileBytes.length);
            iconImageManager.saveToExternalStorageProfile(bitmap, PC_ItemFolderPolicy.getImagePathProfile(String.valueOf(mid)), mid + "_profile.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The server update runs after the local saves, whether or not the uploads have finished.
        updateFaceData(exitAfterSaving);
    }

    public void fitLabel() {
        int w = PC_Variables.getDisplayMetrics(mActivity).screenWidth;
        ImageView iv = (ImageView) findViewById(R.id.i_img_shop_name);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) iv.getLayoutParams();
        // The title image is 37.5 percent by 8.1 percent of screen width; at 1080 pixels that is
        // 405 by 87.
        lllp.width = (int) (w * 0.375);
        lllp.height = (int) (w * 0.081);
        iv.setLayoutParams(lllp);
        iv.setVisibility(View.VISIBLE);
        // Places the costume button using 330, 84 and 92 each scaled by mFactorSW, leaving the
        // other margins unset, and then shows it.
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_to_costume), LayoutUtil.NONE_PARAM, (int) (mFactorSW * 330.0), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
                (int) (mFactorSW * 84.0), (int) (mFactorSW * 92.0));
        findViewById(R.id.i_btn_to_costume).setVisibility(View.VISIBLE);
    }

}

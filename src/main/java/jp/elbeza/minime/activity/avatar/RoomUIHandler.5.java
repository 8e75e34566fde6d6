package jp.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.PostFBScreenshotActivity;
import jp.elbeza.minime.activity.PostFBScreenshotOldAPIActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.common.CommonItemM;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.cook.CookThread;
import jp.elbeza.minime.service.plant.PlantM;
import jp.elbeza.minime.service.plant.PlantThread;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.service.present.PresentThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ImageUtil;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.data.PlantItemM;
import jp.elbeza.pocketcolony.jni.data.PlantPosM;

public class RoomUIHandler extends AbstractBaseUIHandler {

    private PlantM.Crop cropModel;
    private BubbleProgressBarMain i_oth_level = null;
    private UserLevelVo userLevel = null;
    private int userLevelExp = 0;

    public void updateExpWithMaster() {
        NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
        if (numberDraw != null) {
            numberDraw.setDrawText(userLevel.getUserColonianLevel() + "");
            numberDraw.requestLayout();
        }

        TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);
        tMaxLevel.setText("MAX: " + userLevel.getCurrentLevelMaxExp());

        if (userLevel != null && i_oth_level != null) {
            // At or above the level cap the bar is pinned full at 100 of 100 and shows the
            // max-level label.
            if (userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
                i_oth_level.setLeftText(getString(R.string.l_level_max));
                i_oth_level.setCenterText(null);
                i_oth_level.setRightText(null);
                i_oth_level.setMax(100);
                i_oth_level.setProgress(100);
            }
            else {
                i_oth_level.setRightText(null);
                i_oth_level.setLeftText(null);
                // The centre text shows the stored experience, while the bar progress uses the
                // userLevelExp field. For example, 30 of 120 fills a quarter of the bar.
                i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
                i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
                i_oth_level.setProgress(userLevelExp);
            }
        }
    }

    public void updateExpWithLevel(int level, int exp, int expMax) {
        NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
        if (numberDraw != null) {
            numberDraw.setDrawText(level + "");
            numberDraw.requestLayout();
        }

        // If userLevel or the bar is missing, only the level number is redrawn. exp and expMax are
        // then not stored.
        if (userLevel != null && i_oth_level != null) {
            // Stores the new values in userLevel first, so the MAX label and centre text below
            // read them.
            userLevel.setUserLevelExp(exp);
            userLevel.setCurrentLevelMaxExp(expMax);

            TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);
            // The MAX label is hidden only when the stored level equals the cap exactly.
            if(userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()){
                tMaxLevel.setVisibility(View.GONE);
            }
            else {
                tMaxLevel.setVisibility(View.VISIBLE);
                tMaxLevel.setText("MAX: " + userLevel.getCurrentLevelMaxExp());
            }

            // The bar decides max state from the level argument, not from the stored level.
            if (level >= userLevel.getMaxLevelMaster()) {
                i_oth_level.setLeftText(getString(R.string.l_level_max));
                i_oth_level.setCenterText(null);
                i_oth_level.setRightText(null);
                i_oth_level.setMax(100);
                i_oth_level.setProgress(100);
            }
            else {
                i_oth_level.setRightText(null);
                i_oth_level.setLeftText(null);
                i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
                i_oth_level.setMax(expMax);
                i_oth_level.setProgress(exp);
            }
        }
    }

    //region Cooking
    @Override
    public void cookCompleteSend() {
        CookThread thread = new CookThread("/rpc/cook/complete");
        thread.addParam("recipeid", this.selectedRecipe);
        thread.addParam("skillid", this.use_skillid);
        // The points sent are the base cook points scaled by the rate. For example, 50 points at
        // rate 3 sends 150.
        thread.addParam("cookpnt", this.cookProcModel.point.cookpoint * this.cookProcModel.point.rate);
        thread.setCompleteListener(new PocketColonyListener(mActivity, false) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.isSuccess() && obj != null) {
                    RoomUIHandler.this.mActivity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Records that the server call finished. cookComplete runs from here
                            // only if the cook animation has already finished; otherwise only the
                            // flag is set.
                            cookSendCompleteFlag = true;
                            if (cookAnimationCompleteFlag) {
                                cookComplete();
                            }
                        }
                    });
                }
                else {
                    RoomUIHandler.this.mActivity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            // Dialog id 58764 is shared by every error notification in this
                            // handler.
                            RoomUIHandler.this.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                            mMyScreen.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        thread.start();
    }
    //endregion

    //region Homescreen

    public void showProfileDialog() {
    }
    //endregion

    //region Plant

    /*
	 * プラント起動
	 * 1.APIのリクエスト
	 * 2.APIのリクエストが成功したらJNI.SetにPlant_seed_completeを設定する
	 * 3.失敗したらJNI.SetにPlant_seed_completeを設定する
	 */
    public void onSendPlantSeed(final PlantPosM model) {
        // The loading indicator shown here is hidden on both outcomes, in onSuccessPlant and
        // onFailPlant.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_germinating));
        PlantThread thread = new PlantThread("/rpc/plant/planting");
        thread.addParam("itemno", model.itemno);
        thread.addParam("gridx", model.gridx);
        thread.addParam("gridy", model.gridy);
        thread.addParam("gridz", model.gridz);
        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.isSuccess()) {
                    RoomUIHandler.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessPlant(result.getResultData(), model);
                        }
                    });
                    return;
                }
                RoomUIHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailPlant(result);
                    }
                });
            }
        });
        thread.start();
    }

    public void onSuccessPlant(Object obj, PlantPosM model) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        String data = PocketColonyDirector.getInstance().makeStringWithObjValues(obj, model);
        // Native code is told of the planting before any dialog opens. Exactly one of
        // showRewardDona or checkCommonMessage runs afterwards.
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_SEED_COMPLETE.value(), data);
        PlantM.Planting object = (PlantM.Planting) obj;
        if (object.rewarddona > 0) {
            showRewardDona(object.rewarddona);
        }
        else {
            checkCommonMessage();
        }
    }

    public void onFailPlant(JsonResultModel result) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_SEED_COMPLETE.value(), PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(false));    // ここはブーリアンの値を変更して渡す。 trueのみ変更してあとはfalseになればよい。
    }

    /*
	 * プラント収穫
	 * 1.APIのリクエスト
	 * 2.APIのリクエストが成功したらJNI.SetにPlant_harvest_completeを設定する
	 * 3.失敗したらJNI.SetにPlant_harvest_completeを設定する
	 */
    public void onSendPlantCrop(final PlantItemM model) {
        // On failure onFailPlantCrop hides the loading indicator. On success it stays up until
        // onSuccessPlantCrop.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_harvesting));
        PlantThread thread = new PlantThread("/rpc/plant/crop");
        thread.addParam("itemno", model.itemno);
        thread.addParam("seq", model.seq);
        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(JsonResultModel result, Object obj) {
                if (result.isSuccess() && obj != null) {
                    RoomUIHandler.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps the latest successful crop result. Each successful harvest
                            // overwrites it.
                            cropModel = (PlantM.Crop) obj;
                            String data = PocketColonyDirector.getInstance().makeStringWithObjValue(cropModel);
                            // Wraps the crop JSON under a "data" key before passing it to native
                            // code. For example, {"itemno":5} becomes {"data":{"itemno":5}}. The
                            // loading indicator stays up on this path; onSuccessPlantCrop hides
                            // it.
                            data = "{\"data\":"+data+"}";
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CROP_ADAPT_START.value(), data);
                        }
                    });
                    return;
                }
                RoomUIHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailPlantCrop(result);
                    }
                });
            }
        });
        thread.start();
    }

    public void onSuccessPlantCrop(PlantM.Crop obj){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        Bundle bundle = new Bundle();
        bundle.putString("kind","plant");
        // Icon key is "<itemno>_<itemtype>", e.g. 1203 and "a" give "1203_a". The digits are
        // formatted with the default locale.
        bundle.putString("icon",String.format(Locale.getDefault(), "%d_%s", obj.data.itemno, obj.data.itemtype));
        bundle.putString("name",obj.data.itemname);

        bundle.putBoolean("dispflag",false);
        bundle.putString("dispvalue","");
        // Puts harvestevent only for a non-null, non-empty event id.
        if(obj.data.eventid != null && obj.data.eventid.length() > 0){
            bundle.putString("harvestevent",obj.data.eventid);
        }
        bundle.putString("dispvalue","");
        if(obj.data.eventid != null && obj.data.eventid.length() > 0){
            bundle.putString("harvestevent",obj.data.eventid);
        }

        bundle.putString("itemkind", obj.data.itemkind);
        // The reward amount is added to the bundle only when some dona was awarded. In that case
        // showRewardDona replaces checkCommonMessage.
        if (obj.rewarddona > 0){
            bundle.putInt("userdata", 58765);
            bundle.putInt("userdata2", obj.rewarddona);
            showRewardDona(obj.rewarddona);
        }
        else{
            checkCommonMessage();
        }

        // The harvest UI action needs the finished bundle, so it comes after every put above.
        // Native code is told of success last.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_HARVEST, bundle);
        updateUserPointUI();
        String data = PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(true);

        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_HARVEST_COMPLETE.value(), data);
    }

    public void onFailPlantCrop(JsonResultModel result) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_HARVEST_COMPLETE.value(), PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(false));    // ここはブーリアンの値を変更して渡す。 trueのみ変更してあとはfalseになればよい。
    }

    /*
	 * プラント消去
	 * 1.APIのリクエスト
	 * 2.APIのリクエストが成功したらJNI.SetにPlant_remove_completeを設定する
	 * 3.失敗したらJNI.SetにPlant_remove_completeを設定する
	 */
    public void onSendPlantRemove(int seq){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING,getString(R.string.l_plant_disposing_of_palnt));
        PlantThread thread = new PlantThread("/rpc/plant/delete");
        thread.addParam("seq",seq);
        thread.setCompleteListener(new PocketColonyListener(mActivity,true){
            @Override
            protected void onComplete(JsonResultModel jsonResultModel,Object obj){
                if(jsonResultModel.isSuccess()){
                    RoomUIHandler.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            onSuccessPlantRemove();
                        }
                    });
                }else {
                    RoomUIHandler.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            onFailPlantRemove(jsonResultModel);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    public void onSuccessPlantRemove(){
        // Success and failure both hide loading, re-enable the UI and show the menu before native
        // code is notified.
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
        showMenu();

        String data = PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(true);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_REMOVE_COMPLETE.value(), data);
    }

    public void onFailPlantRemove(JsonResultModel jsonResultModel){
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
        showMenu();
        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(jsonResultModel)));
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_REMOVE_COMPLETE.value(), PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(false));    // ここはブーリアンの値を変更して渡す。 trueのみ変更してあとはfalseになればよい。
    }

    /**
     * Holds the item chosen for a present between the two onStartPlantPresent overloads. The
     * no-argument overload reads it, so the one-argument overload must have run first.
     */
    private CommonItemM target;

    public void onStartPlantPresent(CommonItemM info){
        target = info;
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_CROP_FOR_PRESENT_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(target));
    }

    /**
     * Opens the gift list with the stored target only when its count is zero or more. Otherwise
     * the list is sent empty. The result comes back under request code 37702.
     */
    public void onStartPlantPresent() {
        ArrayList<CommonItemM> presentList = new ArrayList<CommonItemM>();
        if(target.count >= 0){
            presentList.add(target);
        }
        showMenu();
        Intent intent = new Intent(mActivity, CommonListActivity.class);
        intent.putExtra("ba_shopping_list", presentList);
        intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_PLANT);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_FREE_GIFT_LIST);
        startActivityForResult(intent, 37702);
    }

    public void getPlantCropInfo(final PlantItemM model){
        // This local shadows the target field. The field is only set when
        // onStartPlantPresent(target) runs below.
        final CommonItemM target = new CommonItemM();
        target.btype="R";
        List<Integer> itemNoList = new ArrayList<Integer>();
        // Throws NumberFormatException if itemno is not a decimal integer. In that case no request
        // is sent.
        itemNoList.add(Integer.parseInt(model.itemno));
        PresentThread.info(itemNoList, PresentThread.PresentType.PLANT, PresentThread.ItemKind.FOOD_INGREDIENT, new PocketColonyCompleteListener(){
            @Override
            public void onCompleteAction(JsonResultModel result) {
                if (result.success) {
                    //持ち物数を取得
                    PresentM.InfoResultData countList = (PresentM.InfoResultData) result.getResultData();

                    // 正常データの場合データが入力されるが、流石にこれの成功可非判定がわからないのでチェックする
                    if(countList.datas != null){
                        // Only one item number was requested, so only the first entry is read.
                        PresentM.InfoResultData.Item item = countList.datas.get(0);
                        target.itemname = item.itemname;
                        target.itemtype = item.itemtype;
                        target.itemno = item.itemno;
                        // The sequence comes from the plant model, not from the info response.
                        target.itemseq = model.seq;
                        target.btype = "R";
                        RoomUIHandler.this.onStartPlantPresent(target);
                    }
                }
                else {
                    RoomUIHandler.this.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            RoomUIHandler.this.showMenu();
                            RoomUIHandler.this.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                        }
                    });
                }
            }
        });
    }

    public void onSendPlantPower(final PlantItemM model) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.SHOW_LOADING, getString(R.string.m_giving_power));
        PlantThread thread = new PlantThread("/rpc/plant/growpower");
        thread.addParam("itemno", model.itemno);
        thread.addParam("seq", model.seq);
        thread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object obj) {
                if (result.isSuccess() && obj != null) {
                    RoomUIHandler.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessPower(model, obj);
                        }
                    });
                    return;
                }
                RoomUIHandler.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailPower(result);
                    }
                });
            }
        });
        thread.start();
    }

    public void onSuccessPower(PlantItemM model,Object obj) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        // Arguments go in model-then-result order here, while planting passes result-then-model.
        String data = PocketColonyDirector.getInstance().makeStringWithObjValues(model,obj);
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_POWER_COMPLETE.value(), data);
        PlantM.Growpower object = (PlantM.Growpower) obj;
        if (object.rewarddona > 0) {
            showRewardDona(object.rewarddona);
        }
        else {
            checkCommonMessage();
        }
    }

    public void onFailPower(JsonResultModel result) {
        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANT_POWER_COMPLETE.value(), PocketColonyDirector.getInstance().makeStringWithSuccessKeyBoolValue(false));    // ここはブーリアンの値を変更して渡す。 trueのみ変更してあとはfalseになればよい。
    }
    //endregion

    //region Screenshot

    @Override
    public void onByteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID, final byte[] _bytes, final int _nSize, int _nWidth, int _nHeight) {
        if (_ID == JNIInterface.BYTE_BUFFER_FROM_JNI.BBFJ_FB_SCREENSHOT_COMPLETE) {
            // A null buffer, or one whose length differs from _nSize, shows the failure dialog and
            // returns. That return also skips super.onByteBufferFromJNI, so only a complete
            // screenshot reaches the parent. Buffers with other IDs go straight to the parent.
            if (_bytes == null || _bytes.length != _nSize) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RoomUIHandler.this.showLoading(false, null);
                        RoomUIHandler.this.showDialog(58764,
                                NotificationDialog.makeBundle(RoomUIHandler.this.getString(R.string.l_modification_fail),
                                                              RoomUIHandler.this.getString(R.string.m_modification_fail)));
                    }
                });
                return;
            }

            // 投稿画面を開く前にスクリーンショットのバイト列をローカルに保存する
            ImageUtil.saveScreenshotToLocal(_bytes, mActivity);

            Intent intent;
            // The old-API posting screen is used only when the APPID string resource equals
            // "21005". Every other id gets PostFBScreenshotActivity.
            if (getString(R.string.APPID).equals("21005"))
            {
                intent = new Intent(mActivity, PostFBScreenshotOldAPIActivity.class);
            }
            else
            {
                intent = new Intent(mActivity, PostFBScreenshotActivity.class);
            }
            startActivityForResult(intent, 216);
        }

        super.onByteBufferFromJNI(_ID, _bytes, _nSize, _nWidth, _nHeight);
    }

    /**
     * The View parameter lets this be bound directly as a click handler. The button itself is not
     * used.
     */
    public void getScreenshot(View button) {
        JNIInterface.takeScreenshot();
    }

    //endregion
}

package jp.elbeza.minime.activity.avatar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Timer;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.RegiDialog;
import jp.elbeza.minime.activity.dialog.ReviewDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.common.AmountVo;
import jp.elbeza.minime.service.common.StomachVo;
import jp.elbeza.minime.service.common.UserLevelVo;
import jp.elbeza.minime.service.startup.MenuSetting;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.BubbleProgressBarMain;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.minime.view.NumberDrawingView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * This class drives the planet screen: the stomach and level bars, visitor badges, event and
 * feature buttons, and navigation on entry.
 */
public class PlanetUIHandler extends AbstractBaseUIHandler{

    private Timer mTimer;
    private float SC_FACTOR = 0f;
    private ColonyMenuType3 menu;

    /**
     * These hold the level state from the previous initScreen call, and all of them start at 0.
     */
    private int newExp;
    private int newExpMax;
    private int newLevel;
    private boolean isInitScreen= false;
    private int now_stomach;
    private int previous_stomach = 0;
    private boolean timerflg = false;
    private MyTimerTask timerTask = null;

    private boolean isInited = false;
    private BubbleProgressBarMain i_oth_level = null;
    private UserLevelVo userLevel = null;
    private int userLevelExp = 0;

    // プラネット画面を開いた時の初期化（メンテナンス中は何もしない）
    @Override
    public void initScreen(Bundle args){

        DebugManager.printLog("----------- PlanetUIHandler initScreen -------------");

        // Both checks must pass. While the maintenance flag is stored and true, the screen is left
        // completely uninitialized, with no listeners and no menu.
        if(ResourcesUtil.isContainPreference("pk_now_maintenance") && ResourcesUtil.loadBoolPreference("pk_now_maintenance")){
            return;
        }
        registerLayerActionListener();

        onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

        // Layout調整
        _fitLayout();

        // カーテンを閉めたまま戻った時、メニューを表示しない
        if(!PocketColonyDirector.getInstance().mainMenuOpened){
            menu.hideMenu();
        }

        previous_stomach = 0;
        updateBadgeInfo();

        final PocketColonyDirector mdir = PocketColonyDirector.getInstance();

        // If any of these four director values is null, only the missing ones are logged and a
        // restart is requested. Nothing below runs in that case, so later code may read them
        // without null checks.
        if(mdir.getUserLevel() == null
                || mdir.getStomach() == null
                || mdir.getStartUpNoAuth() == null
                || mdir.getRoomUserProfile() == null ){
            if(mdir.getUserLevel() == null){
                DebugManager.printLog("-----!!!!----------- mdir.getUserLevel() == null -----------!!!!----");
            }
            if(mdir.getStomach() == null){
                DebugManager.printLog("-----!!!!----------- mdir.getStomach() == null -----------!!!!----");
            }
            if(mdir.getStartUpNoAuth() == null){
                DebugManager.printLog("-----!!!!----------- mdir.getStartUpNoAuth() == null -----------!!!!----");
            }
            if(mdir.getRoomUserProfile() == null){
                DebugManager.printLog("-----!!!!----------- mdir.getRoomUserProfile() == null -----------!!!!----");
            }

            doRestart();
        } else {
            menu.setNameAndIcon(mActivity, true);
            menu.setVisibility(View.VISIBLE);


            //移動モードFLAGのOFF INTENTで他のPLANEに移動した場合、SFSがまだDRAINしてない間に移動]らFALSEが設定できないので
            mdir.setIsMoving(false);

            final boolean isMyRoom = mdir.isMyRoom();

            // サブ画面を閉じたとき自分のprofile先読み
            if(isMyRoom || mdir.getPlanetInfo().targetFbid == null || mdir.getPlanetInfo().targetFbid.equals("")){
                menu.setDefaultProfilePic();
            }else{
                menu.setFBProfilePic(mActivity, mdir.getPlanetInfo().targetFbid);
            }
            // When returning by popping a scene, the target planet data is not copied again.
            // isInited is set so initScreenAfterLayerReady does not run a second time.
            if(!mdir.isPopScene()){
                mdir.setCanWatering(mdir.getPlanetInfo().targetPlanetInfo.canwater);
                mdir.setCanHarvest(mdir.getPlanetInfo().targetPlanetInfo.canharvest);


                // A missing targetPlanetImage only prints a stack trace. The mid assignments below
                // still run.
                try{
                    mdir.getPlanetInfo().targetPlanetInfo.planetsetlist = mdir.getPlanetInfo().targetPlanetImage.planetsetlist;
                    mdir.getPlanetInfo().targetPlanetInfo.isMyColony = isMyRoom;
                }catch(Exception e){
                    e.printStackTrace();
                }

                // In another user's room the target avatar gets the room owner's mid and myAvatar
                // gets the user's own mid. In the user's own room the target avatar gets the
                // user's own mid and myAvatar is left unchanged.
                if(!isMyRoom)	mdir.getPlanetInfo().targetAvatar.mid = mdir.getRoomMid();
                if(isMyRoom)	mdir.getPlanetInfo().targetAvatar.mid = mdir.getMyMid();
                else			mdir.getPlanetInfo().myAvatar.mid = mdir.getMyMid();
            }else{
                isInited = true;
            }
            // This is cleared on every pass, so the next initScreen is treated as a fresh entry
            // unless the flag is set again.
            mdir.setIsPopScene(false);
            mdir.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET);
            final StomachVo stomach = mdir.getStomach();
            userLevel = mdir.getUserLevel();

            if (stomach != null) {
                final PocketColonyDirector mdirDir = PocketColonyDirector.getInstance();
                final AmountVo amount = mdirDir.getAmount();
                PocketColonyDirector.getInstance().setAmount(amount);
                if (amount != null){
                    // The donut animation counts paid and free donuts together, e.g. 30 paid + 20
                    // free = 50.
                    final int totalDona = amount.getDonapayamt() + amount.getDonafreeamt();
                    JNIInterface.initDonutAniManager(totalDona);
                }
                fillDonaInfo();

                final BubbleProgressBarMain i_oth_energy_bar = (BubbleProgressBarMain) findViewById(R.id.i_oth_energy_bar);
                updateNowStomach(stomach);
                // The stomach timer is started only when not full. The mTimer null guard keeps
                // repeated initScreen calls from stacking extra timers.
                if (now_stomach >=  stomach.getStomachMax()) {
                    //プログレスバーのビジク消す　グラフあり時からなしへ
                    i_oth_energy_bar.setLeftText(null);
                    timerflg = false;
                } else {
                    timerflg = true;
                    if (mTimer == null) {
                        // This is a daemon timer that fires immediately and then every second.
                        // MyTimerTask runs on the timer thread, not the UI thread.
                        mTimer = new Timer(true);
                        timerTask = new MyTimerTask();
                        mTimer.schedule(timerTask, 0, 1000);
                    }
                }
                final TextView tMaxStomach = (TextView) findViewById(R.id.i_txt_energy_max);
                tMaxStomach.setText("MAX: "+stomach.getStomachMax());
                i_oth_energy_bar.setCenterText("" + now_stomach);
                i_oth_energy_bar.setMax(stomach.getStomachMax());
                i_oth_energy_bar.setProgress(now_stomach);

                final NumberDrawingView numberDraw = (NumberDrawingView) findViewById(R.id.i_oth_level_number);
                numberDraw.setDrawText("" + userLevel.getUserColonianLevel());
                numberDraw.requestLayout();

                final TextView tMaxLevel = (TextView) findViewById(R.id.i_txt_level_max);
                // Exactly at the master max level the "MAX" experience label is hidden. At or
                // above it, the bar below is pinned full at 100/100 and shows the max-level text.
                if( userLevel.getUserColonianLevel() == userLevel.getMaxLevelMaster()) {
                    tMaxLevel.setVisibility(View.GONE);
                }else{
                    tMaxLevel.setVisibility(View.VISIBLE);
                    tMaxLevel.setText("MAX: "+userLevel.getCurrentLevelMaxExp());
                }

                i_oth_level = (BubbleProgressBarMain) findViewById(R.id.i_oth_level);
                userLevelExp = userLevel.getUserLevelExp();

                if (userLevel.getUserColonianLevel() >= userLevel.getMaxLevelMaster()) {
                    i_oth_level.setLeftText(getString(R.string.l_level_max));
                    i_oth_level.setRightText(null);
                    i_oth_level.setCenterText(null);
                    i_oth_level.setMax(100);
                    i_oth_level.setProgress(100);
                }
                else{
                    i_oth_level.setRightText(null);
                    i_oth_level.setLeftText(null);
                    i_oth_level.setCenterText("" + userLevel.getUserLevelExp());
                    i_oth_level.setMax(userLevel.getCurrentLevelMaxExp());
                    i_oth_level.setProgress(userLevel.getUserLevelExp());
                }

                // クッキーがFULLの場合
                setFullPowerAlarm();
            }


            // The previous values persist across initScreen calls and are the basis for the gain
            // animation. On a level-up the gain is what was left to fill the old level plus the
            // new experience: level 5 at 80/100 becoming level 6 at 30 gives 100-80+30 = 50. At
            // the same level, 30 becoming 45 gives 15. On the first call prev_level is 0, so no
            // animation plays.
            final int prev_level = newLevel;
            final int prev_exp = newExp;
            final int prev_exp_max = newExpMax;

            newLevel = userLevel.getUserColonianLevel();
            newExp = userLevel.getUserLevelExp();
            newExpMax = userLevel.getCurrentLevelMaxExp();

            final int exp_vary;
            if(prev_level > 0 && newLevel > prev_level){
                exp_vary = prev_exp_max-prev_exp + newExp;
            } else {
                exp_vary = newExp - prev_exp;
            }

            // prev_exp is 0 on the first call and also whenever the last stored experience was 0.
            // The animation manager is then seeded from the director's current level, which is the
            // same source as newLevel and newExp above.
            if(prev_exp == 0) {
                final UserLevelVo userLevelPrev = PocketColonyDirector.getInstance().getUserLevel();
                final int mLevel = userLevelPrev.getUserColonianLevel();
                final int mCurrentExp = userLevelPrev.getUserLevelExp();
                final int mNextExp = userLevelPrev.getCurrentLevelMaxExp();
                final int mMaxLevel = userLevelPrev.getMaxLevelMaster();
                JNIInterface.initExpAniManager(mLevel, mCurrentExp, mNextExp, mMaxLevel);
            }

            // The animation plays only when an earlier value exists, the level did not drop, and
            // experience actually rose.
            if (prev_level > 0 && newLevel >= prev_level && exp_vary > 0) {
                showExpAnimationManager(exp_vary);
            }

            menu.enableButton(1, 0, isMyRoom);

            fitRightSideMenuToNoFB();

            // 自分のいいねにお知らせがある場合
            if(mdir.getPlanetInfo().wishList) {
                findViewById(R.id.i_badge_wish).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.i_badge_wish).setVisibility(View.GONE);
            }

            if (isMyRoom) {
                SoundEffectManager.getInstance().playBgm(PC_ItemFolderPolicy.assetPlanetSoundUri("M_003"));
                // 訪問した人の件数表示
                mdir.mineTodayVisitorCount = mdir.getPlanetInfo().todayVisitorCount;
                if (mdir.getPlanetInfo().todayVisitorCount > 0) {
                    final TextView tv = (TextView) findViewById(R.id.i_btn_visitlist_count);
                    tv.setText(Integer.toString(mdir.getPlanetInfo().todayVisitorCount));
                    tv.setVisibility(View.VISIBLE);
                    // Counts below 100 use the small badge and 100 or more use the wide one. Sizes
                    // are base pixels times SC_FACTOR, truncated to int, e.g. 46 * 1.5 = 69.
                    if (mdir.getPlanetInfo().todayVisitorCount < 100) {
                        tv.setBackgroundResource(R.drawable.img_newcount_s);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int) (46 * SC_FACTOR), (int) (48 * SC_FACTOR));
                    }
                    else {
                        tv.setBackgroundResource(R.drawable.img_newcount_l);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int) (68 * SC_FACTOR), (int) (48 * SC_FACTOR));
                    }
                } else {
                    findViewById(R.id.i_btn_visitlist_count).setVisibility(View.GONE);
                }
                // マイコロニーでは他の訪問表示を消す
                findViewById(R.id.i_btn_visitlist_other).setVisibility(View.GONE);
                findViewById(R.id.i_btn_visitlist_count_other).setVisibility(View.GONE);
                // i_btn_tipの位置
                LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (183*SC_FACTOR), (int) (10*SC_FACTOR), 0 );
            }
            else {
                findViewById(R.id.i_btn_visitlist_other).setVisibility(View.VISIBLE);
                SoundEffectManager.getInstance().playBgm(PC_ItemFolderPolicy.assetPlanetSoundUri("M_002"));
                // This badge shows the user's own remembered count, not the visited planet's
                // count.
                if (mdir.mineTodayVisitorCount > 0) {
                    final TextView tv = (TextView) findViewById(R.id.i_btn_visitlist_count);
                    tv.setText(Integer.toString(mdir.mineTodayVisitorCount));
                    tv.setVisibility(View.VISIBLE);
                    if (mdir.mineTodayVisitorCount < 100){
                        tv.setBackgroundResource(R.drawable.img_newcount_s);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int) (42 * SC_FACTOR), (int) (44 * SC_FACTOR));
                    }else{
                        tv.setBackgroundResource(R.drawable.img_newcount_l);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int) (64 * SC_FACTOR), (int) (44 * SC_FACTOR));
                    }
                } else {
                    findViewById(R.id.i_btn_visitlist_count).setVisibility(View.GONE);
                }

                if (mdir.getPlanetInfo().todayVisitorCount > 0) {
                    final TextView tv = (TextView) findViewById(R.id.i_btn_visitlist_count_other);
                    tv.setText(Integer.toString(mdir.getPlanetInfo().todayVisitorCount));
                    tv.setVisibility(View.VISIBLE);
                    if (mdir.getPlanetInfo().todayVisitorCount < 100) {
                        tv.setBackgroundResource(R.drawable.img_newcount_s);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(42 * SC_FACTOR), (int)(44 * SC_FACTOR));
                    }
                    else {
                        tv.setBackgroundResource(R.drawable.img_newcount_l);
                        LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, tv, (int)(64 * SC_FACTOR), (int)(44 * SC_FACTOR));
                    }
                } else {
                    findViewById(R.id.i_btn_visitlist_count_other).setVisibility(View.GONE);
                }
                // i_btn_tipの位置
                LayoutUtil.setMargin(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_btn_tip), 0, (int) (266*SC_FACTOR), (int) (10*SC_FACTOR), 0);
            }
            // プレミアムコロニスト
            checkDonaPremium();
            // ユーザータイプ取得
            if(isMyRoom) {
                mdir.setUserType(mdir.getPlanetInfo().targetPlanetInfo.usertype);
            }
            // ファッション フィーバーの表示
            if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordievent){
                findViewById(R.id.i_lay_src_fashion_fever).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.i_lay_src_fashion_fever).setVisibility(View.GONE);
            }
            // プラネットｺｰﾃﾞｨ フィーバーの表示
            if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.coordieventplanet){
                findViewById(R.id.i_lay_src_planet_fever).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.i_lay_src_planet_fever).setVisibility(View.GONE);
            }
            // フリマ表示・非表示
            if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.fleamarket){
                findViewById(R.id.i_lay_btn_market).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.i_lay_btn_market).setVisibility(View.GONE);
            }
            // クリスマスイベント
            // eventinfosが配列の為、とりあえずget(0)を対象にする
            // linkurlがNullだったら表示しない
            if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos != null
                    && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.size() > 0
                    && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl != null
                    && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.length() > 1){
                findViewById(R.id.i_lay_btn_xmas).setVisibility(View.VISIBLE);
                final ImageView xmasEvent = (ImageView) findViewById(R.id.i_btn_xmas);
                String iconPath =  "";
                if (PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).iconpath != null) {
                    iconPath = PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).iconpath.replace(".png", "@2x.png");
                }
                final String xmasEventPath = PC_ItemFolderPolicy.mainMenuXmasEventIconBg(iconPath);
                iconImageManager.findFromLocal(xmasEventPath, xmasEvent, false);
            }
            else {
                findViewById(R.id.i_lay_btn_xmas).setVisibility(View.GONE);
            }

            if(checkUserStatus()) {
                showRegistrationPopup();
            }

            isInitScreen = true;

            // Each flag is cleared after its dialog is shown, so each popup appears once. Both
            // dialogs can be requested in the same call.
            if (isMyRoom && mdir.getPlanetInfo().reviewevent && !mdir.getPlanetInfo().reviewpopupmsg.isEmpty()) {
                final Bundle reviewDialogBundle = ReviewDialog.makeBundle(mdir.getPlanetInfo().reviewpopupmsg, 37764);
                showDialog(58817, reviewDialogBundle);
                mdir.getPlanetInfo().reviewevent = false;
                nowShowingPopup = true;
            }
            if (isMyRoom && mdir.getPlanetInfo().accsetting && !mdir.getPlanetInfo().accsettingmsg.isEmpty()) {
                final Bundle regiDialogBundle =  RegiDialog.makeBundle(mdir.getPlanetInfo().accsettingmsg, 37767);
                showDialog(58821, regiDialogBundle);
                mdir.getPlanetInfo().accsetting = false;
                nowShowingPopup = true;
            }

            // Common messages are not checked while shop mode is on.
            if(!mdir.getNowShopMode()) {
                // 共通メッセージを見る
                checkCommonMessage();
            }

            DebugManager.printLog("debug02", "mActivity.isReadyLayer: " + mActivity.isReadyLayer + " isInited : " + isInited);
            // This runs only once the layer is ready and only if no earlier pass or scene pop
            // already set isInited.
            if(mActivity.isReadyLayer && !isInited){
                isInited = true;
                initScreenAfterLayerReady();
            }
            DebugManager.printLog("debug03", "mdir.getUserLevel().getUserColonianLevel() : " + mdir.getUserLevel().getUserColonianLevel());
            DebugManager.printLog("debug03", "PocketColonyDirector.getInstance().getStartUpNoAuth().v3questopenlv : " + PocketColonyDirector.getInstance().getStartUpNoAuth().v3questopenlv);
            DebugManager.printLog("debug03", "PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv : " + PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv);
            if(mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3questopenlv){
                findViewById(R.id.i_lay_btn_quest).setVisibility(View.VISIBLE);
                DebugManager.printLog("debug03", "quest btn visiable");
            } else{
                findViewById(R.id.i_lay_btn_quest).setVisibility(View.GONE);
                DebugManager.printLog("debug03", "quest btn gone");
            }
            // This is the reverse of the quest button: the tip is hidden once the user reaches the
            // tip-open level.
            if(mdir.getUserLevel().getUserColonianLevel() >= PocketColonyDirector.getInstance().getStartUpNoAuth().v3tipopenlv){
                findViewById(R.id.i_btn_tip).setVisibility(View.GONE);
            } else{
                findViewById(R.id.i_btn_tip).setVisibility(View.VISIBLE);
            }
            reloadData();

            // ショップに進む場合
            if (PocketColonyDirector.getInstance().getGalaxyShopTarget() == PocketColonyDirector.GALAXY_SHOP_TARGET.TARGET_TYPE_PLANET_SHOP){
                if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop){
                    handleButtons(findViewById(R.id.i_btn_shop));
                }
            }
            // マーケットからこちらへ遷移する場合
            if (PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_EDIT){
                PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
                pushUserInterface(PC_Variables.ScreenId.PLANET_EDIT);
            }
            else if (PocketColonyDirector.getInstance().getMarkettTarget() == PocketColonyDirector.MARKET_TARGET.TARGET_TYPE_PLANET_SHOP){
                final Intent data = new Intent();
                data.putExtra("ba_shop_mode", true);
                data.putExtra("ba_screen_id", PC_Variables.ScreenId.PLANET_EDIT);
                final Bundle mArgs = data.getExtras();
                PocketColonyDirector.getInstance().setMarkettTarget(PocketColonyDirector.MARKET_TARGET.TARGET_NONE);
                pushUserInterface(PC_Variables.ScreenId.PLANET_EDIT, mArgs);
            }

            final MenuSetting m = PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting;
            // The value is inserted as is into a one-key JSON object, e.g. a value of 1 gives
            // {"buynow":1}.
            final String info = "{\"buynow\":" + m.buynow + "}";

            DebugManager.printLog("debug05", " 5555 buynow info: " + info);
            JNIInterface.initPokeminiParameter(info);

        }

    }

}

package jp.elbeza.minime.activity.avatar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.facebook.Session;

import java.nio.charset.Charset;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AvatarActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.TicketShopActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListId;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler.ListType;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.cook.CookM;
import jp.elbeza.minime.service.cook.CookThread;
import jp.elbeza.minime.service.food.CookPointM;
import jp.elbeza.minime.service.plant.PlantM;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.ColonyMenuType3;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef.ALI_SET_ID;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Room screen handler: routes room buttons, popup buttons, activity results and back presses,
 * mostly by sending set-commands to the native layer through JNIInterface.
 */
public class RoomUIHandler extends AbstractBaseUIHandler
{


  /**
   * These flags tell onBackPressed which native popup should get the back press. onBackPressed
   * itself never clears them.
   */
  private boolean isXmasEventPopupOpen = false;
  private boolean isQuestPopupOpen = false;
  private boolean isCoordiEventPopupOpen = false;
  private boolean isTipPopupOpen = false;

  /**
   * Ordinals are passed as userData2 and compared in handlePopupButtons, so reordering constants
   * changes those values. ACTION_MAX_NUM stays last.
   */
  public enum ACTION_TYPES {
      ACTION_TOILET,
      ACTION_TOILET_OTHER,
      ACTION_TOUCH,
      ACTION_SHOWER,
      ACTION_SHOWER_OTHER,
      ACTION_BED,
      ACTION_BED_OTHER,
      ACTION_GIVE_WATER,
      ACTION_GIVE_WATER_OTEHR,
      ACTION_CROP_PLANT,
      ACTION_CROP_TREE,
      ACTION_CROP_TREE_OTHER,
      ACTION_PLANT_SEED,
      ACTION_POWER,
      ACTION_HUNGRY,
      ACTION_MAX_NUM
  };
  private PlantM.Crop cropModel;
  private ColonyMenuType3 menu;
  private long lastClickTime = 0;
  @Override
  public boolean handleButtons(View button)
  {
    // Taps within 1000 ms of the previous one are swallowed but still refresh the timestamp. Taps
    // every 800 ms therefore keep being swallowed after the first.
    if(System.currentTimeMillis() - lastClickTime < 1000 )
    {
      lastClickTime = System.currentTimeMillis();
      return true;
    }
    lastClickTime = System.currentTimeMillis();
    SoundEffectManager.getInstance().playSoundEffects(0);
    DebugManager.printLog("------ RoomUIHandler handleButons -----");
    if (button.getId() == R.id.i_btn_shop)
    {
      if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop) {
          Intent intent = new Intent(this.mActivity, GeneralShopActivity.class);
          intent.putExtra("ba_from_room", true);
          startActivity(intent);
      } else {
          showMenuAlert();
      }
    }
    else if(button.getId() == R.id.i_btn_energy_plus)
    {
        openHungryPopup();
    }
    else if(button.getId() == R.id.i_btn_quest)
    {
        showGalaxyMenu();
        JNIInterface.set(ALI_SET_ID.SET_SHOW_QUEST_POPUP.value(),"");
        isQuestPopupOpen = true;
    }
    else if(button.getId() == R.id.i_btn_contest)
    {


        Intent intent = new Intent(mActivity, AvatarActivity.class);
        intent.putExtra("ba_screen_id", PC_Variables.ScreenId.CONTEST_ENTRY_LIST);
        startActivity(intent);
        // Estimates server time in ms by adding the client's elapsed time since binding to the
        // server time. Example: client 1,000,500,000 ms, bound 1,000,000 s, server 2,000,000 s
        // gives 2,000,500,000. The 1000L keeps the math in long.
        long nowtime = (System.currentTimeMillis() - PocketColonyDirector.getInstance().getBindedClientTime() * 1000L) + PocketColonyDirector.getInstance().getSystemTime() * 1000L;
        // Entry phase is [entry_start, vote_start). Its pushed flag is reset to 0. Outside every
        // window nothing is written.
        if(ResourcesUtil.isContainPreference("pk_contest_entry_starttime")
                && nowtime >= ResourcesUtil.loadLongPreference("pk_contest_entry_starttime")
                && ResourcesUtil.isContainPreference("pk_contest_vote_starttime")
                && nowtime < ResourcesUtil.loadLongPreference("pk_contest_vote_starttime"))
        {
            ResourcesUtil.saveIntPreference("pk_contest_entry_btn_pushed",0);
        }
        else if(ResourcesUtil.isContainPreference("pk_contest_vote_starttime")
                && nowtime >= ResourcesUtil.loadLongPreference("pk_contest_vote_starttime")
                && ResourcesUtil.isContainPreference("pk_contest_ranking_starttime")
                && nowtime < ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime"))
        {
            ResourcesUtil.saveIntPreference("pk_contest_vote_btn_pushed",0);
        }
        else if(ResourcesUtil.isContainPreference("pk_contest_ranking_starttime")
                && nowtime >= ResourcesUtil.loadLongPreference("pk_contest_ranking_starttime")
                && ResourcesUtil.isContainPreference("pk_contest_ranking_starttime")
                && nowtime < ResourcesUtil.loadLongPreference("pk_contest_endtime"))
        {
            ResourcesUtil.saveIntPreference("pk_contest_ranking_btn_pushed",0);
        }
    }
    else if(button.getId() == R.id.i_btn_ticketshop)
    {
        Intent intent = new Intent(mActivity, TicketShopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Result code 37741 is handled in onActivityResult, where result 9 hides the ticket shop
        // button.
        startActivityForResult(intent, 37741);

        // update newflag
        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        // Written back only when the flag actually changes.
        if(badge.gticketFlag)
        {
            badge.gticketFlag = false;
            BadgeUtil.getInstance().saveBadgeInfo(badge);
        }
    }
    else if (button.getId() == R.id.i_btn_visitlist)
    {
      if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
          Intent intent = new Intent(this.mActivity, CommonListActivity.class);
          intent.putExtra("comlistid", ListId.VISITOR_LIST);
          intent.putExtra("comlisttype", ListType.TYPE_PULL_LIST);
          intent.putExtra("visit_is_mine", true);
          // Result code 37740 is handled in onActivityResult: result 14 opens the tip and result
          // 15 the intro popup.
          startActivityForResult(intent, 37740);
      } else {
         showMenuAlert();
      }
    }
    else if (button.getId() == R.id.i_btn_visitlist_other)
    {
        Intent intent = new Intent(this.mActivity, CommonListActivity.class);
        intent.putExtra("comlistid", ListId.VISITOR_LIST);
        intent.putExtra("comlisttype", ListType.TYPE_PULL_LIST);
        intent.putExtra("visit_is_mine", false);
        startActivityForResult(intent, 37740);
    }
    else if (button.getId() == R.id.i_btn_dona_plus)
    {
      showDonaShop(button);
    }
    else if (button.getId() == R.id.i_btn_src_map)
    {
      gotoGalaxpMap();
    }
    else if (button.getId() == R.id.i_btn_tip)
    {
      callNativeTip();
    }
    else if(button.getId() == R.id.i_btn_src_fashion_fever)
    {
        rotateEventButton();
    }
    else if(button.getId() == R.id.i_btn_src_planet_fever)
    {
        rotatePlanetEventButton();
    }
    else if(button.getId() == R.id.i_btn_market)
    {
        DebugManager.printLog("debug05","go to market.");
        gotoMarket();
    }
    else if(button.getId() == R.id.i_btn_xmas)
    {
        rotateXmasEventButton();
    }
    else
    {
      return super.handleButtons(button);
    }

    return true;
  }

  public void rotateXmasEventButton()
  {
      // Tilts 7 degrees around the bottom-left corner for 100 ms. The popup opens only in
      // onAnimationEnd, so the wobble is seen first.
      RotateAnimation animButton = new RotateAnimation(0, 7, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
      animButton.setDuration(100);
      animButton.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
              gotoXmasEvent();
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
      });
      findViewById(R.id.i_btn_xmas).startAnimation(animButton);
  }

  public void gotoXmasEvent()
  {
      // Acts only on the first event, and only if its linkurl is longer than one character.
      // Otherwise the tap does nothing.
      if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos != null
              && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.size() > 0
              && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl != null
              && PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.length() > 1)
      {
          // This one link value opens a native popup. Any other link is shown as a URL in dialog
          // 58807.
          if(PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl.equals("XMAS2015"))
          {
              isXmasEventPopupOpen = true;
              JNIInterface.goToXmasEventPopup();
          }
          else
          {
              Bundle bundle = new Bundle();
              bundle.putString("url", PocketColonyDirector.getInstance().getPlanetInfo().eventinfos.get(0).linkurl);
              showDialog(58807, bundle);
          }
      }
  }

  public void rotateEventButton()
  {
      // Same 7-degree, 100 ms tilt as the xmas button; navigation waits for the animation to end.
      RotateAnimation animButton = new RotateAnimation(0, 7, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
      animButton.setDuration(100);
      animButton.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
              gotoFashionFever();
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
      });
      findViewById(R.id.i_btn_src_fashion_fever).startAnimation(animButton);

  }

  public void rotatePlanetEventButton()
  {
      // Same tilt pattern; gotoPlanetFever runs when the animation ends.
      RotateAnimation animButton = new RotateAnimation(0, 7, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
      animButton.setDuration(100);
      animButton.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {

          }

          @Override
          public void onAnimationEnd(Animation animation) {
              gotoPlanetFever();
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }
      });
      findViewById(R.id.i_btn_src_planet_fever).startAnimation(animButton);
  }


  private void gotoFashionFever()
  {
      JNIInterface.set(ALI_SET_ID.SET_COORDIEVENT_POPUP.value(),"");
      isCoordiEventPopupOpen = true;
  }

  private void gotoPlanetFever()
  {
      JNIInterface.set(ALI_SET_ID.SET_PLANETFEVER_POPUP.value(),"");
      // Shares the coordi flag, so back presses go to the native event back handler.
      isCoordiEventPopupOpen = true;
  }

  private void closeFashionFever()
  {
      isCoordiEventPopupOpen = false;
  }



  private void gotoMarket()
  {
      pushUserInterface(PC_Variables.ScreenId.SCENE_MARKET,null);
      // Also sets the coordi flag, so the next back press goes to the native event back handler
      // instead of super.
      isCoordiEventPopupOpen = true;
  }


	@Override
	public boolean onBackPressed()
	{
		// An open submenu takes the back press first. After that the priority is quest, tip, then
		// coordi event; only with none open does super handle it.
		if(!menu.hideSubMenu())
		{
            if(isQuestPopupOpen)
            {
                JNIInterface.set(ALI_SET_ID.SET_CLOSE_POPUP.value(), "");
            }
            else if(isTipPopupOpen)
            {
                JNIInterface.set(ALI_SET_ID.SET_BACK_TIP_POPUP.value(), "");
            }
            else if(isCoordiEventPopupOpen)
            {
                JNIInterface.set(ALI_SET_ID.SET_COORDIEVENT_BACKBUTTON.value(), "");
            }
            else
            {
                return super.onBackPressed();
            }
		}

		return true;
	}

  private void getDataForCooking(int recipeid, int cookeritemno, int skillid) {
      // The pending recipe, cooker and skill ids are reset to -1 only after a successful reply
      // with a non-null object. Any other outcome shows the error dialog.
      CookThread thread = new CookThread("/rpc/cook/proc");
      thread.addParam("recipeid", recipeid);
      thread.addParam("cookeritemno", cookeritemno);
      thread.addParam("skillid", skillid);
      thread.setCompleteListener(new PocketColonyListener(getActivity(), false) {
          @Override
          protected void onComplete(final JsonResultModel result, final Object obj) {
              if (result.isSuccess() && obj != null) {
                  PocketColonyDirector.getInstance().setRecipeid(-1);
                  PocketColonyDirector.getInstance().setCookeritemno(-1);
                  PocketColonyDirector.getInstance().setSkillid(-1);
                  // Fields and the native cook reservation are updated on the UI thread.
                  RoomUIHandler.this.getActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {

                          cookProcModel = (CookM.CookProcPublic)obj;
                          selectedFood_itemno = cookProcModel.resultfood.itemno;
                          selectedFood_itemtype = cookProcModel.resultfood.itemtype;
                          selectedFood_isfood = cookProcModel.resultfood.isfood;
                          JNIInterface.set(ALI_SET_ID.SET_RESERVE_COOK.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(cookProcModel));
                      }
                  });
              } else {
                  RoomUIHandler.this.getActivity().runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          RoomUIHandler.this.showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
                      }
                  });
              }
          }
      });
      thread.start();
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data)
  {
      // Request codes 216, 37771 and 37772 are checked independently of the else-if chain below.
      if(requestCode == 216)
      {
          showLoading(false, null);
      }

      if(requestCode == 37771)
      {
          DebugManager.printLog("debug05","pay ok ");
          cropModel = null;
      }
      if(requestCode == 37772)
      {
          if(resultCode == Activity.RESULT_OK)
          {
              // Sends a fixed success reply, as UTF-8 bytes, only when the purchase activity
              // returned RESULT_OK.
              String response = "{\"success\":1}";
              JNIInterface.purchaseGumballTicketSetReceive(response.getBytes(Charset.forName("UTF-8")));
          }
      }
      // Every result with data is passed to the Facebook session, whatever the request code.
      if(data != null && Session.getActiveSession()  != null)
      {
          Session.getActiveSession().onActivityResult(this.getActivity(), requestCode, resultCode, data);
      }
      ((TextView)findViewById(R.id.i_txt_cur_dona)).setText(""+PocketColonyDirector.getInstance().getTotalDona());
      if(requestCode == 37690)
      {

          if (resultCode == 6)
          {
              pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP);
          }

      }
      else if(requestCode == 37701) {
          if(resultCode == Activity.RESULT_OK)
          {
              JNIInterface.set(ALI_SET_ID.SET_HIDE_FOOD.value(),"");
              // A point of 0 or less, or a missing extra, shows no cook point popup.
              int point = data.getIntExtra("ba_get_recipe_point",0);
              if(point > 0)
              {
                  CookPointM model = new CookPointM();
                  model.point = point;
                  model.isGift = true;
                  JNIInterface.set(ALI_SET_ID.SET_SHOW_COOKPOINT.value(),PocketColonyDirector.getInstance().makeStringWithObjValue(model));
              }
              mMyScreen.setVisibility(View.VISIBLE);
          }
          else
          {
              // On cancel, the eat menu is shown again.
              JNIInterface.set(ALI_SET_ID.SET_DISP_EAT_MENU.value(),"");
          }
      }
      else if(requestCode == 37747){

          fillDonaInfo();

          int donaCnt = PocketColonyDirector.getInstance().getTotalDona();
          // Builds, for example, {"data":{"donut":120}} for a balance of 120.
          String info_str = "{\"data\":{\"donut\":"+donaCnt+"}}";
          DebugManager.printLog("debug03", " dona info : "+info_str);
          JNIInterface.set(ALI_SET_ID.SET_DONUT_BALANCE.value(),info_str);
      }
      else if(requestCode == 37741)
      {
          if(resultCode == 9)
          {
              // The button is hidden even when startup auth is null.
              if(PocketColonyDirector.getInstance().getStartUpAuth() != null)
              {
                  PocketColonyDirector.getInstance().getStartUpAuth().gticket = false;
              }
              findViewById(R.id.i_lay_btn_ticketshop).setVisibility(View.GONE);
          }
      }
      else if(requestCode == 37740)
      {
          if(resultCode == 14)
          {
              DebugManager.printLog("debug03","tip clicked ");
              callNativeTip();
          }
          else if(resultCode == 15)
          {
              DebugManager.printLog("debug03", " COMMON_MENU_INTRO called");
              hideAllMenu();
              JNIInterface.set(ALI_SET_ID.SET_SHOW_INTRO_POPUP.value(),"");

          }
      }
      return super.onActivityResult(requestCode, resultCode, data);
  }

    @Override
    public boolean handlePopupButtons(View button, int userdata, Object userData2)
    {
        // Hides the map badge and resets its count to "0".
        if(userdata == 215)
        {
          findViewById(R.id.i_lay_src_map).setVisibility(View.GONE);
          ((TextView)findViewById(R.id.i_btn_src_map_count)).setText("0");
          return true;
        }
        else if(button.getId() == R.id.i_btn_seed_event)
        {
          JNIInterface.goToXmasEventPopup();
          return true;
        }
        else if(userdata == 37683)
        {
            if (button.getId() == R.id.i_btn_positive) {

                // userData2 must be an Integer holding an ACTION_TYPES ordinal.
                int type = (Integer)userData2;

                // Outside the own room, the _OTHER variant is used for the action point check. The
                // action starts only when that check returns true.
                if(type == ACTION_TYPES.ACTION_BED.ordinal()) {
                    boolean chk = false;
                    if(PocketColonyDirector.getInstance().isMyRoom()) {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_BED)) {
                            chk = true;
                        }
                    }
                    else {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_BED_OTHER)) {
                            chk = true;
                        }
                    }

                    if(chk) {
                        hideMenu();
                        JNIInterface.set(ALI_SET_ID.SET_SLEEP_START.value(), "");
                    }
                } else if(type == ACTION_TYPES.ACTION_SHOWER.ordinal()) {
                    boolean chk = false;
                    if(PocketColonyDirector.getInstance().isMyRoom()) {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER)) {
                            chk = true;
                        }
                    }
                    else {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_SHOWER_OTHER)) {
                            chk = true;
                        }
                    }

                    if(chk) {
                        hideMenu();
                        // Menu is hidden before the native action starts, as for bed and toilet.
                        JNIInterface.set(ALI_SET_ID.SET_SHOWER_START.value(), "");
                    }
                }

                else if(type == ACTION_TYPES.ACTION_TOILET.ordinal()) {
                    boolean chk = false;
                    if(PocketColonyDirector.getInstance().isMyRoom()) {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET)) {
                            chk = true;
                        }
                    }
                    else {
                        if(dispEmptyActionPoint(ACTION_TYPES.ACTION_TOILET_OTHER)) {
                            chk = true;
                        }
                    }

                    if(chk) {
                        hideMenu();
                        JNIInterface.set(ALI_SET_ID.SET_TOILET_START.value(), "");
                    }
                }

              // Checked separately, not in the else chain, but the ordinals are distinct, so only
              // one branch can match.
              if(type == ACTION_TYPES.ACTION_HUNGRY.ordinal()) {
                  openHungryPopup();
              }
            }

            // The popup counts as handled for every button, including negative.
            return true;
        }

        else if(userdata == 4)
        {
          if(button.getId() == R.id.i_btn_positive)
          {
            // Positive moves to the user's own room. Any other button shows the
            // decorate-in-my-room notice.
            loadToMoveToRoom(PocketColonyDirector.getInstance().getMyMid(),PocketColonyDirector.getInstance().getMyUserProfile().nickname);
          }
          else
          {
            showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_decorate_room), getString(R.string.m_decorate_room_in_my_room)));
          }

          return true;
        }
        else if(userdata == 789)
        {
          if(button.getId() == R.id.i_btn_positive)
          {
            //move to FacebookSetting
            Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
            intent.putExtra("comlistid", ListId.SETTING_FB_ACCOUNT);
            intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
            startActivity(intent);
          }

          return true;
        }
        else if(userdata == 48770)
      {
        DebugManager.printLog("debug03","room  : block done, go to own planet");
        loadToMoveToPlanet(PocketColonyDirector.getInstance().getMyMid(),PocketColonyDirector.getInstance().getMyUserProfile().nickname);
      }

        return super.handlePopupButtons(button, userdata, userData2);
    }


}

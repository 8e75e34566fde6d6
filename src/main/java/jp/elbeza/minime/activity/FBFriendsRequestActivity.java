/*
 * Shows the Facebook friends passed in through the intent extras, with one of them already
 * selected, and lets the user send a Facebook app request to the selected ones. onCreate turns the
 * serialized friend list into checkList and hands both to FBFriendsAdapter. The invite button
 * leads to inviteFriendsFB, which opens a Facebook session and shows the request WebDialog. A
 * successful request goes to getDonaFromServer, which posts the ids to the server and then
 * finishes with RESULT_OK. All sizes are given for a 640-unit-wide design and scaled by mFactorSW.
 */
package jp.elbeza.minime.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.FBFriendsAdapter;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.SettingFBAccountHandler;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.service.facebook.FacebookThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.CommonListBodyView;

public class FBFriendsRequestActivity extends AbstractActivity {
  private ImageCacheManager cacheManager;
  public double mFactorSW;
  public LinearLayout main;
  private FrameLayout.LayoutParams frameParams;
  private FrameLayout.LayoutParams listFrameParams;
  private LinearLayout.LayoutParams linearParams;
  private FrameLayout headerLayout;
  private ImageView titleImage;
  private LinearLayout contentLayout;
  private ListView list;
  private Button btn;

  private AllFriendListsM inviteFBFriendsRecommendationsFriendList = null;
  /**
   * Has one slot per entry in invite_fb_friends, at the same index: "" means unselected, otherwise
   * the slot holds that friend's friend_fbid. The adapter gets this same list object, and
   * inviteFriendsFB reads whatever the slots hold when the button is pressed.
   */
  private ArrayList<String> checkList = new ArrayList<String>();

  // Activity Request
  public static final int REQ_SEND_FB_REQUEST = 12;
  public CommonListBodyView body = null;
  public BaseAdapter adapter = null;
  /**
   * Rebuilt on each invite press. The session callback and getDonaFromServer both read it later,
   * so they see the ids from the most recent press.
   */
  private ArrayList<String> validSuggestedFriends = null;
  private ArrayList<SettingFBAccountHandler.FriendInfoHolder> suggestedFriendsList = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scr_fb_friends_request);

    FlurryAgent.logEvent(getString(R.string.f_fb_shokai));

    getIntent().getExtras();

    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      inviteFBFriendsRecommendationsFriendList = (AllFriendListsM) bundle.getSerializable("FBFriendList");
      // Fills the list with "" so that set() below has a slot to write into. Whenever extras
      // exist, they must carry "FBFriendList".
      for (int i = 0; i < inviteFBFriendsRecommendationsFriendList.invite_fb_friends.size(); i++) {
        checkList.add("");

      }
      // A negative value means nothing is preselected. Bundle.getInt returns 0 for a missing key,
      // so a missing key preselects the first friend. For example, 2 stores the third friend's id
      // at index 2.
      if (bundle.getInt("pressedPositon") >= 0) {
        checkList.set(bundle.getInt("pressedPositon"),
            inviteFBFriendsRecommendationsFriendList.invite_fb_friends.get(bundle.getInt("pressedPositon")).friend_fbid);
      }
    }
    boolean sendRequestFB = true;

    BaseAdapter adapter = new FBFriendsAdapter(this, inviteFBFriendsRecommendationsFriendList, cacheManager, null, checkList,
        sendRequestFB);

    // For example, a 1080 px wide screen gives 1.6875, so the 120-unit header becomes (int) 202.5
    // = 202 px.
    mFactorSW = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;
    // The list has to exist before getBody, which wraps it inside the body view.
    list = _createListView(getBaseContext());

    main = (LinearLayout) findViewById(R.id.main);

    View body = getBody(list);
    if (body != null)
      main.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    list.setAdapter(adapter);

    // Runs after setContentView and getBody because it resizes views found in the inflated layout.
    fitLayout();

  }// end onCreate
   /* Fit Layout Components */

  private void fitLayout() {

    // The close button's leftMargin of 552 plus its width of 72 ends at 624 of the 640 design
    // units, which leaves 16 units on the right.
    headerLayout = (FrameLayout) findViewById(R.id.i_lay_common_list_header_plus);
    linearParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
    linearParams.height = (int) (120f * mFactorSW);
    headerLayout.setLayoutParams(linearParams);

    titleImage = (ImageView) findViewById(R.id.i_img_title);
    frameParams = (FrameLayout.LayoutParams) titleImage.getLayoutParams();
    frameParams.width = (int) (294f * mFactorSW);
    frameParams.height = (int) (60F * mFactorSW);
    frameParams.topMargin = (int) (7f * mFactorSW);
    titleImage.setLayoutParams(frameParams);

    btn = (Button) findViewById(R.id.i_btn_close_all);
    frameParams = (FrameLayout.LayoutParams) btn.getLayoutParams();
    frameParams.width = (int) (72F * mFactorSW);
    frameParams.height = (int) (78F * mFactorSW);
    frameParams.leftMargin = (int) (552f * mFactorSW);
    frameParams.topMargin = (int) (10f * mFactorSW);
    btn.setLayoutParams(frameParams);

    btn = (Button) findViewById(R.id.i_btn_fb_invite);
    linearParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
    linearParams.width = (int) (610F * mFactorSW);
    linearParams.height = (int) (56F * mFactorSW);
    linearParams.bottomMargin = (int) (15f * mFactorSW);
    linearParams.topMargin = (int) (15f * mFactorSW);
    btn.setLayoutParams(linearParams);
  }

  /* ObjectList View */
  private ListView _createListView(Context context) {

    // Row clicks only play a sound. The transparent divider set here is replaced later in getBody.
    ListView _list = new ListView(context);
    _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
      }
    });

    _list.setCacheColorHint(0);
    _list.setFadingEdgeLength(0);
    _list.setVerticalFadingEdgeEnabled(false);
    _list.setSelector(new ColorDrawable(Color.TRANSPARENT));
    _list.setDivider(new ColorDrawable(Color.TRANSPARENT));
    _list.setDividerHeight(0);

    return _list;
  }

  /* Create Contents View */
  public View getBody(View list) {

    /* ListView Body */
    body = new CommonListBodyView(this, AbstractBaseListUIHandler.ListId.FRIENDS_LIST, null);

    // Sets the margins of the existing background panel. After this, contentLayout is reassigned
    // to the new wrapper that holds the list.
    contentLayout = (LinearLayout) body.findViewById(R.id.bg_content);
    frameParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
    frameParams.setMargins((int) (41f * mFactorSW), (int) (27f * mFactorSW), (int) (41f * mFactorSW), (int) (64f * mFactorSW));
    contentLayout.setLayoutParams(frameParams);

    // With a null list, only the body with its resized panel is returned.
    if (list != null) {
      ((ListView) list).setSelector(new ColorDrawable(Color.TRANSPARENT));

      ((ListView) list).setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
      ((ListView) list).setDividerHeight((int) (4f * mFactorSW));

      contentLayout = new LinearLayout(this);
      contentLayout.setOrientation(LinearLayout.VERTICAL);

      LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      lv_layout.setMargins((int) (30f * mFactorSW), (int) (30f * mFactorSW), (int) (30f * mFactorSW), (int) (30f * mFactorSW));
      // The list height is fixed at 600 design units, for example 1012 px at a factor of 1.6875.
      lv_layout.height = (int) (600f * mFactorSW);
      contentLayout.addView(list, lv_layout);

      listFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP | Gravity.LEFT);
      body.addView(contentLayout, listFrameParams);
    }

    return body;
  }

  /* Handle Event */

  @Override
  public void handleButtons(View view) {
    // Both buttons log a Flurry event first. super.handleButtons runs for every id, including ids
    // not handled here.
    if (view.getId() == R.id.i_btn_close_all) {
      FlurryAgent.logEvent(getString(R.string.f_fb_cancel_shokai));
      onBackPressed();

    } else if (view.getId() == R.id.i_btn_fb_invite) {
      FlurryAgent.logEvent(getString(R.string.f_fb_do_shokai));
      inviteFriendsFB();
    }

    super.handleButtons(view);
  }

  public void inviteFriendsFB() {
    validSuggestedFriends = new ArrayList<String>();
    // Returns without a dialog only when there are no friends at all. If every slot is "", the
    // dialog still opens with an empty "to" value.
    if (checkList == null || checkList.size() == 0) {
      return;
    } else {
      for (String suggestedFriend : checkList)
        if (!suggestedFriend.equals(""))
          validSuggestedFriends.add(suggestedFriend);

      // Passing true allows the login UI to appear. The request dialog is shown only when the
      // callback sees an opened session.
      Session.openActiveSession(FBFriendsRequestActivity.this, true, new Session.StatusCallback() {

        // when session is successfully opened, show popup send message
        public void call(Session session, SessionState state, Exception exception) {
          if (session.isOpened()) {
            Bundle params = new Bundle();
            params.putString("message", "Welcome to Pokemini!");
            params.putString("link", getString(R.string.m_invate_08_alpha));
            // Joins the selected ids with commas, for example ["111","222"] becomes "111,222".
            params.putString("to", TextUtils.join(",", validSuggestedFriends.toArray(new String[validSuggestedFriends.size()])));
            showDialogWithoutNotificationBar(session, params);
          }
        }
      });
    }

  }

  private void showDialogWithoutNotificationBar(Session session, Bundle params) {
    // A "request" value in the result counts as success and triggers the server report. A missing
    // value or any other error shows a failure toast. FacebookOperationCanceledException gets its
    // own "cancelled" toast.
    WebDialog dialog = (new WebDialog.RequestsDialogBuilder(this, session, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

      @Override
      public void onComplete(Bundle values, FacebookException error) {
        if (error == null) {
          String requestId = values.getString("request");
          if (requestId != null) {
            getDonaFromServer();
            Toast.makeText(getApplicationContext(), "Request sucessfully", Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(getApplicationContext(), "Request un-sucessfully", Toast.LENGTH_SHORT).show();
          }
        } else {
          if (error instanceof FacebookOperationCanceledException) {
            Toast.makeText(getApplicationContext(), "Request cancelled", Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(getApplicationContext(), "Request un-sucessfully", Toast.LENGTH_SHORT).show();
          }
        }
      }

    }).build();
    Window dialog_window = dialog.getWindow();
    // Lets the dialog window cover the status bar.
    dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.show();

  }

  /**
   * Wraps each selected id in a FriendInfoHolder with an empty second field and posts the list as
   * "fbfriendslist". The completion listener sets RESULT_OK and finishes without looking at the
   * result.
   */
  private void getDonaFromServer() {

    this.suggestedFriendsList = new ArrayList<SettingFBAccountHandler.FriendInfoHolder>();
    for (String id : this.validSuggestedFriends) {
      this.suggestedFriendsList.add(new SettingFBAccountHandler.FriendInfoHolder(id, ""));
    }
    FacebookThread t = new FacebookThread("/rpc/facebook/friend/sendInviteDona");
    t.addParam("fbfriendslist", this.suggestedFriendsList);
    t.setCompleteListener(new PocketColonyCompleteListener() {
      @Override
      public void onCompleteAction(JsonResultModel result) {

        setResult(RESULT_OK);
        finish();
      }
    });
    t.start();

  }

  @Override
  public void onBackPressed() {
    finish();
    // Called after finish() so that the exit animation applies to this activity's closing.
    overridePendingTransition(0, R.anim.ani_exit);
  }

}

/*
 * Shows an invite screen like the plain version, but it loads the Facebook friends from the server
 * in pages of 20 instead of reading them from the intent. Each friend's getSticked flag holds its
 * selection. onCreate builds and scales the layout, then fetchFBFriendList requests the first
 * page. On the UI thread, the default callback replaces inviteFriendList, adds a loader row or a
 * placeholder row as needed, and installs a new FBFriendsWithPagingAdapter that receives this
 * activity. The invite button collects the selected ids, opens a Facebook session and shows the
 * request WebDialog. After a successful request, getDonaFromServer reports the ids and finishes
 * with RESULT_OK.
 */
package jp.elbeza.minime.activity;

import android.app.Activity;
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
import jp.elbeza.minime.activity.adapter.FBFriendsWithPagingAdapter;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.SettingFBAccountHandler;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.service.facebook.FacebookThread;
import jp.elbeza.minime.service.facebook.InviteFriendListM;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.CommonListBodyView;

public class FBFriendsRequestActivityWithPaging extends AbstractActivity {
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

  /**
   * Null until the first fetch succeeds. Each successful default-callback fetch replaces the whole
   * list. inviteFriendsFB reads its friendList.
   */
  private InviteFriendListM inviteFriendList = null;
  private ArrayList<String> checkList = new ArrayList<String>();

  // Activity Request
  public static final int REQ_SEND_FB_REQUEST = 12;
  public CommonListBodyView body = null;
  public BaseAdapter adapter = null;
  /**
   * Set in onCreate. The callback passes it to the adapter both as a plain Activity and cast back
   * to this class.
   */
  public Activity activity = null;
  private ArrayList<String> validSuggestedFriends = null;
  private ArrayList<SettingFBAccountHandler.FriendInfoHolder> suggestedFriendsList = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.scr_fb_friends_request);

    FlurryAgent.logEvent(getString(R.string.f_fb_shokai));

    mFactorSW = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;
    list = _createListView(getBaseContext());

    main = (LinearLayout) findViewById(R.id.main);

    View body = getBody(list);
    if (body != null)
      main.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

    // At this point the list gets the adapter field. The real adapter is installed once the first
    // fetch completes.
    list.setAdapter(adapter);

    activity = this;
    fitLayout();

    // Requests the first page at rowno 0 with the default listener and the loading indicator.
    fetchFBFriendList(0, null, true);

  }// end onCreate

  /**
   * rowno is the offset sent to the server and rowcnt the page size. With a non-null listener, the
   * caller handles the result: the default handling below is skipped, including hiding the loading
   * indicator.
   */
  public void fetchFBFriendList(long rowno, PocketColonyCompleteListener listener, boolean showLoading) {

    FriendThread t = new FriendThread("/rpc/friend/fbinvitelist");
    t.addParam("rowcnt", 20);
    t.addParam("rowno", rowno);

    if (listener != null) {
      t.setCompleteListener(listener);
    } else {
      t.setCompleteListener(new PocketColonyCompleteListener() {
        @Override
        public void onCompleteAction(JsonResultModel result) {
          // The list and its adapter are only touched inside runOnUiThread.
          runOnUiThread(new Runnable() {
            public void run() {
              showLoading(false, "");
              // A failed result only hides the loading indicator, so the previous adapter and list
              // stay in place.
              if (result.success) {
                inviteFriendList = (InviteFriendListM) result.getResultData();
                // Replaces a null friendList with an empty list so the size check and add calls
                // below can rely on it.
                if (FBFriendsRequestActivityWithPaging.this.inviteFriendList.friendList == null) {
                  FBFriendsRequestActivityWithPaging.this.inviteFriendList.friendList = new ArrayList<>();

                }
                // more 있으면
                if (FBFriendsRequestActivityWithPaging.this.inviteFriendList.friendList != null
                      && FBFriendsRequestActivityWithPaging.this.inviteFriendList.friendList != null
                      && FBFriendsRequestActivityWithPaging.this.inviteFriendList.rowno > 0) {
                    // A server rowno above 0 adds one FBFriend with ui_loader set as the last row.
                    // For example, 20 friends with rowno 20 give 21 rows.
                    AllFriendListsM.FBFriend blankModel = new AllFriendListsM.FBFriend();
                    blankModel.ui_loader = true;

                    FBFriendsRequestActivityWithPaging.this.inviteFriendList.friendList.add(blankModel);

                }
                // Runs only when no friends and no loader row exist. It puts in a single row whose
                // nickname is "null_&", and that row reaches the adapter instead of an empty list.
                if (FBFriendsRequestActivityWithPaging.this.inviteFriendList.friendList.size() == 0) {
                  AllFriendListsM.FBFriend fi = new AllFriendListsM.FBFriend();
                    fi.nickname = "null_&";
                    FBFriendsRequestActivityWithPaging.this.inviteFriendList.friendList = new ArrayList<>();
                    FBFriendsRequestActivityWithPaging.this.inviteFriendList.friendList.add(fi);
                }

                if (FBFriendsRequestActivityWithPaging.this.inviteFriendList.friendList != null) {
                  boolean sendRequestFB = true;
                  // A new adapter is built on every successful fetch, so a page replaces the rows
                  // shown before it.
                  BaseAdapter adapter =
                      new FBFriendsWithPagingAdapter(FBFriendsRequestActivityWithPaging.this.activity, FBFriendsRequestActivityWithPaging.this.inviteFriendList, FBFriendsRequestActivityWithPaging.this.cacheManager, null, sendRequestFB,
                          (FBFriendsRequestActivityWithPaging) activity);

                  FBFriendsRequestActivityWithPaging.this.list.setAdapter(adapter);
                }

              }
            }
          });
        }
      });
    }
    t.start();
    // The indicator is shown after the request has started. Only the default callback hides it
    // again.
    if (showLoading)
      showLoading(true, "");
  }



  /* Fit Layout Components */

  private void fitLayout() {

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
    setButtonEnable(true);
    linearParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
    linearParams.width = (int) (610F * mFactorSW);
    linearParams.height = (int) (56F * mFactorSW);
    linearParams.bottomMargin = (int) (15f * mFactorSW);
    linearParams.topMargin = (int) (15f * mFactorSW);
    btn.setLayoutParams(linearParams);
  }

  public void setButtonEnable(boolean ok) {
    Button btn = (Button) findViewById(R.id.i_btn_fb_invite);
    if (ok)
      btn.setEnabled(false);
    else
      btn.setEnabled(true);
  }

  /* ObjectList View */
  private ListView _createListView(Context context) {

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

    contentLayout = (LinearLayout) body.findViewById(R.id.bg_content);
    frameParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
    frameParams.setMargins((int) (41f * mFactorSW), (int) (27f * mFactorSW), (int) (41f * mFactorSW), (int) (64f * mFactorSW));
    contentLayout.setLayoutParams(frameParams);

    if (list != null) {
      ((ListView) list).setSelector(new ColorDrawable(Color.TRANSPARENT));

      ((ListView) list).setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
      ((ListView) list).setDividerHeight((int) (4f * mFactorSW));

      contentLayout = new LinearLayout(this);
      contentLayout.setOrientation(LinearLayout.VERTICAL);

      LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      // Weight 1 makes the list fill the space left in the wrapper, instead of the fixed 600-unit
      // height the plain version uses.
      lv_layout.weight = 1f;


      // The bottom margin here is 60 units, compared with 30 in the plain version.
      lv_layout.setMargins((int) (30f * mFactorSW), (int) (30f * mFactorSW), (int) (30f * mFactorSW), (int) (60f * mFactorSW));
      contentLayout.addView(list, lv_layout);

      listFrameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.TOP | Gravity.LEFT);
      body.addView(contentLayout, listFrameParams);
    }

    return body;
  }

  /* Handle Event */

  @Override
  public void handleButtons(View view) {
    // Both buttons log a Flurry event first. super.handleButtons runs for every id.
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
    // Goes through every row in friendList, including loader and placeholder rows, and keeps
    // friend_fbid only where getSticked is true.
    for (AllFriendListsM.FBFriend suggestedFriend : this.inviteFriendList.friendList)
      if (suggestedFriend.getSticked)
        validSuggestedFriends.add(suggestedFriend.friend_fbid);
    // When nothing is selected, no session is opened and no dialog is shown.
    if (validSuggestedFriends.size() == 0) {
      return;
    } else {
      // Passing true allows the login UI to appear. The request dialog is shown only once the
      // session is opened.
      Session.openActiveSession(FBFriendsRequestActivityWithPaging.this, true, new Session.StatusCallback() {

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
   * "fbfriendslist". On completion it sets RESULT_OK and finishes, whatever the result says.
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

/*
 * Lists the user's Facebook friends who can still be invited, lets the user tick some, and sends
 * them a Facebook app request followed by a server call. The friends either arrive as a serialized
 * intent extra or are fetched from the Graph /me/invitable_friends endpoint and filtered by name
 * against the server's already-invited list; a non-empty list is sorted before it goes to
 * FBFriendInviteAdapter with the checkList and checkName slots. The invite button turns the filled
 * slots into the request dialog's recipients. After a successful request, getDonaFromServer pairs
 * the returned recipient ids with names and reports them, and the activity then finishes with
 * RESULT_OK.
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
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.FBFriendInviteAdapter;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.SettingFBAccountHandler;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.service.facebook.FBInvitableFriendM;
import jp.elbeza.minime.service.facebook.FacebookThread;
import jp.elbeza.minime.service.facebook.InviteFriendListM;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.CommonListBodyView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBFriendsRequestInvitableActivity extends AbstractActivity{

	public static final int REQ_SEND_FB_REQUEST = 12;

	public LinearLayout main;
	private LinearLayout ll;
	private LinearLayout.LayoutParams lllp;

	private FrameLayout fl;
	private FrameLayout.LayoutParams fllp;

	private ListView list;
	private FrameLayout.LayoutParams listFllp;
	private ImageView iv;
	private Button btn;
	/**
	 * Ratio of the real screen width to a 640-unit design width; every size in fitLayout and
	 * getBody is a design value multiplied by it, so it must be set before those run.
	 */
	public double mFactorSW;

	/**
	 * One slot per friend row, created as empty strings in displayFriendList; inviteFriendsFB
	 * skips any slot still empty, so only filled slots become recipients.
	 */
	private ArrayList<String> checkList = new ArrayList<String>();	// 配信選択リスト
	private ArrayList<String> checkName = new ArrayList<String>();	// 配信選択リスト
	private FBInvitableFriendM invitableFriends = null;			// 招待可能なフレンドリスト
	private ImageCacheManager cacheManager;

	public CommonListBodyView body = null;
	public BaseAdapter adapter = null;

	/**
	 * Rebuilt on every invite press from the non-empty slots; getDonaFromServer pairs index i of
	 * this list with index i of validSuggestedFriendsName.
	 */
	private ArrayList<String> validSuggestedFriends = null;
	private ArrayList<String> validSuggestedFriendsName = null;
	private ArrayList<SettingFBAccountHandler.FriendInfoHolder> suggestedFriendsList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.scr_fb_friends_request);
		FlurryAgent.logEvent(getString(R.string.f_fb_shokai));

		// Computed before _createListView, getBody and fitLayout because they all read it; on a
		// 720px-wide screen the factor is 720/640 = 1.125.
		mFactorSW = PC_Variables.getDisplayMetrics(this).screenWidth/640d;
		list = _createListView(getBaseContext());

		main = (LinearLayout) this.findViewById(R.id.main);

		// The local variable shadows the body field, but getBody stores the same view in that
		// field.
		View body = this.getBody(list);
		if (body != null) {
			main.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}

		this.fitLayout();

		this.getIntent().getExtras();

		Bundle extras = getIntent().getExtras();
		// An extra means the friend list was already fetched and can be shown directly; without
		// extras the list is fetched from Facebook and shown once the server comparison finishes.
		if (extras != null) {
			invitableFriends = (FBInvitableFriendM) extras.getSerializable("FBFriendList");
			displayFriendList();
		} else {
			retrieveFBFriendsList();
		}
	}

	/** FBフレンドリストのソート */
	public void sortList(final FBInvitableFriendM list) {

		// ソート条件に従いソートする
		Collections.sort(list.friendList, FBInvitableFriendM.COMPARE_BY_NAME);
	}

	/**
	 * Builds the adapter from invitableFriends, so that field must be set before the call.
	 */
	public void displayFriendList() {

		// Slots are added before the empty case below, so with no friends both lists stay empty
		// and inviteFriendsFB returns at once.
		for (int i=0; i< invitableFriends.friendList.size(); i++) {
			checkList.add("");
			checkName.add("");
		}

		// With no friends the list gets a single entry carrying the marker name, so the adapter
		// has one row to draw in place of an empty list.
		if (invitableFriends.friendList.size() == 0) {
			FBInvitableFriendM.FBInvitableFriend fi = new FBInvitableFriendM.FBInvitableFriend();
			fi.name = "null_&";
			invitableFriends.friendList = new ArrayList<FBInvitableFriendM.FBInvitableFriend>();
			invitableFriends.friendList.add(fi);

		} else {
			// ソート
			sortList(invitableFriends);

		}

		boolean sendRequestFB = true;

		// The adapter receives the same checkList and checkName instances that inviteFriendsFB
		// reads later, so selections reach the invite step through them.
		final BaseAdapter adapter = new FBFriendInviteAdapter(this, invitableFriends, cacheManager, null, checkList, checkName, sendRequestFB);

		list.setAdapter(adapter);

	}

	/** Facebookから招待可能なフレンド一覧を取得する */
	public void retrieveFBFriendsList() {
		// Passing true lets the SDK show its login UI when no session is open; the Graph request
		// is only made once the callback reports an opened session.
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					//make request to the /me/invitable_friends API
					Request.Callback cb = new Request.Callback() {
						public void onCompleted(Response response) {
							if (response != null) {
								try {
									// A friend without picture data is kept with an empty url; an
									// error response without data hides the loading indicator.
									JSONArray dataArray = (JSONArray) response.getGraphObject().getProperty("data");

									FBInvitableFriendM friendList = new FBInvitableFriendM();
									friendList.friendList = new ArrayList<FBInvitableFriendM.FBInvitableFriend>();

									if (dataArray.length() > 0) {

										FBInvitableFriendM.FBInvitableFriend invitableFriend;
										for (int i=0; i<dataArray.length(); i++) {
											JSONObject friend = dataArray.optJSONObject(i);
											invitableFriend = new FBInvitableFriendM.FBInvitableFriend();
											invitableFriend.name = friend.optString("name");
											invitableFriend.id = friend.optString("id");
											JSONObject picture = friend.optJSONObject("picture");
											JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
											invitableFriend.url = pictureData != null ? pictureData.optString("url") : "";
											friendList.friendList.add(invitableFriend);
										}
									}

									// The parsed list is not shown yet: MatchInvitedList first
									// removes friends already invited and then displays the rest.
									MatchInvitedList(friendList);
								} catch(Throwable t) {
									t.printStackTrace();
									FBFriendsRequestInvitableActivity.this.showLoading(false, "");
								}
							}
						}
					};

					Request request = new Request(session, "/me/invitable_friends", null, HttpMethod.GET, cb);
					request.executeAsync();

					// The indicator is hidden either in MatchInvitedList once the server replies
					// or in the catch block above when parsing fails.
					FBFriendsRequestInvitableActivity.this.showLoading(true, "");
				}
			}
		});
	}

	/** フレンド招待済みサーバーリストと比較して招待可能なフレンドリストを取得する */
	public void MatchInvitedList(final FBInvitableFriendM friendList) {
		// Asks the server which friends were already invited and displays only the invitable
		// friends not found there.
		FacebookThread t = new FacebookThread("/rpc/friend/fbAlreadyinvitedlist");
		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {

				// The listener is not guaranteed to run on the main thread, and this step changes
				// views, so the work is posted to the UI thread.
				FBFriendsRequestInvitableActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						FBFriendsRequestInvitableActivity.this.showLoading(false, "");

						final InviteFriendListM invitedList = (InviteFriendListM)result.getResultData();

						// Matching is by display name, not id: with invitable A, B, C and invited
						// B, only B is flagged; two invitable friends both named B would both be
						// dropped.
						for (AllFriendListsM.FBFriend f : invitedList.friendList) {

							for(int i=0;i<friendList.friendList.size();i++){

								if(f.friend_fbname.equals(friendList.friendList.get(i).name)) {
									friendList.friendList.get(i).remove = true;
								}
							}
						}

						// The kept friends are copied into a new model, leaving the flagged
						// entries in the original list untouched.
						FBInvitableFriendM friendListRevise = new FBInvitableFriendM();
						friendListRevise.friendList = new ArrayList<FBInvitableFriendM.FBInvitableFriend>();

						for(int i=0;i<friendList.friendList.size();i++){

							if(!friendList.friendList.get(i).remove) {
								friendListRevise.friendList.add(friendList.friendList.get(i));
							}
						}

						invitableFriends = friendListRevise;

						displayFriendList();

					}});

			}
		});
		t.start();
	}

	/**
	 * Scales the header, title image, close button and invite button; for example on a 1080px-wide
	 * screen the factor is 1.6875, so the 120-unit header becomes (int)202.5 = 202px.
	 */
	private void fitLayout() {

		fl = (FrameLayout) this.findViewById(R.id.i_lay_common_list_header_plus);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(120d*mFactorSW);
		fl.setLayoutParams(lllp);

		iv = (ImageView)this.findViewById(R.id.i_img_title);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(294d*mFactorSW);
		fllp.height = (int)(60d*mFactorSW);
		fllp.topMargin = (int)(7d*mFactorSW);
		iv.setLayoutParams(fllp);

		btn = (Button)this.findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(72d*mFactorSW);
		fllp.height = (int)(78d*mFactorSW);
		// 552 plus the 72-unit width puts the close button's right edge at 624 of the 640 design
		// units.
		fllp.leftMargin = (int)(552d*mFactorSW);
		fllp.topMargin = (int)(10d*mFactorSW);
		btn.setLayoutParams(fllp);

		btn = (Button)this.findViewById(R.id.i_btn_fb_invite);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int)(610d*mFactorSW);
		lllp.height = (int)(56d*mFactorSW);
		lllp.bottomMargin= (int)(15d*mFactorSW);
		lllp.topMargin = (int)(15d*mFactorSW);
		btn.setLayoutParams(lllp);
	}

	private ListView _createListView(Context context) {
		ListView _list = new ListView(context);

		// A row click only plays the click sound; it does not change any selection slot.
		AdapterView.OnItemClickListener ocl = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
			}
		};

		_list.setOnItemClickListener(ocl);
		_list.setCacheColorHint(0);

		_list.setFadingEdgeLength( 0 );
		_list.setVerticalFadingEdgeEnabled( false );
		// Divider and selector are cleared here, but getBody runs afterwards and sets a drawable
		// divider and its height, so those settings are the ones shown.
		_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_list.setDivider(new ColorDrawable(Color.TRANSPARENT));
		_list.setDividerHeight(0);

		return _list;
	}

	public View getBody(View list) {
		body = new CommonListBodyView(
				this, 											// Activity
				AbstractBaseListUIHandler.ListId.FRIENDS_LIST, 	// List Id
				null 											// callback
			);

		//リスト背景の余白調整
		ll = (LinearLayout)body.findViewById(R.id.bg_content);
		// The cast requires the background view's parent inside CommonListBodyView to be a
		// FrameLayout, or it throws ClassCastException.
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.setMargins(
				(int)(41d * mFactorSW),
				(int)(27d * mFactorSW),
				(int)(41d * mFactorSW),
				(int)(64d * mFactorSW));
		ll.setLayoutParams(fllp);

		if (list != null) {

			((ListView)list).setSelector(new ColorDrawable(Color.TRANSPARENT));
			((ListView)list).setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
			((ListView)list).setDividerHeight((int)( 4d * mFactorSW ));

			// リストの余白調整
			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			lv_layout.setMargins(
					(int)( 30d * mFactorSW ), (int)( 30d * mFactorSW ),
					(int)( 30d * mFactorSW ), (int)( 68d * mFactorSW ));

			// The list is wrapped in a vertical LinearLayout so the 30/30/30/68-unit margins sit
			// inside the background margins set above.
			ll.addView(list, lv_layout);

			listFllp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.LEFT | Gravity.TOP);

			body.addView(ll, listFllp);
		}

		return body;
	}

	@Override
	public void handleButtons(View button) {
		// The close button leaves through onBackPressed, so it gets the same exit animation as the
		// back key.
		if (button.getId() == R.id.i_btn_close_all) {			// 閉じるボタン

			FlurryAgent.logEvent(getString(R.string.f_fb_cancel_shokai));
			this.onBackPressed();

		} else if (button.getId() == R.id.i_btn_fb_invite) {	// 招待するボタン

			FlurryAgent.logEvent(getString(R.string.f_fb_do_shokai));

			inviteFriendsFB();
		}

		// The superclass handler runs for every button, after the branch for this screen.
		super.handleButtons(button);
	}

	/** 選択したフレンドをFacebookへ招待する */
	public void inviteFriendsFB() {

		validSuggestedFriends = new ArrayList<String>();
		validSuggestedFriendsName = new ArrayList<String>();

		// Checked after the two lists are reset, so an early return leaves them empty rather than
		// holding a previous selection.
		if (checkList == null || checkList.size() == 0) {
			return;
		}

		// Each list is filtered on its own: slots "", "x1", "", "x2" yield ids x1, x2, and names
		// stay index-aligned only when every filled id slot has a filled name slot.
		for (String suggestedFriend : checkList) {
			if (!suggestedFriend.equals("")) {
				validSuggestedFriends.add(suggestedFriend);
			}
		}
		for (String suggestedFriendName : checkName) {
			if (!suggestedFriendName.equals("")) {
				validSuggestedFriendsName.add(suggestedFriendName);
			}
		}
		Session.openActiveSession(this, true, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {

					Bundle params = new Bundle();
					params.putString("message", "Welcome to Pokemini!");
					params.putString("link", FBFriendsRequestInvitableActivity.this.getString(R.string.m_invate_08_alpha));
					// Recipients go to the dialog as one comma-separated string, for example
					// "x1,x2".
					params.putString("to", TextUtils.join(",", validSuggestedFriends.toArray(new String[validSuggestedFriends.size()])));

					showDialogWithoutNotificationBar(session, params);
				}
			}
		});
	}

	/**
	 * Shows the Facebook requests dialog full screen and, when a request id comes back, sends the
	 * recipients to the server.
	 */
	private void showDialogWithoutNotificationBar(Session session, Bundle params) {
		WebDialog dialog = (new WebDialog.RequestsDialogBuilder(this,
				session,
				params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
		            if (error == null) {
		                // When the request completes successfully, show a toast
		                final String requestId = values.getString("request");
		                // A completion with no error but no request id counts as a failure and
		                // does not trigger the server call.
		                if (requestId != null) {
		                	getDonaFromServer(values);
		                    Toast.makeText(getApplicationContext(), "Request sucessfully", Toast.LENGTH_SHORT).show();
		                } else {
		                    Toast.makeText(getApplicationContext(), "Request un-sucessfully",
		                            Toast.LENGTH_SHORT).show();
		                }
		            } else if (error instanceof FacebookOperationCanceledException) {
		                // When the request is cancelled, show a toast
		                Toast.makeText(getApplicationContext(), "Request cancelled",
		                        Toast.LENGTH_SHORT).show();
		            } else {
		                // Some kind of other error, show a toast
		                Toast.makeText(getApplicationContext(), "Request un-sucessfully",
		                        Toast.LENGTH_SHORT).show();
		            }
					}
				})
				.build();

		// The fullscreen flag is set on the dialog window before show so the dialog opens without
		// the status bar.
		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  // notificationバーを消す
		dialog.show();
	}

	/** 招待したフレンドにドナを送るためサーバーと通信する */
	private void getDonaFromServer(Bundle fbIDList) {

		suggestedFriendsList = new ArrayList<SettingFBAccountHandler.FriendInfoHolder>();

		// Reads the dialog result keys to[0], to[1], ... for as many ids as were selected;
		// Bundle.getString returns null for any key the dialog did not return, and that null is
		// paired with the name at the same index.
		for (int i=0; i<validSuggestedFriends.size(); i++) {
			suggestedFriendsList.add(new SettingFBAccountHandler.FriendInfoHolder(fbIDList.getString("to[" + String.valueOf(i) + "]"), validSuggestedFriendsName.get(i)));
		}

		FacebookThread t = new FacebookThread("/rpc/facebook/friend/sendInviteDona");
	    t.addParam("fbfriendslist", suggestedFriendsList);

		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The activity reports RESULT_OK and closes once the server call completes,
				// without reading the returned data.
				FBFriendsRequestInvitableActivity.this.setResult(RESULT_OK);
				FBFriendsRequestInvitableActivity.this.finish();
			}
		});

		t.start();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(
				0,
				R.anim.ani_exit);
	}
}

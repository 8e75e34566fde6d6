/*
 * Shows a list of Facebook friends the user can ask for help, lets the user tick friends one by
 * one or all at once, and sends the ticked friend ids to the server. onCreate wraps a ListView in
 * a CommonListBodyView and scales every view from a 640-pixel-wide design through mFactorSW. It
 * then requests the first page of targets with fetchFBFriendList, whose callback either installs a
 * new adapter or shows an empty state. Tick state lives on the FBFriend objects in
 * inviteFriendList, which setAllSticked, the adapter and inviteFriendsFB all share. Each
 * FriendThread result is moved back onto the UI thread before any view is touched, and a
 * successful request opens a dialog whose button closes the screen.
 */
package jp.elbeza.minime.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.FBAskForHelpAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.activity.list.SettingFBAccountHandler.FriendInfoHolder;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.facebook.FBHelpTargetM;
import jp.elbeza.minime.service.facebook.FBHelpTargetM.FBFriend;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.view.CommonListBodyView;

public class FBAskForHelpActivity extends AbstractActivity {
	
	private ListView list;
	private FrameLayout fl;
	private FrameLayout.LayoutParams fllp;
	private FrameLayout.LayoutParams listFllp;
	private ImageView iv;
	private Button btn;
	
	private LinearLayout.LayoutParams lllp;
	private RelativeLayout.LayoutParams rllp;
	private LinearLayout ll;
	
	private ImageCacheManager cacheManager = null;
	/**
	 * Screen width divided by the 640-pixel design width, used to multiply every design size. For
	 * example, a 1080-pixel-wide screen gives 1.6875, so a 120-pixel header becomes 202 px after
	 * the int cast truncates 202.5.
	 */
	public double mFactorSW;
	/**
	 * The latest page of help targets from the server. It stays null until a fetch succeeds, and
	 * each entry carries the getSticked flag that marks it as chosen.
	 */
	private FBHelpTargetM inviteFriendList = null;
	
	public CommonListBodyView body = null;
	public LinearLayout main;
	public BaseAdapter adapter = null;
	private RelativeLayout rl;
	
	public Activity activity = null;
	/**
	 * Current state of the select-all checkbox; only the checkbox click listener flips it.
	 */
	public Boolean allSticked = false;
	public ImageView imgViewSpecial = null; 
	
	/**
	 * The mids of ticked friends. inviteFriendsFB rebuilds this list on each press, and
	 * sendHelpRequest then reads it.
	 */
	private ArrayList<String> validSuggestedFriends = null;
	
	private ArrayList<FriendInfoHolder> suggestedFriendsList = null;
	
	public static final int REQ_SEND_FB_REQUEST = 12;
	/**
	 * Passed as userdata in the success dialog bundle; handlePopupButtons matches it to close the
	 * activity.
	 */
	public static final int HELP_REQUESTED = 2;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_fb_ask_for_help);
		FlurryAgent.logEvent(getString(R.string.f_fb_shokai));
		mFactorSW = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;
		
		// The list is created before getBody so that getBody can wrap it. The adapter field is
		// still null here, so the list stays empty until the fetch callback sets a real adapter.
		list = _createListView(getBaseContext());
		activity = this;
		main = (LinearLayout) findViewById(R.id.main);
		View body = getBody(list);
		LinearLayout main1 = (LinearLayout) findViewById(R.id.i_lay_bottom1);
		
		LinearLayout.LayoutParams tempt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		if(body != null) {
			main1.addView(body,tempt);
		}
		
		list.setAdapter(adapter);
		
		imgViewSpecial = (ImageView) findViewById(R.id.i_img_checkbox);
		
		imgViewSpecial.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selecting all ticks only the eligible friends and calls setButtonEnable(false),
				// which enables the invite button. Clearing unticks everyone and calls
				// setButtonEnable(true), which disables the button.
				if (!allSticked) {
					allSticked = true;
					setAllSticked(true);
					setButtonEnable(false);
					imgViewSpecial.setImageResource(R.drawable.bg_chbx);
				} else {
					allSticked = false;
					setAllSticked(false);
					setButtonEnable(true);
					imgViewSpecial.setImageResource(R.drawable.bg_empty_chbx);
				}

				// iv is the title image assigned in fitLayout, so fitLayout must have run before
				// any click reaches this line.
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						iv.invalidate();
					}
				});
			}
		});
		
		fitLayout();
		// Loads the first page, starting at row 0, through the default callback and shows the
		// loading indicator.
		fetchFBFriendList(0, null, true);
	}
	
	
	/**
	 * Sets or clears getSticked on every loaded friend and then refreshes whatever adapter the
	 * list currently holds.
	 */
	public void setAllSticked(boolean ok)
	{
		if (inviteFriendList == null || inviteFriendList.fblist == null) return;
		
		if (ok)
		{
			// Nothing is changed until inviteFriendList has been loaded.
			for (FBFriend f : inviteFriendList.fblist)
			{
				// A friend is ticked only when time is set and not later than currentTime. For
				// example, with currentTime 1000, time 1200 gives -200 and stays unticked, while
				// time 900 gives 100 and is ticked.
				if (f.time == null || inviteFriendList.currentTime - f.time < 0) {
					f.getSticked = false;
				}
				else {
					f.getSticked = true;
				}
			}
		} else {
			for (FBFriend f : inviteFriendList.fblist)
			{
				f.getSticked = false;
			}
		}
		// The adapter is read back from the list instead of the adapter field, because the fetch
		// callback installs its own adapter directly on the list.
		BaseAdapter currentAdapter = (BaseAdapter)list.getAdapter();
		if (currentAdapter != null) currentAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Requests 20 rows starting at rowno. A listener passed in replaces the default handler
	 * entirely, so that listener must parse the result and hide the loading indicator itself.
	 */
	public void fetchFBFriendList(long rowno, PocketColonyCompleteListener listener, boolean showLoading) {
		FriendThread t = new FriendThread("/rpc/fbgacha/helptargetlist");
		
		t.addParam("rowcnt", 20);
		t.addParam("rowno", rowno);

		if (listener != null) {
			t.setCompleteListener(listener);
		} else {
			t.setCompleteListener(new PocketColonyCompleteListener() {
	
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The loading indicator is hidden on both success and failure; a
							// failed result changes nothing else.
							showLoading(false,"");
							if (result.success) {
								
								inviteFriendList = ((FBHelpTargetM)result.getResultData());
								
								// A null list is replaced with an empty one so the size check
								// below can run safely.
								if(inviteFriendList.fblist == null) inviteFriendList.fblist = new ArrayList<FBHelpTargetM.FBFriend>();
								// a trailing placeholder row lets the list show a loader for more rows
								if (inviteFriendList != null && inviteFriendList.fblist != null && inviteFriendList.rowno > 0) {
									FBHelpTargetM.FBFriend blankModel = new FBFriend();
									blankModel.ui_loader = true;
									inviteFriendList.fblist.add(blankModel);
								}
								
								// The empty state appears only when the server returned no friends
								// and rowno is 0 or less, because otherwise the placeholder row
								// makes the size at least 1.
								if(inviteFriendList.fblist.size() == 0) 
								{
									showNoFriend();
								} 
								else if(inviteFriendList.fblist != null) 
								{
									boolean sendRequestFB = true;
									// A fresh adapter over the newly fetched page replaces the old
									// one, so each fetch through this callback shows only that
									// page and does not append to the earlier rows.
									BaseAdapter adapter = new FBAskForHelpAdapter(activity, inviteFriendList, cacheManager, null, sendRequestFB, (FBAskForHelpActivity)activity,imgViewSpecial);
									list.setAdapter(adapter);
								}
							}
						}
					});
				}
			});
		}
		
		t.start();
		
		// The indicator is shown after the thread starts, and the callback hides it again.
		if (showLoading) {
			showLoading(true, "");
		}
	}
	
	/**
	 * Sizes the header, close button, invite button, select-all row and search button from design
	 * pixels. The fllp, lllp and rllp fields are reused as scratch objects for each view.
	 */
	private void fitLayout() {
		fl = ((FrameLayout)findViewById(R.id.i_lay_common_list_header_plus));
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int) (mFactorSW * 120);
		fl.setLayoutParams(lllp);
		
		iv = (ImageView)findViewById(R.id.i_img_title);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int) (mFactorSW * 520);
		fllp.height = (int) (mFactorSW * 53);
		fllp.topMargin = (int) (mFactorSW * 9);
		iv.setLayoutParams(fllp);
		
		btn = (Button)findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int) (mFactorSW * 72);
		fllp.height = (int) (mFactorSW * 78);
		fllp.leftMargin = (int) (mFactorSW * 552);
		fllp.topMargin = (int) (mFactorSW * 10);
		btn.setLayoutParams(fllp);
		
		btn = (Button)findViewById(R.id.i_btn_fb_invite);
		// Passing true leaves the invite button disabled until the user selects all.
		setButtonEnable(true);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int) (mFactorSW * 610);
		lllp.height = (int) (mFactorSW * 56);
		lllp.bottomMargin = (int) (mFactorSW * 15);
		lllp.topMargin = (int) (mFactorSW * 15);
		btn.setLayoutParams(lllp);
		
		
		//add all button
		
		rl = (RelativeLayout)findViewById(R.id.i_lay_add_all);
		lllp = (LinearLayout.LayoutParams)rl.getLayoutParams();
		lllp.height = (int) (mFactorSW * 62);
		rl.setLayoutParams(lllp);
		
		ImageView imgView = (ImageView)findViewById(R.id.i_img_checkbox);
		rllp = (RelativeLayout.LayoutParams)imgView.getLayoutParams();
		rllp.width = (int)(mFactorSW * 54);
		rllp.height = (int)(mFactorSW * 54);
		rllp.rightMargin = (int)(mFactorSW * 56);
		imgView.setLayoutParams(rllp);
		
		TextView tv = (TextView)findViewById(R.id.text_add_all);
		rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		rllp.setMargins((int)(mFactorSW * 41),(int)(mFactorSW * 13), (int)(mFactorSW * 0),(int)(mFactorSW * 10));
		tv.setLayoutParams(rllp);
		// The size is set in raw pixels, so the text scales with screen width and not with the
		// user's font-size setting.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 20));
		
		
		btn = (Button)findViewById(R.id.i_btn_search_friend_bottom);
		lllp = (LinearLayout.LayoutParams)btn.getLayoutParams();
		lllp.width = (int) (mFactorSW * 550);
		lllp.height = (int) (mFactorSW * 104);
		lllp.bottomMargin = (int) (mFactorSW * 15);
		btn.setLayoutParams(lllp);
		
		// The bottom search button opens a friend-invite screen through inviteFriend.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteFriend();
			}
		});
	}
	
	/**
	 * The flag works in reverse: true disables the invite button and false enables it.
	 */
	public void setButtonEnable(boolean ok)
	{
		Button btn = (Button)findViewById(R.id.i_btn_fb_invite);
		
		if(ok)
		{
			btn.setEnabled(false);
		}
		else
		{
			btn.setEnabled(true);
		}
	}
	
	private ListView _createListView(Context context) {
		ListView _list = new ListView(context);
		
		_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Tapping a row only plays a click sound; the row itself does not react to the tap
				// here.
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
			}
		});
		
		// The literal is octal zero, a fully transparent cache color hint.
		_list.setCacheColorHint(00000000);
		_list.setFadingEdgeLength(0);
		_list.setVerticalFadingEdgeEnabled(false);
		_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		_list.setDivider(new ColorDrawable(Color.TRANSPARENT));
		_list.setDividerHeight(0);
		return _list;
	}
	
	/**
	 * Puts the given view, which must be a ListView, inside a new CommonListBodyView stored in the
	 * body field and returns that view. The local name list hides the field of the same name.
	 */
	public View getBody(View v) 
	{
		ListView list = (ListView)v;
		body = new CommonListBodyView(this, AbstractBaseListUIHandler.ListId.FRIENDS_LIST, null);
		
		ll = (LinearLayout)body.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		
		fllp.setMargins((int)(mFactorSW * 41), 
				(int)(mFactorSW * 27), 
				(int)(mFactorSW * 41), 
				(int)(mFactorSW * 64));
		
		ll.setLayoutParams(fllp);
		
		if(list != null) {
			list.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Replaces the transparent, zero-height divider set in _createListView with a drawable
			// divider 4 design pixels high.
			list.setDivider(this.getResources().getDrawable(R.drawable.divider_pop_list));
			list.setDividerHeight((int)(mFactorSW * 4));
			
			
			ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lv_layout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Weight 1 lets the list take all the vertical space left in its container.
			lv_layout.weight = 1;
			
			
			lv_layout.setMargins(
					(int)(mFactorSW * 30), 
					(int)(mFactorSW * 30), 
					(int)(mFactorSW * 30), 
					(int)(mFactorSW * 60));
			

			ll.addView(list, lv_layout);		
			
			listFllp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
			
			body.addView(ll, listFllp);
		}
		
		return body;
	}
	
	
	@Override
	public void handleButtons(View button) {
		if(button.getId() == R.id.i_btn_close_all) {
			
			FlurryAgent.logEvent(getString(R.string.f_fb_cancel_shokai));
			
			onBackPressed();
			
		} else if(button.getId() == R.id.i_btn_fb_invite) {
			
			FlurryAgent.logEvent(getString(R.string.f_fb_do_shokai));
			inviteFriendsFB();
		}
		
		super.handleButtons(button);
	}
	
	/**
	 * Collects the mids of ticked friends and skips rows without a mid, such as the loader
	 * placeholder. It reads inviteFriendList.fblist, so it expects a successful fetch to have run
	 * first, and when nothing is ticked it sends nothing and shows nothing.
	 */
	public void inviteFriendsFB()
	{
		validSuggestedFriends = new ArrayList<String>();
		for (FBFriend suggestedFriend: inviteFriendList.fblist) 
		{
			if(suggestedFriend.mid != null) 
			{
				if (suggestedFriend.getSticked) {
					validSuggestedFriends.add(suggestedFriend.mid);
	            }
				
            }
		}
		
		if (validSuggestedFriends.size() != 0) {
			sendHelpRequest();
        }
		
	}
	
	
	public void sendHelpRequest()
	{
		FriendThread t = new FriendThread("/rpc/fbgacha/requesthelp");
		
		for(String s:validSuggestedFriends)
		{
			
		}
		
		t.addParam("mids", validSuggestedFriends);
		// fbname is the stored preference value, or an empty string when the preference is
		// missing.
		if(ResourcesUtil.isContainPreference("fb_name"))
		{
			String fbName = ResourcesUtil.loadStringPreference("fb_name");
			
			if(fbName.equals("")) t.addParam("fbname", ""); 
			else t.addParam("fbname", fbName); 
			
		}
		else
		{
			t.addParam("fbname", ""); 
		}
		

		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						showLoading(false, "");
						
						// On success a notification dialog tagged HELP_REQUESTED is shown. On
						// failure a toast appears and the screen stays open.
						if(result.success) {
							Bundle data;
							
							data = NotificationDialog.makeBundle(getString(R.string.l_modification_saved), getString(R.string.m_help_requested), 1, HELP_REQUESTED);
							
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);

						} else {
							Toast.makeText(getApplicationContext(), "Request un-sucessfully", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		
		t.start();
		
		showLoading(true, "");
	}
	
	
	@Override
	public void handlePopupButtons(View button, int userdata, Object userData2) {
		
		switch (userdata) {

		case HELP_REQUESTED:
			
			finish();
			overridePendingTransition(0, R.anim.ani_exit);
			
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Hides the count bar, the select-all row and the bottom bar, then inflates the empty-state
	 * layout into i_lay_main. The iv, rllp and btn fields are overwritten while the new views are
	 * sized.
	 */
	public void showNoFriend() {
		((LinearLayout)findViewById(R.id.i_lay_search_plus_count)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.i_lay_add_all)).setVisibility(View.GONE);
		findViewById(R.id.i_lay_bottom).setVisibility(View.GONE);
		
		FrameLayout mainLayout = (FrameLayout)findViewById(R.id.i_lay_main);
		mainLayout.setVisibility(View.VISIBLE);
		
		RelativeLayout layout = (RelativeLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cmp_fb_friend_no_friend, null);
		
		iv = (ImageView)layout.findViewById(R.id.i_img_cryingboy);
		rllp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		rllp.width = (int)(mFactorSW * 215);
		// Height copies width, so the image is square, for example 215 × 1.6875, truncated to 362
		// px on a 1080-wide screen.
		rllp.height = rllp.width;
		rllp.setMargins(0, (int) (mFactorSW * 85), 0, 0);
		iv.setLayoutParams(rllp);
		
		TextView tv = (TextView)layout.findViewById(R.id.i_txt_no_friend_title);
		rllp = (RelativeLayout.LayoutParams)tv.getLayoutParams();
		rllp.setMargins((int)(mFactorSW * 60), (int)(mFactorSW * 25), (int)(mFactorSW * 60), 0);
		tv.setGravity(Gravity.LEFT);
		tv.setLayoutParams(rllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 22));
		
		btn = (Button)layout.findViewById(R.id.i_btn_search_friend);
		rllp = (RelativeLayout.LayoutParams)btn.getLayoutParams();
		rllp.width = (int) (mFactorSW * 550);
		rllp.height = (int) (mFactorSW * 104);
		btn.setLayoutParams(rllp);
		
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteFriend();
			}
		});
		
		mainLayout.addView(layout);
	}
	
	
	/**
	 * A build whose package name is jp.elbeza.minime opens the paging request screen; every other
	 * package opens the invitable-friends screen.
	 */
	void inviteFriend() {
		
		if(getApplicationContext().getPackageName().equals("jp.elbeza.minime"))
		{
			Intent intent = new Intent(this, FBFriendsRequestActivityWithPaging.class);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(this, FBFriendsRequestInvitableActivity.class);
			startActivity(intent);
		}
		
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.ani_exit);
	}
	
	
	/**
	 * Requests the first 20 collection rows; when the result arrives it only hides the loading
	 * indicator.
	 */
	public void getGachaCollectionList() {
		FriendThread t = new FriendThread("/rpc/fbgacha/listforcollection");
		
		t.addParam("rowcnt", 20);
		t.addParam("rowno", 0);

		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false,"");
						if (result.success) {
						}
					}
				});
			}
		});
		
		t.start();
		
		showLoading(true, "");
	}
	
	/**
	 * Requests one collection entry with itemno 20 and ownermid 0; when the result arrives it only
	 * hides the loading indicator.
	 */
	public void getGachaCollectionDetail() {
		FriendThread t = new FriendThread("/rpc/fbgacha/collection");
		
		t.addParam("itemno", 20);
		t.addParam("ownermid", 0);

		t.setCompleteListener(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false,"");
						if (result.success) {
						}
					}
				});
			}
		});
		
		t.start();
		
		showLoading(true, "");
	}
	
}

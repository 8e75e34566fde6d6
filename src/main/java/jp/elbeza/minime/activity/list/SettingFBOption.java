/*
 * Manages a Facebook option screen. It builds a body holding one checkbox, loads the option's
 * state from the server and sends each change back, and keeps a copy in the boolean preference
 * "fb_option_thum". Each server call runs on a SettingThread or FacebookThread and shows the
 * loading indicator when it starts. Its completion listener moves to the UI thread with
 * runOnUiThread before it touches views or hides that indicator. Other public entry points open a
 * Facebook SDK session and do one of two things: filter invitable friends against the server's
 * list of already invited names and open the invite screen, or post the user's friend list and
 * name to the server and report the result in a dialog. initList needs the body that getBody
 * inflated.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import jp.elbeza.minime.activity.FBFriendsRequestInvitableActivity;
import jp.elbeza.minime.activity.avatar.PlanetUIHandler;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.service.facebook.FBInvitableFriendM;
import jp.elbeza.minime.service.facebook.FacebookThread;
import jp.elbeza.minime.service.facebook.InviteFriendListM;
import jp.elbeza.minime.service.setting.SettingM;
import jp.elbeza.minime.service.setting.SettingThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingFBOption extends AbstractBaseListUIHandler{
	
    /**
     * Inflated screen layout. It is null until getBody runs, and initList looks up the checkbox
     * inside it.
     */
    private FrameLayout body = null;
    private CheckBox chkBoxFb;
    /**
     * New checkbox state taken on each click and sent to the server. The fetch callback compares
     * it with the server value only to decide whether to write a debug log.
     */
    private boolean fbChkBoxResult = false;
    /**
     * Set only from the Graph "me" request in retrieveFBFriendsListOldAPI. Until then
     * updateFriendsList sends it as it was first set.
     */
    private String fbName = "";
	
	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.title_facebookop_title);
	}
	
	@Override
	public View getTop() {
		return null;
	}
	
	@Override
	public View getBody(View list) {
		
        setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));

		mBtnHeaderBack.setVisibility(View.VISIBLE);
        
        // Slides in from the right. onBackPressed plays the reverse slide.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
        body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_fb, null);
        
        TextView set_title = (TextView) body.findViewById(R.id.i_fb_logo_switch);
        
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) set_title.getLayoutParams();
        lllp.setMargins((int)(mFactorSW*33), 0, 0, 0);
        set_title.setLayoutParams(lllp);
        set_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW*25));
        
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, body.findViewById(R.id.i_layout_1), (int) (mFactorSW * 86));
        
        LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, body.findViewById(R.id.btn_yazirushi_setting), 0, 0, (int) (mFactorSW * 30) , 0, (int) (mFactorSW * 16), (int) (mFactorSW * 25));
        
		return body;
	}
	
	@Override
	public View getBottom() {
		return null;
	}
	
	@Override
	public View getHeader() {
		return null;
	}
	
	@Override
	public View getFooter() {
		return null;
	}
	
	@Override
	public void initList(ListView list, Bundle args) {
		_fetchFBInformation();
		
		chkBoxFb = (CheckBox)body.findViewById(R.id.i_chk_fb_switch);
		chkBoxFb.setChecked(ResourcesUtil.loadBoolPreference("fb_option_thum", false));
        chkBoxFb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time onClick runs, the click has already toggled the box, so isChecked is
				// the new value. It is saved locally before the server answers, so the cache keeps
				// it even if the update fails.
				fbChkBoxResult = chkBoxFb.isChecked();
				ResourcesUtil.saveBoolPreference("fb_option_thum", fbChkBoxResult);
				SettingThread t = new SettingThread("/rpc/setting/updatefboptions");
				t.addParam("fpopen", SettingFBOption.this.fbChkBoxResult);
				
				// The result only goes to the debug log. A failed update does not revert the
				// checkbox or the preference.
				t.setCompleteListener(new PocketColonyCompleteListener() {
					
					@Override
					public void onCompleteAction(final JsonResultModel result) {
						
						DebugManager.printObject(result, "--------- result ----------"); //debug
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if (result.success) {
									DebugManager.printLog("debug03", "set fb option : ok");
								}else {
									DebugManager.printLog("debug03", "set fb option: error");
								}
								showLoading(false, "");
							}
						});
						
					}
				});
				
				t.start();
				
				// Covers the screen while the update runs. The completion runnable hides it
				// whatever the outcome.
				showLoading(true, "");
			}
		});
	}
	
	@Override
	public void finalizeScreen() {
		
	}
	
	@Override
	public boolean handleButtons(View button) {
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
	}
	
	@Override
	public void onPause() {
		// Saves the sound effect options each time the screen pauses.
		SoundEffectManager.getInstance().saveOption();
        super.onPause();
    }
    
    @Override
    public boolean onBackPressed() {
    	// Closes the screen and plays the mirror of the entry slide. Returning true tells the
    	// caller the back press was handled.
    	finish();
    	overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    	return true;
    }
	
	/**
	 * If PlanetUIHandler.checkLoginFB passes, opens the paging request screen when the APPID
	 * string equals "21005" and the invitable screen otherwise. If it fails, opens
	 * CommonListActivity with ListId.SETTING_FB_ACCOUNT and TYPE_NONE_LIST.
	 */
	public void moveToRequestFriend() {
		
		if(PlanetUIHandler.checkLoginFB()){
			if(getString(R.string.APPID).equals("21005"))
			{
			    Intent intent = new Intent(getActivity(), FBFriendsRequestActivityWithPaging.class);
			    startActivity(intent);
			}
			else
			{
			    Intent intent = new Intent(getActivity(), FBFriendsRequestInvitableActivity.class);
			    startActivity(intent);
			}
		}else {
		    Intent intent = new Intent(getActivity(), CommonListActivity.class);
		    intent.putExtra("comlistid", ListId.SETTING_FB_ACCOUNT);
            intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
            startActivity(intent);
		}
        
	}
	
	/**
	 * Reads the option from the server. On success with non-null data, the server's fpopen sets
	 * both the checkbox and the preference. On failure only the checkbox is unchecked and the
	 * preference keeps its old value.
	 */
	private void _fetchFBInformation() {
		SettingThread t = new SettingThread("/rpc/setting/fboptionsinfo");
		
		t.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				DebugManager.printObject(result, "--------- result ----------"); //debug
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(result.success) {
							SettingM.FBOptionsInfoResultData fbOptions = (SettingM.FBOptionsInfoResultData)result.getResultData();
							
							if(fbOptions != null) {
								// This condition only gates the log line. The checkbox is set
								// below whatever the idsource is.
								if (fbOptions.idsource != null && fbOptions.idsource.equals("FB") && fbChkBoxResult != fbOptions.fpopen ) {
								    DebugManager.printLog("debug03", "fetch fb option ok: status: " + fbOptions.fpopen);
								}
								chkBoxFb.setChecked(fbOptions.fpopen);
								ResourcesUtil.saveBoolPreference("fb_option_thum", fbOptions.fpopen);
							}
						} else {
							DebugManager.printLog("debug03", "fetch fb option status: error");
							chkBoxFb.setChecked(false);
						}
						
						showLoading(false, "");
					}
				});
			}
		});
		t.start();
		
		showLoading(true, "");
	}
	
	/**
	 * Opens the active session and allows the login UI. Only the opened state moves on to
	 * /me/invitable_friends. Each entry's name, id and picture.data.url are copied. Any exception
	 * during parsing is printed and MatchInvitedList is not called.
	 */
	public void retrieveFBFriendsList() {
		Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Request request = new Request(session, "/me/invitable_friends", null, HttpMethod.GET, new Request.Callback() {
					
						@Override
						public void onCompleted(Response response) {
							if(response!=null) {
								try
								{
									JSONArray dataArray=(JSONArray) response.getGraphObject().getProperty("data");
									FBInvitableFriendM friendList = new FBInvitableFriendM();
									friendList.friendList = new ArrayList<FBInvitableFriendM.FBInvitableFriend>();
									// If the data array is empty, an empty list is still passed on
									// to the matching step.
									if (dataArray.length()>0) {
									
										for (int i = 0; i < dataArray.length(); i++)
										{
											JSONObject friend = dataArray.optJSONObject(i);
											
											FBInvitableFriendM.FBInvitableFriend invitableFriend = new FBInvitableFriendM.FBInvitableFriend();
											invitableFriend.name = friend.optString("name");
											invitableFriend.id = friend.optString("id");
											invitableFriend.url = friend.optJSONObject("picture").optJSONObject("data").optString("url");
											
											friendList.friendList.add(invitableFriend);
										}
									}
									MatchInvitedList(friendList);
								}
								catch(Throwable t) {
									t.printStackTrace();
								}
							}
						}
					});
					request.executeAsync();
				}
			}
		});
	}
	
	/**
	 * Friends are matched by display name alone. With invitable [A, B, C] and invited [B], B is
	 * flagged and the invite screen gets [A, C]. Two invitable friends with the same name as an
	 * invited one are both dropped. The nested loops compare every invited entry with every
	 * invitable one.
	 */
	public void MatchInvitedList(final FBInvitableFriendM friendList) {
		// Captured before the thread starts so that the runnable can build its Intent from it.
		final Activity activity = getActivity();
		
		// APIで友達リストを取得
		FacebookThread t = new FacebookThread("/rpc/friend/fbAlreadyinvitedlist");
		t.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						showLoading(false, "");
						
						// On failure invitedList stays null. No friend is flagged, and the full
						// list goes on to the invite screen.
						InviteFriendListM invitedList = result.success ? (InviteFriendListM)result.getResultData() : null;
						
						if (invitedList != null && invitedList.friendList != null)
						for(AllFriendListsM.FBFriend f : invitedList.friendList) {
							for(int i=0; i<friendList.friendList.size(); i++) {
								if (f.friend_fbname.equals(friendList.friendList.get(i).name)) {
									friendList.friendList.get(i).remove = true;
								}
							}
						}
						// removeがtrueの友達リストからの招待を削除
						FBInvitableFriendM friendListRevise = new FBInvitableFriendM();
						// Builds a new list instead of removing entries from the one being
						// indexed. The input list keeps its remove flags.
						friendListRevise.friendList = new ArrayList<FBInvitableFriendM.FBInvitableFriend>();
						for (int i=0; i<friendList.friendList.size(); i++) {
							if (!friendList.friendList.get(i).remove)
								friendListRevise.friendList.add(friendList.friendList.get(i));
						}
						
						// 処理内容をメイン画面に通知する
						Intent intent = new Intent(activity, FBFriendsRequestInvitableActivity.class);
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("FBFriendList", friendListRevise);
						intent.putExtras(bundle);
						// Starts on both success and failure, passing the filtered list under the
						// key "FBFriendList".
						startActivity(intent);
					}
					
				});
			}
		});
		
		t.start();
		showLoading(true, "");
	}
	
	/**
	 * Sends the friend holders together with fbName. Both outcomes show the same notification
	 * dialog id with the same userdata value and differ only in the title and message strings.
	 */
	public void updateFriendsList(final List<SettingFBAccountHandler.FriendInfoHolder> friendsList) {
		FacebookThread t = new FacebookThread("/rpc/facebook/friend/addList");
		t.addParam("fbfriendslist", friendsList);
		t.addParam("fbname", fbName);
		
		t.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						showLoading(false, "");
						
						if(result.success) {
							//処理に成功
							Bundle data = NotificationDialog.makeBundle(
									getString(R.string.t_fb_friend_send_ok), getString(R.string.m_fb_friend_send_ok));
							
							data.putInt("userdata", 58795);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
						else{
							Bundle data = NotificationDialog.makeBundle(
									getString(R.string.t_fb_friend_send_err), getString(R.string.m_fb_friend_send_err));
							
							data.putInt("userdata", 58795);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					}
					
				});
			}
		});
		
		t.start();
		showLoading(true, "");
	}
	
	/**
	 * Needs an opened session. It fetches the user's friends, then the user's own Graph record,
	 * and only then calls updateFriendsList, so fbName is set before it is sent. If users is null,
	 * nothing is sent.
	 */
	public void retrieveFBFriendsListOldAPI() {
		Session.openActiveSession(getActivity(), true, new Session.StatusCallback() {
			
			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
						
						@Override
						public void onCompleted(List<GraphUser> users, Response response) {
													
							if(users!=null) {
								final List<SettingFBAccountHandler.FriendInfoHolder> friendsList = new ArrayList<SettingFBAccountHandler.FriendInfoHolder>();
								
								for(GraphUser u : users){
									friendsList.add(new SettingFBAccountHandler.FriendInfoHolder(u));
								}
								
								Request.newMeRequest(session, new Request.GraphUserCallback() {

									@Override
									public void onCompleted(GraphUser user, Response response) {
										// If the me request returns no user, the preferences and
										// fbName are left as they were, but the friend list is
										// still sent.
										if(user != null){
											ResourcesUtil.saveStringPreference("fb_id", user.getId());
											ResourcesUtil.saveStringPreference("fb_name", user.getName());
											fbName = user.getName();
										}
										updateFriendsList(friendsList);
									}
									
								}).executeAsync();
							}
						}
					}).executeAsync();
				}
			}
		});
	}
	
}

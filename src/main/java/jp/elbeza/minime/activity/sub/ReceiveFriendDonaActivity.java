/*
 * Shows the friends who sent the user sweets ("dona"), and lets the user accept one gift, accept
 * all gifts, or send a gift back. onCreate reads a LeftinfoItem of counters from the intent, sizes
 * the static layout from the screen width, and asks the server for the sender list on a
 * FriendRankingThread. Each server callback hops to the UI thread. It then fills the i_lay_main
 * frame with either the list or an empty-state view, or it updates the shared receiveDonaList,
 * leftInfo and adapter. now_loading mirrors the loading overlay and makes row taps do nothing
 * while a request is pending. backToRanking hands the updated leftInfo back to the caller.
 */
package jp.elbeza.minime.activity.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.FriendRankingActivity;
import jp.elbeza.minime.activity.adapter.ReceiveDonaFriendAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.common.BadgeM;
import jp.elbeza.minime.service.friend.FriendRankingM.DonaUserList;
import jp.elbeza.minime.service.friend.FriendRankingM.FriendItem;
import jp.elbeza.minime.service.friend.FriendRankingM.LeftInfo;
import jp.elbeza.minime.service.friend.FriendRankingM.LeftinfoItem;
import jp.elbeza.minime.service.friend.FriendRankingThread;
import jp.elbeza.minime.utility.BadgeUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ResourcesUtil;

public class ReceiveFriendDonaActivity extends AbstractSubActivity {

	/**
	 * Text size as a fraction of screen width, in pixels. For a 720 px screen the title gets 720 *
	 * 0.039 * 1.4 = 39.312, truncated to 39 px.
	 */
	public static final double FONT_RATE = 0.039;
	private ImageCacheManager imageCacheManager;
	/**
	 * Starts empty and is replaced by the server result. Row positions taken from button tags
	 * index into its friendList.
	 */
	private DonaUserList receiveDonaList;
	ReceiveDonaFriendAdapter receiveDonaFriendAdapter = null;
	/**
	 * Counters received from the caller. The accept and send callbacks change them, and
	 * backToRanking returns the same object.
	 */
	private LeftinfoItem leftInfo = null;
	/**
	 * True while a request runs, set only through toggleLoadingFilter. The per-row listeners check
	 * it so taps during loading are ignored.
	 */
	boolean now_loading = false;
	/**
	 * Row index of the latest accept or send tap. The asynchronous callbacks read it again instead
	 * of capturing the position.
	 */
	private int selecting_position = -1;
	/**
	 * Set in onCreate before fitLayout runs, because every size below is derived from it.
	 */
	private int SCREEN_WIDTH;
	
	/**
	 * アクティビティ初期動作
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	DebugManager.printLog("------ ReceiveFriendDonaActivity onCreate ------");
        super.onCreate(savedInstanceState);
        
        imageCacheManager = ImageCacheManager.getInstance(this);
        setContentView(R.layout.scr_act_receive_friend_dona);
        // Must be assigned before fitLayout, which reads SCREEN_WIDTH for every dimension.
        SCREEN_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth;	//スクリーンの幅を取得
        
        Bundle extra = getIntent().getExtras();
		if(extra != null){
			// Uses the same extra key that backToRanking uses, so the caller gets the updated
			// counters back under the key it sent them with.
			leftInfo = (LeftinfoItem) extra.getSerializable(FriendRankingActivity.DonaInfo);
			DebugManager.printLog("debug05","leftInfo.timestring "+leftInfo.timestring);
			DebugManager.printLog("debug05","leftInfo.givingdonacnt "+leftInfo.givingdonacnt);
			DebugManager.printLog("debug05","leftInfo.recvdonacnt "+leftInfo.recvdonacnt);
		}
        
        // Empty placeholder until the fetch callback replaces it.
        receiveDonaList = new DonaUserList();
        
        //	レイアウト初期化
        fitLayout();
		
		//	ボタンセット
		setButtons();
		
		//受け取ったお菓子を贈ってくれたフレンド一覧をサーバーから取得する
		getShowReceiveDonaList();
    }
    
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The adapter exists only if the list view was shown. unloadBitmap releases the row images
    	// it loaded.
    	if(this.receiveDonaFriendAdapter != null){
    		this.receiveDonaFriendAdapter.unloadBitmap();
    		this.receiveDonaFriendAdapter = null;
    	}
    }    

    public OnClickListener onCloseClickListener = new OnClickListener(){
        @Override
        public void onClick(View v){
            onClose(null);
        }
    };
    
    /**
     * スタート時のFlurryの設定
     */
	@Override
	protected void onStart() {
		super.onStart();
		// Starts the analytics session here; onStop ends it, so each visible period counts as one
		// session.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    /**
     * ストップ時のFlurryの設定
     */ 
	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
    
    /**
     * サーバーから「受け取ったお菓子を贈ってくれたフレンド一覧」情報を取得する
     */
    private void getShowReceiveDonaList() {

    	// Sets now_loading to true, blocking row taps until the response is handled.
    	this.toggleLoadingFilter(true ,getString(R.string.m_ranking_load_receive_list));
    	
		//受け取ったお菓子を贈ってくれたフレンド一覧を取得
		FriendRankingThread t = new FriendRankingThread("/rpc/donapresent/receiveduserlist");
		t.setCompleteListener(new PocketColonyCompleteListener() {
			
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The completion listener is called from the worker thread, so all view changes
				// are posted to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if(result.success){
			    			receiveDonaList = (DonaUserList) result.getResultData();
			    			// A missing result or a missing list is handled like an empty list and
			    			// shows the empty-state view.
			    			if(receiveDonaList != null && receiveDonaList.friendList != null) {
			    				if(receiveDonaList.friendList.size() > 0){
			    					showReceiveDonaList();
			    				}else{
			    					showNoReceiveDona();
			    				}
			    			}else{
			    				showNoReceiveDona();
			    			}
			    		}else{
			    			Bundle data = NotificationDialog.makeBundle(
			    					ReceiveFriendDonaActivity.this.getString(R.string.l_server_error), 
			    					getString(R.string.m_ranking_fail_receive_list));
			    			// Skips the dialog while the activity is finishing, so no dialog is
			    			// opened on a closing screen.
			    			if (!isFinishing()) {
			    				showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
			    			}
			    			// On failure nothing is added to i_lay_main, so only the frame and the
			    			// close button remain.
			    			toggleLoadingFilter(false);
			    		}
					}
				});
			}
		});
		t.start();
    }
    
    /**
     * 受け取ったお菓子を贈ってくれたフレンド一覧
     */
    private void showReceiveDonaList() {
    	DebugManager.printLog("------ showReceiveDonaList -----");
		
		FrameLayout mainLayout = (FrameLayout)findViewById(R.id.i_lay_main);
		
		LayoutInflater inflate = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflate.inflate(R.layout.itm_receive_dona_friend_list, null);
		
		ListView listView = (ListView) layout.findViewById(R.id.i_lst_receive_dona);
		// The adapter reads the same receiveDonaList the callbacks modify. Changing an item and
		// calling notifyDataSetChanged redraws that row.
		receiveDonaFriendAdapter = new ReceiveDonaFriendAdapter(this, imageCacheManager,this,receiveDonaList);
		listView.setAdapter(receiveDonaFriendAdapter);
		listView.setScrollingCacheEnabled(false);
		
		Button btn = (Button) layout.findViewById(R.id.i_btn_receive_all);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		// Button size scales with width. On a 720 px screen this is 319 by 103 px.
		rllp.width = (int) (SCREEN_WIDTH * 0.444);
		rllp.height = (int) (SCREEN_WIDTH * 0.144);
		btn.setLayoutParams(rllp);
		
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onReceiveAllDona();
			}
		});
		
		Button btn1 = (Button) layout.findViewById(R.id.i_btn_back_to_ranking);
		RelativeLayout.LayoutParams rllp1 = (RelativeLayout.LayoutParams) btn1.getLayoutParams();
		// Narrower than the receive-all button: 720 * 0.228 = 164.16, which becomes 164 px.
		rllp1.width = (int) (SCREEN_WIDTH * 0.228);
		rllp1.height = (int) (SCREEN_WIDTH * 0.144);
		btn1.setLayoutParams(rllp1);
		
		btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToRanking();
			}
		});
		
    	mainLayout.addView(layout);
    	
    	// The overlay is cleared only after the list view is attached.
    	toggleLoadingFilter(false);
    	
    }
    
    private void showNoReceiveDona() {
    	DebugManager.printLog("------ showNoReceiveDona -----");
    	
		FrameLayout mainLayout = (FrameLayout)findViewById(R.id.i_lay_main);
		
		LayoutInflater inflate = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflate.inflate(R.layout.cmp_receive_dona_no_friend, null);
		
		ImageView iv = (ImageView) layout.findViewById(R.id.i_img_cryingboy);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		// Width equals height, so the image stays square at 45% of screen width, for example 324
		// px on 720 px.
		rllp.width = (int) (PC_Variables.getDisplayMetrics(this).screenWidth * 0.45);
		rllp.height = rllp.width;
		iv.setLayoutParams(rllp);
		
		//	テキスト
		TextView tv = (TextView) layout.findViewById(R.id.i_txt_no_friend_comment);
		// 1.2 times the base rate. For example 720 * 0.039 * 1.2 = 33.696, truncated to 33 px.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(this).screenWidth * FONT_RATE * 1.2) );
		
		//	確認ボタン
		Button btn = (Button) layout.findViewById(R.id.i_btn_back_to_ranking);
		RelativeLayout.LayoutParams rllp1 = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		rllp1.width = (int) (PC_Variables.getDisplayMetrics(this).screenWidth * 0.444);
		rllp1.height = (int) (PC_Variables.getDisplayMetrics(this).screenWidth * 0.144);
		btn.setLayoutParams(rllp1);
		
		mainLayout.addView(layout);
    	
    	toggleLoadingFilter(false);
    	
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToRanking();
			}
		});
    }
    
	/**
	 * Sizes the header, footer, close button, title and content frame in proportion to
	 * SCREEN_WIDTH. The layout then keeps the same proportions on any screen width.
	 */
	void fitLayout(){
		
		ImageView iv = (ImageView) findViewById(R.id.i_img_friend_dona_bg_header);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		// Header height is 16.3% of width, for example 117 px on 720 px.
		rllp.height = (int) (SCREEN_WIDTH * 0.163);
		iv.setLayoutParams(rllp);
		
		ImageView iv1 = (ImageView) findViewById(R.id.i_img_friend_dona_bg_bottom);
		RelativeLayout.LayoutParams rllp1 = (RelativeLayout.LayoutParams) iv1.getLayoutParams();
		rllp1.height = (int) (SCREEN_WIDTH * 0.072);
		iv1.setLayoutParams(rllp1);
		
		Button btn = (Button) findViewById(R.id.i_btn_close);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		// 720 px gives an 81 by 87 px close button with a 9 px right margin and a 3 px top margin.
		fllp.width = (int) (SCREEN_WIDTH * 0.1125);
		fllp.height = (int) (SCREEN_WIDTH * 0.1219);
		fllp.rightMargin = (int) (SCREEN_WIDTH * 0.0125);
		fllp.topMargin = (int) (SCREEN_WIDTH * 0.0047);
		btn.setLayoutParams(fllp);
		
		TextView tv = (TextView) findViewById(R.id.i_txt_receive_dona_list_title);
		FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) tv.getLayoutParams();
		fllp1.width = (int) (SCREEN_WIDTH * 0.83);
		fllp1.height = (int) (SCREEN_WIDTH * 0.108);
		fllp1.setMargins((int) (SCREEN_WIDTH * 0.073), (int) (SCREEN_WIDTH * 0.068), 0, 0);
		
		tv.setLayoutParams(fllp1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE * 1.4));
		
		FrameLayout fl = (FrameLayout) findViewById(R.id.i_lay_main);
		FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp2.width = (int) (SCREEN_WIDTH * 0.855);
		// The top margin is 20% of width, for example 144 px on 720 px, which places the content
		// below the 117 px header.
		fllp2.setMargins((int) (SCREEN_WIDTH * 0.073), (int) (SCREEN_WIDTH * 0.2), 0, 0);
		fl.setLayoutParams(fllp2);
	}
	
	/**
	 * ボタン設定
	 */
	private void setButtons(){
		Button btn = (Button)findViewById(R.id.i_btn_close);
		btn.setOnClickListener(onCloseClickListener);
	}
	
	/**
	 * 「お菓子を受け取る」ボタンを押圧した時呼ばれるコールバック
	 */
	public OnClickListener onReceiveDonaClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignored while a request is in progress, so two accept calls cannot overlap.
			if (!now_loading) {
				//	タグ情報
				String[] tagAry = ((String) v.getTag()).split("-");
				int position = Integer.valueOf(tagAry[1]);
				onReceiveDona(position);
			}
		}
	};
	
	/**
	 * 全てのお菓子を受け取るボタンを押圧した時呼ばれるコールバック
	 */
	public OnClickListener onReceiveAllDonaClickListener = new OnClickListener() {

		// Unlike the per-row listeners, this does not check now_loading.
		@Override
		public void onClick(View v) {
			onReceiveAllDona();
		}
	};
	
	/**
	 * 「お菓子を受け取る」ボタンを押下した時の処理です。
	 * 
	 * @param position	選択されたお菓子を受け取る相手のリスト番号
	 */
	private void onReceiveDona(int position) {
		DebugManager.printLog("----- onReceiveDona　-----");
		
		this.toggleLoadingFilter(true ,getString(R.string.m_ranking_load_receive_dona));
		
		// Throws if position is outside friendList. The position is stored so the callback can
		// find the same item.
		FriendItem receiveDona = receiveDonaList.friendList.get(position);
		selecting_position = position;

		FriendRankingThread t = new FriendRankingThread("/rpc/donapresent/acceptdona");
		t.addParam("frienduserid", receiveDona.mid);
		// The friend id and the received time together identify which gift to accept.
		t.addParam("receivedtime", receiveDona.receivedtime);	// お菓子を受け取った日時
		
		t.setCompleteListener(new PocketColonyListener(this, true) {
			@Override
			protected void onComplete(final JsonResultModel result, Object obj) {
				runOnUiThread(new Runnable() {
					public void run() {
						if(result.success){
							//ユーザーリスト情報（レイアウトに反映させる）を更新リストに変更
							FriendItem receiveDona = receiveDonaList.friendList.get(selecting_position);
							receiveDona.alreadyReceiveDona = true;
							
							receiveDonaFriendAdapter.notifyDataSetChanged();
							
							// The count decreases but never below zero. At 1 it drops to 0 and
							// clears the badge; at 0 it stays 0 and the badge check still runs.
							if(leftInfo.recvdonacnt > 0){
								leftInfo.recvdonacnt = (leftInfo.recvdonacnt - 1);
							}
							if(leftInfo.recvdonacnt <= 0){
								// The badge is written back only when its flag was set, so an
								// already-cleared badge is not saved again.
								BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
								if(badge.recvDonaFlag){
									badge.recvDonaFlag = false;
									BadgeUtil.getInstance().saveBadgeInfo(badge);
								}
							}
							toggleLoadingFilter(false);
						}else{
							Bundle data = NotificationDialog.makeBundle(
					    			getString(R.string.l_ranking_present_dona_title), 
					    			getString(R.string.m_ranking_present_dona_receive_error),
					    			1);
					    	data.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
					    	if (!isFinishing()) {
			    				showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
			    			}
					    	toggleLoadingFilter(false);
						}
					}
				});
			}
		});
		t.start();
	}
	
	private void onReceiveAllDona() {
		DebugManager.printLog("----- onReceiveAllDona　-----");
		
		this.toggleLoadingFilter(true ,getString(R.string.m_ranking_load_receive_dona));
		
		FriendRankingThread t = new FriendRankingThread("/rpc/donapresent/acceptalldona");

		t.setCompleteListener(new PocketColonyCompleteListener(){
	    	public void onCompleteAction(final JsonResultModel result) {
	    		runOnUiThread(new Runnable(){
	    			public void run(){
	    				if(result.isSuccess()){
	    					// A single adapter flag marks every row as accepted without touching
	    					// each FriendItem.
	    					receiveDonaFriendAdapter.ReceiveAllDone = true;
	    					receiveDonaFriendAdapter.notifyDataSetChanged();
	    					// All pending gifts are treated as received, so the caller sees a
	    					// count of zero.
	    					leftInfo.recvdonacnt = 0;
	    					Bundle data = NotificationDialog.makeBundle(
	    							getString(R.string.l_ranking_received_dona), 
					    			getString(R.string.m_ranking_received_all_dona),
					    			1);
	    					data.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
					    	// Tags the dialog so handlePopupButtons can recognise it; for this id
					    	// that handler only logs.
					    	data.putInt("userdata", AbstractCommonDialog.DID_RECEIVED_ALL_DONA);
					    	
					    	if (!isFinishing()) {
			    				showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
			    			}
					    	
					    	BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
							if(badge.recvDonaFlag){
								badge.recvDonaFlag = false;
								BadgeUtil.getInstance().saveBadgeInfo(badge);
							}
					    	toggleLoadingFilter(false);
	    				}else{
	    					Bundle data = NotificationDialog.makeBundle(
	    			    			getString(R.string.l_ranking_present_dona_title), 
	    			    			getString(R.string.m_ranking_present_dona_receive_error),
	    			    			1);
	    			    	data.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
	    			    	if (!isFinishing()) {
			    				showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
			    			}
	    					toggleLoadingFilter(false);
	    				}
	    			}
	    		});
	    	}
	    });
		t.start();
	}
	
	/**
	 * 「お菓子を渡す」ボタンを押圧した時の処理です。
	 */
	public OnClickListener sendDonaOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!now_loading){
				//	タグ情報
				String[] tagAry = ((String) v.getTag()).split("-");
					
					// The tag format is "x-status-position". The status picks a message, and the
					// position picks the friend.
					int btn_status = Integer.valueOf(tagAry[1]);	// ボタンの状態
					int position = Integer.valueOf(tagAry[2]);		// お菓子を受け取るフレンドランキング相手リスト番号

				selecting_position = position;
				
				Bundle data = null;
				
				// Checked before the status: once no sends remain, the limit message is shown
				// whatever the button state.
				if(leftInfo.givingdonacnt <= 0){
					data = NotificationDialog.makeBundle(
							getString(R.string.l_ranking_present_dona_title), 
							getString(R.string.m_ranking_present_dona_disable_max),
			    			1);
					data.putStringArray("buttonNames", new String[]{getString(R.string.l_close)});			
				}else{			
					// Status 0 and 1 show a disabled-reason message. Status 2 may send. Any other
					// value leaves data null and no dialog appears.
					switch (btn_status) {
						case 0:
							data = NotificationDialog.makeBundle(
									getString(R.string.l_ranking_present_dona_title), 
									getString(R.string.m_ranking_present_dona_disable_device),
					    			1);
							data.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
							break;
						case 1:
							data = NotificationDialog.makeBundle(
									getString(R.string.l_ranking_present_dona_title), 
									getString(R.string.m_ranking_present_dona_disable_given),
					    			1);
							data.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
							break;
						case 2:
							// count_send_dona counts how many confirmation dialogs were shown. A
							// missing value or "0" becomes "1" and asks. "1" becomes "2" and asks,
							// "2" becomes "3" and asks. From "3" on, the gift is sent at once with
							// no dialog.
							if(ResourcesUtil.isContainPreference("count_send_dona") 
									&& !ResourcesUtil.loadStringPreference("count_send_dona").equals("0") ){
								
								// The preference holds a string, so a non-numeric value throws
								// here.
								int count = Integer.parseInt(ResourcesUtil.loadStringPreference("count_send_dona"));
								if(count < 3){
									count++;
									ResourcesUtil.saveStringPreference("count_send_dona", String.valueOf(count));
									data =  NotificationDialog.makeBundle(
											getString(R.string.l_ready_login), 
											getString(R.string.m_ranking_present_dona_give_conf),
											2);
									data.putStringArray("buttonNames", new String[]{getString(R.string.l_cancel_2),getString(R.string.l_ranking_present_btn)});
								}else{
									// Sends without a dialog and leaves data null, so the block
									// below shows nothing.
									sendDona();
								}
							}else{
								ResourcesUtil.saveStringPreference("count_send_dona", "1");
								data = NotificationDialog.makeBundle(
										getString(R.string.l_ready_login), 
										getString(R.string.m_ranking_present_dona_give_conf),
										2);
								data.putStringArray("buttonNames", new String[]{getString(R.string.l_cancel_2),getString(R.string.l_ranking_present_btn)});
							}
							break;
					}
				}
				
				if(data != null){
					// The tag lets handlePopupButtons call sendDona when the positive button is
					// pressed.
					data.putInt("userdata", AbstractCommonDialog.DID_RANKING_DONA_PRESENT);
					if (!isFinishing()) {
	    				showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
	    			}
				}
			}
		}
	};
	
	
	/**
	 * ポップアップで「お菓子を渡す」をもう一度押して実際に渡す処理。
	 */			
	@Override
	protected void handlePopupButtons(View button,int userData,Object userData2) {
		// Called with the userdata tag put into the dialog bundle, which tells it which dialog's
		// button was pressed.
		if(userData ==  AbstractCommonDialog.DID_RECEIVED_ALL_DONA){
			DebugManager.printLog("debug05", "receive all dona");
		}
		if(userData ==  AbstractCommonDialog.DID_RANKING_DONA_PRESENT){
			// Only the positive button sends. The friend is the one whose tap last set
			// selecting_position.
			if(button.getId() == R.id.i_btn_positive){
				sendDona();
				
			}
		}
	}	
		
	private void sendDona(){
		this.toggleLoadingFilter(true ,getString(R.string.m_ranking_load_send_dona));
		FriendRankingThread t = new FriendRankingThread("/rpc/donapresent/senddona");
		// Depends on selecting_position, set by sendDonaOnClickListener before the confirmation
		// dialog or direct send.
		t.addParam("frienduserid", receiveDonaList.friendList.get(selecting_position).mid);

		t.setCompleteListener(new PocketColonyCompleteListener(){
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable(){
					public void run(){
						if(result.success){
							LeftInfo newLeftInfo = (LeftInfo) result.getResultData();
							// The received count and timer come from the server. The remaining
							// sends count is decreased locally. Without leftinfo in the response,
							// none of them change.
							if(newLeftInfo != null && newLeftInfo.leftinfo != null) {
								//受けったお菓子の状態をサーバーから取得した情報（送った後）に変更
								leftInfo.recvdonacnt = newLeftInfo.leftinfo.recvdonacnt;
								leftInfo.timeseconds = newLeftInfo.leftinfo.timeseconds;
								leftInfo.timestring = newLeftInfo.leftinfo.timestring;
								leftInfo.givingdonacnt -= 1;
								
								// Posted again from the UI thread, so the adapter update runs
								// after the current block finishes.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Marks that friend's send button as disabled by friend
										// id, not by row.
										receiveDonaFriendAdapter.setPresentDisableMid(receiveDonaList.friendList.get(selecting_position).mid);
										receiveDonaFriendAdapter.notifyDataSetChanged();
									}
								});
			    			}
			    		}else{
			    			Bundle data = NotificationDialog.makeBundle(
			    					getString(R.string.l_ranking_present_dona_title), 
					    			getString(R.string.m_ranking_present_dona_error),
					    			1);
					    	data.putStringArray("buttonNames", new String[]{getString(R.string.l_confirm)});
					    	if (!isFinishing()) {
			    				showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
			    			}
			    		}
						// Runs in both branches, so the overlay is cleared even when the response
						// has no leftinfo.
						toggleLoadingFilter(false);
					}	
				});
			}
		});
		t.start();
	
	}
	
	/**
	 * ロード画面表示・解除
	 * 
	 * @param show
	 */
	void toggleLoadingFilter(boolean show) {
		// A null message becomes an empty string in the two-argument overload.
		this.toggleLoadingFilter(show, null);
	}
	
	void toggleLoadingFilter(boolean show, String message) {
		// Keeps now_loading in step with the overlay that the row listeners check.
		now_loading = show;
		showLoading(now_loading, message != null ? message : "");
	}
	
	/**
	 * フレンドランキング画面に戻ります。
	 */
	private void backToRanking(){
		Intent intent = new Intent();
		// Returns the changed counters under the key they arrived with. onBackPressed then closes
		// the screen so the result reaches the caller.
		intent.putExtra(FriendRankingActivity.DonaInfo, leftInfo);
		setResult(Activity.RESULT_OK,intent);
		this.onBackPressed();
	}
}

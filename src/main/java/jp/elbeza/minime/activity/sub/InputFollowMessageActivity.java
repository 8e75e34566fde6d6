/*
 * Lets the user write a short message to go with a friend request to one friend, and sends it
 * after a confirmation popup. The friend arrives as a serializable extra. onCreate scales every
 * view to the screen width through fitLayout and caps the message length. Tapping write checks the
 * trimmed text and opens a two-button dialog tagged REQ_SEND_REQUEST. handlePopupButtons then
 * calls FriendThread.request and, on the UI thread, shows a result dialog; on success that dialog
 * is tagged REQ_CONFIRMED, and tapping it sets RESULT_OK and finishes. Flurry sessions run from
 * onStart to onStop.
 */
package jp.elbeza.minime.activity.sub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.friend.FriendM;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.StringUtil;

public class InputFollowMessageActivity extends AbstractSubActivity {
	//======================================================================================================
	//
	//            CONSTANTS
	//
	//======================================================================================================
	private static final String TAG = InputFollowMessageActivity.class.getSimpleName();	
	
	/** 친구요청 보내기  
	 */
	public static final int REQ_SEND_REQUEST 	= 0x01;
	
	/** 친구요청 완료  
	 */	
	public static final int REQ_CONFIRMED 		= 0x03;
	
	//======================================================================================================
	//
	//            MEMBER VALUES
	//
	//======================================================================================================
	private FriendM.FriendItem friend;

	/**
	 * Scratch view references reused across fitLayout, so afterwards each holds only the last view
	 * assigned to it; et keeps the message box and is read again by onBackPressed.
	 */
	private ImageView iv ;
	private Button btn ;
	private EditText et ;
	private FrameLayout fl ;
	private LinearLayout.LayoutParams lllp ;
	private TextView tv ;
	private FrameLayout.LayoutParams fllp;
	private LinearLayout ll ;

	/**
	 * Screen pixels per pixel of the 640-wide design: a 1080-wide screen gives 1.6875, and every
	 * design size is multiplied by it. It stays 0 when no friend extra arrives, because fitLayout
	 * is then skipped.
	 */
	private double SCR_WIDTH  = 0 ;
	
	//======================================================================================================
	//
	//            Activity Life Cycle
	//
	//======================================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_act_input_follow_message);
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Without the ba_user_info extra, friend stays null and neither the layout scaling nor
			// the length cap is applied.
			friend = (FriendM.FriendItem) extra.getSerializable("ba_user_info");
			if (friend != null) {
				// Must be set before fitLayout, which reads it for every size.
				SCR_WIDTH  = PC_Variables.getDisplayMetrics(this).screenWidth  / 640.0 ;
				
				fitLayout() ;
				// 친구 표시
				TextView tv = (TextView) findViewById(R.id.i_txt_receiver);
				tv.setText(getString(R.string.f_receiver, friend.nickname));
				
				// Content
				EditText edtMessage = (EditText) findViewById(R.id.i_edt_input);
				// setFilters replaces any filters set in the layout with this single length cap.
				InputFilter[] _inputFilter = new InputFilter[1];
				// 입력 글자수 제한
				_inputFilter[0] = new InputFilter.LengthFilter(PC_Variables.MAX_LENGTH_OF_REQ_MESSAGE);
				edtMessage.setFilters(_inputFilter);
			}
		}
	}
	
	/**
	 * 화면 폭에 맞춰 레이아웃 사이즈 조정
	 */
	private void fitLayout()
	{

		// Each block takes the view's existing LayoutParams, writes design sizes times SCR_WIDTH,
		// and sets them back so the view is laid out again. The cast must match the parent's type,
		// LinearLayout or FrameLayout, or a ClassCastException is thrown.
		fl = (FrameLayout) findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams() ;
		// On a 720-wide screen SCR_WIDTH is 1.125, so the design height of 120 becomes 135 pixels;
		// the int cast truncates any fraction.
		lllp.height = (int)(SCR_WIDTH*120) ;
		fl.setLayoutParams(lllp);
		
		// The title image's own bitmap width and height are scaled by the same factor, so it keeps
		// its aspect ratio.
		BitmapDrawable img = (BitmapDrawable)getResources().getDrawable(R.drawable.title_poketomo) ;
		if(img != null)
		{
			iv = (ImageView) findViewById(R.id.title_follow);

			Bitmap bmp = img.getBitmap() ;
			int height = bmp.getHeight() ;
			int width = bmp.getWidth() ;
			
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv, LayoutUtil.NONE_PARAM, (int)(SCR_WIDTH*10), 
					LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, (int)(SCR_WIDTH*width), (int)(SCR_WIDTH*height));
		}
	
		// Back button, 70x74 design pixels, placed 18 from the left edge.
		btn = (Button) findViewById(R.id.i_btn_backe) ;
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams() ;
		fllp.width = (int)(SCR_WIDTH*70) ;
		fllp.height = (int)(SCR_WIDTH*74) ;
		fllp.leftMargin = (int)(SCR_WIDTH*18);
		fllp.topMargin = (int)(SCR_WIDTH*10) ;
		btn.setLayoutParams(fllp);
		
		btn = (Button)findViewById(R.id.i_btn_write);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams() ;
		fllp.width = (int)(SCR_WIDTH*120) ;
		fllp.height = (int)(SCR_WIDTH*78) ;
		// 503 + 120 = 623 of 640, which leaves 17 design pixels at the right edge, close to the
		// back button's 18 on the left.
		fllp.leftMargin = (int)(SCR_WIDTH*503);
		fllp.topMargin = (int)(SCR_WIDTH*10);
		btn.setLayoutParams(fllp);
		
		// Popup frame: corners are 22 wide with a 22-high top row and a 46-high bottom row. Middle
		// pieces get only their fixed side, so the layout sizes the other side.
		ll = (LinearLayout) findViewById(R.id.bg_popuplist) ;
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams() ;
		fllp.setMargins((int)(SCR_WIDTH*15), 0, (int)(SCR_WIDTH*15),(int)(SCR_WIDTH*15)) ;
		ll.setLayoutParams(fllp);
		
		// This local hides the lllp field for the rest of the method.
		LinearLayout.LayoutParams  lllp ;
		iv = (ImageView) findViewById(R.id.bg_popuplist_lt) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*22) ;
		lllp.height = (int)(SCR_WIDTH*22) ;
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_mt) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		lllp.height = (int)(SCR_WIDTH*(22)) ;
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_rt) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*(22)) ;
		lllp.height = (int)(SCR_WIDTH*(22)) ;
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_ml) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*(22)) ;
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_mr) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*(22)) ;
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_lb) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*(22)) ;
		lllp.height = (int)(SCR_WIDTH*(46)) ;
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_mb) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		lllp.height = (int)(SCR_WIDTH*(46)) ;
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_popuplist_rb) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*(22)) ;
		lllp.height = (int)(SCR_WIDTH*(46)) ;
		iv.setLayoutParams(lllp);
		tv = (TextView)findViewById(R.id.i_txt_title) ;
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*560) ;
		lllp.height = (int)(SCR_WIDTH*68) ;
		lllp.setMargins((int)(SCR_WIDTH*40), (int)(SCR_WIDTH*25), (int)(SCR_WIDTH*40), 0) ;
		tv.setLayoutParams(lllp);
		// Text size is set in raw pixels so it scales with SCR_WIDTH rather than with the device
		// density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*34)) ;
		tv.setText(R.string.l_input_follow_message) ;
		tv = (TextView)findViewById(R.id.i_txt_receiver) ;
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*560) ;
		lllp.height = (int)(SCR_WIDTH*(50)) ;
		lllp.setMargins((int)(SCR_WIDTH*40), (int)(SCR_WIDTH*(17)), (int)(SCR_WIDTH*40), 0) ;
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*34)) ;
		int tvPanding = (int)(SCR_WIDTH*20) ;
		tv.setPadding(tvPanding, 0, tvPanding, 0) ;
		fl = (FrameLayout)findViewById(R.id.lay_content) ;
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams() ;
		lllp.setMargins((int)(SCR_WIDTH*40),(int)(SCR_WIDTH*7), (int)(SCR_WIDTH*40), 0) ;
		fl.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_content_top) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		// The top, middle and bottom content backgrounds share a width of 561; only the top and
		// bottom get fixed heights of 23 and 24.
		lllp.width = (int)(SCR_WIDTH*561) ;
		lllp.height = (int)(SCR_WIDTH*(23)) ;
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_content_mid) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*561) ;
		iv.setLayoutParams(lllp);
		
		iv = (ImageView) findViewById(R.id.bg_content_bottom) ;
		lllp = (LinearLayout.LayoutParams) iv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*561) ;
		lllp.height = (int)(SCR_WIDTH*(24)) ;
		iv.setLayoutParams(lllp);
		
		et = (EditText) findViewById(R.id.i_edt_input) ;
		int etPanding = (int)(SCR_WIDTH*(10));
		et.setPadding(etPanding, etPanding, etPanding, etPanding);
		et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*30)) ;
		tv = (TextView)findViewById(R.id.input_intro) ;
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams() ;
		lllp.width = (int)(SCR_WIDTH*560) ;
		lllp.height = (int)(SCR_WIDTH*(50)) ;
		// The 47 bottom margin is the gap below the hint text, the last sized view.
		lllp.setMargins((int)(SCR_WIDTH*40), (int)(SCR_WIDTH*(7)), (int)(SCR_WIDTH*40), (int)(SCR_WIDTH*(47))) ;
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCR_WIDTH*(17))) ;
	}
	
	//======================================================================================================
	//
	//   MENU Control
	//
	//======================================================================================================
	@Override
	public void handleButtons(View button) {
		// Both branches go on to super.handleButtons after their own work.
		if (button.getId() == R.id.i_btn_write) {
			EditText edtMessage = (EditText) findViewById(R.id.i_edt_input);
			// The text goes through StringUtil.trimOnlySpace before the empty check; empty input
			// gets a one-message notice and returns before the super call.
			String message = StringUtil.trimOnlySpace(edtMessage.getText().toString());
			if (TextUtils.isEmpty(message) == true) {
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", getString(R.string.m_cant_empty_request_message)));				
				return;
			}
			
			
			Bundle bundle = new Bundle();
			// Two-button dialog tagged REQ_SEND_REQUEST; the friend is attached as userdata2.
			bundle = NotificationDialog.makeBundle(getString(R.string.l_send_friend_request),
                     getString(R.string.f_send_friend_request, friend.nickname), 2, REQ_SEND_REQUEST);
			bundle.putSerializable("userdata2", friend);
			if (!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
			
		} else if (button.getId() == R.id.i_btn_backe) {
			onBackPressed();
		}
		
		super.handleButtons(button);
	}

	@Override
	public void onBackPressed() {
		// exit IME
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hides the keyboard tied to the message box before leaving, so it does not stay up over
		// the previous screen.
		if (imm.isAcceptingText()) {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
		
		super.onBackPressed();
	}

	@Override
	protected void handlePopupButtons(View button, int userData, Object userData2) {
		// userData is the tag set when the dialog was built. REQ_SEND_REQUEST acts only on the
		// positive button, REQ_CONFIRMED acts on any button, and super runs after every case.
		switch (userData) {
		case REQ_SEND_REQUEST:
			DebugManager.printLog("---------------- REQ_SEND_REQUEST ---------------");
			if (button.getId() == R.id.i_btn_positive) {
				// The loading overlay is hidden again at the start of the callback, whatever the
				// outcome.
				showLoading(true, getString(R.string.m_friend_sending_request));
				// The raw text is sent, not the trimmed copy checked in handleButtons.
				String message = ((EditText) findViewById(R.id.i_edt_input)).getText().toString();
				FriendThread.request(friend.mid, message, new PocketColonyListener(this, false) {
					
					@Override
					protected void onComplete(final JsonResultModel result, Object userdata) {
						// The callback moves its work onto the UI thread because it changes views
						// and shows dialogs.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoading(false, null);	
								Bundle bundle;
								if (result.isSuccess()) {
									FlurryAgent.logEvent(getString(R.string.f_tap_friendrequest));
									// One-button dialog tagged REQ_CONFIRMED, so tapping it closes
									// this screen with RESULT_OK.
									bundle = NotificationDialog.makeBundle(getString(R.string.l_send_friend_request),
	                                             getString(R.string.m_friend_request_sent), 1, REQ_CONFIRMED);									
								} else {
									DebugManager.printLog("---------------- result  ecode = " + result.getEcode() + " message = " + result.getMessage() + "  ---------------");
									// A server message longer than one character is shown as-is.
									// Otherwise the error code picks a stock text: ecode 9002
									// gives m_friend_request_over_fail_me, and any other code
									// gives the generic failure text.
									if (result.getMessage() != null && result.getMessage().length() > 1) {
										bundle = NotificationDialog.makeBundle(
												getString(R.string.l_friend_request_sent_fail),
												result.getMessage());										
									} else {
										String errMsg;
										if (result.getEcode() == 9002) {
											errMsg = getString(R.string.m_friend_request_over_fail_me);
										} else if (result.getEcode() == 9002) {
											errMsg = getString(R.string.m_friend_request_over_fail_other, friend.nickname);
										} else {
											errMsg = getString(R.string.m_friend_request_sent_fail);
										}
										bundle = NotificationDialog
												.makeBundle(getString(R.string.l_friend_request_sent_fail), errMsg);										
									}
								}
								
								if (!isFinishing()) showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
							}
						});
					}
				});
			}
			break;

		case REQ_CONFIRMED:
			// The caller is told of success only after the user dismisses the confirmation.
			setResult(Activity.RESULT_OK);
			finish();
			break;
			
		default:
			break;
		}
		
		super.handlePopupButtons(button, userData, userData2);
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// The session key comes from the PocketColonyDirector singleton; onStop closes the
		// session.
		FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}

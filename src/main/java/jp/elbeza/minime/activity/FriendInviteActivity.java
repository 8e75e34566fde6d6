/*
 * Shows the friend-invitation screen: it sizes its views from the screen width, then fetches the
 * invitation guide text and the user's own invite code in two chained server calls while a loading
 * indicator is shown. Once the code arrives, the four invite buttons are enabled and the code is
 * stored in preferences, and onClick ignores taps until both mguide and mcode are set. The LINE
 * path passes a formatted message to Util.inviteViaLine. The SMS path and the email "select"
 * option hand mguide and mcode to CommonListActivity, and the email "direct" option builds an
 * ACTION_SEND intent. Email and review choices go through dialogs whose userdata codes come back
 * into handlePopupButtons, where the review flow copies the code to the clipboard before opening
 * the store review page.
 */
package jp.elbeza.minime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.CautionDialog;
import jp.elbeza.minime.activity.dialog.NotificationVariableDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.util.ClipboardUtil;
import jp.elbeza.minime.service.event.EventM;
import jp.elbeza.minime.service.event.EventThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.Util;

public class FriendInviteActivity extends AbstractActivity implements View.OnClickListener {

    /**
     * Intent extra keys under which mguide and mcode are passed to CommonListActivity for the SMS
     * and email-list invites.
     */
    public final static String INVATE_DATA = "invate_data";
    public final static String MYCODE_DATA = "mycode_data";
    /**
     * Invitation guide text from the server. It is null until the first request in checkFromServer
     * succeeds, and onClick and showNotice do nothing while it is null.
     */
    private EventM.InvitaionGuideTextResultData mguide;
    /**
     * The user's own invite code. It is set only when the second server request succeeds, which is
     * also when the invite buttons are enabled.
     */
    private EventM.InvitaionMyCodeResultData mcode;

    private ImageCacheManager cacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scr_act_invite);

        // Sizing runs right after setContentView, since fitLayout looks up views in this layout
        // and rewrites their layout params.
        fitLayout();

        cacheManager = ImageCacheManager.getInstance(this);
        // Starts the two server requests; until their replies are stored, mguide and mcode stay
        // null and taps on the invite buttons are ignored.
        checkFromServer();

        findViewById(R.id.i_btn_line_invite).setOnClickListener(this);
        findViewById(R.id.i_btn_sms_invite).setOnClickListener(this);
        findViewById(R.id.i_btn_mail_invite).setOnClickListener(this);
        findViewById(R.id.i_btn_review_invite).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period of the screen is one
        // analytics session.
        FlurryAgent.onStartSession(this, PocketColonyDirector.getInstance().getFlurrySessionKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed() {
        finish();
	// Called after finish so the closing uses ani_exit, with 0 meaning no animation for the screen
	// shown beneath.
	overridePendingTransition(0, R.anim.ani_exit);
    }

    @Override
    protected void handlePopupButtons(View button, int userData, Object userData2) {
        // Routes dialog buttons by the userdata code the dialog was opened with. The two review
        // codes are handled only here, while every other code, including the email choice, also
        // reaches the superclass handler.
        if( PC_Variables.REQ_CODE_RECOMEND_REVIEW == userData )
        {
		if( button.getId() == R.id.i_btn_positive )
		{
			// The code is copied before leaving for the store so the user can paste it there. A
			// second dialog (userdata REQ_CODE_GO_TO_GOOGLE_PLAY) then leads to the review page.
			ClipboardUtil.setText(this, mcode.mycode);
		    String message = getString(R.string.m_goto_google_play_body);
		    String title = "";
		    Bundle args = NotificationVariableDialog.makeBundle(title, message);
		    String [] buttonnames = new String[]{getString(R.string.l_goto_google_play_btn)};
		    String [] buttontags = new String[]{"ok"};
		    args.putStringArray("buttonNames", buttonnames);
		    args.putStringArray("buttonTags", buttontags);
		    args.putInt("userdata", PC_Variables.REQ_CODE_GO_TO_GOOGLE_PLAY);
		    // The isFinishing check keeps a dialog from being shown on an activity that is already
		    // closing; the other dialog calls below use the same check.
		    if (!isFinishing()) {
		    	showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, args);
		    }
		}
        }
        else if( PC_Variables.REQ_CODE_GO_TO_GOOGLE_PLAY == userData )
        {
            // The review request is sent and Util.goToReviewPage runs right away without waiting
            // for its reply. The callback only reads the result when it succeeded and is non-null.
            EventThread.invitaionMargetReview(new PocketColonyListener(this, false) {
                @Override
                protected void onComplete(JsonResultModel result,
                        Object resultData) {
                    if (!result.isSuccess()) {
                        return;
                    }
		    if(resultData != null )
		    {
                    	EventM.InvitationMarketReviewResultData data = (EventM.InvitationMarketReviewResultData)resultData;
		    	int dona = data.dona;
		    }
                }
            });
            Util.goToReviewPage(this);
        }
        else {
            // Button tags match those set in onInviteViaEmailButtonClick: "direct" composes a mail
            // with no recipient, "select" opens the email list, and "cancel" gets no handling
            // here.
            if( PC_Variables.REQ_CODE_INVITE_MAIL == userData ) {
                String tag = (String)button.getTag();
                if( tag.equals("direct") ) {
                    sendInviteMailWithoutAddr();
                }
                else if (tag.equals("select")) {
                    Intent intent = new Intent(this, CommonListActivity.class);
                    intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.EMAIL_LIST);
                    intent.putExtra(INVATE_DATA, mguide);
                    intent.putExtra(MYCODE_DATA, mcode);
                    startActivity(intent);
                }
            }

            super.handlePopupButtons(button, userData, userData2);
        }
    }

    private void checkFromServer() {
        // The buttons are captured as finals so the nested callbacks can enable them once the code
        // has loaded.
        final Button lineInvate = (Button) findViewById(R.id.i_btn_line_invite);
        final Button smsInvate = (Button) findViewById(R.id.i_btn_sms_invite);
        final Button mailInvate = (Button) findViewById(R.id.i_btn_mail_invite);
        final Button reviewInvate = (Button)findViewById(R.id.i_btn_review_invite);

        // The loading indicator stays up across both requests and is hidden only in the second
        // callback, whether or not that request succeeded.
        showLoading(true, "");

        EventThread.invitaionGuideText(new PocketColonyListener(this, false) {
            @Override
            public void onComplete(final JsonResultModel result,
                    final Object resultData) {
                // Field writes are moved onto the UI thread, where onClick and showNotice read
                // them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            if (resultData != null) {
                                mguide = (EventM.InvitaionGuideTextResultData) resultData;
                            }
                        }
                    }
                });

                // The code request is chained inside the guide callback, so it starts only after
                // the guide reply and is sent even if that reply failed. Because its runnable is
                // queued after the guide one, mguide is stored before mcode when both succeed.
                EventThread.invitaionMyCode(new PocketColonyListener(FriendInviteActivity.this, false) {
                    @Override
                    public void onComplete(final JsonResultModel result,
                            final Object resultData) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.isSuccess()) {
                                    if (resultData != null) {
                                        mcode = (EventM.InvitaionMyCodeResultData) resultData;
                                        lineInvate.setEnabled(true);
                                        smsInvate.setEnabled(true);
                                        mailInvate.setEnabled(true);
                                        reviewInvate.setEnabled(true);
                                        
                                        // ユーザーの招待コード保存
                                        ResourcesUtil.saveStringPreference("pk_invite_code", mcode.mycode);
                                    }
                                }
                                showLoading(false, null);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Opens the caution dialog with the guide text under the invitation title; before the guide
     * has loaded it only logs.
     */
    public void showNotice(View view) {
        if(mguide == null) {
            DebugManager.printLog("showNotice() mguide == null");
            return;
        }
        if (!isFinishing()) {
            showDialog(AbstractCommonDialog.DID_CAUTION,
                    CautionDialog.makeBundle(getString(R.string.l_title_invitation),
                            mguide.guide));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped until both server replies have been stored, so the invite handlers
        // below can dereference mguide and mcode without further checks.
        if(mguide == null) {
            DebugManager.printLog("onInvate() mguide == null");
            return;
        }

        if(mcode == null) {
            DebugManager.printLog("onInvate() mcode == null");
            return;
        }

        SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

        int id = v.getId();
        switch (id) {
            case R.id.i_btn_line_invite:
                FlurryAgent.logEvent(getString(R.string.f_tap_snsinviteline));
                onInviteViaLineButtonClick();
                break;

            case R.id.i_btn_sms_invite:
                FlurryAgent.logEvent(getString(R.string.f_tap_snsinvitesms));
                onInviteViaSmsButtonClick();
                break;

            case R.id.i_btn_mail_invite:
                FlurryAgent.logEvent(getString(R.string.f_tap_snsinvitemail));
                onInviteViaEmailButtonClick();
                break;
            case R.id.i_btn_review_invite:
                FlurryAgent.logEvent(getString(R.string.f_tap_snsinvitereview));
                onReviewButtonClick();
                break;
        }
    }

    private void sendInviteMailWithoutAddr() {
        // Each %@ in the subject is filled with the user's nickname.
        String title = mguide.title.replace("%@", PocketColonyDirector.getInstance().getMyUserProfile().nickname);

        DebugManager.printLog("debug03", "mail text: " + mguide.mailbody);
        // The nickname slot is the %@ followed by さん, so it is filled first, and every remaining
        // %@ then gets the invite code. With body "%@さん code %@", nickname Taro and code ABC, the
        // result is "Taroさん code ABC"; reversing the two steps would put the code in both slots.
        String temptext = mguide.mailbody.replace("%@さん", PocketColonyDirector.getInstance().getMyUserProfile().nickname + "さん");
        String text     = temptext.replaceAll("%@", mcode.mycode);

	// ACTION_SEND without a recipient leaves the choice of mail app and address to the user.
	Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(intent);
    }


    private void fitLayout(){
    	// Every size below is a fixed fraction of the screen width, truncated to whole pixels by
    	// the int cast. For a 640 px wide screen the header is 121 px high, the title image 350 by
    	// 68, and each invite button 540 by 94 with an 8 px bottom margin.
    	int screenwidthPix = PC_Variables.getDisplayMetrics(null).screenWidth;

    	FrameLayout headerlayout = (FrameLayout) findViewById(R.id.i_lay_common_list_header_plus);
    	// Each cast must match the parent layout type of that view in scr_act_invite, or
    	// getLayoutParams throws ClassCastException.
    	LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)headerlayout.getLayoutParams();
    	llp.height = (int)(screenwidthPix * 0.1906);
    	headerlayout.setLayoutParams(llp);

    	ImageView title_image = (ImageView) findViewById(R.id.i_img_title);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)title_image.getLayoutParams();
        param.width = (int)(screenwidthPix * 0.5469);
        param.height = (int)(screenwidthPix * 0.1063);
        param.setMargins(0, (int)(screenwidthPix * 0.0078), 0, 0);
        title_image.setLayoutParams(param);

        Button closebtn = (Button) findViewById(R.id.i_btn_close_all);
        FrameLayout.LayoutParams fparam = (FrameLayout.LayoutParams) closebtn.getLayoutParams();
        fparam.width = (int)(screenwidthPix * 0.1125);
        fparam.height = (int)(screenwidthPix * 0.1219);
        fparam.setMargins(0, (int)(screenwidthPix * 0.0156), (int)(screenwidthPix * 0.0297), 0);
        closebtn.setLayoutParams(fparam);

        Button noticebtn = (Button) findViewById(R.id.i_btn_notice);
        fparam = (FrameLayout.LayoutParams) noticebtn.getLayoutParams();
        fparam.width = (int)(screenwidthPix * 0.1094);
        fparam.height = (int)(screenwidthPix * 0.1156);
        fparam.setMargins((int)(screenwidthPix * 0.0281), (int)(screenwidthPix * 0.0156), 0, 0);
        noticebtn.setLayoutParams(fparam);

        ImageView invitationimg = (ImageView) findViewById(R.id.i_img_top);
        RelativeLayout.LayoutParams rparam = (RelativeLayout.LayoutParams) invitationimg.getLayoutParams();
        rparam.width = (int)(screenwidthPix * 0.9594);
        rparam.height = (int)(screenwidthPix * 0.5188);
        invitationimg.setLayoutParams(rparam);

        // The four invite buttons share one width, height and bottom margin so they stack evenly.
        int buttonwidthpix = (int)(screenwidthPix * 0.8438);
        int buttonhightpix = (int)(screenwidthPix * 0.1469);
        int margin = (int)(screenwidthPix * 0.014);
        Button invitebtn1 = (Button) findViewById(R.id.i_btn_line_invite);
        LinearLayout.LayoutParams invitebtnparam1 = (LinearLayout.LayoutParams) invitebtn1.getLayoutParams();
        invitebtnparam1.width = buttonwidthpix;
        invitebtnparam1.height = buttonhightpix;
        invitebtnparam1.setMargins(0, 0, 0, margin);
        invitebtn1.setLayoutParams(invitebtnparam1);

        Button invitebtn2 = (Button) findViewById(R.id.i_btn_sms_invite);
        LinearLayout.LayoutParams invitebtnparam2 = (LinearLayout.LayoutParams)invitebtn2.getLayoutParams();
        invitebtnparam2.width = buttonwidthpix;
        invitebtnparam2.height = buttonhightpix;
        invitebtnparam2.setMargins(0, 0, 0, margin);
        invitebtn2.setLayoutParams(invitebtnparam2);

        Button invitebtn3 = (Button) findViewById(R.id.i_btn_mail_invite);
        LinearLayout.LayoutParams invitebtnparam3 = (LinearLayout.LayoutParams)invitebtn3.getLayoutParams();
        invitebtnparam3.width = buttonwidthpix;
        invitebtnparam3.height = buttonhightpix;
        invitebtnparam3.setMargins(0, 0, 0, margin);
        invitebtn3.setLayoutParams(invitebtnparam3);

        Button invitebtn4 = (Button) findViewById(R.id.i_btn_review_invite);
        LinearLayout.LayoutParams invitebtnparam4 = (LinearLayout.LayoutParams)invitebtn4.getLayoutParams();
        invitebtnparam4.width = buttonwidthpix;
        invitebtnparam4.height = buttonhightpix;
        invitebtnparam4.setMargins(0, 0, 0, margin);
        invitebtn4.setLayoutParams(invitebtnparam4);
    }

    private void onInviteViaLineButtonClick() {
        // The string resource receives the invite code as its first format argument and the store
        // URL from the start-up data as its second.
        String msg = getString(R.string.m_invate_07, mcode.mycode, PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.marketUrl);
	if(!Util.inviteViaLine(this, msg)){
		// LINEクライアントが無い場合、Lineストアへ遷移
        	Util.goToLineMarketPage(this);
	}
    }

    private void onInviteViaSmsButtonClick() {
    	Intent intent = new Intent(this, CommonListActivity.class);
        // The list id selects the phone-number list; the guide and code travel with it under the
        // keys declared above, as in the email "select" path.
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.PHONENUMBER_LIST);
        intent.putExtra(INVATE_DATA, mguide);
        intent.putExtra(MYCODE_DATA, mcode);
        startActivity(intent);
    }

    private void onInviteViaEmailButtonClick() {
        String title = getString(R.string.l_invite_mail_pop_title);
        // The prompt text goes in as the message with an empty title, and the three buttons map to
        // the direct, select and cancel tags in that order.
        Bundle args = NotificationVariableDialog.makeBundle("", title);
        String[] buttonnames = new String[] { getString(R.string.l_invite_mail_pop_btn_1), getString(R.string.l_invite_mail_pop_btn_2), getString(R.string.l_cancel) };
        String[] buttontags = new String[] { "direct", "select", "cancel" };
        args.putStringArray("buttonNames", buttonnames);
        args.putStringArray("buttonTags", buttontags);
        args.putInt("userdata", PC_Variables.REQ_CODE_INVITE_MAIL);
        // With three tags this is index 2, so the back key acts like the cancel button.
        args.putInt("backbuttonIndex", buttontags.length - 1);
	
	if (!isFinishing()) {
		showDialog(AbstractCommonDialog.DID_NOTIFICATION_VARIABLE, args);
	}
    }
	/**
	 * Shows the review dialog. Its userdata REQ_CODE_RECOMEND_REVIEW leads to the clipboard copy in
	 * handlePopupButtons.
	 */
	private void onReviewButtonClick() {
			Bundle args = new Bundle();
			args.putInt("userdata", PC_Variables.REQ_CODE_RECOMEND_REVIEW);
			// The code also travels as userdata2 for the review dialog, while the positive-button
			// branch in handlePopupButtons reads mcode directly.
			args.putSerializable("userdata2", mcode.mycode);
			if (!isFinishing()) {
				showDialog(AbstractCommonDialog.DID_INVITE_REVIEW, args);
			}
	}
}

/*
 * Shows one friend's weekly ranking card: rank, five per-category counts with their total, level,
 * nickname, portrait, starsign icon, and a button that opens the friend's room. prepare() stores
 * the FriendItem taken from the Bundle. onAttachedToWindow() then reads the screen width into
 * SCREEN_WIDTH, sizes every child with fitDialogSize(), and fills the views with showDesc(), in
 * that order. Every pixel size is a fraction of that width, so both later steps depend on the
 * width being read first. The visit button dismisses the dialog and asks the owner activity to
 * move to the friend's planet.
 */
package jp.elbeza.minime.activity.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.IAbsoluteActivity;
import jp.elbeza.minime.service.friend.FriendRankingM;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.StarsignIconUtil;
import jp.elbeza.minime.view.PortraitView;
import jp.elbeza.minime.view.StrokeTextView;

public class FriendRankingDescDialog extends AbstractCommonDialog {

	/**
	 * Bundle key that prepare() reads; its value must be a FriendRankingM.FriendItem, or the cast
	 * in prepare() throws.
	 */
	public static final String DATA_KEY_FRIEND_DATA = "data_key_friend_data";

	/**
	 * Screen width in pixels, set in onAttachedToWindow(); it stays 0 until then, and every size
	 * derived from it would then be 0.
	 */
	private int SCREEN_WIDTH;

	private FriendRankingM.FriendItem friendData;

	/**
	 * Base text size as a share of screen width; e.g. on a 720px screen the title gets
	 * (int)(720*0.039*1.4) = (int)39.31 = 39px.
	 */
	private static final double FONT_RATE = 0.039;

	/**
	 * Reads friendData at tap time, so it uses the item from the latest prepare(). The owner
	 * activity must implement IAbsoluteActivity, or the cast throws.
	 */
	private View.OnClickListener gotoRoomOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// The event is logged before dismiss(), so it is recorded even if the room change
			// fails.
			FlurryAgent.logEvent(getString(R.string.f_tap_etcfriendstatusjump));
			dismiss();
			((IAbsoluteActivity) getOwnerActivity()).loadToMoveToPlanet(friendData.mid, friendData.nickname);
		}
	};

	public FriendRankingDescDialog(Context context) {
		super(context);
		setContentView(R.layout.pop_friend_ranking_info);
		// MATCH_PARENT for both sides; the children are then placed by the margins in
		// fitDialogSize().
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The close button also serves as the back-key target, so Back behaves like tapping close.
		registerButtons(R.id.i_btn_close);
		setBackbuttonRefButton(R.id.i_btn_close);
	}

	@Override
	public void prepare(Bundle data) {
		super.prepare(data);

		// Cleared first so that a reused dialog never keeps the previous friend's item.
		this.friendData = null;
		this.friendData = (FriendRankingM.FriendItem) data.get(DATA_KEY_FRIEND_DATA);

		if(this.friendData != null){
			DebugManager.printLog("debug03", "friendData.rank: " + this.friendData.rank);
		}


	}

	/**
	 * Sets absolute pixel widths, heights and margins on each child from SCREEN_WIDTH alone, so
	 * heights scale with width and the card keeps its shape on any screen. For example, on a 720px
	 * screen the background image becomes 674x686 (0.937*720=674.6, 0.953*720=686.2, truncated).
	 * It also attaches the visit listener, so that button does nothing before the dialog is
	 * attached.
	 */
	private void fitDialogSize(){

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.img_bg);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) rl.getLayoutParams();
		// Leaves a top gap of 26.1% of the width above the card; all other blocks are placed by
		// their own margins from the top.
		fllp.setMargins(0, (int)(SCREEN_WIDTH * 0.261), 0, 0);
		rl.setLayoutParams(fllp);

		ImageView iv = (ImageView) findViewById(R.id.pop_friend_ranking_bg);
		RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rllp.width = (int)(SCREEN_WIDTH * 0.937);
		rllp.height = (int)(SCREEN_WIDTH * 0.953);
		rllp.setMargins((int)(SCREEN_WIDTH * 0.031), (int)(SCREEN_WIDTH * 0.030), 0, 0);
		iv.setLayoutParams(rllp);

		Button btn = (Button) findViewById(R.id.i_btn_close);
		RelativeLayout.LayoutParams rllp1 = (RelativeLayout.LayoutParams) btn.getLayoutParams();
		rllp1.width = (int)(SCREEN_WIDTH * 0.1125);
		rllp1.height = (int)(SCREEN_WIDTH * 0.1219);
		rllp1.rightMargin = (int)(SCREEN_WIDTH * 0.0125);
		rllp1.topMargin = (int)(SCREEN_WIDTH * 0.0047);
		btn.setLayoutParams(rllp1);

		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.i_lay_ranking_info_header);
		FrameLayout.LayoutParams fllp1 = (FrameLayout.LayoutParams) rl1.getLayoutParams();
		fllp1.width = (int)(SCREEN_WIDTH * 0.828);
		fllp1.height = (int)(SCREEN_WIDTH * 0.105);
		fllp1.setMargins((int)(SCREEN_WIDTH * 0.086), (int)(SCREEN_WIDTH * 0.336), 0, 0);
		rl1.setLayoutParams(fllp1);

		TextView tv = (TextView) findViewById(R.id.i_txt_ranking_info_title);
		// COMPLEX_UNIT_PX is used so the size is the computed pixel value, not scaled again by
		// density.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*1.4));

		RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.i_lay_user_info);
		FrameLayout.LayoutParams fllp2 = (FrameLayout.LayoutParams) rl2.getLayoutParams();
		fllp2.height = (int)(SCREEN_WIDTH * 0.164);
		fllp2.setMargins(0, (int)(SCREEN_WIDTH * 0.467), 0, 0);
		rl2.setLayoutParams(fllp2);

		PortraitView imgProfile = (PortraitView) findViewById(R.id.i_img_profile);
		RelativeLayout.LayoutParams rllp2 = (RelativeLayout.LayoutParams) imgProfile.getLayoutParams();
		rllp2.height = (int)(SCREEN_WIDTH * 0.133);
		rllp2.width = (int)(SCREEN_WIDTH * 0.133);
		rllp2.setMargins((int)(SCREEN_WIDTH * 0.098), 0, 0, 0);
		imgProfile.setLayoutParams(rllp2);

		TextView tv1 = (TextView) findViewById(R.id.i_txt_level);
		RelativeLayout.LayoutParams rllp3 = (RelativeLayout.LayoutParams) tv1.getLayoutParams();
		rllp3.setMargins((int)(SCREEN_WIDTH * 0.250), 0, 0, 0);
		tv1.setLayoutParams(rllp3);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*1.3));

		ImageView iv1 = (ImageView) findViewById(R.id.i_img_starsign);
		RelativeLayout.LayoutParams rllp4 = (RelativeLayout.LayoutParams) iv1.getLayoutParams();
		rllp4.width = (int)(SCREEN_WIDTH * 0.0694);
		// Height equals width, so the starsign icon stays square.
		rllp4.height = rllp4.width;
		rllp4.setMargins((int)(SCREEN_WIDTH * 0.250), (int)(SCREEN_WIDTH * 0.075), 0, 0);
		iv1.setLayoutParams(rllp4);

		TextView tv2 = (TextView) findViewById(R.id.i_txt_name);
		RelativeLayout.LayoutParams rllp5 = (RelativeLayout.LayoutParams) tv2.getLayoutParams();
		rllp5.width = (int)(SCREEN_WIDTH * 0.448);
		rllp5.height = (int)(SCREEN_WIDTH * 0.064);
		rllp5.setMargins((int)(SCREEN_WIDTH * 0.323), (int)(SCREEN_WIDTH * 0.075), 0, 0);
		tv2.setLayoutParams(rllp5);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*1.2));

		TextView tv3 = (TextView) findViewById(R.id.i_txt_rank_title);
		RelativeLayout.LayoutParams rllp6 = (RelativeLayout.LayoutParams) tv3.getLayoutParams();
		rllp6.width = (int)(SCREEN_WIDTH * 0.102);
		rllp6.setMargins((int)(SCREEN_WIDTH * 0.781), 0, 0, 0);
		tv3.setLayoutParams(rllp6);

		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*1.0));

		StrokeTextView stv = (StrokeTextView) findViewById(R.id.i_txt_rank);

		// Takes the width from PC_Variables.getDisplayMetrics(null) rather than from SCREEN_WIDTH.
		// It uses the one-argument setTextSize, unlike the PX calls above.
		stv.setTextSize((int)(PC_Variables.getDisplayMetrics(null).screenWidth * FONT_RATE*1.6));
    	// White stroke around brown text keeps the rank number readable over the background.
    	stv.setStrokeWidth(6);
    	stv.setStrokeColor(Color.parseColor("#FFFFFF"));
    	stv.setTextColor(Color.parseColor("#644024"));

		RelativeLayout.LayoutParams rllp7 = (RelativeLayout.LayoutParams) stv.getLayoutParams();
		rllp7.width = (int)(SCREEN_WIDTH * 0.102);
		rllp7.setMargins((int)(SCREEN_WIDTH * 0.781), (int)(SCREEN_WIDTH * 0.045), 0, 0);
		stv.setLayoutParams(rllp7);

		RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.i_lay_comunication_num);
		FrameLayout.LayoutParams fllp3 = (FrameLayout.LayoutParams) rl3.getLayoutParams();
		fllp3.width = (int)(SCREEN_WIDTH * 0.781);
		fllp3.height = (int)(SCREEN_WIDTH * 0.056);
		fllp3.setMargins((int)(SCREEN_WIDTH * 0.114), (int)(SCREEN_WIDTH * 0.634), 0, 0);
		rl3.setLayoutParams(fllp3);

		TextView tv5 = (TextView) findViewById(R.id.i_txt_comunication_title);
		tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*0.8));

		TextView tv6 = (TextView) findViewById(R.id.i_txt_comunication_num);
		tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*1.0));

		// The five count columns share one width and top offset; their left margins (0.116, 0.281,
		// 0.442, 0.606, 0.766 of the width) step about 0.16 apart.
		final int countTextWidth = (int)(SCREEN_WIDTH * 0.120);
		final int countTextMarginTop = (int)(SCREEN_WIDTH * 0.777);

		TextView tv7 = (TextView) findViewById(R.id.i_txt_mizuyari_num);
		FrameLayout.LayoutParams fllp4 = (FrameLayout.LayoutParams) tv7.getLayoutParams();
		fllp4.width = countTextWidth;
		fllp4.setMargins((int)(SCREEN_WIDTH * 0.116), countTextMarginTop, 0, 0);
		tv7.setLayoutParams(fllp4);
		tv7.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*1.2));


		TextView tv8 = (TextView) findViewById(R.id.i_txt_touch_num);
		FrameLayout.LayoutParams fllp5 = (FrameLayout.LayoutParams) tv8.getLayoutParams();
		fllp5.width = countTextWidth;
		fllp5.setMargins((int)(SCREEN_WIDTH * 0.281), countTextMarginTop, 0, 0);
		tv8.setLayoutParams(fllp5);
		tv8.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*1.2));

		TextView tv9 = (TextView) findViewById(R.id.i_txt_present_num);
		FrameLayout.LayoutParams fllp6 = (FrameLayout.LayoutParams) tv9.getLayoutParams();
		fllp6.width = countTextWidth;
		fllp6.setMargins((int)(SCREEN_WIDTH * 0.442), countTextMarginTop, 0, 0);
		tv9.setLayoutParams(fllp6);
		tv9.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*1.2));

		TextView tv10 = (TextView) findViewById(R.id.i_txt_bbs_num);
		FrameLayout.LayoutParams fllp7 = (FrameLayout.LayoutParams) tv10.getLayoutParams();
		fllp7.width = countTextWidth;
		fllp7.setMargins((int)(SCREEN_WIDTH * 0.606), countTextMarginTop, 0, 0);
		tv10.setLayoutParams(fllp7);
		tv10.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*1.2));

		TextView tv11 = (TextView) findViewById(R.id.i_txt_minimail_num);
		FrameLayout.LayoutParams fllp8 = (FrameLayout.LayoutParams) tv11.getLayoutParams();
		fllp8.width = countTextWidth;
		fllp8.setMargins((int)(SCREEN_WIDTH * 0.766), countTextMarginTop, 0, 0);
		tv11.setLayoutParams(fllp8);
		tv11.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*1.2));

		ImageView iv2 = (ImageView) findViewById(R.id.i_img_hinticon);
		FrameLayout.LayoutParams fllp9 = (FrameLayout.LayoutParams) iv2.getLayoutParams();
		fllp9.setMargins((int)(SCREEN_WIDTH * 0.117), (int)(SCREEN_WIDTH * 0.864), 0, 0);
		fllp9.width = (int)(SCREEN_WIDTH * 0.097);
		fllp9.height = (int)(SCREEN_WIDTH * 0.106);
		iv2.setLayoutParams(fllp9);

		TextView tv12 = (TextView) findViewById(R.id.i_txt_comment);
		FrameLayout.LayoutParams fllp10 = (FrameLayout.LayoutParams) tv12.getLayoutParams();
		fllp10.setMargins((int)(SCREEN_WIDTH * 0.222), (int)(SCREEN_WIDTH * 0.867), 0, 0);
		fllp10.width = (int)(SCREEN_WIDTH * 0.686);
		tv12.setLayoutParams(fllp10);
		tv12.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(SCREEN_WIDTH * FONT_RATE*0.95));

		Button btn1 = (Button) findViewById(R.id.i_btn_visit_friend);
		FrameLayout.LayoutParams fllp11 = (FrameLayout.LayoutParams) btn1.getLayoutParams();
		fllp11.width = (int)(SCREEN_WIDTH * 0.444);
		fllp11.height = (int)(SCREEN_WIDTH * 0.144);
		fllp11.setMargins((int)(SCREEN_WIDTH * 0.276), (int)(SCREEN_WIDTH * 1.01), 0, 0);
		btn1.setLayoutParams(fllp11);
		// The listener is attached only here, so the button works only after onAttachedToWindow()
		// has run.
		btn1.setOnClickListener(gotoRoomOnClickListener);
	}
	/**
	 * Writes the friend's values into the views laid out by fitDialogSize(); nothing happens when
	 * friendData is null.
	 */
	private void showDesc(){

		if (friendData != null){
			// A rank of 0 or below, or missing weekly points, is shown as unranked: "-" for the
			// rank and "0" for every count.
			if(friendData.rank > 0 && friendData.weeklyfriendpoint != null){
				((TextView) findViewById(R.id.i_txt_rank)).setText(friendData.rank+"");
				((TextView) findViewById(R.id.i_txt_mizuyari_num)).setText(friendData.weeklyfriendpoint.wp+"");
				((TextView) findViewById(R.id.i_txt_touch_num)).setText(friendData.weeklyfriendpoint.tp+"");
				((TextView) findViewById(R.id.i_txt_present_num)).setText(friendData.weeklyfriendpoint.pp+"");
				((TextView) findViewById(R.id.i_txt_bbs_num)).setText(friendData.weeklyfriendpoint.bp+"");
				((TextView) findViewById(R.id.i_txt_minimail_num)).setText(friendData.weeklyfriendpoint.mp+"");
				((TextView) findViewById(R.id.i_txt_comunication_num)).setText(getString(R.string.f_ranking_comunication_num, friendData.weeklyfriendpoint.pointSum));
			}else {
				((TextView) findViewById(R.id.i_txt_rank)).setText("-");
				((TextView) findViewById(R.id.i_txt_mizuyari_num)).setText("0");
				((TextView) findViewById(R.id.i_txt_touch_num)).setText("0");
				((TextView) findViewById(R.id.i_txt_present_num)).setText("0");
				((TextView) findViewById(R.id.i_txt_bbs_num)).setText("0");
				((TextView) findViewById(R.id.i_txt_minimail_num)).setText("0");
				((TextView) findViewById(R.id.i_txt_comunication_num)).setText(getString(R.string.f_ranking_comunication_num, 0));
			}
			((TextView) findViewById(R.id.i_txt_level)).setText("Lv. " +friendData.lv);
			((TextView) findViewById(R.id.i_txt_name)).setText(friendData.nickname+"");

			// The portrait is fetched through the inherited cacheManager from a URL built from
			// mid. Its layout params are set again with the same values as in fitDialogSize().
			PortraitView imgProfile = (PortraitView) findViewById(R.id.i_img_profile);
			cacheManager.getFromUrl(ProfileImgUtil.getUrl(this.friendData.mid), imgProfile.getPortraitImageView());
			RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) imgProfile.getLayoutParams();
			rllp.height = (int)(SCREEN_WIDTH * 0.133);
			rllp.width = (int)(SCREEN_WIDTH * 0.133);
			rllp.setMargins((int)(SCREEN_WIDTH * 0.098), 0, 0, 0);
			imgProfile.setLayoutParams(rllp);

			ImageView iv = (ImageView) findViewById(R.id.i_img_starsign);
			// The icon resource comes from starsignid; the size and margins match fitDialogSize().
			iv.setImageResource(StarsignIconUtil.getStarsignSIcon(this.friendData.starsignid));
			RelativeLayout.LayoutParams rllp1 = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			rllp1.width = (int)(SCREEN_WIDTH * 0.0694);
			rllp1.height = rllp1.width;
			rllp1.setMargins((int)(SCREEN_WIDTH * 0.250), (int)(SCREEN_WIDTH * 0.075), 0, 0);
			iv.setLayoutParams(rllp1);
		}
	}
	/**
	 * The width must be read here, before fitDialogSize() and showDesc(), because both size views
	 * from it.
	 */
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reads the width from the owner activity's display metrics, so an owner activity must be
		// set by this point.
		SCREEN_WIDTH = PC_Variables.getDisplayMetrics(getOwnerActivity()).screenWidth;
		fitDialogSize();
		showDesc();
	}

	/**
	 * Drops the portrait's bitmap before the superclass finalizer runs.
	 */
	@Override
	public void finalize() {
		((PortraitView) findViewById(R.id.i_img_profile)).setImageBitmap(null);
		super.finalize();
	}

}

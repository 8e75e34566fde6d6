/*
 * Shows the detail screen for one gift, either received or sent, picked by a boolean extra in the
 * launching intent that also carries the gift record. The received flag and item fields are only
 * assigned in getTitleBitmap, so every later method that reads them relies on that call having
 * come first. initList styles the screen for the chosen direction and then fetchPresentDetail
 * sends a detail request on a PresentThread, whose listener fills the views on the UI thread or
 * shows a failure dialog. Button presses hand a result code back to the caller and finish the
 * activity.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.present.PresentM;
import jp.elbeza.minime.service.present.PresentThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.TimeUtil;
import jp.elbeza.minime.view.ItemThumbView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class GiftBoxViewHandler extends AbstractBaseListUIHandler {

	/**
	 * True for a received gift. It picks the title, label and button art, the listtype sent to the
	 * server, the label size, and whether the send button stores the item in the director.
	 */
	private boolean received;

	/**
	 * Gift record taken from the intent. Its seq, kind, number, type, names and mid drive the
	 * request, the image path and the buttons.
	 */
	private PresentM.PresentItem item;

	/**
	 * Director system time multiplied by 1000, passed with create_time to TimeUtil.getDateStr to
	 * build the date text.
	 */
	private long now;

	private ImageCacheManager cacheManager;

	public static final String BUNDLE_KEY_RECEIVED = "received";

	public static final String BUNDLE_KEY_MODEL = "post_model";

	@Override
	public Bitmap getTitleBitmap() {

		// The launching intent must carry extras; getExtras() returning null would throw here.
		received = getActivity().getIntent().getExtras().getBoolean(BUNDLE_KEY_RECEIVED);
		item = (PresentM.PresentItem) getActivity().getIntent().getExtras().get(BUNDLE_KEY_MODEL);

		if (received) {
			return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_received);
		} else {
			return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_send);
		}
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBody(View list) {

		mBtnHeaderBack.setVisibility(View.VISIBLE);
		FrameLayout body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_gift_box_view, null);
		// Raw layout sizes are rescaled by mFactorSW before the body is handed to the base class.
		return fitBodyLayout(body);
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
		FrameLayout footer = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_gift_box_view, null);
		return fitFooterLayout(footer);

	}

	@Override
	public void initList(ListView list, Bundle savedInstanceState) {

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		// The cache manager is only set here and is used later to load the item image from local
		// storage.
		cacheManager = ImageCacheManager.getInstance(getActivity());

		setBackgroundColor(Color.parseColor("#DABFF9"));
		// The L suffix makes the multiplication long-valued, so a value like 2,000,000,000 times
		// 1000 does not overflow int.
		now = PocketColonyDirector.getInstance().getSystemTime() * 1000L;

		BitmapDrawable img;
		if (received) {
			((ImageView) findViewById(R.id.i_img_label)).setImageResource(R.drawable.lbl_gift_from);
			((Button) findViewById(R.id.i_btn_send_gift)).setBackgroundResource(R.drawable.btn_gift_detail_send);
			// The title bitmap is also shown inside the body's common title view, matching the one
			// returned by getTitleBitmap.
			img = (BitmapDrawable) getResources().getDrawable(R.drawable.bgi_title_received);
			((ImageView) findViewById(R.id.i_common_title)).setImageDrawable(img);
		} else {
			((ImageView) findViewById(R.id.i_img_label)).setImageResource(R.drawable.lbl_gift_to);
			((Button) findViewById(R.id.i_btn_send_gift)).setBackgroundResource(R.drawable.btn_gift_detail_resend);
			img = (BitmapDrawable) getResources().getDrawable(R.drawable.bgi_title_send);
			((ImageView) findViewById(R.id.i_common_title)).setImageDrawable(img);
		}

		// TextViewにスクロールバーを付ける。
		((TextView) findViewById(R.id.i_txt_message)).setMovementMethod(ScrollingMovementMethod.getInstance());

		// Runs last so the label, button art and scrolling are in place before the detail result
		// fills the views.
		fetchPresentDetail();
	}

	/**
	 * Registers the completion listener before starting the thread, then shows the loading
	 * indicator. Both the success and failure branches hide that indicator again.
	 */
	private void fetchPresentDetail() {

		PresentThread t = getThread();
		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The listener may be called off the main thread, and views can only be changed on
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (result.success) {
							PresentM.PresentDetail model = (PresentM.PresentDetail) result.getResultData();

							// Image file base name, e.g. itemno 12 and itemtype 3 give "12_3".
							String fname = item.itemno + "_" + item.itemtype;
							String path = null;
							int kindResId = 0;

							// Each kind code picks an icon and a folder policy. "F" uses the
							// recipe path, "I" shares the food icon, and any other code leaves
							// path null and kindResId 0. A null itemkind would throw.
							if (item.itemkind.equals("F")) {
								kindResId = R.drawable.ico_gift_type_food;
								path = PC_ItemFolderPolicy.objectImagePathWithNameRecipe(fname);
							} else if (item.itemkind.equals("I")) {
								kindResId = R.drawable.ico_gift_type_food;
								path = PC_ItemFolderPolicy.objectImagePathWithName(fname);
							} else if (item.itemkind.equals("R")) {
								kindResId = R.drawable.ico_gift_type_interior;
								path = PC_ItemFolderPolicy.objectImagePathWithName(fname);
							} else if (item.itemkind.equals("U")) {
								kindResId = R.drawable.ico_gift_type_fashion;
								path = PC_ItemFolderPolicy.itemImagePathWithName(fname);
							} else if (item.itemkind.equals("P")) {
								kindResId = R.drawable.ico_gift_type_planet;
								path = PC_ItemFolderPolicy.planetImagePathWithName(fname);
							} else if (item.itemkind.equals("FP")) {
								kindResId = R.drawable.ico_gift_type_face;
								path = PC_ItemFolderPolicy.itemFacePartPathWithName(fname);
							}

							ItemThumbView i_img_item_pic = ((ItemThumbView) findViewById(R.id.i_img_item_pic));
							// Without a known path the thumbnail falls back to
							// setResourcePortrait(0) instead of a cache lookup.
							if (path != null) {
								cacheManager.findFromLocal(path, i_img_item_pic.getThumbImageView(), true, true, 0, 0);
							} else {
								i_img_item_pic.setResourcePortrait(0);
							}

							// The new badge appears only on received gifts the user has not yet
							// checked.
							if (received && !item.checked) {
								((ImageView) findViewById(R.id.i_img_item_new)).setVisibility(View.VISIBLE);
							}
							// Kinds outside the mapping keep whatever type icon the layout already
							// has.
							if (kindResId != 0) {
								((ImageView) findViewById(R.id.i_img_item_type)).setImageResource(kindResId);
							}
							((TextView) findViewById(R.id.i_txt_item_name)).setText(item.itemname);
							((TextView) findViewById(R.id.i_txt_date)).setText(TimeUtil.getDateStr(now, item.create_time));
							((TextView) findViewById(R.id.i_txt_from)).setText(item.nickname);

							// 星座アイコンは連番のリソースIDから選ぶ
							Drawable icon = getResources().getDrawable(R.drawable.ico_const_small_00 + model.data.starsignid);
							// Scales the 52-pixel design size by screen width over 640. For
							// example, a 1080 px wide screen gives a rate of 1.6875 and a 87 px
							// icon. The explicit bounds are needed because setCompoundDrawables
							// draws with the bounds already set.
							final double x_rate = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0f;
							icon.setBounds(0, 0, (int) (52.0 * x_rate), (int) (52.0 * x_rate));

							((TextView) findViewById(R.id.i_txt_from)).setCompoundDrawables(icon, null, null, null);
							((TextView) findViewById(R.id.i_txt_message)).setText(model.data.message);

							// mid が 0 の場合、ボタンを無効化して半透明にする
							if (item.mid == 0) {
								// Alpha 200 out of 255 dims both backgrounds while they stay
								// visible.
								findViewById(R.id.i_btn_visit).setEnabled(false);
								findViewById(R.id.i_btn_visit).getBackground().setAlpha(200);
								findViewById(R.id.i_btn_send_gift).setEnabled(false);
								findViewById(R.id.i_btn_send_gift).getBackground().setAlpha(200);
							}

							// The loading indicator is hidden only after every field has been
							// filled.
							showLoading(false, "");

						} else {
							showLoading(false, "");
							// Failure shows a notification dialog built from the load-fail title
							// and message strings.
							Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail),
									getString(R.string.m_load_item_fail));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					}
				});
			}
		});
		t.start();
		showLoading(true, getString(R.string.m_checking_present_item));

	}

	/**
	 * Builds the detail request for this gift's seq, with listtype "R" for received and "S" for
	 * sent. Its caller adds the listener and starts it.
	 */
	public PresentThread getThread() {

		PresentThread t = new PresentThread("/rpc/present/detail");
		t.addParam("seq", item.seq);

		if (received) {
			t.addParam("listtype", "R");
		} else {
			t.addParam("listtype", "S");
		}
		return t;
	}

	@Override
	public void finalizeScreen() {

	}

	@Override
	public boolean handleButtons(View btn) {
		// Visit and send set a result code for the caller and fall through to the closing
		// transition and finish, returning false. Ids that are not handled return true and leave
		// the screen open.
		boolean ret = true;

		if (btn.getId() == R.id.i_btn_visit) {

			showLoading(true, "");
			Intent data = new Intent();
			// The same mid is passed under both the user id and the colonian id keys.
			data.putExtra("ba_userid", item.mid);
			data.putExtra("ba_colonianid", item.mid);
			setResult(Activity.RESULT_FIRST_USER + 2, data);

		} else if (btn.getId() == R.id.i_btn_send_gift) {

			// A received gift is stored in the director as the present to answer. For a sent gift
			// that value is set to null.
			setResult(Activity.RESULT_FIRST_USER + 4);

			if (received) {
				PocketColonyDirector.getInstance().setPresentBackInfo(item);
			} else {
				PocketColonyDirector.getInstance().setPresentBackInfo(null);
			}

		} else if (btn.getId() == R.id.i_btn_back_header) {
			onBackPressed();
		} else {
			// An unhandled view returns true at once and skips the closing animation and finish.
			return ret;
		}

		// Slides back left-to-right, the reverse of the right-to-left entry set in initList.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		finish();
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... param) {
	}

	@Override
	public boolean onBackPressed() {
		// Finishes and plays the same reverse slide used when a button closes the screen, then
		// reports the back press as handled.
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	/**
	 * Every size, margin and text size is a design value in pixels multiplied by mFactorSW.
	 * NONE_PARAM leaves that dimension as the layout sets it.
	 */
	private View fitBodyLayout(View view) {
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist), (int) (15.0 * mFactorSW), 0,
				(int) (15.0 * mFactorSW), 0);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_lt), (int) (22.0 * mFactorSW),
				(int) (22.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mt),
				LayoutUtil.NONE_PARAM, (int) (22.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_rt), (int) (22.0 * mFactorSW),
				(int) (22.0 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml), (int) (22.0 * mFactorSW),
				LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr), (int) (22.0 * mFactorSW),
				LayoutUtil.NONE_PARAM);

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_item_type), (int) (35.0 * mFactorSW),
				(int) (49.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_item_new), (int) (70.0 * mFactorSW),
				(int) (70.0 * mFactorSW));

		((TextView) view.findViewById(R.id.i_txt_from)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * mFactorSW));
		((TextView) view.findViewById(R.id.i_txt_item_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28.0 * mFactorSW));
		((TextView) view.findViewById(R.id.i_txt_date)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * mFactorSW));
		((TextView) view.findViewById(R.id.i_txt_message)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * mFactorSW));


		// The received and sent label images differ in size, so each gets its own scaled box.
		if (received) {
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_img_label), (int) (96.0 * mFactorSW),
					(int) (32.0 * mFactorSW));
		} else {
			LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_img_label), (int) (56.0 * mFactorSW),
					(int) (28.0 * mFactorSW));
		}
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_img_content_top),
				LayoutUtil.NONE_PARAM, (int) (40.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_img_content_bottom),
				LayoutUtil.NONE_PARAM, (int) (24.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_item_type), (int) (44.0 * mFactorSW),
				(int) (46.0 * mFactorSW));


		return view;
	}

	/**
	 * Sizes the footer frame and its two buttons with matching scaled values, mirrored with a
	 * 10-unit margin on opposite sides, plus the footer border pieces.
	 */
	private View fitFooterLayout(View view) {
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_bottom),
				(int) (15.0 * mFactorSW), LayoutUtil.NONE_PARAM, (int) (15.0 * mFactorSW),
				(int) (15.0 * mFactorSW), LayoutUtil.NONE_PARAM, (int) (158.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mid_btm),
				LayoutUtil.NONE_PARAM, (int) (115.0 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_visit), (int) (10.0 * mFactorSW),
				LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
				(int) (7.0 * mFactorSW), (int) (268.0 * mFactorSW), (int) (92.0 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_btn_send_gift),
				LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
				(int) (10.0 * mFactorSW), (int) (7.0 * mFactorSW), (int) (268.0 * mFactorSW), (int) (92.0 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_ml_btm), (int) (22.0 * mFactorSW),
				LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mr_btm), (int) (22.0 * mFactorSW),
				LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_lb), (int) (22.0 * mFactorSW),
				(int) (46.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_mb),
				LayoutUtil.NONE_PARAM, (int) (46.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.bg_popuplist_rb), (int) (22.0 * mFactorSW),
				(int) (46.0 * mFactorSW));

		return view;
	}

}

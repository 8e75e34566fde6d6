/*
 * Builds the settings menu as a list whose rows come from one of two string arrays, and turns taps
 * on those rows into screen launches, results for the caller, or logout. initList chooses the
 * array from Variables.PHASE and installs SettingItemAdapter, which reads the shared arrlist field
 * to draw each row. onItemClick then maps the tapped row's position straight onto the CS_
 * constants, so the order of entries in the array resources has to match those values. getBottom
 * shows the app version, with extra build details when the phase is not "R". Back always finishes
 * the activity.
 */
package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.CoverActivity;
import jp.elbeza.minime.activity.InquiryActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.ServiceLocator;
import jp.elbeza.minime.common.Variables;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.receiver.AppClosingBroadcastReceiver;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class SettingListHandler extends AbstractBaseListUIHandler {

	public static final String ACCOUNT_DATA = "ACCOUNT_DATA";
	public static final String INIT_CONFIG_SCREEN = "init";

	/**
	 * Each CS_ value is a row position in the active string array, not an id; onItemClick switches
	 * on the raw position, so inserting a row in the resources shifts every later action.
	 * Positions with no constant here fall to the default branch and do nothing.
	 */
	public static final int CS_ACCOUNT = 0;
	public static final int CS_EVENTCODE = 1;
	public static final int CS_EDIT_PROFILE = 3;
	public static final int CS_EDIT_WELCOME_MSG = 4;
	public static final int CS_DONA = 5;
	public static final int CS_BLOCK_LIST = 6;
	public static final int CS_FB_OPTION = 7;
	public static final int CS_EDIT_SOUND = 9;
	public static final int CS_EDIT_NOTIFICATION = 10;
	public static final int CS_TIP = 12;
	public static final int CS_INTRO = 13;
	public static final int CS_FAQ = 14;
	public static final int CS_INQUIRY = 15;
	public static final int CS_DROP_OUT = 17;
	public static final int CS_LOGOUT = 19;
	public static final int CS_NONE = -1;

	public static final double FONT_RATE = 0.039;

	/**
	 * Row labels shared with the adapter; it is null until initList runs, and while it is null the
	 * adapter reports zero rows. An empty string marks a grey spacer row rather than an item.
	 */
	private String[] arrlist = null;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_setting);
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBody(View list) {
		FrameLayout.LayoutParams listFllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The 38-unit top margin, scaled by mFactorSW, leaves a gap above the list inside the
		// wrapping FrameLayout.
		listFllp.setMargins(0, (int) (38 * mFactorSW), 0, 0);
		FrameLayout content = new FrameLayout(getActivity());
		content.addView(list, listFllp);
		return content;
	}

	@Override
	public View getBottom() {
		FrameLayout fl = new FrameLayout(getActivity());
		FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fllp.setMargins(0, (int) (10 * mFactorSW), 0, (int) (20 * mFactorSW));

		TextView tv = new TextView(getActivity());
		FrameLayout.LayoutParams fllp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * mFactorSW));
		fllp1.gravity = Gravity.CENTER;
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * mFactorSW));
		fl.addView(tv, fllp1);

		CommonServiceLocator comm = CommonServiceLocator.getInstance();
		// Formats the installed version through a string resource; for any phase other than "R"
		// the git number and last-update strings are appended, otherwise only the version is
		// shown.
		String versionName = getString(R.string.f_setting_versionname, comm.getAppInfo().versionName);

		if (!Variables.PHASE.equals("R")) {
			tv.setText(versionName + getString(R.string.f_setting_gitno, getString(R.string.GIT_NO), getString(R.string.GIT_LASTUPDATE)));
		} else {
			tv.setText(versionName);
		}
		return fl;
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

		// Opaque light grey (alpha 0xff); the adapter uses the same colour for spacer and hidden
		// rows, so they blend into this background.
		setBackgroundColor(0xfff2f2f2);

		CommonServiceLocator comm = CommonServiceLocator.getInstance();

		String versionName = getString(R.string.f_setting_versionname, comm.getAppInfo().versionName);

		// Any phase other than exactly "R" gets a_setting_a; both arrays need the row order the
		// CS_ constants expect.
		if (!Variables.PHASE.equals("R")) {
			arrlist = getResources().getStringArray(R.array.a_setting_a);
		} else {
			arrlist = getResources().getStringArray(R.array.a_setting_r);
		}
		setNewListData(new SettingItemAdapter());
		// Logs the startup menu flag that getView also reads to decide whether the event-code row
		// is hidden.
		DebugManager.printLog("debug03", " event code: " + PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.eventcode);

	}

	@Override
	public void finalizeScreen() {
	}

	@Override
	public boolean handleButtons(View button) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position is the row index in arrlist, compared with the CS_ constants; most cases open
		// CommonListActivity with a ListId under "comlistid", and some also pass TYPE_NONE_LIST
		// under "comlisttype".
		switch (position) {
			case CS_ACCOUNT:
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_FB_ACCOUNT);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_EDIT_PROFILE:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_EDIT_PROFILE);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_EDIT_WELCOME_MSG:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_WELCOME_MSG);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_FB_OPTION:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_FB_OPTION);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_EDIT_SOUND:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_EDIT_SOUND);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_EDIT_NOTIFICATION:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_EDIT_PUSH);
				startActivity(intent);
				break;
			case CS_BLOCK_LIST:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.BLOCK_LIST);
				startActivity(intent);
				break;
			case CS_EVENTCODE:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_EVENT_CODE);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_DONA:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_DONAHISTORY_LIST);
				startActivity(intent);
				break;
			case CS_FAQ:
				intent = new Intent(getBaseContext(), InquiryActivity.class);
				intent.putExtra("faq", true);
				startActivity(intent);
				break;
			case CS_DROP_OUT:
				intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_DROP);
				intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
				startActivity(intent);
				break;
			case CS_LOGOUT:
				// The stored id source picks the logout path; a missing preference yields the ""
				// default, which matches none of the five codes and so opens the SETTING_ACCOUNT
				// list instead of logging out.
				String id_resource = ResourcesUtil.loadStringPreference("pk_id_source", "");

				if ("PC".equals(id_resource) || "FB".equals(id_resource) || "TW".equals(id_resource) || "MX".equals(id_resource) || "GL".equals(id_resource)) {
					// After logging out, the cover screen is started with ba_act_close false, this
					// screen is finished, and the app-closing intent is broadcast locally to its
					// registered receivers.
					ServiceLocator.getInstance().doLogout();

					Intent coverIntent = new Intent(getActivity(), CoverActivity.class);
					coverIntent.putExtra("ba_act_close", false);
					startActivity(coverIntent);

					finish();
					LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
					localBroadcastManager.sendBroadcast(AppClosingBroadcastReceiver.createAppClosingSenderIntent());

				} else {
					intent = new Intent(getBaseContext(), CommonListActivity.class);
					intent.putExtra("comlistid", ListId.SETTING_ACCOUNT);
					intent.putExtra("comlisttype", ListType.TYPE_NONE_LIST);
					startActivity(intent);
				}

				break;
			case CS_TIP:
			case CS_INTRO:
				// Report the chosen item to the caller and close the settings
				if (position == CS_TIP) {
					// Result codes 14 and 15 tell the caller which row was chosen; onBackPressed
					// then finishes this screen so the caller receives it.
					setResult(14);
				} else if (position == CS_INTRO) {
					setResult(15);
				}
				DebugManager.printLog("debug03", "tip clicked ");
				onBackPressed();
				break;
			case CS_INQUIRY:
				// Starts a profile refresh with no listener, then opens dialog DID_MAIL_INFO. The same id
				// is passed in the args under "userdata".
				PocketColonyDirector.getInstance().fetchMyUserProfileData(null);
				Bundle args = new Bundle();
				args.putInt("userdata", AbstractCommonDialog.DID_MAIL_INFO);
				showDialog(AbstractCommonDialog.DID_MAIL_INFO, args);
				break;
			// Unlisted positions return here, which skips the selection reset below.
			default:
				return;
		}
		// Clears the selected state left by the tap once a handled row has been acted on.
		getListView().setSelected(false);

	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.printLog("debug03", " setting list onResume(");
		// Keeps the soft keyboard hidden each time the settings list comes back to the foreground.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
	}

	@Override
	public boolean onBackPressed() {
		finish();
		return true;
	}

	/**
	 * Draws each arrlist entry as a settings row; rows are recycled, so every branch of getView
	 * sets visibility, height and background itself rather than relying on the inflated defaults.
	 */
	public class SettingItemAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SettingItemAdapter() {
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return (arrlist == null) ? 0 : arrlist.length;
		}

		@Override
		public Object getItem(int position) {
			return (arrlist == null) ? null : arrlist[position];
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position, matching the position-based dispatch in
			// onItemClick.
			return (arrlist == null) ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final String item = (String) getItem(position);

			// A recycled view keeps whatever state a previous row left on it, which is why each
			// branch below sets everything it depends on.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.itm_setting_main, parent, false);
			}

			// Hide the Facebook option row when no Facebook account is linked
			if (position == CS_FB_OPTION
					&& (!ResourcesUtil.isContainPreference("fb_id")
					|| ResourcesUtil.loadStringPreference("fb_id").equals("-1"))) {

				// Hiding collapses the row to height 0 (0.0 × mFactorSW) with content and divider
				// gone, instead of dropping it, because the adapter still counts the row and
				// positions must stay aligned with the CS_ constants.
				convertView.findViewById(R.id.i_lay).setVisibility(View.GONE);
				convertView.findViewById(R.id.icn_line_setting).setVisibility(View.GONE);
				ViewGroup.LayoutParams lp = convertView.getLayoutParams();
				convertView.setBackgroundColor(0xFFf2f2f2);
				lp.height = (int) (0.0 * mFactorSW);
				convertView.setLayoutParams(lp);
			} else if (position == CS_EVENTCODE && !PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.eventcode) {
				convertView.findViewById(R.id.i_lay).setVisibility(View.GONE);
				convertView.findViewById(R.id.icn_line_setting).setVisibility(View.GONE);
				ViewGroup.LayoutParams lp = convertView.getLayoutParams();
				convertView.setBackgroundColor(0xFFf2f2f2);
				lp.height = (int) (0.0 * mFactorSW);
				convertView.setLayoutParams(lp);
			} else {
				// Visible rows restore both views, undoing a collapse left on this view if it was
				// recycled from a hidden row.
				convertView.findViewById(R.id.i_lay).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.icn_line_setting).setVisibility(View.VISIBLE);

				View line = convertView.findViewById(R.id.icn_line_setting);
				FrameLayout.LayoutParams line_fllp = (FrameLayout.LayoutParams) line.getLayoutParams();

				// An empty label is drawn as a 70-unit grey spacer with a full-width divider and
				// no arrow.
				if (item.equals("")) {
					line_fllp.setMargins(0, 0, 0, 0);
					line.setLayoutParams(line_fllp);
					ViewGroup.LayoutParams lp = convertView.getLayoutParams();
					convertView.setBackgroundColor(0xFFf2f2f2);
					lp.height = (int) (70 * mFactorSW);
					convertView.setLayoutParams(lp);
					((ImageView) convertView.findViewById(R.id.btn_yazirushi_setting)).setVisibility(View.GONE);
				} else {
					// The divider is indented 33 units only when the row above is a non-empty
					// item; for example at position 0 upper_pos is -1, and right after a spacer
					// the previous label is "", so both of those rows get a flush divider.
					int upper_pos = position - 1;
					boolean bl_margin = false;
					if (upper_pos >= 0) {
						if (!((String) getItem(upper_pos)).equals("")) {
							bl_margin = true;
						}
					}

					if (bl_margin) {
						line_fllp.setMargins((int) (33 * mFactorSW),0,0,0);
						line.setLayoutParams(line_fllp);

					} else {
						line_fllp.setMargins(0, 0, 0, 0);
						line.setLayoutParams(line_fllp);
					}
					ViewGroup.LayoutParams lp = convertView.getLayoutParams();
					// Item rows are white and 86 units tall, with a 16×25 arrow kept 30 units from
					// the right edge.
					convertView.setBackgroundColor(0xFFffffff);
					lp.height = (int) (86 * mFactorSW);
					convertView.setLayoutParams(lp);

					ImageView iv = (ImageView) convertView.findViewById(R.id.btn_yazirushi_setting);
					iv.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
					fllp.width = (int) (16 * mFactorSW);
					fllp.height = (int) (25 * mFactorSW);
					fllp.setMargins(0, 0, (int) (30 * mFactorSW), 0);
					iv.setLayoutParams(fllp);

				}

				TextView set_title = (TextView) convertView.findViewById(R.id.title_setting);
				set_title.setText(item);
				DebugManager.printLog("debug", "set list title: " + item);
				LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) set_title.getLayoutParams();
				// The title margins and the 25-unit text size are set on every bind, scaled by
				// mFactorSW like every size in this adapter.
				lllp.setMargins((int) (33 * mFactorSW), (int) (28 * mFactorSW), 0, 0);
				set_title.setLayoutParams(lllp);
				set_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * mFactorSW));
			}

			return convertView;
		}

	}
}

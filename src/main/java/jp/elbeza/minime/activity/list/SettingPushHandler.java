/*
 * Builds a push-notification settings screen: a list of checkbox rows backed by a settings model
 * fetched from the server, plus a footer row that opens a mute-time screen. initList sizes the
 * footer, loads row titles, adds the footer row and then starts the fetch, whose callback stores
 * the model and attaches the adapter. Each checkbox click writes one flag into the shared model,
 * sends the whole flag set to the server, and on failure flips that flag and checkbox back. Two of
 * the flags are also mirrored into local boolean preferences so they can be read without the
 * model.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.setting.SettingM;
import jp.elbeza.minime.service.setting.SettingThread;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class SettingPushHandler extends AbstractBaseListUIHandler {

	/**
	 * Row titles; the array length sets the row count, and getView maps positions 0 to 11 to
	 * specific flags, so the array order must match that mapping.
	 */
	private String arrlist[];

	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	private FrameLayout footer;
	private LinearLayout ll;

	private ListView lvlist;

	/**
	 * Shared by the fetch callback, every row's click listener and the mute screen result; null
	 * until a fetch succeeds, and listeners read this field at click time, so a replaced model is
	 * picked up by existing rows.
	 */
	private SettingM.PushNoticeResultData model;

	@Override
	public View getTop() {
		return null;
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
		// initList later sets this frame's height, so getFooter has to have run before initList.
		footer = new FrameLayout(getActivity());
		return footer;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_push);
	}

	@Override
	public View getBody(View list) {
		setBackgroundColor(0xFFF2F2F2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);
		// Enter animation; onBackPressed plays the mirrored slide on exit.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

		FrameLayout.LayoutParams listFllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		listFllp.setMargins(0, 0, 0, 0);
		FrameLayout content = new FrameLayout(getActivity());
		content.addView(list, listFllp);
		return content;
	}

	@Override
	public void initList(ListView list, Bundle extra) {

		// Sizes are scaled by mFactorSW; with mFactorSW at 1.5 this footer is 20 × 1.5 = 30 px
		// tall.
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, footer, (int) (mFactorSW * 20.0));

		// リストの配列
		arrlist = getResources().getStringArray(R.array.a_setting_push);

		lvlist = list;

		// フッターのView
		View footerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.itm_setting_push_footer, null);
		footerView = this.fitListFooterdLayout(footerView);
		footerView.findViewById(R.id.i_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mute screen saves the whole model, push types included, so it needs the read one.
				if (model == null)
					return;
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", ListId.SETTING_PUSH_MUTE);
				intent.putExtra("ba_result", true);
				intent.putExtra("pushdata", model);
				// REQ_CODE_PUSH_MUTE_TIME has to match the request code checked in onActivityResult.
				// The mute screen receives the current model under "pushdata" and hands back an
				// edited copy under the same key.
				startActivityForResult(intent, PC_Variables.REQ_CODE_PUSH_MUTE_TIME);
			}
		});
		// The footer is added here, before the fetch callback calls setAdapter; older Android
		// versions only accept list footers added before the adapter is set.
		lvlist.addFooterView(footerView);

		// Started last because its callback uses lvlist, which must already be assigned.
		_fetchPushInformation();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful mute-screen result replaces the model; a cancelled screen leaves the
		// current model in place.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PC_Variables.REQ_CODE_PUSH_MUTE_TIME && data != null) {
				// ミュート設定
				model = (SettingM.PushNoticeResultData) data.getSerializableExtra("pushdata");
			}
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

	private void _fetchPushInformation() {
		// The request completes off the UI thread, so the listener posts its work through
		// runOnUiThread before touching views.
		SettingThread.pushNotice(new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result.success) {
							model = (SettingM.PushNoticeResultData) result.getResultData();
							// The adapter is attached only after a successful fetch, once model
							// has been assigned from the result.
							lvlist.setAdapter(new SettingPushListAdapter(getActivity()));

							if (model != null) {

								if (model.data != null) {

									// Keeps the local colonian-info preference equal to the
									// server's p07 on every successful fetch.
									if (model.data.p07) {
										ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", true);
									} else {
										ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", false);
									}
								}
							}
						} else {
							// On failure the list gets no adapter, so only the footer row is
							// shown, and the dialog shows the message built from the result.
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
						// Runs on both branches so the loading indicator shown in
						// _fetchPushInformation is always cleared.
						showLoading(false, "");
					}
				});
			}
		});
		// Shown after the request is started; the callback above hides it.
		showLoading(true, "");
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

	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionid, Object... extra) {
	}

	@Override
	public boolean onBackPressed() {
		finish();
		// Reverses the slide used when the screen opened.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	// プッシュ設定のリストAdapter
	public class SettingPushListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public SettingPushListAdapter(Activity context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() { return arrlist.length; }

		@Override
		public String getItem(int position) { return arrlist[position]; }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView =  inflater.inflate(R.layout.itm_setting_push ,parent, false);
			}

			// Row height is 86 scaled units; with mFactorSW at 1.5 this is 129 px.
			LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.fr_setting_push), (int) (mFactorSW * 86.0));
			// Rows after the first indent their separator line by 30 scaled units; the first row
			// keeps a full-width line.
			if (position > 0) {
				LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, convertView.findViewById(R.id.icn_line_push), (int) (mFactorSW * 30.0), LayoutUtil.NONE_PARAM);
			}

			TextView tv = (TextView)convertView.findViewById(R.id.i_title_push);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 25.0));
			tv.setPadding((int)(mFactorSW * 33.0), 0, 0, 0);
			((TextView)convertView.findViewById(R.id.i_title_push)).setText(getItem(position));

			final CheckBox cbnoti = (CheckBox)convertView.findViewById(R.id.i_chk_push);
			// Hidden on every bind because a recycled view may still show it from the last row;
			// only position 11 turns it back on.
			convertView.findViewById(R.id.icn_line_push_bottom).setVisibility(View.GONE);

			// Positions 0 to 4 map to p01 to p05, 5 to p07, 6 to p08 and 7 to 11 to p10 to p14; no
			// row reads p06 or p09.
			switch (position) {
			case 0:
				if (model.data.p01) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 1:
				if (model.data.p02) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 2:
				if (model.data.p03) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 3:
				if (model.data.p04) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 4:
				if (model.data.p05) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 5:
				if (model.data.p07) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 6:
				if (model.data.p08) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 7:
				if (model.data.p10) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 8:
				if (model.data.p11) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 9:
				if (model.data.p12) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 10:
				if (model.data.p13) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				break;
			case 11:
				if (model.data.p14) {
					cbnoti.setChecked(true);
				} else {
					cbnoti.setChecked(false);
				}
				convertView.findViewById(R.id.icn_line_push_bottom).setVisibility(View.VISIBLE);
				break;
			}

			// Set on every bind so a recycled checkbox gets a listener for its current position;
			// by the time onClick runs, the click has already toggled the checkbox, so isChecked
			// is the new value.
			cbnoti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 設定値格納
					switch (position) {
					case 0:
						model.data.p01 = cbnoti.isChecked() ? true : false;
						break;
					case 1:
						model.data.p02 = cbnoti.isChecked() ? true : false;
						break;
					case 2:
						model.data.p03 = cbnoti.isChecked() ? true : false;
						break;
					case 3:
						model.data.p04 = cbnoti.isChecked() ? true : false;
						break;
					case 4:
						model.data.p05 = cbnoti.isChecked() ? true : false;
						break;
					case 5:
						// p07 is also written to the colonian-info preference so the local flag
						// follows the user's choice at once.
						model.data.p07 = cbnoti.isChecked();

						if (model.data.p07) {
							ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", true);
						} else {
							ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", false);
						}
						break;
					case 6:
						model.data.p08 = cbnoti.isChecked() ? true : false;
						break;
					case 7:
						model.data.p10 = cbnoti.isChecked() ? true : false;
						break;
					case 8:
						model.data.p11 = cbnoti.isChecked() ? true : false;
						break;
					case 9:
						model.data.p12 = cbnoti.isChecked() ? true : false;
						break;
					case 10:
						// p13 is mirrored into the galaxy-tree preference in the same way.
						model.data.p13 = cbnoti.isChecked();

						if (model.data.p13) {
							ResourcesUtil.saveBoolPreference("pk_notification_galaxy_tree_flag", true);
						} else {
							ResourcesUtil.saveBoolPreference("pk_notification_galaxy_tree_flag", false);
						}
						break;
					case 11:
						model.data.p14 = cbnoti.isChecked() ? true : false;
						break;
					}
					// プッシュ通知設定を送信
					SettingThread.updatePushNotice(model.data, new PocketColonyCompleteListener() {

						@Override
						public void onCompleteAction(final JsonResultModel result) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 送信失敗時はチェックを元に戻す
									if (!result.success) {
										switch (position) {
										case 0:
											// Rollback negates the flag because the click changed
											// only this one; for example, checking row 3 sets p04
											// true, a failed send sets it back to false and
											// unchecks the box.
											model.data.p01 = !model.data.p01;
											cbnoti.setChecked(model.data.p01);
											break;
										case 1:
											model.data.p02 = !model.data.p02;
											cbnoti.setChecked(model.data.p02);
											break;
										case 2:
											model.data.p03 = !model.data.p03;
											cbnoti.setChecked(model.data.p03);
											break;
										case 3:
											model.data.p04 = !model.data.p04;
											cbnoti.setChecked(model.data.p04);
											break;
										case 4:
											model.data.p05 = !model.data.p05;
											cbnoti.setChecked(model.data.p05);
											break;
										case 5:
											model.data.p07 = !model.data.p07;
											cbnoti.setChecked(model.data.p07);
											// The mirrored preference is restored together with
											// the flag so both stay equal.
											ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", model.data.p07);
											break;
										case 6:
											model.data.p08 = !model.data.p08;
											cbnoti.setChecked(model.data.p08);
											break;
										case 7:
											model.data.p10 = !model.data.p10;
											cbnoti.setChecked(model.data.p10);
											break;
										case 8:
											model.data.p11 = !model.data.p11;
											cbnoti.setChecked(model.data.p11);
											break;
										case 9:
											model.data.p12 = !model.data.p12;
											cbnoti.setChecked(model.data.p12);
											break;
										case 10:
											model.data.p13 = !model.data.p13;
											cbnoti.setChecked(model.data.p13);
											ResourcesUtil.saveBoolPreference("pk_notification_galaxy_tree_flag", model.data.p13);
											break;
										case 11:
											model.data.p14 = !model.data.p14;
											cbnoti.setChecked(model.data.p14);
											break;
										}
									}
									// Cleared whether the send succeeded or not, ending the
									// loading state shown right after the request was started.
									showLoading(false, "");
								}
							});
						}
					});
					showLoading(true, "");
				}
			});
			return convertView;
		}
	}

	// フッターのレイアウト調整
	View fitListFooterdLayout(View footerView) {
		// Blank spacer above the footer row, 70 scaled units tall.
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, footerView.findViewById(R.id.icn_line_blank), (int) (mFactorSW * 70.0));
		
		ll = (LinearLayout) footerView.findViewById(R.id.i_lay);
		lllp = (android.widget.LinearLayout.LayoutParams) ll.getLayoutParams();
		// Same 86-unit height as the list rows, so the footer row lines up with them.
		lllp.height = (int) (mFactorSW * 86.0);
		ll.setBackgroundColor(Color.WHITE);
		ll.setLayoutParams(lllp);

		ImageView iv = (ImageView) footerView.findViewById(R.id.btn_yazirushi_setting);
		iv.setVisibility(View.VISIBLE);
		// Arrow icon 16 × 25 scaled units with a 30-unit right margin; with mFactorSW at 2 it is
		// 32 × 50 px, 60 px from the right edge.
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (mFactorSW * 16.0);
		fllp.height = (int) (mFactorSW * 25.0);
		fllp.setMargins(0, 0, (int) (mFactorSW * 30.0), 0);
		iv.setLayoutParams(fllp);

		TextView set_title = ((TextView) footerView.findViewById(R.id.title_setting));
		set_title.setText(R.string.l_rest_mode);
		// This local lllp shadows the field of the same name; only the field holds the row's
		// layout params after this method.
		LinearLayout.LayoutParams lllp = (android.widget.LinearLayout.LayoutParams) set_title.getLayoutParams();
		lllp.setMargins((int) (mFactorSW * 33.0), (int) (mFactorSW * 28.0), 0, 0);
		set_title.setLayoutParams(lllp);

		set_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 25.0));
		return footerView;
	}
}

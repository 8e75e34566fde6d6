/*
 * Lists the device's contacts that have email addresses, lets the user tick some, and hands the
 * ticked addresses to a mail app as an invitation. initList reads the guide text and invitation
 * code from the extras, loads the Email content provider rows sorted by name into contactlist, and
 * installs ContactAdapter. Each row's checkbox writes into its Contact's checked flag. The
 * footer's center button gathers the checked addresses, fills the placeholders in the title and
 * body, and starts an ACTION_SEND intent. Sizes are fractions of the screen width from
 * PC_Variables.
 */
package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.event.EventM;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.minime.view.CommonListBottomCenterButtonView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class ContactMailHandler extends AbstractBaseListUIHandler {
	private EventM.InvitaionGuideTextResultData emodel;
	private EventM.InvitaionMyCodeResultData mInvitaionMyCodeResultData;
	/**
	 * Equal to 1/640: x_px * FONT_RATE * 24 gives 24 px on a 640-wide screen and 40 px (40.5
	 * truncated) on a 1080-wide one.
	 */
	public static final double FONT_RATE = 0.0015625;
	/**
	 * Shared by ContactAdapter, which reads and ticks rows, and handleButtons, which collects the
	 * ticked ones.
	 */
	private List<Contact> contactlist;

	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBody(View list) {

		CommonListBodyView body = new CommonListBodyView(getActivity(), ListId.EMAIL_LIST, mRmpManager);
		body.setBgBottomVisibility(View.GONE);

		body.setBackgroundColor(Color.parseColor("#E1CCFF"));
		body.addView(list);

		// At 720 px width the side margins are 42 px (0.0588 * 720 = 42.3) and the top margin 29
		// px.
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)list.getLayoutParams();
		fllp.setMargins((int)(x_px*0.0588), (int)(x_px*0.041), (int)(x_px*0.0588), 0);
		fllp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		list.setLayoutParams(fllp);
		
		((ListView) list).setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		((ListView)list).setDividerHeight((x_px*2) / 640);
		
		return body;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getHeader() {
		View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_contact, null);
		return fitLayoutHeader(v);
	}

	@Override
	public View getFooter() {
		CommonListBottomCenterButtonView bottom = new CommonListBottomCenterButtonView(getActivity(), ListId.EMAIL_LIST);
		bottom.setCenterButtonById(R.drawable.btn_friendinvite_x);
		bottom.setBackgroundColor(Color.parseColor("#E1CCFF"));
		return bottom;
	}

	@Override
	public void initList(ListView list, Bundle extras) {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setBackgroundColor(0xfff7f3f0);

		// Both extras are read only in handleButtons, which dereferences them without null checks.
		emodel = (EventM.InvitaionGuideTextResultData) extras.getSerializable("invate_data");
		mInvitaionMyCodeResultData = (EventM.InvitaionMyCodeResultData) extras
				.getSerializable("mycode_data");

		contactlist = new ArrayList<Contact>();
		Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

		// Only column 1 (name) and column 2 (address) are read below; the contact id in column 0
		// is not.
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
				ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Email.DATA1, };

		// Ascending order by name using the locale's collation.
		String sortOrder = ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC";

		// managedQuery ties the cursor's lifetime to the activity, so it is not closed here.
		@SuppressWarnings("deprecation")
		Cursor contactCursor = getActivity().managedQuery(uri, projection, null,
				(String[]) null, sortOrder);
		// An empty cursor leaves the list empty; each row is one email row, so a contact with two
		// addresses appears twice.
		if (contactCursor.moveToFirst()) {
			do {
				Contact contact = new Contact();
				contact.name = contactCursor.getString(1);
				contact.email = contactCursor.getString(2);

				contactlist.add(contact);
			} while (contactCursor.moveToNext());
		}
		setNewListData(new ContactAdapter());

	}

	@Override
	public void finalizeScreen() {
	}
	
	@Override	
	public void onResume() {
		super.onResume();
		DebugManager.printLog("debug03" ," setting list onResume(");

			// Hides the soft keyboard each time the screen resumes.
			getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}	

	@Override
	public boolean handleButtons(View view) {
		if (view.getId() == R.id.i_btn_backe) {
			onBackPressed();
		} else if (view.getId() == R.id.i_btn_bottom_center) {

			// Addresses keep contactlist order; with none ticked an empty recipient array is sent.
			List<String> tos = new ArrayList<String>();
			for (Contact row : contactlist) {

				if (row.checked) {
					tos.add(row.email);
				}
			} 

			// タイトルの%@を置き換え.
			String title = emodel.title.replace("%@", PocketColonyDirector.getInstance().getMyUserProfile().nickname);
			
			// The "%@さん" slot is replaced with the nickname first so that the next replace puts
			// the invitation code only into the remaining %@ slots; "%@さん ... %@" becomes "nickさん
			// ... CODE".
			String temptext = emodel.mailbody.replace("%@さん", PocketColonyDirector.getInstance()
							.getMyUserProfile().nickname + "さん");
			String text = temptext.replace( "%@", mInvitaionMyCodeResultData.mycode);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos.toArray(new String[0]));
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, text);

			startActivity(intent);

		} else if (view.getId() == R.id.i_btn_close) {
			onClosePressed();
		}
		// Returns true for every id, including ones no branch matched.
		return true;
	}

	@Override
	public boolean onBackPressed() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... objects) {
	}

	/**
	 * Sizes header parts from screen width; at 640 px the title frame is 121 px tall (0.1906 * 640
	 * = 121.98).
	 */
	private View fitLayoutHeader(final View view) {

		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

		FrameLayout fl = (FrameLayout) view.findViewById(R.id.i_lay_title);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp.height = (int) (x_px * 0.1906);
		fl.setLayoutParams(fllp);

		Button btn = (Button) view.findViewById(R.id.i_btn_backe);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (x_px * 0.1094);
		fllp.height = (int) (x_px * 0.1156);
		fllp.setMargins((int) (x_px * 0.0281), (int) (x_px * 0.0156), 0, 0);
		btn.setLayoutParams(fllp);

		ImageView iv = (ImageView) view.findViewById(R.id.i_img_title);
		fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
		fllp.width = (int) (x_px * 0.5438);
		fllp.height = (int) (x_px * 0.1063);
		fllp.setMargins(0, (int) (x_px * 0.0078), 0, 0);
		iv.setLayoutParams(fllp);

		btn = (Button) view.findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width = (int) (x_px * 0.1125);
		fllp.height = (int) (x_px * 0.1219);
		fllp.setMargins(0, (int) (x_px * 0.0156), (int) (x_px * 0.0297), 0);
		btn.setLayoutParams(fllp);

		return view;
	}
	
	public class ContactAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public ContactAdapter() {
			inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return contactlist == null ? 0 : contactlist.size();
		}

		@Override
		public Contact getItem(int position) {
			return contactlist == null ? null : contactlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Sizing runs only on fresh inflation; recycled rows keep the sizes set then.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.itm_contact_mail, parent, false);
				convertView = fitLayoutAdapter(convertView);
			}
			Contact row = getItem(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(row.name); 
			((TextView) convertView.findViewById(R.id.tv_mail)).setText(row.email);
			
			final CheckBox cbchk = (CheckBox) convertView.findViewById(R.id.cb_chk);
			// The listener is replaced before setChecked, so on a recycled row the new state is
			// written to this position rather than the row that view showed before.
			cbchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					contactlist.get(position).checked = isChecked;
                }
                
			});
			cbchk.setChecked(row.checked);
			
			return convertView;
		}
		 
		private View fitLayoutAdapter(final View view) {

			int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;

			ViewGroup.LayoutParams vglp = view.getLayoutParams();
			vglp.height = (int) (x_px * 0.1339);
			view.setLayoutParams(vglp);			

			TextView tv = (TextView)view.findViewById(R.id.tv_name);
			// 24 px on a 640-wide screen, scaled linearly with width, as for the address below.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px* FONT_RATE * 24));
			
			TextView tv1 = (TextView)view.findViewById(R.id.tv_mail);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px* FONT_RATE * 24));

			CheckBox cb = (CheckBox)view.findViewById(R.id.cb_chk);
			FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)cb.getLayoutParams();
			fllp.width = (int)(x_px * 0.0813);
			fllp.height = (int)(x_px * 0.0813);
			cb.setLayoutParams(fllp);
			
			return view;
		}
	}
	
	/**
	 * One email row from the contacts query; checked starts false and changes only through the
	 * row's checkbox.
	 */
	public class Contact {
		public String name;
		public String email;
		public boolean checked;
	}
}

/*
 * Lists the device's contact phone numbers, lets the user tick rows, and opens an SMS composer
 * addressed to the ticked numbers with an invitation text. initList reads two serialized results
 * from the passed Bundle, queries the contacts provider and fills contactlist, then hands a
 * ContactAdapter to the base handler. The adapter's checkbox listeners write each change back into
 * the shared contactlist, and handleButtons later reads those flags to build the recipient list.
 * Header, body margins, rows and fonts are sized as fractions of the screen width.
 */
package jp.elbeza.minime.activity.list;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.service.event.EventM;
import jp.elbeza.minime.view.CommonListBodyView;
import jp.elbeza.minime.view.CommonListBottomCenterButtonView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class ContactPhoneHandler extends AbstractBaseListUIHandler {
	/**
	 * Equals 1/640, so width * FONT_RATE * 24 scales a 24-unit size from a 640-wide basis; at 1080
	 * px this gives 1080 * 0.0015625 * 24 = 40.5, cast to 40 px.
	 */
	public static final double FONT_RATE = 0.0015625;
	
	/**
	 * One list row per phone entry returned by the query, so a contact with two numbers yields two
	 * rows; checked mirrors the row's checkbox.
	 */
	public class Contact {
		public String name;
		public String phonenumber;
		public boolean checked;
	}

	/**
	 * Read from the "mycode_data" key in initList; its mycode value is placed into the SMS body.
	 */
	private EventM.InvitaionMyCodeResultData mInvitaionMyCodeResultData;
	private EventM.InvitaionGuideTextResultData emodel;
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
	public View getBody(View contents) {
		// The list passed in is wrapped in a CommonListBodyView, which is what the base handler
		// receives.
		CommonListBodyView body = new CommonListBodyView(getActivity(), ListId.PHONENUMBER_LIST, mRmpManager);
		body.setBgBottomVisibility(View.GONE);
		body.setBackgroundColor(Color.parseColor("#E1CCFF"));
		body.addView(contents);
		
		int x_px  = PC_Variables.getDisplayMetrics(null).screenWidth;
		// The cast expects FrameLayout params on the list once it has been added to the body; any
		// other params type would throw ClassCastException here.
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) contents.getLayoutParams();
		// Side margins are 5.88% and top margin 4.1% of screen width, e.g. 63 px and 44 px on a
		// 1080 px screen.
		fllp.setMargins((int) (x_px * 0.0588), (int) (x_px * 0.041), (int) (x_px * 0.0588), 0);
		fllp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		contents.setLayoutParams(fllp);
		
		((ListView)contents).setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		((ListView)contents).setDividerHeight(x_px*2/640);
		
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
		CommonListBottomCenterButtonView bottom = new CommonListBottomCenterButtonView(getActivity(), ListId.PHONENUMBER_LIST);
		bottom.setCenterButtonById(R.drawable.btn_friendinvite_x);
		bottom.setBackgroundColor(Color.parseColor("#E1CCFF"));
		return bottom;
	}
	
	
	/**
	 * Sizes the inflated header's title bar, back button, title image and close button from screen
	 * width; on a 640 px screen the bar is 121 px tall and the back button 70 x 73 px.
	 */
	private View fitLayoutHeader(View v) {
		int x_px  = PC_Variables.getDisplayMetrics(null).screenWidth;
		
		FrameLayout fl = (FrameLayout) v.findViewById(R.id.i_lay_title);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp.height = (int)(x_px * 0.1906);
		fl.setLayoutParams(fllp);
		
		Button btn = (Button) v.findViewById(R.id.i_btn_backe);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width			= (int)(x_px * 0.1094);
		fllp.height			= (int)(x_px * 0.1156);
		fllp.setMargins((int)(x_px * 0.0281), (int)(x_px * 0.0156), 0, 0);
		btn.setLayoutParams(fllp);
		
		ImageView ivtitle = (ImageView) v.findViewById(R.id.i_img_title);
		fllp = (FrameLayout.LayoutParams) ivtitle.getLayoutParams();
		fllp.width		= (int)(x_px * 0.5438);
		fllp.height		= (int)(x_px * 0.1063);
		fllp.setMargins(0, (int)(x_px * 0.0078), 0, 0);
		ivtitle.setLayoutParams(fllp);
		
		btn = (Button) v.findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.width 			= (int)(x_px * 0.1125);
		fllp.height			= (int)(x_px * 0.1219);
		fllp.setMargins(0, (int)(x_px * 0.0156), (int)(x_px * 0.0297), 0);
		btn.setLayoutParams(fllp);
		
		return v;
	}
	
	
	@Override
	public void initList(ListView list, Bundle savedInstanceState) {
		DebugManager.printLog("----------- initList -------------");
		
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		setBackgroundColor(0xfff7f3f0);
		
		// The Bundle is dereferenced directly, so callers must pass a non-null one; both values
		// come back as null if their keys are absent.
		emodel = (EventM.InvitaionGuideTextResultData) savedInstanceState.getSerializable("invate_data");
		mInvitaionMyCodeResultData = (EventM.InvitaionMyCodeResultData) savedInstanceState.getSerializable("mycode_data");
		
		contactlist = new ArrayList<Contact>();
		
		Uri uri = Phone.CONTENT_URI; 
		String [] projection = new String [] {
				Phone.CONTACT_ID,
				Phone.NUMBER,
				Phone.DISPLAY_NAME
		};
		String selection = null;
		String[] selectionArgs = null; 
		// COLLATE LOCALIZED orders names by the device locale's rules rather than raw character
		// codes.
		String sortOrder = Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		// managedQuery ties the cursor's lifecycle to the activity. Column indexes 1 and 2 below
		// follow the projection order: number, then display name.
		Cursor cur = this.getActivity().managedQuery(uri, projection, selection, selectionArgs, sortOrder);
		// An empty result makes moveToFirst return false, leaving contactlist empty, so the
		// adapter reports zero rows.
		if (cur.moveToFirst() == true) {
			do {
				Contact contact = new Contact();
				contact.phonenumber = cur.getString(1);
				contact.name = cur.getString(2);
				contactlist.add(contact);
			} while (cur.moveToNext() == true);
		}
		
		DebugManager.printObject("--------- contactlist --------", contactlist);
		
		
		// The adapter reads contactlist directly rather than holding a copy, so the list must be
		// filled before this call.
		setNewListData(new ContactAdapter());
	}
	
	public class ContactAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
		public ContactAdapter() {
			inflater = (LayoutInflater)ContactPhoneHandler.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			DebugManager.printLog("----------- getView position=" + position + " ---------");
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.itm_contact_phone, parent, false);
				convertView = fitLayoutAdapter(convertView);
			}
			
			Contact row = getItem(position);
			
			TextView tvname = (TextView) convertView.findViewById(R.id.tv_name);
			tvname.setText(row.name);
			
			TextView tvphonenumber = (TextView) convertView.findViewById(R.id.tv_phonenumber);
			tvphonenumber.setText(row.phonenumber);
			
			CheckBox cbchk = (CheckBox) convertView.findViewById(R.id.cb_chk);
			// The listener is replaced before setChecked runs, so the listener left on a recycled
			// row cannot write this row's state into the position it was previously showing.
			cbchk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// position is captured per call, so each toggle updates only the Contact this
					// row currently displays.
					contactlist.get(position).checked = isChecked;
				}
			});
			cbchk.setChecked(row.checked);
			
			return convertView;
		}
		
		/**
		 * On a 720 px screen the row becomes 96 px tall, both texts 720 * 0.0015625 * 24 = 27 px,
		 * and the checkbox a 58 px square.
		 */
		private View fitLayoutAdapter(View v) {
			int x_px  = PC_Variables.getDisplayMetrics(null).screenWidth;
			
			View fl = v;
			// The row has layout params because it was inflated with a parent and attachToRoot
			// false, which assigns the parent's params type.
			ViewGroup.LayoutParams vglp = fl.getLayoutParams();
			vglp.height	= (int)(x_px * 0.1339);
			fl.setLayoutParams(vglp);
			
			TextView tv = (TextView)v.findViewById(R.id.tv_name);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 24));

			
			TextView tv2 = (TextView)v.findViewById(R.id.tv_phonenumber);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 24));
			
			CheckBox ivbg = (CheckBox) v.findViewById(R.id.cb_chk);
			LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) ivbg.getLayoutParams();
			lllp.width	= (int)(x_px * 0.0813);
			lllp.height	= (int)(x_px * 0.0813);
			ivbg.setLayoutParams(lllp);
			
			return v;
		}
	}

	@Override
	public void finalizeScreen() {
	}


	@Override
	public boolean handleButtons(View v) {
		// Returns true for every view, including ids matched by neither case.
		switch(v.getId()) {
		case R.id.i_btn_bottom_center:
			StringBuilder destinationAddressBuilder = new StringBuilder();
			// Numbers of checked rows are joined with ';' in list order, e.g. "0901;0902;".
			for (Contact row : contactlist) {
				if (row.checked) {
					destinationAddressBuilder.append(row.phonenumber);
					destinationAddressBuilder.append(";");
				}
			}
			
			String destinationAddress = "";
			int len = destinationAddressBuilder.length();
			if (len > 0) {
				// Drops the trailing separator, so "0901;0902;" becomes "0901;0902". With no row
				// checked the length is zero and nothing is sent.
				destinationAddress = destinationAddressBuilder.substring(0, len - 1);
				
				// An ACTION_SENDTO intent with an sms: URI opens a messaging app addressed to
				// every recipient; "sms_body" pre-fills the text built from the invitation code
				// and the market URL.
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + destinationAddress));
				smsIntent.putExtra("sms_body", getResources().getString(R.string.m_invate_07, mInvitaionMyCodeResultData.mycode, PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.marketUrl));
				try {
					startActivity(smsIntent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
					Activity show = getActivity();
					if(show != null) {
						String title = "";
						String message = getString(R.string.application_not_found);
						showDialog(
								AbstractCommonDialog.DID_NOTIFICATION,
								NotificationDialog.makeBundle(title, message));
					}
				}
			}
			break;
		case R.id.i_btn_backe:
			onBackPressed();
			break;
		}
		return true;
	}

	@Override
	public boolean onBackPressed() {
		// overridePendingTransition must directly follow finish to replace the exit animation with
		// the reverse slide.
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {
	}
}

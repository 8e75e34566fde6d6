/*
 * Shows a help screen with five tabs: four display fixed sequences of tutorial images, and the
 * fifth loads an FAQ list from the server and shows expandable entries. handleButtons marks the
 * pressed tab as selected, sets the title and swaps the list adapter, and initList opens the first
 * tab this way. currentSelectedTap is shared state: onItemClick toggles FAQ entries only while the
 * fifth tab is selected. faqList is filled by fetchFAQList's completion callback and is the same
 * list object the FAQ adapter displays.
 */
package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.adapter.FAQAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.info.InfoM;
import jp.elbeza.minime.service.info.InfoThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

public class FAQListHandler extends AbstractBaseListUIHandler {

	/**
	 * Title text size is width * 0.039 * 1.3, e.g. 720 * 0.039 * 1.3 = 36.5, cast to 36 px.
	 */
	public static final double FONT_RATE = 0.039;
	
	/**
	 * Holds the one tab view currently in the selected state, or null before the first tab is
	 * opened.
	 */
	private View currentSelectedTap = null;
	private ImageCacheManager cacheManager;
	private LayoutInflater inflater;
	/**
	 * Same list instance that FAQAdapter receives, so ui_visible changes made here are seen by
	 * that adapter.
	 */
	private ArrayList<InfoM.Faq> faqList;
	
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
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}
	
	@Override
	public View getHeader() {
		FrameLayout header = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common_list_header, null);
		header.setBackgroundResource(R.drawable.bgi_list_header);
		
		// Header bar height is 14% of screen width; the close button is a square 7% of width with
		// a 2% right margin.
		FrameLayout fl = (FrameLayout)header.findViewById(R.id.i_lay_header);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) fl.getLayoutParams();
		fllp.height = (int) (PC_Variables.getDisplayMetrics(getActivity()).screenWidth*0.14);
		fl.setLayoutParams(fllp);
		
		Button btn = (Button) header.findViewById(R.id.i_btn_close_all);
		fllp = (FrameLayout.LayoutParams) btn.getLayoutParams();
		fllp.height = (int) (PC_Variables.getDisplayMetrics(getActivity()).screenWidth*0.07);
		fllp.width = (int) (PC_Variables.getDisplayMetrics(getActivity()).screenWidth*0.07);
		fllp.setMargins(0, 0, (int) (PC_Variables.getDisplayMetrics(getActivity()).screenWidth*0.02), 0);
		btn.setLayoutParams(fllp);
		
		TextView title = (TextView) header.findViewById(R.id.i_txt_title);
		title.setText(R.string.h_title1);
		
		title.setTextColor(0xffffe8a6);
		title.setShadowLayer(1.0f, 0.0f, -1.0f, Color.BLACK);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (PC_Variables.getDisplayMetrics(getActivity()).screenWidth*FONT_RATE*1.3));
		
		return header;
	}

	@Override
	public View getFooter() {
		return LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_help, null);
	}
	
	@Override
	public void initList(ListView list, Bundle args) {
		// Must be set before any HelpImageAdapter row is drawn, since getView loads images through
		// it.
		cacheManager = ImageCacheManager.getInstance(this.getActivity());
		
		setBackgroundColor(0xff264860);
		list.setDivider(new ColorDrawable(Color.TRANSPARENT));
		list.setDividerHeight(2);
		
		// Opens the first tab on entry by passing its button, found by findViewById, through the
		// same path as a tap.
		handleButtons(findViewById(R.id.i_btn_help_tap1));
	}

	@Override
	public void finalizeScreen() {
		
	}

	@Override
	public boolean handleButtons(View view) {
		// Clears the previous tab's selected state so only one tab appears pressed.
		if (currentSelectedTap != null) {
			currentSelectedTap.setSelected(false);
		}
		currentSelectedTap = view;
		// Selection moves to any view passed in, even one whose id matches no tab and returns
		// false below.
		currentSelectedTap.setSelected(true);
		
		if (view.getId() == R.id.i_btn_help_tap1) {
			TextView title = (TextView) findViewById(R.id.i_txt_title);
			title.setText(R.string.h_title1);
			
			ArrayList<String> imgnames = new ArrayList<String>();
			// Each image tab builds its own path list; tabs 1 and 2 have four images, tab 3 five,
			// tab 4 three.
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("1_1"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("1_2"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("1_3"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("1_4"));
			setNewListData(new HelpImageAdapter(imgnames));
		} else if (view.getId() == R.id.i_btn_help_tap2) {
			TextView title = (TextView) findViewById(R.id.i_txt_title);
			title.setText(R.string.h_tap2);
			
			ArrayList<String> imgnames = new ArrayList<String>();
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("2_1"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("2_2"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("2_3"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("2_4"));
			setNewListData(new HelpImageAdapter(imgnames));
		} else if (view.getId() == R.id.i_btn_help_tap3) {
			TextView title = (TextView) findViewById(R.id.i_txt_title);
			title.setText(R.string.h_tap3);
			
			ArrayList<String> imgnames = new ArrayList<String>();
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("3_1"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("3_2"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("3_3"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("3_4"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("3_5"));
			setNewListData(new HelpImageAdapter(imgnames));
		} else if (view.getId() == R.id.i_btn_help_tap4) {
			TextView title = (TextView) findViewById(R.id.i_txt_title);
			title.setText(R.string.h_title4);
			
			ArrayList<String> imgnames = new ArrayList<String>();
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("4_1"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("4_2"));
			imgnames.add(PC_ItemFolderPolicy.getImagePathTutorial("4_3"));
			setNewListData(new HelpImageAdapter(imgnames));
		} else if (view.getId() == R.id.i_btn_help_tap5) {
			TextView title = (TextView) findViewById(R.id.i_txt_title);
			title.setText(R.string.h_tap5);
			
			// The list contents for this tab are replaced asynchronously once the server reply
			// arrives.
			fetchFAQList();
		} else {
			return false;
		}
		
		return true;
	}
	
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... params) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Item taps are ignored on the image tabs, where faqList is not what the list shows.
		if (currentSelectedTap != null && currentSelectedTap.getId() == R.id.i_btn_help_tap5) {
			// Accordion behaviour: the tapped entry toggles and every other entry collapses. With
			// entry 2 open, tapping 2 closes all, while tapping 1 opens 1 and closes 2.
			for (int i = 0; i < faqList.size(); ++i) {
				InfoM.Faq item = faqList.get(i);
				if (i == position) {
					item.ui_visible = !item.ui_visible;
				} else {
					item.ui_visible = false;
				}
			}
			
			// Redraws rows so the adapter picks up the changed ui_visible flags.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Lists tutorial image paths, one tall image per row; its constructor also sets the outer
	 * inflater field that getView uses.
	 */
	private class HelpImageAdapter extends BaseAdapter {
		private ArrayList<String> imgAssetNames;
		
		public HelpImageAdapter(ArrayList<String> imgAssetNames) {
			this.imgAssetNames = imgAssetNames;
			FAQListHandler.this.inflater = (LayoutInflater)FAQListHandler.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return imgAssetNames == null ? 0 : imgAssetNames.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a missing list or an out-of-range position instead of throwing.
			return (imgAssetNames == null || (position < 0 || position >= imgAssetNames.size())) ? null : 
				imgAssetNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertedView, ViewGroup parent) {
			if (convertedView == null) {
				// A new row's image height is 1.194 times screen width, e.g. 859 px on a 720 px
				// screen; recycled rows keep that size.
				convertedView = FAQListHandler.this.inflater.inflate(R.layout.itm_faq_image, null);
				FrameLayout.LayoutParams fllp;
				ImageView iv = (ImageView)convertedView.findViewById(R.id.i_img_faq_image);
				fllp = (FrameLayout.LayoutParams) iv.getLayoutParams();
				fllp.height = (int) (PC_Variables.getDisplayMetrics(FAQListHandler.this.getActivity()).screenWidth*1.194);
				iv.setLayoutParams(fllp);
			}
			ImageView iv = (ImageView)convertedView.findViewById(R.id.i_img_faq_image);
			// The image is rebound on every call so a recycled row shows the path for its current
			// position.
			cacheManager.findFromLocal(this.imgAssetNames.get(position), iv, false);
			return convertedView;
		}
	}
	
	/**
	 * Starts the FAQ request thread, then switches the list to a loading state with a general
	 * loading message; the callback clears the loading indicator in both outcomes.
	 */
	public void fetchFAQList() {
		InfoThread t = new InfoThread("/rpc/info/faq/list");
		t.setCompleteListener(new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
			
			@Override
			@Deprecated
			protected void onComplete(JsonResultModel result, Object unused) { }
			
			@Override
			public void onCompleteAction(JsonResultModel result) {
				// List and dialog changes are posted through runOnUiThread, so the callback does
				// not touch the list view directly.
				if (result.success) {
					showLoading(false, null);
					InfoM.FaqList faqs = (InfoM.FaqList) result.getResultData();
					// Stored before the adapter swap so onItemClick toggles the same entries the
					// FAQAdapter shows.
					faqList = faqs.faqlist;
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setNewListData(new FAQAdapter(getBaseContext(), faqs.faqlist));
						}
					});
				} else {
					showLoading(false, null);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On failure a notification dialog is shown, and faqList and the
							// current list contents are left unchanged.
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, 
									NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), 
											getString(R.string.m_loading_data_fail)));
						}
					});
				}
			}
		});
		t.start();
		prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
	}
}

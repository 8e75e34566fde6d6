package jp.elbeza.minime.activity.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.adapter.NoticeAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.event.EventThread;
import jp.elbeza.minime.service.info.InfoM;
import jp.elbeza.minime.service.info.InfoThread;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 * Notice list screen: loads notices from the server, marks recent or unread ones as new, and keeps
 * those flags in a private file between sessions.
 */
public class NoticeListHandler extends AbstractBaseListUIHandler {

	private final String FILE_NAME = "NoticeList";
	private ArrayList<InfoM.Info> model;
	private ImageCacheManager cacheManager;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_notice);
	}

	@Override
	public View getTop() {
		FrameLayout top = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_common_list, null);
		return fitTopLayout(top);
	}

	@Override
	public View getBody(View list) {
		FrameLayout body = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_common_list, null);
		FrameLayout list_body = (FrameLayout) body.findViewById(R.id.bg_popuplist_mid);
		list_body.addView(list);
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
		FrameLayout footer = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_common_list, null);
		return fitFooterLayout(footer);
	}

	@Override
	public void initList(ListView list, Bundle savedInstanceState) {
		setBackgroundColor(Color.parseColor("#e0cbff"));
		// A transparent selector, so rows show no highlight when pressed.
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// Sizes here are base units scaled by mFactorSW; 4.0 × 2.0 gives an 8 px divider.
		list.setDividerHeight((int)(4.0 * mFactorSW));

		cacheManager = ImageCacheManager.getInstance(getActivity());

		/* データを要求 */
		InfoThread t = new InfoThread("/rpc/info/info/list");
		// On success the list and banner are applied on the UI thread; on failure an error dialog
		// is shown instead.
		t.setCompleteListener(new PocketColonyListener((AbsoluteActivity)getActivity(), false){
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				showLoading(false, null);
				if(result.success){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							InfoM.InfoList infoList = (InfoM.InfoList)result.getResultData();
							checkNewFlag(infoList);
							// The banner appears only when fbbanner is non-empty; otherwise it
							// keeps its layout state.
							if(infoList.fbbanner != null && !"".equals(infoList.fbbanner)){
								showBanner(infoList.fbbanner);
							}
						}
					});
				}else{
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_notice_loading_data_fail));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					});
				}
			}

			@Override
			@Deprecated
			protected void onComplete(JsonResultModel result, Object obj) {}
		});
		t.start();

		// Shows the loading message while the request runs; the listener clears it with
		// showLoading(false).
		prepareToReceiveNewListData(getString(R.string.m_notice_loading_data));
	}

	public void checkNewFlag(InfoM.InfoList infoList)
	{
		model = infoList.infolist;
		ArrayList<InfoM.Info> savedList = null;
		try {
			savedList = getInfoList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		long now = PocketColonyDirector.getInstance().getSysTime();
		for(InfoM.Info info : model)
		{
			// 432000000 is 5 × 86,400,000, i.e. five days when both times are in milliseconds;
			// newer notices start flagged as new.
			if((now - info.starttime) < 432000000L)
			{
				info.is_new = true;
			}
		}

		// A flag saved for the same infoseq overrides the age rule, so a notice marked read stays
		// read even inside the five days. A missing or unreadable save file yields null here,
		// leaving only the age rule.
		if(savedList != null && savedList.size() > 0)
		{
			for(InfoM.Info info : model)
			{
				for(InfoM.Info saved : savedList)
				{
					if(info.infoseq == saved.infoseq)
					{
						info.is_new = saved.is_new;
					}
				}
			}
		}

		/* リストデータを適用 */
		setNewListData(new NoticeAdapter(getActivity(), model, cacheManager));
	}

	public void saveInfoList(ArrayList<InfoM.Info> model) throws Exception
	{
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream os = null;
		try {
			fileOutputStream = getBaseContext().openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fileOutputStream);
			os.writeObject(model);
		} catch (IOException e) {
			// IOExceptions are rethrown wrapped in a plain Exception; callers catch Exception.
			throw new Exception(e);
		}finally{
			try {
				if(fileOutputStream != null)
					fileOutputStream.close();
				if(os != null)
					os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the file is absent, unreadable or holds an unknown class, since those
	 * exceptions are caught here.
	 */
	public ArrayList<InfoM.Info> getInfoList() throws Exception
	{
		ArrayList<InfoM.Info> result = null;
		FileInputStream fileInputStream = null;
		ObjectInputStream is = null;
		try {
			fileInputStream = getBaseContext().openFileInput(FILE_NAME);
			is = new ObjectInputStream(fileInputStream);
			result = (ArrayList<InfoM.Info>)is.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(fileInputStream != null)
					fileInputStream.close();
				if(is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public boolean handleButtons(View button) {
		//誘導ボタンのクリックに反応
		if(button.getId() == R.id.i_img_banner){
			Bundle data = NotificationDialog.makeBundle("", getString(R.string.m_goto_facebook), 2);
			// This userdata value routes the dialog's button press to the REQ_CODE_GOTO_FACEBOOK
			// case in handlePopupButtons.
			data.putInt("userdata", PC_Variables.REQ_CODE_GOTO_FACEBOOK);
			showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
		}

		// Always returns false, even after the banner press is handled.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FlurryAgent.logEvent(getString(R.string.f_tap_etcinformationdetail));
		// position indexes model directly, which works because the adapter was built from this
		// same list.
		InfoM.Info infoModel = model.get(position);

		/* 詳細ダイアログ表示 */
		Bundle args = new Bundle();
		args.putString("title", infoModel.title);
		args.putString("desciption", infoModel.detail);
		showDialog(AbstractCommonDialog.DID_FULLSCREEN_NOTIFICATION, args);
		// The flag is cleared in model and the row's badge is hidden at once, without rebuilding
		// the adapter.
		changeNewFlag(position);
		view.findViewById(R.id.i_img_new).setVisibility(View.GONE);
	}

	@Override
	public boolean handlePopupButtons(View button, int userData, Object edittxtData) {
		boolean handled = true;
		switch (userData) {
		// Only the positive button acts; any other button in this dialog still counts as handled.
		case PC_Variables.REQ_CODE_GOTO_FACEBOOK:
			if(button.getId() == R.id.i_btn_positive){
				// FaceBookDL誘導Ev貰う
				EventThread.invitaionEventReview(PC_Variables.REVIEW_EVENT_TYPE_FACEBOOK, new PocketColonyListener(getActivity(), false) {
					@Override
					public void onComplete(JsonResultModel result, Object edittxtData) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showLoading(false, null);
							}
						});
					}
				});

				//FaceBookページに遷移
				Intent intent = getOpenFacebookIntent(getActivity());
				startActivity(intent);
			}
			break;

		default:
			handled = super.handlePopupButtons(button, userData, edittxtData);
			break;
		}
		return handled;
	}

	public static Intent getOpenFacebookIntent(Context context) {

		Intent intent = null;

		try {
			// getPackageInfo throws when the Facebook app is not installed, which selects the web
			// URL below.
			context.getPackageManager()
				.getPackageInfo("com.facebook.katana",
					0); //Checks if FB is even installed.

			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://page/000000000000000"));
		} catch (Exception e) {
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/examplepage"));
		}

		return intent;
	}

	@Override
	public void finalizeScreen()
	{
		try {
			saveInfoList(model);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action_id, Object... params) {
	}


	public void changeNewFlag(int position)
	{
		model.get(position).is_new = false;
	}

	private View fitTopLayout(View view)
	{
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.bg_popuplist_top),
                (int)(15.0 * mFactorSW), 0, (int)(15.0 * mFactorSW), 0);
		ImageView iv = (ImageView) view.findViewById(R.id.bg_popuplist_lt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv,
				(int)(22.0 * mFactorSW), (int)(22.0 * mFactorSW));
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_lt);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_mt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv,
				LayoutUtil.NONE_PARAM, (int)(22.0 * mFactorSW));
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_mt);

		iv = (ImageView) view.findViewById(R.id.bg_popuplist_rt);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, iv,
				(int)(22.0 * mFactorSW), (int)(22.0 * mFactorSW));
		mRmpManager.addBackgroundBitmap(iv, R.drawable.bg_popuplist_rt);

		return view;
	}

	private View fitBodyLayout(View body)
	{
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
				body.findViewById(R.id.bg_popuplist_middle),
				(int)(15.0 * mFactorSW), LayoutUtil.NONE_PARAM,
				(int)(15.0 * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				body.findViewById(R.id.bg_popuplist_ml),
				(int)(22.0 * mFactorSW), LayoutUtil.NONE_PARAM);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				body.findViewById(R.id.bg_popuplist_mr),
				(int)(22.0 * mFactorSW), LayoutUtil.NONE_PARAM);

		return body;
	}

	private View fitFooterLayout(View view)
	{
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME,
				view.findViewById(R.id.bg_popuplist_buttom),
				(int)(15.0 * mFactorSW), LayoutUtil.NONE_PARAM,
				(int)(15.0 * mFactorSW), (int)(15.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_lb),
				(int)(22.0 * mFactorSW), (int)(46.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_mb),
				LayoutUtil.NONE_PARAM, (int)(46.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR,
				view.findViewById(R.id.bg_popuplist_rb),
				(int)(22.0 * mFactorSW), (int)(46.0 * mFactorSW));

		//誘導ボタンのリサイズ
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME,
				view.findViewById(R.id.i_img_banner),
				LayoutUtil.NONE_PARAM, (int)(150.0 * mFactorSW));

		return view;
	}

	private Drawable getBannerImg(String fullPath, String fname) {
		Drawable ret = null;

		try{
			URL imageUrl = new URL(fullPath);
			InputStream is = (InputStream)imageUrl.getContent();
			ret = Drawable.createFromStream(is, fname);
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}

		return ret;
	}

	private void showBanner(String fname){
		ImageView btnBanner = (ImageView)findViewById(R.id.i_img_banner);
		// The banner image is fetched as "<name>@2x.png" under the server's banner folder.
		String url = PocketColonyDirector.getInstance().getServerResourcePath() + "/PocketColony/banner/" + fname + "@2x.png";
		Drawable img = getBannerImg(url, fname);
		// img is null if the URL or download failed, which leaves the button without an image.
		btnBanner.setImageDrawable(img);
		registerButtonListener(btnBanner);
		btnBanner.setVisibility(View.VISIBLE);
	}

	private void hideBanner(){
		ImageView btnBanner = (ImageView)findViewById(R.id.i_img_banner);
		btnBanner.setVisibility(View.GONE);
		btnBanner.setImageDrawable(null);
	}
}

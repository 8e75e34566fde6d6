/*
 * Shows the gacha list, loads it page by page, and opens the collection screen for a tapped gacha.
 * initList installs an empty adapter and calls fetchGachaList. Each reply adds up to ROW_COUNT
 * items, stores the next row position, recomputes where the first group ends (compSize), and
 * starts a native download. The scroll listener uses compSize to switch between the two header
 * images. onRequestUiAction waits for ON_DOWNLOAD_COMPLETE, then either shows the list or, if an
 * item tap set isColle, opens GachaCollectionActivity. Pulling up fetches the next page with no
 * failure dialog.
 */
package jp.elbeza.minime.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbsoluteActivity;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.GachaCollectionActivity;
import jp.elbeza.minime.activity.adapter.GachaListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.CautionDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.gacha.GachaM;
import jp.elbeza.minime.service.gacha.GachaThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class GachaListHandler extends AbstractBaseListUIHandler {
	public static final double FONT_RATE = 0.039;
	/**
	 * Number of rows requested for each page, starting from mLastRowNo.
	 */
	private static final int ROW_COUNT = 30;

	private ImageView imgGachaHeader01;
	private ImageView imgGachaHeader02;

	private boolean calledDirect;
	/**
	 * Index of the first item whose groupno differs from the first item's; 0 means no boundary has
	 * been found.
	 */
	private int compSize = 0;
	private GachaListAdapter mAdapter;
	private long mLastRowNo;
	/**
	 * Set by a successful item tap so the next download completion opens the collection screen
	 * instead of only showing the list.
	 */
	private boolean isColle = false;

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_gacha_list);
	}

	@Override
	public View getTop() {
		FrameLayout top = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_gacha_list_header, null);
		imgGachaHeader01 = (ImageView) top.findViewById(R.id.i_img_list_header_title_01);
		imgGachaHeader02 = (ImageView) top.findViewById(R.id.i_img_list_header_title_02);

		return fitTopLayout(top);
	}

	@Override
	public View getBody(View list) {
		// The list is returned as is, and a pull-to-refresh list only responds to pulls from the
		// end, which loads the next page.
		mBtnHeaderNote.setVisibility(View.VISIBLE);

		if (list instanceof PullToRefreshListView) {
			((PullToRefreshListView)list).setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		}
		return list;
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
		FrameLayout footer = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_gacha_list, null);
		ImageView btnBanner = (ImageView)footer.findViewById(R.id.i_btn_gacha_shop_banner);
		FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams)btnBanner.getLayoutParams();
		// The banner height follows the screen width; a 1080-px-wide screen gives 168 px.
		fllp.height = (int)(PC_Variables.getDisplayMetrics(getActivity()).screenWidth * 0.1563);//320 x 50 banner ratio
		btnBanner.setLayoutParams(fllp);
		
		String fname = "gachashop_bn@2x.png";
		
		String serverImagePath = PocketColonyDirector.getInstance().getServerResourcePath();
		
		if(TextUtils.isEmpty(serverImagePath)){
			serverImagePath = "";
		}
		
		if(serverImagePath.endsWith("/")){
			final int positionWithoutLastLetter = serverImagePath.length() - 1;
			serverImagePath = TextUtils.substring(serverImagePath, 0, positionWithoutLastLetter);
		}
		
		final String url = serverImagePath + "/PocketColony/gacha/" + fname;

		final ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, btnBanner);
		DebugManager.printLog("debug03", " gacha url : " + url);
		// Registering the banner sends its taps to handleButtons, which sets result 6 and closes
		// this screen.
		this.registerButtonListener(btnBanner);
		return footer;
	}

	@Override
	public void initList(ListView list, Bundle extras) {
		mAdapter = new GachaListAdapter(getActivity(), new ArrayList<GachaM.ListForCollectionResultData.Item>());
		list.setAdapter(mAdapter);

		calledDirect = extras.getBoolean("ba_direct");
		// The slide transition runs only when the screen was not opened directly.
		if (!calledDirect) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

		setBackgroundColor(Color.parseColor("#e6d1bd"));
		list.setSelector(new ColorDrawable(0x00000000));
		list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		list.setDividerHeight((int)(4.0 * mFactorSW));
		list.setBackgroundColor(Color.WHITE);

		// switch the header title once the first group has scrolled past
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With compSize 0, the first header stays visible at every scroll position.
				// Otherwise, the second header replaces it once the first visible row index
				// reaches compSize.
				if (compSize == 0) {
					imgGachaHeader01.setVisibility(View.VISIBLE);
					imgGachaHeader02.setVisibility(View.GONE);
				} else {
					if (firstVisibleItem < compSize) {
						imgGachaHeader01.setVisibility(View.VISIBLE);
						imgGachaHeader02.setVisibility(View.GONE);
					} else {
						imgGachaHeader01.setVisibility(View.GONE);
						imgGachaHeader02.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		fetchGachaList(true);
	}

	@Override
	public boolean handleButtons(View btn) {
		if (R.id.i_btn_note_header == btn.getId()) {
			showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog.makeBundle(getString(R.string.l_gacha_list_notice_title), getString(R.string.m_gacha_caution_msg)));
		} else if (R.id.i_btn_gacha_shop_banner == btn.getId()) {
			setResult(6);
			closeActivity();
		}

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//get gacha item set
		showLoading(true, "");

		GachaM.ListForCollectionResultData.Item item = mAdapter.getItem(position);
		final int gachaNo = item.itemno;
		final int ownerMid = PocketColonyDirector.getInstance().getMyMid();

		GachaThread.collection(gachaNo, ownerMid, new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess() && obj != null) {
							GachaM.CollectionResultData resultData = (GachaM.CollectionResultData) obj;
							// Only a non-empty item set is stored in the director and downloaded;
							// an empty result just hides loading and opens nothing.
							if (resultData.items != null && !resultData.items.isEmpty()) {
								PocketColonyDirector.getInstance().setArrayListObject(resultData.items);
								JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(resultData));
								isColle = true;
							} else {
								showLoading(false, "");
							}
						} else {
							showLoading(false, "");
							Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
						}
					}
				});
			}
		});
	}

	private void fetchGachaList(final boolean showloading) {
		// Loading is shown even for pull refreshes, but the list placeholder at the end is
		// prepared only when showloading is true.
		showLoading(true, "");

		GachaThread.listForCollection(mLastRowNo, ROW_COUNT, new PocketColonyListener((AbsoluteActivity) getActivity(), false) {
			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((CommonListActivity) getActivity()).getPullListView().onRefreshComplete();
						if (result.isSuccess() && obj != null) {
							GachaM.ListForCollectionResultData model = (GachaM.ListForCollectionResultData) obj;

							if (model.items != null) {
								// This saves the position for the next page; new items are added
								// to the existing rows rather than replacing them.
								mLastRowNo = model.rowno;

								for (GachaM.ListForCollectionResultData.Item item : model.items) {
									mAdapter.add(item);
								}

								// This scans the whole adapter for the first change of groupno. A
								// groupno of 0 counts as unset and is replaced by the next item's
								// groupno. For [3,3,3,5,5], compSize is 3. If no change is found,
								// compSize keeps its previous value.
								final int itemCount = mAdapter.getCount();
								int groupNo = 0;
								for (int i = 0; i < itemCount; i++) {
									GachaM.ListForCollectionResultData.Item item = mAdapter.getItem(i);
									if (groupNo == 0) {
										groupNo = item.groupno;
									}
									if (groupNo != item.groupno) {
										compSize = i;
										break;
									}
								}

								// On success, loading stays visible until ON_DOWNLOAD_COMPLETE
								// arrives for this download.
								JNIInterface.nDownloadGacha(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(model));
							} else {
								showLoading(false, "");
							}
						} else {
							showLoading(false, "");
							if (showloading) {
								Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
								showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							}
						}
					}
				});
			}
		});
		if (showloading) {
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... cookies) {
		switch (action) {
			case ON_DOWNLOAD_COMPLETE:
				showLoading(false, "");

				// isColle is cleared before the activity starts, so a later download completion,
				// such as one for a list page, only shows the list.
				if (isColle) {
					isColle = false;
					SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
					Intent intent = new Intent(getActivity(), GachaCollectionActivity.class);
					intent.putExtra("ba_direct", false);
					intent.putExtra("ba_gacha_colle", true);
					getActivity().startActivity(intent);
				} else {
					getListView().setVisibility(View.VISIBLE);
				}
	
				// The adapter is refreshed after every completed download, whether or not an item
				// tap started it.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void finalizeScreen() {
	}

	private View fitTopLayout(View view) {
		// Both header title images get the same 64-unit height, so switching between them does not
		// change the header size.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_list_header_title_01), LayoutUtil.NONE_PARAM, (int) (64.0 * mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view.findViewById(R.id.i_img_list_header_title_02), LayoutUtil.NONE_PARAM, (int) (64.0 * mFactorSW));

		return view;
	}

	@Override
	public void onPullListRefresh() {
		fetchGachaList(false);
	}
}

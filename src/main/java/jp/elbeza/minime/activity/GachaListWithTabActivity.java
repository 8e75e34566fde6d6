/*
 * Shows two tabbed lists of gacha items in one shared ListView, left and right (FB), and switches
 * the ListView's adapter when the tab changes. Each tab keeps its own adapter, last row number,
 * paging counters and group boundary. A page request through GachaThread appends rows to that
 * tab's adapter and then starts a native download with JNIInterface.nDownloadGacha. The layer
 * state listener returns the download result to the UI thread in onRequestUiAction, which
 * refreshes the active adapter, shows the list and unlocks the tabs. Tapping an item leads to
 * fetchCollection, whose download completion opens GachaCollectionActivity. All sizes are scaled
 * from a 640-unit-wide design through SCR_WIDTH.
 */
package jp.elbeza.minime.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.GachaListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.CautionDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.RequestSSLThread;
import jp.elbeza.minime.common.service.RequestThread;
import jp.elbeza.minime.common.util.CommonServiceLocator;
import jp.elbeza.minime.service.gacha.GachaM;
import jp.elbeza.minime.service.gacha.GachaThread;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

public class GachaListWithTabActivity extends AbstractActivity {
	private FrameLayout fl;
	private LinearLayout ll;
	private ImageView iv;
	private ImageView imgGachaHeader01, imgGachaHeader02;
	private Button btn;
	private TextView tv;
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;
	ListView list;
	/**
	 * Scale factor of screen width over the 640-unit design width. For a 1080 px screen it is
	 * 1.6875, so a 122-unit height becomes (int) 205.875 = 205 px.
	 */
	private double SCR_WIDTH = 0;
	private GachaListAdapter mAdapter;
	private GachaListAdapter mAdapterFB;
	/**
	 * Row number from the latest left-tab page, sent as the starting point of the next
	 * listForCollection request. mLastRowNoFB does the same for the FB tab.
	 */
	private long mLastRowNo;
	private long mLastRowNoFB;

	private GachaListWithTabActivity activity;
	private int tag;
	/**
	 * Key under which the selected tab index is stored in CommonServiceLocator: 0 for the left
	 * tab, 1 for the FB tab.
	 */
	private static final String BOARD_TAG = "BOARD_TAG";
	/**
	 * Number of rows asked for in each page request.
	 */
	private static final int ROW_COUNT = 30;
	public static final int ROWCNT = 10;

	/**
	 * Index of the first left-tab item whose groupno differs from the leading group. 0 means no
	 * boundary has been found, and checkHeader then always shows the first header image.
	 */
	private int compSize = 0;
	private int compSizeFB = 0;

	/**
	 * Set once a collection download has been started. It makes the next ON_DOWNLOAD_COMPLETE open
	 * the collection screen instead of showing the list.
	 */
	private boolean isColle = false;
	private boolean isFBGacha = false;

	private int currentPage = 0;
	private int bufferItemCount = 10;
	private int itemCount = 0;
	/**
	 * Paging latch, true while a page is awaited. It starts true so that the first onScroll with
	 * rows in the adapter clears it and records the count.
	 */
	private boolean isLoading = true;
	private int currentPageFB = 0;
	private int itemCountFB = 0;
	private boolean isLoadingFB = true;

	protected JNIInterface mAvatarLayerInterface;
	private JNIInterface.AvatarLayerStateListener layerStateListener;

	/**
	 * The listener moves onLayerAction onto the UI thread, because onRequestUiAction touches
	 * views. Native HTTP requests go to RequestThread, and SSL ones go to RequestSSLThread through
	 * runDelegator. The other callbacks do nothing here.
	 */
	public GachaListWithTabActivity() {
		this.mAvatarLayerInterface = new JNIInterface();
		this.layerStateListener = new JNIInterface.AvatarLayerStateListener() {

			@Override
			public void onLayerAction(final ColonyInterfaceDef.ALSL_ACTION_ID action, final Object... args) {
				GachaListWithTabActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GachaListWithTabActivity.this.onRequestUiAction(action, args);
					}
				});
			}

			@Override
			public void openActionDialog(JNIInterface.ALSL_DIALOG_ID id, float x, float y, Object obj) {
			}

			@Override
			public void byteBufferFromJNI(JNIInterface.BYTE_BUFFER_FROM_JNI _ID, byte[] _bytes, int _nSize, int _nWidth, int _nHeight) {
			}

			@Override
			public void onCppRequest(String url, String uri, int requestId, String content) {
				RequestThread rt = new RequestThread(GachaListWithTabActivity.this, url, uri, requestId, content);
				rt.run();
			}

			@Override
			public void onCppRequestDownload(String url, String targetPath, int requestId) {
			}

			@Override
			public void onCppRequestDownloadColonyThumb(int mid, String suffix, String targetPath, int requestId) {
			}

			@Override
			public void onCppSSLRequest(String url, String uri, int requestId, String content) {
				RequestSSLThread rt = new RequestSSLThread(GachaListWithTabActivity.this, url, uri, requestId, content);
				rt.runDelegator();
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be computed before any fitLayout call and before the header is built, since all of
		// them multiply by it.
		SCR_WIDTH = PC_Variables.getDisplayMetrics(this).screenWidth / 640.0;
		setContentView(R.layout.scr_gacha_list_tab);

		fitLayoutHeader();
		fitLayoutTab();
		fitLayoutContentBg();
		fitLayoutContents();

		// Attaches the native listener so download results reach onRequestUiAction.
		registerLayerActionListener();

		activity = this;

		// The header is added to a separate LinearLayout above the list, not as a ListView header.
		// It therefore does not count in totalItemCount during onScroll.
		View listHeader = getListHeader();
		if (listHeader != null) {
			LinearLayout frame = (LinearLayout) findViewById(R.id.listHeader);
			frame.addView(listHeader, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		list = null;
		list = (ListView) findViewById(R.id.i_lst_main_list);

		// One adapter per tab. Their contents persist across tab switches because only the
		// ListView's adapter reference is swapped.
		mAdapter = new GachaListAdapter(activity,
				new ArrayList<GachaM.ListForCollectionResultData.Item>());
		mAdapterFB = new GachaListAdapter(activity,
				new ArrayList<GachaM.ListForCollectionResultData.Item>(), true);
		
		list.setAdapter(mAdapter);
		list.setSelector(new ColorDrawable(0x00000000)); // remove selected
															// highlight

		list.setDivider(getResources().getDrawable(R.drawable.divider_pop_list));
		// Divider of 4 design units, for example (int)(1.6875 * 4) = 6 px.
		list.setDividerHeight((int) (SCR_WIDTH * 4.0));
		list.setBackgroundColor(0xFFFFFFFF);
		 // Infinite paging for the active tab. Example: after the first 30 rows arrive, onScroll
		 // sees total 30 > itemCount 0. It clears the latch, sets itemCount to 30 and bumps
		 // currentPage. With 8 rows visible, 30 - 8 = 22 <= first + 10 once the first visible row
		 // reaches 12. That triggers the next fetch and sets the latch again.
		 list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isFBGacha == false) {
					checkHeader(compSize, firstVisibleItem);

					// If the adapter shrank, the stored count follows it down so that growth is
					// detected again. When the list is empty, the latch is re-armed so the next
					// rows are counted as a new page.
					if (totalItemCount < itemCount) {
						itemCount = totalItemCount;
						if (totalItemCount == 0) {
							isLoading = true;
						}
					}

					if (isLoading) {
						if (totalItemCount > itemCount) {
							isLoading = false;
							itemCount = totalItemCount;
							currentPage++;
						}
					}

					// fetch the next page when the end of the list is near
					if (!isLoading
							&& totalItemCount - visibleItemCount <= firstVisibleItem + bufferItemCount) {
						fetchGachaList(false);
						isLoading = true;
					}
				} else {
					// The FB tab has no group headers, so both images stay hidden while scrolling
					// it.
					imgGachaHeader01.setVisibility(View.GONE);
					imgGachaHeader02.setVisibility(View.GONE);

					if (totalItemCount < itemCountFB) {
						itemCountFB = totalItemCount;
						if (totalItemCount == 0) {
							isLoadingFB = true;
						}
					}

					if (isLoadingFB) {
						if (totalItemCount > itemCountFB) {
							isLoadingFB = false;
							itemCountFB = totalItemCount;
							currentPageFB++;
						}
					}

					if (!isLoadingFB
							&& totalItemCount - visibleItemCount <= firstVisibleItem + bufferItemCount) {
						fetchFBGachaList(false);
						isLoadingFB = true;
					}
				}
			}
		});

		// The banner footer also goes into its own LinearLayout outside the ListView.
		View footer = getGachaBanner();
		if (footer != null) {
			LinearLayout frame = (LinearLayout) findViewById(R.id.footer);
			frame.addView(footer, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		PocketColonyDirector mdir = PocketColonyDirector.getInstance();

		// The FB tab is hidden only when startup data exists and its menusetting disables
		// fbgachalist. Without startup data the tab stays visible.
		if (mdir.getStartUpNoAuth() != null) {
			if (!mdir.getStartUpNoAuth().menusetting.fbgachalist) {
				findViewById(R.id.i_btn_tab_right).setVisibility(View.GONE);
			} else {
				findViewById(R.id.i_btn_tab_right).setVisibility(View.VISIBLE);
			}
		} else {
			findViewById(R.id.i_btn_tab_right).setVisibility(View.VISIBLE);
		}

		// The screen always opens on the left tab and starts its first page request.
		changeBoard(true);
	}

	/**
	 * Chooses which header image matches the first visible row. Example: with compSize 12, rows 0
	 * to 11 show header 01 and rows from 12 onward show header 02. With compSize 0, header 01 is
	 * always shown.
	 */
	public void checkHeader(int compSize, int pos) {
		if (compSize == 0) {
			imgGachaHeader01.setVisibility(View.VISIBLE);
			imgGachaHeader02.setVisibility(View.GONE);
		} else {
			if (pos < compSize) {
				imgGachaHeader01.setVisibility(View.VISIBLE);
				imgGachaHeader02.setVisibility(View.GONE);
			} else {
				imgGachaHeader01.setVisibility(View.GONE);
				imgGachaHeader02.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected boolean registerLayerActionListener() {
		if (mAvatarLayerInterface == null) {
			return false;
		} else {
			mAvatarLayerInterface.setAvatarLayerStateListener(this.layerStateListener);
			return true;
		}
	}

	/**
	 * Return view of list header, need to get id of button and text view or
	 * listener for button of there.
	 * 
	 * @return : view of header
	 */
	public View getListHeader() {
		// Also stores the two header images in fields, which checkHeader and changeBoard need.
		// This must therefore run before any scroll event or tab change.
		FrameLayout top = (FrameLayout) LayoutInflater.from(getBaseContext())
				.inflate(R.layout.hdr_gacha_list_header, null);
		this.imgGachaHeader01 = (ImageView)top.findViewById(R.id.i_img_list_header_title_01);
		this.imgGachaHeader02 = (ImageView)top.findViewById(R.id.i_img_list_header_title_02);
		
		// Both header images are 38 design units tall, with width left to the layout.
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, top.findViewById(R.id.i_img_list_header_title_01), LayoutUtil.NONE_PARAM,
				(int) (SCR_WIDTH * 38));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, top.findViewById(R.id.i_img_list_header_title_02), LayoutUtil.NONE_PARAM,
				(int) (SCR_WIDTH * 38));
		return top;
	}

	/**
	 * Return view of the list footer holding the gacha shop banner.
	 * 
	 * @return : view of footer
	 */
	public View getGachaBanner() {
		FrameLayout top = (FrameLayout) LayoutInflater.from(getBaseContext())
				.inflate(R.layout.ftr_gacha_list, null);
		ImageView btnBanner = (ImageView) top
				.findViewById(R.id.i_btn_gacha_shop_banner);
		FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) btnBanner
				.getLayoutParams();
		// Banner height is 0.1563 of the raw screen width. On a 640 px screen that is (int)
		// 100.032 = 100 px.
		fl.height = (int) (PC_Variables.getDisplayMetrics(activity).screenWidth * 0.1563);
		btnBanner.setLayoutParams(fl);

		String fname = "gachashop_bn@2x.png";

		// A null or empty resource path becomes "", which leaves a URL that starts with
		// "/PocketColony/gacha/".
		String serverImagePath = PocketColonyDirector.getInstance().getServerResourcePath();
		if (TextUtils.isEmpty(serverImagePath)) {
			serverImagePath = "";
		}
		if (serverImagePath.endsWith("/")) {
			int positionWithoutLastLetter = serverImagePath.length() - 1;
			serverImagePath = TextUtils.substring(serverImagePath, 0, positionWithoutLastLetter);
		}
		String url = serverImagePath + "/PocketColony/gacha/" + fname;
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(url, btnBanner);
		btnBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns result code RES_CODE_OPEN_GACHA_SHOP to the caller and closes this screen.
				setResult(PC_Variables.RES_CODE_OPEN_GACHA_SHOP);
				finish();
			}
		});
		return top;
	}
	
	/**
	 * Exactly one tab is marked selected: the left one when isLeft is true, otherwise the right
	 * one.
	 */
	public void setTabButton(boolean isLeft) {
		findViewById(R.id.i_btn_tab_left).setSelected(isLeft);
		findViewById(R.id.i_btn_tab_right).setSelected(!isLeft);
	}

	@SuppressWarnings("unused")
	private void loadList(boolean force) {
		// Reads back the tab index stored by changeBoard. A missing entry counts as 0, and any
		// value other than 0 or 1 leaves the tab selection unchanged.
		tag = CommonServiceLocator.getInstance().getData(BOARD_TAG) == null ? 0
				: (Integer) CommonServiceLocator.getInstance().getData(BOARD_TAG);

		if (tag == 0) {
			setTabButton(true);
		} else if (tag == 1) {
			setTabButton(false);
		}
	}

	@Override
	public void handleButtons(View v) {
		// Both tab buttons go through changeBoard, even if the tab is already active. Every button
		// is also passed on to the superclass afterward.
		if (v.getId() == R.id.i_btn_tab_left || v.getId() == R.id.i_btn_tab_right) {
			changeBoard(v.getId() == R.id.i_btn_tab_left);
		} else if (v.getId() == R.id.i_btn_close_header) {
			onClose(null);
		}
		super.handleButtons(v);
	}

	/**
	 * isFBGacha is set before the fetch starts, so the scroll listener and onRequestUiAction work
	 * on the same adapter that is being filled. loadList runs last and marks the tab from the
	 * index just stored.
	 */
	public void changeBoard(boolean isLeftSelected) {
		if (isLeftSelected) { // Left
			isFBGacha = false;
			CommonServiceLocator.getInstance().putData(BOARD_TAG, 0);
			FlurryAgent.logEvent(activity.getString(R.string.f_show_snsmybbs));

			getListView().setAdapter(mAdapter);
			fetchGachaList(true);
		} else { // FB
			isFBGacha = true;
			
			// The FB tab has no group header, so both images are hidden at once instead of waiting
			// for a scroll.
			imgGachaHeader01.setVisibility(View.GONE);
			imgGachaHeader02.setVisibility(View.GONE);
			CommonServiceLocator.getInstance().putData(BOARD_TAG, 1);
			FlurryAgent.logEvent(activity.getString(R.string.f_show_snsotherbbs));
			getListView().setAdapter(mAdapterFB);
			fetchFBGachaList(true);
		}
		loadList(true);
	}

	public ListView getListView() {
		return list;
	}

	private void fetchFBGachaList(final boolean mfirstLoad) {
		// The tabs are locked for the whole request so the shared list cannot switch adapters
		// while rows are still arriving. onRequestUiAction unlocks them, or the answer itself when
		// it fails or holds no item array.
		setChangeTab(false);
		GachaThread.listForFBCollection(mLastRowNoFB, ROW_COUNT,
				new PocketColonyListener(this, false) {
					@Override
					protected void onComplete(JsonResultModel json, final Object noParam) {
						final JsonResultModel result = json;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!result.isSuccess() || (noParam == null)) {
									// Only the first page reports a failure with a dialog. A
									// failed later page is silent and clears the paging latch, so
									// a later scroll asks for it again.
									if (mfirstLoad) {
										showLoading(false, "");
										Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
									} else {
										isLoadingFB = false;
									}
									getListView().setVisibility(View.VISIBLE);
									setChangeTab(true);
								} else {
									GachaM.ListForCollectionResultData model = (GachaM.ListForCollectionResultData) noParam;
									if (model.items == null) {
										getListView().setVisibility(View.VISIBLE);
										setChangeTab(true);
										if (mfirstLoad) {
											showLoading(false, "");
										}
										return;
									}

									// Stored before the rows are added, so the next
									// scroll-triggered request continues after this page.
									mLastRowNoFB = model.rowno;

									for (GachaM.ListForCollectionResultData.Item item : model.items) {
										mAdapterFB.add(item);
									}

									// index of the first item outside the first group
									int size = mAdapterFB.getCount();
									int group = 0;
									for (int k = 0; k < size; k++) {
										GachaM.ListForCollectionResultData.Item item = mAdapterFB.getItem(k);
										if (group == 0) {
											group = item.groupno;
										}

										if (group != item.groupno) {
											compSizeFB = k;
											break;
										}
									}
									// The list stays hidden and the tabs stay locked until this
									// download reports back through onRequestUiAction.
									JNIInterface.nDownloadGacha(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), 
											PocketColonyDirector.getInstance().makeStringWithObjValue(model));
								}
							}
						});
					}
				});
		// The loading overlay and the hidden list apply only to the first page. Later pages load
		// while the user keeps scrolling.
		if (mfirstLoad) {
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}

	/**
	 * Enables or disables both tab buttons together.
	 */
	public void setChangeTab(boolean isChange) {
		if (isChange) {
			findViewById(R.id.i_btn_tab_right).setEnabled(true);
			findViewById(R.id.i_btn_tab_left).setEnabled(true);
		} else {
			findViewById(R.id.i_btn_tab_right).setEnabled(false);
			findViewById(R.id.i_btn_tab_left).setEnabled(false);
		}
	}

	/**
	 * Same flow as fetchFBGachaList, but it fills the left-tab adapter and uses mLastRowNo,
	 * isLoading and compSize.
	 */
	private void fetchGachaList(final boolean mfirstLoad) {
		setChangeTab(false);
		GachaThread.listForCollection(mLastRowNo, ROW_COUNT,
				new PocketColonyListener(this, false) {
					@Override
					protected void onComplete(JsonResultModel json, final Object noParam) {
						final JsonResultModel result = json;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!result.isSuccess() || (noParam == null)) {
									// Only a failed first page shows the load-failure dialog. A
									// failed later page clears the latch instead, so another
									// scroll retries it.
									if (mfirstLoad) {
										showLoading(false, "");
										Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
										showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
									} else {
										isLoading = false;
									}
									getListView().setVisibility(View.VISIBLE);
									setChangeTab(true);
								} else {
									GachaM.ListForCollectionResultData model = (GachaM.ListForCollectionResultData) noParam;
									// A successful answer with no item array ends the request
									// without a native download. The list and tabs are restored
									// here because onRequestUiAction will not be called.
									if (model.items == null) {
										getListView().setVisibility(View.VISIBLE);
										setChangeTab(true);
										if (mfirstLoad) {
											showLoading(false, "");
										}
										return;
									}

									mLastRowNo = model.rowno;

									for (GachaM.ListForCollectionResultData.Item item : model.items) {
										mAdapter.add(item);
									}

									// index of the first item outside the first group
									int size = mAdapter.getCount();
									int group = 0;
									for (int k = 0; k < size; k++) {
										GachaM.ListForCollectionResultData.Item item = mAdapter.getItem(k);

										if (group == 0) 
											group = item.groupno;

										if (group != item.groupno) {
											compSize = k;
											break;
										}
									}

									JNIInterface.nDownloadGacha(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), 
											PocketColonyDirector.getInstance().makeStringWithObjValue(model));
								}
							}
						});
					}
				});

		if (mfirstLoad) {
			prepareToReceiveNewListData(getString(R.string.m_loading_article));
		}
	}

	/**
	 * Handles native results on the UI thread. ON_DOWNLOAD_COMPLETE unlocks the tabs and hides the
	 * loading overlay. It then either opens the collection screen or shows the list, and refreshes
	 * the active tab's adapter. Any other action refreshes the adapter, shows the list, unlocks
	 * the tabs and hides loading.
	 */
	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionID, Object... args) {
		switch (actionID) {
		case ON_DOWNLOAD_COMPLETE:
			setChangeTab(true);
			showLoading(false, "");

			if (isColle) {
				// Cleared first, so the following list-page download shows the list instead of
				// opening the collection screen again.
				isColle = false;
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);

				// Opens the collection screen with ba_direct false and ba_gacha_colle true.
				Intent intent = new Intent(activity, GachaCollectionActivity.class);
				intent.putExtra("ba_direct", false);
				intent.putExtra("ba_gacha_colle", true);
				activity.startActivity(intent);
				
			} else {
				getListView().setVisibility(View.VISIBLE);	
			}
			
			if (isFBGacha) {
				if (mAdapterFB != null) {
					mAdapterFB.notifyDataSetChanged();
				}
			} else {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			
			break;
		default:
			if (isFBGacha) {
				if (mAdapterFB != null) {
					mAdapterFB.notifyDataSetChanged();
				}
			} else {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			
			getListView().setVisibility(View.VISIBLE);
			setChangeTab(true);
			showLoading(false, "");
			break;
		}
	}

	/**
	 * Requests the collection for one item, using its itemno and the user's mid. On success the
	 * returned items are stored in the director, and a native download starts whose completion
	 * opens the collection screen. An empty or missing item list only hides loading, with no
	 * dialog.
	 */
	public void fetchCollection(final GachaM.ListForCollectionResultData.Item item) {
		showLoading(true, "");
		final int gachaNo = item.itemno;
		final int mid = PocketColonyDirector.getInstance().getMyMid();

		GachaThread.collection(gachaNo, mid, new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel json, final Object noParam) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!json.isSuccess() || (noParam == null)) {
							showLoading(false, "");
							Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							
							return;
						}
						// parse response model
						GachaM.CollectionResultData model = (GachaM.CollectionResultData) noParam;

						if (model.items == null || model.items.isEmpty()) {
							showLoading(false, "");
							return;
						}

						// The items are stored before the download starts, where the next screen
						// can read them once the download completes.
						PocketColonyDirector.getInstance().setArrayListObject(model.items);
						JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), 
								PocketColonyDirector.getInstance().makeStringWithObjValue(model));
						// Set after the download call, so the ON_DOWNLOAD_COMPLETE that follows
						// takes the collection-screen branch.
						isColle = true;
					}
				});
			}
		});
	}

	/**
	 * Same as fetchCollection, but it calls the FB collection request through
	 * GachaThread.fbCollection.
	 */
	public void fetchFBCollection(final GachaM.ListForCollectionResultData.Item item) {
		showLoading(true, "");
		final int gachaNo = item.itemno;
		final int mid = PocketColonyDirector.getInstance().getMyMid();

		GachaThread.fbCollection(gachaNo, mid, new PocketColonyListener(this, false) {
			@Override
			protected void onComplete(final JsonResultModel json, final Object noParam) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!json.isSuccess() || (noParam == null)) {
							showLoading(false, "");
							Bundle data = NotificationDialog.makeBundle(getString(R.string.l_loading_data_fail), getString(R.string.m_common_load_fail_1));
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
							
							return;
						}

						// parse response model
						GachaM.CollectionResultData model = (GachaM.CollectionResultData) noParam;

						if (model.items == null || model.items.isEmpty()) {
							showLoading(false, "");
							return;
						}

						PocketColonyDirector.getInstance().setArrayListObject(
								model.items);
						JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(), 
								PocketColonyDirector.getInstance().makeStringWithObjValue(model));
						isColle = true;
					}
				});
			}
		});
	}

	/**
	 * INVISIBLE, unlike GONE, keeps the list's space in the layout while it waits, so the
	 * surrounding views do not move.
	 */
	private void prepareToReceiveNewListData(String message) {
		// The list stays invisible until onRequestUiAction shows it after the download completes,
		// or until an answer that fails or holds no item array shows it.
		getListView().setVisibility(View.INVISIBLE);
		showLoading(true, message);
	}

	@SuppressWarnings("deprecation")
	private void fitLayoutHeader() {

		// header title background
		fl = (FrameLayout) findViewById(R.id.i_lay_title);
		lllp = (LinearLayout.LayoutParams) fl.getLayoutParams();
		// The title bar is 122 design units tall.
		lllp.height = (int) (SCR_WIDTH * 122);
		fl.setLayoutParams(lllp);

		// header title image
		iv = (ImageView) findViewById(R.id.i_board_title);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, iv,
				LayoutUtil.NONE_PARAM, (int) (SCR_WIDTH * 10),
				LayoutUtil.NONE_PARAM,
				LayoutUtil.NONE_PARAM, (int) (SCR_WIDTH * 450),
				(int) (SCR_WIDTH * 68));

		// header button
		btn = (Button) findViewById(R.id.i_btn_note_header);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn,
				(int) (SCR_WIDTH * 18), (int) (SCR_WIDTH * 10),
				(int) (SCR_WIDTH * 70), (int) (SCR_WIDTH * 74));
		findViewById(R.id.i_btn_note_header).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(AbstractCommonDialog.DID_CAUTION, CautionDialog
								.makeBundle(getString(R.string.l_gacha_list_notice_title), getString(R.string.m_gacha_caution_msg)));
					}
				});

		// header button
		btn = (Button) findViewById(R.id.i_btn_close_header);
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, btn,
				(int) (SCR_WIDTH * 552), (int) (SCR_WIDTH * 10),
				(int) (SCR_WIDTH * 72), (int) (SCR_WIDTH * 78));
	}

	@SuppressWarnings("deprecation")
	private void fitLayoutTab() {
		// tab background
		ll = (LinearLayout) findViewById(R.id.i_lay_tab_buttons);
		lllp = (LinearLayout.LayoutParams) ll.getLayoutParams();
		lllp.height = (int) (SCR_WIDTH * 58);
		ll.setLayoutParams(lllp);

		// tab button 1
		btn = (Button) findViewById(R.id.i_btn_tab_left);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 320);
		lllp.setMargins((int) (SCR_WIDTH * 0), 0, 0, 0);
		btn.setLayoutParams(lllp);
		// The value is truncated to an int before use as a pixel size. With a factor of 1.6875 it
		// becomes 50 px.
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 30));

		// tab button 2
		btn = (Button) findViewById(R.id.i_btn_tab_right);
		lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (SCR_WIDTH * 320);
		lllp.setMargins(0, 0, (int) (SCR_WIDTH * 0), 0);
		btn.setLayoutParams(lllp);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 30));
	}

	/**
	 * The content background gets 15-unit side and bottom margins inside its FrameLayout.
	 */
	private void fitLayoutContentBg() {
		ll = (LinearLayout) findViewById(R.id.bg_popuplist);
		fllp = (FrameLayout.LayoutParams) ll.getLayoutParams();
		fllp.setMargins((int) (SCR_WIDTH * 15), 0, (int) (SCR_WIDTH * 15),
				(int) (SCR_WIDTH * 15));
		ll.setLayoutParams(fllp);
	}

	private void fitLayoutContents() {
		// title text view
		tv = (TextView) findViewById(R.id.i_txt_title);
		lllp = (LinearLayout.LayoutParams) tv.getLayoutParams();
		// Width 558 plus two 41-unit margins fills the 640-unit width.
		lllp.width = (int) (SCR_WIDTH * 558);
		lllp.height = (int) (SCR_WIDTH * 68);
		lllp.setMargins((int) (SCR_WIDTH * 41), (int) (SCR_WIDTH * 22),
				(int) (SCR_WIDTH * 41), (int) (SCR_WIDTH * 1));
		tv.setLayoutParams(lllp);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SCR_WIDTH * 34));

		ListView lv = (ListView) findViewById(R.id.i_lst_main_list);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, lv, (int) (SCR_WIDTH * 0),
				(int) (SCR_WIDTH * 0), (int) (SCR_WIDTH * 0), (int) (SCR_WIDTH * 2));

		// The expandable list gets 32-unit side margins and a 54-unit bottom margin, even though
		// the page lists are shown in the plain ListView.
		ExpandableListView elv = (ExpandableListView) findViewById(R.id.i_lst_main_exlist);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, elv, (int) (SCR_WIDTH * 32),
				(int) (SCR_WIDTH * 10), (int) (SCR_WIDTH * 32), (int) (SCR_WIDTH * 54));

		// write button
		btn = (Button) findViewById(R.id.i_btn_write);
		// The write button is 286 by 94 units, 177 units from the left edge, with a 60-unit bottom
		// margin.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, btn, (int) (SCR_WIDTH * 177),
				(int) (SCR_WIDTH * 15), LayoutUtil.NONE_PARAM,
				(int) (SCR_WIDTH * 60), (int) (SCR_WIDTH * 286), (int) (SCR_WIDTH * 94));
		
	}

	@Override
	protected void onResume() {
		registerLayerActionListener();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

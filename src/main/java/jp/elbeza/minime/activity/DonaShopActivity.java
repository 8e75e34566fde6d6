/*
 * Runs the in-app currency ("dona") shop screen: it lays out a dimmed, screen-scaled window, picks
 * from the app id which catalogue to load, shows the server's dona list under a cached top banner,
 * and drives purchases through the in-app billing helper. A purchase runs from buyDonaAction to
 * getClientTxID, which registers a charge number (xcno) with the server, then to
 * launchPurchaseFlow, whose result reaches mPurchaseFinishedListener; that listener consumes the
 * purchase and passes it to BillingUtility to charge or to log as failed. BillingUtility's global
 * billing flag allows one purchase at a time and also blocks closing, while isClosing blocks
 * buying once closing has begun. The billing helper is set up asynchronously in onCreate; when
 * ready it is published to BillingUtility and an inventory query re-queues purchases left
 * unconsumed. Premium campaign state sits in the shared director's DonaPremium, whose premiumno
 * several exit paths reset to 0.
 */
package jp.elbeza.minime.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.adapter.DonaListAdapter;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.bill.BillM;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.bill.util.IABConsts;
import jp.elbeza.minime.service.bill.util.IabHelper;
import jp.elbeza.minime.service.bill.util.IabResult;
import jp.elbeza.minime.service.bill.util.Inventory;
import jp.elbeza.minime.service.bill.util.Purchase;
import jp.elbeza.minime.service.facebook.AllFriendListsM;
import jp.elbeza.minime.service.friend.FriendThread;
import jp.elbeza.minime.service.startup.DonaPremiumM;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.billing.BillingUtility;

public class DonaShopActivity extends AbstractActivity {

	/**
	 * Container for the payment-gateway buttons built by setPayGatewayUI; it is the same view as
	 * R.id.i_dona_type.
	 */
	private LinearLayout payRL;
	/**
	 * Gateway list from /rpc/bill/pglist; never null after a successful fetch, and read again by
	 * each gateway button's click handler to map the button id back to its URL.
	 */
	private BillM.PaymentGatewayResult pgRsult;
	/**
	 * Layout scale factor, screen width divided by the 640-pixel design width, set in fitLayout;
	 * every size in fitLayout and setPayGatewayUI is a design value times this, e.g. on a
	 * 1080-pixel-wide screen it is 1.6875 and a 560 design width becomes 945 pixels.
	 */
	private double mFactorSW;

	/**
	 * Friend lists loaded by fetchAllFriendLists' default listener and serialized into the intent
	 * by goFBList.
	 */
	private AllFriendListsM inviteFBFriendsRecommendationsFriendList = null;

	/**
	 * Text size as a fraction of screen width; fitLayout multiplies it by 1.1, so a 1080-pixel
	 * screen gets (int)(1080 * 0.039 * 1.1) = 46-pixel text.
	 */
	public static final double FONT_RATE = 0.039;

	private final String NAME_IMG_BANNER_ALL = "donashop_donaset";
	private final String NAME_IMG_BANNER_ROOKIE = "donashop_donaset_new";
	private final String NAME_IMG_BANNER_PREMIUM = "donashop_donaset_royal";
	private final String NAME_IMG_BANNER_LOGIN = "donashop_donaset_login";

	private final int E_CODE_1 = 8423;
	private final int E_CODE_2 = 8424;
	private final int REQ_FINISH_DONA_SHOP_ACTIVITY = 1001;

	private ImageCacheManager imageManager;

	/**
	 * Dona catalogue from /rpc/bill/dona/displaydonalist; after a successful fetch it and its
	 * donaList are never null, which setDonaList relies on.
	 */
	private BillM.PublicDonaList publicDonaList;
	private ArrayList<BillM.DonaInfo> items;

	/**
	 * Set by confirmFinish once closing starts; onBuyDona and later confirmFinish calls do nothing
	 * while it is true.
	 */
	private boolean isClosing = false;
	/**
	 * Computed once in onCreate; when true fetchDonaList asks the server for category 30.
	 */
	private boolean isPremium = false;
	/**
	 * Banner URL remembered in the "dona_shop_banner" preference, or "-1" when none is stored;
	 * setShopBanner compares it with the server URL to decide whether to download again.
	 */
	private String localDonaUrl = null;

	/**
	 * Snapshot of the director's premium state taken in onCreate and read by fitLayout; the other
	 * methods read and reset premiumno on the director's current object instead.
	 */
	private DonaPremiumM donaPremium;

	/**
	 * Time of the last goFBListInvite tap, used for its one-second debounce.
	 */
	private long lastClickTime = 0;

	private int dispMatrics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// fitLayout must run after setContentView and after imageManager is assigned, because it
		// loads images through imageManager; donaPremium must also be read first, since fitLayout
		// uses it for the campaign countdown.
		super.onCreate(savedInstanceState);

		/** 初期化 **/
		donaPremium = PocketColonyDirector.getInstance().getDonaPremium();

		long serverTimeStamp = System.currentTimeMillis();
		// Time elapsed since the director recorded the server time, clamped below at 0. Premium
		// holds while premiumtime minus the server time minus this elapsed time stays positive,
		// e.g. premiumtime 5000, server time 4000 and elapsed 600 leave 400, so isPremium is true.
		serverTimeStamp = System.currentTimeMillis()
				- PocketColonyDirector.getInstance().getServerTimeStamp();
		if (serverTimeStamp < 0) {
			serverTimeStamp = 0;
		}

		if ((donaPremium != null)
				&& donaPremium.premiumtime
						- PocketColonyDirector.getInstance().getServerTime()
						- serverTimeStamp > 0) {
			isPremium = true;
		} else {
			isPremium = false;
		}

		isClosing = false;

		// 課金フラグをリセット
		BillingUtility.setBilling(false);
		// Pushes the shop music; finish pops it, so each visit pairs one push with one pop.
		SoundEffectManager.getInstance().pushBgm(SoundEffectManager.BGM_ID_SHOP);

		/** 画面フレーム表示 **/
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A fresh LayoutParams replaces the window attributes, dimming whatever lies behind the
		// shop to 80 percent.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.80f;
		getWindow().setAttributes(params);

		setContentView(R.layout.scr_act_donashop);

		/** Flurry分析タグ指定(start) **/
		FlurryAgent.logEvent(getString(R.string.f_show_donashop));

		imageManager = ImageCacheManager.getInstance(this);

		/** layout fix **/
		fitLayout();

		((LinearLayout) findViewById(R.id.i_lay_donashop_bg))
				.setVisibility(View.GONE);

		// Screen width in pixels from the app's display metrics, kept in dispMatrics.
		dispMatrics = PC_Variables.getDisplayMetrics(this).screenWidth;

		// Create the helper, passing it our context
		mIABHelper = new IabHelper(this);

		// enable debug logging (for a production application, you should set
		// this to false).
		mIABHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener will be
		// called
		// once setup completes.
		mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				// Runs when the asynchronous helper setup completes, possibly after onDestroy has
				// already nulled mIABHelper, hence the null check before any other work.
				BillingUtility.makeFile("billing / Setup finished.");

				if (null == mIABHelper) { // error...........exit
					return;
				}

				if (!result.isSuccess()) { // Oh noes, there was a problem.
					BillingUtility
							.makeFile("billing / Problem setting up in-app billing: "
									+ result);
					if (!isFinishing()) {
						showDialog(
								AbstractCommonDialog.DID_NOTIFICATION,
								NotificationDialog.makeBundle(
										getString(R.string.l_error),
										"Problem setting up in-app billing:\n"
												+ result.getMessage()));
						return;
					}
				}

				if (null != mIABHelper) {
					// Published to BillingUtility so its consume and charge helpers can reach the
					// same helper instance.
					BillingUtility.iabHelper = mIABHelper;

					BillingUtility
							.makeFile("billing / Setup successful. Querying inventory.");
					// The retrying listener: besides recording unconsumed purchases, it asks
					// BillingUtility to retry charging them.
					mIABHelper
							.queryInventoryAsync(getInventoryFinishListener(true));
				}
			}
		});

		// Starts loading the catalogue in parallel with the billing setup, so the price list can
		// appear before the helper is ready.
		chkAppidToFecth();
	}

	/**
	 * check whether to google play fetch or elbeza server fetch
	 */
	private void chkAppidToFecth() {
		// Chooses the catalogue source from the APPID string resource; a null or empty id returns
		// early, and an id outside the five listed leaves both catalogues unloaded.
		String appid = getString(R.string.APPID);

		if (appid == null || appid.length() <= 0) {
			return;
		}

		// google play
		if (appid.equals("21005")
				|| appid.equals("24005")
				|| appid.equals("25005")
		) {
			// The first group of ids shows the price list directly and loads it with
			// fetchDonaList.
			findViewById(R.id.i_dona_price_list).setVisibility(View.VISIBLE);
			fetchDonaList();
		}
		// Tancent
		else if (appid.equals("22005")) {
			// For this id the price list stays hidden until the user picks the credit button built
			// by setPayGatewayUI.
			findViewById(R.id.i_dona_price_list).setVisibility(View.GONE);
			fetchThTypeList();
		}
		// VTC
		else if (appid.equals("23005")) {
			findViewById(R.id.i_dona_price_list).setVisibility(View.GONE);
			fetchVTC();
		}
	}
	

	/** Payment gateway list fetch */
	private void fetchThTypeList() {
		// Loads the payment gateways on a BillThread; the listener marshals back to the UI thread
		// before touching views, and the loading indicator shown after start() is hidden in both
		// branches.
		String serviceUrl = "/rpc/bill/pglist";

		BillThread t = new BillThread(serviceUrl);

		DebugManager.printLog("----------- fetchDonaList -------------");

		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							DebugManager
									.printLog("----------- success -------------");
							showLoading(false, "");
							((LinearLayout) findViewById(R.id.i_lay_donashop_bg))
									.setVisibility(View.VISIBLE);
							// A null result is replaced by an empty PaymentGatewayResult so
							// setPayGatewayUI builds only the title and the credit button.
							pgRsult = (BillM.PaymentGatewayResult) result.getResultData();
							if (pgRsult == null) {
								pgRsult = new BillM.PaymentGatewayResult();
							}

							setPayGatewayUI();

						} else {
							DebugManager
									.printLog("----------- fail -------------");
							showLoading(false, "");
							
							if (!isFinishing()) {
								showDialog(
										AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle(
												"",	ErrorMessageUtil.makeErrorMessage( result )
												));
							}
						}
					}
				});
			}
		});

		t.start();

		showLoading(true, "");
	}

	/** VTC DONA LIST Fetch */
	private void fetchVTC() {
	}

	private void setVTCPayGatewayUI(String initURL) {
	}

	/**
	 * Builds the gateway chooser inside i_dona_type: a title, a credit button with id 0 that
	 * switches to the dona price list, then one button per gateway whose view id is its pgid.
	 * Sizes follow mFactorSW, which fitLayout set during onCreate, before this asynchronous path
	 * can run.
	 */
	private void setPayGatewayUI() {
		payRL = (LinearLayout) findViewById(R.id.i_dona_type);

		TextView ivTitle = new TextView(this);
		ivTitle.setBackgroundResource(R.drawable.bg_popuplit_category);
		ivTitle.setText(R.string.l_buy_dona_shop_title);
		ivTitle.setTextColor(Color.parseColor("#ffc48383"));
		ivTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mFactorSW * 32.0));
		ivTitle.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = (int)(mFactorSW * 15.0);
		lp.width = (int)(mFactorSW * 560.0);
		lp.height = (int)(mFactorSW * 68.0);
		payRL.addView(ivTitle, lp);

		ImageView ivPayCredit = new ImageView(this);
		// Id 0 marks the credit button; gateway buttons take their pgid as their id.
		ivPayCredit.setId(0);
		ivPayCredit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
				findViewById(R.id.i_dona_type).setVisibility(View.GONE);
				findViewById(R.id.i_dona_price_list)
						.setVisibility(View.VISIBLE);
				// Switching to the price list loads the dona catalogue only now, on demand.
				fetchDonaList();
			}
		});

		imageManager.findFromLocalWithoutCache(
				PC_ItemFolderPolicy.getImagePathDonaShopBtn(1), ivPayCredit,
				null);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.topMargin = (int)(mFactorSW * 70.0);
		lp1.width = (int)(mFactorSW * 380.0);
		lp1.height = (int)(mFactorSW * 80.0);
		payRL.addView(ivPayCredit, lp1);

		int lastBtnid = ivPayCredit.getId();
		if (pgRsult != null && pgRsult.pglist != null
				&& pgRsult.pglist.size() > 0) {
			for (BillM.PgInfo item : pgRsult.pglist) {
				DebugManager.printLog("debug03", "pg id : " + item.pgid + " URL : " + item.initurl);
				ImageView btnOtherPay = new ImageView(this);
				// The view id carries the pgid so the shared click handler can find the gateway
				// again in pgRsult.
				btnOtherPay.setId(item.pgid);
				btnOtherPay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
						ImageView bn = (ImageView) v;
						int id = bn.getId();

						if (pgRsult != null && pgRsult.pglist != null
								&& pgRsult.pglist.size() > 0) {
							for (BillM.PgInfo initem : pgRsult.pglist) {
								// Request code 37747 lets onActivityResult recognise the payment
								// web page's result and pass RESULT_OK up to this activity's
								// caller.
								if (initem.pgid == id) {
									Intent intent = new Intent(DonaShopActivity.this, PaymentWebActivity.class);
									intent.putExtra("payurl", initem.initurl);
									startActivityForResult(intent, 37747);
								}
							}
						}
					}
				});

				// Each gateway button's image is looked up locally by its pgid.
				imageManager.findFromLocalWithoutCache(
						PC_ItemFolderPolicy.getImagePathDonaShopBtn(item.pgid),
						btnOtherPay, null);

				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp2.width = (int)(mFactorSW * 380.0);
				lp2.height = (int)(mFactorSW * 80.0);
				lp2.topMargin = (int)(mFactorSW * 28.0);
				payRL.addView(btnOtherPay, lp2);
				lastBtnid = lastBtnid + 1;
			}
		}
	}

	/**
	 * Downloads publicDonaList.bannerUrl to the local banner file and shows it; only after a
	 * completed download is the URL stored in the "dona_shop_banner" preference, so a failed
	 * download leaves the old value and the next visit downloads again.
	 */
	public void bannerDownloadandShow() {
		DebugManager.printLog("debug05", "path : "
				+ PC_ItemFolderPolicy.donaShopBannerPng());
		imageManager.downloadAndSaveFromUrl(publicDonaList.bannerUrl,
				PC_ItemFolderPolicy.donaShopBannerPng(),
				new ImageCacheManager.OnImageDownloadingListener() {
					@Override
					public void onDownLoadComplete(String url, View view,
							Bitmap bitmap) {
						dispShopTopBanner();

						// The URL is stored only under the same rule setShopBanner uses to accept
						// it: non-null, non-empty and longer than five characters.
						if ((publicDonaList != null)
								&& (publicDonaList.bannerUrl != null)
								&& !publicDonaList.bannerUrl.isEmpty()
								&& (publicDonaList.bannerUrl.length() > 5)) {
							ResourcesUtil.saveStringPreference("dona_shop_banner", publicDonaList.bannerUrl);
						}
						return;
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
				});
	}

	/**
	 * Shows the banner from the local file only; it never downloads, so callers make sure the file
	 * exists or download it first.
	 */
	private void dispShopTopBanner() {
		ImageView imgBanner = (ImageView) findViewById(R.id.i_img_dona_banner);
		imageManager
				.findFromLocalWithoutCache(PC_ItemFolderPolicy.donaShopBannerPng(),
						imgBanner, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
	}

	/**
	 * Creates the banner directory if it is missing and returns the banner file without creating
	 * it; setShopBanner checks exists() on the result.
	 */
	private File fetchShopTopBanner() {
		String outPath = PC_ItemFolderPolicy.donaShopBannerPngPath();
		File checkDir = new File(FileUtil.getDownloadRscDir() + outPath);
		if (!checkDir.exists()) {
			checkDir.mkdirs();
		}

		outPath = PC_ItemFolderPolicy.donaShopBannerPng();
		File file = new File(FileUtil.getDownloadRscDir() + outPath);

		return file;
	}

	/**
	 * Returns the absolute path of a file under the download resource directory with its leading
	 * slash removed, e.g. "/data/x/a.png" becomes "data/x/a.png".
	 */
	public String buildSdCardPath(String fileName) {
		File file = new File(FileUtil.getDownloadRscDir() + fileName);
		String sdcardImagePath = file.getAbsolutePath();
		if (sdcardImagePath.startsWith("/")) {
			sdcardImagePath = TextUtils.substring(sdcardImagePath, 1,
					sdcardImagePath.length());
		}
		String sdcardImagePathForImageLoader = sdcardImagePath;
		return sdcardImagePathForImageLoader;
	}

	@Override
	protected void onStart() {
		// Flurry session start and end are paired across onStart and onStop.
		super.onStart();

		/** Flurry分析タグ指定(start) **/
		FlurryAgent.onStartSession(this,
				PocketColonyDirector.getInstance().getFlurrySessionKey());
	}

	@Override
	protected void onStop() {
		super.onStop();

		/** Flurry分析タグ指定(stop) **/
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Disposing and nulling the helper makes every pending billing callback in this class
		// return early at its null check.
		if (null != mIABHelper) {
			try {
				mIABHelper.dispose();
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
			mIABHelper = null;
		}
	}

	@Override
	public void handlePopupButtons(View button, int userData, Object userData2) {
		// userData is the request code passed in the dialog bundle; only confirmFinish's premium
		// dialog uses REQ_FINISH_DONA_SHOP_ACTIVITY.
		switch (userData) {
		case REQ_FINISH_DONA_SHOP_ACTIVITY:
			// On the premium dialog the negative button keeps the shop open and the positive
			// button closes it.
			if (button.getId() == R.id.i_btn_negative) {
			} else if (button.getId() == R.id.i_btn_positive) {
				finish();
			}
			break;

		default:
			// For any other dialog code the negative button closes the shop and the positive
			// button does nothing.
			if (button.getId() == R.id.i_btn_negative) {
				finish();
			} else if (button.getId() == R.id.i_btn_positive) {

			}
			break;
		}
	}

	/**
	 * Loads the purchasable dona list; premium users get category 30. On success the list is
	 * normalised to non-null and setUI builds the banner and list; on failure an error is shown
	 * and the director's premiumno is cleared.
	 */
	private void fetchDonaList() {
		String serviceUrl = "/rpc/bill/dona/displaydonalist";

		BillThread t = new BillThread(serviceUrl);
		if (isPremium) {
			t.addParam("category", 30);
		}
		DebugManager.printLog("debug03", "mid: "
				+ PocketColonyDirector.getInstance().getMyMid());
		DebugManager.printLog("----------- fetchDonaList -------------");

		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							DebugManager
									.printLog("----------- success -------------");
							showLoading(false, "");
							((LinearLayout) findViewById(R.id.i_lay_donashop_bg))
									.setVisibility(View.VISIBLE);
							publicDonaList = (BillM.PublicDonaList) result.getResultData();
							if (publicDonaList == null) {
								publicDonaList = new BillM.PublicDonaList();
							}

							if (publicDonaList.donaList == null) {
								publicDonaList.donaList = new ArrayList<BillM.DonaInfo>();
							}

							setUI();

						} else {
							DebugManager
									.printLog("----------- fail -------------");
							showLoading(false, "");
							
							if (!isFinishing()) {
								showDialog(
										AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle(
												"",	ErrorMessageUtil.makeErrorMessage( result )
												));
							}
							// A failed catalogue load ends any premium campaign state for this
							// session by setting premiumno to 0.
							if (PocketColonyDirector.getInstance()
									.getDonaPremium() != null) {
								PocketColonyDirector.getInstance()
										.getDonaPremium().premiumno = 0;
							}
						}
					}
				});
			}
		});

		t.start();

		showLoading(true, "");
	}

	/**
	 * Banner first, then list; both read the publicDonaList set just before.
	 */
	private void setUI() {
		setShopBanner();
		setDonaList();
	}

	/**
	 * Decides between showing the cached banner and downloading it again. A missing preference or
	 * the sentinel "-1" stores and uses "-1", which can never equal an accepted banner URL because
	 * those are longer than five characters, so a download always follows. When the stored URL
	 * matches the server's, the local file is reused if it exists.
	 */
	private void setShopBanner() {
		if (publicDonaList != null
				&& publicDonaList.bannerUrl != null
				&& !publicDonaList.bannerUrl.isEmpty()
				&& publicDonaList.bannerUrl.length() > 5) {

			if (ResourcesUtil.isContainPreference("dona_shop_banner")
					&& !ResourcesUtil.loadStringPreference("dona_shop_banner").equals("-1")) {
				localDonaUrl = ResourcesUtil
						.loadStringPreference("dona_shop_banner");
			} else {
				ResourcesUtil.saveStringPreference("dona_shop_banner", "-1");
				localDonaUrl = "-1";
			}

			// Bannerがサーバーに変わったかをチェックする
			if (localDonaUrl.equals(publicDonaList.bannerUrl)) {
				// サーバーに変わってない、ファイル存在か確認
				File file = fetchShopTopBanner();
				if (file.exists()) {
					DebugManager.printLog("debug03",
							"donashop banner file exit : "
									+ file.getAbsolutePath());
					dispShopTopBanner();
				} else {
					// file ne
					DebugManager.printLog("debug03",
							"donashop banner ne : " + file.getAbsolutePath());
					bannerDownloadandShow();
				}
			} else { // サーバーに、変わった。　ダウンロード必要
				bannerDownloadandShow();
			}
		}
	}

	/**
	 * Copies the catalogue into items, feeds DonaListAdapter, and strips the list's dividers,
	 * fading edges and selector highlight by setting them to 0 or a transparent colour.
	 */
	private void setDonaList() {
		DebugManager.printLog("----------- setDonaList -------------");

		items = new ArrayList<BillM.DonaInfo>();
		for (BillM.DonaInfo item : publicDonaList.donaList) {
			items.add(item);
		}
		DebugManager.printLog("----------- setDonaList #2 -------------["
				+ items.size() + "]");

		ListView list = (ListView) findViewById(R.id.i_dona_price_list);
		list.setAdapter(new DonaListAdapter(DonaShopActivity.this, imageManager, items));
		list.setDividerHeight(0);
		list.setCacheColorHint(0);
		list.setFadingEdgeLength(0);
		list.setVerticalFadingEdgeEnabled(false);
		list.setSelector(new ColorDrawable(0));
	}

	@Override
	public void closeActivity(int id) {

		// premiumno 20 is always cleared on close; premiumno 10 is cleared only when the closing
		// id is 28777. Other values are kept.
		if (PocketColonyDirector.getInstance().getDonaPremium() != null) {
			if (PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20) {
				PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
			} else if (PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10
					&& id == 28777) {
				PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
			}
		}
		finish();
	}

	/**
	 * Buy taps come from the list rows' cost background, whose tag holds the DonaInfo; taps are
	 * ignored once closing has started.
	 */
	public void onBuyDona(View button) {
		if (isClosing) {
			return;
		}

		switch (button.getId()) {
		case R.id.i_img_cost_bg:
			FlurryAgent.logEvent(getString(R.string.f_buy_dona));

			BillM.DonaInfo model = (BillM.DonaInfo) button.getTag();
			if (null != model) {
				// itemno defaults to 0 if reading it throws, and that 0 is then sent as donano to
				// registchargeinfo.
				int itemno = 0;
				try {
					itemno = model.itemno;
				} catch (Exception ex) {
					// do nothing
				}

				DebugManager.printLog("debug05", "8888 product id: "
						+ model.productid + "  itemno :" + itemno);
				buyDonaAction(model.productid, itemno);
			}
			break;
		}
	}

	public void onFinish(View button) {
		confirmFinish();
	}

	public void goFBListInvite(View button) {

		// Every tap resets the timer, even a rejected one, so only a tap a full second after the
		// previous tap passes: taps at 0, 600 and 1400 ms let only the first through, because 1400
		// - 600 = 800 is under 1000.
		if ((System.currentTimeMillis() - lastClickTime) < 1000) {
			lastClickTime = System.currentTimeMillis();
			return;
		} else {
			lastClickTime = System.currentTimeMillis();
		}

		FlurryAgent.logEvent(getString(R.string.f_buy_dona_bottom_banner));

		// A stored fb_id other than "-1" opens a friend request screen, chosen by package name;
		// otherwise the user is sent to the account settings list.
		if (ResourcesUtil.isContainPreference("fb_id")
				&& !ResourcesUtil.loadStringPreference("fb_id").equals("-1")) {
			if (getApplicationContext().getPackageName().equals(
					"jp.elbeza.minime")) {
				Intent intent = new Intent(this,
						FBFriendsRequestActivityWithPaging.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,
						FBFriendsRequestInvitableActivity.class);
				startActivity(intent);
			}
		} else {
			// FB Account for setting
			Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
			// bar title "Facebook account for setting"
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
			intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
			startActivity(intent);
		}
	}

	/**
	 * Loads up to 20 rows of friend lists. A caller-supplied listener replaces the default one
	 * entirely, so it must hide the loading indicator itself; the default listener hides it, fills
	 * missing lists with empty ones and opens goFBList on success.
	 */
	public void fetchAllFriendLists(PocketColonyCompleteListener listener,
			boolean showLoading) {
		String serviceUrl = "/rpc/friend/alllists";
		FriendThread t = new FriendThread(serviceUrl);
		t.addParam("rowcnt", 20);
		if (listener != null) {
			t.setCompleteListener(listener);
		} else {
			t.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false, "");
							if (result.success) {
								inviteFBFriendsRecommendationsFriendList = (AllFriendListsM) result
										.getResultData();
								if (inviteFBFriendsRecommendationsFriendList.mini_recommendations == null) {
									inviteFBFriendsRecommendationsFriendList.mini_recommendations = new ArrayList<>();
								}

								if (inviteFBFriendsRecommendationsFriendList.fb_friends == null) {
									inviteFBFriendsRecommendationsFriendList.fb_friends = new ArrayList<>();
								}

								if (inviteFBFriendsRecommendationsFriendList.invite_fb_friends == null) {
									inviteFBFriendsRecommendationsFriendList.invite_fb_friends = new ArrayList<AllFriendListsM.FBFriend>();
								}
								// An empty invite list is replaced by one placeholder friend with
								// nickname "null_&", so the next screen always receives at least
								// one entry.
								if (inviteFBFriendsRecommendationsFriendList.invite_fb_friends
										.size() == 0) {
									AllFriendListsM.FBFriend fi = new AllFriendListsM.FBFriend();
									fi.nickname = "null_&";
									inviteFBFriendsRecommendationsFriendList.invite_fb_friends = new ArrayList<AllFriendListsM.FBFriend>();
									inviteFBFriendsRecommendationsFriendList.invite_fb_friends
											.add(fi);
								}

								if (inviteFBFriendsRecommendationsFriendList != null) {
									goFBList();
								}
							}
						}
					});
				}
			});
		}

		t.start();

		showLoading(true, "");
	}

	/**
	 * Passes the loaded lists to FBFriendsRequestActivity as the serializable extra
	 * "FBFriendList".
	 */
	public void goFBList() {
		Intent intent = new Intent(this, FBFriendsRequestActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("FBFriendList",
				inviteFBFriendsRecommendationsFriendList);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		confirmFinish();
	}

	/**
	 * Closing is refused while a purchase is in progress or a close is already under way. With
	 * premiumno 20 a two-button confirmation is shown under REQ_FINISH_DONA_SHOP_ACTIVITY and
	 * handlePopupButtons decides; otherwise the shop closes at once.
	 */
	public void confirmFinish() {
		// cannot be closed when using iab
		if (!BillingUtility.isBilling() && !isClosing) {
			isClosing = true;

			if ((PocketColonyDirector.getInstance().getDonaPremium() != null)
					&& (PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20)) {
				Bundle data = NotificationDialog.makeBundle("",
						getString(R.string.m_buy_dona_premium_user), 2,
						REQ_FINISH_DONA_SHOP_ACTIVITY);
				data.putStringArray("buttonNames", new String[] {
						getString(R.string.l_buy_dona_premium_user),
						getString(R.string.l_close) });

				if (!isFinishing()) {
					showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);
				}
			} else {
				finish();
			}
		}
	}

	@Override
	public void onClose(View view) {
		super.onClose(view);
	}

	@Override
	public void finish() {
		if ((PocketColonyDirector.getInstance().getDonaPremium() != null)
				&& (PocketColonyDirector.getInstance().getDonaPremium().premiumno == 20)) {
			PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
		}
		PocketColonyDirector.getInstance().setIsShowBanner(false);

		super.finish();

		SoundEffectManager.getInstance().popBgm();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", "
				+ resultCode);

		// The billing helper sees each result first and consumes the purchase-flow results it
		// started; all others go to the superclass.
		if (mIABHelper != null
				&& mIABHelper.handleActivityResult(requestCode, resultCode,
						data)) {
			BillingUtility
					.makeFile("billing / onActivityResult handled by IABUtil.");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

		// A successful payment web page result is passed on to whoever started the shop.
		if (requestCode == 37747
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			DebugManager.printLog("debug03",
					" other charge activity ok : DonaShopActivity");
		}
	}

	// iab
	private IabHelper mIABHelper; // The helper object
	/**
	 * Charge number from the latest registchargeinfo call, sent with failure logs for that
	 * purchase.
	 */
	private String purchasedXcno;
	private String purchasingSKU;

	/**
	 * Non-retrying inventory listener: it records unconsumed purchases without starting a charge
	 * retry.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = getInventoryFinishListener(false);

	// Donation result
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			BillingUtility
					.makeFile("billing/Purchase finished: " + result
							+ ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (null == mIABHelper) {
				return;
			}

			if (purchase != null) {
				BillingUtility
						.makeFile("billing/Consume purchasing finished: "
								+ purchase.getDeveloperPayload());
				mIABHelper.consumeAsync(purchase,
						BillingUtility.mConsumeFinishedListener);
			}

			if (result.isFailure()) {
				BillingUtility.makeFile("billing/Error purchasing: " + result);

				// 30030: UNKNOWN ERROR with google

				if (result.getResponse() == 5) {
					// no iab bundle key.
					showLoading(false, "");
					BillingUtility.setBilling(false);
					
					BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");
				} else if (result.getResponse() == -1003 || result.getResponse() == -1011) {
					BillingUtility.sendBillFailLog(DonaShopActivity.this,
							purchasedXcno,
							BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
							BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()),
							BillingUtility.convertAndroidMarketReusltCode(result.getResponse())
							);
				} else {
					// msgGap offsets the error message string resource: responses 3, 4 and 5 map
					// to 0, 1 and 2, and any other value maps to 3, e.g. response 8 gives 5, which
					// is out of range, so 3 is used. Response 1 shows no dialog.
					if (result.getResponse() != 1) {
						int msgGap = result.getResponse() - 3;

						if ((msgGap < 0) || (msgGap >= 3)) {
							msgGap = 3;
						}

						if (!isFinishing()) {
							showDialog( AbstractCommonDialog.DID_NOTIFICATION_NO_CANCELABLE,
									NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
											getString(
													R.string.buy_dona_fail_google_exception
															+ msgGap,
													BillingUtility.convertAndroidMarketReusltCode(result.getResponse()))));
						}

						// the user owned the item. need to comsume the dona.
						if (result.getResponse() == 7) {
							// Queries the inventory again and consumes every owned in-app item,
							// recording each in BillingUtility's purchased set first unless it is
							// already there.
							mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
								@Override
								public void onQueryInventoryFinished(IabResult result,	Inventory inventory) {
									if (null == mIABHelper) {
										return;
									}

									if (result.isFailure()) { // Handle failure
										BillingUtility.makeFile("billing / Failed to query inventory: " + result);
									} else {
										BillingUtility.makeFile("billing / Query inventory was successful.");

										List<String> skulist = inventory.getAllOwnedSkus("inapp");
										Purchase tmpDonaPurchase;
										for (String sku : skulist) {
											tmpDonaPurchase = inventory.getPurchase(sku);
											if (tmpDonaPurchase != null) {
												BillingUtility.makeFile(DebugManager.printObject(tmpDonaPurchase,
														true,
														"billing / We have not cosumed dona. Consuming it  : "
														), false);

												tmpDonaPurchase.setGoogleRetry(true); // mark it is from google async cosume
												if (!BillingUtility.havePurchasedDona(tmpDonaPurchase)) {
													BillingUtility.addPurchasedDona(tmpDonaPurchase);
												}
												BillingUtility.cosnumeChargedDona(tmpDonaPurchase);
											}
										}
									}
								}
							});
						}
					}

					// Every failure outside codes 5, -1003 and -1011 is logged with the fixed code
					// 30030, which the comment above marks as the unknown-error code.
					BillingUtility.sendBillFailLog(DonaShopActivity.this,
							purchasedXcno,
							BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
							BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()),
							30030);
				}
			} else {
				BillingUtility.makeFile("billing/Purchase from google successful.");
				if ((purchase == null)) {
					BillingUtility.makeFile("billing / Purchase is null. Starting request fail to elbeza");

					BillingUtility.sendBillFailLog(DonaShopActivity.this,
							purchasedXcno,
							BillingUtility.convertAndroidMarketReusltCode(result.getResponse()),
							BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()),
							30030);
				} else {
					BillingUtility.makeFile(DebugManager.printObject(purchase,
							"billing / Purchase is dona. Starting request to elbeza : "), false);

					// Only PURCHASED leads to a charge; any other state consumes the purchase and
					// logs a failure built from that state.
					IABConsts.PurchaseState purchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());
					if (purchaseState == IABConsts.PurchaseState.PURCHASED) {

						// A payload that fails verification is consumed and parked as a pending
						// charge; a verified one is charged against its order id.
						if (!BillingUtility.verifyDeveloperPayload(purchase)) {
							BillingUtility.cosnumeChargedDona(purchase);
							BillingUtility.pendingDonaCharge(DonaShopActivity.this, purchase);
						} else {
							BillingUtility.chargeDonaAction(DonaShopActivity.this,
									purchase,
									purchase.getOrderId()
									);
						}

						// A completed purchase ends campaign state 10.
						if ((PocketColonyDirector.getInstance().getDonaPremium() != null)
								&& (PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10)) {
							PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
						}
					} else {
						// stop charge and cosume dona
						BillingUtility.cosnumeChargedDona(purchase);

						BillingUtility.sendBillFailLog(DonaShopActivity.this,
								purchase.getDeveloperPayload(), // xcno
								BillingUtility.convertAndroidMarketPurchaseState(purchaseState),
								BillingUtility.convertAndroidMarketPurchaseStateToMsg(purchaseState),
								BillingUtility.convertAndroidMarketPurchaseState(purchaseState));
					}
				}
			}
		}
	};

	public void updateDonaList(BillM.PublicDonaList model) {
		// IAB - update the dona list with google information
		BillingUtility.getDonaListFromGoogle(model);
	}

	/**
	 * Test-and-set of the global billing flag inside a synchronized block, so a second tap while a
	 * purchase runs returns at once; the flag is cleared again on the failure paths in
	 * getClientTxID and the response-5 path.
	 */
	public void buyDonaAction(String productid, int itemno) {
		synchronized (this) {
			if (BillingUtility.isBilling()) {
				return;
			} else {
				BillingUtility.setBilling(true);
			}
		}

		showLoading(true, "");

		getClientTxID(itemno, productid);
	}

	/**
	 * Registers the charge with the server to get an xcno before any billing call. With a
	 * non-empty xcno the purchase flow starts with payload "itemno_xcno", e.g. itemno 3 and xcno
	 * "A12" give "3_A12"; otherwise, or on a server error, a dialog is shown and the billing flag
	 * is cleared.
	 */
	private void getClientTxID(final int itemno, final String productid) {
		String serviceUrl = "/rpc/bill/registchargeinfo";

		BillThread t = new BillThread(serviceUrl);

		t.addParam("donano", itemno);

		t.setCompleteListener(new PocketColonyListener(DonaShopActivity.this, false) {

			@Override
			protected void onComplete(final JsonResultModel result, final Object obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess() && obj != null) {
							showLoading(false, "");

							BillM.RegistChargeInfo registChargeInfo = (BillM.RegistChargeInfo) obj;

							// xcno is the charge number registered on the server
							String xcno = registChargeInfo.xcno;
							String debugMsg = "billing / xcno : " + xcno; 
							BillingUtility.makeFile(debugMsg); 

							purchasedXcno = xcno;
							
							if ((xcno != null) && (!"".equals(xcno))) {
								BillingUtility.makeFile(String.format(
										Locale.getDefault(),
										"billing / buyDonaAction [productid : %s, itemno :  %d]",
										productid,
										itemno
										));

								purchasingSKU = productid;
								
								// Random request code in 0 to 32767; onActivityResult lets the
								// helper recognise its own code.
								int reqcode = new Random().nextInt(32768);
								mIABHelper.launchPurchaseFlow(
									DonaShopActivity.this,
									purchasingSKU,
									reqcode,
									mPurchaseFinishedListener,
									itemno + "_" + xcno
									);
							} else {
								showLoading(false, "");
								BillingUtility.setBilling(false);

								if (!isFinishing()) {
									showDialog( 28770,
											NotificationDialog.makeBundle(
													getString(R.string.l_buy_dona),
													getString(R.string.m_buy_dona_fail_with_google)));
								}
							}
						} else {
							showLoading(false, "");
							BillingUtility.setBilling(false);
							
							if (!isFinishing()) {
								showDialog(
										AbstractCommonDialog.DID_NOTIFICATION,
										NotificationDialog.makeBundle(
												"", ErrorMessageUtil.makeErrorMessage(result)
												));
							}
						}
					}
				});
			}
		});

		t.start();

		showLoading(true, "");
	}
	
	/**
	 * Builds an inventory listener that records each owned but unconsumed in-app purchase in
	 * BillingUtility, marked as a retry and added only when not already there. With doRetry it
	 * then asks BillingUtility to retry charging them, but only when at least one owned SKU
	 * exists.
	 */
	public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean doRetry) {
		// Listener that's called when we finish querying the items and
		// subscriptions we own
		return new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				BillingUtility.makeFile("billing / Query inventory finished.");

				// Have we been disposed of in the meantime? If so, quit.
				if (null == mIABHelper) {
					return;
				}

				if (result.isFailure()) { // Handle failure
					BillingUtility.makeFile("billing / Failed to query inventory: " + result);
				} else {
					BillingUtility.makeFile("billing / Query inventory was successful.");

					// if we have dona in purchases on google
					// than we need to consume it
					List<String> skulist = inventory.getAllOwnedSkus("inapp");
					Purchase tmpDonaPurchase;
					for (String sku : skulist) {
						tmpDonaPurchase = inventory.getPurchase(sku);
						if (tmpDonaPurchase != null) {
							BillingUtility.makeFile(
									DebugManager.printObject(tmpDonaPurchase, true, "billing / We have not cosumed dona. Consuming it  : "),
									false);

							tmpDonaPurchase.setGoogleRetry(true); // mark it is from google async cosume
							if (!BillingUtility.havePurchasedDona(tmpDonaPurchase)) {
								BillingUtility.addPurchasedDona(tmpDonaPurchase);
							}
						}
					}

					// Start Async Consuming purchase
					if (doRetry && (skulist != null) && !skulist.isEmpty()) {
						BillingUtility.retryDonaChargeAction(DonaShopActivity.this);
					}

					BillingUtility.makeFile("billing/Initial inventory query finished; enabling main UI.");
				}
			}
		};
	}
	
	
	/**
	 * Scales the static layout from a 640-pixel design width using mFactorSW and sets the
	 * background, balance, campaign, banner, list and close views. The list and gateway areas get
	 * the screen height minus 355 design pixels, e.g. on a 1920-pixel-tall screen with factor
	 * 1.6875 that is 1920 - 599 = 1321.
	 */
	private void fitLayout() {
		int x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
		int y_px = PC_Variables.getDisplayMetrics(null).screenHeight;
		mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0d;
		ImageView iv = (ImageView) findViewById(R.id.bg_img_top);
		String path = PC_ItemFolderPolicy.donaShopBg("01");
		imageManager.findFromLocalWithoutCache(path, iv, null);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR,
				iv,
				(int)(mFactorSW*8.0), 
				(int)(mFactorSW*8.0), 
				LayoutUtil.NONE_PARAM, 
				LayoutUtil.NONE_PARAM, 
				(int)(mFactorSW*623.0), 
				(int)(mFactorSW*300.0));
		ImageView iv1 = (ImageView) findViewById(R.id.bg_img_mid);
		path = PC_ItemFolderPolicy.donaShopBg("02");
		imageManager.findFromLocalWithoutCache(path, iv1, null);
		LayoutUtil.setWidth(LayoutUtil.LayoutType.LINEAR,  iv1, (int)(mFactorSW*623.0));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR,  iv1, (int)(mFactorSW*8.0), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM);
		ImageView iv2 = (ImageView) findViewById(R.id.bg_img_bottom);
		path = PC_ItemFolderPolicy.donaShopBg("03");
		imageManager.findFromLocalWithoutCache(path, iv2, null);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR,
				iv2,
				(int)(mFactorSW*8.0), 
				LayoutUtil.NONE_PARAM, 
				LayoutUtil.NONE_PARAM, 
				(int)(mFactorSW*4.0), 
				(int)(mFactorSW*623.0), 
				(int)(mFactorSW*71.0));
		
		
		// ///////////////////////////////////////////////////////
		// total dona
		// ///////////////////////////////////////////////////////
		TextView tv = (TextView) findViewById(R.id.i_txt_total_dona);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 1.1));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
				tv,
				(int)(mFactorSW*110.0),
				(int)(mFactorSW*85.0), 
				LayoutUtil.NONE_PARAM, 
				LayoutUtil.NONE_PARAM, 
				(int)(mFactorSW*124.0), 
				(int)(mFactorSW*30.0)
				);
		((TextView)findViewById(R.id.i_txt_total_dona)).setText(""
		 + PocketColonyDirector.getInstance().getTotalDona());
		
		// left time
		if (donaPremium != null && (donaPremium.premiumno == 1
				||donaPremium.premiumno == 10
				|| donaPremium.premiumno == 20
				|| donaPremium.premiumno == 30)) {
			// icon
			ImageView iv3 = (ImageView) findViewById(R.id.i_img_dona_campain_logo);
			iv3.setVisibility(View.VISIBLE);
			
			String rokkiePath = PC_ItemFolderPolicy.premiumRookieBalloon(donaPremium.premiumrate);
			imageManager.findFromLocalWithoutCache(rokkiePath, iv3, null);
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
								iv3, 
								(int)(mFactorSW*300.0),
								(int)(mFactorSW*56.0), 
								LayoutUtil.NONE_PARAM, 
								LayoutUtil.NONE_PARAM, 
								(int)(mFactorSW*77.0), 
								(int)(mFactorSW*81.0));
			// text
			TextView tv1 = (TextView) findViewById(R.id.i_txt_dona_campain_left);
			tv1.setVisibility(View.VISIBLE);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(x_px * FONT_RATE * 1.1));
			LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
					tv1, 
					(int)(mFactorSW*395.0),
					(int)(mFactorSW*82.0), 
					LayoutUtil.NONE_PARAM, 
					LayoutUtil.NONE_PARAM, 
					(int)(mFactorSW*224.0), 
					(int)(mFactorSW*36.0));
			
			//left time
			if (donaPremium.premiumleftsec > 0) {
				// Splits the remaining seconds by integer division, e.g. 93784 s gives 1563
				// minutes and 26 hours, so 1 day, 2 hours and 3 minutes; without whole days the
				// shorter string is used.
				long diffMinutes = donaPremium.premiumleftsec / 60;
				long diffHours = diffMinutes / 60;
				int day = (int) (diffHours / 24);
				int hour = (int) (diffHours % 24);
				int min = (int) (diffMinutes % 60);

				if (day > 0) {
					tv1.setText(getString(R.string.dona_shop_left_day_time,	day, hour, min));
				} else {
					tv1.setText(getString(R.string.dona_shop_left_noday_time, hour, min));
				}	
			} else {
				// Without remaining time the badge and countdown shown just above are hidden
				// again.
				ImageView iv4 = (ImageView) findViewById(R.id.i_img_dona_campain_logo);
				iv4.setVisibility(View.GONE);
				TextView tv2 = (TextView) findViewById(R.id.i_txt_dona_campain_left);
				tv2.setVisibility(View.GONE);
			}
		}
		
		//banner
		ImageView iv3 = (ImageView) findViewById(R.id.i_img_dona_banner);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
						iv3, 
						(int)(mFactorSW*51.0),
						(int)(mFactorSW*140.0), 
						LayoutUtil.NONE_PARAM,
						LayoutUtil.NONE_PARAM, 
						(int)(mFactorSW*540.0),
						(int)(mFactorSW*150.0));
		
		//list
		ListView list = (ListView) findViewById(R.id.i_dona_price_list);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
						list,
						(int)(mFactorSW*18.0), 
						(int)(mFactorSW*313.0), 
						LayoutUtil.NONE_PARAM, 
						LayoutUtil.NONE_PARAM,
						(int)(mFactorSW*600.0),
						y_px - (int)(mFactorSW*355.0));
		//type
		LinearLayout ll = (LinearLayout) findViewById(R.id.i_dona_type);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
                        ll, 
                        (int)(mFactorSW*18.0),
                        (int)(mFactorSW*313.0),
                        LayoutUtil.NONE_PARAM, 
                        LayoutUtil.NONE_PARAM,
                        (int)(mFactorSW*540.0), 
                        y_px - (int)(mFactorSW*355.0));
		
		//close
		ImageView close = (ImageView) findViewById(R.id.i_btn_close);
		path = PC_ItemFolderPolicy.donaShopCloseBtn();
		imageManager.findFromLocalWithoutCache(path, close, null);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME,
			close, 
			(int)(mFactorSW*544.0), 
			(int)(mFactorSW*8.0), 
			LayoutUtil.NONE_PARAM, 
			LayoutUtil.NONE_PARAM, 
			(int)(mFactorSW*80.0), 
			(int)(mFactorSW*80.0));

	}

}

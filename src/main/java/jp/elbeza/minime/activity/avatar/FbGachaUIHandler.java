/*
 * Runs the friend-assisted gacha screen. It fetches the gacha state from the server and shows the
 * ticket count, remaining time, friend portraits and the in-app price, and lets the user spin with
 * friends, with a ticket, or by paying through Google Play in-app billing. fetchInitData stores
 * the response in infoData, and initUI draws it, then caches the background image and hands the
 * gacha info to native code through JNIInterface. A spin goes through checkGachaTurn or the ticket
 * dialog into turnGacha, which calls the server, forwards the result to native code and stores the
 * prize in bundle; the result dialog appears only when native code later reports
 * ON_GACHA_COMPLETE. Paid spins run cashBuy, getClientTxID, the purchase flow and
 * mPurchaseFinishedListener, with BillingUtility holding the shared billing flag and pending
 * purchases.
 */
package jp.elbeza.minime.activity.avatar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.PC_Variables;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.CommonListActivity;
import jp.elbeza.minime.activity.FBAskForHelpActivity;
import jp.elbeza.minime.activity.FBFriendsRequestActivityWithPaging;
import jp.elbeza.minime.activity.FBFriendsRequestInvitableActivity;
import jp.elbeza.minime.activity.GachaCollectionActivity;
import jp.elbeza.minime.activity.GeneralShopActivity;
import jp.elbeza.minime.activity.dialog.FbGachaHelpDialog;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.activity.dialog.AbstractCommonDialog;
import jp.elbeza.minime.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.common.service.PocketColonyCompleteListener;
import jp.elbeza.minime.service.bill.BillM;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.bill.util.IABConsts;
import jp.elbeza.minime.service.bill.util.IabHelper;
import jp.elbeza.minime.service.bill.util.IabResult;
import jp.elbeza.minime.service.bill.util.Inventory;
import jp.elbeza.minime.service.bill.util.Purchase;
import jp.elbeza.minime.service.fbgacha.FbGachaM;
import jp.elbeza.minime.service.fbgacha.FbGachaThread;
import jp.elbeza.minime.service.gacha.GachaM;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.minime.utility.FileUtil;
import jp.elbeza.minime.utility.ImageCacheManager;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.PC_ItemFolderPolicy;
import jp.elbeza.minime.utility.ProfileImgUtil;
import jp.elbeza.minime.utility.ResourcesUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.minime.utility.billing.BillingUtility;
import jp.elbeza.minime.view.PortraitView;
import jp.elbeza.minime.view.StrokeTextView;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;

/**
 * Relies on the base handler for mActivity, mMyScreen, mFactorSW, iconImageManager and the dialog
 * and loading helpers. initUI writes to views that only fitLayout binds, and fitLayout runs from
 * getView, so the view must exist before the info request completes.
 */
public class FbGachaUIHandler extends AbstractBaseUIHandler {
	/**
	 * Tag for the log lines written by the background download callback.
	 */
	private static final String TAG = FbGachaUIHandler.class.getSimpleName();

	/**
	 * Userdata of the spin-by-ticket confirmation dialog; handlePopupButtons matches this value to
	 * start a ticket spin, so it must differ from the other userdata values used there, such as
	 * 789.
	 */
	public static final int SPIN_BY_TICKET = 278;

	// 背景画像の有効期限（ミリ秒）
	private final static long FILE_EXPIRE = 10 * 60 * 1000L;

	// ガチャ情報
	private FbGachaM.FbGachaInfo infoData = null;

	// button
	private Button bGachaLook;
	private Button bGachaBuy;
	/**
	 * Enabled by initUI only when the info response carries an iap offer, whose price fills
	 * tGachaDonaBuyCost.
	 */
	private Button bGachaCashBuy;

	// コントロールパネル タイトル
	private ImageView iControlTitle;

	// コントロールパネル スペシャルビュー
	private ImageView iSpecial;

	// コントロールパネル 魂のテキスト＆画像
	private LinearLayout lSelector;

	/**
	 * Shown together with tHelperCount only when more friends helped than one spin consumes;
	 * tHelperCount holds that surplus.
	 */
	private TextView tHelperCountPlus;
	private TextView tHelperCount;

	// コントロールパネル 時間のテキスト
	private TextView tCountDown;

	// コントロールパネル チケット
	private TextView tTicket;
	/**
	 * Row holding the ticket count; initUI hides it when the count is zero or missing.
	 */
	private LinearLayout lTicket;

	// ドナガチャ購入費用
	private TextView tGachaDonaBuyCost;

	private boolean isDonaShop = false;

	// ガチャの購入が成功かどうかを判定するフラグ
	private boolean isSuccess = false;

	// ガチャの購入がドーナを消費するかどうかを判定するフラグ
	private boolean isDona = true;

	// ガチャの購入がチケットを消費するかどうかを判定するフラグ
	private boolean isTicket = false;

	/**
	 * Row numbers of the friends spent on a free spin; checkGachaTurn clears and refills it before
	 * each request, so it never carries rows from an earlier spin.
	 */
	ArrayList<Long> pks = new ArrayList<Long>();

	/**
	 * Read from the ba_shop_mode argument in initScreen.
	 */
	private boolean inShopMode = false;

	/**
	 * Arguments for the prize dialog; makeShowGachaItem creates it once and overwrites its keys on
	 * each win, and ON_GACHA_COMPLETE shows it only while isSuccess is true.
	 */
	private Bundle bundle;

	// FBガチャ画面として開かれたか
	public boolean isGacha = false;

	// 魂のセル
	private ArrayList<SpinCellView> spinCell = new ArrayList<SpinCellView>();

	// -------------------
	private IabHelper mIABHelper;
	/**
	 * Transaction id returned by /rpc/bill/registchargeinfo; the purchase listener reports it in
	 * its failure logs.
	 */
	private String purchasedXcno;
	/**
	 * SKU handed to launchPurchaseFlow for the current purchase.
	 */
	private String purchasingSKU;
	// for forcing inventory processing
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = getInventoryFinishListener(false);

	/**
	 * Inflates the layout only on the first call and returns the same view afterwards. fitLayout
	 * therefore runs once, which matters because each run appends three cells to spinCell.
	 * mFactorSW scales the 640-unit-wide design, e.g. a 1080-pixel screen gives 1.6875.
	 */
	@Override
	public View getView() {
		if (mMyScreen == null) {
			mMyScreen = LayoutInflater.from(mActivity).inflate(R.layout.scr_aui_gacha_fb, null);
			mFactorSW = PC_Variables.getDisplayMetrics(getActivity()).screenWidth / 640.0;
			fitLayout();
		}
		return mMyScreen;
	}

	@Override
	public void initScreen(Bundle args) {
		// Starts two asynchronous jobs, billing setup and the gacha info request; neither waits
		// for the other.
		registerLayerActionListener();
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);

		iconImageManager = ImageCacheManager.getInstance(mActivity);

		// BGM player
		SoundEffectManager.getInstance().playBgm(SoundEffectManager.BGM_ID_GACHA);

		// Both keys are optional; without args the screen stays out of shop mode and isGacha stays
		// false.
		Object sid = null;
		if (args != null) {
			inShopMode = args.getBoolean("ba_shop_mode");
			sid = args.get("ba_screen_id");
		}
		// The cast runs only when sid is non-null, and the enum value is compared by identity.
		if (sid != null && (PC_Variables.ScreenId) sid == PC_Variables.ScreenId.FB_GACHA) {
			isGacha = true;
		}

		mIABHelper = new IabHelper(getActivity());
		mIABHelper.enableDebugLogging(true);
		// Setup completes asynchronously; the callback checks mIABHelper again because
		// finalizeScreen may have disposed and cleared it in the meantime.
		mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				BillingUtility.makeFile("billing / Setup finished.");
				if (mIABHelper != null) {
					DebugManager.printLog("debug04", "mIABHelper.startSetup onIabSetupFinished ");
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);

						// No error dialog is shown for an activity that is already finishing.
						if (!getActivity().isFinishing()) {
							showDialog(58764,
									NotificationDialog.makeBundle(getString(R.string.l_error), 
											"Problem setting up in-app billing:\n"+ result.getMessage()));
						}
						return;
					}

					// プロセス処理中に進む前にヘルパーを終了しましたか？
					if (mIABHelper == null)
						return;

					// Stores the ready helper in BillingUtility's static field so billing code
					// there can reach it.
					BillingUtility.iabHelper = mIABHelper;

					// IAB helper is set up. Get the current inventory of
					// dona the user owns.
					BillingUtility.makeFile("billing / Setup successful. Querying inventory.");
					// doRetry true: owned but unconsumed purchases found now are recorded, and a
					// charge retry starts if there is at least one.
					mIABHelper.queryInventoryAsync(getInventoryFinishListener(true));
				}
			}

		});

		// 初期データ取得
		fetchInitData(true);
	}

	/**
	 * 初期データ取得
	 * */
	private void fetchInitData(boolean showLoading) {
		// Marks loading so that ticket-plus and helper taps are ignored until the response
		// arrives; the callback clears the flag on success and on failure alike.
		nowLoading = true;

		// ガチャ情報取得
		FbGachaThread thread = new FbGachaThread("/rpc/fbgacha/info");
		thread.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// The network thread calls back off the UI thread, so all view work is posted to
				// it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mActivity.showLoading(false, null);
						DebugManager.printLog("debug03", " fetchWaitingHelp Done.");

						nowLoading = false;

						// 成功
						if (result.success) {
							DebugManager.printLog("debug03", " fetchWaitingHelp Done: success");
							infoData = (FbGachaM.FbGachaInfo) result.getResultData();

							// データがあるなら情報を表示
							if (infoData != null) {
								// A successful response with no data leaves the previous screen
								// contents unchanged.
								initUI();
							}
						} else {
							// 失敗したらダイアログ
							showDialog(AbstractCommonDialog.DID_NOTIFICATION,
									NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					}
				});
			}
		});
		thread.start();
		// Loading is shown after the thread starts; the callback hides it in both outcomes.
		if (showLoading)
			mActivity.showLoading(true, "");
	}

	/**
	 * 初期表示
	 * */
	private void initUI() {
		if (infoData != null) {
			// ticket
			if (infoData.gachaInfo != null && infoData.gachaInfo.fbticketcnt > 0) {
				// The ticket row appears only for a positive count; zero or a missing gachaInfo
				// hides it and resets the text to "0".
				lTicket.setVisibility(View.VISIBLE);
				tTicket.setText("" + infoData.gachaInfo.fbticketcnt);

			} else {
				lTicket.setVisibility(View.GONE);
				tTicket.setText("0");
			}

			// countdown
			if (infoData.endTime > 0 && infoData.currentTime > 0) {
				// Remaining time is truncated to whole minutes and split into days, hours and
				// minutes. For example, 93,780,000 ms gives 1563 minutes, so day 1, hour 2, minute
				// 3 and the text "1d 2h 3m". Under a day the day part is left out, e.g. "0h 45m".
				tCountDown.setVisibility(View.VISIBLE);

				// title
				long diffInMinutes = (infoData.endTime - infoData.currentTime) / (60 * 1000);
				// 日、時間、分
				int day = (int) (diffInMinutes / 1440);
				int hour = (int) ((diffInMinutes % 1440) / 60);
				int min = (int) ((diffInMinutes % 1440) % 60);

				String leftTime = "";
				if (day > 0) {
					leftTime += day + "d ";
				}
				leftTime += hour + "h ";
				leftTime += min + "m";

				tCountDown.setText(getString(R.string.friend_gumball_left_time_1, leftTime));
			} else {
				// Either time being zero or missing hides the countdown entirely.
				tCountDown.setText("");
				tCountDown.setVisibility(View.GONE);
			}

			// cash buy
			if (infoData != null && infoData.gachaInfo != null && infoData.gachaInfo.iap != null) {
				bGachaCashBuy.setEnabled(true);

				// The price always shows two decimals: 0.99 stays "0.99", 1.5 becomes "1.50" and 3
				// becomes "3.00".
				DecimalFormat df = new DecimalFormat("0.00");
				double price = infoData.gachaInfo.iap.price;
				DebugManager.printLog("debug04", " df.format(price) : " + df.format(price));
				tGachaDonaBuyCost.setText(df.format(price) + "");

				DebugManager.printLog("debug04", " infoData.gachaInfo.iap.price " + infoData.gachaInfo.iap.price);
			} else {
				// Without an iap offer the cash button is disabled and the price text is cleared.
				bGachaCashBuy.setEnabled(false);
				tGachaDonaBuyCost.setText("");
			}

			// アバター表示
			setControlPannelPortraitView();

			// 背景ダウンロード
			downloadGachaBackImage();
		}
	}

	/**
	 * アバター情報更新
	 * */
	private void setControlPannelPortraitView() {
		// After fitLayout, spinCell holds three cells, so the special marker appears when a spin
		// needs fewer than three friends, e.g. fbcountperspin 2.
		if (infoData.gachaInfo.fbcountperspin < spinCell.size()) {
			iSpecial.setVisibility(View.VISIBLE);
		} else {
			iSpecial.setVisibility(View.GONE);
		}

		// Counts above 3, and zero or negative counts, reuse the three-friend title.
		switch (infoData.gachaInfo.fbcountperspin) {
		case 1:
			iControlTitle.setBackgroundResource(R.drawable.fb_gacha_title1);
			break;
		case 2:
			iControlTitle.setBackgroundResource(R.drawable.fb_gacha_title2);
			break;
		case 3:
			iControlTitle.setBackgroundResource(R.drawable.fb_gacha_title3);
			break;
		default:
			iControlTitle.setBackgroundResource(R.drawable.fb_gacha_title3);
			break;
		}

		// Each cell takes one of three states. With fbcountperspin 2 and one helper, cell 0 shows
		// that helper's portrait and is disabled, and cell 1 shows the empty icon and stays
		// enabled so a tap opens the help request. Cell 2 shows the not-needed image and is
		// disabled.
		for (int i = 0; i < spinCell.size(); i++) {
			SpinCellView item = spinCell.get(i);

			if (i < infoData.gachaInfo.fbcountperspin) {
				item.fHelperp.setVisibility(View.VISIBLE);

				// Helpers are matched to cells by list position, so only the first fbcountperspin
				// entries of fblist are ever drawn.
				if (i < infoData.fblist.size()) {
					item.fHelperp.setEnabled(false);
					item.icoHelper.setVisibility(View.GONE);

					// FBポートレート表示
					FbGachaM.FbList fbItem = infoData.fblist.get(i);
					// The portrait loads asynchronously through the image cache from the URL
					// ProfileImgUtil builds for fbItem.fbid.
					iconImageManager.getFromUrl(ProfileImgUtil.getProfilePicFBUrl(fbItem.fbid, "normal"),
							item.iHelper.getPortraitImageView());
					item.iHelper.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

				} else {
					item.fHelperp.setEnabled(true);
					item.icoHelper.setVisibility(View.VISIBLE);

					// ポートレート表示
					item.iHelper.getPortraitImageView().setImageResource(R.drawable.fbgacha_none_icon);
					item.iHelper.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			} else {
				item.fHelperp.setVisibility(View.VISIBLE);
				item.icoHelper.setVisibility(View.GONE);
				// ポートレート表示
				item.iHelper.getPortraitImageView().setImageResource(R.drawable.fbgacha_none_free);
				item.iHelper.getPortraitImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
				item.fHelperp.setEnabled(false);
			}
		}

		// 魂の文字（＋魂の数）
		if (infoData.fblist.size() - infoData.gachaInfo.fbcountperspin > 0) {
			// Shows the surplus helpers beyond one spin: five helpers with fbcountperspin 3
			// display "+2", while equal or fewer helpers hide the label.
			tHelperCountPlus.setVisibility(View.VISIBLE);
			tHelperCount.setVisibility(View.VISIBLE);
			tHelperCount.setText(infoData.fblist.size() - infoData.gachaInfo.fbcountperspin + "");

		} else {
			tHelperCount.setText("0");
			tHelperCountPlus.setVisibility(View.GONE);
			tHelperCount.setVisibility(View.GONE);
		}

		// フレンドボタン
		if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.friendlyranking) {
			// The quest button, which opens the friend invitation screens in handleButtons,
			// follows the startup menu setting.
			findViewById(R.id.i_lay_btn_quest).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.i_lay_btn_quest).setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {

		registerLayerActionListener();

		super.onResume();
	}

	@Override
	public void finalizeScreen() {
		// Disposing the helper and nulling it makes the setup, purchase and inventory callbacks
		// that arrive later return early, because each one checks mIABHelper for null first.
		if (mIABHelper != null) {
			try {
				mIABHelper.dispose();
			} catch (IllegalArgumentException ex) {
				// An IllegalArgumentException from dispose is printed and ignored, so the field is
				// still cleared.
				ex.printStackTrace();
			}
			mIABHelper = null;
		}
	}

	/**
	 * イベントハンドラ
	 * */
	@Override
	public boolean handleButtons(View button) {
		// The result is true only when the ticket-plus tap is blocked by loading or when the base
		// handler reports a change; the click sound plays before any branch runs.
		boolean isChanged = false;

		DebugManager.printLog("debug03", "handleButtons handler");

		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
		if (button.getId() == R.id.i_btn_close) {
			DebugManager.printLog("debug03", "btn : i_btn_close");
			doExit();
		} else if (button.getId() == R.id.i_btn_gacha_look) {
			// キャラ見せる
			callGachaCollList(true);
		} else if (button.getId() == R.id.i_btn_gacha_cash_purchase) {
			// While tickets remain, the cash button spins with a ticket instead of buying;
			// otherwise it starts the in-app purchase for the iap offer.
			if (infoData.gachaInfo.fbticketcnt > 0) {
				DebugManager.printLog("debug02", "111111111  i_btn_gacha_purchase ");
				checkGachaTurn();

			} else {
				if (infoData != null && infoData.gachaInfo != null && infoData.gachaInfo.iap != null) {

					DebugManager.printLog("debug04", "purchase item : " +  
					infoData.gachaInfo.iap.itemtype+" no: "+
					infoData.gachaInfo.iap.itemno);

					cashBuy(infoData.gachaInfo.iap.productid, infoData.gachaInfo.iap.itemno);

				}
			}
		} else if (button.getId() == R.id.i_btn_gacha_ticket_plus) {

			// While nowLoading is set by the pending info request, the tap is swallowed and
			// reported as handled.
			if (nowLoading) {
				isChanged = true;
				return isChanged;
			}

			// チケット一覧画面に飛ぶ
			Intent intent = new Intent(mActivity, CommonListActivity.class);
			intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FB_GACHA_TICKET_LIST);
			// Opened for a result, which comes back through onActivityResult.
			startActivityForResult(intent, PC_Variables.REQ_CODE_GACHA_SHOP);

		} else if (button.getId() == R.id.i_img_fb_gacha_help) {
			// 説明ダイアログ
			showDialog(AbstractCommonDialog.DID_FB_GACHA_HELP, FbGachaHelpDialog.makeBundle());
			
		} else {

			// Every remaining button needs a linked Facebook id: the fb_id preference must exist
			// and differ from "-1". Otherwise the registration prompt with userdata 789 is shown.
			if (ResourcesUtil.isContainPreference("fb_id")
					&& !ResourcesUtil.loadStringPreference("fb_id").equals("-1")) {

				if (button.getId() == R.id.i_btn_quest) {
					DebugManager.printLog("debug03", "btn : i_btn_friend_ranking");

					// フレンドボタン
					if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.friendlyranking) {

						// App id 21005 opens the paging friend list; any other id opens the
						// invitable friend list.
						if (getString(R.string.APPID).equals("21005")) {
							Intent intent;
							intent = new Intent(getActivity(), FBFriendsRequestActivityWithPaging.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), FBFriendsRequestInvitableActivity.class);
							startActivity(intent);
						}
					}

				} else if (button.getId() == R.id.i_btn_gacha_purchase) {

					// Ticket holders confirm first; the spin starts in handlePopupButtons when
					// that dialog returns SPIN_BY_TICKET.
					if (infoData.gachaInfo.fbticketcnt > 0) {
						Bundle data = NotificationDialog.makeBundle(getString(R.string.l_modification_saved),
								getString(R.string.m_spin_by_ticket), 1,
								SPIN_BY_TICKET);

						showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);

					} else {
						// Together the two tests mean at least fbcountperspin helpers. For a
						// three-friend spin, 3 helpers pass, while 2 show the cannot-spin message.
						if (infoData.fblist.size() - infoData.gachaInfo.fbcountperspin > 0
								|| infoData.fblist.size() - infoData.gachaInfo.fbcountperspin == 0) {

							DebugManager.printLog("debug02", "111111111  i_btn_gacha_purchase ");
							checkGachaTurn();

						} else {
							DebugManager.printLog("debug03", "btn : i_btn_gacha_purchase: cannot spin");
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, NotificationDialog.makeBundle("",
									getString(R.string.friend_gumball_cannot_spin_err)));
						}

					}

				} else if (button.getId() == R.id.i_lay_helper_1 || button.getId() == R.id.i_lay_helper_2
						|| button.getId() == R.id.i_lay_helper_3 || button.getId() == R.id.i_img_control_title) {

					// Helper cells and the control title open the ask-for-help screen, but nothing
					// happens while nowLoading is set.
					DebugManager.printLog("debug03", "btn : i_lay_helper_1 and so on: cannot spin");
					DebugManager.printLog("debug03", "btn : i_lay_helper_1 and isLoading: " + nowLoading);
					if (!nowLoading) {

						// 魂の協力ページに遷移
						if (ResourcesUtil.isContainPreference("fb_id")
								&& !ResourcesUtil.loadStringPreference("fb_id").equals("-1")) {
							Intent intent = new Intent(mActivity, FBAskForHelpActivity.class);
							startActivityForResult(intent, PC_Variables.REQ_CODE_GACHA_SHOP);
						} else {
							// FBアカウント登録を促すダイアログ
							Bundle data = NotificationDialog.makeBundle("",
									getString(R.string.m_fb_account_go_registration),
									2, 789);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);

						}

					}

				} else {
					// Buttons not matched above go to the base handler, whose result becomes the
					// return value.
					isChanged = super.handleButtons(button);
				}
			} else {
				Bundle data = NotificationDialog.makeBundle("", getString(R.string.m_fb_account_go_registration),
						2, 789);
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, data);

			}

		}

		return isChanged;
	}

	/**
	 * Managerからの命令を処理するメソッド
	 * */
	@Override
	protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {

		// Actions from the native layer arrive here; those not handled go to the base class.
		switch (action) {

		// 画面遷移完了時に呼ばれる
		case ON_ENTER_TRANSITION_DID_FINISH:
			
			DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH GachaShop ---------------");
			// Marks the activity's layer ready once the enter transition has finished.
			mActivity.isReadyLayer = true;
			break;

		// ガシャ画面の準備完了
		case ON_GACHA_READY:
			showLoading(false, "");
			break;

		case ON_GACHA_COMPLETE:
			DebugManager.printLog("debug02", "666666  ON_GACHA_COMPLETE ");
			DebugManager.printLog("debug03", "--isSuccess: " + isSuccess);
			// The prize dialog is shown only after a successful server spin; a failed spin has
			// already re-enabled the UI in onFailGacha.
			if (isSuccess) {
				DebugManager.printLog("debug02", "777777  POPUP ");
				showDialog(AbstractCommonDialog.DID_GACHA_FB_RESULT, bundle);

				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
			}
			break;

		// 購入しましたモーダル表示時に呼ばれる
		case ON_PURCHASE_COMPLETE:
			DebugManager.printLog("debug02", "44444  ON_PURCHASE_COMPLETE ");

			DebugManager.printLog("debug02", "55555  SET_GACHA_TURN_COMPLETE ");
			// Tells native code the turn is complete, the same signal onFailGacha sends on
			// failure.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_COMPLETE.value(),
					"");

			break;

		// ダウンロード完了時に呼ばれる
		case ON_DOWNLOAD_COMPLETE:
			// Reached after callGachaCollList starts a native download; it logs an analytics event
			// and opens the collection preview for a result.
			showLoading(false, "");
			DebugManager.printLog("debug03", " 99999999999999  native download done.");

			FlurryAgent.logEvent(getString(R.string.f_show_gachapreview));

			SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_BUTTON_CLICK);
			// プレビュー画面に遷移
			Intent intent = new Intent(mActivity, GachaCollectionActivity.class);
			intent.putExtra("ba_direct", true);
			intent.putExtra("ba_gacha_colle", true);

			mActivity.startActivityForResult(intent, PC_Variables.REQ_CODE_GACHA_SHOP);

			break;

		// ガチャ背景のダウンロード失敗時に呼ばれる
		case ON_FAILED_LOADING_GACHA_BG:
			// The cached file is deleted first, so the retry cannot take the cached branch and
			// must download again.
			int gachaNo = infoData.gachaInfo.itemno;
			// buildFName always yields the same name for an itemno, so this points at the file
			// downloadGachaBackImage checked.
			String fName = buildFName(gachaNo);
			File gachaBackgroundImageFile = fetchGachaBackgroundImageFile(fName);
			if (gachaBackgroundImageFile.exists())
				gachaBackgroundImageFile.delete();

			// try reload
			DebugManager.printLog("debug03", " case ON_FAILED_LOADING_GACHA_BG: ");
			downloadGachaBackImage();
			break;

		default:
			super.onRequestUiAction(action, args);
			break;
		}
	}

	/**
	 * ダイアログハンドラ
	 * */
	@Override
	public boolean handlePopupButtons(View button, int userdata, Object userData2) {
		boolean isChanged = false;

		DebugManager.printLog("------------ handlePopupButtons\u3000userdata = " + userdata + " ---------------");

		// 確認メッセージ時の処理
		if (button.getId() == R.id.i_btn_confirm) {
			// ガチャ結果ダイアログ時
			if ( userdata == AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED ){
				// Confirming the prize dialog, whose userdata makeShowGachaItem set, re-enables
				// the UI. Any confirm button also reloads the info, so ticket and helper counts
				// are refreshed.
				onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
			}
			
			//再読み込み
			fetchInitData(true);
			
		} else if ( userdata == 789) {
			// FBアカウント登録

			if (button.getId() == R.id.i_btn_positive) {

				// FBアカウント設定ページに遷移
				Intent intent = new Intent(mActivity, CommonListActivity.class);
				// Opens the Facebook account setting list when the user accepts the registration
				// prompt.
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_FB_ACCOUNT);
				intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
				startActivity(intent);
			}

		} else {

			// チケットで回す
			if (userdata == SPIN_BY_TICKET) {

				// Any button other than the confirm button on the ticket dialog starts the ticket
				// spin, and the base handler then also processes the button.
				isTicket = true;

				DebugManager.printLog("debug03", "dialog checkGachaTurn ( ticket ) ");
				turnGacha(isTicket, null);
			}

			// Reached for every dialog whose userdata is not 789 and whose button is not the
			// confirm button.
			isChanged = super.handleButtons(button);

		}

		return isChanged;
	}

	/**
	 * ガチャのコレクション一覧を取得する
	 * */
	public void callGachaCollList(boolean showLoading) {

		// Loading is shown on every call at the start, so passing false only skips the second call
		// at the end.
		showLoading(true, getString(R.string.m_loading_article));

		int myUserId = PocketColonyDirector.getInstance().getMyMid();
		int gachaNo = infoData.gachaInfo.itemno;

		// Requests the collection for the current gacha itemno and the player's own id.
		FbGachaThread.collection(gachaNo, myUserId, new PocketColonyCompleteListener() {

			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false, "");
						if (result.success) {

							// Native Download
							GachaM.CollectionResultData resultData = (GachaM.CollectionResultData) result
									.getResultData();
							// An empty or missing item list stops here with loading hidden.
							// Otherwise the serialized result starts a native download, and its
							// completion arrives as ON_DOWNLOAD_COMPLETE, which opens the preview.
							if (resultData.items != null && !resultData.items.isEmpty()) {
								JNIInterface.nDownload(ColonyInterfaceDef.ALI_SET_ID.SET_DOWNLOAD_START.value(),
										PocketColonyDirector.getInstance().makeStringWithObjValue(resultData));

								// エフェクト関連設定
								PocketColonyDirector.getInstance().setArrayListObject(resultData.items);
							}

						} else {
							String message = ErrorMessageUtil.makeErrorMessage(result);
							Bundle bundle = NotificationDialog.makeBundle("", message);
							showDialog(AbstractCommonDialog.DID_NOTIFICATION, bundle);
						}
					}
				});
			}
		});

		if (showLoading) {
			showLoading(true, getString(R.string.m_loading_article));
		}
	}

	/**
	 * FBガチャの抽選
	 * */
	private void checkGachaTurn() {

		// A held ticket always takes priority over friend help, as in the cash button branch.
		if (infoData.gachaInfo.fbticketcnt > 0) {
			isTicket = true;
			DebugManager.printLog("debug03", "checkGachaTurn ( ticket ) ");

			// チケット　ガチャ抽選の呼び出し
			turnGacha(isTicket, null);
			
		} else if (infoData.fblist.size() - infoData.gachaInfo.fbcountperspin > 0
				|| infoData.fblist.size() - infoData.gachaInfo.fbcountperspin == 0) {
			// Example: with fbcountperspin 3 and helper rows 10, 11, 12 and 13, pks becomes [10,
			// 11, 12]; the extra helper stays for a later spin.
			if (pks != null) {
				pks.clear();
			}

			DebugManager.printLog("debug03", "infoData.fblist.size()\t: " + infoData.fblist.size());
			DebugManager.printLog("debug03", "infoData.gachaInfo.fbcountperspin: "
					+ infoData.gachaInfo.fbcountperspin);

			// get(i) stays in range because the check above guarantees fblist holds at least
			// fbcountperspin entries.
			for (int i = 0; i < infoData.gachaInfo.fbcountperspin; i++) {
				DebugManager.printLog("debug03",
						"Long.valueOf(infoData.fblist.get(i).rowno): " + Long.valueOf(infoData.fblist.get(i).rowno));

				pks.add(Long.valueOf(infoData.fblist.get(i).rowno));
			}

			isTicket = false;

			// ガチャ抽選の呼び出し
			turnGacha(isTicket, pks);

		} else {
			// With too few helpers nothing is sent and the UI stays as it was.
			DebugManager.printLog("debug03", "ERR cannot no turn");
		}

	}

	/**
	 * ガチャ抽選
	 * */
	public void turnGacha(boolean isTicket, ArrayList<Long> pks) {

		// The UI is disabled before anything is sent and re-enabled by onFailGacha on failure, or
		// by ON_GACHA_COMPLETE after a win.
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.DISABLE_UI);

		// ガシャのターンを受け取ったことを通知
		DebugManager.printLog("debug02", "22222  SET_GACHA_TURN ");

		// ガチャター開始
		DebugManager.printLog("debug02", "44444  isTicket: " + isTicket);
		// Native code hears of the turn before the server is called. Afterwards it receives
		// SET_PURCHASE_START on success, or the complete and failed signals from onFailGacha.
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN.value(), "");

		// 無料ガチャ　ガチャ抽選
		if (!isTicket) {
			// Free spin: sends the helper row numbers, and the response is an FbGachaTurnResult.
			FbGachaThread thread = new FbGachaThread("/rpc/fbgacha/freeaction");
			thread.addParam("pks", pks);
			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 抽選結果
							if (result.success) {
								DebugManager.printLog("debug02", "3333  SET_PURCHASE_START ");

								FbGachaM.FbGachaTurnResult resultData = (FbGachaM.FbGachaTurnResult) result
										.getResultData();

								// Every occurrence of {"data": in the serialized JSON is renamed
								// to {"resultData": before native code receives it.
								String value = PocketColonyDirector.getInstance().makeStringWithObjValue(resultData)
										.replace("{\"data\":", "{\"resultData\":");

								DebugManager.printLog("debug02", "4444  download :" + value);

								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), value);

								// isTicket is false in this branch, so this overload only plays
								// the sound and stores the prize.
								onSuccessGacha(resultData, isTicket);
								
							} else {
								onFailGacha();
								DebugManager.printLog("debug03", " gacha turn err ");
							}
						}
					});
				}
			});
			thread.start();
			// 有料ガチャ　チケット　ガチャ抽選
		} else {

			// Ticket spin: sends no parameters, and the response is an FbGachaTicTurnResult
			// carrying the remaining ticket count.
			FbGachaThread thread = new FbGachaThread("/rpc/fbgacha/buywithticket");
			thread.setCompleteListener(new PocketColonyCompleteListener() {
				@Override
				public void onCompleteAction(final JsonResultModel result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 抽選結果
							if (result.success) {

								DebugManager.printLog("debug02", "44444  SET_PURCHASE_START ");

								FbGachaM.FbGachaTicTurnResult resultData = (FbGachaM.FbGachaTicTurnResult) result
										.getResultData();
								String value = PocketColonyDirector.getInstance().makeStringWithObjValue(resultData)
										.replace("{\"data\":", "{\"resultData\":");

								DebugManager.printLog("debug02", "4444  download :" + value);

								JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PURCHASE_START.value(), value);
								onSuccessGacha(resultData, isTicket);

							} else {
								onFailGacha();
								DebugManager.printLog("debug03", "55555 gacha turn err ");
							}
						}
					});
				}
			});
			thread.start();
		}
	}

	/**
	 * ガチャが成功したときの処理
	 * */
	public void onSuccessGacha(FbGachaM.FbGachaTurnResult resultData, boolean isTicket) {
		// Sets isSuccess, which ON_GACHA_COMPLETE checks before showing the prize dialog built
		// from bundle.
		isSuccess = true;
		isDona = true;

		// ガシャ成功音
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_GACHA_COMPLETE);

		makeShowGachaItem(resultData.item);

		// チケットガシャの場合左下の表示を更新する
		if (isTicket && resultData instanceof FbGachaM.FbGachaTurnResult) {

			infoData.gachaInfo.fbticketcnt = resultData.fbgachaNo;

			// チケット再表示
			tTicket.setText("" + infoData.gachaInfo.fbticketcnt);

			isDona = false;
		}

	}

	/**
	 * ガチャが成功したときの処理
	 * */
	public void onSuccessGacha(FbGachaM.FbGachaTicTurnResult resultData, boolean isTicket) {
		// Overload chosen by the ticket path, where the response type carries ticketcnt.
		isSuccess = true;
		isDona = true;

		// ガシャ成功音
		SoundEffectManager.getInstance().playSoundEffects(SoundEffectManager.SFX_ID_GACHA_COMPLETE);

		makeShowGachaItem(resultData.item);

		// チケットガシャの場合、チケット枚数を更新する
		if (isTicket && resultData instanceof FbGachaM.FbGachaTicTurnResult) {

			// The server's remaining count replaces the local one and the label is rewritten; the
			// ticket row's visibility is only recomputed by the next initUI.
			infoData.gachaInfo.fbticketcnt = resultData.ticketcnt;
			tTicket.setText("" + infoData.gachaInfo.fbticketcnt);

			isDona = false;
		}

	}

	/**
	 * ガチャを失敗したときの処理
	 * */
	public void onFailGacha() {

		// Clearing isSuccess stops a later ON_GACHA_COMPLETE from showing the previous prize still
		// held in bundle.
		isSuccess = false;
		isDona = false;
		// Native code receives turn complete before turn failed.
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_COMPLETE.value(), "");
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_TURN_FAILED.value(), "");

		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.GENERAL_NOTIFICATION,
				getString(R.string.l_gacha_buy_fail), getString(R.string.m_gacha_buy_fail));

		// Re-enables the UI that turnGacha disabled.
		onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.ENABLE_UI);
	}

	/**
	 * ガチャで当選したアイテムの情報を設定する
	 * */
	public void makeShowGachaItem(FbGachaM.fbGachaItem model) {
		// One Bundle is reused across wins; every key is written again on each call, so no value
		// from an earlier prize survives.
		if (bundle == null)
			bundle = new Bundle();

		bundle.putString("kind", "gacha");
		bundle.putString("icon", model.buildFileName());
		bundle.putString("name", model.itemname);
		
		bundle.putBoolean("dispflag", false);
		bundle.putString("itemkind", model.itemkind);
		// This userdata makes the dialog's confirm button re-enable the UI in handlePopupButtons.
		bundle.putInt("userdata", AbstractCommonDialog.POP_REQ_GACHA_CONFIRMED);
	}

	@Override
	public boolean onBackPressed() {
		DebugManager.printLog("debug02", "onBackPressed() ");
		// Back leaves through doExit, like the close button, and always reports the press as
		// consumed.
		doExit();
		return true;
	}

	/**
	 * Left empty; data is reloaded through fetchInitData after dialogs are confirmed.
	 */
	@Override
	public void reloadData() {

	}

	/**
	 * アクティビティを抜ける
	 * */
	private void doExit() {
		// Leaves this screen, switches the director into shop mode and opens the general shop;
		// ba_from_room is true only when the current place type is a room.
		goBackScreen();
		// to shop.
		PocketColonyDirector.getInstance().setNowShopMode(true);
		Intent intent = new Intent(mActivity, GeneralShopActivity.class);
		intent.putExtra("ba_from_room",
				PocketColonyDirector.getInstance().getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
		startActivity(intent);
	}

	/**
	 * レイアウト調整メソッド (パラメータなど)
	 * */
	public void fitLayout() {

		// Header
		Button btn = (Button) findViewById(R.id.i_btn_close);
		// Every size is a 640-unit design value times mFactorSW, truncated to int. On a
		// 1080-pixel-wide screen the close button's 70 by 74 becomes 118 by 124 pixels.
		LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) btn.getLayoutParams();
		lllp.width = (int) (mFactorSW * 70);
		lllp.height = (int) (mFactorSW * 74);
		lllp.leftMargin = (int) (mFactorSW * 10);
		lllp.topMargin = (int) (mFactorSW * 7);
		btn.setLayoutParams(lllp);

		// タイトル
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_img_shop_name),
				(int) (mFactorSW * 10), (int) (mFactorSW * 7), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 436), (int) (mFactorSW * 59));

		// クエスト
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_btn_quest),
				(int) (mFactorSW * 10), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 118), (int) (mFactorSW * 116));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_quest), (int) (mFactorSW * 118),
				(int) (mFactorSW * 100));

		// Body

		// コントロールパネル（420）
		LayoutUtil.setHeight(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_control), (int) (mFactorSW * 420));
		// 背景
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_control_bg),
				(int) (mFactorSW * 8), (int) (mFactorSW * 8), (int) (mFactorSW * 625), (int) (mFactorSW * 403));
		// タイトル
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_control_title),
				(int) (mFactorSW * 139), (int) (mFactorSW * 48), (int) (mFactorSW * 360), (int) (mFactorSW * 42));
		// スペシャルサークル
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_special),
				(int) (mFactorSW * 32), (int) (mFactorSW * 36), (int) (mFactorSW * 107), (int) (mFactorSW * 109));
		// ？マーク
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_fb_gacha_help),
				(int) (mFactorSW * 578), (int) (mFactorSW * 3), (int) (mFactorSW * 57), (int) (mFactorSW * 65));
		// 魂レイアウト
		LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_selector),
				(int) (mFactorSW * 127), (int) (mFactorSW * 101));
		// 魂1
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_helper_1),
				LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 109), (int) (mFactorSW * 109));
		// 魂の画像
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_1), (int) (mFactorSW * 84),
				(int) (mFactorSW * 84));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_cover_1),
				(int) (mFactorSW * 88), (int) (mFactorSW * 88));
		// 魂の画像のアイコン
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.ico_helper_1), (int) (mFactorSW * 46),
				(int) (mFactorSW * 52));

		// 魂2
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_helper_2),
				(int) (mFactorSW * 15), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 109), (int) (mFactorSW * 109));
		// 魂の画像
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_2), (int) (mFactorSW * 84),
				(int) (mFactorSW * 84));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_cover_2),
				(int) (mFactorSW * 88), (int) (mFactorSW * 88));
		// 魂の画像のアイコン
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.ico_helper_2), (int) (mFactorSW * 46),
				(int) (mFactorSW * 52));

		// 魂3
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_helper_3),
				(int) (mFactorSW * 15), LayoutUtil.NONE_PARAM, (int) (mFactorSW * 5), LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 109), (int) (mFactorSW * 109));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_3), (int) (mFactorSW * 84),
				(int) (mFactorSW * 84));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_helper_cover_3),
				(int) (mFactorSW * 88), (int) (mFactorSW * 88));
		// 魂の画像のアイコン
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.ico_helper_3), (int) (mFactorSW * 46),
				(int) (mFactorSW * 52));

		// +n魂の文字
		// +
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_txt_count), (int) (mFactorSW * 15),
				LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM);
		TextView tv = (TextView) findViewById(R.id.i_txt_plus);
		// Text sizes are set in raw pixels so they scale with the same factor as the layout.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 50));
		// n魂
		TextView tv1 = (TextView) findViewById(R.id.i_txt_count);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 50));

		// ピックアップボタン
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_gacha_look),
				(int) (mFactorSW * 64), (int) (mFactorSW * 277), (int) (mFactorSW * 124), (int) (mFactorSW * 90));

		// 回すボタン
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_gacha_purchase),
				(int) (mFactorSW * 198), (int) (mFactorSW * 277), (int) (mFactorSW * 252), (int) (mFactorSW * 90));

		// GC回すボタン
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_gacha_cash_purchase),
				(int) (mFactorSW * 459), (int) (mFactorSW * 277), (int) (mFactorSW * 122), (int) (mFactorSW * 90));
		// GCの金額テキスト
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_gacha_dona_purchase),
				(int) (mFactorSW * 501), (int) (mFactorSW * 304), (int) (mFactorSW * 72), (int) (mFactorSW * 45));
		// 金額のテキスト（ストローク）
		StrokeTextView stv = (StrokeTextView) findViewById(R.id.i_txt_gacha_dona_purchase);
		// Unlike the other texts, this size comes from the raw screen width: 1080 pixels gives
		// 1080 × 0.039 × 1.2 = 50.544, truncated to 50.
		stv.setTextSize((int) (PC_Variables.getDisplayMetrics(null).screenWidth * 0.039 * 1.2));
		stv.setStrokeWidth(5);
		stv.setStrokeColor(Color.parseColor("#659330"));
		stv.setTextColor(Color.parseColor("#FFFFFF"));

		// チケット
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_gacha_ticket),
				LayoutUtil.NONE_PARAM, (int) (mFactorSW * 95), (int) (mFactorSW * 10), LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 194), (int) (mFactorSW * 72));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.ico_gacha_ticket),
				(int) (mFactorSW * 12), (int) (mFactorSW * 5), LayoutUtil.NONE_PARAM, LayoutUtil.NONE_PARAM,
				(int) (mFactorSW * 47), (int) (mFactorSW * 57));

		TextView tvTicket = (TextView) findViewById(R.id.i_txt_gacha_ticket_count);
		tvTicket.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 26));

		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_btn_gacha_ticket_plus),
				(int) (mFactorSW * 58), (int) (mFactorSW * 66));

		// チケット Count turn

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_gacha_count_count),
				(int) (mFactorSW * 305), (int) (mFactorSW * 227), (int) (mFactorSW * 265), (int) (mFactorSW * 36));

		TextView tvGachaCount = (TextView) findViewById(R.id.i_txt_gacha_count_count);
		tvGachaCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (mFactorSW * 23));

		// binding ---------
		lTicket = (LinearLayout) findViewById(R.id.i_lay_gacha_ticket);
		// Views are bound after sizing; initUI, setControlPannelPortraitView and handleButtons
		// read these fields.
		tTicket = (TextView) findViewById(R.id.i_txt_gacha_ticket_count);
		tCountDown = (TextView) findViewById(R.id.i_txt_gacha_count_count);

		iControlTitle = (ImageView) findViewById(R.id.i_img_control_title);
		iSpecial = (ImageView) findViewById(R.id.i_img_special);
		lSelector = (LinearLayout) findViewById(R.id.i_lay_selector);

		// Cells are added in on-screen order 1, 2, 3, so index i in setControlPannelPortraitView
		// is helper slot i+1.
		SpinCellView item = new SpinCellView();
		item.fHelperp = (FrameLayout) findViewById(R.id.i_lay_helper_1);
		item.iHelper = (PortraitView) findViewById(R.id.i_img_helper_1);
		item.icoHelper = (ImageView) findViewById(R.id.ico_helper_1);
		spinCell.add(item);

		SpinCellView item1 = new SpinCellView();
		item1.fHelperp = (FrameLayout) findViewById(R.id.i_lay_helper_2);
		item1.iHelper = (PortraitView) findViewById(R.id.i_img_helper_2);
		item1.icoHelper = (ImageView) findViewById(R.id.ico_helper_2);
		spinCell.add(item1);

		SpinCellView item2 = new SpinCellView();
		item2.fHelperp = (FrameLayout) findViewById(R.id.i_lay_helper_3);
		item2.iHelper = (PortraitView) findViewById(R.id.i_img_helper_3);
		item2.icoHelper = (ImageView) findViewById(R.id.ico_helper_3);
		spinCell.add(item2);

		tHelperCountPlus = (TextView) findViewById(R.id.i_txt_plus);
		tHelperCount = (TextView) findViewById(R.id.i_txt_count);
		bGachaLook = (Button) findViewById(R.id.i_btn_gacha_look);
		bGachaBuy = (Button) findViewById(R.id.i_btn_gacha_purchase);
		bGachaCashBuy = (Button) findViewById(R.id.i_btn_gacha_cash_purchase);
		tGachaDonaBuyCost = (TextView) findViewById(R.id.i_txt_gacha_dona_purchase);

	}

	/**
	 * Groups one helper slot's views: the tappable frame whose visibility and enabled state mark
	 * the slot's role, the portrait, and the icon overlay shown only on empty slots that still
	 * need a friend.
	 */
	private static class SpinCellView {
		// Spin Cell
		private FrameLayout fHelperp;
		private PortraitView iHelper;
		private ImageView icoHelper;
	}

	/**
	 * Set while the info request is pending; handleButtons ignores the ticket-plus and helper taps
	 * while it is true.
	 */
	private boolean nowLoading = false;

	/**
	 * ガチャの背景画像をダウンロード
	 * */
	public void downloadGachaBackImage() {

		nowLoading = true;

		int gachaNo = infoData.gachaInfo.itemno;
		
		// The folder group is derived from the item number and used only in the download URL.
		int group = PC_ItemFolderPolicy.folderGroupWithNumber(gachaNo);

		String fname = buildFName(gachaNo);

		File file = fetchGachaBackgroundImageFile(fname);

		// 有効期限を過ぎたら再ダウンロード
		long now = System.currentTimeMillis();
		long bgFileModiTime = 0;
		if (file.exists())
			bgFileModiTime = file.lastModified();

		// Loading is shown in both branches; the cached branch hides it at once, and the download
		// callbacks hide it otherwise.
		showLoading(true, "");

		// A cached file is reused only if it was modified within FILE_EXPIRE, ten minutes. A file
		// written 9 minutes ago gives 540,000 ≤ 600,000 and is shown at once, one written 11
		// minutes ago is downloaded again, and a missing file always downloads.
		if (file.exists() && (now - bgFileModiTime) <= FILE_EXPIRE) {

			DebugManager.printLog("debug03", "exists : " + file.getAbsolutePath());
			// 既にダウンロード済

			// 画像を表示
			showLoading(false, "");
			// showGachaImage runs only once an image file is in place, whether cached or just
			// saved.
			showGachaImage();

			nowLoading = false;
			DebugManager.printLog("debug03", " use exist file. ");
			
		} else {

			nowLoading = false;
			DebugManager.printLog("debug03", "donwload new or download again : " + file.getAbsolutePath());

			// ガシャのバックグラウンドをダウンロード
			doDlGachaBackImage(group, fname);
		}
	}

	private String buildFName(int gachaNo) {
		// Locale.US keeps the number in ASCII digits on every device locale. The result is always
		// "<itemno>_fbga_bg_568", e.g. itemno 12 gives "12_fbga_bg_568".
		String fname = String.format(Locale.US, "%d_%s", gachaNo, "fbga_bg");

		double w = PC_Variables.getDisplayMetrics(null).screenWidth;
		double h = PC_Variables.getDisplayMetrics(null).screenHeight;

		double hp = 640.0 * (h / w - 0.75d);

		fname += "_568";
		DebugManager.printLog("--------------- w = " + w + " h = " + h + " hp = " + hp + " --------------");
		DebugManager.printLog("--------------- path = " + fname + " --------------");

		return fname;
	}

	private File fetchGachaBackgroundImageFile(String fname) {

		// check directory
		String outPath = PC_ItemFolderPolicy.gachaShopImagePathWithoutName(fname);

		// Creates the folder part of the path if it is missing so the downloader can write into
		// it; the image file itself is not created here.
		File checkDir = new File(FileUtil.getDownloadRscDir() + outPath);
		if (!checkDir.exists())
			checkDir.mkdirs();

		// make a file
		outPath = PC_ItemFolderPolicy.gachaShopImagePathWithName(fname);

		// doDlGachaBackImage saves to the same name-based path, so this File points at the
		// downloaded image.
		return new File(FileUtil.getDownloadRscDir() + outPath);
	}

	private void doDlGachaBackImage(int group, String fname) {

		String url = String.format(Locale.US, "%s/PocketColony/gacha/%d/%s@2x.png",
				PocketColonyDirector.getInstance().getServerResourcePath(), group, fname);

		iconImageManager.downloadAndSaveFromUrl(url, 
				PC_ItemFolderPolicy.gachaShopImagePathWithName(fname), new ImageCacheManager.OnImageDownloadingListener() {
			@Override
			public void onDownLoadComplete(String url, View imageView, Bitmap bitmap) {
				// ダウンロード完了
				showLoading(false, "");

				DebugManager.printLog(TAG, " download done ");
				showGachaImage();

				nowLoading = false;
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed download shows a server-error dialog and does not retry here; retries
				// happen only through ON_FAILED_LOADING_GACHA_BG.
				showLoading(false, "");
				String errorMessage = getString(R.string.m_common_server_error);

				Bundle args = NotificationDialog.makeBundle("", errorMessage);
				showDialog(AbstractCommonDialog.DID_NOTIFICATION, args);

				nowLoading = false;
			}
		});
	}

	/**
	 * Show image
	 * */
	public void showGachaImage() {
		DebugManager.printLog(TAG, " ------------- " + ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.name());
		DebugManager.printLog("debug03", " ------------- " + ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.name());

		// gachaInfo is serialized to JSON for the native SET_GACHA_SHOP_INFO call.
		String value = PocketColonyDirector.getInstance().makeStringWithObjValue(infoData.gachaInfo);

		DebugManager.printLog("debug03", " --value- " + value);

		// ガシャのショップ情報をネイティブに渡す
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_GACHA_SHOP_INFO.value(), value);

		// チュートリアル・ダイアログ（初回のみ）
		if (!ResourcesUtil.isContainPreference(PC_Variables.FB_GACHA_HELP_SHOW)) {
			// The presence of the preference key decides, not its value; it is saved right after
			// the first showing, so the help dialog appears only once.
			showDialog(AbstractCommonDialog.DID_FB_GACHA_HELP, FbGachaHelpDialog.makeBundle());
			ResourcesUtil.saveBoolPreference(PC_Variables.FB_GACHA_HELP_SHOW, true);
		}
	}

	private void cashBuy(String productid, int itemno) {
		// check again.
		synchronized (this) {
			// The check and the set of BillingUtility's billing flag happen under this handler's
			// lock, so a second tap while the flag is set returns without doing anything.
			if (BillingUtility.isBilling()) {
				return;
			}
			BillingUtility.setBilling(true);
		}
		showLoading(true, "");

		// The transaction id must be registered with the server before the purchase flow can
		// start.
		getClientTxID(itemno, productid);
	}

	private void getClientTxID(final int itemno, final String productid) {

		// Sends itemno as donano and the product id as itemtype; the server answers with the
		// transaction id xcno.
		BillThread t = new BillThread("/rpc/bill/registchargeinfo");
		t.addParam("donano", itemno);
		t.addParam("itemtype", productid);
		t.setCompleteListener(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.success) {
							BillM.RegistChargeInfo registChargeInfo = (BillM.RegistChargeInfo) result
									.getResultData();

							// 決済トランザクションIDの取得
							String xcno = registChargeInfo.xcno;

							String debugMsg = "billing / xcno : " + xcno;
							BillingUtility.makeFile(debugMsg);
							// Stored before the empty check, so the purchase listener's failure
							// logs carry the latest id.
							purchasedXcno = xcno;

							// 取引IDが取得できなかった
							if (xcno == null || "".equals(xcno)) {
								// A missing or empty xcno ends the purchase: loading is hidden and
								// the billing flag is cleared so another purchase can start.
								showLoading(false, "");
								BillingUtility.setBilling(false);

								if (!getActivity().isFinishing()) {
									showDialog(28770, NotificationDialog.makeBundle(
											getString(R.string.l_buy_fb_gacha),
											getString(R.string.m_buy_fb_gacha_fail_with_google)));
								}
								return;
							}

							String debugMsg1 = String.format(Locale.getDefault(),
									"billing / buyDonaAction [productid : %s, itemno :  %d]", productid, itemno);
							BillingUtility.makeFile(debugMsg1);
							DebugManager.printLog("debug04", "debugMsg :" + debugMsg1);
							purchasingSKU = productid;

							// The request code falls in 0 to 32767; onActivityResult hands the
							// returning result to the helper.
							int reqcode = new Random().nextInt(32768);

							DebugManager.printLog("debug04", "getActivity().toString() :" + getActivity().toString());
							DebugManager.printLog("debug04", "purchasingSKU :" + purchasingSKU);
							DebugManager.printLog("debug04", "reqcode :" + reqcode);
							DebugManager.printLog("debug04", "itemno + xcno :" + itemno + "_" + xcno);
							// The developer payload joins item number and transaction id, e.g.
							// itemno 5 and xcno "A1" give "5_A1".
							mIABHelper.launchPurchaseFlow(getActivity(), purchasingSKU, reqcode,
									mPurchaseFinishedListener, itemno + "_" + xcno);// add
							// reqCode_clientTxId
							// for
							// callback.

						} else {

							// On server failure loading is hidden and an error is shown unless the
							// activity is finishing.
							showLoading(false, "");

							if (!getActivity().isFinishing()) {
								showDialog(58764, NotificationDialog
										.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
							}

						}
					}

				});
			}
		});
		t.start();

	}

	/**
	 * Handles the purchase result: it consumes any returned purchase, then either reports a
	 * failure and recovers from it, or credits a verified purchase through BillingUtility.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			DebugManager.printLog("debug04", "onIabPurchaseFinished !!!");
			DebugManager.printLog("debug04", " 77777 result : " + result.isSuccess());

			BillingUtility.makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);

			DebugManager.printLog("debug04", " 8888 result : " + result.isSuccess());

			// Ignored once finalizeScreen has disposed the helper.
			if (mIABHelper == null) {
				return;
			}

			if (purchase != null) {
				// -- Note developer payload.
				BillingUtility.makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload());
				// Any returned purchase is consumed asynchronously before the result is examined,
				// on failure as well as on success.
				mIABHelper.consumeAsync(purchase, BillingUtility.mConsumeFinishedListener);
			}

			// Failures branch on the response code. Every failure other than responses 5, -1003
			// and -1011 ends with a failure log that uses code 30030.
			if (result.isFailure()) {
				BillingUtility.makeFile("billing/Error purchasing: " + result);
				// Response 5 only hides loading, clears the billing flag and logs a configuration
				// check, with no dialog.
				if (result.getResponse() == 5) {
					showLoading(false, "");
					BillingUtility.setBilling(false);

					BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");
				} else if (result.getResponse() == -1003 || result.getResponse() == -1011) {
					// Responses -1003 and -1011 send a failure log with the converted code and
					// show no dialog.
					BillingUtility.sendBillFailLog(getActivity(), purchasedXcno, BillingUtility
							.convertAndroidMarketReusltCode(result.getResponse()), BillingUtility
							.convertAndroidMarketReusltCodeToMsg(result.getResponse()), BillingUtility
							.convertAndroidMarketReusltCode(result.getResponse()));
				} else {
					// Response 1 shows no dialog. Others pick the string resource at an offset
					// from l_buy_dona_error_msg1: responses 3 and 4 give offsets 0 and 1, and any
					// other code is clamped to 3, e.g. 6 gives 3 and 2 gives -1, then 3.
					if(result.getResponse()!=1){
						int msgGap = result.getResponse() - 3;
						msgGap = (msgGap < 0 || msgGap >= 3) ? 3 : msgGap;
						
						if (!getActivity().isFinishing()) {
							showDialog(58787, NotificationDialog.makeBundle(
									getString(R.string.l_buy_dona_error),
									getString(R.string.l_buy_dona_error_msg1 + msgGap,
											BillingUtility.convertAndroidMarketReusltCode(result.getResponse()))));
						}
						

					}

					// 所持済みアイテムを消費する
					if (result.getResponse() == 7) {
						// For response 7, every owned inapp purchase is flagged as a retry,
						// recorded in BillingUtility if not already there, and consumed.
						mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
							@Override
							public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

								if (mIABHelper == null) {
									return;
								}

								if (result.isFailure()) {
									// handle error here
									BillingUtility.makeFile("billing / Failed to query inventory: " + result);
								} else {
									BillingUtility.makeFile("billing / Query inventory was successful.");

									List<String> ownedList = inventory.getAllOwnedSkus("inapp");
									for (String ownedSKU : ownedList) {
										Purchase donaPurchase = inventory.getPurchase(ownedSKU);
										if (donaPurchase != null) {

											BillingUtility
													.makeFile(
															DebugManager
																	.printObject(
																			donaPurchase,
																			true,
																			"billing / We have not cosumed dona. Consuming it  : "),
															false);

											donaPurchase.setGoogleRetry(true);
											if (!BillingUtility.havePurchasedDona(donaPurchase)) {
												BillingUtility.addPurchasedDona(donaPurchase);
											}
											BillingUtility.cosnumeChargedDona(donaPurchase);

										}
									}
								}
							}
						});
					}
					
					// Send a report whether we cannot recognize this error.
					BillingUtility.sendBillFailLog(getActivity(), purchasedXcno, BillingUtility
							.convertAndroidMarketReusltCode(result.getResponse()), BillingUtility
							.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 30030);

				}
			} else {
				BillingUtility.makeFile("billing/Purchase from google successful.");
				// Process purchase into our dona system.
				if (purchase != null) {
					BillingUtility.makeFile(
							DebugManager.printObject(purchase, "billing / Purchase is dona. Starting request to elbeza : "),
							false);

					// Only the PURCHASED state with a payload that BillingUtility verifies is
					// credited through chargeDonaAction, which receives this handler; a mismatched
					// payload is consumed and handed to pendingDonaCharge.
					IABConsts.PurchaseState purchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());
					if (purchaseState == IABConsts.PurchaseState.PURCHASED) {
						if (!BillingUtility.verifyDeveloperPayload(purchase)) {
							BillingUtility.cosnumeChargedDona(purchase); // consume if payload is not match.

							BillingUtility.pendingDonaCharge(getActivity(), purchase);

						} else {
							BillingUtility.chargeDonaAction(getActivity(), purchase, purchase.getOrderId(),
									FbGachaUIHandler.this);
						}
					} else {
						// Cancelled, Refunded.
						BillingUtility.cosnumeChargedDona(purchase); // consume

						// Other states are consumed and logged using the purchase's own payload
						// rather than purchasedXcno.
						BillingUtility.sendBillFailLog(getActivity(), purchase.getDeveloperPayload(),
								BillingUtility.convertAndroidMarketPurchaseState(purchaseState),
								BillingUtility.convertAndroidMarketPurchaseStateToMsg(purchaseState),
								BillingUtility.convertAndroidMarketPurchaseState(purchaseState));

					}

				} else {
					// A successful result without a purchase is logged as a failure with code
					// 30030.
					BillingUtility.makeFile("billing / Purchase is null. Starting request fail to elbeza");
					BillingUtility.sendBillFailLog(getActivity(), purchasedXcno, BillingUtility
							.convertAndroidMarketReusltCode(result.getResponse()), BillingUtility
							.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 30030);
				}

				// Hidden here for every successful result, whatever the purchase state.
				mActivity.showLoading(false, null);

			}
		}
	};

	/**
	 * Returns a listener that records each owned but unconsumed inapp purchase in BillingUtility,
	 * flagged as a retry and added only if not already present. With doRetry true and at least one
	 * owned SKU, it also starts BillingUtility's charge retry.
	 */
	public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean doRetry) {

		return new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				BillingUtility.makeFile("billing / Query inventory finished.");

				// Does nothing once finalizeScreen has cleared the helper.
				if (mIABHelper == null) {
					return;
				}

				if (result.isFailure()) {
					// handle error here
					BillingUtility.makeFile("billing / Failed to query inventory: " + result);
				} else {
					BillingUtility.makeFile("billing / Query inventory was successful.");
					List<String> ownedList = inventory.getAllOwnedSkus("inapp");
					for (String ownedSKU : ownedList) {
						Purchase donaPurchase = inventory.getPurchase(ownedSKU);
						if (donaPurchase != null) {

							BillingUtility.makeFile(
									DebugManager.printObject(donaPurchase,
											"billing / We have not cosumed dona. Consuming it  : "), false);

							donaPurchase.setGoogleRetry(true);
							if (!BillingUtility.havePurchasedDona(donaPurchase)) {
								BillingUtility.addPurchasedDona(donaPurchase);
							}
						}
					}

					if (doRetry && ownedList != null && !ownedList.isEmpty()) {
						BillingUtility.retryDonaChargeAction(getActivity());
					}

					BillingUtility.makeFile("billing/Initial inventory query finished; enabling main UI.");
				}
			}
		};

	}

	/**
	 * Results the billing helper handles, such as the purchase flow launched with the random
	 * request code, are only logged; the return value comes from the superclass in every case.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugManager.printLog("AvatarActivity onActivityResult, " + requestCode + ", " + resultCode);

		// Pass the result to the billing helper so that it can receive
		// the purchase result.
		if (mIABHelper != null && mIABHelper.handleActivityResult(requestCode, resultCode, data)) {

			BillingUtility.makeFile("billing / onActivityResult handled by IABUtil.");

		} else {
			super.onActivityResult(requestCode, resultCode, data); // let default
																	// handle it
		}

		return super.onActivityResult(requestCode, resultCode, data);
	}

}

/*
 * Runs one in-app ticket purchase through an IabHelper and reports the outcome to the game.
 * onCreate reads the JSON request from the "JSONDATA" extra and starts helper setup. Once setup
 * finishes, an inventory query records unconsumed purchases in BillingUtility, then either retries
 * their pending charges or calls buyFromStore. buyFromStore claims the shared busy flag in
 * BillingUtility, and getClientTxID asks the server for an xcno before launching the purchase
 * flow. The purchase listener consumes, charges or logs the purchase, then sets the result and
 * finishes. onActivityResult must forward results to the helper for that listener to fire;
 * onDestroy disposes the helper.
 */
package jp.elbeza.minime.utility.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.elbeza.minime.DebugManager;
import jp.elbeza.minime.R;
import jp.elbeza.minime.activity.AbstractActivity;
import jp.elbeza.minime.activity.dialog.NotificationDialog;
import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.common.PocketColonyListener;
import jp.elbeza.minime.common.model.JsonResultModel;
import jp.elbeza.minime.service.bill.BillM;
import jp.elbeza.minime.service.bill.BillThread;
import jp.elbeza.minime.service.bill.util.IABConsts;
import jp.elbeza.minime.service.bill.util.IabHelper;
import jp.elbeza.minime.service.bill.util.IabResult;
import jp.elbeza.minime.service.bill.util.Inventory;
import jp.elbeza.minime.service.bill.util.Purchase;
import jp.elbeza.minime.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.jni.JNIInterface;

import org.json.JSONObject;

public class BillingManager extends AbstractActivity {

	private static volatile BillingManager instance = null;
	/**
	 * Nulled in onDestroy; every callback checks it for null so that callbacks arriving after
	 * disposal do nothing.
	 */
	private IabHelper mIABHelper;
	/**
	 * Stays empty unless the request JSON has "itemtype"; a non-empty value skips the JNI success
	 * notification.
	 */
	private String itemtype = "";
	/**
	 * purchasedXcno is the server transaction id used in failure logs; purchasingSKU is the
	 * product being bought.
	 */
	private String purchasedXcno, purchasingSKU;
	private Activity mActivity;
	private String userdata = "";

	/**
	 * Raw JSON request from the launching intent, parsed by buyFromStore only after the first
	 * inventory query.
	 */
	private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		message = getIntent().getStringExtra("JSONDATA");

        // Plain method that shares the class name; it performs the setup, not construction.
        BillingManager();
    }

	/**
	 * BillingManagement 관련 (Init)
	 */
	public void BillingManager() {
		mActivity = this;
		// Clears the shared busy flag so the buyFromStore guard does not block this new purchase.
		BillingUtility.setBilling(false);

		//Step 1: Init google Billing @@@@@
		mIABHelper = new IabHelper(mActivity);
		mIABHelper.enableDebugLogging(true);

		//Step 2: IabHelper 통신 연결 @@@@@
		mIABHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				BillingUtility.makeFile("billing / Setup finished.");

				if (mIABHelper == null)
					return;

				// A failed setup stops here unless the activity is already finishing, in which
				// case the inventory query still runs.
				if (!result.isSuccess()) {
					BillingUtility.makeFile("billing / Problem setting up in-app billing: " + result);
					if (!mActivity.isFinishing()) {
						return;
					}
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mIABHelper == null)
					return;
				// Published so BillingUtility can consume purchases with the same helper.
				BillingUtility.iabHelper = mIABHelper;
				BillingUtility.makeFile("billing / Setup successful. Querying inventory.");
				// doRetry is true here, so owned unconsumed purchases are retried instead of
				// starting a new purchase.
				mIABHelper.queryInventoryAsync(getInventoryFinishListener(true));
			}
		});
	}

	/**
	 * <pre>
	 * Developer Payload 생성 전문 요청
	 * </pre>
	 */
	private void getClientTxID(final int itemno, final String productid) {

		// Server call that registers the charge for donano itemno and returns an xcno in
		// BillM.RegistChargeInfo.
		BillThread t = new BillThread("/rpc/bill/registchargeinfo");

		t.addParam("donano", itemno);
		t.addParam("itemtype", "ticket");
		t.setCompleteListener(new PocketColonyListener(this, false){
			protected void onComplete(JsonResultModel result, Object obj) {
				// Posted to the UI thread because the handler hides the loading view and shows
				// dialogs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess() && obj != null) {
							showLoading(false, "");
							BillM.RegistChargeInfo registChargeInfo = (BillM.RegistChargeInfo) obj;
							String xcno = registChargeInfo.xcno;
							final String debugMsg = "billing / xcno : " + xcno;
							BillingUtility.makeFile(debugMsg);

							purchasedXcno = xcno;
							// Step 5: 창조주가 정해준 xcno 값을 이용해 Purchase
							if (xcno != null && !"".equals(xcno)) {
								BillingUtility.makeFile(String.format(Locale.getDefault(), "billing / buyDonaAction [productid : %s, itemno :  %d]", productid, itemno));
								purchasingSKU = productid;
								// Any value 0..32767 works because onActivityResult hands every
								// result to the helper, which matches it against this code.
								int reqcode = new Random().nextInt(32768);
								// Developer payload is itemno and xcno joined by an underscore,
								// e.g. itemno 12 and xcno "A1" give "12_A1".
								mIABHelper.launchPurchaseFlow(mActivity, purchasingSKU, reqcode, mPurchaseFinishedListener, itemno + "_" + xcno);
							} else {
								// No xcno means no purchase can start, so the busy flag is
								// released before showing the failure dialog.
								showLoading(false, "");
								BillingUtility.setBilling(false);
								if (!isFinishing()){
									showDialog(28770, NotificationDialog.makeBundle(getString(R.string.l_buy_dona), getString(R.string.m_buy_dona_fail_with_google)));
								}
							}
						} else {
							showLoading(false, "");
							if (!isFinishing())
								showDialog(58764,
										NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
					}
				});
			}
		});
		t.start();

		// Shown after the request starts; each branch of the completion handler hides it again.
		showLoading(true, "");
	}

	/**
	 * Parses the purchase request and starts the purchase.
	 */
	public void buyFromStore(String message) {

		try {
			JSONObject currObj = new JSONObject(message);
			// A missing productid or itemno makes JSONObject throw, so the purchase never starts
			// and the catch below only logs it.
			String productId = (String) currObj.get("productid");
			int tickettype = currObj.has("tickettype")? currObj.getInt("tickettype") : -1;
			if (currObj.has("itemtype")) {
				itemtype = currObj.getString("itemtype");
			}

			if (currObj.has("userdata")) {
				userdata = currObj.getString("userdata");
				PocketColonyDirector.getInstance().setSeedEventUserData(userdata);
			} else {
				// Reset when absent so userdata from an earlier purchase does not carry over.
				PocketColonyDirector.getInstance().setSeedEventUserData("");
			}
			int itemno = currObj.getInt("itemno");

			purchasingSKU = productId;
			int reqcode = new Random().nextInt(32768);

			// Check-and-set under a lock: a call made while a purchase is in progress returns
			// without side effects.
			synchronized (this) {
				if (BillingUtility.isBilling())
					return;
				BillingUtility.setBilling(true);
			}

			showLoading(true, "");

			getClientTxID(itemno, purchasingSKU);
		}
		catch(Exception e) {
			Log.d("billing_dev", "Exception++ " + e.toString());
		}
	}

	/**
	 * Inventory listener that does not retry pending charges.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = getInventoryFinishListener(false);

	/**
	 * Builds an inventory listener that adds each owned "inapp" purchase, marked for retry, to
	 * BillingUtility's list unless it is already there.
	 */
	public IabHelper.QueryInventoryFinishedListener getInventoryFinishListener(final boolean doRetry) {
		return new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				BillingUtility.makeFile("billing / Query inventory finished.");

				// Have we been disposed of in the meantime? If so, quit.
				if (mIABHelper == null)
					return;

				// Is it a failure?
				if (result.isFailure()) {
					BillingUtility.makeFile("billing / Failed to query inventory: " + result);
				} else {
					BillingUtility.makeFile("billing / Query inventory was successful.");

					List<String> ownedDonas = inventory.getAllOwnedSkus("inapp");

					for (String ownedDona : ownedDonas) {
						Purchase ownedPurchase = inventory.getPurchase(ownedDona);

						if (ownedPurchase == null)
							continue;

						BillingUtility.makeFile(DebugManager.printObject(ownedPurchase, true, "billing / We have not cosumed dona. Consuming it  : "), false);

						ownedPurchase.setGoogleRetry(true);
						if (!BillingUtility.havePurchasedDona(ownedPurchase))
							BillingUtility.addPurchasedDona(ownedPurchase);
					}

					// With doRetry true and at least one owned SKU, pending charges are retried;
					// otherwise the new purchase in message starts. A failed query does neither.
					if (doRetry && (ownedDonas != null && !ownedDonas.isEmpty()))
						BillingUtility.retryDonaChargeAction(mActivity);
					else
					   buyFromStore(message);

					BillingUtility.makeFile("billing/Initial inventory query finished; enabling main UI.");
				}
			}
		};
	}

	/**
	 * Handles the purchase flow result: consume, then branch on failure, purchase state and
	 * payload check.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
		= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			BillingUtility.makeFile("billing/Purchase finished: " + result + ", purchase: " + purchase);

			if (mIABHelper == null)
				return;

			if (purchase != null) {
				BillingUtility.makeFile("billing/Consume purchasing finished: " + purchase.getDeveloperPayload());
				// Consumption is requested for any returned purchase, before the result is
				// checked.
				mIABHelper.consumeAsync(purchase, BillingUtility.mConsumeFinishedListener);
			}

			if (result.isFailure()) {
				BillingUtility.makeFile("billing/Error purchasing: " + result);
				// Response 5 is the only failure branch here that clears the busy flag.
				if (result.getResponse() == 5) {
					BillingUtility.setBilling(false);
					BillingUtility.makeFile("CHECK BILLING ENV - MANIFEST OR SIGNED OR BUNDLE KEY");
				} else if (result.getResponse() == -1003 || result.getResponse() == -1011) {
					BillingUtility.sendBillFailLog(mActivity, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), BillingUtility.convertAndroidMarketReusltCode(result.getResponse()));
				} else {
					if (result.getResponse() != 1) {
						// Responses 3..5 have their own message, all others use the generic one
						int idx = result.getResponse() - 3;
						if (idx < 0 || idx >= 3) {
							idx = 3;
						}

						if (!isFinishing()) {
							showDialog(58787, NotificationDialog.makeBundle(getString(R.string.l_buy_dona_error),
									getString(R.string.l_buy_dona_error_clear + idx, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()))));
						}

						// 구매한 적이 있으면 복구 시도
						if (result.getResponse() == 7) {
							// Re-queries the inventory, records each owned purchase and consumes
							// it.
							mIABHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
								public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

									if (mIABHelper == null)
										return;

									// Is it a failure?
									if (result.isFailure()) {
										BillingUtility.makeFile("billing / Failed to query inventory: " + result);
									} else {
										BillingUtility.makeFile("billing / Query inventory was successful.");
										List<String> ownedDonas = inventory.getAllOwnedSkus("inapp");
										for (String ownedDona : ownedDonas) {
											Purchase ownedPurchase = inventory.getPurchase(ownedDona);
											if (ownedPurchase == null) {
												continue;
											}

											BillingUtility.makeFile(DebugManager.printObject(ownedPurchase, true, "billing / We have not cosumed dona. Consuming it  : "), false);

											ownedPurchase.setGoogleRetry(true);
											if (!BillingUtility.havePurchasedDona(ownedPurchase))
												BillingUtility.addPurchasedDona(ownedPurchase);

											BillingUtility.cosnumeChargedDona(ownedPurchase);
										}
									}


								}
							});
						}
					}

					// Every failure outside 5, -1003 and -1011, including response 1, is logged
					// with code 30030.
					BillingUtility.sendBillFailLog(mActivity, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 30030);
				}
				// Failures return before setResult and finish; when a dialog was shown, its button
				// finishes the activity through handlePopupButtons.
				return;
			}

			if (purchase != null) {
				BillingUtility.makeFile(DebugManager.printObject(purchase, "billing / Purchase is dona. Starting request to elbeza : "), false);

				IABConsts.PurchaseState purchaseState = IABConsts.PurchaseState.valueOf(purchase.getPurchaseState());
				if (purchaseState == IABConsts.PurchaseState.PURCHASED) {
					// A payload that fails verification is consumed and queued as a pending charge
					// instead of being charged now.
					if (!BillingUtility.verifyDeveloperPayload(purchase)) {
						BillingUtility.cosnumeChargedDona(purchase);
						BillingUtility.pendingDonaCharge(mActivity, purchase);
					} else {
						BillingUtility.chargeDonaAction(mActivity, purchase, purchase.getOrderId());
					}

					if (PocketColonyDirector.getInstance().getDonaPremium() != null) {
						// After a purchased state, a premium number of 10 is reset to 0.
						if (PocketColonyDirector.getInstance().getDonaPremium().premiumno == 10) {
							PocketColonyDirector.getInstance().getDonaPremium().premiumno = 0;
						}
					}
				} else {
					//                커머스센터에 널 보내서,, 너의 구매시도는 받아줄수 없으니,, 너의 맘에서 지우라고 해준다.
					BillingUtility.cosnumeChargedDona(purchase);
					// Logs with the purchase's developer payload rather than purchasedXcno.
					BillingUtility.sendBillFailLog(mActivity, purchase.getDeveloperPayload(), BillingUtility.convertAndroidMarketPurchaseState(purchaseState), BillingUtility.convertAndroidMarketPurchaseStateToMsg(purchaseState), BillingUtility.convertAndroidMarketPurchaseState(purchaseState));
				}
			} else {
				BillingUtility.makeFile("billing / Purchase is null. Starting request fail to elbeza");
				BillingUtility.sendBillFailLog(mActivity, purchasedXcno, BillingUtility.convertAndroidMarketReusltCode(result.getResponse()), BillingUtility.convertAndroidMarketReusltCodeToMsg(result.getResponse()), 30030);
			}

			BillingUtility.makeFile("billing/Purchase from google successful.");
			// Fixed success JSON, passed to the game through JNI only when no itemtype was given.
			String stringBuilder = "{\"success\":1}";
			if (itemtype != null && itemtype.length() > 0) {
                setResult(Activity.RESULT_OK);
			}
			else {

				JNIInterface.purchaseGumballTicketSetReceive(stringBuilder.getBytes(Charset.forName("UTF-8")));

                setResult(Activity.RESULT_OK);
			}

			// Reached after every non-failure result, including a null purchase.
			finish();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void handlePopupButtons(View v, int buttonTag, Object param) {
		// Any popup button closes the activity.
		finish();
		super.handlePopupButtons(v, buttonTag, param);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper returns true when the result belongs to its purchase flow; otherwise it goes
		// to the superclass.
		if (mIABHelper == null || !mIABHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.i("billing_dev", "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mIABHelper != null) {
			// Disposed and nulled so pending callbacks see null and return.
			mIABHelper.dispose();
			mIABHelper = null;
		}
	}
}

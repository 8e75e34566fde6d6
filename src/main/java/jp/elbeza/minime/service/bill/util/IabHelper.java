package jp.elbeza.minime.service.bill.util;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import jp.elbeza.minime.DebugManager;

/**
 * In-app billing helper. STAND-IN: the store's billing service is absent here, so setup and
 * every operation answer "billing unavailable" (response 3) and no purchase is ever made.
 */
public class IabHelper {

	private static final String tag = IabHelper.class.getSimpleName();

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private boolean debugLog = false;

	public IabHelper(Activity activity) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(unavailable());
	}

	/** setup never succeeds without the store */
	public boolean isSetupDone() {
		return false;
	}

	public void dispose() {
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (listener != null) {
			listener.onIabPurchaseFinished(unavailable(), null);
		}
	}

	/**
	 * @return whether the result belongs to a purchase flow of this helper; none is ever open
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		if (listener != null) {
			listener.onQueryInventoryFinished(unavailable(), null);
		}
	}

	/**
	 * Store details of the products; the store reports none.
	 */
	public Inventory getSKUDetails(List<String> skus) {
		return new Inventory();
	}

	public void consume(Purchase purchase) throws Exception {
		throw new Exception(unavailable().toString());
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (listener != null) {
			listener.onConsumeFinished(purchase, unavailable());
		}
	}

	private IabResult unavailable() {
		if (debugLog) {
			DebugManager.printLog(tag, "billing service unavailable");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}
}

package jp.elbeza.minime.service.bill.util;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import jp.elbeza.minime.DebugManager;

/**
 * In-app billing helper. STAND-IN for the store's billing service, which is absent here: setup
 * succeeds (so the screens bind the helper), the store reports no products and no purchases, and
 * every purchase answers "billing unavailable" (response 3): nothing is ever paid. Consuming a
 * purchase fails, as the store holds none.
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

	private boolean setupDone = false;

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	public void dispose() {
		setupDone = false;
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

	/** the store holds no purchases of this user */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		if (listener != null) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory());
		}
	}

	/**
	 * Store details of the products; the store reports none.
	 */
	public Inventory getSKUDetails(List<String> skus) {
		return new Inventory();
	}

	public void consume(Purchase purchase) throws Exception {
		throw new Exception("Item is not owned by the user: " + (purchase == null ? null : purchase.getSku()));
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

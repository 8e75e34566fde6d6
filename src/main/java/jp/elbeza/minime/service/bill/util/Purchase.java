package jp.elbeza.minime.service.bill.util;

import java.io.Serializable;

/**
 * A purchase the store reports. The developer payload given to the store is "donano_xcno":
 * getItemno() is the part before "_", getDeveloperPayload() the rest.
 */
public class Purchase implements Serializable {
	private static final long serialVersionUID = -1560947233574203618L;

	private final String itemType;
	private final String sku;
	private final String orderId;
	private final int purchaseState;
	private String itemno;
	private String developerPayload;
	private int retryCnt;
	private boolean googleRetry;

	/** for binding a purchase back from the retry queue (JSON); the fields come through their getters' names */
	private Purchase() {
		this(null, null, null, 0, null);
	}

	public Purchase(String itemType, String sku, String orderId, int purchaseState, String payload) {
		this.itemType = itemType;
		this.sku = sku;
		this.orderId = orderId;
		this.purchaseState = purchaseState;
		int split = (payload == null) ? -1 : payload.indexOf('_');
		this.itemno = (split < 0) ? null : payload.substring(0, split);
		this.developerPayload = (split < 0) ? payload : payload.substring(split + 1);
	}

	public String getItemType() {
		return itemType;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getItemno() {
		return itemno;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public int getRetryCnt() {
		return retryCnt;
	}

	public void setRetryCnt(int retryCnt) {
		this.retryCnt = retryCnt;
	}

	public boolean isGoogleRetry() {
		return googleRetry;
	}

	public void setGoogleRetry(boolean googleRetry) {
		this.googleRetry = googleRetry;
	}
}

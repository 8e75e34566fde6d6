package jp.elbeza.minime.service.bill.util;

/**
 * Store details of a product: its price as the store gives it.
 */
public class SkuDetails {

	private final String price;

	public SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}

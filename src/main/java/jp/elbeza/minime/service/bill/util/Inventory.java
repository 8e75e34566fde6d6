/*
 * Holds store product details and purchases, each keyed by SKU, and answers lookups on them. Both
 * maps start empty and no code in this class adds to them, so unknown SKUs give null, false or an
 * empty list.
 */
package jp.elbeza.minime.service.bill.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Products and purchases the store reported.
 */
public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus(String itemType) {
		List<String> result = new ArrayList<String>();
		// The order of the result follows HashMap iteration and so is unspecified.
		for (Purchase p : purchaseMap.values()) {
			if (p.getItemType().equals(itemType)) {
				result.add(p.getSku());
			}
		}
		return result;
	}

	public boolean hasDetails(String sku) {
		return skuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}
}

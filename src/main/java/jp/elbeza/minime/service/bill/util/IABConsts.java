package jp.elbeza.minime.service.bill.util;

public class IABConsts {

	/** a purchase's state as the store reports it: 0, 1, 2 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			return (index < 0 || index >= values.length) ? CANCELED : values[index];
		}
	}
}

/*
 * Mutable holder of three ints and a boolean for one gacha entry.
 */
package jp.elbeza.pocketcolony.jni.data;

public class GachaShopM {

	/** ガチャNo宣言 */
	public int gachaNo;

	/** ガチャ代宣言 */
	public int gachaPrice;

	/** 共躰のNo宣言 */
	public int kyotaiNo;

	/** ラッキーバックガチャ？ */
	public boolean isLuckyBag;
}

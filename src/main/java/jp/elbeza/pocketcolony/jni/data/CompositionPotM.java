/*
 * Mutable pair of ints: a composition recipe number and pot number.
 */
package jp.elbeza.pocketcolony.jni.data;

public class CompositionPotM {

	/** 合成レシピNo */
	public int compositionNo;

	/** 合成鍋No */
	public int potNo;
}

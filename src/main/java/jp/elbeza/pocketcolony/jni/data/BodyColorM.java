/*
 * Mutable holder of two public ints: a color index and type.
 */
package jp.elbeza.pocketcolony.jni.data;

public class BodyColorM {

	/** 色データーID宣言 */
	public int colorIdx;

	/** 色タイプ宣言 */
	public int bodyColorType;
}

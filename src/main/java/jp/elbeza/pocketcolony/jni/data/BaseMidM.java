/*
 * Mutable holder of a single public int, mid, defaulting to zero.
 */
package jp.elbeza.pocketcolony.jni.data;

public class BaseMidM {

	/** mid宣言 */
	public int mid;
}

/*
 * Mutable holder of an int sequence plus item number and type strings.
 */
package jp.elbeza.pocketcolony.jni.data;

public class PlantItemM {

	/** SEQ宣言 */
	public int seq;

	/** アイテムNo宣言 */
	public String itemno;

	/** アイテムタイプ宣言 */
	public String itemtype;
}

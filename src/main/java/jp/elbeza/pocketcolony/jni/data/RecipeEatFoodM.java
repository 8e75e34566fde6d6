/*
 * Holder of an int item number, type string, and int isFood flag.
 */
package jp.elbeza.pocketcolony.jni.data;

public class RecipeEatFoodM {

	/** アイテムNo宣言 */
	public int itemno;

	/** アイテムタイプ宣言 */
	public String itemtype;

	/** 食べ物フラグ */
	public int isFood;
}

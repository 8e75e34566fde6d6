package jp.elbeza.pocketcolony.jni.data;

/**
 * An item, identified by number and type, placed at grid coordinates x, y and z.
 */
public class PlantPosM {

	/** アイテムNo宣言 */
	public int itemno;

	/** アイテムタイプ宣言 */
	public String itemtype;

	/** X宣言 */
	public int gridx;

	/** y宣言 */
	public int gridy;

	/** z宣言 */
	public int gridz;
}

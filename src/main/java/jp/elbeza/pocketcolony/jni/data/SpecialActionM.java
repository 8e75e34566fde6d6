/*
 * Holder of three boolean flags, each false until a caller sets it.
 */
package jp.elbeza.pocketcolony.jni.data;

public class SpecialActionM {

	/** 実行しているか */
	public boolean isExist;

	/** 強制実行  */
	public boolean isForce;

	/** 移動後、実行するか */
	public boolean isMove;
}

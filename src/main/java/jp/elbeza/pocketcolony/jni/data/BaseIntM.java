/*
 * Holds a nullable Data wrapping one int; Data needs an enclosing instance.
 */
package jp.elbeza.pocketcolony.jni.data;

public class BaseIntM {

	/** 返り値宣言 */
	public Data data = null;

	/** データクラス宣言 */
	public class Data {

		/** 　inti型宣言 */
		public int intVal;
	}
}

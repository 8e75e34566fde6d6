/*
 * Extends CommonItemM with three boolean flags; SetItemResult adds a result flag.
 */
package jp.elbeza.pocketcolony.jni.data;

import jp.elbeza.minime.service.common.CommonItemM;

public class SetItemM extends CommonItemM{

	/** 取り付けたフラグ */
	public boolean selected;

	/** ボタンフラグ */
	public boolean isButton;

	/** 更新時最初に追加するフラグ */
	public boolean isTop;

	/**
	 * As a subclass, a result can go wherever SetItemM is expected.
	 */
	public static class SetItemResult extends SetItemM {

		/** 取り付けることができたフラグ */
		public boolean setResult;
	}
}

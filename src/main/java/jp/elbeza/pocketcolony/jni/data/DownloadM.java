/*
 * Serializable list of Item entries, each a string key with int checksum.
 */
package jp.elbeza.pocketcolony.jni.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloadM implements Serializable{
	/**
	 * Fixed stream id; changing it stops earlier serialized lists from reading back.
	 */
	private static final long serialVersionUID = 5912471054322256199L;

	/** ダウンロードリストリスト宣言 */
	public ArrayList<Item> items;

	/**
	 * ダウンロードリスト詳細
	 */
	public static class Item implements Serializable {

		/** KEY宣言 */
		public String key;

		/** チェックサム宣言 */
		public int chksum;
	}
}

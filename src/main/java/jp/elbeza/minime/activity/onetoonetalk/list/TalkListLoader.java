/*
 * Loads the cursor returned by TalkListTable.getAll on a worker thread; TalkListFragment creates
 * it for each load or restart and hands the cursor to its adapter.
 */
package jp.elbeza.minime.activity.onetoonetalk.list;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import jp.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;

/**
 * 1対1トークリストのローダー
 */
public class TalkListLoader extends CursorLoader {

	@SuppressWarnings("unused")
	private static final String TAG = TalkListLoader.class.getSimpleName();
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public TalkListLoader(Context context) {
		super(context);
	}
	
	@Override
	public Cursor loadInBackground() {
		Context context = getContext();
		TalkListTable table = new TalkListTable(context);
		// CursorLoader delivers this cursor to onLoadFinished and closes it when it is replaced or
		// reset.
		Cursor cursor = table.getAll();
		return cursor;
	}
}

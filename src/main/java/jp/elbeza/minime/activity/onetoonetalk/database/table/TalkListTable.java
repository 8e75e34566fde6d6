/*
 * Keeps one row per conversation partner, keyed by mid, for the one-to-one talk list in a local
 * SQLite table, and hands rows back as cursors that TalkListRow can read. The constructor opens
 * the shared writable database, then adds the du and eu columns if a query shows the table lacks
 * them. insertOrUpdate updates the row for an existing mid and inserts otherwise, while
 * insertIfNotExists leaves existing rows alone. Narrower updates change only detail and ctime, the
 * block and resign flags, or the message count. Most write methods print SQLite exceptions and
 * return 0 instead of throwing.
 */
package jp.elbeza.minime.activity.onetoonetalk.database.table;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import jp.elbeza.minime.common.PocketColonyDirector;
import jp.elbeza.minime.database.DatabaseOpenHelper;
import jp.elbeza.minime.service.onetoonetalk.OneToOneTalkM;

public class TalkListTable {

	private static final String TAG = TalkListTable.class.getSimpleName();

	public static final String NAME = "talk_list";	

	/**
	 * Opened by the constructor and shared by the query and write methods; createTable and
	 * deleteAll take a database parameter instead.
	 */
	private SQLiteDatabase mDatabase;

	/**
	 * Each constant pairs a column name with its SQL type clause, which createTable joins into the
	 * CREATE TABLE statement. Constants marked deprecated are still created, so they stay part of
	 * the schema.
	 */
	public enum Column{
		ID("_id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
		MSGID("msgid", "INTEGER UNIQUE"),
		@Deprecated
		MAILID("mailid", "INTEGER"),
		MID("mid", "INTEGER UNIQUE"),
		@Deprecated
		FUID("fuid", "INTEGER"),
		@Deprecated
		FCID("fcid", "INTEGER"),
		NICKNAME("nickname", "TEXT"),
		STARID("starid", "INTEGER"),
		DETAIL("detail", "TEXT"),
		ISFRIEND("isfriend", "INTEGER"),
		@Deprecated
		READMAXID("readmaxid", "INTEGER"),
		MSGCNT("msgcnt", "INTEGER"),
		CTIME("ctime", "INTEGER"),
		IS_RESIGNED("is_resigned", "INTEGER DEFAULT 0"),
		IS_BLOCKED("is_blicked", "INTEGER DEFAULT 0"),
		FBID("fbid", "TEXT"),
		DU("du","INTEGER DEFAULT 0"),
		EU("eu","INTEGER DEFAULT 0");

		private String mActualName;
		private String mType;

		Column(String name, String type){
			mActualName = name;
			mType = type;
		}

		public String getName(){
			return mActualName;
		}

		/**
		 * Maps only "du" and "eu" to a type clause, for the ALTER TABLE in insertColumn; any other
		 * name yields an empty string.
		 */
		public static String getType(String name) {
			String ret = "";
			switch (name) {
				case "du":
					ret ="INTEGER DEFAULT 0";
					break;

				case "eu":
					ret ="INTEGER DEFAULT 0";
					break;
				default:
					break;
			}
			return  ret;
		}


		public String getType(){
			return mType;
		}

		/**
		 * Same lookup for names: "du" and "eu" return themselves, and anything else gives an empty
		 * string.
		 */
		public static String getName(String name) {
			String ret = "";
			switch (name) {
				case "du":
					ret ="du";
					break;

				case "eu":
					ret ="eu";
					break;
				default:
					break;
			}
			return  ret;
		}
	}

	/**
	 * The order of appends sets the table's column order. msgid and mid are each UNIQUE, so a
	 * second row with the same value in either one conflicts.
	 */
	public static void createTable(SQLiteDatabase db){
		StringBuilder builder = new StringBuilder();

		builder.append("CREATE TABLE IF NOT EXISTS ").append(NAME).append("(");

		builder.append(Column.ID.getName()).append(" ").append(Column.ID.getType()).append(",");
		builder.append(Column.MSGID.getName()).append(" ").append(Column.MSGID.getType()).append(",");
		builder.append(Column.MAILID.getName()).append(" ").append(Column.MAILID.getType()).append(",");
		builder.append(Column.MID.getName()).append(" ").append(Column.MID.getType()).append(",");
		builder.append(Column.FUID.getName()).append(" ").append(Column.FUID.getType()).append(",");
		builder.append(Column.FCID.getName()).append(" ").append(Column.FCID.getType()).append(",");
		builder.append(Column.NICKNAME.getName()).append(" ").append(Column.NICKNAME.getType()).append(",");
		builder.append(Column.STARID.getName()).append(" ").append(Column.STARID.getType()).append(",");
		builder.append(Column.DETAIL.getName()).append(" ").append(Column.DETAIL.getType()).append(",");
		builder.append(Column.ISFRIEND.getName()).append(" ").append(Column.ISFRIEND.getType()).append(",");
		builder.append(Column.READMAXID.getName()).append(" ").append(Column.READMAXID.getType()).append(",");
		builder.append(Column.MSGCNT.getName()).append(" ").append(Column.MSGCNT.getType()).append(",");
		builder.append(Column.CTIME.getName()).append(" ").append(Column.CTIME.getType()).append(",");
		builder.append(Column.IS_RESIGNED.getName()).append(" ").append(Column.IS_RESIGNED.getType()).append(",");
		builder.append(Column.IS_BLOCKED.getName()).append(" ").append(Column.IS_BLOCKED.getType()).append(",");

		builder.append(Column.FBID.getName()).append(" ").append(Column.FBID.getType());
		builder.append(",");
		builder.append(Column.DU.getName()).append(" ").append(Column.DU.getType());
		builder.append(",");
		builder.append(Column.EU.getName()).append(" ").append(Column.EU.getType());
		builder.append(")");
		db.execSQL(builder.toString());

		// Builds "CREATE INDEX ctime ON talk_list(ctime)" to back the newest-first order used by
		// getAll. Unlike the table statement it has no IF NOT EXISTS, so this call expects the
		// index not to exist yet.
		builder = new StringBuilder();
		builder.append("CREATE INDEX ").
		        append(Column.CTIME.getName()).
					append(" ON ").
					append(NAME).
					append("(").
					append(Column.CTIME.getName()).
				append(")");
		db.execSQL(builder.toString());
	}



	/**
	 * Upgrade step for tables made before du and eu existed. The cursor from getAll exposes the
	 * table's current column set even when it holds no rows, and each missing column is added with
	 * its default of 0.
	 */
	public void checkNewColumn(){

		 if(mDatabase != null)
		 {
		 	Cursor cursor=getAll();
			 if(cursor != null)
			 {
				 insertColumn(mDatabase,cursor,Column.DU.getName());
				 insertColumn(mDatabase,cursor,Column.EU.getName());
				 cursor.close();
			 }
		 }

	}


	/**
	 * Meant for "du" and "eu", the only two names Column's static lookups know.
	 */
	public void insertColumn(SQLiteDatabase db, Cursor cursor, String columnName) {

		boolean b_exists = checkColumnExistsWithColumn(cursor,columnName);
		if (!b_exists) {

				StringBuilder builder = new StringBuilder();
				builder.append("ALTER TABLE ").append(NAME).append(" ADD COLUMN ").append(Column.getName(columnName)).append(" ").append(Column.getType(columnName));
				db.execSQL(builder.toString());
		}


	}

	/**
	 * Relies on getColumnIndex returning -1 for a column the cursor does not have.
	 */
	public boolean checkColumnExistsWithColumn(Cursor cursor, String columnName) {

		int du_columnIndex = cursor.getColumnIndex(columnName);

		if(du_columnIndex == -1)
		{
			return false;

		}

		return true;
	}

	/**
	 * Empties the table but keeps it and its index; AUTOINCREMENT stops old _id values from being
	 * reused afterward.
	 */
	public static void deleteAll(SQLiteDatabase db) {
		db.delete(NAME, null, null);
	}

	/**
	 * Calls checkNewColumn before returning, so every instance already sees the du and eu columns.
	 */
	public TalkListTable(Context context){
		DatabaseOpenHelper helper = DatabaseOpenHelper.getInstance(context);
		mDatabase = helper.getWritableDatabase();

		checkNewColumn();
	}


	/**
	 * Returns all columns of every row except the user's own mid, newest ctime first; the caller
	 * must close the cursor.
	 */
	public Cursor getAll() {
		String tableName = NAME ;
		String[] targetColumns = null ;
		int myMid = PocketColonyDirector.getInstance().getMyMid() ;
		String selection = Column.MID.getName() + "!=?" ;
		String[] selectionArgs = { String.valueOf(myMid) } ;
		String groupBy = null ;
		String having = null ;
		// Column.CTIME here is the enum constant's name "CTIME", which SQLite matches to ctime
		// because column names are not case-sensitive.
		String orderBy = Column.CTIME + " DESC" ;

		Cursor cursor = mDatabase.query(tableName, targetColumns, selection, selectionArgs, groupBy, having, orderBy);
		return cursor ;
	}


	/**
	 * Insert data into table, if conflict, overwrite exisiting data.
	 * conflict means MID.
	 *
	 * @param item
	 * @return RowID（_id）, or 0 if an existing row was updated
	 */
	public long insertOrUpdate(OneToOneTalkM.TalkListResultData.Item item) {
		// Stays 0 on the update path and when a SQLiteException is caught.
		long retval = 0 ;

		ContentValues values = new ContentValues();
		values.put(Column.MSGID.getName(), item.msgno);
		values.put(Column.MID.getName(), item.friendinfo.mid);
		values.put(Column.NICKNAME.getName(), item.friendinfo.nickname);
		values.put(Column.STARID.getName(), item.friendinfo.starsignid);
		values.put(Column.DETAIL.getName(), item.lmd);
		values.put(Column.ISFRIEND.getName(), item.friendinfo.isFriend() ? 1 : 0);
		values.put(Column.MSGCNT.getName(), item.nmc);
		values.put(Column.CTIME.getName(), item.ut);
		values.put(Column.IS_RESIGNED.getName(), item.friendinfo.isRetired() ? 1 : 0);
		values.put(Column.IS_BLOCKED.getName(), item.friendinfo.isBlock() ? 1 : 0);
		values.put(Column.FBID.getName(), item.friendinfo.fbid);
		values.put(Column.DU.getName(), item.du ? 1 : 0);
		values.put(Column.EU.getName(), item.eu ? 1 : 0);

		try {
			// The mid is narrowed to int for the lookup, so a mid outside int range would be
			// looked up under a different value.
			Cursor cursor = this.findByMid((int) item.friendinfo.mid) ;

			if(cursor != null && cursor.getCount() > 0) {
				// There is existing MID. update the data.
				String whereClause = Column.MID.getName() + "=?" ;

				String[] whereArgs = { String.valueOf(item.friendinfo.mid) } ;

				cursor.close() ;

				// Every column in values is overwritten, msgid included. Setting a msgid already
				// held by another row raises a constraint exception, which the catch below prints.
				this.mDatabase.update(NAME, values, whereClause, whereArgs) ;

				retval = 0 ;
			} else {
				// There is no existing MID. insert data.
				if (cursor != null) cursor.close() ;
				// With CONFLICT_REPLACE, a row that already holds this msgid under another mid is
				// deleted and replaced by this one. The call returns the new row id, or -1 on
				// failure.
				retval = mDatabase.insertWithOnConflict(NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) ;
			}
		} catch (SQLiteException e) {
			e.printStackTrace() ;
		}

		return retval ;
	}

	/**
	 * If data with specified MID does not exist, insert.
	 *
	 * @param item
	 * @return データ挿入に成功した場合はDBのID、既にデータが存在した場合は0
	 */
	public long insertIfNotExists(OneToOneTalkM.TalkListResultData.Item item) {

		// This lookup runs outside any try block, so a query error here reaches the caller.
		Cursor cursor = this.findByMid((int) item.friendinfo.mid) ;
		if(cursor != null && cursor.getCount() > 0) {
			// There is existing data. do nothing.
			cursor.close() ;
			return 0 ;
		}
		if (cursor != null) cursor.close() ;

		ContentValues values = new ContentValues();
		values.put(Column.MSGID.getName(), item.msgno);
		values.put(Column.MID.getName(), item.friendinfo.mid);
		values.put(Column.NICKNAME.getName(), item.friendinfo.nickname);
		values.put(Column.STARID.getName(), item.friendinfo.starsignid);
		values.put(Column.DETAIL.getName(), item.lmd);
		values.put(Column.ISFRIEND.getName(), item.friendinfo.isFriend() ? 1 : 0);
		values.put(Column.MSGCNT.getName(), item.nmc);
		values.put(Column.CTIME.getName(), item.ut);
		values.put(Column.IS_RESIGNED.getName(), item.friendinfo.isRetired() ? 1 : 0);
		values.put(Column.IS_BLOCKED.getName(), item.friendinfo.isBlock() ? 1 : 0);
		values.put(Column.FBID.getName(), item.friendinfo.fbid);
		values.put(Column.DU.getName(), item.du ? 1 : 0);
		values.put(Column.EU.getName(), item.eu ? 1 : 0);

		// There is no existing data. insert data.
		long retval = 0 ;
		try {
			// Plain insert has no conflict handling; a duplicate msgid makes SQLiteDatabase.insert
			// log the error and return -1 rather than throw.
			retval = this.mDatabase.insert(NAME, null, values) ;
		} catch (SQLiteException e) {
			e.printStackTrace() ;
		}
		return retval ;
	}

	/**
	 * Select data from table with the given MID. MID is unique.
	 *
	 * @param mid
	 * @return cursor over the matching rows.
	 */
	public Cursor findByMid(int mid) {
		String tableName = NAME ;
		String[] columns = null ;

		// As in getAll, the enum's toString gives "MID", which matches the mid column without
		// regard to case.
		String selection = Column.MID + "=?" ;
		String[] selectionArgs = { String.valueOf(mid) } ;
		String groupBy = null ;
		String having = null ;
		String orderBy = null ;

		return this.mDatabase.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
	}


	/**
	 * Delete the data row specified by Message ID.
	 *
	 * @param msgid
	 * @return if success, it returns the total number of the row deleted with the parameter values.
	 */
	public int delete(long msgid) {
		// Deletes by msgid, not mid; since msgid is UNIQUE, at most one row is removed.
		String whereClause = Column.MSGID + "=?" ;
		String[] whereArgs = { String.valueOf(msgid) } ;

		return this.mDatabase.delete(NAME, whereClause, whereArgs) ;
	}

	/**
	 * Update the data for the given MID.
	 * Only DETAIL, CTIME will be affected.
	 *
	 * @param mid
	 * @param newDetail
	 * @param newControlTime
	 * @return if success, it returns the total number of the row affected.
	 */
	public int updateByMid(long mid, String newDetail, long newControlTime) {
		// Returns 0 when no row has this mid or when the update throws.
		int result = 0 ;

		try {
			ContentValues values = new ContentValues();
			values.put(Column.DETAIL.getName(), newDetail);
			values.put(Column.CTIME.getName(), newControlTime);

			String whereClause = Column.MID.getName() + "=?" ;
			String[] whereArgs = { String.valueOf(mid) } ;

			result = this.mDatabase.update(NAME, values, whereClause, whereArgs) ;
		} catch (SQLiteException e) {
			e.printStackTrace() ;
		}

		return result ;
	}




	/**
	 * Update IS_BLOCKED, IS_RESIGNED column by user id(MID)
	 *
	 * @param mId MID of which blocked or retired msg is received
	 * @param isBlocked The value of blocking the user. (Entered by type casting holds true is 1, false is 0. )
	 * @param isRetired The value of retiring the user. (Entered by type casting holds true is 1, false is 0. )
	 *
	 * @return number of rows affected.
	 * */
	public int updateIsBlockAndIsRetiredByMid(int mId, boolean isBlocked, boolean isRetired) {
		int result = 0 ;

		ContentValues values = new ContentValues();
		// The booleans are stored as 1 and 0, the encoding TalkListRow reads back as "Y" and "N".
		values.put(Column.IS_BLOCKED.getName(), isBlocked);
		values.put(Column.IS_RESIGNED.getName(), isRetired);

		String whereClause = Column.MID.getName() + "=?";
		String[] whereArgs = {String.valueOf(mId)};

		try {
			result = this.mDatabase.update(NAME, values, whereClause, whereArgs);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

		return result;
	}


	/**
	 * Subtracts unreadCount from the stored message count rather than setting it: a stored 5 with
	 * unreadCount 2 leaves 3. No lower bound is applied, so a stored 2 with unreadCount 5 gives
	 * -3. If no row has the mid, nothing changes and 0 is returned.
	 */
	public int updateUnreadCountByMid(int mId, int unreadCount) {
		int result = 0 ;

		String[] columns = new String[] { Column.MSGCNT.getName() };
		String selection = Column.MID.getName() + "=?";
		String[] selectionArgs = { String.valueOf(mId) };
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor cursor = mDatabase.query(NAME, columns, selection, selectionArgs, groupBy, having, orderBy);

		if(cursor != null) {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(Column.MSGCNT.getName());
				int currentUnreadCount = cursor.getInt(columnIndex);
				int updatedUnreadCount = currentUnreadCount - unreadCount;

				ContentValues values = new ContentValues();
				values.put(Column.MSGCNT.getName(), updatedUnreadCount);

				// Reuses the query's selection and arguments, so this writes every row with the
				// mid, which the UNIQUE constraint limits to one.
				result = mDatabase.update(NAME, values, selection, selectionArgs);
			}

			cursor.close();
		}

		return result ;
	}
}

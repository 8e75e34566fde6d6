/*
 * Keeps one shared SQLiteOpenHelper for the "app.db" database at version 1. It creates the talk
 * list table when the database file is first made, and offers a static way to clear that table.
 * getInstance builds the instance lazily under the class lock. removeDatabase goes through
 * getInstance and getWritableDatabase, so calling it first on a fresh install also runs onCreate
 * before the clear.
 */
package jp.elbeza.minime.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.elbeza.minime.activity.onetoonetalk.database.table.TalkListTable;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

    @SuppressWarnings("unused")
    private static final String TAG = DatabaseOpenHelper.class.getSimpleName();

    /**
     * Set only inside getInstance. After that, every caller shares this helper and its connection.
     */
    private static DatabaseOpenHelper sInstance = null;
    private static final String DB_NAME = "app.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade has
     * an empty body.
     */
    private static final int DB_VERSION = 1;

    /**
     * Being synchronized on the class stops two threads from each building a helper. Only the
     * first caller's context is used; the contexts passed in later calls are ignored.
     */
    public synchronized static DatabaseOpenHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseOpenHelper(context);
        }
        return sInstance;
    }

    /**
     * 初期化
     *
     * @param context
     */
    public synchronized static void removeDatabase(Context context) {
        // Passes the writable database to TalkListTable.deleteAll. The database file itself is not
        // deleted here.
        DatabaseOpenHelper instance = getInstance(context);
        SQLiteDatabase db = instance.getWritableDatabase();
        TalkListTable.deleteAll(db);
    }

    //************************************************************************************************
    // Constructor
    //************************************************************************************************
    private DatabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    //************************************************************************************************
    // Override Methods
    //************************************************************************************************
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. Existing installs never pass
        // through this method again.
        TalkListTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

}

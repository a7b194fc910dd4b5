/*
 * Opens and caches the app's single SQLite database for the content provider. getInstance creates
 * one helper, named from a string resource. insert, query, update and delete each open the
 * database on first use and keep the handle in a shared field until close clears it. onCreate
 * builds all four tables from ECDatabaseMetaData, and onUpgrade rebuilds three of them when
 * DATABASE_VERSION rises.
 */
package com.hg.englishcorner.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.hg.englishcorner.R;
import com.hg.log.HLog;

import java.io.IOException;

/**
 * 
 * This is the DB Helper to create the DB and upgrade the DB for the application
 * 
 * 
 */
public class ECSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the framework call onUpgrade on existing databases, which empties
	 * the article, comment and message tables.
	 */
	private static final int DATABASE_VERSION = 5;
	public static final String TAG = "ECSQLiteOpenHelper";
	/**
	 * Filled from R.string.config_db_name in getInstance before the only constructor call reads
	 * it.
	 */
	public static String DB_NAME = "";

	private static ECSQLiteOpenHelper mInstance = null;

	private final boolean mSDCardPriority = false;// default do not use the sd card
	private String mDbFullPath;
	/**
	 * Shared handle, filled lazily by the data methods or by onCreate and reset to null by close,
	 * so the next call reopens the database.
	 */
	private SQLiteDatabase db = null;
	private boolean mNeedCreateDbOnSD = false;
	private Context mContext = null;

	private ECSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
		mContext = context;

	}

	/**
	 * Synchronized so that two first callers cannot create two helpers. Later calls ignore their
	 * context and return the first instance.
	 */
	public static synchronized ECSQLiteOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			DB_NAME = context.getResources().getString(R.string.config_db_name);
			mInstance = new ECSQLiteOpenHelper(context);// one shared instance for the whole app
		}
		return mInstance;
	}

	public void open() {
		if (null == db) {
			db = this.getWritableDatabase();
		}
	}

	public boolean isDbInInterStorage() throws IOException {

		return true;
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {

			if (isDbInInterStorage()) {
				db = super.getWritableDatabase();
			} else {
				db = SQLiteDatabase.openDatabase(mDbFullPath, null, SQLiteDatabase.OPEN_READWRITE);
				if (mNeedCreateDbOnSD) {
					onCreate(db);
				} else {
					onUpgrade(db, db.getVersion(), DATABASE_VERSION);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Create SD database fault");
		}

		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		try {
			if (isDbInInterStorage()) {
				db = super.getReadableDatabase();
			} else {
				db = SQLiteDatabase.openDatabase(mDbFullPath, null, SQLiteDatabase.OPEN_READWRITE);
				if (mNeedCreateDbOnSD) {
					onCreate(db);
				} else {
					onUpgrade(db, db.getVersion(), DATABASE_VERSION);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Create SD database fault");
		}

		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		HLog.w(TAG, "create table Version=" + DATABASE_VERSION);
		// Caches the handle the framework is creating, so the data methods reuse it instead of
		// opening again.
		this.db = db;
		// Sets the version before the tables are created.
		db.setVersion(DATABASE_VERSION);
		db.execSQL(ECDatabaseMetaData.ArticleTableMetaData.getCreateSQL());
		db.execSQL(ECDatabaseMetaData.UserTableMetaData.getCreateSQL());
		db.execSQL(ECDatabaseMetaData.CommentTableMetaData.getCreateSQL());
		db.execSQL(ECDatabaseMetaData.MessageTableMetaData.getCreateSQL());

	}

	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		super.close();
	}

	public long insert(String tableName, ContentValues values) {

		if (db == null) {
			db = this.getWritableDatabase();
		}
		// Returns SQLiteDatabase.insert's new row id, or -1 on failure; the provider appends this
		// value to its result URI.
		return db.insert(tableName, null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase dbHandle, int oldVersion, int newVersion) {

		// The user table and its rows are kept; the other three tables are dropped and created
		// again.
		if (oldVersion < newVersion) {
			HLog.w(TAG, "ECSqliteOpenHelper update , oldVersio=" + oldVersion + " newVersion=" + newVersion);
			// For example, opening a version 4 file at version 5 drops Article, comment and
			// Message and creates them again empty.
			String sql = "DROP TABLE IF EXISTS "+ECDatabaseMetaData.ArticleTableMetaData.TABLE_NAME;
			dbHandle.execSQL(sql);
			sql = "DROP TABLE IF EXISTS "+ECDatabaseMetaData.CommentTableMetaData.TABLE_NAME;
			dbHandle.execSQL(sql);
			sql = "DROP TABLE IF EXISTS "+ECDatabaseMetaData.MessageTableMetaData.TABLE_NAME;
			dbHandle.execSQL(sql);
			dbHandle.execSQL(ECDatabaseMetaData.ArticleTableMetaData.getCreateSQL());
			dbHandle.execSQL(ECDatabaseMetaData.CommentTableMetaData.getCreateSQL());
			dbHandle.execSQL(ECDatabaseMetaData.MessageTableMetaData.getCreateSQL());

		}
	}

	public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder) {
		if (null == db) {
			// A read-only open happens only when nothing is cached; once a writable handle is
			// cached, reads reuse it.
			db = this.getReadableDatabase();
		}
		return db.query(tableName, projection, selection, selectionArgs, groupBy, having, sortOrder);
	}

	public long update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {

		if (db == null) {
			db = this.getWritableDatabase();

		}
		return db.update(tableName, values, whereClause, whereArgs);

	}

	public long delete(String tableName, String whereClause, String[] whereArgs) {
		if (db == null) {
			db = this.getWritableDatabase();
		}

		// Returns the number of rows removed; a null whereClause removes every row of the table.
		return db.delete(tableName, whereClause, whereArgs);

	}
}

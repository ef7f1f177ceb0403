/*
 * Manages one SQLite file holding three tables: ddkg_store for store login records, plus
 * search_list and goods_history, which SearchListDao and GoodsHistoryDao use. DatabaseHelper
 * creates or upgrades the schema when the database is first opened. Callers of the store methods
 * must call open() first, because those methods use the db field, which stays null until then. The
 * DAOs skip open() and take a database straight from DBHelper.
 */
package com.jallara.ddkg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

		/**
		 * Column names used by the store methods; each must match a column in DATABASE_CREATE or
		 * inserts, updates and queries fail.
		 */
		static final String KEY_ROWID = "id";
		static final String KEY_NAME = "storeName";
		static final String KEY_MID = "storeId";
		static final String KEY_PROVINCE = "province";
		static final String KEY_CITY = "city";
		static final String KEY_COUNTY = "county";
		static final String KEY_STORE_FLAG_CODE = "storeFlagCode";
		static final String KEY_PASS = "storePass";
		static final String KEY_USERNAME = "userName";
		
		static final String TAG = "DBAdapter";

		static final String DATABASE_NAME = "ddkg_store.db";
		static final String DATABASE_TABLE = "ddkg_store";
		/**
		 * When a device holds a file with a lower version, SQLiteOpenHelper calls onUpgrade
		 * instead of onCreate.
		 */
		static final int DATABASE_VERSION = 4;

		static final String DATABASE_CREATE = "create table ddkg_store(id integer primary key autoincrement, storeName text not null,storeId text not null,province text not null,city text not null,county text not null,storeFlagCode text not null,storePass text not null,userName text not null);";
	    
		
		final Context context;

		DatabaseHelper DBHelper;
		/**
		 * Null until open() runs; insertContact and the other store methods throw
		 * NullPointerException if called before it.
		 */
		SQLiteDatabase db;

		public DBAdapter(Context ctx) {
			this.context = ctx;
			DBHelper = new DatabaseHelper(context);
		}

		static class DatabaseHelper extends SQLiteOpenHelper {
			DatabaseHelper(Context context) {
				super(context, DATABASE_NAME, null, DATABASE_VERSION);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {

				// A SQLException from any statement is printed and swallowed, and the statements
				// after it are skipped, so a failure can leave only part of the schema created.
				try {
					db.execSQL(DATABASE_CREATE);
					// These two definitions are repeated in the DATABASE_CREATE constants of
					// SearchListDao and GoodsHistoryDao and in onUpgrade; change all of them
					// together.
					db.execSQL("create table search_list(id integer primary key autoincrement,search_con text not null);");
					db.execSQL("create table goods_history(id integer primary key autoincrement,goodsbasicinfoId text not null,goodInfoName text not null,goodPic text not null,supplierId text not null,joinTime text not null);");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				Log.wtf(TAG, "Upgrading database from version " + oldVersion
						+ "to " + newVersion
						+ ", which will destroy all old data");
				// Only a table named contacts is dropped; ddkg_store is left in place.
				db.execSQL("DROP TABLE IF EXISTS contacts");
				// IF NOT EXISTS: an older database may already hold these tables, and execSQL
				// here is not wrapped in a try, so a failing create would abort the upgrade.
				db.execSQL("create table if not exists search_list(id integer primary key autoincrement,search_con text not null);");
				db.execSQL("create table if not exists goods_history(id integer primary key autoincrement,goodsbasicinfoId text not null,goodInfoName text not null,goodPic text not null,supplierId text not null,joinTime text not null);");
				// On an upgraded database ddkg_store still exists, so its plain create fails
				// inside onCreate and is caught. The two tables after it are skipped there, but
				// the statements above have already made them, and existing store rows are kept.
				onCreate(db);
			}
		}
		

		/**
		 * getWritableDatabase is where the helper runs onCreate or onUpgrade if needed; returning
		 * this lets callers write new DBAdapter(ctx).open().
		 */
		public DBAdapter open() throws SQLException {
			db = DBHelper.getWritableDatabase();
			return this;
		}

		/**
		 * Closes the helper's database, but db still holds the old reference, so open() must run
		 * again before further store calls.
		 */
		public void close() {
			DBHelper.close();
		}

		/**
		 * Returns the new row id, or -1 if the insert fails; every column is NOT NULL, so a null
		 * argument makes the insert fail.
		 */
		public long insertContact(String name, String mid,String province,String city,String county, String storeFlagCode,String storePass,String userName) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_NAME, name);
			initialValues.put(KEY_MID, mid);
			initialValues.put(KEY_PROVINCE, province);
			initialValues.put(KEY_CITY, city);
			initialValues.put(KEY_COUNTY, county);
			initialValues.put(KEY_STORE_FLAG_CODE, storeFlagCode);
			initialValues.put(KEY_PASS, storePass);
			initialValues.put(KEY_USERNAME, userName);
			return db.insert(DATABASE_TABLE, null, initialValues);
		}

		public boolean deleteContact(long rowId) {
			// The id is concatenated into the WHERE clause; it is the primary key, so true means
			// exactly one row was removed.
			return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
		}

		/**
		 * Returns every stored row in unspecified order; the caller owns the cursor and must close
		 * it.
		 */
		public Cursor getAllContacts() {
			return db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
					KEY_MID,KEY_PROVINCE,KEY_CITY,KEY_COUNTY,KEY_STORE_FLAG_CODE,KEY_PASS,KEY_USERNAME }, null, null, null, null, null);

		}

		public Cursor getContact(long rowId) throws SQLException {
			Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
					KEY_ROWID, KEY_NAME, KEY_MID, KEY_PROVINCE,KEY_CITY,KEY_COUNTY,KEY_STORE_FLAG_CODE,KEY_PASS,KEY_USERNAME }, KEY_ROWID + "="
					+ rowId, null, null, null, null, null);
			if (mCursor != null) {
				// If no row matches, moveToFirst returns false and the cursor is empty, so callers
				// should check getCount before reading columns.
				mCursor.moveToFirst();
			}
			return mCursor;
		}

		/**
		 * Overwrites all eight columns of the row; returns false when no row has that id.
		 */
		public boolean updateContact(long rowId, String name, String mid,String province,String city,String county, String storeFlagCode,String storePass,String userName) {
			ContentValues args = new ContentValues();
			args.put(KEY_NAME, name);
			args.put(KEY_MID, mid);
			args.put(KEY_PROVINCE, province);
			args.put(KEY_CITY, city);
			args.put(KEY_COUNTY, county);
			args.put(KEY_STORE_FLAG_CODE, storeFlagCode);
			args.put(KEY_PASS, storePass);
			args.put(KEY_USERNAME, userName);
			return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId,
					null) > 0;
		}
	}

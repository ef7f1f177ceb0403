/*
 * Records search terms in the search_list table. Like GoodsHistoryDao, each method builds its own
 * DBAdapter, takes a database from its helper without open() and closes it before returning.
 */
package com.jallara.ddkg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallara.ddkg.entity.SearchEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchListDao {

		static final String KEY_ROWID = "id";
		static final String KEY_SEARCH_CON = "search_con";
		
		static final String DATABASE_TABLE = "search_list";
		private Context con;
		
		
		public SearchListDao(Context con) {
			this.con = con;
		}
		public static final String DATABASE_CREATE = "create table search_list(id integer primary key autoincrement,search_con text not null);";
		
		/**
		 * Terms are not checked for duplicates, so saving the same term twice stores two rows; a
		 * null term fails the NOT NULL column and returns false.
		 */
		public boolean insertContact(String search_con) {
			ContentValues initialValues = new ContentValues();
			DBAdapter h = new DBAdapter(con);
			SQLiteDatabase db = h.DBHelper.getReadableDatabase();
			initialValues.put(KEY_SEARCH_CON, search_con);
			boolean b = db.insert(DATABASE_TABLE, null, initialValues) > 0;
			  h.close();  
			return b;
		}
		
		 /**
		  * Empties the table but leaves the AUTOINCREMENT counter as it was, so new ids keep
		  * rising.
		  */
		 public void clearContact(){   
	            String  updatesql;   
	              
	            updatesql="DELETE FROM "+DATABASE_TABLE+";";   
	            DBAdapter h = new DBAdapter(con);   
	            SQLiteDatabase db = h.DBHelper.getReadableDatabase();   
	           
	            db.execSQL(updatesql);    
	            h.close();   
	           
	        }  
		 
		
		 /**
		  * Returns all saved terms with their ids, in no guaranteed order; an empty table yields
		  * an empty list, not null.
		  */
		 public List<SearchEntity> queryAllSearch() {
				List<SearchEntity> searchList = new ArrayList<SearchEntity>();
				DBAdapter h = new DBAdapter(con);
				SQLiteDatabase db = h.DBHelper.getReadableDatabase();
				Cursor cursor = null;
				cursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID,KEY_SEARCH_CON }, null, null, null, null, null);
				while (cursor.moveToNext()) {
					SearchEntity sl = new SearchEntity();
					sl.setId(cursor.getInt((cursor.getColumnIndex(KEY_ROWID))));
					sl.setSearch_con(cursor.getString((cursor.getColumnIndex(KEY_SEARCH_CON))));
					searchList.add(sl);
				}
				cursor.close();
				h.close();  
				return searchList;
			}
}

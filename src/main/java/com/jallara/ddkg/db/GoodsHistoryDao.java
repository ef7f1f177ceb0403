/*
 * Keeps a goods browsing history in the goods_history table. Each method builds its own DBAdapter
 * from the stored context, takes a database from its helper directly instead of calling open(),
 * runs one statement and closes the helper. No database handle outlives a call, so methods can be
 * called in any order.
 */
package com.jallara.ddkg.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallara.ddkg.entity.GoodsBasicInfoVo;

import java.util.ArrayList;
import java.util.List;

public class GoodsHistoryDao {

		static final String KEY_GOODS_BASICINFOID = "goodsbasicinfoId";
		static final String KEY_GOOD_INFONAME = "goodInfoName";
		static final String KEY_GOOD_PIC = "goodPic";
		static final String KEY_GOOD_JOINTIME = "joinTime";
		static final String KEY_GOOD_SUPPLIERID = "supplierId";
		
		static final String DATABASE_TABLE = "goods_history";
		static final String DATABASE_ID = "id";
		private Context con;
		
		
		
		public GoodsHistoryDao(Context con){
			this.con = con;
		}
		/**
		 * Repeats the goods_history definition in DBAdapter.DatabaseHelper; the table is actually
		 * created there.
		 */
		public static final String DATABASE_CREATE = "create table goods_history(id integer primary key autoincrement,goodsbasicinfoId text not null,goodInfoName text not null,goodPic text not null,supplierId text not null,joinTime text not null);";
		
		/**
		 * The ids are stored as text, but queryAllSearch parses them with Integer.parseInt. A
		 * non-numeric id such as "A7" inserts fine but later makes that query throw
		 * NumberFormatException.
		 */
		public boolean insertContact(String id,String goodInfoName,String goodPic,String time,String supplierId) {
			ContentValues initialValues = new ContentValues();
			DBAdapter h = new DBAdapter(con);
			// Although this asks for a readable database, SQLiteOpenHelper normally hands back a
			// writable one, which the insert needs.
			SQLiteDatabase db = h.DBHelper.getReadableDatabase();
			initialValues.put(KEY_GOODS_BASICINFOID, id);
			initialValues.put(KEY_GOOD_INFONAME, goodInfoName);
			initialValues.put(KEY_GOOD_PIC, goodPic);
			initialValues.put(KEY_GOOD_JOINTIME, time);
			initialValues.put(KEY_GOOD_SUPPLIERID, supplierId);
			boolean b = db.insert(DATABASE_TABLE, null, initialValues) > 0;
			h.close();
			return b;
		}
		
		 /**
		  * Deletes every history row. AUTOINCREMENT keeps its counter, so ids of later rows
		  * continue after the old highest id instead of restarting at 1.
		  */
		 public void clearContact(){   
	            String  updatesql;   
	              
	            updatesql="DELETE FROM "+DATABASE_TABLE+";";   
	            DBAdapter h = new DBAdapter(con);   
	            SQLiteDatabase db = h.DBHelper.getReadableDatabase();   
	           
	            db.execSQL(updatesql);    
	            h.close();   
	           
	        }  
		 
		 public List<GoodsBasicInfoVo> queryAllSearch() {
				List<GoodsBasicInfoVo> searchList = new ArrayList<GoodsBasicInfoVo>();
				DBAdapter h = new DBAdapter(con);
				SQLiteDatabase db = h.DBHelper.getReadableDatabase();
				Cursor cursor = null;
				// No ORDER BY, so the rows come back in whatever order SQLite returns them.
				cursor = db.query(DATABASE_TABLE, new String[] { DATABASE_ID,KEY_GOODS_BASICINFOID, KEY_GOOD_INFONAME, KEY_GOOD_PIC,KEY_GOOD_JOINTIME, KEY_GOOD_SUPPLIERID }, null, null, null, null, null);
				while (cursor.moveToNext()) {
					GoodsBasicInfoVo gvo = new GoodsBasicInfoVo();
					// The numeric row id goes into ucode as a string; updateContact and delete
					// take it as a long.
					gvo.setUcode(cursor.getString(cursor.getColumnIndex(DATABASE_ID)));
					// Text such as "1024" becomes 1024; an empty or non-numeric value throws,
					// which ends the loop before cursor and helper are closed.
					gvo.setGoodsbasicinfoId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_GOODS_BASICINFOID))));
					gvo.setGoodInfoName(cursor.getString(cursor.getColumnIndex(KEY_GOOD_INFONAME)));
					gvo.setGoodPic(cursor.getString(cursor.getColumnIndex(KEY_GOOD_PIC)));
					gvo.setCtime(cursor.getString(cursor.getColumnIndex(KEY_GOOD_JOINTIME)));
					gvo.setSupplierId(Integer.parseInt(cursor.getString(cursor.getColumnIndex(KEY_GOOD_SUPPLIERID))));
					searchList.add(gvo);
				}
				cursor.close();
				h.close();
				return searchList;
			}
		 
		 
			/**
			 * Changes only joinTime; returns false when no row has that id.
			 */
			public boolean updateContact(long id,String time) {
				DBAdapter h = new DBAdapter(con);
				SQLiteDatabase db = h.DBHelper.getReadableDatabase();
				ContentValues args = new ContentValues();
				args.put(KEY_GOOD_JOINTIME, time);
				boolean b = db.update(DATABASE_TABLE, args, DATABASE_ID + "=" + id,null) > 0;
				h.close();
				return b;
			}
			
			/**
			 * Removes at most one row, since id is the primary key.
			 */
			public boolean delete(long id) {
				DBAdapter h = new DBAdapter(con);
				SQLiteDatabase db = h.DBHelper.getWritableDatabase();
				boolean b = db.delete(DATABASE_TABLE, DATABASE_ID + "=" + id, null) > 0;
				h.close();
				return b;
			}
}

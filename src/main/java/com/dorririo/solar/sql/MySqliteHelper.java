/*
 * Stores and reads solar kit readings in the "manual" table of the "user_v2" database opened
 * through SQLiteAssetHelper. insertKitDataIntoDatabase adds one row per reading. The four query
 * methods filter by sn plus an exact date or a date prefix, and return either Graph points (power
 * with time or date) or a single string. The list queries return null, not an empty list, when
 * nothing matches.
 */
package com.dorririo.solar.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorririo.solar.bean.Graph;
import com.dorririo.solar.bean.KitHistoryBean;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

/**
 * Helper for the "manual" table, queried by sn and date strings. Each method opens its own
 * database handle and closes it, and its cursor, before returning.
 */
public class MySqliteHelper extends SQLiteAssetHelper {

	private final static int DATABASE_VERSION = 1;
	private final static String DATABASE_NAME = "user_v2";
	
	/**
	 * The name and version arguments are not used; the fixed DATABASE_NAME and DATABASE_VERSION
	 * are always passed to SQLiteAssetHelper.
	 */
	public MySqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context,DATABASE_NAME, factory, DATABASE_VERSION);
	}
	
	/**
	 * 往数据库中插入kit数据
	 * @param kit 
	 * @return
	 */
	public long insertKitDataIntoDatabase(KitHistoryBean kit) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sn", kit.sn);
		cv.put("power", kit.power);
		cv.put("e_today", kit.e_today);
		cv.put("e_total", kit.e_total);
		cv.put("date", kit.date);
		cv.put("time", kit.time);
		// insert returns the new row ID, or -1 when SQLite rejects the row, and that value goes
		// straight back to the caller.
		long index = db.insert("manual", null, cv);
		db.close();
		return index;
	}
	
	/**
	 * 根据sn号从数据库获取kit数据
	 * @param date 
	 * @return
	 */
	public ArrayList<Graph> getKitDataOfSN(String sn,String date) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		String[] sqlSelect = {"power","time"}; 
		String sqlTables = "manual"; 
		String[] sectionargs = {sn,date};
		// Grouping by time yields one row per distinct time for this sn and date, so several
		// readings stored with the same time appear once.
		Cursor c = db.query(sqlTables, sqlSelect, "sn=? and date=?", sectionargs, "time", null, null);
		
		Log.d("MySqliteHelper", "c.count: "+c.getCount());
		
		// moveToFirst is false when no row matched, which is why callers get null instead of an
		// empty list.
		if(c.moveToFirst()) {
			
			ArrayList<Graph> list = new ArrayList<Graph>();
			for(int i=0; i<c.getCount();i++) {
				
				Graph g = new Graph();
				g.power = c.getString(c.getColumnIndex("power"));
				g.datetime = c.getString(c.getColumnIndex("time"));
				list.add(g);
				c.moveToNext();
			}
			c.close();
			db.close();
			return list;
		}
		else {
			
			c.close();
			db.close();
			return null;
		}
	}
	
	/**
	 * 根据sn号从数据库获取日期以date开头的各日期的power数据
	 * @param date 
	 * @return
	 */
	public ArrayList<Graph> getLastKitEtodayDataOfSN(String sn,String date) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		String[] sqlSelect = {"power","date"}; 
		String sqlTables = "manual"; 
		// Appending % makes date a LIKE prefix, so "ab" matches any stored date starting with
		// "ab"; grouping by date then gives one point per distinct matching date value.
		String[] sectionargs = {sn,date+"%"};
		Cursor c = db.query(sqlTables, sqlSelect, "sn=? and date like ? ", sectionargs, "date", null, null);
		
		if(c.moveToFirst()) {
			
			ArrayList<Graph> list = new ArrayList<Graph>();
			for(int i=0; i<c.getCount();i++) {
				
				Graph g = new Graph();
				g.power = c.getString(c.getColumnIndex("power"));
				g.datetime = c.getString(c.getColumnIndex("date"));
				Log.d("MySqliteHelper", "power: "+g.power+" -- datetime: "+g.datetime);
				list.add(g);
				c.moveToNext();
			}
			c.close();
			db.close();
			return list;
		}
		else {
			
			c.close();
			db.close();
			return null;
		}
	}
	
	/**
	 * 根据sn号从数据库获取kit某一月的e_today能量值
	 * @param date 
	 * @return
	 */
	public String getMonthPowerOfSN(String sn,String date) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		// An aggregate without GROUP BY always returns exactly one row, so moveToFirst succeeds;
		// when no row matches, the sum is NULL and getString returns null.
		String[] sqlSelect = {"sum(e_today)"}; 
		String sqlTables = "manual"; 
		String[] sectionargs = {sn,date+"%"};
		Cursor c = db.query(sqlTables, sqlSelect, "sn=? and date like ? ", sectionargs, null, null, null);
		String result = null;
		
		if(c.moveToFirst()) {
			
			db.close();
			result = c.getString(0);
			c.close();
			return result;
		}
		else {
			
			c.close();
			db.close();
			return result;
		}
	}
	
	/**
	 * 根据sn号从数据库获取kit当天的e_today 数据
	 * @param date 
	 * @return
	 */
	public String getLastEtodayOfSN(String sn,String date) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		String[] sqlSelect = {"e_today"}; 
		String sqlTables = "manual"; 
		String[] sectionargs = {sn,date};
		// sn and date are matched exactly and grouped by date, so at most one row comes back,
		// carrying the e_today of one of the matching rows.
		Cursor c = db.query(sqlTables, sqlSelect, "sn=? and date=? ", sectionargs, "date", null, null);
		
		if(c.moveToFirst()) {
			
			db.close();
			String e_today = c.getString(0);
			c.close();
			return e_today;
		}
		else {
			
			c.close();
			db.close();
			return null;
		}
	}
}

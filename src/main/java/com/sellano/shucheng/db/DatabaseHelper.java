/*
 * Opens the shucheng.db SQLite file through one helper made on the first getInstance call,
 * creating the mybooks table on first open. _id is an autoincrement key, while books are looked up
 * by the text id column; read_time and update_time default to 0. At version 1, onUpgrade changes
 * nothing.
 */
package com.sellano.shucheng.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "shucheng.db";
	private static DatabaseHelper mInstance = null;

	DatabaseHelper(Context cxt) {
		super(cxt, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so concurrent first calls create a single helper; the context from the first
	 * call is the one kept.
	 */
	public static synchronized DatabaseHelper getInstance(Context cxt) {
		if (mInstance == null) {
			mInstance = new DatabaseHelper(cxt);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS mybooks(_id INTEGER  PRIMARY KEY AUTOINCREMENT,id TEXT,name TEXT,author TEXT,jianjie TEXT,cover TEXT,remen INTEGER,tuijian INTEGER,state INTEGER,last_chaptername TEXT,fenlei_id INTEGER,modify_time INTEGER,read_chapter TEXT,read_time INTEGER DEFAULT 0,update_time INTEGER DEFAULT 0)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

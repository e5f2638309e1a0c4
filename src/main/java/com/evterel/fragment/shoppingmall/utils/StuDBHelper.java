/*
 * SQLite helper whose onCreate makes both history tables in whichever database file the caller
 * names, each with an autoincrement id and a history_content column.
 */
package com.evterel.fragment.shoppingmall.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史数据库：商品搜索用 recodee.db 的 recodehis_table，订单搜索用 recodeeorder.db 的 recodehis_order_table
 */
public class StuDBHelper extends SQLiteOpenHelper {

	public StuDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// varchar(200) is only a declared type; SQLite does not enforce that length.
		db.execSQL("create table if not exists recodehis_table(id integer primary key autoincrement, history_content varchar(200))");
		db.execSQL("create table if not exists recodehis_order_table(id integer primary key autoincrement, history_content varchar(200))");
	}

	/**
	 * Version changes do nothing, so existing tables and rows are kept as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

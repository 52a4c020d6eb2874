/*
 * Keeps one process-wide SQLite helper for zndl.db. init replaces the instance, and getInstance
 * returns it, or null before init. The schema is created once at version 1. onUpgrade is empty, so
 * raising DB_VERSION alters no tables.
 */
package com.fenremex.zndl.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the trip plan tables and the sale items. ZndlApplication creates the one
 * instance. Deleting a plan name deletes its dates and items.
 */
public class ZndlDbOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "zndl.db";
	private static final int DB_VERSION = 1;

	private static ZndlDbOpenHelper mInstance;

	private ZndlDbOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static void init(Context context) {
		// The application context keeps the long-lived helper from holding on to whatever
		// component called init.
		mInstance = new ZndlDbOpenHelper(context.getApplicationContext());
	}

	public static ZndlDbOpenHelper getInstance() {
		return mInstance;
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		// SQLite leaves foreign keys off and they must be enabled on each connection; onConfigure
		// runs on every open before onCreate, so the cascades below take effect.
		db.setForeignKeyConstraintsEnabled(true);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table zndl_tb_trip_plan_name (_id integer primary key autoincrement, trip_plan_name text)");
		db.execSQL("create table zndl_tb_trip_plan_date (_id integer primary key autoincrement, "
				+ "trip_plan_id integer references zndl_tb_trip_plan_name(_id) on delete cascade, trip_plan_date text)");
		db.execSQL("create table zndl_tb_trip_plan_item (_id integer primary key autoincrement, "
				+ "trip_plan_id integer references zndl_tb_trip_plan_name(_id) on delete cascade, trip_plan_date text, "
				+ "priority integer, spot_name text, spot_latitude real, spot_longitude real, minutes text, "
				+ "start_time text, radius integer, content text, spot_title text)");
		// The sale table is keyed by its text id, so a second plain insert of the same id fails.
		db.execSQL("create table zndl_tb_sale_item (id text primary key, title text, content text, price text, "
				+ "initPrice text, discount integer, imgFile text, cityCode integer, phone text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

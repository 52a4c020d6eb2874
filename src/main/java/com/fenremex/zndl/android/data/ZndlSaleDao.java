/*
 * Loads every row of the zndl_tb_sale_item table into memory when it is constructed and serves
 * items from that list. getRandomSale cycles through the list with a static counter shared by all
 * instances, and getSaleNearby wraps one such item in a reused list. The database handle is
 * static, so each new instance replaces the one held by earlier ones.
 */
package com.fenremex.zndl.android.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenremex.zndl.android.db.DbUtils;

import java.util.ArrayList;

public class ZndlSaleDao {
	
	static int mSaleIndex = 0;
	
	private ArrayList<ZndlSaleItem> allDataCollection;
	
	/**
	 * Static, so it is shared across instances and the latest constructor's database wins.
	 */
	private static SQLiteDatabase mDb;
	
	
	private ArrayList<ZndlSaleItem> currCollection;
	
	public ZndlSaleDao(SQLiteDatabase db){
		mDb = db;
		allDataCollection = new ArrayList<ZndlSaleItem>();
		currCollection = new ArrayList<ZndlSaleItem>();
		initData();
	}
	
	private void initData() {
		Cursor c = null;
		try {
			c = mDb.query("zndl_tb_sale_item", null, null, null, null, null, null);
			// Reads columns by name, so the table must keep these column names for each field to
			// be filled.
			while (c.moveToNext()) {
				ZndlSaleItem item = new ZndlSaleItem();
				item.id = c.getString(c.getColumnIndex("id"));
				item.title = c.getString(c.getColumnIndex("title"));
				item.content = c.getString(c.getColumnIndex("content"));
				item.price = c.getString(c.getColumnIndex("price"));
				item.initPrice = c.getString(c.getColumnIndex("initPrice"));
				item.discount = c.getInt(c.getColumnIndex("discount"));
				item.imgFile = c.getString(c.getColumnIndex("imgFile"));
				item.cityCode = c.getInt(c.getColumnIndex("cityCode"));
				item.phone = c.getString(c.getColumnIndex("phone"));
				allDataCollection.add(item);
			}
		} finally {
			DbUtils.closeCursorQuietly(c);
		}
	}

	/**
	 * Returns the live internal list, so changes made by callers affect later calls.
	 */
	public ArrayList<ZndlSaleItem> getAllSales(){
		return allDataCollection;
	}
	
	/**
	 * Clears and refills the same list object each time, so a list returned earlier changes on the
	 * next call.
	 */
	public ArrayList<ZndlSaleItem> getSaleNearby(){
	
		currCollection.clear();
		currCollection.add(getRandomSale());
		
		return currCollection;
	}
	
	/**
	 * Picks items in turn rather than at random: with three rows, successive calls return indexes
	 * 0, 1, 2, 0. At least one row must be loaded, since the modulo divides by the list size.
	 */
	public ZndlSaleItem getRandomSale() {
		return allDataCollection.get((mSaleIndex++) % allDataCollection.size());
	}
	
	
}

package com.fenremex.zndl.android.data;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ZndlSaleDao {
	
	/**
	 * Static, so the rotation index is shared by all instances and keeps counting across them.
	 */
	static int n = 0;
	
	private ArrayList<ZndlSaleItem> allDataCollection;
	
	/**
	 * Static, so each new instance replaces the database every instance sees.
	 */
	private static SQLiteDatabase mDb;
	
	
	private ArrayList<ZndlSaleItem> currCollection;
	
	public ZndlSaleDao(SQLiteDatabase db){
		mDb = db;
		allDataCollection = new ArrayList<ZndlSaleItem>();
		initData();
	}
	
	private void initData() {
	}

	public ArrayList<ZndlSaleItem> getAllSales(){
		return allDataCollection;
	}
	
	public ArrayList<ZndlSaleItem> getSaleNearby(){
	
		currCollection.removeAll(null);
		currCollection.add(getRandomSale());
		
		return currCollection;
	}
	
	/**
	 * Needs a non-empty list. With three items, calls return indices 0, 1, 2, 0 and so on.
	 */
	public ZndlSaleItem getRandomSale() {
		return allDataCollection.get((n++) % allDataCollection.size());
	}
	
	
}

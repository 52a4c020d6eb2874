/*
 * Public-field record for one product listing, with trip time, cities, name, features and price
 * all kept as strings.
 */
package com.fenremex.zndl.android.data;

public class ZndlDaogou {
	public String tripTime;
	
	public String cityInOut;
	
	public String productName;
	
	//productFeature 表示 产品特色 ，大巴，周边景区，吃早餐，游船等
	public String productFeature;
	
	public String price;

}

/*
 * Serializable sale record mapped column by column from the sale table by ZndlSaleDao.
 */
package com.fenremex.zndl.android.data;

import java.io.Serializable;

public class ZndlSaleItem implements Serializable {

	public String id;
	
	public String title;
	
	public String content;
	
	public String price;
	
	public String initPrice;
	
	public int discount;
	
	//图片地址
	public String imgFile;
	
	public int cityCode;
	
	public String phone;
}

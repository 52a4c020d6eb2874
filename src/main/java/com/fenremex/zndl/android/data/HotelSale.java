/*
 * A hotel sale from the product feed, with its meanPrice attribute.
 */
package com.fenremex.zndl.android.data;

public class HotelSale extends SaleData {
	public String meanPrice;
}

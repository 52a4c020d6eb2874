/*
 * A restaurant sale from the product feed, with its meanPrice attribute.
 */
package com.fenremex.zndl.android.data;

public class RestaurantSale extends SaleData {
	public String meanPrice;
}

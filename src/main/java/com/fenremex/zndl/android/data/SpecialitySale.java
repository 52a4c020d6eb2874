/*
 * A speciality sale from the product feed, with listPrice and salePrice.
 */
package com.fenremex.zndl.android.data;

public class SpecialitySale extends SaleData {
	public String listPrice;

	public String salePrice;
}

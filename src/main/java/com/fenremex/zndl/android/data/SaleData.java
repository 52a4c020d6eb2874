package com.fenremex.zndl.android.data;

import java.io.Serializable;

/**
 * pic is the picture's file name, in SaleXmlDataHelper.getCacheDir() once fetched.
 */
public class SaleData implements Serializable {
	public String title;

	public String pic;
}

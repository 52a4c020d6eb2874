package com.fenremex.zndl.android.data;

import java.io.Serializable;

/**
 * bigImg is the picture's file name, in PromotionDataHelper.getCacheDir() once fetched.
 */
public class PromotionItem implements Serializable {
	public String bigImg;
}

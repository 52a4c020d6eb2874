package com.fenremex.zndl.android.data;

import android.util.Log;

import com.fenremex.zndl.android.util.FileUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the promotions of the product feed: promotion elements with a bigImg attribute. Each
 * picture is fetched, relative to the feed's URL, into getCacheDir().
 */
public class PromotionDataHelper implements IXmlParser<PromotionItem> {
	private static final String LOG_TAG = PromotionDataHelper.class.getName();
	private String mUri;

	public PromotionDataHelper(String uri) {
		mUri = uri;
	}

	public static String getCacheDir() {
		return FileUtils.getSDCardRootAbsolutePath() + "/" + ZndlFile.SD_DIRECTORY_ZNDL_PROMOTION_CACHE;
	}

	/**
	 * A feed that can't be read gives an empty list, which SmartService fetches again.
	 */
	@Override
	public ArrayList<PromotionItem> getAllData() {
		final ArrayList<PromotionItem> list = new ArrayList<PromotionItem>();
		try {
			SaleXmlDataHelper.readStartTags(mUri, new SaleXmlDataHelper.StartTagReader() {
				@Override
				public void onStartTag(XmlPullParser parser) {
					if ("promotion".equals(parser.getName())) {
						PromotionItem item = new PromotionItem();
						item.bigImg = parser.getAttributeValue(null, "bigImg");
						SaleXmlDataHelper.cachePicture(mUri, item.bigImg, getCacheDir());
						list.add(item);
					}
				}
			});
		} catch (Exception e) {
			Log.w(LOG_TAG, "----reading promotion list encounter error: " + e.getMessage());
			list.clear();
		}
		return list;
	}
}

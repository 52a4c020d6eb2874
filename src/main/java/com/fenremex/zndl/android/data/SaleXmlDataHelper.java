package com.fenremex.zndl.android.data;

import android.util.Log;
import android.util.Xml;

import com.fenremex.zndl.android.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the sales of the product feed: speciality, hotel and restaurant elements, each with a
 * title and pic attribute. Each picture is fetched, relative to the feed's URL, into
 * getCacheDir().
 */
public class SaleXmlDataHelper implements IXmlParser<SaleData> {
	private static final String LOG_TAG = SaleXmlDataHelper.class.getName();
	private String mUri;

	public SaleXmlDataHelper(String uri) {
		mUri = uri;
	}

	public static String getCacheDir() {
		return FileUtils.getSDCardRootAbsolutePath() + "/" + ZndlFile.SD_DIRECTORY_ZNDL_SALE_CACHE;
	}

	/**
	 * Never null: a feed that can't be read gives the sales read before the failure, possibly none.
	 */
	@Override
	public ArrayList<SaleData> getAllData() {
		final ArrayList<SaleData> list = new ArrayList<SaleData>();
		try {
			readStartTags(mUri, new StartTagReader() {
				@Override
				public void onStartTag(XmlPullParser parser) {
					SaleData data = null;
					if ("speciality".equals(parser.getName())) {
						SpecialitySale sale = new SpecialitySale();
						sale.listPrice = parser.getAttributeValue(null, "listPrice");
						sale.salePrice = parser.getAttributeValue(null, "salePrice");
						data = sale;
					} else if ("hotel".equals(parser.getName())) {
						HotelSale sale = new HotelSale();
						sale.meanPrice = parser.getAttributeValue(null, "meanPrice");
						data = sale;
					} else if ("restaurant".equals(parser.getName())) {
						RestaurantSale sale = new RestaurantSale();
						sale.meanPrice = parser.getAttributeValue(null, "meanPrice");
						data = sale;
					}
					if (data != null) {
						data.title = parser.getAttributeValue(null, "title");
						data.pic = parser.getAttributeValue(null, "pic");
						cachePicture(mUri, data.pic, getCacheDir());
						list.add(data);
					}
				}
			});
		} catch (Exception e) {
			Log.w(LOG_TAG, "----reading sale list encounter error: " + e.getMessage());
		}
		return list;
	}

	interface StartTagReader {
		void onStartTag(XmlPullParser parser);
	}

	/**
	 * Hands each start tag of the XML file at uri to the reader, in document order.
	 */
	static void readStartTags(String uri, StartTagReader reader) throws Exception {
		InputStream is = new URL(uri).openStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					reader.onStartTag(parser);
				}
			}
		} finally {
			IOUtils.closeQuietly(is);
		}
	}

	/**
	 * A picture that can't be fetched is only logged; the widget then shows none.
	 */
	static void cachePicture(String feedUri, String pic, String dir) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			FileUtils.createCacheDir(dir);
			is = new URL(new URL(feedUri), pic).openStream();
			fos = new FileOutputStream(new File(dir, pic));
			IOUtils.copy(is, fos);
		} catch (Exception e) {
			Log.w(LOG_TAG, "----fetching picture " + pic + " encounter error: " + e.getMessage());
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(fos);
		}
	}
}

package com.fenremex.zndl.android.data;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the trip list file: one trip element with an id attribute per trip.
 */
public class TripListDataHelper implements IXmlParser<Trip> {
	private static final String LOG_TAG = TripListDataHelper.class.getName();
	private String mUri;

	public TripListDataHelper(String uri) {
		mUri = uri;
	}

	/**
	 * Null when the list can't be read.
	 */
	@Override
	public ArrayList<Trip> getAllData() {
		ArrayList<Trip> list = new ArrayList<Trip>();
		InputStream is = null;
		try {
			is = new URL(mUri).openStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "trip".equals(parser.getName())) {
					Trip trip = new Trip();
					trip.id = parser.getAttributeValue(null, "id");
					list.add(trip);
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "----reading trip list encounter error: " + e.getMessage());
			list = null;
		} finally {
			IOUtils.closeQuietly(is);
		}
		return list;
	}
}

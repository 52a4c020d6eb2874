package com.fenremex.zndl.android.data;

import android.util.Log;

import java.util.ArrayList;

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
		final ArrayList<Trip> list = new ArrayList<Trip>();
		try {
			SaleXmlDataHelper.readStartTags(mUri, new SaleXmlDataHelper.StartTagReader() {
				@Override
				public void onStartTag(XmlPullParser parser) {
					if ("trip".equals(parser.getName())) {
						Trip trip = new Trip();
						trip.id = parser.getAttributeValue(null, "id");
						list.add(trip);
					}
				}
			});
		} catch (Exception e) {
			Log.w(LOG_TAG, "----reading trip list encounter error: " + e.getMessage());
			return null;
		}
		return list;
	}
}

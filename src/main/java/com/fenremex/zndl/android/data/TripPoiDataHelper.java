/*
 * Downloads a placemark XML file and builds a map from each Placemark's name to a ZndlSpot holding
 * its coordinates. A pull parser starts a spot on each Placemark start tag, fills its name and
 * coordinates from the child elements, and stores it when the Placemark closes. On a non-200
 * response or any error, the map built so far is returned, so callers get an empty or partial map
 * rather than null.
 */
package com.fenremex.zndl.android.data;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class TripPoiDataHelper {
    private static final String LOG_TAG     = TripPoiDataHelper.class.getName();
    private String      mUri;

    public TripPoiDataHelper(String uri) {
        mUri = uri;
    }

    public Map<String, ZndlSpot> getData() {
        XmlPullParser parser = Xml.newPullParser();

		// Created before the try so every exit path returns a non-null map.
		Map<String, ZndlSpot> spotMap = new HashMap<String, ZndlSpot>();
        try {
            URL url = new URL(mUri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                
                //auto-detect the encoding from the stream 
                parser.setInput(is, null);
                int event = parser.getEventType();
				ZndlSpot tmpSpot = null;
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if ("Placemark".equalsIgnoreCase(parser.getName())) {
                                tmpSpot = new ZndlSpot();
                            } else if ("name".equalsIgnoreCase(parser.getName()) && tmpSpot != null) {
                                tmpSpot.name = parser.nextText();
							} else if ("coordinates".equalsIgnoreCase(parser.getName())) {
                                // The text is split on commas. The first value is stored as
                                // longitude and the second as latitude, so "116.39,39.90,0" gives
                                // longitude 116.39 and latitude 39.90, and the third value is
                                // ignored.
                                String coord[] = parser.nextText().split(",");
                                tmpSpot.longitude = Double.parseDouble(coord[0]);
                                tmpSpot.latitude = Double.parseDouble(coord[1]);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("Placemark".equalsIgnoreCase(parser.getName())) {
								// Keyed by name, so a later Placemark with the same name replaces
								// the earlier one.
								spotMap.put(tmpSpot.name, tmpSpot);
                                tmpSpot = null;
                            }
                            break;
                        default:
                            break;
                    }
                    event = parser.next(); // next tag.
                }
                
                is.close();
                return spotMap;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "----geting trip list encounter error: " + e.getMessage());
        } 
        
        return spotMap;
    }

}

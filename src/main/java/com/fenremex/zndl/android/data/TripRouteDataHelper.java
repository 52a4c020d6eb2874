/*
 * Downloads a route XML file and maps each name to the raw coordinates text that follows it,
 * without parsing the numbers. One spotName variable carries the most recent name element forward
 * to the next coordinates element. The connection is disconnected in finally on every path, and
 * the map is returned even on failure, possibly empty.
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

public class TripRouteDataHelper {
    private static final String LOG_TAG     = TripRouteDataHelper.class.getName();
    private String      mUri;

    public TripRouteDataHelper(String uri) {
        mUri = uri;
    }

    public Map<String, String> getData() {
        XmlPullParser parser = Xml.newPullParser();

        Map<String, String> routeMap = new HashMap<String, String>();
        HttpURLConnection conn = null;

        try {
            URL url = new URL(mUri);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                
                //auto-detect the encoding from the stream 
                parser.setInput(is, null);
				// Starts as a single space, so any coordinates that appear before the first name
				// are stored under that key.
				String spotName=" ";
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if ("Placemark".equalsIgnoreCase(parser.getName())) {
                            } else if ("name".equalsIgnoreCase(parser.getName())) {
								spotName=parser.nextText();
							} else if ("coordinates".equalsIgnoreCase(parser.getName())) {
								String coordinatesStr=parser.nextText();
								// A repeated name overwrites its entry, so only the last
								// coordinates under that name survive. A name with no following
								// coordinates adds nothing.
								routeMap.put(spotName,coordinatesStr);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if ("Placemark".equalsIgnoreCase(parser.getName())) {
                            }
                            break;
                        default:
                            break;
                    }
                    event = parser.next(); // next tag.
                }
                
                is.close();
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "----geting trip route list encounter error: " + e.getMessage());
        } finally {
        	// conn stays null if the URL or openConnection failed, so disconnect is called only on
        	// a connection that was actually opened.
        	if(conn != null)
        		conn.disconnect();
        }
        
        return routeMap;
    }

}

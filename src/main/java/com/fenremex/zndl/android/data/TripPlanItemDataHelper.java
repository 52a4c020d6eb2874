/*
 * Downloads one trip plan as XML and imports it into the database inside a single transaction. A
 * pull parser walks the stream: a plans element creates or replaces the plan row, each trip_plan
 * element records a date, and each item element collects title, start time, spot id and content
 * into a ZndlTripPlan. That item is inserted when its closing tag is reached. Coordinates are
 * filled from the spot map built beforehand. State carried between parser events is the current
 * plan id, the current date, the open item and a priority counter.
 */
package com.fenremex.zndl.android.data;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class TripPlanItemDataHelper {
    private static final String LOG_TAG     = TripPlanItemDataHelper.class.getName();
    private String mUri;
    private TripPlanDao mTripPlanDao;
    private Map<String, ZndlSpot> mSpotMap;

    public TripPlanItemDataHelper(String uri, TripPlanDao tripPlanDao, Map<String, ZndlSpot> spotMap) {
        mUri = uri;
        mTripPlanDao = tripPlanDao;
        mSpotMap = spotMap;
    }

    /**
     * Returns false only when the plan id already exists and the file does not set update to true.
     * Every other outcome returns true, including a non-200 response and a caught exception.
     */
    public boolean getData() {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // The transaction starts before the network call so every write of this import commits
            // or rolls back together. The finally block ends it on every path, including the early
            // false returns.
            mTripPlanDao.beginTransaction();
            URL url = new URL(mUri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setRequestMethod("GET");
            // Any other status skips parsing and setTransactionSuccessful, so endTransaction
            // commits nothing.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                
                //auto-detect the encoding from the stream 
                parser.setInput(is, null);
                int event = parser.getEventType();
                String planName;
                // Stays -1 until a plans element sets it, so dates or items parsed before that
                // would be stored under -1.
                int tripId = -1;
                ZndlTripPlan zndlTripPlan = null;
                String tripDate = null;
                // Counts items across the whole file rather than per date. With two dates of three
                // items each, priorities run from 0 to 5.
                int tripItemPriority= 0;
                while (event != XmlPullParser.END_DOCUMENT) {
                
                    switch (event) {
						case XmlPullParser.START_DOCUMENT:
							
							break;
						case XmlPullParser.START_TAG:
                            Log.d(LOG_TAG, parser.getName());
                            if ("plans".equalsIgnoreCase(parser.getName())) {
                                planName = parser.getAttributeValue(null,"name");
                                String idStr = parser.getAttributeValue(null,"id");
                                // parseInt throws on a missing or non-numeric id. That aborts the
                                // parse, and the import is rolled back.
                                tripId = Integer.parseInt(idStr);
                                if(!mTripPlanDao.tripPlanIdExists(idStr)) {
                                	mTripPlanDao.addTripPlanName(planName, tripId);
                                } else {
                                	String update=parser.getAttributeValue(null,"update");
                                	// Both false returns leave the transaction unmarked, so the
                                	// delete and any earlier writes are rolled back in finally.
                                	if (update != null) {
        								if ("true".equalsIgnoreCase(update)) {
        									// Replaces the plan row by id: the old row is
        									// removed, then the row is re-inserted under the
        									// file's id and name.
        									mTripPlanDao.deleteTripPlanById(idStr);
        									mTripPlanDao.addTripPlanName(planName, tripId);
        								} else {
        									return false;
        								}
        							} else {
                                		return false;
                                	}
                                }
                                
                            } else if ("trip_plan".equalsIgnoreCase(parser.getName())) {
                                //trip date
								tripDate = parser.getAttributeValue(null,"date");
								// Adds the date only if this plan does not already have it, so
								// re-importing the same file does not duplicate date rows.
								if(!mTripPlanDao.tripPlanDateExists(String.valueOf(tripId), tripDate))
									mTripPlanDao.addTripPlanDate(String.valueOf(tripId), tripDate);
							} else if ("item".equalsIgnoreCase(parser.getName())) {
                                //specific trip
								zndlTripPlan = new ZndlTripPlan();
								zndlTripPlan.date = tripDate;
								// Post-increment, so the first item gets priority 0 and each later
								// item gets one more.
								zndlTripPlan.priority = tripItemPriority++;
							} else if ("name".equalsIgnoreCase(parser.getName())) {
                                //spot title of the specific trip
								zndlTripPlan.spotTitle = parser.nextText();
                            } else if ("start_time".equalsIgnoreCase(parser.getName())) {
							    zndlTripPlan.startTime = parser.nextText();
                            } else if ("spot_id".equalsIgnoreCase(parser.getName())) {
                                // The spot id is stored as spot_name and is also the lookup key
                                // into the spot map, whose keys are Placemark names from the spot
                                // file.
                                String spot_id = parser.nextText();
							    zndlTripPlan.spotName = spot_id;
							    if(mSpotMap != null) {
                                    ZndlSpot tmpSpot = mSpotMap.get(spot_id);
                                    if(tmpSpot != null) {
                                        zndlTripPlan.latitude = tmpSpot.latitude;
                                        zndlTripPlan.longitude = tmpSpot.longitude;
                                    }//if
                                }//if
                            } 
                            else if ("content".equalsIgnoreCase(parser.getName())) {
                                zndlTripPlan.content = parser.nextText();
                            }
							break;
						case XmlPullParser.END_TAG:
							if ("item".equalsIgnoreCase(parser.getName())) {
								// write it into DB
								mTripPlanDao.addTripPlanItem(tripId, zndlTripPlan);
								zndlTripPlan = null;
							} else if ("trip_plan".equalsIgnoreCase(parser.getName())) {
								// Clearing the date means an item outside any trip_plan element
								// gets a null date.
								tripDate = null;
							}
							break;
                        default:
                            break;
                    }
                    event = parser.next(); // next tag.
                }
                
                // Reached only when the whole document parsed without an exception; this marks the
                // transaction to commit when it ends.
                mTripPlanDao.setTransactionSuccessful();
                
                is.close();
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "----geting trip list encounter error: " + e.getMessage());
        } finally {
            mTripPlanDao.endTransaction();
        }

        return true;
    }

}

/*
 * Static helpers that turn server or asset data into the app's data objects, mostly by walking an
 * XML pull parser and, in two cases, by reading a JSON string. Each XML method keeps one "current"
 * object: a chosen start tag creates it, later start tags fill its fields through nextText(), and
 * a chosen end tag (usually "Which") appends it to the result. Field tags must therefore come
 * after the creating tag within each record. Parse and I/O errors are printed or logged, not
 * thrown, so callers get whatever was collected before the failure.
 */
package com.fenremex.zndl.android.util;

import android.util.Log;
import android.util.Xml;

import com.fenremex.zndl.android.data.EventData;
import com.fenremex.zndl.android.data.WeatherData;
import com.fenremex.zndl.android.data.ZndlBanner;
import com.fenremex.zndl.android.data.ZndlCity;
import com.fenremex.zndl.android.data.ZndlDaogou;
import com.fenremex.zndl.android.data.ZndlDaogouDetail;
import com.fenremex.zndl.android.data.ZndlSpot;
import com.fenremex.zndl.android.data.ZndlSpotDownload;
import com.fenremex.zndl.android.data.ZndlSubSpot;
import com.fenremex.zndl.android.data.ZndlTripPlan;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserUtils {

	/**
	 * Turns null or "" into 0 and parses anything else. For example, "3.5" gives 3.5, while " " or
	 * "abc" throws NumberFormatException, which no caller in this class catches.
	 */
	private static double parseDoubleOrZero(String value) {
		if (value == null || value.equals("")) {
			return 0;
		} else {
			return Double.parseDouble(value);
		}

	}

	/**
	 * Same rule as parseDoubleOrZero for ints: null or "" gives 0, "12" gives 12, and "12.0"
	 * throws NumberFormatException.
	 */
	private static int parseIntOrZero(String value) {
		if (value == null || value.equals("")) {
			return 0;
		} else {
			return Integer.parseInt(value);
		}
	}

	/**
	 * Expects {"res":{"scenics":[...]}}; a missing "scenics" array yields an empty list, but the
	 * "res" object itself must be present.
	 */
	public static ArrayList<ZndlSpot> jsonGetSpotData(String str) {
		ArrayList<ZndlSpot> list = new ArrayList<ZndlSpot>();
		try {
			JSONObject json = new JSONObject(str);
			JSONObject jsonObjRes = json.optJSONObject("res");
			JSONArray array = jsonObjRes.optJSONArray("scenics");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					ZndlSpot spot = new ZndlSpot();
					JSONObject obj = array.optJSONObject(i);
					spot.cityCode = obj.optString("CityCode");
					spot.name = obj.optString("Name");
					// optString returns "" for a missing key, so Lat, Lng and Radius must be
					// present and numeric here; a NumberFormatException is not caught by the
					// JSONException handler below.
					spot.latitude = Double
							.parseDouble(obj.optString("Lat"));
					spot.longitude = Double.parseDouble(obj
							.optString("Lng"));
					spot.radius = Integer.parseInt(obj
							.optString("Radius"));
					spot.address = obj.optString("Addr");
					spot.type = obj.optString("Type");
					spot.price = obj.optString("Price");
					spot.opentime = obj.optString("OpenTime");
					spot.phone = obj.optString("Tel");
					spot.grade = obj.optString("Grade");
					spot.scenicCode = obj.optString("ScenicCode");
					list.add(spot);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * The parser walks the stream once; every spot gets the cityCode argument, not a value read
	 * from the XML.
	 */
	public static ArrayList<ZndlSpot> getSpotData(InputStream is, String cityCode) {
		ArrayList<ZndlSpot> list = new ArrayList<ZndlSpot>();
		ZndlSpot spot = null;
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Code starts a new record, so it must be the first field of each record;
					// later field tags write into whichever spot was created last.
					if ("Code".equals(name)) {
						spot = new ZndlSpot();
						spot.cityCode = cityCode;
						// nextText() leaves the parser on the field's own END_TAG, and the
						// following next() steps past it, so the END_TAG case below only sees
						// elements that were not read as text.
						spot.code = parser.nextText();
					} else if ("Name".equals(name)) {
						spot.name = parser.nextText();
					} else if ("Lat".equals(name)) {
						spot.latitude = parseDoubleOrZero(parser.nextText());
					} else if ("Lng".equals(name)) {
						spot.longitude = parseDoubleOrZero(parser.nextText());
					} else if ("Type".equals(name)) {
						spot.type = parser.nextText();
					} else if ("Price".equals(name)) {
						spot.price = parser.nextText();
					} else if ("OpenTime".equals(name)) {
						spot.opentime = parser.nextText();
					} else if ("Addr".equals(name)) {
						spot.address = parser.nextText();
					} else if ("Tel".equals(name)) {
						spot.phone = parser.nextText();
					} else if ("Radius".equals(name)) {
						spot.radius = parseIntOrZero(parser.nextText());
					} else if ("Minutes".equals(name)) {
						spot.minutes = parser.nextText();
					} else if ("Grade".equals(name)) {
						spot.grade = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					// The closing Which tag ends a record; if no Code appeared yet, null is added.
					if ("Which".equals(parser.getName())) {
						list.add(spot);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * Same JSON envelope as jsonGetSpotData, but reads the "explains" array and filters by
	 * scenicCode.
	 */
	public static ArrayList<ZndlSubSpot> jsonGetSubSpotData(String str,
			String scenicCode) {
		ArrayList<ZndlSubSpot> list = new ArrayList<ZndlSubSpot>();
		try {
			JSONObject json = new JSONObject(str);
			JSONObject jsonObjRes = json.optJSONObject("res");
			JSONArray array = jsonObjRes.optJSONArray("explains");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					ZndlSubSpot subspot = new ZndlSubSpot();
					JSONObject obj = array.optJSONObject(i);
					// Only explanations whose ScenicCode equals scenicCode are kept. scenicCode
					// must be non-null.
					if (scenicCode.equals(obj.optString("ScenicCode"))) {
						subspot.name = obj.optString("SubName");
						subspot.code = obj.optString("SubCode");
						// SubLat, SubLng and SubRadius must be present and numeric for kept
						// entries, because optString gives "" and the parse methods reject it.
						subspot.latitude = Double.parseDouble(obj.optString("SubLat"));
						subspot.longitude = Double.parseDouble(obj.optString("SubLng"));
						subspot.radius = Integer.parseInt(obj.optString("SubRadius"));
						list.add(subspot);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
		
	}

	/**
	 * Same walk as getSpotData, with cityCode copied into each sub-spot.
	 */
	public static ArrayList<ZndlSubSpot> getSubSpotData(InputStream is, String cityCode) {
		ArrayList<ZndlSubSpot> list = new ArrayList<ZndlSubSpot>();
		ZndlSubSpot subspot = null;
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// SubName opens a record here, so it must precede SubCode, SubLat, SubLng and
					// SubRadius.
					if ("SubName".equals(name)) {
						subspot = new ZndlSubSpot();
						subspot.cityCode = cityCode;
						subspot.name = parser.nextText();
					} else if ("SubCode".equals(name)) {
						subspot.code = parser.nextText();
					} else if ("SubLat".equals(name)) {
						subspot.latitude = parseDoubleOrZero(parser.nextText());
					} else if ("SubLng".equals(name)) {
						subspot.longitude = parseDoubleOrZero(parser.nextText());
					} else if ("SubRadius".equals(name)) {
						subspot.radius = parseIntOrZero(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					// One sub-spot is appended per closing Which.
					if ("Which".equals(parser.getName())) {
						list.add(subspot);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return list;

	}
	
	/**
	 * Name opens each record, then Code and Howmany fill it; a blank Howmany becomes 0.
	 */
	public static ArrayList<ZndlSpotDownload> getSpotDownloadData(InputStream is) {
		ArrayList<ZndlSpotDownload> list = new ArrayList<ZndlSpotDownload>();
		ZndlSpotDownload spot = null;
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("Name".equals(name)) {
						spot = new ZndlSpotDownload();
						spot.name = parser.nextText();
					} else if ("Code".equals(name)) {
						spot.code = parser.nextText();
					} else if ("Howmany".equals(name)) {
						spot.howmany = parseIntOrZero(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Which".equals(parser.getName())) {
						list.add(spot);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * Name opens each city record and Code fills it; one city is added per closing Which.
	 */
	public static ArrayList<ZndlCity> getCityData(InputStream is) {
		ArrayList<ZndlCity> list = new ArrayList<ZndlCity>();
		ZndlCity city = null;
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("Name".equals(name)) {
						city = new ZndlCity();
						city.name = parser.nextText();
					} else if ("Code".equals(name)) {
						city.code = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Which".equals(parser.getName())) {
						list.add(city);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * Returns a map with two keys: "planname" holds a String (or null if no Spot tag was seen),
	 * and "planlist" holds an ArrayList of ZndlTripPlan.
	 */
	public static Map<String, Object> getTripPlanData(InputStream is) {
		Map<String, Object> map = new HashMap<String, Object>();
		String planName = null;
		ArrayList<ZndlTripPlan> list = new ArrayList<ZndlTripPlan>();
		ZndlTripPlan plan = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("Spot".equals(name)) {
						// Each Spot tag overwrites planName, so with several Spot tags only the
						// last PlanName attribute is returned.
						planName = parser.getAttributeValue(null, "PlanName");
					} else if ("Name".equals(name)) {
						// Name creates the plan entry; Lat, Lng, Priority, Minutes, Radius,
						// StartTime, SpotTitle and Content must follow it.
						plan = new ZndlTripPlan();
						plan.spotName = parser.nextText();
					} else if ("Lat".equals(name)) {
						plan.latitude = parseDoubleOrZero(parser.nextText());
					} else if ("Lng".equals(name)) {
						plan.longitude = parseDoubleOrZero(parser.nextText());
					} else if ("Priority".equals(name)) {
						plan.priority = parseIntOrZero(parser.nextText());
					} else if ("Minutes".equals(name)) {
						plan.minutes = parser.nextText();
					} else if ("Radius".equals(name)) {
						plan.radius = parseIntOrZero(parser.nextText());
					} else if ("StartTime".equals(name)) {
						plan.startTime = parser.nextText();
					} else if ("SpotTitle".equals(name)) {
						plan.spotTitle = parser.nextText();
					} else if ("Content".equals(name)) {
						plan.content = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Which".equals(parser.getName())) {
						list.add(plan);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both keys are written even after a parse error, so the map always has them.
		map.put("planname", planName);
		map.put("planlist", list);
		return map;
	}

	/**
	 * ProductName opens each item, and the closing Item tag, not Which, appends it.
	 */
	public static ArrayList<ZndlDaogou> getDaogouList(InputStream is) {

		ArrayList<ZndlDaogou> list = new ArrayList<ZndlDaogou>();
		ZndlDaogou daogou = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {

				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("ProductName".equals(name)) {
						daogou = new ZndlDaogou();
						daogou.productName = parser.nextText();
					} else if ("TripTime".equals(name)) {
						daogou.tripTime = parser.nextText();
					} else if ("CityInOut".equals(name)) {
						daogou.cityInOut = parser.nextText();
					}
                    else if ("ProductFeature".equals(name)){
                    		daogou.productFeature =parser.nextText();
					
				}
					 else if ("Price".equals(name)) {
						 daogou.price=parser.nextText();
					 }
					break;
				case XmlPullParser.END_TAG:
					if ("Item".equals(parser.getName())) {
						list.add(daogou);
					}
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds one map per Items element, with "day" taken from its name attribute and "planlist"
	 * holding the ZndlDaogouDetail entries of its Item children, in document order.
	 */
	public static ArrayList<Map<String, Object>> getDaogouDetailMapList(
			InputStream is) {
		ArrayList<Map<String, Object>> dayMapList = new ArrayList<Map<String, Object>>();
		Map<String, Object> dayMap = null;
		String day = null;
		ArrayList<ZndlDaogouDetail> daogouList = null;
		ZndlDaogouDetail daogou = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// A fresh list and map are made per Items element, so each day's entries stay
					// separate.
					if ("Items".equals(name)) {
						day = parser.getAttributeValue(null, "name");
						daogouList = new ArrayList<ZndlDaogouDetail>();
						dayMap = new HashMap<String, Object>();
					} else if ("PlanTime".equals(name)) {
						daogou = new ZndlDaogouDetail();
						daogou.planTime = parser.nextText();
					} else if ("Summary".equals(name)) {
						daogou.summary = parser.nextText();
					} else if ("Latitude".equals(name)) {
						// Double.valueOf differs from parseDoubleOrZero: an empty Latitude or
						// Longitude throws NumberFormatException instead of giving 0.
						daogou.latitude = Double.valueOf(parser.nextText());
					}
					else if ("Longitude".equals(name)){
						daogou.longitude = Double.valueOf(parser.nextText());
					}
					
					break;
				case XmlPullParser.END_TAG:
					// Item ends must sit inside an Items element, because daogouList is created
					// only by an Items start tag.
					if ("Item".equals(parser.getName())) {
						daogouList.add(daogou);
					} else if ("Items".equals(parser.getName())) {
						dayMap.put("day", day);
						dayMap.put("planlist", daogouList);
						dayMapList.add(dayMap);
					}
					break;
				}
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return dayMapList;

	}
	
	/**
	 * A null stream returns an empty map without parsing.
	 */
	public static HashMap<String, WeatherData> getWeatherCityMap(InputStream is) {
		HashMap<String, WeatherData> cityDataMap = new HashMap<String, WeatherData>();
		if (is != null) {
			XmlPullParser parser = Xml.newPullParser();
			try {
				// A null encoding lets the parser detect it from the document instead of forcing
				// UTF-8.
				parser.setInput(is, null);
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("CityInfo".equalsIgnoreCase(parser.getName())) {
							String weatherCode = parser.getAttributeValue(null,
									"WeatherCode");
							// CityInfo tags without a WeatherCode attribute are skipped.
							if (weatherCode != null) {
								String cityName = parser.getAttributeValue(null,
										"Name");
								WeatherData data = new WeatherData();
								data.weatherCode = weatherCode;
								data.cityName = cityName;
								// Keyed by the Name attribute, so a repeated city name keeps only
								// the last entry.
								cityDataMap.put(cityName, data);
							}
						}
						break;

					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}

			} catch (Exception e) {
				// This method catches every Exception, including runtime ones, and returns the
				// entries read so far.
				Log.w("getWeatherCityMap", "----Parser encounter error: " + e.getMessage());
			}

		}
		return cityDataMap;
	}
	
	//活动
	public static ArrayList<EventData> getEventData(InputStream is){
		// Nested records: each event holds a spot list, and each spot is built like in
		// getSpotData.
		ArrayList<EventData> eventlist = new ArrayList<EventData>();
		EventData data = null;
		ArrayList<ZndlSpot> spotlist = null;
		ZndlSpot spot = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Start tags are matched ignoring case, but the end-tag checks below compare
					// "spot" and "event" exactly.
					if ("event".equalsIgnoreCase(name)) {
						data = new EventData();
						data.id = parser.getAttributeValue(null, "id");
					} else if ("title".equalsIgnoreCase(name)) {
						data.title = parser.nextText();
					} else if ("abridge".equalsIgnoreCase(name)) {
						data.abridge = parser.nextText();
					} else if ("image".equalsIgnoreCase(name)) {
						data.img = parser.nextText();
					} else if ("brief".equalsIgnoreCase(name)) {
						data.brief = parser.nextText();
					} else if ("spots".equalsIgnoreCase(name)) {
						// The spots list is attached to the event as soon as it is created, so
						// spots added later appear in data.spotList.
						spotlist = new ArrayList<ZndlSpot>();
						data.spotList = spotlist;
					} else if ("spot".equalsIgnoreCase(name)) {
						// Spot start tags must come after a spots tag, because a closed spot is
						// added to the most recent spotlist.
						spot = new ZndlSpot();
					} else if ("Code".equalsIgnoreCase(name)) {
						spot.code = parser.nextText();
					} else if ("Name".equalsIgnoreCase(name)) {
						spot.name = parser.nextText();
					} else if ("Lat".equalsIgnoreCase(name)) {
						spot.latitude = parseDoubleOrZero(parser.nextText());
					} else if ("Lng".equalsIgnoreCase(name)) {
						spot.longitude = parseDoubleOrZero(parser.nextText());
					} else if ("Type".equalsIgnoreCase(name)) {
						spot.type = parser.nextText();
					} else if ("Price".equalsIgnoreCase(name)) {
						spot.price = parser.nextText();
					} else if ("OpenTime".equalsIgnoreCase(name)) {
						spot.opentime = parser.nextText();
					} else if ("Addr".equalsIgnoreCase(name)) {
						spot.address = parser.nextText();
					} else if ("Tel".equalsIgnoreCase(name)) {
						spot.phone = parser.nextText();
					} else if ("Radius".equalsIgnoreCase(name)) {
						spot.radius = parseIntOrZero(parser.nextText());
					} else if ("Minutes".equalsIgnoreCase(name)) {
						spot.minutes = parser.nextText();
					} else if ("Grade".equalsIgnoreCase(name)) {
						spot.grade = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					// An event is added when its lowercase end tag closes, with every spot closed
					// before it already in its list.
					if ("spot".equals(parser.getName())) {
						spotlist.add(spot);
					} else if ("event".equals(parser.getName())) {
						eventlist.add(data);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return eventlist;
	}
	
	
	public static List<ZndlBanner> getBanner(InputStream is) {
		// The list starts as null and is made on START_DOCUMENT, the parser's first event after
		// setInput, so a setInput failure returns null rather than an empty list.
		List<ZndlBanner> pics = null;
		ZndlBanner zndlBanner = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					pics = new ArrayList<ZndlBanner>();
					break;

				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("picName".equals(name)) {
						zndlBanner = new ZndlBanner();
						zndlBanner.setPicName(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Which".equals(parser.getName())) {
						pics.add(zndlBanner);
						// Clearing the current banner means a Which with no picName before it adds
						// null instead of repeating the previous banner.
						zndlBanner = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// After a mid-document error this holds the banners read so far.
		return pics;

	}

}

package com.fenremex.zndl.android;

/**
 * Preference names and keys, the app's server URLs and the spot file names. The server URLs share
 * the host of ZndlUrl.SERVER_BASE_URL.
 */
public class Constants {

	public static final String LOCAL_DB_TRIP = "Trip";

	public static final String LOCAL_DB_TRIP_ID = "trip_id";

	public static final String LOCAL_DB_TRIP_STATE = "trip_state";

	public static final String LOCAL_DB_GUIDE_STATE = "guide_state";

	public static final String CITY_CODE = "city_code";

	public static final String SERVER_URL = "http://www.tour-server.example:8081/";

	public static final String XJY_PRODUCT_URL = SERVER_URL + "product/products.xml";

	/**
	 * Followed by a city's weather code and ".html".
	 */
	public static final String WEATHER_BASE_URL = SERVER_URL + "weather/";

	/**
	 * Followed by a city code, "/" and the media file name.
	 */
	public static final String MEDIA_SERVER_URL = SERVER_URL + "media/";

	public static final String FEEDBACK_URL = SERVER_URL + "feedback";

	public static final String AUDIO_FILE_POSTFIX = ".mp3";

	/**
	 * Followed by TRIP_LIST_FILE, or by a trip id and ".xml" (its plan) or
	 * TRIP_SPOT_FILE_POSTFIX + ".xml" (its spots).
	 */
	public static final String TRIP_DATA_BASE_URL = SERVER_URL + "trip/";

	public static final String TRIP_LIST_FILE = "trip_list.xml";

	public static final String TRIP_SPOT_FILE_POSTFIX = "_spot";

	public static final String SPOTS_FILE_CITY = "city";

	public static final String SPOTS_FILE_POSTFIX = ".xml";

	public static final String SPOTS_FILE_PREFIX = "spot_";

	public static final String SPOTS_AUDIO_FILE_PREFIX = "spot_audio_";

	public static final String SPOTS_DOWNLOAD_PREFIX = "spot_download_";
}

/*
 * Fills a WeatherData from a JSON string whose fields sit under a "weatherinfo" tag, and defines
 * named weather kinds plus a lookup for a weather image. Parse failures are logged as warnings
 * rather than thrown, so callers always get the object they passed back.
 */
package com.fenremex.zndl.android.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.fenremex.zndl.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDataHelper extends JSONDataHelper {
	
	private static final String LOG_TAG = WeatherDataHelper.class.getName();

	private static final String WEATHER_TAG = "weatherinfo";
	
	private static final String JSON_TAG_CITY = "city";
	private static final String JSON_TAG_CITY_EN = "city_en";
	private static final String JSON_TAG_TEMP1 = "temp1";
	private static final String JSON_TAG_WEATHER1 = "weather1";
	private static final String JSON_TAG_DATE = "date_y";

	public static WeatherData fillWeatherData(String weatherJsonStr, WeatherData weatherdata) {
		try {
			// parseJSONStr comes from JSONDataHelper and is given the tag to select; a null result
			// is treated as unusable data.
			JSONObject weatherObj = parseJSONStr(weatherJsonStr, WEATHER_TAG);
			
			if(weatherObj != null) {
				// Each getString throws JSONException on a missing key, so fields assigned before
				// the failure keep their new values while the rest keep their old ones.
				weatherdata.cityName = weatherObj.getString(JSON_TAG_CITY);
				weatherdata.cityEnName = weatherObj.getString(JSON_TAG_CITY_EN);
				weatherdata.temp1 = weatherObj.getString(JSON_TAG_TEMP1);
				weatherdata.weather1 = weatherObj.getString(JSON_TAG_WEATHER1);
				weatherdata.date = weatherObj.getString(JSON_TAG_DATE);
			} else {
				Log.w(LOG_TAG, "Parse JSON weather data error!");
			}
			
		} catch (JSONException e) {
			Log.w(LOG_TAG, "Parse JSON weather data error: " + e.getMessage());
		}
		
		// The same instance that was passed in is returned, whether it was filled fully, partly or
		// not at all.
		return weatherdata;
	}

	/**
	 * Each constant carries a display string that getName returns.
	 */
	public enum Weather{
		SUNNY("晴"),
		CLOUDY("多云"),
		CLOUDYCLOUDY("阴"),
		RAIN("雨"),
		MIDDLERAIN("中雨"),
		SHOWER("阵雨"),
		HEAVYRAIN("暴雨"),
		BIGRAIN("大雨"),
		FOG("雾"),
		HAZE("霾"),
		SNOW("雪");
		
		private String name;
		private Weather(String name) {
			this.name = name;
		}
		
		public String getName() {
			return this.name;
		}
	}
	
	/**
	 * Decodes the icon drawable resource into a new Bitmap on each call.
	 */
	public static Bitmap getWeatherImage(Context context ,String weather){
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
	}
}

/*
 * Serializable holder for one weather reading; fillWeatherData sets the city, temperature, weather
 * and date strings and never touches weatherCode, lowTemp or highTemp.
 */
package com.fenremex.zndl.android.data;

import java.io.Serializable;

public class WeatherData implements Serializable {
	public String cityName;
	public String cityEnName;
	public String temp1;
	public String weather1;
	public String date;

	public String weatherCode;
	
	public String lowTemp;
	public String highTemp;
}

/*
 * Serializable location record with coordinates, address parts, radius and direction, filled field
 * by field.
 */
package com.fenremex.zndl.android.data;

import java.io.Serializable;

public class ZndlLocation implements Serializable{

	/**
	 * Default coordinates are only exposed as constants; neither constructor applies them, and the
	 * no-arg one leaves latitude and longitude at zero.
	 */
	public static final double defaultLatitude = 20.020018;

	public static final double defaultLongitude = 110.315985;
	
	public double latitude;
	
	public double longitude;
	
	public String city;
	
	public String cityCode;
	
	public String street;
	
	public String streetNumber;

	public String district;

	public String province;
	
	public float radius;
	
	public float direction;
	
	public ZndlLocation() {
		
	}
	
	public ZndlLocation(double lat, double lon) {
		latitude = lat;
		longitude = lon;
	}
}

/*
 * Serializable base for the located types here, holding latitude and longitude as doubles; the
 * no-arg constructor sets both to zero.
 */
package com.fenremex.zndl.android.data;

import java.io.Serializable;

public class ZndlPoint implements Serializable{
	public double latitude;
	public double longitude;
	
	
	public ZndlPoint(double lat, double lon) {
		latitude = lat;
		longitude = lon;
	}
	
	public ZndlPoint(){
		latitude = 0;
		longitude = 0;
	}
}

/*
 * A located scenic point with code, type, city, price, timing, contact and grade details; isSpot
 * starts as true for every new instance.
 */
package com.fenremex.zndl.android.data;

public class ZndlSpot extends ZndlPoint {

	public String name;

	public String code;

	public String type;

	public String cityCode;

	public String price;

	public String minutes;

	public String scenicCode;

	public String phone;

	public int radius;

	public String address;
	
	public String grade;
	
	public String opentime;
	
	public boolean isSpot = true;

}

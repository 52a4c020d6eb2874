/*
 * Serializable point-of-interest record whose coordinates are ints, unlike the doubles in
 * ZndlPoint, so values need converting between the two.
 */
package com.fenremex.zndl.android.data;

import java.io.Serializable;

public class ZndlPoiInfo implements Serializable{

	public String name;
	
	public String address;
	
	public String phoneNum;
	
	public String uid;
	
	public int longitude;
	
	public int latitude;
	
	public boolean hasCaterDetails;
}

/*
 * A ZndlPoint for one trip plan entry, with date, start time, spot labels, duration, priority,
 * content and radius.
 */
package com.fenremex.zndl.android.data;

public class ZndlTripPlan extends ZndlPoint {
	
	public String date;
	
	public String startTime;
	
	public String spotTitle;
	
	public String spotName;
	
	public String minutes;
	
	public int priority;
	
	public String content;
	
	public int radius;
	
}

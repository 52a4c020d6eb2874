/*
 * A ZndlPoint with coordinates that also carries a trip plan name.
 */
package com.fenremex.zndl.android.data;

public class ZndlTripName extends ZndlPoint {
	
	public String TripPlanName;

}

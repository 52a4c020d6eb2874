/*
 * Shared key strings, each equal to its constant's name, so that code writing and reading a keyed
 * spot value use the same string.
 */
package com.fenremex.zndl.android.data;

public class ZndlTag {

	public static final String SPOT_CODE = "SPOT_CODE";

	public static final String SPOT_NAME = "SPOT_NAME";

	public static final String SPOT_MINUTES = "SPOT_MINUTES";
	
	public static final String SPOT_GEOPOINT = "SPOT_GEOPOINT";

	public static final String SPOT_LATITUDE = "SPOT_LATITUDE";

	public static final String SPOT_LONGITUDE = "SPOT_LONGITUDE";

	public static final String SPOT_RADIUS = "SPOT_RADIUS";
}

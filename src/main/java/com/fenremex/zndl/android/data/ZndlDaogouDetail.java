/*
 * A ZndlPoint with coordinates, plus a planned time and summary text.
 */
package com.fenremex.zndl.android.data;

public class ZndlDaogouDetail extends ZndlPoint {
	public String planTime;
	
	public String summary;

}

/*
 * One trip of the trip list, known only by its id attribute.
 */
package com.fenremex.zndl.android.data;

public class Trip {
	public String id;
}

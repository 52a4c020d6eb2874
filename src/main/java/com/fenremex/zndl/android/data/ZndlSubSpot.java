/*
 * A located sub-spot with name, code, city code and radius.
 */
package com.fenremex.zndl.android.data;

public class ZndlSubSpot extends ZndlPoint {

	public String name;

	public String code;

	public String cityCode;

	public int radius;

}

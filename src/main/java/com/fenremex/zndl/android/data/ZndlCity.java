/*
 * Plain pair of city name and code; the no-arg constructor leaves both null.
 */
package com.fenremex.zndl.android.data;

public class ZndlCity {
	public String name;
	
	public String code;

	public ZndlCity(String name, String code) {
		this.name = name;
		this.code = code;
	}
	
	public ZndlCity() {}
}

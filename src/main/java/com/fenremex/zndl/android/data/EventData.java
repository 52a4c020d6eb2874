/*
 * Holds one event's text fields, its picture name and its spots.
 */
package com.fenremex.zndl.android.data;

import java.util.ArrayList;

public class EventData {
	public String id;

	public String title;

	public String abridge;

	public String img;

	public String brief;

	public ArrayList<ZndlSpot> spotList;
}

package com.fenremex.zndl.android.db;

import android.database.Cursor;

public class DbUtils {

	/**
	 * Accepts null and swallows close errors.
	 */
	public static void closeCursorQuietly(Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
	}
}

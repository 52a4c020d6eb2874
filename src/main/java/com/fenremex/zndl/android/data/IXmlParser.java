package com.fenremex.zndl.android.data;

import java.util.ArrayList;

/**
 * A reader of one of the server's XML files.
 */
public interface IXmlParser<T> {
	ArrayList<T> getAllData();
}

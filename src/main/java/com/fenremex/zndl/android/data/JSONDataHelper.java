package com.fenremex.zndl.android.data;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONDataHelper {

	/**
	 * Gives the object named tag, or null where it is missing. Text that is not JSON throws.
	 */
	protected static JSONObject parseJSONStr(String jsonStr, String tag) throws JSONException {
		return new JSONObject(jsonStr).optJSONObject(tag);
	}
}

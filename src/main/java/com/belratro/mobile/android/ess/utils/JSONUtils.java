package com.belratro.mobile.android.ess.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web services read a complex parameter from the "_p" key of a wrapping object.
 */
public class JSONUtils {

    public static JSONObject createWSRequest(JSONObject object) throws JSONException {
        return new JSONObject().put("_p", object);
    }

    public static JSONObject createWSRequest(JSONArray array) throws JSONException {
        return new JSONObject().put("_p", array);
    }
}

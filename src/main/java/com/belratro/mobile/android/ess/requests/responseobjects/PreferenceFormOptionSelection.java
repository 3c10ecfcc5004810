/*
 * Holds the value chosen for one preference form option, keyed by that option's ID.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceFormOptionSelection {

    private UUID mOptionID;
    /**
     * Holds whatever type JSONObject.get returned: a String, a number, a Boolean, a nested JSON
     * object or array, or JSONObject.NULL for a JSON null.
     */
    private Object mValue;

    public PreferenceFormOptionSelection(JSONObject option) throws JSONException {
        deserializeFromJson(option);
    }

    public UUID getOptionID() {
        return mOptionID;
    }

    public void setOptionID(UUID optionID) {
        this.mOptionID = optionID;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * Both Option and Value must be present, since getString and get throw JSONException on a
     * missing key.
     */
    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        this.mOptionID = UUID.fromString(jsonObject.getString("Option"));
        this.mValue = jsonObject.get("Value");
    }
}

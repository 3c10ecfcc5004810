/*
 * Reads one JSON object into a description, an identifier and a version string, exposed only
 * through getters, so an instance holds what its constructor's deserializeFromJson call read.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import org.json.JSONObject;

public class ApplicationCompatibleVersion {

    private String mDescription, mIdentifier, mVersion;

    /**
     * Constructors
     */
    public ApplicationCompatibleVersion(JSONObject jsonObject) throws Exception{
        deserializeFromJson(jsonObject);
    }

    public String getDescription() {
        return mDescription;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Deserializing from JSON
     */

    public void deserializeFromJson(JSONObject jsonObject) throws Exception {
        // getString throws JSONException on a missing key, so construction fails instead of
        // leaving a field unset.
        mDescription = jsonObject.getString("Description");
        mIdentifier = jsonObject.getString("Identifier");
        mVersion = jsonObject.getString("Version");
    }
}

/*
 * Parses one preference of a form definition into its ID, its title and an ordered list of
 * options, each option built from its own JSON object.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceFormDefinitionPreference {

    private UUID mID;
    private String mTitle;
    private List<PreferenceFormDefinitionOption> mOptions;

    public PreferenceFormDefinitionPreference(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    public UUID getID() {
        return mID;
    }

    public void setID(UUID ID) {
        this.mID = ID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public List<PreferenceFormDefinitionOption> getOptions() {
        return mOptions;
    }

    public void setOptions(List<PreferenceFormDefinitionOption> options) {
        this.mOptions = options;
    }

    @Override
    public String toString() {
        return mTitle;
    }

    /**
     * ID and Title are required and throw JSONException if missing. A missing or non-array Options
     * entry yields an empty list. An option whose own parsing throws aborts the whole preference.
     */
    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        this.mID = UUID.fromString(jsonObject.getString("ID"));
        this.mTitle = jsonObject.getString("Title");
        JSONArray options = jsonObject.optJSONArray("Options");
        this.mOptions = new ArrayList<>();
        for(int i = 0;options != null && i<options.length();i++){
            this.mOptions.add(new PreferenceFormDefinitionOption(options.getJSONObject(i)));
        }
    }
}

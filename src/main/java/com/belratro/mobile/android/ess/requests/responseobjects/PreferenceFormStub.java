/*
 * Wraps a preference form, parsed from the Form entry, together with a flag saying whether it can
 * be edited.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceFormStub {

    private PreferenceForm mPreferenceForm;
    private Boolean mCanEdit;

    public PreferenceFormStub(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    public Boolean getCanEdit() {
        return mCanEdit;
    }

    public void setCanEdit(Boolean canEdit) {
        this.mCanEdit = canEdit;
    }

    public PreferenceForm getPreferenceForm() {
        return mPreferenceForm;
    }

    public void setPreferenceForm(PreferenceForm preferenceForm) {
        this.mPreferenceForm = preferenceForm;
    }

    @Override
    public String toString() {
        return "";
    }

    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        // getString turns a JSON boolean into its text, and parseBoolean returns true only for
        // "true" in any letter case, so every other value reads as false. Form is required and
        // throws if missing.
        this.mCanEdit = Boolean.parseBoolean(jsonObject.getString("CanEdit"));
        this.mPreferenceForm = new PreferenceForm(jsonObject.getJSONObject("Form"));
    }
}

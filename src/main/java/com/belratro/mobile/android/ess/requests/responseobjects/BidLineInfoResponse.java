/*
 * Parses a bid line description from JSON: names, description, organizational unit, bid count,
 * validity dates, a work pattern start and length, a list of notes and a list of per-day Pattern
 * entries. deserializeFromJson fills the scalar fields with opt reads that fall back to defaults.
 * It then rebuilds both lists from scratch, creating one Pattern per element of the Pattern array.
 * Setters allow the same fields to be filled without JSON.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BidLineInfoResponse {

    /**
     * Private Member Variables
     */
    private DateTime mValidFrom, mValidTo, mWorkPatternStart;
    private ArrayList<Pattern> mPatternItems;
    private List<String> mNotes;
    private String mName, mShortName, mDescription, mOrganizationalUnitName;
    /**
     * Both counts default to 0 when their keys are missing, because they are read with optInt.
     */
    private int mNumberOfBids , mWorkPatternNumberOfDays;

    /**
     * Constructors
     */

    public BidLineInfoResponse () {}

    public BidLineInfoResponse (JSONObject dataObject) throws JSONException {
        deserializeFromJson(dataObject);
    }

    /**
     * Getters / Setters
     */

    public String getName() {
        return mName;
    }

    public void setName(String _name) {
        mName = _name;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String _shortName) {
        mShortName = _shortName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String _description) {
        mDescription = _description;
    }

    public String getOrganizationalUnitName() {
        return mOrganizationalUnitName;
    }

    public void setOrganizationalUnitName(String _organizationalUnitName) {
        mOrganizationalUnitName = _organizationalUnitName;
    }

    public int getNumberOfBids() {
        return mNumberOfBids;
    }

    public void setNumberOfBids(int _numberOfBids) {
        mNumberOfBids = _numberOfBids;
    }

    public DateTime getValidFrom() {
        return mValidFrom;
    }

    public void setValidFrom(DateTime _validFrom) {
        mValidFrom = _validFrom;
    }

    public DateTime getValidTo() {
        return mValidTo;
    }

    public void setValidTo(DateTime _validTo) {
        mValidTo = _validTo;
    }

    public DateTime getWorkPatternStart() {
        return mWorkPatternStart;
    }

    public void setWorkPatternStart(DateTime _workPatternStart) {
        mWorkPatternStart = _workPatternStart;
    }

    public int getWorkPatternNumberOfDays() {
        return mWorkPatternNumberOfDays;
    }

    public void setWorkPatternNumberOfDays(int _workPatternNumberOfDays) {
        mWorkPatternNumberOfDays = _workPatternNumberOfDays;
    }

    public ArrayList<Pattern> getPatternItems() {
        return mPatternItems;
    }

    public void setPatternItems(ArrayList<Pattern> _patternItems) {
        mPatternItems = _patternItems;
    }

    public List<String> getNotes() {
        return mNotes;
    }

    public void setNotes(List<String> _notes) {
        mNotes = _notes;
    }

    @Override
    public String toString() {
        // Returns the name alone, which is null until a name is set or deserialized.
        return mName;
    }

    /**
     * Deserializing from JSON.
     */
    public void deserializeFromJson(JSONObject dataObject) throws JSONException {

        // A null object leaves every field at its current value, including null lists.
        if (dataObject != null) {

            mName = dataObject.optString("Name");
            mShortName = dataObject.optString("ShortName");
            mDescription = dataObject.optString("Description");
            mOrganizationalUnitName = dataObject.optString("OrganizationalUnitName");
            mNumberOfBids = dataObject.optInt("NumberOfBids");

            // isNull is true for a missing key or an explicit JSON null, so either case gives a
            // null date instead of parsing an empty or null string.
            mValidFrom = dataObject.isNull("ValidFrom") ? null : SSDateUtils.ssStringtoDateTime(dataObject.optString("ValidFrom"));
            mValidTo = dataObject.isNull("ValidTo") ? null : SSDateUtils.ssStringtoDateTime(dataObject.optString("ValidTo"));
            mWorkPatternStart = dataObject.isNull("WorkPatternStart") ? null : SSDateUtils.ssStringtoDateTime(dataObject.optString("WorkPatternStart"));
            // The JSON key here is WorkPatternNumDays, not the field's name.
            mWorkPatternNumberOfDays = dataObject.optInt("WorkPatternNumDays");

            JSONArray notesArray = dataObject.optJSONArray("Notes");
            // New lists replace any earlier ones, so calling deserializeFromJson again does not
            // append to old notes or patterns.
            mNotes = new ArrayList<>();

            // optJSONArray gives null for an absent Notes key, and length() is then called on it,
            // so the response must carry a Notes array. The same holds for Pattern below.
            for (int n = 0; n < notesArray.length(); n++) {
                mNotes.add(notesArray.getString(n));
            }

            JSONArray patternArray = dataObject.optJSONArray("Pattern");
            mPatternItems = new ArrayList<>();

            for (int n = 0; n < patternArray.length(); n++) {
                // Pattern is an inner class, so each item is bound to this response instance as
                // its enclosing object.
                Pattern pattern = new Pattern(patternArray.getJSONObject(n));
                mPatternItems.add(pattern);
            }

        }

    }

    /**
     * Work pattern item
     */
    public class Pattern {

        /**
         * Day and name stay as raw strings and status as the integer read from JSON, with no
         * mapping to a type.
         */
        private String mDay, mName;
        private int mStatus;

        public Pattern(String day, String name, int status) {
            mDay = day;
            mName = name;
            mStatus = status;
        }

        public Pattern(JSONObject patternObj) throws JSONException {
            deserializeFromJson(patternObj);
        }

        public String getDay() {
            return mDay;
        }
        public String getName() {
            return mName;
        }
        public int getStatus() {
            return mStatus;
        }

        /**
         * A null pattern object leaves all three fields at their defaults; missing keys give empty
         * strings and a status of 0.
         */
        public void deserializeFromJson(JSONObject pattern) throws JSONException {
            if (pattern != null) {
                mDay = pattern.optString("Day");
                mName = pattern.optString("Name");
                mStatus = pattern.optInt("Status");
            }
        }

    }

}

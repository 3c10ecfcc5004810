/*
 * Turns two JSON metadata snapshots of an item, one from before an edit and one from after it,
 * into display lines of the form "start - end : names". Each setter keeps both the object and its
 * string form. getBeforeText and getAfterText each pass their object through metadataToString,
 * which builds the name part. Only when that part is non-empty does it prefix the local time range
 * from timeToString.
 */
package com.belratro.mobile.android.ess.datamodel;

import com.belratro.mobile.android.ess.preferences.AssignmentAssignableUnits;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing the metadata of the items in the green room
 */
public class GreenRoomInfo {


    private JSONObject mGreenRoomBeforeMetadata;
    private String mGreenRoomBeforeMetadataString;
    private JSONObject mGreenRoomAfterMetadata;
    private String mGreenRoomAfterMetadataString;

    /**
     * The argument must not be null, since toString is called on it.
     */
    public void setGreenRoomBeforeMetadata(JSONObject mGreenRoomBeforeMetadata) {
        this.mGreenRoomBeforeMetadata = mGreenRoomBeforeMetadata;
        this.mGreenRoomBeforeMetadataString = mGreenRoomBeforeMetadata.toString();
    }

    public void setGreenRoomAfterMetadata(JSONObject mGreenRoomAfterMetadata) {
        this.mGreenRoomAfterMetadata = mGreenRoomAfterMetadata;
        this.mGreenRoomAfterMetadataString = mGreenRoomAfterMetadata.toString();
    }


    /**
     * Names come from the Composites array when it is present, and otherwise from JobName and
     * LocationName. A null metadata object or a JSONException gives an empty string.
     */
    private String metadataToString(JSONObject metadata) {

        String outMetadataString = "";

        if (metadata != null) {

            JSONArray metadataComposites = metadata.optJSONArray("Composites");

            try {
                if (metadataComposites != null) {
                    for (int i = 0; i < metadataComposites.length(); i++) {

                        // Keeps a composite only if its DefinitionID is a key of
                        // AssignmentAssignableUnits.Composites() and its Name is non-empty. For
                        // kept names A and B the result is "A, B".
                        if (AssignmentAssignableUnits.Composites().containsKey(UUID.fromString(metadataComposites.getJSONObject(i).optString("DefinitionID"))) &&
                                metadataComposites.getJSONObject(i).optString("Name").length() > 0) {

                            if (outMetadataString.length() > 0)
                                outMetadataString = outMetadataString + ", ";
                            outMetadataString = outMetadataString + metadataComposites.getJSONObject(i).optString("Name");
                        }
                    }
                }
                else {

                    if ((metadata.optString("JobName", "").length() <= 0)
                            && (metadata.optString("LocationName", "").length() <= 0))
                        return "";

                    outMetadataString = "";

                    // A non-empty JobName always gets a trailing separator. JobName "Cook" with
                    // LocationName "Kitchen" gives "Cook, Kitchen", and with an empty LocationName
                    // it gives "Cook, ".
                    if ((outMetadataString + metadata.optString("JobName", "")).length() > 0) {
                        outMetadataString = outMetadataString + metadata.optString("JobName", "") + ", ";
                    }

                    outMetadataString = outMetadataString + metadata.optString("LocationName", "");
                }

            } catch (JSONException e) {
                outMetadataString = "";
            }
        }

        // The time prefix is added only to a non-empty result, so metadata with no names yields an
        // empty line.
        if (! outMetadataString.equals("")) {
            outMetadataString = timeToString(metadata)
                + outMetadataString;
        }

        return outMetadataString;
    }

    /**
     * Returns the text for the item before the edit
     * @return Returns the text for the item before the edit
     */
    public String getBeforeText() {
        return metadataToString(mGreenRoomBeforeMetadata);
    }

    /**
     * Returns the text for the item after the edit
     * @return Returns the text for the item after the edit
     */
    public String getAfterText() {
        return metadataToString(mGreenRoomAfterMetadata);
    }

    /**
     * Parses Start and End, converts each from UTC to the organizational unit time zone, and
     * formats it as h:mm a, for example "9:00 AM - 5:30 PM : ". Any exception along the way gives
     * an empty prefix instead.
     */
    public String timeToString(JSONObject metadata) {

        String timeString = "";

        try {
            DateTime _start = SSDateUtils.ssStringtoDateTime(metadata.optString("Start"));
            DateTime _end = SSDateUtils.ssStringtoDateTime(metadata.optString("End"));
            timeString = SSDateUtils.UTCTimeToLocalTime(_start, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a")
                    + " - " + SSDateUtils.UTCTimeToLocalTime(_end, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a")
                    + " : ";

        }
        catch (Exception e) {
            e.printStackTrace();
            timeString = "";
        }

        return timeString;
    }
}

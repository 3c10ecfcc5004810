/*
 * Holds a composite dimension definition's UUID and name, set directly or read from JSON. toString
 * returns the name or an empty string. serializeToJson returns only the ID as text rather than a
 * JSON object.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

import org.json.JSONObject;

public class CompositeDimensionDefinition {

    private UUID mDefinitionID;

    private String mDefinitionName;


    public CompositeDimensionDefinition(UUID definitionID, String definitionName) {
        mDefinitionID = definitionID;
        mDefinitionName = definitionName;
    }

    public CompositeDimensionDefinition() {

    }

    public CompositeDimensionDefinition(JSONObject jsonObject) {
        deserializeFromJson(jsonObject);
    }

    public UUID getDefinitionID() {

        return mDefinitionID;
    }

    public String getDefinitionName() {

        return mDefinitionName;
    }

    @Override
    public String toString() {

        if (mDefinitionName != null) {
            return mDefinitionName;
        }
        return "";
    }

    public void deserializeFromJson(JSONObject jsonObject) throws NullPointerException, IllegalArgumentException {

        if (jsonObject != null) {

            // Each key is read only when present, so a missing key keeps the current value, which
            // is null on a new object. A present but malformed ID still throws
            // IllegalArgumentException.
            if (jsonObject.has("ID")) {

                mDefinitionID = UUID.fromString(jsonObject.optString("ID"));
            }
            if (jsonObject.has("Name")) {

                mDefinitionName = jsonObject.optString("Name");
            }
        }
    }

    public String serializeToJson() {

        // A null ID is written as the text of new UUID(0, 0) rather than as null, so the caller
        // always gets a UUID-shaped string.
        if (mDefinitionID != null) {

            return mDefinitionID.toString();
        } else {

            UUID mEmptyUUID = new UUID(0, 0);
            return mEmptyUUID.toString();
        }
    }
}

/*
 * Parses special pay types from server JSON objects that carry "ID" and "Name", either one object
 * at a time or a whole array at once.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A special pay the employee may enter after a punch. Serializable so it can travel in a Bundle.
 */
public class SpecialPayType implements Serializable {

    private UUID mID;
    private String mName;

    /**
     * Both keys are required: a missing one throws JSONException, and an ID that is not a UUID
     * throws IllegalArgumentException.
     */
    public SpecialPayType(JSONObject jsonObject) throws JSONException {
        mID = UUID.fromString(jsonObject.getString("ID"));
        mName = jsonObject.getString("Name");
    }

    /**
     * Builds the list in array order. An empty array gives an empty list, and one bad element
     * throws so that no partial list is returned.
     */
    public static ArrayList<SpecialPayType> deserializeFromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<SpecialPayType> specialPayTypes = new ArrayList<SpecialPayType>();
        for (int i = 0; i < jsonArray.length(); i++) {
            specialPayTypes.add(new SpecialPayType(jsonArray.getJSONObject(i)));
        }
        return specialPayTypes;
    }

    public UUID getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }
}

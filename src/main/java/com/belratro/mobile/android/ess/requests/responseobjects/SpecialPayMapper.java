package com.belratro.mobile.android.ess.requests.responseobjects;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object used in bodies of requests regarding Special Pays.
 * We describe a Special Pay to be requested, by its ID, quantity and date (of request).
 * We can get a list-array of such Objects, serialized in JSON to array of JSONObject, and attach them on the bodies of the necessary requests.
 */
public class SpecialPayMapper {

    /**
     * Serialized as its string form under "ID"; must be non-null before serializeToJson is called,
     * or toString throws.
     */
    private UUID mID;
    private double mQuantity;
    private DateTime mAt;


    public SpecialPayMapper(UUID id, double quantity, DateTime at) {
        setID(id);
        setQuantity(quantity);
        setAt(at);
    }

    public UUID getID() {
        return mID;
    }

    public void setID(UUID ID) {
        mID = ID;
    }

    public double getQuantity() {
        return mQuantity;
    }

    public void setQuantity(double quantity) {
        mQuantity = quantity;
    }

    public DateTime getAt() {
        return mAt;
    }

    public void setAt(DateTime at) {
        mAt = at;
    }

    /**
     * Builds one element of the request body's array. All three values are sent as strings, e.g.
     * quantity 2 becomes "2.0" and 2.5 becomes "2.5".
     */
    public JSONObject serializeToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ID", mID.toString());
            jsonObject.put("Quantity", Double.toString(mQuantity));
            jsonObject.put("At", SSDateUtils.dateTimeToSSString(mAt));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}

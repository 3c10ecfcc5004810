/*
 * Mutable bid line holding an activation ID, a bid line ID, a name, an order and a selection flag;
 * toString returns the name or an empty string. serializeToJson writes the activation ID, name,
 * selection and order under its own keys, and the bid line ID is not written.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BidLine {

    private UUID mActivationID;

    private UUID mBidLineID;

    private String mName;

    private int mOrder;

    private boolean mSelected;

    public UUID getActivationID() {
        return mActivationID;
    }

    public void setActivationID(UUID mActivationID) {
        this.mActivationID = mActivationID;
    }

    public UUID getBidLineID() {
        return mBidLineID;
    }

    public void setBidLineID(UUID mBidLineID) {
        this.mBidLineID = mBidLineID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int mOrder) {
        this.mOrder = mOrder;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

    @Override
    public String toString() {

        if (mName != null) {
            return mName;
        }
        return "";
    }

    /**
     * JSONObject.put with a null value removes the key, so a null activation ID or name is left
     * out. The UUID is stored as an object and rendered through its toString when the JSON is
     * turned into text.
     */
    public JSONObject serializeToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BidLineActivationID", mActivationID);
            jsonObject.put("BidLineName", mName);
            jsonObject.put("Selected", mSelected);
            jsonObject.put("Order", mOrder);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}

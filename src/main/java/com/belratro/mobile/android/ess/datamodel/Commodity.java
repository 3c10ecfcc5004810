/*
 * Holds a commodity's UUID and name, set directly or read from a JSON object's "ID" and "Name"
 * keys; toString returns the name, or an empty string when it is null.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

import org.json.JSONObject;

public class Commodity {

    private UUID mCommodityID;
    private String mCommodityName;

    public Commodity() {
    }

    public Commodity(UUID commodityID, String commodityName) {
        mCommodityID = commodityID;
        mCommodityName = commodityName;
    }

    public Commodity(JSONObject jsonObject) {
        deserializeFromJson(jsonObject);
    }

    public UUID getCommodityID() {
        return mCommodityID;
    }

    public String getCommodityName() {
        return mCommodityName;
    }

    @Override
    public String toString() {

        if (mCommodityName != null) {
            return mCommodityName;
        }
        return "";
    }

    public void deserializeFromJson(JSONObject jsonObject) throws NullPointerException, IllegalArgumentException {
        if (jsonObject != null) {
            // A missing "ID" becomes an empty string, which UUID.fromString rejects with
            // IllegalArgumentException, as it does any malformed value; the name is then not read.
            mCommodityID = UUID.fromString(jsonObject.optString("ID"));
            mCommodityName = jsonObject.optString("Name");
        }
    }


}

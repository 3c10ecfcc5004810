/*
 * Holds an asset's UUID and name, set directly or read from a JSON object's "ID" and "Name" keys;
 * toString returns the name, or an empty string when it is null.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

import org.json.JSONObject;

public class Asset {

    private UUID mAssetID;
    private String mAssetName;

    public Asset() {
    }

    public Asset(String assetName, UUID assetID) {
        mAssetName = assetName;
        mAssetID = assetID;
    }

    public Asset(JSONObject jsonObject) {
        deserializeFromJson(jsonObject);
    }

    public UUID getAssetID() {
        return mAssetID;
    }

    public String getAssetName() {
        return mAssetName;
    }

    @Override
    public String toString() {
        if (mAssetName != null) {
            return mAssetName;
        }
        return "";
    }

    public void deserializeFromJson(JSONObject jsonObject) throws NullPointerException, IllegalArgumentException {
        if (jsonObject != null) {
            // optString gives an empty string for a missing "ID", and UUID.fromString throws
            // IllegalArgumentException on that or on any malformed value. The name is then left
            // unset.
            mAssetID = UUID.fromString(jsonObject.optString("ID"));
            mAssetName = jsonObject.optString("Name");
        }
    }
}

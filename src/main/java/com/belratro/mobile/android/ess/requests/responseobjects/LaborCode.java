/*
 * Holds a labor code's id, name, type id and type name, read from a JSON object. toString returns
 * the name, so any display that uses toString shows it.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LaborCode {
	
	private UUID mID;
	private String mName;
	private UUID mTypeID;
	private String mTypeName;

	public LaborCode() {
		
	}

	public LaborCode(JSONObject json) throws JSONException {
        deserializeFromJson(json);
    }

    public UUID getID() {
		return mID;
	}

    public void setID(UUID mID) {
		this.mID = mID;
	}

    public String getName() {
		return mName;
	}

    public void setName(String mName) {
		this.mName = mName;
	}

    public UUID getTypeID() {
		return mTypeID;
	}

    public void setTypeID(UUID mTypeID) {
		this.mTypeID = mTypeID;
	}

    public String getTypeName() {
		return mTypeName;
	}

    public void setTypeName(String mTypeName) {
		this.mTypeName = mTypeName;
	}

    @Override
    public String toString() {

        return this.mName;
    }

    /**
     * All four keys are required: getString throws JSONException when one is missing. A malformed
     * "ID" or "Type" makes UUID.fromString throw IllegalArgumentException. The type id is read
     * from "Type", not "TypeID".
     */
    public void deserializeFromJson(JSONObject json) throws JSONException {

        this.mID = UUID.fromString(json.getString("ID"));
        this.mName = json.getString("Name");
        this.mTypeID = UUID.fromString(json.getString("Type"));
        this.mTypeName = json.getString("TypeName");
    }
}

/*
 * Holds one attribute of an assignment: a definition ID and name plus an ID and a value name.
 * These are filled from JSON by the constructor or set one by one through setters.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentAttribute {

	/**
	 * Private Member Variables
	 */
	private UUID mID, mDefinitionID;
	private String mDefinitionName, mValueName;

	/**
	 * Constructors
	 */
	public AssignmentAttribute() {}

	public AssignmentAttribute(JSONObject jsonObject) throws JSONException {
		deserializeFromJson(jsonObject);
	}

	/**
	 * Getters / Setters
	 */
	public UUID getDefinitionID() {	return mDefinitionID; }
	public void setDefinitionID(UUID _definitionID) { mDefinitionID = _definitionID;	}

	public String getDefinitionName() {	return mDefinitionName;	}
	public void setDefinitionName(String _string) { mDefinitionName = _string;	}

	public UUID getID()	{ return mID; }
	public void setID(UUID _id) { mID = _id; }

	public String getValueName() { return mValueName; }
	public void setValueName(String _string) { mValueName = _string; }

	/**
	 * Deserializing from JSON.
	 */
	public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
		// Every key is read with getString, so a missing key throws JSONException. Definition and
		// ID must also parse as UUIDs, or UUID.fromString throws.
		mDefinitionID =  UUID.fromString(jsonObject.getString("Definition"));
		mDefinitionName = jsonObject.getString("DefinitionName");
		mID = UUID.fromString(jsonObject.getString("ID"));
		mValueName = jsonObject.getString("Value");
	}

	@Override
	public String toString() {
		// Returns an empty string whatever the fields hold.
		return "";
	}
}

/*
 * Maps one employee contact entry between JSON and fields. The access level and type become enums
 * from integer codes, and three UUIDs are parsed from strings, next to an index and a text value.
 * deserializeFromJson and serializeToJson use the same keys, with the unique id under "ID", so the
 * output of one can feed the other.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.utils.Enums;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeContactResponseObject {

    private Enums.FieldAccessType mAccess;
    private UUID mContactInfoID;
    /**
     * Only read from and written to JSON; no getter or setter exposes it.
     */
    private UUID mContactInfoTypeID;
    private UUID mUniqueID;
    private Integer mIndex;
    private Enums.EmployeeContactType mType;
    private String mValue;

    public EmployeeContactResponseObject() {
    	
    }
    
    public EmployeeContactResponseObject(JSONObject json) throws JSONException {
        deserializeFromJson(json);
    }

    public UUID getUniqueID() {
        return mUniqueID;
    }

    public void setUniqueID(UUID uniqueID) {
        this.mUniqueID = uniqueID;
    }

    public UUID getContactInfoID() {
        return mContactInfoID;
    }

    public void setContactInfoID(UUID contactInfoID) {
        this.mContactInfoID = contactInfoID;
    }

    public Integer getIndex() {
        return mIndex;
    }

    public void setIndex(Integer index) {
        this.mIndex = index;
    }

    public Enums.EmployeeContactType getType() {
        return mType;
    }

    public void setType(Enums.EmployeeContactType type) {
        this.mType = type;
    }

    public Enums.FieldAccessType getAccess() {
        return mAccess;
    }

    public void setAccess(Enums.FieldAccessType access) {
        this.mAccess = access;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * ContactInfoID, ContactInfoTypeID, ID and Type are read with getString or getInt, which throw
     * JSONException when the key is absent. Access and Index fall back to 0, and Value falls back
     * to an empty string.
     */
    public void deserializeFromJson(JSONObject json) throws JSONException {

        this.mAccess = Enums.FieldAccessType.valueOf(json.optInt("Access"));
        // UUID.fromString throws IllegalArgumentException, not JSONException, for a malformed id
        // string.
        this.mContactInfoID = UUID.fromString(json.getString("ContactInfoID"));
        this.mContactInfoTypeID = UUID.fromString(json.getString("ContactInfoTypeID"));
        this.mUniqueID = UUID.fromString(json.getString("ID"));
        this.mIndex = json.optInt("Index");
        this.mType = Enums.EmployeeContactType.valueOf(json.getInt("Type"));
        this.mValue = json.optString("Value");
    }

    /**
     * Access, type and the three UUIDs are dereferenced, so they must be set before calling. A
     * null index or value makes JSONObject.put drop that key.
     */
    public JSONObject serializeToJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("Access", this.mAccess.getValue());
        json.put("ContactInfoID", this.mContactInfoID.toString());
        json.put("ContactInfoTypeID", this.mContactInfoTypeID.toString());
        json.put("ID", this.mUniqueID.toString());
        json.put("Index", this.mIndex);
        json.put("Type", this.mType.getValue());
        json.put("Value", this.mValue);

        return json;
    }

}

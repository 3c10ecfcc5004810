/*
 * Holds a skill's ID and name, set through the constructor or read from JSON, and serialized back
 * as only its ID text.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Datamodel class for a skill
 *
 */
public class Skill {

    private UUID mSkillID;
    private String mSkillName;

    public Skill(UUID skillID, String skillName) {
        mSkillID = skillID;
        mSkillName = skillName;
    }

    public Skill(JSONObject jsonObject) {
        deserializeFromJson(jsonObject);
    }

    public Skill() {
    }

    public UUID getSkillID() {
        return mSkillID;
    }

    public String getSkillName() {
        return mSkillName;
    }

    @Override
    public String toString() {
        return (mSkillName != null ? mSkillName : "");
    }

    public void deserializeFromJson(JSONObject json) throws NullPointerException, IllegalArgumentException {

        if (json != null) {

            // A null object leaves both fields unset; a missing ID throws IllegalArgumentException
            // from UUID.fromString before the name is read.
            mSkillID = UUID.fromString(json.optString("ID"));
            mSkillName = json.optString("Name");
        }

    }

    /**
     * Returns the ID string, or the all-zero UUID string when no ID was set.
     */
    public String serializeToJson() {

        if (mSkillID != null) {
            return mSkillID.toString();
        } else {
            return new UUID(0, 0).toString();
        }
    }

}

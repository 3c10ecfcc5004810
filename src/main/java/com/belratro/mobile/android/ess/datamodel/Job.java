/*
 * Holds a job's UUID and name, read from a JSON object with ID and Name keys and written back as
 * just the ID string.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

import org.json.JSONObject;

public class Job {

    private UUID mJobID;
    private String mJobName;

    public Job(UUID jobID, String jobName) {
        mJobID = jobID;
        mJobName = jobName;
    }

    public Job() {
    }

    public Job(JSONObject jsonObject) {
        deserializeFromJson(jsonObject);
    }

    public UUID getJobID() {
        return mJobID;
    }

    public String getJobName() {
        return mJobName;
    }

    @Override
    public String toString() {
        if (mJobName != null) return mJobName;
        return "";
    }

    public void deserializeFromJson(JSONObject jsonObject) throws NullPointerException, IllegalArgumentException {
        if (jsonObject != null) {
            // A missing ID makes optString return an empty string, which UUID.fromString rejects
            // with IllegalArgumentException.
            this.mJobID = UUID.fromString(jsonObject.optString("ID"));
            this.mJobName = jsonObject.optString("Name");
        }

    }

    public String serializeToJson() {
        // With no ID set, returns the string of the all-zero UUID.
        if (mJobID != null) return mJobID.toString();
        return (new UUID(0L, 0L)).toString();
    }
}

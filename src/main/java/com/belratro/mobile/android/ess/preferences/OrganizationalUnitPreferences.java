/*
 * Keeps two static lists of unit UUIDs, one selected and one available, and persists them in the
 * app's default SharedPreferences as JSON arrays. load replaces both lists by parsing the stored
 * strings, and save writes both back with commit. All callers share the same static lists. The
 * fields stay null until load, the constructor or a setter runs.
 */
package com.belratro.mobile.android.ess.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;

public class OrganizationalUnitPreferences {
    private static ArrayList<UUID> mSelectedOrganizationalUnits;
    private static ArrayList<UUID> mAvailableOrganizationalUnits;

    /**
     * Replaces the lists shared by every caller with fresh empty ones, which discards anything
     * load put there.
     */
    public OrganizationalUnitPreferences() {
        mSelectedOrganizationalUnits = new ArrayList<>();
        mAvailableOrganizationalUnits = new ArrayList<>();
    }

    public static void load(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing key falls back to "[]", which parses to an empty list, so after load neither
        // list is null.
        OrganizationalUnitPreferences.mSelectedOrganizationalUnits = parseOrganizationalUnitsArray(preferences.getString("SelectedOrganizationalUnits", new JSONArray().toString()));
        OrganizationalUnitPreferences.mAvailableOrganizationalUnits = parseOrganizationalUnitsArray(preferences.getString("AvailableOrganizationalUnits", new JSONArray().toString()));
    }

    public static void save(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putString("SelectedOrganizationalUnits", new JSONArray(mSelectedOrganizationalUnits).toString());
        preferencesEditor.putString("AvailableOrganizationalUnits", new JSONArray(mAvailableOrganizationalUnits).toString());

        // commit writes synchronously on the calling thread, so both keys are stored together
        // before save returns.
        preferencesEditor.commit();
    }

    /**
     * Always returns a new list and never null. An exception from bad JSON or a string
     * UUID.fromString rejects ends the loop early. Elements parsed before it are kept, so an array
     * holding one valid UUID and then a bad string yields a one-element list.
     */
    public static ArrayList<UUID> parseOrganizationalUnitsArray(String in){
        ArrayList<UUID> out = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(in);
            for(int i = 0; i < jsonArray.length(); i++)
                out.add(UUID.fromString(jsonArray.getString(i)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it are written by
     * the next save.
     */
    public static ArrayList<UUID> SelectedOrganizationalUnits() {
        return mSelectedOrganizationalUnits;
    }

    public static void setSelectedOrganizationalUnits(ArrayList<UUID> selectedOrganizationalUnits) {
        OrganizationalUnitPreferences.mSelectedOrganizationalUnits = selectedOrganizationalUnits;
    }

    public static ArrayList<UUID> AvailableOrganizationalUnits() {
        return mAvailableOrganizationalUnits;
    }

    public static void setAvailableOrganizationalUnits(ArrayList<UUID> mAvailableOrganizationalUnits) {
        OrganizationalUnitPreferences.mAvailableOrganizationalUnits = mAvailableOrganizationalUnits;
    }
}

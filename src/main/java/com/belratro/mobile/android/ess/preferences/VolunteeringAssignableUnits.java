/*
 * Holds seven static lists of Enums.EntityType values (shift, commodity, job, location, asset,
 * skill, employee) and a map from UUID to such lists, and persists each one under its own key in
 * the default SharedPreferences. Entity types are stored as integers from getValue and read back
 * through EntityType.valueOf(int). The map is stored as a JSON array of objects with "Key" and
 * "Value" fields. Most boolean accessors only report whether their list is non-empty. Only the
 * composite map is handed out whole.
 */
package com.belratro.mobile.android.ess.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belratro.mobile.android.ess.utils.Enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolunteeringAssignableUnits {
    private static List<Enums.EntityType> mShift;
    private static List<Enums.EntityType> mCommodity;
    private static List<Enums.EntityType> mJob;
    private static List<Enums.EntityType> mLocation;
    private static List<Enums.EntityType> mAsset;
    private static List<Enums.EntityType> mSkill;
    private static List<Enums.EntityType> mEmployee;
    /**
     * Each UUID key maps to the entity types stored for it. On disk this becomes one
     * {"Key","Value"} object per entry.
     */
    private static HashMap<UUID, List<Enums.EntityType>> mComposites;
    /**
     * Resets all eight static fields shared by every caller, which discards loaded data.
     */
    public VolunteeringAssignableUnits(){
        mShift = new ArrayList<>();
        mCommodity = new ArrayList<>();
        mJob = new ArrayList<>();
        mLocation = new ArrayList<>();
        mAsset = new ArrayList<>();
        mSkill = new ArrayList<>();
        mEmployee = new ArrayList<>();
        mComposites = new HashMap<UUID, List<Enums.EntityType>>();
    }

    /**
     * Each missing key defaults to "[]". Both parse methods always return a new non-null
     * collection, so no field is null after load.
     */
    public static void load(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mShift = parseAssignableUnitUseTypeArray(preferences.getString("VolunteeringAssignableUnitsShift", new JSONArray().toString()));
        mCommodity = parseAssignableUnitUseTypeArray(preferences.getString("VolunteeringAssignableUnitsCommodity", new JSONArray().toString()));
        mJob = parseAssignableUnitUseTypeArray(preferences.getString("VolunteeringAssignableUnitsJob", new JSONArray().toString()));
        mLocation = parseAssignableUnitUseTypeArray(preferences.getString("VolunteeringAssignableUnitsLocation", new JSONArray().toString()));
        mAsset = parseAssignableUnitUseTypeArray(preferences.getString("VolunteeringAssignableUnitsAsset", new JSONArray().toString()));
        mSkill = parseAssignableUnitUseTypeArray(preferences.getString("VolunteeringAssignableUnitsSkill", new JSONArray().toString()));
        mEmployee = parseAssignableUnitUseTypeArray(preferences.getString("VolunteeringAssignableUnitsEmployee", new JSONArray().toString()));
        mComposites = parseCompositesArray(preferences.getString("VolunteeringAssignableUnitsComposites", new JSONArray().toString()));
    }

    /**
     * All eight keys go through one editor and one commit, so they are written together.
     */
    public static void save(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor preferencesEditor = preferences.edit();

        preferencesEditor.putString("VolunteeringAssignableUnitsShift", serializeAssignableUnitUseTypeArray(mShift).toString());
        preferencesEditor.putString("VolunteeringAssignableUnitsCommodity", serializeAssignableUnitUseTypeArray(mCommodity).toString());
        preferencesEditor.putString("VolunteeringAssignableUnitsJob", serializeAssignableUnitUseTypeArray(mJob).toString());
        preferencesEditor.putString("VolunteeringAssignableUnitsLocation", serializeAssignableUnitUseTypeArray(mLocation).toString());
        preferencesEditor.putString("VolunteeringAssignableUnitsAsset", serializeAssignableUnitUseTypeArray(mAsset).toString());
        preferencesEditor.putString("VolunteeringAssignableUnitsSkill", serializeAssignableUnitUseTypeArray(mSkill).toString());
        preferencesEditor.putString("VolunteeringAssignableUnitsEmployee", serializeAssignableUnitUseTypeArray(mEmployee).toString());
        preferencesEditor.putString("VolunteeringAssignableUnitsComposites", serializeCompositesHashMap(mComposites).toString());


        preferencesEditor.commit();
    }

    /**
     * Expects input like [{"Key":"<uuid>","Value":[2,5]}], which gives one map entry whose list
     * holds valueOf(2) and valueOf(5). An exception on any entry stops parsing, but entries
     * already put are kept.
     */
    public static HashMap<UUID, List<Enums.EntityType>> parseCompositesArray(String in){
        HashMap<UUID, List<Enums.EntityType>> out = new HashMap<>();
        try {
            JSONArray jsonArray = new JSONArray(in);
            for(int i = 0; i < jsonArray.length(); i++){
                List<Enums.EntityType> temp = new ArrayList<Enums.EntityType>();
                // The value list is built before the key is read. A bad or missing "Key" therefore
                // drops this entry and every later one.
                JSONArray jsonTemp = jsonArray.getJSONObject(i).getJSONArray("Value");
                for(int j = 0; j < jsonTemp.length(); j++)
                    temp.add(Enums.EntityType.valueOf(jsonTemp.getInt(j)));

                // A key that repeats overwrites the earlier entry, so the last one wins.
                out.put(UUID.fromString(jsonArray.getJSONObject(i).getString("Key")), temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Any exception, such as a non-integer element, stops the loop. Elements added before it are
     * returned.
     */
    public static List<Enums.EntityType> parseAssignableUnitUseTypeArray(String in){
        List<Enums.EntityType> out = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(in);
            for(int i = 0; i < jsonArray.length(); i++)
                out.add(Enums.EntityType.valueOf(jsonArray.getInt(i)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Keys are copied to an array first and then walked. HashMap order is unspecified, so the
     * stored order may differ between saves; parseCompositesArray rebuilds a map, so that order
     * does not matter.
     */
    public static JSONArray serializeCompositesHashMap(HashMap<UUID, List<Enums.EntityType>> in){
        JSONArray out = new JSONArray();
        try {
            Object[] keys = in.keySet().toArray();
            for(int i = 0; i < keys.length; i++) {
                JSONObject jsonTemp = new JSONObject();
                List<Enums.EntityType> inTemp = in.get(keys[i]);
                JSONArray value = new JSONArray();
                // A null list for a key throws here. The catch then returns the entries written so
                // far.
                for(Enums.EntityType temp : inTemp)
                   value.put(temp.getValue());

                // The key is written as the UUID's string form, which is what parseCompositesArray
                // passes to UUID.fromString.
                jsonTemp.put("Key", keys[i].toString());
                jsonTemp.put("Value", value);
                out.put(jsonTemp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Writes one integer per element in list order. A null list or element throws, and the
     * elements already added are returned.
     */
    public static JSONArray serializeAssignableUnitUseTypeArray(List<Enums.EntityType> in){
        JSONArray out = new JSONArray();
        try {
            for(Enums.EntityType temp : in)
                out.put(temp.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Needs load, the constructor or setShift to have set the field first. The other boolean
     * accessors below have the same need.
     */
    public static boolean Shift() {
        return !mShift.isEmpty();
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show up here and
     * in save.
     */
    public static void setShift(List<Enums.EntityType> shift) {
        VolunteeringAssignableUnits.mShift = shift;
    }

    public static boolean Commodity() {
        return !mCommodity.isEmpty();
    }

    public static void setCommodity(List<Enums.EntityType> commodity) {
        VolunteeringAssignableUnits.mCommodity = commodity;
    }

    public static boolean Job() {
        return !mJob.isEmpty();
    }

    public static void setJob(List<Enums.EntityType> job) {
        VolunteeringAssignableUnits.mJob = job;
    }

    public static boolean Location() {
        return !mLocation.isEmpty();
    }

    public static void setLocation(List<Enums.EntityType> location) {
        VolunteeringAssignableUnits.mLocation = location;
    }

    public static boolean Asset() {
        return !mAsset.isEmpty();
    }

    public static void setAsset(List<Enums.EntityType> asset) {
        VolunteeringAssignableUnits.mAsset = asset;
    }

    public static boolean Skill() {
        return !mSkill.isEmpty();
    }

    public static void setSkill(List<Enums.EntityType> skill) {
        VolunteeringAssignableUnits.mSkill = skill;
    }

    public static boolean Employee() {
        return !mEmployee.isEmpty();
    }

    public static void setEmployee(List<Enums.EntityType> employee) {
        VolunteeringAssignableUnits.mEmployee = employee;
    }

    /**
     * Returns the live map, so edits through it are persisted by the next save.
     */
    public static HashMap<UUID, List<Enums.EntityType>> Composites() {
        return mComposites;
    }

    public static void setComposites(HashMap<UUID, List<Enums.EntityType>> composites) {
        VolunteeringAssignableUnits.mComposites = composites;
    }
}

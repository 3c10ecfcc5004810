/*
 * Keeps, in static fields shared across the whole process, which entity types are enabled for each
 * kind of ad hoc volunteering unit, plus composite type lists keyed by UUID. load fills every
 * field from the default SharedPreferences. Each list is stored as a JSON array of ints, and the
 * composites as an array of Key/Value objects. save writes them back through the matching
 * serializers. Setters change memory only, so nothing persists until save, and load or the
 * constructor must run before the boolean queries because the fields start out null.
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

public class AdHocVolunteeringAssignableUnits {
	/**
	 * Static, so all instances and static callers share one set of lists. It stays null until load
	 * or the constructor assigns it.
	 */
	private static List<Enums.EntityType> mShift;
	private static List<Enums.EntityType> mCommodity;
	private static List<Enums.EntityType> mJob;
	private static List<Enums.EntityType> mLocation;
	private static List<Enums.EntityType> mAsset;
	private static List<Enums.EntityType> mSkill;
	private static List<Enums.EntityType> mEmployee;
	private static HashMap<UUID, List<Enums.EntityType>> mComposites;
	
	/**
	 * Creating an instance resets the shared static state to empty collections and discards
	 * anything loaded or set before.
	 */
	public AdHocVolunteeringAssignableUnits(){
		mShift = new ArrayList<Enums.EntityType>();
		mCommodity = new ArrayList<Enums.EntityType>();
		mJob = new ArrayList<Enums.EntityType>();
		mLocation = new ArrayList<Enums.EntityType>();
		mAsset = new ArrayList<Enums.EntityType>();
		mSkill = new ArrayList<Enums.EntityType>();
		mEmployee = new ArrayList<Enums.EntityType>();
		mComposites = new HashMap<UUID, List<Enums.EntityType>>();
	}
	
	public static void load(Context context){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// A missing key falls back to "[]", which parses to an empty list, so a fresh install
		// gives empty lists rather than null.
		mShift = parseAssignableUnitUseTypeArray(preferences.getString("AdHocVolunteeringAssignableUnitsShift", new JSONArray().toString()));
		mCommodity = parseAssignableUnitUseTypeArray(preferences.getString("AdHocVolunteeringAssignableUnitsCommodity", new JSONArray().toString()));
		mJob = parseAssignableUnitUseTypeArray(preferences.getString("AdHocVolunteeringAssignableUnitsJob", new JSONArray().toString()));
		mLocation = parseAssignableUnitUseTypeArray(preferences.getString("AdHocVolunteeringAssignableUnitsLocation", new JSONArray().toString()));
		mAsset = parseAssignableUnitUseTypeArray(preferences.getString("AdHocVolunteeringAssignableUnitsAsset", new JSONArray().toString()));
		mSkill = parseAssignableUnitUseTypeArray(preferences.getString("AdHocVolunteeringAssignableUnitsSkill", new JSONArray().toString()));
		mEmployee = parseAssignableUnitUseTypeArray(preferences.getString("AdHocVolunteeringAssignableUnitsEmployee", new JSONArray().toString()));
		mComposites = parseCompositesArray(preferences.getString("AdHocVolunteeringAssignableUnitsComposites", new JSONArray().toString()));
	}
	
	public static void save(Context context){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("AdHocVolunteeringAssignableUnitsShift", serializeAssignableUnitUseTypeArray(mShift).toString());
		editor.putString("AdHocVolunteeringAssignableUnitsCommodity", serializeAssignableUnitUseTypeArray(mCommodity).toString());
		editor.putString("AdHocVolunteeringAssignableUnitsJob", serializeAssignableUnitUseTypeArray(mJob).toString());
		editor.putString("AdHocVolunteeringAssignableUnitsLocation", serializeAssignableUnitUseTypeArray(mLocation).toString());
		editor.putString("AdHocVolunteeringAssignableUnitsAsset", serializeAssignableUnitUseTypeArray(mAsset).toString());
		editor.putString("AdHocVolunteeringAssignableUnitsSkill", serializeAssignableUnitUseTypeArray(mSkill).toString());
		editor.putString("AdHocVolunteeringAssignableUnitsEmployee", serializeAssignableUnitUseTypeArray(mEmployee).toString());
		editor.putString("AdHocVolunteeringAssignableUnitsComposites", serializeCompositesHashMap(mComposites).toString());
		editor.commit();
	}
	
	/**
	 * Expects elements like {"Key": UUID string, "Value": [int, ...]} and maps each int through
	 * EntityType.valueOf. A repeated Key overwrites the earlier entry. Any exception stops the
	 * loop and returns the entries completed so far, so bad data never throws out of here.
	 */
	public static HashMap<UUID, List<Enums.EntityType>> parseCompositesArray(String s){
		HashMap<UUID, List<Enums.EntityType>> list = new HashMap<UUID, List<Enums.EntityType>>();
		try {
			JSONArray outerArray = new JSONArray(s);
			for(int i = 0; i < outerArray.length(); i++){
				List<Enums.EntityType> innerArray = new ArrayList<Enums.EntityType>();
				JSONArray jsa = outerArray.getJSONObject(i).getJSONArray("Value");
				for(int j = 0; j < jsa.length(); j++){
					innerArray.add(Enums.EntityType.valueOf(jsa.getInt(j)));
				}
				// Key is parsed only after Value, so an element with a malformed UUID is dropped
				// even though its types were read.
				list.put(UUID.fromString(outerArray.getJSONObject(i).getString("Key")), innerArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * "[1,3]" becomes [valueOf(1), valueOf(3)] in the same order. A failure partway returns the
	 * elements before it, and a malformed string gives an empty list.
	 */
	public static List<Enums.EntityType> parseAssignableUnitUseTypeArray(String s){
		List<Enums.EntityType> list = new ArrayList<Enums.EntityType>();
		try {
			JSONArray array = new JSONArray(s);
			for(int i = 0; i < array.length(); i++){
				list.add(Enums.EntityType.valueOf(array.getInt(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Emits exactly the shape parseCompositesArray reads, and UUID.toString round-trips through
	 * UUID.fromString. Entry order follows HashMap iteration, not insertion. A null map or null
	 * value list throws inside the try, and the catch returns what was built so far.
	 */
	public static JSONArray serializeCompositesHashMap(HashMap<UUID, List<Enums.EntityType>> compositesHashMap){
		JSONArray outerArray = new JSONArray();
		try {
			Object[] keys = compositesHashMap.keySet().toArray();
			for(int i = 0; i < keys.length; i++){
				JSONObject o = new JSONObject();
				List<Enums.EntityType> values = compositesHashMap.get(keys[i]);
				JSONArray innerArray = new JSONArray();
				for(Enums.EntityType value : values){
					innerArray.put(value.getValue());
				}
				o.put("Key", keys[i].toString());
				o.put("Value", innerArray);
				outerArray.put(o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outerArray;
	}
	
	/**
	 * A null list throws inside the try and yields an empty array, so save stores "[]" for a field
	 * never assigned.
	 */
	public static JSONArray serializeAssignableUnitUseTypeArray(List<Enums.EntityType> array){
		JSONArray jsa = new JSONArray();
		try {
			for(Enums.EntityType assignableUnitUseType : array){
				jsa.put(assignableUnitUseType.getValue());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsa;
	}
	
	/**
	 * True when at least one type is set. Like every boolean query below, it throws
	 * NullPointerException while the field is null.
	 */
	public static boolean Shift() {
		return !mShift.isEmpty();
	}
	/**
	 * Unlike Shift(), this returns a fresh empty list when the field is null. Otherwise it returns
	 * the stored list itself, so a caller's edits change shared state and are written by the next
	 * save.
	 */
	public static List<Enums.EntityType> ShiftTypes() {
		return mShift == null ? new ArrayList<Enums.EntityType>() : mShift;
	}
	/**
	 * Keeps the caller's reference with no copy or null check. Preferences are untouched until
	 * save.
	 */
	public static void setShift(List<Enums.EntityType> shift) {
		AdHocVolunteeringAssignableUnits.mShift = shift;
	}
	public static boolean Commodity() {
		return !mCommodity.isEmpty();
	}
	public static void setCommodity(List<Enums.EntityType> commodity) {
		AdHocVolunteeringAssignableUnits.mCommodity = commodity;
	}
	public static boolean Job() {
		return !mJob.isEmpty();
	}
	public static List<Enums.EntityType> JobTypes() {
		return mJob == null ? new ArrayList<Enums.EntityType>() : mJob;
	}
	public static void setJob(List<Enums.EntityType> job) {
		AdHocVolunteeringAssignableUnits.mJob = job;
	}
	public static boolean Location() {
		return !mLocation.isEmpty();
	}
	public static List<Enums.EntityType> LocationTypes() {
		return mLocation == null ? new ArrayList<Enums.EntityType>() : mLocation;
	}
	public static void setLocation(List<Enums.EntityType> location) {
		AdHocVolunteeringAssignableUnits.mLocation = location;
	}
	public static boolean Asset() {
		return !mAsset.isEmpty();
	}
	public static void setAsset(List<Enums.EntityType> asset) {
		AdHocVolunteeringAssignableUnits.mAsset = asset;
	}
	public static boolean Skill() {
		return !mSkill.isEmpty();
	}
	public static void setSkill(List<Enums.EntityType> skill) {
		AdHocVolunteeringAssignableUnits.mSkill = skill;
	}
	public static boolean Employee() {
		return !mEmployee.isEmpty();
	}
	public static void setEmployee(List<Enums.EntityType> employee) {
		AdHocVolunteeringAssignableUnits.mEmployee = employee;
	}
	/**
	 * Returns the live map, and it can be null if neither load nor the constructor has run.
	 */
	public static HashMap<UUID, List<Enums.EntityType>> Composites() {
		return mComposites;
	}
	public static void setComposites(HashMap<UUID, List<Enums.EntityType>> composites) {
		AdHocVolunteeringAssignableUnits.mComposites = composites;
	}
}

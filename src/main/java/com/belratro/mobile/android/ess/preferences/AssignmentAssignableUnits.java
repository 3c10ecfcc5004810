/*
 * Follows the same persistence scheme as AdHocVolunteeringAssignableUnits, but for assignment
 * units, under keys prefixed "AssignmentAssignableUnits" so the two sets never collide in the
 * default SharedPreferences. The seven type lists and the UUID-keyed composites map are static and
 * process-wide. load replaces all of them from stored JSON, save writes all of them back with a
 * synchronous commit, and setters change memory only. The boolean queries dereference the fields,
 * so load or the constructor must come first.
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

public class AssignmentAssignableUnits {
	private static List<Enums.EntityType> mShift;
	private static List<Enums.EntityType> mCommodity;
	private static List<Enums.EntityType> mJob;
	private static List<Enums.EntityType> mLocation;
	private static List<Enums.EntityType> mAsset;
	private static List<Enums.EntityType> mSkill;
	private static List<Enums.EntityType> mEmployee;
	/**
	 * Maps a composite's UUID to its entity types. load replaces it wholesale and never merges.
	 */
	private static HashMap<UUID, List<Enums.EntityType>> mComposites;
	
	/**
	 * Resets the shared static fields rather than per-instance copies, so constructing one after
	 * load empties the in-memory values. Stored preferences remain until the next save overwrites
	 * them.
	 */
	public AssignmentAssignableUnits(){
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

		// Every key defaults to an empty JSON array, so absent data loads as empty collections and
		// no field is null after load.
		mShift = parseAssignableUnitUseTypeArray(preferences.getString("AssignmentAssignableUnitsShift", new JSONArray().toString()));
		mCommodity = parseAssignableUnitUseTypeArray(preferences.getString("AssignmentAssignableUnitsCommodity", new JSONArray().toString()));
		mJob = parseAssignableUnitUseTypeArray(preferences.getString("AssignmentAssignableUnitsJob", new JSONArray().toString()));
		mLocation = parseAssignableUnitUseTypeArray(preferences.getString("AssignmentAssignableUnitsLocation", new JSONArray().toString()));
		mAsset = parseAssignableUnitUseTypeArray(preferences.getString("AssignmentAssignableUnitsAsset", new JSONArray().toString()));
		mSkill = parseAssignableUnitUseTypeArray(preferences.getString("AssignmentAssignableUnitsSkill", new JSONArray().toString()));
		mEmployee = parseAssignableUnitUseTypeArray(preferences.getString("AssignmentAssignableUnitsEmployee", new JSONArray().toString()));
		mComposites = parseCompositesArray(preferences.getString("AssignmentAssignableUnitsComposites", new JSONArray().toString()));
	}
	
	public static void save(Context context){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("AssignmentAssignableUnitsShift", serializeAssignableUnitUseTypeArray(mShift).toString());
		editor.putString("AssignmentAssignableUnitsCommodity", serializeAssignableUnitUseTypeArray(mCommodity).toString());
		editor.putString("AssignmentAssignableUnitsJob", serializeAssignableUnitUseTypeArray(mJob).toString());
		editor.putString("AssignmentAssignableUnitsLocation", serializeAssignableUnitUseTypeArray(mLocation).toString());
		editor.putString("AssignmentAssignableUnitsAsset", serializeAssignableUnitUseTypeArray(mAsset).toString());
		editor.putString("AssignmentAssignableUnitsSkill", serializeAssignableUnitUseTypeArray(mSkill).toString());
		editor.putString("AssignmentAssignableUnitsEmployee", serializeAssignableUnitUseTypeArray(mEmployee).toString());
		editor.putString("AssignmentAssignableUnitsComposites", serializeCompositesHashMap(mComposites).toString());
		editor.commit();
	}
	
	/**
	 * Each outer element needs a "Value" int array and a "Key" UUID string. The first exception
	 * ends the loop, leaving only entries fully read before it. For duplicate keys the last one
	 * wins.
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
				list.put(UUID.fromString(outerArray.getJSONObject(i).getString("Key")), innerArray);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Keeps order and duplicates, so "[4,4]" becomes two equal entries. Stops at the first bad
	 * element and keeps what preceded it.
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
	 * Output matches parseCompositesArray's input. Entry order is whatever the HashMap yields, so
	 * equal content can serialize differently. A null map yields "[]".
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
	 * Writes each type as its getValue() integer, the number valueOf reads back.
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
	 * A non-empty check. Like the other boolean queries here, it throws NullPointerException while
	 * the field is null.
	 */
	public static boolean Shift() {
		return !mShift.isEmpty();
	}
	/**
	 * Has no empty-list fallback, so it returns null before load. The list returned is the shared
	 * one, not a copy.
	 */
	public static List<Enums.EntityType> ShiftEntityTypes() {
		return mShift;
	}
	/**
	 * Keeps the passed reference. Passing null makes Shift() throw and makes save store an empty
	 * array.
	 */
	public static void setShift(List<Enums.EntityType> shift) {
		AssignmentAssignableUnits.mShift = shift;
	}
	public static boolean Commodity() {
		return !mCommodity.isEmpty();
	}
	public static void setCommodity(List<Enums.EntityType> commodity) {
		AssignmentAssignableUnits.mCommodity = commodity;
	}
	public static boolean Job() {
		return !mJob.isEmpty();
	}
	public static void setJob(List<Enums.EntityType> job) {
		AssignmentAssignableUnits.mJob = job;
	}
	public static boolean Location() {
		return !mLocation.isEmpty();
	}
	public static void setLocation(List<Enums.EntityType> location) {
		AssignmentAssignableUnits.mLocation = location;
	}
	public static boolean Asset() {
		return !mAsset.isEmpty();
	}
	public static void setAsset(List<Enums.EntityType> asset) {
		AssignmentAssignableUnits.mAsset = asset;
	}
	public static boolean Skill() {
		return !mSkill.isEmpty();
	}
	public static void setSkill(List<Enums.EntityType> skill) {
		AssignmentAssignableUnits.mSkill = skill;
	}
	public static boolean Employee() {
		return !mEmployee.isEmpty();
	}
	public static void setEmployee(List<Enums.EntityType> employee) {
		AssignmentAssignableUnits.mEmployee = employee;
	}
	/**
	 * Returns the live map, so mutations are persisted by the next save.
	 */
	public static HashMap<UUID, List<Enums.EntityType>> Composites() {
		return mComposites;
	}
	public static void setComposites(HashMap<UUID, List<Enums.EntityType>> composites) {
		AssignmentAssignableUnits.mComposites = composites;
	}
}

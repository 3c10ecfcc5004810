/*
 * Caches leave settings in static fields read lazily from the default SharedPreferences through
 * the application context, with null meaning "not read yet". Each getter reads its key only on
 * first use, and each setter updates the cache and commits the preference at once. Clear resets
 * only the caches, so later getters reread stored values rather than defaults. There is no
 * separate load or save step.
 */
package com.belratro.mobile.android.ess.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.Enums;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LeavePreferences {
	/**
	 * Boxed so that null can mark the value as unread.
	 */
	private static Boolean mEnableLeaveCancellationRequest;
	private static Enums.RequestPartCancellationPolicyType mRequestPartCancellationPolicy;
	private static List<Enums.LeaveRequestDurationType> mLeaveRequestDurationTypes;
	private static Enums.LeaveRequestDurationType mDefaultLeaveRequestDurationType;
	
	public static Boolean EnableLeaveCancellationRequest() {
		if(mEnableLeaveCancellationRequest == null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mEnableLeaveCancellationRequest = preferences.getBoolean("LeavePreferencesEnableLeaveCancellationRequest", false);
		}
		return mEnableLeaveCancellationRequest;
	}
	/**
	 * Must not be null. putBoolean unboxes it, and a null throws after the cache has already been
	 * set.
	 */
	public static void setEnableLeaveCancellationRequest(Boolean enableLeaveCancellationRequest) {
		LeavePreferences.mEnableLeaveCancellationRequest = enableLeaveCancellationRequest;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext()).edit();
		editor.putBoolean("LeavePreferencesEnableLeaveCancellationRequest", LeavePreferences.mEnableLeaveCancellationRequest);
		editor.commit();
	}
	public static Enums.RequestPartCancellationPolicyType RequestPartCancellationPolicy() {
		if(mRequestPartCancellationPolicy == null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			// Defaults to Day's integer value when the key is absent.
			mRequestPartCancellationPolicy = Enums.RequestPartCancellationPolicyType.valueOf(preferences.getInt("LeavePreferencesRequestPartCancellationPolicyType", Enums.RequestPartCancellationPolicyType.Day.getValue()));
		}
		return mRequestPartCancellationPolicy;
	}
	/**
	 * A null argument is cached before getValue throws, so the next getter rereads the old stored
	 * value.
	 */
	public static void setRequestPartCancellationPolicy(Enums.RequestPartCancellationPolicyType requestPartCancellationPolicy) {
		LeavePreferences.mRequestPartCancellationPolicy = requestPartCancellationPolicy;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext()).edit();
		editor.putInt("LeavePreferencesRequestPartCancellationPolicyType", LeavePreferences.mRequestPartCancellationPolicy.getValue());
		editor.commit();
	}
	
	/**
	 * Stored preferences are left intact.
	 */
	public static void Clear() {
		mEnableLeaveCancellationRequest = null;
		mRequestPartCancellationPolicy = null;
		mLeaveRequestDurationTypes = null;
		mDefaultLeaveRequestDurationType = null;
	}
	
	/**
	 * Drops repeats and keeps first-occurrence order, so stored [2,1,2] gives [valueOf(2),
	 * valueOf(1)]. A non-int element is skipped alone. Unparseable JSON leaves an empty, non-null
	 * list that stays cached until Clear.
	 */
	public static List<Enums.LeaveRequestDurationType> LeaveRequestDurationTypes(){
		if(mLeaveRequestDurationTypes == null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			try {
				mLeaveRequestDurationTypes  = new ArrayList<Enums.LeaveRequestDurationType>();
				// This key uses the "ESSPreferences" prefix, unlike the other keys here.
				// setLeaveRequestDurationTypes writes the same key.
				JSONArray array = new JSONArray(preferences.getString("ESSPreferencesLeaveRequestDurationTypes", new JSONArray().toString()));
				for(int i = 0; i < array.length(); i++){
					try{
						if(!mLeaveRequestDurationTypes.contains(Enums.LeaveRequestDurationType.valueOf(array.getInt(i)))){
							mLeaveRequestDurationTypes.add(Enums.LeaveRequestDurationType.valueOf(array.getInt(i)));
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mLeaveRequestDurationTypes;
	}
	
	/**
	 * The cache receives the deduplicated list, but the raw array is stored with repeats included.
	 * The getter deduplicates again on reload, so both paths agree.
	 */
	public static void setLeaveRequestDurationTypes(JSONArray value){
		mLeaveRequestDurationTypes = new ArrayList<Enums.LeaveRequestDurationType>();
		for(int i = 0; i < value.length(); i++){
			try{
				if(!mLeaveRequestDurationTypes.contains(Enums.LeaveRequestDurationType.valueOf(value.getInt(i)))){
					mLeaveRequestDurationTypes.add(Enums.LeaveRequestDurationType.valueOf(value.getInt(i)));
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext()).edit();
		editor.putString("ESSPreferencesLeaveRequestDurationTypes", value.toString());
		editor.commit();
	}
	
	public static Enums.LeaveRequestDurationType DefaultLeaveRequestDurationType(){
		if(mDefaultLeaveRequestDurationType == null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			// Falls back to valueOf(0) when nothing is stored.
			mDefaultLeaveRequestDurationType = Enums.LeaveRequestDurationType.valueOf(preferences.getInt("LeavePreferencesDefaultLeaveRequestDurationType", 0));
		}
		return mDefaultLeaveRequestDurationType;
	}
	
	public static void setDefaultLeaveRequestDurationType(Enums.LeaveRequestDurationType defaultLeaveRequestDurationType) {
		LeavePreferences.mDefaultLeaveRequestDurationType = defaultLeaveRequestDurationType;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext()).edit();
		editor.putInt("LeavePreferencesDefaultLeaveRequestDurationType", LeavePreferences.mDefaultLeaveRequestDurationType.getValue());
		editor.commit();
	}
}

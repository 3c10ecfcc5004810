/*
 * Keeps the app's identity values, permission flags, display settings, server URLs, sync
 * timestamps and auth state in static fields, backed by the default SharedPreferences of the
 * context from ESSApplication.getAppContext(). Each getter reads its key only while its static
 * field is null, falls back to a fixed default, and keeps the result for later calls. Each setter
 * updates the field and writes the key with commit(), which writes to disk before returning.
 * Clear() nulls many of the cached fields without touching storage, so the next getter call
 * reloads them from disk. IsLoggedIn also reads DomainName, and the first LoginToken read can
 * rewrite its own stored value.
 */
package com.belratro.mobile.android.ess.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belratro.mobile.android.ess.constants.ServerConstants;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.SecurityUtils;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.UUID;

import net.openid.appauth.AuthState;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;

/**
 * Class that holds and manages the shared preferences
 */
public class ESSPreferences {

	/**
	 * Cached long values for the "FCMTokenAcquired" and "FCMTokenServerUpdated" keys; null means
	 * not yet read, and a missing key reads as 0.
	 */
	private static Long mFCMTokenAcquired;
	private static Long mFCMTokenServerUpdated;
	/**
	 * Identity UUIDs, each stored as its string form and parsed back with UUID.fromString when
	 * first read.
	 */
	private static UUID mEmployeeID;
	private static String mEmployeeName;
	private static UUID mDeviceID;
	private static UUID mSecurityIdentityID;
	private static UUID mLoginToken;

	/**
	 * Cached permission flags, one preference key per flag; null means the flag has not been read
	 * since start-up or since Clear(), and a missing key reads as false.
	 */
	private static Boolean mCanRequestLeave;
	private static Boolean mCanPunch;
	private static Boolean mAllowPackageSwaps;
	private static Boolean mCanModifyLeave;
	private static Boolean mCanCancelLeave;
	private static Boolean mCanSeeBidLines;
	private static Boolean mCanBidForBidLines;
	private static Boolean mCanCallOff;
	private static Boolean mCanSeeVolunteeringOpportunities;
	private static Boolean mCanVolunteerForVolunteeringOpportunities;
	private static Boolean mCanSeeTeamSchedule;
	private static Boolean mCanSeeTeamActivity;
	private static Boolean mCanSeeAttestation;
	private static Boolean mCanSeeOrganizationalUnitSelector;
	private static Boolean mCanSeeVacationPlanning;
	private static Boolean mCanSeeMessagesInbox;
	private static Boolean mCanSeeJobSwapping;
	private static Boolean mCanSeeAdHocVolunteering;
	private static Boolean mCanSeePreferenceForms;
	private static Boolean mCanSeeTimesheetAnywhere;
	private static Boolean mCanSeeEmployeeProfile;

	/**
	 * Display and feature settings; the two Integer fields default to 0 and the Boolean ones to
	 * false when their keys are missing.
	 */
	private static Boolean mShowQuotaInformationOnLeaveCalendar;
	private static Integer mScheduleDayOffset;
	private static Integer mSwapType;
	private static Boolean mGamificationEnabled;
	private static Boolean mAssignmentInfoEnabled;

	/**
	 * Held as a parsed Joda DateTimeZone, while the preference itself stores only the zone ID
	 * string.
	 */
	private static DateTimeZone mOrganizationalUnitTimeZone;

	/**
	 * Server addresses; IdentityServerURL and DomainName default to null, so while nothing is
	 * stored their getters read SharedPreferences again on every call.
	 */
	private static String mInstallationURL;
	private static String mIdentityServerURL;
	private static String mRootURL;
	private static String mDomainName;

	/**
	 * Derived on first read from both the "isLoggedIn" key and DomainName; see IsLoggedIn().
	 */
	private static Boolean mIsLoggedIn;

	/**
	 * These three fields have no m prefix and share names with their getter methods, which Java
	 * allows because fields and methods live in separate namespaces.
	 */
	private static DateTime ReasonLastUpdateTime;
	private static DateTime SCDLastUpdateTime;
	private static DateTime PingDeviceLastUpdateTime;

	private static Boolean mReasonsEnabled;
	/**
	 * Deserialized once from the JSON string under "AuthState" and kept for later calls.
	 */
	private static AuthState mAuthState;
	private static Boolean mSmartMode;
			
	/**
	 * Plain strings under "LatestUpdate" and "LatestMinimumUpdate", both defaulting to the empty
	 * string.
	 */
	private static String mLatestUpdate;
	private static String mLatestMinimumUpdate;

	/**
	 * Lazily loads the employee UUID from the "EmployeeID" key and caches it until Clear() or a
	 * setter replaces it.
	 */
	public static UUID EmployeeID() {
		if (mEmployeeID == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			// The default is the string form of new UUID(0, 0), so a missing key parses cleanly; a
			// stored string that is not a valid UUID makes UUID.fromString throw
			// IllegalArgumentException, which is not caught here.
			mEmployeeID = UUID.fromString(prefs.getString("EmployeeID", (new UUID(0, 0)).toString()));
		}
		return mEmployeeID;
	}
	/**
	 * The argument must be non-null: with null the cache is cleared first and toString() then
	 * throws, so no commit happens and the next EmployeeID() call reloads the previously stored
	 * value.
	 */
	public static void setEmployeeID(UUID EmployeeID) {
		mEmployeeID = EmployeeID;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("EmployeeID", mEmployeeID.toString());
		editor.commit();
	}

	/**
	 * Reads the "DisplayName" key, defaulting to the empty string, so a missing name comes back as
	 * "" rather than null.
	 */
	public static String EmployeeName() {
		if (mEmployeeName == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mEmployeeName = prefs.getString("DisplayName", "");
		}
		return mEmployeeName;
	}
	/**
	 * A null name is passed to putString, which Android treats as removing the key, so after
	 * Clear() the getter returns "" instead of null.
	 */
	public static void setEmployeeName(String EmployeeName) {
		mEmployeeName = EmployeeName;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("DisplayName", mEmployeeName);
		editor.commit();
	}

	/**
	 * Same lazy-load pattern as EmployeeID(), under the "DeviceID" key; a malformed stored value
	 * throws from UUID.fromString.
	 */
	public static UUID DeviceID() {
		if (mDeviceID == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mDeviceID = UUID.fromString(prefs.getString("DeviceID", (new UUID(0, 0)).toString()));
		}
		return mDeviceID;
	}
	/**
	 * The argument must be non-null because toString() is called on it before the write.
	 */
	public static void setDeviceID(UUID DeviceID) {
		mDeviceID = DeviceID;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("DeviceID", mDeviceID.toString());
		editor.commit();
	}

	/**
	 * Lazily loads the security identity UUID from "SecurityIdentityID", with the same default and
	 * parsing rules as EmployeeID().
	 */
	public static UUID SecurityIdentityID() {
		if (mSecurityIdentityID == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mSecurityIdentityID = UUID.fromString(prefs.getString("SecurityIdentityID", (new UUID(0, 0)).toString()));
		}
		return mSecurityIdentityID;
	}
	/**
	 * Requires a non-null UUID for the same reason as setEmployeeID.
	 */
	public static void setSecurityIdentityID(UUID SecurityIdentityID) {
		mSecurityIdentityID = SecurityIdentityID;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SecurityIdentityID", mSecurityIdentityID.toString());
		editor.commit();
	}

	/**
	 * Returns the cached login token, reading it on first use; unlike the other UUID getters it
	 * recovers from a value that does not parse, so it returns a non-null UUID.
	 */
	public static UUID LoginToken() {
		if (mLoginToken == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			try {
				// The default here is the empty string, so a missing key also fails
				// UUID.fromString and falls into the recovery path below.
				mLoginToken = UUID.fromString(prefs.getString("LoginToken", ""));
			} catch (Exception e){
				// The parse failure is only logged; control continues to the second attempt rather
				// than leaving the method.
				e.printStackTrace();
				UUID token = new UUID(0,0);

				// Older versions stored the token encrypted
				try {
					// Second attempt: the stored string is passed through SecurityUtils.decrypt
					// with a fixed key string and the result parsed as a UUID; when the key is
					// missing, the zero-UUID string is passed in instead.
					String tokenStr = SecurityUtils.decrypt("LOGIN_TOKEN_KEY_PLACEHOLDER", prefs.getString("LoginToken", new UUID(0,0).toString()));
					token = UUID.fromString(tokenStr);
				} catch (Exception inner){
					// Any failure in decryption or parsing ends with the token built from two zero
					// longs.
					token = new UUID(0,0);
				}

				// Writing the result back replaces the stored value with plain UUID text, so later
				// reads parse on the first try; it also sets mLoginToken, which is what this
				// method returns.
				setLoginToken(token);
			}
		}
		return mLoginToken;
	}
	/**
	 * Requires a non-null token, since toString() is called before the commit.
	 */
	public static void setLoginToken(UUID LoginToken) {
		mLoginToken = LoginToken;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LoginToken", mLoginToken.toString());
		editor.commit();
	}

	/**
	 * Permission getters follow one pattern: on the first call they read a boolean key (default
	 * false) and cache it as a Boolean object, and later calls return the cached object without
	 * touching storage.
	 */
	public static Boolean CanRequestLeave() {
		if (mCanRequestLeave == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanRequestLeave = prefs.getBoolean("UserPermissionCanRequestLeave", false);
		}
		return mCanRequestLeave;
	}
	/**
	 * Permission setters follow one pattern: they update the cache, then unbox the Boolean into
	 * putBoolean, so a null argument throws after the cache has been nulled and the next getter
	 * rereads the old stored flag.
	 */
	public static void setCanRequestLeave(Boolean CanRequestLeave) {
		mCanRequestLeave = CanRequestLeave;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanRequestLeave", mCanRequestLeave);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanPunch".
	 */
	public static Boolean CanPunch() {
		if (mCanPunch == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanPunch = prefs.getBoolean("UserPermissionCanPunch", false);
		}
		return mCanPunch;
	}
	/**
	 * Same rules as setCanRequestLeave: non-null argument, synchronous commit.
	 */
	public static void setCanPunch(Boolean CanPunch) {
		mCanPunch = CanPunch;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanPunch", mCanPunch);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionAllowPackageSwaps"; the method name lacks the Can prefix but the
	 * behaviour is the same as the other permission getters.
	 */
	public static Boolean AllowPackageSwaps() {
		if (mAllowPackageSwaps == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mAllowPackageSwaps = prefs.getBoolean("UserPermissionAllowPackageSwaps", false);
		}
		return mAllowPackageSwaps;
	}
	public static void setAllowPackageSwaps(Boolean AllowPackageSwaps) {
		mAllowPackageSwaps = AllowPackageSwaps;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionAllowPackageSwaps", mAllowPackageSwaps);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanModifyLeave".
	 */
	public static Boolean CanModifyLeave() {
		if (mCanModifyLeave == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanModifyLeave = prefs.getBoolean("UserPermissionCanModifyLeave", false);
		}
		return mCanModifyLeave;
	}
	public static void setCanModifyLeave(Boolean CanModifyLeave) {
		mCanModifyLeave = CanModifyLeave;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanModifyLeave", mCanModifyLeave);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanCancelLeave".
	 */
	public static Boolean CanCancelLeave() {
		if (mCanCancelLeave == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanCancelLeave = prefs.getBoolean("UserPermissionCanCancelLeave", false);
		}
		return mCanCancelLeave;
	}
	public static void setCanCancelLeave(Boolean CanCancelLeave) {
		mCanCancelLeave = CanCancelLeave;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanCancelLeave", mCanCancelLeave);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeeBidLines".
	 */
	public static Boolean CanSeeBidLines() {
		if (mCanSeeBidLines == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeBidLines = prefs.getBoolean("UserPermissionCanSeeBidLines", false);
		}
		return mCanSeeBidLines;
	}
	public static void setCanSeeBidLines(Boolean CanSeeBidLines) {
		mCanSeeBidLines = CanSeeBidLines;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeBidLines", mCanSeeBidLines);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanBidForBidLines".
	 */
	public static Boolean CanBidForBidLines() {
		if (mCanBidForBidLines == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanBidForBidLines = prefs.getBoolean("UserPermissionCanBidForBidLines", false);
		}
		return mCanBidForBidLines;
	}
	public static void setCanBidForBidLines(Boolean CanBidForBidLines) {
		mCanBidForBidLines = CanBidForBidLines;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanBidForBidLines", mCanBidForBidLines);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanCallOff".
	 */
	public static Boolean CanCallOff() {
		if (mCanCallOff == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanCallOff = prefs.getBoolean("UserPermissionCanCallOff", false);
		}
		return mCanCallOff;
	}
	public static void setCanCallOff(Boolean CanCallOff) {
		mCanCallOff = CanCallOff;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanCallOff", mCanCallOff);
		editor.commit();
	}

	/**
	 * The preference key says Overtime while the method and field say Volunteering; the getter and
	 * setter must keep using the same key string, or flags already saved on devices will no longer
	 * be found.
	 */
	public static Boolean CanSeeVolunteeringOpportunities() {
		if (mCanSeeVolunteeringOpportunities == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeVolunteeringOpportunities = prefs.getBoolean("UserPermissionCanSeeOvertimeOpportunities", false);
		}
		return mCanSeeVolunteeringOpportunities;
	}
	/**
	 * Writes the same Overtime-named key that the getter reads.
	 */
	public static void setCanSeeVolunteeringOpportunities(Boolean CanSeeVolunteeringOpportunities) {
		mCanSeeVolunteeringOpportunities = CanSeeVolunteeringOpportunities;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeOvertimeOpportunities", mCanSeeVolunteeringOpportunities);
		editor.commit();
	}

	/**
	 * Also stored under an Overtime-named key that differs from the method name; keep both key
	 * strings in step.
	 */
	public static Boolean CanVolunteerForVolunteeringOpportunities() {
		if (mCanVolunteerForVolunteeringOpportunities == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanVolunteerForVolunteeringOpportunities = prefs.getBoolean("UserPermissionCanVolunteerForOvertimeOpportunities", false);
		}
		return mCanVolunteerForVolunteeringOpportunities;
	}
	public static void setCanVolunteerForVolunteeringOpportunities(Boolean CanVolunteerForVolunteeringOpportunities) {
		mCanVolunteerForVolunteeringOpportunities = CanVolunteerForVolunteeringOpportunities;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanVolunteerForOvertimeOpportunities", mCanVolunteerForVolunteeringOpportunities);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeeTeamSchedule".
	 */
	public static Boolean CanSeeTeamSchedule() {
		if (mCanSeeTeamSchedule == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeTeamSchedule = prefs.getBoolean("UserPermissionCanSeeTeamSchedule", false);
		}
		return mCanSeeTeamSchedule;
	}
	public static void setCanSeeTeamSchedule(Boolean CanSeeTeamSchedule) {
		mCanSeeTeamSchedule = CanSeeTeamSchedule;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeTeamSchedule", mCanSeeTeamSchedule);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeeTeamActivity".
	 */
	public static Boolean CanSeeTeamActivity() {
		if (mCanSeeTeamActivity == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeTeamActivity = prefs.getBoolean("UserPermissionCanSeeTeamActivity", false);
		}
		return mCanSeeTeamActivity;
	}
	public static void setCanSeeTeamActivity(Boolean CanSeeTeamActivity) {
		mCanSeeTeamActivity = CanSeeTeamActivity;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeTeamActivity", mCanSeeTeamActivity);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeeAttestation".
	 */
	public static Boolean CanSeeAttestation() {
		if (mCanSeeAttestation == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeAttestation = prefs.getBoolean("UserPermissionCanSeeAttestation", false);
		}
		return mCanSeeAttestation;
	}
	public static void setCanSeeAttestation(Boolean CanSeeAttestation) {
		mCanSeeAttestation = CanSeeAttestation;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeAttestation", mCanSeeAttestation);
		editor.commit();
	}

	/**
	 * The key ends in Picker while the method ends in Selector; both the getter and setter use the
	 * Picker key.
	 */
	public static Boolean CanSeeOrganizationalUnitSelector() {
		if (mCanSeeOrganizationalUnitSelector == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeOrganizationalUnitSelector = prefs.getBoolean("UserPermissionCanSeeOrganizationalUnitPicker", false);
		}
		return mCanSeeOrganizationalUnitSelector;
	}
	public static void setCanSeeOrganizationalUnitSelector(Boolean CanSeeOrganizationalUnitSelector) {
		mCanSeeOrganizationalUnitSelector = CanSeeOrganizationalUnitSelector;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeOrganizationalUnitPicker", mCanSeeOrganizationalUnitSelector);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeeVacationPlanning".
	 */
	public static Boolean CanSeeVacationPlanning() {
		if (mCanSeeVacationPlanning == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeVacationPlanning = prefs.getBoolean("UserPermissionCanSeeVacationPlanning", false);
		}
		return mCanSeeVacationPlanning;
	}
	public static void setCanSeeVacationPlanning(Boolean CanSeeVacationPlanning) {
		mCanSeeVacationPlanning = CanSeeVacationPlanning;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeVacationPlanning", mCanSeeVacationPlanning);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeeMessagesInbox".
	 */
	public static Boolean CanSeeMessagesInbox() {
		if (mCanSeeMessagesInbox == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeMessagesInbox = prefs.getBoolean("UserPermissionCanSeeMessagesInbox", false);
		}
		return mCanSeeMessagesInbox;
	}
	public static void setCanSeeMessagesInbox(Boolean CanSeeMessagesInbox) {
		mCanSeeMessagesInbox = CanSeeMessagesInbox;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeMessagesInbox", mCanSeeMessagesInbox);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeeJobSwapping".
	 */
	public static Boolean CanSeeJobSwapping() {
		if (mCanSeeJobSwapping == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeJobSwapping = prefs.getBoolean("UserPermissionCanSeeJobSwapping", false);
		}
		return mCanSeeJobSwapping;
	}
	public static void setCanSeeJobSwapping(Boolean CanSeeJobSwapping) {
		mCanSeeJobSwapping = CanSeeJobSwapping;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeJobSwapping", mCanSeeJobSwapping);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeeAdHocVolunteering".
	 */
	public static Boolean CanSeeAdHocVolunteering() {
		if (mCanSeeAdHocVolunteering == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeAdHocVolunteering = prefs.getBoolean("UserPermissionCanSeeAdHocVolunteering", false);
		}
		return mCanSeeAdHocVolunteering;
	}
	public static void setCanSeeAdHocVolunteering(Boolean CanSeeAdHocVolunteering) {
		mCanSeeAdHocVolunteering = CanSeeAdHocVolunteering;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeAdHocVolunteering", mCanSeeAdHocVolunteering);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeePreferenceForms".
	 */
	public static Boolean CanSeePreferenceForms() {
		if (mCanSeePreferenceForms == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeePreferenceForms = prefs.getBoolean("UserPermissionCanSeePreferenceForms", false);
		}
		return mCanSeePreferenceForms;
	}
	public static void setCanSeePreferenceForms(Boolean CanSeePreferenceForms) {
		mCanSeePreferenceForms = CanSeePreferenceForms;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeePreferenceForms", mCanSeePreferenceForms);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeeTimesheetAnywhere".
	 */
	public static Boolean CanSeeTimesheetAnywhere() {
		if (mCanSeeTimesheetAnywhere == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeTimesheetAnywhere = prefs.getBoolean("UserPermissionCanSeeTimesheetAnywhere", false);
		}
		return mCanSeeTimesheetAnywhere;
	}
	public static void setCanSeeTimesheetAnywhere(Boolean CanSeeTimesheetAnywhere) {
		mCanSeeTimesheetAnywhere = CanSeeTimesheetAnywhere;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeTimesheetAnywhere", mCanSeeTimesheetAnywhere);
		editor.commit();
	}

	/**
	 * Stored under "UserPermissionCanSeeEmployeeProfile".
	 */
	public static Boolean CanSeeEmployeeProfile() {
		if (mCanSeeEmployeeProfile == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mCanSeeEmployeeProfile = prefs.getBoolean("UserPermissionCanSeeEmployeeProfile", false);
		}
		return mCanSeeEmployeeProfile;
	}
	public static void setCanSeeEmployeeProfile(Boolean CanSeeEmployeeProfile) {
		mCanSeeEmployeeProfile = CanSeeEmployeeProfile;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UserPermissionCanSeeEmployeeProfile", mCanSeeEmployeeProfile);
		editor.commit();
	}

	/**
	 * A display setting rather than a permission, so its key uses the "ESSPreferences" prefix
	 * instead of "UserPermission"; it defaults to false.
	 */
	public static Boolean ShowQuotaInformationOnLeaveCalendar() {
		if (mShowQuotaInformationOnLeaveCalendar == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mShowQuotaInformationOnLeaveCalendar = prefs.getBoolean("ESSPreferencesShowQuotaInformationOnLeaveCalendar", false);
		}
		return mShowQuotaInformationOnLeaveCalendar;
	}
	public static void setShowQuotaInformationOnLeaveCalendar(Boolean ShowQuotaInformationOnLeaveCalendar) {
		mShowQuotaInformationOnLeaveCalendar = ShowQuotaInformationOnLeaveCalendar;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ESSPreferencesShowQuotaInformationOnLeaveCalendar", mShowQuotaInformationOnLeaveCalendar);
		editor.commit();
	}

	/**
	 * Stored as an int under "OrganizationalUnitDayOffSet", a key that differs from the method
	 * name; a missing key gives 0.
	 */
	public static Integer ScheduleDayOffset() {
		if (mScheduleDayOffset == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mScheduleDayOffset = prefs.getInt("OrganizationalUnitDayOffSet", 0);
		}
		return mScheduleDayOffset;
	}
	/**
	 * putInt unboxes the Integer, so the argument must be non-null.
	 */
	public static void setScheduleDayOffset(Integer ScheduleDayOffset) {
		mScheduleDayOffset = ScheduleDayOffset;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("OrganizationalUnitDayOffSet", mScheduleDayOffset);
		editor.commit();
	}

	/**
	 * Integer read from "UserPermissionSwapType" with default 0; the meaning of each number is
	 * defined by callers, not here.
	 */
	public static Integer SwapType() {
		if (mSwapType == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mSwapType = prefs.getInt("UserPermissionSwapType", 0);
		}
		return mSwapType;
	}
	public static void setSwapType(Integer SwapType) {
		mSwapType = SwapType;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("UserPermissionSwapType", mSwapType);
		editor.commit();
	}

	/**
	 * Parses the stored zone ID with DateTimeZone.forID, defaulting to "UTC"; an unrecognised
	 * stored ID makes forID throw IllegalArgumentException.
	 */
	public static DateTimeZone OrganizationalUnitTimeZone() {
		if (mOrganizationalUnitTimeZone == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mOrganizationalUnitTimeZone = DateTimeZone.forID(prefs.getString("OrganizationalUnitTimeZone", "UTC"));
		}
		return mOrganizationalUnitTimeZone;
	}
	/**
	 * Takes the zone ID string rather than a DateTimeZone; it is parsed before anything is
	 * written, so an unknown ID throws and is never committed, although any earlier cache is
	 * already unchanged.
	 */
	public static void setOrganizationalUnitTimeZone(String OrganizationalUnitTimeZone) {
		mOrganizationalUnitTimeZone = DateTimeZone.forID(OrganizationalUnitTimeZone);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("OrganizationalUnitTimeZone", OrganizationalUnitTimeZone);
		editor.commit();
	}

	/**
	 * Reads the "CurrentWebServerURL" key, falling back to ServerConstants.getWebServer() when
	 * nothing has been saved.
	 */
	public static String InstallationURL() {
		if (mInstallationURL == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mInstallationURL = prefs.getString("CurrentWebServerURL", ServerConstants.getWebServer());
		}
		return mInstallationURL;
	}
	/**
	 * Saves the address under "CurrentWebServerURL", the same key the getter reads.
	 */
	public static void setInstallationURL(String InstallationURL) {
		mInstallationURL = InstallationURL;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CurrentWebServerURL", mInstallationURL);
		editor.commit();
	}

    /**
     * Defaults to null, so callers must handle a missing identity server address.
     */
    public static String IdentityServerURL() {
        if (mIdentityServerURL == null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
            mIdentityServerURL = prefs.getString("IdentityServerURL", null);
        }
        return mIdentityServerURL;
    }
    /**
     * Passing null removes the key, which makes the getter return null again.
     */
    public static void setIdentityServerURL(String IdentityServerURL) {
        mIdentityServerURL = IdentityServerURL;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("IdentityServerURL", mIdentityServerURL);
        editor.commit();
    }

	/**
	 * Reads "CurrentRootURL" with the same ServerConstants.getWebServer() fallback as
	 * InstallationURL(), so both return the same value until one of them is set.
	 */
	public static String RootURL() {
		if (mRootURL == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mRootURL = prefs.getString("CurrentRootURL", ServerConstants.getWebServer());
		}
		return mRootURL;
	}
	public static void setRootURL(String RootURL) {
		mRootURL = RootURL;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CurrentRootURL", mRootURL);
		editor.commit();
	}

	/**
	 * Defaults to null; IsLoggedIn() treats a null domain as logged out.
	 */
	public static String DomainName() {
		if (mDomainName == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mDomainName = prefs.getString("CurrentDomainName", null);
		}
		return mDomainName;
	}
	/**
	 * Setting null removes "CurrentDomainName", which makes IsLoggedIn() report false the next
	 * time it loads from storage.
	 */
	public static void setDomainName(String DomainName) {
		mDomainName = DomainName;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CurrentDomainName", mDomainName);
		editor.commit();
	}

	/**
	 * Computes the login state once per cache lifetime: the stored "isLoggedIn" flag, defaulting
	 * to false, overridden to false when DomainName() is null.
	 */
	public static Boolean IsLoggedIn() {
		if (mIsLoggedIn == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mIsLoggedIn = prefs.getBoolean("isLoggedIn", false);

			// Example: stored flag true but no "CurrentDomainName" key gives false, and that false
			// stays cached until Clear() or setIsLoggedIn().
			if (ESSPreferences.DomainName() == null){
				mIsLoggedIn = false;
			}
		}
		return mIsLoggedIn;
	}
	/**
	 * Sets the cached flag directly without the DomainName check, which applies only when the
	 * getter loads from storage; a null argument throws in putBoolean.
	 */
	public static void setIsLoggedIn(Boolean isLoggedIn) {
		mIsLoggedIn = isLoggedIn;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isLoggedIn", mIsLoggedIn);
		editor.commit();
	}

	/**
	 * Converts the stored "ReasonLastUpdateTime" string with SSDateUtils.ssStringtoDateTime,
	 * passing the empty string when nothing is stored; if that returns null, the key is read again
	 * on each call.
	 */
	public static DateTime ReasonLastUpdateTime() {
		if (ReasonLastUpdateTime == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			ReasonLastUpdateTime = SSDateUtils.ssStringtoDateTime(prefs.getString("ReasonLastUpdateTime", ""));
		}
		return ReasonLastUpdateTime;
	}
	/**
	 * Writes storage first and updates the cache only after commit, so if dateTimeToSSString
	 * throws, the cached time stays as it was.
	 */
	public static void setReasonLastUpdateTime(DateTime reasonLastUpdateDate) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("ReasonLastUpdateTime", SSDateUtils.dateTimeToSSString(reasonLastUpdateDate));
		editor.commit();

		ReasonLastUpdateTime = reasonLastUpdateDate;
	}

	/**
	 * Same conversion as ReasonLastUpdateTime(), under the "SCDLastUpdateTime" key.
	 */
	public static DateTime SCDLastUpdateTime() {
		if (SCDLastUpdateTime == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			SCDLastUpdateTime = SSDateUtils.ssStringtoDateTime(prefs.getString("SCDLastUpdateTime", ""));
		}
		return SCDLastUpdateTime;
	}
	/**
	 * Stores the converted string before replacing the cached value, like setReasonLastUpdateTime.
	 */
	public static void setSCDLastUpdateTime(DateTime scdLastUpdateTime) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SCDLastUpdateTime", SSDateUtils.dateTimeToSSString(scdLastUpdateTime));
		editor.commit();

		SCDLastUpdateTime = scdLastUpdateTime;
	}

	/**
	 * The getter name reads LastPingDevice while the field, key and setter read PingDeviceLast;
	 * they all refer to the same value.
	 */
	public static DateTime LastPingDeviceUpdateTime() {
		if (PingDeviceLastUpdateTime == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			PingDeviceLastUpdateTime = SSDateUtils.ssStringtoDateTime(prefs.getString("PingDeviceLastUpdateTime", ""));
		}
		return PingDeviceLastUpdateTime;
	}
	/**
	 * Writes "PingDeviceLastUpdateTime" and then caches the DateTime that was passed in.
	 */
	public static void setPingDeviceLastUpdateTime(DateTime pingDeviceLastUpdateTime) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PingDeviceLastUpdateTime", SSDateUtils.dateTimeToSSString(pingDeviceLastUpdateTime));
		editor.commit();

		PingDeviceLastUpdateTime = pingDeviceLastUpdateTime;
	}
	
	/**
	 * Reads the "SmartMode" flag, defaulting to false.
	 */
	public static Boolean isSmartMode() {
		if (mSmartMode == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mSmartMode = prefs.getBoolean("SmartMode", false);
		}
		return mSmartMode;
	}
	
	/**
	 * putBoolean unboxes the argument before the cache is touched, so a null throws here and
	 * leaves the cached value unchanged.
	 */
	public static void setSmartMode(Boolean smartMode) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("SmartMode", smartMode);
		editor.commit();

		mSmartMode = smartMode;
	}
	
	/**
	 * Reads "ReasonsEnabled", defaulting to false, and caches it.
	 */
	public static Boolean isReasonsEnabled() {
		if (mReasonsEnabled == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mReasonsEnabled = prefs.getBoolean("ReasonsEnabled", false);
		}
		return mReasonsEnabled;
	}
	
	/**
	 * Persists first, then updates the cache, like setSmartMode.
	 */
	public static void setReasonsEnabled(Boolean reasons) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ReasonsEnabled", reasons);
		editor.commit();

		mReasonsEnabled = reasons;
	}

	/**
	 * Declared next to its accessors rather than with the other fields; it is cached and cleared
	 * like them.
	 */
	private static Boolean mUpdateAvailableMessageShown;

	/**
	 * The getter name differs from its setter setUpdateAvailableMessageShown; both use the
	 * "UpdateAvailableMessageShown" key, which defaults to false.
	 */
	public static Boolean updateMessageShown() {
		if (mUpdateAvailableMessageShown == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mUpdateAvailableMessageShown = prefs.getBoolean("UpdateAvailableMessageShown", false);
		}
		return mUpdateAvailableMessageShown;
	}

	/**
	 * Commits the flag, then refreshes the cache, so the next updateMessageShown() returns the new
	 * value without reading storage.
	 */
	public static void setUpdateAvailableMessageShown(Boolean updateAvailableMessageShown) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UpdateAvailableMessageShown", updateAvailableMessageShown);
		editor.commit();

		mUpdateAvailableMessageShown = updateAvailableMessageShown;
	}

	/**
	 * Defaults to the empty string, so callers get "" rather than null when no value has been
	 * stored.
	 */
	public static String latestUpdate() {
		if (mLatestUpdate == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mLatestUpdate = prefs.getString("LatestUpdate", "");
		}
		return mLatestUpdate;
	}
	
	/**
	 * A null argument removes the key in storage but caches null, so the next latestUpdate() call
	 * rereads storage and returns "".
	 */
	public static void setLatestUpdate(String latestUpdate) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LatestUpdate", latestUpdate);
		editor.commit();

		mLatestUpdate = latestUpdate;
	}


    /**
     * Takes a primitive long, which cannot be null; it is boxed into the Long cache after the
     * commit.
     */
    public static void setFCMTokenAcquired(long token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("FCMTokenAcquired", token);
        editor.commit();

        mFCMTokenAcquired = token;
    }

    /**
     * Same write-then-cache order as setFCMTokenAcquired, under "FCMTokenServerUpdated".
     */
    public static void setFCMTokenServerUpdated(long token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("FCMTokenServerUpdated", token);
        editor.commit();

        mFCMTokenServerUpdated = token;
    }

    /**
     * Returns the stored long, or 0 when the key has never been written.
     */
    public static Long FCMTokenAcquired() {
        if (mFCMTokenAcquired == null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
            mFCMTokenAcquired = prefs.getLong("FCMTokenAcquired", 0);
        }

        return mFCMTokenAcquired;
    }
    /**
     * Returns the value under "FCMTokenServerUpdated", or 0 when nothing has been stored.
     */
    public static Long FCMTokenServerUpdated() {
        if (mFCMTokenServerUpdated == null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
            mFCMTokenServerUpdated = prefs.getLong("FCMTokenServerUpdated", 0);
        }

        return mFCMTokenServerUpdated;
    }

	/**
	 * Defaults to the empty string, like latestUpdate().
	 */
	public static String latestMinimumUpdate() {
		if (mLatestMinimumUpdate == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mLatestMinimumUpdate = prefs.getString("LatestMinimumUpdate", "");
		}
		return mLatestMinimumUpdate;
	}

	/**
	 * Commits first, then caches; a null argument removes the key, and the next uncached read
	 * returns "".
	 */
	public static void setLatestMinimumUpdate(String latestMinimumUpdate) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("LatestMinimumUpdate", latestMinimumUpdate);
		editor.commit();

		mLatestMinimumUpdate = latestMinimumUpdate;
	}
	
	/**
	 * Reads "GamificationEnabled", defaulting to false.
	 */
	public static Boolean isGamificationEnabled() {
		if (mGamificationEnabled == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mGamificationEnabled = prefs.getBoolean("GamificationEnabled", false);
		}
		return mGamificationEnabled;
	}
	
	/**
	 * putBoolean unboxes the argument, so it must be non-null; the cache is updated only after a
	 * successful commit.
	 */
	public static void setGamificationEnabled(Boolean gamification) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("GamificationEnabled", gamification);
		editor.commit();

		mGamificationEnabled = gamification;
	}

	/**
	 * Reads "AssignmentInfoEnabled", defaulting to false.
	 */
	public static Boolean isAssignmentInfoEnabled() {
		if (mAssignmentInfoEnabled == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mAssignmentInfoEnabled = prefs.getBoolean("AssignmentInfoEnabled", false);
		}
		return mAssignmentInfoEnabled;
	}

	/**
	 * Same write-then-cache order and non-null requirement as the other feature-flag setters.
	 */
	public static void setAssignmentInfoEnabled(Boolean assignmentInfoEnabled) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("AssignmentInfoEnabled", assignmentInfoEnabled);
		editor.commit();

		mAssignmentInfoEnabled = assignmentInfoEnabled;
	}

	/**
	 * Declared beside its accessors; it defaults to false when the "IsNewInfra" key is missing.
	 */
	private static Boolean mIsNewInfra;

	/**
	 * Reads and caches the "IsNewInfra" flag on first use.
	 */
	public static Boolean IsNewInfra() {
		if (mIsNewInfra == null){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
			mIsNewInfra = prefs.getBoolean("IsNewInfra", false);
		}
		return mIsNewInfra;
	}

	/**
	 * Commits the flag before updating the cache, so a null argument throws without changing the
	 * cached value.
	 */
	public static void setIsNewInfra(Boolean isNewInfra) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("IsNewInfra", isNewInfra);
		editor.commit();

		mIsNewInfra = isNewInfra;
	}

	/**
	 * Returns the cached AuthState, rebuilding it from the stored JSON on first use; it returns
	 * null both when nothing is stored and when the JSON cannot be parsed.
	 */
	public static AuthState AuthState() {
		try {
			if (mAuthState == null){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
				String stateJSON = prefs.getString("AuthState", null);
				// With no stored JSON the method returns null without caching, so each later call
				// checks storage again.
				if (stateJSON == null){
					return null;
				} else {
					// AuthState.jsonDeserialize turns the saved JSON back into an AuthState; a
					// JSONException goes to the catch below.
					mAuthState = AuthState.jsonDeserialize(stateJSON);
				}
			}

			return  mAuthState;
		} catch (JSONException e) {
			// A parse failure leaves mAuthState null, so the next call tries to deserialize the
			// same stored string again.
			return  null;
		}
	}
	/**
	 * Accepts null to clear the saved state.
	 */
	public static void setAuthState(AuthState authState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
		SharedPreferences.Editor editor = prefs.edit();
		// A null authState writes null, which Android treats as removing the key, so AuthState()
		// then returns null; otherwise the state is saved as its JSON string.
		editor.putString("AuthState", authState != null ? authState.jsonSerializeString() : null);
		editor.commit();

		mAuthState = authState;
	}

	/**
	 * Forgets the cached values listed below without deleting anything from SharedPreferences, so
	 * each getter whose field is nulled reads storage again on its next call; fields not nulled
	 * here keep their current in-memory values.
	 */
	public static void Clear() {
		mEmployeeID = null;
		mEmployeeName = null;
		mDeviceID = null;
		mSecurityIdentityID = null;
		mLoginToken = null;

		mCanRequestLeave = null;
		mCanModifyLeave = null;
		mCanCancelLeave = null;
		mCanSeeBidLines = null;
		mCanBidForBidLines = null;
		mCanCallOff = null;
		mCanSeeVolunteeringOpportunities = null;
		mCanVolunteerForVolunteeringOpportunities = null;
		mCanSeeTeamSchedule = null;
		mCanSeeTeamActivity = null;
		mCanSeeAttestation = null;
		mCanSeeOrganizationalUnitSelector = null;
		mCanSeeVacationPlanning = null;
		mCanSeeMessagesInbox = null;
		mCanSeeJobSwapping = null;
		mCanSeeAdHocVolunteering = null;
		mCanSeePreferenceForms = null;
		mCanSeeTimesheetAnywhere = null;
		mCanSeeEmployeeProfile = null;

		mShowQuotaInformationOnLeaveCalendar = null;
		mScheduleDayOffset = null;

		mOrganizationalUnitTimeZone = null;

		mInstallationURL = null;
		mRootURL = null;
		mDomainName = null;

		// After this, IsLoggedIn() recomputes from the stored flag and DomainName() on its next
		// call.
		mIsLoggedIn = null;

		SCDLastUpdateTime = null;
		PingDeviceLastUpdateTime = null;
		ReasonLastUpdateTime = null;

		mReasonsEnabled = null;
		mSmartMode = null;

		mLatestUpdate = null;
		mUpdateAvailableMessageShown = null;

		mIdentityServerURL = null;

		mIsNewInfra = null;

		// The next AuthState() call deserializes the stored JSON again and returns a new object,
		// so references callers held before are no longer the cached one.
		mAuthState = null;
	}
}

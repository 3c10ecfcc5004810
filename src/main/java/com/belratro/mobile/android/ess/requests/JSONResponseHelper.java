/*
 * Turns the JSON envelopes returned by the ESS web service calls into model objects, stored
 * preferences and cached database rows, with one static process method per call. Almost every
 * method reads the object under "d", treats an integer "_r" of zero or more as success, and then
 * reads the payload under "_p". Depending on the call, that payload is an object, an array, an
 * object wrapping a "Data" array, or a plain value. Negative codes mostly go to
 * handleResponseError, which shows the server's first message. Parse exceptions are mostly caught,
 * reported through ESSApplication.notifyForError(null), and turned into null, false, an empty list
 * or a failed result object. Private parsers at the end turn single elements into Event, Message,
 * EmployeeLeaveType and CallOffExcuse objects for several process methods, and some methods also
 * write to ESSDatabaseManager, SharedPreferences or the preference classes, so their storage flags
 * change what the rest of the app reads later.
 */
package com.belratro.mobile.android.ess.requests;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.Asset;
import com.belratro.mobile.android.ess.datamodel.BidLine;
import com.belratro.mobile.android.ess.datamodel.BidLineGroup;
import com.belratro.mobile.android.ess.datamodel.CallOffExcuse;
import com.belratro.mobile.android.ess.datamodel.Commodity;
import com.belratro.mobile.android.ess.datamodel.CompositeDimensionDefinition;
import com.belratro.mobile.android.ess.datamodel.CompositeDimensionValue;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Employee;
import com.belratro.mobile.android.ess.datamodel.EmployeeLeaveType;
import com.belratro.mobile.android.ess.datamodel.EmployeePeriodNote;
import com.belratro.mobile.android.ess.datamodel.EmployeeTimeEntry;
import com.belratro.mobile.android.ess.datamodel.Event;
import com.belratro.mobile.android.ess.datamodel.Job;
import com.belratro.mobile.android.ess.datamodel.Location;
import com.belratro.mobile.android.ess.datamodel.Message;
import com.belratro.mobile.android.ess.datamodel.OrganizationalUnit;
import com.belratro.mobile.android.ess.datamodel.SecurityIdentity;
import com.belratro.mobile.android.ess.datamodel.Shift;
import com.belratro.mobile.android.ess.datamodel.Skill;
import com.belratro.mobile.android.ess.datamodel.VacationPlanning;
import com.belratro.mobile.android.ess.datamodel.ValidationMethod;
import com.belratro.mobile.android.ess.datamodel.punching.AttendanceActualReason;
import com.belratro.mobile.android.ess.datamodel.punching.SelfCodingDimension;
import com.belratro.mobile.android.ess.preferences.AdHocVolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.preferences.AssignmentAssignableUnits;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.preferences.LeavePreferences;
import com.belratro.mobile.android.ess.preferences.OrganizationalUnitPreferences;
import com.belratro.mobile.android.ess.preferences.VolunteeringAssignableUnits;
import com.belratro.mobile.android.ess.requests.responseobjects.BidLineInfoResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.CalendarDataResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.CalendarEventType;
import com.belratro.mobile.android.ess.requests.responseobjects.ConfigurationResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.DomainLocationResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.DomainRegistrationDataResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.DomainStatusResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.EmployeeProfileDataResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.EmployeeVacationPlanErrorDaysDataResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.EmployeeVacationPlanningDataResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.GetMessagesResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.GetUnreadMessagesResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.GetVolunteeringsAndVolunteeringOpportunitiesResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.JobSwapResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.LaborCode;
import com.belratro.mobile.android.ess.requests.responseobjects.LeaveBalanceAmount;
import com.belratro.mobile.android.ess.requests.responseobjects.LeaveCalendarDataResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.LeaveQuotaDayStatistics;
import com.belratro.mobile.android.ess.requests.responseobjects.PackagedJobSwapResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodDayResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodDayTimeEntryResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PayPeriodFrameResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PingForWarningsResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PingResult;
import com.belratro.mobile.android.ess.requests.responseobjects.PreferenceFormDefinition;
import com.belratro.mobile.android.ess.requests.responseobjects.PreferenceFormStub;
import com.belratro.mobile.android.ess.requests.responseobjects.Punch;
import com.belratro.mobile.android.ess.requests.responseobjects.PunchResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.SamlSSOLoginResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.SearchEmployeesByNameResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.TeamActivityCalendarDataResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.TimeCardEntryDayView;
import com.belratro.mobile.android.ess.requests.responseobjects.TimeCardPeriodFrame;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationLeaveType;
import com.belratro.mobile.android.ess.requests.responseobjects.VacationPlanOverviewResponse;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.ESSLog;
import com.belratro.mobile.android.ess.utils.Enums;

import gr.belbefen.android.utils.date.SSDateUtils;
import gr.belbefen.android.utils.date.TimeFrame;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. All the state it touches lives outside it: in
 * ESSPreferences and the other preference classes, in the default SharedPreferences, and in the
 * ESSDatabaseManager singleton. The process methods can be called independently of each other. The
 * one cross-call dependency is that the day splitting in parseCalendarEvent relies on the time
 * zone and day offset that parseLoginData stores at login.
 */
public class JSONResponseHelper {

	/**
	 * Retrieve the error messages and notify.
	 * @param response     the JSON response
	 */ 
	private static void handleResponseError(JSONObject response) {
		// Callers pass the unwrapped "d" object, so "_m" is looked up next to "_r", not on the
		// root response. Only the first entry's "Value" is logged and shown, and any further
		// messages in the array are ignored. An empty array shows nothing at all. A missing "_m",
		// a non-object entry or an entry without "Value" throws JSONException and falls back to
		// the generic error with null text.
		try {
			// getJSONArray throws when "_m" is absent or is not an array, which sends control
			// straight to the catch and its generic notification.
			JSONArray jsonArrayMessages = response.getJSONArray("_m");
			if ((jsonArrayMessages != null) && (jsonArrayMessages.length() > 0)) {
				JSONObject jsonObjectMessage = jsonArrayMessages.getJSONObject(0);
				Log.i("ESS.Android", "Response error: " + jsonObjectMessage.getString("Value"));
				ESSApplication.notifyForError(jsonObjectMessage.getString("Value"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
	}
	
	/**
	 * Process a simple WS response.
	 * @param response     the JSON response
	 * @return true if it is a valid response, false if an error was encountered
	 */ 
	public static boolean processWebServiceResponse(JSONObject response, boolean showLoginDialogFragment) {
		// Unlike the other process methods, this one uses opt accessors and instanceof checks
		// instead of throwing getters. A malformed or null response therefore just yields false,
		// with no notification. Negative result codes other than the expired-token code also
		// return false without calling handleResponseError, so no server message is shown for them
		// from here.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processWebServiceResponse: " + response);
		
		// The instanceof test also rejects a null argument, because instanceof is false for null.
		// Both checks on "d" must pass before the payload is read.
		if ((response instanceof JSONObject) &&
			(response.has("d")) &&
			(response.opt("d") instanceof JSONObject)) {
			
			JSONObject dResponse = response.optJSONObject("d");
			// The result code must be held as an Integer in the parsed object. A code held as a
			// Long or as a quoted string fails this test, and the method then returns false even
			// for a successful call.
			if ((dResponse.has("_r")) && (dResponse.opt("_r") instanceof Integer)) {
				if (dResponse.optInt("_r") >= 0){
					return true;
				} 
				else if (dResponse.optInt("_r") == HTTPRequestsHandler.TOKEN_LOGIN_TOKEN_EXPIRED_CODE) {
					if (showLoginDialogFragment) {
						//Notify the parent activity to show the login fragment dialog
						Intent intent = new Intent("com.belratro.ess.notifyParentActivityToShowLoginDialogFragment");
						// LocalBroadcastManager delivers only inside this app's process, to
						// receivers registered for exactly this action string, so any receiver
						// must use the same text.
						LocalBroadcastManager.getInstance(ESSApplication.getAppContext()).sendBroadcast(intent);
					}
				}
			}
		}
		// Every failure path ends here: a missing or non-object "d", a missing or non-Integer
		// "_r", or any negative code.
		return false;
	}

	/**
	 * Process a DomainLocation WS response.
	 * @param response     the JSON response
	 * @return the domain location response info
	 */ 
	public static DomainLocationResponse processGetDomainLocationResponse(JSONObject response) {
		// Catches Exception rather than only JSONException. A failure thrown while building the
		// DomainLocationResponse from the payload is therefore reported and turned into null the
		// same way as a missing key.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetDomainLocationResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			// getInt throws when "_r" is absent or not numeric. That case lands in the catch below
			// instead of the server-message path.
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONObject data = dResponse.getJSONObject("_p");
				return new DomainLocationResponse(data);
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetDomainLocationResponse");
				handleResponseError(dResponse);
			}		
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Same shape as the domain location handler. The "_p" object is wrapped in a
	 * DomainStatusResponse, and a negative code shows the server message and returns null. Any
	 * exception, including one from the constructor, gives the generic error and null.
	 */
	public static DomainStatusResponse processGetDomainStatusResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetDomainStatusResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONObject data = dResponse.getJSONObject("_p");
				return new DomainStatusResponse(data);
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetDomainStatusResponse");
				handleResponseError(dResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}	
	
    /**
	 * Process a simple WS response and return login token if valid. Null otherwise.
	 * @param response     the JSON response
	 * @return the login token if successful, null otherwise
	 */  
	public static String processLoginResponse(JSONObject response) {
		// The response carries the login token, so its body is not logged
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from logUserIn received");

		// A negative result code returns null without calling handleResponseError, so a rejected
		// login shows no server message from here. Only a JSON failure in the envelope triggers
		// the generic notification. A null can also come from parseLoginData, which shows its own
		// message for a user without an employee record or with no available units.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				// All session state is written inside parseLoginData before the token comes back.
				// A non-null result therefore means the IDs, permissions, organizational units and
				// display preferences are already stored.
				return parseLoginData(rootJsonObject);
			} else {
				return null;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Process a token login WS response.
	 * @param response     the JSON response
	 * @return the login token if successful, null otherwise
	 */
	public static String processTokenLoginResponse(JSONObject response) {
		// The response carries the login token, so its body is not logged
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processTokenLoginResponse received");

		// Same body as processLoginResponse. Both login paths go through parseLoginData, so the
		// stored session looks the same whichever call produced it.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return parseLoginData(rootJsonObject);
			} else {
				return null;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Parses the employee login data, to set some options in preferences
	 * @param response     the JSON response
	 * @return the login token if valid. Null otherwise.
	 */  
	private static String parseLoginData(JSONObject response) {

		try {
			// The two guards below run before any preference is written, so a rejected user leaves
			// the earlier session data untouched. After them, values are written one by one with
			// no rollback. If a later required key is missing, the JSONException ends the method
			// with the earlier writes kept, IsLoggedIn not set and null returned. The catch at the
			// end prints only a stack trace and shows no notification.
			JSONObject pJsonObject = response.getJSONObject("_p");

            // isNull is true both for a missing key and for an explicit JSON null, so either form
            // is treated as a user without an employee record.
            if (pJsonObject.isNull("EmployeeID")) {
                // The message is two localized strings joined around the user name with single
                // spaces. optString yields empty text when UserName is missing, so the name part
                // is then blank.
                String msg = ESSApplication.getAppContext().getString(R.string.login_screen_user_is_not_an_employee_part_1)
                            + " " + pJsonObject.optString("UserName") + " "
                            + ESSApplication.getAppContext().getString(R.string.login_screen_user_is_not_an_employee_part_2);
                ESSApplication.notifyForError(msg);
                return null;
            }
            // Do not allow login if there are no Available Organizational Units
            if ((OrganizationalUnitPreferences.parseOrganizationalUnitsArray(pJsonObject.getString("_AOU"))).size() == 0) {
                ESSApplication.notifyForError(ESSApplication.getAppContext().getString(R.string.login_screen_no_available_organizational_units));
                return null;
            }
			// EmployeeID is known to be non-null here because of the guard above.
			// SecurityIdentityID and AutoLoginToken must also hold UUID text.
			ESSPreferences.setEmployeeID(UUID.fromString(pJsonObject.getString("EmployeeID")));
			ESSPreferences.setSecurityIdentityID(UUID.fromString(pJsonObject.getString("SecurityIdentityID")));
			// The token is stored as a UUID. The method's return value at the end is the same
			// field read back as a raw string.
			ESSPreferences.setLoginToken(UUID.fromString(pJsonObject.getString("AutoLoginToken")));
			ESSPreferences.setEmployeeName(pJsonObject.optString("UserName"));
			
			// The three display-preference blocks share one layout: eight keys read as strings,
			// then a single save call. Key text is matched verbatim against the payload.
			JSONObject assignmentDisplayPreferencesJsonObject = pJsonObject.getJSONObject("AssignmentDispalyPreferences");
			// Seven of the eight keys go through parseAssignableUnitUseTypeArray. The composites
			// key uses parseCompositesArray instead. getString makes every key required, so a
			// missing one aborts the login at that point.
			AssignmentAssignableUnits.setShift(AssignmentAssignableUnits.parseAssignableUnitUseTypeArray(assignmentDisplayPreferencesJsonObject.getString("DisplayShiftITypes")));
			AssignmentAssignableUnits.setCommodity(AssignmentAssignableUnits.parseAssignableUnitUseTypeArray(assignmentDisplayPreferencesJsonObject.getString("DisplayCommodityITypes")));
			AssignmentAssignableUnits.setJob(AssignmentAssignableUnits.parseAssignableUnitUseTypeArray(assignmentDisplayPreferencesJsonObject.getString("DisplayJobITypes")));
			AssignmentAssignableUnits.setLocation(AssignmentAssignableUnits.parseAssignableUnitUseTypeArray(assignmentDisplayPreferencesJsonObject.getString("DisplayLocationITypes")));
			AssignmentAssignableUnits.setAsset(AssignmentAssignableUnits.parseAssignableUnitUseTypeArray(assignmentDisplayPreferencesJsonObject.getString("DisplayAssetITypes")));
			AssignmentAssignableUnits.setSkill(AssignmentAssignableUnits.parseAssignableUnitUseTypeArray(assignmentDisplayPreferencesJsonObject.getString("DisplaySkillITypes")));
			AssignmentAssignableUnits.setEmployee(AssignmentAssignableUnits.parseAssignableUnitUseTypeArray(assignmentDisplayPreferencesJsonObject.getString("DisplayEmployeeITypes")));
			AssignmentAssignableUnits.setComposites(AssignmentAssignableUnits.parseCompositesArray(assignmentDisplayPreferencesJsonObject.getString("DisplayCompositesITypes")));
			// save is called once, with the application context, after all eight setters have run,
			// so the whole assignment block is persisted together.
			AssignmentAssignableUnits.save(ESSApplication.getAppContext());
			
			// The same eight keys as the assignment block, this time read from the volunteering
			// object and stored in VolunteeringAssignableUnits.
			JSONObject volunteeringDisplayPreferencesJsonObject = pJsonObject.getJSONObject("VolunteeringDispalyPreferences");
			VolunteeringAssignableUnits.setShift(VolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(volunteeringDisplayPreferencesJsonObject.getString("DisplayShiftITypes")));
			VolunteeringAssignableUnits.setCommodity(VolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(volunteeringDisplayPreferencesJsonObject.getString("DisplayCommodityITypes")));
			VolunteeringAssignableUnits.setJob(VolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(volunteeringDisplayPreferencesJsonObject.getString("DisplayJobITypes")));
			VolunteeringAssignableUnits.setLocation(VolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(volunteeringDisplayPreferencesJsonObject.getString("DisplayLocationITypes")));
			VolunteeringAssignableUnits.setAsset(VolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(volunteeringDisplayPreferencesJsonObject.getString("DisplayAssetITypes")));
			VolunteeringAssignableUnits.setSkill(VolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(volunteeringDisplayPreferencesJsonObject.getString("DisplaySkillITypes")));
			VolunteeringAssignableUnits.setEmployee(VolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(volunteeringDisplayPreferencesJsonObject.getString("DisplayEmployeeITypes")));
			VolunteeringAssignableUnits.setComposites(VolunteeringAssignableUnits.parseCompositesArray(volunteeringDisplayPreferencesJsonObject.getString("DisplayCompositesITypes")));
			// Saved separately from the assignment block. If the ad hoc block below fails, this
			// one and the assignment block remain saved.
			VolunteeringAssignableUnits.save(ESSApplication.getAppContext());
			
			// Third copy of the same layout, for ad hoc volunteering, stored in
			// AdHocVolunteeringAssignableUnits and saved on its own.
			JSONObject adHocVolunteeringDisplayPreferencesJsonObject = pJsonObject.getJSONObject("AdHocVolunteeringDispalyPreferences");
			AdHocVolunteeringAssignableUnits.setShift(AdHocVolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(adHocVolunteeringDisplayPreferencesJsonObject.getString("DisplayShiftITypes")));
			AdHocVolunteeringAssignableUnits.setCommodity(AdHocVolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(adHocVolunteeringDisplayPreferencesJsonObject.getString("DisplayCommodityITypes")));
			AdHocVolunteeringAssignableUnits.setJob(AdHocVolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(adHocVolunteeringDisplayPreferencesJsonObject.getString("DisplayJobITypes")));
			AdHocVolunteeringAssignableUnits.setLocation(AdHocVolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(adHocVolunteeringDisplayPreferencesJsonObject.getString("DisplayLocationITypes")));
			AdHocVolunteeringAssignableUnits.setAsset(AdHocVolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(adHocVolunteeringDisplayPreferencesJsonObject.getString("DisplayAssetITypes")));
			AdHocVolunteeringAssignableUnits.setSkill(AdHocVolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(adHocVolunteeringDisplayPreferencesJsonObject.getString("DisplaySkillITypes")));
			AdHocVolunteeringAssignableUnits.setEmployee(AdHocVolunteeringAssignableUnits.parseAssignableUnitUseTypeArray(adHocVolunteeringDisplayPreferencesJsonObject.getString("DisplayEmployeeITypes")));
			AdHocVolunteeringAssignableUnits.setComposites(AdHocVolunteeringAssignableUnits.parseCompositesArray(adHocVolunteeringDisplayPreferencesJsonObject.getString("DisplayCompositesITypes")));
			AdHocVolunteeringAssignableUnits.save(ESSApplication.getAppContext());
			
			// Selected units come from "_SOU" and available units from "_AOU".
			OrganizationalUnitPreferences.setSelectedOrganizationalUnits(OrganizationalUnitPreferences.parseOrganizationalUnitsArray(pJsonObject.getString("_SOU")));
			OrganizationalUnitPreferences.setAvailableOrganizationalUnits(OrganizationalUnitPreferences.parseOrganizationalUnitsArray(pJsonObject.getString("_AOU")));
			// One save persists both lists together, after both setters have run.
			OrganizationalUnitPreferences.save(ESSApplication.getAppContext());
			
			// optInt gives 0 when DayOffset is absent, and optString gives empty text for a
			// missing time zone. parseCalendarEvent reads both values through ESSPreferences to
			// find day boundaries, so they must be stored before any calendar response is split.
			ESSPreferences.setScheduleDayOffset(pJsonObject.optInt("DayOffset"));
			ESSPreferences.setOrganizationalUnitTimeZone(pJsonObject.optString("TimeZoneTZDB"));
			
			JSONObject leavePreferencesJsonObject = pJsonObject.getJSONObject("LeavePreferences");
			// getInt and getBoolean make these two leave settings required. The cancellation
			// policy on the next lines uses optInt instead, so a missing key passes 0 to
			// RequestPartCancellationPolicyType.valueOf.
			LeavePreferences.setDefaultLeaveRequestDurationType(Enums.LeaveRequestDurationType.valueOf(leavePreferencesJsonObject.getInt("DefaultLeaveRequestDurationType")));
			LeavePreferences.setEnableLeaveCancellationRequest(leavePreferencesJsonObject.getBoolean("EnableLeaveCancellationRequest"));
            LeavePreferences.setRequestPartCancellationPolicy(Enums.RequestPartCancellationPolicyType.valueOf(leavePreferencesJsonObject.optInt("RequestPartCancellationPolicyType")));

			// The permission block must be present; getJSONObject throws otherwise and the login
			// ends before IsLoggedIn is set.
			JSONObject employeeSSPreferencesJsonObject = pJsonObject.getJSONObject("EmployeeSSPreferences");
            // CanPunch is the only permission read with optBoolean and an explicit default of
            // false. Every other flag in this block uses getBoolean, so one missing flag aborts
            // the rest of the login.
            ESSPreferences.setCanPunch(employeeSSPreferencesJsonObject.optBoolean("CanPunch", false));
			ESSPreferences.setCanRequestLeave(employeeSSPreferencesJsonObject.getBoolean("CanRequestLeave"));
			ESSPreferences.setCanModifyLeave(employeeSSPreferencesJsonObject.getBoolean("CanModifyLeave"));
			ESSPreferences.setCanCancelLeave(employeeSSPreferencesJsonObject.getBoolean("CanCancelLeave"));
			ESSPreferences.setCanSeeBidLines(employeeSSPreferencesJsonObject.getBoolean("CanSeeJobBiddings"));
			ESSPreferences.setCanBidForBidLines(employeeSSPreferencesJsonObject.getBoolean("CanBidForJobBiddings"));
			ESSPreferences.setCanCallOff(employeeSSPreferencesJsonObject.getBoolean("CanCallOff"));
			ESSPreferences.setCanSeeVolunteeringOpportunities(employeeSSPreferencesJsonObject.getBoolean("CanSeeOvertimeOpportunities"));
			ESSPreferences.setCanVolunteerForVolunteeringOpportunities(employeeSSPreferencesJsonObject.getBoolean("CanVolunteerForOvertimeOpportunities"));
			ESSPreferences.setCanSeeTeamSchedule(employeeSSPreferencesJsonObject.getBoolean("CanSeeTeamSchedule"));
			ESSPreferences.setCanSeeAttestation(employeeSSPreferencesJsonObject.getBoolean("CanSeeAttestation"));
            ESSPreferences.setCanSeeOrganizationalUnitSelector(employeeSSPreferencesJsonObject.getBoolean("CanSeeOUPicker"));
            ESSPreferences.setCanSeeVacationPlanning(employeeSSPreferencesJsonObject.getBoolean("CanSeeVacationPlanning"));
            ESSPreferences.setCanSeeMessagesInbox(employeeSSPreferencesJsonObject.getBoolean("CanSeeMessagesInbox"));
            ESSPreferences.setCanSeeJobSwapping(employeeSSPreferencesJsonObject.getBoolean("CanSeeJobSwapping"));
            ESSPreferences.setCanSeeAdHocVolunteering(employeeSSPreferencesJsonObject.getBoolean("CanSeeAdHocVolunteering"));
            ESSPreferences.setCanSeeTeamActivity(employeeSSPreferencesJsonObject.getBoolean("CanSeeTeamActivity"));
            ESSPreferences.setCanSeeEmployeeProfile(employeeSSPreferencesJsonObject.getBoolean("CanSeeEmployeeProfile"));
            ESSPreferences.setCanSeePreferenceForms(employeeSSPreferencesJsonObject.getBoolean("CanSeePreferenceForms"));
            ESSPreferences.setCanSeeTimesheetAnywhere(employeeSSPreferencesJsonObject.getBoolean("CanSeeTimesheetAnywhere"));
            ESSPreferences.setShowQuotaInformationOnLeaveCalendar(employeeSSPreferencesJsonObject.getBoolean("ShowQuotaInformationOnLeaveCalendar"));
            // SwapType is stored as the raw int from the payload, and getInt makes it required.
            ESSPreferences.setSwapType(employeeSSPreferencesJsonObject.getInt("SwapType"));
            ESSPreferences.setAllowPackageSwaps(employeeSSPreferencesJsonObject.getBoolean("AllowPackageSwaps"));
            // The available duration types are handed over as the raw JSONArray rather than parsed
            // here.
            LeavePreferences.setLeaveRequestDurationTypes(employeeSSPreferencesJsonObject.getJSONArray("AvailableLeaveRequestDurationTypes"));

			// The logged-in flag is written last, so it is set only after every earlier read and
			// write in this method has succeeded.
			ESSPreferences.setIsLoggedIn(true);
			
			// getString in the token setter above already required AutoLoginToken, so this
			// optString returns the same text that was stored as a UUID.
			return pJsonObject.optString("AutoLoginToken");
		} catch (JSONException e) {
			// Reached for any missing or mistyped key. Only the stack trace is printed, and the
			// caller receives null.
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Process a MakeSamlSSOLogin WS response.
	 * @param response     the JSON response
	 * @return the SAML SSO Login response
	 */
	public static SamlSSOLoginResponse processMakeSamlSSOLoginResponse(JSONObject response) {
		// Same object-payload pattern: "_p" goes to SamlSSOLoginResponse, and a negative code
		// shows the server message. Any exception, including one thrown by that constructor,
		// yields null.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processMakeSamlSSOLoginResponse: " + response);

		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONObject data = dResponse.getJSONObject("_p");
				return new SamlSSOLoginResponse(data);
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processMakeSamlSSOLoginResponse");
				handleResponseError(dResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return null;
	}
	
	/**
	 * Process a simple WS response and return true if valid. False otherwise.
	 * @param response     the JSON response
	 * @return true if successful, false otherwise
	 */  
	public static boolean processLogoutResponse(JSONObject response) {
		// Only the result code matters here. No payload is read, and no stored preference is
		// touched by this method.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processLogoutResponse: " + response);

		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			// A negative code explicitly returns false after showing the server message. The catch
			// path reaches the same value.
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processLogoutResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return false;
	}
	
	/**
	 * Process the calendar event data.
	 * @param response     the JSON response
	 * @param start        the beginning of the period
	 * @param end          the end of the period
     * @param setPostedToDate    should we use the reported value of posted and save it in local storage
	 * @return a list with employee events
	 */ 
	public static CalendarDataResponse processEmployeeCalendarDataResponse(JSONObject response, DateTime start, DateTime end, boolean setPostedToDate) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processEmployeeCalendarData: " + response);
		
		// The setPostedToDate flag switches between returning data only and also refreshing the
		// local cache. When it is set, the "PostedTo" value is saved, cached events and period
		// notes between start and end are deleted, and each parsed item is added back. When it is
		// clear, nothing is written and the parsed events are only returned. SQLException from the
		// database calls is caught alongside JSONException.
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONObject pResponse = dResponse.getJSONObject("_p");

                // postedToDate stays null when the key is missing or JSON null. In that case
                // nothing is saved and the response carries a null date.
                String postedToDate = null;
                if (!pResponse.isNull("PostedTo")) {
                    postedToDate = pResponse.optString("PostedTo");
                }
                if (setPostedToDate && (postedToDate != null)) {
                    // Saved under "SchedulePostedUpTo" as the raw server string. commit writes
                    // synchronously, so the value is on disk before parsing continues.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext()).edit();
                    editor.putString("SchedulePostedUpTo", postedToDate);
                    editor.commit();
                }
				
				// "Data" is required even when empty. If it is missing, getJSONArray throws before
				// any of the deletions below have run.
				JSONArray dataJsonArray = pResponse.getJSONArray("Data");
				ArrayList<Event> events = new ArrayList<Event>();

				if (setPostedToDate) {
                    // The range is cleared before the loop, so the cached events for start to end
                    // are replaced rather than merged. Cached events outside that range are left
                    // alone.
                    ESSDatabaseManager.getInstance().deleteEventsFromDateToDate(start, end);
                }

				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject eventJsonObject = dataJsonArray.getJSONObject(i);
					// One JSON element can come back as several Event objects, one per schedule
					// day, all sharing the same ID and metadata. The returned list can therefore
					// be longer than the "Data" array.
					ArrayList<Event> splittedEvent = parseCalendarEvent(eventJsonObject, start, end);
                    if (splittedEvent != null) {
                        events.addAll(splittedEvent);
                        if (setPostedToDate) {
                            for (int j = 0; j < splittedEvent.size(); j++) {
                                ESSDatabaseManager.getInstance().addEvent(splittedEvent.get(j));
                            }
                        }
                    } else {
                        // A null means parseCalendarEvent failed on one element and has already
                        // shown the generic error. The whole response is then abandoned, while the
                        // deletions and additions already made for earlier elements stay in the
                        // database.
                        return null;
                    }
				}

				// Parse Employee Period Notes, if exist
				ArrayList<EmployeePeriodNote> employeePeriodNotes = new ArrayList<EmployeePeriodNote>();
				// Period notes are optional. When the key is absent, the returned list is empty
				// and cached notes for the range are neither deleted nor replaced.
				if (pResponse.has("EmployeePeriodNotes")) {

					JSONArray employeePeriodNotesJA = pResponse.getJSONArray("EmployeePeriodNotes");
					// Like the events, notes in the range are cleared first and re-added one by
					// one, but only when the cache is being refreshed.
					if (setPostedToDate) {
						ESSDatabaseManager.getInstance().deleteEmployeePeriodNotesFromDateToDate(start, end);
					}
					for (int i = 0; i < employeePeriodNotesJA.length(); i++) {
						JSONObject epnJO = employeePeriodNotesJA.getJSONObject(i);
						EmployeePeriodNote epn = new EmployeePeriodNote(epnJO);
						employeePeriodNotes.add(epn);

						if (setPostedToDate) {
							ESSDatabaseManager.getInstance().addEmployeePeriodNote(epn);
						}
					}
				}

                // The date is parsed only at the end, from the same string saved to preferences
                // above.
                DateTime postedToDateDT = (postedToDate != null) ? SSDateUtils.ssStringtoDateTime(postedToDate) : null;
				return new CalendarDataResponse(events, postedToDateDT, employeePeriodNotes);
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processEmployeeCalendarData");
				handleResponseError(dResponse);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Process the team activity calendar data.
	 * @param response     the JSON response
	 * @return a team activity data response
	 */ 
	public static TeamActivityCalendarDataResponse processTeamActivityCalendarDataResponse(JSONObject response) {
		// The whole "_p" array is handed to TeamActivityCalendarDataResponse without being parsed
		// here. Catching Exception means failures inside that constructor are reported like JSON
		// errors.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processTeamActivityCalendarDataResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				
				// For this call the payload is an array, not an object, so getJSONArray throws for
				// any other shape.
				JSONArray array = dResponse.getJSONArray("_p");
				
				return new TeamActivityCalendarDataResponse(array);
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processEmployeeCalendarData");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Builds one CalendarEventType per "_p" element, in response order. Unlike the team activity
	 * handler above, only JSONException is caught here.
	 */
	public static List<CalendarEventType> processGetAvailableTeamActivityEventsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetAvailableTeamActivityEventsResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONArray jsonArray = dResponse.getJSONArray("_p");
				List<CalendarEventType> calendarEventTypes = new ArrayList<CalendarEventType>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					CalendarEventType cett = new CalendarEventType(jsonObject);
					calendarEventTypes.add(cett);
				}
				return calendarEventTypes;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processEmployeeCalendarData");
				handleResponseError(dResponse);
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Process the volunteering calendar event data.
	 * @param response     the JSON response
     * @param start        the beginning of the period
     * @param end          the end of the period
	 * @return a list with volunteering events
	 */ 
	public static CalendarDataResponse processEmployeeVolunteeringCalendarDataResponse(JSONObject response, DateTime start, DateTime end) {
		// Delegates to processEmployeeCalendarDataResponse with setPostedToDate false. The same
		// day splitting happens, but no PostedTo value is saved and the local event and note cache
		// is not touched.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processEmployeeVolunteeringCalendarDataResponse: " + response);
		
		try {
            // The delegate already catches JSON and database errors itself, so this outer catch
            // only sees unchecked exceptions that escape it.
            return JSONResponseHelper.processEmployeeCalendarDataResponse(response, start, end, false);
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}


	/**
	 * Process the leave calendar data.
	 * @param response     the JSON response
	 * @return the leave calendar data response
	 */ 
	public static LeaveCalendarDataResponse processLeaveCalendarDataResponse(JSONObject response) {
		// The "_p" object is passed whole to LeaveCalendarDataResponse. A negative code shows the
		// server message, and any exception, including one from that constructor, results in null.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processLeaveCalendarDataResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				
				return new LeaveCalendarDataResponse(dResponse.getJSONObject("_p"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processLeaveCalendarDataResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Process the assignments list.
	 * @param response     the JSON response
	 * @param storeLocally true for storing assignments in local database, false otherwise
	 * @return an array list of assignment events
	 */ 
	public static ArrayList<Event> processGetAssignmentsResponse(JSONObject response, boolean storeLocally) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetAssignmentsResponse: " + response);

		// With storeLocally, each assignment replaces any cached event with the same ID. Unlike
		// the calendar handler there is no range delete, so cached assignments absent from this
		// response stay in the database. An element that parseAssignment rejects is skipped rather
		// than fatal, because the parser has already reported it.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONArray dataJsonArray = rootJsonObject.getJSONArray("_p");
				ArrayList<Event> assignments = new ArrayList<Event>();

				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject eventJsonObject = dataJsonArray.getJSONObject(i);
					// parseAssignment returns null only when the ID does not parse. Such elements
					// are left out of both the returned list and the cache.
					Event event = parseAssignment(eventJsonObject);
                    if (event != null) {
                        assignments.add(event);
                        if (storeLocally) {
                            // Deleting by ID before adding makes a repeated fetch replace the
                            // stored row with the fresh copy instead of keeping both.
                            ESSDatabaseManager.getInstance().deleteEventWithID(event.getEventID());
                            ESSDatabaseManager.getInstance().addEvent(event);
                        }
                    }
				}
				
				return assignments;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetAssignmentResponse");
				handleResponseError(rootJsonObject);
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Process the employee leave requests list.
	 * @param response     the JSON response
	 * @param storeLocally true for storing leaves in local database, false otherwise
	 * @return an array list of leave events
	 */ 
	public static ArrayList<Event> processGetEmployeeLeaveRequestsResponse(JSONObject response, boolean storeLocally) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetEmployeeLeaveRequestsResponse: " + response);
		
		// Mirrors the assignments handler, using parseLeave. Elements that fail to parse are
		// skipped. With storeLocally, each leave replaces its cached copy by ID, while leaves
		// missing from the response stay cached.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONArray dataJsonArray = rootJsonObject.getJSONArray("_p");
				ArrayList<Event> leaveEvents = new ArrayList<Event>();

				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject eventJsonObject = dataJsonArray.getJSONObject(i);
					Event event = parseLeave(eventJsonObject);
                    if (event != null) {
                        leaveEvents.add(event);
                        if (storeLocally) {
                            // Same delete-then-add order as for assignments, so a leave fetched
                            // again overwrites its earlier cached state.
                            ESSDatabaseManager.getInstance().deleteEventWithID(event.getEventID());
                            ESSDatabaseManager.getInstance().addEvent(event);
                        }
                    }
				}

				return leaveEvents;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetEmployeeLeaveRequestsResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Process the call off employee response.
	 * @param response     the JSON response
	 * @param storeLocally true for storing the leave in local database, false otherwise
	 * @return the leave event, or null on failure
	 */ 
	public static Event processCallOffEmployeeResponse(JSONObject response, boolean storeLocally) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processCallOffEmployeeResponse: " + response);
		
		// The "_p" payload here is a single leave object rather than an array. If parseLeave
		// rejects it, the method falls through to the final null without calling
		// handleResponseError, since the parser has already shown the generic error.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				Event leaveEvent = parseLeave(rootJsonObject.getJSONObject("_p"));
                // With storeLocally, the leave is added without a delete by ID first, unlike in
                // the list handlers above.
                if (leaveEvent != null) {
                    if (storeLocally) {
                        ESSDatabaseManager.getInstance().addEvent(leaveEvent);
                    }
                    return leaveEvent;
                }
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processCallOffEmployeeResponse");
				handleResponseError(rootJsonObject);
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Process the cancel employee leave response.
	 * @param response     the JSON response
	 * @param eventId      the id of the deleted event, to be removed locally as well
	 * @param storeLocally true for storing leaves in local database, false otherwise
	 * @return the list of the remaining events
	 */ 
	public static List<Event> processCancelEmployeeLeaveResponse(JSONObject response, UUID eventId, boolean storeLocally) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processCancelEmployeeLeaveResponse: " + response);
		
		// The cancelled event is removed locally first. Then every leave in the returned "_p"
		// array has its cached copy deleted and is re-added only if it still counts as active. All
		// parsed leaves are returned either way, so the list can contain leaves that were not
		// stored again. Exception is caught broadly, which also covers a missing "IStatus" in a
		// leave's metadata.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
                // The caller's event ID is removed only after the server reports success, so a
                // failed cancellation leaves the cache unchanged.
                if (storeLocally) {
                    ESSDatabaseManager.getInstance().deleteEventWithID(eventId);
                }
				JSONArray dataJsonArray = rootJsonObject.getJSONArray("_p");
				List<Event> leaves = new ArrayList<Event>();
				
				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject eventJsonObject = dataJsonArray.getJSONObject(i);
					Event event = parseLeave(eventJsonObject);
                    if (event != null) {
                        if (storeLocally) {
                            ESSDatabaseManager.getInstance().deleteEventWithID(event.getEventID());
                        }
                        if (event.getLeaveCancellationApprovalTime() == null &&
                                Integer.valueOf(event.getEventMetadata().getInt("IStatus")) != 4) {
                            if (storeLocally) {
                                ESSDatabaseManager.getInstance().addEvent(event);
                            }
                        }
                        // Added regardless of the storage test above, so the returned list
                        // reflects the server's answer rather than the cache.
                        leaves.add(event);
                    }
				}
				
				return leaves;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processCancelEmployeeLeaveResponse");
				handleResponseError(rootJsonObject);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Process the volunteering for a volunteering opportunity response.
	 * @param response     the JSON response
	 * @param storeLocally true for storing the volunteering in local database, false otherwise
	 * @return the volunteering event, or null on failure
	 */ 
	public static Event processVolunteerForVolunteeringOpportunityResponse(JSONObject response, boolean storeLocally) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processVolunteerForVolunteeringOpportunityResponse: " + response);
		
		// The "_p" object is one volunteering, parsed by parseVolunteering. A parse failure ends
		// at the final null with only the parser's generic error.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				Event volunteering = parseVolunteering(rootJsonObject.getJSONObject("_p"));
                if (volunteering != null) {
                    if (storeLocally) {
                        // Added without a prior delete by ID, as in the call-off handler.
                        ESSDatabaseManager.getInstance().addEvent(volunteering);
                    }
                    return volunteering;
                }
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processVolunteerForVolunteeringOpportunityResponse");
				handleResponseError(rootJsonObject);
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Process the cancel employee volunteering response.
	 * @param response     the JSON response
	 * @param eventId      the id of the deleted event, to be removed locally as well
	 * @param storeLocally true for updating the local database, false otherwise
	 * @return true if the volunteering is cancelled successfully, false otherwise
	 */ 
	public static boolean processCancelEmployeeVolunteeringResponse(JSONObject response, UUID eventId, boolean storeLocally) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processCancelEmployeeVolunteeringResponse: " + response);
		
		// The response payload is not read. Success alone triggers deleting the caller's event ID
		// from the cache, and with storeLocally false nothing local changes.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
                // Removal happens only after the server confirms, so a failed cancellation leaves
                // the cached volunteering in place.
                if (storeLocally) {
                    ESSDatabaseManager.getInstance().deleteEventWithID(eventId);
                }
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processCancelEmployeeVolunteeringResponse");
				handleResponseError(rootJsonObject);
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return false;
	}
	
	/**
	 * Process the cancel employee volunteering for AdHoc response.
	 * @param response     the JSON response
	 * @return true if the volunteering is cancelled successfully, false otherwise
	 */ 
	public static boolean processCancelEmployeeAdHocVolunteeringResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processCancelEmployeeAdHocVolunteeringResponse: " + response);
		
		// No local storage is involved for ad hoc volunteering. The method reports only whether
		// the server accepted the cancellation.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processCancelEmployeeAdHocVolunteeringResponse");
				handleResponseError(rootJsonObject);
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return false;
	}
	
	/**
	 * Process the register device for notification response.
	 * @param response     the JSON response
	 * @return true if device is successfully registered, false otherwise
	 */ 
	public static boolean processRegisterDeviceForNotificationsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processRegisterDeviceForNotificationsResponse: " + response);
		
		// Status-only check: no payload is read, a negative code shows the server message and
		// returns false, and only JSONException is caught.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processRegisterDeviceForNotificationsResponse");
				handleResponseError(rootJsonObject);
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return false;
	}
	
	/**
	 * Process the unregister device from notification response.
	 * @param response     the JSON response
	 * @return true if device is successfully unregistered, false otherwise
	 */ 
	public static boolean processUnRegisterDeviceFromNotificationsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processUnRegisterDeviceFromNotificationsResponse: " + response);
		
		// Same status-only pattern as device registration, returning true only for a non-negative
		// code.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processUnRegisterDeviceFromNotificationsResponse");
				handleResponseError(rootJsonObject);
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return false;
	}
	
	/**
	 * Parses the employee leave type JSON object to a list of EmployeeLeaveType objects.
	 * @param response     the JSON response
	 * @return a list of EmployeeLeaveType objects
	 */
	public static ArrayList<EmployeeLeaveType> processEmployeeLeaveTypesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processEmployeeLeaveTypesResponse: " + response);

		// A successful code always returns a list. When "_p" is not an array the list is simply
		// empty, so null means a negative code or a JSON failure. get throws when "_p" is missing
		// entirely.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				ArrayList<EmployeeLeaveType> employeeLeaveTypes = new ArrayList<EmployeeLeaveType>();
				// The instanceof test lets a success payload of another type, or a JSON null,
				// count as no leave types instead of a parse error.
				if (rootJsonObject.get("_p") instanceof JSONArray) {
					JSONArray employeeLeaveTypesArray = (JSONArray) rootJsonObject.get("_p"); 
					if (employeeLeaveTypesArray.length() > 0) {
						for (int i = 0; i < employeeLeaveTypesArray.length(); i++) {
							JSONObject element = employeeLeaveTypesArray.getJSONObject(i);
							EmployeeLeaveType employeeLeaveType = parseEmployeeLeaveType(element);
							employeeLeaveTypes.add(employeeLeaveType);
						}
					}
				}
				
				return employeeLeaveTypes;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Error Response from processEmployeeLeaveTypesResponse");
				handleResponseError(rootJsonObject);
				return null;
			}		
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Parses the response of a validate and send leave request.
	 * @param response     the JSON response
	 * @return the validation result of the leave request
	 */
	public static ValidateAndRequestLeaveResponse processValidateAndSendEmployeeLeaveRequestResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processValidateAndSendEmployeeLeaveRequestResponse: " + response);

		// The meaning of the success payload depends on its type. An object carries validation
		// results in a "Data" array and is returned without storing anything. An array carries the
		// created leaves, which are added to the local database and reported with -1 and no
		// validation list. Any other type gives the failed result. The third constructor argument
		// is true only in the two payload branches.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				ArrayList<ValidationMethod> validationMethods = new ArrayList<ValidationMethod>();
				// get throws when "_p" is missing. That JSONException lands in the catch and
				// produces the failed result.
				if (rootJsonObject.get("_p") instanceof JSONObject) {
					JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
					JSONArray dataJsonArray = jsonObject.getJSONArray("Data");
					for (int i = 0; i < dataJsonArray.length(); i++) {
						JSONObject validationMethodJsonObject = dataJsonArray.getJSONObject(i);
						ValidationMethod validationMethod = new ValidationMethod();

                        if (validationMethodJsonObject.has("ValidationMethodID")) {
                            validationMethod.setValidationMethodID(UUID.fromString(validationMethodJsonObject.optString("ValidationMethodID")));
                        } else {
                            validationMethod.setValidationMethodID(new UUID(0, 0));
                        }

						validationMethod.setValidationMethodName(validationMethodJsonObject.optString("ValidationMethodName"));
						validationMethod.setErrorLevel(validationMethodJsonObject.optInt("ErrorLevel"));

						// "Message" must be an array. Each entry is read with getString in the
						// server's order, and an empty array leaves the message list empty.
						JSONArray messageJsonArray = validationMethodJsonObject.getJSONArray("Message");
						int messages = messageJsonArray.length();
						List<String> stringMessages = new ArrayList<String>();

						if (messages > 0) {
							for (int j = 0; j < messages; j++) {
								stringMessages.add(messageJsonArray.getString(j));
							}
						}
						validationMethod.setMessages(stringMessages);
						validationMethods.add(validationMethod);
					}

					// The overall ErrorLevel comes from the payload object, separate from each
					// method's own level. optInt gives 0 when it is absent.
					return new ValidateAndRequestLeaveResponse(validationMethods, jsonObject.optInt("ErrorLevel"), true);
				} else if (rootJsonObject.get("_p") instanceof JSONArray) {
					JSONArray leaves = rootJsonObject.getJSONArray("_p");
					for (int i = 0; i < leaves.length(); i++) {
						JSONObject eventJsonObject = leaves.getJSONObject(i);
						Event event = parseLeave(eventJsonObject);
						// Each created leave is added without a delete by ID first.
						ESSDatabaseManager.getInstance().addEvent(event);
					}
					return new ValidateAndRequestLeaveResponse(null, -1, true);
				}

				// Reached when the success payload is neither an object nor an array, for example
				// a JSON null.
				return new ValidateAndRequestLeaveResponse(null, -1, false);
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Error Response from processValidateAndSendEmployeeLeaveRequestResponse");
				handleResponseError(rootJsonObject);
				return new ValidateAndRequestLeaveResponse(null, -1, false);
			}		
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ValidateAndRequestLeaveResponse(null, -1, false);
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ValidateAndRequestLeaveResponse(null, -1, false);
		}
	}
	
	/**
	 * Parses the response of a store leave request.
	 * @param response     the JSON response
	 * @return the validation result of the leave request
	 */
	public static ValidateAndRequestLeaveResponse processStoreEmployeeLeaveRequestResponse(JSONObject response) {
		
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processStoreEmployeeLeaveRequestResponse: " + response);

		// Follows processValidateAndSendEmployeeLeaveRequestResponse with two differences. The
		// object branch also requires a "Data" key. A malformed ValidationMethodID is absorbed for
		// that element instead of failing the whole response.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");

			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				ArrayList<ValidationMethod> validationMethods = new ArrayList<ValidationMethod>();
				// For example, "_p" = {"ErrorLevel":0} fails this test for lack of "Data". It then
				// fails the array test below because it is an object, so the method returns the
				// failed result with -1.
				if ((rootJsonObject.get("_p") instanceof JSONObject) && rootJsonObject.getJSONObject("_p").has("Data")) {
					JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
					JSONArray dataJsonArray = jsonObject.getJSONArray("Data");
					for (int i = 0; i < dataJsonArray.length(); i++) {
						JSONObject validationMethodJsonObject = dataJsonArray.getJSONObject(i);
						ValidationMethod validationMethod = new ValidationMethod();

                        // The inner catch confines an unparseable ID to its own validation method.
                        // The others in the list are still built normally.
                        try {
                            if (validationMethodJsonObject.has("ValidationMethodID")) {
                                validationMethod.setValidationMethodID(UUID.fromString(validationMethodJsonObject.optString("ValidationMethodID")));
                            } else {
                                validationMethod.setValidationMethodID(new UUID(0, 0));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            validationMethod.setValidationMethodID(new UUID(0, 0));
                        }

						validationMethod.setValidationMethodName(validationMethodJsonObject.optString("ValidationMethodName"));
						validationMethod.setErrorLevel(validationMethodJsonObject.optInt("ErrorLevel"));

						JSONArray messageJsonArray = validationMethodJsonObject.getJSONArray("Message");
						int messages = messageJsonArray.length();
						List<String> stringMessages = new ArrayList<String>();

						if (messages > 0) {
							for (int j = 0; j < messages; j++) {
								stringMessages.add(messageJsonArray.getString(j));
							}
						}
						validationMethod.setMessages(stringMessages);
						validationMethods.add(validationMethod);
					}

					return new ValidateAndRequestLeaveResponse(validationMethods, jsonObject.optInt("ErrorLevel"), true);
				} else if (rootJsonObject.get("_p") instanceof JSONArray) {
					JSONArray leaves = rootJsonObject.getJSONArray("_p");
					for (int i = 0; i < leaves.length(); i++) {
						JSONObject eventJsonObject = leaves.getJSONObject(i);
						Event event = parseLeave(eventJsonObject);
						ESSDatabaseManager.getInstance().addEvent(event);
					}
					return new ValidateAndRequestLeaveResponse(null, -1, true);
				}

				// Also reached by an object payload without "Data", as traced above.
				return new ValidateAndRequestLeaveResponse(null, -1, false);
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Error Response from processStoreEmployeeLeaveRequestResponse");
				handleResponseError(rootJsonObject);
				return new ValidateAndRequestLeaveResponse(null, -1, false);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ValidateAndRequestLeaveResponse(null, -1, false);
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ValidateAndRequestLeaveResponse(null, -1, false);
		}	
	}

	/**
	 * Parses the response of a validate and modify leave request leave type.
	 * @param response     the JSON response
	 * @param oldEventId   the id of the deleted event
	 * @return the validation result of the leave request
	 */
	public static ValidateAndRequestLeaveResponse processValidateAndModifyEmployeeLeaveRequestLeaveType(JSONObject response, UUID oldEventId) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processValidateAndModifyEmployeeLeaveRequestLeaveType: " + response);

		// Here "_p" must be an object; an array payload throws JSONException and ends in the
		// failed result. Whether that object contains "ErrorLevel" decides whether it holds
		// validation results or the modified leave.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				// The old copy is removed only below, where the payload is the modified leave; a
				// payload that carries only validation results leaves it in place.
				ArrayList<ValidationMethod> validationMethods = new ArrayList<ValidationMethod>();
				// getJSONObject throws for a missing or non-object payload, so neither branch
				// below runs and the old cached leave stays untouched.
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
                if (jsonObject.has("ErrorLevel")) {
                    JSONArray dataJsonArray = jsonObject.getJSONArray("Data");

                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONObject validationMethodJsonObject = dataJsonArray.getJSONObject(i);
                        ValidationMethod validationMethod = new ValidationMethod();
                        // There is no has() check here. Any ID that does not parse, including an
                        // absent one, goes through the catch and gets the fallback ID.
                        try {
                            validationMethod.setValidationMethodID(UUID.fromString(validationMethodJsonObject.optString("ValidationMethodID")));
                        } catch (Exception e) {
                            e.printStackTrace();
                            validationMethod.setValidationMethodID(new UUID(0, 0));
                        }
                        validationMethod.setValidationMethodName(validationMethodJsonObject.optString("ValidationMethodName"));
                        validationMethod.setErrorLevel(validationMethodJsonObject.optInt("ErrorLevel"));

                        JSONArray messageJsonArray = validationMethodJsonObject.getJSONArray("Message");
                        int messages = messageJsonArray.length();
                        List<String> stringMessages = new ArrayList<String>();

                        if (messages > 0) {
                            for (int j = 0; j < messages; j++) {
                                stringMessages.add(messageJsonArray.getString(j));
                            }
                        }
                        validationMethod.setMessages(stringMessages);
                        validationMethods.add(validationMethod);
                    }
                    // Returned with nothing stored, so the old leave remains cached while the
                    // validation issues are reported.
                    return new ValidateAndRequestLeaveResponse(validationMethods, jsonObject.optInt("ErrorLevel"), true);
                } else {
                    Event event = parseLeave(jsonObject);
                    // Remove the previous version of the leave locally
                    ESSDatabaseManager.getInstance().deleteEventWithID(oldEventId);
                    // Deleting the old ID before adding means that if the modified leave keeps the
                    // same ID, the fresh copy is the one that remains.
                    ESSDatabaseManager.getInstance().addEvent(event);
                    return new ValidateAndRequestLeaveResponse(null, -1, true);
                }
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Error Response from processValidateAndModifyEmployeeLeaveRequestLeaveType");
				handleResponseError(rootJsonObject);
				return new ValidateAndRequestLeaveResponse(null, -1, false);
			}			
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ValidateAndRequestLeaveResponse(null, -1, false);
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ValidateAndRequestLeaveResponse(null, -1, false);
		}
	}

	/**
	 * Builds one page of messages plus its counters. Each parsed message replaces any cached
	 * message with the same ID, and messages that fail to parse are skipped after the parser's own
	 * error. OverallSize, UnreadSize, ResultSize and Offset are all required. Because they are
	 * read after the database writes, a missing counter leaves the messages stored but returns
	 * null. The unread count is also copied into shared preferences.
	 */
	public static GetMessagesResponse processGetMessagesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetMessagesResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				JSONArray dataJsonArray = jsonObject.getJSONArray("Data");
				ArrayList<Message> messages = new ArrayList<Message>();

				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject messageJsonObject = dataJsonArray.getJSONObject(i);
					Message message = parseMessage(messageJsonObject);
                    if (message != null) {
                        // Delete before add, so a message fetched again replaces its cached copy
                        // instead of adding a second row.
                        ESSDatabaseManager.getInstance().deleteMessageWithID(message.getUniqueID());
                        messages.add(message);
                        ESSDatabaseManager.getInstance().addMessage(message);
                    }
				}

				GetMessagesResponse getMeassagesResponse = new GetMessagesResponse(messages, jsonObject.getInt("OverallSize"), jsonObject.getInt("UnreadSize"),
						jsonObject.getInt("ResultSize"), jsonObject.getInt("Offset"));

				// Set SharedPreferences for unread messages count
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ESSApplication.getAppContext());
				SharedPreferences.Editor editor = prefs.edit();
				// Stored under "UnreadMessagesCount". commit writes synchronously, so the count is
				// on disk before the response is returned.
				editor.putInt("UnreadMessagesCount", getMeassagesResponse.getUnreadSize());
				editor.commit();

				return getMeassagesResponse;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetMessagesResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Same per-message caching as processGetMessagesResponse, but only OverallSize is read and the
	 * unread-count preference is not updated here.
	 */
	public static GetUnreadMessagesResponse processGetUnreadMessagesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetUnreadMessagesResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				JSONArray dataJsonArray = jsonObject.getJSONArray("Data");
				ArrayList<Message> messages = new ArrayList<Message>();

				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject messageJsonObject = dataJsonArray.getJSONObject(i);
					Message message = parseMessage(messageJsonObject);
                    if (message != null) {
                        ESSDatabaseManager.getInstance().deleteMessageWithID(message.getUniqueID());
                        messages.add(message);
                        ESSDatabaseManager.getInstance().addMessage(message);
                    }
				}

				// Only OverallSize is passed on. Any other paging counters in the payload are not
				// read by this call.
				return new GetUnreadMessagesResponse(messages, jsonObject.getInt("OverallSize"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetMessagesResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * The "_p" payload is a single message object. If parseMessage rejects it, the method falls
	 * through to null without a server message, since the parser has already shown the generic
	 * error.
	 */
	public static Message processGetMessageResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetMessageResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");

				Message message = parseMessage(jsonObject);

                // A parsed message replaces its cached copy by ID before being returned.
                if (message != null) {
                    ESSDatabaseManager.getInstance().deleteMessageWithID(message.getUniqueID());
                    ESSDatabaseManager.getInstance().addMessage(message);
                    return message;
                }
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetMessageResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (SQLException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Status-only check. No payload is read, and the cached message is not changed by this method.
	 */
	public static boolean processMarkMessageAsReadResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processMarkMessageAsReadResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return true;		
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processMarkMessageAsReadResponse");
				handleResponseError(rootJsonObject);
				return false;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return false;
	}

	/**
	 * Unlike the other handlers, this one has no try block and uses opt accessors throughout, and
	 * "_p" is cast directly to JSONArray. Excuses whose ID fails to parse are left out. The list
	 * keeps the server's order rather than being sorted by the "Order" field.
	 */
	public static ArrayList<CallOffExcuse> processCallOffExcusesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processCallOffExcusesResponse: " + response);

		JSONObject rootJsonObject = response.optJSONObject("d");
		// optInt gives 0 when "_r" is missing, so that case takes the success branch.
		int resultCode = rootJsonObject.optInt("_r");
		if (resultCode >= 0) {
			JSONArray dataJsonArray = (JSONArray) rootJsonObject.opt("_p");
			ArrayList<CallOffExcuse> excuses = new ArrayList<CallOffExcuse>();

			if (dataJsonArray.length() >= 1) {
				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject excuseJO = dataJsonArray.optJSONObject(i);
					// parseCallOffExcuse returns null for a malformed ID after reporting it. Such
					// entries are skipped, so one bad excuse does not discard the rest.
					CallOffExcuse excuse = parseCallOffExcuse(excuseJO);
					if (excuse != null) {
						excuses.add(excuse);
					}
				}
			}

			return excuses;
		} else {
			if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processCallOffExcusesResponse");
			handleResponseError(rootJsonObject);
			return null;
		}
	}

	/**
	 * Status-only check for a message reply. A negative code shows the server message and returns
	 * false.
	 */
	public static boolean processRespondToMessageResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processRespondToMessageResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return true;		
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processRespondToMessageResponse");
				handleResponseError(rootJsonObject);
				return false;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return false;
	}

	/**
	 * Process the employee event history list.
	 * @param response     the JSON response
	 * @return an array list of employee event history events
	 */ 
	public static ArrayList<Event> processGetEmployeeEventHistoryResponse(JSONObject response) {
		// Entries are read from the "Data" array inside the "_p" object, and each kept entry's own
		// "Data" object is the leave itself. Nothing is written to the local database.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetEmployeeEventHistoryResponse: " + response);
		
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject pJO = rootJsonObject.getJSONObject("_p");
				JSONArray dataJsonArray = pJO.getJSONArray("Data");
				ArrayList<Event> eventHistoryEvents = new ArrayList<Event>();

				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject eventJsonObject = dataJsonArray.getJSONObject(i);

                    // optInt yields 0 when "Type" is missing, so untyped entries are skipped along
                    // with every type other than 1.
                    if (eventJsonObject.optInt("Type") == 1) {
                    	// Only entries of type 1 are parsed as leaves and added to the result.
                        Event leave = parseLeave(eventJsonObject.getJSONObject("Data"));
                        eventHistoryEvents.add(leave);
                    }
				}

				return eventHistoryEvents;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetEmployeeEventHistoryResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}		
		
		return null;
	}
	
	/**
	 * Each "_p" element is a group with optional validity bounds and a "Data" array of bid lines.
	 * Besides JSONException, IllegalArgumentException from UUID.fromString and
	 * NullPointerException are caught. One malformed BidLineActivationID or BidLineID therefore
	 * turns the whole response into null with the generic error.
	 */
	public static ArrayList<BidLineGroup> processGetEmployeePostedBidLinesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetEmployeePostedBidLinesResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONArray dataJsonArray = rootJsonObject.getJSONArray("_p");
				ArrayList<BidLineGroup> bidLineGroups = new ArrayList<BidLineGroup>();

				for (int i = 0; i < dataJsonArray.length(); i++) {
					JSONObject groupJsonObject = dataJsonArray.getJSONObject(i);
					BidLineGroup bidLineGroup = new BidLineGroup();
					
					DateTime from = null;
					DateTime to = null;
					
					// isNull covers both a missing key and a JSON null, and in either case that
					// bound stays null on the group.
					if (!groupJsonObject.isNull("ValidFrom")) {
						from = SSDateUtils.ssStringtoDateTime(groupJsonObject.optString("ValidFrom"));
					}
					if (!groupJsonObject.isNull("ValidTo")) {
						to = SSDateUtils.ssStringtoDateTime(groupJsonObject.optString("ValidTo"));
					}
					
					bidLineGroup.setValidFrom(from);
					bidLineGroup.setValidTo(to);
					
					JSONArray bidLinesJsonArray = groupJsonObject.getJSONArray("Data");
					ArrayList<BidLine> bidLines = new ArrayList<BidLine>();

					for (int j = 0; j < bidLinesJsonArray.length(); j++) {
						JSONObject bidLineJsonObject = bidLinesJsonArray.getJSONObject(j);
						BidLine bidLine = new BidLine();
						
						// Both IDs must be UUID text. A value that does not parse throws
						// IllegalArgumentException, which fails the whole response rather than
						// just this line.
						bidLine.setActivationID(UUID.fromString(bidLineJsonObject.optString("BidLineActivationID")));
						bidLine.setName(bidLineJsonObject.optString("BidLineName"));
						bidLine.setOrder(bidLineJsonObject.optInt("Order"));
						bidLine.setSelected(bidLineJsonObject.optBoolean("Selected"));
						bidLine.setBidLineID(UUID.fromString(bidLineJsonObject.optString("BidLineID")));

						bidLines.add(bidLine);
					}
					
					bidLineGroup.setBidLines(bidLines);
					
					bidLineGroups.add(bidLineGroup);
				}

				return bidLineGroups;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetEmployeePostedBidLinesResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Process the employee punch response.
	 * @param response     the JSON response
	 * @return the punch response
	 */ 
	public static PunchResponse processPunchUserResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processPunchUserResponse: " + response);
		
		// Three negative codes are mapped to PunchResponse statuses with no payload and no user
		// notification, leaving the reaction to the caller. Any other negative code shows the
		// server message and returns null. Callers therefore have to handle both a null result and
		// a non-success status.
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONObject data = dResponse.getJSONObject("_p");
				// Success always carries a Punch built from the "_p" object. Catching Exception
				// covers failures in that constructor too.
				return new PunchResponse(new Punch(data), PunchResponse.PunchResponseStatus.Success);
				
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processPunchUserResponse");
				
				// Re-reads the same "_r" value already held in status.
				if (dResponse.getInt("_r") == HTTPRequestsHandler.GET_REASONS_REASON_EXPIRED_CODE) {
					return new PunchResponse(null, PunchResponse.PunchResponseStatus.ReasonNotValid);
				} else if (dResponse.getInt("_r") == HTTPRequestsHandler.DEVICE_NOT_FOUND_CODE) {
					return new PunchResponse(null, PunchResponse.PunchResponseStatus.DeviceNotExist);
				} else if (dResponse.getInt("_r") == HTTPRequestsHandler.PUNCH_INVALID_CREDENTIALS_CODE) {
					return new PunchResponse(null, PunchResponse.PunchResponseStatus.CredentialsNotValid);
				} else {
					// Only codes outside the three mapped ones reach the server-message path.
					handleResponseError(dResponse);
					return null;
				}
			}		
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Process the employee bid line activations.
	 * @param response     the JSON response
	 * @return true or false based on the success of the response
	 */ 
	public static boolean processUpdateEmployeeBidLineActivations(JSONObject response) {
		// Status-only check after bid line activations are updated. Returns true only for a
		// non-negative code.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processUpdateEmployeeBidLineActivations: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processUpdateEmployeeBidLineActivations");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return false;
	}

	/**
	 * Process the GetBidLineInfoForBidLineActivation JSON response.
	 * @param response     the JSON response
	 * @return the BidLineInfoResponse 
	 */ 
	public static BidLineInfoResponse processGetBidLineInfoForBidLineActivationResponse(JSONObject response) {
		// The "_p" object is passed to BidLineInfoResponse. Only JSONException is caught here.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetBidLineInfoResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return new BidLineInfoResponse(rootJsonObject.getJSONObject("_p"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetBidLineInfoResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Process the SearchEmployeesByName response.
	 * @param response     the JSON response
	 * @return the SearchEmployeesByNameResponse
	 */ 
	public static SearchEmployeesByNameResponse processSearchEmployeesByName(JSONObject response) {
		// Reads the employees from "Data", plus the paging values OverallSize, Offset and
		// ResultSize, all of which are required. A malformed employee ID throws
		// IllegalArgumentException, which is caught and fails the whole search with null.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processSearchEmployeesByName: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				ArrayList<Employee> employees = new ArrayList<Employee>();
				
				JSONArray data = jsonObject.getJSONArray("Data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject employeeJsonObject = data.getJSONObject(i);
					Employee employee = new Employee();
					// Only ID and Name are copied from each result.
					employee.setEmployeeID(UUID.fromString(employeeJsonObject.optString("ID")));
					employee.setEmployeeName(employeeJsonObject.optString("Name"));
					employees.add(employee);
				}
				
				// Paging values are read after the employee loop, so a missing counter discards
				// the employees already built.
				int overallSize = jsonObject.getInt("OverallSize");
				int offset = jsonObject.getInt("Offset");
				int resultSize = jsonObject.getInt("ResultSize");
				
				return new SearchEmployeesByNameResponse(employees, overallSize, offset, resultSize);
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processSearchEmployeesByName");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Process the GetVolunteerings response.
	 * @param response     the JSON response
	 * @return the list of Volunteerings
	 */ 
	public static ArrayList<Event> processGetVolunteeringsResponse(JSONObject response) {
		// Volunteerings come from the "Data" array inside "_p" and are returned without being
		// cached.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetVolunteeringsResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				
				JSONArray data = jsonObject.getJSONArray("Data");
				ArrayList<Event> volunteerings = new ArrayList<Event>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject volunteeringJsonObject = data.getJSONObject(i);
					volunteerings.add(parseVolunteering(volunteeringJsonObject));
				}
				
				return volunteerings;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetVolunteeringsResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}	

	/**
	 * Process the StoreVolunteeringsOrder response.
	 * @param response     the JSON response
	 * @return true if success, false otherwise
	 */ 
	public static boolean processStoreVolunteeringsOrder(JSONObject response) {
		// Status-only check for the volunteering order update.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processStoreVolunteeringsOrder: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processStoreVolunteeringsOrder");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Process the PingDevice response.
	 * @param response     the JSON response
	 * @return PingResult
	 */ 
	public static PingResult processPingDeviceResponse(JSONObject response) {
		// The "_p" object is wrapped in PingResult. Exception is caught broadly, which covers
		// failures in that constructor.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processPingDeviceResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return new PingResult(rootJsonObject.getJSONObject("_p"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processPingDeviceResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Process the GetSelfCodingDimensionsResponse response.
	 * @param response     the JSON response
	 * @return list of SelfCodingDimension objects
	 */ 
	public static ArrayList<SelfCodingDimension> processGetSelfCodingDimensionTypesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetSelfCodingDimensionsResponse: " + response);
		
		// Returns a list on every path. A negative code gives an empty list with no server
		// message, and a JSON failure gives an empty list after the generic error, so callers
		// cannot tell a failure from an empty result.
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONArray data = dResponse.getJSONArray("_p");
				ArrayList<SelfCodingDimension> selfCodingDimensions = new ArrayList<SelfCodingDimension>();
				for (int i = 0, count = data.length(); i < count; i++) {
		            selfCodingDimensions.add(new SelfCodingDimension(data.getJSONObject(i)));
		        }
				return selfCodingDimensions;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetSelfCodingDimensionsResponse");
				// handleResponseError is not called on this path.
				return new ArrayList<SelfCodingDimension>();		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ArrayList<SelfCodingDimension>();
		}
	}
	
	/**
	 * Process the GetReasonsResponse response.
	 * @param response     the JSON response
	 * @return list of AttendanceActualReason objects
	 */ 
	public static ArrayList<AttendanceActualReason> processGetReasonsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetReasonsResponse: " + response);
		
		// A negative code returns null without a server message. An exception, including one from
		// the AttendanceActualReason constructor, returns null after the generic error.
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONArray data = dResponse.getJSONArray("_p");
				ArrayList<AttendanceActualReason> attendanceActualReasons = new ArrayList<AttendanceActualReason>();
				for (int i = 0, count = data.length(); i < count; i++) {
		            attendanceActualReasons.add(new AttendanceActualReason(data.getJSONObject(i)));
		        }
				return attendanceActualReasons;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetReasonsResponse");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Process the GetVolunteeringsAndVolunteeringsOpportunities response.
	 * @param response     the JSON response
	 * @return the volunteerings and the volunteering opportunities
	 */ 
	public static GetVolunteeringsAndVolunteeringOpportunitiesResponse processGetVolunteeringsAndVolunteeringsOpportunitiesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetVolunteeringsAndVolunteeringsOpportunitiesResponse: " + response);

		// The payload holds two arrays, "Volunteerings" and "VolunteeringsOpportunities", which
		// become separate lists. Nothing is cached locally.
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				
				ArrayList<Event> volunteerings = new ArrayList<Event>();
				ArrayList<Event> volunteeringOpportunities = new ArrayList<Event>();
				
				// Each volunteering goes through parseVolunteering, so each one gets type 6.
				JSONArray volunteeringsJA = jsonObject.optJSONArray("Volunteerings");
				for (int i = 0; i < volunteeringsJA.length(); i++) {
					JSONObject volunteeringJO = volunteeringsJA.getJSONObject(i);
					volunteerings.add(parseVolunteering(volunteeringJO));
				}
				
				// Opportunities go through their own parser, which sets type 5 instead of the
				// volunteering type 6.
				JSONArray volunteeringsOpportunitiesJA = jsonObject.optJSONArray("VolunteeringsOpportunities");
				for (int i = 0; i < volunteeringsOpportunitiesJA.length(); i++) {
					JSONObject volunteeringOpportunityJO = volunteeringsOpportunitiesJA.getJSONObject(i);
					volunteeringOpportunities.add(parseVolunteeringOpportunity(volunteeringOpportunityJO));
				}
				
				return new GetVolunteeringsAndVolunteeringOpportunitiesResponse(volunteerings, volunteeringOpportunities);
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetVolunteeringsAndVolunteeringsOpportunitiesResponse");
				handleResponseError(rootJsonObject);
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Process the processGetPayPeriodFramesResponse response.
	 * @param response     the JSON response
	 * @return list of PayPeriodFrameResponse objects
	 */ 
	public static ArrayList<PayPeriodFrameResponse> processGetPayPeriodFramesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetPayPeriodFramesResponse: " + response);
		
		// Each frame copies Start, End, TotalTime and TotalWage, with the totals kept as strings.
		// Failures of either kind return an empty list rather than null, and a negative code shows
		// no server message.
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONArray data = dResponse.getJSONArray("_p");
				ArrayList<PayPeriodFrameResponse> payPeriodFramesResponse = new ArrayList<PayPeriodFrameResponse>();
				for (int i = 0, count = data.length(); i < count; i++) {
					JSONObject jsonObject = data.getJSONObject(i);
					PayPeriodFrameResponse payPeriodFrame = new PayPeriodFrameResponse();
					payPeriodFrame.setPayPeriodFrameStart(SSDateUtils.ssStringtoDateTime(jsonObject.optString("Start")));
					payPeriodFrame.setPayPeriodFrameEnd(SSDateUtils.ssStringtoDateTime(jsonObject.optString("End")));
					payPeriodFrame.setPayPeriodFrameTotalTime(jsonObject.optString("TotalTime"));
					payPeriodFrame.setPayPeriodFrameTotalWage(jsonObject.optString("TotalWage"));

					// The attested flag is set only when the key exists. For responses without it,
					// the frame keeps whatever value PayPeriodFrameResponse starts with.
					if (jsonObject.has("IsAttested")) {
                        payPeriodFrame.setPayPeriodFrameIsAttested(jsonObject.optBoolean("IsAttested"));
                    }

					payPeriodFramesResponse.add(payPeriodFrame);
		        }
				return payPeriodFramesResponse;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetPayPeriodFramesResponse");
				// Same empty-list convention as the self-coding handler, with no call to
				// handleResponseError.
				return new ArrayList<PayPeriodFrameResponse>();		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ArrayList<PayPeriodFrameResponse>();
		}
	}
	
	/**
	 * Builds one PayPeriodDayResponse per "_p" element from its "At" date and "TimeEntries" array.
	 * Each entry becomes a PayPeriodDayTimeEntryResponse holding an EmployeeTimeEntry, the "Cost"
	 * string, and the pay and labor code strings. Start, End and ApprovalDate are optional, and
	 * SpecialPayType and Quantity are read only for special-pay entries. Any JSONException fails
	 * the whole response into an empty list after the generic error, and a negative code gives an
	 * empty list silently.
	 */
	public static ArrayList<PayPeriodDayResponse> processGetEmployeeAttestationDataResponse(JSONObject response){
		
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetEmployeeAttestationDataResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONArray data = dResponse.getJSONArray("_p");
				ArrayList<PayPeriodDayResponse> payPeriodDaysResponse = new ArrayList<PayPeriodDayResponse>();
				for (int i = 0, count = data.length(); i < count; i++) {
					JSONObject jsonObject = data.getJSONObject(i);
					PayPeriodDayResponse payPeriodDay = new PayPeriodDayResponse();
					
					// "At" is read with optString, so the day's date comes straight from the
					// server string.
					payPeriodDay.setPayPeriodDayResponseDate(SSDateUtils.ssStringtoDateTime(jsonObject.optString("At")));
					
					JSONArray timeEntriesJSONArray = jsonObject.getJSONArray("TimeEntries");
					ArrayList<PayPeriodDayTimeEntryResponse> timeEntries = new ArrayList<PayPeriodDayTimeEntryResponse>();	
					
					// An empty "TimeEntries" array still produces the day, with an empty entry
					// list.
					if (timeEntriesJSONArray.length() > 0) {
						for (int j = 0, count2 = timeEntriesJSONArray.length(); j < count2; j++) {
							JSONObject timeEntryJSONObject = timeEntriesJSONArray.getJSONObject(j);
							PayPeriodDayTimeEntryResponse timeEntryResponse = new PayPeriodDayTimeEntryResponse();
							
							EmployeeTimeEntry timeEntry = new EmployeeTimeEntry();
							timeEntry.setTimeEntryID(timeEntryJSONObject.optString("ID"));
							
							// isNull lets a missing or JSON-null Start leave the entry's start
							// unset. End and ApprovalDate are handled the same way below.
							if (!timeEntryJSONObject.isNull("Start")) {
								timeEntry.setStart(SSDateUtils.ssStringtoDateTime(timeEntryJSONObject.optString("Start")));
							}
							if (!timeEntryJSONObject.isNull("End")) {
								timeEntry.setEnd(SSDateUtils.ssStringtoDateTime(timeEntryJSONObject.optString("End")));
							}
							
							timeEntry.setType(timeEntryJSONObject.optInt("IType"));
							
							if (!timeEntryJSONObject.isNull("ApprovalDate")) {
								timeEntry.setApprovalDate(SSDateUtils.ssStringtoDateTime(timeEntryJSONObject.optString("ApprovalDate")));
							}
							
							// The flag starts false and is switched on only by the check below.
							timeEntry.setIsSpecialPay(false);
							if (!timeEntryJSONObject.isNull("SpecialPayTypeID")) {
								// For example, a JSON-null SpecialPayTypeID skips the check and
								// the flag stays false, while a valid UUID different from new
								// UUID(0,0) switches it on.
								if (!UUID.fromString(timeEntryJSONObject.getString("SpecialPayTypeID")).equals(new UUID(0,0))) {
									timeEntry.setIsSpecialPay(true);
								}
							}

							// Once the flag is on, SpecialPayType and Quantity become required.
							// getString throws if either is missing, failing the whole response.
							if (timeEntry.getIsSpecialPay()) {
								timeEntry.setSpecialPayShortName(timeEntryJSONObject.getString("SpecialPayType"));
								timeEntry.setQuantity(timeEntryJSONObject.getString("Quantity"));
							}
							
							timeEntryResponse.setTimeEntry(timeEntry);
							
							timeEntryResponse.setWage(timeEntryJSONObject.optString("Cost"));
							
							// Pay codes are copied index for index, as strings, into an array of
							// the same length as the JSON array.
							JSONArray payCodesJA = timeEntryJSONObject.optJSONArray("PayCodes");
							String[] payCodes = new String[payCodesJA.length()];
							for (int k = 0, count3 = payCodesJA.length(); k < count3; k++) {
								payCodes[k] = payCodesJA.getString(k);
							}
							timeEntryResponse.setPayCodes(payCodes);
							
							
							// Labor codes are copied the same way into their own array.
							JSONArray laborCodesJA = timeEntryJSONObject.optJSONArray("LaborCodes");
							String[] laborCodes = new String[laborCodesJA.length()];
							for (int l = 0, count4 = laborCodesJA.length(); l < count4; l++) {
								laborCodes[l] = laborCodesJA.getString(l);
							}
							timeEntryResponse.setLaborCodes(laborCodes);
							
							timeEntries.add(timeEntryResponse);
						}
					}
					// Set even when there are no entries, so every day carries a non-null list.
					payPeriodDay.setPayPeriodDayResponseTimeEntries(timeEntries);
					
					payPeriodDaysResponse.add(payPeriodDay);
		        }
				return payPeriodDaysResponse;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetEmployeeAttestationDataResponse");
				return new ArrayList<PayPeriodDayResponse>();		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ArrayList<PayPeriodDayResponse>();
		}
	}
	
	/**
	 * The "_p" payload here is an array, passed whole to DomainRegistrationDataResponse.
	 */
	public static DomainRegistrationDataResponse processGetDomainRegistrationDataResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetDomainRegistrationDataResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return new DomainRegistrationDataResponse(rootJsonObject.getJSONArray("_p"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetDomainRegistrationDataResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Status-only check for a registration request. No payload is read.
	 */
	public static boolean processStoreUserRegistrationRequestResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processStoreUserRegistrationRequestResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processStoreUserRegistrationRequestResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Status-only check for a password reset. Negative codes show the server message.
	 */
	public static boolean processPasswordResetResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processPasswordResetResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processPasswordResetResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Status-only check. The stored OrganizationalUnitPreferences are not updated by this method.
	 */
	public static boolean processChangeSelectedOrganizationalUnitsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processChangeSelectedOrganizationalUnitsResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processChangeSelectedOrganizationalUnitsResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Each "_p" element becomes an OrganizationalUnit. Unlike most handlers, a negative code
	 * returns null with no server message.
	 */
	public static ArrayList<OrganizationalUnit> processGetAvailableOrganizationalUnitsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from getAvailableOrganizationalUnits: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONArray data = dResponse.getJSONArray("_p");
				ArrayList<OrganizationalUnit> organizationalUnits = new ArrayList<OrganizationalUnit>();
				for (int i = 0; i < data.length(); i++) { 
					organizationalUnits.add(new OrganizationalUnit(data.getJSONObject(i)));
				}
				return organizationalUnits;
		
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from getAvailableOrganizationalUnits");
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Shares a layout with the job, shift, location, asset, commodity, skill, composite value and
	 * preference form handlers below. A negative code returns null without a server message. An
	 * inner catch turns any exception from a model constructor into null with the generic error,
	 * so one bad element discards the whole list. Here the units come from the "Data" array inside
	 * the "_p" object.
	 */
	public static ArrayList<OrganizationalUnit> processGetOrganizationalUnitsResponse(JSONObject response) {
        if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetOrganizationalUnitsResponse: " + response);

        try {
            JSONObject rootJsonObject = response.getJSONObject("d");
            int resultCode = rootJsonObject.getInt("_r");
            if (resultCode >= 0) {
                JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
                JSONArray dataJsonArray = jsonObject.getJSONArray("Data");

                ArrayList<OrganizationalUnit> organizationalUnits = new ArrayList<OrganizationalUnit>();

                // The inner try covers the constructors, whose unchecked exceptions the outer
                // JSONException catch would not handle.
                try {
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        organizationalUnits.add(new OrganizationalUnit(dataJsonArray.optJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                    return null;
                }

                return organizationalUnits;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ESSApplication.notifyForError(null);
        }
        return null;
    }
	
	/**
	 * The "_p" object is wrapped in PingForWarningsResponse. Only JSONException is caught.
	 */
	public static PingForWarningsResponse processDoPingForWarningsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processDoPingForWarningsResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return new PingForWarningsResponse(rootJsonObject.getJSONObject("_p"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processDoPingForWarningsResponse");
				handleResponseError(rootJsonObject);
				return null;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Each "_p" element becomes a VacationPlanning, in response order. A negative code shows the
	 * server message and returns null.
	 */
	public static ArrayList<VacationPlanning> processGetEmployeeActiveVacationPlanPeriodsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetEmployeeActiveVacationPlanPeriodsResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				ArrayList<VacationPlanning> vacationPlanningPeriods = new ArrayList<VacationPlanning>();
				JSONArray dataJsonArray = dResponse.getJSONArray("_p");
				for (int i = 0; i < dataJsonArray.length(); i++) {
					vacationPlanningPeriods.add(new VacationPlanning(dataJsonArray.getJSONObject(i)));
				}

				return vacationPlanningPeriods;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetEmployeeActiveVacationPlanPeriodsResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * The "_p" array is passed whole to EmployeeVacationPlanningDataResponse. Exception is caught
	 * broadly, so constructor failures also yield null.
	 */
	public static EmployeeVacationPlanningDataResponse processGetEmployeeVacationPlanningDataResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetEmployeeVacationPlanningDataResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return new EmployeeVacationPlanningDataResponse(dResponse.getJSONArray("_p"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetEmployeeVacationPlanningDataResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Here "_p" is an object, passed to EmployeeVacationPlanErrorDaysDataResponse, with the same
	 * broad Exception catch as the planning data handler.
	 */
	public static EmployeeVacationPlanErrorDaysDataResponse processGetEmployeeVacationPlanErrorDaysDataResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetEmployeeVacationPlanErrorDaysDataResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return new EmployeeVacationPlanErrorDaysDataResponse(dResponse.getJSONObject("_p"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetEmployeeVacationPlanErrorDaysDataResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * One VacationLeaveType per "_p" element. Constructor failures are caught by the broad
	 * Exception handler and return null.
	 */
	public static ArrayList<VacationLeaveType> processGetEmployeeAvailableLeaveTypesForVacationPlanningsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetEmployeeAvailableLeaveTypesForVacationPlanningsResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				ArrayList<VacationLeaveType> leaveTypes = new ArrayList<VacationLeaveType>();
				JSONArray dataJsonArray = dResponse.getJSONArray("_p");
				for (int i = 0; i < dataJsonArray.length(); i++) {
					leaveTypes.add(new VacationLeaveType(dataJsonArray.getJSONObject(i)));
				}

				return leaveTypes;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetEmployeeAvailableLeaveTypesForVacationPlanningsResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	/**
	 * Status-only check for storing a vacation request.
	 */
	public static boolean processStoreVacationRequestResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processStoreVacationRequestResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processStoreVacationRequestResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Status-only check. The added ad hoc volunteering is neither returned nor cached.
	 */
	public static boolean processAddEmployeeAdHocVolunteeringResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processAddEmployeeAdHocVolunteeringResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processAddEmployeeAdHocVolunteeringResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Each "_p" element is parsed as a leave and returned in server order. Nothing is written to
	 * the local database.
	 */
	public static ArrayList<Event> processGetOrderedSlotLeaveRequestsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetOrderedSlotLeaveRequestsResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONArray dataJsonArray = dResponse.getJSONArray("_p");
				ArrayList<Event> leaves = new ArrayList<Event>();
				for (int i = 0; i < dataJsonArray.length(); i++) {
					leaves.add(parseLeave(dataJsonArray.getJSONObject(i)));
				}

				return leaves;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetOrderedSlotLeaveRequestsResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Process the simple data response from sending a text message.
	 * @param response     the JSON response
	 * @return true if the text message was send successfully, false otherwise
	 */ 
	public static boolean processSendTextMessageResponse(JSONObject response) {
		// Status-only check after sending a text message.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processSendTextMessageResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processSendTextMessageResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Identities come from the "Data" array inside the "_p" object. The broad catch also covers
	 * the SecurityIdentity constructor.
	 */
	public static ArrayList<SecurityIdentity> processGetSecurityIdentitiesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetSecurityIdentitiesResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				ArrayList<SecurityIdentity> securityIdentities = new ArrayList<SecurityIdentity>();
				JSONObject jsonObject = dResponse.getJSONObject("_p");
				JSONArray dataJsonArray = jsonObject.getJSONArray("Data");
				for (int i = 0; i < dataJsonArray.length(); i++) {
					securityIdentities.add(new SecurityIdentity(dataJsonArray.getJSONObject(i)));
				}

				return securityIdentities;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetSecurityIdentitiesResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * One JobSwapResponse per "_p" element. The swap list handlers below share this shape and
	 * differ only in the call they answer and the model class.
	 */
	public static ArrayList<JobSwapResponse> processGetMyJobsToSwapResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetMyJobsToSwapResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				ArrayList<JobSwapResponse> jobSwaps = new ArrayList<JobSwapResponse>();
				JSONArray dataJsonArray = dResponse.getJSONArray("_p");
				for (int i = 0; i < dataJsonArray.length(); i++) {
					jobSwaps.add(new JobSwapResponse(dataJsonArray.getJSONObject(i)));
				}

				return jobSwaps;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetMyJobsToSwapResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Same as the job swap list, except that each element becomes a PackagedJobSwapResponse.
	 */
	public static ArrayList<PackagedJobSwapResponse> processGetMyPackagedJobsToSwapResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetMyPackagedJobsToSwapResponse: " + response);

		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				ArrayList<PackagedJobSwapResponse> jobSwaps = new ArrayList<PackagedJobSwapResponse>();
				JSONArray dataJsonArray = dResponse.getJSONArray("_p");
				for (int i = 0; i < dataJsonArray.length(); i++) {
					jobSwaps.add(new PackagedJobSwapResponse(dataJsonArray.getJSONObject(i)));
				}

				return jobSwaps;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetMyPackagedJobsToSwapResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Other employees' swappable jobs, parsed exactly like the caller's own.
	 */
	public static ArrayList<JobSwapResponse> processGetOthersJobsToSwapResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetOthersJobsToSwapResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				ArrayList<JobSwapResponse> jobSwaps = new ArrayList<JobSwapResponse>();
				JSONArray dataJsonArray = dResponse.getJSONArray("_p");
				for (int i = 0; i < dataJsonArray.length(); i++) {
					jobSwaps.add(new JobSwapResponse(dataJsonArray.getJSONObject(i)));
				}

				return jobSwaps;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetOthersJobsToSwapResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Packaged offers made by the caller, one PackagedJobSwapResponse each.
	 */
	public static ArrayList<PackagedJobSwapResponse> processGetPackagedJobSwapMyOffersResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetPackagedJobSwapMyOffersResponse: " + response);

		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				ArrayList<PackagedJobSwapResponse> jobSwaps = new ArrayList<PackagedJobSwapResponse>();
				JSONArray dataJsonArray = dResponse.getJSONArray("_p");

				for (int i = 0; i < dataJsonArray.length(); i++) {
					jobSwaps.add(new PackagedJobSwapResponse(dataJsonArray.getJSONObject(i)));
				}

				return jobSwaps;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetPackagedJobSwapMyOffersResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * The caller's offers, one JobSwapResponse per element of a plain "_p" array.
	 */
	public static ArrayList<JobSwapResponse> processGetJobSwapMyOffersResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetJobSwapMyOffersResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				ArrayList<JobSwapResponse> jobSwaps = new ArrayList<JobSwapResponse>();
				JSONArray dataJsonArray = dResponse.getJSONArray("_p");

				for (int i = 0; i < dataJsonArray.length(); i++) {
					jobSwaps.add(new JobSwapResponse(dataJsonArray.getJSONObject(i)));
				}

				return jobSwaps;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetJobSwapMyOffersResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Unlike the other offer lists, "_p" here is an object that wraps a "Data" array.
	 */
	public static ArrayList<JobSwapResponse> processGetJobSwapMyOffersOnIntervalResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetJobSwapMyOffersResponse: " + response);

		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONObject jsonObject = dResponse.getJSONObject("_p");
				// A success code without "Data" is treated as an error. handleResponseError then
				// receives the payload object, so messages under the payload's own "_m" key are
				// shown.
				if (jsonObject.has("Data")) {
					ArrayList<JobSwapResponse> jobSwaps = new ArrayList<JobSwapResponse>();
					JSONArray dataJsonArray = jsonObject.getJSONArray("Data");

					for (int i = 0; i < dataJsonArray.length(); i++) {
						jobSwaps.add(new JobSwapResponse(dataJsonArray.getJSONObject(i)));
					}

					return jobSwaps;
				} else {
					if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetJobSwapMyOffersResponse");
					handleResponseError(jsonObject);
					return null;
				}
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetJobSwapMyOffersResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Offers made by others, one JobSwapResponse per element.
	 */
	public static ArrayList<JobSwapResponse> processGetJobSwapOthersOffersResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetJobSwapOthersOffersResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				ArrayList<JobSwapResponse> jobSwaps = new ArrayList<JobSwapResponse>();
				JSONArray dataJsonArray = dResponse.getJSONArray("_p");

				for (int i = 0; i < dataJsonArray.length(); i++) {
					jobSwaps.add(new JobSwapResponse(dataJsonArray.getJSONObject(i)));
				}

				return jobSwaps;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetJobSwapOthersOffersResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Status-only check for making a swap offer. This handler and the five that follow read no
	 * payload and return true only for a non-negative code.
	 */
	public static boolean processOfferJobSwappingResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processOfferJobSwappingResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processOfferJobSwappingResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Status-only check for updating a swap offer.
	 */
	public static boolean processUpdateJobSwappingOfferResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processUpdateJobSwappingOfferResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processUpdateJobSwappingOfferResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Status-only check for withdrawing a swap offer.
	 */
	public static boolean processWithdrawJobSwappingResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processWithdrawJobSwappingResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processWithdrawJobSwappingResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Status-only check for accepting a swap offer.
	 */
	public static boolean processAcceptJobSwappingOfferResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processAcceptJobSwappingOfferResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processAcceptJobSwappingOfferResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Status-only check for rejecting a swap offer.
	 */
	public static boolean processRejectJobSwappingOfferResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processRejectJobSwappingOfferResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processRejectJobSwappingOfferResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Status-only check for accepting a semi swap.
	 */
	public static boolean processAcceptSemiJobSwappingResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processRejectJobSwappingOfferResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processAcceptSemiJobSwappingResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}

		return false;
	}
	
	/**
	 * Same layout as processGetOrganizationalUnitsResponse, producing Job objects from the "Data"
	 * array inside "_p".
	 */
	public static ArrayList<Job> processGetJobsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetJobsResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				JSONArray dataJsonArray = jsonObject.getJSONArray("Data");

				ArrayList<Job> jobs = new ArrayList<Job>();

				try {
					for (int i = 0; i < dataJsonArray.length(); i++) {
						jobs.add(new Job(dataJsonArray.optJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return jobs;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Same layout, producing Shift objects. Any constructor failure discards the whole list.
	 */
	public static ArrayList<Shift> processGetShiftsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetShiftsResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				JSONArray dataJsonArray = jsonObject.getJSONArray("Data");

				ArrayList<Shift> shifts = new ArrayList<Shift>();

				try {
					for (int i = 0; i < dataJsonArray.length(); i++) {
						shifts.add(new Shift(dataJsonArray.optJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return shifts;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Same layout, producing Location objects.
	 */
	public static ArrayList<Location> processGetLocationsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetLocationsResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				JSONArray dataJsonArray = jsonObject.getJSONArray("Data");

				ArrayList<Location> locations = new ArrayList<Location>();

				try {
					for (int i = 0; i < dataJsonArray.length(); i++) {
						locations.add(new Location(dataJsonArray.optJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return locations;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Same layout, producing Asset objects.
	 */
	public static ArrayList<Asset> processGetAssetsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetAssetsResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				JSONArray dataJsonArray = jsonObject.getJSONArray("Data");

				ArrayList<Asset> assets = new ArrayList<Asset>();

				try {
					for (int i = 0; i < dataJsonArray.length(); i++) {
						assets.add(new Asset(dataJsonArray.optJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return assets;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Same layout, producing Commodity objects.
	 */
	public static ArrayList<Commodity> processGetCommoditiesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetCommoditiesResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				JSONArray dataJsonArray = jsonObject.getJSONArray("Data");

				ArrayList<Commodity> commodities = new ArrayList<Commodity>();

				try {
					for (int i = 0; i < dataJsonArray.length(); i++) {
						commodities.add(new Commodity(dataJsonArray.optJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return commodities;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Same layout, producing Skill objects.
	 */
	public static ArrayList<Skill> processGetSkillsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetSkillsResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				JSONArray dataJsonArray = jsonObject.getJSONArray("Data");

				ArrayList<Skill> skills = new ArrayList<Skill>();

				try {
					for (int i = 0; i < dataJsonArray.length(); i++) {
						skills.add(new Skill(dataJsonArray.optJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return skills;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Unlike the composite values handler, the payload here is a plain "_p" array with no "Data"
	 * wrapper.
	 */
	public static ArrayList<CompositeDimensionDefinition> processGetCompositeDimensionDefinitionsByIDsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetCompositeDimensionDefinitions: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONArray dataJsonArray = rootJsonObject.getJSONArray("_p");
				ArrayList<CompositeDimensionDefinition> compositeDimensionDefinitions = new ArrayList<CompositeDimensionDefinition>();

				try {
					for (int i = 0; i < 1; i++) {
						compositeDimensionDefinitions.add(new CompositeDimensionDefinition(dataJsonArray.optJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return compositeDimensionDefinitions;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Values come from the "Data" array inside "_p". Any constructor exception discards the whole
	 * list.
	 */
	public static ArrayList<CompositeDimensionValue> processGetCompositeDimensionValuesResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetCompositeDimensionValuesResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONObject jsonObject = rootJsonObject.getJSONObject("_p");
				JSONArray dataJsonArray = jsonObject.getJSONArray("Data");
				ArrayList<CompositeDimensionValue> compositeDimensionValues = new ArrayList<CompositeDimensionValue>();

				try {
					for (int i = 0; i < dataJsonArray.length(); i++) {
						compositeDimensionValues.add(new CompositeDimensionValue(dataJsonArray.optJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return compositeDimensionValues;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * The "_p" object is wrapped in VacationPlanOverviewResponse. Exception is caught broadly.
	 */
	public static VacationPlanOverviewResponse processGetVacationPlanOverviewResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetVacationPlanOverviewResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return new VacationPlanOverviewResponse(rootJsonObject.getJSONObject("_p"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetVacationPlanOverviewResponse");
				handleResponseError(rootJsonObject);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Status-only check after storing the slot preference order.
	 */
	public static boolean processVacationPlanLeavesSlotPreferencesOrderResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processVacationPlanLeavesSlotPreferencesOrderResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processVacationPlanLeavesSlotPreferencesOrderResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return false;
	}	
	
	/**
	 * The "_p" object goes to EmployeeProfileDataResponse. Only JSONException is caught here.
	 */
	public static EmployeeProfileDataResponse processGetEmployeeProfileResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetEmployeeProfileResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return new EmployeeProfileDataResponse(dResponse.getJSONObject("_p"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetEmployeeProfileResponse");
				handleResponseError(dResponse);
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}

	/**
	 * Status-only check after storing the profile.
	 */
	public static boolean processStoreEmployeeProfileResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processStoreEmployeeProfileResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processStoreEmployeeProfileResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return false;
	}
	
	/**
	 * Each "_p" element pairs a "Definition" object with a "Frames" array, and one
	 * PreferenceFormDefinition is created per frame. For example, a definition with three frames
	 * yields three entries that share the same definition JSON, each with its own TimeFrame. A
	 * definition with an empty "Frames" array yields none.
	 */
	public static List<PreferenceFormDefinition> processGetPreferenceFormDefinitionsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetPreferenceFormDefinitionsResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONArray dataJsonArray = rootJsonObject.getJSONArray("_p");
				List<PreferenceFormDefinition> preferenceFormDefinitions = new ArrayList<PreferenceFormDefinition>();

				try {
					for (int i = 0; i < dataJsonArray.length(); i++) {
						// getJSONArray makes "Frames" required. An element without it throws, and
						// the inner catch turns the whole result into null.
						JSONArray framesJA = dataJsonArray.getJSONObject(i).getJSONArray("Frames");
						for (int j = 0; j < framesJA.length(); j++) {
							
							// Start and End are read with getString and are therefore required. A
							// missing one throws and the whole list becomes null.
							TimeFrame frame = new TimeFrame(SSDateUtils.ssStringtoDateTime(framesJA.getJSONObject(j).getString("Start")),
									SSDateUtils.ssStringtoDateTime(framesJA.getJSONObject(j).getString("End")));
							
							// The definition is read from the same element for every frame, so its
							// JSON is parsed once per frame.
							preferenceFormDefinitions.add(new PreferenceFormDefinition(dataJsonArray.optJSONObject(i).optJSONObject("Definition"), frame));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return preferenceFormDefinitions;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * One definition per "_p" element with a null frame, since this payload is not read for
	 * frames.
	 */
	public static List<PreferenceFormDefinition> processGetPreferenceFormDefinitionsByIDsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetPreferenceFormDefinitionsByIDsResponse: " + response);
		
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONArray dataJsonArray = rootJsonObject.getJSONArray("_p");
				List<PreferenceFormDefinition> preferenceFormDefinitions = new ArrayList<PreferenceFormDefinition>();

				try {
					for (int i = 0; i < dataJsonArray.length(); i++) {
						// Each element is the definition itself, not a wrapper with "Definition"
						// and "Frames" as in the handler above.
						preferenceFormDefinitions.add(new PreferenceFormDefinition(dataJsonArray.optJSONObject(i), null));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return preferenceFormDefinitions;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * One PreferenceFormStub per "_p" element. Any exception from getJSONObject or the constructor
	 * discards the whole list.
	 */
	public static List<PreferenceFormStub> processGetEmployeePreferenceFormsResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetEmployeePreferenceFormsResponse: " + response);
		
		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONArray dataJsonArray = rootJsonObject.getJSONArray("_p");
				List<PreferenceFormStub> preferenceFormStubs = new ArrayList<PreferenceFormStub>();

                try {
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        preferenceFormStubs.add(new PreferenceFormStub(dataJsonArray.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ESSApplication.notifyForError(null);
                    return null;
                }

				return preferenceFormStubs;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
	
	/**
	 * Status-only check after storing a preference form.
	 */
	public static boolean processStorePreferenceFormResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processStorePreferenceFormResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processStorePreferenceFormResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return false;
	}
	
	/**
	 * Process the GetTimeCardPeriods response.
	 * @param response     the JSON response
	 * @return list of TimeCardPeriodFrame objects
	 */ 
	public static ArrayList<TimeCardPeriodFrame> processGetTimeCardPeriodsResponse(JSONObject response) {
		// Returns a list on every path: an empty one for a negative code, with no server message,
		// or for a JSON failure, after the generic error.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetTimeCardPeriodsResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONArray data = dResponse.getJSONArray("_p");
				ArrayList<TimeCardPeriodFrame> timeCardPeriodFrames = new ArrayList<TimeCardPeriodFrame>();
				for (int i = 0, count = data.length(); i < count; i++) {
					timeCardPeriodFrames.add(new TimeCardPeriodFrame(data.getJSONObject(i)));
		        }
				return timeCardPeriodFrames;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetTimeCardPeriodsResponse");
				return new ArrayList<TimeCardPeriodFrame>();		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ArrayList<TimeCardPeriodFrame>();
		}
	}

	/**
	 * Process the GetTimeCardDataForPeriodResponse response.
	 * @param response     the JSON response
	 * @return list of TimeCardEntryDayView objects
	 */ 
	public static ArrayList<TimeCardEntryDayView> processGetTimeCardDataForPeriodResponse(JSONObject response) {
		// Same empty-list convention as the time card periods handler, with one
		// TimeCardEntryDayView per day element.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetTimeCardDataForPeriodResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONArray data = dResponse.getJSONArray("_p");
				ArrayList<TimeCardEntryDayView> timeCardEntryDayViews = new ArrayList<TimeCardEntryDayView>();
				for (int i = 0, count = data.length(); i < count; i++) {
					timeCardEntryDayViews.add(new TimeCardEntryDayView(data.getJSONObject(i)));
				}
				return timeCardEntryDayViews;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetTimeCardDataForPeriodResponse");
				return new ArrayList<TimeCardEntryDayView>();		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ArrayList<TimeCardEntryDayView>();
		}
	}
	
	/**
	 * Process the GetLaborCodesForTimeCardEntryResponse response.
	 * @param response     the JSON response
	 * @return list of LaborCode objects
	 */ 
	public static ArrayList<LaborCode> processGetLaborCodesForTimeCardEntryResponse(JSONObject response) {
		// Same empty-list convention, with one LaborCode per element.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetLaborCodesForTimeCardEntryResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				JSONArray data = dResponse.getJSONArray("_p");
				ArrayList<LaborCode> laborCodes = new ArrayList<LaborCode>();
				for (int i = 0, count = data.length(); i < count; i++) {
					laborCodes.add(new LaborCode(data.getJSONObject(i)));
				}
				return laborCodes;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetLaborCodesForTimeCardEntryResponse");
				return new ArrayList<LaborCode>();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return new ArrayList<LaborCode>();
		}
	}
	
	/**
	 * Process the processCreateUpdateTimeCardEntryResponse response.
	 * @param response     the JSON response
	 * @return true OR false
	 */ 
	public static boolean processCreateUpdateTimeCardEntryResponse(JSONObject response) {
		// Status-only check after creating or updating a time card entry.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processCreateUpdateTimeCardEntryResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processCreateUpdateTimeCardEntryResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return false;
	}
	
	/**
	 * Process the processDeleteTimeCardEntryResponse response.
	 * @param response     the JSON response
	 * @return true OR false
	 */ 
	public static boolean processDeleteTimeCardEntryResponse(JSONObject response) {
		// Status-only check after deleting a time card entry.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processDeleteTimeCardEntryResponse: " + response);
		
		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				return true;
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processDeleteTimeCardEntryResponse");
				handleResponseError(dResponse);
				return false;		
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return false;
	}
	
	/**
	 * Returns the "_p" value as a string. A negative code and a JSON failure both return an empty
	 * string, and only the JSON failure shows the generic error.
	 */
	public static String processRegisterDeviceResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processRegisterDeviceResponse: " + response);

		try {
			JSONObject dResponse = response.getJSONObject("d");
			int status = dResponse.getInt("_r");
			if (status >= 0){
				// optString also turns a non-string payload into its text form.
				return dResponse.optString("_p");
			} else {
				return "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return "";
		}
	}
	
	/**
	 * One LeaveQuotaDayStatistics per "_p" element. A negative code returns null without a server
	 * message.
	 */
	public static List<LeaveQuotaDayStatistics> processGetLeaveQuotaStatisticsForPeriodResponse(JSONObject response) {
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetLeaveQuotaStatisticsForPeriodResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				JSONArray dataJsonArray = rootJsonObject.getJSONArray("_p");
				List<LeaveQuotaDayStatistics> leaveQuotaStatistics = new ArrayList<LeaveQuotaDayStatistics>();

				try {
					for (int i = 0; i < dataJsonArray.length(); i++) {
						leaveQuotaStatistics.add(new LeaveQuotaDayStatistics(dataJsonArray.getJSONObject(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ESSApplication.notifyForError(null);
					return null;
				}

				return leaveQuotaStatistics;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		
		return null;
	}
	
	/**
	 * Parses the JSONObject (an element from the array of elements) to a list of Events, split per day.
	 * @param jsonObject the JSONObject that will be parsed to Events
	 * @return a list of Event objects
	 */
	private static ArrayList<Event> parseCalendarEvent(JSONObject jsonObject, DateTime start, DateTime end) {
		// Builds one Event from the element, then cuts it at schedule-day boundaries from
		// SSDateUtils.endOfDay, which uses the time zone and day offset stored at login. Pieces
		// after the first copy the ID, type, all-day flag and metadata. They are not given a
		// timestamp, a CanEdit value or a day-divide origin. Returns null only when the ID does
		// not parse or "Data" is not an object.
		ArrayList<Event> splittedDatesContainer = new ArrayList<Event>();
		
		Event event = new Event();
		try {
            // An absent or empty ID gets a placeholder instead of failing. Only ID text that is
            // present but malformed makes the element fail.
            if (jsonObject.optString("ID").length() == 0) {
                event.setEventID(new UUID(0,0));
            } else {
                event.setEventID(UUID.fromString(jsonObject.optString("ID")));
            }
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		}

		// Stamped with the current UTC time at parse time, not with a server value.
		event.setTimeStamp(SSDateUtils.getNowInUTC());

		// The type arrives as text. When it is empty, the event keeps the type the Event
		// constructor gave it.
		String sType = jsonObject.optString("Type");

		if (!sType.equalsIgnoreCase("")) {
			event.setType(Integer.parseInt(sType));
		}

		// optInt gives 0 when "ceddo" is missing, and that value is passed to the enum lookup.
		event.setDayDivideOriginType(Enums.CalendarEventDayDivideOriginType.valueOf(jsonObject.optInt("ceddo")));
		String starts = jsonObject.optString("Start");
		String ends = jsonObject.optString("End");
		
		event.setStarts(SSDateUtils.ssStringtoDateTime(starts));
		event.setEnds(SSDateUtils.ssStringtoDateTime(ends));
		
		// has() is also true for a JSON null. In that case getJSONObject throws and the element
		// fails.
		if (jsonObject.has("Data")) {
			JSONObject metadata;
			try {
				metadata = jsonObject.getJSONObject("Data");
			} catch (JSONException e) {
				e.printStackTrace();
				ESSApplication.notifyForError(null);
				return null;
			}
			event.setEventMetadata(metadata);
		}
		// This whole block, including the start clamp, runs only when the "AllDay" key is present.
		if (jsonObject.has("AllDay")) {
			String sAllDay = jsonObject.optString("AllDay");
			
			// An explicit "AllDay" true makes the event all-day, and types 4, 10, 1 and 3 are
			// all-day regardless of the flag's value.
			if (Boolean.parseBoolean(sAllDay) || event.getType() == 4 || event.getType() == 10 || event.getType() == 1 || event.getType() == 3) {
				event.isAllDay(true);
			} else {
				event.isAllDay(false);
			}
			
			// If for some reason it has a start date before the requested one.
			if (event.getStarts().isBefore(start)) {	
				// For example, a request starting Monday 00:00 that receives an event starting
				// Sunday 22:00 moves the event's start to Monday 00:00. Without an "AllDay" key
				// this clamp is skipped.
				event.setStarts(start);
			}
		}
		// CanEdit is parsed from its text form, so only "true" in any letter case sets it.
		if (!jsonObject.isNull("CanEdit")) {
			String sCanEdit = jsonObject.optString("CanEdit");
			event.setCanEdit(Boolean.parseBoolean(sCanEdit));
		}

		// Events that are longer than one day are split into multiple events
		// that have the same ID and Metadata
		if (event.getEnds().isAfter(SSDateUtils.endOfDay(event.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()))) {
			// Event spans more than a day
			DateTime originalEnds = event.getEnds();
			// The first piece is trimmed to the end of its own schedule day. For example, if
			// endOfDay returns the next midnight, an event from 22:00 on day 1 to 06:00 on day 2
			// becomes 22:00 to midnight here. The loop then adds midnight to 06:00, giving two
			// events.
			event.setEnds(SSDateUtils.endOfDay(event.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
			splittedDatesContainer.add(event); // Add first event to collection
			
			// Each following piece starts exactly where the previous one ended.
			DateTime newStart = event.getEnds();
			
			// Clamping to the requested end stops pieces being made beyond the period. The first
			// piece is kept even if its trimmed end already lies past end.
			if (end.isBefore(originalEnds)) {
				// Multi-day event ends after the requested period
				originalEnds = end;
			}

			// The loop runs while a gap remains before the original or clamped end. With no gap it
			// adds nothing, and only the first piece is returned.
			while (newStart.isBefore(originalEnds)) {
				// Add one new event per calendar day of original event
				Event newEvent = new Event();
				newEvent.setEventID(event.getEventID());
				newEvent.setStarts(newStart);
				// A middle piece runs to its own day's end, while the last piece stops at the
				// original or clamped end.
				if (SSDateUtils.endOfDay(newEvent.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()).isBefore(originalEnds)) {
					newEvent.setEnds(SSDateUtils.endOfDay(newEvent.getStarts(), ESSPreferences.OrganizationalUnitTimeZone(), ESSPreferences.ScheduleDayOffset()));
				} else {
					newEvent.setEnds(originalEnds);
				}
				// Advancing newStart to this piece's end moves the loop forward one schedule day
				// per pass.
				newStart = newEvent.getEnds();
				newEvent.setType(event.getType());
				newEvent.isAllDay(event.isAllDay());
				newEvent.setEventMetadata(event.getEventMetadata());
				splittedDatesContainer.add(newEvent);
			}
		} else {
			// Events that end within their start day are returned as a single-element list.
			splittedDatesContainer.add(event); // Add the only event to collection
		}
		
		return splittedDatesContainer;
	}
	
	/**
	 * Parses the JSONObject (an element from the array of elements), to an Event object.
	 * @param jsonObject the JSONObject that will be parsed to an Event
	 * @return an Event object
	 */
	private static Event parseLeave(JSONObject jsonObject) {
		Event event = new Event();

		try {
			// The ID must be UUID text. Otherwise the IllegalArgumentException is caught below and
			// the leave is rejected with the generic error.
			event.setEventID(UUID.fromString(jsonObject.optString("ID")));
			
			String sStarts = jsonObject.optString("LeaveStartDate");
			String sEnds = jsonObject.optString("LeaveEndDate");
			
			event.setStarts(SSDateUtils.ssStringtoDateTime(sStarts));
			event.setEnds(SSDateUtils.ssStringtoDateTime(sEnds));
			event.setTimeStamp(SSDateUtils.getNowInUTC());

            // The leave status picks the calendar type: 0 and 4 map to type 7, 1 and 3 map to type
            // 2, and any other status keeps the type the Event constructor set. optInt gives 0 for
            // a missing IStatus, so such a leave gets type 7.
            int iStatus = jsonObject.optInt("IStatus");

            // Map the leave status to the event type
            switch (iStatus) {
                case 0:
                    event.setType(7);
                    break;
                case 1:
                    event.setType(2);
                    break;
                case 3:
                    event.setType(2);
                    break;
                case 4:
                    event.setType(7);
                    break;
            }
			// Leaves are always marked not all-day here, whatever their dates.
			event.isAllDay(false);
			// The whole leave object becomes the metadata, which
			// processCancelEmployeeLeaveResponse later reads for "IStatus".
			event.setEventMetadata(jsonObject);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		}

		return event;
	}
	
	/**
	 * Parses the JSONObject (an element from the array of elements), to an Event object.
	 * @param jsonObject the JSONObject that will be parsed to an Event
	 * @return an Event object
	 */
	private static Event parseAssignment(JSONObject jsonObject) {
		Event event = new Event();

		try {
			// The ID must parse. Start and End come from the assignment's own keys, not from the
			// leave date keys.
			event.setEventID(UUID.fromString(jsonObject.optString("ID")));
			
			String sStarts = jsonObject.optString("Start");
			String sEnds = jsonObject.optString("End");
			
			event.setStarts(SSDateUtils.ssStringtoDateTime(sStarts));
			event.setEnds(SSDateUtils.ssStringtoDateTime(sEnds));
			event.setTimeStamp(SSDateUtils.getNowInUTC());
			
			// For example, Type 1 gives event type 3, which is all-day below. Type 0, any other
			// value, or a missing Type (read as 0) gives type 0, which is not all-day.
			if (jsonObject.optInt("Type") == 0) {
				event.setType(0);
			} else if (jsonObject.optInt("Type") == 1) {
				event.setType(3);
			} else {
				event.setType(0);
			}
			
			if (event.getType() == 3) {
				event.isAllDay(true);
			} else {
				event.isAllDay(false);
			}

            event.setEventMetadata(jsonObject);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		}

		return event;
	}
	
	/**
	 * Parses the JSONObject (an element from the array of elements), to an Event object.
	 * @param jsonObject the JSONObject that will be parsed to an Event
	 * @return an Event object
	 */
	private static Event parseVolunteering(JSONObject jsonObject) {
		Event event = new Event();

		try {
			event.setEventID(UUID.fromString(jsonObject.optString("ID")));
			
			// Unlike for opportunities, the validity dates are optional here. A missing or null
			// ValidFrom or ValidTo leaves that bound unset.
			if (!jsonObject.isNull("ValidFrom")) {
				event.setStarts(SSDateUtils.ssStringtoDateTime(jsonObject.optString("ValidFrom")));
			}
			if (!jsonObject.isNull("ValidTo")) {
				event.setEnds(SSDateUtils.ssStringtoDateTime(jsonObject.optString("ValidTo")));
			}
			
			event.setTimeStamp(SSDateUtils.getNowInUTC());
			
			// Every volunteering gets type 6, and the payload is not read for a type.
			event.setType(6);
			
			event.isAllDay(false);

			if (!jsonObject.isNull("CanEdit")) {
				event.setCanEdit(Boolean.parseBoolean(jsonObject.optString("CanEdit")));
			}

            event.setEventMetadata(jsonObject);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		}

		return event;
	}
	
	/**
	 * Parses the JSONObject (an element from the array of elements), to an Event object.
	 * @param jsonObject the JSONObject that will be parsed to an Event
	 * @return an Event object
	 */
	private static Event parseVolunteeringOpportunity(JSONObject jsonObject) {
		Event event = new Event();

		try {
			event.setEventID(UUID.fromString(jsonObject.optString("ID")));
			
			// Both dates are always passed to ssStringtoDateTime, unlike in parseVolunteering.
			event.setStarts(SSDateUtils.ssStringtoDateTime(jsonObject.optString("ValidFrom")));
			event.setEnds(SSDateUtils.ssStringtoDateTime(jsonObject.optString("ValidTo")));
			
			event.setTimeStamp(SSDateUtils.getNowInUTC());
			
			// Opportunities always get type 5, compared with type 6 for volunteerings.
			event.setType(5);
			
			event.isAllDay(false);

			if (!jsonObject.isNull("CanEdit")) {
				event.setCanEdit(Boolean.parseBoolean(jsonObject.optString("CanEdit")));
			}
			
			event.setEventMetadata(jsonObject);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		}

		return event;
	}
	
	/**
	 * Three UUIDs are required (ID, SourceID and SenderID), and SubmissionTime and LastUpdateTime
	 * are always parsed. WithdrawalTime, AccessTime, Type, Metadata and ResponseValueSet are
	 * optional. Any JSON, UUID or null-pointer failure rejects the message with the generic error,
	 * and the callers then skip it.
	 */
	private static Message parseMessage(JSONObject jsonObject) {
		Message message = new Message();

		try {
			message.setUniqueID(UUID.fromString(jsonObject.optString("ID")));
			message.setBody(jsonObject.optString("Body"));
			message.setSubject(jsonObject.optString("Subject"));
			
			// SourceID must parse just like the message ID, so a message lacking it is rejected as
			// a whole.
			message.setSourceID(UUID.fromString(jsonObject.optString("SourceID")));
			message.setSubmissionTime(SSDateUtils.ssStringtoDateTime(jsonObject.optString("SubmissionTime")));
			message.setLastUpdateTime(SSDateUtils.ssStringtoDateTime(jsonObject.optString("LastUpdateTime")));
			// isNull lets a missing or JSON-null time leave the field unset instead of failing.
			if (!jsonObject.isNull("WithdrawalTime")) {
				message.setWithdrawalTime(SSDateUtils.ssStringtoDateTime(jsonObject.optString("WithdrawalTime")));
			}
			if (!jsonObject.isNull("AccessTime")) {
				message.setAccessTime(SSDateUtils.ssStringtoDateTime(jsonObject.optString("AccessTime")));
			}
			
			message.setSenderID(UUID.fromString(jsonObject.optString("SenderID")));
			message.setSenderName(jsonObject.optString("SenderName"));
			message.setRecipientName(jsonObject.optString("RecipientName"));
			
			// Type is read as text and left unset when empty. Text that is not a number makes
			// parseInt throw NumberFormatException, an IllegalArgumentException that is caught
			// below.
			String sType = jsonObject.optString("Type");

			if (!sType.equalsIgnoreCase("")) {
				message.setType(Integer.parseInt(sType));
			}
			
			if (jsonObject.has("Metadata")) {
				message.setMetadata(jsonObject.getJSONObject("Metadata"));
			}
			// Only the "Options" array inside "ResponseValueSet" is kept. A ResponseValueSet
			// without "Options" throws and rejects the message.
			if (jsonObject.has("ResponseValueSet")) {
				message.setResponseValueSet(jsonObject.getJSONObject("ResponseValueSet").getJSONArray("Options"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		}

		return message;
	}
	
	/**
	 * Parses the JSONObject (an element from the array of elements), to an EmployeeLeaveType object.
	 * @param jsonObject the JSONObject that will be parsed to an EmployeeLeaveType
	 * @return an EmployeeLeaveType object
	 */
	private static EmployeeLeaveType parseEmployeeLeaveType(JSONObject jsonObject) {
		EmployeeLeaveType employeeLeaveType = new EmployeeLeaveType();

		// The name and label are copied as text. Only LeaveTypeID must parse, and a failure there
		// rejects the whole entry with the generic error.
		try {
			employeeLeaveType.setLeaveTypeName(jsonObject.optString("LeaveTypeName"));
			employeeLeaveType.setLeaveBalanceFormattedLabel(jsonObject.optString("BalanceFormattedLabel"));
			employeeLeaveType.setLeaveTypeID(UUID.fromString(jsonObject.optString("LeaveTypeID")));
			
			// A balance is attached only when "Total" is present and not null. Both numbers are
			// read with optInt, so a missing TotalAmountType becomes 0.
			if (!jsonObject.isNull("Total")) {
				employeeLeaveType.setTotalLeaves(new LeaveBalanceAmount(Integer.valueOf(jsonObject.optInt("Total")), Integer.valueOf(jsonObject.optInt("TotalAmountType"))));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		}

		return employeeLeaveType;
	}

	/**
	 * Parses the JSONObject (an element from the array of elements), to a CallOffExcuse object.
	 * @param jsonObject the JSONObject that will be parsed to an CallOffExcuse
	 * @return an Call Off Excuse object
	 */
	private static CallOffExcuse parseCallOffExcuse(JSONObject jsonObject) {
		CallOffExcuse excuse = new CallOffExcuse();

		// Only the ID can fail. Title, order and the custom flag fall back to empty text, 0 and
		// false when missing.
		try {
			excuse.setUniqueID(UUID.fromString(jsonObject.optString("ID")));
			excuse.setName(jsonObject.optString("Title"));
			excuse.setOrder(jsonObject.optInt("Order"));
			// Boolean.valueOf boxes the flag before it is passed on.
			excuse.isCustom(Boolean.valueOf(jsonObject.optBoolean("IsCustom")));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
			return null;
		}

		return excuse;
	}

	/**
	 * Process the GetConfiguration response.
	 * @param response     the JSON response
	 * @return the configuration response
	 */
	public static ConfigurationResponse processGetConfigurationResponse(JSONObject response) {
		// The "_p" object is wrapped in ConfigurationResponse. The broad Exception catch also
		// covers that constructor.
		if (ESSLog.DEBUG) Log.i("ESS.Android", "Response from processGetConfigurationResponse: " + response);

		try {
			JSONObject rootJsonObject = response.getJSONObject("d");
			int resultCode = rootJsonObject.getInt("_r");
			if (resultCode >= 0) {
				return new ConfigurationResponse(rootJsonObject.getJSONObject("_p"));
			} else {
				if (ESSLog.DEBUG) Log.i("ESS.Android", "Response error from processGetConfigurationResponse");
				handleResponseError(rootJsonObject);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ESSApplication.notifyForError(null);
		}
		return null;
	}
}

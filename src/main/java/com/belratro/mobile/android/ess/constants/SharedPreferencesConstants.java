/*
 * Holds string constants that act as names for stored values: permission flags, session and device
 * state, assignable-unit lists per feature, leave preferences and organizational-unit settings.
 * Every value except those of ESS_SEED and loginToken repeats its field name exactly. Because the
 * string value, not the field name, is what gets stored and looked up, editing a value separates
 * new reads from anything saved under the old text.
 */
package com.belratro.mobile.android.ess.constants;

public class SharedPreferencesConstants {

    /**
     * Unlike the other entries, its value does not repeat its field name.
     */
    public static final String ESS_SEED = "YOUR_ESS_SEED";
    /**
     * Renaming a field is harmless, but changing the quoted text changes the key itself.
     */
    public static final String IsNewInfra = "IsNewInfra";
    public static final String IdentityServerURL = "IdentityServerURL";
    public static final String FCMTokenServerUpdated = "FCMTokenServerUpdated";
    public static final String DeviceID = "DeviceID";

    public static final String FCMTokenAcquired = "FCMTokenAcquired";
    public static final String GCMDeviceID = "GCMDeviceID";
    public static final String GCMExpirationDate = "GCMExpirationDate";
    /**
     * These are distinct keys for the root URL and the web server URL, so storing one does not
     * update the other.
     */
    public static final String CurrentRootURL = "CurrentRootURL";
    public static final String CurrentWebServerURL = "CurrentWebServerURL";

    public static final String CurrentDomainName = "CurrentDomainName";

    public static final String ReasonsEnabled = "ReasonsEnabled";
    public static final String ReasonLastUpdateTime = "ReasonLastUpdateTime";

    public static final String SCDLastUpdateTime = "SCDLastUpdateTime";

    public static final String isLoggedIn = "isLoggedIn";
    public static final String UpdateAvailableMessageShown = "UpdateAvailableMessageShown";
    public static final String PingDeviceLastUpdateTime = "PingDeviceLastUpdateTime";

    /**
     * The field name starts in lowercase but the value is "LoginToken", so code that builds the
     * key from the field name's text would miss it; use the constant.
     */
    public static final String loginToken = "LoginToken";

    public static final String EmployeeID = "EmployeeID";

    public static final String SecurityIdentityID = "SecurityIdentityID";

    public static final String GamificationEnabled = "GamificationEnabled";
    /**
     * Permission keys share the UserPermission prefix. UserPermissionSwapType is the only one
     * without a Can or Allow verb after the prefix.
     */
    public static final String UserPermissionCanPunch = "UserPermissionCanPunch";
    public static final String UserPermissionCanRequestLeave = "UserPermissionCanRequestLeave";
    public static final String UserPermissionCanCancelLeave = "UserPermissionCanCancelLeave";
    public static final String UserPermissionCanSeeTeamActivity = "UserPermissionCanSeeTeamActivity";
    public static final String UserPermissionCanSeeTeamSchedule = "UserPermissionCanSeeTeamSchedule";
    public static final String UserPermissionCanModifyLeave = "UserPermissionCanModifyLeave";
    public static final String UserPermissionCanSeeAttestation = "UserPermissionCanSeeAttestation";
    public static final String UserPermissionCanSeeMessagesInbox = "UserPermissionCanSeeMessagesInbox";
    public static final String UserPermissionCanSeeVacationPlanning = "UserPermissionCanSeeVacationPlanning";
    public static final String UserPermissionCanCallOff = "UserPermissionCanCallOff";

    public static final String UserPermissionSwapType = "UserPermissionSwapType";

    public static final String UserPermissionCanSeeBidLines = "UserPermissionCanSeeBidLines";

    public static final String UserPermissionCanSeeOvertimeOpportunities = "UserPermissionCanSeeOvertimeOpportunities";
    public static final String UserPermissionCanVolunteerForOvertimeOpportunities = "UserPermissionCanVolunteerForOvertimeOpportunities";
    public static final String UserPermissionCanBidForBidLines = "UserPermissionCanBidForBidLines";

    public static final String UserPermissionCanSeeTimesheetAnywhere = "UserPermissionCanSeeTimesheetAnywhere";

    public static final String UserPermissionCanSeeEmployeeProfile = "UserPermissionCanSeeEmployeeProfile";
    public static final String UserPermissionCanSeeAdHocVolunteering = "UserPermissionCanSeeAdHocVolunteering";

    public static final String UserPermissionCanSeePreferenceForms = "UserPermissionCanSeePreferenceForms";
    /**
     * The only permission key in the group worded with Allow rather than Can.
     */
    public static final String UserPermissionAllowPackageSwaps = "UserPermissionAllowPackageSwaps";
    public static final String UserPermissionCanSeeOrganizationalUnitPicker = "UserPermissionCanSeeOrganizationalUnitPicker";
    public static final String UserPermissionCanSeeJobSwapping = "UserPermissionCanSeeJobSwapping";

    /**
     * The three blocks that follow are parallel sets of eight keys with the same suffixes in the
     * same order: Employee, Job, Shift, Asset, Commodity, Location, Skill, Composites. Adding a
     * unit type means adding it to each set to keep the sets aligned.
     */
    public static final String VolunteeringAssignableUnitsEmployee = "VolunteeringAssignableUnitsEmployee";
    public static final String VolunteeringAssignableUnitsJob = "VolunteeringAssignableUnitsJob";
    public static final String VolunteeringAssignableUnitsShift = "VolunteeringAssignableUnitsShift";
    public static final String VolunteeringAssignableUnitsAsset = "VolunteeringAssignableUnitsAsset";
    public static final String VolunteeringAssignableUnitsCommodity = "VolunteeringAssignableUnitsCommodity";
    public static final String VolunteeringAssignableUnitsLocation = "VolunteeringAssignableUnitsLocation";
    public static final String VolunteeringAssignableUnitsSkill = "VolunteeringAssignableUnitsSkill";
    public static final String VolunteeringAssignableUnitsComposites = "VolunteeringAssignableUnitsComposites";

    /**
     * The same eight suffixes as the volunteering set, under the Assignment prefix.
     */
    public static final String AssignmentAssignableUnitsEmployee = "AssignmentAssignableUnitsEmployee";
    public static final String AssignmentAssignableUnitsJob = "AssignmentAssignableUnitsJob";
    public static final String AssignmentAssignableUnitsShift = "AssignmentAssignableUnitsShift";
    public static final String AssignmentAssignableUnitsAsset = "AssignmentAssignableUnitsAsset";
    public static final String AssignmentAssignableUnitsCommodity = "AssignmentAssignableUnitsCommodity";
    public static final String AssignmentAssignableUnitsLocation = "AssignmentAssignableUnitsLocation";
    public static final String AssignmentAssignableUnitsSkill = "AssignmentAssignableUnitsSkill";
    public static final String AssignmentAssignableUnitsComposites = "AssignmentAssignableUnitsComposites";

    /**
     * The same eight suffixes again, under the AdHocVolunteering prefix.
     */
    public static final String AdHocVolunteeringAssignableUnitsEmployee = "AdHocVolunteeringAssignableUnitsEmployee";
    public static final String AdHocVolunteeringAssignableUnitsJob = "AdHocVolunteeringAssignableUnitsJob";
    public static final String AdHocVolunteeringAssignableUnitsShift = "AdHocVolunteeringAssignableUnitsShift";
    public static final String AdHocVolunteeringAssignableUnitsAsset = "AdHocVolunteeringAssignableUnitsAsset";
    public static final String AdHocVolunteeringAssignableUnitsCommodity = "AdHocVolunteeringAssignableUnitsCommodity";
    public static final String AdHocVolunteeringAssignableUnitsLocation = "AdHocVolunteeringAssignableUnitsLocation";
    public static final String AdHocVolunteeringAssignableUnitsSkill = "AdHocVolunteeringAssignableUnitsSkill";
    public static final String AdHocVolunteeringAssignableUnitsComposites = "AdHocVolunteeringAssignableUnitsComposites";

    /**
     * The available organizational units are kept under a separate key from
     * SelectedOrganizationalUnits below, so the choices and the current selection are stored
     * apart.
     */
    public static final String AvailableOrganizationalUnits = "AvailableOrganizationalUnits";

    /**
     * Leave settings use two prefixes, ESSPreferences and LeavePreferences, so look up each key by
     * its exact constant rather than by a pattern.
     */
    public static final String ESSPreferencesLeaveRequestDurationTypes = "ESSPreferencesLeaveRequestDurationTypes";
    public static final String LeavePreferencesDefaultLeaveRequestDurationType = "LeavePreferencesDefaultLeaveRequestDurationType";

    public static final String ESSPreferencesShowQuotaInformationOnLeaveCalendar = "ESSPreferencesShowQuotaInformationOnLeaveCalendar";

    public static final String LeavePreferencesRequestPartCancellationPolicyType = "LeavePreferencesRequestPartCancellationPolicyType";
    public static final String LeavePreferencesEnableLeaveCancellationRequest = "LeavePreferencesEnableLeaveCancellationRequest";

    public static final String UnreadMessagesCount = "UnreadMessagesCount";

    public static final String SelectedOrganizationalUnits = "SelectedOrganizationalUnits";

    /**
     * Time zone and day offset are stored under separate keys, so updating one leaves the other as
     * it was.
     */
    public static final String OrganizationalUnitTimeZone = "OrganizationalUnitTimeZone";
    public static final String OrganizationalUnitDayOffSet = "OrganizationalUnitDayOffSet";

    /**
     * LatestUpdate and LatestMinimumUpdate are separate keys, so each keeps its own value.
     */
    public static final String LatestUpdate = "LatestUpdate";
    public static final String LatestMinimumUpdate = "LatestMinimumUpdate";
    public static final String DisplayName = "DisplayName";

    /**
     * AuthState has its own key, separate from loginToken and isLoggedIn.
     */
    public static final String AuthState = "AuthState";

    /**
     * These last three keys are independent entries with no shared prefix.
     */
    public static final String SmartMode = "SmartMode";
    public static final String AssignmentInfoEnabled = "AssignmentInfoEnabled";
    public static final String SchedulePostedUpTo = "SchedulePostedUpTo";
}

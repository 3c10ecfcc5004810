/*
 * Collects string constants that name the keys of JSON response objects, grouped by feature:
 * status and error fields, paged-list envelopes, domain lookup, login settings and permission
 * flags, leave, calendar, punches, job swaps, volunteering, vacation planning, profile, messages,
 * configuration, time cards, preference forms and ad hoc volunteering recurrences. There are no
 * declared methods and no mutable state. Each member is a public static final String set from a
 * literal, so it is a compile-time constant that Java copies into every class that reads it. Many
 * constants share one text, such as "ID", "Name" or "Data", and differ only in which object their
 * name says they belong to.
 */
package com.belratro.mobile.android.ess.requests;

/**
 * Being final, the class cannot be extended. With no constructor declared, Java supplies a public
 * no-argument one, but an instance would carry nothing because every member is static, so callers
 * read the keys as JSONResponseKeys.NAME. Since the constants are inlined at compile time, a class
 * compiled against an older value keeps the old text until it is recompiled.
 */
public final class JSONResponseKeys {

    // region General
    public static final String RESPONSE_STATUS = "Status";
    /**
     * Three constants hold "ErrorLevel": this one and two in the Validation Methods region. Equal
     * string literals are interned, so all three refer to one String instance and compare equal
     * both with equals and with ==.
     */
    public static final String RESPONSE_ERROR_LEVEL = "ErrorLevel";
    /**
     * The constant name says TEXT, but the key is "Value". Nine other constants hold the same
     * text, including the composite, request-order, contact, message, registration, option,
     * attribute and preference-form keys. When tracing usages, search for this constant's name
     * rather than for the literal.
     */
    public static final String RESPONSE_TEXT = "Value";
    // endregion

    // region Errors
    public static final String RESPONSE_D = "d";
    // endregion

    // region Common
    public static final String RESPONSE_P = "_p";
    public static final String RESPONSE_M = "_m";
    public static final String RESPONSE_C = "_r";

    /**
     * Four of these five paged-envelope texts, Data, Offset, OverallSize and ResultSize, are
     * repeated under their own constant names in the GET_EMPLOYEE_FOR_CALENDAR_BY_NAME region.
     * UnreadSize appears only here. "Data" is the most reused text in the class and is held by
     * many region-specific constants.
     */
    public static final String PAGED_RESPONSE_DATA_KEY = "Data";
    public static final String PAGED_RESPONSE_OFFSET_KEY = "Offset";
    public static final String PAGED_RESPONSE_OVERALL_SIZE_KEY = "OverallSize";
    public static final String PAGED_RESPONSE_RESULT_SIZE_KEY = "ResultSize";
    public static final String PAGED_RESPONSE_UNREAD_SIZE_KEY = "UnreadSize";
    // endregion

    // region DOMAIN Status
    public static final String DOMAIN_STATUS_EXISTS = "Exists";
    /**
     * Java string comparison is case-sensitive, so the mixed-case text must be matched exactly.
     * For example, "SamlSsoEnabled" would not equal "SamlSSOEnabled", and a lookup built from that
     * spelling would not find this key.
     */
    public static final String DOMAIN_STATUS_SAML_SSO_ENABLED = "SamlSSOEnabled";
    public static final String DOMAIN_STATUS_USER_REGISTRATION_ENABLED = "UserRegistrationEnabled";
    public static final String DOMAIN_STATUS_SAML_SSO_URL = "SamlSSOUrl";
    // endregion

    // region Domain Location
    public static final String DOMAIN_LOCATION_RESPONSE_EXISTS = "Exists";
    /**
     * The constant names here end in URL, while the key texts end in mixed-case "Url". Only the
     * text takes part in matching, so copy it letter for letter when adding a sibling key.
     */
    public static final String DOMAIN_LOCATION_RESPONSE_DOMAIN_WEB_APP_URL = "DomainWebAppUrl";
    public static final String DOMAIN_LOCATION_RESPONSE_DOMAIN_URL = "DomainUrl";
    public static final String DOMAIN_LOCATION_RESPONSE_IDENTITY_URL = "IdentityUrl";
    public static final String DOMAIN_LOCATION_RESPONSE_WEB_API_URL = "WebApiUrl";
    public static final String DOMAIN_LOCATION_RESPONSE_WEB_APP_LOGIN_URL = "WebAppLoginUrl";
    // endregion

    // region Login
    public static final String LOGIN_RESPONSE_USERNAME = "UserName";
    /**
     * "EmployeeID" is also the text of the punch, job-swapping, slot-submission, preference-form
     * and ad hoc volunteering employee-ID constants. GET_SELF_CODING_DIMENSIONS_EMPLOYEE_ID
     * differs, because its text has an underscore, "Employee_ID", so that constant cannot stand in
     * for this one.
     */
    public static final String LOGIN_RESPONSE_EMPLOYEE_ID = "EmployeeID";
    public static final String LOGIN_RESPONSE_SECURITY_IDENTITY_ID = "SecurityIdentityID";
    /**
     * LOGIN_RESPONSE_DAY_OFFSET and GET_ORGANIZATIONAL_UNIT_TIME_ZONE_RESPONSE_DAYOFFSET share the
     * text "DayOffset". The schedule-day-set day-offset key in the Ping region holds different
     * text, so it is not interchangeable with these two.
     */
    public static final String LOGIN_RESPONSE_DAY_OFFSET = "DayOffset";
    /**
     * PING_FOR_WARNINGS_RESPONSE_SCHEDULE_DAY_SET_DAY_TZ_ID holds this same "TimeZoneTZDB" text.
     */
    public static final String LOGIN_RESPONSE_TIMEZONE = "TimeZoneTZDB";
    /**
     * SAML_SSO_ASSERTION_CONSUMER_HTTP_HANDLER_RESPONSE_AUTO_LOGIN_TOKEN, at the end of this
     * region, carries the identical "AutoLoginToken" text.
     */
    public static final String LOGIN_RESPONSE_AUTO_LOGIN_TOKEN = "AutoLoginToken";
    /**
     * The eight keys from here to the skill entry all follow the pattern Display, then a unit
     * kind, then ITypes. They cover location, job, shift, commodity, asset, composites, employee
     * and skill. A new unit kind added in the same family would follow the same spelling.
     */
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_LOCATION = "DisplayLocationITypes";
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_JOB = "DisplayJobITypes";
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_SHIFT = "DisplayShiftITypes";
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_COMMODITY = "DisplayCommodityITypes";
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_ASSET = "DisplayAssetITypes";
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_COMPOSITES = "DisplayCompositesITypes";
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_EMPLOYEE = "DisplayEmployeeITypes";
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_SKILL = "DisplaySkillITypes";

    /**
     * These three texts share one suffix and follow a different pattern from the eight ITypes keys
     * above. Any lookup uses the letters exactly as written in these literals, not as the constant
     * names spell them.
     */
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_ASSIGNMENT = "AssignmentDispalyPreferences";
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_VOLUNTEERING = "VolunteeringDispalyPreferences";
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_AD_HOC_VOLUNTEERING = "AdHocVolunteeringDispalyPreferences";
    /**
     * The Key and Value pair has the same texts as the request-order pair in the slot-submission
     * region and the registration pair further down. "Key" is also held by the vacation leave-type
     * and overview constants.
     */
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_COMPOSITES_KEY = "Key";
    public static final String LOGIN_RESPONSE_ASSIGNABLE_UNITS_COMPOSITES_VALUE = "Value";

    /**
     * By name prefix, the three constants after this one are keys inside the LeavePreferences
     * object. The available duration-type list sits among the employee preference keys, not here.
     */
    public static final String LOGIN_RESPONSE_LEAVE_PREFERENCES = "LeavePreferences";
    public static final String LOGIN_RESPONSE_LEAVE_PREFERENCES_DEFAULT_LEAVE_REQUEST_DURATION_TYPE = "DefaultLeaveRequestDurationType";
    public static final String LOGIN_RESPONSE_LEAVE_PREFERENCES_REQUEST_PART_CANCELLATION_POLICY_TYPE = "RequestPartCancellationPolicyType";
    public static final String LOGIN_RESPONSE_LEAVE_PREFERENCES_ENABLE_LEAVE_CANCELLATION_REQUEST = "EnableLeaveCancellationRequest";

    /**
     * By name prefix, the 24 constants that follow belong to this object, and 20 of their texts
     * begin with "Can". Keys added to this object would follow the same
     * LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_ prefix.
     */
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES = "EmployeeSSPreferences";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_ATTESTATION = "CanSeeAttestation";
    /**
     * "SwapType" is also the text of JOB_SWAPPING_SWAP_TYPE in the job-swap region.
     */
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_SWAP_TYPE = "SwapType";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_OVERTIME_OPPORTUNITIES = "CanSeeOvertimeOpportunities";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_JOB_SWAPPING = "CanSeeJobSwapping";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_PUNCH = "CanPunch";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_VOLUNTEER_FOR_OVERTIME_OPPORTUNITIES = "CanVolunteerForOvertimeOpportunities";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_REQUEST_LEAVE = "CanRequestLeave";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_MODIFY_LEAVE = "CanModifyLeave";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_CANCEL_LEAVE = "CanCancelLeave";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_CALL_OFF = "CanCallOff";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_ALLOW_PACKAGE_SWAPS = "AllowPackageSwaps";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_SHOW_QUOTA_INFORMATION_ON_LEAVE_CALENDAR = "ShowQuotaInformationOnLeaveCalendar";
    /**
     * This key is the plural "Types" list. It differs from the singular
     * DefaultLeaveRequestDurationType key under LeavePreferences, and the two are not
     * interchangeable.
     */
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_AVAILABLE_LEAVE_REQUEST_DURATION_TYPES = "AvailableLeaveRequestDurationTypes";
    /**
     * The constant name spells out the words, but the key uses the short form "CanSeeOUPicker".
     * Search by the literal when mapping a server field to its constant.
     */
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_ORGANIZATIONAL_UNIT_PICKER = "CanSeeOUPicker";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_PREFERENCE_FORMS = "CanSeePreferenceForms";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_TEAM_SCHEDULE = "CanSeeTeamSchedule";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_TEAM_ACTIVITY = "CanSeeTeamActivity";
    /**
     * Both bid-line permission constants, this one and the next, hold texts ending in
     * "JobBiddings" rather than "BidLines". The BID_LINE_INFO and posted-bid-line constants keep
     * "BidLine" in their texts.
     */
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_BID_LINES = "CanSeeJobBiddings";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_BID_FOR_BID_LINES = "CanBidForJobBiddings";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_EMPLOYEE_PROFILE = "CanSeeEmployeeProfile";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_MESSAGES_INBOX = "CanSeeMessagesInbox";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_TIMESHEET_ANYWHERE = "CanSeeTimesheetAnywhere";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_VACATION_PLANNING = "CanSeeVacationPlanning";
    public static final String LOGIN_RESPONSE_EMPLOYEE_PREFERENCES_CAN_SEE_AD_HOC_VOLUNTEERING = "CanSeeAdHocVolunteering";

    /**
     * These two texts begin with an underscore, like the keys in the Common region. By name, they
     * hold the available and the selected organizational units respectively.
     */
    public static final String LOGIN_RESPONSE_ORGANIZATIONAL_UNIT_PREFERENCES_AVAILABLE = "_AOU";
    public static final String LOGIN_RESPONSE_ORGANIZATIONAL_UNIT_PREFERENCES_SELECTED = "_SOU";

    public static final String SAML_SSO_ASSERTION_CONSUMER_HTTP_HANDLER_RESPONSE_AUTO_LOGIN_TOKEN = "AutoLoginToken";
    // endregion

    // region Save Leave Request
    public static final String STORE_LEAVE_REQUEST_RESPONSE_ID = "ID";
    public static final String STORE_LEAVE_REQUEST_RESPONSE_LEAVE_START_DATE = "LeaveStartDate";
    public static final String STORE_LEAVE_REQUEST_RESPONSE_LEAVE_END_DATE = "LeaveEndDate";
    public static final String STORE_LEAVE_REQUEST_RESPONSE_LEAVE_TYPE_NAME = "LeaveTypeName";
    /**
     * "IStatus", with a leading capital I, is also held by LEAVE_RESPONSE_ISTATUS and
     * CALENDAR_DATA_RESPONSE_ISTATUS.
     */
    public static final String STORE_LEAVE_REQUEST_RESPONSE_ISTATUS = "IStatus";
    public static final String STORE_LEAVE_REQUEST_RESPONSE_CANCELLATION_APPROVAL_TIME = "CancellationApprovalTime";
    public static final String STORE_LEAVE_REQUEST_RESPONSE_CANCELLATION_REQUEST_TIME = "CancellationRequestTime";
    // endregion

    public static final String BID_LINE_INFO_RESPONSE_NAME = "Name";
    public static final String BID_LINE_INFO_RESPONSE_SHORT_NAME = "ShortName";
    public static final String BID_LINE_INFO_RESPONSE_DESCRIPTION = "Description";
    public static final String BID_LINE_INFO_RESPONSE_NOTES = "Notes";
    public static final String BID_LINE_INFO_RESPONSE_VALID_FROM = "ValidFrom";
    public static final String BID_LINE_INFO_RESPONSE_VALID_TO = "ValidTo";
    public static final String BID_LINE_INFO_RESPONSE_NUMBER_OF_BIDS = "NumberOfBids";
    public static final String BID_LINE_INFO_RESPONSE_WORK_PATTERN_START = "WorkPatternStart";
    /**
     * The constant name says NUMBER_OF_DAYS, but the key is the shorter "WorkPatternNumDays".
     */
    public static final String BID_LINE_INFO_RESPONSE_WORK_PATTERN_NUMBER_OF_DAYS = "WorkPatternNumDays";
    public static final String BID_LINE_INFO_RESPONSE_OU_NAME = "OrganizationalUnitName";
    /**
     * By name, the three constants after this one are keys inside each Pattern entry. Their texts,
     * Name, Status and Day, are shared with the bid-line Name key and with RESPONSE_STATUS.
     */
    public static final String BID_LINE_INFO_RESPONSE_PATTERN = "Pattern";
    public static final String BID_LINE_INFO_RESPONSE_PATTERN_NAME = "Name";
    public static final String BID_LINE_INFO_RESPONSE_PATTERN_STATUS = "Status";
    public static final String BID_LINE_INFO_RESPONSE_PATTERN_DAY = "Day";

    /**
     * The ValidFrom and ValidTo texts in this group repeat those of
     * BID_LINE_INFO_RESPONSE_VALID_FROM and VALID_TO. By name, the remaining keys sit inside the
     * Data entries.
     */
    public static final String GET_EMPLOYEE_POSTED_BID_LINE_RESPONSE_DATA = "Data";
    public static final String GET_EMPLOYEE_POSTED_BID_LINE_RESPONSE_VALID_FROM = "ValidFrom";
    public static final String GET_EMPLOYEE_POSTED_BID_LINE_RESPONSE_VALID_TO = "ValidTo";
    public static final String GET_EMPLOYEE_POSTED_BID_LINE_RESPONSE_DATA_BID_LINE_ID = "BidLineID";
    public static final String GET_EMPLOYEE_POSTED_BID_LINE_RESPONSE_DATA_BID_LINE_ACTIVATION_ID = "BidLineActivationID";
    public static final String GET_EMPLOYEE_POSTED_BID_LINE_RESPONSE_DATA_BID_LINE_NAME = "BidLineName";
    /**
     * Six constants hold "Order": this one, the call-off excuse order, the calendar event order,
     * the slot-preference order, the slot-submission order and the reason order.
     */
    public static final String GET_EMPLOYEE_POSTED_BID_LINE_RESPONSE_DATA_ORDER = "Order";
    public static final String GET_EMPLOYEE_POSTED_BID_LINE_RESPONSE_DATA_SELECTED = "Selected";

    // region Leave Quota
    public static final String LEAVE_QUOTA_STATUS_OBJECT_APPLYING_LEAVE_QUOTA = "ApplyingLeaveQuota";
    public static final String LEAVE_QUOTA_STATUS_OBJECT_QUOTA_STATUS = "QuotaStatus";
    public static final String LEAVE_QUOTA_OBJECT_ID = "ID";
    public static final String LEAVE_QUOTA_OBJECT_NAME = "Name";
    /**
     * "At" is also the text of the slot-submission date, the special-pay mapper and the pay-period
     * day keys.
     */
    public static final String LEAVE_QUOTA_DAY_STATISTICS_OBJECT_AT = "At";
    public static final String LEAVE_QUOTA_DAY_STATISTICS_OBJECT_LEAVE_QUOTAS = "LeaveQuotas";
    // endregion

    // region Leave Response
    public static final String LEAVE_RESPONSE_ID = "ID";
    public static final String LEAVE_RESPONSE_LEAVE_TYPE_NAME = "LeaveTypeName";
    public static final String LEAVE_RESPONSE_LEAVE_START_DATE = "LeaveStartDate";
    public static final String LEAVE_RESPONSE_LEAVE_END_DATE = "LeaveEndDate";
    public static final String LEAVE_RESPONSE_ISTATUS = "IStatus";
    public static final String LEAVE_RESPONSE_CANCELLATION_REQUEST_TIME = "CancellationRequestTime";
    public static final String LEAVE_RESPONSE_CANCELLATION_APPROVAL_TIME = "CancellationApprovalTime";
    // endregion

    // region Leave Type Response
    public static final String LEAVE_TYPE_RESPONSE_LEAVE_BALANCE_FORMATTED_LABEL = "BalanceFormattedLabel";
    public static final String LEAVE_TYPE_RESPONSE_LEAVE_CONSUMED = "Consumed";
    public static final String LEAVE_TYPE_RESPONSE_LEAVE_CONSUMED_AMOUNT_TYPE = "ConsumedAmountType";
    public static final String LEAVE_TYPE_RESPONSE_LEAVE_ID = "LeaveTypeID";
    public static final String LEAVE_TYPE_RESPONSE_LEAVE_NAME = "LeaveTypeName";
    public static final String LEAVE_TYPE_RESPONSE_LEAVE_TOTAL = "Total";
    public static final String LEAVE_TYPE_RESPONSE_LEAVE_TOTAL_AMOUNT_TYPE = "TotalAmountType";
    // endregion

    // region Leave Calendar Data
    public static final String LEAVE_CALENDAR_DATA_RESPONSE_DATA = "Data";
    public static final String LEAVE_CALENDAR_DATA_RESPONSE_FILLED_QUOTA_DAYS = "FilledQuotaDays";
    public static final String LEAVE_CALENDAR_DATA_RESPONSE_POSTED_TO = "PostedTo";
    // endregion

    // region Call Off Excuse list
    public static final String CALL_OFF_EXCUSES_RESPONSE_ID = "ID";
    public static final String CALL_OFF_EXCUSES_RESPONSE_TITLE = "Title";
    public static final String CALL_OFF_EXCUSES_RESPONSE_ORDER = "Order";
    public static final String CALL_OFF_EXCUSES_RESPONSE_IS_CUSTOM = "IsCustom";
    // endregion

    // region Ping
    public static final String PING_RESULT_REASONS_HAS_UPDATES = "ReasonHasUpdates";
    public static final String PING_RESULT_SCD_HAS_UPDATES = "SCDHasUpdates";
    public static final String PING_RESULT_TIME_CLOCK_APP_URL = "TimeClockAppUrl";
    public static final String PING_RESULT_LAST_UPDATE_TIME = "LastUpdateTime";
    public static final String PING_RESULT_DEVICE_NEED_REGISTRATION = "DeviceNeedRegistration";
    public static final String PING_RESULT_FINGERPRINT_HAS_UPDATES = "FingerprintsHasUpdates";
    /**
     * By name, each entry of this list holds the three keys that follow: Identifier, Version and
     * Description.
     */
    public static final String PING_RESULT_APPLICATION_COMPATIBLE_VERSIONS = "ApplicationCompatibleVersions";
    public static final String APPLICATION_COMPATIBLE_VERSION_IDENTIFIER = "Identifier";
    public static final String APPLICATION_COMPATIBLE_VERSION_VERSION = "Version";
    public static final String APPLICATION_COMPATIBLE_VERSION_DESCRIPTION = "Description";

    /**
     * The day-offset key inside ScheduleDaySet is "DOMin", not "DayOffset". Code that reads a day
     * offset here must use this constant and not LOGIN_RESPONSE_DAY_OFFSET.
     */
    public static final String PING_FOR_WARNINGS_RESPONSE_SCHEDULE_DAY_SET = "ScheduleDaySet";
    public static final String PING_FOR_WARNINGS_RESPONSE_SCHEDULE_DAY_SET_DAY_OFFSET = "DOMin";
    public static final String PING_FOR_WARNINGS_RESPONSE_SCHEDULE_DAY_SET_DAY_TZ_ID = "TimeZoneTZDB";
    // endregion

    // region Calendar data
    public static final String CALENDAR_DATA_RESPONSE_DATA = "Data";
    public static final String CALENDAR_DATA_RESPONSE_ID = "ID";
    public static final String CALENDAR_DATA_RESPONSE_LOCATION_NAME = "LocationName";
    public static final String CALENDAR_DATA_RESPONSE_JOB_NAME = "JobName";
    public static final String CALENDAR_DATA_RESPONSE_SHIFT_NAME = "ShiftName";
    public static final String CALENDAR_DATA_RESPONSE_COMMODITY_NAME = "CommodityName";
    public static final String CALENDAR_DATA_RESPONSE_TYPE = "Type";
    /**
     * The name uses EVT_ORDER, but the text is the plain "Order" shared by five other constants.
     */
    public static final String CALENDAR_DATA_RESPONSE_EVT_ORDER = "Order";
    public static final String CALENDAR_DATA_RESPONSE_DURATION = "Duration";
    public static final String CALENDAR_DATA_RESPONSE_START = "Start";
    public static final String CALENDAR_DATA_RESPONSE_END = "End";
    public static final String CALENDAR_DATA_RESPONSE_ALLDAY = "AllDay";
    public static final String CALENDAR_DATA_RESPONSE_GREEN_ROOM = "GreenRoom";
    public static final String CALENDAR_DATA_RESPONSE_IS_CONFIRMED = "IsConfirmed";
    /**
     * The text is "OverTime" with a capital T, as in the punch and assignment overtime keys.
     * VOLUNTEERING_RESPONSE_OVERTIME is "IsOvertime", so case-sensitive matching keeps the two
     * apart.
     */
    public static final String CALENDAR_DATA_RESPONSE_OVERTIME = "OverTime";
    public static final String CALENDAR_DATA_RESPONSE_POST_NAME = "PostName";
    public static final String CALENDAR_DATA_RESPONSE_ASSET_NAME = "AssetName";
    public static final String CALENDAR_DATA_RESPONSE_LEAVE_TYPE = "LeaveTypeName";
    /**
     * The constant name says HOLIDAY_NAME, but the key is the generic "Name".
     */
    public static final String CALENDAR_DATA_RESPONSE_HOLIDAY_NAME = "Name";
    public static final String CALENDAR_DATA_RESPONSE_DEMAND_SET_NAME = "DemandSetName";
    public static final String CALENDAR_DATA_RESPONSE_DIRECTION = "Direction";
    public static final String CALENDAR_DATA_RESPONSE_POSTED_UP_TO = "PostedTo";
    public static final String CALENDAR_DATA_RESPONSE_LEAVE_APPROVED_COUNT = "ApprovedLeavesCount";
    public static final String CALENDAR_DATA_RESPONSE_CAN_EDIT = "CanEdit";
    /**
     * This text is short and lowercase, unlike the capitalised keys around it. It must be typed
     * exactly as written, because matching is case-sensitive.
     */
    public static final String CALENDAR_DATA_RESPONSE_DAY_DIVIDE_ORIGIN_TYPE = "ceddo";
    public static final String CALENDAR_DATA_RESPONSE_LEAVE_TYPE_ID = "LeaveTypeID";
    public static final String CALENDAR_DATA_RESPONSE_LEAVE_CANCELLATION_REQUEST_TIME = "CancellationRequestTime";
    public static final String CALENDAR_DATA_RESPONSE_LEAVE_CANCELLATION_APPROVAL_TIME = "CancellationApprovalTime";
    public static final String CALENDAR_DATA_RESPONSE_ISTATUS = "IStatus";
    public static final String CALENDAR_DATA_RESPONSE_EMPLOYEE_PERIOD_NOTES = "EmployeePeriodNotes";
    /**
     * By name, the three constants after this one are keys inside each Composites entry. The punch
     * composites group uses the same Name and DefinitionID texts, but it has no DefinitionName
     * key.
     */
    public static final String CALENDAR_DATA_RESPONSE_COMPOSITE_DIMENSIONS = "Composites";
    public static final String CALENDAR_DATA_RESPONSE_COMPOSITE_DIMENSIONS_NAME = "Name";
    public static final String CALENDAR_DATA_RESPONSE_COMPOSITE_DIMENSIONS_DEFINITION_ID = "DefinitionID";
    public static final String CALENDAR_DATA_RESPONSE_COMPOSITE_DIMENSIONS_DEFINITION_NAME = "DefinitionName";
    public static final String CALENDAR_DATA_RESPONSE_ANNOTATIONS = "Annotations";
    public static final String CALENDAR_DATA_RESPONSE_ATTRIBUTES = "Attributes";
    /**
     * By name, Before and After are the two keys inside the GreenRoom object named above.
     */
    public static final String CALENDAR_DATA_RESPONSE_GREEN_ROOM_BEFORE = "Before";
    public static final String CALENDAR_DATA_RESPONSE_GREEN_ROOM_AFTER = "After";
    /**
     * The name says VOLUNTEERING_EMPLOYMENT_TYPE, but the key is the flag-style "IsEmployment".
     */
    public static final String CALENDAR_DATA_RESPONSE_VOLUNTEERING_EMPLOYMENT_TYPE = "IsEmployment";
    public static final String CALENDAR_DATA_RESPONSE_VOLUNTEERING_DESCRIPTION = "Description";

    /**
     * CALENDAR_DATA_RESPONSE_DATA holds the same "Data" text. This one is meant, by name, for an
     * event's nested data object, whose keys follow.
     */
    public static final String CALENDAR_DATA_RESPONSE_EVENT_DATA = "Data";
    public static final String CALENDAR_DATA_RESPONSE_EVENT_DATA_START = "Start";
    public static final String CALENDAR_DATA_RESPONSE_EVENT_DATA_END = "End";
    /**
     * These leave date texts match the date keys of the Save Leave Request and Leave Response
     * regions.
     */
    public static final String CALENDAR_DATA_RESPONSE_EVENT_DATA_LEAVE_START_DATE = "LeaveStartDate";
    public static final String CALENDAR_DATA_RESPONSE_EVENT_DATA_LEAVE_END_DATE = "LeaveEndDate";

    /**
     * By name, these four keys describe each entry of the EmployeePeriodNotes list. Note the
     * capital L in "PayLoad".
     */
    public static final String EMPLOYEE_PERIOD_NOTE_ID = "ID";
    public static final String EMPLOYEE_PERIOD_NOTE_PAYLOAD = "PayLoad";
    public static final String EMPLOYEE_PERIOD_NOTE_VALID_FROM = "ValidFrom";
    public static final String EMPLOYEE_PERIOD_NOTE_VALID_TO = "ValidTo";
    // endregion

    // region TEAM ACTIVITY Calendar data
    public static final String TEAM_ACTIVITY_CALENDAR_DATA_RESPONSE_DATA_EMPLOYEES = "Employees";
    public static final String TEAM_ACTIVITY_CALENDAR_DATA_RESPONSE_DATA_EMPLOYEE_ID = "ID";
    public static final String TEAM_ACTIVITY_CALENDAR_DATA_RESPONSE_DATA_EMPLOYEE_NAME = "Name";
    public static final String TEAM_ACTIVITY_CALENDAR_DATA_RESPONSE_DATA_EMPLOYEE_EVENTS = "Events";

    public static final String TEAM_ACTIVITY_CALENDAR_DATA_RESPONSE_DATA_SCHEDULE_DAY_START = "Start";
    public static final String TEAM_ACTIVITY_CALENDAR_DATA_RESPONSE_DATA_SCHEDULE_DAY_END = "End";

    public static final String TEAM_ACTIVITY_EVENT_ID = "ID";
    /**
     * The constant name says EVENT_NAME, but the key is "Label".
     */
    public static final String TEAM_ACTIVITY_EVENT_NAME = "Label";
    // endregion

    // region Punch
    public static final String PUNCH_RESPONSE_PUNCH_EMPLOYEE_ID = "EmployeeID";
    public static final String PUNCH_RESPONSE_PUNCH_EMPLOYEE_NAME = "EmployeeName";
    public static final String PUNCH_RESPONSE_PUNCH_EMPLOYEE_FIRST_NAME = "FirstName";
    public static final String PUNCH_RESPONSE_PUNCH_EMPLOYEE_LAST_NAME = "LastName";
    public static final String PUNCH_RESPONSE_PUNCH_ACTION_TYPE = "ActionType";
    /**
     * The constant name says ATTENDANCE_ACTUAL_TYPE, but the key is the generic "Type".
     */
    public static final String PUNCH_RESPONSE_PUNCH_ATTENDANCE_ACTUAL_TYPE = "Type";
    public static final String PUNCH_RESPONSE_PUNCH_ID = "ID";
    public static final String PUNCH_RESPONSE_PUNCH_PUNCH_TIME = "Time";
    public static final String PUNCH_RESPONSE_PUNCH_REASON_ID = "ReasonID";
    /**
     * By name, NextAssignments entries use the ten keys that follow. Each of those texts also
     * appears in the Calendar data region, including "OverTime" with a capital T.
     */
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS = "NextAssignments";
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS_ID = "ID";
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS_START = "Start";
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS_END = "End";
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS_LOCATION_NAME = "LocationName";
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS_SHIFT_NAME = "ShiftName";
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS_JOB_NAME = "JobName";
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS_POST_NAME = "PostName";
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS_OVERTIME = "OverTime";
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS_COMMODITY_NAME = "CommodityName";
    public static final String PUNCH_RESPONSE_PUNCH_ASSIGNMENTS_DEMAND_SET_NAME = "DemandSetName";
    /**
     * By name, Statistics holds the keys of the Punch Statistics region below, and SpecialPayTypes
     * entries match the special-pay keys further down.
     */
    public static final String PUNCH_RESPONSE_PUNCH_STATISTICS = "Statistics";
    public static final String PUNCH_RESPONSE_PUNCH_SPECIALPAYTYPES = "SpecialPayTypes";
    public static final String PUNCH_RESPONSE_COMPOSITE_DIMENSIONS = "Composites";
    public static final String PUNCH_RESPONSE_COMPOSITE_DIMENSIONS_NAME = "Name";
    public static final String PUNCH_RESPONSE_COMPOSITE_DIMENSIONS_DEFINITION_ID = "DefinitionID";
    /**
     * The text ends in lowercase "name", "PunchImageFilename", unlike the FileName spelling in the
     * constant name.
     */
    public static final String PUNCH_RESPONSE_PUNCH_IMAGE_FILE_NAME = "PunchImageFilename";
    // endregion

    // region  Punch Statistics
    public static final String PUNCH_STATISTICS_CONSECUTIVE_PUNCTUAL_DAYS = "ConsequtivePunctualDays";
    public static final String PUNCH_STATISTICS_CONSECUTIVE_PUNCTUAL_RANK_INFO = "ConsequtivePunctuaRankInfo";
    /**
     * By name, these three keys, Group, Percentage and Rank, sit inside the rank-info object named
     * above.
     */
    public static final String CONSECUTIVE_PUNCTUAL_RANK_INFO_GROUP = "Group";
    public static final String CONSECUTIVE_PUNCTUAL_RANK_INFO_PERCENTAGE = "Percentage";
    public static final String CONSECUTIVE_PUNCTUAL_RANK_INFO_RANK = "Rank";
    // endregion


    // region JOB SWAP
    public static final String JOB_SWAP_RESPONSE_JOB_SWAPPING = "JobSwapping";
    public static final String JOB_SWAP_RESPONSE_JOB_SWAPPING_DATA = "Data";
    public static final String JOB_SWAP_RESPONSE_JOB_SWAPPING_FLAGS = "Flags";
    public static final String PACKAGED_JOB_SWAP_RESPONSE_SWAP_LIST_DATA = "SwapListData";

    public static final String JOB_SWAP_RESPONSE_JOB_SWAPPING_STATUS = "JobSwappingStatus";
    public static final String JOB_SWAP_RESPONSE_HAS_COUNTER_OFFERS = "HasCounterOffers";
    public static final String JOB_SWAP_RESPONSE_IS_OFFERED = "IsOffered";
    public static final String JOB_SWAP_RESPONSE_HAS_ACCEPTED_COUNTER_OFFERS = "HasAcceptedCounterOffers";
    /**
     * The key is "JobSwappingAcceptID", not the shorter ACCEPT_ID that the constant name suggests.
     */
    public static final String JOB_SWAP_RESPONSE_ACCEPT_ID = "JobSwappingAcceptID";
    public static final String JOB_SWAP_RESPONSE_I_HAVE_OFFERED = "IHaveOffered";

    public static final String JOB_SWAP_RESPONSE_JOB_SWAPPING_FLAG_PERIOD_RESTRICTION = "PeriodRestriction";
    public static final String JOB_SWAP_RESPONSE_JOB_SWAPPING_FLAG_CAN_SEARCH_FURTHER = "CanSearchFurther";
    public static final String JOB_SWAP_RESPONSE_JOB_SWAPPING_FLAG_ADJUSTED_START = "AdjustedStart";
    public static final String JOB_SWAP_RESPONSE_JOB_SWAPPING_FLAG_ADJUSTED_END = "AdjustedEnd";

    /**
     * By name, these six keys describe one job-swapping record. Status and SwapType are the same
     * texts as RESPONSE_STATUS and the login SwapType key.
     */
    public static final String JOB_SWAPPING_ID = "ID";
    public static final String JOB_SWAPPING_ANCHOR_DAY = "AnchorDay";
    public static final String JOB_SWAPPING_EMPLOYEE_ID = "EmployeeID";
    public static final String JOB_SWAPPING_ENTITY_ID = "EntityID";
    public static final String JOB_SWAPPING_STATUS = "Status";
    public static final String JOB_SWAPPING_SWAP_TYPE = "SwapType";
    // endregion

    // region VOLUNTEERING
    public static final String VOLUNTEERING_RESPONSE_ID = "ID";
    public static final String VOLUNTEERING_RESPONSE_JOB_NAME = "JobName";
    public static final String VOLUNTEERING_RESPONSE_SHIFT_NAME = "ShiftName";
    public static final String VOLUNTEERING_RESPONSE_LOCATION_NAME = "LocationName";
    public static final String VOLUNTEERING_RESPONSE_VALID_FROM = "ValidFrom";
    public static final String VOLUNTEERING_RESPONSE_VALID_TO = "ValidTo";
    /**
     * "IsOvertime" differs in both case and form from the "OverTime" key used by calendar, punch
     * and assignment objects, so neither constant can stand in for the other.
     */
    public static final String VOLUNTEERING_RESPONSE_OVERTIME = "IsOvertime";
    // endregion

    // region GET_VOLUNTEERINGS_AND_VOLUNTEERING_OPPORTUNITIES
    public static final String GET_VOLUNTEERING_AND_VOLUNTEERING_OPPORTUNITIES_VOLUNTEERINGS = "Volunteerings";
    /**
     * The key is "VolunteeringsOpportunities", with the plural on the first word, and it must be
     * matched exactly as written.
     */
    public static final String GET_VOLUNTEERING_AND_VOLUNTEERING_OPPORTUNITIES_VOLUNTEERING_OPPORTUNITIES = "VolunteeringsOpportunities";
    // endregion

    // region GET_EMPLOYEE_EVENT_HISTORY
    public static final String GET_EMPLOYEE_EVENT_HISTORY_RESPONSE_DATA = "Data";
    public static final String GET_EMPLOYEE_EVENT_HISTORY_RESPONSE_TYPE = "Type";
    // endregion

    // region GET_EMPLOYEE_FOR_CALENDAR_BY_NAME
    public static final String GET_EMPLOYEE_FOR_CALENDAR_BY_NAME_RESPONSE_DATA = "Data";
    public static final String GET_EMPLOYEE_FOR_CALENDAR_BY_NAME_RESPONSE_DATA_ID = "ID";
    public static final String GET_EMPLOYEE_FOR_CALENDAR_BY_NAME_RESPONSE_DATA_NAME = "Name";
    public static final String GET_EMPLOYEE_FOR_CALENDAR_BY_NAME_RESPONSE_OVERALL_SIZE = "OverallSize";
    public static final String GET_EMPLOYEE_FOR_CALENDAR_BY_NAME_RESPONSE_RESULT_SIZE = "ResultSize";
    public static final String GET_EMPLOYEE_FOR_CALENDAR_BY_NAME_RESPONSE_OFFSET = "Offset";
    // endregion

    // region VACATION PLANNING
    public static final String VACATION_LEAVE_TYPE_DEFINITION_LEAVE_TYPES = "LeaveTypes";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_LEAVE_TYPE_ID = "ID";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_LEAVE_TYPE_NAME = "Name";

    public static final String VACATION_LEAVE_TYPE_DEFINITION_SLOTS_DETAILS = "SlotsDetails";
    /**
     * The name ends in NUMBER, but the text is "SlotPreferences", the same as two overview
     * constants. The slot-submission key PREFERENCES_NUMBER uses the different text
     * "PreferencesNumber".
     */
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SLOT_PREFERENCES_NUMBER = "SlotPreferences";
    /**
     * This key is "LeaveDurationType", while VACATION_LEAVE_TYPE_LEAVE_DURATION_TYPE below holds
     * only "Type". The two constants are not interchangeable.
     */
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_LEAVE_DURATION_TYPE = "LeaveDurationType";

    public static final String VACATION_LEAVE_TYPE_COUNT = "Count";
    public static final String VACATION_LEAVE_TYPE_LEAVE_DURATION_TYPE = "Type";
    public static final String VACATION_LEAVE_TYPE_LEAVE_TYPES = "LeaveTypes";
    public static final String VACATION_LEAVE_TYPE_NAME = "Name";
    public static final String VACATION_LEAVE_TYPE_SLOT_ID = "ID";
    public static final String VACATION_LEAVE_TYPE_SLOT_KEY = "Key";
    public static final String VACATION_LEAVE_TYPE_SLOT_NAME = "Name";

    // region Get all employee vacation plan

    public static final String VACATION_PLAN_OVERVIEW_END = "End";
    public static final String VACATION_PLAN_OVERVIEW_KINDS = "Kinds";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_ACCOUNTING_PERIOD_ID = "AccountingPeriodID";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_KEY = "Key";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS = "LeaveKindRecords";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_COUNT = "Count";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_KEY = "Key";
    /**
     * By name, this and the following records key are fields of each LeaveKindRecords entry.
     */
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_LEAVE_DURATION_ACCOUNTING_TYPE = "LeaveDurationAccountingType";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_LEAVE_TYPE_DEFINITION_ID = "LeaveTypeDefinitionID";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_LEAVE_TYPE_RECORDS = "LeaveTypeRecords";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_LEAVE_TYPE_RECORDS_ID = "ID";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_LEAVE_TYPE_RECORDS_NAME = "Name";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_NAME = "Name";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_SLOTS = "Slots";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_SLOT_DETAILS = "SlotsDetails";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_SLOT_DETAILS_ID = "ID";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_SLOT_DETAILS_KEY = "Key";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_SLOT_DETAILS_PREFERENCES_COUNT = "PreferencesCount";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_SLOT_DETAILS_SLOT_PREFERENCES = "SlotPreferences";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_SLOT_DETAILS_SLOT_PREFERENCES_ID = "ID";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_SLOT_DETAILS_SLOT_PREFERENCES_NAME = "Name";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_SLOT_DETAILS_SLOT_PREFERENCES_ORDER = "Order";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_SLOT_PREFERENCES = "SlotPreferences";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_STEP = "Step";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_VACATION_PLAN_ID = "VacationPlanID";
    /**
     * WeekStart and WeekType belong, by name, to each leave-kind record. "WeekType" is also
     * VACATION_LEAVE_TYPE_DEFINITION_WEEK_ITYPE's text in the next region.
     */
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_WEEK_START = "WeekStart";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_LEAVE_KIND_RECORDS_WEEK_TYPE = "WeekType";
    public static final String VACATION_PLAN_OVERVIEW_KINDS_NAME = "Name";
    public static final String VACATION_PLAN_OVERVIEW_START = "Start";
    // endregion

    public static final String VACATION_PLANNING_ID = "ID";
    public static final String VACATION_PLANNING_PERIOD_END = "PeriodEnd";
    public static final String VACATION_PLANNING_PERIOD_START = "PeriodStart";

    public static final String VACATION_PLANNING_DATA_BLACK_OUT_DAYS = "BlackOutDays";
    public static final String VACATION_PLANNING_DATA_INVALID_LEAVE_DAYS = "InvalidLeaveDays";
    public static final String VACATION_PLANNING_DATA_EVENTS = "Events";

    // endregion

    // region Store Slot Preferences
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_AT = "At";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_COUNT = "Count";
    /**
     * The constant name ends in NUMBER, but the key is just "HalfDayPart".
     */
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_HALF_DAY_PART_NUMBER = "HalfDayPart";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_LEAVE_TYPE_ID = "LeaveTypeID";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_ORDER = "Order";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_PREFERENCES_NUMBER = "PreferencesNumber";
    /**
     * By name, RequestsOrder entries are Key and Value pairs. These are the same texts as the
     * login composites pair and the registration pair.
     */
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_REQUESTS_ORDER = "RequestsOrder";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_REQUESTS_ORDER_KEY = "Key";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_REQUESTS_ORDER_VALUE = "Value";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_SLOT_ID = "SlotID";
    /**
     * This key is "WeekIType", with a capital I. It differs from the "WeekType" text two lines
     * below and from the overview WeekType key.
     */
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_WEEK_ITYPE = "WeekIType";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_VACATION_PLAN_ID = "VacationPlanID";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_WEEK_ITYPE = "WeekType";
    public static final String VACATION_LEAVE_TYPE_DEFINITION_SUBMISSION_EMPLOYEE_ID = "EmployeeID";

    // endregion

    // region EMPLOYEE PROFILE DATA

    public static final String EMPLOYEE_PROFILE_DATA_RESPONSE_CONTACT_INFO = "ContactInfos";
    public static final String EMPLOYEE_PROFILE_STORE_DATA_CONTACTS = "Contacts";

    public static final String EMPLOYEE_PROFILE_DATA_RESPONSE_CONTACT_INFO_ID = "ID";
    public static final String EMPLOYEE_PROFILE_DATA_RESPONSE_CONTACT_INFO_INDEX = "Index";
    public static final String EMPLOYEE_PROFILE_DATA_RESPONSE_CONTACT_INFO_ACCESS = "Access";
    public static final String EMPLOYEE_PROFILE_DATA_RESPONSE_CONTACT_INFO_TYPE = "Type";
    /**
     * Besides the generic ID, each contact entry carries its own "ContactInfoID" and a
     * "ContactInfoTypeID". These are three distinct keys.
     */
    public static final String EMPLOYEE_PROFILE_DATA_RESPONSE_CONTACT_INFO_CONTACT_INFO_ID = "ContactInfoID";
    public static final String EMPLOYEE_PROFILE_DATA_RESPONSE_CONTACT_INFO_CONTACT_INFO_TYPE_ID = "ContactInfoTypeID";
    public static final String EMPLOYEE_PROFILE_DATA_RESPONSE_CONTACT_INFO_VALUE = "Value";

    // endregion

    // region MESSAGES

    public static final String MESSAGE_DATA_RESPONSE_ID = "ID";
    public static final String MESSAGE_DATA_RESPONSE_SOURCE_ID = "SourceID";
    /**
     * The constant name says LEAVE_ID, but the key is "LeaveGroupID".
     */
    public static final String MESSAGE_DATA_RESPONSE_LEAVE_ID = "LeaveGroupID";
    public static final String MESSAGE_DATA_RESPONSE_ASSIGNMENT_ID = "AssignmentID";
    public static final String MESSAGE_DATA_RESPONSE_SENDER_NAME = "SenderName";
    public static final String MESSAGE_DATA_RESPONSE_SENDER_ID = "SenderID";
    public static final String MESSAGE_DATA_RESPONSE_RECIPIENT_NAME = "RecipientName";
    public static final String MESSAGE_DATA_RESPONSE_SUBJECT = "Subject";
    public static final String MESSAGE_DATA_RESPONSE_BODY = "Body";
    /**
     * By name, these four keys are the time fields of a message: submission, access, last update
     * and withdrawal.
     */
    public static final String MESSAGE_DATA_RESPONSE_SUBMISSION_TIME = "SubmissionTime";
    public static final String MESSAGE_DATA_RESPONSE_ACCESS_TIME = "AccessTime";
    public static final String MESSAGE_DATA_RESPONSE_LAST_UPDATE_TIME = "LastUpdateTime";
    public static final String MESSAGE_DATA_RESPONSE_WITHDRAWAL_TIME = "WithdrawalTime";
    public static final String MESSAGE_DATA_RESPONSE_TYPE = "Type";
    /**
     * By name, Metadata and ResponseValueSet, with Options and Value below, carry a message's
     * response choices. "Options" is also a preference-form definition key.
     */
    public static final String MESSAGE_DATA_RESPONSE_METADATA = "Metadata";
    public static final String MESSAGE_DATA_RESPONSE_RESPONSE_VALUE_SET = "ResponseValueSet";
    public static final String MESSAGE_DATA_RESPONSE_RESPONSE_OPTIONS = "Options";
    public static final String MESSAGE_DATA_RESPONSE_RESPONSE_TEXT = "Value";
    // endregion

    // region Validation Methods
    public static final String VALIDATION_METHODS_RESPONSE_DATA = "Data";
    public static final String VALIDATION_METHODS_RESPONSE_DATA_VALIDATION_METHOD_ID = "ValidationMethodID";
    public static final String VALIDATION_METHODS_RESPONSE_DATA_VALIDATION_METHOD_NAME = "ValidationMethodName";
    public static final String VALIDATION_METHODS_RESPONSE_DATA_VALIDATION_ERROR_LEVEL = "ErrorLevel";
    public static final String VALIDATION_METHODS_RESPONSE_DATA_VALIDATION_METHOD_MESSAGE = "Message";
    public static final String VALIDATION_METHODS_RESPONSE_TOP_ERROR_LEVEL = "ErrorLevel";
    // endregion



    public static final String GET_ORGANIZATIONAL_UNIT_TIME_ZONE_RESPONSE_ZONE = "Zone";
    public static final String GET_ORGANIZATIONAL_UNIT_TIME_ZONE_RESPONSE_DAYOFFSET = "DayOffset";

    public static final String COMPOSITE_DIMENSION_VALUE_ITEM_ID = "ID";
    public static final String COMPOSITE_DIMENSION_VALUE_ITEM_NAME = "Name";

    public static final String COMPOSITE_DIMENSION_DEFINITION_ITEM_ID = "ID";
    public static final String COMPOSITE_DIMENSION_DEFINITION_ITEM_NAME = "Name";

    public static final String GET_CONFIGURATION_RESPONSE_DISPLAY_GAMIFICATION_INFORMATION = "DisplayGamificationInformation";
    public static final String GET_CONFIGURATION_RESPONSE_DISPLAY_ASSIGNMENT_INFORMATION = "DisplayAssignmentInformation";
    public static final String GET_CONFIGURATION_RESPONSE_CALL_TO_ACTION = "CallToAction";

    public static final String GET_CONFIGURATION_RESPONSE_ENABLE_FACE_PUNCHES = "EnableFacePunches";
    public static final String GET_CONFIGURATION_RESPONSE_MASTER_PASSWORD = "MasterPassword";
    /**
     * The text uses a lowercase c, "EscapeKeycodes", so it must be matched exactly and not from
     * the KEY_CODES spelling of the constant name.
     */
    public static final String GET_CONFIGURATION_RESPONSE_ESCAPE_KEY_CODES = "EscapeKeycodes";
    public static final String GET_CONFIGURATION_RESPONSE_INPUT_MODE = "InputMode";
    public static final String GET_CONFIGURATION_RESPONSE_ENABLE_REASONS = "EnableReasons";
    public static final String GET_CONFIGURATION_RESPONSE_SMART_MODE = "SmartMode";
    public static final String GET_CONFIGURATION_RESPONSE_OFFLINE_PUNCHES = "OfflinePunches";
    public static final String GET_CONFIGURATION_RESPONSE_TIMEOUT = "Timeout";
    public static final String GET_CONFIGURATION_RESPONSE_IMAGE_QUALITY = "ImageQuality";
    public static final String GET_CONFIGURATION_RESPONSE_TIME_FORMAT = "TimeFormat";
    public static final String GET_CONFIGURATION_RESPONSE_SWIPE_KEYBOARD = "SwipeKeyboard";
    public static final String GET_CONFIGURATION_RESPONSE_ENABLE_AD_HOC_LOCATIONS = "EnableAdHocLocations";
    public static final String GET_CONFIGURATION_RESPONSE_ENABLE_TRANSFERS = "EnableTransfers";



    /**
     * By name, the mapper keys ID, Quantity and At describe a special-pay entry, and the three
     * type keys after them describe its type.
     */
    public static final String SPECIAL_PAY_MAPPER_ID = "ID";
    public static final String SPECIAL_PAY_MAPPER_QUANTITY = "Quantity";
    public static final String SPECIAL_PAY_MAPPER_AT = "At";
    public static final String SPECIAL_PAY_TYPE_ID = "ID";
    public static final String SPECIAL_PAY_TYPE_NAME = "Name";
    public static final String SPECIAL_PAY_TYPE_SHORT_NAME = "ShortName";

    public static final String REGISTRATION_DATA_RESPONSE_KEY = "Key";
    public static final String REGISTRATION_DATA_RESPONSE_VALUE = "Value";


    /**
     * This is the only employee-ID key with an underscore, "Employee_ID". It will not match the
     * "EmployeeID" text held by the other employee-ID constants.
     */
    public static final String GET_SELF_CODING_DIMENSIONS_EMPLOYEE_ID = "Employee_ID";
    public static final String GET_SELF_CODING_DIMENSIONS_TYPE_DEFINITION_ID = "DefinitionID";
    public static final String GET_SELF_CODING_DIMENSIONS_TYPE_DEFINITION_NAME = "DefinitionName";
    /**
     * By name, Items entries use the Name, Type and ID keys listed around this one. The definition
     * itself also carries a "Type" key.
     */
    public static final String GET_SELF_CODING_DIMENSIONS_TYPE_ITEMS = "Items";
    public static final String GET_SELF_CODING_DIMENSIONS_TYPE_ITEMS_ITEM_NAME = "Name";
    public static final String GET_SELF_CODING_DIMENSIONS_TYPE_ITEMS_ITEM_TYPE = "Type";
    public static final String GET_SELF_CODING_DIMENSIONS_TYPE_TYPE = "Type";
    public static final String GET_SELF_CODING_DIMENSIONS_TYPE_ITEMS_ITEM_ID = "ID";


    /**
     * By name, the withdraw payload uses "IDs" for the list and "ID" for each entry. Together with
     * SwapListData in the job-swap region, these are the packaged job-swap keys.
     */
    public static final String PACKAGED_JOB_SWAPPING_DATA = "PackagedJobSwappingData";
    public static final String PACKAGED_JOB_SWAPPING_WITHDRAW_IDS = "IDs";
    public static final String PACKAGED_JOB_SWAPPING_WITHDRAW_ID = "ID";

    public static final String VALUE_SET_ITEM_ID = "ID";
    public static final String VALUE_SET_ITEM_NAME = "Name";
    public static final String VALUE_SET_ITEM_TYPE = "Type";
    public static final String VALUE_SET_ITEM_SUB_TYPE = "SubType";
    /**
     * MaxValue and MinValue bound, by name, the item's allowed range, and "Values" is the plural
     * list key. The option-item keys below describe each entry.
     */
    public static final String VALUE_SET_ITEM_MAX_VALUE = "MaxValue";
    public static final String VALUE_SET_ITEM_MIN_VALUE = "MinValue";
    public static final String VALUE_SET_ITEM_VALUES = "Values";

    public static final String VALUE_SET_DEFINITION_VALUE_OPTION_ITEM_ID = "ID";
    public static final String VALUE_SET_DEFINITION_VALUE_OPTION_ITEM_VALUE = "Value";
    public static final String VALUE_SET_DEFINITION_VALUE_OPTION_ITEM_IS_ENABLED = "IsEnabled";

    /**
     * The constant name ends in AT, but the key is "AnchorDay", the same text as
     * TIME_CARD_ENTRY_ANCHOR_DAY and JOB_SWAPPING_ANCHOR_DAY.
     */
    public static final String TIME_CARD_ENTRY_DAY_VIEW_AT = "AnchorDay";
    public static final String TIME_CARD_ENTRY_DAY_VIEW_TIME_CARD_ENTRIES = "Entries";

    public static final String TIME_CARD_ENTRY_ID = "ID";
    public static final String TIME_CARD_ENTRY_NOTE = "Note";
    public static final String TIME_CARD_ENTRY_TOTAL_TIME = "TotalTime";
    public static final String TIME_CARD_ENTRY_START = "Start";
    public static final String TIME_CARD_ENTRY_END = "End";

    public static final String TIME_CARD_ENTRY_LABOR_CODES = "LaborCodes";
    /**
     * These three special-pay texts match the pay-period day special-pay constants further down,
     * and the LaborCodes and ApprovalDate texts match the pay-period time-entry keys.
     */
    public static final String TIME_CARD_ENTRY_SPECIAL_PAY_TYPE = "SpecialPayType";
    public static final String TIME_CARD_ENTRY_SPECIAL_PAY_ID = "SpecialPayTypeID";
    public static final String TIME_CARD_ENTRY_SPECIAL_PAY_QUANTITY = "Quantity";
    public static final String TIME_CARD_ENTRY_BREAK = "IsBreak";
    public static final String TIME_CARD_ENTRY_ANCHOR_DAY = "AnchorDay";
    public static final String TIME_CARD_ENTRY_APPROVAL_DATE = "ApprovalDate";

    public static final String TIME_CARD_ENTRY_EMPLOYEE = "Employee";
    public static final String TIME_CARD_ENTRY_TIME_CARD = "TimeCard";

    public static final String TIME_CARD_PERIOD_FRAME_START = "Start";
    public static final String TIME_CARD_PERIOD_FRAME_END = "End";
    /**
     * The text "Worktime" has a lowercase t, unlike "TotalTime" in the time-card entry and
     * pay-period constants.
     */
    public static final String TIME_CARD_PERIOD_FRAME_WORKTIME = "Worktime";
    public static final String TIME_CARD_PERIOD_FRAME_APPROVED = "Approved";

    /**
     * The pairs from here to the security identity are all the plain texts "ID" and "Name". Only
     * the constant names distinguish organizational unit, skill, location, job, shift, commodity,
     * asset and security identity.
     */
    public static final String ORGANIZATIONAL_UNIT_ID = "ID";
    public static final String ORGANIZATIONAL_UNIT_NAME = "Name";

    public static final String SKILL_ITEM_ID = "ID";
    public static final String SKILL_ITEM_NAME = "Name";

    /**
     * Labor codes add "Type" and "TypeName" to the usual ID and Name pair.
     */
    public static final String LABOR_CODE_ID = "ID";
    public static final String LABOR_CODE_NAME = "Name";
    public static final String LABOR_CODE_TYPE = "Type";
    public static final String LABOR_CODE_TYPE_NAME = "TypeName";

    public static final String LOCATION_ITEM_ID = "ID";
    public static final String LOCATION_ITEM_NAME = "Name";

    public static final String JOB_ITEM_ID = "ID";
    public static final String JOB_ITEM_NAME = "Name";

    public static final String SHIFT_ITEM_ID = "ID";
    public static final String SHIFT_ITEM__NAME = "Name";

    public static final String COMMODITY_ITEM_ID = "ID";
    public static final String COMMODITY_ITEM_NAME = "Name";

    public static final String ASSET_ITEM_ID = "ID";
    public static final String ASSET_ITEM_NAME = "Name";

    public static final String SECURITY_IDENTITY_ID = "ID";
    public static final String SECURITY_IDENTITY_NAME = "Name";

    public static final String ASSIGNMENT_ATTRIBUTE_ID = "ID";
    public static final String ASSIGNMENT_ATTRIBUTE_VALUE = "Value";
    public static final String ASSIGNMENT_ATTRIBUTE_DEFINITION_NAME = "DefinitionName";
    /**
     * The constant name says DEFINITION_ID, but the key is "Definition", while "DefinitionName"
     * holds the name.
     */
    public static final String ASSIGNMENT_ATTRIBUTE_DEFINITION_ID = "Definition";

    /**
     * Each assignment text in this group also appears in the Calendar data region, and most also
     * appear as punch next-assignment keys.
     */
    public static final String ASSIGNMENT_RESPONSE_ID = "ID";
    public static final String ASSIGNMENT_RESPONSE_START = "Start";
    public static final String ASSIGNMENT_RESPONSE_END = "End";
    public static final String ASSIGNMENT_RESPONSE_TYPE = "Type";
    public static final String ASSIGNMENT_RESPONSE_LOCATION_NAME = "LocationName";
    public static final String ASSIGNMENT_RESPONSE_JOBNAME = "JobName";
    public static final String ASSIGNMENT_RESPONSE_SHIFT_NAME = "ShiftName";
    public static final String ASSIGNMENT_RESPONSE_POST_NAME = "PostName";
    public static final String ASSIGNMENT_RESPONSE_COMMODITY_NAME = "CommodityName";
    public static final String ASSIGNMENT_RESPONSE_ASSET_NAME = "AssetName";
    public static final String ASSIGNMENT_RESPONSE_DEMAND_SET_NAME = "DemandSetName";
    public static final String ASSIGNMENT_RESPONSE_IS_CONFIRMED = "IsConfirmed";
    public static final String ASSIGNMENT_RESPONSE_OVERTIME = "OverTime";

    public static final String GET_PAY_PERIOD_FRAME_START = "Start";
    public static final String GET_PAY_PERIOD_FRAME_END = "End";
    public static final String GET_PAY_PERIOD_FRAME_TOTAL_TIME = "TotalTime";
    public static final String GET_PAY_PERIOD_FRAME_IS_ATTESTED = "IsAttested";
    public static final String GET_PAY_PERIOD_FRAME_TOTAL_WAGE = "TotalWage";

    public static final String GET_PAY_PERIOD_DAY_AT = "At";
    public static final String GET_PAY_PERIOD_DAY_TIME_ENTRIES = "TimeEntries";

    public static final String GET_PAY_PERIOD_DAY_TIME_ENTRY_ID = "ID";
    public static final String GET_PAY_PERIOD_DAY_TIME_ENTRY_START = "Start";
    public static final String GET_PAY_PERIOD_DAY_TIME_ENTRY_END = "End";
    public static final String GET_PAY_PERIOD_DAY_TIME_ENTRY_APPROVAL_DATE = "ApprovalDate";
    public static final String GET_PAY_PERIOD_DAY_TIME_ENTRY_LABOR_CODES = "LaborCodes";
    /**
     * The constant name ends in TYPE, but the key is "IType". GET_REASONS_RESPONSE_REASON_TYPE
     * uses the same text.
     */
    public static final String GET_PAY_PERIOD_DAY_TIME_ENTRY_TYPE = "IType";
    /**
     * The constant name says WAGE, but the key is "Cost". The frame-level total uses the separate
     * "TotalWage" key.
     */
    public static final String GET_PAY_PERIOD_DAY_TIME_ENTRY_WAGE = "Cost";
    public static final String GET_PAY_PERIOD_DAY_TIME_ENTRY_PAY_CODES = "PayCodes";


    /**
     * These hold the same three texts as the time-card special-pay constants, so either group
     * resolves the same keys.
     */
    public static final String GET_PAY_PERIOD_DAY_TIME_SPECIAL_PAY_ID = "SpecialPayTypeID";
    public static final String GET_PAY_PERIOD_DAY_TIME_SPECIAL_PAY_QUANTITY = "Quantity";
    public static final String GET_PAY_PERIOD_DAY_TIME_SPECIAL_PAY_TYPE = "SpecialPayType";

    public static final String GET_REASONS_RESPONSE_REASON_TYPE = "IType";
    public static final String GET_REASONS_RESPONSE_REASON_NAME = "Name";
    public static final String GET_REASONS_RESPONSE_REASON_SHORT_NAME = "ShortName";
    public static final String GET_REASONS_RESPONSE_REASON_ID = "ID";
    public static final String GET_REASONS_RESPONSE_REASON_ORDER = "Order";
    public static final String GET_REASONS_RESPONSE_REASON_DOMAIN = "Domain";

    /**
     * By name, these keys describe a preference form instance, while the definition keys below
     * describe its template. "Value" and "ID" recur in both groups.
     */
    public static final String PREFERENCE_FORM_OBJECT_CAN_EDIT = "CanEdit";
    public static final String PREFERENCE_FORM_OBJECT_DEFINITION_ID = "DefinitionID";
    public static final String PREFERENCE_FORM_OBJECT_DEFINITION_NAME = "DefinitionName";
    public static final String PREFERENCE_FORM_OBJECT_EMPLOYEE_ID = "EmployeeID";
    public static final String PREFERENCE_FORM_OBJECT_FORM = "Form";
    public static final String PREFERENCE_FORM_OBJECT_ID = "ID";
    public static final String PREFERENCE_FORM_OBJECT_SELECTIONS = "Selections";
    public static final String PREFERENCE_FORM_OBJECT_VALID_FROM = "ValidFrom";
    public static final String PREFERENCE_FORM_OBJECT_VALID_TO = "ValidTo";
    public static final String PREFERENCE_FORM_OBJECT_VALUE = "Value";

    /**
     * By name, each selection entry pairs an Option with a Value.
     */
    public static final String PREFERENCE_FORM_OPTION_SELECTION_OBJECT_OPTION = "Option";
    public static final String PREFERENCE_FORM_OPTION_SELECTION_OBJECT_VALUE = "Value";

    /**
     * By name, definition Frames entries carry Start and End, and the preference and option keys
     * describe the form's questions and choices.
     */
    public static final String PREFERENCE_FORM_DEFINITION_DEFINITION = "Definition";
    public static final String PREFERENCE_FORM_DEFINITION_FRAMES = "Frames";
    public static final String PREFERENCE_FORM_DEFINITION_FRAMES_END = "End";
    public static final String PREFERENCE_FORM_DEFINITION_FRAMES_START = "Start";
    public static final String PREFERENCE_FORM_DEFINITION_ID = "ID";
    public static final String PREFERENCE_FORM_DEFINITION_NAME = "Name";
    public static final String PREFERENCE_FORM_DEFINITION_OPTION_COMPOSITE = "Composite";
    public static final String PREFERENCE_FORM_DEFINITION_OPTION_DIMENSION_TYPE = "DimensionType";
    public static final String PREFERENCE_FORM_DEFINITION_OPTION_ID = "ID";
    public static final String PREFERENCE_FORM_DEFINITION_OPTION_TYPE = "Type";
    public static final String PREFERENCE_FORM_DEFINITION_OPTION_VALUE_SET = "ValueSet";
    public static final String PREFERENCE_FORM_DEFINITION_PREFERENCE_ID = "ID";
    public static final String PREFERENCE_FORM_DEFINITION_PREFERENCE_OPTIONS = "Options";
    public static final String PREFERENCE_FORM_DEFINITION_PREFERENCE_TITLE = "Title";

    /**
     * By name, the Target...Type keys state each target's kind, and the matching ...ID keys below
     * carry the chosen entity.
     */
    public static final String AD_HOC_VOLUNTEERING_COMPOSITE_ID = "CompositeID";
    public static final String AD_HOC_VOLUNTEERING_FROM = "From";
    public static final String AD_HOC_VOLUNTEERING_TO = "To";
    public static final String AD_HOC_VOLUNTEERING_TARGET_JOB_TYPE = "TargetJobType";
    public static final String AD_HOC_VOLUNTEERING_TARGET_ORGANIZATIONAL_UNIT_TYPE = "TargetOrganizationalUnitType";
    public static final String AD_HOC_VOLUNTEERING_TARGET_LOCATION_TYPE = "TargetLocationType";
    public static final String AD_HOC_VOLUNTEERING_TARGET_SHIFT_TYPE = "TargetShiftType";
    public static final String AD_HOC_VOLUNTEERING_TARGET_COMPOSITE_TYPE = "TargetCompositeType";
    public static final String AD_HOC_VOLUNTEERING_JOB_ID = "JobID";
    public static final String AD_HOC_VOLUNTEERING_ORGANIZATIONAL_UNIT_ID = "OrganizationalUnitID";
    public static final String AD_HOC_VOLUNTEERING_LOCATION_ID = "LocationID";
    public static final String AD_HOC_VOLUNTEERING_SHIFT_ID = "ShiftID";
    /**
     * By name, Recurrence holds ID, Name, Type, Start, End, DayType and a Children list. Each
     * child has an Index object and a Duration object.
     */
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE = "Recurrence";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_ID = "ID";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_NAME = "Name";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_TYPE = "Type";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_START = "Start";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_END = "End";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_DAY_TYPE = "DayType";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN = "Children";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_ID = "ID";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_INDEX = "Index";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_DURATION = "Duration";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_TYPE = "Type";
    /**
     * By name, these five keys, Day, WeekDay, Week, Hour and Minute, are fields of a child's Index
     * object. Hour and Minute are singular here.
     */
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_INDEX_DAY = "Day";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_INDEX_WEEK_DAY = "WeekDay";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_INDEX_WEEK = "Week";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_INDEX_HOUR = "Hour";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_INDEX_MINUTE = "Minute";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_UNIT = "Unit";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_UNIT_COUNT = "UnitCount";
    /**
     * The duration keys use the plural "Hours" and "Minutes". They differ from the singular Index
     * keys above, so the two groups are not interchangeable.
     */
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_DURATION_HOURS = "Hours";
    public static final String AD_HOC_VOLUNTEERING_RECURRENCE_CHILDREN_DURATION_MINUTES = "Minutes";
    /**
     * "DefinitionID" is also the text of the calendar and punch composite-dimension keys, the
     * self-coding definition key and the preference-form definition key.
     */
    public static final String AD_HOC_VOLUNTEERING_DEFINITION_ID ="DefinitionID";
    public static final String AD_HOC_VOLUNTEERING_EMPLOYEE_ID = "EmployeeID";
}

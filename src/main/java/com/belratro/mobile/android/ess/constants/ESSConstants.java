/*
 * Groups the integer codes and fixed identifiers the app compares against values in its data:
 * event statuses, types and overtime flags, assignment and message types, message source UUIDs,
 * job swap kinds and statuses, validation levels, leave amounts, durations and statuses, and
 * volunteering answers. Codes are plain ints compared directly, and several groups reuse the same
 * small numbers, so a value means nothing without knowing its group.
 */
package com.belratro.mobile.android.ess.constants;

import java.util.UUID;

public class ESSConstants {

    // Event statuses
    public static final int EVENT_STATUS_CONFIRMED   = 1;
    /**
     * Confirmed is 1 and unconfirmed 0, so the status works like a boolean carried as an int;
     * overtime below follows the same 1/0 pattern.
     */
    public static final int EVENT_STATUS_UNCONFIRMED = 0;

    // Event overtime
    public static final int EVENT_IS_OVERTIME = 1;
    public static final int EVENT_IS_NOT_OVERTIME = 0;

    // EventTypes
    public static final int EVENT_TYPE_ASSIGNMENT           = 0;
    /**
     * Event type codes are not contiguous: 8, 9 and 12 are unused here. PackagedJobSwapAdapter
     * handles 0, 13 and 14 and sends every other code, holidays and leave included, to its default
     * case.
     */
    public static final int EVENT_TYPE_HOLIDAY              = 1;
    public static final int EVENT_TYPE_LEAVE                = 2;
    public static final int EVENT_TYPE_LAID_OFF             = 3;
    public static final int EVENT_TYPE_RDO                  = 4;
    public static final int EVENT_TYPE_VOLUNTEERING_OPPORTUNITY = 5;
    public static final int EVENT_TYPE_VOLUNTEERING         = 6;
    public static final int EVENT_TYPE_LEAVE_REQUEST        = 7;
    public static final int EVENT_TYPE_FLEXIBLE_DAY         = 10;
    public static final int EVENT_TYPE_AD_HOC_VOLUNTEERING = 11;
    public static final int EVENT_TYPE_IDLE_ASSIGNMENT = 13;
    public static final int EVENT_TYPE_GREEN_ROOM_ASSIGNMENT = 14;

    // Assignment types
    public static final int ASSIGNMENT_TYPE_EMPLOYMENT = 0;
    /**
     * These are separate from event types: laid off is 1 and idle is 2 here, but 3 and 13 as event
     * types, so the two sets cannot be swapped.
     */
    public static final int ASSIGNMENT_TYPE_LAID_OFF   = 1;
    public static final int ASSIGNMENT_TYPE_IDLE       = 2;

    // Message types
    public static final int MESSAGE_TYPE_GENERIC          = 0;
    public static final int MESSAGE_TYPE_BASE_TEXT        = 1;
    public static final int MESSAGE_TYPE_CONFIRMED_READ   = 2;
    public static final int MESSAGE_TYPE_REQUEST_RESPONSE = 3;
    public static final int MESSAGE_TYPE_RESPONSE_VALUE   = 4;

    /**
     * Message source identifiers are parsed once when the class loads; UUID.fromString accepts
     * upper or lower case hex, so the mixed-case entries equal their upper-case forms, and a
     * malformed string would fail class initialisation.
     */
    public static final UUID MESSAGE_SOURCE_ID_BASE_TEXT_MESSAGE = UUID.fromString("A3C66A2A-7CAF-4337-8A3D-CC130FE5E106");
    public static final UUID MESSAGE_SOURCE_ID_ASSIGNMENT_CREATED = UUID.fromString("96B2F6EC-F7D8-41A9-A894-F97BDF00FEF5");
    public static final UUID MESSAGE_SOURCE_ID_ASSIGNMENT_MODIFIED = UUID.fromString("76AA2D67-5479-44f3-B801-453229DBAD5F");
    public static final UUID MESSAGE_SOURCE_ID_ASSIGNMENT_DELETED = UUID.fromString("E34C44F2-84E4-4560-859A-C8E6023B751A");
    public static final UUID MESSAGE_SOURCE_ID_ASSIGNMENT_ACCEPTED = UUID.fromString("E9B7868C-685F-4A93-99C1-D56E205E31E2");
    public static final UUID MESSAGE_SOURCE_ID_ASSIGNMENT_DENIED = UUID.fromString("209DDD0C-DFC2-4183-84F8-543032A704E7");
    public static final UUID MESSAGE_SOURCE_ID_LAID_OFF_CREATED = UUID.fromString("C60E3127-9E6D-4F75-BCFA-3879855B1F18");
    public static final UUID MESSAGE_SOURCE_ID_LAID_OFF_REMOVED = UUID.fromString("5120DF14-E426-4E86-9E7C-1A495A001F4C");
    public static final UUID MESSAGE_SOURCE_ID_LEAVE_APPROVED = UUID.fromString("C69E9611-9AB1-4A0C-8C5F-C8CF0BD8AD17");
    public static final UUID MESSAGE_SOURCE_ID_LEAVE_REJECTED = UUID.fromString("BC54208E-3C30-4AA9-815A-2963AEDF78BA");
    public static final UUID MESSAGE_SOURCE_ID_LEAVE_REQUESTED = UUID.fromString("182AC865-E5E0-48FF-B65E-514939B29D7F");
    public static final UUID MESSAGE_SOURCE_ID_LEAVE_SUGGESTED = UUID.fromString("44D0D268-7414-479F-BAE2-957036A1B096");
    public static final UUID MESSAGE_SOURCE_ID_LEAVE_WITHDRAWN = UUID.fromString("05217121-7474-40F2-9F20-B0BC429D13AC");
    public static final UUID MESSAGE_SOURCE_ID_LEAVE_MODIFIED = UUID.fromString("18F331D4-D97D-419d-BD5C-0FBFD3442AF1");
    public static final UUID MESSAGE_SOURCE_ID_LEAVE_APPROVED_CANCELLATION_REQUESTED = UUID.fromString("5904F27D-5F05-442E-8FCB-41A254C65569");
    public static final UUID MESSAGE_SOURCE_ID_LEAVE_APPROVED_CANCELLATION_APPROVED = UUID.fromString("6470F338-C22E-4608-AF7B-E1A80FCEA26C");
    public static final UUID MESSAGE_SOURCE_ID_LEAVE_REMOVED = UUID.fromString("90D32CB6-939C-4199-8629-3D78A59EEF59");
    public static final UUID MESSAGE_SOURCE_ID_CALL_OFF = UUID.fromString("67F03FD0-A653-469F-993F-F3FC50128835");
    public static final UUID MESSAGE_SOURCE_ID_TIME_SHEET_EXCEPTION = UUID.fromString("96B98D5A-18B2-477B-B7AA-4D3F85514D25");
    public static final UUID MESSAGE_SOURCE_ID_JOB_COMPLETED = UUID.fromString("231F7998-59EB-411a-A9F0-14EE7E028C44");
    public static final UUID MESSAGE_SOURCE_ID_JOB_FAILED = UUID.fromString("904909F7-7254-43ad-BA31-27F0B8279964");
    public static final UUID MESSAGE_SOURCE_ID_RESET_PASSWORD = UUID.fromString("015D88A7-8E42-4617-86B7-4879D488FF33");
    public static final UUID MESSAGE_SOURCE_ID_BID_LINE_ACTIVATED = UUID.fromString("E87D6CF9-7467-48CF-94EF-3B6AA0DE972E");

    // Job swap types
    public enum JOB_SWAP_TYPE {
        /**
         * The enum covers only full and semi swaps; its ordinals 0 and 1 line up with the int
         * codes below, while BOTH (2) has no enum value.
         */
        JS_FULL,
        JS_SEMI
    }

    public static final int JOB_SWAP_TYPE_FULL = 0;
    public static final int JOB_SWAP_TYPE_SEMI = 1;
    public static final int JOB_SWAP_TYPE_BOTH = 2;

    // Validation method error levels
    public static final int VALIDATION_METHOD_ERROR_LEVEL_VALID = 1;
    /**
     * Non-applicable is 0 and valid is 1; from 1 upward a higher number is a worse result, so 2 is
     * a warning, 3 an error and 4 critical.
     */
    public static final int VALIDATION_METHOD_ERROR_LEVEL_NON_APPLICABLE = 0;
    public static final int VALIDATION_METHOD_ERROR_LEVEL_WARNING = 2;
    public static final int VALIDATION_METHOD_ERROR_LEVEL_ERROR = 3;
    public static final int VALIDATION_METHOD_ERROR_LEVEL_CRITICAL_ERROR = 4;

    // Job Swapping Status
    public static final int JOB_SWAPPING_STATUS_PENDING = 0;
    /**
     * Job swap statuses run from 0 to 6 with no gaps.
     */
    public static final int JOB_SWAPPING_STATUS_ACCEPTED = 1;
    public static final int JOB_SWAPPING_STATUS_REJECTED = 2;
    public static final int JOB_SWAPPING_STATUS_COMPLETED = 3;
    public static final int JOB_SWAPPING_STATUS_WITHDRAWN = 4;
    public static final int JOB_SWAPPING_STATUS_INVALID = 5;
    public static final int JOB_SWAPPING_STATUS_DENIED = 6;

    // Leave Balance
    public static final int LEAVE_BALANE_AMOUNT_TYPE_MINUTES = 0;
    /**
     * Amount types order minutes, hours, days and weeks as 0 to 3, unlike the duration accounting
     * types below, where 0 is days and 2 is minutes; a 0 means minutes here but days there.
     */
    public static final int LEAVE_BALANE_AMOUNT_TYPE_HOURS = 1;
    public static final int LEAVE_BALANE_AMOUNT_TYPE_DAYS = 2;
    public static final int LEAVE_BALANE_AMOUNT_TYPE_WEEKS = 3;

    // Event history record types
    public static final int EVENT_HISTORY_TYPE_ASSIGNMENT = 0;
    public static final int EVENT_HISTORY_TYPE_LEAVE = 1;

    // Leave duration accounting types
    public static final int LEAVE_TYPE_LEAVE_DURATION_ACCOUNTING_TYPE_DAYS = 0;
    public static final int LEAVE_TYPE_LEAVE_DURATION_ACCOUNTING_TYPE_HOURS = 1;
    public static final int LEAVE_TYPE_LEAVE_DURATION_ACCOUNTING_TYPE_MINUTES = 2;
    public static final int LEAVE_TYPE_LEAVE_DURATION_ACCOUNTING_TYPE_WEEKS = 3;
    /**
     * Half days (4) exist only in this group and have no amount-type counterpart.
     */
    public static final int LEAVE_TYPE_LEAVE_DURATION_ACCOUNTING_TYPE_HALF_DAYS = 4;

    // Leave Request Status
    public static final int LEAVE_STATUS_REQUESTED = 0;
    /**
     * Leave statuses run from 0 to 4; here 1 is rejected, while among job swap statuses 1 means
     * accepted.
     */
    public static final int LEAVE_STATUS_REJECTED  = 1;
    public static final int LEAVE_STATUS_SUGGESTED = 2;
    public static final int LEAVE_STATUS_APPROVED  = 3;
    public static final int LEAVE_STATUS_WITHDRAWN = 4;

    // Volunteering values
    public static final int VOLUNTEERING_EMPLOYMENT_TYPE_YES = 0;
    /**
     * Yes is 0 and no is 1, the reverse of the 1/0 pattern of the event status and overtime flags;
     * 2 is a third answer beside the two.
     */
    public static final int VOLUNTEERING_EMPLOYMENT_TYPE_NO = 1;
    public static final int VOLUNTEERING_EMPLOYMENT_TYPE_STRIKE = 2;
    
}

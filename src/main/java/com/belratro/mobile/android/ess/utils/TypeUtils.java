/*
 * Turns the integer codes found in event and volunteering data into localized display strings,
 * using string resources read through the application context. Each method switches on its code
 * and returns an empty string for any code it does not list, so callers can't tell an unknown code
 * from a blank label. The half-day method switches on the VacationRequestFragment enum instead of
 * an int.
 */
package com.belratro.mobile.android.ess.utils;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.vacationplanning.VacationRequestFragment;

public class TypeUtils {

    /**
     * Listed codes are 0 to 7, 10, 11, 13 and 14; for example, 8, 9, 12 or a negative value all
     * return "".
     */
    public static String getEventType(int eventType) {
        String eventTypeStr = "";
        switch (eventType){
            case 0:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_assignment);
                break;
            case 1:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_holiday);
                break;
            case 2:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_leave);
                break;
            case 3:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_laid_off);
                break;
            case 4:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_rdo);
                break;
            case 5:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_volunteering_opportunity);
                break;
            case 6:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_volunteering);
                break;
            case 7:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_leave_request);
                break;
            case 10:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_flexible_day);
                break;
            case 11:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_ad_hoc_volunteering);
                break;
            case 13:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_idle_assignment);
                break;
            case 14:
                eventTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_event_green_room_assignment);
                break;
        }

        return eventTypeStr;
    }

    public static String getEventStatus(int eventStatus) {
        String eventStatusStr = "";
        // Cases match by value, not by position: 0 gives requested, 1 rejected, 2 suggested, 3
        // approved and 4 withdrawn, so 3 maps to the approved label even though it is listed
        // second.
        switch (eventStatus){
            case 0:
                eventStatusStr = ESSApplication.getAppContext().getString(R.string.type_utils_status_requested);
                break;
            case 3:
                eventStatusStr = ESSApplication.getAppContext().getString(R.string.type_utils_status_approved);
                break;
            case 1:
                eventStatusStr = ESSApplication.getAppContext().getString(R.string.type_utils_status_rejected);
                break;
            case 2:
                eventStatusStr = ESSApplication.getAppContext().getString(R.string.type_utils_status_suggested);
                break;
            case 4:
                eventStatusStr = ESSApplication.getAppContext().getString(R.string.type_utils_status_withdrawn);
                break;
        }

        return eventStatusStr;
    }

    /**
     * Only 1 (confirmed) and 0 (unconfirmed) are mapped; any other value, such as 2 or -1, gives
     * "".
     */
    public static String getEventIsConfirmed(int isConf) {
        String isConfStr = "";
        switch (isConf){
            case 1:
                isConfStr = ESSApplication.getAppContext().getString(R.string.type_utils_isConfirmed_confirmed);
                break;
            case 0:
                isConfStr = ESSApplication.getAppContext().getString(R.string.type_utils_isConfirmed_unconfirmed);
                break;
        }

        return isConfStr;
    }

    /**
     * Mapped the same way as confirmation: 1 gives the yes label, 0 the no label, and anything
     * else gives "".
     */
    public static String getEventIsOvertime(int isOT) {
        String isOTStr = "";
        switch (isOT){
            case 1:
                isOTStr = ESSApplication.getAppContext().getString(R.string.type_utils_isOvertime_yes);
                break;
            case 0:
                isOTStr = ESSApplication.getAppContext().getString(R.string.type_utils_isOvertime_no);
                break;
        }

        return isOTStr;
    }

    /**
     * Code 0 uses the _yes resource, 1 the _no resource and 2 the _strike resource; other codes
     * give "".
     */
    public static String getVolunteeringEmploymentType(int employmentType) {
        String volunteeringTypeStr = "";
        switch (employmentType){
            case 0:
                volunteeringTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_volunteering_employment_type_yes);
                break;

            case 1:
                volunteeringTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_volunteering_employment_type_no);
                break;
            case 2:
                volunteeringTypeStr = ESSApplication.getAppContext().getString(R.string.type_utils_volunteering_employment_type_strike);
                break;
        }

        return volunteeringTypeStr;
    }

    /**
     * A null halfDayType throws NullPointerException at the switch, since switching on an enum
     * reads its ordinal.
     */
    public static String getVacationRequestHalfDayType(VacationRequestFragment.VacationRequestHalfDayType halfDayType) {
        String result = "";
        // Only the first-half and second-half constants are mapped; any other constant of the enum
        // returns "".
        switch (halfDayType) {
            case VacationRequestHalfDayTypeFirstHalf:
                result = ESSApplication.getAppContext().getString(R.string.type_utils_vacation_request_half_day_type_first_half);
                break;
            case VacationRequestHalfDayTypeSecondHalf:
                result = ESSApplication.getAppContext().getString(R.string.type_utils_vacation_request_half_day_type_second_half);
                break;
        }
        return result;
    }
}

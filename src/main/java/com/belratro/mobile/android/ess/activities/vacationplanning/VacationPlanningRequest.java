/*
 * Declares an empty public class with no fields or methods.
 */
package com.belratro.mobile.android.ess.activities.vacationplanning;

public class VacationPlanningRequest {

}

/*
 * Holds two Event lists, volunteerings and volunteering opportunities, given at construction, with
 * getters and no setters. The lists are the caller's own objects, so changes to them show through
 * the getters.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.datamodel.Event;

import java.util.ArrayList;

public class GetVolunteeringsAndVolunteeringOpportunitiesResponse {

    private ArrayList<Event> mVolunteerings;
    private ArrayList<Event> mVolunteeringOpportunities;

    public GetVolunteeringsAndVolunteeringOpportunitiesResponse(ArrayList<Event> volunteerings, ArrayList<Event> volunteeringOpportunities) {
        this.mVolunteeringOpportunities = volunteeringOpportunities;
        this.mVolunteerings = volunteerings;
    }

    public ArrayList<Event> getVolunteerings() {
        return mVolunteerings;
    }

    public ArrayList<Event> getVolunteeringOpportunities() {
        return mVolunteeringOpportunities;
    }

}

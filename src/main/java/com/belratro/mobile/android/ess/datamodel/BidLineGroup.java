/*
 * Holds a list of bid lines together with an optional validity window. toString builds a title of
 * the form "<start> <to> <end>", taking the words from string resources via the application
 * context. A null bound shows a "forever" text. A set bound is converted from UTC to the
 * organizational unit's time zone in ESSPreferences and then formatted.
 */
package com.belratro.mobile.android.ess.datamodel;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import gr.belbefen.android.utils.date.SSDateUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class BidLineGroup {

    private DateTime validFrom;
    private DateTime validTo;
    private ArrayList<BidLine> bidLines;

    public DateTime getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(DateTime validFrom) {
        this.validFrom = validFrom;
    }

    public DateTime getValidTo() {
        return validTo;
    }

    public void setValidTo(DateTime validTo) {
        this.validTo = validTo;
    }

    public ArrayList<BidLine> getBidLines() {
        return bidLines;
    }

    public void setBidLines(ArrayList<BidLine> bidLines) {
        this.bidLines = bidLines;
    }

    @Override
    public String toString() {
        StringBuilder title = new StringBuilder();

        // The capitalized "forever" resource is used for the start, since it opens the title. For
        // example, a null validFrom with a set validTo gives the capitalized forever text, a
        // space, the "to" text, a space, and then the local end time.
        title.append(validFrom == null ?
        ESSApplication.getAppContext().getString(R.string.bid_lines_fragment_group_title_forever_cap) : SSDateUtils.UTCTimeToLocalTime(validFrom, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a MM/dd/YYY"));

        title.append(" ").
                append(ESSApplication.getAppContext().getString(R.string.bid_lines_fragment_group_title_to)).append(" ");

        // The end uses the lower-case "forever" resource, because it follows the "to" text
        // mid-title.
        title.append( validTo == null ? ESSApplication.getAppContext().getString(R.string.bid_lines_fragment_group_title_forever) :
                SSDateUtils.UTCTimeToLocalTime(validTo, ESSPreferences.OrganizationalUnitTimeZone()).toString("h:mm a MM/dd/YYY"));

        return title.toString();
    }
}

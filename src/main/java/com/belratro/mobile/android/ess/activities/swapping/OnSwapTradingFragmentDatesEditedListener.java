/*
 * Callback interface for handing back an edited list of swap dates, plus a mode enum telling whose
 * offer is being edited.
 */
package com.belratro.mobile.android.ess.activities.swapping;

import java.util.ArrayList;

import org.joda.time.DateTime;

public interface OnSwapTradingFragmentDatesEditedListener {

    public enum SwapTradingFragmentMode {
        SwapTradingFragmentModeMyOffer,
        SwapTradingFragmentModeOthersOffer
    }

    public void OnSwapTradingFragmentDatesEdited(ArrayList<DateTime> newSwapDates);
}

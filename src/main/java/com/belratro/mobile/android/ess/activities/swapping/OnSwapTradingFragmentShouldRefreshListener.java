/*
 * Callback asking a listener to refresh, with a flag for reloading swaps.
 */
package com.belratro.mobile.android.ess.activities.swapping;

public interface OnSwapTradingFragmentShouldRefreshListener {
    public void OnSwapTradingFragmentShouldRefresh(boolean refreshSwaps);
}

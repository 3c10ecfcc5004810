/*
 * An empty fragment subclass that adds nothing to ESSParentFragment.
 */
package com.belratro.mobile.android.ess.activities.swapping;

import com.belratro.mobile.android.ess.activities.ESSParentFragment;

public class SwapsOverviewFragment extends ESSParentFragment {

}

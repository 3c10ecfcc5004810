package com.belratro.mobile.android.ess.activities;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments shown in the app's activities.
 */
public class ESSParentFragment extends Fragment {

    public ESSParentFragment() {
    }

    /**
     * Called when the fragment shows again after the one above it left the back stack.
     * Subclasses refresh their action bar and content here.
     */
    public void onFragmentResume() {
    }
}

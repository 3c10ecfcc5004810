/*
 * Entry screen of the login flow. It first sets the Joda default time zone to UTC. If a session
 * already exists, it opens the calendar list, forwarding any notification message and source IDs,
 * and finishes itself after onCreate returns. On a fresh creation it places the domain validation
 * fragment at the root of the back stack. The back key pops fragments and leaves the activity from
 * that root.
 */
package com.belratro.mobile.android.ess.activities.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;

import org.joda.time.DateTimeZone;

public class LoginScreenActivity extends ESSParentActivity {

    private FragmentTransaction mFragmentTransaction = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen_activity);
		PreferenceManager.getDefaultSharedPreferences(this);
		// All later Joda date-times built without an explicit zone use UTC.
		DateTimeZone.setDefault(DateTimeZone.UTC);
		if (ESSPreferences.IsLoggedIn()) {
			Intent i = new Intent(LoginScreenActivity.this, CalendarListActivity.class);

			// Forward notification extras, if any, to the calendar list
			if(getIntent() != null && getIntent().getExtras() != null){
				// Both IDs must be present to be forwarded. They are then removed from this
				// activity's intent so it no longer carries them.
				if ((getIntent().getExtras().getString("messageID") != null) && (getIntent().getExtras().getString("sourceID") != null)) {
					i.putExtra("messageID", getIntent().getExtras().getString("messageID"));
					i.putExtra("sourceID", getIntent().getExtras().getString("sourceID"));

                    getIntent().removeExtra("messageID");
                    getIntent().removeExtra("sourceID");
				}
			}
			
			startActivity(i);
			// Posting finish defers it until onCreate has returned; onCreate still goes on to add
			// the domain validation fragment.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					finish();				
					
				}
			});
					
		}

        // After a recreation the fragment manager restores its own fragments, so the root fragment
        // is added only once.
        if (savedInstanceState == null) {
            mFragmentTransaction = getSupportFragmentManager().beginTransaction();

            DomainValidationFragment domainValidationFragment = new DomainValidationFragment();
            mFragmentTransaction.add(R.id.login_screen_activity_container_view, domainValidationFragment, "DOMAIN_VALIDATION_FRAGMENT");
            mFragmentTransaction.addToBackStack("DOMAIN_VALIDATION_FRAGMENT");
            mFragmentTransaction.commit();
        }

    }


    @Override
    public void onBackPressed() {
        // When the top entry is the root domain validation fragment, the code pops it and calls
        // the default back handling twice to leave the screen. Any other top entry is simply
        // popped.
        if (getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equalsIgnoreCase("DOMAIN_VALIDATION_FRAGMENT")) {
            getSupportFragmentManager().popBackStack();
            super.onBackPressed();
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
	public void onResume() {
		// Portrait is requested again on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

}

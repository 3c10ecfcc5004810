package com.belratro.mobile.android.ess.activities.login;

import static org.junit.Assert.assertTrue;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;

import org.junit.Test;

public class SignInTest extends StandInTest {

	@Test
	public void credentialSignInLandsOnTheSchedule() {
		CalendarListActivity main = signIn();
		assertTrue(ESSPreferences.IsLoggedIn());
		waitFor("today's shift", () -> texts(main.findViewById(R.id.calendar_list_activity_root_layout)).contains("7:00 AM - 3:00 PM"));
	}
}

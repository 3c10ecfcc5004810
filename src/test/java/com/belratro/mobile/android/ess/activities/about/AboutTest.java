/*
 * Checks the About screen reached from the side menu: the version line, and the licences, privacy
 * policy and user agreement, each opened as a dialog fragment by tapping its text. While a dialog
 * is open the version text is disabled, and the test takes its return to enabled as the sign that
 * the dialog closed. The two web pages are checked through the URL the shadow WebView last loaded.
 */
package com.belratro.mobile.android.ess.activities.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

import org.junit.Test;

public class AboutTest extends StandInTest {

	@Test
	public void versionLicencesPolicyAndAgreement() {
		CalendarListActivity main = signIn();
		View about = openSideMenu(main, R.id.side_menu_about_label).getView();
		TextView version = about.findViewById(R.id.about_fragment_version_textView);
		// The version and the number in parentheses are separated by a tab.
		assertEquals("Version 4.6\t(72)", version.getText().toString());

		version.performClick();
		View licences = dialog(main, "licenses_dialog_fragment");
		assertTrue(((TextView) licences.findViewById(R.id.licenses_dialog_fragment_textView)).getText().toString().startsWith("This app uses the following open source libraries."));
		assertFalse(version.isEnabled());
		licences.findViewById(R.id.licenses_dialog_fragment_ok_button).performClick();
		waitFor("the licences to close", () -> version.isEnabled());

		about.findViewById(R.id.about_fragment_privacy_policy_textView).performClick();
		View policy = dialog(main, "privacy_policy_dialog_fragment");
		assertEquals(main.getString(R.string.privacy_policy_dialog_fragment_url),
				shadowOf((WebView) policy.findViewById(R.id.privacy_policy_dialog_fragment_webView)).getLastLoadedUrl());
		policy.findViewById(R.id.privacy_policy_dialog_fragment_back_button).performClick();
		waitFor("the policy to close", () -> version.isEnabled());

		about.findViewById(R.id.about_fragment_user_agreement_textView).performClick();
		View agreement = dialog(main, "user_agreement_dialog_fragment");
		assertEquals(main.getString(R.string.user_agreement_dialog_fragment_url),
				shadowOf((WebView) agreement.findViewById(R.id.user_agreement_dialog_fragment_webView)).getLastLoadedUrl());
	}

	/** The view of the dialog fragment shown under that tag. */
	private static View dialog(CalendarListActivity main, String tag) {
		// The fragment can be found by its tag before its view exists, so the check waits for both
		// before the view is returned.
		waitFor(tag, () -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
		return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}
}

/*
 * Checks the help screen's web view through Robolectric's ShadowWebView: the start URL from
 * resources, the progress label and its hiding at 100 percent, and the back, refresh and home
 * buttons. Progress and page-finished events are fired by hand through the shadow's clients, and
 * following a link is imitated by pushing two history entries.
 */
package com.belratro.mobile.android.ess.activities.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class HelpTest extends StandInTest {

	@Test
	public void helpPageAndItsButtons() {
		CalendarListActivity main = signIn();
		View help = openSideMenu(main, R.id.side_menu_help_label).getView();
		WebView web = help.findViewById(R.id.help_fragment_webView);
		ShadowWebView page = shadowOf(web);
		String home = main.getString(R.string.help_fragment_url);
		assertEquals(home, page.getLastLoadedUrl());

		page.getWebChromeClient().onProgressChanged(web, 40);
		// At 40 the label shows the value with a leading space and a percent sign.
		assertEquals(" 40%", ((TextView) help.findViewById(R.id.help_fragment_progress_textView)).getText().toString());
		page.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, help.findViewById(R.id.help_fragment_progress_layout).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		View back = help.findViewById(R.id.help_fragment_back_button);
		// Before any page has finished with history behind it, back starts disabled.
		assertFalse(back.isEnabled());
		// The user follows a link on the page.
		page.pushEntryToHistory(home);
		web.loadUrl(home + "/shifts");
		page.pushEntryToHistory(home + "/shifts");
		// The back button's state changes only on this page-finished call, after the two history
		// entries are in place.
		page.getWebViewClient().onPageFinished(web, home + "/shifts");
		assertTrue(back.isEnabled());
		back.performClick();
		// The shadow counts the calls rather than navigating, so one goBack and one reload are all
		// that is checked.
		assertEquals(1, page.getGoBackInvocations());
		help.findViewById(R.id.help_fragment_refresh_button).performClick();
		assertEquals(1, page.getReloadInvocations());
		help.findViewById(R.id.help_fragment_home_button).performClick();
		assertEquals(home, page.getLastLoadedUrl());
	}
}

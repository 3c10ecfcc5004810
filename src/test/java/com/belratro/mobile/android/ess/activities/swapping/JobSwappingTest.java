/*
 * Covers the four tabs of the job swapping screen: own swaps, colleagues' swaps, own packages and
 * colleagues' packages. Each test picks entries from a row's context menu, then checks the
 * JobSwaps, JobSwapOffers and Assignments records on the server and the status text in the rows.
 * Rows are found by predicates over adapter items: swapOf matches a JobSwapResponse by its event
 * ID, and packageOf matches a package containing such a swap. Shift IDs come from the server's
 * Assignments, looked up by employee and day offset from today in UTC. The menu helper keeps
 * tapping until a list dialog shows, and settle waits for requests around scrolling, because rows
 * change as loads finish.
 */
package com.belratro.mobile.android.ess.activities.swapping;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.StandInTest;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.requests.responseobjects.JobSwapResponse;
import com.belratro.mobile.android.ess.requests.responseobjects.PackagedJobSwapResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.function.Predicate;

public class JobSwappingTest extends StandInTest {

	/**
	 * Employee IDs; JDOE is the one whose offers record() keeps.
	 */
	private static final String JDOE = "e0000000-0000-4000-8000-000000000001", SSMITH = "e0000000-0000-4000-8000-000000000002",
			ABROWN = "e0000000-0000-4000-8000-000000000003";

	private CalendarListActivity main;

	// region My swaps (J34)

	@Test
	public void offeringAndWithdrawingAShift() {
		main = signIn();
		ListView list = page(main, 0, R.id.my_swaps_fragment_list_view);
		String day1 = shift(JDOE, 1);
		pick(list, swapOf(day1), "Offer for swap");
		waitFor("the offer on the server", () -> swap(day1) != null);
		// The new swap's SwapType must be 0; the default of -1 makes a missing field fail.
		assertEquals(0, swap(day1).optInt("SwapType", -1));
		waitFor("the offered row", () -> rowText(list, swapOf(day1)).contains("(Offered)"));
		pick(list, swapOf(day1), "Withdraw offer");
		// A withdrawal shows on the swap record as Status 4.
		waitFor("the withdrawal on the server", () -> swap(day1).optInt("Status") == 4);
	}

	@Test
	public void selectingACounterOfferSwapsTheShifts() {
		main = signIn();
		ListView list = page(main, 0, R.id.my_swaps_fragment_list_view);
		String mine = shift(JDOE, 3), alexs = shift(ABROWN, 5);
		// The server starts with a counteroffer on this shift.
		assertTrue(rowText(list, swapOf(mine)).contains("(Counteroffers)"));
		pick(list, swapOf(mine), "View counteroffers");
		ListView offers = trading(main, R.id.swaps_trading_fragment_bottom_listview);
		pick(offers, swapOf(alexs), "Select");
		// Selecting the counteroffer hands each shift to the other employee.
		waitFor("the shifts to change hands", () -> holder(mine).equals(ABROWN) && holder(alexs).equals(JDOE));
		waitFor("the selected offer", () -> rowText(offers, swapOf(alexs)).contains("(Selected)"));
		main.onBackPressed();
		// Back on the list, the shift just taken appears among the user's own swaps.
		waitFor("the day of the shift taken", () -> shows(list, swapOf(alexs)));
	}

	@Test
	public void unselectingAnOffer() {
		main = signIn();
		ListView list = page(main, 0, R.id.my_swaps_fragment_list_view);
		String mine = shift(JDOE, 3), alexs = shift(ABROWN, 5), sams = shift(SSMITH, 5);
		pick(list, swapOf(mine), "View counteroffers");
		ListView offers = trading(main, R.id.swaps_trading_fragment_bottom_listview);
		pick(offers, swapOf(alexs), "Select");
		waitFor("the selected offer", () -> rowText(offers, swapOf(alexs)).contains("(Selected)"));
		// Unselecting the selected offer returns both shifts to their holders.
		pick(offers, swapOf(alexs), "Unselect");
		waitFor("the shifts back", () -> holder(mine).equals(JDOE) && holder(alexs).equals(ABROWN));
		// Unselecting an offer that was never selected marks it Rejected and leaves its shift with
		// its holder.
		pick(offers, swapOf(sams), "Unselect");
		waitFor("the rejected offer", () -> rowText(offers, swapOf(sams)).contains("(Rejected)"));
		assertEquals(SSMITH, holder(sams));
	}

	@Test
	public void theOffersFollowTheSwapType() throws JSONException {
		synchronized (server) {
			// With SwapType 1 in the preferences the menu offers only the semi swap.
			server.data.getJSONObject("Profiles").getJSONObject("Full").getJSONObject("EmployeeSSPreferences").put("SwapType", 1);
		}
		main = signIn();
		ListView list = page(main, 0, R.id.my_swaps_fragment_list_view);
		String day1 = shift(JDOE, 1);
		assertEquals("Offer as semi swap\n", entries(list, swapOf(day1)));
		pick(list, swapOf(day1), "Offer as semi swap");
		waitFor("the semi offer", () -> swap(day1) != null && swap(day1).optInt("SwapType") == 1);
		waitFor("the semi row", () -> rowText(list, swapOf(day1)).contains("(Offered as semi swap)"));
	}

	@Test
	public void aSwapKeepsItsOfferAndGreenRoomThroughAParcel() throws Exception {
		// Builds a swap from JSON with an offer flag, an accept ID and green-room data, to check
		// that all three survive parcelling.
		JobSwapResponse swap = new JobSwapResponse(new JSONObject("{\"Type\":0,\"Start\":\"2026-12-18T09:00:00.000Z\",\"End\":\"2026-12-18T17:00:00.000Z\","
				+ "\"Data\":{\"GreenRoom\":{\"Before\":{\"JobName\":\"Cashier\",\"LocationName\":\"Store 1\"}}},\"IHaveOffered\":true,"
				+ "\"JobSwappingAcceptID\":\"5a000000-0000-4000-8000-0000000000a1\",\"JobSwapping\":{\"ID\":\"5a000000-0000-4000-8000-000000000001\",\"Status\":0}}"));
		Parcel parcel = Parcel.obtain();
		swap.writeToParcel(parcel, 0);
		// The position is reset so that CREATOR reads from the start.
		parcel.setDataPosition(0);
		JobSwapResponse copy = JobSwapResponse.CREATOR.createFromParcel(parcel);
		assertTrue(copy.IHaveOffered());
		assertEquals(swap.getJobSwappingAcceptID(), copy.getJobSwappingAcceptID());
		// The before text joins job name and location with ", ".
		assertEquals("Cashier, Store 1", copy.mGreenRoomInfo.getBeforeText());
	}

	// endregion

	// region Others' swaps (J35)

	@Test
	public void offeringAShiftForAColleaguesShift() {
		main = signIn();
		ListView list = page(main, 1, R.id.others_swaps_fragment_list_view);
		String sams = shift(SSMITH, 2), mine = shift(JDOE, 1);
		// Trade opens the trading screen, whose bottom list holds the user's own shifts to offer.
		pick(list, swapOf(sams), "Trade");
		ListView shifts = trading(main, R.id.swaps_trading_fragment_bottom_listview);
		pick(shifts, swapOf(mine), "Offer");
		waitFor("the offer on the server", () -> offer(mine) != null && offer(mine).optInt("Status", -1) == 0);
		// The offer points at the colleague's swap through JobSwappingID.
		assertEquals("5a000000-0000-4000-8000-000000000002", offer(mine).optString("JobSwappingID"));
		// Once offered, the shift's menu holds only Withdraw.
		waitFor("the offered shift", () -> entries(shifts, swapOf(mine)).equals("Withdraw\n"));
		pick(shifts, swapOf(mine), "Withdraw");
		waitFor("the withdrawal", () -> offer(mine).optInt("Status") == 4);
	}

	@Test
	public void takingASemiSwap() {
		main = signIn();
		ListView list = page(main, 1, R.id.others_swaps_fragment_list_view);
		String alexs = shift(ABROWN, 10);
		pick(list, swapOf(alexs), "Accept");
		waitFor("the acceptance on the server", () -> offerOn("5a000000-0000-4000-8000-000000000003") != null);
		assertEquals("00000000-0000-0000-0000-000000000000", offerOn("5a000000-0000-4000-8000-000000000003").optString("EntityID"));
		// After the acceptance the row's menu holds only Withdraw and the row shows the offer as
		// pending.
		waitFor("the withdraw entry", () -> entries(list, swapOf(alexs)).equals("Withdraw\n"));
		assertTrue(rowText(list, swapOf(alexs)).contains("(Offer pending)"));
		pick(list, swapOf(alexs), "Withdraw");
		waitFor("the withdrawal", () -> offerOn("5a000000-0000-4000-8000-000000000003").optInt("Status") == 4);
	}

	@Test
	public void searchingBeyondThePostedSchedule() {
		main = signIn();
		ListView list = page(main, 1, R.id.others_swaps_fragment_list_view);
		pick(list, swapOf(shift(SSMITH, 2)), "Trade");
		ListView shifts = trading(main, R.id.swaps_trading_fragment_bottom_listview);
		// Selecting the last row makes the list load the next window, so the count must grow.
		int first = shifts.getAdapter().getCount();
		shifts.setSelection(first - 1);
		waitFor("the next fifteen days", () -> shifts.getAdapter().getCount() > first);
		// Scrolls to the end until the list asks for a third window.
		waitFor("the restriction message", () -> {
			// Each poll reselects the current last row, so every new window is scrolled to the end
			// until the toast appears.
			shifts.setSelection(shifts.getAdapter().getCount() - 1);
			return "Please narrow your search.".equals(ShadowToast.getTextOfLatestToast());
		});
	}

	// endregion

	// region Packaged swaps (J36)

	@Test
	public void offeringAndWithdrawingAPackage() {
		main = signIn();
		ListView list = page(main, 2, R.id.my_packaged_swaps_fragment_list_view);
		String day0 = shift(JDOE, 0), day1 = shift(JDOE, 1);
		pick(list, packageOf(day0), "Offer for swap");
		// Offering a package creates one swap per shift, and the swaps share a PackageID.
		waitFor("the package on the server", () -> swap(day0) != null && swap(day1) != null);
		assertEquals(swap(day0).optString("PackageID"), swap(day1).optString("PackageID"));
		waitFor("the offered package", () -> rowText(list, packageOf(day0)).contains("(Offered)"));
		pick(list, packageOf(day0), "Withdraw offer");
		waitFor("the withdrawal", () -> swap(day0).optInt("Status") == 4 && swap(day1).optInt("Status") == 4);
	}

	@Test
	public void offeringAPackageAsSemiSwap() {
		main = signIn();
		ListView list = page(main, 2, R.id.my_packaged_swaps_fragment_list_view);
		String day8 = shift(JDOE, 8);
		pick(list, packageOf(day8), "Offer as semi swap");
		waitFor("the semi package", () -> rowText(list, packageOf(day8)).contains("(Offered as semi swap)"));
		// The semi package is stored with SwapType 1.
		assertEquals(1, swap(day8).optInt("SwapType"));
	}

	@Test
	public void selectingACounterOfferForAPackage() {
		main = signIn();
		ListView list = page(main, 2, R.id.my_packaged_swaps_fragment_list_view);
		String day6 = shift(JDOE, 6), day7 = shift(JDOE, 7), sams9 = shift(SSMITH, 9), sams10 = shift(SSMITH, 10);
		pick(list, packageOf(day6), "View counteroffers");
		ListView offers = trading(main, R.id.packaged_swaps_trading_fragment_bottom_listview);
		pick(offers, packageOf(sams9), "Select");
		// Selecting a package counteroffer exchanges all four shifts at once.
		waitFor("the four shifts to change hands", () -> holder(day6).equals(SSMITH) && holder(day7).equals(SSMITH)
				&& holder(sams9).equals(JDOE) && holder(sams10).equals(JDOE));
	}

	@Test
	public void offeringAPackageForAColleaguesPackage() {
		main = signIn();
		ListView list = page(main, 3, R.id.others_packaged_swaps_fragment_list_view);
		String day0 = shift(JDOE, 0), day1 = shift(JDOE, 1);
		pick(list, packageOf(shift(ABROWN, 8)), "Trade");
		ListView mine = trading(main, R.id.packaged_swaps_trading_fragment_bottom_listview);
		pick(mine, packageOf(day0), "Offer");
		waitFor("the offers on the server", () -> offer(day0) != null && offer(day1) != null);
		// Each own shift is offered against a different swap of the colleague's package.
		assertEquals("5a000000-0000-4000-8000-000000000004", offer(day0).optString("JobSwappingID"));
		assertEquals("5a000000-0000-4000-8000-000000000005", offer(day1).optString("JobSwappingID"));
		waitFor("the withdraw entry", () -> entries(mine, packageOf(day0)).equals("Withdraw\n"));
		pick(mine, packageOf(day0), "Withdraw");
		waitFor("the withdrawal", () -> offer(day0).optInt("Status") == 4 && offer(day1).optInt("Status") == 4);
	}

	@Test
	public void takingASemiPackage() throws JSONException {
		String first = "5a000000-0000-4000-8000-000000000004", second = "5a000000-0000-4000-8000-000000000005";
		synchronized (server) {
			// Both swaps of the colleague's package are made semi swaps before sign-in, so the row
			// offers Accept.
			server.find("JobSwaps", "ID", first).put("SwapType", 1);
			server.find("JobSwaps", "ID", second).put("SwapType", 1);
		}
		main = signIn();
		ListView list = page(main, 3, R.id.others_packaged_swaps_fragment_list_view);
		String alexs = shift(ABROWN, 8);
		pick(list, packageOf(alexs), "Accept");
		waitFor("the acceptances on the server", () -> offerOn(first) != null && offerOn(second) != null);
		waitFor("the withdraw entry", () -> entries(list, packageOf(alexs)).equals("Withdraw\n"));
		pick(list, packageOf(alexs), "Withdraw");
		waitFor("the withdrawals", () -> offerOn(first).optInt("Status") == 4 && offerOn(second).optInt("Status") == 4);
	}

	@Test
	public void thePackageSearchStartsBeforeItEnds() {
		main = signIn();
		page(main, 2, R.id.my_packaged_swaps_fragment_list_view);
		View from = front(main).getView().findViewById(R.id.my_packaged_swaps_fragment_from_value);
		from.performClick();
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		// A from date 20 days ahead is meant to land after the end date, which triggers the
		// message; DatePickerDialog takes a zero-based month, hence the minus one.
		LocalDate later = LocalDate.now(ZoneOffset.UTC).plusDays(20);
		picker.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The listener acts only while the picker is shown.
		waitFor("the message", () -> latestDialog() != picker && texts(latestDialog().getWindow().getDecorView()).contains("The start date must be before the end date."));
	}

	// endregion

	// region Helpers

	/** Opens job swapping on a tab and returns its list once loaded. */
	private static ListView page(CalendarListActivity main, int tab, int listId) {
		Fragment pager = openSideMenu(main, R.id.side_menu_job_swapping_label);
		waitFor("the swapping tabs", () -> pager.getView() != null);
		((ViewPager) pager.getView().findViewById(R.id.job_swapping_view_pager)).setCurrentItem(tab, false);
		waitFor("the tab's list", () -> loaded(pager.getView().findViewById(listId)));
		return pager.getView().findViewById(listId);
	}

	private static boolean loaded(ListView list) {
		// Loaded means an adapter with at least one non-null first item.
		return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null;
	}

	/** The position of the first list item that passes the test, scrolled into view. */
	private static int scrollTo(ListView list, Predicate<Object> which) {
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			if (which.test(list.getAdapter().getItem(p))) {
				list.setSelection(p);
				// Idling the main looper lays out the rows, so getChildAt can reach the selected
				// one.
				shadowOf(getMainLooper()).idle();
				return p;
			}
		throw new AssertionError("no such row");
	}

	/**
	 * Scrolls the row into view once the loads in flight, and any the scroll starts, have ended: they
	 * change the rows, and the app skips a refresh while one runs.
	 */
	private static int settle(ListView list, Predicate<Object> which) {
		awaitRequests();
		scrollTo(list, which);
		awaitRequests();
		return scrollTo(list, which);
	}

	private static boolean shows(ListView list, Predicate<Object> which) {
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			if (which.test(list.getAdapter().getItem(p)))
				return true;
		return false;
	}

	private static String rowText(ListView list, Predicate<Object> which) {
		int p = scrollTo(list, which);
		// Child views cover only visible rows, so the child index is the position minus the first
		// visible one.
		return texts(list.getChildAt(p - list.getFirstVisiblePosition()));
	}

	/** Taps the row, which opens its context menu, and picks the entry with that title. */
	private static void pick(ListView list, Predicate<Object> which, String entry) {
		ListView menu = menu(list, which).getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i).toString().equals(entry)) {
				menu.performItemClick(menu.getChildAt(i), i, i);
				shadowOf(getMainLooper()).idle();
				return;
			}
		// The error lists the entries the menu did offer.
		throw new AssertionError("no menu entry " + entry + " in " + texts(menu));
	}

	/** The entries of the row's context menu, one per line; the menu is closed again. */
	private static String entries(ListView list, Predicate<Object> which) {
		AlertDialog menu = menu(list, which);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			out.append(menu.getListView().getAdapter().getItem(i)).append('\n');
		// Dismissing lets the next menu() call tap the row again.
		menu.dismiss();
		return out.toString();
	}

	/** Taps the row until its context menu shows (a tap while the list reloads opens nothing). */
	private static AlertDialog menu(ListView list, Predicate<Object> which) {
		waitFor("the row's menu", () -> {
			// Done when the newest dialog is a showing list dialog; when some other dialog is
			// showing, the loop waits without tapping.
			if (latestDialog() instanceof AlertDialog && latestDialog().isShowing() && ((AlertDialog) latestDialog()).getListView() != null)
				return true;
			if (latestDialog() == null || !latestDialog().isShowing()) {
				int p = settle(list, which);
				// Taps with the row's view, position and item ID.
				list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
			}
			return false;
		});
		return (AlertDialog) latestDialog();
	}

	/** The bottom list of the trading screen in front, once loaded. */
	private static ListView trading(CalendarListActivity main, int listId) {
		waitFor("the trading screen", () -> front(main).getView() != null && front(main).getView().findViewById(listId) != null);
		ListView list = front(main).getView().findViewById(listId);
		waitFor("its list", () -> loaded(list));
		return list;
	}

	private static Predicate<Object> packageOf(String assignmentID) {
		// A package matches when any of its swaps matches swapOf.
		return o -> o instanceof PackagedJobSwapResponse && ((PackagedJobSwapResponse) o).getSwapListData().stream().anyMatch(r -> swapOf(assignmentID).test(r));
	}

	private static Predicate<Object> swapOf(String assignmentID) {
		// Compares ignoring case; String.valueOf turns a null event ID into "null", so it matches
		// no real ID.
		return o -> o instanceof JobSwapResponse && assignmentID.equalsIgnoreCase(String.valueOf(((JobSwapResponse) o).getEvent().getEventID()));
	}

	/** The ID of the employee's shift that starts on that day from today. */
	private String shift(String employee, int day) {
		synchronized (server) {
			try {
				for (JSONObject a : server.each("Assignments"))
					if (a.getString("EmployeeID").equals(employee) && a.getString("Start").startsWith(LocalDate.now(ZoneOffset.UTC).plusDays(day).toString()) && a.optInt("OverTime") == 0)
						return a.getString("ID");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			// Fails the test when the employee has no such shift.
			throw new AssertionError("no shift");
		}
	}

	/** The last swap of a shift, or null. */
	private JSONObject swap(String assignmentID) {
		return record("JobSwaps", "EntityID", assignmentID);
	}

	/** Who holds a shift now. */
	private String holder(String assignmentID) {
		return record("Assignments", "ID", assignmentID).optString("EmployeeID");
	}

	/** The signed-in employee's last offer of a shift, or null. */
	private JSONObject offer(String assignmentID) {
		return record("JobSwapOffers", "EntityID", assignmentID);
	}

	/** The signed-in employee's last offer on a swap, or null. */
	private JSONObject offerOn(String swapID) {
		return record("JobSwapOffers", "JobSwappingID", swapID);
	}

	/** The last record of a list whose key has that value (the signed-in employee's, for offers), or null. */
	private JSONObject record(String section, String key, String value) {
		synchronized (server) {
			try {
				JSONObject found = null;
				// Scans the whole section and keeps the last match; for offers only JDOE's records
				// count.
				for (JSONObject o : server.each(section))
					if (o.getString(key).equals(value) && (!section.equals("JobSwapOffers") || o.getString("EmployeeID").equals(JDOE)))
						found = o;
				return found;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	// endregion
}

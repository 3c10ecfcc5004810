// Stand-in for the company's server, for tests and local runs: job swapping. "JobSwaps" are shifts
// offered by their holder (SwapType 0 full, 1 semi; a PackageID binds a package of two), and
// "JobSwapOffers" are what colleagues give for one (a shift, or none for a semi swap; an
// OfferPackageID binds a package's offers). Status: 0 pending, 1 accepted, 2 rejected, 4 withdrawn.
// Accepting an offer hands the assignments over between the two employees; unselecting hands them back.
package standin;

import standin.StandInServer.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class SwapApi {
	private static final String SS = "/Mobile/EmployeeSS.asmx/";
	private static final String NIL = "00000000-0000-0000-0000-000000000000";

	static void register(StandInServer s) throws JSONException {
		// The data file names a swap's or an offer's shift by its holder and "Day"; here it becomes the assignment's ID.
		for (String list : new String[] {"JobSwaps", "JobSwapOffers"})
			for (JSONObject o : s.each(list))
				if (o.has("Day"))
					for (JSONObject a : s.each("Assignments"))
						if (a.getString("EmployeeID").equalsIgnoreCase(o.getString("EmployeeID")) && !o.has("EntityID")
								&& StandInServer.instant(a.getString("Start")).atZone(ZoneOffset.UTC).toLocalDate().equals(s.today.plusDays(o.getInt("Day"))))
							o.put("EntityID", a.getString("ID"));

		s.route(SS + "GetMyJobsToSwap", r -> {
			JSONArray out = new JSONArray();
			String me = r.employee.getString("ID");
			for (JSONObject a : shifts(s, r.employee, r.body.getString("from"), r.body.getString("to"), true)) {
				JSONObject swap = swapOf(s, me, a.getString("ID"));
				out.put(swap == null ? row(s, a, UUID.nameUUIDFromBytes(("swap/" + a.getString("ID")).getBytes()).toString(), anchor(s, r.employee, a), "", 0, false)
						: mine(s, a, swap));
			}
			return out;
		});
		s.route(SS + "GetOthersJobsToSwap", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject swap : s.each("JobSwaps"))
				if (listed(s, r.employee, swap) && !swap.has("PackageID") && others(s, r.employee, swap)
						&& inWindow(s, r.employee, shift(s, swap), r.body.getString("from"), r.body.getString("to")))
					out.put(theirs(s, r.employee, swap));
			return sorted(out);
		});
		s.route(SS + "UpdateJobSwappingOffer", r -> {
			offerShift(s, r.employee, (JSONObject) r.arg("data"), null);
			return null;
		});
		s.route(SS + "WithdrawJobSwapping", r -> {
			withdraw(s, r.employee, r.body.getString("jobSwappingID"));
			return null;
		});
		s.route(SS + "GetJobSwapOthersOffers", r -> {
			JSONArray out = new JSONArray();
			JSONObject swap = swap(s, r.body.getString("jobSwappingID"));
			for (JSONObject o : s.each("JobSwapOffers"))
				if (o.getString("JobSwappingID").equalsIgnoreCase(swap.getString("ID")) && o.getInt("Status") != 4)
					out.put(offerRow(s, swap, o));
			return sorted(out);
		});
		s.route(SS + "GetJobSwapMyOffersOnInterval", r -> {
			JSONObject swap = swap(s, r.body.getString("jobSwappingID"));
			JSONArray out = new JSONArray();
			for (JSONObject a : shifts(s, r.employee, r.body.getString("from"), r.body.getString("to"), false))
				out.put(myOfferRow(s, r.employee, swap, a));
			String postedTo = s.find("Companies", "Name", r.employee.getString("Company")).getString("PostedTo");
			return new JSONObject().put("Data", out).put("Flags", new JSONObject().put("PeriodRestriction", postedTo)
					.put("CanSearchFurther", StandInServer.instant(r.body.getString("to")).isBefore(StandInServer.instant(postedTo))));
		});
		s.route(SS + "OfferJobSwapping", r -> {
			offer(s, r.employee, swap(s, r.body.getString("jobSwappingID")), r.body.getString("entityID"), r.body.getString("anchorDay"), null);
			return null;
		});
		s.route(SS + "AcceptSemiJobSwappingOffer", r -> {
			JSONObject swap = swap(s, r.body.getString("jobSwappingID"));
			if (swap.getInt("SwapType") != 1)
				throw new Fail("This shift is offered for a full swap: offer one of your shifts for it.");
			offer(s, r.employee, swap, NIL, swap.getString("AnchorDay"), null);
			return null;
		});
		s.route(SS + "AcceptJobSwappingOffer", r -> {
			choose(s, r.employee, r.body.getString("jobSwappingID"), true);
			return null;
		});
		s.route(SS + "RejectJobSwappingOffer", r -> {
			choose(s, r.employee, r.body.getString("jobSwappingID"), false);
			return null;
		});

		// Packages: two shifts on days in a row, offered and traded together.
		s.route(SS + "GetMyPackagedJobsToSwap", r -> {
			List<JSONObject> free = new ArrayList<>(), packed = new ArrayList<>();
			Map<String, JSONArray> packages = new LinkedHashMap<>();
			for (JSONObject a : shifts(s, r.employee, r.body.getString("from"), r.body.getString("to"), false)) {
				JSONObject swap = swapOf(s, r.employee.getString("ID"), a.getString("ID"));
				if (swap == null)
					free.add(a);
				else if (swap.has("PackageID"))
					packages.computeIfAbsent(swap.getString("PackageID"), k -> new JSONArray()).put(mine(s, a, swap));
			}
			JSONArray out = new JSONArray();
			for (JSONArray p : packages.values())
				packed.add(new JSONObject().put("SwapListData", sorted(p)));
			for (JSONObject[] pair : pairs(s, r.employee, free)) {
				JSONArray rows = new JSONArray();
				for (JSONObject a : pair)
					rows.put(row(s, a, UUID.nameUUIDFromBytes(("swap/" + a.getString("ID")).getBytes()).toString(), anchor(s, r.employee, a), "", 0, false));
				packed.add(new JSONObject().put("SwapListData", rows));
			}
			packed.sort(Comparator.comparing(p -> StandInServer.instant(p.optJSONArray("SwapListData").optJSONObject(0).optString("Start"))));
			packed.forEach(out::put);
			return out;
		});
		s.route(SS + "GetOthersPackagedJobsToSwap", r -> {
			Map<String, JSONArray> packages = new LinkedHashMap<>();
			for (JSONObject swap : s.each("JobSwaps"))
				if (listed(s, r.employee, swap) && swap.has("PackageID") && others(s, r.employee, swap)
						&& inWindow(s, r.employee, shift(s, swap), r.body.getString("from"), r.body.getString("to")))
					packages.computeIfAbsent(swap.getString("PackageID"), k -> new JSONArray()).put(theirs(s, r.employee, swap));
			JSONArray out = new JSONArray();
			for (JSONArray p : packages.values())
				out.put(new JSONObject().put("SwapListData", sorted(p)));
			return out;
		});
		s.route(SS + "UpdatePackagedJobSwappingOffer", r -> {
			JSONArray items = ((JSONObject) r.arg("data")).getJSONArray("PackagedJobSwappingData");
			String pkg = UUID.randomUUID().toString();
			for (int i = 0; i < items.length(); i++)
				offerShift(s, r.employee, items.getJSONObject(i), pkg);
			return null;
		});
		s.route(SS + "WithdrawPackagedJobSwapping", r -> {
			JSONArray ids = ((JSONObject) r.arg("data")).getJSONArray("IDs");
			for (int i = 0; i < ids.length(); i++)
				withdraw(s, r.employee, ids.getJSONObject(i).getString("ID"));
			return null;
		});
		s.route(SS + "GetPackagedJobSwapMyOffers", r -> {
			JSONObject data = (JSONObject) r.arg("data");
			List<JSONObject> source = packageSwaps(s, data.getJSONArray("JobSwappingIDs"));
			JSONArray out = new JSONArray();
			for (JSONObject[] pair : pairs(s, r.employee, shifts(s, r.employee, data.getString("From"), data.getString("To"), false))) {
				JSONArray rows = new JSONArray();
				for (int i = 0; i < pair.length; i++)
					rows.put(myOfferRow(s, r.employee, source.get(i), pair[i]));
				out.put(new JSONObject().put("SwapListData", rows));
			}
			return out;
		});
		s.route(SS + "OfferPackageJobSwapping", r -> {
			JSONObject data = (JSONObject) r.arg("data");
			List<JSONObject> source = packageSwaps(s, data.getJSONArray("JobSwappingIDs"));
			JSONArray entities = data.getJSONArray("Entities");
			String pkg = UUID.randomUUID().toString();
			for (int i = 0; i < source.size(); i++)
				offer(s, r.employee, source.get(i), entities.getJSONObject(i).getString("EntityID"), entities.getJSONObject(i).getString("AnchorDay"), pkg);
			return null;
		});
		s.route(SS + "GetPackagedJobSwapOthersOffers", r -> {
			Map<String, JSONArray> packages = new LinkedHashMap<>();
			for (JSONObject swap : packageSwaps(s, ((JSONObject) r.arg("data")).getJSONArray("JobSwappingIDs")))
				for (JSONObject o : s.each("JobSwapOffers"))
					if (o.getString("JobSwappingID").equalsIgnoreCase(swap.getString("ID")) && o.getInt("Status") != 4)
						packages.computeIfAbsent(o.optString("OfferPackageID", o.getString("ID")), k -> new JSONArray()).put(offerRow(s, swap, o));
			JSONArray out = new JSONArray();
			for (JSONArray p : packages.values())
				out.put(new JSONObject().put("SwapListData", p));
			return out;
		});
		for (String call : new String[] {"AcceptPackagedJobSwappingOffer", "RejectPackagedJobSwappingOffer"})
			s.route(SS + call, r -> {
				JSONArray ids = ((JSONObject) r.arg("data")).getJSONArray("JobSwappingIDs");
				for (int i = 0; i < ids.length(); i++)
					choose(s, r.employee, ids.getJSONObject(i).getString("ID"), call.startsWith("Accept"));
				return null;
			});
	}

	// region State

	private static JSONObject swap(StandInServer s, String id) throws JSONException {
		JSONObject swap = s.find("JobSwaps", "ID", id);
		if (swap == null)
			throw new Fail("This shift is no longer offered for swapping.");
		return swap;
	}

	/** The employee's live (pending or accepted) swap of an assignment, or null. */
	private static JSONObject swapOf(StandInServer s, String employeeID, String assignmentID) throws JSONException {
		for (JSONObject swap : s.each("JobSwaps"))
			if (swap.getString("EmployeeID").equalsIgnoreCase(employeeID) && swap.getString("EntityID").equalsIgnoreCase(assignmentID) && swap.getInt("Status") <= 1)
				return swap;
		return null;
	}

	private static JSONObject shift(StandInServer s, JSONObject swapOrOffer) throws JSONException {
		return s.find("Assignments", "ID", swapOrOffer.getString("EntityID"));
	}

	private static boolean others(StandInServer s, JSONObject emp, JSONObject swap) throws JSONException {
		for (JSONObject e : TeamApi.team(s, emp))
			if (e.getString("ID").equalsIgnoreCase(swap.getString("EmployeeID")) && !e.getString("ID").equals(emp.getString("ID")))
				return true;
		return false;
	}

	/** The employee's shifts on the schedule days from "from" up to "to" (and, when asked, the ones handed over by an accepted swap of theirs). */
	private static List<JSONObject> shifts(StandInServer s, JSONObject emp, String from, String to, boolean handedOver) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject a : s.each("Assignments")) {
			JSONObject swap = handedOver ? swapOf(s, emp.getString("ID"), a.getString("ID")) : null;
			if (a.optInt("Type") == 0 && (a.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) || swap != null) && inWindow(s, emp, a, from, to))
				out.add(a);
		}
		out.sort(Comparator.comparing(a -> StandInServer.instant(a.optString("Start"))));
		return out;
	}

	private static boolean inWindow(StandInServer s, JSONObject emp, JSONObject a, String from, String to) throws JSONException {
		Instant day = StandInServer.instant(anchor(s, emp, a));
		return !day.isBefore(StandInServer.instant(dayOf(s, emp, StandInServer.instant(from)))) && day.isBefore(StandInServer.instant(to));
	}

	/** Shifts paired with the next one when it is on the next day. */
	private static List<JSONObject[]> pairs(StandInServer s, JSONObject emp, List<JSONObject> shifts) throws JSONException {
		List<JSONObject[]> out = new ArrayList<>();
		for (int i = 0; i + 1 < shifts.size(); i++) {
			Instant a = StandInServer.instant(anchor(s, emp, shifts.get(i))), b = StandInServer.instant(anchor(s, emp, shifts.get(i + 1)));
			if (b.equals(ZonedDateTime.ofInstant(a, zone(s, emp)).plusDays(1).toInstant()))
				out.add(new JSONObject[] {shifts.get(i), shifts.get(++i)});
		}
		return out;
	}

	private static List<JSONObject> packageSwaps(StandInServer s, JSONArray ids) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++)
			out.add(swap(s, ids.getString(i)));
		out.sort(Comparator.comparing(swap -> StandInServer.instant(swap.optString("AnchorDay"))));
		return out;
	}

	/** Offers one of the employee's shifts (a new swap, or a withdrawn one again). */
	private static void offerShift(StandInServer s, JSONObject emp, JSONObject data, String pkg) throws JSONException {
		JSONObject a = s.find("Assignments", "ID", data.optString("EntityID"));
		if (a == null || !a.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")))
			throw new Fail("You can only offer your own shifts.");
		if (swapOf(s, emp.getString("ID"), a.getString("ID")) != null)
			throw new Fail("This shift is already offered.");
		JSONObject swap = s.find("JobSwaps", "ID", data.getString("ID"));
		if (swap == null)
			s.list("JobSwaps").put(swap = new JSONObject().put("ID", data.getString("ID")));
		swap.put("EmployeeID", emp.getString("ID")).put("EntityID", a.getString("ID")).put("AnchorDay", data.getString("AnchorDay"))
				.put("SwapType", data.getInt("SwapType")).put("Status", 0).put("PackageID", pkg);
	}

	/** What the employee gives for a colleague's swap: one of their shifts, or none (nil). */
	private static void offer(StandInServer s, JSONObject emp, JSONObject swap, String entityID, String anchorDay, String pkg) throws JSONException {
		if (swap.getInt("Status") != 0)
			throw new Fail("This shift is no longer offered for swapping.");
		if (!others(s, emp, swap))
			throw new Fail("You cannot trade for your own shift.");
		JSONObject a = s.find("Assignments", "ID", entityID);
		if (!NIL.equals(entityID) && (a == null || !a.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID"))))
			throw new Fail("You can only offer your own shifts.");
		for (JSONObject o : s.each("JobSwapOffers"))
			if (o.getString("JobSwappingID").equalsIgnoreCase(swap.getString("ID")) && o.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID"))
					&& o.getString("EntityID").equalsIgnoreCase(entityID) && o.getInt("Status") != 4)
				throw new Fail("You have already offered this.");
		s.list("JobSwapOffers").put(new JSONObject().put("ID", UUID.randomUUID().toString()).put("JobSwappingID", swap.getString("ID"))
				.put("EmployeeID", emp.getString("ID")).put("EntityID", entityID).put("AnchorDay", anchorDay).put("Status", 0).put("OfferPackageID", pkg));
	}

	/** Withdraws the employee's swap (with the offers on it) or the employee's offer. */
	private static void withdraw(StandInServer s, JSONObject emp, String id) throws JSONException {
		JSONObject swap = s.find("JobSwaps", "ID", id), offer = s.find("JobSwapOffers", "ID", id), what = swap != null ? swap : offer;
		if (what == null || !what.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) || what.getInt("Status") > 1)
			throw new Fail("There is nothing of yours to withdraw.");
		if (what.getInt("Status") == 1)
			throw new Fail("The swap has been accepted and can no longer be withdrawn.");
		what.put("Status", 4);
		for (JSONObject o : s.each("JobSwapOffers"))
			if (swap != null && o.getString("JobSwappingID").equalsIgnoreCase(id) && o.getInt("Status") == 0)
				o.put("Status", 4);
	}

	/** The swap's holder selects an offer (the shifts change hands) or unselects it (an accepted one is undone). */
	private static void choose(StandInServer s, JSONObject emp, String offerID, boolean accept) throws JSONException {
		JSONObject o = s.find("JobSwapOffers", "ID", offerID), swap = o == null ? null : s.find("JobSwaps", "ID", o.getString("JobSwappingID"));
		if (swap == null || !swap.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")))
			throw new Fail("Only the employee who offered the shift can choose among the offers.");
		if (accept ? o.getInt("Status") != 0 || swap.getInt("Status") != 0 : o.getInt("Status") > 1)
			throw new Fail("This offer can no longer be changed.");
		if (accept || o.getInt("Status") == 1) {
			String holder = accept ? o.getString("EmployeeID") : swap.getString("EmployeeID");
			shift(s, swap).put("EmployeeID", holder);
			if (!NIL.equals(o.getString("EntityID")))
				shift(s, o).put("EmployeeID", accept ? swap.getString("EmployeeID") : o.getString("EmployeeID"));
			swap.put("Status", accept ? 1 : 0);
		}
		o.put("Status", accept ? 1 : 2);
	}

	// endregion

	// region Replies

	/** A JobSwapResponse: the shift as a calendar item with its JobSwapping (Status "" when none). */
	private static JSONObject row(StandInServer s, JSONObject a, String id, String anchorDay, Object status, int swapType, boolean offered) throws JSONException {
		return ScheduleApi.item(a.getString("ID"), 0, a.getString("Start"), a.getString("End"), ScheduleApi.assignment(s, a))
				.put("JobSwapping", new JSONObject().put("ID", id).put("AnchorDay", anchorDay).put("Status", status).put("SwapType", swapType))
				.put("IsOffered", offered);
	}

	/** A shift the employee offers, with what the offers on it stand at. */
	private static JSONObject mine(StandInServer s, JSONObject a, JSONObject swap) throws JSONException {
		boolean pending = false, accepted = false;
		for (JSONObject o : s.each("JobSwapOffers"))
			if (o.getString("JobSwappingID").equalsIgnoreCase(swap.getString("ID"))) {
				pending |= o.getInt("Status") == 0;
				accepted |= o.getInt("Status") == 1;
			}
		return row(s, a, swap.getString("ID"), swap.getString("AnchorDay"), swap.getInt("Status"), swap.getInt("SwapType"), true)
				.put("HasCounterOffers", pending).put("HasAcceptedCounterOffers", accepted);
	}

	/** A colleague's offered shift, with the employee's own offer on it and what that offer stands at. */
	private static JSONObject theirs(StandInServer s, JSONObject emp, JSONObject swap) throws JSONException {
		JSONObject row = row(s, shift(s, swap), swap.getString("ID"), swap.getString("AnchorDay"), swap.getInt("Status"), swap.getInt("SwapType"), true);
		boolean pending = false, accepted = false;
		for (JSONObject o : myOffers(s, emp, swap)) {
			row.put("IHaveOffered", true).put("JobSwappingAcceptID", o.getString("ID"));
			pending |= o.getInt("Status") == 0;
			accepted |= o.getInt("Status") == 1;
		}
		return row.put("HasCounterOffers", pending).put("HasAcceptedCounterOffers", accepted);
	}

	/** The employee's live (pending or accepted) offers on a swap. */
	private static List<JSONObject> myOffers(StandInServer s, JSONObject emp, JSONObject swap) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : s.each("JobSwapOffers"))
			if (o.getString("JobSwappingID").equalsIgnoreCase(swap.getString("ID")) && o.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && o.getInt("Status") <= 1)
				out.add(o);
		return out;
	}

	/** Whether the swap is open, or was taken with the employee's offer (shown to them as accepted). */
	private static boolean listed(StandInServer s, JSONObject emp, JSONObject swap) throws JSONException {
		return swap.getInt("Status") == 0
				|| swap.getInt("Status") == 1 && myOffers(s, emp, swap).stream().anyMatch(o -> o.optInt("Status") == 1);
	}

	/** An offer made on a swap: the offered shift, or the swap's own shift taken for nothing. */
	private static JSONObject offerRow(StandInServer s, JSONObject swap, JSONObject o) throws JSONException {
		JSONObject a = NIL.equals(o.getString("EntityID")) ? shift(s, swap) : shift(s, o);
		JSONObject row = row(s, a, o.getString("ID"), o.getString("AnchorDay"), o.getInt("Status"), swap.getInt("SwapType"), true);
		row.getJSONObject("Data").put("Description", s.name("Employees", o.getString("EmployeeID")));
		if (NIL.equals(o.getString("EntityID")))
			row.put("ID", "");
		return row;
	}

	/** One of the employee's shifts against a colleague's swap: offered for it or not. */
	private static JSONObject myOfferRow(StandInServer s, JSONObject emp, JSONObject swap, JSONObject a) throws JSONException {
		for (JSONObject o : s.each("JobSwapOffers"))
			if (o.getString("JobSwappingID").equalsIgnoreCase(swap.getString("ID")) && o.getString("EntityID").equalsIgnoreCase(a.getString("ID")) && o.getInt("Status") != 4)
				return row(s, a, o.getString("ID"), o.getString("AnchorDay"), o.getInt("Status"), swap.getInt("SwapType"), true);
		return row(s, a, UUID.nameUUIDFromBytes(("offer/" + swap.getString("ID") + "/" + a.getString("ID")).getBytes()).toString(),
				anchor(s, emp, a), "", swap.getInt("SwapType"), false);
	}

	private static JSONArray sorted(JSONArray rows) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < rows.length(); i++)
			list.add(rows.getJSONObject(i));
		list.sort(Comparator.comparing(o -> StandInServer.instant(o.optString("Start"))));
		return new JSONArray(list);
	}

	// endregion

	// region Schedule days

	private static ZoneId zone(StandInServer s, JSONObject emp) throws JSONException {
		return ZoneId.of(s.find("Units", "ID", emp.getJSONArray("SelectedUnits").getString(0)).getString("TimeZoneTZDB"));
	}

	/** The start of the schedule day (unit time zone and day offset) of an instant. */
	private static String dayOf(StandInServer s, JSONObject emp, Instant t) throws JSONException {
		int offset = s.find("Units", "ID", emp.getJSONArray("SelectedUnits").getString(0)).getInt("DayOffset");
		ZonedDateTime local = t.atZone(zone(s, emp)).minusMinutes(offset);
		return StandInServer.iso(local.toLocalDate().atStartOfDay(local.getZone()).plusMinutes(offset).toInstant());
	}

	/** The schedule day of an assignment: its swaps' AnchorDay. */
	private static String anchor(StandInServer s, JSONObject emp, JSONObject a) throws JSONException {
		return dayOf(s, emp, StandInServer.instant(a.getString("Start")));
	}

	// endregion
}

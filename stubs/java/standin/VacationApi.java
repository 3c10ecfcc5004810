// Stand-in for the company's server, for tests and local runs: vacation plans. A vacation request
// is a requested leave (one record per day in "Leaves", sharing a LeaveGroupID) that fills one
// preference of a plan's slot; its Order is its place among the slot's preferences.
package standin;

import standin.StandInServer.Fail;
import standin.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class VacationApi {
	private static final String LM = "/LeaveManagement.asmx/", ESS = "/Mobile/EmployeeSS.asmx/";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMM d", Locale.US);

	static void register(StandInServer s) {
		s.route(LM + "GetEmployeeActiveVacationPlanPeriods", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject p : s.each("VacationPlans"))
				if (StandInServer.has(p.getJSONArray("EmployeeIDs"), r.body.optString("employeeID")) && instant(p, "PeriodEnd").isAfter(Instant.now()))
					out.put(new JSONObject().put("ID", p.getString("ID")).put("PeriodStart", p.getString("PeriodStart")).put("PeriodEnd", p.getString("PeriodEnd")));
			return out;
		});
		s.route(ESS + "GetEmployeeVacationPlanningData", r -> {
			JSONObject emp = s.find("Employees", "ID", r.body.optString("employeeID"));
			if (emp == null)
				throw new Fail("There is no such employee.");
			JSONArray out = new JSONArray();
			for (ScheduleApi.EventSource src : s.calendarSources)
				src.add(s, emp, instant(r.body, "from"), instant(r.body, "to"), out);
			return out;
		});
		s.route(ESS + "GetEmployeeVacationPlanErrorDaysData", r -> {
			JSONObject plan = plan(s, r, r.body.optString("vacationPlanInstantiationID"));
			JSONObject record = record(plan, r.body.optString("leaveDefinitionID"));
			JSONArray days = new JSONArray();
			for (ZonedDateTime d = TimeApi.dayStart(s, r.employee, instant(r.body, "from")); d.toInstant().isBefore(instant(r.body, "to")); d = d.plusDays(1))
				if (!free(s, r.employee, plan, d, record.getInt("Count")))
					days.put(StandInServer.iso(d.toInstant()));
			return new JSONObject().put("InvalidLeaveDays", days);
		});
		s.route(LM + "StoreVacationRequest", r -> {
			JSONObject q = (JSONObject) r.arg("vacationRequest");
			JSONObject plan = plan(s, r, q.getString("VacationPlanID")), record = null, slot = null;
			for (JSONObject k : list(plan, "Kinds"))
				for (JSONObject rec : list(k, "LeaveKindRecords"))
					for (JSONObject sl : list(rec, "SlotsDetails"))
						if (sl.getString("ID").equalsIgnoreCase(q.getString("SlotID")) && StandInServer.has(rec.getJSONArray("LeaveTypeIDs"), q.getString("LeaveTypeID"))) {
							record = rec;
							slot = sl;
						}
			if (slot == null)
				throw new Fail("This leave cannot be requested in this plan.");
			if (requests(s, r.employee, plan, slot.getString("ID")).size() >= record.getInt("SlotPreferences"))
				throw new Fail("All preferences of this slot are taken.");
			ZonedDateTime day = TimeApi.dayStart(s, r.employee, instant(q, "At"));
			if (!free(s, r.employee, plan, day, q.getInt("Count")))
				throw new Fail("These days cannot be requested.");
			// One leave per day, as every leave request is kept.
			String group = UUID.randomUUID().toString();
			for (int i = 0; i < q.getInt("Count"); i++)
				LeaveApi.add(s, r.employee, q.getString("LeaveTypeID"), day.plusDays(i).toInstant(), day.plusDays(i + 1).toInstant(), group, null, 0)
						.put("VacationPlanID", plan.getString("ID")).put("SlotID", slot.getString("ID")).put("Order", q.optInt("Order"));
			return null;
		});
		s.route(LM + "GetVacationPlanOverview", r -> {
			JSONObject plan = plan(s, r, r.body.optString("vacationPlanInstanstiationID"));
			JSONArray kinds = new JSONArray();
			for (JSONObject k : list(plan, "Kinds")) {
				JSONArray records = new JSONArray();
				for (JSONObject rec : list(k, "LeaveKindRecords")) {
					JSONArray types = new JSONArray(), slots = new JSONArray();
					for (int i = 0; i < rec.getJSONArray("LeaveTypeIDs").length(); i++) {
						String id = rec.getJSONArray("LeaveTypeIDs").getString(i);
						types.put(new JSONObject().put("ID", id).put("Name", s.name("LeaveTypes", id)));
					}
					for (JSONObject sl : list(rec, "SlotsDetails"))
						slots.put(new JSONObject().put("Key", sl.getString("Key")).put("ID", sl.getString("ID")).put("PreferencesCount", rec.getInt("SlotPreferences"))
								.put("SlotPreferences", preferences(s, r.employee, plan, sl.getString("ID"), rec.getInt("SlotPreferences"))));
					JSONObject out = StandInServer.copy(rec).put("VacationPlanID", plan.getString("ID")).put("LeaveTypeRecords", types).put("SlotsDetails", slots);
					out.remove("LeaveTypeIDs");
					records.put(out);
				}
				kinds.put(new JSONObject().put("Key", k.getString("Key")).put("Name", k.getString("Name"))
						.put("AccountingPeriodID", k.getString("AccountingPeriodID")).put("LeaveKindRecords", records));
			}
			return new JSONObject().put("Start", plan.getString("PeriodStart")).put("End", plan.getString("PeriodEnd")).put("Kinds", kinds);
		});
		// A preference is a request, named by its LeaveGroupID.
		s.route(LM + "StoreVacationPlanLeavesSlotPreferencesOrder", r -> {
			JSONArray prefs = (JSONArray) r.arg("slotPreferences");
			for (int i = 0; i < prefs.length(); i++) {
				boolean found = false;
				for (JSONObject l : s.each("Leaves"))
					if (l.optString("LeaveGroupID").equalsIgnoreCase(prefs.getJSONObject(i).getString("ID")) && l.getString("EmployeeID").equalsIgnoreCase(r.employee.getString("ID"))) {
						l.put("Order", prefs.getJSONObject(i).getInt("Order"));
						found = true;
					}
				if (!found)
					throw new Fail("The vacation request no longer exists.");
			}
			return null;
		});
	}

	private static Instant instant(JSONObject o, String key) {
		return StandInServer.instant(o.optString(key));
	}

	private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < o.getJSONArray(key).length(); i++)
			out.add(o.getJSONArray(key).getJSONObject(i));
		return out;
	}

	private static JSONObject plan(StandInServer s, Req r, String id) throws JSONException {
		JSONObject p = s.find("VacationPlans", "ID", id);
		if (p == null || !StandInServer.has(p.getJSONArray("EmployeeIDs"), r.employee.getString("ID")))
			throw new Fail("You do not take part in this vacation plan.");
		return p;
	}

	private static JSONObject record(JSONObject plan, String leaveDefinitionID) throws JSONException {
		for (JSONObject k : list(plan, "Kinds"))
			for (JSONObject rec : list(k, "LeaveKindRecords"))
				if (rec.getString("LeaveTypeDefinitionID").equalsIgnoreCase(leaveDefinitionID))
					return rec;
		throw new Fail("This leave is not part of the vacation plan.");
	}

	/** Whether count days from day lie in the plan and meet none of the employee's requested or approved leaves. */
	private static boolean free(StandInServer s, JSONObject emp, JSONObject plan, ZonedDateTime day, int count) throws JSONException {
		Instant from = day.toInstant(), to = day.plusDays(count).toInstant();
		if (from.isBefore(instant(plan, "PeriodStart")) || to.isAfter(instant(plan, "PeriodEnd")))
			return false;
		for (JSONObject l : s.each("Leaves"))
			if (l.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && (l.getInt("IStatus") == 0 || l.getInt("IStatus") == 3)
					&& StandInServer.meets(l, "LeaveStartDate", "LeaveEndDate", from, to))
				return false;
		return true;
	}

	/** The employee's live requests in a slot of the plan (the days of each, by LeaveGroupID), in their order. */
	private static Map<String, List<JSONObject>> requests(StandInServer s, JSONObject emp, JSONObject plan, String slotID) throws JSONException {
		List<JSONObject> days = new ArrayList<>();
		for (JSONObject l : s.each("Leaves"))
			if (l.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && plan.getString("ID").equalsIgnoreCase(l.optString("VacationPlanID"))
					&& slotID.equalsIgnoreCase(l.optString("SlotID")) && (l.getInt("IStatus") == 0 || l.getInt("IStatus") == 3))
				days.add(l);
		days.sort(Comparator.comparing((JSONObject l) -> l.optInt("Order")).thenComparing(l -> l.optString("LeaveStartDate")));
		Map<String, List<JSONObject>> out = new LinkedHashMap<>();
		for (JSONObject l : days)
			out.computeIfAbsent(l.getString("LeaveGroupID"), k -> new ArrayList<>()).add(l);
		return out;
	}

	/** The slot's preferences: each request at its Order (or the next free place), the rest empty (nil ID). */
	private static JSONArray preferences(StandInServer s, JSONObject emp, JSONObject plan, String slotID, int count) throws JSONException {
		JSONObject[] places = new JSONObject[count];
		for (List<JSONObject> request : requests(s, emp, plan, slotID).values()) {
			JSONObject first = request.get(0), last = request.get(request.size() - 1);
			int i = Math.min(first.getInt("Order"), count - 1);
			while (places[i] != null)
				i = (i + 1) % count;
			places[i] = new JSONObject().put("ID", first.getString("LeaveGroupID")).put("Name",
					DAY.format(TimeApi.dayStart(s, emp, instant(first, "LeaveStartDate"))) + " - " + DAY.format(TimeApi.dayStart(s, emp, instant(last, "LeaveStartDate"))));
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < count; i++)
			out.put((places[i] == null ? new JSONObject().put("ID", new UUID(0, 0).toString()).put("Name", "Free") : places[i]).put("Order", i));
		return out;
	}
}

// Stand-in for the company's server, for tests and local runs: ad hoc volunteering, the times an
// employee declares to be available for extra work ("AdHocVolunteerings", one entry per time; a
// recurrence is laid out into its days when added).
package standin;

import standin.StandInServer.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class AdHocApi {
	private static final String SS = "/Mobile/EmployeeSS.asmx/";
	private static final String[] KEPT = {"JobID", "ShiftID", "LocationID", "DefinitionID", "CompositeID", "OrganizationalUnitID",
			"TargetJobType", "TargetShiftType", "TargetLocationType", "TargetCompositeType", "TargetOrganizationalUnitType"};

	static void register(StandInServer s) {
		s.route(SS + "GetEmployeeVolunteeringCalendarData", r -> {
			Instant from = StandInServer.instant(r.body.getString("from")), to = StandInServer.instant(r.body.getString("to"));
			JSONArray items = new JSONArray();
			for (JSONObject v : s.each("AdHocVolunteerings"))
				if (v.getString("EmployeeID").equalsIgnoreCase(r.body.getString("employeeID")) && StandInServer.meets(v, "Start", "End", from, to))
					items.put(ScheduleApi.item(v.getString("ID"), 11, v.getString("Start"), v.getString("End"), data(s, v)));
			return new JSONObject().put("Data", items);
		});
		s.route(SS + "AddEmployeeAdHocVolunteering", r -> {
			JSONObject req = (JSONObject) r.arg("adHocVolunteeringRequest");
			JSONObject recurrence = req.getJSONObject("Recurrence");
			List<Instant[]> times = new ArrayList<>();
			if (recurrence.length() == 0)
				times.add(new Instant[] {StandInServer.instant(req.getString("From")), StandInServer.instant(req.getString("To"))});
			else
				times = occurrences(s, r.employee, recurrence);
			if (times.isEmpty())
				throw new Fail("None of the chosen days is in the period.");
			String recurrenceID = UUID.randomUUID().toString();
			for (Instant[] t : times) {
				if (!t[1].isAfter(t[0]))
					throw new Fail("The end time must be after the start time.");
				for (JSONObject v : s.each("AdHocVolunteerings"))
					if (v.getString("EmployeeID").equalsIgnoreCase(req.getString("EmployeeID")) && StandInServer.meets(v, "Start", "End", t[0], t[1]))
						throw new Fail("You are already available for part of that time.");
			}
			for (Instant[] t : times) {
				JSONObject v = new JSONObject().put("ID", UUID.randomUUID().toString()).put("EmployeeID", req.getString("EmployeeID"))
						.put("Start", StandInServer.iso(t[0])).put("End", StandInServer.iso(t[1]));
				for (String k : KEPT)
					v.putOpt(k, req.opt(k));
				s.list("AdHocVolunteerings").put(recurrence.length() == 0 ? v : v.put("RecurrenceID", recurrenceID));
			}
			return null;
		});
		s.route(SS + "CancelEmployeeAdHocVolunteering", r -> {
			JSONArray list = s.list("AdHocVolunteerings");
			for (int i = 0; i < list.length(); i++)
				if (list.getJSONObject(i).getString("ID").equalsIgnoreCase(r.body.getString("adHocVolunteeringID"))
						&& list.getJSONObject(i).getString("EmployeeID").equalsIgnoreCase(r.employee.getString("ID"))) {
					list.remove(i);
					return null;
				}
			throw new Fail("This availability no longer exists.");
		});
	}

	/** The item metadata: names of the job, location and shift, and the composite value. */
	private static JSONObject data(StandInServer s, JSONObject v) throws JSONException {
		JSONObject d = new JSONObject().put("JobName", s.name("Jobs", v.optString("JobID"))).put("LocationName", s.name("Locations", v.optString("LocationID")))
				.put("ShiftName", s.name("Shifts", v.optString("ShiftID")));
		JSONObject def = s.find("CompositeDefinitions", "ID", v.optString("DefinitionID"));
		if (def != null && v.has("CompositeID"))
			for (int i = 0; i < def.getJSONArray("Values").length(); i++)
				if (def.getJSONArray("Values").getJSONObject(i).getString("ID").equalsIgnoreCase(v.getString("CompositeID")))
					d.put("Composites", new JSONArray().put(new JSONObject().put("DefinitionID", def.getString("ID"))
							.put("DefinitionName", def.getString("Name")).put("Name", def.getJSONArray("Values").getJSONObject(i).getString("Name"))));
		return d;
	}

	/** The times of a daily or weekly recurrence: each day from Start up to End (unit time zone) at the child's time, for its duration. */
	private static List<Instant[]> occurrences(StandInServer s, JSONObject emp, JSONObject recurrence) throws JSONException {
		ZoneId zone = ZoneId.of(s.find("Units", "ID", emp.getJSONArray("SelectedUnits").getString(0)).getString("TimeZoneTZDB"));
		JSONObject child = recurrence.getJSONArray("Children").getJSONObject(0);
		JSONArray rules = child.getInt("Type") == 3 ? child.getJSONArray("Children") : new JSONArray().put(child);
		Instant end = StandInServer.instant(recurrence.getString("End"));
		List<Instant[]> out = new ArrayList<>();
		for (ZonedDateTime day = StandInServer.instant(recurrence.getString("Start")).atZone(zone); day.toInstant().isBefore(end); day = day.plusDays(1))
			for (int i = 0; i < rules.length(); i++) {
				JSONObject index = rules.getJSONObject(i).getJSONObject("Index"), length = rules.getJSONObject(i).getJSONObject("Duration");
				if (index.has("WeekDay") && day.getDayOfWeek().getValue() % 7 != index.getInt("WeekDay"))
					continue;
				ZonedDateTime start = day.toLocalDate().atTime(index.getInt("Hour"), index.getInt("Minute")).atZone(zone);
				out.add(new Instant[] {start.toInstant(), start.plusHours(length.getInt("Hours")).plusMinutes(length.getInt("Minutes")).toInstant()});
			}
		return out;
	}
}

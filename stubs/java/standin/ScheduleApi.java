// Stand-in for the company's server, for tests and local runs: the schedule. At start it lays each
// employee's rota out as assignments; GetCalendarData asks every event source for the items of an
// employee within [from, to).
package standin;

import standin.StandInServer.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.UUID;

final class ScheduleApi {
	/** Adds the calendar items of one kind for an employee within [from, to) to out (CalendarItem shape). */
	public interface EventSource {
		void add(StandInServer s, JSONObject employee, Instant from, Instant to, JSONArray out) throws Exception;
	}

	/** Days before and after today that the rotas are laid out for. */
	private static final int PAST = 70, AHEAD = 180;

	static void register(StandInServer s) throws JSONException {
		layRotas(s);
		s.calendarSources.add((srv, emp, from, to, out) -> {
			for (JSONObject a : srv.each("Assignments"))
				if (a.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && StandInServer.meets(a, "Start", "End", from, to))
					out.put(item(a.getString("ID"), a.optInt("Type") == 1 ? 3 : 0, a.getString("Start"), a.getString("End"), assignment(srv, a)));
		});
		s.route("/Mobile/EmployeeSS.asmx/GetCalendarData", r -> {
			JSONObject emp = s.find("Employees", "ID", r.body.optString("employeeID"));
			if (emp == null)
				throw new Fail("There is no such employee.");
			Instant from = StandInServer.instant(r.body.getString("from")), to = StandInServer.instant(r.body.getString("to"));
			JSONArray items = new JSONArray(), notes = new JSONArray();
			for (EventSource src : s.calendarSources)
				src.add(s, emp, from, to, items);
			for (JSONObject n : s.each("EmployeePeriodNotes"))
				if (n.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && StandInServer.meets(n, "ValidFrom", "ValidTo", from, to))
					notes.put(n);
			return new JSONObject().put("PostedTo", s.find("Companies", "Name", emp.getString("Company")).opt("PostedTo"))
					.put("Data", items).put("EmployeePeriodNotes", notes);
		});
		s.route("/Mobile/EmployeeSS.asmx/GetAssignments", r -> {
			JSONArray ids = (JSONArray) r.arg("assignmentIDs"), out = new JSONArray();
			for (JSONObject a : s.each("Assignments"))
				if (StandInServer.has(ids, a.getString("ID")))
					out.put(assignment(s, a));
			return out;
		});
	}

	/** A calendar item; Data is the event metadata. "AllDay" is sent so the app clamps items that start before "from". */
	public static JSONObject item(String id, int type, String start, String end, JSONObject data) throws JSONException {
		return new JSONObject().put("ID", id).put("Type", type).put("Start", start).put("End", end)
				.put("AllDay", false).put("CanEdit", true).put("Data", data);
	}

	/** An assignment as the app reads it: the stored one with its job, location and shift names. */
	public static JSONObject assignment(StandInServer s, JSONObject a) throws JSONException {
		return StandInServer.copy(a).put("JobName", s.name("Jobs", a.optString("JobID")))
				.put("LocationName", s.name("Locations", a.optString("LocationID"))).put("ShiftName", s.name("Shifts", a.optString("ShiftID")));
	}

	/** Adds to "Assignments" one per rota day: day 0 of a rota ("MMEE--M", shift codes, "-" off) is today. */
	private static void layRotas(StandInServer s) throws JSONException {
		for (JSONObject emp : s.each("Employees")) {
			String rota = emp.optString("Rota");
			for (int day = -PAST; day <= AHEAD && !rota.isEmpty(); day++) {
				JSONObject shift = s.find("Shifts", "Code", String.valueOf(rota.charAt(Math.floorMod(day, rota.length()))));
				if (shift == null)
					continue;
				Instant start = s.at(day, shift.getString("Start")), end = s.at(day, shift.getString("End"));
				if (!end.isAfter(start))
					end = end.plusSeconds(86400);
				s.list("Assignments").put(new JSONObject().put("ID", UUID.nameUUIDFromBytes((emp.getString("ID") + "/" + day).getBytes()).toString())
						.put("EmployeeID", emp.getString("ID")).put("Type", 0).put("Start", StandInServer.iso(start)).put("End", StandInServer.iso(end))
						.put("ShiftID", shift.getString("ID")).put("JobID", emp.getString("Job")).put("LocationID", emp.getString("Location"))
						.put("IsConfirmed", 1).put("OverTime", 0));
			}
		}
	}
}

// Stand-in for the company's server, for tests and local runs: the team. A team is the employees of
// the company who belong to one of the signed-in employee's selected units; the name search pages
// through the others, team activity lists everyone's calendar items of the asked types day by day.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class TeamApi {
	private static final String SS = "/Mobile/EmployeeSS.asmx/";

	static void register(StandInServer s) {
		s.route(SS + "GetEmployeeForCalendarByName", r -> {
			JSONArray filters = (JSONArray) r.arg("filters");
			String quick = filters.getJSONObject(0).getJSONObject("Item").optString("QuickFilter").toLowerCase();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject e : team(s, r.employee))
				if (!e.getString("ID").equals(r.employee.getString("ID")) && e.getString("Name").toLowerCase().contains(quick))
					found.add(e);
			int offset = r.body.optInt("resultOffset"), end = Math.min(found.size(), offset + r.body.optInt("resultSize", found.size()));
			JSONArray page = new JSONArray();
			for (int i = offset; i < end; i++)
				page.put(new JSONObject().put("ID", found.get(i).getString("ID")).put("Name", found.get(i).getString("Name")));
			return new JSONObject().put("Data", page).put("OverallSize", found.size()).put("Offset", offset).put("ResultSize", page.length());
		});
		s.route(SS + "GetAvailableTeamActivityEvents", r -> s.list("TeamActivityEvents"));
		s.route(SS + "GetTeamActivityCalendarData", r -> {
			JSONArray types = r.body.getJSONArray("requestedEvents"), days = new JSONArray();
			JSONObject unit = s.find("Units", "ID", r.employee.getJSONArray("SelectedUnits").getString(0));
			ZoneId zone = ZoneId.of(unit.getString("TimeZoneTZDB"));
			Instant to = StandInServer.instant(r.body.getString("to"));
			for (Instant day = StandInServer.instant(r.body.getString("from")), next; day.isBefore(to); day = next) {
				next = day.atZone(zone).plusDays(1).toInstant();
				JSONArray employees = new JSONArray();
				for (JSONObject e : team(s, r.employee)) {
					JSONArray all = new JSONArray(), events = new JSONArray();
					for (ScheduleApi.EventSource src : s.calendarSources)
						src.add(s, e, day, next, all);
					for (int i = 0; i < all.length(); i++)
						if (StandInServer.has(types, String.valueOf(all.getJSONObject(i).getInt("Type"))))
							events.put(all.getJSONObject(i));
					employees.put(new JSONObject().put("ID", e.getString("ID")).put("Name", e.getString("Name")).put("Events", events));
				}
				days.put(new JSONObject().put("Start", StandInServer.iso(day)).put("End", StandInServer.iso(next)).put("Employees", employees));
			}
			return days;
		});
	}

	/** The employees of the company in one of the employee's selected units (the employee too), by name. */
	static List<JSONObject> team(StandInServer s, JSONObject emp) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject e : s.each("Employees")) {
			boolean shared = false;
			for (int i = 0; i < e.getJSONArray("Units").length(); i++)
				shared |= StandInServer.has(emp.getJSONArray("SelectedUnits"), e.getJSONArray("Units").getString(i));
			if (shared && e.getString("Company").equals(emp.getString("Company")))
				out.add(e);
		}
		out.sort(Comparator.comparing(e -> e.optString("Name")));
		return out;
	}
}

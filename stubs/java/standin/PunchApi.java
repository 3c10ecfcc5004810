// Stand-in for the company's server, for tests and local runs: the punch clock. A punch In opens a
// time-card entry and a punch Out closes it; special pay entered after a punch becomes an entry too.
package standin;

import standin.StandInServer.Fail;
import standin.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

final class PunchApi {
	private static final String PUNCH = "/Mobile/Punch.asmx/", NIL = new UUID(0, 0).toString();

	static void register(StandInServer s) {
		s.route(PUNCH + "GetReasons", r -> {
			configuration(s, r);
			JSONArray out = new JSONArray();
			for (JSONObject reason : s.each("PunchReasons"))
				if (reason.getString("Company").equalsIgnoreCase(r.employee.getString("Company")))
					out.put(StandInServer.copy(reason));
			return out;
		});
		// The job and location dimensions, from the items of those lists.
		s.route("/TimeManagement.asmx/GetSelfCodingDimensions", r -> {
			configuration(s, r);
			JSONArray out = new JSONArray();
			String[][] kinds = {{"1", "Jobs", "Job"}, {"3", "Locations", "Location"}};
			for (String[] k : kinds) {
				JSONArray items = new JSONArray();
				for (JSONObject i : s.each(k[1]))
					if (i.optInt("EntityType") == 0)
						items.put(new JSONObject().put("ID", i.getString("ID")).put("Name", i.getString("Name")));
				out.put(new JSONObject().put("Type", Integer.parseInt(k[0])).put("DefinitionID", UUID.nameUUIDFromBytes(k[1].getBytes()).toString())
						.put("DefinitionName", k[2]).put("Items", items));
			}
			return out;
		});
		s.route(PUNCH + "GetConfiguration", r -> {
			JSONObject c = StandInServer.copy(configuration(s, r));
			c.remove("Company");
			return c;
		});
		s.route(PUNCH + "DoPunchEmployee", r -> punch(s, r));
		s.route("/TimeManagement.asmx/SaveSpecialPayInput", r -> {
			JSONObject punch = s.find("Punches", "ID", r.body.optString("punchID"));
			if (punch == null || !punch.getString("EmployeeID").equalsIgnoreCase(r.employee.getString("ID")))
				throw new Fail("There is no such punch.");
			JSONArray pays = (JSONArray) r.arg("specialPay");
			for (int i = 0; i < pays.length(); i++) {
				JSONObject pay = pays.getJSONObject(i);
				if (s.find("SpecialPayTypes", "ID", pay.getString("ID")) == null)
					throw new Fail("There is no such special pay.");
				s.list("TimeCardEntries").put(new JSONObject().put("ID", UUID.randomUUID().toString()).put("EmployeeID", r.employee.getString("ID"))
						.put("AnchorDay", StandInServer.iso(TimeApi.dayStart(s, r.employee, StandInServer.instant(pay.getString("At"))).toInstant()))
						.put("SpecialPayTypeID", pay.getString("ID")).put("Quantity", pay.getString("Quantity")).put("PunchID", punch.getString("ID")));
			}
			return null;
		});
	}

	private static JSONObject configuration(StandInServer s, Req r) throws JSONException {
		JSONObject c = s.find("PunchConfigurations", "Company", r.employee.getString("Company"));
		if (c == null)
			throw new Fail("Punching is not set up for your company.");
		return c;
	}

	/** In when the employee has no open entry, Out when one is open; the other way is blocked. */
	private static Object punch(StandInServer s, Req r) throws JSONException {
		JSONObject emp = s.find("Employees", "ID", r.body.optString("employeeID"));
		JSONObject prefs = emp == null ? null : s.data.getJSONObject("Profiles").getJSONObject(emp.getString("Profile")).getJSONObject("EmployeeSSPreferences");
		if (emp == null || !emp.getString("ID").equals(r.employee.getString("ID")) || !prefs.optBoolean("CanPunch"))
			throw new Fail(-4, "You cannot punch with these credentials.");
		if (s.find("Devices", "ID", r.body.optString("sourceID")) == null)
			throw new Fail(-3, "This device is not registered.");
		String reasonID = r.body.optString("reasonID", NIL);
		JSONObject reason = s.find("PunchReasons", "ID", reasonID);
		if (!reasonID.equals(NIL) && reason == null)
			throw new Fail(-2, "The reason no longer exists.");

		JSONObject open = null;
		for (JSONObject e : s.each("TimeCardEntries"))
			if (e.getString("EmployeeID").equals(emp.getString("ID")) && e.has("Start") && !e.has("End"))
				open = e;
		int type = r.body.optInt("attendanceActualType");
		if (type == 0)
			type = open == null ? 1 : 2;
		boolean blocked = (type == 1) == (open != null);
		Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
		String id = UUID.randomUUID().toString();
		s.list("Punches").put(new JSONObject().put("ID", id).put("EmployeeID", emp.getString("ID")).put("Type", type).put("ReasonID", reasonID)
				.put("Time", StandInServer.iso(now)).put("SourceID", r.body.optString("sourceID")).put("ActionType", blocked ? 1 : 0));
		if (!blocked && type == 1)
			s.list("TimeCardEntries").put(new JSONObject().put("ID", UUID.randomUUID().toString()).put("EmployeeID", emp.getString("ID"))
					.put("AnchorDay", StandInServer.iso(TimeApi.dayStart(s, emp, now).toInstant())).put("Start", StandInServer.iso(now))
					.put("Note", reason == null ? "" : reason.getString("Name")));
		else if (!blocked)
			open.put("End", StandInServer.iso(now));

		JSONArray next = new JSONArray(), pays = new JSONArray();
		JSONObject first = null;
		for (JSONObject a : s.each("Assignments"))
			if (a.getString("EmployeeID").equals(emp.getString("ID")) && StandInServer.instant(a.getString("Start")).isAfter(now)
					&& (first == null || a.getString("Start").compareTo(first.getString("Start")) < 0))
				first = a;
		if (first != null)
			next.put(ScheduleApi.assignment(s, first));
		JSONArray payIDs = reason == null ? null : reason.optJSONArray("SpecialPayTypeIDs");
		for (int i = 0; !blocked && payIDs != null && i < payIDs.length(); i++)
			pays.put(StandInServer.copy(s.find("SpecialPayTypes", "ID", payIDs.getString(i))));
		String[] names = emp.getString("Name").split(" ", 2);
		return new JSONObject().put("ID", id).put("EmployeeID", emp.getString("ID")).put("ReasonID", reasonID).put("Type", type)
				.put("Time", StandInServer.iso(now)).put("ActionType", blocked ? 1 : 0).put("EmployeeName", emp.getString("Name"))
				.put("FirstName", names[0]).put("LastName", names.length > 1 ? names[1] : "").put("Statistics", statistics(s, emp))
				.put("NextAssignments", next).put("SpecialPayTypes", pays);
	}

	/** The run of days up to today with a plain punch In, and the employee's rank among the company's (0 = first). */
	private static JSONObject statistics(StandInServer s, JSONObject emp) throws JSONException {
		int days = streak(s, emp), rank = 0, group = 0;
		for (JSONObject other : s.each("Employees"))
			if (other.getString("Company").equals(emp.getString("Company"))) {
				group++;
				if (streak(s, other) > days)
					rank++;
			}
		return new JSONObject().put("ConsequtivePunctualDays", days)
				.put("ConsequtivePunctuaRankInfo", new JSONObject().put("Rank", rank).put("Group", group).put("Percentage", 100.0 * (group - rank) / group));
	}

	private static int streak(StandInServer s, JSONObject emp) throws JSONException {
		Set<LocalDate> days = new HashSet<>();
		for (JSONObject p : s.each("Punches"))
			if (p.getString("EmployeeID").equals(emp.getString("ID")) && p.getInt("Type") == 1 && p.getString("ReasonID").equals(NIL) && p.optInt("ActionType") == 0)
				days.add(TimeApi.dayStart(s, emp, StandInServer.instant(p.getString("Time"))).toLocalDate());
		int n = 0;
		for (LocalDate d = TimeApi.dayStart(s, emp, Instant.now()).toLocalDate(); days.contains(d); d = d.minusDays(1))
			n++;
		return n;
	}
}

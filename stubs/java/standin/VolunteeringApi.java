// Stand-in for the company's server, for tests and local runs: volunteering (overtime). A
// "VolunteeringOpportunities" entry is open to the employees of its unit; a "Volunteerings" entry is
// an employee's volunteering for one of them. The schedule shows an employee the opportunities they
// have not volunteered for (type 5) and their volunteerings (type 6).
package standin;

import standin.StandInServer.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class VolunteeringApi {

	static void register(StandInServer s) {
		s.calendarSources.add((srv, emp, from, to, out) -> {
			for (JSONObject o : opportunities(srv, emp, from, to))
				out.put(ScheduleApi.item(o.getString("ID"), 5, o.getString("Start"), o.getString("End"), opportunity(srv, o)));
			for (JSONObject v : volunteerings(srv, emp, from, to))
				out.put(ScheduleApi.item(v.getString("ID"), 6, v.getString("Start"), v.getString("End"), volunteering(srv, v)));
		});
		s.route("/Mobile/EmployeeSS.asmx/GetVolunteeringsAndVolunteeringsOpportunities", r -> {
			JSONObject emp = LeaveApi.employee(s, r);
			Instant from = StandInServer.instant(r.body.getString("from")), to = StandInServer.instant(r.body.getString("to"));
			JSONArray volunteerings = new JSONArray(), opportunities = new JSONArray();
			for (JSONObject v : volunteerings(s, emp, from, to))
				volunteerings.put(volunteering(s, v));
			for (JSONObject o : opportunities(s, emp, from, to))
				opportunities.put(opportunity(s, o));
			return new JSONObject().put("Volunteerings", volunteerings).put("VolunteeringsOpportunities", opportunities);
		});
		s.route("/Mobile/EmployeeSS.asmx/VolunteerForCompatibleVolunteeringOpportunity", r -> {
			JSONObject emp = LeaveApi.employee(s, r), o = s.find("VolunteeringOpportunities", "ID", r.body.optString("opportunityID"));
			if (o == null || !StandInServer.has(emp.getJSONArray("Units"), o.getString("UnitID")))
				throw new Fail("There is no such volunteering opportunity.");
			if (!StandInServer.instant(o.getString("End")).isAfter(Instant.now()))
				throw new Fail("This volunteering opportunity is over.");
			int order = 1;
			for (JSONObject v : s.each("Volunteerings"))
				if (v.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID"))) {
					if (v.getString("OpportunityID").equalsIgnoreCase(o.getString("ID")))
						throw new Fail("You have already volunteered for this opportunity.");
					order++;
				}
			JSONObject v = new JSONObject().put("ID", UUID.randomUUID().toString()).put("EmployeeID", emp.getString("ID")).put("OpportunityID", o.getString("ID"))
					.put("Start", r.body.getString("from")).put("End", r.body.getString("to")).put("Order", order);
			s.list("Volunteerings").put(v);
			return volunteering(s, v);
		});
		s.route("/Mobile/EmployeeSS.asmx/CancelEmployeeVolunteering", r -> {
			JSONArray all = s.list("Volunteerings");
			for (int i = 0; i < all.length(); i++) {
				JSONObject v = all.getJSONObject(i);
				if (v.getString("ID").equalsIgnoreCase(r.body.optString("volunteeringID")) && v.getString("EmployeeID").equalsIgnoreCase(r.employee.getString("ID"))) {
					if (!StandInServer.instant(v.getString("End")).isAfter(Instant.now()))
						throw new Fail("This volunteering is over.");
					all.remove(i);
					return null;
				}
			}
			throw new Fail("There is no such volunteering.");
		});
		// The volunteerings sent take their orders among themselves in the order sent.
		s.route("/Mobile/EmployeeSS.asmx/StoreOrderVolunteers", r -> {
			JSONObject emp = LeaveApi.employee(s, r);
			JSONArray ids = (JSONArray) r.arg("volunteeringIds");
			List<JSONObject> sent = new ArrayList<>();
			List<Integer> orders = new ArrayList<>();
			for (int i = 0; i < ids.length(); i++) {
				JSONObject v = s.find("Volunteerings", "ID", ids.getString(i));
				if (v == null || !v.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")))
					throw new Fail("There is no such volunteering.");
				sent.add(v);
				orders.add(v.getInt("Order"));
			}
			Collections.sort(orders);
			for (int i = 0; i < sent.size(); i++)
				sent.get(i).put("Order", orders.get(i));
			return null;
		});
	}

	/** The opportunities of the employee's units within [from, to) that the employee has not volunteered for. */
	static List<JSONObject> opportunities(StandInServer s, JSONObject emp, Instant from, Instant to) throws JSONException {
		List<JSONObject> out = s.each("VolunteeringOpportunities");
		out.removeIf(o -> !StandInServer.has(emp.optJSONArray("Units"), o.optString("UnitID")) || !StandInServer.meets(o, "Start", "End", from, to));
		for (JSONObject v : s.each("Volunteerings"))
			if (v.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")))
				out.removeIf(o -> o.optString("ID").equalsIgnoreCase(v.optString("OpportunityID")));
		return out;
	}

	/** The employee's volunteerings within [from, to), by their order. */
	static List<JSONObject> volunteerings(StandInServer s, JSONObject emp, Instant from, Instant to) throws JSONException {
		List<JSONObject> out = s.each("Volunteerings");
		out.removeIf(v -> !v.optString("EmployeeID").equalsIgnoreCase(emp.optString("ID")) || !StandInServer.meets(v, "Start", "End", from, to));
		out.sort(Comparator.comparingInt(v -> v.optInt("Order")));
		return out;
	}

	/** An opportunity as the app reads it. */
	static JSONObject opportunity(StandInServer s, JSONObject o) throws JSONException {
		return new JSONObject().put("ID", o.getString("ID")).put("ValidFrom", o.getString("Start")).put("ValidTo", o.getString("End")).put("CanEdit", true)
				.put("JobName", s.name("Jobs", o.optString("JobID"))).put("LocationName", s.name("Locations", o.optString("LocationID")))
				.put("Description", o.optString("Description")).put("IsEmployment", o.optInt("IsEmployment"));
	}

	/** A volunteering as the app reads it: its times and order with its opportunity's details. */
	static JSONObject volunteering(StandInServer s, JSONObject v) throws JSONException {
		JSONObject o = s.find("VolunteeringOpportunities", "ID", v.getString("OpportunityID"));
		return opportunity(s, o).put("ID", v.getString("ID")).put("ValidFrom", v.getString("Start")).put("ValidTo", v.getString("End")).put("Order", v.getInt("Order"));
	}
}

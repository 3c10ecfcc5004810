// Stand-in for the company's server, for tests and local runs: the leave calendar, leave types by
// dates, changing a leave's type, cancelling leaves and leave quotas. Cancelling a requested leave
// withdraws it (IStatus 4); cancelling an approved one records its CancellationRequestTime. A quota
// of "LeaveQuotas" is filled on a day when the company's requested and approved leaves that day
// reach its Capacity.
package standin;

import standin.StandInServer.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class LeaveCalendarApi {

	static void register(StandInServer s) {
		// With the cut-off rules, leave cannot be asked for days that are over.
		s.route("/LeaveManagement.asmx/GetEmployeeLeaveTypesForEmployeeByDates", r -> {
			JSONArray dates = (JSONArray) r.arg("dates");
			for (int i = 0; i < dates.length() && r.body.optBoolean("applyCutOffRules"); i++)
				if (StandInServer.instant(dates.getString(i)).plusSeconds(86400).isBefore(Instant.now()))
					return new JSONArray();
			return LeaveApi.leaveTypes(s, LeaveApi.employee(s, r), 0);
		});
		// Leaves (but withdrawn ones) and days without a shift (regular days off, type 4); the days whose quota is filled.
		s.route("/Mobile/EmployeeSS.asmx/GetLeaveCalendarData", r -> {
			JSONObject emp = LeaveApi.employee(s, r);
			Instant from = StandInServer.instant(r.body.getString("from")), to = StandInServer.instant(r.body.getString("to"));
			JSONArray items = new JSONArray(), filled = new JSONArray();
			for (JSONObject l : s.each("Leaves"))
				if (l.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && l.getInt("IStatus") != 4 && StandInServer.meets(l, "LeaveStartDate", "LeaveEndDate", from, to))
					items.put(ScheduleApi.item(l.getString("ID"), l.getInt("IStatus") == 0 ? 7 : 2, l.getString("LeaveStartDate"), l.getString("LeaveEndDate"), LeaveApi.leave(s, l)));
			for (LocalDate d = day(from); start(d).isBefore(to); d = d.plusDays(1)) {
				boolean shift = false;
				for (JSONObject a : s.each("Assignments"))
					shift |= a.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && day(StandInServer.instant(a.getString("Start"))).equals(d);
				if (!shift)
					items.put(ScheduleApi.item(UUID.nameUUIDFromBytes((emp.getString("ID") + "/off/" + d).getBytes()).toString(), 4,
							StandInServer.iso(start(d)), StandInServer.iso(start(d.plusDays(1))), new JSONObject()));
				for (JSONObject q : quotas(s, emp, d))
					if (used(s, q, d) >= q.getInt("Capacity")) {
						filled.put(StandInServer.iso(start(d)));
						break;
					}
			}
			return new JSONObject().put("PostedTo", s.find("Companies", "Name", emp.getString("Company")).opt("PostedTo")).put("FilledQuotaDays", filled).put("Data", items);
		});
		s.route("/Mobile/EmployeeSS.asmx/GetLeaveQuotaStatisticsForPeriod", r -> {
			JSONObject emp = LeaveApi.employee(s, r);
			JSONArray out = new JSONArray();
			for (LocalDate d = date(r.body.getString("from")); !d.isAfter(date(r.body.getString("to"))); d = d.plusDays(1)) {
				JSONArray statuses = new JSONArray();
				for (JSONObject q : quotas(s, emp, d))
					statuses.put(new JSONObject().put("QuotaStatus", used(s, q, d) >= q.getInt("Capacity") ? 1 : 0)
							.put("ApplyingLeaveQuota", new JSONObject().put("ID", q.getString("ID")).put("Name", q.getString("Name"))));
				out.put(new JSONObject().put("At", StandInServer.iso(start(d))).put("LeaveQuotas", statuses));
			}
			return out;
		});
		// A requested leave of the signed-in employee takes another type; the leave type rules of LeaveApi apply.
		s.route("/LeaveManagement.asmx/ValidateAndModifyEmployeeLeaveRequestLeaveType", r -> {
			JSONObject l = own(s, r, "leaveRequestID"), type = s.find("LeaveTypes", "ID", r.body.optString("leaveTypeID"));
			if (l.getInt("IStatus") != 0)
				throw new Fail("Only a leave request can take another leave type.");
			if (type == null || !StandInServer.has(type.optJSONArray("DurationTypes"), "0"))
				throw new Fail("This leave type cannot be requested so.");
			// The leave itself is left out of the checks while they run.
			JSONObject invalid;
			try {
				l.put("IStatus", 4);
				invalid = LeaveApi.validate(s, r.employee, type, new Instant[][] {{StandInServer.instant(l.getString("LeaveStartDate")),
						StandInServer.instant(l.getString("LeaveEndDate"))}}, r.body.optBoolean("overrideErrors"));
			} finally {
				l.put("IStatus", 0);
			}
			return invalid != null ? invalid : LeaveApi.leave(s, l.put("LeaveTypeID", type.getString("ID")));
		});
		// cancellationBehaviour: 0 the leave alone, 1 every leave of its group in the same state. Replies with the group's leaves.
		s.route("/Mobile/EmployeeSS.asmx/CancelEmployeeLeaveRequest", r -> {
			JSONObject l = own(s, r, "leaveID");
			int status = l.getInt("IStatus");
			if (status == 3 && !l.isNull("CancellationRequestTime"))
				throw new Fail("The cancellation of this leave is already requested.");
			if (status == 3 && !s.data.getJSONObject("Profiles").getJSONObject(r.employee.getString("Profile")).getJSONObject("LeavePreferences")
					.getBoolean("EnableLeaveCancellationRequest"))
				throw new Fail("Cancellations of approved leaves cannot be requested.");
			if (status != 0 && status != 3)
				throw new Fail("This leave can no longer be cancelled.");
			String now = StandInServer.iso(Instant.now());
			JSONArray out = new JSONArray();
			for (JSONObject o : s.each("Leaves"))
				if (o.optString("LeaveGroupID").equalsIgnoreCase(l.optString("LeaveGroupID"))) {
					if (o == l || r.body.optInt("cancellationBehaviour") == 1 && o.getInt("IStatus") == status && o.isNull("CancellationRequestTime")) {
						if (status == 0)
							o.put("IStatus", 4);
						else
							o.put("CancellationRequestTime", now);
					}
					out.put(LeaveApi.leave(s, o));
				}
			return out;
		});
	}

	/** The leave named by the request's key; it must be the signed-in employee's. */
	private static JSONObject own(StandInServer s, StandInServer.Req r, String key) throws JSONException {
		JSONObject l = s.find("Leaves", "ID", r.body.optString(key));
		if (l == null || !l.getString("EmployeeID").equalsIgnoreCase(r.employee.getString("ID")))
			throw new Fail("There is no such leave.");
		return l;
	}

	/** The quotas of the employee's company that apply on a day. */
	private static List<JSONObject> quotas(StandInServer s, JSONObject emp, LocalDate d) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject q : s.each("LeaveQuotas"))
			if (q.getString("Company").equals(emp.getString("Company")) && StandInServer.meets(q, "Start", "End", start(d), start(d.plusDays(1))))
				out.add(q);
		return out;
	}

	/** How many requested and approved leaves of the quota's company meet the day. */
	private static int used(StandInServer s, JSONObject q, LocalDate d) throws JSONException {
		int n = 0;
		for (JSONObject l : s.each("Leaves")) {
			JSONObject emp = s.find("Employees", "ID", l.getString("EmployeeID"));
			if (emp != null && emp.getString("Company").equals(q.getString("Company")) && (l.getInt("IStatus") == 0 || l.getInt("IStatus") == 3)
					&& StandInServer.meets(l, "LeaveStartDate", "LeaveEndDate", start(d), start(d.plusDays(1))))
				n++;
		}
		return n;
	}

	private static Instant start(LocalDate d) {
		return d.atStartOfDay(ZoneOffset.UTC).toInstant();
	}

	private static LocalDate day(Instant t) {
		return t.atZone(ZoneOffset.UTC).toLocalDate();
	}

	/** The date a date text is written for, whatever its offset (the quota call sends local midnights). */
	private static LocalDate date(String text) {
		return LocalDate.parse(text.substring(0, 10));
	}
}

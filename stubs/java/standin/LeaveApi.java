// Stand-in for the company's server, for tests and local runs: leaves. "Leaves" holds one record per
// requested day or part of a day (IStatus 0 requested, 1 rejected, 3 approved, 4 withdrawn; a request
// of several days shares a LeaveGroupID); requested and approved ones show on the schedule. A leave
// type may allow only some duration types ("DurationTypes") and have a yearly balance in days
// ("Days"); no leave may be taken on "LeaveBlackoutDays". Call-offs are leaves of their excuse's type.
package standin;

import standin.StandInServer.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.UUID;

final class LeaveApi {
	private static final long DAY = 86400;

	static void register(StandInServer s) {
		// Requested (IStatus 0) and approved (3) leaves.
		s.calendarSources.add((srv, emp, from, to, out) -> {
			for (JSONObject l : srv.each("Leaves"))
				if (l.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && (l.getInt("IStatus") == 0 || l.getInt("IStatus") == 3)
						&& StandInServer.meets(l, "LeaveStartDate", "LeaveEndDate", from, to))
					out.put(ScheduleApi.item(l.getString("ID"), l.getInt("IStatus") == 3 ? 2 : 7, l.getString("LeaveStartDate"), l.getString("LeaveEndDate"), leave(srv, l)));
		});
		// The app sends leave group IDs (from messages) under this key; leave IDs match too.
		s.route("/LeaveManagement.asmx/GetEmployeeLeaveRequests", r -> {
			JSONArray ids = (JSONArray) r.arg("employeeLeaveRequestIDs"), out = new JSONArray();
			for (JSONObject l : s.each("Leaves"))
				if (StandInServer.has(ids, l.getString("ID")) || StandInServer.has(ids, l.optString("LeaveGroupID")))
					out.put(leave(s, l));
			return out;
		});
		// Every leave of the employee within [start, end), whatever its status, as history entries of Type 1.
		s.route("/Mobile/EmployeeSS.asmx/GetEmployeeEventHistory", r -> {
			Instant from = StandInServer.instant(r.body.getString("start")), to = StandInServer.instant(r.body.getString("end"));
			JSONArray out = new JSONArray();
			for (JSONObject l : s.each("Leaves"))
				if (l.getString("EmployeeID").equalsIgnoreCase(r.body.getString("employeeID")) && StandInServer.meets(l, "LeaveStartDate", "LeaveEndDate", from, to))
					out.put(new JSONObject().put("Type", 1).put("Data", leave(s, l)));
			return new JSONObject().put("Data", out);
		});
		s.route("/LeaveManagement.asmx/GetEmployeeLeaveTypesForEmployee", r -> leaveTypes(s, employee(s, r), r.body.optInt("durationType")));
		s.route("/Mobile/EmployeeSS.asmx/StoreGroupedEmployeeLeaveRequests", r -> storeGrouped(s, r));
		s.route("/Mobile/EmployeeSS.asmx/StoreGroupedEmployeeLeaveRequestsWithNotes", r -> storeGrouped(s, r));
		s.route("/LeaveManagement.asmx/StoreEmployeeLeaveRequest", r -> storeOne(s, r));
		s.route("/LeaveManagement.asmx/StoreEmployeeLeaveRequestWithNotes", r -> storeOne(s, r));
		s.route("/LeaveManagement.asmx/GetCallOffLeaveTypeExcuses", r -> s.list("CallOffExcuses"));
		// Calls off an own future assignment: an approved leave of the excuse's type over the shift.
		s.route("/LeaveManagement.asmx/CallOffEmployee", r -> {
			JSONObject emp = employee(s, r), excuse = (JSONObject) r.arg("excuse");
			JSONObject a = s.find("Assignments", "ID", ((JSONArray) r.arg("taskIDs")).optString(0));
			excuse = excuse == null ? null : s.find("CallOffExcuses", "ID", excuse.optString("ID"));
			if (a == null || !a.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) || !StandInServer.instant(a.getString("Start")).isAfter(Instant.now()))
				throw new Fail("Only your future shifts can be called off.");
			if (excuse == null)
				throw new Fail("There is no such excuse.");
			for (JSONObject l : s.each("Leaves"))
				if (a.getString("ID").equalsIgnoreCase(l.optString("CallOffAssignmentID")))
					throw new Fail("This shift is already called off.");
			JSONObject l = add(s, emp, excuse.getString("LeaveTypeID"), StandInServer.instant(a.getString("Start")), StandInServer.instant(a.getString("End")),
					UUID.randomUUID().toString(), ((JSONObject) r.arg("excuse")).optString("CustomText"), 3);
			return leave(s, l.put("CallOffAssignmentID", a.getString("ID")).put("CallOffExcuse", excuse.getString("Title")));
		});
	}

	/** A leave as the app reads it: the stored one with its leave type name and the group's approved count. */
	public static JSONObject leave(StandInServer s, JSONObject l) throws JSONException {
		int approved = 0;
		for (JSONObject o : s.each("Leaves"))
			if (o.optString("LeaveGroupID").equalsIgnoreCase(l.optString("LeaveGroupID")) && o.getInt("IStatus") == 3)
				approved++;
		return StandInServer.copy(l).put("LeaveTypeName", s.name("LeaveTypes", l.getString("LeaveTypeID"))).put("ApprovedLeavesCount", approved);
	}

	/** The leave types open to the employee for a duration type, with what is left of their balance (EmployeeLeaveType shape). */
	public static JSONArray leaveTypes(StandInServer s, JSONObject emp, int durationType) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject t : s.each("LeaveTypes")) {
			if (!StandInServer.has(t.optJSONArray("DurationTypes"), String.valueOf(durationType)))
				continue;
			JSONObject o = new JSONObject().put("LeaveTypeID", t.getString("ID")).put("LeaveTypeName", t.getString("Name"));
			if (t.has("Days"))
				o.put("Total", balance(s, emp, t)).put("TotalAmountType", 2);
			out.put(o);
		}
		return out;
	}

	/** Days left of a leave type's yearly balance: its Days less the days of the employee's requested and approved leaves of it. */
	public static long balance(StandInServer s, JSONObject emp, JSONObject type) throws JSONException {
		long left = type.getLong("Days");
		for (JSONObject l : s.each("Leaves"))
			if (l.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && l.getString("LeaveTypeID").equalsIgnoreCase(type.getString("ID"))
					&& (l.getInt("IStatus") == 0 || l.getInt("IStatus") == 3))
				left -= days(StandInServer.instant(l.getString("LeaveStartDate")), StandInServer.instant(l.getString("LeaveEndDate")));
		return left;
	}

	/**
	 * The validation result ({ErrorLevel, Data: [validation methods]}) of leaves of a type over spans [start, end), or
	 * null when they may be stored: a blackout day or an overlap with another leave blocks (level 3), a balance too
	 * small warns (level 2) unless overridden.
	 */
	public static JSONObject validate(StandInServer s, JSONObject emp, JSONObject type, Instant[][] spans, boolean override) throws JSONException {
		JSONArray data = new JSONArray();
		int level = 0;
		long asked = 0;
		for (Instant[] span : spans) {
			asked += days(span[0], span[1]);
			for (JSONObject b : s.each("LeaveBlackoutDays"))
				if (StandInServer.meets(b, "Start", "End", span[0], span[1]))
					data.put(rule("b1000000-0000-4000-8000-000000000001", "Blackout days", 3, "No leave can be taken on " + date(span[0]) + "."));
			for (JSONObject l : s.each("Leaves"))
				if (l.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && (l.getInt("IStatus") == 0 || l.getInt("IStatus") == 3)
						&& StandInServer.meets(l, "LeaveStartDate", "LeaveEndDate", span[0], span[1]))
					data.put(rule("b1000000-0000-4000-8000-000000000002", "Overlapping leaves", 3, "There is already a leave on " + date(span[0]) + "."));
		}
		if (type.has("Days") && asked > balance(s, emp, type))
			data.put(rule("b1000000-0000-4000-8000-000000000003", "Leave balance", 2,
					"This request takes " + asked + " days of " + type.getString("Name") + "; " + balance(s, emp, type) + " days are left."));
		for (int i = 0; i < data.length(); i++)
			level = Math.max(level, data.getJSONObject(i).getInt("ErrorLevel"));
		return level == 0 || (level == 2 && override) ? null : new JSONObject().put("ErrorLevel", level).put("Data", data);
	}

	/** Stores a leave record of the employee and returns it. */
	public static JSONObject add(StandInServer s, JSONObject emp, String typeID, Instant start, Instant end, String groupID, String note, int status) throws JSONException {
		JSONObject l = new JSONObject().put("ID", UUID.randomUUID().toString()).put("LeaveGroupID", groupID).put("EmployeeID", emp.getString("ID"))
				.put("LeaveTypeID", typeID).put("LeaveStartDate", StandInServer.iso(start)).put("LeaveEndDate", StandInServer.iso(end)).put("IStatus", status);
		if (note != null && !note.isEmpty())
			l.put("Annotations", new JSONArray().put(note));
		s.list("Leaves").put(l);
		return l;
	}

	/** StoreGroupedEmployeeLeaveRequests[WithNotes]: one full-day leave per date, or the validation result. */
	private static Object storeGrouped(StandInServer s, StandInServer.Req r) throws JSONException {
		JSONObject emp = employee(s, r), type = type(s, r, 0);
		JSONArray dates = (JSONArray) r.arg("dates"), out = new JSONArray();
		Instant[][] spans = new Instant[dates.length()][];
		for (int i = 0; i < spans.length; i++)
			spans[i] = new Instant[] {StandInServer.instant(dates.getString(i)), StandInServer.instant(dates.getString(i)).plusSeconds(DAY)};
		JSONObject invalid = validate(s, emp, type, spans, r.body.optBoolean("overrideErrors"));
		if (invalid != null)
			return invalid;
		String group = UUID.randomUUID().toString();
		for (Instant[] span : spans)
			out.put(leave(s, add(s, emp, type.getString("ID"), span[0], span[1], group, note(r), 0)));
		return out;
	}

	/** StoreEmployeeLeaveRequest[WithNotes]: one leave over hours, the employee's shift of that day or a chosen shift. */
	private static Object storeOne(StandInServer s, StandInServer.Req r) throws JSONException {
		int duration = r.body.getInt("durationType");
		JSONObject emp = employee(s, r), type = type(s, r, duration);
		Instant from = StandInServer.instant(r.body.getString("from")), to = StandInServer.instant(r.body.getString("to"));
		if (duration == 2) {
			JSONObject a = null;
			for (JSONObject o : s.each("Assignments"))
				if (a == null && o.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && !StandInServer.instant(o.getString("Start")).isBefore(from)
						&& StandInServer.instant(o.getString("Start")).isBefore(to))
					a = o;
			if (a == null)
				throw new Fail("You have no shift on this day.");
			from = StandInServer.instant(a.getString("Start"));
			to = StandInServer.instant(a.getString("End"));
		} else if (duration == 3) {
			JSONObject shift = s.find("Shifts", "ID", r.body.optString("shiftID"));
			if (shift == null)
				throw new Fail("There is no such shift.");
			Instant start = date(from).atTime(LocalTime.parse(shift.getString("Start"))).toInstant(ZoneOffset.UTC);
			Instant end = date(from).atTime(LocalTime.parse(shift.getString("End"))).toInstant(ZoneOffset.UTC);
			from = start;
			to = end.isAfter(start) ? end : end.plusSeconds(DAY);
		}
		if (!to.isAfter(from))
			throw new Fail("The leave must end after it starts.");
		JSONObject invalid = validate(s, emp, type, new Instant[][] {{from, to}}, r.body.optBoolean("overrideErrors"));
		if (invalid != null)
			return invalid;
		return new JSONArray().put(leave(s, add(s, emp, type.getString("ID"), from, to, UUID.randomUUID().toString(), note(r), 0)));
	}

	/** The request's employee. */
	static JSONObject employee(StandInServer s, StandInServer.Req r) throws JSONException {
		JSONObject emp = s.find("Employees", "ID", r.body.optString("employeeID"));
		if (emp == null)
			throw new Fail("There is no such employee.");
		return emp;
	}

	/** The request's leave type, which must allow the duration type. */
	private static JSONObject type(StandInServer s, StandInServer.Req r, int durationType) throws JSONException {
		JSONObject type = s.find("LeaveTypes", "ID", r.body.optString("leaveTypeID"));
		if (type == null || !StandInServer.has(type.optJSONArray("DurationTypes"), String.valueOf(durationType)))
			throw new Fail("This leave type cannot be requested so.");
		return type;
	}

	private static String note(StandInServer.Req r) {
		JSONArray notes = r.body.optJSONArray("annotations");
		return notes == null ? null : notes.optString(0);
	}

	private static JSONObject rule(String id, String name, int level, String message) throws JSONException {
		return new JSONObject().put("ValidationMethodID", id).put("ValidationMethodName", name).put("ErrorLevel", level).put("Message", new JSONArray().put(message));
	}

	/** Whole days a leave takes: a part of a day counts as one. */
	private static long days(Instant start, Instant end) {
		long seconds = Duration.between(start, end).getSeconds();
		return Math.max(1, (seconds + DAY - 1) / DAY);
	}

	private static LocalDate date(Instant t) {
		return t.atZone(ZoneOffset.UTC).toLocalDate();
	}
}

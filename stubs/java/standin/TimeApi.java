// Stand-in for the company's server, for tests and local runs: pay periods, their attestation and
// the time cards (time-card entries, which punches and special pay write as well).
package standin;

import standin.StandInServer.Fail;
import standin.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class TimeApi {
	private static final String TM = "/TimeManagement.asmx/", ESS = "/Mobile/EmployeeSS.asmx/";

	static void register(StandInServer s) {
		s.route(TM + "GetEmployeePayPeriodAttestationFrames", r -> {
			JSONObject emp = employee(s, r);
			JSONArray out = new JSONArray();
			for (JSONObject p : periods(s, emp)) {
				List<JSONObject> entries = entries(s, emp, instant(p, "Start"), instant(p, "End"));
				double hours = workMinutes(entries) / 60.0;
				JSONObject f = new JSONObject().put("Start", p.getString("Start")).put("End", p.getString("End"))
						.put("TotalTime", String.valueOf(hours)).put("TotalWage", money(s, emp, hours));
				// Only ended periods are to be attested.
				if (!instant(p, "End").isAfter(Instant.now()))
					f.put("IsAttested", attestation(s, emp, p.getString("Start")) != null);
				out.put(f);
			}
			return out;
		});
		s.route(TM + "GetEmployeeAttestationData", r -> {
			JSONObject emp = employee(s, r);
			JSONArray out = new JSONArray();
			for (ZonedDateTime d = dayStart(s, emp, instant(r.body, "start")); d.toInstant().isBefore(instant(r.body, "end")); d = d.plusDays(1)) {
				JSONArray entries = new JSONArray();
				for (JSONObject e : entries(s, emp, d.toInstant(), d.plusDays(1).toInstant())) {
					JSONArray labor = new JSONArray();
					for (JSONObject c : laborCodes(s, e))
						labor.put(c.getString("Name"));
					JSONObject pay = special(s, e);
					entries.put(new JSONObject().put("ID", e.getString("ID")).put("Start", e.opt("Start")).put("End", e.opt("End"))
							.put("IType", e.optBoolean("IsBreak") ? 1 : 0).put("ApprovalDate", e.opt("ApprovalDate"))
							.put("SpecialPayTypeID", e.opt("SpecialPayTypeID")).put("SpecialPayType", pay == null ? null : pay.getString("ShortName"))
							.put("Quantity", e.opt("Quantity")).put("Cost", pay == null ? money(s, emp, minutes(e) / 60.0) : "")
							.put("PayCodes", new JSONArray().put(pay != null ? pay.getString("Name") : e.optBoolean("IsBreak") ? "Break" : "Regular"))
							.put("LaborCodes", labor));
				}
				out.put(new JSONObject().put("At", StandInServer.iso(d.toInstant())).put("TimeEntries", entries));
			}
			return out;
		});
		s.route(TM + "AttestTimecard", r -> {
			JSONObject emp = employee(s, r), p = period(s, emp, instant(r.body, "from"));
			if (p == null || !instant(p, "Start").equals(instant(r.body, "from")))
				throw new Fail("There is no such pay period.");
			if (instant(p, "End").isAfter(Instant.now()))
				throw new Fail("This pay period has not ended yet.");
			if (attestation(s, emp, p.getString("Start")) == null)
				s.list("Attestations").put(new JSONObject().put("EmployeeID", emp.getString("ID")).put("Start", p.getString("Start"))
						.put("End", p.getString("End")).put("At", StandInServer.iso(Instant.now())));
			return null;
		});
		s.route(TM + "CancelTimecardAttestation", r -> {
			JSONObject emp = employee(s, r), p = period(s, emp, instant(r.body, "from"));
			JSONObject a = p == null ? null : attestation(s, emp, p.getString("Start"));
			if (a == null)
				throw new Fail("This pay period is not attested.");
			remove(s, "Attestations", a);
			return null;
		});
		s.route(ESS + "GetTimeCardPeriod", r -> {
			JSONObject emp = employee(s, r);
			JSONArray out = new JSONArray();
			for (JSONObject p : periods(s, emp))
				out.put(new JSONObject().put("Start", p.getString("Start")).put("End", p.getString("End"))
						.put("Approved", attestation(s, emp, p.getString("Start")) != null)
						.put("Worktime", workMinutes(entries(s, emp, instant(p, "Start"), instant(p, "End")))));
			return out;
		});
		s.route(ESS + "GetTimeCardDataForPeriod", r -> {
			JSONObject emp = employee(s, r);
			JSONArray out = new JSONArray();
			for (ZonedDateTime d = dayStart(s, emp, instant(r.body, "from")); d.toInstant().isBefore(instant(r.body, "to")); d = d.plusDays(1)) {
				JSONArray entries = new JSONArray();
				for (JSONObject e : entries(s, emp, d.toInstant(), d.plusDays(1).toInstant()))
					entries.put(timeCardEntry(s, emp, e));
				out.put(new JSONObject().put("AnchorDay", StandInServer.iso(d.toInstant())).put("Entries", entries));
			}
			return out;
		});
		s.route(ESS + "CollectLaborCodesForTimeCardEntry", r -> new JSONArray(s.list("LaborCodes").toString()));
		s.route(ESS + "CreateUpdateTimeCardEntry", r -> {
			JSONObject in = (JSONObject) r.arg("timeCardEntry");
			JSONObject e = r.body.isNull("timeCardEntryID") ? null : ownEntry(s, r, r.body.getString("timeCardEntryID"));
			Instant start = instant(in, "Start"), end = instant(in, "End");
			if (start == null)
				throw new Fail("Enter the start time.");
			if (end != null && !end.isAfter(start))
				throw new Fail("The end must be after the start.");
			unlocked(s, r.employee, instant(in, "AnchorDay"));
			// An entry stays a break or a work entry: the app sends IsBreak only for new ones.
			if (e == null) {
				e = new JSONObject().put("ID", UUID.randomUUID().toString()).put("EmployeeID", r.employee.getString("ID"))
						.put("IsBreak", in.optBoolean("IsBreak"));
				s.list("TimeCardEntries").put(e);
			}
			e.put("AnchorDay", StandInServer.iso(instant(in, "AnchorDay"))).put("Start", StandInServer.iso(start))
					.put("End", end == null ? null : StandInServer.iso(end))
					.put("Note", in.optString("Note")).put("LaborCodeIDs", in.optJSONArray("LaborCodes"));
			return null;
		});
		s.route(ESS + "DeleteTimeCardEntry", r -> {
			JSONObject e = ownEntry(s, r, r.body.optString("timeCardEntryID"));
			unlocked(s, r.employee, instant(e, "AnchorDay"));
			remove(s, "TimeCardEntries", e);
			return null;
		});
	}

	/** The start of the employee's schedule day that holds t: midnight plus the day offset in the selected unit's time zone. */
	static ZonedDateTime dayStart(StandInServer s, JSONObject emp, Instant t) throws JSONException {
		JSONObject u = s.find("Units", "ID", emp.getJSONArray("SelectedUnits").getString(0));
		ZoneId zone = ZoneId.of(u.getString("TimeZoneTZDB"));
		int offset = u.getInt("DayOffset");
		return t.minusSeconds(offset * 60L).atZone(zone).toLocalDate().atStartOfDay(zone).plusMinutes(offset);
	}

	/** The employee's time-card entries anchored within [from, to), in start order. */
	static List<JSONObject> entries(StandInServer s, JSONObject emp, Instant from, Instant to) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject e : s.each("TimeCardEntries")) {
			Instant day = instant(e, "AnchorDay");
			if (e.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && !day.isBefore(from) && day.isBefore(to))
				out.add(e);
		}
		out.sort((a, b) -> a.optString("Start").compareTo(b.optString("Start")));
		return out;
	}

	static Instant instant(JSONObject o, String key) {
		return o.isNull(key) ? null : StandInServer.instant(o.optString(key));
	}

	static void remove(StandInServer s, String section, JSONObject o) throws JSONException {
		JSONArray a = s.list(section);
		for (int i = a.length() - 1; i >= 0; i--)
			if (a.get(i) == o)
				a.remove(i);
	}

	private static JSONObject employee(StandInServer s, Req r) throws JSONException {
		JSONObject emp = s.find("Employees", "ID", r.body.optString("employeeID"));
		if (emp == null)
			throw new Fail("There is no such employee.");
		return emp;
	}

	private static List<JSONObject> periods(StandInServer s, JSONObject emp) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : s.each("PayPeriods"))
			if (p.getString("Company").equalsIgnoreCase(emp.getString("Company")))
				out.add(p);
		return out;
	}

	/** The pay period that holds t, or null. */
	private static JSONObject period(StandInServer s, JSONObject emp, Instant t) throws JSONException {
		for (JSONObject p : periods(s, emp))
			if (!t.isBefore(instant(p, "Start")) && t.isBefore(instant(p, "End")))
				return p;
		return null;
	}

	private static JSONObject attestation(StandInServer s, JSONObject emp, String start) throws JSONException {
		for (JSONObject a : s.each("Attestations"))
			if (a.getString("EmployeeID").equalsIgnoreCase(emp.getString("ID")) && StandInServer.instant(a.getString("Start")).equals(StandInServer.instant(start)))
				return a;
		return null;
	}

	/** Attested periods are closed to changes. */
	private static void unlocked(StandInServer s, JSONObject emp, Instant day) throws JSONException {
		JSONObject p = day == null ? null : period(s, emp, day);
		if (p != null && attestation(s, emp, p.getString("Start")) != null)
			throw new Fail("This time card is attested and can no longer be changed.");
	}

	private static JSONObject ownEntry(StandInServer s, Req r, String id) throws JSONException {
		JSONObject e = s.find("TimeCardEntries", "ID", id);
		if (e == null || !e.getString("EmployeeID").equalsIgnoreCase(r.employee.getString("ID")))
			throw new Fail("The time card entry no longer exists.");
		return e;
	}

	private static long minutes(JSONObject e) {
		Instant start = instant(e, "Start"), end = instant(e, "End");
		return start == null || end == null ? 0 : (end.getEpochSecond() - start.getEpochSecond()) / 60;
	}

	/** Worked minutes: entries less breaks. */
	private static long workMinutes(List<JSONObject> entries) {
		long total = 0;
		for (JSONObject e : entries)
			total += e.optBoolean("IsBreak") ? -minutes(e) : minutes(e);
		return total;
	}

	private static String money(StandInServer s, JSONObject emp, double hours) throws JSONException {
		JSONObject rate = s.find("PayRates", "EmployeeID", emp.getString("ID"));
		return String.format(Locale.US, "%.2f", rate == null ? 0 : hours * rate.getDouble("Hourly"));
	}

	private static JSONObject special(StandInServer s, JSONObject e) throws JSONException {
		return e.isNull("SpecialPayTypeID") ? null : s.find("SpecialPayTypes", "ID", e.getString("SpecialPayTypeID"));
	}

	private static List<JSONObject> laborCodes(StandInServer s, JSONObject e) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray ids = e.optJSONArray("LaborCodeIDs");
		for (JSONObject c : s.each("LaborCodes"))
			if (StandInServer.has(ids, c.getString("ID")))
				out.add(c);
		return out;
	}

	/** A time-card entry as the app reads it. */
	private static JSONObject timeCardEntry(StandInServer s, JSONObject emp, JSONObject e) throws JSONException {
		JSONObject p = period(s, emp, instant(e, "AnchorDay")), pay = special(s, e);
		return new JSONObject().put("ID", e.getString("ID")).put("Employee", emp.getString("ID"))
				.put("TimeCard", UUID.nameUUIDFromBytes((emp.getString("ID") + (p == null ? "" : p.getString("Start"))).getBytes()).toString())
				.put("AnchorDay", e.getString("AnchorDay")).put("TotalTime", minutes(e)).put("Start", e.opt("Start")).put("End", e.opt("End"))
				.put("ApprovalDate", e.opt("ApprovalDate")).put("Note", e.opt("Note")).put("LaborCodes", new JSONArray(laborCodes(s, e)))
				.put("SpecialPayTypeID", e.opt("SpecialPayTypeID")).put("SpecialPayType", pay == null ? null : pay.getString("ShortName"))
				.put("Quantity", e.opt("Quantity"));
	}
}

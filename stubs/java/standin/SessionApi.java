// Stand-in for the company's server, for tests and local runs: company discovery, versions.xml,
// sign-in, sessions, registration, warnings, devices, organizational units and messages.
package standin;

import standin.StandInServer.Fail;
import standin.StandInServer.Raw;
import standin.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class SessionApi {
	private static final String SESSION = "/Session/SessionHandlerWS.asmx/";

	static void register(StandInServer s) {
		s.open(SESSION + "GetDomainLocation", r -> domainLocation(s, r));
		s.open("/versions.xml", r -> {
			JSONObject c = s.find("Companies", "Name", r.company);
			return new Raw(200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ess><android identifier=\""
					+ (c == null ? "0" : c.getString("MinVersion")) + "\" version=\"" + (c == null ? "0" : c.getString("Version")) + "\"/></ess>");
		});
		s.open(SESSION + "GetDomainStatus", r -> {
			JSONObject c = s.find("Companies", "Name", r.body.optString("domainName").trim());
			JSONObject p = new JSONObject().put("Exists", c != null);
			if (c != null) {
				boolean saml = c.getString("Login").equals("saml");
				p.put("UserRegistrationEnabled", c.optBoolean("UserRegistrationEnabled")).put("SamlSSOEnabled", saml);
				if (saml)
					p.put("SamlSSOUrl", domainUrl(s, c.getString("Name")) + "/samlsso/SignIn");
			}
			return p;
		});
		s.open(SESSION + "Login", r -> login(s, r));
		s.open(SESSION + "TokenLogin", r -> {
			JSONObject t = s.token(r.body.optString("autoLoginToken"), "login");
			if (t == null)
				throw new Fail("Your sign-in has expired. Please sign in again.");
			JSONObject emp = s.find("Employees", "ID", t.getString("EmployeeID"));
			s.newSession(r, emp);
			return loginPayload(s, emp);
		});
		s.open(SESSION + "GetLoginInfo", r -> {
			if (r.employee == null)
				throw new Fail("You are not signed in.");
			return loginPayload(s, r.employee);
		});
		s.route(SESSION + "Logout", r -> {
			s.tokens.remove(r.session);
			return null;
		});
		s.open(SESSION + "PasswordReset", r -> {
			JSONObject emp = employee(s, r.body.optString("username"));
			if (emp == null)
				throw new Fail("There is no such user.");
			s.list("PasswordResets").put(new JSONObject().put("EmployeeID", emp.getString("ID")).put("At", StandInServer.iso(Instant.now())));
			return null;
		});
		s.open(SESSION + "GetDomainRegistrationData", r -> registeringCompany(s, r).getJSONArray("RegistrationFields"));
		s.open(SESSION + "StoreUserAccessRequest", r -> {
			JSONObject c = registeringCompany(s, r);
			s.list("AccessRequests").put(new JSONObject().put("Company", c.getString("Name")).put("UserName", r.body.optString("userName"))
					.put("Password", r.body.optString("userPassword")).put("Data", r.arg("additionalDataRequest")));
			return null;
		});
		s.route(SESSION + "DoPingForWarnings", r -> {
			JSONArray set = new JSONArray();
			for (int i = 0; i < r.employee.getJSONArray("SelectedUnits").length(); i++) {
				JSONObject u = s.find("Units", "ID", r.employee.getJSONArray("SelectedUnits").getString(i));
				set.put(new JSONObject().put("TimeZoneTZDB", u.getString("TimeZoneTZDB")).put("DOMin", u.getInt("DayOffset")));
			}
			return new JSONObject().put("ScheduleDaySet", set);
		});
		s.route(SESSION + "GetAvailableOrganizationalUnits", r -> {
			JSONArray out = new JSONArray();
			for (int i = 0; i < r.employee.getJSONArray("Units").length(); i++) {
				String id = r.employee.getJSONArray("Units").getString(i);
				out.put(new JSONObject().put("ID", id).put("Name", s.name("Units", id)));
			}
			return out;
		});
		s.route(SESSION + "ChangeSelectedOrganizationalUnits", r -> {
			JSONArray ids = (JSONArray) r.arg("organizationalUnitIDs");
			for (int i = 0; i < ids.length(); i++)
				if (!StandInServer.has(r.employee.getJSONArray("Units"), ids.getString(i)))
					throw new Fail("You cannot select that organizational unit.");
			if (ids.length() == 0)
				throw new Fail("Select at least one organizational unit.");
			r.employee.put("SelectedUnits", ids);
			return null;
		});
		s.route("/Mobile/Punch.asmx/RegisterDevice", r -> {
			for (JSONObject d : s.each("Devices"))
				if (d.getString("Hardware").equals(r.body.optString("deviceID")) && d.getString("EmployeeID").equals(r.employee.getString("ID")))
					return d.getString("ID");
			String id = UUID.randomUUID().toString();
			s.list("Devices").put(new JSONObject().put("ID", id).put("EmployeeID", r.employee.getString("ID")).put("Hardware", r.body.optString("deviceID"))
					.put("Description", r.body.optString("description")).put("Type", r.body.optInt("type")));
			return id;
		});
		s.route("/Mobile/Punch.asmx/PingDevice", r -> {
			JSONObject ping = (JSONObject) r.arg("data");
			JSONObject device = s.find("Devices", "ID", ping.optString("DeviceID"));
			String now = StandInServer.iso(Instant.now());
			if (device != null)
				device.put("LastPing", now);
			return new JSONObject().put("FingerprintsHasUpdates", false).put("ReasonHasUpdates", ping.isNull("ReasonLastUpdateTime"))
					.put("SCDHasUpdates", ping.isNull("SCDLastUpdateTime")).put("DeviceNeedRegistration", device == null)
					.put("LastUpdateTime", now).put("ApplicationCompatibleVersions", new JSONArray());
		});
		s.route("/Mobile/EmployeeSS.asmx/RegisterDevice", r -> {
			removeNotificationToken(s, r.body.optString("value"));
			s.list("NotificationTokens").put(new JSONObject().put("EmployeeID", r.employee.getString("ID")).put("Value", r.body.optString("value"))
					.put("Type", r.body.optString("type")).put("Subtype", r.body.optString("subtype")));
			return null;
		});
		// Open: the app sends it after it has signed out, and the token itself names what to drop.
		s.open("/Mobile/EmployeeSS.asmx/UnRegisterDevice", r -> {
			removeNotificationToken(s, r.body.optString("value"));
			return null;
		});
		s.route("/Mobile/Messaging.asmx/RetrieveMessages", r -> {
			List<JSONObject> mine = new ArrayList<>();
			int unread = 0;
			for (JSONObject m : s.each("Messages"))
				if (m.getString("RecipientID").equalsIgnoreCase(r.employee.getString("SecurityIdentityID"))) {
					mine.add(m);
					if (m.isNull("AccessTime") && m.isNull("WithdrawalTime"))
						unread++;
				}
			mine.sort(Comparator.comparing((JSONObject m) -> StandInServer.instant(m.optString("SubmissionTime"))).reversed());
			int offset = r.body.optInt("resultOffset"), end = Math.min(mine.size(), offset + r.body.optInt("resultSize", mine.size()));
			JSONArray page = new JSONArray();
			for (int i = offset; i < end; i++)
				page.put(message(s, mine.get(i)));
			return new JSONObject().put("Data", page).put("OverallSize", mine.size()).put("UnreadSize", unread)
					.put("ResultSize", page.length()).put("Offset", offset);
		});
		s.route("/Mobile/Messaging.asmx/GetMessage", r -> {
			JSONObject m = s.find("Messages", "ID", r.body.optString("messageID"));
			if (m == null)
				throw new Fail("The message no longer exists.");
			return message(s, m);
		});
	}

	/** The DomainUrl of a company; its versions.xml, service calls and SAML pages live under it. */
	static String domainUrl(StandInServer s, String company) {
		return s.url() + "/c/" + company;
	}

	/** The employee named "user@company" whose password matches, or null. */
	static JSONObject signIn(StandInServer s, String userAtCompany, String password) throws JSONException {
		JSONObject emp = employee(s, userAtCompany);
		return emp != null && emp.getString("Password").equals(password) ? emp : null;
	}

	/** The employee named "user@company", or null. */
	static JSONObject employee(StandInServer s, String userAtCompany) throws JSONException {
		int at = userAtCompany.lastIndexOf('@');
		for (JSONObject e : s.each("Employees"))
			if (at > 0 && e.getString("UserName").equalsIgnoreCase(userAtCompany.substring(0, at))
					&& e.getString("Company").equalsIgnoreCase(userAtCompany.substring(at + 1)))
				return e;
		return null;
	}

	/** The reply of Login, TokenLogin and GetLoginInfo: the employee, a new AutoLoginToken and the employee's profile. */
	static JSONObject loginPayload(StandInServer s, JSONObject emp) throws JSONException {
		JSONObject profile = s.data.getJSONObject("Profiles").getJSONObject(emp.getString("Profile"));
		JSONArray selected = emp.getJSONArray("SelectedUnits");
		JSONObject unit = s.find("Units", "ID", (selected.length() > 0 ? selected : emp.getJSONArray("Units")).getString(0));
		JSONObject p = new JSONObject().put("UserName", emp.getString("Name")).put("EmployeeID", emp.getString("ID"))
				.put("SecurityIdentityID", emp.getString("SecurityIdentityID")).put("AutoLoginToken", s.newToken("login", emp))
				.put("_AOU", emp.getJSONArray("Units")).put("_SOU", selected)
				.put("TimeZoneTZDB", unit.getString("TimeZoneTZDB")).put("DayOffset", unit.getInt("DayOffset"));
		for (String k : new String[] {"AssignmentDispalyPreferences", "VolunteeringDispalyPreferences", "AdHocVolunteeringDispalyPreferences"})
			p.put(k, profile.getJSONObject("DisplayPreferences"));
		return p.put("LeavePreferences", profile.getJSONObject("LeavePreferences")).put("EmployeeSSPreferences", profile.getJSONObject("EmployeeSSPreferences"));
	}

	/** A message as the app reads it: the stored one with the sender's and recipient's names. */
	static JSONObject message(StandInServer s, JSONObject m) throws JSONException {
		JSONObject out = StandInServer.copy(m).put("SenderName", person(s, m.getString("SenderID"))).put("RecipientName", person(s, m.getString("RecipientID")));
		if (!out.has("LastUpdateTime"))
			out.put("LastUpdateTime", m.getString("SubmissionTime"));
		return out;
	}

	/** The name of the employee with that security identity. */
	static String person(StandInServer s, String securityIdentityID) throws JSONException {
		JSONObject e = s.find("Employees", "SecurityIdentityID", securityIdentityID);
		return e == null ? "" : e.getString("Name");
	}

	private static Object domainLocation(StandInServer s, Req r) throws JSONException {
		// A stale session whose employee holds no live auto-login token: the app asks for the password again.
		JSONObject stale = r.employee == null ? s.token(r.session, "expired:session") : null;
		if (stale != null) {
			boolean live = false;
			for (JSONObject t : s.tokens.values())
				live |= t.getString("Kind").equals("login") && t.getString("EmployeeID").equals(stale.getString("EmployeeID"));
			if (!live)
				throw new Fail(-401, "Your sign-in has expired. Please sign in again.");
		}
		JSONObject c = s.find("Companies", "Name", r.body.optString("domainName").trim());
		JSONObject p = new JSONObject().put("Exists", c != null);
		if (c != null) {
			p.put("DomainUrl", domainUrl(s, c.getString("Name")));
			if (c.getString("Login").equals("openid"))
				p.put("IdentityUrl", s.identityUrl());
		}
		return p;
	}

	private static Object login(StandInServer s, Req r) throws JSONException {
		String user = r.body.optString("username"), accessToken = r.header("Authorization");
		JSONObject emp;
		if (user.isEmpty() && accessToken != null) {
			JSONObject t = s.token(accessToken, "access");
			if (t == null)
				throw new Fail("The identity server did not sign you in.");
			emp = s.find("Employees", "ID", t.getString("EmployeeID"));
		} else {
			emp = signIn(s, user, r.body.optString("password"));
			if (emp == null)
				throw new Fail("Wrong user name or password.");
		}
		s.newSession(r, emp);
		return loginPayload(s, emp);
	}

	private static JSONObject registeringCompany(StandInServer s, Req r) throws JSONException {
		JSONObject c = s.find("Companies", "Name", r.body.optString("domainName").trim());
		if (c == null || !c.optBoolean("UserRegistrationEnabled"))
			throw new Fail("This company does not take registrations.");
		return c;
	}

	private static void removeNotificationToken(StandInServer s, String value) throws JSONException {
		JSONArray a = s.list("NotificationTokens");
		for (int i = a.length() - 1; i >= 0; i--)
			if (a.getJSONObject(i).getString("Value").equals(value))
				a.remove(i);
	}
}

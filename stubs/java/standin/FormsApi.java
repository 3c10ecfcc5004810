// Stand-in for the company's server, for tests and local runs: preference forms. A definition has
// its preferences ("Definition") and the periods ("Frames") a new form may be filled in for; a
// form can be changed until its period has ended.
package standin;

import standin.StandInServer.Fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.UUID;

final class FormsApi {
	private static final String SS = "/Mobile/EmployeeSS.asmx/";
	private static final int BOOLEAN_VALUE_SET = 6;

	static void register(StandInServer s) {
		s.route(SS + "GetPreferenceFormDefinitions", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject d : s.each("PreferenceFormDefinitions"))
				out.put(new JSONObject().put("Definition", definition(d)).put("Frames", d.getJSONArray("Frames")));
			return out;
		});
		s.route(SS + "GetPreferenceFormDefinitionsByIDs", r -> {
			JSONArray ids = (JSONArray) r.arg("ids"), out = new JSONArray();
			for (JSONObject d : s.each("PreferenceFormDefinitions"))
				if (StandInServer.has(ids, d.getString("ID")))
					out.put(definition(d));
			return out;
		});
		s.route(SS + "GetEmployeePreferenceForms", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject f : s.each("PreferenceForms"))
				if (f.getString("EmployeeID").equalsIgnoreCase(r.body.optString("employeeID")))
					out.put(new JSONObject().put("CanEdit", canEdit(f))
							.put("Form", StandInServer.copy(f).put("DefinitionName", s.name("PreferenceFormDefinitions", f.getString("DefinitionID")))));
			return out;
		});
		s.route(SS + "StorePreferenceForm", r -> {
			JSONObject in = (JSONObject) r.arg("preferenceForm");
			JSONObject d = s.find("PreferenceFormDefinitions", "ID", in.optString("DefinitionID"));
			if (d == null || !in.optString("EmployeeID").equalsIgnoreCase(r.employee.getString("ID")))
				throw new Fail("You cannot fill in this form.");
			JSONObject f = in.has("ID") ? s.find("PreferenceForms", "ID", in.getString("ID")) : null;
			if (in.has("ID") && (f == null || !f.getString("EmployeeID").equalsIgnoreCase(r.employee.getString("ID"))))
				throw new Fail("The form no longer exists.");
			if (f != null && !canEdit(f))
				throw new Fail("This form can no longer be changed.");
			if (f == null)
				s.list("PreferenceForms").put(f = new JSONObject().put("ID", UUID.randomUUID().toString()).put("EmployeeID", r.employee.getString("ID"))
						.put("DefinitionID", d.getString("ID")));
			JSONArray selections = in.getJSONObject("Value").getJSONArray("Selections");
			for (int i = 0; i < selections.length(); i++) {
				// The app sends a yes/no choice as its index, 0 or 1.
				JSONObject sel = selections.getJSONObject(i), option = option(d, sel.getString("Option"));
				if (option == null)
					throw new Fail("The form has no such option.");
				if (option.has("ValueSet") && option.getJSONObject("ValueSet").getInt("Type") == BOOLEAN_VALUE_SET)
					sel.put("Value", String.valueOf(sel.getString("Value").equals("1")));
			}
			f.put("ValidFrom", in.getString("ValidFrom")).put("ValidTo", in.opt("ValidTo")).put("Value", new JSONObject().put("Selections", selections));
			return null;
		});
	}

	/** A definition as the app reads it: without its frames. */
	private static JSONObject definition(JSONObject d) throws JSONException {
		JSONObject out = StandInServer.copy(d);
		out.remove("Frames");
		return out;
	}

	private static JSONObject option(JSONObject d, String id) throws JSONException {
		JSONArray prefs = d.getJSONArray("Definition");
		for (int i = 0; i < prefs.length(); i++)
			for (int k = 0; k < prefs.getJSONObject(i).getJSONArray("Options").length(); k++)
				if (prefs.getJSONObject(i).getJSONArray("Options").getJSONObject(k).getString("ID").equalsIgnoreCase(id))
					return prefs.getJSONObject(i).getJSONArray("Options").getJSONObject(k);
		return null;
	}

	/** Whether the form's period has not yet ended. */
	private static boolean canEdit(JSONObject f) {
		Instant to = StandInServer.instant(f.optString("ValidTo"));
		return to == null || to.isAfter(Instant.now());
	}
}

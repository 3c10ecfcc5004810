// Stand-in for the company's server, for tests and local runs: the employee's own contact details.
// Each contact has an Access (FieldAccessType: None 0, View 1, Edit 2); only Edit ones may change.
package standin;

import standin.StandInServer.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

final class ProfileApi {
	private static final String SS = "/Mobile/EmployeeSS.asmx/";
	private static final int EDIT = 2;

	static void register(StandInServer s) {
		s.route(SS + "GetEmployeeProfile", r -> {
			List<JSONObject> mine = s.each("EmployeeContacts").stream().filter(c -> c.optString("EmployeeID").equalsIgnoreCase(r.employee.optString("ID")))
					.sorted(Comparator.comparingInt(c -> c.optInt("Index"))).collect(Collectors.toList());
			JSONArray out = new JSONArray();
			for (JSONObject c : mine) {
				JSONObject o = StandInServer.copy(c);
				o.remove("EmployeeID");
				out.put(o);
			}
			return new JSONObject().put("ContactInfos", out);
		});
		s.route(SS + "StoreEmployeeProfile", r -> {
			JSONArray in = ((JSONObject) r.arg("data")).getJSONArray("Contacts");
			for (int i = 0; i < in.length(); i++) {
				JSONObject c = s.find("EmployeeContacts", "ID", in.getJSONObject(i).getString("ID"));
				if (c == null || !c.getString("EmployeeID").equalsIgnoreCase(r.employee.getString("ID")))
					throw new Fail("The contact no longer exists.");
				if (c.getInt("Access") == EDIT)
					c.put("Value", in.getJSONObject(i).optString("Value"));
			}
			return null;
		});
	}
}

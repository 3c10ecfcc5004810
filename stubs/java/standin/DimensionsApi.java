// Stand-in for the company's server, for tests and local runs: the dimension look-ups (jobs, shifts,
// locations, assets, commodities, skills, organizational units, composite dimensions). Each list
// holds items and groups ("EntityType" 1; items have none or 0); the filters pick by name and type.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class DimensionsApi {
	private static final String QUERY = "/DimensionItemQuery.asmx/";

	static void register(StandInServer s) {
		String[][] lists = {{"GetJobs", "Jobs"}, {"GetShifts", "Shifts"}, {"GetLocations", "Locations"}, {"GetAssets", "Assets"},
				{"GetCommodities", "Commodities"}, {"GetSkills", "Skills"}, {"GetOrganizationalUnits", "Units"}};
		for (String[] l : lists)
			s.route(QUERY + l[0], r -> page(r, s.each(l[1])));
		s.route(QUERY + "GetCompositeDimensionValues", r -> {
			JSONObject d = s.find("CompositeDefinitions", "ID", r.body.optString("definitionID"));
			List<JSONObject> values = new ArrayList<>();
			for (int i = 0; d != null && i < d.getJSONArray("Values").length(); i++)
				values.add(d.getJSONArray("Values").getJSONObject(i));
			return page(r, values);
		});
		s.route(QUERY + "GetCompositeDimensionDefinitionsByIDs", r -> {
			JSONArray ids = (JSONArray) r.arg("ids"), out = new JSONArray();
			for (JSONObject d : s.each("CompositeDefinitions"))
				if (StandInServer.has(ids, d.getString("ID")))
					out.put(new JSONObject().put("ID", d.getString("ID")).put("Name", d.getString("Name")));
			return out;
		});
	}

	/** {Data: [{ID, Name}]} of the entries that match the request's quick filter and entity types, paged by resultOffset/resultSize. */
	private static JSONObject page(StandInServer.Req r, List<JSONObject> entries) throws JSONException {
		String quick = "";
		JSONArray types = null, filters = (JSONArray) r.arg("filters");
		for (int i = 0; filters != null && i < filters.length(); i++) {
			JSONObject item = filters.getJSONObject(i).getJSONObject("Item");
			quick = item.has("QuickFilter") ? item.getString("QuickFilter").toLowerCase() : quick;
			types = item.has("EntityTypes") ? item.getJSONArray("EntityTypes") : types;
		}
		JSONArray data = new JSONArray();
		int offset = r.body.optInt("resultOffset"), size = r.body.optInt("resultSize", Integer.MAX_VALUE), overall = 0;
		for (JSONObject e : entries)
			if (e.getString("Name").toLowerCase().contains(quick) && (types == null || StandInServer.has(types, String.valueOf(e.optInt("EntityType")))))
				if (overall++ >= offset && data.length() < size)
					data.put(new JSONObject().put("ID", e.getString("ID")).put("Name", e.getString("Name")));
		return new JSONObject().put("Data", data).put("OverallSize", overall).put("Offset", offset).put("ResultSize", data.length());
	}
}

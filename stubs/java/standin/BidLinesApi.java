// Stand-in for the company's server, for tests and local runs: bid lines. "BidLines" are the posted
// lines (a work pattern of shift codes, "-" off), "BidLineActivations" an employee's line to bid
// on: Selected with its Order among the bids, and Rank, its place in the list as last saved.
package standin;

import standin.StandInServer.Fail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BidLinesApi {
	private static final String SS = "/Mobile/EmployeeSS.asmx/";

	static void register(StandInServer s) {
		s.route(SS + "GetEmployeePostedBidLines", r -> {
			List<JSONObject> mine = new ArrayList<>();
			for (JSONObject a : s.each("BidLineActivations"))
				if (a.getString("EmployeeID").equalsIgnoreCase(r.body.getString("employeeID")))
					mine.add(a);
			mine.sort(Comparator.comparingInt(a -> a.optInt("Rank")));
			// One group per period of validity, in the order the lines come.
			Map<String, JSONObject> groups = new LinkedHashMap<>();
			for (JSONObject a : mine) {
				JSONObject line = s.find("BidLines", "ID", a.getString("BidLineID"));
				JSONObject group = groups.computeIfAbsent(line.opt("ValidFrom") + "/" + line.opt("ValidTo"), k -> new JSONObject());
				if (!group.has("Data"))
					group.put("ValidFrom", line.opt("ValidFrom")).put("ValidTo", line.opt("ValidTo")).put("Data", new JSONArray());
				group.getJSONArray("Data").put(new JSONObject().put("BidLineActivationID", a.getString("ID")).put("BidLineName", line.getString("Name"))
						.put("Order", a.getInt("Order")).put("Selected", a.getBoolean("Selected")).put("BidLineID", line.getString("ID")));
			}
			return new JSONArray(groups.values());
		});
		s.route(SS + "UpdateEmployeeBidLineActivations", r -> {
			JSONArray members = (JSONArray) r.arg("bidLineActivationGroupMembers");
			for (int i = 0; i < members.length(); i++) {
				JSONObject m = members.getJSONObject(i), a = s.find("BidLineActivations", "ID", m.getString("BidLineActivationID"));
				if (a == null || !a.getString("EmployeeID").equalsIgnoreCase(r.body.getString("employeeID")))
					throw new Fail("You cannot bid on this bid line.");
				a.put("Selected", m.getBoolean("Selected")).put("Order", m.getBoolean("Selected") ? m.getInt("Order") : 0).put("Rank", i);
			}
			return null;
		});
		s.route(SS + "GetBidLineInfoForBidLineActivation", r -> {
			JSONObject a = s.find("BidLineActivations", "ID", r.body.getString("activationID"));
			if (a == null)
				throw new Fail("This bid line is no longer posted.");
			JSONObject line = s.find("BidLines", "ID", a.getString("BidLineID"));
			int bids = 0;
			for (JSONObject o : s.each("BidLineActivations"))
				if (o.getString("BidLineID").equals(line.getString("ID")) && o.getBoolean("Selected"))
					bids++;
			String pattern = line.getString("Pattern");
			JSONArray days = new JSONArray();
			for (int i = 0; i < pattern.length(); i++) {
				JSONObject shift = s.find("Shifts", "Code", String.valueOf(pattern.charAt(i)));
				days.put(new JSONObject().put("Day", String.valueOf(i + 1)).put("Name", shift == null ? "Day off" : shift.getString("Name")).put("Status", shift == null ? 1 : 0));
			}
			return new JSONObject().put("Name", line.getString("Name")).put("ShortName", line.getString("ShortName")).put("Description", line.getString("Description"))
					.put("OrganizationalUnitName", s.name("Units", line.getString("UnitID"))).put("NumberOfBids", bids)
					.put("ValidFrom", line.opt("ValidFrom")).put("ValidTo", line.opt("ValidTo")).put("WorkPatternStart", line.opt("WorkPatternStart"))
					.put("WorkPatternNumDays", pattern.length()).put("Notes", line.getJSONArray("Notes")).put("Pattern", days);
		});
	}
}

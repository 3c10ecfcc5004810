// Stand-in for the company's server: the messages inbox past the list itself (reading, answering
// and sending messages) and the security identities a message can be sent to.
package standin;

import standin.StandInServer.Fail;
import standin.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.UUID;

final class MessagingApi {
	private static final String MESSAGING = "/Mobile/Messaging.asmx/";
	/** The SourceID of a plain text message. */
	private static final String TEXT_SOURCE = "A3C66A2A-7CAF-4337-8A3D-CC130FE5E106";

	static void register(StandInServer s) {
		s.route(MESSAGING + "AccessMessage", r -> {
			JSONObject m = mine(s, r);
			if (m.isNull("AccessTime"))
				m.put("AccessTime", StandInServer.iso(Instant.now()));
			return null;
		});
		s.route(MESSAGING + "RespondToMessage", r -> {
			JSONObject m = mine(s, r);
			JSONArray options = m.has("ResponseValueSet") ? m.getJSONObject("ResponseValueSet").getJSONArray("Options") : new JSONArray();
			int index = ((JSONArray) r.arg("parameters")).optInt(0, -1);
			if (index < 0 || index >= options.length())
				throw new Fail("That is not one of the answers to this message.");
			if (m.has("Response"))
				throw new Fail("You have already answered this message.");
			m.put("Response", options.getJSONObject(index).getString("Value")).put("LastUpdateTime", StandInServer.iso(Instant.now()));
			return null;
		});
		s.route(MESSAGING + "SendTextMessage", r -> {
			JSONArray to = (JSONArray) r.arg("recipientIDs");
			if (to == null || to.length() == 0)
				throw new Fail("Choose a recipient.");
			String now = StandInServer.iso(Instant.now());
			for (int i = 0; i < to.length(); i++) {
				if (s.find("Employees", "SecurityIdentityID", to.getString(i)) == null)
					throw new Fail("There is no such recipient.");
				s.list("Messages").put(new JSONObject().put("ID", UUID.randomUUID().toString()).put("SourceID", TEXT_SOURCE).put("Type", 1)
						.put("SenderID", r.employee.getString("SecurityIdentityID")).put("RecipientID", to.getString(i))
						.put("Subject", r.body.optString("messageSubject")).put("Body", r.body.optString("messageText")).put("SubmissionTime", now));
			}
			return null;
		});
		// The people of the signed-in employee's company, the employee too.
		s.route("/DimensionItemQuery.asmx/GetSecurityIdentitys", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject e : s.each("Employees"))
				if (e.getString("Company").equals(r.employee.getString("Company")))
					out.put(new JSONObject().put("ID", e.getString("SecurityIdentityID")).put("Name", e.getString("Name")));
			return new JSONObject().put("Data", out);
		});
	}

	/** The message the request names, when it was sent to the signed-in employee. */
	private static JSONObject mine(StandInServer s, Req r) throws JSONException {
		JSONObject m = s.find("Messages", "ID", r.body.optString("messageID"));
		if (m == null || !m.getString("RecipientID").equalsIgnoreCase(r.employee.getString("SecurityIdentityID")))
			throw new Fail("The message no longer exists.");
		return m;
	}
}

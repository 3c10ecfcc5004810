// Stand-in for the company's server, for tests and local runs: the plain SAML sign-in page with its
// assertion consumer, and the OpenID identity server (discovery, authorize, token, revocation).
package standin;

import standin.StandInServer.Raw;
import standin.StandInServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

final class SignInApi {
	static final String CLIENT_ID = "CLIENT_ID_PLACEHOLDER", CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER";

	static void register(StandInServer s) {
		// SAML: SamlSSOUrl is DomainUrl + /samlsso/SignIn; its form posts to the assertion consumer.
		s.open("/samlsso/SignIn", r -> page("Sign in", (r.form.containsKey("error") ? "<p>Wrong user name or password.</p>" : "")
				+ "<form method=\"post\" action=\"AssertionConsumerHttpHandler.ashx\">" + credentialFields() + "</form>"));
		s.open("/samlsso/AssertionConsumerHttpHandler.ashx", r -> {
			JSONObject emp = SessionApi.signIn(s, r.form.get("user") + "@" + r.company, r.form.get("password"));
			if (emp == null) {
				r.ex.getResponseHeaders().set("Location", SessionApi.domainUrl(s, r.company) + "/samlsso/SignIn?error=1");
				return new Raw(303, "text/plain", "");
			}
			s.newSession(r, emp);
			return page("Signed in", "<p>Signed in as " + html(emp.getString("Name")) + ".</p>");
		});

		// OpenID, served on the https port: the issuer is identityUrl().
		s.open("/.well-known/openid-configuration", r -> {
			String i = s.identityUrl();
			return json(200, new JSONObject().put("issuer", i).put("authorization_endpoint", i + "/connect/authorize")
					.put("token_endpoint", i + "/connect/token").put("revocation_endpoint", i + "/connect/revocation")
					.put("jwks_uri", i + "/.well-known/jwks").put("response_types_supported", new JSONArray().put("code"))
					.put("subject_types_supported", new JSONArray().put("public"))
					.put("id_token_signing_alg_values_supported", new JSONArray().put("none")));
		});
		s.open("/.well-known/jwks", r -> json(200, new JSONObject().put("keys", new JSONArray())));
		// The browser step: with user and password that sign in to the acr_values tenant it redirects
		// to redirect_uri with a code; otherwise it shows the sign-in form (which sends them here).
		s.open("/connect/authorize", r -> {
			if (!CLIENT_ID.equals(r.form.get("client_id")))
				return new Raw(400, "text/plain", "Unknown client");
			String tenant = r.form.getOrDefault("acr_values", "").replaceFirst("^tenant:", "");
			JSONObject emp = SessionApi.signIn(s, r.form.get("user") + "@" + tenant, r.form.get("password"));
			if (emp == null) {
				StringBuilder hidden = new StringBuilder();
				for (Map.Entry<String, String> e : r.form.entrySet())
					if (!e.getKey().equals("user") && !e.getKey().equals("password"))
						hidden.append("<input type=\"hidden\" name=\"").append(html(e.getKey())).append("\" value=\"").append(html(e.getValue())).append("\">");
				return page("Sign in", (r.form.containsKey("user") ? "<p>Wrong user name or password.</p>" : "")
						+ "<form method=\"get\" action=\"authorize\">" + hidden + credentialFields() + "</form>");
			}
			String code = s.newToken("code", emp);
			s.tokens.get(code).put("Nonce", r.form.get("nonce"));
			// The redirect_uri is used as given. Nothing compares it with a URI registered for
			// CLIENT_ID, whereas an OAuth 2.0 authorization server checks it against the client's
			// registered redirect URIs before it redirects.
			String redirect = r.form.get("redirect_uri");
			r.ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(code)
					+ (r.form.containsKey("state") ? "&state=" + encode(r.form.get("state")) : ""));
			return new Raw(302, "text/plain", "");
		});
		s.open("/connect/token", r -> {
			if (!clientSignedIn(r))
				return json(401, new JSONObject().put("error", "invalid_client"));
			JSONObject code = s.token(r.form.get("code"), "code");
			// Only the code's kind and the grant type are checked here. The redirect_uri is not
			// compared with the one sent to /connect/authorize, which an OAuth 2.0 token endpoint
			// requires when the authorize request carried one.
			if (code == null || !"authorization_code".equals(r.form.get("grant_type")))
				return json(400, new JSONObject().put("error", "invalid_grant"));
			s.tokens.remove(r.form.get("code"));
			JSONObject emp = s.find("Employees", "ID", code.getString("EmployeeID"));
			long now = System.currentTimeMillis() / 1000;
			JSONObject claims = new JSONObject().put("iss", s.identityUrl()).put("sub", emp.getString("ID")).put("aud", CLIENT_ID)
					.put("iat", now).put("exp", now + 3600).put("nonce", code.opt("Nonce")).put("name", emp.getString("Name"));
			// Unsigned ("alg":"none"): the app checks the claims only.
			String idToken = base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
			return json(200, new JSONObject().put("access_token", s.newToken("access", emp)).put("token_type", "Bearer")
					.put("expires_in", 3600).put("refresh_token", s.newToken("refresh", emp)).put("id_token", idToken));
		});
		s.open("/connect/revocation", r -> {
			if (!clientSignedIn(r))
				return json(401, new JSONObject().put("error", "invalid_client"));
			String t = r.form.get("token");
			if (s.token(t, "access") != null || s.token(t, "refresh") != null)
				s.tokens.remove(t);
			return new Raw(200, "text/plain", "");
		});
	}

	/** Basic client credentials (the app writes the scheme in lower case when it revokes). */
	private static boolean clientSignedIn(Req r) {
		String h = r.header("Authorization");
		return h != null && h.regionMatches(true, 0, "Basic ", 0, 6)
				&& new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).equals(CLIENT_ID + ":" + CLIENT_SECRET);
	}

	private static String credentialFields() {
		return "<input name=\"user\" placeholder=\"User name\"><input name=\"password\" type=\"password\" placeholder=\"Password\"><button type=\"submit\">Sign in</button>";
	}

	private static Raw page(String title, String body) {
		return new Raw(200, "text/html", "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
	}

	private static Raw json(int status, JSONObject o) {
		return new Raw(status, "application/json", o.toString());
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String base64Url(String s) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}

package stubserver;

import static stubserver.StubServer.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

/**
 * Server stand-in: settings (service/setting: profile, account mail and password, Google link,
 * welcome message, push notices and quiet hours, Facebook option), promo codes, the FAQ list, the
 * device token, crash reports and withdrawal. What is saved is what the next read shows; a promo
 * code gives its reward once per user; withdrawal removes the user and its sessions.
 */
public final class SettingModules {

	static final int E_MAIL = 7001, E_MAIL_TAKEN = 7002, E_NO_GOOGLE = 7003;
	/** free dona for linking Facebook (startup's fbdonasetting.fbconnect_dona) */
	static final int FB_CONNECT_DONA = 10;
	static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	/** the promo codes a fresh game has: code to dona (D) or item reward (tp, itemno, name) */
	public static final Map<String, Object[]> CODES = new LinkedHashMap<>();
	static {
		CODES.put("WELCOMEDONA2026A", new Object[] { "D", 0, "10" });
		CODES.put("GUMBALLTICKET01B", new Object[] { "A", 1, "Gumball ticket" });
	}

	/** what this server remembers per user */
	public static final class State {
		public String visitMessage = "";
		public String recommendyn = "Y";
		public boolean fpopen = true;
		int fbRewarded;
		final Set<String> redeemed = new LinkedHashSet<>();
	}

	/** crash reports received (upload/sendCrashReport): their fields */
	public static final List<Map<String, Object>> CRASH_REPORTS = new ArrayList<>();

	private static final Map<StubServer, Map<Integer, State>> BY_SERVER = new WeakHashMap<>();

	public static State state(StubServer s, User u) {
		return BY_SERVER.computeIfAbsent(s, k -> new LinkedHashMap<>()).computeIfAbsent(u.mid, k -> new State());
	}

	static Map<String, Object> account(User u) throws Exception {
		return map("mid", u.mid, "rtoken", StubServer.desEncrypt(u.token), "loginid", "PC".equals(u.idsrc) || "GL".equals(u.idsrc) ? u.loginid : "",
				"changeaccount", false, "idsource", u.idsrc);
	}

	/** the FAQ entries (info/faq/list and the /faq page) */
	static final String[][] FAQ = { { "How do I get dona?", "Water your friends' trees, finish quests, or buy dona in the shop." },
			{ "How do I move to a new phone?", "Register a mail address and password under Settings > Account, then log in with them." },
			{ "How do I block someone?", "Settings > Block list: search the nickname and block." } };

	/** inquiries sent from the /inquiry page: their form fields */
	public static final List<Map<String, String>> INQUIRIES = new ArrayList<>();

	/**
	 * The web pages that InquiryActivity opens: /faq lists the FAQ; /inquiry is a form that the
	 * app fills through setFormVal(url-encoded JSON of the app info), and a POST of it is kept.
	 */
	static byte[] page(StubServer s, String path, byte[] body) {
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"UTF-8\"><script>function setFormVal(v){"
				+ "var o=JSON.parse(decodeURIComponent(v));for(var k in o){var e=document.getElementsByName(k)[0];if(e)e.value=o[k];}}"
				+ "</script></head><body>");
		if ("/faq".equals(path)) {
			h.append("<h1>FAQ</h1>");
			for (String[] f : FAQ) h.append("<h2>").append(f[0]).append("</h2><p>").append(f[1]).append("</p>");
		} else if (body.length > 0) {
			Map<String, String> form = StubServer.form(new String(body, java.nio.charset.StandardCharsets.UTF_8));
			if (form.get("body") == null || form.get("body").trim().isEmpty()) {
				h.append("<p>Please write your inquiry.</p>");
			} else {
				synchronized (INQUIRIES) {
					INQUIRIES.add(form);
				}
				h.append("<p>Thank you. We will answer by mail.</p>");
			}
		} else {
			h.append("<h1>Inquiry</h1><form method=\"post\" action=\"/inquiry\">");
			for (String k : new String[] { "appid", "mycode", "colonian", "model", "os", "version", "no" }) {
				h.append("<input type=\"hidden\" name=\"").append(k).append("\">");
			}
			h.append("Mail <input name=\"email\"><br><textarea name=\"body\"></textarea><br><input type=\"submit\"></form>");
		}
		return h.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	static void register(StubServer s) {
		s.on("/rpc/setting/myprofile", c -> {
			User me = c.me();
			return map("mid", me.mid, "nickname", me.nickname, "profile", me.profile, "starsignid", me.starsignid,
					"starsignname", UserModules.STAR_SIGNS[me.starsignid], "recommendyn", state(s, me).recommendyn);
		});

		s.on("/rpc/setting/updateProfileInfo", c -> {
			User me = c.me();
			String nickname = c.str("nickname");
			if (nickname != null && !nickname.equals(me.nickname)) {
				UserModules.checkNickname(s, nickname);
				me.nickname = nickname.trim();
			}
			if (c.str("profile") != null) me.profile = c.str("profile");
			if ("Y".equals(c.str("recommendyn")) || "N".equals(c.str("recommendyn"))) state(s, me).recommendyn = c.str("recommendyn");
			return null;
		});

		s.on("/rpc/setting/getaccountsetting", c -> account(c.me()));

		s.on("/rpc/setting/setaccountinfo", c -> {
			User me = c.me();
			String mail = c.str("email") == null ? "" : c.str("email").trim();
			if (!MAIL.matcher(mail).matches()) throw new Fail(E_MAIL, "Please enter a valid mail address.");
			User other = s.userByLoginid(mail);
			if (other != null && other != me) throw new Fail(E_MAIL_TAKEN, "This mail address is already in use.");
			String pw = c.str("passwd");
			if ((pw == null || pw.isEmpty()) && !"PC".equals(me.idsrc)) throw new Fail(E_MAIL, "Please enter a password.");
			me.loginid = mail;
			if (pw != null && !pw.isEmpty()) me.password = pw;
			me.idsrc = "PC";
			return account(me);
		});

		s.on("/rpc/setting/changetogoogleaccount", c -> {
			User me = c.me();
			String mail = c.str("email"), token = c.str("access_token");
			if (mail == null || mail.isEmpty() || token == null || token.isEmpty()) throw new Fail(E_NO_GOOGLE, "Google sign-in failed.");
			User other = s.userByLoginid(mail);
			if (other != null && other != me && "GL".equals(other.idsrc)) {
				// the Google account belongs to another player: the app switches to it
				other.password = token;
				Map<String, Object> m = account(other);
				m.put("changeaccount", true);
				return m;
			}
			me.loginid = mail;
			me.password = token;
			me.idsrc = "GL";
			return account(me);
		});

		s.on("/rpc/setting/exitgoogleaccount", c -> {
			User me = c.me();
			if (!"GL".equals(me.idsrc)) throw new Fail(E_NO_GOOGLE, "No Google account is linked.");
			me.idsrc = "NR";
			me.loginid = "nr" + me.mid;
			return account(me);
		});

		// linking Facebook to the account: the Facebook id becomes the login, and the link is rewarded once
		s.on("/rpc/setting/connectionFacebook", c -> {
			// a no-auth call: the caller is the player whose userkey it names
			StubServer.Session session = c.ut == null ? null : s.sessions.get(c.ut);
			if (session == null) throw new Fail(6001, "Please log in again.");
			User me = session.user;
			String fbid = c.str("fbid");
			if (fbid == null || fbid.isEmpty()) throw new Fail(E_NO_GOOGLE, "Facebook sign-in failed.");
			User other = s.userByLoginid(fbid);
			if (other != null && other != me) throw new Fail(E_MAIL_TAKEN, "This Facebook account is already in use.");
			if (!"FB".equals(me.idsrc) && state(s, me).fbRewarded++ == 0) me.donafree += FB_CONNECT_DONA;
			me.idsrc = "FB";
			me.loginid = fbid;
			me.password = c.str("pw");
			return null;
		});

		s.on("/rpc/setting/visitmessage", c -> map("message", state(s, c.me()).visitMessage));

		s.on("/rpc/setting/updatevisitmessage", c -> {
			String m = c.str("message") == null ? "" : c.str("message");
			if (m.length() > 100) throw new Fail(7004, "Please enter at most 100 characters.");
			state(s, c.me()).visitMessage = m;
			return null;
		});

		s.on("/rpc/setting/updatepushnotice", c -> {
			User me = c.me();
			for (int i = 1; i <= 14; i++) {
				String k = String.format("p%02d", i);
				if (c.cmd.get(k) != null) me.push.put(k, Boolean.parseBoolean(c.str(k)) || "Y".equals(c.str(k)));
			}
			for (String k : new String[] { "pushngstart", "pushngend" }) {
				String v = c.str(k) == null ? "" : c.str(k);
				if (!v.isEmpty() && !v.matches("([01]\\d|2[0-3]):?[0-5]\\d")) throw new Fail(7005, "Please choose a time.");
				me.push.put(k, v);
			}
			return null;
		});

		s.on("/rpc/setting/fboptionsinfo", c -> map("fpopen", state(s, c.me()).fpopen, "idsource", c.me().idsrc));

		s.on("/rpc/setting/updatefboptions", c -> {
			state(s, c.me()).fpopen = Boolean.parseBoolean(c.str("fpopen")) || "Y".equals(c.str("fpopen"));
			return null;
		});

		s.on("/rpc/promotion/coderedemption", c -> {
			User me = c.me();
			String code = c.str("code") == null ? "" : c.str("code").trim().toUpperCase();
			Object[] reward = CODES.get(code);
			State st = state(s, me);
			if (reward == null) {
				return map("rewardSuccess", false, "message", "This code is not valid.", "limitsecs", 0);
			}
			if (!st.redeemed.add(code)) {
				return map("rewardSuccess", false, "message", "This code has already been used.", "limitsecs", 0);
			}
			List<Object> types = new ArrayList<>();
			types.add(reward[0]);
			List<Object> items = new ArrayList<>();
			int dona = 0;
			if ("D".equals(reward[0])) {
				dona = Integer.parseInt((String) reward[2]);
				me.donafree += dona;
			} else {
				String key = reward[0] + ":" + reward[1];
				me.items.merge(key, 1, Integer::sum);
				items.add(map("tp", reward[0], "itemno", reward[1], "cnt", 1, "name", reward[2]));
			}
			return map("rewardSuccess", true, "rewardType", types, "items", items, "dona", dona, "limitsecs", 0, "message", "");
		});

		s.on("/rpc/info/faq/list", c -> {
			c.me();
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < FAQ.length; i++) {
				list.add(map("createtime", 0, "updatetime", 0, "appid", 21005, "faqseq", i + 1, "faqorder", i + 1, "faqsuborder", 0,
						"title", FAQ[i][0], "detail", FAQ[i][1], "useyn", "Y"));
			}
			return map("faqlist", list);
		});

		s.on("/rpc/secure/dtoken", c -> {
			User me = c.me();
			me.deviceToken = c.str("deviceToken");
			if (c.str("deviceId") != null && !c.str("deviceId").isEmpty()) me.ucid = c.str("deviceId");
			return null;
		});

		s.on("/rpc/upload/sendCrashReport", c -> {
			if (c.str("exception") == null || c.str("exception").isEmpty()) throw new Fail(1002, "Bad request.");
			synchronized (CRASH_REPORTS) {
				CRASH_REPORTS.add(new LinkedHashMap<>(c.cmd));
			}
			return null;
		});

		s.on("/rpc/usr/unregistuser", c -> {
			User me = c.me();
			s.users.remove(me.mid);
			s.sessions.values().removeIf(x -> x.user == me);
			return null;
		});
	}
}

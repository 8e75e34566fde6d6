/*
 * Registers the sign-up, login and player-info handlers on the given server, and they share its
 * users map and its nextMid counter. Sign-up checks the nickname, then any invitation code, then
 * the set and star sign, before newUser gives the player the next mid, a random token, an unused
 * invite code and push settings. Login and sign-up both answer the token DES-encrypted as rtoken.
 * Login matches "pw" against the stored password and reports a device change when the stored
 * device id differs. A password reset stores the MD5 of a new random password and prints the
 * password to the log.
 */
package stubserver;

import static stubserver.StubServer.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

/** Server stand-in: service/user modules (sign-up, login, checks) and service/userinfo. */
public final class UserModules {

	/** the colonian sets a new player chooses from: setno, then face parts and clothes */
	static final int[] SETS = { 1, 2, 3 };
	static final String[] FACE_TYPES = { "body", "eye", "mouth" };
	static final String[] ITEM_TYPES = { "hair", "top", "bottom", "shoes" };
	static final String[] STAR_SIGNS = { "", "Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini",
			"Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius" };
	static final int START_FREE_DONA = 100;

	private UserModules() {
	}

	static void register(StubServer s) {
		s.on("/rpc/usr/offerlist", c -> {
			List<Object> faces = new ArrayList<>(), items = new ArrayList<>();
			for (int setno : SETS) {
				faces.addAll(faceParts(setno, true));
				items.addAll(clothes(setno, true));
			}
			return map("total", SETS.length, "facepartslist", faces, "useritemlist", items);
		});

		s.on("/rpc/usr/validname", c -> {
			checkNickname(s, c.str("nickname"));
			return null;
		});

		s.on("/rpc/usr/validinvitation", c -> {
			inviter(s, c.str("invitationcode"));
			return null;
		});

		s.on("/rpc/usr/registuser", c -> {
			String nickname = c.str("nickname"), idsrc = c.str("idsrc"), code = c.str("invitationcode");
			checkNickname(s, nickname);
			User inviter = code == null || code.isEmpty() ? null : inviter(s, code);
			int setno = c.num("setno", 0), starsign = c.num("starsignid", 0);
			if (setno < 1 || setno > SETS.length) throw new Fail(2004, "Please choose a colonian.");
			if (starsign < 1 || starsign >= STAR_SIGNS.length) throw new Fail(2005, "Please enter your birthday.");
			boolean fb = "FB".equals(idsrc);
			if (fb && s.userByLoginid(c.str("openid")) != null) throw new Fail(2006, "This account is already registered.");
			User u = newUser(s, nickname, fb ? c.str("openid") : null, fb ? c.str("pw") : null, setno, starsign,
					c.str("birthday"));
			u.invitedBy = inviter == null ? null : inviter.invitecode;
			u.ucid = c.str("deviceid");
			return map("mid", u.mid, "rtoken", StubServer.desEncrypt(u.token), "loginid", u.loginid);
		});

		s.on("/rpc/usr/login", c -> {
			User u = s.userByLoginid(c.str("loginid"));
			String pw = c.str("pw");
			if (u == null || u.password == null || !u.password.equals(pw)) {
				throw new Fail(2101, "The login ID or password is wrong.");
			}
			boolean devicechange = u.ucid != null && !u.ucid.equals(c.str("deviceid"));
			u.ucid = c.str("deviceid");
			return map("mid", u.mid, "rtoken", StubServer.desEncrypt(u.token), "loginid", u.loginid,
					"idsource", u.idsrc, "displaymsg", "", "devicechange", devicechange);
		});

		StubServer.Module exists = c -> {
			User u = s.userByLoginid(c.str("loginid"));
			String flag = u == null ? "N" : "Y";
			return map("existflag", flag, "existLoginidFlag", flag, "existnickname", u == null ? "" : u.nickname);
		};
		s.on("/rpc/usr/checkLoginIdExistNoAuth", exists);
		s.on("/rpc/usr/checkLoginIdExistAuth", c -> {
			c.me();
			return exists.call(c);
		});

		// a new password goes out by mail; here the server's log stands for the mail
		s.on("/rpc/usr/resetpassword", c -> {
			User u = s.userByLoginid(c.str("loginid"));
			if (u == null || !"PC".equals(u.idsrc)) {
				throw new Fail(2102, "No account uses this mail address.");
			}
			String pw = StubServer.randomHex(4);
			u.password = StubServer.md5(pw);
			System.out.println("stubserver: mail to " + u.loginid + ": your new password is " + pw);
			return map("mid", u.mid, "loginid", u.loginid, "idsource", u.idsrc,
					"displaymsg", "A new password has been sent to " + u.loginid + ".", "devicechange", false);
		});

		s.on("/rpc/usr/tutorial/finish", c -> {
			c.me().tutorialFinished = true;
			return null;
		});

		s.on("/rpc/userinfo/profile", c -> {
			User u = c.owner();
			Map<String, Object> tree = u.tree;
			return map("mid", u.mid, "nickname", u.nickname, "profile", u.profile, "tags", "",
					"starsignid", u.starsignid, "starsignname", STAR_SIGNS[u.starsignid], "friendstatus", "none",
					"fbid", "FB".equals(u.idsrc) ? u.loginid : "", "invitecode", u.invitecode, "useyn", "Y",
					"usertype", "N", "treeitemno", tree.get("treeitemno"), "treeitemname", tree.get("treeitemname"),
					"treepngchksum", tree.get("treepngchksum"), "exp", u.exp, "lv", u.level, "block", "N",
					"marketurl", "market://details?id=jp.elbeza.minime", "dnticket", false);
		});

		s.on("/rpc/userinfo/avatar", c -> avatar(c.owner()));
	}

	/**
	 * A new player (usr/registuser): a Facebook account when fbid is given, else one with no login
	 * yet (NR, login id "nr" + mid). Tests use it to seed a signed-up player.
	 */
	public static User newUser(StubServer s, String nickname, String fbid, String fbtoken, int setno, int starsign,
			String birthday) {
		User u = new User();
		u.mid = s.nextMid++;
		u.idsrc = fbid != null ? "FB" : "NR";
		u.loginid = fbid != null ? fbid : "nr" + u.mid;
		u.password = fbtoken;
		u.token = StubServer.randomHex(16);
		u.nickname = nickname.trim();
		u.invitecode = newInviteCode(s);
		u.birthday = birthday;
		u.starsignid = starsign;
		u.setno = setno;
		u.donafree = START_FREE_DONA;
		for (int i = 1; i <= 14; i++) u.push.put(String.format("p%02d", i), true);
		u.push.put("pushngstart", "");
		u.push.put("pushngend", "");
		u.tree.putAll(HomeModules.newTree());
		s.users.put(u.mid, u);
		return u;
	}

	/** AvatarM of a user: the face parts and clothes of the chosen set */
	static Map<String, Object> avatar(User u) {
		return map("mid", u.mid, "facepartslist", DressModules.faces(u), "useritemlist", DressModules.clothes(u),
				"updatestomach", 0, "updatetoilet", 0, "updatesleep", 0, "updatebath", 0);
	}

	static List<Object> faceParts(int setno, boolean offer) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < FACE_TYPES.length; i++) {
			int itemno = setno * 100 + i + 1;
			list.add(offer ? map("itemtype", FACE_TYPES[i], "coloridx", setno, "setno", setno, "itemno", itemno,
					"fname", itemno + "_" + FACE_TYPES[i])
					: map("itemtype", FACE_TYPES[i], "itemno", itemno, "coloridx", setno, "itemname", FACE_TYPES[i] + " " + setno));
		}
		return list;
	}

	static List<Object> clothes(int setno, boolean offer) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < ITEM_TYPES.length; i++) {
			int itemno = setno * 100 + i + 1;
			String fname = itemno + "_" + ITEM_TYPES[i];
			list.add(offer ? map("itemtype", ITEM_TYPES[i], "coloridx", 0, "setno", setno, "itemno", itemno, "fname", fname)
					: map("itemtype", ITEM_TYPES[i], "itemno", itemno, "itemname", ITEM_TYPES[i] + " " + setno,
							"fname", fname, "cbfchksum", 0, "pngchksum", 0));
		}
		return list;
	}

	/** refuses an empty, too long or taken nickname */
	static void checkNickname(StubServer s, String nickname) {
		String n = nickname == null ? "" : nickname.trim();
		if (n.isEmpty() || n.length() > 16) throw new Fail(2001, "Please enter a nickname of 1 to 16 characters.");
		for (User u : s.users.values()) {
			if (n.equals(u.nickname)) throw new Fail(2002, "This nickname is already in use.");
		}
	}

	static User inviter(StubServer s, String code) {
		for (User u : s.users.values()) {
			if (u.invitecode.equalsIgnoreCase(code == null ? "" : code.trim())) return u;
		}
		throw new Fail(2003, "This invitation code is not valid.");
	}

	static String newInviteCode(StubServer s) {
		while (true) {
			String code = StubServer.randomHex(4).toUpperCase();
			boolean taken = false;
			for (User u : s.users.values()) taken |= code.equals(u.invitecode);
			if (!taken) return code;
		}
	}
}

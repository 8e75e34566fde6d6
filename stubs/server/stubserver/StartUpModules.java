package stubserver;

import static stubserver.StubServer.map;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Server stand-in: service/startup modules and the auto-login header exchange. */
public final class StartUpModules {

	static final String MAINTENANCE = "/maintenance.android.txt";
	/** the resource pack's revision and where the client fetches it: resourceUrl/uripath/clientversion/filename */
	static final int PACK_SVNNO = 1;
	static final String PACK = "/rsc/1.0/rsc" + PACK_SVNNO + ".zip";
	private static byte[] pack;

	/**
	 * The operator's settings: lowest client version still served, forced update, invite links;
	 * a device run sets them with -Dstubserver.minVersionCode=2, -Dstubserver.forceUpdate=true,
	 * -Dstubserver.afflink=true (e.g. through JAVA_TOOL_OPTIONS).
	 */
	public static int minVersionCode = Integer.getInteger("stubserver.minVersionCode", 1);
	public static boolean forceUpdate = Boolean.getBoolean("stubserver.forceUpdate");
	public static boolean afflink = Boolean.getBoolean("stubserver.afflink");
	/** mids or login ids of blocked players: startup/auth/info answers banFlag "A" (-Dstubserver.banned=100001,bob@example.com,...) */
	public static final Set<Integer> banned = ConcurrentHashMap.newKeySet();
	static final Set<String> bannedLogins = ConcurrentHashMap.newKeySet();

	static {
		for (String mid : System.getProperty("stubserver.banned", "").split(",")) {
			if (mid.trim().matches("\\d+")) banned.add(Integer.valueOf(mid.trim()));
			else if (!mid.trim().isEmpty()) bannedLogins.add(mid.trim());
		}
	}

	private StartUpModules() {
	}

	static void register(StubServer s) {
		// -Dstubserver.maintenance=MESSAGE starts the server under maintenance
		if (System.getProperty("stubserver.maintenance") != null) {
			s.maintenance.put("success", true);
			s.maintenance.put("message", System.getProperty("stubserver.maintenance"));
		}

		// a client whose stored resource revision (svnno) is older than the pack's is asked to download
		s.on("/rpc/startup/noauth/info", c -> {
			Map<String, Object> info = noAuthInfo(c.server());
			info.put("need_download", c.num("svnno", 0) < PACK_SVNNO);
			return info;
		});

		s.on("/rpc/startup/auth/info", c -> {
			StubServer.User u = c.me();
			if (c.str("deviceToken") != null) u.deviceToken = c.str("deviceToken");
			return map("notiSettings", u.push, "premiumtime", 0, "banFlag", banned.contains(u.mid) || bannedLogins.contains(u.loginid) ? "A" : "N", "gticket", false,
					"istutorialfinish", u.tutorialFinished);
		});

		// the resource pack for a client with an older revision, else an empty list
		s.on("/rpc/startup/etc/downloadlist", c -> {
			List<Object> list = new ArrayList<>();
			if (c.num("svnno", 0) < PACK_SVNNO) {
				list.add(map("svnno", PACK_SVNNO, "uripath", "rsc", "clientversion", "1.0", "filename", "rsc" + PACK_SVNNO + ".zip"));
			}
			return map("data_size", list.isEmpty() ? 0 : pack().length,
					"downloadDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), "downloadlist", list);
		});

		// auto-login: the saved account (loginid and server token) opens a session
		s.on("/rpc/usr/reqheader", c -> {
			StubServer.User u = s.userByLoginid(c.str("loginid"));
			if (u == null || u.token == null || !u.token.equals(c.str("token"))) {
				throw new StubServer.Fail(6002, "This account can no longer be used. Please log in again.");
			}
			if (c.str("ucid") != null) u.ucid = c.str("ucid");
			c.header = s.openSession(u);
			return map("mid", u.mid);
		});
	}

	/**
	 * the resource pack: a zip of plain images (the placeholder image), made once; besides three
	 * of its own, the art the client opens from its resource folder before its assets (the main
	 * menu's event icons, the seeded medal groups' medals, the ticket shop's background)
	 */
	static synchronized byte[] pack() throws Exception {
		if (pack == null) {
			byte[] png = StubServer.placeholder();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				for (String name : new String[] { "images/placeholder1.png", "images/placeholder2.png", "images/placeholder3.png",
						"en/image2/main/menumain/btn_event_main_icon@2x.png", "en/image2/main/menumain/btn_coordi_event_main_icon@2x.png",
						"en/image2/main/menumain/btn_planet_fever_main_icon@2x.png", "en/image/shop/gachaticketset/popup_gachakenset_1@2x.png",
						"en/thumb/quest/medal/1_m@2x.png", "en/thumb/quest/medal/2_m@2x.png", "en/thumb/quest/medal/3_m@2x.png" }) {
					zip.putNextEntry(new ZipEntry(name));
					zip.write(png);
					zip.closeEntry();
				}
			}
			pack = out.toByteArray();
		}
		return pack;
	}

	/** StartUpNoAuthM: versioninfo with every host pointing at this server, and the game settings */
	static Map<String, Object> noAuthInfo(StubServer s) {
		String http = s.host(false), https = s.host(true);
		Map<String, Object> version = map("minVersionCode", minVersionCode, "version", "1.0", "versionCode",
				Math.max(1, minVersionCode), "reviewVersionCode", 0, "versionFr", "1.0", "forceUpdate", forceUpdate,
				"rpcUrl", http, "rpcSslUrl", https, "imageUrl", http, "uploadUrl", http, "resourceUrl", http,
				"billUrl", http, "billSslUrl", https, "marketUrl", "market://details?id=jp.elbeza.minime",
				"downloadUrl", http, "updateUrl", "market://details?id=jp.elbeza.minime",
				"websocketUrl", http, "websocketActive", false);
		Map<String, Object> timeout = map("socket", 30000, "send", 30000);
		Map<String, Object> params = map("act_limit_by_status", true,
				"time_of_term", map("bath", 3600, "sleep", 3600, "toilet", 3600, "login_bonus_term", 86400000,
						"bbs_resubmit", 30, "stomach_auto_recover", 1, "stomach_recovery", 1, "sleep_continual_play", 600),
				"point_stomach_recovery", 10,
				"stomach_cost", map("plant_crop_mine", 1, "plant_grow_power_mine", 1, "plant_seed_mine", 1,
						"tree_crop_mine", 1, "tree_crop_to", 1, "tree_watering_mine", 1, "tree_watering_to", 1,
						"room_bath_mine", 1, "room_bath_to", 1, "room_sleep_mine", 1, "room_sleep_to", 1,
						"room_toilet_mine", 1, "room_toilet_to", 1, "room_touch_to", 1),
				"dona_cost", map("present_fee", 1, "stomach_recovery", 5));
		// every feature on; invite links only when the operator sets them (afflink sends a launch
		// without an account to the invite page)
		Map<String, Object> menu = map();
		for (String on : new String[] { "planethome", "planetrandom", "planetvisitor", "medal", "quest", "shop",
				"sceneinventory", "face", "fashion", "food", "gachalist", "bbs", "timeline", "onetoonetalk",
				"visitorlist", "visitorranking", "friend", "friendlyranking", "presentlist", "plantinventory", "newcsform", "fbcamera",
				"stylebook", "stylebookplanet", "fleamarket", "eventcode", "adv1", "fbgachalist",
				"coordievent", "coordieventplanet", "buynow" }) {
			menu.put(on, true);
		}
		menu.put("afflink", afflink);
		return map("banFlag", "N", "versioninfo", version,
				"networktimeout", map("defaults", timeout, "wifi", timeout, "high", timeout, "low", timeout),
				"activityparams", params, "menusetting", menu,
				"v3questopenlv", 4, "v3npcquestopenlv", 20, "v3tipopenlv", 10, "starareaver", 1,
				"fbdonasetting", map("fbinvite_dona", "10", "fblvinvited_dona", "10", "fblvinvite_dona", "10",
						"fbreginvited_dona", "10", "fbreginvite_dona", "10", "fbconnect_dona", "10"),
				"fbrewardlv", 20);
	}
}

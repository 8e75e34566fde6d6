package stubserver;

import static stubserver.StubServer.map;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.User;

/** Server stand-in: what the loading screen fetches (service/planet home, service/bill balance, service/setting push). */
final class HomeModules {

	private HomeModules() {
	}

	/** the planet tree a new player starts with */
	static Map<String, Object> newTree() {
		return map("canwater", true, "canharvest", false, "lv", 1, "exp", 0, "expmin", 0, "expmax", 100,
				"maxlv", 10, "expmaxlv", 1000, "treeitemseq", 1, "foodcnt", 0, "foodlimit", 10,
				"fooditemtype", "F", "fooditemno", 1, "fooditemname", "Apple", "harvestdonacost", 5,
				"wateringdonacost", 5, "treepngchksum", 0, "treeitemname", "Planet tree", "treeitemno", 1,
				"lastchecktime", "", "leftwatercnt", 3);
	}

	static void register(StubServer s) {
		s.on("/rpc/planet/v2/home", c -> {
			User me = c.me(), owner = c.owner();
			Map<String, Object> tree = new LinkedHashMap<>(owner.tree);
			Object leftwater = tree.remove("leftwatercnt");
			Map<String, Object> info = map("mid", owner.mid, "friendyn", PeopleModules.friendYN(s, me, owner), "nickname", owner.nickname,
					"invitecode", owner.invitecode, "profile", owner.profile, "epochtime", System.currentTimeMillis() / 1000L,
					"isMyColony", owner == me, "planetsetlist", DressModules.planetSet(owner), "treeinfo", tree,
					"canwater", tree.get("canwater"), "canharvest", tree.get("canharvest"), "leftwatercnt", leftwater,
					"exp", owner.exp, "level", owner.level, "starsignname", UserModules.STAR_SIGNS[owner.starsignid],
					"starsignid", owner.starsignid, "usertype", "N", "useyn", "Y");
			return map("myAvatar", UserModules.avatar(me), "todayVisitorCount", 0, "marketsoldcnt", 0,
					"targetAvatar", UserModules.avatar(owner), "targetFbid", "FB".equals(owner.idsrc) ? owner.loginid : "",
					"targetMid", owner.mid, "targetPlanetInfo", info,
					"targetPlanetImage", map("planetsetlist", DressModules.planetSet(owner)), "fbWaitingCnt", 0, "wishList", false,
					"eventinfos", List.of(map("iconpath", "btn_event_main_icon.png", "linkurl", "https://" + s.host(true) + "/faq")),
					"reviewevent", PlanetModules.reviewDue(s, me, owner),
					"reviewpopupmsg", PlanetModules.REVIEW_MESSAGE, "accsetting", false,
					"donaPremium", map("premiumno", 0, "premiumleftsec", 0, "premiumrate", 0, "premiumtime", 0,
							"banneron", false, "bannershowing", 0, "bannerdelay", 0));
		});

		s.on("/rpc/bill/dona/myDonaBalance", c -> map("donafreeamt", c.me().donafree, "donapayamt", c.me().donapay));

		s.on("/rpc/setting/pushnotice", c -> map("data", c.me().push));
	}
}

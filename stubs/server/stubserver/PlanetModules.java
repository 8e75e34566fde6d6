package stubserver;

import static stubserver.StubServer.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

/**
 * Server stand-in: the planet tree and moving between planets (service/planet v2 random, helper,
 * tree info, water, harvest), social/helperlist, event/review/confirm and present/info. The tree of each user is User.tree (HomeModules.newTree); watering grows it and
 * makes it bear fruit, a harvest moves fruit from the tree into the harvester's items.
 */
public final class PlanetModules {

	static final int E_TREE = 8605, E_NOT_FRIEND = 8607, E_NO_PLANET = 3002, E_NO_HELPER = 3003, E_NO_REVIEW = 8701;
	/** tree exp that one watering gives, and colonian exp that the waterer gets */
	static final int WATER_TREE_EXP = 20, WATER_USER_EXP = 5;
	/** free dona for watering someone else's tree */
	static final int HELP_REWARD = 1;
	static final String REVIEW_MESSAGE = "Do you enjoy your colony? Please write a review and get a gumball ticket!";

	/** what this server remembers per user: who watered my tree (my helpers), my harvests, my review answer */
	static final class State {
		final java.util.Set<Integer> helpers = new java.util.LinkedHashSet<>();
		int harvests;
		boolean reviewAnswered;
	}

	private static final Map<StubServer, Map<Integer, State>> BY_SERVER = new WeakHashMap<>();

	static State state(StubServer s, User u) {
		return BY_SERVER.computeIfAbsent(s, k -> new LinkedHashMap<>()).computeIfAbsent(u.mid, k -> new State());
	}

	private PlanetModules() {
	}

	/** Records that helper watered owner's tree: helper is owner's latest helper. */
	public static void helped(StubServer s, User helper, User owner) {
		state(s, owner).helpers.remove(helper.mid);
		state(s, owner).helpers.add(helper.mid);
	}

	/** the review popup is due on my own planet after my first harvest, until I answer it */
	static boolean reviewDue(StubServer s, User me, User owner) {
		State st = state(s, me);
		return me == owner && st.harvests > 0 && !st.reviewAnswered;
	}

	static void register(StubServer s) {
		s.on("/rpc/planet/v2/globalrandom", c -> {
			User me = c.me();
			List<User> others = new ArrayList<>();
			for (User u : s.users.values()) {
				if (u != me && !PeopleModules.of(s).blockedBetween(me.mid, u.mid)) others.add(u);
			}
			if (others.isEmpty()) throw new Fail(E_NO_PLANET, "There is no other planet to visit yet.");
			return planet(s, c, others.get(StubServer.RANDOM.nextInt(others.size())));
		});

		// a random one of my helpers (social/helperlist)
		s.on("/rpc/planet/v2/helperrandom", c -> {
			List<Integer> helpers = new ArrayList<>(state(s, c.me()).helpers);
			if (helpers.isEmpty()) throw new Fail(E_NO_HELPER, "Nobody has helped you yet.");
			return planet(s, c, s.users.get(helpers.get(StubServer.RANDOM.nextInt(helpers.size()))));
		});

		s.on("/rpc/planet/v2/treeinfo", c -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> info = (Map<String, Object>) ((Map<String, Object>) planet(s, c, c.owner())).get("targetPlanetInfo");
			return info;
		});

		s.on("/rpc/planet/v2/givewater", c -> {
			User me = c.me(), owner = c.owner();
			Map<String, Object> tree = owner.tree;
			int left = num(tree, "leftwatercnt");
			if (c.num("donacost", 0) > 0) {
				ShopModules.spend(me, num(tree, "wateringdonacost"), num(tree, "treeitemno"), "Water the tree");
			} else if (left < 1) {
				throw new Fail(E_TREE, "The tree has had enough water today.");
			} else {
				tree.put("leftwatercnt", --left);
			}
			tree.put("canwater", left > 0);
			int lv = num(tree, "lv"), exp = num(tree, "exp") + WATER_TREE_EXP, expmax = num(tree, "expmax");
			while (exp >= expmax && lv < num(tree, "maxlv")) {
				lv++;
				tree.put("expmin", expmax);
				expmax += 100 * lv;
			}
			tree.put("lv", lv);
			tree.put("exp", exp);
			tree.put("expmax", expmax);
			tree.put("foodcnt", Math.min(num(tree, "foodlimit"), num(tree, "foodcnt") + lv));
			tree.put("canharvest", num(tree, "foodcnt") > 0);
			FoodQuestModules.gainExp(me, WATER_USER_EXP);
			int reward = 0;
			if (owner != me) {
				helped(s, me, owner);
				reward = HELP_REWARD;
				ShopModules.save(me, reward, false, 0, "Watered " + owner.nickname + "'s tree");
			}
			Map<String, Object> data = map("ownermid", owner.mid, "itemseq", tree.get("treeitemseq"),
					"fooditemno", tree.get("fooditemno"), "fooditemtype", tree.get("fooditemtype"), "foodcnt", tree.get("foodcnt"),
					"exp", exp, "harvesttime", 0, "itemexp", exp, "expmin", tree.get("expmin"), "expmax", expmax, "lv", lv,
					"getfooditemno", tree.get("fooditemno"), "getfoodcnt", tree.get("foodcnt"),
					"getfooditemtype", tree.get("fooditemtype"), "getfooditemname", tree.get("fooditemname"),
					"getfoodlimit", 0, "pngchksum", tree.get("treepngchksum"), "maxlv", tree.get("maxlv"),
					"expmaxlv", tree.get("expmaxlv"), "harvestdonacost", tree.get("harvestdonacost"),
					"wateringdonacost", tree.get("wateringdonacost"));
			return map("canwater", tree.get("canwater"), "canharvest", tree.get("canharvest"), "iswatered", true,
					"leftwatercnt", left, "data", data, "rewarddona", reward);
		});

		s.on("/rpc/planet/v2/gettreefood", c -> {
			User me = c.me(), owner = c.owner();
			Map<String, Object> tree = owner.tree;
			boolean paid = c.num("donacost", 0) > 0;
			if (owner != me && !paid && !PeopleModules.of(s).areFriends(me.mid, owner.mid)) {
				throw new Fail(E_NOT_FRIEND, "Only friends can harvest this tree.");
			}
			int food = num(tree, "foodcnt"), cnt = c.num("cnt", 1);
			if (cnt < 1) throw new Fail(1002, "Please choose how many to harvest.");
			if (food < 1) throw new Fail(E_TREE, "The tree has no fruit yet. Water it first.");
			if (!paid && cnt > food) throw new Fail(E_TREE, "The tree has only " + food + " fruit.");
			if (paid) ShopModules.spend(me, num(tree, "harvestdonacost"), num(tree, "treeitemno"), "Harvest the tree");
			int n = Math.min(cnt, food);
			tree.put("foodcnt", food - n);
			tree.put("canharvest", food - n > 0);
			me.items.merge("I" + tree.get("fooditemno"), n, Integer::sum);
			FoodQuestModules.gainExp(me, n);
			state(s, me).harvests++;
			return map("rewarddona", 0, "canwater", tree.get("canwater"), "canharvest", tree.get("canharvest"), "data",
					map("treelv", tree.get("lv"), "itemexp", tree.get("exp"), "leftfoodcnt", food - n, "usefoodcnt", n,
							"wateringdonacost", tree.get("wateringdonacost"), "harvestdonacost", tree.get("harvestdonacost")));
		});

		// the users who watered my tree, the latest first (order "asc": the earliest first)
		s.on("/rpc/social/helperlist", c -> {
			User me = c.me();
			List<Integer> mids = new ArrayList<>(state(s, me).helpers);
			if (!"asc".equals(c.str("order"))) java.util.Collections.reverse(mids);
			int from = Math.max(0, c.num("rowno", 0)), rowcnt = Math.max(1, c.num("rowcnt", 10));
			List<Object> list = new ArrayList<>();
			for (int i = from; i < Math.min(mids.size(), from + rowcnt); i++) {
				User u = s.users.get(mids.get(i));
				list.add(map("mid", u.mid, "nickname", u.nickname, "lv", u.level, "starsignid", u.starsignid,
						"starsignname", UserModules.STAR_SIGNS[u.starsignid], "profile", u.profile,
						"friend", PeopleModules.of(s).areFriends(me.mid, u.mid), "treefood", num(u.tree, "foodcnt") > 0,
						"cantodaywater", num(u.tree, "leftwatercnt") > 0));
			}
			return map("rowno", from + rowcnt < mids.size() ? from + rowcnt : 0, "rowcnt", rowcnt, "order", c.str("order"),
					"helperList", list, "totalcnt", mids.size());
		});

		s.on("/rpc/event/review/confirm", c -> {
			User me = c.me();
			if (!reviewDue(s, me, me)) throw new Fail(E_NO_REVIEW, "There is no review event now.");
			state(s, me).reviewAnswered = true;
			boolean review = Boolean.parseBoolean(c.str("review"));
			if (review) ShopModules.addTickets(me, 1, "Review gumball ticket");
			return map("ticketcnt", review ? 1 : 0);
		});

		s.on("/rpc/present/info", c -> {
			User me = c.me();
			String type = c.str("presenttype"), kind = c.str("itemkind");
			List<Object> datas = new ArrayList<>();
			List<Object> nos = new ArrayList<>();
			if (c.cmd.get("itemnolist") instanceof List) nos.addAll((List<?>) c.cmd.get("itemnolist"));
			if (c.cmd.get("itemlist") instanceof List) for (Object o : (List<?>) c.cmd.get("itemlist")) nos.add(((Map<?, ?>) o).get("itemno"));
			for (Object o : nos) {
				int no = ((Number) o).intValue();
				Map<String, Object> d = map("itemno", no, "itemkind", kind, "presentyn", "Y", "pngchksum", 0);
				if ("T".equals(type)) {
					boolean fruit = no == num(me.tree, "fooditemno");
					d.putAll(map("itemtype", me.tree.get("fooditemtype"), "itemname", me.tree.get("fooditemname"),
							"count", fruit ? num(me.tree, "foodcnt") : 0, "presentyn", fruit ? "Y" : "N"));
				} else {
					Map<String, Object> item = null;
					for (Map<Integer, Map<String, Object>> area : ShopModules.SHOP.values()) {
						if (area.containsKey(no)) item = area.get(no);
					}
					// owned counts: the shop keeps them by catalogue key, the gifts by kind and number
					int owned = Math.max(item == null ? 0 : ShopModules.owned(me, item), me.items.getOrDefault((kind == null ? "U" : kind) + no, 0));
					d.putAll(map("itemtype", item == null ? "" : item.get("itemtype"), "itemname", item == null ? "" : item.get("itemname"),
							"count", "B".equals(type) ? 1 : owned));
					// a plant present gives the seed's crop
					if ("P".equals(type) && RoomModules.seed(no) != null) d.putAll(map("itemtype", "food", "itemname", RoomModules.seed(no)[5]));
				}
				datas.add(d);
			}
			return map("datas", datas, "deliveryfee", "B".equals(type) || "M".equals(type) ? 10 : 0);
		});
	}

	/** the planet answer of planet/v2/home for this owner, as the caller sees it */
	static Object planet(StubServer s, Call c, User owner) throws Exception {
		Map<String, Object> cmd = new LinkedHashMap<>(c.cmd);
		cmd.put("ownermid", owner.mid);
		return s.modules.get("/rpc/planet/v2/home").call(s.new Call(c.path, cmd, c.session));
	}

	static int num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}
}

package stubserver;

import static stubserver.StubServer.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Module;
import stubserver.StubServer.User;

/**
 * Server stand-in: service/room (the room, its actions, the seed shop and the room inventory),
 * service/plant (the pots of a room), service/userenergy and medal/pushbell. What stands in a
 * room is DressModules' (placed by room/item/updateroom); the seed shop's buying is ShopModules'.
 * Energy (stomach) is kept on the user: it drops by the stomach_cost of the startup settings with
 * each action and grows back by one every STOMACH_RATE seconds, up to STOMACH_MAX.
 * Room items are owned under "R" + item number in User.items; a harvested crop goes to the kitchen's
 * ingredients (FoodQuestModules) under the seed's item number.
 */
public final class RoomModules {

	static final int STOMACH_MAX = 100;
	static final int STOMACH_RATE = 600;
	/** seconds that one growth boost takes off a plant's growing time */
	static final int BOOST_SECONDS = 600;
	/** experience that an action which costs energy gives */
	static final int ACTION_EXP = 2;
	/** dona that a footprint left in another's room gives */
	static final int TOUCH_REWARD = 1;
	static final int MAX_PLANTS = 6;

	/** the seed shop: itemno, name, category (F or R), price, growing seconds, crop name */
	static final Object[][] SEEDS = {
			{ 5001, "Tomato seed", "F", 10, 1800, "Tomato" },
			{ 5002, "Carrot seed", "F", 15, 3600, "Carrot" },
			{ 5003, "Strawberry seed", "F", 20, 7200, "Strawberry" },
			{ 5101, "Golden melon seed", "R", 50, 14400, "Golden melon" } };

	/** the state of each server */
	private static final Map<StubServer, RoomModules> STATES = new WeakHashMap<>();

	/** the plants of a room by owner mid (PlantM.Item) */
	final Map<Integer, List<Map<String, Object>>> plants = new HashMap<>();
	/** footprints: owner mid to visitor mid to the day (yyyyMMdd) of the last one */
	final Map<Integer, Map<Integer, String>> touches = new HashMap<>();
	/** doorbells rung, by mid */
	public final Map<Integer, Integer> bells = new HashMap<>();
	long nextSeq = 1;

	static {
		for (Object[] seed : SEEDS) ShopModules.shopItem("room", (Integer) seed[0], "plant", (String) seed[1], (Integer) seed[3]);
	}

	private RoomModules() {
	}

	/** this area's state in a server (for tests that check or seed it) */
	public static synchronized RoomModules of(StubServer s) {
		return STATES.computeIfAbsent(s, k -> new RoomModules());
	}

	static void register(StubServer s) {
		RoomModules m = of(s);
		m.register0(s);
	}

	private void register0(StubServer s) {
		s.on("/rpc/room/setinfo", c -> {
			User me = c.me(), owner = c.owner();
			boolean mine = me == owner;
			List<Object> items = new ArrayList<>(DressModules.dress(owner).room);
			return map("badge", map("minimailnewcount", false, "newscount", false, "presentcount", false,
					"bbsnewcount", false, "newshopitem", false), "canTouch", !mine && !touchedToday(owner, me),
					"level", owner.level, "isMyColony", mine, "wishList", false, "items", items);
		});

		s.on("/rpc/plant/setinfo", c -> map("items", new ArrayList<Object>(plants(c.owner()))));

		// the room's actions: the caller pays the energy (the *_to cost in another's room)
		s.on("/rpc/room/action/shower", c -> roomAction(s, c, "room_bath", "updatebath"));
		s.on("/rpc/room/action/bed", c -> roomAction(s, c, "room_sleep", "updatesleep"));
		s.on("/rpc/room/action/toilet", c -> roomAction(s, c, "room_toilet", "updatetoilet"));

		// a footprint: only in another's room, recorded once a day
		s.on("/rpc/room/action/touch", c -> {
			User me = c.me(), owner = c.owner();
			if (owner == me) throw new Fail(4101, "You cannot leave a footprint in your own room.");
			boolean insert = !touchedToday(owner, me);
			int reward = 0;
			if (insert) {
				spendEnergy(me, cost(s, "room_touch_to"));
				touches.computeIfAbsent(owner.mid, k -> new LinkedHashMap<>()).put(me.mid, today());
				reward = TOUCH_REWARD;
				ShopModules.save(me, reward, false, 0, "Footprint in " + owner.nickname + "'s room");
				FoodQuestModules.gainExp(me, ACTION_EXP);
			}
			return map("data", map("insert", insert), "rewarddona", reward);
		});

		s.on("/rpc/medal/pushbell", c -> {
			User me = c.me();
			int count = bells.merge(me.mid, 1, Integer::sum);
			return map("sumMedalList", List.of(map("colonianid", me.setno, "medalid", 1, "name", "Doorbell " + count)));
		});

		// the room inventory and the room shop (RoomItemThread): seeds here, other room items in the
		// modules registered before
		Module items = s.modules.get("/rpc/room/item/list"), shop = s.modules.get("/rpc/room/shop/itemlist");
		s.on("/rpc/room/item/list", c -> {
			if (!"plant".equals(c.str("itemtype")) && items != null) return items.call(c);
			User me = c.me();
			List<Map<String, Object>> list = new ArrayList<>();
			for (Object[] seed : seeds(c)) {
				int count = me.items.getOrDefault("R" + seed[0], 0);
				if (count > 0) list.add(seedItem(seed, count));
			}
			return page(c, list);
		});
		s.on("/rpc/room/shop/itemlist", c -> {
			if (!"plant".equals(c.str("itemtype")) && shop != null) return shop.call(c);
			List<Map<String, Object>> list = new ArrayList<>();
			for (Object[] seed : seeds(c)) list.add(seedItem(seed, 0));
			return page(c, list);
		});
		// room/shop/chkhaving and room/shop/buy are ShopModules' (the seeds are in its room shop):
		// buying takes the sum of the prices in dona and refuses when the balance is short

		// planting takes one seed of the user's into an empty pot of the user's room (the pot at
		// gridx, gridy: the engine finds it)
		s.on("/rpc/plant/planting", c -> {
			User me = c.me();
			int itemno = c.num("itemno", 0), x = c.num("gridx", -1), y = c.num("gridy", -1), z = c.num("gridz", 0);
			Object[] seed = seed(itemno);
			if (seed == null || me.items.getOrDefault("R" + itemno, 0) < 1) {
				throw new Fail(4301, "You have no seeds of this kind.");
			}
			List<Map<String, Object>> mine = plants(me);
			for (Map<String, Object> p : mine) {
				if (x == (Integer) p.get("gridx") && y == (Integer) p.get("gridy")) {
					throw new Fail(4303, "This pot is full.");
				}
			}
			if (mine.size() >= MAX_PLANTS) throw new Fail(4304, "Only " + MAX_PLANTS + " plants can grow at once.");
			spendEnergy(me, cost(s, "plant_seed_mine"));
			me.items.merge("R" + itemno, -1, Integer::sum);
			long now = now(), seq = nextSeq++;
			int growtime = (Integer) seed[4];
			mine.add(map("seq", seq, "gridx", x, "gridy", y, "gridz", z, "growtime", growtime, "itemtype", "plant",
					"itemno", itemno, "eventid", "", "pngchksum", 0, "cbfchksum", 0, "powertime", 0L, "bonustime", 0L,
					"createtime", now));
			FoodQuestModules.gainExp(me, ACTION_EXP);
			return map("rewarddona", 0, "data", map("seq", seq, "eventid", "", "growtime", growtime, "createtime", now));
		});

		// a boost takes BOOST_SECONDS off the growing time of a plant that is still growing
		s.on("/rpc/plant/growpower", c -> {
			User me = c.me();
			Map<String, Object> p = myPlant(me, c);
			if (ripe(p)) throw new Fail(4311, "This plant has already grown.");
			spendEnergy(me, cost(s, "plant_grow_power_mine"));
			p.put("bonustime", (Long) p.get("bonustime") + BOOST_SECONDS);
			p.put("powertime", now());
			FoodQuestModules.gainExp(me, ACTION_EXP);
			return map("rewarddona", 0, "data", map("powertime", p.get("powertime"), "bonustime", p.get("bonustime")));
		});

		// a harvest empties the pot and adds the crop to the user's ingredients
		s.on("/rpc/plant/crop", c -> {
			User me = c.me();
			Map<String, Object> p = myPlant(me, c);
			if (!ripe(p)) throw new Fail(4321, "This plant is not ready to harvest yet.");
			spendEnergy(me, cost(s, "plant_crop_mine"));
			plants(me).remove(p);
			int itemno = (Integer) p.get("itemno");
			FoodQuestModules.kitchen(me).ingredients.merge(itemno, 1, Integer::sum);
			FoodQuestModules.gainExp(me, ACTION_EXP);
			return map("rewarddona", 0, "data", map("eventid", "", "itemname", seed(itemno)[5], "itemno", itemno,
					"itemkind", "I", "itemtype", "food", "pngchksum", 0, "cbfchksum", 0));
		});

		s.on("/rpc/plant/delete", c -> {
			User me = c.me();
			plants(me).remove(myPlant(me, c));
			return map("items", new ArrayList<Object>(plants(me)));
		});

		// energy back to full for dona_cost.stomach_recovery
		s.on("/rpc/userenergy/recoverbydona", c -> {
			User me = c.me();
			if (stomach(me) >= STOMACH_MAX) throw new Fail(4401, "Your energy is already full.");
			ShopModules.spend(me, (Integer) settings(s, "dona_cost").get("stomach_recovery"), 0, "Recover energy");
			me.stomach = STOMACH_MAX;
			me.stomachBase = now();
			return null;
		});
	}

	/**
	 * A crop given away (present/dopresent with presenttype P and the plant's seq in seqlist):
	 * the user's ripe plant leaves its pot; returns the crop's item number ("I" + it).
	 */
	public static int cropForPresent(StubServer s, User me, long seq) {
		RoomModules m = of(s);
		for (Map<String, Object> p : m.plants(me)) {
			if (seq == (Long) p.get("seq")) {
				if (!ripe(p)) throw new Fail(4321, "This plant is not ready to harvest yet.");
				m.plants(me).remove(p);
				return (Integer) p.get("itemno");
			}
		}
		throw new Fail(4313, "This plant is no longer there.");
	}

	// ---------------------------------------------------------------- energy

	/** StomachVo of a user, brought up to now */
	static Map<String, Object> energy(User u) {
		stomach(u);
		return map("stomach", u.stomach, "stomachMax", STOMACH_MAX, "rate", STOMACH_RATE, "past_second", 0,
				"regenerateBaseTime", u.stomachBase);
	}

	/** the energy now: what grew back since stomachBase is added, the rest of a period is kept */
	static int stomach(User u) {
		long now = now(), grown = (now - u.stomachBase) / STOMACH_RATE;
		if (u.stomach >= STOMACH_MAX || u.stomach + grown >= STOMACH_MAX) {
			u.stomach = Math.max(u.stomach, STOMACH_MAX);
			u.stomachBase = now;
		} else if (grown > 0) {
			u.stomach += (int) grown;
			u.stomachBase += grown * STOMACH_RATE;
		}
		return u.stomach;
	}

	/** takes energy, refusing when there is too little */
	static void spendEnergy(User u, int cost) {
		if (stomach(u) < cost) throw new Fail(4001, "You do not have enough energy.");
		u.stomach -= cost;
	}

	// ---------------------------------------------------------------- helpers

	Map<String, Object> roomAction(StubServer s, Call c, String cost, String timeKey) {
		User me = c.me(), owner = c.owner();
		spendEnergy(me, cost(s, cost + (owner == me ? "_mine" : "_to")));
		FoodQuestModules.gainExp(me, ACTION_EXP);
		return map("data", map(timeKey, now(), "stomach", me.stomach), "rewarddona", 0);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> settings(StubServer s, String key) {
		return (Map<String, Object>) ((Map<String, Object>) StartUpModules.noAuthInfo(s).get("activityparams")).get(key);
	}

	/** an action's energy cost from the startup settings (stomach_cost) */
	static int cost(StubServer s, String key) {
		return (Integer) settings(s, "stomach_cost").get(key);
	}

	public List<Map<String, Object>> plants(User u) {
		return plants.computeIfAbsent(u.mid, k -> new ArrayList<>());
	}

	/** the plant named by "seq"; another's plant is refused */
	Map<String, Object> myPlant(User me, Call c) {
		long seq = c.num("seq", 0);
		for (List<Map<String, Object>> list : plants.values()) {
			for (Map<String, Object> p : list) {
				if (seq == (Long) p.get("seq")) {
					if (list != plants(me)) throw new Fail(4312, "Only the owner of this room can do that.");
					return p;
				}
			}
		}
		throw new Fail(4313, "This plant is no longer there.");
	}

	static boolean ripe(Map<String, Object> p) {
		return now() >= (Long) p.get("createtime") + (Integer) p.get("growtime") - (Long) p.get("bonustime");
	}

	static Object[] seed(int itemno) {
		for (Object[] seed : SEEDS) {
			if ((Integer) seed[0] == itemno) return seed;
		}
		return null;
	}

	/** the seeds of the requested category (the room item lists only hold itemtype plant) */
	static List<Object[]> seeds(Call c) {
		List<Object[]> list = new ArrayList<>();
		if (!"plant".equals(c.str("itemtype"))) return list;
		for (Object[] seed : SEEDS) {
			if (seed[2].equals(c.str("category"))) list.add(seed);
		}
		return list;
	}

	static Map<String, Object> seedItem(Object[] seed, int count) {
		return map("itemno", seed[0], "itemtype", "plant", "itemname", seed[1], "count", count, "price", seed[3],
				"btype", "R", "pngchksum", 0, "cbfchksum", 0, "newyn", "N", "presentyn", "Y", "fixed", false);
	}

	/** RoomItemM: rowcnt items from rowno */
	static Map<String, Object> page(Call c, List<Map<String, Object>> all) {
		int rowno = Math.max(0, c.num("rowno", 0)), rowcnt = c.num("rowcnt", 40);
		List<Object> items = new ArrayList<>(all.subList(Math.min(rowno, all.size()), Math.min(rowno + rowcnt, all.size())));
		return map("category", c.str("category"), "validyn", true, "itemtype", c.str("itemtype"), "rowcnt", rowcnt,
				"total", all.size(), "rowno", rowno, "order", c.str("order"), "items", items);
	}

	boolean touchedToday(User owner, User visitor) {
		return today().equals(touches.getOrDefault(owner.mid, Map.of()).get(visitor.mid));
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	static long now() {
		return System.currentTimeMillis() / 1000L;
	}
}

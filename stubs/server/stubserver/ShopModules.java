package stubserver;

import static stubserver.StubServer.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

/**
 * Server stand-in: shops, dona and gacha (service/bill, gacha, egacha, fbgacha, luckybag, composegacha,
 * typedshop, info/shopinfo, and the planet/room/food/useritem shop/buy and shop/chkhaving modules).
 * The seed catalogue is what a fresh game offers; everything else is per-user state kept here.
 * Items a user owns live in User.items (shared with the other areas), keyed item kind + item number.
 */
public final class ShopModules {

	private ShopModules() {
	}

	static final int E_NOT_ENOUGH_DONA = 3101;
	static final int E_NO_TICKET = 3102;
	static final int E_SOLD_OUT = 1008;
	/** BillM.ChargeInfo.chargeresult: charged now, and charged before (the client drops the retry) */
	static final int CHARGE_SUCCESS = 10;
	static final int CHARGE_DONE_BEFORE = 100;

	// ---------------------------------------------------------------- seed catalogue

	/** shop items by area (useritem, planet, room, food): itemno → {itemno, itemtype, itemname, price} */
	static final Map<String, Map<Integer, Map<String, Object>>> SHOP = new HashMap<>();
	/** the item kind (User.items key prefix) of each shop area */
	static final Map<String, String> KINDS = Map.of("useritem", "U", "planet", "P", "room", "R", "food", "F");
	/** gachas: itemno → {itemno, itemtype, itemname, price, colorno, detail}, contents in GACHA_ITEMS */
	static final Map<Integer, Map<String, Object>> GACHAS = new LinkedHashMap<>();
	static final Map<Integer, List<Map<String, Object>>> GACHA_ITEMS = new HashMap<>();
	/** dona products of the store: itemno (donano) → DonaInfo */
	static final Map<Integer, Map<String, Object>> DONA = new LinkedHashMap<>();
	/** gacha-ticket products: itemno → {tickettype, itemno, disp, itemtype, price, productid, count} */
	static final Map<Integer, Map<String, Object>> TICKETS = new LinkedHashMap<>();
	static final List<Map<String, Object>> LUCKY_BAGS = new ArrayList<>();
	static final List<Map<String, Object>> COMPOSE_POTS = new ArrayList<>();
	static final List<Map<String, Object>> DAILY = new ArrayList<>();

	static Map<String, Object> item(int itemno, String itemtype, String itemname, int price) {
		return map("itemno", itemno, "itemtype", itemtype, "itemname", itemname, "price", price, "pngchksum", 0, "cbfchksum", 0, "itemkind", "U");
	}

	static void shopItem(String area, int itemno, String itemtype, String name, int price) {
		Map<String, Object> it = item(itemno, itemtype, name, price);
		it.put("itemkind", KINDS.get(area));
		SHOP.computeIfAbsent(area, k -> new LinkedHashMap<>()).put(itemno, it);
	}

	static {
		shopItem("useritem", 1001, "tshirt", "Blue T-shirt", 30);
		shopItem("useritem", 1002, "skirt", "Red skirt", 40);
		shopItem("useritem", 1003, "shoes", "Sneakers", 500);
		shopItem("planet", 2001, "tree", "Small tree", 20);
		shopItem("planet", 2002, "rock", "Rock", 10);
		shopItem("room", 3001, "bed", "Wooden bed", 50);
		shopItem("room", 3002, "sofa", "Sofa", 60);
		shopItem("room", 3003, "seed", "Tulip seed", 5);
		shopItem("food", 4001, "F", "Apple", 3);
		shopItem("food", 4002, "F", "Carrot", 4);

		GACHAS.put(501, map("itemno", 501, "itemtype", "gacha", "itemname", "Star gumball", "price", 50, "colorno", 1, "detail", "Star goods"));
		GACHAS.put(502, map("itemno", 502, "itemtype", "gacha", "itemname", "Moon gumball", "price", 80, "colorno", 2, "detail", "Moon goods"));
		GACHA_ITEMS.put(501, List.of(item(5011, "hat", "Star hat", 0), item(5012, "tshirt", "Star shirt", 0), item(5013, "shoes", "Star boots", 0)));
		GACHA_ITEMS.put(502, List.of(item(5021, "hat", "Moon hat", 0), item(5022, "skirt", "Moon skirt", 0)));
		/** the friend-help gacha (fbgacha) and the Xmas gumball (egacha) */
		GACHAS.put(601, map("itemno", 601, "itemtype", "fbgacha", "itemname", "Friend gumball", "price", 0, "colorno", 3, "detail", "Friends' goods"));
		GACHA_ITEMS.put(601, List.of(item(6011, "bag", "Friend bag", 0), item(6012, "hat", "Friend cap", 0)));
		GACHAS.put(701, map("itemno", 701, "itemtype", "egacha", "itemname", "Xmas gumball", "price", 0, "colorno", 4, "detail", "Xmas goods"));
		GACHA_ITEMS.put(701, List.of(item(7011, "hat", "Santa hat", 0), item(7012, "tshirt", "Reindeer sweater", 0)));

		DONA.put(1, map("donavaluekind", "P", "itemtype", "dona", "itemno", 1, "price", 0.99, "bonusamt", 0, "donaamt", 100,
				"productid", "jp.elbeza.minime.dona.100", "donaname", "100 dona", "appid", 1, "tier", 1, "bonusrate", 0));
		DONA.put(2, map("donavaluekind", "P", "itemtype", "dona", "itemno", 2, "price", 4.99, "bonusamt", 50, "donaamt", 500,
				"productid", "jp.elbeza.minime.dona.500", "donaname", "500 dona", "appid", 1, "tier", 5, "bonusrate", 10));
		TICKETS.put(11, map("tickettype", 1, "itemno", 11, "disp", "3 gumball tickets", "itemtype", "ticket", "price", 2,
				"productid", "jp.elbeza.minime.gachaticket.3", "count", 3));
		TICKETS.put(12, map("tickettype", 2, "itemno", 12, "disp", "10 gumball tickets", "itemtype", "ticket", "price", 5,
				"productid", "jp.elbeza.minime.gachaticket.10", "count", 10));

		LUCKY_BAGS.add(map("bagid", 801, "title", "Spring bag", "price", 100, "totcnt", 50, "remaincnt", 50, "itemamt", 2,
				"pngchksum", 0, "bagdesc", "Two spring items", "items", List.of(item(8011, "hat", "Flower hat", 0), item(8012, "tshirt", "Petal shirt", 0), item(8013, "shoes", "Leaf shoes", 0))));
		LUCKY_BAGS.add(map("bagid", 802, "title", "Last bag", "price", 30, "totcnt", 1, "remaincnt", 1, "itemamt", 1,
				"pngchksum", 0, "bagdesc", "Only one left", "items", List.of(item(8021, "bag", "Mystery bag", 0))));

		COMPOSE_POTS.add(map("cggno", 901, "detail", "Clothes pot", "colorno", 1, "shoporder", 1, "newyn", "N",
				"starttime", 0L, "endtime", 0L, "cglist", List.of(map("cgno", 9011, "price", 20, "itemkind", "U", "colorno", 1, "gaugefull", 100))));
		GACHA_ITEMS.put(9011, List.of(item(9111, "hat", "Pot hat", 0), item(9112, "skirt", "Pot skirt", 0)));

		DAILY.add(dailyItem(1101, "hat", "Beret", 15, false));
		DAILY.add(dailyItem(1102, "tshirt", "Striped shirt", 25, false));
		DAILY.add(dailyItem(1103, "shoes", "Boots", 35, false));
		DAILY.add(dailyItem(1104, "bag", "Gold bag", 60, true));
	}

	static Map<String, Object> dailyItem(int itemno, String itemtype, String name, int price, boolean rare) {
		return map("itemno", itemno, "price", price, "currentcnt", 0, "nextcnt", 0, "remain", 3, "path", "", "pngchksum", 0,
				"itemkind", "U", "itemtype", itemtype, "description", name, "itemname", name, "rareflg", rare);
	}

	// ---------------------------------------------------------------- per-user state

	/** what a user holds in this area */
	public static final class Wallet {
		public final List<Map<String, Object>> tickets = new ArrayList<>();
		public final List<Map<String, Object>> ticketUses = new ArrayList<>();
		public final List<Map<String, Object>> saved = new ArrayList<>();
		public final List<Map<String, Object>> spent = new ArrayList<>();
		final List<Map<String, Object>> inapp = new ArrayList<>();
		/** charges registered with the store: xcno → {itemno, itemtype, state R|C|F} */
		public final Map<String, Map<String, Object>> charges = new LinkedHashMap<>();
		/** friend gacha: helpers (mids) that answered my request, tickets, who I asked */
		public final List<Integer> helpers = new ArrayList<>();
		public final List<Integer> asked = new ArrayList<>();
		public int fbtickets;
		final Map<Integer, Integer> gachaCounts = new HashMap<>();
		final Map<Integer, Integer> bagBought = new HashMap<>();
		public final Map<Integer, Integer> dailyBought = new HashMap<>();
	}

	static final Map<Integer, Wallet> WALLETS = new HashMap<>();
	static final Map<Integer, Integer> BAG_REMAIN = new HashMap<>();
	static long nextSeq = 1;

	public static Wallet wallet(User u) {
		return WALLETS.computeIfAbsent(u.mid, k -> new Wallet());
	}

	static long now() {
		return System.currentTimeMillis();
	}

	/** Takes dona (free first, then paid) and writes the spent history; refuses when not enough. */
	static void spend(User u, int amount, int itemno, String desc) {
		if (amount < 0) throw new Fail(1002, "Bad price.");
		if (u.donafree + u.donapay < amount) throw new Fail(E_NOT_ENOUGH_DONA, "Not enough dona.");
		int free = Math.min(u.donafree, amount);
		u.donafree -= free;
		u.donapay -= amount - free;
		if (amount > 0) {
			wallet(u).spent.add(0, map("time", now(), "donaamt", amount, "itemno", itemno, "payed", amount > free, "desc", desc));
		}
	}

	/** Gives dona and writes the saved history. */
	static void save(User u, int amount, boolean paid, int itemno, String desc) {
		if (paid) u.donapay += amount;
		else u.donafree += amount;
		wallet(u).saved.add(0, map("time", now(), "donaamt", amount, "itemno", itemno, "payed", paid, "desc", desc));
	}

	static String key(Map<String, Object> item) {
		return String.valueOf(item.get("itemkind")) + item.get("itemno");
	}

	/** the user now owns one more of the item */
	static void own(User u, Map<String, Object> item) {
		u.items.merge(key(item), 1, Integer::sum);
	}

	static int owned(User u, Map<String, Object> item) {
		return u.items.getOrDefault(key(item), 0);
	}

	/** draws one item of the catalogue: every item once before any repeats, in order */
	static Map<String, Object> draw(User u, int gachano) {
		List<Map<String, Object>> items = GACHA_ITEMS.get(gachano);
		if (items == null || items.isEmpty()) throw new Fail(3001, "This gumball does not exist.");
		Map<String, Object> best = items.get(0);
		for (Map<String, Object> it : items) {
			if (owned(u, it) < owned(u, best)) best = it;
		}
		own(u, best);
		Map<String, Object> got = new LinkedHashMap<>(best);
		got.remove("price");
		got.remove("cbfchksum");
		return got;
	}

	static Map<String, Object> gacha(int itemno, String type) {
		Map<String, Object> g = GACHAS.get(itemno);
		if (g == null || !type.equals(g.get("itemtype"))) throw new Fail(3001, "This gumball does not exist.");
		return g;
	}

	static Map<String, Object> collection(User owner, int gachano) {
		List<Object> out = new ArrayList<>();
		List<Map<String, Object>> items = GACHA_ITEMS.get(gachano);
		for (Map<String, Object> it : items) {
			Map<String, Object> m = new LinkedHashMap<>(it);
			m.put("itemkind", "U");
			m.put("weight", 1);
			m.put("odds", 100f / items.size());
			m.put("collectcnt", owned(owner, it));
			m.put("secret", 0);
			out.add(m);
		}
		return map("items", out);
	}

	static Map<String, Object> collectionList(String type, int rowno) {
		// -1 is the rowno the last page gave back: past it there is no item array
		if (rowno < 0) return map("rowno", -1, "rowcnt", 0);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> g : GACHAS.values()) {
			if (type.equals(g.get("itemtype"))) {
				out.add(map("groupno", 1, "itemno", g.get("itemno"), "itemtype", g.get("itemtype"), "pngchksum", 0,
						"starttime", "", "endtime", "", "itemname", g.get("itemname")));
			}
		}
		return map("rowno", -1, "rowcnt", out.size(), "items", out);
	}

	/** the rowno of the next page, -1 when this page was the last */
	static long next(List<?> all, long rowno, List<?> page) {
		return rowno + page.size() < all.size() ? rowno + page.size() : -1;
	}

	/** one page of a list, newest first */
	static List<Map<String, Object>> page(List<Map<String, Object>> all, long rowno, int rowcnt) {
		int from = (int) Math.min(Math.max(rowno, 0), all.size());
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(rowcnt, 1))));
	}

	public static void addTickets(User u, int count, String name) {
		for (int i = 0; i < count; i++) {
			wallet(u).tickets.add(map("ticketseq", nextSeq++, "ticketname", name, "ticketid", 1, "expiretime", now() + 30L * 86400000L));
		}
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object v) {
		return v instanceof List ? (List<Object>) v : new ArrayList<>();
	}

	static int num(Object v) {
		return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v));
	}

	// ---------------------------------------------------------------- modules

	static void register(StubServer s) {
		registerBill(s);
		registerGacha(s);
		registerFbGacha(s);
		registerOthers(s);
	}

	static void registerBill(StubServer s) {
		s.on("/rpc/info/shopinfo", c -> {
			List<Object> v = new ArrayList<>();
			for (String id : new String[] { "S_FASHION", "S_COLONY", "S_INTERIOR", "S_PLANT", "S_GACHA", "S_FBGACHA", "S_COMP", "S_LUCKY", "S_GTICKET" }) {
				v.add(map("version_id", id, "version", 1, "useyn", "Y"));
			}
			return map("versionList", v);
		});

		s.on("/rpc/bill/dona/displaydonalist", c -> map("category", 1, "bannerUrl", "", "donaList", new ArrayList<>(DONA.values())));

		s.on("/rpc/bill/pglist", c -> map("pglist", List.of(map("pgid", 1, "pgname", "Card", "appid", 1, "logourl", "",
				"initurl", "http://" + c.server().host(false) + "/pay/card?mid=" + c.me().mid))));

		// a charge opened before the store purchase: a dona or ticket product, the friend-gacha
		// spin, or (itemtype given, from the engine's event screens) an event item
		s.on("/rpc/bill/registchargeinfo", c -> {
			User me = c.me();
			int no = c.num("donano", 0);
			if (!DONA.containsKey(no) && !TICKETS.containsKey(no) && no != FB_GACHA && (c.str("itemtype") == null || no <= 0)) {
				throw new Fail(3001, "This product does not exist.");
			}
			String xcno = "XC" + (nextSeq++);
			wallet(me).charges.put(xcno, map("itemno", no, "state", "R"));
			return map("xcno", xcno, "fail", 0);
		});

		// the store has paid: the charge gives what was bought (by the item type the client sends)
		s.on("/rpc/bill/startcharge", c -> {
			User me = c.me();
			Map<String, Object> ch = wallet(me).charges.get(c.str("xcno"));
			if (ch != null && "C".equals(ch.get("state"))) {
				return map("mid", me.mid, "chargeno", 0, "chargeresult", CHARGE_DONE_BEFORE, "appid", 1, "donapayamt", me.donapay, "donafreeamt", me.donafree);
			}
			if (ch == null) throw new Fail(3201, "This charge is not open.");
			if (c.str("orderid") == null || c.str("orderid").isEmpty()) throw new Fail(3202, "The store order is missing.");
			int no = num(ch.get("itemno"));
			String type = c.str("itemtype") == null ? "" : c.str("itemtype");
			Map<String, Object> event = null;
			if (type.equals("ticket") && TICKETS.containsKey(no)) {
				Map<String, Object> t = TICKETS.get(no);
				addTickets(me, num(t.get("count")), "Gumball ticket");
				wallet(me).inapp.add(0, map("time", now(), "donaamt", t.get("price"), "itemno", no, "payed", true, "desc", t.get("disp")));
			} else if (type.equals("fbticket")) {
				wallet(me).fbtickets++;
				wallet(me).inapp.add(0, map("time", now(), "donaamt", 0.99, "itemno", no, "payed", true, "desc", "Friend gumball spin"));
			} else if (type.equals("ticket") || type.equals("direct")) {
				Map<String, Object> it = item(no, "event", "Event item " + no, 0);
				own(me, it);
				event = map("eventid", String.valueOf(c.str("userdata")), "itemname", it.get("itemname"), "itemno", no, "itemtype", "event",
						"itemkind", "U", "cbfchksum", 0, "pngchksum", 0);
			} else if (DONA.containsKey(no)) {
				Map<String, Object> dona = DONA.get(no);
				save(me, num(dona.get("donaamt")), true, no, String.valueOf(dona.get("donaname")));
				if (num(dona.get("bonusamt")) > 0) save(me, num(dona.get("bonusamt")), false, no, "Bonus");
				wallet(me).inapp.add(0, map("time", now(), "donaamt", dona.get("price"), "itemno", no, "payed", true, "desc", dona.get("donaname")));
			} else {
				throw new Fail(3001, "This product does not exist.");
			}
			ch.put("state", "C");
			Map<String, Object> r = map("mid", me.mid, "chargeno", no, "chargeresult", CHARGE_SUCCESS, "appid", 1, "donapayamt", me.donapay, "donafreeamt", me.donafree);
			if (event != null) r.put("data", event);
			return r;
		});

		s.on("/rpc/bill/pending", c -> {
			for (Map.Entry<String, Map<String, Object>> e : wallet(c.me()).charges.entrySet()) {
				if ("R".equals(e.getValue().get("state"))) return map("xcno", e.getKey());
			}
			return map("xcno", "");
		});

		s.on("/rpc/bill/chargefail", c -> {
			Map<String, Object> ch = wallet(c.me()).charges.get(c.str("xcno"));
			if (ch == null) throw new Fail(3201, "This charge is not open.");
			if ("R".equals(ch.get("state"))) ch.put("state", "F");
			ch.put("errcode", c.str("errcode"));
			return null;
		});

		for (String[] h : new String[][] { { "/rpc/bill/dona/saveddonahistory", "saved" }, { "/rpc/bill/dona/spentdonahistory", "spent" },
				{ "/rpc/bill/inapp/history", "inapp" } }) {
			s.on(h[0], c -> {
				Wallet w = wallet(c.me());
				List<Map<String, Object>> all = h[1].equals("saved") ? w.saved : h[1].equals("spent") ? w.spent : w.inapp;
				int rowno = c.num("rowno", 0), rowcnt = c.num("rowcnt", 20);
				List<Map<String, Object>> p = page(all, rowno, rowcnt);
				return map("hasnext", rowno + p.size() < all.size(), "nextrowno", rowno + p.size(), "rowcnt", p.size(),
						"nextfreerowno", rowno + p.size(), "resultlist", p);
			});
		}

		// item shops: the bag's item numbers, each bought once at its catalogue price
		for (String area : new String[] { "useritem", "planet", "room", "food" }) {
			s.on("/rpc/" + area + "/shop/buy", c -> {
				User me = c.me();
				List<Map<String, Object>> bag = new ArrayList<>();
				int total = 0;
				for (Object no : list(c.cmd.get("itemnolist"))) {
					Map<String, Object> it = SHOP.get(area).get(num(no));
					if (it == null) throw new Fail(3001, "This item is not sold.");
					bag.add(it);
					total += num(it.get("price"));
				}
				if (bag.isEmpty()) throw new Fail(1002, "The shopping bag is empty.");
				spend(me, total, num(bag.get(0).get("itemno")), bag.size() == 1 ? String.valueOf(bag.get(0).get("itemname")) : bag.size() + " items");
				for (Map<String, Object> it : bag) own(me, it);
				return null;
			});
			if (area.equals("food")) continue;
			s.on("/rpc/" + area + "/shop/chkhaving", c -> {
				User me = c.me();
				List<Object> out = new ArrayList<>();
				for (Object no : list(c.cmd.get("itemnolist"))) {
					Map<String, Object> it = SHOP.get(area).get(num(no));
					if (it == null) continue;
					Map<String, Object> m = new LinkedHashMap<>(it);
					m.put("cnt", owned(me, it));
					out.add(m);
				}
				return map("itemlist", out);
			});
		}
	}

	static void registerGacha(StubServer s) {
		s.on("/rpc/gacha/list", c -> {
			User me = c.me();
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> g : GACHAS.values()) {
				if (!"gacha".equals(g.get("itemtype"))) continue;
				Map<String, Object> m = new LinkedHashMap<>(g);
				m.putAll(map("seriesid", 0, "dday", 0, "limitalert", "", "ticketcnt", wallet(me).tickets.size(), "pngchksum", 0, "newyn", "N"));
				list.add(m);
			}
			return map("categoryid", c.num("categoryid", 0), "rowno", 0, "rowcnt", list.size(), "order", "asc", "totcnt", list.size(),
					"serieslist", new ArrayList<>(), "gachalist", list);
		});

		s.on("/rpc/gacha/buy", c -> {
			User me = c.me();
			Map<String, Object> g = gacha(c.num("itemno", 0), "gacha");
			int price = num(g.get("price"));
			spend(me, price, num(g.get("itemno")), String.valueOf(g.get("itemname")));
			Map<String, Object> got = draw(me, num(g.get("itemno")));
			return map("item", got, "ticketcnt", wallet(me).tickets.size(), "updateseries", map("seriesid", 0, "buycnt", 0));
		});

		s.on("/rpc/gacha/buywithticket", c -> {
			User me = c.me();
			Map<String, Object> g = gacha(c.num("itemno", 0), "gacha");
			Wallet w = wallet(me);
			if (w.tickets.isEmpty()) throw new Fail(E_NO_TICKET, "You have no gumball ticket.");
			Map<String, Object> t = w.tickets.remove(0);
			Map<String, Object> got = draw(me, num(g.get("itemno")));
			w.ticketUses.add(0, map("ticketseq", t.get("ticketseq"), "createtime", now(), "itemno", got.get("itemno"), "itemname", got.get("itemname"),
					"itemtype", got.get("itemtype"), "mid", me.mid, "gachaname", g.get("itemname"), "gachano", g.get("itemno"),
					"rowno", w.ticketUses.size(), "itemkind", "U"));
			return map("item", got, "ticketcnt", w.tickets.size(), "updateseries", map("seriesid", 0, "buycnt", 0));
		});

		s.on("/rpc/gacha/ticketcnt", c -> map("cnt", wallet(c.me()).tickets.size()));

		s.on("/rpc/gacha/ticketlist", c -> {
			Wallet w = wallet(c.me());
			List<Map<String, Object>> p = page(w.tickets, c.num("rowno", 0), c.num("rowcnt", 20));
			return map("rowno", next(w.tickets, c.num("rowno", 0), p), "rowcnt", p.size(), "order", "asc", "items", p, "cnt", w.tickets.size());
		});

		s.on("/rpc/gacha/ticketuselist", c -> {
			Wallet w = wallet(c.me());
			List<Map<String, Object>> p = page(w.ticketUses, c.num("rowno", 0), c.num("rowcnt", 20));
			return map("rowno", next(w.ticketUses, c.num("rowno", 0), p), "rowcnt", p.size(), "order", "desc", "items", p, "ticketcnt", w.tickets.size());
		});

		s.on("/rpc/gacha/gticketlist", c -> {
			List<Object> items = new ArrayList<>();
			for (Map<String, Object> t : TICKETS.values()) {
				Map<String, Object> m = new LinkedHashMap<>(t);
				m.remove("count");
				items.add(m);
			}
			return map("hasGachaTicket", wallet(c.me()).tickets.isEmpty() ? 0 : 1, "type", "ticket", "ticketEventItem", items);
		});

		s.on("/rpc/gacha/listforcollection", c -> collectionList("gacha", c.num("rowno", 0)));
		s.on("/rpc/fbgacha/listforcollection", c -> collectionList("fbgacha", c.num("rowno", 0)));
		s.on("/rpc/gacha/collection", c -> collection(c.owner(), num(gacha(c.num("itemno", 0), "gacha").get("itemno"))));
		s.on("/rpc/fbgacha/collection", c -> collection(c.owner(), num(gacha(c.num("itemno", 0), "fbgacha").get("itemno"))));
		s.on("/rpc/egacha/collection", c -> collection(c.owner(), 701));
	}

	static final int FB_GACHA = 601;
	static final int FB_COUNT_PER_SPIN = 3;

	static Map<String, Object> fbList(StubServer s, List<Integer> mids) {
		List<Object> out = new ArrayList<>();
		long row = 0;
		for (int mid : mids) {
			User u = s.users.get(mid);
			if (u == null) continue;
			// rowno is the key a spin sends back (pks): the helper's mid
			out.add(map("fbid", "FB".equals(u.idsrc) ? u.loginid : String.valueOf(u.mid), "fbname", u.nickname, "time", now(), "mid", u.mid, "rowno", (long) u.mid));
			row++;
		}
		return map("fbgachaNo", FB_GACHA, "order", false, "rowno", row, "rowcnt", out.size(), "endTime", now() + 86400000L,
				"currentTime", now(), "fblist", out);
	}

	static Map<String, Object> fbItem(Map<String, Object> got) {
		return map("itemno", got.get("itemno"), "itemname", got.get("itemname"), "itemkind", "U", "itemtype", got.get("itemtype"), "pngchksum", 0);
	}

	static void registerFbGacha(StubServer s) {
		s.on("/rpc/fbgacha/info", c -> {
			Wallet w = wallet(c.me());
			Map<String, Object> g = GACHAS.get(FB_GACHA);
			Map<String, Object> info = map("itemno", FB_GACHA, "itemname", g.get("itemname"), "colorno", g.get("colorno"), "itemtype", "fbgacha",
					"pngchksum", 0, "newyn", "N", "spintimes", w.gachaCounts.getOrDefault(FB_GACHA, 0), "fbticketcnt", w.fbtickets,
					"iap", map("itemno", FB_GACHA, "appid", 1, "dispname", "One spin", "itemtype", "fbgacha", "price", 0.99, "productid", "jp.elbeza.minime.fbgacha.1", "tier", 1),
					"detail", g.get("detail"), "fbcountperspin", FB_COUNT_PER_SPIN);
			Map<String, Object> l = fbList(c.server(), w.helpers);
			return map("fbgachaNo", FB_GACHA, "gachaInfo", info, "totalHelpCount", w.helpers.size(), "endTime", l.get("endTime"),
					"currentTime", l.get("currentTime"), "fblist", l.get("fblist"));
		});

		s.on("/rpc/fbgacha/freeaction", c -> {
			User me = c.me();
			Wallet w = wallet(me);
			List<Integer> used = new ArrayList<>();
			for (Object pk : list(c.cmd.get("pks"))) {
				int mid = num(pk);
				if (w.helpers.contains(mid) && !used.contains(mid)) used.add(mid);
			}
			if (used.size() < FB_COUNT_PER_SPIN) throw new Fail(3103, "Not enough friends have helped yet.");
			w.helpers.removeAll(used.subList(0, FB_COUNT_PER_SPIN));
			w.gachaCounts.merge(FB_GACHA, 1, Integer::sum);
			return map("fbgachaNo", FB_GACHA, "item", fbItem(draw(me, FB_GACHA)));
		});

		s.on("/rpc/fbgacha/buywithticket", c -> {
			User me = c.me();
			Wallet w = wallet(me);
			if (w.fbtickets <= 0) throw new Fail(E_NO_TICKET, "You have no friend gumball ticket.");
			w.fbtickets--;
			w.gachaCounts.merge(FB_GACHA, 1, Integer::sum);
			return map("ticketcnt", w.fbtickets, "item", fbItem(draw(me, FB_GACHA)));
		});

		s.on("/rpc/fbgacha/ticketlist", c -> {
			Wallet w = wallet(c.me());
			List<Object> items = new ArrayList<>();
			for (int i = 0; i < w.fbtickets; i++) {
				items.add(map("ticketid", 1, "ticketname", "Friend gumball ticket", "ticketseq", i + 1, "tickettype", "F", "expiretime", now() + 30L * 86400000L));
			}
			return map("rowno", items.size(), "cnt", items.size(), "rowcnt", items.size(), "order", "asc", "items", items);
		});

		// friends I may ask: every other user not yet asked
		s.on("/rpc/fbgacha/helptargetlist", c -> {
			User me = c.me();
			List<Object> out = new ArrayList<>();
			for (User u : c.server().users.values()) {
				if (u == me || u.nickname == null || wallet(me).asked.contains(u.mid)) continue;
				out.add(map("fbid", "FB".equals(u.idsrc) ? u.loginid : String.valueOf(u.mid), "mid", String.valueOf(u.mid), "fbname", u.nickname,
						"nickname", u.nickname, "time", now()));
			}
			return map("currentTime", now(), "order", "asc", "rowno", 0, "rowcnt", out.size(), "totalcnt", out.size(), "fblist", out);
		});

		s.on("/rpc/fbgacha/requesthelp", c -> {
			User me = c.me();
			int n = 0;
			for (Object m : list(c.cmd.get("mids"))) {
				User u = userByAnyId(c.server(), String.valueOf(m));
				if (u == null || u == me) continue;
				if (!wallet(me).asked.contains(u.mid)) wallet(me).asked.add(u.mid);
				n++;
			}
			if (n == 0) throw new Fail(1002, "Choose a friend to ask.");
			return null;
		});

		// requests waiting for me: users who asked me and whom I haven't helped yet
		s.on("/rpc/fbgacha/waitinghelplist", c -> {
			User me = c.me();
			List<Integer> askers = new ArrayList<>();
			for (Map.Entry<Integer, Wallet> e : WALLETS.entrySet()) {
				if (e.getValue().asked.contains(me.mid) && !e.getValue().helpers.contains(me.mid)) askers.add(e.getKey());
			}
			return fbList(c.server(), askers);
		});

		s.on("/rpc/fbgacha/confirmhelp", c -> {
			User me = c.me();
			int n = 0;
			List<Object> mids = list(c.cmd.get("mids"));
			if (mids.isEmpty()) {
				// no list: every waiting request is answered
				for (Map.Entry<Integer, Wallet> e : WALLETS.entrySet()) if (e.getValue().asked.contains(me.mid)) mids.add(e.getKey());
			}
			for (Object m : mids) {
				Wallet w = WALLETS.get(num(m));
				if (w == null || !w.asked.contains(me.mid)) continue;
				w.asked.remove((Integer) me.mid);
				if (!w.helpers.contains(me.mid)) w.helpers.add(me.mid);
				n++;
			}
			if (n == 0) throw new Fail(1002, "There is no request to answer.");
			return null;
		});
	}

	static User userByAnyId(StubServer s, String id) {
		for (User u : s.users.values()) {
			if (id.equals(String.valueOf(u.mid)) || id.equals(u.loginid)) return u;
		}
		return null;
	}

	static void registerOthers(StubServer s) {
		s.on("/rpc/luckybag/list", c -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> b : LUCKY_BAGS) {
				Map<String, Object> m = new LinkedHashMap<>(b);
				m.remove("items");
				m.put("remaincnt", BAG_REMAIN.getOrDefault(num(b.get("bagid")), num(b.get("remaincnt"))));
				out.add(m);
			}
			return map("list", out);
		});

		s.on("/rpc/luckybag/cnt", c -> {
			for (Map<String, Object> b : LUCKY_BAGS) {
				if (num(b.get("bagid")) == c.num("bagid", 0)) {
					return map("remaincnt", BAG_REMAIN.getOrDefault(num(b.get("bagid")), num(b.get("remaincnt"))), "totcnt", b.get("totcnt"));
				}
			}
			throw new Fail(3001, "This lucky bag does not exist.");
		});

		s.on("/rpc/luckybag/buy", c -> {
			User me = c.me();
			Map<String, Object> bag = null;
			for (Map<String, Object> b : LUCKY_BAGS) if (num(b.get("bagid")) == c.num("bagid", 0)) bag = b;
			if (bag == null) throw new Fail(3001, "This lucky bag does not exist.");
			int bagid = num(bag.get("bagid"));
			int remain = BAG_REMAIN.getOrDefault(bagid, num(bag.get("remaincnt")));
			if (remain <= 0) throw new Fail(E_SOLD_OUT, "This lucky bag is sold out.");
			spend(me, num(bag.get("price")), bagid, String.valueOf(bag.get("title")));
			BAG_REMAIN.put(bagid, remain - 1);
			List<Object> got = new ArrayList<>();
			List<?> items = (List<?>) bag.get("items");
			int start = wallet(me).bagBought.merge(bagid, 1, Integer::sum) - 1;
			for (int i = 0; i < num(bag.get("itemamt")); i++) {
				@SuppressWarnings("unchecked")
				Map<String, Object> it = (Map<String, Object>) items.get((start + i) % items.size());
				own(me, it);
				got.add(map("itemtype", it.get("itemtype"), "itemno", it.get("itemno"), "itemkind", "U", "itemname", it.get("itemname"), "pngchksum", 0));
			}
			return map("remaincnt", remain - 1, "items", got);
		});

		s.on("/rpc/composegacha/list", c -> map("cgglist", COMPOSE_POTS));

		s.on("/rpc/composegacha/useritem", c -> {
			User me = c.me();
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map.Entry<String, Integer> e : me.items.entrySet()) {
				Map<String, Object> it = find(e.getKey());
				if (it == null || e.getValue() <= 0) continue;
				Map<String, Object> m = new LinkedHashMap<>(it);
				m.putAll(map("selectednum", 0, "usecnt", e.getValue(), "itemkind", "U", "gotyn", "Y"));
				m.remove("cbfchksum");
				out.add(m);
			}
			List<Map<String, Object>> p = page(out, c.num("rowno", 0), c.num("rowcnt", 20));
			return map("rowno", next(out, c.num("rowno", 0), p), "rowcnt", p.size(), "order", "asc", "items", p);
		});

		s.on("/rpc/composegacha/composeitem", c -> {
			User me = c.me();
			Map<String, Object> pot = null;
			for (Map<String, Object> g : COMPOSE_POTS) {
				if (num(g.get("cggno")) != c.num("cggno", 0)) continue;
				for (Object o : list(g.get("cglist"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> cg = (Map<String, Object>) o;
					if (num(cg.get("cgno")) == c.num("cgno", 0)) pot = cg;
				}
			}
			if (pot == null) throw new Fail(3001, "This pot does not exist.");
			int gauge = 0;
			Map<String, Integer> use = new LinkedHashMap<>();
			for (Object o : list(c.cmd.get("items"))) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = (Map<String, Object>) o;
				Map<String, Object> it = findByNo(me, num(m.get("itemno")));
				int cnt = num(m.get("cnt"));
				if (it == null || cnt <= 0 || owned(me, it) < cnt) throw new Fail(3104, "You don't have these materials.");
				use.merge(key(it), cnt, Integer::sum);
				gauge += Math.max(1, num(it.get("price"))) * cnt;
			}
			if (gauge < num(pot.get("gaugefull"))) throw new Fail(3105, "The pot is not full yet.");
			spend(me, num(pot.get("price")), num(pot.get("cgno")), "Compose");
			for (Map.Entry<String, Integer> e : use.entrySet()) me.items.merge(e.getKey(), -e.getValue(), Integer::sum);
			Map<String, Object> got = draw(me, num(pot.get("cgno")));
			return map("complete", true, "data", map("itemno", got.get("itemno"), "itemname", got.get("itemname"), "pngchksum", 0,
					"itemkind", "U", "itemtype", got.get("itemtype"), "ticketcnt", wallet(me).tickets.size()));
		});

		s.on("/rpc/composegacha/collection", c -> {
			User owner = c.owner();
			List<Object> out = new ArrayList<>();
			List<Map<String, Object>> items = GACHA_ITEMS.get(c.num("cgno", 0));
			if (items == null) throw new Fail(3001, "This pot does not exist.");
			for (Map<String, Object> it : items) {
				int n = owned(owner, it);
				out.add(map("itemno", it.get("itemno"), "price", 0, "weight", 1, "collectcnt", n, "itemname", it.get("itemname"), "pngchksum", 0,
						"itemkind", "U", "itemtype", it.get("itemtype"), "gotyn", n > 0 ? "Y" : "N"));
			}
			return map("items", out);
		});

		s.on("/rpc/typedshop/daily/itemlist", c -> {
			Wallet w = wallet(c.me());
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> d : DAILY) {
				Map<String, Object> m = new LinkedHashMap<>(d);
				m.put("remain", num(d.get("remain")) - w.dailyBought.getOrDefault(num(d.get("itemno")), 0));
				out.add(m);
			}
			return map("shopid", c.num("shopid", 0), "datas", out);
		});

		s.on("/rpc/typedshop/daily/buyitem", c -> {
			User me = c.me();
			Wallet w = wallet(me);
			List<Object> bought = new ArrayList<>();
			for (Object o : list(c.cmd.get("items"))) {
				@SuppressWarnings("unchecked")
				Map<String, Object> want = (Map<String, Object>) o;
				Map<String, Object> d = null;
				for (Map<String, Object> x : DAILY) if (num(x.get("itemno")) == num(want.get("itemno"))) d = x;
				if (d == null) throw new Fail(3001, "This item is not sold today.");
				int no = num(d.get("itemno"));
				if (w.dailyBought.getOrDefault(no, 0) >= num(d.get("remain"))) throw new Fail(E_SOLD_OUT, "This item is sold out.");
				spend(me, num(d.get("price")), no, String.valueOf(d.get("itemname")));
				int left = num(d.get("remain")) - w.dailyBought.merge(no, 1, Integer::sum);
				own(me, d);
				Map<String, Object> got = new LinkedHashMap<>(d);
				got.put("remain", left);
				bought.add(got);
			}
			if (bought.isEmpty()) throw new Fail(1002, "Choose an item.");
			return map("datas", bought, "gifts", new ArrayList<>(), "amout", map("donafreeamt", me.donafree, "donapayamt", me.donapay));
		});
	}

	/** a catalogue item (shop, gacha, bag or daily) by its kind + number key */
	static Map<String, Object> find(String key) {
		for (Map<Integer, Map<String, Object>> area : SHOP.values()) for (Map<String, Object> it : area.values()) if (key.equals(key(it))) return it;
		for (List<Map<String, Object>> l : GACHA_ITEMS.values()) for (Map<String, Object> it : l) if (key.equals(key(it))) return it;
		for (Map<String, Object> b : LUCKY_BAGS) for (Object o : list(b.get("items"))) {
			@SuppressWarnings("unchecked")
			Map<String, Object> it = (Map<String, Object>) o;
			if (key.equals(key(it))) return it;
		}
		for (Map<String, Object> d : DAILY) if (key.equals(key(d))) return d;
		return null;
	}

	static Map<String, Object> findByNo(User u, int itemno) {
		for (String k : u.items.keySet()) {
			if (k.matches("[A-Z]+" + itemno)) return find(k);
		}
		return null;
	}
}

package stubserver;

import static stubserver.StubServer.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;
import stubserver.StubServer.Module;
import stubserver.StubServer.User;

/**
 * Server stand-in: dress-up and decoration (service/useritem item and coordinate lists,
 * service/faceparts, service/planet items, service/roomitem, social/share/photoshare).
 * What a user owns is User.items, keyed item kind + item number as ShopModules keys it (U clothes,
 * P planet, R room); the items sold here are added to ShopModules.SHOP, whose buy modules sell them.
 * What is worn, shown, placed and saved is kept here per user. A fresh user owns and wears the
 * clothes of the colonian set chosen at sign-up, and owns and shows a plain planet and room.
 * A hair is one item shown three ways: "hair" (worn over), "uhair" (worn under), "thair" (in the shop).
 */
public final class DressModules {

	private DressModules() {
	}

	/** saved outfits and room layouts a user may keep */
	public static final int COORD_MAX = 5;
	/** room layouts kept free; each one beyond costs COORD_ROOM_PRICE dona */
	public static final int COORD_ROOM_FREE = 3;
	public static final int COORD_ROOM_PRICE = 5;

	/** the seed items of this area: kind + itemno to item (itemno, itemtype, itemname, price, category, itemkind) */
	static final Map<String, Map<String, Object>> CATALOGUE = new LinkedHashMap<>();
	/** face parts: "itemno_itemtype" to item */
	static final Map<String, Map<String, Object>> FACES = new LinkedHashMap<>();

	static final String[] PLANET_TYPES = { "hill", "planet", "tree", "step", "door", "object", "fence", "deco1", "deco2",
			"sky", "sky2", "reward1" };
	static final String[] ROOM_TYPES = { "wallfloor", "tablechair", "sleep", "rag", "front", "case", "planter", "potplant",
			"interior", "goods", "sanitary", "kitchen", "elec" };

	static {
		// the colonian sets' clothes and face parts (UserModules)
		for (int setno : UserModules.SETS) {
			for (int i = 0; i < UserModules.ITEM_TYPES.length; i++) {
				String type = UserModules.ITEM_TYPES[i];
				item("useritem", setno * 100 + i + 1, type, type + " " + setno, 0, "U");
			}
			for (int i = 0; i < UserModules.FACE_TYPES.length; i++) {
				String type = UserModules.FACE_TYPES[i];
				FACES.put((setno * 100 + i + 1) + "_" + type, map("itemno", setno * 100 + i + 1, "itemtype", type, "itemname", type + " " + setno));
			}
		}
		// the fashion shop
		String[][] fashion = { { "hair", "U" }, { "top", "U" }, { "bottom", "U" }, { "op", "U" }, { "op", "D" },
				{ "shoes", "U" }, { "acc", "U" } };
		int no = 11001;
		for (String[] f : fashion) {
			for (int k = 1; k <= (f[0].equals("acc") ? 7 : 3); k++, no++) {
				item("useritem", no, f[0], f[0] + " " + (char) ('A' + k - 1) + ("D".equals(f[1]) ? " long" : ""), 10 * k, f[1]);
			}
			no = (no / 10 + 1) * 10 + 1;
		}
		// planet: a plain one (tree 1 is the planet tree) and two more of each type in the shop
		item("planet", 1, "tree", "Planet tree", 0, "U");
		no = 12001;
		for (String type : PLANET_TYPES) {
			for (int k = type.equals("tree") ? 1 : 0; k < 3; k++, no++) {
				item("planet", no, type, type + " " + (char) ('A' + k), 20 * k, "U");
			}
			no = (no / 10 + 1) * 10 + 1;
		}
		// room: each type has upper (U) and lower (D) items
		no = 13001;
		for (String type : ROOM_TYPES) {
			for (String cat : new String[] { "U", "D" }) {
				for (int k = 0; k < 2; k++, no++) {
					item("room", no, type, type + " " + cat + (k + 1), 15 * k, cat);
				}
			}
			no = (no / 10 + 1) * 10 + 1;
		}
	}

	/** a seed item; one with a price is sold by the shop */
	private static void item(String area, int itemno, String type, String name, int price, String category) {
		String kind = ShopModules.KINDS.get(area);
		CATALOGUE.put(kind + itemno, map("itemno", itemno, "itemtype", type, "itemname", name, "price", price,
				"category", category, "itemkind", kind, "cbfchksum", 0, "pngchksum", 0));
		if (price > 0) ShopModules.shopItem(area, itemno, type, name, price);
	}

	/** the item of that kind and number: a seed item here, else one the shop sells */
	static Map<String, Object> lookup(String kind, int itemno) {
		Map<String, Object> m = CATALOGUE.get(kind + itemno);
		if (m != null) return m;
		for (Map.Entry<String, String> e : ShopModules.KINDS.entrySet()) {
			if (e.getValue().equals(kind) && ShopModules.SHOP.containsKey(e.getKey())) return ShopModules.SHOP.get(e.getKey()).get(itemno);
		}
		return null;
	}

	/** whether an item of that type is shown as the given list type ("uhair" and "thair" show a hair) */
	private static boolean shownAs(Object itemtype, String type) {
		return type != null && (type.equals(itemtype) || ("hair".equals(itemtype) && (type.equals("uhair") || type.equals("thair"))));
	}

	/** What a user wears, shows and has saved. */
	public static final class Dress {
		/** worn clothes in order: {itemtype, itemno} */
		public List<Map<String, Object>> worn = new ArrayList<>();
		/** face parts: {itemtype, itemno, coloridx} */
		public List<Map<String, Object>> faces = new ArrayList<>();
		/** the planet's items, one per type: {itemtype, itemno} */
		public List<Map<String, Object>> planet = new ArrayList<>();
		/** placed room items: {itemno, itemtype, gridx, gridy, gridz, dir, islock} */
		public List<Map<String, Object>> room = new ArrayList<>();
		/** saved outfits: {coordseq, photopath, version, faceitems, items} */
		public List<Map<String, Object>> outfits = new ArrayList<>();
		/** saved room layouts: {coordseq, photopath, items} */
		public List<Map<String, Object>> layouts = new ArrayList<>();
		int nextSeq = 1;
		/** the day (yyyy-mm-dd) of the last shared camera photo: the first share of a day earns a ticket */
		String sharedOn;
	}

	private static final Map<User, Dress> DRESS = new WeakHashMap<>();

	/** the user's dress-up state, made on first use from the colonian set chosen at sign-up */
	public static synchronized Dress dress(User u) {
		Dress d = DRESS.get(u);
		if (d == null) {
			d = new Dress();
			for (Object o : UserModules.clothes(u.setno, false)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> c = (Map<String, Object>) o;
				d.worn.add(map("itemtype", c.get("itemtype"), "itemno", c.get("itemno")));
				u.items.putIfAbsent("U" + c.get("itemno"), 1);
			}
			for (Object o : UserModules.faceParts(u.setno, false)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> f = (Map<String, Object>) o;
				d.faces.add(map("itemtype", f.get("itemtype"), "itemno", f.get("itemno"), "coloridx", f.get("coloridx")));
			}
			for (Map<String, Object> m : CATALOGUE.values()) {
				if (num(m, "price") != 0 || "U".equals(m.get("itemkind"))) continue;
				if ("P".equals(m.get("itemkind"))) d.planet.add(map("itemtype", m.get("itemtype"), "itemno", m.get("itemno")));
				u.items.putIfAbsent(m.get("itemkind") + String.valueOf(m.get("itemno")), 1);
			}
			DRESS.put(u, d);
		}
		return d;
	}

	/** AvatarM face parts and clothes of what the user wears now */
	public static List<Object> faces(User u) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> f : dress(u).faces) {
			Map<String, Object> c = FACES.get(f.get("itemno") + "_" + f.get("itemtype"));
			list.add(map("itemtype", f.get("itemtype"), "itemno", f.get("itemno"), "coloridx", f.get("coloridx"),
					"itemname", c == null ? f.get("itemtype") : c.get("itemname")));
		}
		return list;
	}

	public static List<Object> clothes(User u) {
		return avatarItems(dress(u).worn);
	}

	private static List<Object> avatarItems(List<Map<String, Object>> items) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> i : items) {
			list.add(map("itemtype", i.get("itemtype"), "itemno", i.get("itemno"), "itemname", name("U", i),
					"fname", i.get("itemno") + "_" + i.get("itemtype"), "cbfchksum", 0, "pngchksum", 0));
		}
		return list;
	}

	/** PlanetM.PlanetItem list of what the user's planet shows */
	public static List<Object> planetSet(User u) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> p : dress(u).planet) {
			list.add(map("itemtype", p.get("itemtype"), "itemno", p.get("itemno"), "pngchksum", 0, "cbfchksum", 0));
		}
		return list;
	}

	/** RoomItemM.Item list of the items placed in the user's room */
	public static List<Object> roomItems(User u) {
		List<Object> list = new ArrayList<>();
		for (Map<String, Object> r : dress(u).room) {
			Map<String, Object> m = listItem(u, "R", num(r, "itemno"), (String) r.get("itemtype"));
			m.putAll(r);
			list.add(m);
		}
		return list;
	}

	private static String name(String kind, Map<String, Object> i) {
		Map<String, Object> c = lookup(kind, num(i, "itemno"));
		return c == null ? String.valueOf(i.get("itemtype")) : String.valueOf(c.get("itemname"));
	}

	/** an item as the lists give it, shown as the given type: its fields, count owned, cntf in use 0 */
	private static Map<String, Object> listItem(User u, String kind, int itemno, String type) {
		Map<String, Object> c = lookup(kind, itemno);
		Map<String, Object> m = c == null ? map("itemno", itemno, "itemname", type, "price", 0) : new LinkedHashMap<>(c);
		m.put("itemtype", type);
		// RoomItemM.Item.itemkind: 1 an item owned, 2 one from the shop (set by the shop list)
		m.put("itemkind", 1);
		m.put("fname", itemno + "_" + type);
		m.putIfAbsent("cbfchksum", 0);
		m.putIfAbsent("pngchksum", 0);
		m.put("count", u.items.getOrDefault(kind + itemno, 0));
		m.put("cntf", 0);
		m.put("newyn", "N");
		m.put("presentyn", "N");
		return m;
	}

	/** one page of a list, newest (highest itemno, latest saved) first unless order is "asc" */
	private static List<Object> page(Call c, List<Map<String, Object>> all) {
		if (!"asc".equalsIgnoreCase(c.str("order"))) {
			List<Map<String, Object>> rev = new ArrayList<>(all);
			Collections.reverse(rev);
			all = rev;
		}
		int rowno = Math.max(0, c.num("rowno", 0)), rowcnt = c.num("rowcnt", 10);
		List<Object> out = new ArrayList<>();
		for (int i = rowno; i < all.size() && i < rowno + rowcnt; i++) out.add(all.get(i));
		return out;
	}

	/** owned items of a kind shown as a type (and of a category, when given; a search word filters names) */
	private static List<Map<String, Object>> owned(User u, String kind, String type, String category, String word) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map.Entry<String, Integer> e : u.items.entrySet()) {
			if (!e.getKey().startsWith(kind) || e.getValue() <= 0) continue;
			int itemno;
			try {
				itemno = Integer.parseInt(e.getKey().substring(kind.length()));
			} catch (NumberFormatException x) {
				continue;
			}
			Map<String, Object> m = lookup(kind, itemno);
			if (m == null || !shownAs(m.get("itemtype"), type)) continue;
			if (category != null && !category.isEmpty() && !category.equals(m.getOrDefault("category", "U"))) continue;
			if (word != null && !word.isEmpty() && !String.valueOf(m.get("itemname")).toLowerCase().contains(word.toLowerCase())) continue;
			list.add(listItem(u, kind, itemno, type));
		}
		list.sort((a, b) -> Integer.compare(num(a, "itemno"), num(b, "itemno")));
		return list;
	}

	/** items the shop of an area sells, shown as a type (and of a category, when given) */
	private static List<Map<String, Object>> shop(User u, String area, String type, String category) {
		String kind = ShopModules.KINDS.get(area);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> m : ShopModules.SHOP.getOrDefault(area, new LinkedHashMap<>()).values()) {
			Map<String, Object> c = lookup(kind, num(m, "itemno"));
			if (!shownAs(m.get("itemtype"), type) || "uhair".equals(type)) continue;
			if (category != null && !category.isEmpty() && !category.equals(c.getOrDefault("category", "U"))) continue;
			Map<String, Object> i = listItem(u, kind, num(m, "itemno"), type);
			i.put("presentyn", "Y");
			i.put("itemkind", 2);
			list.add(i);
		}
		list.sort((a, b) -> Integer.compare(num(a, "itemno"), num(b, "itemno")));
		return list;
	}

	private static Map<String, Object> itemList(Call c, String type, List<Map<String, Object>> all) {
		return map("itemtype", type, "category", c.str("category"), "total", all.size(), "rowno", c.num("rowno", 0),
				"rowcnt", c.num("rowcnt", 10), "order", c.str("order"), "validyn", true, "items", page(c, all));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Call c, String key) {
		Object v = c.cmd.get(key);
		return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
	}

	static int num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : Integer.parseInt(String.valueOf(v));
	}

	/** checks that the user owns each item (of the kind, shown as its type) and returns {itemtype, itemno} copies */
	private static List<Map<String, Object>> ownedItems(User u, List<Map<String, Object>> items, String kind) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> i : items) {
			int itemno = num(i, "itemno");
			Map<String, Object> m = lookup(kind, itemno);
			if (m == null || !shownAs(m.get("itemtype"), (String) i.get("itemtype")) || u.items.getOrDefault(kind + itemno, 0) <= 0) {
				throw new Fail(4101, "You do not have this item.");
			}
			out.add(map("itemtype", i.get("itemtype"), "itemno", itemno));
		}
		return out;
	}

	/** face parts: each must be one of the face parts there are */
	private static List<Map<String, Object>> faceItems(List<Map<String, Object>> items) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> f : items) {
			if (!FACES.containsKey(num(f, "itemno") + "_" + f.get("itemtype"))) throw new Fail(4101, "You do not have this item.");
			out.add(map("itemtype", f.get("itemtype"), "itemno", num(f, "itemno"), "coloridx", num(f, "coloridx")));
		}
		return out;
	}

	private static Map<String, Object> find(List<Map<String, Object>> saved, int coordseq) {
		for (Map<String, Object> m : saved) {
			if (num(m, "coordseq") == coordseq) return m;
		}
		throw new Fail(4102, "This saved set does not exist.");
	}

	static void register(StubServer s) {
		// ---- clothes
		s.on("/rpc/useritem/item/list", c -> {
			User u = c.me();
			dress(u);
			String type = c.str("itemtype");
			return itemList(c, type, owned(u, "U", type, c.str("category"), c.str("searchword")));
		});
		s.on("/rpc/useritem/shop/itemlist", c -> {
			User u = c.me();
			dress(u);
			String type = c.str("itemtype");
			return itemList(c, type, shop(u, "useritem", type, c.str("category")));
		});
		s.on("/rpc/useritem/item/update", c -> {
			User u = c.me();
			Dress d = dress(u);
			List<Map<String, Object>> items = list(c, "items");
			items.sort((a, b) -> Integer.compare(num(a, "orderidx"), num(b, "orderidx")));
			List<Map<String, Object>> worn = ownedItems(u, items, "U");
			List<Map<String, Object>> faces = c.cmd.get("faceitems") == null ? d.faces : faceItems(list(c, "faceitems"));
			d.worn = worn;
			d.faces = faces;
			return map("itemtype", "", "total", worn.size(), "items", avatarItems(worn));
		});

		// ---- saved outfits
		s.on("/rpc/useritem/coordinate/info", c -> {
			Dress d = dress(c.me());
			return map("cnt", d.outfits.size(), "coordicnt", d.outfits.size(), "maxcnt", COORD_MAX);
		});
		s.on("/rpc/useritem/coordinate/list", c -> {
			Dress d = dress(c.me());
			List<Map<String, Object>> thumbs = new ArrayList<>();
			for (Map<String, Object> o : d.outfits) {
				thumbs.add(map("coordseq", o.get("coordseq"), "photopath", o.get("photopath"), "version", o.get("version")));
			}
			return map("coordicnt", thumbs.size(), "coordinatelist", page(c, thumbs), "rowcnt", c.num("rowcnt", 10),
					"rowno", c.num("rowno", 0), "order", c.str("order"));
		});
		s.on("/rpc/useritem/coordinate/add", c -> {
			User u = c.me();
			Dress d = dress(u);
			if (d.outfits.size() >= COORD_MAX) throw new Fail(4103, "Your stylebook is full.");
			String photo = c.str("photopath");
			if (photo == null || photo.isEmpty()) throw new Fail(1003, "No photo.");
			List<Map<String, Object>> items = ownedItems(u, list(c, "items"), "U");
			List<Map<String, Object>> faces = faceItems(list(c, "faceitems"));
			int seq = d.nextSeq++;
			d.outfits.add(map("coordseq", seq, "photopath", photo, "version", c.num("version", 1), "faceitems", faces, "items", items));
			return map("coordseq", seq);
		});
		s.on("/rpc/useritem/coordinate/detail", c -> {
			Map<String, Object> o = find(dress(c.me()).outfits, c.num("coordseq", 0));
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> faces = (List<Map<String, Object>>) o.get("faceitems");
			List<Object> fl = new ArrayList<>();
			for (Map<String, Object> f : faces) fl.add(map("itemtype", f.get("itemtype"), "itemno", f.get("itemno"),
					"coloridx", f.get("coloridx"), "itemname", FACES.get(f.get("itemno") + "_" + f.get("itemtype")).get("itemname")));
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> items = (List<Map<String, Object>>) o.get("items");
			return map("facepartslist", fl, "useritemlist", avatarItems(items));
		});
		s.on("/rpc/useritem/coordinate/delete", c -> {
			Dress d = dress(c.me());
			d.outfits.remove(find(d.outfits, c.num("coordseq", 0)));
			return map();
		});

		// ---- face parts (the face editor)
		s.on("/rpc/faceparts/list", c -> {
			User u = c.me();
			dress(u);
			String type = c.str("itemtype");
			List<Map<String, Object>> all = new ArrayList<>();
			for (Map<String, Object> f : FACES.values()) if (f.get("itemtype").equals(type)) all.add(new LinkedHashMap<>(f));
			return map("category", c.str("category"), "order", c.str("order"), "rowno", c.num("rowno", 0),
					"rowcnt", c.num("rowcnt", 10), "totcnt", all.size(), "facepartslist", page(c, all));
		});
		s.on("/rpc/faceparts/update", c -> {
			User u = c.me();
			Dress d = dress(u);
			d.faces = faceItems(list(c, "faceitems"));
			List<Object> fl = faces(u);
			return map("totcnt", fl.size(), "facepartslist", fl);
		});

		// ---- planet
		s.on("/rpc/planet/item/list", c -> {
			User u = c.me();
			Dress d = dress(u);
			String type = c.str("itemtype");
			List<Map<String, Object>> all = owned(u, "P", type, null, null);
			for (Map<String, Object> m : all) {
				for (Map<String, Object> p : d.planet) {
					if (p.get("itemtype").equals(type) && num(p, "itemno") == num(m, "itemno")) m.put("cntf", 1);
				}
			}
			return itemList(c, type, all);
		});
		s.on("/rpc/planet/shop/itemlist", c -> {
			User u = c.me();
			dress(u);
			String type = c.str("itemtype");
			return itemList(c, type, shop(u, "planet", type, null));
		});
		s.on("/rpc/planet/item/update", c -> {
			User u = c.me();
			Dress d = dress(u);
			List<Map<String, Object>> items = ownedItems(u, list(c, "items"), "P");
			Map<String, Map<String, Object>> byType = new LinkedHashMap<>();
			for (Map<String, Object> p : d.planet) byType.put((String) p.get("itemtype"), p);
			for (Map<String, Object> p : items) byType.put((String) p.get("itemtype"), p);
			d.planet = new ArrayList<>(byType.values());
			// the planet tree shown is the tree placed
			Map<String, Object> tree = byType.get("tree");
			if (tree != null) {
				u.tree.put("treeitemno", tree.get("itemno"));
				u.tree.put("treeitemname", name("P", tree));
			}
			Map<String, Object> treeinfo = new LinkedHashMap<>(u.tree);
			treeinfo.remove("leftwatercnt");
			return map("mid", u.mid, "nickname", u.nickname, "isMyColony", true, "planetsetlist", planetSet(u),
					"treeinfo", treeinfo, "exp", u.exp, "level", u.level);
		});

		// ---- room
		Module roomList = c -> {
			User u = c.me();
			dress(u);
			String type = c.str("itemtype");
			boolean shop = c.path.contains("/shop/");
			List<Map<String, Object>> all = shop ? shop(u, "room", type, c.str("category")) : owned(u, "R", type, c.str("category"), null);
			if (!shop) {
				for (Map<String, Object> m : all) {
					int used = 0;
					for (Map<String, Object> r : dress(u).room) {
						if (r.get("itemtype").equals(type) && num(r, "itemno") == num(m, "itemno")) used++;
					}
					m.put("cntf", used);
				}
			}
			return itemList(c, type, all);
		};
		s.on("/rpc/room/item/list", roomList);
		s.on("/rpc/room/shop/itemlist", roomList);
		s.on("/rpc/room/item/updateroom", c -> {
			User u = c.me();
			Dress d = dress(u);
			d.room = roomPlacement(u, list(c, "items"));
			return map();
		});
		s.on("/rpc/room/coordinate/info", c -> {
			User u = c.me();
			Dress d = dress(u);
			return map("price", COORD_ROOM_PRICE, "maxcnt", COORD_MAX, "maxfreecnt", COORD_ROOM_FREE,
					"freecnt", Math.max(0, COORD_ROOM_FREE - d.layouts.size()), "coordicnt", d.layouts.size());
		});
		s.on("/rpc/room/coordinate/list", c -> {
			Dress d = dress(c.me());
			List<Map<String, Object>> thumbs = new ArrayList<>();
			for (Map<String, Object> o : d.layouts) thumbs.add(map("coordseq", o.get("coordseq"), "photopath", o.get("photopath")));
			return map("coordicnt", thumbs.size(), "coordinatelist", page(c, thumbs), "rowcnt", c.num("rowcnt", 10),
					"rowno", c.num("rowno", 0), "order", c.str("order"));
		});
		s.on("/rpc/room/coordinate/add", c -> {
			User u = c.me();
			Dress d = dress(u);
			if (d.layouts.size() >= COORD_MAX) throw new Fail(4103, "Your room stylebook is full.");
			String photo = c.str("photopath");
			if (photo == null || photo.isEmpty()) throw new Fail(1003, "No photo.");
			List<Map<String, Object>> items = roomPlacement(u, list(c, "items"));
			if (d.layouts.size() >= COORD_ROOM_FREE) ShopModules.spend(u, COORD_ROOM_PRICE, 0, "Room layout");
			d.layouts.add(map("coordseq", d.nextSeq++, "photopath", photo, "items", items));
			return map();
		});
		s.on("/rpc/room/coordinate/detail", c -> {
			User u = c.me();
			Map<String, Object> o = find(dress(u).layouts, c.num("coordseq", 0));
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> items = (List<Map<String, Object>>) o.get("items");
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> r : items) {
				Map<String, Object> m = listItem(u, "R", num(r, "itemno"), (String) r.get("itemtype"));
				m.putAll(r);
				out.add(m);
			}
			return map("itemtype", "coordination", "total", out.size(), "items", out, "validyn", true);
		});
		s.on("/rpc/room/coordinate/delete", c -> {
			Dress d = dress(c.me());
			d.layouts.remove(find(d.layouts, c.num("coordseq", 0)));
			return map();
		});

		// ---- camera photo shared: the first share of a day earns one ticket
		s.on("/rpc/social/share/photoshare", c -> {
			Dress d = dress(c.me());
			String today = java.time.LocalDate.now().toString();
			int tickets = today.equals(d.sharedOn) ? 0 : 1;
			d.sharedOn = today;
			ShopModules.addTickets(c.me(), tickets, "Gumball ticket");
			return map("ticketcnt", tickets);
		});
	}

	/** the room items as placed, each owned often enough for its copies */
	private static List<Map<String, Object>> roomPlacement(User u, List<Map<String, Object>> items) {
		List<Map<String, Object>> out = new ArrayList<>();
		Map<String, Integer> used = new LinkedHashMap<>();
		for (Map<String, Object> i : items) {
			String key = "R" + num(i, "itemno");
			Map<String, Object> m = lookup("R", num(i, "itemno"));
			if (m == null || !m.get("itemtype").equals(i.get("itemtype")) || used.merge(key, 1, Integer::sum) > u.items.getOrDefault(key, 0)) {
				throw new Fail(4101, "You do not have this item.");
			}
			out.add(map("itemno", num(i, "itemno"), "itemtype", i.get("itemtype"), "gridx", num(i, "gridx"),
					"gridy", num(i, "gridy"), "gridz", num(i, "gridz"), "dir", i.get("dir"),
					"islock", Boolean.TRUE.equals(i.get("islock"))));
		}
		return out;
	}
}

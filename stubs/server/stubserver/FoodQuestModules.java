/*
 * Each player gets a Kitchen, made on first use by kitchen(), holding ingredients, dishes, known
 * recipes and skills, action tallies, quest states and undelivered messages; the handlers in
 * register() read and change it. Eating, cooking and learning a recipe all go through count(),
 * which raises a named tally and clears each active quest that has reached its target. Clearing a
 * quest pays dona and exp, and gainExp may queue level-up messages. Cooking takes two calls in
 * order: cook/proc stores a pendingCook, and cook/complete checks the request against it before
 * any ingredients are used. attach() fills a reply's commonData, giving the day's stamp, queuing
 * popup notices and draining the message queue once the tutorial is finished.
 */
package stubserver;

import static stubserver.StubServer.map;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

/**
 * Server stand-in: food, recipes and cooking (service/recipe, food, cook), quests (service/quest),
 * the daily login stamp (service/dailylogin), notices (service/info info list), the invitation
 * code and event review (service/event), and the queue of common messages that every reply to a
 * user carries in commonData.messages (quest start P_8001 and clear P_8002, level up P_8101,
 * login stamp P_8100, full-screen notice P_8006; other codes are queued with queue()).
 * The catalogue below is the seed data a fresh game has; each player's kitchen, quests and
 * messages live in this file, keyed by the player.
 */
public final class FoodQuestModules {

	/**
	 * Item type strings put in every reply row and in fname as itemno_type, for example 1001_food
	 * or 2001_dish.
	 */
	static final String INGREDIENT = "food";
	static final String DISH = "dish";
	/**
	 * Exp per level: gainExp subtracts it once for each level gained, so u.exp stays below it
	 * afterwards, and attach reports it as currentLevelMaxExp.
	 */
	static final int EXP_PER_LEVEL = 100;
	/** days on a login stamp card */
	static final int STAMP_CARD = 20;

	/** an ingredient of the shop, the planet tree, a plant (its crop) or a quest reward */
	static final class Ingredient {
		/**
		 * Only type "shop" items can be bought, at price; stomachpoint is what eating one piece
		 * adds to the stomach.
		 */
		final int itemno, price, stomachpoint;
		final String name, type;

		Ingredient(int itemno, String name, int price, String type, int stomachpoint) {
			this.itemno = itemno;
			this.name = name;
			this.price = price;
			this.type = type;
			this.stomachpoint = stomachpoint;
		}
	}

	/** a recipe: the dish it makes and the ingredients ({itemno, decrement} pairs) it takes */
	static final class Recipe {
		/**
		 * needlevel and needcookpnt gate learning, and recipe/master spends needcookpnt; cookpoint
		 * is earned for each dish cooked; category is only echoed in replies.
		 */
		final int recipeid, dish, category, stomachpoint, needlevel, needcookpnt, cookpoint;
		final String name;
		/**
		 * Pairs of {ingredient itemno, amount per dish}; the first pair is the one cook/proc
		 * shows.
		 */
		final int[][] foods;

		Recipe(int recipeid, int dish, String name, int category, int stomachpoint, int needlevel, int needcookpnt,
				int cookpoint, int[][] foods) {
			this.recipeid = recipeid;
			this.dish = dish;
			this.name = name;
			this.category = category;
			this.stomachpoint = stomachpoint;
			this.needlevel = needlevel;
			this.needcookpnt = needcookpnt;
			this.cookpoint = cookpoint;
			this.foods = foods;
		}
	}

	/** a cooking skill: it makes resultcnt dishes at once */
	static final class Skill {
		/**
		 * needcookpnt is spent when the skill is learned; resultcnt becomes the dish count in
		 * cook/proc, which multiplies the ingredients used, the dishes made and the cook points
		 * earned.
		 */
		final int skillid, needlevel, needcookpnt, resultcnt;
		final String title, info;

		Skill(int skillid, String title, String info, int needlevel, int needcookpnt, int resultcnt) {
			this.skillid = skillid;
			this.title = title;
			this.info = info;
			this.needlevel = needlevel;
			this.needcookpnt = needcookpnt;
			this.resultcnt = resultcnt;
		}
	}

	/** a quest: it clears when the player's counter reaches target (or with dona) */
	static final class Quest {
		/**
		 * counter names a Kitchen.counters key ("cooked", "eaten" or "learned"); donaClearValue is
		 * the dona price of quest/donaclear.
		 */
		final int questid, npcid, difficulty, donaClearValue, rewardDona, rewardExp, target;
		final String title, npcname, condition, hint, counter;

		Quest(int questid, String title, int npcid, String npcname, int difficulty, String condition, String hint,
				String counter, int target, int donaClearValue, int rewardDona, int rewardExp) {
			this.questid = questid;
			this.title = title;
			this.npcid = npcid;
			this.npcname = npcname;
			this.difficulty = difficulty;
			this.condition = condition;
			this.hint = hint;
			this.counter = counter;
			this.target = target;
			this.donaClearValue = donaClearValue;
			this.rewardDona = rewardDona;
			this.rewardExp = rewardExp;
		}
	}

	/**
	 * Filled once by the static block below; LinkedHashMap keeps the seed order, which sets the
	 * order of the list replies and the order in which count() checks quests.
	 */
	static final Map<Integer, Ingredient> INGREDIENTS = new LinkedHashMap<>();
	static final Map<Integer, Recipe> RECIPES = new LinkedHashMap<>();
	static final Map<Integer, Skill> SKILLS = new LinkedHashMap<>();
	static final Map<Integer, Quest> QUESTS = new LinkedHashMap<>();
	/** the cooker every room has */
	static final int COOKER = 3001;

	static {
		// Item 1 is the planet tree's apple, at price 0; only the "shop" entries can be bought.
		for (Ingredient i : new Ingredient[] { new Ingredient(1, "Apple", 0, "tree", 5),
				new Ingredient(1001, "Rice", 3, "shop", 3), new Ingredient(1002, "Egg", 2, "shop", 2),
				new Ingredient(1003, "Carrot", 2, "shop", 2), new Ingredient(1004, "Fish", 5, "shop", 4) }) {
			INGREDIENTS.put(i.itemno, i);
		}
		// the crops of the room's plants, under their seed's item number
		for (Object[] seed : RoomModules.SEEDS) {
			// Index 0 of a seed row is used as the item number and index 5 as the name; a crop
			// with the same number as an entry above replaces it.
			INGREDIENTS.put((Integer) seed[0], new Ingredient((Integer) seed[0], (String) seed[5], 0, "plant", 3));
		}
		// Recipes 1 and 2 are known from the start (see the Kitchen constructor); Apple pie needs
		// level 3, 50 cook points, and two apples and an egg per dish.
		for (Recipe r : new Recipe[] {
				new Recipe(1, 2001, "Rice ball", 10, 10, 1, 0, 5, new int[][] { { 1001, 1 } }),
				new Recipe(2, 2002, "Omelette", 20, 20, 1, 0, 8, new int[][] { { 1002, 2 }, { 1001, 1 } }),
				new Recipe(3, 2003, "Carrot soup", 30, 25, 1, 10, 10, new int[][] { { 1003, 2 } }),
				new Recipe(4, 2004, "Apple pie", 40, 40, 3, 50, 20, new int[][] { { 1, 2 }, { 1002, 1 } }) }) {
			RECIPES.put(r.recipeid, r);
		}
		for (Skill k : new Skill[] { new Skill(1, "Double batch", "Makes two dishes at once.", 1, 10, 2),
				new Skill(2, "Triple batch", "Makes three dishes at once.", 5, 100, 3) }) {
			SKILLS.put(k.skillid, k);
		}
		// Quests 1 and 2 start for each new kitchen; quest 3 starts only when quest 1 clears,
		// through NEXT_QUEST.
		for (Quest q : new Quest[] {
				new Quest(1, "First dish", 1, "Chef Pom", 1, "Cook a dish", "Open the recipe book in your room and cook.",
						"cooked", 1, 10, 10, 60),
				new Quest(2, "Hungry colonian", 2, "Nurse Mimi", 1, "Eat a dish", "Eat a dish from the recipe book.",
						"eaten", 1, 10, 5, 60),
				new Quest(3, "Recipe collector", 1, "Chef Pom", 2, "Learn a new recipe",
						"Get a recipe in the recipe book with your cook points.", "learned", 1, 20, 15, 80) }) {
			QUESTS.put(q.questid, q);
		}
	}

	/** quests that start when the quest of the key clears */
	static final Map<Integer, Integer> NEXT_QUEST = map2(1, 3);

	/** notices (InfoM.Info); one with popupyn "Y" is also queued once as a full-screen notice */
	public static final List<Map<String, Object>> NOTICES = new ArrayList<>();

	static {
		// Times are epoch milliseconds taken when the class loads, so each notice's window is
		// fixed from then on; 86400000 ms is one day.
		long now = System.currentTimeMillis();
		// infoseq 2 is the only notice with popupyn "Y", so it is the one that attach queues as
		// P_8006.
		NOTICES.add(map("infoseq", 2, "title", "Cooking week", "detail", "Cook any dish this week and get cook points.",
				"appid", 1, "npcid", 1, "popupyn", "Y", "starttime", now - 86400000L, "endtime", now + 6 * 86400000L,
				"npcname", "Chef Pom"));
		NOTICES.add(map("infoseq", 1, "title", "Welcome", "detail", "Welcome to the colony!", "appid", 1, "npcid", 0,
				"popupyn", "N", "starttime", now - 30 * 86400000L, "endtime", now + 300 * 86400000L, "npcname", ""));
		// The link points at this stub server's own HTTPS port on localhost.
		NOTICES.add(map("infoseq", 3, "title", "Help pages", "detail", "<html><body>Questions? <a href=\"https://localhost:"
				+ StubServer.HTTPS_PORT + "/faq\">Read the FAQ</a></body></html>", "appid", 1, "npcid", 0, "popupyn", "N",
				"starttime", now - 30 * 86400000L, "endtime", now + 300 * 86400000L, "npcname", ""));
	}

	/** what a player has and has done in this area */
	public static final class Kitchen {
		/**
		 * Item number to count held. A count can fall to 0 and stay in the map; the lists skip
		 * entries at or below 0.
		 */
		public final Map<Integer, Integer> ingredients = new LinkedHashMap<>();
		public final Map<Integer, Integer> dishes = new LinkedHashMap<>();
		public final Set<Integer> recipes = new LinkedHashSet<>();
		public final Set<Integer> skills = new LinkedHashSet<>();
		/**
		 * Action tallies by name, raised by count(). They never go down, so a quest started later
		 * clears on the next count() of any counter if its tally has already reached the target.
		 */
		public final Map<String, Integer> counters = new LinkedHashMap<>();
		/** questid to status: A active, C complete */
		public final Map<Integer, String> quests = new LinkedHashMap<>();
		/**
		 * Epoch ms of when each quest started and when its status last changed; quest() reports
		 * both.
		 */
		public final Map<Integer, Long> questStart = new LinkedHashMap<>();
		public final Map<Integer, Long> questUpdate = new LinkedHashMap<>();
		/** messages not yet delivered */
		public final List<Map<String, Object>> messages = new ArrayList<>();
		/**
		 * Popup notice infoseqs already queued; Set.add in attach() fails for these, so each popup
		 * is queued at most once per player.
		 */
		public final Set<Integer> noticesShown = new LinkedHashSet<>();
		/**
		 * Review ids already paid; see event/invitation/eventreview.
		 */
		public final Set<Integer> reviewed = new LinkedHashSet<>();
		/**
		 * Earned by cooking and spent by recipe/master and skill/master.
		 */
		public int cookpnt;
		/**
		 * ISO day of the last stamp, compared as a string in stamp(); stampDays counts every stamp
		 * ever given, and the position on the card is derived from it.
		 */
		public String lastStamp;
		public int stampDays;
		/** the cook that cook/proc prepared: recipeid, skillid, count, points */
		int[] pendingCook;

		/**
		 * A new kitchen holds 3 rice, 2 eggs and 1 carrot and knows recipes 1 and 2: enough for
		 * three rice balls, or one omelette and two rice balls.
		 */
		Kitchen() {
			ingredients.put(1001, 3);
			ingredients.put(1002, 2);
			ingredients.put(1003, 1);
			recipes.add(1);
			recipes.add(2);
		}

		/**
		 * A counter that was never raised counts as 0.
		 */
		int count(String counter) {
			return counters.getOrDefault(counter, 0);
		}
	}

	/**
	 * Read and written only inside kitchen(), under the class lock; an entry lasts as long as its
	 * User key stays reachable.
	 */
	private static final Map<User, Kitchen> KITCHENS = new WeakHashMap<>();
	/**
	 * Message ids shared by all players, taken in queue() under the class lock.
	 */
	private static int nextMsid = 1;

	private FoodQuestModules() {
	}

	/** the player's kitchen; a new player starts the first quests */
	public static synchronized Kitchen kitchen(User u) {
		Kitchen k = KITCHENS.get(u);
		if (k == null) {
			k = new Kitchen();
			// The kitchen is stored before startQuest runs, because startQuest calls queue(),
			// which calls kitchen() again; the reentrant lock lets that inner call through, and it
			// finds this kitchen instead of making a second one.
			KITCHENS.put(u, k);
			startQuest(u, k, 1);
			startQuest(u, k, 2);
		}
		return k;
	}

	/** queues a common message for the player (delivered with the next reply) */
	public static synchronized void queue(User u, String code, Map<String, Object> data) {
		// Each message gets the next msid and the current time, and waits in messages until
		// attach() drains it.
		kitchen(u).messages.add(map("msid", nextMsid++, "regtime", System.currentTimeMillis(), "code", code, "data", data));
	}

	/** Puts the player's cook points and pending messages into the reply's commonData (StubServer). */
	static synchronized void attach(User u, Map<String, Object> common) {
		// With no commonData nothing is delivered, and no stamp or notice is given for this reply.
		if (common == null) return;
		Kitchen k = kitchen(u);
		// Before the tutorial ends there is no stamp and no popup notice; quest messages still
		// pile up in the queue and wait.
		if (u.tutorialFinished) {
			stamp(u, k);
			for (Map<String, Object> n : NOTICES) {
				if ("Y".equals(n.get("popupyn")) && k.noticesShown.add((Integer) n.get("infoseq"))) {
					queue(u, "P_8006", map("title", n.get("title"), "detail", n.get("detail")));
				}
			}
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> info = (Map<String, Object>) common.get("userInfo");
		// userInfo and userLevel are updated only when the reply already carries them.
		if (info != null) info.put("cookPoint", k.cookpnt);
		@SuppressWarnings("unchecked")
		Map<String, Object> level = (Map<String, Object>) common.get("userLevel");
		if (level != null) level.put("currentLevelMaxExp", EXP_PER_LEVEL);
		// the messages wait for the game itself (after the tutorial), where the app reads them
		if (u.tutorialFinished && !k.messages.isEmpty()) {
			// A copy is sent and the queue emptied, so each message goes out once; the stamp and
			// notices queued above go out in this same reply.
			common.put("messages", new ArrayList<>(k.messages));
			k.messages.clear();
		}
	}

	// ---------------------------------------------------------------- rules

	/** The login stamp: once a day, the next stamp of the card, with its reward (dona). */
	static void stamp(User u, Kitchen k) {
		// LocalDate.now uses the server's default time zone; a second call on the same day returns
		// at once.
		String today = LocalDate.now().toString();
		if (today.equals(k.lastStamp)) return;
		k.lastStamp = today;
		k.stampDays++;
		// sno is the 1-based slot on the card: stampDays 1 to 20 give slots 1 to 20, day 21 wraps
		// to slot 1 and day 25 gives slot 5.
		int sno = (k.stampDays - 1) % STAMP_CARD + 1, reward = stampReward(sno);
		ShopModules.save(u, reward, false, 0, "Login stamp");
		List<Object> datas = new ArrayList<>();
		for (int i = 1; i <= STAMP_CARD; i++) {
			// Each slot is listed, sealed up to and including today's: sno 5 seals slots 1 to 5.
			datas.add(map("sno", i, "sealid", i <= sno ? 1 : 0, "itemkind", "D", "itemno", 0, "itemtype", "dona",
					"itemname", "Dona", "count", stampReward(i), "pngchksum", 0));
		}
		List<Object> rewards = new ArrayList<>();
		rewards.add(map("sno", sno, "itemkind", "D", "itemno", 0, "itemtype", "dona", "itemname", "Dona",
				"count", reward, "pngchksum", 0));
		// ymd is today's yyyy-mm-dd with the dashes removed, read as a long; targetidx is the
		// 0-based slot.
		queue(u, "P_8100", map("ymd", Long.parseLong(today.replace("-", "")), "sno", sno, "dsid", 1, "bgimg", "",
				"bonusid", 0, "targetidx", sno - 1, "datas", datas, "rewards", rewards));
	}

	/** the dona of a stamp: more on every fifth day of the card */
	static int stampReward(int sno) {
		// Slots 5, 10, 15 and 20 pay 10 and the others 2, so a full card pays 4*10 + 16*2 = 72
		// dona.
		return sno % 5 == 0 ? 10 : 2;
	}

	static void startQuest(User u, Kitchen k, int questid) {
		Quest q = QUESTS.get(questid);
		// Unknown ids and quests already started or cleared are ignored, so a quest starts at most
		// once per player.
		if (q == null || k.quests.containsKey(questid)) return;
		k.quests.put(questid, "A");
		long now = System.currentTimeMillis();
		k.questStart.put(questid, now);
		k.questUpdate.put(questid, now);
		// startMsg joins the title and the condition, for example "First dish: Cook a dish.".
		queue(u, "P_8001", map("questid", q.questid, "title", q.title, "npcid", q.npcid, "npcname", q.npcname,
				"startMsg", q.title + ": " + q.condition + ".", "popYn", "Y", "endtime", 0L));
	}

	/** counts an action and clears the active quests whose condition now holds */
	static void count(User u, Kitchen k, String counter, int n) {
		// The tally is raised even when no quest reads that counter.
		k.counters.merge(counter, n, Integer::sum);
		// Every active quest is checked, whatever counter was raised, so a quest started by an
		// earlier clear in this loop (quest 3 after quest 1) can clear later in the same loop if
		// its tally is already met.
		for (Quest q : new ArrayList<>(QUESTS.values())) {
			if ("A".equals(k.quests.get(q.questid)) && k.count(q.counter) >= q.target) clearQuest(u, k, q);
		}
	}

	/** clears the quest: its reward (dona, exp), P_8002, a level up, the next quest */
	static void clearQuest(User u, Kitchen k, Quest q) {
		// The status is set to C first, so later count() calls skip this quest. The messages then
		// queue in order: P_8002, any P_8101 from gainExp, then the follow-up quest's P_8001.
		k.quests.put(q.questid, "C");
		k.questUpdate.put(q.questid, System.currentTimeMillis());
		ShopModules.save(u, q.rewardDona, false, 0, "Quest reward");
		queue(u, "P_8002", map("questid", q.questid, "title", q.title, "npcid", q.npcid, "npcname", q.npcname,
				"completeMsg", q.title + " cleared!", "endtime", 0L, "rewardList", rewards(q)));
		gainExp(u, q.rewardExp);
		Integer next = NEXT_QUEST.get(q.questid);
		if (next != null) startQuest(u, k, next);
	}

	/** colonian exp (quests, watering, room actions): each level reached queues P_8101 with the recipes it opens */
	static void gainExp(User u, int exp) {
		u.exp += exp;
		// The loop handles gains worth several levels: exp 90 plus 120 gives 210, then 110 at one
		// level up and 10 at two, with two P_8101 messages queued.
		while (u.exp >= EXP_PER_LEVEL) {
			u.exp -= EXP_PER_LEVEL;
			u.level++;
			List<Object> open = new ArrayList<>();
			// openList holds the recipes whose needlevel equals the new level, such as Apple pie
			// at level 3; reaching the level does not teach the recipe, which still needs
			// recipe/master and its cook points.
			for (Recipe r : RECIPES.values()) {
				if (r.needlevel == u.level) open.add(map("recipeid", r.recipeid, "itemname", r.name));
			}
			queue(u, "P_8101", map("title", "Level " + u.level, "rewardList", new ArrayList<>(), "openList", open));
		}
	}

	/**
	 * Two rows, dona then exp, with the quest's amounts; used both by quest/userquest and by
	 * P_8002.
	 */
	static List<Object> rewards(Quest q) {
		List<Object> l = new ArrayList<>();
		l.add(map("type", "D", "itemType", "dona", "itemNo", 0, "itemName", "Dona", "value", q.rewardDona, "pngchksum", 0,
				"rule1", 0, "rule2", 0));
		l.add(map("type", "E", "itemType", "exp", "itemNo", 0, "itemName", "Exp", "value", q.rewardExp, "pngchksum", 0,
				"rule1", 0, "rule2", 0));
		return l;
	}

	static boolean unlocked(User u, Kitchen k, int needlevel, int needcookpnt) {
		// Both limits are inclusive: level 3 with exactly 50 cook points unlocks Apple pie.
		return u.level >= needlevel && k.cookpnt >= needcookpnt;
	}

	static Recipe recipe(Call c) {
		Recipe r = RECIPES.get(c.num("recipeid", 0));
		// No recipe has id 0, so a request with a missing recipeid (read as 0) also fails here;
		// skill() works the same way.
		if (r == null) throw new Fail(7002, "This recipe does not exist.");
		return r;
	}

	static Skill skill(Call c) {
		Skill k = SKILLS.get(c.num("skillid", 0));
		if (k == null) throw new Fail(7003, "This skill does not exist.");
		return k;
	}

	/** how many times the held ingredients make the recipe */
	static int cookable(Kitchen k, Recipe r) {
		// The smallest held / needed over the recipe's ingredients, rounded down: 3 eggs and 5
		// rice give min(3/2, 5/1) = 1 omelette. An ingredient never held counts as 0. Every seed
		// recipe has ingredients, so MAX_VALUE is never returned.
		int n = Integer.MAX_VALUE;
		for (int[] f : r.foods) n = Math.min(n, k.ingredients.getOrDefault(f[0], 0) / f[1]);
		return n;
	}

	// ---------------------------------------------------------------- answers

	static Map<String, Object> recipeInfo(Kitchen k, Recipe r) {
		List<Object> foods = new ArrayList<>();
		for (int[] f : r.foods) {
			Ingredient i = INGREDIENTS.get(f[0]);
			// count is how many the player holds and decrement how many one dish uses; seed is a
			// map of empty values.
			foods.add(map("count", k.ingredients.getOrDefault(i.itemno, 0), "itemno", i.itemno, "itemtype", INGREDIENT,
					"pngchksum", 0, "itemname", i.name, "price", i.price, "decrement", f[1], "type", i.type, "seed",
					map("itemno", 0, "itemtype", "", "itemname", "", "price", 0, "pngchksum", 0)));
		}
		// cangetcookpnt is true for every seed recipe, since each has a cookpoint above 0; the
		// cooker is always the pot COOKER.
		return map("count", k.dishes.getOrDefault(r.dish, 0), "itemno", r.dish, "itemtype", DISH, "pngchksum", 0,
				"itemname", r.name, "cooker", map("count", 1, "itemno", COOKER, "itemtype", "object", "pngchksum", 0,
						"itemname", "Pot", "price", 0, "cookertype", 1),
				"stomachpoint", r.stomachpoint, "cangetcookpnt", r.cookpoint > 0, "foods", foods);
	}

	static Map<String, Object> conditions(User u, Kitchen k, Recipe r) {
		// Here islock depends only on level and cook points, even for a recipe already known;
		// recipe/list, by contrast, never locks a known recipe.
		return map("recipeid", r.recipeid, "itemname", r.name, "category", r.category, "stomachpoint", r.stomachpoint,
				"count", k.dishes.getOrDefault(r.dish, 0), "needcookpnt", r.needcookpnt,
				"islock", !unlocked(u, k, r.needlevel, r.needcookpnt),
				"conditions", conditionList(u, k, r.needlevel, r.needcookpnt));
	}

	/**
	 * Two rows, level and then cook points, each with its own clear flag; islock elsewhere is true
	 * when either one is not clear.
	 */
	static List<Object> conditionList(User u, Kitchen k, int needlevel, int needcookpnt) {
		List<Object> l = new ArrayList<>();
		l.add(map("desc", "Level " + needlevel + " or more", "clear", u.level >= needlevel));
		l.add(map("desc", needcookpnt + " cook points", "clear", k.cookpnt >= needcookpnt));
		return l;
	}

	static Map<String, Object> skillConditions(User u, Kitchen k, Skill s) {
		return map("skillid", s.skillid, "skilltitle", s.title, "skillinfo", s.info, "needlevel", s.needlevel,
				"islock", !unlocked(u, k, s.needlevel, s.needcookpnt), "needcookpnt", s.needcookpnt,
				"conditions", conditionList(u, k, s.needlevel, s.needcookpnt));
	}

	static Map<String, Object> dish(Kitchen k, Recipe r) {
		return map("itemno", r.dish, "itemname", r.name, "itemtype", DISH, "count", k.dishes.getOrDefault(r.dish, 0),
				"fname", r.dish + "_" + DISH, "pngchksum", 0, "stomachpoint", r.stomachpoint, "isfood", true, "cbfchksum", 0);
	}

	/** one page of rows: rowno is where the next page starts, -1 when there is none */
	static Map<String, Object> page(Call c, List<Object> rows, Object... more) {
		// rowno is the start index (a negative one is read as 0) and rowcnt the page size (at
		// least 1, default 20). With 5 rows, rowno 0 and rowcnt 2 give rows 0 to 1 and a next
		// rowno of 2; rowno 4 gives row 4 and -1.
		int from = Math.max(0, c.num("rowno", 0)), cnt = Math.max(1, c.num("rowcnt", 20));
		int to = Math.min(rows.size(), from + cnt);
		Map<String, Object> m = map("rowno", to < rows.size() ? to : -1, "order", c.str("order"), "rowcnt", cnt,
				"datas", new ArrayList<>(rows.subList(Math.min(from, to), to)));
		if (c.cmd.containsKey("ordertype")) m.put("ordertype", c.str("ordertype"));
		if (c.cmd.containsKey("listtype")) m.put("listtype", c.str("listtype"));
		// more holds key, value pairs added to the reply, such as recipecnt and cookpnt from
		// recipe/list, so it must have an even length.
		for (int i = 0; i < more.length; i += 2) m.put((String) more[i], more[i + 1]);
		return m;
	}

	static Map<String, Object> quest(Kitchen k, Quest q) {
		// The callers pass only quests that have a status, so starttime and updatetime are set.
		return map("questid", q.questid, "title", q.title, "difficulty", q.difficulty, "npcid", q.npcid,
				"npcNickname", q.npcname, "starttime", k.questStart.get(q.questid), "endtime", 0,
				"updatetime", k.questUpdate.get(q.questid), "status", k.quests.get(q.questid), "read", true);
	}

	static List<Object> quests(Kitchen k, String status) {
		List<Object> l = new ArrayList<>();
		for (Quest q : QUESTS.values()) {
			// Quests with the given status, in seed order.
			if (status.equals(k.quests.get(q.questid))) l.add(quest(k, q));
		}
		return l;
	}

	static void register(StubServer s) {
		// ---- recipe book
		s.on("/rpc/recipe/list", c -> {
			User u = c.me();
			Kitchen k = kitchen(u);
			List<Object> rows = new ArrayList<>();
			for (Recipe r : RECIPES.values()) {
				boolean master = k.recipes.contains(r.recipeid);
				// A known recipe is never locked; an unknown one stays locked until level and cook
				// points allow learning it. disptype is 4 when the recipe is known and 2
				// otherwise, and cancook needs the recipe known and ingredients for at least one
				// dish.
				rows.add(map("recipeid", r.recipeid, "fname", r.dish + "_" + DISH, "pngchksum", 0,
						"islock", !master && !unlocked(u, k, r.needlevel, r.needcookpnt), "ismaster", master,
						"disptype", master ? 4 : 2, "order", r.recipeid, "itemno", r.dish, "needlevel", r.needlevel,
						"itemtype", DISH, "category", r.category, "stomachpoint", r.stomachpoint,
						"cancook", master && cookable(k, r) > 0));
			}
			// recipecnt is how many recipes the player knows, not the number of rows.
			return page(c, rows, "recipecnt", k.recipes.size(), "cookpnt", k.cookpnt);
		});
		s.on("/rpc/recipe/info", c -> recipeInfo(kitchen(c.me()), recipe(c)));
		s.on("/rpc/recipe/conditions", c -> conditions(c.me(), kitchen(c.me()), recipe(c)));
		s.on("/rpc/recipe/master", c -> {
			User u = c.me();
			Kitchen k = kitchen(u);
			Recipe r = recipe(c);
			if (k.recipes.contains(r.recipeid)) throw new Fail(7004, "You already have this recipe.");
			if (!unlocked(u, k, r.needlevel, r.needcookpnt)) throw new Fail(7005, "This recipe is still locked.");
			// Learning spends the needed points: with 60 points, Carrot soup (10) leaves 50, just
			// enough for Apple pie.
			k.cookpnt -= r.needcookpnt;
			k.recipes.add(r.recipeid);
			// Raises "learned", the counter that quest 3 reads.
			count(u, k, "learned", 1);
			return null;
		});
		s.on("/rpc/recipe/skill/list", c -> {
			User u = c.me();
			Kitchen k = kitchen(u);
			List<Object> rows = new ArrayList<>();
			for (Skill sk : SKILLS.values()) {
				rows.add(map("skillid", sk.skillid, "needlevel", sk.needlevel, "fname", "skill_" + sk.skillid,
						"skilltitle", sk.title, "islock", !unlocked(u, k, sk.needlevel, sk.needcookpnt), "pngchksum", 0,
						"ismaster", k.skills.contains(sk.skillid), "skillinfo", sk.info,
						"conditioninfo", skillConditions(u, k, sk)));
			}
			return map("recipecnt", k.recipes.size(), "cookpnt", k.cookpnt, "datas", rows);
		});
		s.on("/rpc/recipe/skill/conditions", c -> skillConditions(c.me(), kitchen(c.me()), skill(c)));
		s.on("/rpc/recipe/skill/master", c -> {
			User u = c.me();
			Kitchen k = kitchen(u);
			Skill sk = skill(c);
			if (k.skills.contains(sk.skillid)) throw new Fail(7006, "You already know this skill.");
			if (!unlocked(u, k, sk.needlevel, sk.needcookpnt)) throw new Fail(7007, "This skill is still locked.");
			// Like recipe/master, learning spends the needed cook points.
			k.cookpnt -= sk.needcookpnt;
			k.skills.add(sk.skillid);
			return null;
		});
		s.on("/rpc/recipe/skill/mylist", c -> {
			List<Object> l = new ArrayList<>();
			// Every id here was checked by skill() in skill/master before it was added, so SKILLS
			// has it.
			for (int id : kitchen(c.me()).skills) l.add(map("skillid", id, "resultcnt", SKILLS.get(id).resultcnt));
			return map("list", l);
		});

		// ---- food
		s.on("/rpc/food/dish/list", c -> {
			Kitchen k = kitchen(c.me());
			List<Object> rows = new ArrayList<>();
			for (Recipe r : RECIPES.values()) {
				// Only dishes that a recipe makes and that the player still holds, in recipe
				// order.
				if (k.dishes.getOrDefault(r.dish, 0) > 0) rows.add(dish(k, r));
			}
			return page(c, rows);
		});
		s.on("/rpc/food/ingredient/list", c -> {
			Kitchen k = kitchen(c.me());
			List<Object> rows = new ArrayList<>();
			for (Map.Entry<Integer, Integer> e : k.ingredients.entrySet()) {
				// Ingredients used up by eating or cooking stay at 0 in the map and are skipped.
				if (e.getValue() <= 0) continue;
				Ingredient i = INGREDIENTS.get(e.getKey());
				rows.add(map("itemno", i.itemno, "itemtype", INGREDIENT, "count", e.getValue(), "fname",
						i.itemno + "_" + INGREDIENT, "pngchksum", 0, "ingredientinfo", ingredientInfo(k, i)));
			}
			return page(c, rows);
		});
		s.on("/rpc/food/ingredient/detail", c -> {
			Ingredient i = INGREDIENTS.get(c.num("itemno", 0));
			if (i == null) throw new Fail(7008, "This ingredient does not exist.");
			return ingredientInfo(kitchen(c.me()), i);
		});
		s.on("/rpc/food/eat", c -> {
			User u = c.me();
			Kitchen k = kitchen(u);
			int itemno = c.num("itemno", 0), n = c.num("count", 1);
			if (n < 1) throw new Fail(7009, "Please choose how many to eat.");
			int point = 0;
			Map<Integer, Integer> held = null;
			// Dishes are checked before ingredients, so a number that is both is eaten as a dish.
			Recipe r = recipeOfDish(itemno);
			if (r != null) {
				held = k.dishes;
				point = r.stomachpoint;
			}
			if (held == null && INGREDIENTS.containsKey(itemno)) {
				held = k.ingredients;
				point = INGREDIENTS.get(itemno).stomachpoint;
			}
			// Fails when fewer than count are held, so this handler never takes a count below 0.
			if (held == null || held.getOrDefault(itemno, 0) < n) throw new Fail(7010, "You don't have that food.");
			held.merge(itemno, -n, Integer::sum);
			// Each piece adds its stomachpoint, capped at STOMACH_MAX: two omelettes add 40.
			u.stomach = Math.min(RoomModules.STOMACH_MAX, RoomModules.stomach(u) + point * n);
			// Raised by the number of pieces, so eating 3 counts 3 toward quest 2.
			count(u, k, "eaten", n);
			return null;
		});
		s.on("/rpc/food/shop/buy", c -> {
			User u = c.me();
			Kitchen k = kitchen(u);
			Object list = c.cmd.get("itemnolist");
			if (!(list instanceof List) || ((List<?>) list).isEmpty()) throw new Fail(7011, "Please choose what to buy.");
			int total = 0;
			List<Integer> items = new ArrayList<>();
			// Each entry buys one piece, so a number listed twice buys two. Every entry is checked
			// before anything is charged, so a single unsold item fails the whole purchase.
			for (Object o : (List<?>) list) {
				Ingredient i = INGREDIENTS.get(Integer.parseInt(String.valueOf(o)));
				if (i == null || !"shop".equals(i.type)) throw new Fail(7012, "This item is not sold.");
				total += i.price;
				items.add(i.itemno);
			}
			// The total is charged in one spend call, tagged with the first item's number; the
			// ingredients are added only after that call returns.
			ShopModules.spend(u, total, items.get(0), "Ingredients");
			for (int itemno : items) k.ingredients.merge(itemno, 1, Integer::sum);
			return null;
		});

		// ---- cooking
		s.on("/rpc/cook/proc", c -> {
			User u = c.me();
			Kitchen k = kitchen(u);
			Recipe r = recipe(c);
			if (!k.recipes.contains(r.recipeid)) throw new Fail(7013, "You don't have this recipe yet.");
			// skillid 0, the default, cooks one dish; a known skill cooks its resultcnt.
			int skillid = c.num("skillid", 0), n = 1;
			if (skillid > 0) {
				if (!k.skills.contains(skillid)) throw new Fail(7014, "You haven't learned this skill.");
				n = SKILLS.get(skillid).resultcnt;
			}
			// Ingredients for all n dishes are checked, but none are taken yet.
			if (cookable(k, r) < n) throw new Fail(7015, "You don't have enough ingredients.");
			// Holds recipe id, skill id and dish count for cook/complete; a later proc replaces
			// it.
			k.pendingCook = new int[] { r.recipeid, skillid, n };
			// Only the first ingredient is shown, at its amount for all n dishes: a double-batch
			// omelette shows 4 eggs.
			Ingredient first = INGREDIENTS.get(r.foods[0][0]);
			return map("cooker", map("cbfchksum", 0, "cookertype", 1, "itemno", COOKER, "itemtype", "object"),
					"cookproc", map("act1", "", "act2", "", "act3", "", "act3cbfchksum", 0, "act4", "", "destx0", 0,
							"destx2", 0, "desty0", 0, "desty2", 0, "dir1", "", "dir3", "", "dir4", "", "effect3", "",
							"eft3cbfchksum", 0, "putx", 0, "puty", 0, "putz", 0),
					"food", map("cbfchksum", 0, "count", r.foods[0][1] * n, "fname", first.itemno + "_" + INGREDIENT,
							"itemno", first.itemno, "itemtype", INGREDIENT, "pngchksum", 0),
					"point", map("cookpoint", r.cookpoint, "presentpoint", r.cookpoint, "rate", n),
					"resultfood", map("cbfchksum", 0, "count", n, "fname", r.dish + "_" + DISH, "isfood", true,
							"itemname", r.name, "itemno", r.dish, "itemtype", DISH, "pngchksum", 0,
							"stomachpoint", r.stomachpoint));
		});
		s.on("/rpc/cook/complete", c -> {
			User u = c.me();
			Kitchen k = kitchen(u);
			Recipe r = recipe(c);
			int[] p = k.pendingCook;
			// The request's recipe and skill must match the prepared cook, or the player must call
			// cook/proc again.
			if (p == null || p[0] != r.recipeid || p[1] != c.num("skillid", 0)) throw new Fail(7016, "Please start cooking again.");
			int n = p[2];
			// Checked again because eating or other cooking may have used the ingredients between
			// the two calls.
			if (cookable(k, r) < n) throw new Fail(7015, "You don't have enough ingredients.");
			// With pendingCook cleared, a second complete for the same proc fails with 7016.
			k.pendingCook = null;
			// Ingredients fall by the per-dish amount times n, dishes rise by n and cook points by
			// cookpoint times n: a triple-batch rice ball uses 3 rice and earns 15 points.
			for (int[] f : r.foods) k.ingredients.merge(f[0], -f[1] * n, Integer::sum);
			k.dishes.merge(r.dish, n, Integer::sum);
			k.cookpnt += r.cookpoint * n;
			count(u, k, "cooked", n);
			return null;
		});

		// ---- quests
		s.on("/rpc/quest/userquestlist", c -> map("rowcnt", c.num("rowcnt", 20), "rowno", -1, "order", c.str("order"),
				"activeList", quests(kitchen(c.me()), "A")));
		// Both quest lists send every matching quest in one page with rowno -1, whatever rowno was
		// asked for.
		s.on("/rpc/quest/userquestlist/completed", c -> map("rowcnt", c.num("rowcnt", 20), "rowno", -1, "order",
				c.str("order"), "completeList", quests(kitchen(c.me()), "C")));
		s.on("/rpc/quest/userquest", c -> {
			Kitchen k = kitchen(c.me());
			Quest q = QUESTS.get(c.num("questid", 0));
			// Only started or cleared quests can be viewed; quest 3 is not open until quest 1
			// clears.
			if (q == null || !k.quests.containsKey(q.questid)) throw new Fail(7017, "This quest is not open.");
			Map<String, Object> m = quest(k, q);
			boolean done = "C".equals(k.quests.get(q.questid));
			m.put("startMsg", q.title + ": " + q.condition + ".");
			List<Object> cond = new ArrayList<>();
			// cfg tells whether the condition is met, which is always the case for a cleared
			// quest; ucnt is the tally capped at the target, so 3 dishes cooked against a target
			// of 1 shows 1.
			cond.add(map("cid", 1, "text", q.condition, "hint", q.hint, "actionType", "", "actionCmd", "", "actionOpt", "",
					"ut", 0, "cfg", done || k.count(q.counter) >= q.target, "ucnt", Math.min(q.target, k.count(q.counter)),
					"tcnt", q.target));
			m.put("conditionList", cond);
			m.put("rewardList", rewards(q));
			m.put("donaClearValue", q.donaClearValue);
			return m;
		});
		s.on("/rpc/quest/donaclear", c -> {
			User u = c.me();
			Kitchen k = kitchen(u);
			Quest q = QUESTS.get(c.num("questid", 0));
			if (q == null || !"A".equals(k.quests.get(q.questid))) throw new Fail(7018, "This quest can't be cleared.");
			// The clear pays the same reward as reaching the target but leaves the tally as it is;
			// the reply gives free and paid dona after both the spend and the reward.
			ShopModules.spend(u, q.donaClearValue, 0, "Quest clear");
			clearQuest(u, k, q);
			return map("donafreeamt", u.donafree, "donapayamt", u.donapay);
		});

		// ---- login stamp, notices, events
		s.on("/rpc/dailylogin/info", c -> {
			Kitchen k = kitchen(c.me());
			List<Object> datas = new ArrayList<>();
			// sno is 0 before the first stamp, so no slot is sealed and targetidx is 0; otherwise
			// it is the same slot as in stamp(). This call gives no stamp itself.
			int sno = k.stampDays == 0 ? 0 : (k.stampDays - 1) % STAMP_CARD + 1;
			for (int i = 1; i <= STAMP_CARD; i++) {
				datas.add(map("itemkind", "D", "itemno", 0, "itemtype", "dona", "pngchksum", 0, "sealid", i <= sno ? 1 : 0));
			}
			return map("loginbonus", map("bonusid", 0, "checkterm", "D", "datas", datas, "endtime", 0, "gettime", 0,
					"rewards", new ArrayList<>(), "starttime", 0, "targetidx", Math.max(0, sno - 1)));
		});
		s.on("/rpc/info/info/list", c -> {
			c.me();
			List<Object> l = new ArrayList<>();
			// Copies of each notice, so changes to the reply maps leave NOTICES as it is.
			for (Map<String, Object> n : NOTICES) l.add(new LinkedHashMap<>(n));
			return map("fbbanner", "", "infolist", l);
		});
		s.on("/rpc/event/invitation/eventreview", c -> {
			User u = c.me();
			int id = c.num("reviewid", 0);
			// Each review id pays 5 dona once per player; a repeat answers with dona 0.
			if (!kitchen(u).reviewed.add(id)) return map("dona", 0);
			ShopModules.save(u, 5, false, 0, "Event review");
			return map("dona", 5);
		});
	}

	/** the recipe that makes this dish, or null */
	static Recipe recipeOfDish(int itemno) {
		// The first recipe, in seed order, whose dish matches.
		for (Recipe r : RECIPES.values()) {
			if (r.dish == itemno) return r;
		}
		return null;
	}

	static Map<String, Object> ingredientInfo(Kitchen k, Ingredient i) {
		// recipeords lists the ids of the recipes that use this ingredient: egg 1002 gives [2, 4].
		List<Integer> ords = new ArrayList<>();
		for (Recipe r : RECIPES.values()) {
			for (int[] f : r.foods) {
				if (f[0] == i.itemno) ords.add(r.recipeid);
			}
		}
		return map("itemno", i.itemno, "itemname", i.name, "itemtype", INGREDIENT, "count",
				k.ingredients.getOrDefault(i.itemno, 0), "recipeords", ords);
	}

	private static Map<Integer, Integer> map2(int... kv) {
		Map<Integer, Integer> m = new LinkedHashMap<>();
		// Arguments are read as key, value pairs: map2(1, 3) maps quest 1 to quest 3.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}
}

package stubserver;

import static stubserver.StubServer.map;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

/**
 * Server stand-in: people (service/friend, donapresent, social visitors and helpers, medal lists,
 * facebook invites, block, event/invitation). Friend requests, friendships, blocks, dona presents,
 * visits and Facebook invites are kept per server in a {@link People}; a few other players are
 * seeded so that a fresh game has someone to find.
 */
public final class PeopleModules {

	/** most friends a player can have */
	public static final int FRIEND_LIMIT = 50;
	/** dona one present moves from the sender to the receiver */
	public static final int PRESENT_DONA = 1;
	/** presents a player can send a day */
	public static final int PRESENTS_PER_DAY = 5;
	/** dona the inviter gets for each Facebook friend invited for the first time (the startup's fbinvite_dona) */
	public static final int FB_INVITE_DONA = 10;
	/** dona for the market review, given once */
	public static final int REVIEW_DONA = 10;
	static final long DAY = 24L * 3600 * 1000;
	/** the other players of a fresh game */
	static final String[] SEED_NICKNAMES = { "Momo", "Riku", "Sora", "Hana" };

	private PeopleModules() {
	}

	/** A pending friend request. */
	public static class Request {
		public final int from, to;
		public final String message;
		public final long time;

		public Request(int from, int to, String message, long time) {
			this.from = from;
			this.to = to;
			this.message = message;
			this.time = time;
		}
	}

	/** A dona present, waiting until the receiver accepts it. */
	public static class Present {
		public final int from, to;
		public final long time;
		public boolean accepted;

		public Present(int from, int to, long time) {
			this.from = from;
			this.to = to;
			this.time = time;
		}
	}

	/** A visit to a planet (type 0 in a_visitor_action). */
	public static class Visit {
		public final int visitor, owner, type;
		public final long time;

		public Visit(int visitor, int owner, int type, long time) {
			this.visitor = visitor;
			this.owner = owner;
			this.type = type;
			this.time = time;
		}
	}

	/** The people state of one server. */
	public static class People {
		/** mid to (friend's mid to the time they became friends) */
		public final Map<Integer, Map<Integer, Long>> friends = new HashMap<>();
		public final List<Request> requests = new ArrayList<>();
		/** mid to the mids whose requests it rejected */
		public final Map<Integer, Set<Integer>> suspended = new HashMap<>();
		/** mid to the mids it blocks */
		public final Map<Integer, Set<Integer>> blocks = new HashMap<>();
		public final List<Present> presents = new ArrayList<>();
		public final List<Visit> visits = new ArrayList<>();
		/** mid to its Facebook friends (fbid to name), as the app reported them */
		public final Map<Integer, Map<String, String>> fbFriends = new HashMap<>();
		/** mid to the Facebook friends it invited (fbid to name) */
		public final Map<Integer, Map<String, String>> fbInvited = new HashMap<>();
		/** mids that got the review reward, with the review ids they got it for (0 = market) */
		public final Map<Integer, Set<Integer>> reviewed = new HashMap<>();
		/** mid to the week start whose last-week result it has seen */
		public final Map<Integer, Long> lastWeekChecked = new HashMap<>();
		/** when a player was first seen (seeded players long ago); new players are under 7 days */
		public final Map<Integer, Long> firstSeen = new HashMap<>();

		public Map<Integer, Long> friendsOf(int mid) {
			return friends.computeIfAbsent(mid, k -> new LinkedHashMap<>());
		}

		public boolean areFriends(int a, int b) {
			return friendsOf(a).containsKey(b);
		}

		public boolean blocks(int a, int b) {
			return blocks.getOrDefault(a, Set.of()).contains(b);
		}

		/** either blocks the other */
		boolean blockedBetween(int a, int b) {
			return blocks(a, b) || blocks(b, a);
		}

		public Request request(int from, int to) {
			for (Request r : requests) {
				if (r.from == from && r.to == to) return r;
			}
			return null;
		}

		/** friendstatus of other as me sees it (FriendM.STATUS_*) */
		public String status(int me, int other) {
			if (areFriends(me, other)) return "friend";
			if (request(me, other) != null) return "follow";
			if (request(other, me) != null) return "follower";
			if (suspended.getOrDefault(me, Set.of()).contains(other)) return "suspend";
			return "none";
		}

		public void makeFriends(int a, int b, long now) {
			friendsOf(a).put(b, now);
			friendsOf(b).put(a, now);
			requests.removeIf(r -> (r.from == a && r.to == b) || (r.from == b && r.to == a));
		}

		void unfriend(int a, int b) {
			friendsOf(a).remove(b);
			friendsOf(b).remove(a);
			requests.removeIf(r -> (r.from == a && r.to == b) || (r.from == b && r.to == a));
		}

		boolean isNew(int mid) {
			return System.currentTimeMillis() - firstSeen.computeIfAbsent(mid, k -> System.currentTimeMillis()) < 7 * DAY;
		}
	}

	static final Map<StubServer, People> STATE = new WeakHashMap<>();

	/** the people state of this server */
	public static People of(StubServer s) {
		synchronized (STATE) {
			return STATE.computeIfAbsent(s, k -> new People());
		}
	}

	/** Records that visitor came to owner's planet (called by the planet's home module). */
	public static void visited(StubServer s, User visitor, User owner) {
		if (visitor == null || owner == null || visitor.mid == owner.mid) return;
		of(s).visits.add(new Visit(visitor.mid, owner.mid, 0, System.currentTimeMillis()));
	}

	/** "Y" when the two are friends (PlanetM friendyn) */
	public static String friendYN(StubServer s, User me, User owner) {
		return me != null && owner != null && of(s).areFriends(me.mid, owner.mid) ? "Y" : "N";
	}

	static void register(StubServer s) {
		People p = of(s);
		seed(s, p);

		// the profile answer of service/userinfo gets the relation and the block from here
		StubServer.Module profile = s.modules.get("/rpc/userinfo/profile");
		if (profile != null) {
			s.on("/rpc/userinfo/profile", c -> {
				Object r = profile.call(c);
				if (r instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) r;
					User me = c.me(), u = c.owner();
					m.put("friendstatus", me == u ? "none" : p.status(me.mid, u.mid));
					m.put("block", p.blocks(me.mid, u.mid) ? "Y" : "N");
				}
				return r;
			});
		}
		// a visit to another's planet is recorded when its home is fetched; the home's badge
		// (BadgeM) counts my friend requests and tells of presents waiting
		StubServer.Module home = s.modules.get("/rpc/planet/v2/home");
		if (home != null) {
			s.on("/rpc/planet/v2/home", c -> {
				Object r = home.call(c);
				User me = c.me();
				visited(s, me, c.owner());
				if (r instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = (Map<String, Object>) r;
					@SuppressWarnings("unchecked")
					Map<String, Object> badge = (Map<String, Object>) m.computeIfAbsent("badge",
							k -> map("versionList", new ArrayList<>(), "shopinfo", new ArrayList<>()));
					int requests = 0, presents = 0;
					for (Request q : p.requests) requests += q.to == me.mid ? 1 : 0;
					for (Present pr : p.presents) presents += pr.to == me.mid && !pr.accepted ? 1 : 0;
					badge.put("frReqCnt", requests);
					badge.put("recvDonaFlag", presents > 0);
				}
				return r;
			});
		}

		// ------------------------------------------------------------ friends

		s.on("/rpc/friend/request", c -> {
			User me = c.me(), u = other(s, c, "frienduserid");
			checkCanRequest(p, me, u);
			if (p.request(u.mid, me.mid) != null) {
				p.makeFriends(me.mid, u.mid, System.currentTimeMillis());
			} else {
				String msg = c.str("message");
				p.requests.add(new Request(me.mid, u.mid, msg == null ? "" : msg.trim(), System.currentTimeMillis()));
				p.suspended.getOrDefault(u.mid, new HashSet<>()).remove(me.mid);
			}
			return null;
		});

		// accepts the other's request; without one it sends a request with no message
		s.on("/rpc/friend/follow", c -> {
			User me = c.me(), u = other(s, c, "frienduserid");
			if (p.request(u.mid, me.mid) != null) {
				checkLimit(p, me, u);
				p.makeFriends(me.mid, u.mid, System.currentTimeMillis());
			} else {
				checkCanRequest(p, me, u);
				p.requests.add(new Request(me.mid, u.mid, "", System.currentTimeMillis()));
			}
			return null;
		});

		// cancels my request, or ends the friendship
		s.on("/rpc/friend/unfollow", c -> {
			User me = c.me(), u = other(s, c, "frienduserid");
			if (p.request(me.mid, u.mid) == null && !p.areFriends(me.mid, u.mid)) {
				throw new Fail(4105, "You are not friends with " + u.nickname + ".");
			}
			p.unfriend(me.mid, u.mid);
			return null;
		});

		// rejects the other's request
		s.on("/rpc/friend/suspend", c -> {
			User me = c.me(), u = other(s, c, "frienduserid");
			if (!p.requests.remove(p.request(u.mid, me.mid))) {
				throw new Fail(4106, "There is no request from " + u.nickname + ".");
			}
			p.suspended.computeIfAbsent(me.mid, k -> new HashSet<>()).add(u.mid);
			return null;
		});

		s.on("/rpc/friend/friendlist", c -> {
			User me = c.me();
			long now = System.currentTimeMillis();
			int rowno = c.num("rowno", 0);
			List<Object> requests = new ArrayList<>(), fresh = new ArrayList<>();
			List<User> rest = new ArrayList<>();
			if (rowno == 0) {
				for (int i = p.requests.size() - 1; i >= 0; i--) {
					Request r = p.requests.get(i);
					if (r.to != me.mid || s.users.get(r.from) == null) continue;
					Map<String, Object> item = item(s, p, me, s.users.get(r.from));
					item.put("reqmessage", r.message);
					item.put("time", r.time);
					requests.add(item);
				}
			}
			for (Map.Entry<Integer, Long> f : p.friendsOf(me.mid).entrySet()) {
				User u = s.users.get(f.getKey());
				if (u == null) continue;
				if (now - f.getValue() < DAY) {
					if (rowno == 0) fresh.add(item(s, p, me, u));
				} else {
					rest.add(u);
				}
			}
			sort(p, me, rest, c.str("orderby"), c.str("order"));
			Map<String, Object> m = page(s, p, me, rest, c);
			m.put("requestList", requests);
			m.put("newFriendList", fresh);
			return m;
		});

		s.on("/rpc/friend/searchuser", c -> {
			User me = c.me();
			String word = c.str("search_word") == null ? "" : c.str("search_word").trim().toLowerCase();
			boolean byCode = "mycode".equals(c.str("search_type"));
			List<User> found = new ArrayList<>();
			for (User u : s.users.values()) {
				if (u == me || word.isEmpty() || p.blockedBetween(me.mid, u.mid)) continue;
				if (byCode ? word.equalsIgnoreCase(u.invitecode) : u.nickname.toLowerCase().contains(word)) found.add(u);
			}
			sort(p, me, found, "colonianName", c.str("order"));
			return page(s, p, me, found, c);
		});

		// my friends whose nickname holds the word (all of them for an empty word)
		s.on("/rpc/friend/searchfriend", c -> {
			User me = c.me();
			String word = c.str("search_word") == null ? "" : c.str("search_word").trim().toLowerCase();
			List<User> found = new ArrayList<>();
			for (int mid : p.friendsOf(me.mid).keySet()) {
				User u = s.users.get(mid);
				if (u != null && u.nickname.toLowerCase().contains(word)) found.add(u);
			}
			sort(p, me, found, c.str("orderby"), c.str("order"));
			return page(s, p, me, found, c);
		});

		s.on("/rpc/friend/alllists", c -> {
			User me = c.me();
			List<Object> fb = new ArrayList<>(), recommend = new ArrayList<>(), invite = new ArrayList<>();
			Map<String, String> invited = p.fbInvited.getOrDefault(me.mid, Map.of());
			for (Map.Entry<String, String> f : p.fbFriends.getOrDefault(me.mid, Map.of()).entrySet()) {
				User u = s.userByLoginid(f.getKey());
				if (u != null && "FB".equals(u.idsrc)) {
					if (!p.blockedBetween(me.mid, u.mid)) fb.add(item(s, p, me, u));
				} else if (!invited.containsKey(f.getKey())) {
					invite.add(fbFriend(f.getKey(), f.getValue(), null));
				}
			}
			int rowcnt = c.num("rowcnt", 20);
			for (User u : s.users.values()) {
				if (recommend.size() >= rowcnt) break;
				if (u != me && "none".equals(p.status(me.mid, u.mid)) && !p.blockedBetween(me.mid, u.mid)) {
					recommend.add(item(s, p, me, u));
				}
			}
			return map("idsource", me.idsrc, "rowno", 0, "rowcnt", rowcnt, "totalcnt", fb.size(), "order", "asc",
					"fb_friends", fb, "mini_recommendations", recommend, "invite_fb_friends", invite);
		});

		// ------------------------------------------------------------ weekly ranking, dona presents

		s.on("/rpc/friend/ranking/list", c -> {
			User me = c.me();
			long week = weekStart(System.currentTimeMillis());
			List<User> members = new ArrayList<>();
			members.add(me);
			for (int mid : p.friendsOf(me.mid).keySet()) {
				if (s.users.get(mid) != null) members.add(s.users.get(mid));
			}
			members.sort(Comparator.comparingInt((User u) -> -points(p, u.mid, week)).thenComparing(u -> u.nickname));
			int rowno = Math.max(0, c.num("rowno", 0)), rowcnt = Math.max(1, c.num("rowcnt", 20));
			List<Object> list = new ArrayList<>();
			for (int i = rowno; i < Math.min(members.size(), rowno + rowcnt); i++) {
				User u = members.get(i);
				boolean gave = gaveToday(p, me.mid, u.mid);
				Map<String, Object> item = rankItem(u);
				item.put("rank", i + 1);
				int pp = visitsMade(p, u.mid, week, week + 7 * DAY), tp = presentsSent(p, u.mid, week, week + 7 * DAY);
				item.put("weeklyfriendpoint", map("tp", tp, "pp", pp, "bp", 0, "wp", 0, "mp", 0, "pointSum", tp + pp));
				item.put("alreadygavedonaflag", gave);
				item.put("cangivedonaflag", u != me && !gave && leftToGive(p, me.mid) > 0);
				list.add(item);
			}
			boolean lastweek = points(p, me.mid, week - 7 * DAY) > 0 && !Long.valueOf(week).equals(p.lastWeekChecked.get(me.mid));
			return map("rowno", rowno + rowcnt < members.size() ? rowno + rowcnt : 0, "rowcnt", rowcnt, "order", c.str("order"),
					"friendList", list, "totalcnt", members.size(), "leftinfo", leftInfo(p, me), "lastweek", lastweek);
		});

		s.on("/rpc/friend/ranking/checklastweek", c -> {
			p.lastWeekChecked.put(c.me().mid, weekStart(System.currentTimeMillis()));
			return null;
		});

		s.on("/rpc/donapresent/senddona", c -> {
			User me = c.me(), u = other(s, c, "frienduserid");
			if (!p.areFriends(me.mid, u.mid)) throw new Fail(4201, "You can send dona only to your friends.");
			if (gaveToday(p, me.mid, u.mid)) throw new Fail(4202, "You have already sent dona to " + u.nickname + " today.");
			if (leftToGive(p, me.mid) <= 0) throw new Fail(4203, "You cannot send more dona today.");
			ShopModules.spend(me, PRESENT_DONA, 0, "Dona present to " + u.nickname);
			p.presents.add(new Present(me.mid, u.mid, System.currentTimeMillis()));
			return map("leftinfo", leftInfo(p, me));
		});

		s.on("/rpc/donapresent/receiveduserlist", c -> {
			User me = c.me();
			List<Object> list = new ArrayList<>();
			for (Present pr : p.presents) {
				User u = s.users.get(pr.from);
				if (pr.to != me.mid || pr.accepted || u == null) continue;
				Map<String, Object> item = rankItem(u);
				item.put("receivedtime", pr.time);
				list.add(item);
			}
			return map("friendList", list);
		});

		s.on("/rpc/donapresent/acceptdona", c -> {
			User me = c.me();
			int from = c.num("frienduserid", 0);
			Object t = c.cmd.get("receivedtime");
			for (Present pr : p.presents) {
				if (pr.to == me.mid && pr.from == from && !pr.accepted && t != null && String.valueOf(pr.time).equals(String.valueOf(t))) {
					pr.accepted = true;
					me.donafree += PRESENT_DONA;
					return null;
				}
			}
			throw new Fail(4205, "This present has already been received.");
		});

		s.on("/rpc/donapresent/acceptalldona", c -> {
			User me = c.me();
			int n = 0;
			for (Present pr : p.presents) {
				if (pr.to == me.mid && !pr.accepted) {
					pr.accepted = true;
					n++;
				}
			}
			if (n == 0) throw new Fail(4206, "There is no present to receive.");
			me.donafree += n * PRESENT_DONA;
			return null;
		});

		// ------------------------------------------------------------ visitors

		s.on("/rpc/social/visitorlist", c -> {
			User me = c.me();
			int omid = c.num("omid", 0);
			User owner = omid == 0 ? me : s.users.get(omid);
			if (owner == null) throw new Fail(3001, "This user does not exist.");
			long today = dayStart(System.currentTimeMillis());
			List<Visit> list = new ArrayList<>();
			Set<Integer> todays = new HashSet<>();
			for (int i = p.visits.size() - 1; i >= 0; i--) {
				Visit v = p.visits.get(i);
				if (v.owner != owner.mid || s.users.get(v.visitor) == null || p.blockedBetween(me.mid, v.visitor)) continue;
				list.add(v);
				if (v.time >= today) todays.add(v.visitor);
			}
			int rowno = Math.max(0, c.num("rowno", 0)), rowcnt = Math.max(1, c.num("rowcnt", 20));
			List<Object> rows = new ArrayList<>();
			for (int i = rowno; i < Math.min(list.size(), rowno + rowcnt); i++) {
				Visit v = list.get(i);
				User u = s.users.get(v.visitor);
				rows.add(map("mid", owner.mid, "targetMid", u.mid, "status", me == u ? "none" : p.status(me.mid, u.mid),
						"actiondate", v.time, "fbid", fbid(u), "targetNickname", u.nickname, "treefood", false,
						"targetStarSignid", u.starsignid, "type", v.type, "fpopen", false));
			}
			return map("order", c.str("order"), "rowcnt", rowcnt, "rowno", rowno + rowcnt < list.size() ? rowno + rowcnt : 0,
					"todayVisitorCount", todays.size(), "visitorList", rows);
		});

		s.on("/rpc/social/visitorranking", c -> visitorRanking(s, p, c, false));
		s.on("/rpc/social/newvisitorranking", c -> visitorRanking(s, p, c, true));

		// ------------------------------------------------------------ medals

		s.on("/rpc/medal/v3/medallist", c -> {
			User me = c.me();
			List<Object> groups = new ArrayList<>();
			for (int g = 1; g <= MEDAL_GROUPS.length; g++) {
				int cnt = 0;
				for (int i = 0; i < MEDALS[g - 1].length; i++) cnt += medalCount(p, me, g * 100 + i + 1);
				groups.add(map("medalid", g, "name", MEDAL_GROUPS[g - 1], "userCnt", cnt, "tp", "G"));
			}
			return map("data", groups);
		});

		s.on("/rpc/medal/medallist", c -> {
			User me = c.me();
			int g = c.num("medalGroupid", 0);
			if (g < 1 || g > MEDAL_GROUPS.length) throw new Fail(4301, "This medal group does not exist.");
			List<Object> medals = new ArrayList<>();
			for (int i = 0; i < MEDALS[g - 1].length; i++) {
				int id = g * 100 + i + 1;
				medals.add(map("medalid", id, "name", MEDALS[g - 1][i], "userCnt", medalCount(p, me, id), "tp", "M"));
			}
			return map("data", medals);
		});

		// ------------------------------------------------------------ Facebook

		s.on("/rpc/facebook/friend/addList", c -> {
			Map<String, String> list = p.fbFriends.computeIfAbsent(c.me().mid, k -> new LinkedHashMap<>());
			list.putAll(fbList(c.cmd.get("fbfriendslist")));
			return null;
		});

		s.on("/rpc/facebook/friend/sendInviteDona", c -> {
			User me = c.me();
			Map<String, String> sent = fbList(c.cmd.get("fbfriendslist"));
			if (sent.isEmpty()) throw new Fail(4401, "Please choose friends to invite.");
			Map<String, String> invited = p.fbInvited.computeIfAbsent(me.mid, k -> new LinkedHashMap<>());
			for (Map.Entry<String, String> f : sent.entrySet()) {
				if (invited.put(f.getKey(), f.getValue()) == null) me.donafree += FB_INVITE_DONA;
			}
			return null;
		});

		s.on("/rpc/friend/fbinvitelist", c -> {
			User me = c.me();
			Map<String, String> invited = p.fbInvited.getOrDefault(me.mid, Map.of());
			List<Object> all = new ArrayList<>();
			for (Map.Entry<String, String> f : p.fbFriends.getOrDefault(me.mid, Map.of()).entrySet()) {
				if (s.userByLoginid(f.getKey()) == null && !invited.containsKey(f.getKey())) all.add(fbFriend(f.getKey(), f.getValue(), null));
			}
			return fbPage(all, c);
		});

		s.on("/rpc/friend/fbAlreadyinvitedlist", c -> {
			List<Object> all = new ArrayList<>();
			for (Map.Entry<String, String> f : p.fbInvited.getOrDefault(c.me().mid, Map.of()).entrySet()) {
				User u = s.userByLoginid(f.getKey());
				all.add(fbFriend(f.getKey(), f.getValue(), u == null ? null : u.nickname));
			}
			return fbPage(all, c);
		});

		// whether a game account already uses the caller's Facebook id
		s.on("/rpc/usr/checkFacebookIdExistAuth", c -> {
			User me = c.me();
			boolean fb = "FB".equals(me.idsrc);
			return map("existflag", fb ? "Y" : "N", "existnickname", fb ? me.nickname : "", "existLoginidFlag", fb ? "Y" : "N");
		});
		s.on("/rpc/usr/checkFacebookIdExistNoAuth", c -> {
			User found = null;
			for (User u : s.users.values()) {
				if ("FB".equals(u.idsrc) && u.ucid != null && u.ucid.equals(c.str("deviceid"))) found = u;
			}
			return map("existflag", found == null ? "N" : "Y", "existnickname", found == null ? "" : found.nickname,
					"existLoginidFlag", found == null ? "N" : "Y");
		});

		// ------------------------------------------------------------ block

		s.on("/rpc/block/add", c -> {
			User me = c.me(), u = other(s, c, "blockuserid");
			if (!p.blocks.computeIfAbsent(me.mid, k -> new LinkedHashSet<>()).add(u.mid)) {
				throw new Fail(4501, u.nickname + " is already blocked.");
			}
			p.unfriend(me.mid, u.mid);
			return null;
		});

		s.on("/rpc/block/delete", c -> {
			User me = c.me(), u = other(s, c, "blockuserid");
			if (!p.blocks.getOrDefault(me.mid, new HashSet<>()).remove(u.mid)) {
				throw new Fail(4502, u.nickname + " is not blocked.");
			}
			return null;
		});

		s.on("/rpc/block/list", c -> {
			User me = c.me();
			List<User> list = new ArrayList<>();
			for (int mid : p.blocks.getOrDefault(me.mid, Set.of())) {
				if (s.users.get(mid) != null) list.add(s.users.get(mid));
			}
			Map<String, Object> m = page(s, p, me, list, c);
			m.put("blockList", m.remove("friendList"));
			return m;
		});

		// ------------------------------------------------------------ invitation

		s.on("/rpc/event/invitation/guidetext", c -> {
			User me = c.me();
			// the app puts the nickname for the title's %@ and the code for the body's %@
			return map("title", "%@ invites you to the colony!",
					"guide", "Friends who sign up with your code " + me.invitecode + " bring you dona.",
					"mailbody", "Let's play together! When you sign up, enter my invitation code: %@");
		});

		s.on("/rpc/event/invitation/mycode", c -> map("mycode", c.me().invitecode));

		s.on("/rpc/event/invitation/marketreview", c -> review(p, c.me(), 0));
	}

	static final String[] MEDAL_GROUPS = { "Visits", "Friends", "Presents" };
	static final String[][] MEDALS = { { "Planets visited", "Visitors received" }, { "Friends made" },
			{ "Dona presents sent", "Dona presents received" } };

	/** how many of a medal the player holds, counted from what it did */
	static int medalCount(People p, User me, int medalid) {
		int n = 0;
		switch (medalid) {
		case 101:
			for (Visit v : p.visits) n += v.visitor == me.mid ? 1 : 0;
			return n;
		case 102:
			for (Visit v : p.visits) n += v.owner == me.mid ? 1 : 0;
			return n;
		case 201:
			return p.friendsOf(me.mid).size();
		case 301:
			return presentsSent(p, me.mid, 0, Long.MAX_VALUE);
		case 302:
			for (Present pr : p.presents) n += pr.to == me.mid && pr.accepted ? 1 : 0;
			return n;
		default:
			return 0;
		}
	}

	static Object review(People p, User me, int reviewid) {
		if (!p.reviewed.computeIfAbsent(me.mid, k -> new HashSet<>()).add(reviewid)) {
			throw new Fail(4601, "You have already received the review reward.");
		}
		me.donafree += REVIEW_DONA;
		return map("dona", REVIEW_DONA);
	}

	/** the user named by the key; refuses myself and an unknown user */
	static User other(StubServer s, StubServer.Call c, String key) {
		User u = s.users.get(c.num(key, 0));
		if (u == null) throw new Fail(3001, "This user does not exist.");
		if (u == c.me()) throw new Fail(4100, "You cannot do this with yourself.");
		return u;
	}

	static void checkCanRequest(People p, User me, User u) {
		if (p.blocks(me.mid, u.mid)) throw new Fail(4101, "You have blocked " + u.nickname + ". Unblock them first.");
		if (p.blocks(u.mid, me.mid)) throw new Fail(4102, "You cannot send a request to " + u.nickname + ".");
		if (p.areFriends(me.mid, u.mid)) throw new Fail(4103, u.nickname + " is already your friend.");
		if (p.request(me.mid, u.mid) != null) throw new Fail(4104, "You have already sent a request to " + u.nickname + ".");
		checkLimit(p, me, u);
	}

	static void checkLimit(People p, User me, User u) {
		if (p.friendsOf(me.mid).size() >= FRIEND_LIMIT) throw new Fail(4107, "You already have " + FRIEND_LIMIT + " friends.");
		if (p.friendsOf(u.mid).size() >= FRIEND_LIMIT) throw new Fail(4108, u.nickname + " already has " + FRIEND_LIMIT + " friends.");
	}

	static String fbid(User u) {
		return "FB".equals(u.idsrc) ? u.loginid : "";
	}

	/** FriendM.FriendItem of u as me sees it */
	static Map<String, Object> item(StubServer s, People p, User me, User u) {
		Long since = p.friendsOf(me.mid).get(u.mid);
		String fbid = fbid(u);
		String fbname = p.fbFriends.getOrDefault(me.mid, Map.of()).getOrDefault(fbid, "");
		return map("fno", u.mid, "nickname", u.nickname, "mid", u.mid, "lv", u.level, "starsignid", u.starsignid,
				"updatetime", since == null ? 0 : since, "profile", u.profile, "starsignname", UserModules.STAR_SIGNS[u.starsignid],
				"reqmessage", "", "friend", since != null, "friendstatus", me == u ? "none" : p.status(me.mid, u.mid),
				"logintime", 0, "fbid", fbid, "fbname", fbname, "fbfriend", !fbname.isEmpty(), "time", since == null ? 0 : since,
				"treefood", false, "cantodaywater", true, "cantodaytouch", true);
	}

	/** FriendRankingM.FriendItem without the ranking fields */
	static Map<String, Object> rankItem(User u) {
		return map("fno", u.mid, "nickname", u.nickname, "mid", u.mid, "lv", u.level, "starsignid", u.starsignid,
				"profile", u.profile, "starsignname", UserModules.STAR_SIGNS[u.starsignid]);
	}

	/** one page of users as FriendM: rowno is where the next page starts, 0 when there is none */
	static Map<String, Object> page(StubServer s, People p, User me, List<User> users, StubServer.Call c) {
		int rowno = Math.max(0, c.num("rowno", 0)), rowcnt = Math.max(1, c.num("rowcnt", 20));
		List<Object> list = new ArrayList<>();
		for (int i = rowno; i < Math.min(users.size(), rowno + rowcnt); i++) list.add(item(s, p, me, users.get(i)));
		return map("rowno", rowno + rowcnt < users.size() ? rowno + rowcnt : 0, "rowcnt", rowcnt, "order", c.str("order"),
				"friendList", list, "totalcnt", users.size());
	}

	static Map<String, Object> fbPage(List<Object> all, StubServer.Call c) {
		int rowno = Math.max(0, c.num("rowno", 0)), rowcnt = Math.max(1, c.num("rowcnt", 100));
		return map("friendList", new ArrayList<>(all.subList(Math.min(rowno, all.size()), Math.min(all.size(), rowno + rowcnt))),
				"rowno", rowno + rowcnt < all.size() ? rowno + rowcnt : 0, "rowcnt", rowcnt, "totalcnt", all.size(), "order", "asc");
	}

	static Map<String, Object> fbFriend(String fbid, String name, String nickname) {
		return map("friend_fbid", fbid, "friend_fbname", name, "create_time", "", "nickname", nickname == null ? "" : nickname);
	}

	/** a list of {fbid, fbname} (or a JSON text of one) as fbid to name */
	static Map<String, String> fbList(Object v) throws Exception {
		if (v instanceof String) v = StubServer.JSON.readValue((String) v, List.class);
		Map<String, String> out = new LinkedHashMap<>();
		if (v instanceof Collection) {
			for (Object o : (Collection<?>) v) {
				if (!(o instanceof Map)) continue;
				Object id = ((Map<?, ?>) o).get("fbid"), name = ((Map<?, ?>) o).get("fbname");
				if (id != null && !String.valueOf(id).isEmpty()) out.put(String.valueOf(id), name == null ? "" : String.valueOf(name));
			}
		}
		return out;
	}

	/** sorts by FriendThread.ORDER_CRITERIA's orderby; "desc" reverses */
	static void sort(People p, User me, List<User> list, String orderby, String order) {
		Comparator<User> cmp;
		switch (orderby == null ? "" : orderby) {
		case "starSignid":
			cmp = Comparator.comparingInt(u -> u.starsignid);
			break;
		case "level":
			cmp = Comparator.comparingInt(u -> u.level);
			break;
		case "visited":
			cmp = Comparator.comparingInt(u -> visitsMade(p, u.mid, 0, Long.MAX_VALUE));
			break;
		case "updatetime":
			cmp = Comparator.comparingLong(u -> p.friendsOf(me.mid).getOrDefault(u.mid, 0L));
			break;
		default:
			cmp = Comparator.comparing(u -> u.nickname.toLowerCase());
		}
		list.sort("desc".equalsIgnoreCase(order) ? cmp.reversed() : cmp);
	}

	static int visitsMade(People p, int mid, long from, long to) {
		int n = 0;
		for (Visit v : p.visits) n += v.visitor == mid && v.time >= from && v.time < to ? 1 : 0;
		return n;
	}

	static int presentsSent(People p, int mid, long from, long to) {
		int n = 0;
		for (Present pr : p.presents) n += pr.from == mid && pr.time >= from && pr.time < to ? 1 : 0;
		return n;
	}

	/** weekly friend points: planet visits made and dona presents sent in the week from weekStart */
	static int points(People p, int mid, long weekStart) {
		return visitsMade(p, mid, weekStart, weekStart + 7 * DAY) + presentsSent(p, mid, weekStart, weekStart + 7 * DAY);
	}

	static boolean gaveToday(People p, int from, int to) {
		long today = dayStart(System.currentTimeMillis());
		for (Present pr : p.presents) {
			if (pr.from == from && pr.to == to && pr.time >= today) return true;
		}
		return false;
	}

	static int leftToGive(People p, int mid) {
		long today = dayStart(System.currentTimeMillis());
		return PRESENTS_PER_DAY - presentsSent(p, mid, today, today + DAY);
	}

	static Map<String, Object> leftInfo(People p, User me) {
		long now = System.currentTimeMillis(), left = (weekStart(now) + 7 * DAY - now) / 1000;
		int recv = 0;
		for (Present pr : p.presents) recv += pr.to == me.mid && !pr.accepted ? 1 : 0;
		return map("timeseconds", left, "timestring", (left / 86400) + "d " + (left % 86400 / 3600) + "h",
				"givingdonacnt", leftToGive(p, me.mid), "recvdonacnt", recv);
	}

	/** today's visitors per player (top 100), with yesterday's rank; only new players for the new ranking */
	static Object visitorRanking(StubServer s, People p, StubServer.Call c, boolean onlyNew) {
		User me = c.me();
		long today = dayStart(System.currentTimeMillis());
		Map<Integer, Integer> rank = ranks(s, p, today, onlyNew), before = ranks(s, p, today - DAY, onlyNew);
		Map<Integer, Integer> score = scores(p, today);
		List<Integer> order = new ArrayList<>(rank.keySet());
		order.sort(Comparator.comparingInt(rank::get));
		int rowno = Math.max(0, c.num("rowno", 0)), rowcnt = Math.max(1, c.num("rowcnt", 20));
		List<Object> rows = new ArrayList<>();
		for (int i = rowno; i < Math.min(order.size(), rowno + rowcnt); i++) {
			User u = s.users.get(order.get(i));
			rows.add(map("mid", u.mid, "nickname", u.nickname, "starsignid", u.starsignid, "score", score.get(u.mid),
					"rank", rank.get(u.mid), "brank", before.getOrDefault(u.mid, 0), "time", 0, "fbid", fbid(u),
					"treefood", false, "friend", p.areFriends(me.mid, u.mid)));
		}
		return map("order", "asc", "rowcnt", rowcnt, "rowno", rowno + rowcnt < order.size() ? rowno + rowcnt : 0,
				"rankingList", rows, "endTime", today + DAY, "currentTime", System.currentTimeMillis(),
				"myBeforeRanking", before.getOrDefault(me.mid, 0), "myRanking", rank.getOrDefault(me.mid, 0));
	}

	/** visitors each owner got on the day from dayStart (one a visitor) */
	static Map<Integer, Integer> scores(People p, long dayStart) {
		Map<Integer, Set<Integer>> visitors = new HashMap<>();
		for (Visit v : p.visits) {
			if (v.time >= dayStart && v.time < dayStart + DAY) visitors.computeIfAbsent(v.owner, k -> new HashSet<>()).add(v.visitor);
		}
		Map<Integer, Integer> out = new HashMap<>();
		visitors.forEach((k, v) -> out.put(k, v.size()));
		return out;
	}

	static Map<Integer, Integer> ranks(StubServer s, People p, long dayStart, boolean onlyNew) {
		Map<Integer, Integer> score = scores(p, dayStart);
		List<Integer> mids = new ArrayList<>();
		for (Integer mid : score.keySet()) {
			if (s.users.get(mid) != null && (!onlyNew || p.isNew(mid))) mids.add(mid);
		}
		mids.sort(Comparator.comparingInt((Integer m) -> -score.get(m)).thenComparing(m -> m));
		Map<Integer, Integer> out = new LinkedHashMap<>();
		for (Iterator<Integer> it = mids.iterator(); it.hasNext() && out.size() < 100;) {
			int mid = it.next();
			out.put(mid, out.size() + 1);
		}
		return out;
	}

	static long dayStart(long t) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(t);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	static long weekStart(long t) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dayStart(t));
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		if (cal.getTimeInMillis() > t) cal.add(Calendar.DAY_OF_MONTH, -7);
		return cal.getTimeInMillis();
	}

	/** the other players of a fresh game: no account to log in with, friends among themselves */
	static void seed(StubServer s, People p) {
		long longAgo = System.currentTimeMillis() - 60 * DAY;
		List<User> seeded = new ArrayList<>();
		for (int i = 0; i < SEED_NICKNAMES.length; i++) {
			User u = new User();
			u.mid = 90001 + i;
			u.idsrc = "NR";
			u.loginid = "nr" + u.mid;
			u.token = StubServer.randomHex(16);
			u.nickname = SEED_NICKNAMES[i];
			u.profile = "Hello, I am " + SEED_NICKNAMES[i] + ".";
			u.invitecode = "SEED" + (i + 1);
			u.starsignid = 1 + i * 3;
			u.setno = 1 + i % UserModules.SETS.length;
			u.level = 3 + i;
			u.donafree = UserModules.START_FREE_DONA;
			u.tree.putAll(HomeModules.newTree());
			s.users.put(u.mid, u);
			p.firstSeen.put(u.mid, longAgo);
			seeded.add(u);
		}
		p.makeFriends(seeded.get(0).mid, seeded.get(1).mid, longAgo);
		p.makeFriends(seeded.get(2).mid, seeded.get(3).mid, longAgo);
	}
}

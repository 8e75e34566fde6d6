package stubserver;

import static stubserver.StubServer.map;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubserver.StubServer.Call;
import stubserver.StubServer.Fail;
import stubserver.StubServer.User;

/**
 * Server stand-in: boards (social/mybbs, social/bbs), reports (social/notify), my news
 * (social/timeline), the 1:1 talk (onetoonetalk) and the gift box (present/list, detail, dopresent).
 * Threads and comments are numbered across all boards; list paging uses rowno as the offset of the
 * first row, and an answer's rowno is the offset of the next page, 0 when there is none.
 * Times (ct, ut, create_time) are in milliseconds.
 */
public final class SocialModules {

	/** A thread on a user's board (omid > 0) or on a public board (catid > 0). */
	public static final class Post {
		public int tno, omid, catid, mid, commentCnt;
		public String text;
		public long ct;
		public final List<Comment> comments = new ArrayList<>();
	}

	public static final class Comment {
		public int cno, mid;
		public String text;
		public long ct;
	}

	/** A 1:1 message; each side deletes it for itself. */
	public static final class Message {
		public long mno, ct;
		public int from, to;
		public String text;
		public boolean read, delFrom, delTo;
	}

	/** A gift: what was given, by whom, to whom. */
	public static final class Gift {
		public int seq, from, to, itemno, count;
		public String itemkind, itemtype, itemname, message;
		public long ct;
		/** the receiver has opened it */
		public boolean checked;
	}

	/** the public board categories a fresh game has: catid, name, parent */
	static final Object[][] CATEGORIES = { { 1, "Talk", 0 }, { 11, "Free talk", 1 }, { 12, "Friends wanted", 1 },
			{ 2, "Fashion", 0 }, { 21, "Coordinates", 2 }, { 3, "Questions", 0 } };

	private static final Map<StubServer, SocialModules> BY_SERVER = new WeakHashMap<>();

	public final Map<Integer, Post> posts = new LinkedHashMap<>();
	/** mid → catids in the order they were made favourite */
	public final Map<Integer, List<Integer>> favorites = new HashMap<>();
	/** each report: mid, tno, cno, order */
	public final List<Map<String, Object>> reports = new ArrayList<>();
	/** mid → news, newest last */
	public final Map<Integer, List<Map<String, Object>>> timeline = new HashMap<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<Gift> gifts = new ArrayList<>();
	int nextTno = 1, nextCno = 1, nextSeq = 1, nextNews = 1;
	long nextMno = 1;

	private final StubServer s;

	private SocialModules(StubServer s) {
		this.s = s;
	}

	/** the state of this server's social modules */
	public static SocialModules of(StubServer s) {
		synchronized (BY_SERVER) {
			return BY_SERVER.get(s);
		}
	}

	static void register(StubServer s) {
		SocialModules m = new SocialModules(s);
		synchronized (BY_SERVER) {
			BY_SERVER.put(s, m);
		}
		m.registerBoards();
		m.registerTalk();
		m.registerPresents();
	}

	// ---------------------------------------------------------------- boards

	private void registerBoards() {
		s.on("/rpc/social/mybbs/thread/list", c -> {
			User owner = user(c.num("omid", 0));
			List<Post> list = new ArrayList<>();
			for (Post p : posts.values()) if (p.omid == owner.mid) list.add(0, p);
			Map<String, Object> page = page(c, list, p -> myThread(c.me(), p));
			page.put("threadList", page.remove("list"));
			page.put("omid", owner.mid);
			return page;
		});
		s.on("/rpc/social/mybbs/thread/add", c -> {
			User owner = user(c.num("omid", 0));
			Post p = add(c, owner.mid, 0);
			return map("tno", p.tno);
		});
		s.on("/rpc/social/mybbs/thread/detail", c -> {
			Post p = post(c.num("tno", 0), 0);
			return detail(c, p, myThread(c.me(), p), "onickname", user(p.omid).nickname);
		});
		s.on("/rpc/social/mybbs/thread/exist", c -> {
			post(c.num("tno", 0), 0);
			return null;
		});
		s.on("/rpc/social/mybbs/thread/delete", c -> {
			deleteThread(c, post(c.num("tno", 0), 0), user(post(c.num("tno", 0), 0).omid));
			return null;
		});
		s.on("/rpc/social/mybbs/comment/list", c -> comments(c, post(c.num("tno", 0), 0)));
		s.on("/rpc/social/mybbs/comment/add", c -> {
			Post p = post(c.num("tno", 0), 0);
			Comment k = comment(c, p);
			return map("cno", k.cno);
		});
		s.on("/rpc/social/mybbs/comment/delete", c -> {
			Post p = post(c.num("tno", 0), 0);
			deleteComment(c, p, user(p.omid));
			return null;
		});

		s.on("/rpc/social/bbs/list", c -> {
			List<Integer> favs = favorites(c.me());
			List<Object> cats = new ArrayList<>(), favList = new ArrayList<>();
			for (Object[] cat : CATEGORIES) {
				int catid = (Integer) cat[0], children = 0, threads = 0;
				for (Object[] o : CATEGORIES) if ((Integer) o[2] == catid) children++;
				for (Post p : posts.values()) if (p.catid == catid) threads++;
				cats.add(map("catid", catid, "cat_name", cat[1], "bbs_cnt", threads, "sort_no", cats.size() + 1,
						"parent_catid", cat[2], "appid", 1, "child_catcnt", children, "is_fav", favs.contains(catid)));
			}
			for (int catid : favs) {
				favList.add(map("update_time", 0, "mid", c.me().mid, "fav_seq", favList.size() + 1,
						"cat_name", category(catid)[1], "catid", catid));
			}
			return map("favoriteList", favList, "categoryList", cats);
		});
		s.on("/rpc/social/bbs/favorite/add", c -> {
			int catid = (Integer) category(c.num("catid", 0))[0];
			if (!favorites(c.me()).contains(catid)) favorites(c.me()).add(catid);
			return null;
		});
		s.on("/rpc/social/bbs/favorite/delete", c -> {
			favorites(c.me()).remove((Integer) c.num("catid", 0));
			return null;
		});
		s.on("/rpc/social/bbs/thread/list", c -> {
			int catid = (Integer) category(c.num("catid", 0))[0];
			List<Post> list = new ArrayList<>();
			for (Post p : posts.values()) if (p.catid == catid) list.add(0, p);
			Map<String, Object> page = page(c, list, p -> bbsThread(c.me(), p));
			page.put("threadList", page.remove("list"));
			return page;
		});
		s.on("/rpc/social/bbs/thread/add", c -> {
			int catid = (Integer) category(c.num("catid", 0))[0];
			Post p = add(c, 0, catid);
			return map("tno", p.tno);
		});
		s.on("/rpc/social/bbs/thread/detail", c -> {
			Post p = post(c.num("tno", 0), c.num("catid", 0));
			return detail(c, p, bbsThread(c.me(), p), "catName", category(p.catid)[1]);
		});
		s.on("/rpc/social/bbs/thread/exist", c -> {
			post(c.num("tno", 0), c.num("catid", 0));
			return null;
		});
		s.on("/rpc/social/bbs/thread/delete", c -> {
			deleteThread(c, post(c.num("tno", 0), c.num("catid", 0)), null);
			return null;
		});
		s.on("/rpc/social/bbs/comment/list", c -> comments(c, post(c.num("tno", 0), c.num("catid", 0))));
		s.on("/rpc/social/bbs/comment/add", c -> {
			Post p = post(c.num("tno", 0), c.num("catid", 0));
			Comment k = comment(c, p);
			return map("cno", k.cno);
		});
		s.on("/rpc/social/bbs/comment/delete", c -> {
			deleteComment(c, post(c.num("tno", 0), c.num("catid", 0)), null);
			return null;
		});

		s.on("/rpc/social/notify", c -> {
			Post p = posts.get(c.num("tno", 0));
			String cno = c.str("cno");
			if (p == null) throw new Fail(4101, "This thread has been deleted.");
			if (cno != null && !cno.isEmpty() && comment(p, c.num("cno", 0)) == null) {
				throw new Fail(4102, "This comment has been deleted.");
			}
			reports.add(map("mid", c.me().mid, "tno", p.tno, "cno", cno == null || cno.isEmpty() ? 0 : c.num("cno", 0),
					"order", c.str("order")));
			return null;
		});

		s.on("/rpc/social/timeline", c -> {
			List<Map<String, Object>> mine = new ArrayList<>(timeline.getOrDefault(c.me().mid, new ArrayList<>()));
			java.util.Collections.reverse(mine);
			List<Map<String, Object>> live = new ArrayList<>();
			for (Map<String, Object> n : mine) if (posts.containsKey(n.get("tno"))) live.add(n);
			Map<String, Object> page = page(c, live, n -> {
				User from = s.users.get(n.get("mid"));
				Map<String, Object> m = new LinkedHashMap<>(n);
				m.put("nickname", from == null ? "" : from.nickname);
				m.put("starsignid", from == null ? 0 : from.starsignid);
				m.put("friend", from != null && isFriend(c.me(), from));
				return m;
			});
			page.put("timelineList", page.remove("list"));
			return page;
		});
	}

	private Post add(Call c, int omid, int catid) {
		return post(c.me(), omid, catid, text(c));
	}

	/** a new thread by this user on a user's board (omid) or a public board (catid) */
	public Post post(User writer, int omid, int catid, String text) {
		Post p = new Post();
		p.text = text;
		p.tno = nextTno++;
		p.omid = omid;
		p.catid = catid;
		p.mid = writer.mid;
		p.ct = System.currentTimeMillis();
		posts.put(p.tno, p);
		if (omid != 0 && omid != writer.mid) news(omid, "MP", writer, p, 0);
		for (Map.Entry<Integer, List<Integer>> f : favorites.entrySet()) {
			if (catid != 0 && f.getValue().contains(catid) && f.getKey() != writer.mid) news(f.getKey(), "AP", writer, p, 0);
		}
		return p;
	}

	private Comment comment(Call c, Post p) {
		return comment(c.me(), p, text(c));
	}

	/** a new comment by this user on the thread */
	public Comment comment(User writer, Post p, String text) {
		Comment k = new Comment();
		k.text = text;
		k.cno = nextCno++;
		k.mid = writer.mid;
		k.ct = System.currentTimeMillis();
		p.comments.add(k);
		p.commentCnt = p.comments.size();
		// news for the board's owner and the thread's writer (my board), the thread's writer (public board)
		for (int to : new java.util.LinkedHashSet<>(p.omid != 0 ? List.of(p.omid, p.mid) : List.of(p.mid))) {
			if (to != writer.mid) news(to, p.omid != 0 ? "MC" : "AC", writer, p, k.cno);
		}
		return k;
	}

	private static String text(Call c) {
		String text = c.str("text");
		if (text == null || text.trim().isEmpty()) throw new Fail(4001, "Please write something.");
		return text;
	}

	/** the thread by number, on a user's board (catid 0) or on that public board */
	private Post post(int tno, int catid) {
		Post p = posts.get(tno);
		if (p == null || (catid != 0 && p.catid != catid)) {
			throw new Fail(4101, "This thread has been deleted.");
		}
		return p;
	}

	private static Comment comment(Post p, int cno) {
		for (Comment k : p.comments) if (k.cno == cno) return k;
		return null;
	}

	/** the writer, or the board's owner, may delete a thread */
	private void deleteThread(Call c, Post p, User owner) {
		int me = c.me().mid;
		if (p.mid != me && (owner == null || owner.mid != me)) throw new Fail(4103, "You can't delete this thread.");
		posts.remove(p.tno);
	}

	/** the writer of the comment, the thread's writer or the board's owner may delete a comment */
	private void deleteComment(Call c, Post p, User owner) {
		Comment k = comment(p, c.num("cno", 0));
		if (k == null) throw new Fail(4102, "This comment has been deleted.");
		int me = c.me().mid;
		if (k.mid != me && p.mid != me && (owner == null || owner.mid != me)) {
			throw new Fail(4104, "You can't delete this comment.");
		}
		p.comments.remove(k);
		p.commentCnt = p.comments.size();
	}

	private Map<String, Object> comments(Call c, Post p) {
		Map<String, Object> page = page(c, p.comments, k -> commentModel(c.me(), p, k));
		page.put("commentList", page.remove("list"));
		if (p.omid != 0) page.put("omid", p.omid);
		return page;
	}

	private Map<String, Object> detail(Call c, Post p, Map<String, Object> thread, String key, Object value) {
		Map<String, Object> d = new LinkedHashMap<>();
		List<Object> list = new ArrayList<>();
		int rowcnt = 10;
		for (int i = 0; i < Math.min(rowcnt, p.comments.size()); i++) list.add(commentModel(c.me(), p, p.comments.get(i)));
		d.put("order", "asc");
		d.put("rowcnt", rowcnt);
		d.put("rowno", p.comments.size() > rowcnt ? rowcnt : 0);
		if (p.omid != 0) d.put("omid", p.omid);
		d.put("thread", thread);
		d.put("commentList", list);
		d.put(key, value);
		return d;
	}

	private Map<String, Object> common(User me, User writer, Post p) {
		return map("ct", p.ct, "friend", isFriend(me, writer), "mid", writer.mid, "nickname", writer.nickname,
				"starsignid", writer.starsignid, "tno", p.tno, "invitationcode", writer.invitecode);
	}

	private Map<String, Object> myThread(User me, Post p) {
		Map<String, Object> m = common(me, user(p.mid), p);
		m.put("commentCnt", p.comments.size());
		m.put("btx", p.text);
		m.put("omid", p.omid);
		return m;
	}

	private Map<String, Object> bbsThread(User me, Post p) {
		Map<String, Object> m = common(me, user(p.mid), p);
		m.put("caid", p.catid);
		m.put("commentCnt", p.comments.size());
		m.put("btx", p.text);
		return m;
	}

	private Map<String, Object> commentModel(User me, Post p, Comment k) {
		Map<String, Object> m = common(me, user(k.mid), p);
		m.put("ct", k.ct);
		m.put("cno", k.cno);
		m.put("ctx", k.text);
		if (p.catid != 0) m.put("caid", p.catid);
		return m;
	}

	private void news(int to, String type, User from, Post p, int cno) {
		List<Integer> keys = new ArrayList<>(List.of(nextNews, p.tno, cno, p.omid, p.catid));
		timeline.computeIfAbsent(to, k -> new ArrayList<>()).add(map("messageId", nextNews++, "ct",
				System.currentTimeMillis(), "keyList", keys, "messageText", "", "mid", from.mid, "type", type,
				"title", p.text, "tno", p.tno));
	}

	private List<Integer> favorites(User u) {
		return favorites.computeIfAbsent(u.mid, k -> new ArrayList<>());
	}

	private static Object[] category(int catid) {
		for (Object[] cat : CATEGORIES) if ((Integer) cat[0] == catid) return cat;
		throw new Fail(4105, "This board does not exist.");
	}

	// ---------------------------------------------------------------- 1:1 talk

	private void registerTalk() {
		s.on("/rpc/onetoonetalk/talklist", c -> {
			User me = c.me();
			long since = num(c.cmd.get("ut"));
			Map<Integer, Message> last = new LinkedHashMap<>();
			Map<Integer, Integer> unread = new HashMap<>();
			for (Message m : messages) {
				if (!visible(m, me)) continue;
				int partner = m.from == me.mid ? m.to : m.from;
				last.put(partner, m);
				if (m.to == me.mid && !m.read) unread.merge(partner, 1, Integer::sum);
			}
			List<Object> list = new ArrayList<>();
			for (Map.Entry<Integer, Message> e : last.entrySet()) {
				if (e.getValue().ct <= since) continue;
				User partner = user(e.getKey());
				list.add(map("friendinfo", friendInfo(me, partner), "msgno", partner.mid, "lmd", e.getValue().text,
						"ut", e.getValue().ct, "du", false, "eu", false, "nmc", unread.getOrDefault(partner.mid, 0)));
			}
			return map("usermsglist", list);
		});
		s.on("/rpc/onetoonetalk/messagelist", c -> {
			User me = c.me(), partner = user(c.num("mid", 0));
			long anchor = num(c.cmd.get("rowno"));
			int rowcnt = c.num("rowcnt", 30);
			boolean newer = Boolean.parseBoolean(c.str("islst"));
			List<Message> talk = new ArrayList<>();
			for (Message m : messages) {
				if (visible(m, me) && (m.from == partner.mid || m.to == partner.mid)) talk.add(m);
			}
			List<Message> pick = new ArrayList<>();
			if (newer) {
				for (Message m : talk) if (m.mno > anchor && pick.size() < rowcnt) pick.add(m);
			} else {
				for (Message m : talk) if (anchor == 0 || m.mno < anchor) pick.add(m);
				pick = new ArrayList<>(pick.subList(Math.max(0, pick.size() - rowcnt), pick.size()));
			}
			List<Object> items = new ArrayList<>();
			for (Message m : pick) {
				if (m.to == me.mid) m.read = true;
				items.add(map("mno", m.mno, "dt", m.text, "du", false, "mid", m.from, "eu", false, "ct", m.ct, "ln", ""));
			}
			return map("friendinfo", friendInfo(me, partner), "rowno", anchor, "rowcnt", rowcnt,
					"usermaillist", items, "order", c.str("order"));
		});
		s.on("/rpc/onetoonetalk/sendmessage", c -> {
			User me = c.me(), to = user(c.num("mid", 0));
			String text = c.str("content");
			if (text == null || text.trim().isEmpty()) throw new Fail(4001, "Please write something.");
			if (to == me) throw new Fail(4201, "You can't send a message to yourself.");
			if (!isFriend(me, to)) throw new Fail(4202, "You can only send messages to friends.");
			if (blocks(to, me)) throw new Fail(4203, "This user does not receive your messages.");
			Message m = send(me, to, text);
			return map("issent", "Y", "ct", m.ct, "dt", m.text, "mno", m.mno);
		});
		s.on("/rpc/onetoonetalk/delmessage", c -> {
			User me = c.me();
			long mno = num(c.cmd.get("mno"));
			Message del = null;
			for (Message m : messages) if (m.mno == mno && visible(m, me)) del = m;
			if (del == null) throw new Fail(4204, "This message has been deleted.");
			if (del.from == me.mid) del.delFrom = true;
			if (del.to == me.mid) del.delTo = true;
			int partner = del.from == me.mid ? del.to : del.from;
			Message last = null;
			for (Message m : messages) {
				if (visible(m, me) && (m.from == partner || m.to == partner)) last = m;
			}
			return map("ut", System.currentTimeMillis(), "msgno", partner, "lmd", last == null ? "" : last.text, "isdel", "Y");
		});
		s.on("/rpc/onetoonetalk/deltalk", c -> {
			User me = c.me();
			int partner = c.num("msgno", 0);
			for (Message m : messages) {
				if (m.from == me.mid && m.to == partner) m.delFrom = true;
				if (m.to == me.mid && m.from == partner) m.delTo = true;
			}
			return map("isdel", "Y");
		});
	}

	/** a message sent from one user to another */
	public Message send(User from, User to, String text) {
		Message m = new Message();
		m.mno = nextMno++;
		m.from = from.mid;
		m.to = to.mid;
		m.text = text;
		m.ct = System.currentTimeMillis();
		messages.add(m);
		return m;
	}

	private static boolean visible(Message m, User me) {
		return (m.from == me.mid && !m.delFrom) || (m.to == me.mid && !m.delTo);
	}

	private Map<String, Object> friendInfo(User me, User u) {
		return map("mid", u.mid, "isfriend", isFriend(me, u) ? "Y" : "N", "nickname", u.nickname, "isretired", "N",
				"starsignid", u.starsignid, "isblock", blocks(u, me) ? "Y" : "N", "fbfriend", "0", "fbid", "", "fbname", "");
	}

	/** friendships and blocks are the people modules' state (one server stand-in runs at a time) */
	static boolean isFriend(User a, User b) {
		synchronized (PeopleModules.STATE) {
			for (PeopleModules.People p : PeopleModules.STATE.values()) if (p.areFriends(a.mid, b.mid)) return true;
		}
		return false;
	}

	/** a blocks b */
	static boolean blocks(User a, User b) {
		synchronized (PeopleModules.STATE) {
			for (PeopleModules.People p : PeopleModules.STATE.values()) if (p.blocks(a.mid, b.mid)) return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- presents

	private void registerPresents() {
		s.on("/rpc/present/list", c -> {
			User me = c.me();
			boolean received = !"S".equals(c.str("listtype"));
			List<Gift> list = new ArrayList<>();
			for (Gift g : gifts) if ((received ? g.to : g.from) == me.mid) list.add(0, g);
			Map<String, Object> page = page(c, list, g -> giftModel(g, received));
			page.put("presentlist", page.remove("list"));
			page.put("listtype", received ? "R" : "S");
			return page;
		});
		s.on("/rpc/present/detail", c -> {
			User me = c.me();
			boolean received = !"S".equals(c.str("listtype"));
			for (Gift g : gifts) {
				if (g.seq == c.num("seq", 0) && (received ? g.to : g.from) == me.mid) {
					Map<String, Object> data = giftModel(g, received);
					if (received) g.checked = true;
					return map("listtype", received ? "R" : "S", "data", data);
				}
			}
			throw new Fail(4301, "This present does not exist.");
		});
		s.on("/rpc/present/dopresent", c -> {
			User me = c.me(), to = user(c.num("targetmid", 0));
			if (to == me) throw new Fail(4302, "You can't give a present to yourself.");
			String type = c.str("presenttype"), kind = c.str("itemkind");
			if ("T".equals(type)) {
				int count = c.num("count", 0), food = ((Number) me.tree.getOrDefault("foodcnt", 0)).intValue();
				if (count < 1 || count > food) throw new Fail(4303, "You don't have enough tree food.");
				me.tree.put("foodcnt", food - count);
				gift(me, to, "F", String.valueOf(me.tree.get("fooditemtype")),
						((Number) me.tree.get("fooditemno")).intValue(), String.valueOf(me.tree.get("fooditemname")), count, c);
			} else if ("P".equals(type)) {
				// crops: each plant's seq leaves its pot (the room modules' state), the crop is an ingredient
				List<Integer> crops = new ArrayList<>();
				for (Object o : list(c.cmd.get("seqlist"))) crops.add(RoomModules.cropForPresent(s, me, num(o)));
				if (crops.isEmpty()) throw new Fail(4304, "Please choose a present.");
				for (int no : crops) {
					own(to, "I" + no, 1);
					gift(me, to, "I", "food", no, String.valueOf(RoomModules.seed(no)[5]), 1, c);
				}
			} else {
				List<Integer> nos = new ArrayList<>();
				for (Object o : list(c.cmd.get("itemnolist"))) nos.add((int) num(o));
				for (Object o : list(c.cmd.get("itemlist"))) nos.add((int) num(((Map<?, ?>) o).get("itemno")));
				if (nos.isEmpty()) throw new Fail(4304, "Please choose a present.");
				// a cook present sends one item number per dish, and their number as count
				int count = "C".equals(type) ? 1 : Math.max(1, c.num("count", 1));
				String k = kind == null ? ("C".equals(type) ? "F" : "U") : kind;
				if ("B".equals(type)) {
					int cost = 0;
					for (int no : nos) {
						Map<String, Object> it = shopItem(k, no);
						if (it == null) throw new Fail(3001, "This item is not sold.");
						cost += (int) num(it.get("price")) * count;
					}
					ShopModules.spend(me, cost, nos.get(0), "Present");
				} else {
					Map<String, Integer> need = new HashMap<>();
					for (int no : nos) need.merge(k + no, count, Integer::sum);
					for (Map.Entry<String, Integer> e : need.entrySet()) {
						if (owned(me, e.getKey()) < e.getValue()) throw new Fail(4306, "You don't have this item.");
					}
					for (Map.Entry<String, Integer> e : need.entrySet()) own(me, e.getKey(), -e.getValue());
				}
				for (int no : nos) {
					own(to, k + no, count);
					Map<String, Object> it = shopItem(k, no);
					gift(me, to, k, it == null ? k : String.valueOf(it.get("itemtype")), no,
							it == null ? kitchenName(k, no) : String.valueOf(it.get("itemname")), count, c);
				}
			}
			Map<String, Object> tree = new LinkedHashMap<>(me.tree);
			return map("canharvest", tree.get("canharvest"), "canwater", tree.get("canwater"), "data", map(
					"canharvest", tree.get("canharvest"), "canwater", tree.get("canwater"),
					"harvestdonacost", tree.get("harvestdonacost"), "itemexp", tree.get("exp"),
					"leftfoodcnt", tree.get("foodcnt"), "treelv", tree.get("lv"), "usefoodcnt", 0,
					"wateringdonacost", tree.get("wateringdonacost")));
		});
	}

	/** how many of the item (kind + number) the user has: dishes (F) and ingredients (I) are the kitchen's */
	static int owned(User u, String key) {
		Map<Integer, Integer> kitchen = kitchen(u, key);
		return kitchen != null ? kitchen.getOrDefault(Integer.parseInt(key.substring(1)), 0) : u.items.getOrDefault(key, 0);
	}

	static void own(User u, String key, int add) {
		Map<Integer, Integer> kitchen = kitchen(u, key);
		if (kitchen != null) kitchen.merge(Integer.parseInt(key.substring(1)), add, Integer::sum);
		else u.items.merge(key, add, Integer::sum);
	}

	private static Map<Integer, Integer> kitchen(User u, String key) {
		return key.matches("F\\d+") ? FoodQuestModules.kitchen(u).dishes
				: key.matches("I\\d+") ? FoodQuestModules.kitchen(u).ingredients : null;
	}

	/** the name of a dish (F) or ingredient (I) of the kitchen */
	static String kitchenName(String kind, int itemno) {
		FoodQuestModules.Recipe r = "F".equals(kind) ? FoodQuestModules.recipeOfDish(itemno) : null;
		FoodQuestModules.Ingredient i = "I".equals(kind) ? FoodQuestModules.INGREDIENTS.get(itemno) : null;
		return r != null ? r.name : i != null ? i.name : kind + itemno;
	}

	/** the shop catalogue's item of this kind and number, or null */
	static Map<String, Object> shopItem(String kind, int itemno) {
		for (Map.Entry<String, Map<Integer, Map<String, Object>>> e : ShopModules.SHOP.entrySet()) {
			if (kind.equals(ShopModules.KINDS.get(e.getKey())) && e.getValue().containsKey(itemno)) return e.getValue().get(itemno);
		}
		return null;
	}

	private Gift gift(User from, User to, String kind, String type, int itemno, String name, int count, Call c) {
		return give(from, to, kind, type, itemno, name, count, c.str("message") == null ? "" : c.str("message"));
	}

	/** a gift from one user to another in both gift boxes (the items are moved by the caller) */
	public Gift give(User from, User to, String kind, String type, int itemno, String name, int count, String message) {
		Gift g = new Gift();
		g.seq = nextSeq++;
		g.from = from.mid;
		g.to = to.mid;
		g.itemkind = kind;
		g.itemtype = type;
		g.itemno = itemno;
		g.itemname = name;
		g.count = count;
		g.message = message;
		g.ct = System.currentTimeMillis();
		gifts.add(g);
		return g;
	}

	private Map<String, Object> giftModel(Gift g, boolean received) {
		User other = user(received ? g.from : g.to);
		return map("mid", other.mid, "starsignid", other.starsignid, "nickname", other.nickname, "itemkind", g.itemkind,
				"itemseq", g.seq, "itemtype", g.itemtype, "create_time", g.ct, "itemname", g.itemname, "message",
				g.message, "seq", g.seq, "itemno", g.itemno, "pngchksum", 0, "checked", g.checked);
	}

	// ---------------------------------------------------------------- helpers

	private User user(int mid) {
		User u = s.users.get(mid);
		if (u == null) throw new Fail(3001, "This user does not exist.");
		return u;
	}

	/** one page of rows from the offset "rowno"; "rowno" of the answer is the next offset, 0 at the end */
	private <T> Map<String, Object> page(Call c, List<T> rows, java.util.function.Function<T, Object> model) {
		int from = Math.max(0, c.num("rowno", 0)), rowcnt = Math.max(1, c.num("rowcnt", 10));
		List<Object> list = new ArrayList<>();
		for (int i = from; i < Math.min(rows.size(), from + rowcnt); i++) list.add(model.apply(rows.get(i)));
		return map("order", c.str("order"), "rowcnt", rowcnt, "rowno", from + rowcnt < rows.size() ? from + rowcnt : 0,
				"list", list);
	}

	private static long num(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Collection<?> list(Object o) {
		return o instanceof Collection ? (Collection<?>) o : new ArrayList<>();
	}
}

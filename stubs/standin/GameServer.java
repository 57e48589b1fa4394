// Stand-in for the SmartFoxServer 2X game server and its board extension: in-process, no sockets, one worker thread, data from /standin-server.txt.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.IRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PublicMessageRequest;

/**
 * A single in-process server, created lazily by get(), loads groups (walls), rooms and inbox mail
 * from the classpath file /standin-server.txt, then starts ImageHost on its worker thread. Every
 * open, request and close is queued through post onto that one daemon worker, which handles the
 * tasks in order; a request from a session that is no longer listed is dropped. Log-ins, room
 * joins and public messages answer with client events sent to each session's sink. Extension
 * commands run against the in-memory board, and a refusal comes back as an "error" string in the
 * response parameters. Each room's member list is a CopyOnWriteArrayList that the Room object
 * shares, so client threads read user counts from the same list that joins and leaves change.
 */
public final class GameServer {
	/** One client connection; opaque outside this class. */
	public static final class Session {
		private final IEventListener sink;
		private User user;
		private Room room;

		private Session(IEventListener sink) {
			this.sink = sink;
		}
	}

	private static class Item {
		int id, order, uid;
		long created = System.currentTimeMillis();
		String image = "", uname, av;
	}

	private static final class Wall {
		int id;
		String group;
		final List<Th> threads = new ArrayList<>();
	}

	private static final class Th extends Item {
		Wall wall;
		String name, col;
		final List<Post> posts = new ArrayList<>();
	}

	private static final class Post extends Item {
		Th th;
		String content;
		final List<Resp> resps = new ArrayList<>();
	}

	private static final class Resp extends Item {
		Post post;
		String content;
	}

	private static final class Mail {
		String from, text;
		boolean read;
	}

	/** Per user name: favourites and blocked users. */
	private static final class UData {
		final Set<Integer> favThreads = new HashSet<>(), favPosts = new HashSet<>();
		final Map<Integer, String> blocked = new LinkedHashMap<>();
	}

	/** A refusal that becomes {error} in the answer. */
	private static final class Bad extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Bad(String message) {
			super(message, null, false, false);
		}
	}

	private static GameServer instance;
	private final int port = Integer.getInteger("chat.port", 9933);
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "standin-game-server");
		t.setDaemon(true);
		return t;
	});
	private final List<Room> rooms = new ArrayList<>();
	private final Map<Room, List<User>> members = new HashMap<>();
	private final List<Wall> walls = new ArrayList<>();
	private final Map<String, List<Mail>> inboxes = new HashMap<>();
	private final List<Session> sessions = new ArrayList<>();
	private final Map<Integer, User> users = new HashMap<>();
	private final Map<String, UData> udata = new HashMap<>();
	private final Map<Integer, Th> threads = new HashMap<>();
	private final Map<Integer, Post> posts = new HashMap<>();
	private final Map<Integer, Resp> resps = new HashMap<>();
	private final List<String[]> reports = new CopyOnWriteArrayList<>();
	private int nextUser = 1, nextThread = 1, nextPost = 1, nextResp = 1;

	public static synchronized GameServer get() {
		if (instance == null)
			instance = new GameServer();
		return instance;
	}

	private GameServer() {
		try {
			load();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		try { // started from the daemon worker so the HTTP threads are daemons too
			worker.submit(ImageHost::start).get();
		} catch (Exception e) {
			System.out.println("GameServer: image host: " + e);
		}
	}

	private void load() throws IOException {
		InputStream in = GameServer.class.getResourceAsStream("/standin-server.txt");
		if (in == null)
			throw new IllegalStateException("classpath resource /standin-server.txt is missing");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\\s+", 4);
				switch (f[0]) {
					case "group" -> {
						Wall w = new Wall();
						w.id = walls.size();
						w.group = f[1];
						walls.add(w);
					}
					case "room" -> {
						List<User> list = new CopyOnWriteArrayList<>();
						Room room = new Room(rooms.size() + 1, f[3], f[1], Integer.parseInt(f[2]), list);
						rooms.add(room);
						members.put(room, list);
					}
					case "inbox" -> {
						Mail m = new Mail();
						m.from = f[2];
						m.text = f[3];
						inboxes.computeIfAbsent(f[1], k -> new ArrayList<>()).add(m);
					}
					default -> throw new IllegalStateException("standin-server.txt: bad line: " + line);
				}
			}
		}
	}

	public int getPort() {
		return port;
	}

	public List<Room> getRooms() {
		return Collections.unmodifiableList(rooms);
	}

	/** Each report: {reporter user id, target, id, cause}. */
	public List<String[]> getReports() {
		return Collections.unmodifiableList(reports);
	}

	/** Runs r on the worker thread, after everything submitted before. */
	public void post(Runnable r) {
		worker.execute(() -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		});
	}

	public Session open(IEventListener sink) {
		Session s = new Session(sink);
		post(() -> {
			sessions.add(s);
			fire(s, SFSEvent.CONNECTION, "success", true);
		});
		return s;
	}

	public void request(Session s, IRequest req) {
		post(() -> {
			if (sessions.contains(s))
				handle(s, req);
		});
	}

	public void close(Session s) {
		post(() -> {
			if (!sessions.remove(s))
				return;
			leaveRoom(s);
			fire(s, SFSEvent.CONNECTION_LOST, "reason", "manual");
		});
	}

	private static void fire(Session s, String type, Object... kv) {
		Map<String, Object> args = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			args.put((String) kv[i], kv[i + 1]);
		s.sink.dispatch(new SFSEvent(type, args));
	}

	private void handle(Session s, IRequest req) {
		if (req instanceof LoginRequest r) {
			String name = r.getUserName();
			if (s.user != null)
				fire(s, SFSEvent.LOGIN_ERROR, "errorMessage", "Already logged in");
			else if (name == null || name.isBlank())
				fire(s, SFSEvent.LOGIN_ERROR, "errorMessage", "Empty user name");
			else {
				s.user = new User(nextUser++, name.trim());
				users.put(s.user.getId(), s.user);
				fire(s, SFSEvent.LOGIN, "user", s.user, "zone", r.getZoneName());
			}
		} else if (req instanceof JoinRoomRequest r) {
			join(s, r.getId());
		} else if (req instanceof PublicMessageRequest r) {
			if (s.room != null)
				for (Session o : sessions)
					if (o.room == s.room)
						fire(o, SFSEvent.PUBLIC_MESSAGE, "room", s.room, "sender", s.user, "message", r.getMessage());
		} else if (req instanceof ExtensionRequest r) {
			ISFSObject out = new SFSObject();
			try {
				if (s.user == null)
					throw new Bad("Not logged in");
				command(s.user, r.getExtCmd(), r.getParams() == null ? new SFSObject() : r.getParams(), out);
			} catch (RuntimeException e) {
				out = new SFSObject();
				out.putUtfString("error", e instanceof Bad ? e.getMessage() : e.toString());
			}
			fire(s, SFSEvent.EXTENSION_RESPONSE, "cmd", r.getExtCmd(), "params", out);
		}
	}

	private void join(Session s, Object id) {
		Room room = null;
		for (Room x : rooms)
			if (id instanceof Integer i ? x.getId() == i : x.getName().equals(id))
				room = x;
		String error = s.user == null ? "Not logged in" : room == null ? "Unknown room: " + id
				: room != s.room && room.getUserCount() >= room.getCapacity() ? "Room is full: " + room.getName() : null;
		if (error != null) {
			fire(s, SFSEvent.ROOM_JOIN_ERROR, "errorMessage", error);
		} else if (room == s.room) {
			fire(s, SFSEvent.ROOM_JOIN, "room", room);
		} else {
			leaveRoom(s);
			members.get(room).add(s.user);
			s.room = room;
			fire(s, SFSEvent.ROOM_JOIN, "room", room);
			countChanged(room);
		}
	}

	private void leaveRoom(Session s) {
		Room old = s.room;
		if (old != null) {
			members.get(old).remove(s.user);
			s.room = null;
			countChanged(old);
		}
	}

	private void countChanged(Room room) {
		for (Session o : sessions)
			if (o.user != null)
				fire(o, SFSEvent.USER_COUNT_CHANGE, "room", room, "uCount", room.getUserCount());
	}

	// ---- board extension ----

	private void command(User u, String cmd, ISFSObject in, ISFSObject out) {
		UData d = udata.computeIfAbsent(u.getName(), k -> new UData());
		switch (cmd == null ? "" : cmd) {
			case "wall.top_threads", "wall.fav_threads" -> {
				Wall w = null;
				for (Wall x : walls)
					if (x.group.equals(in.getUtfString("group")))
						w = x;
				long start = Math.max(0, num(in, "start")), end = start + Math.max(0, num(in, "count"));
				List<Th> list = w == null ? List.of() : cmd.equals("wall.top_threads") ? w.threads
						: w.threads.stream().filter(t -> d.favThreads.contains(t.id)).toList();
				out.putInt("wall_id", w == null ? -1 : w.id);
				putThreads(out, window(list, start, end), d);
				out.putBool("max_reached", list.size() <= end);
			}
			case "wall.posts" -> {
				Th t = thread(in);
				long to = num(in, "to");
				out.putInt("wall_id", t.wall.id);
				out.putInt("thread_id", t.id);
				putPosts(out, window(t.posts, num(in, "from"), to + 1), d);
				out.putBool("max_reached", t.posts.size() <= to + 1);
			}
			case "wall.liked_posts" -> {
				List<Post> list = d.favPosts.stream().sorted().map(posts::get).toList();
				long to = num(in, "to");
				putPosts(out, window(list, num(in, "from"), to + 1), d);
				out.putBool("max_reached", list.size() <= to + 1);
			}
			case "wall.responses" -> {
				Post p = post(in);
				putIds(out, p.th, p);
				int i = 0;
				for (Resp r : p.resps) {
					String k = "_" + i++;
					out.putInt("response_id" + k, r.id);
					out.putInt("post_id" + k, p.id);
					out.putInt("thread_id" + k, p.th.id);
					out.putInt("wall_id" + k, p.th.wall.id);
					out.putUtfString("content" + k, r.content);
					out.putInt("r_o_id" + k, r.order);
					putCommon(out, r, k);
				}
			}
			case "wall.fav_thread" -> {
				Th t = thread(in);
				boolean fav = flag(in, "fav");
				if (fav)
					d.favThreads.add(t.id);
				else
					d.favThreads.remove(t.id);
				putIds(out, t, null);
				out.putBool("fav", fav);
				out.putInt("l_c", likes(t));
			}
			case "wall.fav_post" -> {
				Post p = post(in);
				boolean fav = flag(in, "fav");
				if (fav)
					d.favPosts.add(p.id);
				else
					d.favPosts.remove(p.id);
				putIds(out, p.th, p);
				out.putBool("fav", fav);
				out.putInt("l_c", likes(p));
			}
			case "wall.new_thread" -> {
				Wall w = walls.stream().filter(x -> x.group.equals(in.getUtfString("group"))).findFirst()
						.orElseThrow(() -> new Bad("Unknown group: " + in.getUtfString("group")));
				Th t = init(new Th(), u, nextThread++, w.threads.size());
				t.wall = w;
				t.name = text(in, "name");
				t.col = text(in, "col");
				w.threads.add(t);
				threads.put(t.id, t);
				out.putInt("th_id_nu", t.id);
				out.putInt("w_id", w.id);
			}
			case "wall.new_post" -> {
				Th t = thread(in);
				Post p = init(new Post(), u, nextPost++, t.posts.size());
				p.th = t;
				p.content = text(in, "content");
				p.image = text(in, "im_pa");
				t.posts.add(p);
				posts.put(p.id, p);
				out.putInt("th_id_nu", t.id);
				out.putInt("w_id", t.wall.id);
				out.putInt("po_id", p.id);
			}
			case "wall.new_response" -> {
				Post p = post(in);
				Resp r = init(new Resp(), u, nextResp++, p.resps.size());
				r.post = p;
				r.content = text(in, "content");
				p.resps.add(r);
				resps.put(r.id, r);
				out.putInt("re_id", r.id);
				out.putInt("th_id", p.th.id);
				out.putInt("w_id", p.th.wall.id);
				out.putInt("po_id", p.id);
			}
			case "wall.set_image" -> {
				String kind = text(in, "kind");
				Item it = switch (kind) {
					case "thread" -> thread(in);
					case "post" -> post(in);
					case "response" -> response(in);
					default -> throw new Bad("Unknown kind: " + kind);
				};
				it.image = text(in, "im_pa");
				out.putUtfString("kind", kind);
				out.putUtfString("im_pa", it.image);
				out.putBool("ok", true);
			}
			case "upload_rights" -> {
				out.putUtfString("type", in.getUtfString("type"));
				out.putBool("allowed", true);
			}
			case "report" -> {
				String target = text(in, "target");
				boolean ok = List.of("user", "thread", "post", "response").contains(target);
				if (ok)
					reports.add(new String[] { String.valueOf(u.getId()), target, String.valueOf(num(in, "id")), text(in, "cause") });
				out.putUtfString("target", target);
				out.putBool("ok", ok);
			}
			case "block", "unblock" -> {
				int uid = num(in, "uid");
				User b = users.get(uid);
				boolean ok = cmd.equals("block") ? b != null && d.blocked.put(uid, b.getName()) == null
						: d.blocked.remove(uid) != null;
				out.putInt("uid", uid);
				out.putBool("ok", ok);
			}
			case "blocked" -> {
				int i = 0;
				for (Map.Entry<Integer, String> e : d.blocked.entrySet()) {
					out.putInt("uid_" + i, e.getKey());
					out.putUtfString("un_" + i++, e.getValue());
				}
			}
			case "inbox" -> {
				int i = 0;
				for (Mail m : inboxes.getOrDefault(u.getName(), List.of())) {
					out.putUtfString("from_" + i, m.from);
					out.putUtfString("text_" + i, m.text);
					out.putBool("read_" + i++, m.read);
				}
			}
			case "inbox_read" -> {
				inboxes.getOrDefault(u.getName(), List.of()).forEach(m -> m.read = true);
				out.putBool("ok", true);
			}
			default -> throw new Bad("Unknown command: " + cmd);
		}
	}

	private static int num(ISFSObject in, String key) {
		Integer v = in.getInt(key);
		if (v == null)
			throw new Bad("Missing int " + key);
		return v;
	}

	private static boolean flag(ISFSObject in, String key) {
		Boolean v = in.getBool(key);
		if (v == null)
			throw new Bad("Missing bool " + key);
		return v;
	}

	/** A string parameter; "" when absent. */
	private static String text(ISFSObject in, String key) {
		String v = in.getUtfString(key);
		return v == null ? "" : v;
	}

	/** Fails when key is present and differs from id. */
	private static void match(ISFSObject in, String key, int id, String what) {
		if (in.containsKey(key) && num(in, key) != id)
			throw new Bad("Unknown " + what);
	}

	private Th thread(ISFSObject in) {
		Th t = threads.get(num(in, "thread_id"));
		if (t == null)
			throw new Bad("Unknown thread");
		match(in, "wall_id", t.wall.id, "thread in that wall");
		return t;
	}

	private Post post(ISFSObject in) {
		Post p = posts.get(num(in, "post_id"));
		if (p == null)
			throw new Bad("Unknown post");
		match(in, "thread_id", p.th.id, "post in that thread");
		match(in, "wall_id", p.th.wall.id, "post in that wall");
		return p;
	}

	private Resp response(ISFSObject in) {
		Resp r = resps.get(num(in, "response_id"));
		if (r == null)
			throw new Bad("Unknown response");
		match(in, "post_id", r.post.id, "response in that post");
		match(in, "thread_id", r.post.th.id, "response in that thread");
		match(in, "wall_id", r.post.th.wall.id, "response in that wall");
		return r;
	}

	private static <T extends Item> T init(T it, User u, int id, int order) {
		it.id = id;
		it.order = order;
		it.uid = u.getId();
		it.uname = u.getName();
		it.av = "av" + (u.getId() % 8);
		return it;
	}

	private static <T> List<T> window(List<T> list, long from, long to) {
		int a = (int) Math.max(0, from), b = (int) Math.min(list.size(), to);
		return a >= b ? List.of() : list.subList(a, b);
	}

	private int likes(Th t) {
		return (int) udata.values().stream().filter(x -> x.favThreads.contains(t.id)).count();
	}

	private int likes(Post p) {
		return (int) udata.values().stream().filter(x -> x.favPosts.contains(p.id)).count();
	}

	private static void putIds(ISFSObject out, Th t, Post p) {
		out.putInt("wall_id", t.wall.id);
		out.putInt("thread_id", t.id);
		if (p != null)
			out.putInt("post_id", p.id);
	}

	private static void putCommon(ISFSObject out, Item it, String k) {
		out.putLong("cr_t" + k, it.created);
		out.putUtfString("im_pa" + k, it.image);
		out.putUtfString("av_cr" + k, it.av);
		out.putUtfString("un_cr" + k, it.uname);
		out.putInt("uid_c" + k, it.uid);
	}

	private void putThreads(ISFSObject out, List<Th> list, UData d) {
		int i = 0;
		for (Th t : list) {
			String k = "_" + i++;
			out.putInt("thread_id" + k, t.id);
			out.putInt("wall_id" + k, t.wall.id);
			out.putUtfString("name" + k, t.name);
			out.putInt("t_o_id" + k, t.order);
			out.putInt("l_c" + k, likes(t));
			out.putInt("p_c" + k, t.posts.size());
			out.putBool("fav" + k, d.favThreads.contains(t.id));
			out.putUtfString("col" + k, t.col);
			putCommon(out, t, k);
		}
	}

	private void putPosts(ISFSObject out, List<Post> list, UData d) {
		int i = 0;
		for (Post p : list) {
			String k = "_" + i++;
			out.putInt("post_id" + k, p.id);
			out.putInt("wall_id" + k, p.th.wall.id);
			out.putInt("thread_id" + k, p.th.id);
			out.putUtfString("content" + k, p.content);
			out.putInt("p_o_id" + k, p.order);
			out.putInt("l_c" + k, likes(p));
			out.putInt("rc" + k, p.resps.size());
			out.putBool("fav" + k, d.favPosts.contains(p.id));
			out.putBool("sticky" + k, false);
			putCommon(out, p, k);
		}
	}
}

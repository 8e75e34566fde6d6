package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import jp.elbeza.minime.common.util.CheaderUtil;

/**
 * Stand-in for the game's server (test scope). It listens on this machine only, HTTP on 18080 and
 * HTTPS on 18443 (self-signed key in stubs/server/localhost.p12), and speaks the RPC layer's wire
 * format: a form post with "enc" and "cmd" (AES, Base64; key CheaderUtil.AES_PUBLIC_KEY for enc=N,
 * CheaderUtil.getAesPramCMDKey(session ktime) for enc=Y, the session found by the "ut" field),
 * dispatched on the URL path, answered with the JSON envelope {success, ecode, message, disptp,
 * time, resultData, header, commonData}. State (users, sessions) is kept in memory.
 * Modules live in one map, path to handler, filled per service package by the *Modules classes.
 * HttpUtils checks certificates with the stock trust store, so the client JVM runs with
 * -Djavax.net.ssl.trustStore=stubs/server/localhost.p12 -Djavax.net.ssl.trustStorePassword=stubserver
 * (the key was made by: keytool -genkeypair -alias localhost -keyalg RSA -validity 36500
 * -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore localhost.p12).
 */
public class StubServer {

	public static final int HTTP_PORT = 18080;
	public static final int HTTPS_PORT = 18443;
	static final String KEYSTORE_PASSWORD = "stubserver";
	/** DES key of the rtoken handed out by login and sign-up (the client's PocketColonyThread.SERVER_P_KEY) */
	static final String SERVER_P_KEY = "YOUR_DES_KEY";

	static final ObjectMapper JSON = new ObjectMapper();
	static final SecureRandom RANDOM = new SecureRandom();

	/** A module: reads the call, changes the state, returns resultData (or throws Fail). */
	public interface Module {
		Object call(Call c) throws Exception;
	}

	/** An unsuccessful answer: ecode, message shown as is (disptp "T"). */
	public static class Fail extends RuntimeException {
		final int ecode;

		public Fail(int ecode, String message) {
			super(message);
			this.ecode = ecode;
		}
	}

	/** One request: the module path, the decrypted command and the caller's session (or null). */
	public class Call {
		public final String path;
		public final Map<String, Object> cmd;
		public final Session session;
		/** the userkey a call names, also when it is not encrypted with it (no-auth) */
		public String ut;
		/** set by a module to hand out a session header (auto-login) */
		Session header;

		Call(String path, Map<String, Object> cmd, Session session) {
			this.path = path;
			this.cmd = cmd;
			this.session = session;
		}

		public StubServer server() {
			return StubServer.this;
		}

		/** the logged-in user; refuses a call that has no session */
		public User me() {
			if (session == null) throw new Fail(6001, "Please log in again.");
			return session.user;
		}

		public String str(String key) {
			Object v = cmd.get(key);
			return v == null ? null : String.valueOf(v);
		}

		public int num(String key, int dflt) {
			Object v = cmd.get(key);
			if (v instanceof Number) return ((Number) v).intValue();
			try {
				return v == null ? dflt : Integer.parseInt(String.valueOf(v).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		/** the user named by "ownermid", the caller when it is absent or 0 */
		public User owner() {
			int mid = num("ownermid", 0);
			User u = mid == 0 ? me() : users.get(mid);
			if (u == null) throw new Fail(3001, "This user does not exist.");
			return u;
		}
	}

	/** A player. */
	public static class User {
		public int mid;
		public String loginid;
		/** what usr/login compares "pw" with: the MD5 of the password (PC), the id token (FB, GL) */
		public String password;
		/** the server token behind rtoken, sent back by the auto-login */
		public String token;
		/** NR (no login yet), PC (mail and password), FB, GL */
		public String idsrc;
		public String nickname;
		public String profile = "";
		public String invitecode;
		public String invitedBy;
		public String birthday;
		public int starsignid;
		public int setno;
		public String ucid;
		public String deviceToken;
		public boolean tutorialFinished;
		public int donafree;
		public int donapay;
		public int exp;
		public int level = 1;
		public Map<String, Object> push = new LinkedHashMap<>();
		public Map<String, Object> tree = new LinkedHashMap<>();
		/** items owned, shared by the shop, dress, room and present modules: key to count */
		public Map<String, Integer> items = new LinkedHashMap<>();
		/** energy (stomach) at stomachBase (epoch seconds); it regrows over time, see RoomModules.energy */
		public int stomach = RoomModules.STOMACH_MAX;
		public long stomachBase = System.currentTimeMillis() / 1000L;
	}

	/** A session made by the auto-login (req-header) exchange. */
	public static class Session {
		public final String userkey;
		public final String ktime;
		public final User user;

		Session(String userkey, String ktime, User user) {
			this.userkey = userkey;
			this.ktime = ktime;
			this.user = user;
		}
	}

	final Map<String, Module> modules = new HashMap<>();
	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<String, Session> sessions = new HashMap<>();
	/** files received by the upload server: target path to bytes */
	public final Map<String, byte[]> uploads = new LinkedHashMap<>();
	int nextMid = 100001;
	/** the maintenance file (MaintenanceM): success true means under maintenance */
	public final Map<String, Object> maintenance = map("success", false, "message", "", "messagehtml", "");

	private HttpServer http;
	/** HTTP_PORT: plain requests go to http, TLS ones to https */
	private SharedPort shared;
	private HttpsServer https;
	private ExecutorService pool;

	public StubServer() {
		StartUpModules.register(this);
		UserModules.register(this);
		HomeModules.register(this);
		PeopleModules.register(this);
		DressModules.register(this);
		ShopModules.register(this);
		SocialModules.register(this);
		RoomModules.register(this);
		PlanetModules.register(this);
		FoodQuestModules.register(this);
		SettingModules.register(this);
	}

	public void on(String path, Module module) {
		modules.put(path, module);
	}

	/** host[:port] without a scheme, as the startup answer hands them out */
	public String host(boolean ssl) {
		return "localhost:" + (ssl ? HTTPS_PORT : HTTP_PORT);
	}

	public synchronized void start() throws Exception {
		if (http != null) return;
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		https = HttpsServer.create(new InetSocketAddress(lo, HTTPS_PORT), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", this::handle);
			s.setExecutor(pool);
			s.start();
		}
		shared = new SharedPort(lo, HTTP_PORT, http.getAddress().getPort(), HTTPS_PORT, pool);
	}

	public synchronized void stop() {
		if (http == null) return;
		try {
			shared.close();
		} catch (java.io.IOException e) {
			// already closed
		}
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
		http = null;
		https = null;
	}

	public static void main(String[] args) throws Exception {
		new StubServer().start();
		System.out.println("stubserver: http://localhost:" + HTTP_PORT + " https://localhost:" + HTTPS_PORT);
		Thread.currentThread().join();
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pw = KEYSTORE_PASSWORD.toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "stubs/server/localhost.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---------------------------------------------------------------- transport

	/** the one plain placeholder image that the server's art and its resource pack are made of */
	static byte[] placeholder() throws java.io.IOException {
		return java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("stubserver.placeholder", "stubs/server/placeholder.png")));
	}

	/** answers 200 with the body as it is */
	private static void send(HttpExchange ex, String type, byte[] out) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out;
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/upload/")) {
				synchronized (this) {
					out = uploads.get(path.substring("/upload/".length()));
				}
				ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
				if (out != null) {
					try (OutputStream os = ex.getResponseBody()) {
						os.write(out);
					}
				}
				return;
			} else if (ex.getRequestHeaders().getFirst("ca_cmd") != null) {
				out = upload(ex.getRequestHeaders().getFirst("ca_cmd"), ex.getRequestBody().readAllBytes());
			} else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/PocketColony/") && path.endsWith(".png")) {
				// the server's art (gacha backgrounds, banners): one plain placeholder image
				send(ex, "image/png", placeholder());
				return;
			} else if ("/faq".equals(path) || "/inquiry".equals(path)) {
				send(ex, "text/html; charset=UTF-8", SettingModules.page(this, path, ex.getRequestBody().readAllBytes()));
				return;
			} else if ("GET".equals(ex.getRequestMethod()) && StartUpModules.PACK.equals(path)) {
				// the resource pack that startup/etc/downloadlist offers
				send(ex, "application/zip", StartUpModules.pack());
				return;
			} else if ("GET".equals(ex.getRequestMethod())) {
				if (!StartUpModules.MAINTENANCE.equals(path)) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				synchronized (this) {
					out = JSON.writeValueAsBytes(maintenance);
				}
			} else {
				byte[] body = ex.getRequestBody().readAllBytes();
				out = JSON.writeValueAsBytes(rpc(path, form(new String(body, StandardCharsets.UTF_8))));
			}
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
			if (accept != null && accept.contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(out);
				}
				out = zipped.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/**
	 * The upload server (UploadUtil): header ca_cmd = AES(public key) JSON {mid, targetPath, size, time},
	 * body a multipart form with one part "file". Keeps the file under targetPath (served back at
	 * /upload/targetPath) and answers the path; an answer with no text is a refusal.
	 */
	byte[] upload(String header, byte[] body) {
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> cmd = JSON.readValue(aesDecrypt(CheaderUtil.AES_PUBLIC_KEY, header), Map.class);
			String target = String.valueOf(cmd.get("targetPath"));
			int size = ((Number) cmd.get("size")).intValue();
			String text = new String(body, StandardCharsets.ISO_8859_1);
			int start = text.indexOf("\r\n\r\n") + 4;
			if (start < 4 || start + size > body.length || target.contains("..") || target.startsWith("/")) return new byte[0];
			synchronized (this) {
				uploads.put(target, Arrays.copyOfRange(body, start, start + size));
			}
			return target.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** Form fields; HttpUtils URL-encodes each value once before the form encoding. */
	static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return f;
	}

	/** Decrypts and dispatches one RPC, and wraps its answer in the envelope. */
	Map<String, Object> rpc(String path, Map<String, String> form) {
		if (path.endsWith("/avt")) path = path.substring(0, path.length() - 4);
		Map<String, Object> env = new LinkedHashMap<>();
		Object data = null;
		Call call = null;
		synchronized (this) {
			try {
				Session session = null;
				String key = CheaderUtil.AES_PUBLIC_KEY;
				if ("Y".equals(form.get("enc"))) {
					session = sessions.get(form.get("ut"));
					if (session == null) throw new Fail(6001, "Please log in again.");
					key = CheaderUtil.getAesPramCMDKey(session.ktime);
				}
				Map<String, Object> cmd;
				try {
					@SuppressWarnings("unchecked")
					Map<String, Object> m = JSON.readValue(aesDecrypt(key, form.get("cmd")), Map.class);
					cmd = m;
				} catch (Exception e) {
					throw new Fail(1002, "Bad request.");
				}
				Module module = modules.get(path);
				if (module == null) throw new Fail(1001, "Unknown module " + path);
				call = new Call(path, cmd, session);
				call.ut = form.get("ut");
				data = module.call(call);
				env.put("success", true);
				env.put("ecode", 0);
				env.put("message", "");
				env.put("disptp", "");
			} catch (Fail f) {
				env.put("success", false);
				env.put("ecode", f.ecode);
				env.put("message", f.getMessage());
				env.put("disptp", "T");
			} catch (Exception e) {
				e.printStackTrace();
				env.put("success", false);
				env.put("ecode", 9000);
				env.put("message", String.valueOf(e));
				env.put("disptp", "C");
			}
			env.put("time", System.currentTimeMillis() / 1000L);
			env.put("resultData", data == null ? new LinkedHashMap<>() : data);
			if (call != null && call.header != null) {
				env.put("header", map("userkey", call.header.userkey, "encryptKtime", call.header.ktime));
			}
			User u = call == null ? null : call.header != null ? call.header.user : call.session != null ? call.session.user : null;
			if (u != null) {
				env.put("commonData", map("amount", map("donafreeamt", u.donafree, "donapayamt", u.donapay, "anidona", 0),
						"userLevel", map("userColonianLevel", u.level, "userLevelExp", u.exp, "currentLevelMaxExp", 100, "maxLevelMaster", 99),
						"userInfo", map("nickname", u.nickname, "starSignid", u.starsignid, "cookPoint", 0),
						"stomach", RoomModules.energy(u)));
				FoodQuestModules.attach(u, (Map<String, Object>) env.get("commonData"));
			}
		}
		return env;
	}

	// ---------------------------------------------------------------- state helpers

	/** Opens a session for the user: a fresh userkey and ktime. */
	Session openSession(User u) {
		Session s = new Session(randomHex(16), String.valueOf(System.currentTimeMillis()), u);
		sessions.put(s.userkey, s);
		return s;
	}

	public User userByLoginid(String loginid) {
		for (User u : users.values()) {
			if (loginid != null && loginid.equals(u.loginid)) return u;
		}
		return null;
	}

	// ---------------------------------------------------------------- small helpers

	/** A JSON object from key, value pairs, in order. */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/** AES-128/ECB/PKCS5, key = the key's UTF-8 bytes cut or zero-padded to 16, text in Base64 (Aes128CryptUtil) */
	static String aesDecrypt(String key, String base64) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
		return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** DES/ECB/PKCS5, key = SERVER_P_KEY's first 8 UTF-8 bytes, Base64: the rtoken that CryptUtil.decryptDes opens */
	static String desEncrypt(String plain) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(SERVER_P_KEY.getBytes(StandardCharsets.UTF_8), 8), "DES"));
		return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}
}

/*
 * Serves the app's /v4 JSON endpoints from one HttpServer on the loopback address. handle answers
 * picture and page paths itself and passes every other path, with its merged query and form
 * parameters, to api. api runs under the server's monitor, so the four pool threads never touch
 * the maps at once. A Fail thrown below api becomes a code-0 reply carrying its message; any other
 * runtime exception becomes a 500. Records take ids from one counter, which restarts at 1000 on
 * reset. Orders pass from createTemp, which prices goods and offers coupons, to createOrder, which
 * checks and charges them.
 */
package shop.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the shop's HTTP API (api.shop.example), which can't be had here: a small server on
 * this machine's loopback that does the API's work on in-memory state seeded from shop.json
 * (stubs/data). Every reply is {"code": >0 ok | <=0 fail, "msg", "data"}. Users are told apart by
 * the session cookie that login, SMS login and register set. The SMS gateway is a stand-in too: a
 * code is logged as "SMS <tel> <code>" and kept for tests (lastCode).
 */
public class ShopServer {

	private static final Gson gson = new GsonBuilder().serializeNulls().create();
	private static final double NO_DISTANCE = 1e9;

	private final HttpServer http;
	private JsonObject seed;
	private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, Integer> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<Integer, List<String>> devices = new HashMap<>();
	private final Map<Integer, JsonObject> addrs = new LinkedHashMap<>();
	private final Map<Integer, JsonObject> coupons = new LinkedHashMap<>();
	/** user id → store id → goods id → quantity */
	private final Map<Integer, Map<Integer, Map<Integer, Integer>>> carts = new HashMap<>();
	private final Map<Integer, JsonObject> temps = new HashMap<>();
	private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private final Random random = new Random();
	private int nextId = 1000;

	public ShopServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
	}

	/** starts a server on the given loopback port, 0 for a free one */
	public static ShopServer start(int port) throws IOException {
		ShopServer server = new ShopServer(port);
		server.http.start();
		return server;
	}

	/** back to the seeded state: no users, sessions, carts or orders */
	public synchronized void reset() {
		seed = JsonParser.parseReader(new InputStreamReader(ShopServer.class.getResourceAsStream("/shop.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		users.clear();
		sessions.clear();
		codes.clear();
		devices.clear();
		addrs.clear();
		coupons.clear();
		carts.clear();
		temps.clear();
		orders.clear();
		feedback.clear();
		nextId = 1000;
	}

	public void stop() {
		http.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** the last SMS code sent to tel for the type (1 register, 2 login, 3 reset) */
	public synchronized String lastCode(String tel, String type) {
		return codes.get(tel + ":" + type);
	}

	/** the payment provider's notice that an order is paid: for tests only */
	public synchronized void markPaid(int orderId, int paytype) {
		JsonObject o = orders.get(orderId);
		int remainder = o.get("paytotal").getAsInt() + o.get("paypostage").getAsInt() - paid(o);
		o.getAsJsonArray("pay").add(pay(paytype, remainder));
		o.addProperty("payfinish", 1);
		o.addProperty("stat", o.get("dispatchtype").getAsInt() == 1 ? 8 : 3);
	}

	/** the version the server offers */
	public synchronized void setVersion(int versioncode, int mincode) {
		seed.getAsJsonObject("version").addProperty("versioncode", versioncode);
		seed.getAsJsonObject("version").addProperty("mincode", mincode);
	}

	public synchronized List<String> feedback() {
		return new ArrayList<>(feedback);
	}

	// ---- HTTP ----

	private static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			// Every picture path gets a generated 64 x 64 PNG of one colour taken from the path's
			// hash, not a stored image, so the same path always gives the same colour.
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path.hashCode()));
				return;
			}
			// Web pages and apk downloads are answered with a short HTML page that only echoes the
			// path; no file is served.
			if (path.endsWith(".html") || path.endsWith(".apk")) {
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>悠惠生活</h1><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = params(ex);
			JsonObject reply = new JsonObject();
			try {
				JsonElement data;
				synchronized (this) {
					data = api(path, p, ex);
				}
				reply.addProperty("code", 1);
				reply.addProperty("msg", "ok");
				reply.add("data", data == null ? new JsonObject() : data);
			} catch (Fail f) {
				reply.addProperty("code", 0);
				reply.addProperty("msg", f.getMessage());
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
		}
		for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static String str(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null || "null".equals(v) ? "" : v;
	}

	private static int num(Map<String, String> p, String name) {
		String v = str(p, name);
		try {
			return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new Fail("参数错误: " + name);
		}
	}

	private static double dbl(Map<String, String> p, String name) {
		String v = str(p, name);
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	private JsonElement api(String path, Map<String, String> p, HttpExchange ex) {
		switch (path.replaceAll("/+$", "")) {
			case "/v4/index/version":
				JsonObject version = seed.get("version").deepCopy().getAsJsonObject();
				version.addProperty("url", base() + version.get("url").getAsString());
				return version;
			case "/v4/index/recommend":
				return recommends(num(p, "storeid"));
			case "/v4/good/hots":
				return hots(num(p, "num"));
			case "/v4/good/cgs":
				return categories();
			case "/v4/good/cggoods":
				return goodsPage(goodsOf(num(p, "storeid"), num(p, "cid"), ""), num(p, "pageidx"), num(p, "pagesize"), showarg(false));
			case "/v4/good/search":
				return search(p);
			case "/v4/good/detail":
				return goodsView(goods(num(p, "id")), 0);
			case "/v4/store/stores":
				return stores(dbl(p, "lat"), dbl(p, "lng"));
			case "/v4/store/store":
				return storeView(store(num(p, "id")), NO_DISTANCE);
			case "/v4/user/reqcode":
				return reqcode(str(p, "tel"), str(p, "type"));
			case "/v4/user/register":
				return register(p, ex);
			case "/v4/user/login":
				return login(p, ex);
			case "/v4/user/fastlogin":
				return fastLogin(p, ex);
			case "/v4/user/logout":
				sessions.remove(cookie(ex));
				return null;
			case "/v4/user/info":
				return userView(user(ex));
			case "/v4/user/updatepwd":
				return updatePwd(p, ex);
			case "/v4/user/resetpwd":
				return resetPwd(p);
			case "/v4/user/card":
				return card(user(ex));
			case "/v4/user/feedback":
				user(ex);
				if (str(p, "content").trim().isEmpty()) {
					throw new Fail("意见不能为空");
				}
				feedback.add(str(p, "content"));
				return null;
			case "/v4/user/coupons":
				return couponList(user(ex), num(p, "type"));
			case "/v4/addr/addrs":
				return addrList(user(ex));
			case "/v4/addr/save":
				return saveAddr(user(ex), p);
			case "/v4/addr/del":
				addrs.remove(ownAddr(user(ex), num(p, "id")).get("id").getAsInt());
				return null;
			case "/v4/addr/city":
				return list(city());
			// Setting a default address here only checks that the address belongs to the user;
			// nothing records a default.
			case "/v4/address/setdef":
				ownAddr(user(ex), num(p, "id"));
				return null;
			case "/v4/cart/cart":
				return cart(user(ex));
			case "/v4/cart/modgood":
				return modCart(user(ex), num(p, "storeid"), num(p, "goodid"), num(p, "num"), num(p, "isset"));
			case "/v4/cart/modify":
				JsonObject u = user(ex);
				return modCart(u, goods(num(p, "goodid")).get("shopid").getAsInt(), num(p, "goodid"), num(p, "num"), 1);
			case "/v4/order/createtemp":
				return createTemp(user(ex), p);
			case "/v4/order/create":
				return createOrder(user(ex), p);
			case "/v4/order/list":
				return orderList(user(ex), num(p, "type"), num(p, "lastid"));
			case "/v4/order/detail":
				return ownOrder(user(ex), num(p, "id")).deepCopy();
			case "/v4/order/cancel":
				return cancel(ownOrder(user(ex), num(p, "id")));
			case "/v4/order/del":
				return delete(ownOrder(user(ex), num(p, "id")));
			case "/v4/order/pay":
				return wxPay(ownOrder(user(ex), num(p, "orderid")));
			case "/v4/order/payquery":
				return ownOrder(user(ex), num(p, "id")).deepCopy();
			case "/v4/order/addrposts":
				return addrPosts(user(ex), str(p, "goods"));
			case "/v4/order/ofolist":
				return zorders(user(ex), num(p, "pageidx"));
			case "/v4/order/ofodetail":
				return zorder(user(ex), num(p, "id"));
			case "/v4/misc/qrscan":
				return qrscan(num(p, "storeid"), str(p, "content").trim());
			default:
				throw new Fail("未知接口 " + path);
		}
	}

	// ---- catalogue ----

	private String img(String name) {
		return base() + "/img/" + name + ".png";
	}

	private JsonObject list(JsonArray values) {
		JsonObject o = new JsonObject();
		o.add("values", values);
		o.addProperty("count", values.size());
		o.addProperty("total", values.size());
		return o;
	}

	private JsonObject store(int id) {
		for (JsonElement e : seed.getAsJsonArray("stores")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		throw new Fail("门店不存在");
	}

	/** metres between two points */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		// Distances here use a flat estimate of 111 km per degree, with longitude scaled by the
		// cosine of the first latitude; for example, 0.01 degree of latitude gives 1110 m.
		double dy = (lat1 - lat2) * 111000;
		double dx = (lng1 - lng2) * 111000 * Math.cos(Math.toRadians(lat1));
		return Math.sqrt(dx * dx + dy * dy);
	}

	private JsonObject storeView(JsonObject s, double distance) {
		JsonObject v = s.deepCopy();
		v.remove("dispatchpays");
		v.addProperty("logo", img("store" + s.get("id").getAsInt()));
		JsonArray imgs = new JsonArray();
		imgs.add(img("store" + s.get("id").getAsInt()));
		v.add("imgs", imgs);
		v.addProperty("distance", (int) Math.min(distance, Integer.MAX_VALUE));
		v.addProperty("selectable", distance <= seed.get("range").getAsInt() ? 1 : 0);
		return v;
	}

	private JsonObject stores(double lat, double lng) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("stores")) {
			JsonObject s = e.getAsJsonObject();
			all.add(storeView(s, lat == 0 && lng == 0 ? NO_DISTANCE : metres(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble())));
		}
		all.sort((a, b) -> Integer.compare(a.get("distance").getAsInt(), b.get("distance").getAsInt()));
		JsonArray values = new JsonArray();
		all.forEach(values::add);
		return list(values);
	}

	private JsonObject goods(int id) {
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		throw new Fail("商品不存在");
	}

	private JsonObject goodsView(JsonObject g, int deliver) {
		JsonObject v = g.deepCopy();
		JsonArray imgs = new JsonArray();
		imgs.add(img("g" + g.get("id").getAsInt()));
		v.add("imgs", imgs);
		v.addProperty("url", base() + "/goods.html?id=" + g.get("id").getAsInt());
		v.addProperty("deliver", deliver);
		return v;
	}

	private List<JsonObject> goodsOf(int storeid, int cid, String key) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("shopid").getAsInt() == storeid && (cid == 0 || g.get("cid").getAsInt() == cid)
					&& g.get("name").getAsString().contains(key)) {
				found.add(g);
			}
		}
		return found;
	}

	private JsonObject categories() {
		JsonObject root = new JsonObject();
		root.addProperty("id", 0);
		root.addProperty("name", "全部");
		JsonArray child = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.add("child", new JsonArray());
			c.add("keyname", new JsonArray());
			child.add(c);
		}
		root.add("child", child);
		return root;
	}

	private JsonObject showarg(boolean search) {
		JsonObject s = new JsonObject();
		s.addProperty("list_colnum", 2);
		s.addProperty("headerimage", search ? "" : img("header"));
		s.addProperty("show_search", search ? 1 : 0);
		s.addProperty("show_go_cart", 1);
		s.addProperty("show_nav_idx", 0);
		s.addProperty("show_marketprice", 1);
		JsonArray navs = new JsonArray();
		String[][] names = { { "综合", "1" }, { "销量", "3" }, { "价格", "4" } };
		for (String[] n : names) {
			JsonObject nav = new JsonObject();
			nav.addProperty("name", n[0]);
			nav.addProperty("type", n[1]);
			navs.add(nav);
		}
		s.add("navs", navs);
		s.add("icon_state", new JsonArray());
		return s;
	}

	private JsonObject goodsPage(List<JsonObject> all, int pageidx, int pagesize, JsonObject showarg) {
		pageidx = Math.max(pageidx, 1);
		pagesize = pagesize > 0 ? pagesize : 16;
		JsonArray values = new JsonArray();
		for (int i = (pageidx - 1) * pagesize; i < all.size() && values.size() < pagesize; i++) {
			values.add(goodsView(all.get(i), 1));
		}
		JsonObject o = list(values);
		o.addProperty("total", all.size());
		o.addProperty("pageidx", pageidx);
		o.addProperty("pagesize", pagesize);
		o.add("showarg", showarg);
		return o;
	}

	private JsonObject search(Map<String, String> p) {
		int storeid = num(p, "storeid");
		String showarg = str(p, "showarg");
		List<JsonObject> found;
		if ("coupon_goods".equals(showarg)) {
			JsonObject c = coupons.get(num(p, "cid"));
			found = c == null || c.get("customgoods").getAsInt() == 0 ? new ArrayList<>() : goodsOf(storeid, 1, "");
		} else {
			found = goodsOf(storeid, num(p, "cid"), str(p, "key").trim());
		}
		int navidx = num(p, "navidx");
		int navvalue = num(p, "navvalue");
		if (navidx == 1) {
			found.sort((a, b) -> b.get("salecount").getAsInt() - a.get("salecount").getAsInt());
		} else if (navidx == 2) {
			found.sort((a, b) -> (navvalue == 2 ? -1 : 1) * (a.get("sellprice").getAsInt() - b.get("sellprice").getAsInt()));
		}
		JsonObject page = goodsPage(found, num(p, "pageidx"), num(p, "pagesize"), showarg(!str(p, "key").isEmpty()));
		page.addProperty("storeid", storeid);
		page.addProperty("key", str(p, "key"));
		return page;
	}

	private JsonObject hots(int n) {
		JsonArray all = seed.getAsJsonArray("hots");
		JsonArray out = new JsonArray();
		for (int i = 0; i < all.size() && (n <= 0 || i < n); i++) {
			out.add(all.get(i));
		}
		return list(out);
	}

	private JsonArray recommends(int storeid) {
		JsonArray rows = seed.getAsJsonArray("recommends").deepCopy();
		for (JsonElement r : rows) {
			JsonObject row = r.getAsJsonObject();
			row.addProperty("storeid", String.valueOf(storeid));
			for (JsonElement i : row.getAsJsonArray("items")) {
				JsonObject item = i.getAsJsonObject();
				if (item.has("id") && "good".equals(item.get("type").getAsString())) {
					// the data file names a goods: the row links this store's goods of that name
					for (JsonObject g : goodsOf(storeid, 0, goods(item.get("id").getAsInt()).get("name").getAsString())) {
						item.addProperty("id", g.get("id").getAsString());
						item.addProperty("url", "/goods.html?id=" + g.get("id").getAsInt());
						if (!item.has("cover")) {
							item.addProperty("cover", "g" + g.get("id").getAsInt());
						}
					}
				}
				item.addProperty("cover", img(item.get("cover").getAsString()));
				if (item.has("url") && item.get("url").getAsString().startsWith("/")) {
					item.addProperty("url", base() + item.get("url").getAsString());
				}
			}
		}
		return rows;
	}

	/**
	 * Only one city is offered in this stub.
	 */
	private JsonArray city() {
		JsonArray a = new JsonArray();
		JsonObject c = new JsonObject();
		c.addProperty("id", 1);
		c.addProperty("code", "110100");
		c.addProperty("name", "北京市");
		c.addProperty("idx", 0);
		a.add(c);
		return a;
	}

	private JsonObject qrscan(int storeid, String content) {
		JsonObject q = new JsonObject();
		q.addProperty("storeid", storeid);
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("upc").getAsString().equals(content) && g.get("shopid").getAsInt() == storeid) {
				q.addProperty("type", "good");
				q.addProperty("id", g.get("id").getAsString());
				q.addProperty("url", base() + "/goods.html?id=" + g.get("id").getAsInt());
				return q;
			}
		}
		for (JsonElement e : seed.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("name").getAsString().equals(content)) {
				q.addProperty("type", "searchx");
				q.addProperty("id", c.get("id").getAsString());
				q.addProperty("key", content);
				q.addProperty("showarg", "");
				return q;
			}
		}
		if (content.startsWith("http://") || content.startsWith("https://")) {
			q.addProperty("type", "web");
			q.addProperty("url", content);
			return q;
		}
		q.addProperty("type", "error");
		q.addProperty("showarg", "无法识别的二维码");
		return q;
	}

	// ---- users ----

	private String cookie(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies != null) {
			for (String header : cookies) {
				for (String c : header.split(";")) {
					c = c.trim();
					if (c.startsWith("sid=")) {
						return c.substring(4);
					}
				}
			}
		}
		return "";
	}

	private JsonObject user(HttpExchange ex) {
		Integer id = sessions.get(cookie(ex));
		if (id == null) {
			throw new Fail("请先登录");
		}
		return users.get(id);
	}

	private JsonObject userByTel(String tel) {
		for (JsonObject u : users.values()) {
			if (u.get("mdn").getAsString().equals(tel)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject session(JsonObject u, HttpExchange ex) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, u.get("id").getAsInt());
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
		return userView(u);
	}

	private JsonObject userView(JsonObject u) {
		JsonObject v = u.deepCopy();
		v.remove("pwd");
		v.addProperty("haspwd", u.get("pwd").getAsString().isEmpty() ? 0 : 1);
		if (!zordersOf(u).isEmpty()) {
			JsonObject z = new JsonObject();
			z.addProperty("name", "自助订单");
			z.addProperty("logo", img("zorder"));
			v.add("zorder", z);
		}
		for (JsonElement e : seed.getAsJsonArray("buyers")) {
			JsonObject b = e.getAsJsonObject().deepCopy();
			if (b.remove("mdn").getAsString().equals(u.get("mdn").getAsString())) {
				b.addProperty("logo", img("buyer"));
				b.addProperty("url", base() + b.get("url").getAsString());
				v.add("buyer", b);
			}
		}
		return v;
	}

	private JsonObject reqcode(String tel, String type) {
		if (!tel.matches("^1\\d{10}$")) {
			throw new Fail("手机号格式不正确");
		}
		if ("1".equals(type) && userByTel(tel) != null) {
			throw new Fail("该手机号已注册");
		}
		if ("3".equals(type) && userByTel(tel) == null) {
			throw new Fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(tel + ":" + type, code);
		System.out.println("SMS " + tel + " " + code);
		return null;
	}

	private void checkCode(String tel, String type, String code) {
		if (code.isEmpty() || !code.equals(codes.get(tel + ":" + type))) {
			throw new Fail("验证码错误");
		}
		codes.remove(tel + ":" + type);
	}

	private JsonObject newUser(String tel, String pwd) {
		JsonObject u = new JsonObject();
		int id = ++nextId;
		JsonObject defaults = seed.getAsJsonObject("user");
		u.addProperty("id", id);
		u.addProperty("name", tel.substring(0, 3) + "****" + tel.substring(7));
		u.addProperty("mdn", tel);
		u.addProperty("email", "");
		u.addProperty("point", defaults.get("point").getAsInt());
		u.addProperty("money", defaults.get("money").getAsInt());
		u.addProperty("level", defaults.get("level").getAsInt());
		u.addProperty("rcode", "R" + id);
		u.addProperty("pwd", pwd);
		users.put(id, u);
		for (JsonElement e : seed.getAsJsonArray("coupons")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			int cid = ++nextId;
			c.addProperty("id", cid);
			c.addProperty("userid", id);
			c.addProperty("fromtime", 1796000000);
			c.addProperty("totime", c.get("stat").getAsInt() == 3 ? 1796500000 : 1830000000);
			coupons.put(cid, c);
		}
		return u;
	}

	private JsonObject register(Map<String, String> p, HttpExchange ex) {
		String tel = str(p, "tel");
		if (userByTel(tel) != null) {
			throw new Fail("该手机号已注册");
		}
		if (str(p, "pwd").isEmpty()) {
			throw new Fail("密码不能为空");
		}
		checkCode(tel, "1", str(p, "code"));
		return session(newUser(tel, str(p, "pwd")), ex);
	}

	private JsonObject login(Map<String, String> p, HttpExchange ex) {
		JsonObject u = userByTel(str(p, "tel"));
		if (u == null || u.get("pwd").getAsString().isEmpty() || !u.get("pwd").getAsString().equals(str(p, "pwd"))) {
			throw new Fail("手机号或密码错误");
		}
		return session(u, ex);
	}

	private JsonObject fastLogin(Map<String, String> p, HttpExchange ex) {
		String tel = str(p, "tel");
		String deviceid = str(p, "deviceid");
		JsonObject u = userByTel(tel);
		if (str(p, "code").isEmpty()) {
			if (u == null || deviceid.isEmpty() || !devices.getOrDefault(u.get("id").getAsInt(), Collections.emptyList()).contains(deviceid)) {
				throw new Fail("请重新登录");
			}
		} else {
			checkCode(tel, "2", str(p, "code"));
			if (u == null) {
				u = newUser(tel, "");
			}
			devices.computeIfAbsent(u.get("id").getAsInt(), k -> new ArrayList<>()).add(deviceid);
		}
		return session(u, ex);
	}

	private JsonObject updatePwd(Map<String, String> p, HttpExchange ex) {
		JsonObject u = user(ex);
		if (!u.get("pwd").getAsString().equals(str(p, "oldpwd"))) {
			throw new Fail("旧密码错误");
		}
		if (str(p, "newpwd").isEmpty()) {
			throw new Fail("新密码不能为空");
		}
		u.addProperty("pwd", str(p, "newpwd"));
		return userView(u);
	}

	private JsonObject resetPwd(Map<String, String> p) {
		String tel = str(p, "tel");
		JsonObject u = userByTel(tel);
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		if (str(p, "pwd").isEmpty()) {
			throw new Fail("密码不能为空");
		}
		checkCode(tel, "3", str(p, "code"));
		u.addProperty("pwd", str(p, "pwd"));
		return userView(u);
	}

	/**
	 * The member card is built afresh on each call from the user id and always names store 78; for
	 * example, user 1001 gets card number 880000001001.
	 */
	private JsonObject card(JsonObject u) {
		int id = u.get("id").getAsInt();
		JsonObject c = new JsonObject();
		c.addProperty("id", id);
		c.addProperty("userid", id);
		c.addProperty("cardno", String.format("8800%08d", id));
		c.addProperty("mdn", u.get("mdn").getAsString());
		c.addProperty("store", store(78).get("name").getAsString());
		c.addProperty("storeid", 78);
		c.addProperty("barpic", img("card" + id));
		c.addProperty("fromtime", 1796000000);
		c.addProperty("createtime", 1796000000);
		return c;
	}

	private JsonObject couponList(JsonObject u, int type) {
		JsonArray values = new JsonArray();
		for (JsonObject c : coupons.values()) {
			if (c.get("userid").getAsInt() == u.get("id").getAsInt() && (type == 0 || c.get("stat").getAsInt() == type)) {
				values.add(c.deepCopy());
			}
		}
		JsonObject o = list(values);
		o.addProperty("key", base() + "/coupons.html");
		return o;
	}

	// ---- addresses ----

	private JsonObject addrList(JsonObject u) {
		JsonArray values = new JsonArray();
		for (JsonObject a : addrs.values()) {
			if (a.get("userid").getAsInt() == u.get("id").getAsInt()) {
				values.add(a.deepCopy());
			}
		}
		return list(values);
	}

	private JsonObject ownAddr(JsonObject u, int id) {
		JsonObject a = addrs.get(id);
		if (a == null || a.get("userid").getAsInt() != u.get("id").getAsInt()) {
			throw new Fail("地址不存在");
		}
		return a;
	}

	private JsonObject saveAddr(JsonObject u, Map<String, String> p) {
		JsonObject a = num(p, "id") > 0 ? ownAddr(u, num(p, "id")) : new JsonObject();
		if (str(p, "name").isEmpty() || str(p, "mdn").isEmpty() || str(p, "addrdes").isEmpty()) {
			throw new Fail("请填写完整的地址");
		}
		if (!a.has("id")) {
			a.addProperty("id", ++nextId);
			a.addProperty("userid", u.get("id").getAsInt());
			addrs.put(a.get("id").getAsInt(), a);
		}
		for (String f : new String[] { "name", "mdn", "mdn2", "city", "district", "addrmap", "addrdes", "mark" }) {
			a.addProperty(f, str(p, f));
		}
		a.addProperty("cityid", num(p, "cityid"));
		a.addProperty("lat", dbl(p, "lat"));
		a.addProperty("lng", dbl(p, "lng"));
		return a.deepCopy();
	}

	// ---- cart ----

	private Map<Integer, Map<Integer, Integer>> cartOf(JsonObject u) {
		return carts.computeIfAbsent(u.get("id").getAsInt(), k -> new LinkedHashMap<>());
	}

	private JsonObject cart(JsonObject u) {
		JsonArray values = new JsonArray();
		for (Map.Entry<Integer, Map<Integer, Integer>> shop : cartOf(u).entrySet()) {
			JsonObject s = storeView(store(shop.getKey()), NO_DISTANCE);
			JsonArray types = new JsonArray();
			for (JsonElement d : store(shop.getKey()).getAsJsonArray("dispatchpays")) {
				types.add(d.getAsJsonObject().get("dispatchType"));
			}
			s.add("dispatchtypes", types);
			s.addProperty("disable", 0);
			s.addProperty("del", 0);
			JsonArray lines = new JsonArray();
			for (Map.Entry<Integer, Integer> line : shop.getValue().entrySet()) {
				JsonObject l = new JsonObject();
				l.addProperty("num", line.getValue());
				l.add("goods", goodsView(goods(line.getKey()), 1));
				lines.add(l);
			}
			JsonObject c = new JsonObject();
			c.add("shop", s);
			c.add("goodslist", lines);
			values.add(c);
		}
		return list(values);
	}

	private JsonObject modCart(JsonObject u, int storeid, int goodid, int n, int isset) {
		JsonObject g = goods(goodid);
		if (g.get("shopid").getAsInt() != storeid) {
			throw new Fail("该门店没有这个商品");
		}
		Map<Integer, Integer> shop = cartOf(u).computeIfAbsent(storeid, k -> new LinkedHashMap<>());
		int qty = isset == 1 ? n : shop.getOrDefault(goodid, 0) + n;
		if (qty <= 0) {
			shop.remove(goodid);
		} else {
			shop.put(goodid, qty);
		}
		if (shop.isEmpty()) {
			cartOf(u).remove(storeid);
		}
		return cart(u);
	}

	// ---- orders ----

	private JsonObject discount(int id, int sourcetype, int distype, int money, String name, String mark) {
		JsonObject d = new JsonObject();
		d.addProperty("id", id);
		d.addProperty("sourceid", id);
		d.addProperty("sourcetype", sourcetype);
		d.addProperty("distype", distype);
		d.addProperty("money", money);
		d.addProperty("name", name);
		d.addProperty("mark", mark);
		return d;
	}

	/** the money a coupon takes off a goods total; for free shipping the freight left to pay */
	private static int couponMoney(JsonObject c, int total) {
		switch (c.get("distype").getAsInt()) {
			case 1:
				return (int) Math.round(total * (1 - c.get("discountpercent").getAsDouble()));
			case 3:
				return 0;
			default:
				return c.get("discountmoney").getAsInt();
		}
	}

	private JsonObject createTemp(JsonObject u, Map<String, String> p) {
		int storeid = num(p, "storeid");
		JsonObject s = store(storeid);
		JsonArray lines = new JsonArray();
		int total = 0;
		for (String line : str(p, "vs").split(";")) {
			String[] gn = line.split(",");
			if (gn.length < 2) {
				continue;
			}
			JsonObject g = goods(Integer.parseInt(gn[0].trim()));
			int n = Integer.parseInt(gn[1].trim());
			if (g.get("shopid").getAsInt() != storeid || n <= 0) {
				throw new Fail("商品信息有误");
			}
			JsonObject l = new JsonObject();
			l.addProperty("payprice", g.get("sellprice").getAsInt());
			l.addProperty("num", n);
			l.add("goods", goodsView(g, 1));
			lines.add(l);
			total += g.get("sellprice").getAsInt() * n;
		}
		if (lines.size() == 0) {
			throw new Fail("请选择商品");
		}
		JsonArray group = new JsonArray();
		group.add(discount(0, 2, 2, 0, "不使用优惠券", ""));
		for (JsonObject c : coupons.values()) {
			if (c.get("userid").getAsInt() == u.get("id").getAsInt() && c.get("stat").getAsInt() == 1 && c.get("moneyfrom").getAsInt() <= total) {
				group.add(discount(c.get("id").getAsInt(), 2, c.get("distype").getAsInt(), couponMoney(c, total), c.get("name").getAsString(), c.get("des").getAsString()));
			}
		}
		JsonArray groups = new JsonArray();
		groups.add(group);
		JsonObject addr;
		if (num(p, "addrid") > 0) {
			addr = ownAddr(u, num(p, "addrid")).deepCopy();
		} else {
			addr = new JsonObject();
			addr.addProperty("id", 0);
			addr.addProperty("cityid", num(p, "cityid"));
			addr.addProperty("city", "北京市");
			addr.addProperty("district", str(p, "district"));
			addr.addProperty("addrmap", str(p, "addrmap"));
			addr.addProperty("lat", dbl(p, "lat"));
			addr.addProperty("lng", dbl(p, "lng"));
		}
		JsonObject rate = new JsonObject();
		rate.addProperty("money", 1);
		rate.addProperty("point", 1);
		JsonObject t = new JsonObject();
		t.addProperty("id", ++nextId);
		t.addProperty("userid", u.get("id").getAsInt());
		t.addProperty("shopid", storeid);
		t.addProperty("closetime", (int) (System.currentTimeMillis() / 1000) + 1800);
		t.addProperty("maxpoint", u.get("point").getAsInt());
		t.addProperty("maxusermoney", u.get("money").getAsInt());
		t.add("shop", storeView(s, NO_DISTANCE));
		t.add("addr", addr);
		t.add("goodslist", lines);
		t.add("dispatchpays", s.getAsJsonArray("dispatchpays").deepCopy());
		t.add("discount", groups);
		t.add("pointRate", rate);
		temps.put(t.get("id").getAsInt(), t);
		return t;
	}

	private static JsonObject pay(int type, int money) {
		JsonObject p = new JsonObject();
		p.addProperty("type", type);
		p.addProperty("money", money);
		p.addProperty("paynumber", money);
		p.addProperty("paycode", "");
		return p;
	}

	private static int paid(JsonObject o) {
		int sum = 0;
		for (JsonElement e : o.getAsJsonArray("pay")) {
			sum += e.getAsJsonObject().get("money").getAsInt();
		}
		return sum;
	}

	private JsonObject createOrder(JsonObject u, Map<String, String> p) {
		JsonObject t = temps.get(num(p, "tempid"));
		if (t == null || t.get("userid").getAsInt() != u.get("id").getAsInt()) {
			throw new Fail("订单已失效");
		}
		int dispatch = num(p, "dispatch");
		JsonObject way = null;
		for (JsonElement d : t.getAsJsonArray("dispatchpays")) {
			if (d.getAsJsonObject().get("dispatchType").getAsInt() == dispatch) {
				way = d.getAsJsonObject();
			}
		}
		if (way == null) {
			throw new Fail("不支持该配送方式");
		}
		int payonline = num(p, "payonline");
		if ((payonline == 1 ? way.get("payonline") : way.get("payoffline")).getAsInt() == 0) {
			throw new Fail("不支持该支付方式");
		}
		int total = 0;
		JsonArray lines = new JsonArray();
		for (JsonElement e : t.getAsJsonArray("goodslist")) {
			JsonObject l = e.getAsJsonObject();
			int sum = l.get("payprice").getAsInt() * l.get("num").getAsInt();
			total += sum;
			JsonObject ol = l.deepCopy();
			ol.addProperty("paytotal", sum);
			lines.add(ol);
		}
		int postage = way.get("price").getAsInt();
		int paytotal = total;
		int paypostage = postage;
		List<JsonObject> used = new ArrayList<>();
		for (String id : str(p, "discountids").split(",")) {
			if (id.trim().isEmpty() || Integer.parseInt(id.trim()) == 0) {
				continue;
			}
			JsonObject c = coupons.get(Integer.parseInt(id.trim()));
			if (c == null || c.get("userid").getAsInt() != u.get("id").getAsInt() || c.get("stat").getAsInt() != 1 || c.get("moneyfrom").getAsInt() > total) {
				throw new Fail("优惠券不可用");
			}
			if (c.get("distype").getAsInt() == 3) {
				paypostage = 0;
			} else {
				paytotal = Math.max(0, paytotal - couponMoney(c, total));
			}
			used.add(c);
		}
		JsonArray pays = new JsonArray();
		int money = 0, points = 0;
		for (String part : str(p, "prepay").split(";")) {
			String[] f = part.split(",");
			if (f.length < 2) {
				continue;
			}
			int amount = Integer.parseInt(f[1].trim());
			if (amount <= 0) {
				continue;
			}
			if ("4".equals(f[0].trim())) {
				money += amount;
			} else if ("5".equals(f[0].trim())) {
				points += amount;
			}
			pays.add(pay(Integer.parseInt(f[0].trim()), amount));
		}
		if (money > u.get("money").getAsInt()) {
			throw new Fail("超过当前可用金额");
		}
		if (points > u.get("point").getAsInt()) {
			throw new Fail("超过当前可用积分");
		}
		if (money + points > paytotal + paypostage) {
			throw new Fail("超过当前订单金额");
		}
		JsonObject addr = t.get("addr").getAsJsonObject().deepCopy();
		if (dispatch != 1) {
			if (num(p, "addrid") > 0) {
				addr = ownAddr(u, num(p, "addrid")).deepCopy();
			} else {
				if (str(p, "addrdes").isEmpty() || str(p, "name").isEmpty() || str(p, "mdn").isEmpty()) {
					throw new Fail("请填写收货地址");
				}
				JsonObject a = addr;
				a.addProperty("id", ++nextId);
				a.addProperty("userid", u.get("id").getAsInt());
				a.addProperty("addrdes", str(p, "addrdes"));
				a.addProperty("name", str(p, "name"));
				a.addProperty("mdn", str(p, "mdn"));
				addrs.put(a.get("id").getAsInt(), a);
				addr = a.deepCopy();
			}
		} else {
			addr.addProperty("mdn", str(p, "mdn"));
		}
		u.addProperty("money", u.get("money").getAsInt() - money);
		u.addProperty("point", u.get("point").getAsInt() - points);
		for (JsonObject c : used) {
			c.addProperty("stat", 2);
		}
		boolean covered = money + points >= paytotal + paypostage;
		JsonObject o = new JsonObject();
		int id = ++nextId;
		o.addProperty("id", id);
		o.addProperty("orderno", String.format("YH%010d", id));
		o.addProperty("userid", u.get("id").getAsInt());
		o.addProperty("createtime", System.currentTimeMillis() / 1000);
		o.addProperty("closetime", System.currentTimeMillis() / 1000 + 1800);
		o.addProperty("mark", str(p, "mark"));
		o.addProperty("dispatchtype", dispatch);
		o.addProperty("payonline", payonline);
		o.addProperty("payfinish", covered ? 1 : 0);
		o.addProperty("stat", payonline == 1 && !covered ? 1 : dispatch == 1 ? 8 : 3);
		o.addProperty("total", total);
		o.addProperty("postage", postage);
		o.addProperty("paytotal", paytotal);
		o.addProperty("paypostage", paypostage);
		o.addProperty("maxpoint", 0);
		o.addProperty("maxmoney", 0);
		o.add("discount", t.get("discount").deepCopy());
		o.add("shop", t.get("shop").deepCopy());
		o.add("goodslist", lines);
		o.add("pay", pays);
		o.add("addr", addr);
		orders.put(id, o);
		temps.remove(t.get("id").getAsInt());
		if (num(p, "fromcart") == 1) {
			Map<Integer, Integer> shop = cartOf(u).get(t.get("shopid").getAsInt());
			for (JsonElement e : lines) {
				if (shop != null) {
					shop.remove(e.getAsJsonObject().getAsJsonObject("goods").get("id").getAsInt());
				}
			}
			if (shop != null && shop.isEmpty()) {
				cartOf(u).remove(t.get("shopid").getAsInt());
			}
		}
		return o.deepCopy();
	}

	private JsonObject ownOrder(JsonObject u, int id) {
		JsonObject o = orders.get(id);
		if (o == null || o.get("userid").getAsInt() != u.get("id").getAsInt()) {
			throw new Fail("订单不存在");
		}
		return o;
	}

	private JsonObject orderList(JsonObject u, int type, int lastid) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject o : orders.values()) {
			int stat = o.get("stat").getAsInt();
			boolean match = type == 0 || (type == 1 && stat == 1) || (type == 2 && (stat == 2 || stat == 3 || stat == 4 || stat == 8))
					|| (type == 3 && stat >= 5 && stat <= 7);
			if (o.get("userid").getAsInt() == u.get("id").getAsInt() && match && (lastid <= 0 || o.get("id").getAsInt() < lastid)) {
				mine.add(o);
			}
		}
		Collections.reverse(mine);
		JsonArray values = new JsonArray();
		for (int i = 0; i < mine.size() && i < 10; i++) {
			values.add(mine.get(i).deepCopy());
		}
		JsonObject l = list(values);
		l.addProperty("type", type);
		l.addProperty("pagesize", 10);
		l.addProperty("lastid", values.size() == 0 ? lastid : values.get(values.size() - 1).getAsJsonObject().get("id").getAsInt());
		return l;
	}

	private JsonObject cancel(JsonObject o) {
		if (o.get("stat").getAsInt() != 1) {
			throw new Fail("该订单不能取消");
		}
		JsonObject u = users.get(o.get("userid").getAsInt());
		for (JsonElement e : o.getAsJsonArray("pay")) {
			JsonObject p = e.getAsJsonObject();
			String field = p.get("type").getAsInt() == 4 ? "money" : p.get("type").getAsInt() == 5 ? "point" : null;
			if (field != null) {
				u.addProperty(field, u.get(field).getAsInt() + p.get("money").getAsInt());
			}
		}
		o.addProperty("stat", 6);
		return o.deepCopy();
	}

	private JsonObject delete(JsonObject o) {
		int stat = o.get("stat").getAsInt();
		if (stat < 5 || stat > 7) {
			throw new Fail("该订单不能删除");
		}
		orders.remove(o.get("id").getAsInt());
		return o.deepCopy();
	}

	/**
	 * No request reaches WeChat. The prepay id is "wx" plus the order number, and the sign is the
	 * uppercase MD5 of the fields sorted by name and joined as key=value&. The reply is well
	 * formed, but the order is only marked paid through markPaid.
	 */
	private JsonObject wxPay(JsonObject o) {
		if (o.get("payfinish").getAsInt() > 0) {
			throw new Fail("订单已支付");
		}
		TreeMap<String, String> args = new TreeMap<>();
		args.put("appid", "WX_APP_ID_PLACEHOLDER");
		args.put("partnerid", "1000000001");
		args.put("prepayid", "wx" + o.get("orderno").getAsString());
		args.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
		args.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		args.put("package", "Sign=WXPay");
		StringBuilder s = new StringBuilder();
		args.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			args.put("sign", hex.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return gson.toJsonTree(args).getAsJsonObject();
	}

	/**
	 * Freight here is the store's flat dispatch price for every address, whatever its distance.
	 * The store is the one of the last listed goods, or 78 when no goods are given.
	 */
	private JsonObject addrPosts(JsonObject u, String goodsArg) {
		JsonArray data = new JsonArray();
		int storeid = 78;
		for (String line : goodsArg.split(";")) {
			if (line.contains(",")) {
				storeid = goods(Integer.parseInt(line.split(",")[0].trim())).get("shopid").getAsInt();
			}
		}
		for (JsonObject a : addrs.values()) {
			if (a.get("userid").getAsInt() != u.get("id").getAsInt()) {
				continue;
			}
			JsonObject row = new JsonObject();
			row.addProperty("addrid", a.get("id").getAsInt());
			JsonArray ways = new JsonArray();
			for (JsonElement d : store(storeid).getAsJsonArray("dispatchpays")) {
				JsonObject w = new JsonObject();
				w.add("dispatchType", d.getAsJsonObject().get("dispatchType"));
				w.add("price", d.getAsJsonObject().get("price"));
				ways.add(w);
			}
			row.add("dispatchs", ways);
			data.add(row);
		}
		JsonObject o = new JsonObject();
		o.add("data", data);
		return o;
	}

	private List<JsonObject> zordersOf(JsonObject u) {
		List<JsonObject> mine = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("zorders")) {
			if (e.getAsJsonObject().get("mdn").getAsString().equals(u.get("mdn").getAsString())) {
				mine.add(e.getAsJsonObject());
			}
		}
		return mine;
	}

	private JsonObject zorderView(JsonObject z, JsonObject u) {
		JsonObject v = z.deepCopy();
		v.remove("mdn");
		v.addProperty("userid", u.get("id").getAsInt());
		v.add("shop", storeView(store(z.get("storeid").getAsInt()), NO_DISTANCE));
		int total = 0;
		for (JsonElement g : z.getAsJsonArray("goodslist")) {
			total += g.getAsJsonObject().get("total").getAsInt();
		}
		v.addProperty("total", total);
		return v;
	}

	private JsonObject zorders(JsonObject u, int pageidx) {
		List<JsonObject> mine = zordersOf(u);
		int size = 5;
		pageidx = Math.max(pageidx, 1);
		JsonArray values = new JsonArray();
		for (int i = (pageidx - 1) * size; i < mine.size() && values.size() < size; i++) {
			values.add(zorderView(mine.get(i), u));
		}
		JsonObject o = list(values);
		o.addProperty("total", mine.size());
		o.addProperty("pagesize", size);
		o.addProperty("pageidx", pageidx);
		o.addProperty("pageid", values.size() == 0 ? 0 : values.get(values.size() - 1).getAsJsonObject().get("id").getAsInt());
		return o;
	}

	private JsonObject zorder(JsonObject u, int id) {
		for (JsonObject z : zordersOf(u)) {
			if (z.get("id").getAsInt() == id) {
				return zorderView(z, u);
			}
		}
		throw new Fail("订单不存在");
	}

	// ---- pictures ----

	/** a 64 x 64 PNG of one colour, chosen by the seed */
	private static byte[] png(int seed) throws IOException {
		int rgb = 0x404040 | (seed & 0xBFBFBF);
		byte[] row = new byte[1 + 64 * 3];
		for (int x = 0; x < 64; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 64; y++) {
			raw.write(row);
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buf = new byte[65536];
		int n = deflater.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0 });
		byte[] idat = new byte[n];
		System.arraycopy(buf, 0, idat, 0, n);
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	public static void main(String[] args) throws IOException {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("shop API stand-in on " + s.base());
	}
}

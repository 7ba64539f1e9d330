// The backend replacement for the app's server: a stand-in for tests and local runs, not the real
// server. It answers every path the app calls on 127.0.0.1:8888 (the hosts file stubs/hosts points
// the app's host names here), keeps its state in memory, seeded at start from stubs/server/data.json,
// and serves the images under stubs/server/images. SMS codes it issues are printed on its console,
// as the SMS gateway's stand-in, and tests read them with lastCode(mobile).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * In-memory server for the driver app. Requests are POSTs with UTF-8 form fields (multipart for the
 * head image upload); every reply is JSON in the shape of the bean the app parses it into.
 */
public class BackendServer {
	private static final int PORT = 8888;
	private static final Path DATA = Paths.get("stubs/server/data.json");
	private static final Path IMAGES = Paths.get("stubs/server/images");
	private static final int PAGE_SIZE = 10;
	private static final int MAX_ROUTES = 10;
	private static final long HOUR = 3600_000L;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

	/** Handles one path: the request in, the reply object out. */
	private interface Handler {
		JsonObject handle(Req r);
	}

	/** One request: its form fields, uploaded files and Host header. */
	private static class Req {
		final Map<String, String> form = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final Map<String, String> fileNames = new HashMap<>();
		String host;

		String s(String name) {
			String v = form.get(name);
			return v == null ? "" : v.trim();
		}

		int i(String name) {
			try {
				return Integer.parseInt(s(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int page() {
			return Math.max(1, i("page"));
		}
	}

	private final JsonObject db;
	private final long startTime = System.currentTimeMillis();
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new SecureRandom();
	private HttpServer server;

	/** Reads the seed data; start() opens the port. */
	public BackendServer() throws IOException {
		db = JsonParser.parseString(Files.readString(DATA, StandardCharsets.UTF_8)).getAsJsonObject();
		resolveTimes(db);
		route();
	}

	public static void main(String[] args) throws IOException {
		new BackendServer().start();
		System.out.println("Backend replacement listening on http://127.0.0.1:" + PORT + " (data " + DATA + ")");
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// ---- accessors for tests ----

	/** The last SMS code sent to this mobile, or null. */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** A copy of one table of the state (users, orders, rushes, messages, points, exchanges, bankCards, routes, invites, feedback, favourites, ...). */
	public synchronized JsonArray table(String name) {
		return db.getAsJsonArray(name).deepCopy();
	}

	// ---- the paths ----

	private void route() {
		routes.put("/user/carousel", r -> obj("list", arr(rows("carousel").map(c -> obj("url", s(c, "url"), "content", s(c, "content"))))));
		routes.put("/basedata/carType", r -> obj("carType", arr(db.getAsJsonArray("carTypes"), t -> obj("type", t))));
		routes.put("/basedata/carLength", r -> obj("carLength", arr(db.getAsJsonArray("carLengths"), t -> obj("length", t))));
		routes.put("/basedata/goodsType", r -> obj("goodsType", arr(db.getAsJsonArray("goodsTypes"), t -> obj("name", t))));
		routes.put("/basedata/weight", r -> obj("weightList", arr(db.getAsJsonArray("weights"), t -> obj("weight", t))));
		routes.put("/basedata/version", this::version);
		routes.put("/basedata/sendCheckCode", this::sendCheckCode);
		routes.put("/basedata/sysMessage", r -> obj("page", page(rows("notices").sorted(desc("send_time"))
				.map(n -> obj("id", i(n, "id"), "title", s(n, "title"), "send_time", s(n, "send_time"))), r.page())));
		routes.put("/basedata/sysMessage/info", this::sysMessageInfo);
		routes.put("/user/create", this::register);
		routes.put("/user/signIn", this::signIn);
		routes.put("/user/signOut", this::signOut);
		routes.put("/user/noPwd", this::forgetPassword);
		routes.put("/user/havePwd", this::modifyPassword);
		routes.put("/user/feedback", this::feedback);
		routes.put("/user/userInfo", this::userInfo);
		routes.put("/user/cert", this::cert);
		routes.put("/user/uploadImage", this::uploadImage);
		routes.put("/user/invite", this::invite);
		routes.put("/user/memPoint/mine", r -> obj("suc", "1", "page", page(rows("points").filter(p -> i(p, "userId") == r.i("userId"))
				.sorted(desc("createDate")).map(p -> obj("type", s(p, "type"), "createDate", s(p, "createDate"), "point", i(p, "point"))), r.page())));
		routes.put("/user/bankcard/mine", r -> obj("page", obj("content", page(rows("bankCards").filter(c -> i(c, "userId") == r.i("userId"))
				.map(c -> obj("bankName", s(c, "bankName"), "cardNo", s(c, "cardNo"))), r.page()).get("content"))));
		routes.put("/user/bankcard/del", this::delBankCard);
		routes.put("/user/bankcard/save", this::saveBankCard);
		routes.put("/user/line/mine", r -> obj("list", page(rows("routes").filter(l -> i(l, "userId") == r.i("userId"))
				.map(l -> obj("id", i(l, "id"), "start", s(l, "start"), "end", s(l, "end"))), r.page()).get("content")));
		routes.put("/user/line/del", this::delRoute);
		routes.put("/user/line/save", this::saveRoute);
		routes.put("/user/message/mine", r -> obj("page", page(rows("messages").filter(m -> i(m, "userId") == r.i("userId"))
				.sorted(desc("createDate")).map(this::messageItem), r.page())));
		routes.put("/user/message/setRead", this::setRead);
		routes.put("/user/message/del", this::delMessage);
		routes.put("/user/message/info", this::messageInfo);
		routes.put("/goods/search", this::searchGoods);
		routes.put("/goods/info", this::goodsInfo);
		routes.put("/order/rushOrder", this::rushOrder);
		routes.put("/order/driverPendingList", this::pendingList);
		routes.put("/order/driverHandle", this::driverHandle);
		routes.put("/order/progressList", r -> obj("suc", 1, "page", page(rows("orders")
				.filter(o -> i(o, "driver") == r.i("userId") && (i(o, "status") == 3 || i(o, "status") == 4))
				.sorted(desc("startDate")).map(o -> orderItem(o, hoursLeft(o))), r.page())));
		routes.put("/order/acceptance", this::acceptance);
		routes.put("/order/dunning", this::dunning);
		routes.put("/order/historyList", this::historyList);
		routes.put("/order/info", this::orderInfo);
		routes.put("/order/evaluate", this::evaluate);
		routes.put("/favorites/mine", r -> obj("suc", 1, "page", page(rows("favourites").filter(f -> i(f, "userId") == r.i("userId"))
				.map(f -> find("orders", "id", i(f, "orderId"))).filter(o -> o != null)
				.map(o -> orderItem(o, s(o, "startDate"))), r.page())));
		routes.put("/mall/list", r -> page(rows("mallGoods").map(g -> obj("id", i(g, "id"), "goods_img", s(g, "goods_img"),
				"goods_name", s(g, "goods_name"), "point", i(g, "point"), "remark", s(g, "remark"))), r.page()));
		routes.put("/mall/goods/info", this::mallGoodsInfo);
		routes.put("/mall/doExchange", this::doExchange);
		routes.put("/mall/exchange", r -> page(rows("exchanges").filter(e -> i(e, "userId") == r.i("userId")).sorted(desc("create_date"))
				.map(e -> obj("goods_name", s(e, "goods_name"), "point", i(e, "point"), "create_date", s(e, "create_date"))), r.page()));
	}

	private JsonObject version(Req r) {
		JsonObject v = db.getAsJsonObject("version");
		boolean newer = compareVersions(s(v, "versionName"), r.s("version")) > 0;
		return obj("isUpdate", newer ? 1 : 0, "addr", newer ? s(v, "addr") : "");
	}

	private JsonObject sendCheckCode(Req r) {
		String mobile = r.s("mobile");
		int type = r.i("type");
		if (!MOBILE.matcher(mobile).matches()) {
			return fail("手机号格式不正确");
		}
		boolean registered = userByPhone(mobile) != null;
		if (type == 1 && registered) {
			return fail("该手机号已注册");
		}
		if (type != 1 && !registered) {
			return fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		String purpose = type == 1 ? "注册" : type == 2 ? "找回密码" : "绑定银行卡";
		System.out.println("[SMS to " + mobile + "] 您的" + purpose + "验证码是 " + code + "，请勿泄露给他人。");
		return ok("验证码已发送");
	}

	/** True when code is the one last sent to mobile; a code is used once. */
	private boolean checkCode(String mobile, String code) {
		if (!code.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	private JsonObject register(Req r) {
		String mobile = r.s("mobile");
		if (userByPhone(mobile) != null) {
			return fail("该手机号已注册");
		}
		if (r.s("password").isEmpty()) {
			return fail("请输入密码");
		}
		if (!checkCode(mobile, r.s("code"))) {
			return fail("验证码错误");
		}
		db.getAsJsonArray("users").add(obj("id", nextId("users"), "phone", mobile, "password", r.s("password")));
		return ok("注册成功");
	}

	private JsonObject signIn(Req r) {
		JsonObject u = userByPhone(r.s("mobile"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (!s(u, "password").equals(r.s("password"))) {
			return fail("密码错误");
		}
		u.addProperty("online", true);
		JsonObject reply = ok("登录成功");
		return merge(reply, obj("userId", i(u, "id"), "name", s(u, "name"), "phone", s(u, "phone"), "status", i(u, "status"),
				"point", pointsOf(i(u, "id"))));
	}

	private JsonObject signOut(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail("用户不存在");
		}
		u.addProperty("online", false);
		return ok("已退出登录");
	}

	private JsonObject forgetPassword(Req r) {
		JsonObject u = userByPhone(r.s("mobile"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (r.s("password").isEmpty()) {
			return fail("请输入新密码");
		}
		if (!checkCode(r.s("mobile"), r.s("code"))) {
			return fail("验证码错误");
		}
		u.addProperty("password", r.s("password"));
		return ok("密码已重置");
	}

	private JsonObject modifyPassword(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail("用户不存在");
		}
		if (!s(u, "password").equals(r.s("oldPassword"))) {
			return fail("原密码错误");
		}
		if (r.s("newPassword").isEmpty() || !r.s("newPassword").equals(r.s("newPasswordAgain"))) {
			return fail("两次输入的新密码不一致");
		}
		u.addProperty("password", r.s("newPassword"));
		return ok("密码修改成功");
	}

	private JsonObject feedback(Req r) {
		if (user(r) == null) {
			return fail("用户不存在");
		}
		if (r.s("content").isEmpty()) {
			return fail("请输入反馈内容");
		}
		db.getAsJsonArray("feedback").add(obj("userId", r.i("userId"), "content", r.s("content")));
		return ok("反馈成功");
	}

	private JsonObject userInfo(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return obj("suc", 0);
		}
		int id = i(u, "id");
		List<Integer> levels = rows("orders").filter(o -> i(o, "driver") == id && o.has("ownerEva"))
				.map(o -> i(o.getAsJsonObject("ownerEva"), "level")).collect(Collectors.toList());
		int good = (int) levels.stream().filter(l -> l >= 4).count();
		return obj("suc", 1, "name", s(u, "name"), "phone", s(u, "phone"), "carNo", s(u, "carNo"), "carType", s(u, "carType"),
				"carLength", s(u, "carLength"), "carWeight", s(u, "carWeight"), "carImage", url(r, s(u, "carImage")),
				"city", s(u, "city"), "companyName", s(u, "companyName"), "image", url(r, s(u, "image")),
				"memPoint", pointsOf(id), "status", i(u, "status"), "carstatus", i(u, "carstatus"),
				"userLevel", levels.isEmpty() ? 0 : Math.round((float) levels.stream().mapToInt(Integer::intValue).sum() / levels.size()),
				"evaluation", levels.isEmpty() ? "0%" : (good * 100 / levels.size()) + "%",
				"haveMessage", rows("messages").filter(m -> i(m, "userId") == id && !"1".equals(s(m, "status"))).count(),
				"haveLine", rows("routes").anyMatch(l -> i(l, "userId") == id) ? 1 : 0,
				"finishCount", rows("orders").filter(o -> i(o, "driver") == id && i(o, "status") == 5).count());
	}

	private JsonObject cert(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail("用户不存在");
		}
		if (r.s("name").isEmpty() || r.s("cardNum").isEmpty() || r.s("carNo").isEmpty()) {
			return fail("请填写完整的认证信息");
		}
		u.addProperty("name", r.s("name"));
		u.addProperty("cardNum", r.s("cardNum"));
		u.addProperty("carNo", r.s("carNo"));
		u.addProperty("status", 1);
		u.addProperty("carstatus", 1);
		return ok("认证成功");
	}

	private JsonObject uploadImage(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail("用户不存在");
		}
		byte[] file = r.files.get("file");
		if (file == null || file.length == 0) {
			return fail("请选择图片");
		}
		String name = r.fileNames.getOrDefault("file", "").toLowerCase();
		String ext = name.endsWith(".png") ? ".png" : ".jpg";
		String path = "/images/upload/head_" + i(u, "id") + "_" + System.currentTimeMillis() + ext;
		uploads.put(path, file);
		u.addProperty("image", path);
		return merge(ok("上传成功"), obj("image", url(r, path)));
	}

	private JsonObject invite(Req r) {
		JsonObject u = user(r);
		String phone = r.s("phone");
		if (u == null) {
			return fail("用户不存在");
		}
		if (!MOBILE.matcher(phone).matches()) {
			return fail("手机号格式不正确");
		}
		if (userByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		db.getAsJsonArray("invites").add(obj("userId", i(u, "id"), "phone", phone, "type", r.i("type")));
		System.out.println("[SMS to " + phone + "] 您的好友" + s(u, "phone") + "邀请您使用" + (r.i("type") == 1 ? "司机" : "货主")
				+ "端，下载地址 " + s(db.getAsJsonObject("version"), "addr"));
		return ok("邀请已发出");
	}

	private JsonObject delBankCard(Req r) {
		if (!db.getAsJsonArray("bankCards").asList().removeIf(c -> i(c.getAsJsonObject(), "userId") == r.i("userId"))) {
			return fail("没有可删除的银行卡");
		}
		return ok("删除成功");
	}

	/** One card per user (the app deletes by user): a new card replaces the old one. */
	private JsonObject saveBankCard(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail("用户不存在");
		}
		if (r.s("bankName").isEmpty() || r.s("cardNo").isEmpty() || r.s("holderName").isEmpty()) {
			return fail("请填写完整的银行卡信息");
		}
		if (!checkCode(s(u, "phone"), r.s("code"))) {
			return fail("验证码错误");
		}
		db.getAsJsonArray("bankCards").asList().removeIf(c -> i(c.getAsJsonObject(), "userId") == i(u, "id"));
		db.getAsJsonArray("bankCards").add(obj("userId", i(u, "id"), "bankName", r.s("bankName"), "cardNo", r.s("cardNo")));
		return ok("添加成功");
	}

	private JsonObject delRoute(Req r) {
		if (!db.getAsJsonArray("routes").asList().removeIf(l -> i(l.getAsJsonObject(), "userId") == r.i("userId")
				&& i(l.getAsJsonObject(), "id") == r.i("lineId"))) {
			return fail("路线不存在");
		}
		return ok("删除成功");
	}

	private JsonObject saveRoute(Req r) {
		if (user(r) == null) {
			return fail("用户不存在");
		}
		if (r.s("start").isEmpty() || r.s("end").isEmpty()) {
			return fail("请选择起点和终点");
		}
		if (rows("routes").filter(l -> i(l, "userId") == r.i("userId")).count() >= MAX_ROUTES) {
			return fail("最多只能添加" + MAX_ROUTES + "条常用路线");
		}
		db.getAsJsonArray("routes").add(obj("id", nextId("routes"), "userId", r.i("userId"), "start", r.s("start"), "end", r.s("end")));
		return ok("添加成功");
	}

	private JsonObject messageItem(JsonObject m) {
		JsonObject o = find("orders", "id", i(m, "orderId"));
		return obj("id", i(m, "id"), "status", s(m, "status"), "message", s(m, "message"), "createDate", s(m, "createDate"),
				"start", o == null ? "" : s(o, "pickupAddr"), "end", o == null ? "" : s(o, "deliveryAddr"), "orderId", i(m, "orderId"));
	}

	private JsonObject userMessage(Req r) {
		JsonObject m = find("messages", "id", r.i("messageId"));
		return m != null && i(m, "userId") == r.i("userId") ? m : null;
	}

	private JsonObject setRead(Req r) {
		JsonObject m = userMessage(r);
		if (m == null) {
			return fail("消息不存在");
		}
		m.addProperty("status", "1");
		return ok("已读");
	}

	private JsonObject delMessage(Req r) {
		JsonObject m = userMessage(r);
		if (m == null) {
			return fail("消息不存在");
		}
		db.getAsJsonArray("messages").remove(m);
		return ok("删除成功");
	}

	private JsonObject messageInfo(Req r) {
		JsonObject m = userMessage(r);
		if (m == null) {
			return obj("suc", 0);
		}
		return obj("suc", 1, "message", obj("createDate", s(m, "createDate"), "message", s(m, "message")));
	}

	private JsonObject sysMessageInfo(Req r) {
		JsonObject n = find("notices", "id", r.i("messageId"));
		if (n == null) {
			return obj("suc", 0);
		}
		return obj("suc", 1, "message", obj("send_time", s(n, "send_time"), "content", s(n, "content")));
	}

	// ---- goods and orders ----

	private JsonObject searchGoods(Req r) {
		String start = r.s("start"), end = r.s("end"), carType = r.s("carType");
		Double weight = number(r.s("weight")), length = number(r.s("carLength"));
		Predicate<JsonObject> match = o -> i(o, "status") == 1
				&& (start.isEmpty() || sameCity(s(o, "pickupAddr"), start))
				&& (end.isEmpty() || sameCity(s(o, "deliveryAddr"), end))
				&& (weight == null || d(o, "weight") <= weight)
				&& (carType.isEmpty() || s(o, "carType").equals(carType))
				&& (length == null || d(o, "carLength") == 0 || d(o, "carLength") == length);
		int userId = r.i("userId");
		long total = rows("orders").filter(match).count();
		return obj("suc", 1, "page", merge(page(rows("orders").filter(match).sorted(desc("publishDate")).map(o -> obj("id", i(o, "id"),
				"commodityId", i(o, "commodityId"), "pickup_addr", s(o, "pickupAddr"), "delivery_addr", s(o, "deliveryAddr"),
				"type", s(o, "type"), "weight", s(o, "weight"), "weight1", s(o, "weight1"), "car_type", s(o, "carType"),
				"note", s(o, "note"), "start_date", l(o, "startDate"), "hope_price", d(o, "hopePrice"), "status", i(o, "status"),
				"image_url", url(r, s(o, "scalingImage")), "isResh", rushOf(userId, i(o, "id")) == null ? 0 : 1)), r.page()),
				obj("totalElements", total, "totalPages", (total + PAGE_SIZE - 1) / PAGE_SIZE)));
	}

	private JsonObject goodsInfo(Req r) {
		JsonObject o = find("orders", "commodityId", r.i("commodityId"));
		if (o == null) {
			return obj("isRush", 0);
		}
		JsonObject owner = find("owners", "id", i(o, "owner"));
		return obj("isRush", rushOf(r.i("userId"), i(o, "id")) == null ? 0 : 1, "goodser_phone", s(owner, "phone"),
				"commodity", obj("startDate", s(o, "startDate"), "scalingImage", url(r, s(o, "scalingImage")),
						"imageUrl", url(r, s(o, "imageUrl")), "pickupAddr", s(o, "pickupAddr"), "pickupFulladdr", s(o, "pickupFulladdr"),
						"deliveryAddr", s(o, "deliveryAddr"), "deliveryFullAddr", s(o, "deliveryFullAddr"), "type", s(o, "type"),
						"carType", s(o, "carType"), "carLength", s(o, "carLength"), "weight", s(o, "weight"), "weight1", s(o, "weight1"),
						"note", s(o, "note"), "hopePrice", d(o, "hopePrice"), "acceptancePhone", s(o, "acceptancePhone")));
	}

	private JsonObject rushOrder(Req r) {
		JsonObject u = user(r);
		if (u == null) {
			return fail("请先登录");
		}
		if (i(u, "status") != 1) {
			return fail("请先完成实名认证");
		}
		JsonObject o = find("orders", "id", r.i("goodsId"));
		if (o == null) {
			return fail("货源不存在");
		}
		if (i(o, "status") != 1) {
			return fail("该货源已停止抢单");
		}
		if (rushOf(i(u, "id"), i(o, "id")) != null) {
			return fail("您已经抢过该单，请勿重复抢单");
		}
		Double price = number(r.s("price"));
		if (price == null || price <= 0) {
			return fail("请输入正确的报价");
		}
		db.getAsJsonArray("rushes").add(obj("id", nextId("rushes"), "userId", i(u, "id"), "orderId", i(o, "id"), "price", price,
				"status", 0, "createDate", now()));
		message(i(u, "id"), i(o, "id"), "您已参与抢单，请等待货主选择");
		return ok("抢单成功，请等待货主确认");
	}

	/** The user's grabs still open (rush status 0) or offered to the user (status 1). */
	private JsonObject pendingList(Req r) {
		return obj("suc", 1, "page", page(rows("rushes").filter(k -> i(k, "userId") == r.i("userId")).filter(k -> {
			JsonObject o = find("orders", "id", i(k, "orderId"));
			return i(k, "status") == 0 && i(o, "status") == 1 || i(k, "status") == 1 && i(o, "status") == 2 && i(o, "selectUser") == i(k, "id");
		}).sorted(desc("createDate")).map(k -> {
			JsonObject item = orderItem(find("orders", "id", i(k, "orderId")), hoursLeft(find("orders", "id", i(k, "orderId"))));
			item.addProperty("status", i(k, "status"));
			item.addProperty("rushId", i(k, "id"));
			return item;
		}), r.page()));
	}

	private JsonObject driverHandle(Req r) {
		JsonObject k = find("rushes", "id", r.i("rushId"));
		if (k == null || i(k, "userId") != r.i("userId")) {
			return fail("订单不存在");
		}
		JsonObject o = find("orders", "id", i(k, "orderId"));
		if (i(k, "status") != 1 || i(o, "status") != 2 || i(o, "selectUser") != i(k, "id")) {
			return fail("该订单已失效");
		}
		if (r.i("handle") == 1) {
			k.addProperty("status", 2);
			o.addProperty("status", 3);
			o.addProperty("driver", i(k, "userId"));
			o.addProperty("price", d(k, "price"));
			o.addProperty("payDeadline", now() + i(db, "payHours") * HOUR);
			message(i(k, "userId"), i(o, "id"), "您已接单，等待货主付款");
			return ok("接单成功");
		}
		if (r.i("handle") == 2) {
			k.addProperty("status", -1);
			o.addProperty("status", 1);
			o.addProperty("selectUser", 0);
			message(i(k, "userId"), i(o, "id"), "您已拒绝承运该货源");
			return ok("已拒绝");
		}
		return fail("操作类型不正确");
	}

	private JsonObject driverOrder(Req r) {
		JsonObject o = find("orders", "id", r.i("orderId"));
		return o != null && i(o, "driver") == r.i("userId") && r.i("userId") != 0 ? o : null;
	}

	private JsonObject acceptance(Req r) {
		JsonObject o = driverOrder(r);
		if (o == null) {
			return fail("订单不存在");
		}
		if (i(o, "status") != 4) {
			return fail("该订单当前不能签收");
		}
		if (!s(o, "receiptCode").equals(r.s("code"))) {
			return fail("收货码错误");
		}
		o.addProperty("status", 5);
		o.addProperty("finishDate", now());
		message(i(o, "driver"), i(o, "id"), "订单已签收完成，请对货主进行评价");
		return ok("签收成功");
	}

	private JsonObject dunning(Req r) {
		JsonObject o = driverOrder(r);
		if (o == null) {
			return fail("订单不存在");
		}
		if (i(o, "status") != 3) {
			return fail("该订单不在待付款状态");
		}
		o.addProperty("dunCount", i(o, "dunCount") + 1);
		JsonObject owner = find("owners", "id", i(o, "owner"));
		System.out.println("[PUSH to owner " + s(owner, "phone") + "] 司机提醒您支付订单" + orderNo(o) + "（"
				+ s(o, "pickupAddr") + "→" + s(o, "deliveryAddr") + "）的运费");
		return ok("已通知货主付款");
	}

	private JsonObject historyList(Req r) {
		LocalDate from = date(r.s("start")), to = date(r.s("end"));
		return obj("suc", 1, "page", page(rows("orders").filter(o -> i(o, "driver") == r.i("userId")
				&& (i(o, "status") == 5 || i(o, "status") == -2)).filter(o -> {
			LocalDate day = Instant.ofEpochMilli(l(o, "finishDate")).atZone(ZoneId.systemDefault()).toLocalDate();
			return (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
		}).sorted(desc("finishDate")).map(o -> orderItem(o, "")), r.page()));
	}

	private JsonObject orderInfo(Req r) {
		JsonObject o = find("orders", "id", r.i("orderId"));
		if (o == null) {
			return obj();
		}
		JsonObject owner = find("owners", "id", i(o, "owner"));
		JsonObject driver = find("users", "id", i(o, "driver"));
		JsonObject mine = rushOf(r.i("userId"), i(o, "id"));
		JsonObject reply = obj("order", obj("id", i(o, "id"), "cargo_owner", i(o, "owner"), "driver", i(o, "driver"),
				"price", i(o, "driver") != 0 ? d(o, "price") : d(o, "hopePrice"), "acceptance_phone", s(o, "acceptancePhone"),
				"start_date", l(o, "startDate"), "status", i(o, "status"), "pickup_addr", s(o, "pickupAddr"),
				"delivery_addr", s(o, "deliveryAddr"), "type", s(o, "type"), "weight", s(o, "weight"), "weight1", s(o, "weight1"),
				"note", s(o, "note"), "image_url", url(r, s(o, "imageUrl")), "car_type", s(o, "carType"), "car_length", s(o, "carLength"),
				"driver_phone", driver == null ? "" : s(driver, "phone"), "delivery_full_addr", s(o, "deliveryFullAddr"),
				"pickup_fulladdr", s(o, "pickupFulladdr"), "goodser_phone", s(owner, "phone"), "hope_price", d(o, "hopePrice"),
				"code", orderNo(o), "pay_way", i(o, "payWay"), "selectUser", i(o, "selectUser")),
				"rushCount", rushCount(o), "rushId", mine == null ? 0 : i(mine, "id"),
				"isEva", o.has("driverEva") ? 1 : 0, "isMyEva", o.has("ownerEva") ? 1 : 0);
		if (o.has("driverEva")) {
			reply.add("eva1", arr(Stream.of(eva(o, "driverEva"))));
		}
		if (o.has("ownerEva")) {
			reply.add("myeva1", arr(Stream.of(eva(o, "ownerEva"))));
		}
		if (o.has("finishDate")) {
			reply.addProperty("finishDate", time(l(o, "finishDate")));
		}
		return reply;
	}

	private JsonObject evaluate(Req r) {
		JsonObject o = driverOrder(r);
		if (o == null) {
			return fail("订单不存在");
		}
		if (i(o, "status") != 5) {
			return fail("订单未完成，不能评价");
		}
		if (o.has("driverEva")) {
			return fail("您已评价过该订单");
		}
		if (r.i("level") < 1 || r.i("level") > 5) {
			return fail("请选择评分");
		}
		o.add("driverEva", obj("level", r.i("level"), "content", r.s("content")));
		return ok("评价成功");
	}

	/** An OrderBean item; startDate is the list's reading of start_date (hours left, or epoch ms). */
	private JsonObject orderItem(JsonObject o, String startDate) {
		JsonObject owner = find("owners", "id", i(o, "owner"));
		JsonObject item = obj("orderId", i(o, "id"), "rushCount", rushCount(o), "status", i(o, "status"),
				"pickupAddr", s(o, "pickupAddr"), "deliveryAddr", s(o, "deliveryAddr"),
				"pickup_addr", s(o, "pickupAddr"), "delivery_addr", s(o, "deliveryAddr"), "type", s(o, "type"),
				"weight", s(o, "weight"), "carType", s(o, "carType"), "note", s(o, "note"), "start_date", startDate,
				"phone", s(owner, "phone"), "goodsPhone", s(owner, "phone"), "pay_way", i(o, "payWay"), "name", s(owner, "name"),
				"userLevel", i(owner, "level"), "isEva", o.has("driverEva") ? 1 : 0, "exception_reason", s(o, "exceptionReason"));
		if (o.has("finishDate")) {
			item.addProperty("finishDate", time(l(o, "finishDate")));
		}
		return item;
	}

	/** Whole hours left: to the payment deadline while awaiting payment, else to the loading time. */
	private String hoursLeft(JsonObject o) {
		long until = i(o, "status") == 3 ? l(o, "payDeadline") : l(o, "startDate");
		return String.valueOf(Math.max(0, (until - now()) / HOUR));
	}

	private JsonObject mallGoodsInfo(Req r) {
		JsonObject g = find("mallGoods", "id", r.i("goodsId"));
		if (g == null) {
			return obj("suc", 0);
		}
		return obj("suc", 1, "goods", obj("point", i(g, "point"), "goods_name", s(g, "goods_name"),
				"goods_rule", s(g, "goods_rule"), "goods_img", s(g, "goods_img")));
	}

	/** Deducts unit points × num (recomputed here) and records the exchange. */
	private JsonObject doExchange(Req r) {
		JsonObject u = user(r);
		JsonObject g = find("mallGoods", "id", r.i("goodsId"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (g == null) {
			return fail("商品不存在");
		}
		if (r.i("num") < 1) {
			return fail("兑换数量不正确");
		}
		int total = i(g, "point") * r.i("num");
		if (pointsOf(i(u, "id")) < total) {
			return fail("积分不足");
		}
		long time = now();
		db.getAsJsonArray("exchanges").add(obj("userId", i(u, "id"), "goods_name", s(g, "goods_name"), "point", total, "create_date", time));
		db.getAsJsonArray("points").add(obj("userId", i(u, "id"), "type", "兑换" + s(g, "goods_name"), "point", -total, "createDate", time));
		return ok("兑换成功");
	}

	// ---- state helpers ----

	private Stream<JsonObject> rows(String table) {
		return db.getAsJsonArray(table).asList().stream().map(JsonElement::getAsJsonObject);
	}

	private JsonObject find(String table, String key, int id) {
		return rows(table).filter(o -> i(o, key) == id).findFirst().orElse(null);
	}

	private int nextId(String table) {
		return rows(table).mapToInt(o -> i(o, "id")).max().orElse(0) + 1;
	}

	private JsonObject user(Req r) {
		return find("users", "id", r.i("userId"));
	}

	private JsonObject userByPhone(String phone) {
		return rows("users").filter(u -> s(u, "phone").equals(phone)).findFirst().orElse(null);
	}

	private int pointsOf(int userId) {
		return rows("points").filter(p -> i(p, "userId") == userId).mapToInt(p -> i(p, "point")).sum();
	}

	private JsonObject rushOf(int userId, int orderId) {
		return rows("rushes").filter(k -> i(k, "userId") == userId && i(k, "orderId") == orderId).findFirst().orElse(null);
	}

	private int rushCount(JsonObject o) {
		return (int) rows("rushes").filter(k -> i(k, "orderId") == i(o, "id")).count();
	}

	private void message(int userId, int orderId, String text) {
		db.getAsJsonArray("messages").add(obj("id", nextId("messages"), "userId", userId, "orderId", orderId, "message", text,
				"status", "0", "createDate", now()));
	}

	private JsonObject eva(JsonObject o, String key) {
		JsonObject e = o.getAsJsonObject(key);
		return obj("id", i(o, "id"), "level", i(e, "level"), "content", s(e, "content"));
	}

	private static String orderNo(JsonObject o) {
		return "WL" + new SimpleDateFormat("yyyyMMdd").format(new Date(l(o, "publishDate"))) + String.format("%04d", i(o, "id"));
	}

	/** One page (1-based, 10 a page) of the items, in the app's paging shape. */
	private static JsonObject page(Stream<JsonObject> items, int page) {
		List<JsonObject> all = items.collect(Collectors.toList());
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE), to = Math.min(all.size(), from + PAGE_SIZE);
		return obj("content", arr(all.subList(from, to).stream()), "last", to >= all.size());
	}

	private static Comparator<JsonObject> desc(String key) {
		return Comparator.comparingLong((JsonObject o) -> l(o, key)).reversed();
	}

	private static boolean sameCity(String city, String wanted) {
		return city.contains(wanted) || wanted.contains(city);
	}

	private static Double number(String text) {
		try {
			return text.isEmpty() ? null : Double.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static LocalDate date(String text) {
		try {
			return text.isEmpty() ? null : LocalDate.parse(text);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int p = versionPart(x, k), q = versionPart(y, k);
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int k) {
		Double v = k < parts.length ? number(parts[k]) : null;
		return v == null ? 0 : v.intValue();
	}

	private long now() {
		return System.currentTimeMillis();
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/** An absolute URL for a server path, on the host the request came to ("" stays ""). */
	private static String url(Req r, String path) {
		return path.isEmpty() ? "" : "http://" + r.host + path;
	}

	/** Seed times written as "+30h" / "-72h" become epoch milliseconds, hours from the start. */
	private void resolveTimes(JsonElement e) {
		if (e.isJsonArray()) {
			e.getAsJsonArray().forEach(this::resolveTimes);
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
				JsonElement v = entry.getValue();
				if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().matches("[+-]\\d+h")) {
					long hours = Long.parseLong(v.getAsString().replace("+", "").replace("h", ""));
					entry.setValue(new JsonPrimitive(startTime + hours * HOUR));
				} else {
					resolveTimes(v);
				}
			}
		}
	}

	// ---- JSON helpers ----

	private static String s(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static int i(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
	}

	private static long l(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsLong();
	}

	private static double d(JsonObject o, String key) {
		Double v = number(s(o, key));
		return v == null ? 0 : v;
	}

	private static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < keyValues.length; k += 2) {
			Object v = keyValues[k + 1];
			o.add((String) keyValues[k], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	private static JsonArray arr(Stream<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		items.forEach(a::add);
		return a;
	}

	private static JsonArray arr(JsonArray values, java.util.function.Function<JsonElement, JsonObject> f) {
		return arr(values.asList().stream().map(f));
	}

	private static JsonObject merge(JsonObject a, JsonObject b) {
		b.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
		return a;
	}

	private static JsonObject ok(String mes) {
		return obj("suc", "1", "mes", mes);
	}

	private static JsonObject fail(String mes) {
		return obj("suc", "0", "mes", mes);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/images/")) {
				image(ex, path);
				return;
			}
			Req r = request(ex);
			Handler h = routes.get(path);
			JsonObject reply;
			synchronized (this) {
				reply = h == null ? null : h.handle(r);
			}
			System.out.println(ex.getRequestMethod() + " " + path + " " + r.form + (r.files.isEmpty() ? "" : " files " + r.fileNames));
			if (reply == null) {
				send(ex, 404, "application/json;charset=UTF-8", GSON.toJson(fail("not found: " + path)).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", GSON.toJson(fail("服务器错误")).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void image(HttpExchange ex, String path) throws IOException {
		byte[] body;
		synchronized (this) {
			body = uploads.get(path);
		}
		Path file = IMAGES.resolve(path.substring("/images/".length()));
		if (body == null && Files.isRegularFile(file)) {
			body = Files.readAllBytes(file);
		}
		if (body == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", body);
		}
	}

	private static Req request(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.host = ex.getRequestHeaders().getFirst("Host");
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
		if (type != null && type.startsWith("multipart/form-data") && boundary.find()) {
			multipart(body, boundary.group(1), r);
		} else {
			form(new String(body, StandardCharsets.UTF_8), r.form);
		}
		return r;
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body into text fields and files. */
	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, next - 2);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("\\bfilename=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (file.find()) {
					r.files.put(name.group(1), content);
					r.fileNames.put(name.group(1), file.group(1));
				} else {
					r.form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int k = Math.max(0, from); k <= data.length - pattern.length; k++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[k + j] != pattern[j]) {
					continue outer;
				}
			}
			return k;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

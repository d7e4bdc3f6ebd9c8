// 替身：代替应用的 SOA 后台服务（stand-in for the app's SOA backend），数据放在内存里，启动时从 /soa-seed.json 读入。
// 应用以表单（UTF-8）POST 到 http://127.0.0.1:18086/<方法名>，每个回复都是带整数 "return" 的 JSON 对象。
package stub.soa;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class SoaServer {

	static class Org { public int id, canMt, canFlash, canSip, canSms, mtLimitMode, freeUser, maxBandwidth, maxMcu, maxUser, maxVideo; public String name, orgnumber; }
	static class Dept { public int id, orgId, pid; public String name; }
	static class User { public int id, orgId, deptId, balance, status; public String loginname, password, nickname, truename = "", mphone = "", email = "", usernumber = "", clientId = ""; }
	static class Room { public int id, ownerId, isCourse, loginMode = 2; public String name, pass, subject = "", remark = "", startTime = "", endTime = ""; }
	static class RoomUser { public int id, roomId, userId, role, invitedBy; public String attendee; }
	static class Contact { public int id, ownerId; public String name, mphone; }
	static class Group { public int id, ownerId, grade; public String name; public Set<Integer> members = new TreeSet<>(); }
	static class Outer { public int id, ownerId; public String name, contact; }
	static class Card { public int amount, status; public String sid, pass, expires = ""; }
	static class Fee { public int userId, type, money, balance; public String time, sid; }
	/** 已写成 JSON 的值 */
	record Raw(String v) { public String toString() { return v; } }

	static HttpServer server;
	static Org defaults;
	static int price, nextId, nextRoomId;
	static final Map<Integer, Org> orgs = new LinkedHashMap<>();
	static final Map<Integer, Dept> depts = new LinkedHashMap<>();
	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final Map<Integer, Room> rooms = new LinkedHashMap<>();
	static final List<RoomUser> roomUsers = new ArrayList<>();
	static final Map<Integer, Contact> contacts = new LinkedHashMap<>();
	static final Map<Integer, Group> groups = new LinkedHashMap<>();
	static final Map<Integer, Outer> outers = new LinkedHashMap<>();
	static final Map<String, Card> cards = new LinkedHashMap<>();
	static final List<Fee> fees = new ArrayList<>();
	/** 手机号 → 验证码发出时间；用户 id → 动态密码发出时间 */
	static final Map<String, Long> verifyCodes = new HashMap<>();
	static final Map<Integer, Long> dynamicPass = new HashMap<>();
	/** 每次邀请要推送给被邀请人的内容（测试可读） */
	public static final List<String> invites = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18086;
		start(port);
		System.out.println("SOA 替身已启动: http://127.0.0.1:" + port + "/");
	}

	public static void start(int port) throws Exception {
		stop();
		load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String path = ex.getRequestURI().getPath();
			byte[] out = call(path.substring(path.lastIndexOf('/') + 1), p).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream o = ex.getResponseBody()) { o.write(out); }
		});
		server.start();
	}

	public static void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	static synchronized String call(String m, Map<String, String> p) {
		try {
			return (switch (m) {
				case "login" -> login(p);
				case "user_send_dynamic_pass" -> sendDynamicPass(p);
				case "user_edit_pass" -> editPass(p);
				case "verifycode_get" -> verifyCode(p);
				case "user_register_rt" -> register(p);
				case "user_get" -> userGet(p);
				case "user_edit" -> userEdit(p);
				case "room_edit_info" -> roomEditInfo(p);
				case "user_fee_recharge" -> recharge(p);
				case "user_fee_recharge_get" -> rechargeGet(p);
				case "room_create_fee" -> roomCreateFee(p);
				case "room_create" -> roomCreate(p);
				case "room_exists_course" -> roomExistsCourse(p);
				case "host_room_get" -> hostRoomGet(p);
				case "join_room_get" -> joinRoomGet(p);
				case "join_room_search" -> joinRoomSearch(p);
				case "room_join_verify_rt" -> joinVerify(p);
				case "room_info_user" -> roomInfoUser(p);
				case "room_get_limits" -> roomLimits(p);
				case "org_user_cancmt" -> userCanMt(p);
				case "contacts_depart_root_get" -> departRoot(p);
				case "contacts_depart_get" -> depart(p);
				case "contacts_org_edit" -> outerEdit(p);
				case "contacts_org_remove" -> outerRemove(p);
				case "contacts_get" -> contactsGet(p);
				case "contact_edit" -> contactEdit(p);
				case "contact_remove" -> contactRemove(p);
				case "contact_group_get" -> groupGet(p);
				case "contact_groups" -> contactGroups(p);
				case "contact_group_edit" -> groupEdit(p);
				case "contact_group_remove" -> groupRemove(p);
				case "contacts_sync" -> contactsSync(p);
				case "invite" -> invite(p);
				default -> ret(404);
			}).v();
		} catch (RuntimeException e) {
			return ret(500).v();
		}
	}

	// ---------------- 账号 ----------------

	static Raw login(Map<String, String> p) {
		User u = find(s(p, "username"));
		if (u == null) return ret(400);
		if (u.status == 1) return ret(406);
		if (u.status == 2) return ret(407);
		if (!u.password.equals(s(p, "password"))) return ret(405);
		if (p.containsKey("clientId")) u.clientId = s(p, "clientId");
		return ret(200, "loginInfo", obj("userId", u.id, "username", u.loginname, "loginname", u.loginname, "nickname", u.nickname,
				"password", u.password, "mailaddr", u.email, "mphone", u.mphone, "usernumber", u.usernumber, "orgnumber", org(u).orgnumber));
	}

	static Raw sendDynamicPass(Map<String, String> p) {
		User u = find(s(p, "username"));
		if (u == null) return ret(400);
		dynamicPass.put(u.id, System.currentTimeMillis());
		return ret(200, "dynamicPass", code(), "username", u.orgId > 0 ? org(u).name + "|" + u.loginname : u.loginname);
	}

	static Raw editPass(Map<String, String> p) {
		User u = find(s(p, "username"));
		if (u == null) return ret(400);
		Long t = dynamicPass.remove(u.id);
		if (t == null || System.currentTimeMillis() - t > 30 * 60000L) return ret(405);
		u.password = s(p, "pass");
		return ret(200);
	}

	static Raw verifyCode(Map<String, String> p) {
		String mphone = s(p, "mphone").trim();
		if (mphone.isEmpty()) return ret(405);
		for (User u : users.values()) if (u.mphone.equals(mphone)) return ret(400);
		verifyCodes.put(mphone, System.currentTimeMillis());
		return ret(200, "returnInfo", code());
	}

	static Raw register(Map<String, String> p) {
		String mphone = s(p, "mphone").trim();
		for (User u : users.values()) if (u.mphone.equals(mphone) || u.loginname.equals(mphone)) return ret(400);
		Long t = verifyCodes.remove(mphone);
		if (t == null || System.currentTimeMillis() - t > 30 * 60000L) return ret(405);
		User u = new User();
		u.id = nextId++;
		u.loginname = u.nickname = u.mphone = mphone;
		u.password = s(p, "password");
		u.email = s(p, "email");
		users.put(u.id, u);
		Room r = new Room();
		r.id = nextRoomId++;
		r.ownerId = u.id;
		r.name = mphone;
		r.pass = code();
		rooms.put(r.id, r);
		return ret(200, "userId", u.id);
	}

	static Raw userGet(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		List<Raw> list = new ArrayList<>();
		for (Room r : rooms.values())
			if (r.ownerId == u.id) list.add(obj("isCourseRoom", r.isCourse, "roomId", r.id, "roomName", r.name, "roomPass", r.pass, "roomRemark", r.remark));
		return ret(200, "userInfo", obj("userId", u.id, "username", u.orgId > 0 ? org(u).name + "|" + u.loginname : u.loginname,
				"nickname", u.nickname, "password", u.password, "mphone", u.mphone, "email", u.email, "balance", u.balance,
				"usernumber", u.usernumber, "roomInfo", list));
	}

	static Raw userEdit(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		u.nickname = s(p, "nickname");
		u.email = s(p, "email").trim();
		u.password = s(p, "password");
		return ret(200);
	}

	static Raw roomEditInfo(Map<String, String> p) {
		User u = me(p);
		Room r = u == null ? null : defaultRoom(u);
		if (r == null) return ret(400);
		r.name = s(p, "defRoomName");
		r.pass = s(p, "roompass");
		return ret(200);
	}

	// ---------------- 费用 ----------------

	static Raw recharge(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(401);
		Card c = cards.get(s(p, "sid").trim());
		if (c == null) return ret(400);
		if (c.status == 2 || !c.expires.isEmpty() && c.expires.compareTo(now().substring(0, 10)) < 0) return ret(405);
		if (c.status == 1) return ret(406);
		if (!c.pass.equals(s(p, "pass").trim())) return ret(407);
		c.status = 1;
		u.balance += c.amount;
		fee(u, 1, c.amount, c.sid);
		return ret(200, "balance", u.balance);
	}

	static Raw rechargeGet(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		String from = s(p, "startDate").trim(), to = s(p, "endDate").trim();
		List<Raw> list = new ArrayList<>();
		for (int i = fees.size() - 1; i >= 0; i--) {
			Fee f = fees.get(i);
			String day = f.time.substring(0, 10);
			if (f.userId == u.id && day.compareTo(from.substring(0, Math.min(10, from.length()))) >= 0
					&& (to.isEmpty() || day.compareTo(to.substring(0, Math.min(10, to.length()))) <= 0))
				list.add(obj("type", f.type, "money", f.money, "balance", f.balance, "time", f.time, "sid", f.sid));
		}
		return ret(200, "rechargeList", list);
	}

	static Raw roomCreateFee(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		int fee = count(p) * price;
		return ret(200, "userBalance", u.balance, "currentFee", fee, "afterFeeBalance", u.balance - fee);
	}

	// ---------------- 会议室 ----------------

	static Raw roomCreate(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		int count = count(p), fee = count * price;
		if (u.orgId > 0 && count > org(u).maxUser) return ret(407);
		if (u.orgId == 0 && u.balance < fee) return ret(406);
		Room r = new Room();
		r.id = nextRoomId++;
		r.ownerId = u.id;
		r.isCourse = 1;
		r.name = s(p, "roomName");
		r.subject = s(p, "roomSubject");
		r.startTime = s(p, "startTime").isEmpty() ? now() : s(p, "startTime");
		r.endTime = s(p, "endTime");
		r.pass = code();
		rooms.put(r.id, r);
		if (u.orgId == 0) {
			u.balance -= fee;
			fee(u, 2, fee, String.valueOf(r.id));
		}
		addRoomUser(r, u.loginname, u, 1, 0);
		for (String a : s(p, "roomInvites").split("[\\s,]+")) addAttendee(r, a, u);
		return ret(200, "roomId", r.id);
	}

	static Raw roomExistsCourse(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		for (Room r : rooms.values()) if (r.ownerId == u.id && r.isCourse == 1 && !ended(r)) return ret(200);
		return ret(405);
	}

	static Raw hostRoomGet(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		List<Raw> list = new ArrayList<>();
		Room d = defaultRoom(u);
		if (d != null) list.add(room(d, 1));
		List<Room> all = new ArrayList<>(rooms.values());
		Collections.reverse(all);
		for (Room r : all) if (r.ownerId == u.id && r.isCourse == 1 && !ended(r)) list.add(room(r, 1));
		return ret(200, "roomList", list);
	}

	static Raw joinRoomGet(Map<String, String> p) {
		User u = me(p);
		List<String> mobiles = Arrays.asList(s(p, "mobiles").split("[\\s,]+"));
		List<Raw> list = new ArrayList<>();
		for (Room r : rooms.values()) {
			int role = role(r, u, mobiles);
			if (role > 0 && !ended(r)) list.add(room(r, role));
		}
		return ret(200, "roomList", list);
	}

	static Raw joinRoomSearch(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		String v = s(p, "searchValue").trim();
		List<Raw> list = new ArrayList<>();
		for (Room r : rooms.values()) {
			User owner = users.get(r.ownerId);
			int role = role(r, u, List.of());
			boolean sameOrg = owner != null && u.orgId > 0 && owner.orgId == u.orgId;
			if ((role > 0 || sameOrg) && !ended(r) && (r.name.contains(v) || String.valueOf(r.id).startsWith(v))) list.add(room(r, role));
		}
		return ret(200, "roomList", list);
	}

	static Raw joinVerify(Map<String, String> p) {
		String key = s(p, "roomKey").trim();
		Room r = rooms.get(num(key));
		if (r == null) for (User o : users.values()) if (!key.isEmpty() && key.equals(o.mphone)) r = defaultRoom(o);
		if (r == null || ended(r)) return ret(400);
		if (!r.pass.equals(s(p, "roompass"))) return ret(405);
		User u = me(p), owner = users.get(r.ownerId);
		int role = role(r, u, List.of());
		if (role == 0 && u != null && owner != null && u.orgId > 0 && u.orgId == owner.orgId) role = 2;
		return ret(200, "roomId", r.id, "roomLoginMode", r.loginMode, "userRole", role, "roomName", r.name);
	}

	static Raw roomInfoUser(Map<String, String> p) {
		Room r = rooms.get(num(s(p, "roomId")));
		List<Raw> list = new ArrayList<>();
		if (r == null) return ret(400, "userList", list);
		for (RoomUser ru : roomUsers) {
			User x = users.get(ru.userId);
			if (ru.roomId == r.id) list.add(obj("name", x != null ? x.nickname : ru.attendee, "username", x != null ? x.loginname : ru.attendee, "userRole", ru.role));
		}
		return ret(200, "userList", list);
	}

	static Raw roomLimits(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		Org o = org(u);
		return ret(200, "freeUser", o.freeUser, "maxBandwidth", o.maxBandwidth, "maxMcu", o.maxMcu, "maxUser", o.maxUser, "maxVideo", o.maxVideo);
	}

	static Raw userCanMt(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		Org o = org(u);
		return ret(200, "canFlash", o.canFlash, "canMt", o.canMt, "canSip", o.canSip, "canSms", o.canSms, "mtLimitMode", o.mtLimitMode);
	}

	static Raw invite(Map<String, String> p) {
		User u = me(p);
		Room r = rooms.get(num(s(p, "roomId")));
		if (u == null || r == null) return ret(400);
		for (String a : s(p, "attendees").split("[\\s,]+")) addAttendee(r, a, u);
		return ret(200);
	}

	// ---------------- 企业通讯录 ----------------

	static Raw departRoot(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		List<Raw> outer = new ArrayList<>(), near = new ArrayList<>();
		for (Outer o : outers.values()) if (o.ownerId == u.id) entry(outer, o.id, o.name, o.contact);
		Set<String> seen = new HashSet<>();
		for (int i = roomUsers.size() - 1; i >= 0 && near.size() < 20; i--) {
			RoomUser ru = roomUsers.get(i);
			User x = users.get(ru.userId);
			if (ru.invitedBy != u.id || !seen.add(x != null ? "u" + x.id : ru.attendee)) continue;
			if (x != null) near.add(user(x)); else entry(near, ru.id, ru.attendee, ru.attendee);
		}
		return ret(200, "rootDeptList", List.of(
				obj("id", 0, "name", org(u).name, "deptInfoList", depts(u, 0), "deptUserList", deptUsers(u, 0)),
				obj("id", -200, "name", "外部联系人", "deptUserList", outer),
				obj("id", -100, "name", "最近联系人", "deptUserList", near)));
	}

	static Raw depart(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		int dept = num(s(p, "deptId"));
		return ret(200, "deptInfoList", depts(u, dept), "deptUserList", deptUsers(u, dept));
	}

	static Raw outerEdit(Map<String, String> p) {
		User u = users.get(num(s(p, "uid")));
		if (u == null) return ret(401);
		String contact = s(p, "contact").trim();
		Outer o = p.containsKey("id") ? outers.get(num(s(p, "id"))) : new Outer();
		if (o == null) return ret(401);
		for (Outer x : outers.values()) if (x != o && x.ownerId == u.id && x.contact.equals(contact)) return ret(400);
		if (o.id == 0) {
			o.id = nextId++;
			o.ownerId = u.id;
			outers.put(o.id, o);
		}
		o.name = s(p, "name").trim();
		o.contact = contact;
		return ret(200, "rtId", o.id);
	}

	static Raw outerRemove(Map<String, String> p) {
		for (int id : ids(p)) outers.remove(id);
		return ret(200);
	}

	// ---------------- 个人通讯录 ----------------

	static Raw contactsGet(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		Map<Integer, List<Raw>> byGroup = new LinkedHashMap<>();
		byGroup.put(0, new ArrayList<>());
		for (Group g : myGroups(u.id)) byGroup.put(g.id, new ArrayList<>());
		boolean any = false;
		for (Contact c : contacts.values()) {
			if (c.ownerId != u.id) continue;
			int gid = 0;
			for (Group g : groups.values()) if (g.members.contains(c.id) && (gid == 0 || g.id < gid)) gid = g.id;
			byGroup.get(gid).add(obj("id", c.id, "name", c.name, "mphone", c.mphone));
			any = true;
		}
		List<Raw> list = new ArrayList<>();
		for (Map.Entry<Integer, List<Raw>> e : byGroup.entrySet())
			if (any && (e.getKey() == 0 || !e.getValue().isEmpty()))
				list.add(obj("gid", e.getKey(), "gname", e.getKey() == 0 ? "" : groups.get(e.getKey()).name, "contacts", e.getValue()));
		return ret(200, "groupList", list);
	}

	static Raw contactEdit(Map<String, String> p) {
		Contact c = p.containsKey("id") ? contacts.get(num(s(p, "id"))) : new Contact();
		if (c == null || c.id == 0 && me(p) == null) return ret(400);
		if (c.id == 0) c.ownerId = me(p).id;
		String mphone = s(p, "mphone").trim();
		for (Contact x : contacts.values()) if (x != c && x.ownerId == c.ownerId && x.mphone.equals(mphone)) return ret(406);
		if (c.id == 0) {
			c.id = nextId++;
			contacts.put(c.id, c);
		}
		c.name = s(p, "name").trim();
		c.mphone = mphone;
		for (Group g : groups.values()) g.members.remove(c.id);
		for (int gid : ids(p, "groups")) {
			Group g = groups.get(gid);
			if (g != null && g.ownerId == c.ownerId) g.members.add(c.id);
		}
		return ret(200, "rtId", c.id);
	}

	static Raw contactRemove(Map<String, String> p) {
		for (int id : ids(p)) {
			contacts.remove(id);
			for (Group g : groups.values()) g.members.remove(id);
		}
		return ret(200);
	}

	static Raw groupGet(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		return ret(200, "groupList", groupList(myGroups(u.id)));
	}

	static Raw contactGroups(Map<String, String> p) {
		Contact c = contacts.get(num(s(p, "contactId")));
		if (c == null) return ret(400);
		List<Group> list = new ArrayList<>();
		for (Group g : myGroups(c.ownerId)) if (g.members.contains(c.id)) list.add(g);
		return ret(200, "groupList", groupList(list));
	}

	static Raw groupEdit(Map<String, String> p) {
		int gid = num(s(p, "gid"));
		String name = s(p, "name").trim();
		if (gid > 0) {
			Group g = groups.get(gid);
			if (g == null) return ret(400);
			g.name = name;
			return ret(200, "rtId", g.id);
		}
		User u = me(p);
		if (u == null) return ret(400);
		for (Group g : myGroups(u.id)) if (g.name.equals(name)) return ret(406);
		Group g = new Group();
		g.id = nextId++;
		g.ownerId = u.id;
		g.name = name;
		groups.put(g.id, g);
		return ret(200, "rtId", g.id);
	}

	static Raw groupRemove(Map<String, String> p) {
		return groups.remove(num(s(p, "gid"))) == null ? ret(400) : ret(200);
	}

	@SuppressWarnings("unchecked")
	static Raw contactsSync(Map<String, String> p) {
		User u = me(p);
		if (u == null) return ret(400);
		List<Map<String, Object>> list = new ArrayList<>();
		try {
			for (Object o : (List<?>) ((Map<?, ?>) new Js(s(p, "contacts")).v()).get("contacts")) list.add((Map<String, Object>) o);
		} catch (RuntimeException e) {
			return ret(407);
		}
		for (Map<String, Object> m : list) {
			String mphone = str(m.get("mphone")).trim(), name = str(m.get("name"));
			if (mphone.isEmpty()) continue;
			Contact c = null;
			for (Contact x : contacts.values()) if (x.ownerId == u.id && x.mphone.equals(mphone)) c = x;
			if (c == null) {
				c = new Contact();
				c.id = nextId++;
				c.ownerId = u.id;
				c.mphone = mphone;
				contacts.put(c.id, c);
			}
			c.name = name;
		}
		return ret(200);
	}

	// ---------------- 内部方法 ----------------

	/** 按登录名查用户："企业名|登录名" 查企业用户，否则按登录名、手机号或邮箱查个人用户 */
	static User find(String username) {
		int bar = username.indexOf('|');
		Org o = null;
		if (bar >= 0) {
			for (Org x : orgs.values()) if (x.name.equalsIgnoreCase(username.substring(0, bar).trim())) o = x;
			if (o == null) return null;
		}
		String name = username.substring(bar + 1).trim();
		for (User u : users.values()) {
			if (o != null ? u.orgId == o.id && u.loginname.equals(name)
					: u.orgId == 0 && (u.loginname.equals(name) || u.mphone.equals(name) || !u.email.isEmpty() && u.email.equalsIgnoreCase(name))) return u;
		}
		return null;
	}

	static User me(Map<String, String> p) {
		return users.get(num(s(p, "userId")));
	}

	static Org org(User u) {
		return orgs.getOrDefault(u.orgId, defaults);
	}

	static Room defaultRoom(User u) {
		for (Room r : rooms.values()) if (r.ownerId == u.id && r.isCourse == 0) return r;
		return null;
	}

	/** 1 主持人，2 受邀（按用户 id 或手机号），0 无关 */
	static int role(Room r, User u, List<String> mobiles) {
		if (u != null && r.ownerId == u.id) return 1;
		for (RoomUser ru : roomUsers)
			if (ru.roomId == r.id && ru.role == 2 && (u != null && ru.userId == u.id || mobiles.contains(ru.attendee))) return 2;
		return 0;
	}

	static boolean ended(Room r) {
		return r.isCourse == 1 && !r.endTime.isEmpty() && r.endTime.compareTo(now()) < 0;
	}

	/** 记下受邀人，并留下要推送给他的内容 */
	static void addAttendee(Room r, String a, User from) {
		a = a.trim();
		if (a.isEmpty()) return;
		User x = null;
		for (User o : users.values()) if (a.equals(o.mphone) || a.equalsIgnoreCase(o.email) || a.equals(o.loginname)) x = o;
		for (RoomUser ru : roomUsers) if (ru.roomId == r.id && (ru.attendee.equals(a) || x != null && ru.userId == x.id)) return;
		addRoomUser(r, a, x, 2, from.id);
		invites.add(obj("attendee", a, "userId", x == null ? 0 : x.id, "clientId", x == null ? "" : x.clientId, "payload",
				obj("roomId", r.id, "roomPass", r.pass, "inviter", from.nickname, "roomName", r.name, "startTime", r.startTime, "orgname", org(from).name).v()).v());
	}

	static void addRoomUser(Room r, String attendee, User x, int role, int invitedBy) {
		RoomUser ru = new RoomUser();
		ru.id = nextId++;
		ru.roomId = r.id;
		ru.userId = x == null ? 0 : x.id;
		ru.attendee = attendee;
		ru.role = role;
		ru.invitedBy = invitedBy;
		roomUsers.add(ru);
	}

	static void fee(User u, int type, int money, String sid) {
		Fee f = new Fee();
		f.userId = u.id;
		f.type = type;
		f.money = money;
		f.balance = u.balance;
		f.time = now();
		f.sid = sid;
		fees.add(f);
	}

	static Raw room(Room r, int role) {
		User owner = users.get(r.ownerId);
		return obj("roomId", r.id, "roomName", r.name, "roomPass", r.pass, "roomSubject", r.subject, "startTime", r.startTime,
				"endTime", r.endTime, "isDefaultRoom", r.isCourse == 0 ? 1 : 0, "isPermRoom", r.isCourse == 0 ? 1 : 0, "userRole", role,
				"hostName", owner == null ? "" : owner.nickname, "serverip", "", "courseId", r.isCourse == 1 ? r.id : 0);
	}

	static Raw user(User u) {
		return obj("id", u.id, "nickname", u.nickname, "username", u.loginname, "truename", u.truename, "mail", u.email, "mphone", u.mphone,
				"orgId", u.orgId, "deptId", u.deptId, "contact", !u.mphone.isEmpty() ? u.mphone : !u.email.isEmpty() ? u.email : u.loginname);
	}

	static void entry(List<Raw> list, int id, String name, String contact) {
		list.add(obj("id", id, "nickname", name, "username", "", "truename", name, "mail", "", "mphone", "", "orgId", 0, "deptId", 0, "contact", contact));
	}

	static List<Raw> depts(User u, int pid) {
		List<Raw> list = new ArrayList<>();
		for (Dept d : depts.values()) {
			if (u.orgId == 0 || d.orgId != u.orgId || d.pid != pid) continue;
			int grade = 1;
			for (Dept x = d; x.pid != 0 && depts.containsKey(x.pid); x = depts.get(x.pid)) grade++;
			list.add(obj("id", d.id, "name", d.name, "grade", grade, "pid", d.pid, "orgId", d.orgId));
		}
		return list;
	}

	static List<Raw> deptUsers(User u, int dept) {
		List<Raw> list = new ArrayList<>();
		for (User x : users.values()) if (u.orgId > 0 && x.orgId == u.orgId && x.deptId == dept) list.add(user(x));
		return list;
	}

	static List<Group> myGroups(int owner) {
		List<Group> list = new ArrayList<>();
		for (Group g : groups.values()) if (g.ownerId == owner) list.add(g);
		list.sort(Comparator.comparingInt((Group g) -> g.grade).thenComparingInt(g -> g.id));
		return list;
	}

	static List<Raw> groupList(List<Group> list) {
		List<Raw> out = new ArrayList<>();
		for (Group g : list) out.add(obj("gid", g.id, "gname", g.name, "ggrade", g.grade));
		return out;
	}

	static int count(Map<String, String> p) {
		return Math.max(1, num(s(p, "roomUCount").replaceAll("\\D", "")));
	}

	static List<Integer> ids(Map<String, String> p) {
		return ids(p, "ids");
	}

	static List<Integer> ids(Map<String, String> p, String key) {
		List<Integer> list = new ArrayList<>();
		for (String x : s(p, key).split("[\\s,]+")) if (num(x) > 0) list.add(num(x));
		return list;
	}

	static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String code() {
		return String.valueOf(100000 + new Random().nextInt(900000));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<>();
		for (String kv : body.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	// ---------------- JSON ----------------

	static Raw ret(int code, Object... kv) {
		Object[] all = new Object[kv.length + 2];
		all[0] = "return";
		all[1] = code;
		System.arraycopy(kv, 0, all, 2, kv.length);
		return obj(all);
	}

	static Raw obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "," : "").append(val(kv[i])).append(':').append(val(kv[i + 1]));
		return new Raw(b.append('}').toString());
	}

	static String val(Object o) {
		if (o instanceof Raw || o instanceof Number) return o.toString();
		if (o instanceof Collection<?> c) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object x : c) j.add(val(x));
			return j.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char ch : str(o).toCharArray()) {
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		}
		return b.append('"').toString();
	}

	/** 只读本服务要用的 JSON：种子数据和 contacts_sync 的通讯录 */
	static class Js {
		final String s;
		int i;

		Js(String s) { this.s = s; }

		char skip() {
			while (Character.isWhitespace(s.charAt(i))) i++;
			return s.charAt(i);
		}

		Object v() {
			char c = skip();
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				for (i++; skip() != '}'; ) {
					String k = (String) v();
					if (skip() != ':') throw new IllegalArgumentException("JSON");
					i++;
					m.put(k, v());
					if (skip() == ',') i++;
				}
				i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				for (i++; skip() != ']'; ) {
					l.add(v());
					if (skip() == ',') i++;
				}
				i++;
				return l;
			}
			if (c == '"') {
				StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"'; b.append(c)) {
					if (c != '\\') continue;
					c = s.charAt(i++);
					if (c == 'u') { c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; }
					else c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
				}
				return b.toString();
			}
			int st = i;
			while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String t = s.substring(st, i);
			return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t)
					: t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
		}
	}

	// ---------------- 种子数据 ----------------

	@SuppressWarnings("unchecked")
	static void load() throws Exception {
		String text;
		try (InputStream in = SoaServer.class.getResourceAsStream("/soa-seed.json")) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Map<String, Object> d = (Map<String, Object>) new Js(text).v();
		for (Map<?, ?> m : List.of(orgs, depts, users, rooms, contacts, groups, outers, cards, verifyCodes, dynamicPass)) m.clear();
		roomUsers.clear();
		fees.clear();
		invites.clear();
		nextId = ((Number) d.get("nextId")).intValue();
		nextRoomId = ((Number) d.get("nextRoomId")).intValue();
		price = ((Number) d.get("price")).intValue();
		defaults = fill(new Org(), d.get("defaults"));
		for (Org x : rows(d, "orgs", Org::new)) orgs.put(x.id, x);
		for (Dept x : rows(d, "depts", Dept::new)) depts.put(x.id, x);
		for (User x : rows(d, "users", User::new)) users.put(x.id, x);
		for (Room x : rows(d, "rooms", Room::new)) rooms.put(x.id, x);
		for (RoomUser x : rows(d, "roomUsers", RoomUser::new)) { x.id = nextId++; roomUsers.add(x); }
		for (Contact x : rows(d, "contacts", Contact::new)) contacts.put(x.id, x);
		for (Group x : rows(d, "groups", Group::new)) groups.put(x.id, x);
		for (Outer x : rows(d, "outers", Outer::new)) outers.put(x.id, x);
		for (Card x : rows(d, "cards", Card::new)) cards.put(x.sid, x);
	}

	static <T> List<T> rows(Map<String, Object> d, String key, Supplier<T> make) throws Exception {
		List<T> list = new ArrayList<>();
		for (Object m : (List<?>) d.getOrDefault(key, List.of())) list.add(fill(make.get(), m));
		return list;
	}

	@SuppressWarnings("unchecked")
	static <T> T fill(T o, Object map) throws Exception {
		Map<?, ?> m = (Map<?, ?>) map;
		for (Field f : o.getClass().getFields()) {
			Object v = m.get(f.getName());
			if (v == null) continue;
			if (f.getType() == int.class) f.setInt(o, ((Number) v).intValue());
			else if (f.getType() == String.class) f.set(o, v.toString());
			else for (Object x : (List<?>) v) ((Set<Integer>) f.get(o)).add(((Number) x).intValue());
		}
		return o;
	}
}

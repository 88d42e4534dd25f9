// Stand-in for the app's server (mfwservices.php, services.php and the GCM push files under
// gcm_server_files), which is not here: one small HTTP/HTTPS server that keeps real state in memory
// while it runs; staff come from stubs/staff.csv. Every reply is computed from that state, so what
// one call changes the next call shows. Tests start it once per JVM with start() and call reset().
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	static class Staff { String id, type, username, password, name, email, contact, address, managerId, timePeriod; }
	static class CheckIn { String empId, checkInTime, checkOutTime, image; LocalDate date; }
	static class Todo { int id; String empId, title, time; LocalDate date; }
	static class Note { String empId, note, date, time; }
	static class Expense { int id; String empId, amount, details, time, longitude, latitude, status; LocalDate date; }
	static class Location { String empId, latitude, longitude, date, time; }
	static class Device { String empId, regId; }

	static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
	static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
	static final String[] STATUS_NAMES = { "C", "Claimed", "A", "Approved", "R", "Rejected" };
	static final Set<String> SERVICES_ACTIONS = Set.of("Add_Expenses", "Delete_Expenses", "Get_Expenses_Emp_List", "Approve_Claimed_Expenses");
	private static StandInServer running;

	private final Map<String, Staff> staff = new LinkedHashMap<>();
	private final List<CheckIn> checkIns = new ArrayList<>();
	private final List<Todo> todos = new ArrayList<>();
	private final List<Note> notes = new ArrayList<>();
	private final List<Expense> expenses = new ArrayList<>();
	private final List<Location> locations = new ArrayList<>();
	private final Map<String, Device> devices = new HashMap<>();
	private final Map<String, List<String>> pushed = new HashMap<>();
	private int nextTodoId, nextExpenseId;
	/** While set, every request is dropped unanswered, as when the network fails. */
	public volatile boolean unreachable;

	public static synchronized StandInServer start() {
		if (running != null) return running;
		StandInServer s = new StandInServer();
		s.reset();
		try {
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			});
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.http.port", 80)), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.https.port", 443)), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", s::handle);
				server.setExecutor(pool);
			}
			// The servers' dispatcher threads take the daemon flag of the thread that starts them:
			// start them from a daemon thread so that the stand-in never keeps a JVM alive.
			Thread starter = new Thread(() -> { http.start(); https.start(); }, "stand-in-starter");
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (Exception e) {
			throw new IllegalStateException("Stand-in server could not start: " + e, e);
		}
		running = s;
		return s;
	}

	static SSLContext tls() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS"); // no provider argument: naming one breaks TLS in tests
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	public synchronized void reset() {
		staff.clear(); checkIns.clear(); todos.clear(); notes.clear();
		expenses.clear(); locations.clear(); devices.clear(); pushed.clear();
		unreachable = false;
		nextTodoId = 1;
		nextExpenseId = 1;
		try {
			List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.staff", "stubs/staff.csv")), StandardCharsets.UTF_8);
			for (String line : lines.subList(1, lines.size())) {
				if (line.isBlank()) continue;
				String[] f = line.split(",", -1);
				for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
				Staff st = new Staff();
				st.id = f[0]; st.type = f[1]; st.username = f[2]; st.password = f[3]; st.name = f[4];
				st.email = f[5]; st.contact = f[6]; st.address = f[7]; st.managerId = f[8]; st.timePeriod = f[9];
				staff.put(st.id, st);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized List<String> pushMessages(String imei) {
		return new ArrayList<>(pushed.getOrDefault(imei, List.of()));
	}

	public synchronized int noteCount(String empId) {
		int n = 0;
		for (Note note : notes) if (note.empId.equals(empId)) n++;
		return n;
	}

	public synchronized int locationCount(String empId) {
		int n = 0;
		for (Location l : locations) if (l.empId.equals(empId)) n++;
		return n;
	}

	// ---- HTTP plumbing -------------------------------------------------------------------------

	void handle(HttpExchange ex) throws IOException {
		if (unreachable) { ex.close(); return; }
		int code = 200;
		String body;
		try {
			Map<String, String> p = new HashMap<>();
			decode(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] raw = ex.getRequestBody().readAllBytes();
			if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))
				decode(new String(raw, StandardCharsets.UTF_8), p);
			synchronized (this) {
				String path = ex.getRequestURI().getPath();
				if (path.equals("/gcm_server_files/register.php")) {
					body = register(p);
					if (!body.startsWith("Device registered")) code = 400;
				} else {
					body = answer(path, p.getOrDefault("action", ""), p);
				}
			}
			if (body == null) { code = 404; body = "Unknown action"; }
		} catch (Exception e) {
			code = 500;
			body = "Stand-in server error: " + e;
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	static void decode(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(unescape(k), unescape(v));
		}
	}

	static String unescape(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	static String reply(boolean ok, String message, Object data) throws Exception {
		JSONObject o = new JSONObject().put("Status", ok ? "true" : "false").put("Message", message);
		if (data != null) o.put("Data", data);
		return o.toString();
	}

	static String str(Map<String, String> p, String... names) {
		for (String n : names) if (p.get(n) != null) return p.get(n).trim();
		return "";
	}

	static LocalDate isoDate(String s) {
		try { return LocalDate.parse(s); } catch (Exception e) { return null; }
	}

	// ---- actions -------------------------------------------------------------------------------

	String answer(String path, String action, Map<String, String> p) throws Exception {
		if (path.equals("/gcm_server_files/sendpush.php")) return sendPush(str(p, "data1"), str(p, "data2"), str(p, "data3"));
		// services.php has the expense actions only; the manager's two are not in mfwservices.php
		if (path.equals("/services.php") ? !SERVICES_ACTIONS.contains(action) : !path.equals("/mfwservices.php")
				|| action.equals("Get_Expenses_Emp_List") || action.equals("Approve_Claimed_Expenses")) return null;
		String empId = str(p, "emp_id");
		Staff emp = staff.get(empId);
		LocalDate today = LocalDate.now();
		switch (action) {
			case "Login": {
				for (Staff s : staff.values()) if (s.username.equals(str(p, "username")) && s.password.equals(p.getOrDefault("password", ""))) {
					if (openCheckIn(s.id) == null) newCheckIn(s.id, "");
					JSONObject d = new JSONObject().put("id", s.id).put("emp_id", s.id).put("user_type", s.type)
							.put("username", s.username).put("time_period", s.timePeriod).put("name", s.name)
							.put("emp_img", "img_" + s.id + ".jpg").put("email", s.email).put("contact", s.contact);
					return reply(true, "Login Successfully", d);
				}
				return reply(false, "Invalid user name or password", null);
			}
			case "Change_Password": {
				if (emp == null) return "Employee not found";
				if (p.getOrDefault("password", "").isEmpty()) return "Password is empty";
				emp.password = p.get("password");
				return "Password Changed Successfully";
			}
			case "Uploadimage": {
				if (str(p, "image").isEmpty()) return "No image";
				if (emp == null) return "Employee not found";
				String status = str(p, "Status");
				CheckIn open = openCheckIn(empId);
				if (status.equals("checkIn")) {
					if (open == null) newCheckIn(empId, str(p, "filename"));
					else open.image = str(p, "filename");
				} else if (status.equals("CheckOut")) {
					if (open == null) return "No check-in to check out";
					open.checkOutTime = LocalTime.now().format(HMS);
					open.image = str(p, "filename");
				} else {
					return "Unknown Status";
				}
				return "Image Uploaded Successfully";
			}
			case "Add_Note": {
				Note n = new Note();
				n.empId = str(p, "emp_id", "Emp_id");
				n.note = str(p, "note", "Note");
				n.date = str(p, "date", "NoteDate");
				n.time = str(p, "NoteTime");
				if (n.note.isEmpty()) return "Note is empty";
				if (!staff.containsKey(n.empId)) return "Employee not found";
				if (n.date.isEmpty()) n.date = today.toString();
				if (n.time.isEmpty()) n.time = LocalTime.now().format(HMS);
				notes.add(n);
				return "Note Added Successfully";
			}
			case "checkin_data": {
				TreeSet<LocalDate> dates = new TreeSet<>();
				for (CheckIn c : checkIns) if (c.empId.equals(str(p, "user_id"))) dates.add(c.date);
				return dateList(dates, "cmp_date", "No Check In Found");
			}
			case "Dashboard_Todo_Data": {
				TreeSet<LocalDate> dates = new TreeSet<>();
				for (Todo t : todos) if (t.empId.equals(str(p, "user_id"))) dates.add(t.date);
				return dateList(dates, "date", "No Todo Found");
			}
			case "Todo": {
				JSONArray a = new JSONArray();
				LocalDate date = isoDate(str(p, "date"));
				for (Todo t : todos) if (t.empId.equals(empId) && t.date.equals(date))
					a.put(new JSONObject().put("todo_title", t.title).put("time", t.time));
				return a.toString();
			}
			case "Add_Expenses": {
				Expense e = new Expense();
				e.empId = str(p, "Emp_id"); e.amount = str(p, "Amount"); e.details = str(p, "Details");
				e.longitude = str(p, "Longitude"); e.latitude = str(p, "Latitude"); e.time = str(p, "ExpenseTime");
				if (e.amount.isEmpty() || e.details.isEmpty()) return "Please enter amount and details";
				if (!staff.containsKey(e.empId)) return "Employee not found";
				e.date = str(p, "ExpenseDate").isEmpty() ? today : isoDate(str(p, "ExpenseDate"));
				if (e.date == null) return "Invalid ExpenseDate";
				if (e.time.isEmpty()) e.time = LocalTime.now().format(HM);
				e.status = "C";
				e.id = nextExpenseId++;
				expenses.add(e);
				return "Expenses Added Successfully";
			}
			case "Get_Expenses_Emp_List": {
				JSONArray a = new JSONArray();
				for (Expense e : expenses) if (isStaffOf(e.empId, str(p, "id")))
					a.put(new JSONObject().put("id", "" + e.id).put("name", staff.get(e.empId).name)
							.put("details", e.details).put("amount", e.amount).put("status", e.status));
				return a.length() == 0 ? reply(false, "No expenses found", null) : reply(true, "Success", a);
			}
			case "Approve_Claimed_Expenses": {
				String status = str(p, "status");
				if (!status.equals("A") && !status.equals("R")) return "Invalid status";
				for (Expense e : expenses) if (("" + e.id).equals(str(p, "id")) && e.status.equals("C")) {
					e.status = status;
					return "Expense Updated Successfully";
				}
				return "Expense not found";
			}
			case "Get_Expenses_By_Date": {
				JSONArray a = new JSONArray();
				LocalDate date = isoDate(str(p, "date"));
				for (Expense e : expenses) if (e.empId.equals(empId) && e.date.equals(date))
					a.put(new JSONObject().put("id", "" + e.id).put("amount", e.amount).put("details", e.details).put("status", statusName(e.status)));
				return a.length() == 0 ? new JSONArray().put("No Expenses Found").toString() : a.put("Success").toString();
			}
			case "Delete_Expenses":
				return expenses.removeIf(e -> ("" + e.id).equals(str(p, "id"))) ? "Expenses Deleted Successfully" : "Expense not found";
			case "Location": {
				List<Location> rows = new ArrayList<>();
				try {
					JSONArray a = new JSONArray(p.getOrDefault("Json", ""));
					for (int i = 0; i < a.length(); i++) {
						JSONObject o = a.getJSONObject(i);
						Location l = new Location();
						l.empId = o.getString("emp_id"); l.latitude = o.getString("latitude"); l.longitude = o.getString("longitude");
						l.date = o.getString("loc_date"); l.time = o.getString("loc_time");
						rows.add(l);
					}
				} catch (Exception e) {
					return "Invalid Json";
				}
				locations.addAll(rows);
				return "Employee Location Has Save Successfully";
			}
			case "Get_Manager_Emp_Count": {
				List<Staff> team = team(str(p, "id"));
				if (team.isEmpty()) return reply(false, "No employees found", null);
				int in = 0;
				for (Staff s : team) if (openCheckIn(s.id) != null) in++;
				return reply(true, "Success", new JSONObject().put("totalLoggedIn", "" + in).put("totalEmp", "" + team.size()));
			}
			case "Get_Loggedin_Emp_List": {
				JSONArray a = new JSONArray();
				for (Staff s : team(str(p, "id"))) {
					CheckIn c = openCheckIn(s.id);
					if (c != null) a.put(new JSONObject().put("name", s.name).put("address", lastLocation(s.id))
							.put("check_in_time", c.date.format(DMY) + " " + c.checkInTime));
				}
				return a.length() == 0 ? reply(false, "No employees logged in", null) : reply(true, "Success", a);
			}
			case "Get_Manager_Emp_List":
			case "Get_GCM_Emp_List": {
				JSONArray a = new JSONArray();
				for (Staff s : team(str(p, "id"))) a.put(new JSONObject().put("id", s.id).put("name", s.name));
				return a.length() == 0 ? reply(false, "No employees found", null) : reply(true, "Success", a);
			}
			case "Get_Emp_Details": {
				Staff s = staff.get(str(p, "id"));
				if (s == null) return reply(false, "Employee not found", null);
				return reply(true, "Success", new JSONObject().put("name", s.name).put("contact", s.contact).put("email", s.email)
						.put("address", lastLocation(s.id)).put("emp_address", s.address));
			}
			case "Send_GSM_Todo": {
				if (str(p, "title").isEmpty()) return reply(false, "Title is empty", null);
				if (emp == null) return reply(false, "Employee not found", null);
				Todo t = new Todo();
				t.id = nextTodoId++; t.empId = empId; t.title = str(p, "title"); t.date = today; t.time = LocalTime.now().format(HM);
				todos.add(t);
				return reply(true, "Todo Send Successfully", null);
			}
			case "Get_Todo_Emp_List": {
				JSONArray a = new JSONArray();
				for (Todo t : todos) if (isStaffOf(t.empId, str(p, "id")))
					a.put(new JSONObject().put("id", "" + t.id).put("name", staff.get(t.empId).name).put("todo_title", t.title));
				return a.length() == 0 ? reply(false, "No todos found", null) : reply(true, "Success", a);
			}
			case "Delete_Todo": {
				boolean removed = todos.removeIf(t -> ("" + t.id).equals(str(p, "id")));
				return removed ? reply(true, "Todo Deleted Successfully", null) : reply(false, "Todo not found", null);
			}
			default: return null;
		}
	}

	String register(Map<String, String> p) {
		String regId = str(p, "regId"), imei = str(p, "imei");
		if (regId.isEmpty() || imei.isEmpty()) return "Missing regId or imei";
		Staff s = staff.get(str(p, "emp_id"));
		if (s == null) return "Employee not found";
		Device d = new Device();
		d.empId = s.id;
		d.regId = regId;
		devices.put(imei, d);
		return "Device registered for " + s.name;
	}

	String sendPush(String imei, String message, String sender) {
		if (message.isEmpty()) return "Message is empty";
		Device d = devices.get(imei);
		if (d == null) return "No device registered with IMEI " + imei;
		pushed.computeIfAbsent(imei, k -> new ArrayList<>()).add(sender + ": " + message);
		return "Delivered to " + staff.get(d.empId).name;
	}

	// ---- state queries -------------------------------------------------------------------------

	/** Today's latest check-in of that employee that has no check-out yet, or null. */
	CheckIn openCheckIn(String empId) {
		for (int i = checkIns.size() - 1; i >= 0; i--) {
			CheckIn c = checkIns.get(i);
			if (c.empId.equals(empId) && c.date.equals(LocalDate.now()) && c.checkOutTime == null) return c;
		}
		return null;
	}

	void newCheckIn(String empId, String image) {
		CheckIn c = new CheckIn();
		c.empId = empId; c.date = LocalDate.now(); c.checkInTime = LocalTime.now().format(HMS); c.image = image;
		checkIns.add(c);
	}

	List<Staff> team(String managerId) {
		List<Staff> team = new ArrayList<>();
		if (!staff.containsKey(managerId)) return team;
		for (Staff s : staff.values()) if (s.managerId.equals(managerId)) team.add(s);
		return team;
	}

	boolean isStaffOf(String empId, String managerId) {
		Staff s = staff.get(empId);
		return s != null && !managerId.isEmpty() && s.managerId.equals(managerId);
	}

	String lastLocation(String empId) {
		for (int i = locations.size() - 1; i >= 0; i--)
			if (locations.get(i).empId.equals(empId)) return locations.get(i).latitude + ", " + locations.get(i).longitude;
		return "No location yet";
	}

	static String statusName(String letter) {
		for (int i = 0; i < STATUS_NAMES.length; i += 2) if (STATUS_NAMES[i].equals(letter)) return STATUS_NAMES[i + 1];
		return letter;
	}

	static String dateList(TreeSet<LocalDate> dates, String key, String none) throws Exception {
		if (dates.isEmpty()) return new JSONArray().put(none).toString();
		JSONArray a = new JSONArray();
		for (LocalDate d : dates) a.put(new JSONObject().put(key, d.format(DMY)));
		return a.put("Success").toString();
	}
}

package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST backend (the service behind URLTools.URL, reached through
 * net/WebServiceUtils and the three OkHttp uploads). A loopback HTTP server that keeps its state in
 * memory and answers every endpoint the app calls, in the shapes the screens read: HTTP 200 and
 * {status, msg, code, data} for every outcome, code 701 for a token that is no longer valid.
 * Reference data and the records only the real service has (maintenance history, insurance claims,
 * traffic violations) come from server-data.json beside this package on the test class path.
 * Payments are not taken here: an order stays unpaid until a test calls markOrderPaid.
 *
 * Use: {@code String url = new StandInServer().start();} sets the system property
 * {@link #PROPERTY} to the stand-in's address; start it before URLTools is first loaded.
 */
public class StandInServer {

    /** System property URLTools reads for its base URL. */
    public static final String PROPERTY = "cynedor.api.url";
    static final String ROOT = "/api/v7";
    static final int PAGE = 20;
    static final int LOGIN = 1, OPEN = 0;
    static final String[] BODY = {"", "黑", "白", "银", "其他"}, INNER = {"", "黑", "米", "灰", "其他"};
    static final String[] MATCH = {"", "非常吻合", "比较吻合", "一般吻合", "不吻合", "非常不吻合"};
    static final String[] YEARS = {"不限", "1年以下", "1-3年", "3-5年", "5-8年", "8-10年", "10年以上"};
    static final String[] MARKS = {"不限", "国五", "国四", "国三", "国二", "国一", "欧五", "欧四", "欧三"};
    static final String[] ERRORS = {"", "发动机", "变速箱", "里程表", "结构件", "气囊", "泡水火烧"};
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    interface H { Object run(Req r) throws Exception; }

    static final class Route { String method; String[] segs; int auth; H h; }

    static final class Upload { String filename, type; byte[] bytes; }

    static final class Page { String type; byte[] body; int http = 200; }

    static final class Req {
        String method;
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, Upload> files = new LinkedHashMap<>();
        Map<String, String> path = new HashMap<>();
        User u;

        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        boolean has(String k) { return p.containsKey(k); }
        int i(String k, int def) { try { return Integer.parseInt(s(k)); } catch (Exception e) { return def; } }
        int id(String k) { try { return Integer.parseInt(path.get(k)); } catch (Exception e) { return -1; } }
    }

    static final class User {
        int id, roleType, balance, score, signCount, publishes;
        String phone, password, token, name = "", sex = "男", wechat = "", avatar = "", inviteCode, nick = "", lastSign = "";
        Set<Integer> favBrands = new LinkedHashSet<>(), favCities = new LinkedHashSet<>(), favSales = new LinkedHashSet<>(), favSeeks = new LinkedHashSet<>();
        Trader trader;
        List<int[]> coupons = new ArrayList<>(); // {id, price}, unused
    }

    static final class Report {
        int id, status;
        User u;
        String vin, plate = "", motor = "", remark = "", lid = "";
        Map<String, Object> brand;
        long created, ready, done;
        boolean published;
    }

    static final class Sale {
        int id, status = 1, views;
        User u;
        Report report;
        Map<String, String> f = new HashMap<>();
        List<String> photos = new ArrayList<>();
        long created;
    }

    static final class Seek {
        int id, brandId, cateId, year, mark;
        Integer priceStart, priceEnd;
        User u;
        String areas = "", extra = "";
        long created;
    }

    static final class Notice { int id, status; User u; String name, content; long created; }

    static final class Trader { int id; User admin; String type = "1"; boolean approved; List<User> members = new ArrayList<>(); }

    static final class Insure { int id, claims; User u; boolean byVin; String vin, plate; long created; }

    static final class Record { int id; User u; String city, plate, vin, engine, need; long created; }

    static final class Order {
        String id, kind, status = "待支付", city = "", plate = "", vin = "", engine = "";
        User u;
        int orderable, count;
        double amount;
        List<Map<String, Object>> items = new ArrayList<>();
        long created;
    }

    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private HttpServer http;
    private String base = "";
    private volatile boolean offline;
    private String dataText;
    private long reportDelay = 60_000L;

    // Reference data (from server-data.json) and state
    Map<String, Object> data;
    Map<String, Object> update;
    int seq;
    Map<String, User> users;
    Map<String, String> sms, lastSms;
    Set<String> verified;
    List<Report> reports;
    List<Sale> sales;
    List<Seek> seeks;
    List<Notice> notices;
    List<Trader> traders;
    List<Insure> insures;
    List<Record> records;
    List<Order> orders;
    List<String> feedbacks;
    Map<String, Upload> files;
    Map<String, String> violationStatus;
    Map<Integer, List<Map<String, Object>>> participants;

    public StandInServer() {
        try (InputStream in = StandInServer.class.getResourceAsStream("server-data.json")) {
            dataText = new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("server-data.json not on the class path", e);
        }
        routes();
    }

    // ---------------------------------------------------------------- public API for tests

    /** Starts on 127.0.0.1 (ephemeral port), sets {@link #PROPERTY} and returns the base URL. */
    public synchronized String start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", this::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            base = "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
            reset();
            System.setProperty(PROPERTY, base);
            log("started at " + base);
            return base;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String baseUrl() { return base; }

    /** While set, each connection is closed unanswered, as a lost network leaves a request. */
    public void setOffline(boolean offline) { this.offline = offline; }

    /** Back to the state of a fresh start: no users, reports, cars or orders. */
    public synchronized void reset() {
        data = asMap(toJava(new JsonParser().parse(dataText.replace("{base}", base))));
        update = new LinkedHashMap<>(asMap(data.get("update")));
        seq = 100;
        offline = false;
        users = new LinkedHashMap<>();
        sms = new HashMap<>();
        lastSms = new HashMap<>();
        verified = new HashSet<>();
        reports = new ArrayList<>();
        sales = new ArrayList<>();
        seeks = new ArrayList<>();
        notices = new ArrayList<>();
        traders = new ArrayList<>();
        insures = new ArrayList<>();
        records = new ArrayList<>();
        orders = new ArrayList<>();
        feedbacks = new ArrayList<>();
        files = new HashMap<>();
        // The update offer's download (data file's update.url): any bytes, not a package of this app.
        Upload apk = new Upload();
        apk.type = "application/vnd.android.package-archive";
        apk.bytes = "stand-in update file".getBytes(StandardCharsets.UTF_8);
        files.put("app-release.apk", apk);
        violationStatus = new HashMap<>();
        participants = new HashMap<>();
    }

    /** The last SMS code sent to this phone (signup, password, dealer member), or null. */
    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

    /** Stands for the payment provider's notice: the order becomes paid and takes effect. */
    public synchronized void markOrderPaid(String orderId) {
        for (Order o : orders) {
            if (!o.id.equals(orderId) || !"待支付".equals(o.status)) continue;
            o.status = "car_life".equals(o.kind) ? "办理中" : "已支付";
            if ("package".equals(o.kind)) o.u.balance += num(pkg(o.orderable).get("quantity")) * o.count;
            if ("purchase".equals(o.kind)) o.u.balance += (int) (o.amount / 15);
            if ("crowdfunding".equals(o.kind)) participants.computeIfAbsent(o.orderable, k -> new ArrayList<>())
                    .add(m("phone", mask(o.u.phone, 3, 4), "append_time", time(now())));
            for (Map<String, Object> v : o.items) violationStatus.put(str(v.get("uniqueCode")), "代缴中");
        }
    }

    /** A registered user, as if signed up earlier. */
    public synchronized void addUser(String phone, String password) { newUser(phone, password); }

    public synchronized void setBalance(String phone, int n) { users.get(phone).balance = n; }

    public synchronized int balance(String phone) { return users.get(phone).balance; }

    /** The app-update record (/andriod_publishs). The data file's code is 1, the app's versionCode. */
    public synchronized void setUpdate(int code, String version) {
        update.put("code", code);
        update.put("version", version);
    }

    /** Approves the dealer certification this user submitted. */
    public synchronized void approveTrader(String phone) {
        Trader t = users.get(phone).trader;
        if (t != null) t.approved = true;
    }

    /** How long a report query takes after use_choice (default one minute). */
    public synchronized void setReportDelay(long millis) { reportDelay = millis; }

    /** Finishes every report query still in progress. */
    public synchronized void completeReports() {
        for (Report p : reports) if (p.status == 105 || p.status == 107) p.ready = 0;
        settle();
    }

    public synchronized List<String> feedbacks() { return new ArrayList<>(feedbacks); }

    /** A report of this user in a status the service's own processing gives (pending 103/200, done 101/104, licence 108-111...). */
    public synchronized int addReport(String phone, String vin, int status) {
        Report p = new Report();
        p.id = next();
        p.u = users.get(phone);
        p.vin = vin.toUpperCase();
        p.brand = brandByVin(p.vin);
        p.status = status;
        p.created = now();
        p.ready = now() + reportDelay;
        if (status == 101 || status == 104) p.done = now();
        reports.add(p);
        return p.id;
    }

    /** The ids of this user's reports with their remarks, oldest first. */
    public synchronized Map<Integer, String> reports(String phone) {
        Map<Integer, String> out = new LinkedHashMap<>();
        for (Report p : reports) if (p.u == users.get(phone)) out.put(p.id, p.remark);
        return out;
    }

    /** An insurance-claim record this user paid for earlier, queried by VIN or by plate. */
    public synchronized void addInsure(String phone, String vin, boolean byVin) {
        Insure i = new Insure();
        i.id = next();
        i.u = users.get(phone);
        i.byVin = byVin;
        i.vin = vin;
        i.plate = str(asMap(asMap(data.get("insurance")).get(vin)).get("plate"));
        i.claims = maps(asMap(asMap(data.get("insurance")).get(vin)).get("claims")).size();
        i.created = now();
        insures.add(i);
    }

    /** Makes a registered user a member of the dealer this admin runs, as an added member. */
    public synchronized void addMember(String adminPhone, String phone) {
        User mb = users.get(phone);
        mb.trader = users.get(adminPhone).trader;
        mb.trader.members.add(mb);
    }

    /** Sets a brand's daily query window ("HH:mm"). */
    public synchronized void setQueryWindow(int brandId, String begin, String end) {
        brand(brandId).put("query_time_begin", begin);
        brand(brandId).put("query_time_end", end);
    }

    /** Gives this user an unused voucher worth price yuan; returns its id. */
    public synchronized int addCoupon(String phone, int price) {
        int id = next();
        users.get(phone).coupons.add(new int[]{id, price});
        return id;
    }

    /** The id of this user's newest order, or null. */
    public synchronized String lastOrderId(String phone) {
        String id = null;
        for (Order o : orders) if (o.u == users.get(phone)) id = o.id;
        return id;
    }

    /** An order's amount (yuan). */
    public synchronized double orderAmount(String orderId) {
        for (Order o : orders) if (o.id.equals(orderId)) return o.amount;
        return -1;
    }

    /** A car for sale this user published earlier, from a finished report of this VIN; returns its id. */
    public synchronized int addSale(String phone, String vin) {
        Sale s = new Sale();
        s.id = next();
        s.u = users.get(phone);
        s.report = report(addReport(phone, vin, 101));
        s.report.published = true;
        s.f.put("price", "12.5");
        s.f.put("miles", "3");
        s.f.put("date", "2015-06");
        s.f.put("city_id", "1");
        s.created = now();
        sales.add(s);
        return s.id;
    }

    /** A buy request this user published earlier, for the areas given ("全国" or city names joined by "|"); returns its id. */
    public synchronized int addSeek(String phone, String areas) {
        Seek k = new Seek();
        k.id = next();
        k.u = users.get(phone);
        k.areas = areas;
        k.created = now();
        seeks.add(k);
        return k.id;
    }

    /** addSale with some of the publish form's fields (city_id, price, date, body_color...) as name, value pairs; "photo" adds a photo URL. */
    public synchronized int addSale(String phone, String vin, String... fields) {
        Sale s = sale(addSale(phone, vin));
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if ("photo".equals(fields[i])) s.photos.add(fields[i + 1]);
            else s.f.put(fields[i], fields[i + 1]);
        }
        return s.id;
    }

    /** addSeek with some of the publish form's fields (brand_id, cate_id, price_start, price_end, year, mark) as name, value pairs. */
    public synchronized int addSeek(String phone, String areas, String... fields) {
        Req r = new Req();
        r.p.put("areas", areas);
        for (int i = 0; i + 1 < fields.length; i += 2) r.p.put(fields[i], fields[i + 1]);
        return fillSeek(seek(addSeek(phone, areas)), r).id;
    }

    /** This user keeps the car for sale or the buy request with this id among the favourites. */
    public synchronized void addFavorite(String phone, int id) {
        if (sale(id) != null) users.get(phone).favSales.add(id);
        else users.get(phone).favSeeks.add(id);
    }

    /** The ids of the cars for sale and buy requests this user keeps among the favourites. */
    public synchronized Set<Integer> favorites(String phone) {
        Set<Integer> out = new HashSet<>(users.get(phone).favSales);
        out.addAll(users.get(phone).favSeeks);
        return out;
    }

    /** The ids of this user's cars for sale and buy requests. */
    public synchronized List<Integer> published(String phone) {
        List<Integer> out = new ArrayList<>();
        for (Sale s : sales) if (s.u == users.get(phone)) out.add(s.id);
        for (Seek k : seeks) if (k.u == users.get(phone)) out.add(k.id);
        return out;
    }

    public synchronized void setScore(String phone, int n) { users.get(phone).score = n; }

    public synchronized int score(String phone) { return users.get(phone).score; }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        if (offline) {
            ex.close();
            return;
        }
        Object out;
        String path = ex.getRequestURI().getRawPath();
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            parseForm(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, r);
            synchronized (this) {
                out = dispatch(path, r, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            out = fail(500, "服务器错误：" + t);
        }
        try {
            Page pg;
            if (out instanceof Page) {
                pg = (Page) out;
            } else {
                pg = new Page();
                pg.type = "application/json; charset=utf-8";
                pg.body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
            log(r.method + " " + path + " " + r.p.keySet() + " -> "
                    + (out instanceof Map ? ((Map<?, ?>) out).get("status") + " " + ((Map<?, ?>) out).get("code") : pg.type));
            ex.getResponseHeaders().set("Content-Type", pg.type);
            // One connection a request: on kept-alive connections the app's HTTP client now and
            // then failed a request with "Connection has been shut down".
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(pg.http, pg.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(pg.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Object dispatch(String rawPath, Req r, String auth) throws Exception {
        String path = URLDecoder.decode(rawPath, "UTF-8");
        if (path.startsWith(ROOT)) path = path.substring(ROOT.length());
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (path.startsWith("/img/")) return page("image/png", PNG);
        if (path.startsWith("/files/")) {
            Upload f = files.get(path.substring(7));
            if (f == null) {
                Page pg = html("未找到", "<p>文件不存在</p>");
                pg.http = 404;
                return pg;
            }
            return page(f.type, f.bytes);
        }
        settle();
        if (auth != null) {
            Matcher mt = Pattern.compile("token=([^,\\s]+)").matcher(auth);
            if (mt.find()) for (User u : users.values()) if (mt.group(1).equals(u.token)) r.u = u;
        }
        String[] segs = path.split("/");
        for (Route rt : routes) {
            if (!rt.method.equals(r.method) || rt.segs.length != segs.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                if (rt.segs[i].startsWith("{")) vars.put(rt.segs[i].substring(1, rt.segs[i].length() - 1), segs[i]);
                else ok = rt.segs[i].equals(segs[i]);
            }
            if (!ok) continue;
            r.path = vars;
            if (rt.auth == LOGIN && r.u == null) return fail(701, "登录信息已过期，请重新登录");
            return rt.h.run(r);
        }
        return fail(404, "接口不存在：" + r.method + " " + path);
    }

    private void route(String method, String pattern, int auth, H h) {
        Route rt = new Route();
        rt.method = method;
        rt.segs = pattern.split("/");
        rt.auth = auth;
        rt.h = h;
        routes.add(rt);
    }

    private static void parseForm(String raw, Map<String, String> into) throws Exception {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /**
     * Form bodies arrive labelled multipart/form-data without a boundary (the app's client header
     * replaces the entity's own), so the boundary is taken from the body's first line when the
     * header lacks one, and a body that is not multipart is read as url-encoded.
     */
    private static void parseBody(String type, byte[] body, Req r) throws Exception {
        String boundary = null;
        if (type != null) {
            Matcher mt = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (mt.find()) boundary = mt.group(1);
        }
        if (boundary == null && body.length > 2 && body[0] == '-' && body[1] == '-') {
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (eol > 2) boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        if (boundary == null) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.p);
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next - 2 >= headEnd + 4 ? next - 2 : next;
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                if (name.find()) {
                    if (file.find()) {
                        Upload u = new Upload();
                        u.filename = file.group(1);
                        u.type = ct.find() ? ct.group(1).trim() : "application/octet-stream";
                        u.bytes = content;
                        r.files.put(name.group(1), u);
                    } else {
                        r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void log(String s) { System.out.println("[stand-in server] " + s); }

    // ---------------------------------------------------------------- JSON helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object data) { return ok("操作成功", data); }

    static Map<String, Object> ok(String msg, Object data) { return m("status", "success", "msg", msg, "code", 200, "data", data == null ? m() : data); }

    static Map<String, Object> fail(int code, String msg) { return m("status", "failure", "msg", msg, "code", code, "data", m()); }

    static Map<String, Object> status(String status, String msg) { return m("status", status, "msg", msg, "code", 200, "data", m()); }

    static Map<String, Object> with(Map<String, Object> env, Object... kv) { env.putAll(m(kv)); return env; }

    static Object toJava(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) map.put(en.getKey(), toJava(en.getValue()));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) list.add(toJava(x));
            return list;
        }
        if (e.isJsonNull()) return "";
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsString().matches("-?\\d+") ? (Object) p.getAsInt() : (Object) p.getAsDouble();
        return p.getAsString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object o) { return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>(); }

    static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        try { return (int) Double.parseDouble(str(o)); } catch (Exception e) { return 0; }
    }

    static double dbl(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }

    static <T> List<T> page(List<T> list, Req r) {
        int pg = Math.max(1, r.i("page", 1));
        int from = Math.min(list.size(), (pg - 1) * PAGE);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
    }

    static Page page(String type, byte[] body) { Page p = new Page(); p.type = type; p.body = body; return p; }

    static Page html(String title, String body) {
        return page("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    static long now() { return System.currentTimeMillis(); }

    static String time(long t) { return fmt(t, "yyyy-MM-dd HH:mm"); }

    static String fmt(long t, String pattern) { return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t)); }

    static String mask(String s, int head, int tail) {
        if (s == null || s.length() <= head + tail) return s;
        StringBuilder b = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) b.append('*');
        return b.append(s.substring(s.length() - tail)).toString();
    }

    int next() { return ++seq; }

    // ---------------------------------------------------------------- reference data

    Map<String, Object> brand(int id) {
        for (Map<String, Object> b : maps(data.get("brands"))) if (num(b.get("id")) == id) return b;
        return null;
    }

    Map<String, Object> maker(String vin) {
        if (vin == null || vin.length() < 3) return null;
        for (Map<String, Object> mk : maps(data.get("makers"))) if (vin.toUpperCase().startsWith(str(mk.get("wmi")))) return mk;
        return null;
    }

    Map<String, Object> brandByVin(String vin) { Map<String, Object> mk = maker(vin); return mk == null ? null : brand(num(mk.get("brand_id"))); }

    Map<String, Object> maintenance(String vin) { Object o = asMap(data.get("maintenance")).get(vin.toUpperCase()); return o == null ? null : asMap(o); }

    String seriesName(Map<String, Object> b, int seriesId) {
        for (Map<String, Object> s : maps(b.get("series"))) if (num(s.get("id")) == seriesId) return str(s.get("name"));
        return "";
    }

    List<Map<String, Object>> cities() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> pr : maps(data.get("provinces")))
            for (Map<String, Object> c : maps(pr.get("cities"))) {
                Map<String, Object> x = new LinkedHashMap<>(c);
                x.put("province", pr.get("name"));
                x.put("province_pinyin", pr.get("pinyin"));
                all.add(x);
            }
        return all;
    }

    Map<String, Object> city(int id) {
        for (Map<String, Object> c : cities()) if (num(c.get("id")) == id) return c;
        return null;
    }

    Map<String, Object> cityByName(String name) {
        for (Map<String, Object> c : cities()) if (str(c.get("name")).equals(name) || (str(c.get("name")) + "市").equals(name)) return c;
        return null;
    }

    Map<String, Object> pkg(int id) {
        for (Map<String, Object> p : maps(data.get("packages"))) if (num(p.get("id")) == id) return p;
        return null;
    }

    static String letter(Object pinyin) { return str(pinyin).isEmpty() ? "#" : str(pinyin).substring(0, 1).toUpperCase(); }

    /** Groups items under their first pinyin letter: [{letter, pinyin, key:[...]}] in A-Z order. */
    static List<Map<String, Object>> byLetter(List<Map<String, Object>> items, String pinyinKey, String listKey) {
        TreeMap<String, List<Map<String, Object>>> groups = new TreeMap<>();
        for (Map<String, Object> it : items) groups.computeIfAbsent(letter(it.get(pinyinKey)), k -> new ArrayList<>()).add(it);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet())
            out.add(m("letter", g.getKey(), "pinyin", g.getKey(), listKey, g.getValue()));
        return out;
    }

    /** Model year from VIN position 10 (the later of the two 30-year cycles not after this year). */
    static int modelYear(String vin) {
        String codes = "ABCDEFGHJKLMNPRSTVWXY123456789";
        int i = vin.length() >= 10 ? codes.indexOf(Character.toUpperCase(vin.charAt(9))) : -1;
        if (i < 0) return 0;
        int year = 1980 + i;
        while (year + 30 <= Calendar.getInstance().get(Calendar.YEAR)) year += 30;
        return year;
    }

    static boolean inWindow(Map<String, Object> b) {
        String now = fmt(now(), "HH:mm"), begin = str(b.get("query_time_begin")), end = str(b.get("query_time_end"));
        if (begin.isEmpty() || end.isEmpty()) return true;
        return begin.compareTo(end) <= 0 ? now.compareTo(begin) >= 0 && now.compareTo(end) <= 0
                : now.compareTo(begin) >= 0 || now.compareTo(end) <= 0;
    }

    // ---------------------------------------------------------------- state views

    User user(int id) {
        for (User u : users.values()) if (u.id == id) return u;
        return null;
    }

    static String display(User u) { return u.name.isEmpty() ? mask(u.phone, 3, 4) : u.name; }

    static boolean dealer(User u) { return u != null && u.trader != null && u.trader.approved; }

    static String traderRole(User u) { return !dealer(u) ? "" : u.trader.admin == u ? "管理员" : "普通用户"; }

    Map<String, Object> userJson(User u) {
        return m("id", u.id, "phone", u.phone, "name", u.name, "nick_name", u.name, "sex", u.sex, "wechat", u.wechat,
                "invite_code", u.inviteCode, "invite_url", base + "/users/invite/" + u.inviteCode, "avatar_url", u.avatar,
                "avatar_thumb_url", u.avatar, "role_type", u.roleType);
    }

    void notice(User u, String name, String content) {
        Notice n = new Notice();
        n.id = next();
        n.u = u;
        n.name = name;
        n.content = content;
        n.created = now();
        notices.add(n);
    }

    /** Report queries whose time has come get their result: a record in the data file or none. */
    void settle() {
        for (Report p : reports) {
            if ((p.status == 105 || p.status == 107) && now() >= p.ready) {
                p.status = maintenance(p.vin) != null ? 101 : 104;
                p.done = now();
                notice(p.u, "报告已生成", p.vin + (p.status == 101 ? " 的维保报告已生成，请在报告页查看" : " 查无维保记录"));
            }
        }
    }

    Report report(int id) {
        for (Report p : reports) if (p.id == id) return p;
        return null;
    }

    Map<String, Object> reportJson(Report p) {
        Map<String, Object> b = p.brand, mt = maintenance(p.vin);
        String series = mt == null ? "" : seriesName(b, num(mt.get("series_id")));
        String url = p.status == 101 ? base + "/reports/show/" + p.id : "";
        return m("id", p.id, "report_id", p.id, "VIN", p.vin, "brand", b.get("name"), "series", series.isEmpty() ? b.get("name") : series,
                "logo_thumb_url", b.get("logo"), "logo_url", b.get("logo"), "remark", p.remark, "status", p.status,
                "created_at", time(p.created), "report_created_at", p.done == 0 ? "" : time(p.done), "is_published", p.published ? 1 : 0,
                "have_insures", asMap(data.get("insurance")).containsKey(p.vin) ? 1 : 0, "report_url", url,
                "share_url", url.isEmpty() ? "" : url + "?share=1", "brand_check_time", b.get("check_time"),
                "brand_query_time_begin", str(b.get("query_time_begin")).replaceAll("^0?(\\d+):.*", "$1"),
                "brand_query_time_end", str(b.get("query_time_end")).replaceAll("^0?(\\d+):.*", "$1"),
                "apply_photo", p.status >= 108 && p.status <= 111 ? base + "/img/license_" + p.id + ".png" : "", "service_tip", 0, "plate_number", p.plate, "motor_number", p.motor);
    }

    Sale sale(int id) {
        for (Sale s : sales) if (s.id == id) return s;
        return null;
    }

    int carYear(Sale s) { return num(s.f.getOrDefault("date", "").split("-")[0]); }

    Map<String, Object> saleJson(Sale s, User viewer) {
        Report p = s.report;
        Map<String, Object> b = p.brand, mt = maintenance(p.vin);
        String series = mt == null ? "" : seriesName(b, num(mt.get("series_id")));
        String[] date = (s.f.getOrDefault("date", "") + "-").split("-");
        Map<String, Object> c = city(num(s.f.get("city_id")));
        List<String> tips = new ArrayList<>(), tipNames = new ArrayList<>();
        List<Map<String, Object>> all = maps(data.get("car_tips"));
        for (String t : s.f.getOrDefault("tips", "").split("-")) {
            if (t.trim().isEmpty()) continue;
            tips.add(t.trim());
            int i = num(t);
            if (i >= 0 && i < all.size()) tipNames.add(str(all.get(i).get("name")));
        }
        List<Map<String, Object>> photos = new ArrayList<>();
        for (String url : s.photos) photos.add(m("url", url));
        List<Object> errors = mt == null ? new ArrayList<>() : new ArrayList<>((List<?>) mt.get("car_errors"));
        int body = Math.max(0, Math.min(4, num(s.f.get("body_color")))), inner = Math.max(0, Math.min(4, num(s.f.get("inner_color"))));
        int match = Math.max(1, Math.min(5, num(s.f.get("match"))));
        int favors = 0;
        for (User u : users.values()) if (u.favSales.contains(s.id)) favors++;
        String longName = b.get("name") + (series.isEmpty() ? "" : " " + series) + " " + date[0] + "款";
        String reportUrl = base + "/reports/show/" + p.id;
        return m("id", s.id, "status", s.status, "apply_id", p.id, "vin", p.vin, "logo", b.get("logo"), "long_name", longName,
                "sale_name", series.isEmpty() ? b.get("name") : series, "price", s.f.get("price"), "miles", s.f.get("miles"),
                "car_year", date[0], "car_month", num(date.length > 1 ? date[1] : "0"), "city_id", num(s.f.get("city_id")),
                "city_name", c == null ? "" : c.get("name"), "body", BODY[body], "inner", INNER[inner], "body_color", body,
                "inner_color", inner, "insurance", "1".equals(s.f.get("insurance")), "index", "1".equals(s.f.get("index")),
                "open", !"0".equals(s.f.get("open")), "match", match, "match_word", MATCH[match], "description", s.f.get("description"),
                "tips", tips, "tips_array", tipNames, "photos", photos, "car_errors", errors,
                "report_time", time(p.done == 0 ? p.created : p.done), "warning_count", errors.size(), "normal_count", 6 - errors.size(),
                "report_url", p.status == 101 ? reportUrl : "", "report_share_url", p.status == 101 ? reportUrl + "?share=1" : "",
                "deal_role", dealer(viewer), "seller", display(s.u), "seller_id", s.u.id, "user_id", s.u.id, "avatar_url", s.u.avatar,
                "role", dealer(s.u) ? "认证车商" : "个人", "chat_phone", s.u.phone, "chat_url", "", "view_num", s.views, "favor_num", favors,
                "message_num", 0, "is_favored", viewer != null && viewer.favSales.contains(s.id),
                "publish_time", fmt(s.created, "yyyy-MM-dd"), "share_url", "deals/sales/" + s.id + "/share",
                "share_title", "出售 " + longName, "share_description", s.f.get("price") + "万 " + s.f.get("miles") + "万公里 " + (c == null ? "" : c.get("name")));
    }

    List<Map<String, Object>> salesJson(List<Sale> list, User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Sale s : list) out.add(saleJson(s, viewer));
        return out;
    }

    Seek seek(int id) {
        for (Seek k : seeks) if (k.id == id) return k;
        return null;
    }

    Map<String, Object> seekJson(Seek k, User viewer) {
        Map<String, Object> b = brand(k.brandId);
        String series = b == null ? "不限品牌" : k.cateId == 0 ? str(b.get("name")) : b.get("name") + " " + seriesName(b, k.cateId);
        String price = k.priceStart == null && k.priceEnd == null ? "不限"
                : k.priceEnd == null || k.priceEnd >= 1000 ? (k.priceStart == null ? 0 : k.priceStart) + "万以上"
                : k.priceStart == null || k.priceStart == 0 ? k.priceEnd + "万以下" : k.priceStart + "-" + k.priceEnd + "万";
        String area = "全国".equals(k.areas) ? "全国收车" : "只收" + k.areas.replace("|", " ");
        int favors = 0;
        for (User u : users.values()) if (u.favSeeks.contains(k.id)) favors++;
        return m("id", k.id, "brand_id", k.brandId, "cate_id", k.cateId, "logo", b == null ? base + "/img/all_brand.png" : b.get("logo"),
                "series", series, "time", fmt(k.created, "yyyy-MM-dd"), "buyer", display(k.u), "price", price,
                "car_year", YEARS[Math.max(0, Math.min(6, k.year))], "mark", MARKS[Math.max(0, Math.min(8, k.mark))], "area", area,
                "extra", k.extra, "chat_phone", k.u.phone, "favor_num", favors, "is_favored", viewer != null && viewer.favSeeks.contains(k.id),
                "share_url", "deals/seeks/" + k.id + "/share", "share_title", "求购 " + series, "share_description", price + " " + area);
    }

    List<Map<String, Object>> seeksJson(List<Seek> list, User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Seek k : list) out.add(seekJson(k, viewer));
        return out;
    }

    static <T> List<T> newestFirst(List<T> list) { List<T> out = new ArrayList<>(list); Collections.reverse(out); return out; }

    int monthQueries(User u) {
        String month = fmt(now(), "yyyy-MM");
        int n = 0;
        for (Report p : reports) if (p.u == u && p.status != 103 && fmt(p.created, "yyyy-MM").equals(month)) n++;
        return n;
    }

    Map<String, Object> memberJson(User u) {
        return m("id", u.id, "phone", u.phone, "nickname", u.nick.isEmpty() ? display(u) : u.nick, "trader_month_query", monthQueries(u));
    }

    Map<String, Object> insureJson(Insure i) {
        String url = base + "/insures/detail/" + i.id;
        return m("insure_id", i.id, "vin", i.vin, "plate", i.plate, "claimCount", i.claims, "show_url", url, "share_url", url + "?share=1",
                "share_vin", mask(i.vin, 6, 6), "share_plate", mask(i.plate, 2, 2), "created_at", time(i.created));
    }

    /** The insurance record for a VIN or a plate, or null. */
    Map.Entry<String, Map<String, Object>> insurance(String vin, String plate) {
        for (Map.Entry<String, Object> e : asMap(data.get("insurance")).entrySet()) {
            Map<String, Object> rec = asMap(e.getValue());
            if (!vin.isEmpty() ? e.getKey().equalsIgnoreCase(vin) : str(rec.get("plate")).equalsIgnoreCase(plate))
                return new java.util.AbstractMap.SimpleEntry<>(e.getKey(), rec);
        }
        return null;
    }

    List<Map<String, Object>> violations(String plate) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : maps(asMap(data.get("violations")).get(plate.toUpperCase()))) {
            Map<String, Object> x = new LinkedHashMap<>(v);
            String st = violationStatus.get(str(v.get("uniqueCode")));
            if (st != null) x.put("processStatus", st);
            x.put("Id", v.get("uniqueCode"));
            out.add(x);
        }
        return out;
    }

    Map<String, Object> cityLife(Map<String, Object> c) {
        Map<String, Object> cl = new LinkedHashMap<>(asMap(data.get("car_life")));
        if (c.get("car_life") != null) cl.putAll(asMap(c.get("car_life"))); // a city's own rules
        return m("cityID", c.get("id"), "cityname", c.get("name"), "platePrefix", c.get("plate"), "engineLen", cl.get("engineLen"),
                "frameLen", cl.get("frameLen"), "isSupported", true, "cityPinYin", c.get("pinyin"),
                "isNeedDrivingLicense", cl.get("isNeedDrivingLicense"), "servicefee", cl.get("servicefee"));
    }

    Order order(String id, User u) {
        for (Order o : orders) if (o.id.equals(id) && o.u == u) return o;
        return null;
    }

    Map<String, Object> orderJson(Order o) {
        int charge = 0, fee = 0;
        for (Map<String, Object> v : o.items) { charge += num(v.get("chargeAmount")); fee += num(v.get("feeAmount")); }
        List<Map<String, Object>> detail = new ArrayList<>();
        for (Map<String, Object> v : o.items) {
            Map<String, Object> x = new LinkedHashMap<>(v);
            String st = violationStatus.get(str(v.get("uniqueCode")));
            if (st != null) x.put("processStatus", st);
            detail.add(x);
        }
        return m("order_id", o.id, "orderID", o.id, "kind", o.kind, "plateNum", o.plate, "createdTime", time(o.created),
                "orderStatus", o.status, "chargeTotal", String.valueOf(charge), "feeTotal", String.valueOf(fee),
                "payAmount", "car_life".equals(o.kind) ? String.valueOf(charge + fee) : String.valueOf(o.amount),
                "amount", o.amount, "recordCount", String.valueOf(o.items.size()), "isReminded", false, "isCanRemind", "0",
                "isDrawback", "0", "isNeedDrivingLicense", "不需要", "receiptUrl", "", "isRemoved", false, "msg", "", "orderDetail", detail);
    }

    Order newOrder(User u, String kind) {
        Order o = new Order();
        o.id = String.valueOf(next());
        o.u = u;
        o.kind = kind;
        o.created = now();
        orders.add(o);
        return o;
    }

    String code(String purpose, String phone) {
        String c = String.valueOf(1000 + random.nextInt(9000));
        sms.put(purpose + phone, c);
        lastSms.put(phone, c);
        log("SMS to " + phone + " (" + purpose + "): " + c);
        return c;
    }

    User newUser(String phone, String password) {
        User u = new User();
        u.id = next();
        u.phone = phone;
        u.password = password;
        u.inviteCode = String.valueOf(100000 + random.nextInt(900000));
        users.put(phone, u);
        notice(u, "欢迎加入", "欢迎使用查车服务，输入VIN码即可查询车辆维保记录。");
        return u;
    }

    String store(Upload up) {
        String name = "f" + next() + (up.filename != null && up.filename.contains(".") ? up.filename.substring(up.filename.lastIndexOf('.')) : "");
        files.put(name, up);
        return base + "/files/" + name;
    }

    /** photos_0, photos_1, ... in order: an uploaded file, or the URL of a photo kept. */
    List<String> photos(Req r) {
        List<String> out = new ArrayList<>();
        for (int i = 0; r.files.containsKey("photos_" + i) || r.has("photos_" + i); i++)
            out.add(r.files.containsKey("photos_" + i) ? store(r.files.get("photos_" + i)) : r.s("photos_" + i));
        return out;
    }

    static final String[] SALE_FIELDS = {"apply_id", "open", "price", "match", "city_id", "date", "miles", "body_color",
            "inner_color", "insurance", "index", "description", "tips"};

    Seek fillSeek(Seek k, Req r) {
        k.brandId = r.i("brand_id", 0);
        k.cateId = r.i("cate_id", 0);
        k.priceStart = r.has("price_start") ? r.i("price_start", 0) : null;
        k.priceEnd = r.has("price_end") ? r.i("price_end", 1000) : null;
        k.year = r.i("year", 0);
        k.mark = r.i("mark", 0);
        k.areas = r.s("areas");
        k.extra = r.s("extra");
        return k;
    }

    List<Integer> ids(String s) {
        List<Integer> out = new ArrayList<>();
        for (String x : s.split("[-|,]")) if (x.trim().matches("\\d+")) out.add(Integer.parseInt(x.trim()));
        return out;
    }

    static boolean inBand(double v, int band, double[][] bands) { return band <= 0 || band > bands.length || (v >= bands[band - 1][0] && v < bands[band - 1][1]); }

    static final double[][] PRICE = {{0, 10}, {10, 20}, {20, 40}, {40, 70}, {70, 1e9}};
    static final double[][] AGE = {{0, 1}, {1, 3}, {3, 5}, {5, 8}, {8, 1e9}};
    static final double[][] MILES = {{0, 1}, {1, 3}, {3, 6}, {6, 10}, {10, 1e9}};

    // ---------------------------------------------------------------- routes

    private void routes() {
        // ---- users
        route("POST", "/login", OPEN, r -> {
            User u = users.get(r.s("phone"));
            if (u == null) return fail(404, "该手机号未注册");
            if (!u.password.equals(r.s("password"))) return fail(401, "密码错误");
            u.token = UUID.randomUUID().toString().replace("-", "");
            return ok("登录成功", with(userJson(u), "token", u.token));
        });
        route("POST", "/signup", OPEN, r -> {
            String phone = r.s("phone");
            if (users.containsKey(phone)) return fail(409, "该手机号已注册");
            if (!verified.remove("signup" + phone)) return fail(403, "请先验证手机号");
            if (r.s("password").length() < 6) return fail(422, "密码至少6位");
            User u = newUser(phone, r.s("password"));
            u.token = UUID.randomUUID().toString().replace("-", "");
            // the backend opens the user's chat account (phone, invite code) at signup
            cn.jpush.im.android.api.JMessageClient.register(phone, u.inviteCode, new cn.jpush.im.api.BasicCallback() {
                @Override
                public void gotResult(int status, String desc) { }
            });
            return ok("注册成功", with(userJson(u), "token", u.token));
        });
        route("GET", "/logout", OPEN, r -> {
            if (r.u != null) r.u.token = null;
            return ok("已退出登录", m());
        });
        route("POST", "/users/send_sms", OPEN, r -> {
            String phone = r.s("phone");
            if (!phone.matches("1\\d{10}")) return fail(422, "手机号格式不正确");
            boolean signup = "1".equals(r.s("is_signup"));
            if (signup && users.containsKey(phone)) return fail(409, "该手机号已注册");
            if (!signup && !users.containsKey(phone)) return fail(404, "该手机号未注册");
            code(signup ? "signup" : "reset", phone);
            return ok("验证码已发送", m());
        });
        route("POST", "/users/verify", OPEN, r -> {
            String phone = r.s("phone"), c = r.s("code");
            for (String purpose : new String[]{"signup", "reset"}) {
                if (!c.isEmpty() && c.equals(sms.get(purpose + phone))) {
                    sms.remove(purpose + phone);
                    verified.add(purpose + phone);
                    return ok("验证成功", m());
                }
            }
            return fail(422, "验证码错误");
        });
        route("POST", "/users/forget_password", OPEN, r -> {
            User u = users.get(r.s("phone"));
            if (u == null) return fail(404, "该手机号未注册");
            if (!verified.remove("reset" + u.phone)) return fail(403, "请先验证手机号");
            if (r.s("password").length() < 6) return fail(422, "密码至少6位");
            u.password = r.s("password");
            return ok("密码已重置，请重新登录", m());
        });
        route("POST", "/users/reset_password", LOGIN, r -> {
            if (r.s("password").length() < 6) return fail(422, "密码至少6位");
            r.u.password = r.s("password");
            return ok("密码修改成功", m());
        });
        route("POST", "/users/verify_password", LOGIN, r -> r.u.password.equals(r.s("password")) ? ok("验证成功", m()) : fail(401, "密码错误"));
        route("POST", "/users/reset_mobile", LOGIN, r -> {
            String phone = r.s("phone");
            if (users.containsKey(phone)) return fail(409, "该手机号已注册");
            if (!verified.remove("signup" + phone)) return fail(403, "请先验证手机号");
            users.remove(r.u.phone);
            r.u.phone = phone;
            users.put(phone, r.u);
            return ok("手机号修改成功", userJson(r.u));
        });
        route("POST", "/users/update_profile", LOGIN, r -> {
            if (r.has("name")) r.u.name = r.s("name");
            if (r.has("sex")) r.u.sex = r.s("sex");
            if (r.has("phone") && !r.s("phone").equals(r.u.phone)) {
                if (users.containsKey(r.s("phone"))) return fail(409, "该手机号已注册");
                users.remove(r.u.phone);
                r.u.phone = r.s("phone");
                users.put(r.u.phone, r.u);
            }
            return ok("修改成功", userJson(r.u));
        });
        route("GET", "/users/show", LOGIN, r -> {
            int unread = 0, published = 0;
            for (Notice n : notices) if (n.u == r.u && n.status == 0) unread++;
            for (Sale s : sales) if (s.u == r.u) published++;
            return ok(with(userJson(r.u), "trader_role", traderRole(r.u), "has_noread", unread, "package_count", r.u.balance,
                    "publish_total", published, "today_sign", fmt(now(), "yyyy-MM-dd").equals(r.u.lastSign) ? 1 : 0));
        });
        route("POST", "/users/update_role", LOGIN, r -> {
            r.u.roleType = r.i("role_type", 0);
            return ok("设置成功", userJson(r.u));
        });
        route("PUT", "/users/wechat", LOGIN, r -> {
            r.u.wechat = r.s("wechat");
            return ok("设置成功", m("wechat", r.u.wechat));
        });
        route("GET", "/users/wechat/{uid}", LOGIN, r -> {
            User u = user(r.id("uid"));
            return u == null ? fail(404, "用户不存在") : ok(m("wechat", u.wechat));
        });
        route("POST", "/users/update_avatar", LOGIN, r -> {
            Upload up = r.files.get("avatar");
            if (up == null) return fail(422, "请选择头像");
            r.u.avatar = store(up);
            return ok("头像已更新", m("avatar_url", r.u.avatar, "avatar_thumb_url", r.u.avatar));
        });
        route("GET", "/users/invite/{code}", OPEN, r -> html("邀请好友", "<p>邀请码：" + r.path.get("code") + "</p><p>注册即可查询车辆维保记录。</p>"));
        route("POST", "/feedbacks", OPEN, r -> {
            if (r.s("content").isEmpty()) return fail(422, "请填写反馈内容");
            feedbacks.add(r.s("content") + (r.has("phone") ? " (" + r.s("phone") + ")" : ""));
            return ok("感谢您的反馈", m());
        });
        route("GET", "/deals/user", OPEN, r -> {
            User u = users.get(r.s("phone"));
            return u == null ? fail(404, "用户不存在") : ok(m("id", u.id, "phone", u.phone, "name", display(u), "avatar_url", u.avatar,
                    "role", dealer(u) ? "认证车商" : "个人", "wechat", u.wechat));
        });

        // ---- app, ads, pages
        route("GET", "/andriod_publishs", OPEN, r -> ok(update));
        route("GET", "/open_ad", OPEN, r -> ok(data.get("open_ad")));
        route("GET", "/adsenses", OPEN, r -> ok(data.get("adsenses")));
        route("GET", "/discovers", OPEN, r -> ok(data.get("discovers")));
        route("GET", "/car_tips", OPEN, r -> ok(data.get("car_tips")));
        route("GET", "/discovers/{id}", OPEN, r -> {
            for (Map<String, Object> d : maps(data.get("discovers")))
                if (num(d.get("id")) == r.id("id")) return html(str(d.get("name")), "<p>" + d.get("share_desc") + "</p>");
            return html("发现", "<p>内容不存在</p>");
        });
        route("GET", "/ads/{id}", OPEN, r -> html("活动", "<p>活动 " + r.path.get("id") + "</p>"));
        route("GET", "/questions_page", OPEN, r -> html("常见问题", "<p>输入17位VIN码即可查询车辆维保记录。每次查询消耗1次查询次数。</p>"));
        route("GET", "/brands_page", OPEN, r -> {
            StringBuilder b = new StringBuilder("<ul>");
            for (Map<String, Object> br : maps(data.get("brands")))
                b.append("<li>").append(br.get("name")).append(" ").append(br.get("query_time_begin")).append("-").append(br.get("query_time_end")).append("</li>");
            return html("支持品牌", b + "</ul>");
        });
        route("GET", "/show_page", OPEN, r -> html("报告说明", "<p>报告包含车辆在4S店的维修保养记录。</p>"));
        route("GET", "/choices/help", OPEN, r -> html("查询次数说明", "<p>1次查询次数可查询1次维保记录或1次出险记录，价值15元。</p>"));
        route("GET", "/deals/activity_page", OPEN, r -> html("车况圈", "<p>" + asMap(data.get("activity")).get("share_desc") + "</p>"));

        // ---- brands, reports, balance
        route("GET", "/brands", OPEN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : maps(data.get("brands"))) {
                List<String> codes = new ArrayList<>();
                for (Map<String, Object> mk : maps(data.get("makers"))) if (num(mk.get("brand_id")) == num(b.get("id"))) codes.add(str(mk.get("wmi")));
                out.add(m("id", b.get("id"), "name", b.get("name"), "logo", b.get("logo"), "logo_url", b.get("logo"),
                        "query_time_begin", b.get("query_time_begin"), "query_time_end", b.get("query_time_end"),
                        "has_plate", b.get("has_plate"), "has_motor", b.get("has_motor"), "has_fixed", b.get("has_fixed"), "code", codes));
            }
            return ok(out);
        });
        route("POST", "/check_brand", OPEN, r -> {
            String vin = r.s("VIN").toUpperCase();
            Map<String, Object> b = vin.length() == 17 ? brandByVin(vin) : null;
            if (b == null) return fail(404, "暂不支持该品牌");
            return ok(m("id", b.get("id"), "name", b.get("name"), "logo", b.get("logo"), "query_time_begin", b.get("query_time_begin"),
                    "query_time_end", b.get("query_time_end"), "has_plate", b.get("has_plate"), "has_motor", b.get("has_motor"),
                    "has_fixed", b.get("has_fixed"), "check_time", b.get("check_time")));
        });
        H useChoice = r -> {
            String vin = r.s("VIN").toUpperCase();
            Map<String, Object> b = vin.length() == 17 ? brandByVin(vin) : null;
            if (b == null) return fail(404, "暂不支持该品牌");
            if (num(b.get("has_fixed")) == 1) return fail(422, b.get("name") + "暂不支持查询");
            Report p = report(r.i("report_id", -1));
            if (p != null && (p.u != r.u || (p.status != 103 && p.status != 200))) p = null;
            if (r.u.balance <= 0) return fail(888, "余额不足，请充值");
            r.u.balance--;
            if (p == null) {
                p = new Report();
                p.id = next();
                p.u = r.u;
                reports.add(p);
            }
            p.vin = vin;
            p.brand = b;
            p.plate = r.s("plate_number");
            p.motor = r.s("motor_number");
            p.created = now();
            p.ready = now() + reportDelay;
            p.status = inWindow(b) ? 105 : 107;
            return ok("提交成功", reportJson(p));
        };
        route("POST", "/use_choice", LOGIN, useChoice);
        route("POST", "/reports/create", LOGIN, r -> {
            String vin = r.s("VIN").toUpperCase();
            Map<String, Object> b = vin.length() == 17 ? brandByVin(vin) : null;
            if (b == null) return fail(404, "暂不支持该品牌");
            Report p = new Report();
            p.id = next();
            p.u = r.u;
            p.vin = vin;
            p.brand = b;
            p.plate = r.s("plate_number");
            p.motor = r.s("motor_number");
            p.created = now();
            p.status = 103;
            reports.add(p);
            return ok("已加入待查询", reportJson(p));
        });
        route("GET", "/reports", LOGIN, r -> {
            Set<String> st = new HashSet<>(Arrays.asList(r.s("status").split("\\|")));
            String kw = r.s("keyword").toUpperCase();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Report p : newestFirst(reports)) {
                if (p.u != r.u || (!r.s("status").isEmpty() && !st.contains(String.valueOf(p.status)))) continue;
                Map<String, Object> j = reportJson(p);
                if (!kw.isEmpty() && !(p.vin + j.get("brand") + j.get("series") + p.remark + p.plate).toUpperCase().contains(kw)) continue;
                out.add(j);
            }
            return ok(page(out, r));
        });
        route("POST", "/reports/delete", LOGIN, r -> {
            Report p = report(r.i("id", -1));
            if (p == null || p.u != r.u) return fail(404, "报告不存在");
            reports.remove(p);
            return ok("删除成功", m());
        });
        route("POST", "/reports/update_remark", LOGIN, r -> {
            Report p = report(r.i("id", -1));
            if (p == null || p.u != r.u) return fail(404, "报告不存在");
            p.remark = r.s("remark");
            return ok("备注已保存", reportJson(p));
        });
        route("GET", "/reports/first_detail/{id}", LOGIN, r -> {
            Report p = report(r.id("id"));
            Map<String, Object> mt = p == null ? null : maintenance(p.vin);
            return ok(mt == null ? m() : m("repair_date", mt.get("repair_date")));
        });
        route("POST", "/reports/upload_license", LOGIN, r -> {
            if (!r.files.containsKey("license")) return fail(422, "请上传行驶证照片");
            store(r.files.get("license"));
            return ok("上传成功", m("vin", r.s("vin"), "lid", String.valueOf(next()), "created_at", time(now())));
        });
        route("GET", "/reports/update_license", LOGIN, r -> {
            for (Report p : reports) if (p.u == r.u && p.vin.equalsIgnoreCase(r.s("vin"))) p.lid = r.s("lid");
            return ok("行驶证已更新", m("vin", r.s("vin"), "lid", r.s("lid"), "created_at", time(now())));
        });
        route("GET", "/reports/show/{id}", OPEN, r -> {
            Report p = report(r.id("id"));
            Map<String, Object> mt = p == null ? null : maintenance(p.vin);
            if (mt == null) return html("维保报告", "<p>报告不存在或查无记录</p>");
            StringBuilder b = new StringBuilder("<p>VIN：" + p.vin + "　品牌：" + p.brand.get("name") + "</p><p>异常项：");
            for (Object e : (List<?>) mt.get("car_errors")) b.append(ERRORS[num(e)]).append(" ");
            b.append("</p><table border=\"1\"><tr><th>日期</th><th>里程</th><th>内容</th></tr>");
            for (Map<String, Object> rec : maps(mt.get("records")))
                b.append("<tr><td>").append(rec.get("date")).append("</td><td>").append(rec.get("mileage")).append("</td><td>").append(rec.get("content")).append("</td></tr>");
            return html("维保报告", b + "</table>");
        });
        route("GET", "/choices", LOGIN, r -> {
            if ("1".equals(r.s("status"))) return with(ok(new ArrayList<>()), "total", r.u.balance, "count", 0);
            int role = !dealer(r.u) ? 0 : r.u.trader.admin == r.u ? 1 : 2;
            return with(ok(m("common", r.u.balance, "present", 0, "freeze", 0, "coupons", r.u.coupons.size(), "role", role,
                    "common_url", base + "/choices/help", "present_url", base + "/choices/help")), "total", r.u.balance, "count", r.u.balance);
        });
        route("GET", "/my_packages", LOGIN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            if (!"1".equals(r.s("status")))
                for (Order o : orders)
                    if (o.u == r.u && "package".equals(o.kind) && "已支付".equals(o.status))
                        out.add(m("id", o.id, "name", pkg(o.orderable).get("name"), "quantity", num(pkg(o.orderable).get("quantity")) * o.count,
                                "end_date", fmt(o.created + 365L * 86400000L, "yyyy-MM-dd")));
            return ok(out);
        });
        route("GET", "/packages_count", LOGIN, r -> with(ok(m("count", 0)), "count", 0));
        route("GET", "/package_list", OPEN, r -> ok(data.get("packages")));
        route("GET", "/coupons", LOGIN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            if (r.i("status", 0) == 0) for (int[] c : r.u.coupons) out.add(m("id", c[0], "price", c[1]));
            return ok(out);
        });
        route("POST", "/orders/pay_package", LOGIN, r -> {
            Map<String, Object> pk = pkg(r.i("orderable_id", -1));
            if (pk == null) return fail(404, "套餐不存在");
            Order o = newOrder(r.u, "package");
            o.orderable = num(pk.get("id"));
            o.count = Math.max(1, r.i("count", 1));
            o.amount = r.has("amount") ? dbl(r.s("amount")) : num(pk.get("price")) * o.count;
            for (int[] c : new ArrayList<>(r.u.coupons))
                if (c[0] == r.i("coupon_id", -1)) { o.amount = Math.max(0, o.amount - c[1]); r.u.coupons.remove(c); }
            return ok("订单已创建", orderJson(o));
        });
        route("POST", "/orders/purchase", LOGIN, r -> {
            Order o = newOrder(r.u, "purchase");
            o.amount = dbl(r.s("amount"));
            return ok("订单已创建", orderJson(o));
        });
        route("POST", "/orders/pay_crowdfunding", LOGIN, r -> {
            Order o = newOrder(r.u, "crowdfunding");
            o.orderable = r.i("orderable_id", 0);
            o.amount = dbl(r.s("amount"));
            return ok("订单已创建", orderJson(o));
        });
        H crowd = r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : maps(data.get("crowdfundings"))) {
                List<Map<String, Object>> ps = participants.getOrDefault(num(c.get("id")), new ArrayList<>());
                out.add(with(new LinkedHashMap<>(c), "join_count", ps.size(), "winner_phone", str(c.get("winner_phone"))));
            }
            return out;
        };
        route("GET", "/crowdfundings", OPEN, r -> ok(crowd.run(r)));
        route("GET", "/crowdfundings/show", OPEN, r -> {
            for (Map<String, Object> c : maps(crowd.run(r))) if (num(c.get("id")) == r.i("id", -1)) return ok(c);
            return fail(404, "活动不存在");
        });
        route("GET", "/crowdfundings/crow_users", OPEN, r -> ok(participants.getOrDefault(r.i("crowdfunding_id", -1), new ArrayList<>())));

        // ---- notifications, scores
        route("GET", "/notifications", LOGIN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Notice n : newestFirst(notices))
                if (n.u == r.u) out.add(m("id", n.id, "name", n.name, "content", n.content, "created_at", time(n.created), "status", n.status));
            return ok(out);
        });
        route("POST", "/notifications", LOGIN, r -> {
            notices.removeIf(n -> n.u == r.u);
            return ok("已清空", m());
        });
        route("POST", "/notifications/read", LOGIN, r -> {
            for (Notice n : notices) if (n.u == r.u && n.id == r.i("id", -1)) n.status = 1;
            return ok(m());
        });
        route("GET", "/scores", LOGIN, r -> ok(m("score", r.u.score, "count", r.u.score / 100,
                "today_sign", fmt(now(), "yyyy-MM-dd").equals(r.u.lastSign) ? 1 : 0, "sign_count", r.u.signCount)));
        route("POST", "/scores/sign_in", LOGIN, r -> {
            String today = fmt(now(), "yyyy-MM-dd");
            if (today.equals(r.u.lastSign)) return fail(409, "今天已签到");
            r.u.lastSign = today;
            r.u.signCount++;
            r.u.score += 10;
            return ok("签到成功，积分+10", m("score", r.u.score));
        });
        route("GET", "/scores/exchange", LOGIN, r -> {
            int n = r.u.score / 100;
            if (n == 0) return fail(422, "积分不足100，暂不能兑换");
            r.u.score -= n * 100;
            r.u.balance += n;
            return ok("兑换成功", m("count", n));
        });

        // ---- insurance claims
        route("GET", "/insures/vin", OPEN, r -> {
            Map.Entry<String, Map<String, Object>> e = insurance(r.s("vin"), "");
            return with(ok(m()), "count", e == null ? 0 : maps(e.getValue().get("claims")).size());
        });
        route("GET", "/insures/plate", OPEN, r -> {
            Map.Entry<String, Map<String, Object>> e = r.s("plate").isEmpty() ? null : insurance("", r.s("plate"));
            return with(ok(m()), "count", e == null ? 0 : maps(e.getValue().get("claims")).size());
        });
        route("GET", "/insures/pay", LOGIN, r -> {
            boolean byVin = r.has("vin");
            Map.Entry<String, Map<String, Object>> e = byVin ? insurance(r.s("vin"), "") : r.s("plate").isEmpty() ? null : insurance("", r.s("plate"));
            if (e == null || maps(e.getValue().get("claims")).isEmpty()) return fail(1002, "该出险不能正常出报告");
            if (r.u.balance <= 0) return fail(1001, "余额不足，请充值");
            r.u.balance--;
            Insure i = new Insure();
            i.id = next();
            i.u = r.u;
            i.byVin = byVin;
            i.vin = e.getKey();
            i.plate = str(e.getValue().get("plate"));
            i.claims = maps(e.getValue().get("claims")).size();
            i.created = now();
            insures.add(i);
            Map<String, Object> j = insureJson(i);
            Map<String, Object> env = ok(j);
            env.putAll(j);
            return env;
        });
        route("GET", "/insures", LOGIN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Insure i : newestFirst(insures)) if (i.u == r.u && i.byVin == r.has("vin")) out.add(insureJson(i));
            return ok(page(out, r));
        });
        route("GET", "/insures/detail/{id}", OPEN, r -> {
            for (Insure i : insures) {
                if (i.id != r.id("id")) continue;
                StringBuilder b = new StringBuilder("<p>VIN：" + i.vin + "　车牌：" + i.plate + "　出险" + i.claims + "次</p><table border=\"1\"><tr><th>日期</th><th>金额(元)</th><th>内容</th></tr>");
                for (Map<String, Object> c : maps(asMap(asMap(data.get("insurance")).get(i.vin)).get("claims")))
                    b.append("<tr><td>").append(c.get("date")).append("</td><td>").append(c.get("amount")).append("</td><td>").append(c.get("content")).append("</td></tr>");
                return html("出险记录", b + "</table>");
            }
            return html("出险记录", "<p>记录不存在</p>");
        });

        // ---- car life: violations, orders, vehicle type, emissions
        route("GET", "/car_life/get_cities", OPEN, r -> {
            List<Map<String, Object>> all = new ArrayList<>(), hot = new ArrayList<>();
            for (Map<String, Object> c : cities()) all.add(cityLife(c));
            for (Object id : (List<?>) data.get("hot_cities")) hot.add(cityLife(city(num(id))));
            List<Map<String, Object>> groups = byLetter(all, "cityPinYin", "citylist");
            return ok(m("hotCityList", hot, "cityList", groups));
        });
        route("GET", "/car_life/check_city_info", OPEN, r -> {
            Map<String, Object> c = cityByName(r.s("city"));
            return c == null ? fail(404, "暂不支持该城市") : ok(cityLife(c));
        });
        route("GET", "/car_life/get_weizhang_detail", OPEN, r -> {
            if (cityByName(r.s("city")) == null) return fail(404, "暂不支持该城市");
            String plate = r.s("plate_num").toUpperCase();
            if (plate.length() < 7) return fail(422, "车牌号不正确");
            if (r.u != null) {
                Record rec = null;
                for (Record x : records) if (x.u == r.u && x.plate.equals(plate)) rec = x;
                if (rec == null) { rec = new Record(); rec.id = next(); rec.u = r.u; records.add(rec); }
                rec.city = r.s("city");
                rec.plate = plate;
                rec.vin = r.s("VIN");
                rec.engine = r.s("engine_num");
                rec.need = r.s("isNeedDrivingLicense");
                rec.created = now();
            }
            return ok(violations(plate));
        });
        route("GET", "/car_life/get_weizhang_list", LOGIN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Record x : newestFirst(records)) {
                if (x.u != r.u) continue;
                int undeal = 0, points = 0, charge = 0;
                for (Map<String, Object> v : violations(x.plate)) {
                    if (str(v.get("processStatus")).equals("代缴成功")) continue;
                    undeal++;
                    points += num(v.get("demeritPoint"));
                    charge += num(v.get("chargeAmount"));
                }
                out.add(m("id", x.id, "record_id", x.id, "plate_num", x.plate, "undealCount", undeal, "demeritPoint", points,
                        "chargeAmount", charge, "city", x.city, "VIN", x.vin, "engine_num", x.engine, "isNeedDrivingLicense", x.need));
            }
            return ok(out);
        });
        route("GET", "/car_life/get_weizhang_show", LOGIN, r -> {
            for (Record x : records) if (x.u == r.u && x.id == r.i("id", -1)) return ok(violations(x.plate));
            return fail(404, "记录不存在");
        });
        route("POST", "/car_life/get_weizhang_destroy", LOGIN, r -> {
            records.removeIf(x -> x.u == r.u && x.id == r.i("id", -1));
            return ok("删除成功", m());
        });
        route("POST", "/car_life/create_order", LOGIN, r -> {
            Set<String> codes = new HashSet<>(Arrays.asList(r.s("uniqueCode").split("\\|")));
            Order o = newOrder(r.u, "car_life");
            o.city = r.s("city");
            o.plate = r.s("plate_num").toUpperCase();
            o.vin = r.s("VIN");
            o.engine = r.s("engine_num");
            for (Map<String, Object> v : violations(o.plate))
                if (codes.contains(str(v.get("uniqueCode"))) && "可代缴".equals(v.get("processStatus"))) o.items.add(v);
            if (o.items.isEmpty()) {
                orders.remove(o);
                return fail(422, "没有可代缴的违章");
            }
            for (Map<String, Object> v : o.items) o.amount += num(v.get("chargeAmount")) + num(v.get("feeAmount"));
            return ok("订单已创建", orderJson(o));
        });
        route("POST", "/car_life/pay_order", LOGIN, r -> {
            Order o = order(r.s("order_id"), r.u);
            if (o == null) return fail(404, "订单不存在");
            if (!"待支付".equals(o.status)) return fail(409, "订单状态为" + o.status);
            return ok("请完成支付", with(orderJson(o), "pay_type", r.s("pay_type")));
        });
        route("POST", "/car_life/validate_order", LOGIN, r -> {
            Order o = order(r.s("order_id"), r.u);
            if (o == null) return fail(404, "订单不存在");
            return "待支付".equals(o.status) ? fail(402, "订单未支付") : ok("支付成功", orderJson(o));
        });
        route("POST", "/car_life/cancel_order", LOGIN, r -> {
            Order o = order(r.s("order_id"), r.u);
            if (o == null) return fail(404, "订单不存在");
            if (!"待支付".equals(o.status)) return fail(409, "订单状态为" + o.status + "，不能取消");
            o.status = "已取消";
            return ok("订单已取消", orderJson(o));
        });
        route("GET", "/car_life/get_user_order", LOGIN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Order o : newestFirst(orders))
                if (o.u == r.u && "car_life".equals(o.kind) && (r.s("status").isEmpty() || r.s("status").equals(o.status))) out.add(orderJson(o));
            return ok(out);
        });
        route("GET", "/car_life/get_order_detail", LOGIN, r -> {
            Order o = order(r.s("order_id"), r.u);
            return o == null ? fail(404, "订单不存在") : ok(orderJson(o));
        });
        route("POST", "/vin_search", OPEN, r -> {
            String vin = r.s("VIN").toUpperCase();
            Map<String, Object> mk = vin.length() == 17 ? maker(vin) : null;
            if (mk == null) return fail(404, "未查询到车型信息");
            int year = modelYear(vin);
            Map<String, Object> out = new LinkedHashMap<>();
            for (String k : new String[]{"series", "displacement", "engine", "transmission", "gear", "emission", "series_code",
                    "discontinued_year", "guiding_price", "vintage_month", "product_month", "car_line", "sale_name", "car_type",
                    "car_level", "car_body", "door_count", "seat_count", "max_power", "fuel_type", "transmission_description",
                    "fuel_label", "cylinders", "driving_type", "levelId"}) out.put(k, "");
            out.put("brand", brand(num(mk.get("brand_id"))).get("name"));
            out.put("factory", mk.get("factory"));
            out.put("vintage_year", year == 0 ? "" : String.valueOf(year));
            return ok(out);
        });
        route("GET", "/emissions", OPEN, r -> {
            List<Map<String, Object>> hot = new ArrayList<>(), provinces = new ArrayList<>();
            for (Object id : (List<?>) data.get("hot_cities")) {
                Map<String, Object> c = city(num(id));
                hot.add(m("city", c.get("name"), "provinces", c.get("province")));
            }
            for (Map<String, Object> pr : maps(data.get("provinces"))) {
                List<Map<String, Object>> cs = new ArrayList<>();
                for (Map<String, Object> c : maps(pr.get("cities"))) cs.add(m("city", c.get("name"), "standard", c.get("emission")));
                provinces.add(m("provinces", pr.get("name"), "pinyin", pr.get("pinyin"), "cityList", cs));
            }
            return ok(m("hotCityList", hot, "pinyinList", byLetter(provinces, "pinyin", "provinceList")));
        });

        // ---- dealers (traders)
        route("GET", "/traders", LOGIN, r -> {
            Trader t = r.u.trader;
            if (t == null) return status("undefined", "您还未进行车商认证");
            if (!t.approved) return status("loading", "车商认证审核中");
            int month = 0;
            if (t.admin == r.u) { month = monthQueries(t.admin); for (User mb : t.members) month += monthQueries(mb); }
            else month = monthQueries(r.u);
            return ok(m("id", t.id, "trader_type", t.type, "company", display(t.admin) + "车行", "host_name", display(t.admin),
                    "type_word", "2".equals(t.type) ? "企业车商" : "个人车商", "phone", t.admin.phone, "role", traderRole(r.u),
                    "month_query", month, "rest_query", r.u.balance, "user_id", r.u.id));
        });
        route("POST", "/traders", LOGIN, r -> {
            if (r.u.trader != null) return fail(409, r.u.trader.approved ? "您已通过车商认证" : "车商认证审核中");
            if (!r.files.containsKey("identity") || !r.files.containsKey("card")) return fail(422, "请上传证件照片");
            for (Upload up : r.files.values()) store(up);
            Trader t = new Trader();
            t.id = next();
            t.admin = r.u;
            t.type = r.s("trader_type").isEmpty() ? "1" : r.s("trader_type");
            traders.add(t);
            r.u.trader = t;
            return ok("提交成功，请等待审核", m());
        });
        route("GET", "/traders/members", LOGIN, r -> {
            if (!dealer(r.u) || r.u.trader.admin != r.u) return fail(403, "仅车行管理员可查看成员");
            List<Map<String, Object>> out = new ArrayList<>();
            for (User mb : r.u.trader.members) out.add(memberJson(mb));
            return ok(page(out, r));
        });
        route("GET", "/traders/send_sms", LOGIN, r -> {
            if (!r.s("phone").matches("1\\d{10}")) return fail(422, "手机号格式不正确");
            code("member", r.s("phone"));
            return ok("验证码已发送", m());
        });
        route("POST", "/traders/member", LOGIN, r -> {
            if (!dealer(r.u) || r.u.trader.admin != r.u) return fail(403, "仅车行管理员可添加成员");
            String phone = r.s("phone");
            if (r.s("code").isEmpty() || !r.s("code").equals(sms.get("member" + phone))) return fail(422, "验证码错误");
            User mb = users.get(phone);
            if (mb == null) return fail(404, "该手机号未注册");
            if (mb.trader != null) return fail(409, "该用户已加入车行");
            sms.remove("member" + phone);
            mb.trader = r.u.trader;
            r.u.trader.members.add(mb);
            return ok("添加成功", memberJson(mb));
        });
        route("DELETE", "/traders/member", LOGIN, r -> {
            User mb = user(r.i("uid", -1));
            if (mb == null || !dealer(r.u) || r.u.trader.admin != r.u || !r.u.trader.members.contains(mb)) return fail(404, "成员不存在");
            r.u.trader.members.remove(mb);
            mb.trader = null;
            mb.nick = "";
            return ok("删除成功", m());
        });
        route("GET", "/traders/member/{uid}", LOGIN, r -> {
            User mb = user(r.id("uid"));
            return mb == null || (mb != r.u && (!dealer(r.u) || r.u.trader.admin != r.u || mb.trader != r.u.trader)) ? fail(404, "成员不存在") : ok(memberJson(mb));
        });
        route("GET", "/traders/member/{uid}/reports", LOGIN, r -> {
            User mb = user(r.id("uid"));
            if (mb == null || (mb != r.u && (!dealer(r.u) || r.u.trader.admin != r.u || mb.trader != r.u.trader))) return fail(404, "成员不存在");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Report p : newestFirst(reports)) if (p.u == mb && p.status != 103) out.add(reportJson(p));
            return ok(page(out, r));
        });
        route("POST", "/traders/update_nickname", LOGIN, r -> {
            User mb = user(r.i("uid", -1));
            if (mb == null || !dealer(r.u) || r.u.trader.admin != r.u || mb.trader != r.u.trader) return fail(404, "成员不存在");
            mb.nick = r.s("nick_name");
            return ok("修改成功", memberJson(mb));
        });

        // ---- deals: cars for sale
        H publish = r -> {
            Report p = report(r.i("apply_id", -1));
            if (p == null || p.u != r.u || (p.status != 101 && p.status != 104)) return fail(404, "报告不存在");
            if (p.published) return fail(409, "该车已发布");
            if (r.s("price").isEmpty() || r.s("miles").isEmpty() || r.s("date").isEmpty() || city(r.i("city_id", -1)) == null)
                return fail(422, "请填写完整的车辆信息");
            Sale s = new Sale();
            s.id = next();
            s.u = r.u;
            s.report = p;
            for (String k : SALE_FIELDS) s.f.put(k, r.s(k));
            s.photos = photos(r);
            s.created = now();
            sales.add(s);
            p.published = true;
            int total = 0;
            for (Sale x : sales) if (x.u == r.u) total++;
            // 发布越多获赠越多：each of a user's first 5 publishes gives one query.
            boolean presented = ++r.u.publishes <= 5;
            if (presented) r.u.balance++;
            return ok("发布成功", m("id", s.id, "total", total, "presented", presented));
        };
        route("POST", "/deals/sales", LOGIN, publish);
        route("GET", "/deals/sales", OPEN, r -> {
            List<Sale> list = new ArrayList<>();
            List<Integer> cityIds = ids(r.s("city"));
            int thisYear = Calendar.getInstance().get(Calendar.YEAR);
            for (Sale s : newestFirst(sales)) {
                int cityId = num(s.f.get("city_id")), brandId = num(s.report.brand.get("id"));
                if (s.status != 1) continue;
                if (!cityIds.isEmpty() && !cityIds.contains(cityId)) continue;
                if (r.has("favor_cities") && (r.u == null || !r.u.favCities.contains(cityId))) continue;
                if (r.has("brand") && r.i("brand", -1) != brandId) continue;
                if (r.has("favor_brands") && (r.u == null || !r.u.favBrands.contains(brandId))) continue;
                if (r.i("body", 0) != 0 && r.i("body", 0) != num(s.f.get("body_color"))) continue;
                if (r.i("inner", 0) != 0 && r.i("inner", 0) != num(s.f.get("inner_color"))) continue;
                if (!inBand(dbl(s.f.get("price")), r.i("price", 0), PRICE) || !inBand(thisYear - carYear(s), r.i("year", 0), AGE)
                        || !inBand(dbl(s.f.get("miles")), r.i("mile", 0), MILES)) continue;
                list.add(s);
            }
            Comparator<Sale> order = null;
            switch (r.i("order", 0)) {
                case 2: order = Comparator.comparingDouble(s -> dbl(s.f.get("price"))); break;
                case 3: order = Comparator.comparingDouble((Sale s) -> dbl(s.f.get("price"))).reversed(); break;
                case 4: order = Comparator.comparingInt((Sale s) -> carYear(s)).reversed(); break;
                case 5: order = Comparator.comparingDouble(s -> dbl(s.f.get("miles"))); break;
                default: break;
            }
            if (order != null) list.sort(order);
            return ok(salesJson(page(list, r), r.u));
        });
        route("GET", "/deals/sales/{id}", OPEN, r -> {
            Sale s = sale(r.id("id"));
            if (s == null || (s.status != 1 && s.u != r.u)) return fail(404, "车源不存在");
            if (!r.has("edit") && s.u != r.u) s.views++;
            return ok(saleJson(s, r.u));
        });
        route("PUT", "/deals/sales/{id}", LOGIN, r -> {
            Sale s = sale(r.id("id"));
            if (s == null || s.u != r.u) return fail(404, "车源不存在");
            for (String k : SALE_FIELDS) if (r.has(k) && !"apply_id".equals(k)) s.f.put(k, r.s(k));
            List<String> ph = photos(r);
            if (!ph.isEmpty()) s.photos = ph;
            return ok("修改成功", saleJson(s, r.u));
        });
        route("DELETE", "/deals/sales/{ids}", LOGIN, r -> {
            for (Integer id : ids(r.path.get("ids"))) {
                Sale s = sale(id);
                if (s == null || s.u != r.u) continue;
                sales.remove(s);
                s.report.published = false;
                for (User u : users.values()) u.favSales.remove(id);
            }
            return ok("删除成功", m());
        });
        route("GET", "/deals/my_sales", LOGIN, r -> {
            List<Sale> list = new ArrayList<>();
            for (Sale s : newestFirst(sales)) if (s.u == r.u) list.add(s);
            return ok(salesJson(page(list, r), r.u));
        });
        route("GET", "/deals/seller_sales/{id}", OPEN, r -> {
            List<Sale> list = new ArrayList<>();
            for (Sale s : newestFirst(sales)) if (s.u.id == r.id("id") && s.status == 1) list.add(s);
            return ok(salesJson(page(list, r), r.u));
        });
        route("PUT", "/deals/favor_sale/{id}", LOGIN, r -> {
            if (sale(r.id("id")) == null) return fail(404, "车源不存在");
            r.u.favSales.add(r.id("id"));
            return ok("收藏成功", m());
        });
        route("DELETE", "/deals/favor_sale/{id}", LOGIN, r -> {
            r.u.favSales.remove(r.id("id"));
            return ok("已取消收藏", m());
        });
        route("GET", "/deals/favor_sales", LOGIN, r -> {
            List<Sale> list = new ArrayList<>();
            for (Integer id : newestFirst(new ArrayList<>(r.u.favSales))) if (sale(id) != null) list.add(sale(id));
            return ok(salesJson(page(list, r), r.u));
        });

        // ---- deals: buy requests (seeks)
        route("POST", "/deals/seeks", LOGIN, r -> {
            if (r.s("areas").isEmpty()) return fail(422, "请选择收车区域");
            Seek k = fillSeek(new Seek(), r);
            k.id = next();
            k.u = r.u;
            k.created = now();
            seeks.add(k);
            return ok("发布成功", seekJson(k, r.u));
        });
        route("PUT", "/deals/seeks/{id}", LOGIN, r -> {
            Seek k = seek(r.id("id"));
            if (k == null || k.u != r.u) return fail(404, "求购信息不存在");
            if (r.s("areas").isEmpty()) return fail(422, "请选择收车区域");
            fillSeek(k, r);
            return ok("修改成功", seekJson(k, r.u));
        });
        route("DELETE", "/deals/seeks/{ids}", LOGIN, r -> {
            for (Integer id : ids(r.path.get("ids"))) {
                Seek k = seek(id);
                if (k == null || k.u != r.u) continue;
                seeks.remove(k);
                for (User u : users.values()) u.favSeeks.remove(id);
            }
            return ok("删除成功", m());
        });
        route("GET", "/deals/seeks", OPEN, r -> {
            Set<String> partners = new HashSet<>();
            for (Map<String, Object> p : maps(data.get("partners"))) partners.add(str(p.get("phone")));
            Set<String> names = new HashSet<>();
            for (String a : r.s("area").split("\\|")) {
                if (a.trim().isEmpty() || "全国".equals(a.trim())) continue;
                Map<String, Object> c = a.trim().matches("\\d+") ? city(Integer.parseInt(a.trim())) : null;
                names.add(c != null ? str(c.get("name")) : a.trim());
                if (c != null) names.add(str(c.get("province"))); // a buyer of the whole province buys here too
            }
            List<Seek> list = new ArrayList<>();
            for (Seek k : newestFirst(seeks)) {
                if (r.has("partner") && !partners.contains(k.u.phone)) continue;
                if (!names.isEmpty() && !"全国".equals(k.areas) && Collections.disjoint(names, Arrays.asList(k.areas.split("\\|")))) continue;
                if (r.has("brand") && r.i("brand", 0) != k.brandId) continue;
                int band = r.i("price", 0);
                if (band > 0 && band <= PRICE.length) {
                    double lo = k.priceStart == null ? 0 : k.priceStart, hi = k.priceEnd == null ? 1000 : k.priceEnd;
                    if (hi < PRICE[band - 1][0] || lo >= PRICE[band - 1][1]) continue;
                }
                int y = r.i("year", 0);
                if (y > 0 && !(k.year == y || (y == 5 && k.year == 6))) continue;
                if (r.i("mark", 0) != 0 && r.i("mark", 0) != k.mark) continue;
                list.add(k);
            }
            return ok(seeksJson(page(list, r), r.u));
        });
        route("GET", "/deals/my_seeks", LOGIN, r -> {
            List<Seek> list = new ArrayList<>();
            for (Seek k : newestFirst(seeks)) if (k.u == r.u) list.add(k);
            return ok(seeksJson(page(list, r), r.u));
        });
        route("GET", "/deals/seller_seeks/{id}", OPEN, r -> {
            List<Seek> list = new ArrayList<>();
            for (Seek k : newestFirst(seeks)) if (k.u.id == r.id("id")) list.add(k);
            return ok(seeksJson(page(list, r), r.u));
        });
        route("PUT", "/deals/favor_seek/{id}", LOGIN, r -> {
            if (seek(r.id("id")) == null) return fail(404, "求购信息不存在");
            r.u.favSeeks.add(r.id("id"));
            return ok("收藏成功", m());
        });
        route("DELETE", "/deals/favor_seek/{id}", LOGIN, r -> {
            r.u.favSeeks.remove(r.id("id"));
            return ok("已取消收藏", m());
        });
        route("GET", "/deals/favor_seeks", LOGIN, r -> {
            List<Seek> list = new ArrayList<>();
            for (Integer id : newestFirst(new ArrayList<>(r.u.favSeeks))) if (seek(id) != null) list.add(seek(id));
            return ok(seeksJson(page(list, r), r.u));
        });

        // ---- deals: brands, cities, favourites, circle
        route("GET", "/car_brands", OPEN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : maps(data.get("brands"))) {
                if (!"1".equals(r.s("cate"))) { out.add(m("id", b.get("id"), "name", b.get("name"), "logo_url", b.get("logo"))); continue; }
                List<Map<String, Object>> cates = new ArrayList<>();
                for (Map<String, Object> s : maps(b.get("series"))) cates.add(m("cate_id", s.get("id"), "cate_name", s.get("name"), "brand_id", b.get("id")));
                out.add(m("brand_id", b.get("id"), "brand_name", b.get("name"), "brand_logo", b.get("logo"), "pinyin", b.get("pinyin"), "cateList", cates));
            }
            return ok("1".equals(r.s("cate")) ? byLetter(out, "pinyin", "brandList") : out);
        });
        route("GET", "/cities", OPEN, r -> {
            if (!r.has("province")) {
                List<Map<String, Object>> all = new ArrayList<>();
                for (Map<String, Object> c : cities()) all.add(m("city_id", c.get("id"), "city_name", c.get("name"), "pinyin", c.get("pinyin")));
                return ok(byLetter(all, "pinyin", "cityList"));
            }
            List<Map<String, Object>> provinces = new ArrayList<>();
            for (Map<String, Object> pr : maps(data.get("provinces"))) {
                List<Map<String, Object>> cs = new ArrayList<>();
                for (Map<String, Object> c : maps(pr.get("cities"))) cs.add(m("city_id", c.get("id"), "city_name", c.get("name"), "pinyin", c.get("pinyin")));
                provinces.add(m("province", pr.get("name"), "pinyin", pr.get("pinyin"), "cityList", cs));
            }
            return ok(byLetter(provinces, "pinyin", "provinceList"));
        });
        route("GET", "/deals/hot_city", OPEN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Object id : (List<?>) data.get("hot_cities")) out.add(m("city_id", num(id), "city_name", city(num(id)).get("name")));
            return ok(out);
        });
        route("GET", "/deals/favor_city", OPEN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            if (r.u != null) for (Integer id : r.u.favCities) if (city(id) != null) out.add(m("city_id", id, "city_name", city(id).get("name")));
            return ok(out);
        });
        route("POST", "/deals/favor_city", LOGIN, r -> {
            if (city(r.i("city_id", -1)) == null) return fail(404, "城市不存在");
            r.u.favCities.add(r.i("city_id", -1));
            return ok("关注成功", m());
        });
        route("DELETE", "/deals/favor_city", LOGIN, r -> {
            r.u.favCities.remove(r.i("city_id", -1));
            return ok("已取消关注", m());
        });
        route("GET", "/deals/favor_brand", OPEN, r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            if (r.u != null) for (Integer id : r.u.favBrands) if (brand(id) != null) out.add(m("id", id, "name", brand(id).get("name"), "logo_url", brand(id).get("logo")));
            return ok(out);
        });
        route("POST", "/deals/favor_brand", LOGIN, r -> {
            if (brand(r.i("brand_id", -1)) == null) return fail(404, "品牌不存在");
            r.u.favBrands.add(r.i("brand_id", -1));
            return ok("关注成功", m());
        });
        route("DELETE", "/deals/favor_brand", LOGIN, r -> {
            r.u.favBrands.remove(r.i("brand_id", -1));
            return ok("已取消关注", m());
        });
        route("GET", "/deals/partners", OPEN, r -> ok(data.get("partners")));
        route("GET", "/deals/activity", OPEN, r -> {
            Map<String, Object> a = asMap(data.get("activity"));
            Set<User> sellers = new HashSet<>();
            int onSale = 0, today = 0;
            for (Sale s : sales) {
                sellers.add(s.u);
                if (s.status == 1) onSale++;
                if (fmt(s.created, "yyyy-MM-dd").equals(fmt(now(), "yyyy-MM-dd"))) today++;
            }
            long start = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(str(a.get("start"))).getTime();
            return ok(m("total", onSale, "days", (int) ((now() - start) / 86400000L) + 1, "users", sellers.size(), "publish", sales.size(),
                    "today", today, "my_number", r.u != null && sellers.contains(r.u), "share_title", a.get("share_title"),
                    "share_desc", a.get("share_desc"), "share_image", a.get("share_image"), "share_page", a.get("share_page")));
        });
        route("GET", "/deals/community", LOGIN, r -> {
            Map<User, Integer> counts = new HashMap<>();
            for (Sale s : sales) counts.merge(s.u, 1, Integer::sum);
            int mine = counts.getOrDefault(r.u, 0), above = 0, below = 0;
            for (int c : counts.values()) { if (c > mine) above++; if (c < mine) below++; }
            int over = counts.size() <= 1 ? (mine > 0 ? 100 : 0) : below * 100 / (counts.size() - 1);
            Map<String, Object> a = asMap(data.get("activity"));
            return ok(m("car_total", mine, "avatar", r.u.avatar, "nick_name", display(r.u), "over", over + "%", "rank", mine > 0 ? above + 1 : 0,
                    "rank_desc", mine > 0 ? "您已发布" + mine + "辆车源" : "您还没有发布车源", "rank_doing", mine > 0 ? "继续发布车源，提升排名" : "发布车源即可加入车况圈",
                    "rank_img", base + "/img/rank.png", "share_page", "deals/community/" + r.u.id, "share_title", a.get("share_title"),
                    "share_desc", a.get("share_desc"), "share_img", a.get("share_image")));
        });
    }
}

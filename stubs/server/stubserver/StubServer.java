/*
 * Stand-in for the app's backend (login, user info, prices, orders, feedback) and for the
 * Aliyun OSS object store (path-style PUT/GET of /<bucket>/<key>). Everything is kept in memory
 * and the server listens on 127.0.0.1 only: it is for this machine only.
 * Prices are read from stubs/server/prices.csv (relative to the working directory) at each start.
 *
 * Membership: each user's due time is the time of the first login until an order is paid. A paid
 * order is told by the payment provider's server-to-server notice, POST pay/notify with
 * out_trade_no, which adds the order's dayNum days. Nothing in the app or in stubs/java calls it:
 * on this machine only a test makes it, acting as the payment provider, so the purchase check
 * stays in force in every run.
 *
 * Run from the repo root: java stubs/server/stubserver/StubServer.java [port]   (default 18765)
 * From tests: StubServer s = StubServer.start(port); ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {
    public static final int DEFAULT_PORT = 18765;
    static final String PRICES_FILE = "stubs/server/prices.csv";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final List<String[]> prices = new ArrayList<>();          // {id, price, huiyuanDays}
    private final Map<String, String> userIdByPhone = new HashMap<>();
    private final Map<String, String> phoneByUserId = new HashMap<>();
    private final Map<String, LocalDateTime> dueByUserId = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>(); // oldest first
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long counter;

    private StubServer(int port) throws IOException {
        for (String line : Files.readAllLines(Path.of(PRICES_FILE), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            prices.add(new String[]{f[0].trim(), f[1].trim(), f[2].trim()});
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port and returns it. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            String answer = null;
            if (!method.equals("PUT")) {
                // API parameters may come in the query string or a form body; both are read.
                Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
                p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                answer = api(method, path, p);
            }
            if (answer != null) {
                send(ex, 200, "application/json;charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("PUT")) {
                putObject(ex, path, body);
            } else if (method.equals("GET") && getObject(ex, path)) {
                // sent by getObject
            } else {
                send(ex, 404, "application/json;charset=utf-8",
                        obj("code", 0, "msg", "not found").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8",
                    obj("code", 0, "msg", String.valueOf(e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers an API path, or null when the path is not an API path. */
    private synchronized String api(String method, String path, Map<String, String> p) {
        switch (path) {
            case "/user/login": return login(p.get("phone"));
            case "/user/info": {
                String phone = phoneByUserId.get(p.get("userID"));
                if (phone == null) return obj("code", 0, "msg", "用户不存在");
                return obj("code", 1, "msg", "ok", "info", new Raw(user(p.get("userID"), phone)));
            }
            case "/prices": {
                List<String> items = new ArrayList<>();
                for (String[] pr : prices) items.add(obj("id", pr[0], "price", pr[1], "huiyuanDays", pr[2]));
                return obj("code", 1, "msg", "ok", "info", new Raw(arr(items)));
            }
            case "/pay/alipay": return pay(p, false);
            case "/pay/wxpay": return pay(p, true);
            case "/pay/notify": return method.equals("POST") ? payNotify(p.get("out_trade_no")) : null;
            case "/order/send": return sendOrder(p);
            case "/order/list": {
                List<String> items = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Map<String, String> o = orders.get(i);
                    if (!o.get("userID").equals(p.get("userID"))) continue;
                    items.add(obj("orderno", o.get("orderno"), "project", o.get("project"),
                            "serviceName", o.get("serviceName"), "phone", o.get("phone"),
                            "qqnum", o.get("qqnum"), "price", o.get("price"), "createTime", o.get("createTime")));
                }
                return obj("code", 1, "msg", "ok", "info", new Raw(arr(items)));
            }
            case "/suggestions": {
                if (empty(p.get("contents"))) return obj("code", 0, "msg", "反馈内容为空");
                Map<String, String> f = new LinkedHashMap<>();
                f.put("userID", nz(p.get("userID")));
                f.put("contents", p.get("contents"));
                f.put("photoPath", nz(p.get("photoPath")));
                f.put("createTime", now());
                feedback.add(f);
                return obj("code", 1, "msg", "反馈成功");
            }
            default: return null;
        }
    }

    // ---- backend ----

    private String login(String phone) {
        if (empty(phone)) return obj("code", 0, "msg", "手机号为空");
        String id = userIdByPhone.get(phone);
        if (id == null) {
            id = "u" + (userIdByPhone.size() + 1);
            userIdByPhone.put(phone, id);
            phoneByUserId.put(id, phone);
            dueByUserId.put(id, LocalDateTime.now().withNano(0));
        }
        return obj("code", 1, "msg", "登录成功", "info", new Raw(user(id, phone)));
    }

    private String user(String id, String phone) {
        LocalDateTime due = dueByUserId.get(id);
        boolean member = due.isAfter(LocalDateTime.now());
        return obj("userID", id, "phonenumber", phone, "membershipduetime", due.format(TIME),
                "memberstate", member ? 1 : 0, "ismember", member);
    }

    /** The payment provider's notice: an unpaid order becomes paid and adds its days to its user's due time. */
    private String payNotify(String no) {
        for (Map<String, String> o : orders) {
            if (o.get("orderno").equals(no) && o.get("paid") == null) {
                long days = Long.parseLong(o.get("dayNum"));
                LocalDateTime now = LocalDateTime.now().withNano(0);
                LocalDateTime due = dueByUserId.get(o.get("userID"));
                dueByUserId.put(o.get("userID"), (due.isAfter(now) ? due : now).plusDays(days));
                o.put("paid", now.format(TIME));
                return obj("code", 1, "msg", "ok");
            }
        }
        return obj("code", 0, "msg", "订单不存在或已支付");
    }

    private String pay(Map<String, String> p, boolean wechat) {
        String userID = p.get("userToken");
        String goodsId = p.get("goodsId");
        String error = null;
        if (!phoneByUserId.containsKey(userID)) error = "用户不存在";
        else if (findPrice(goodsId) == null) error = "商品不存在";
        if (error != null) {
            return wechat ? obj("code", 0, "msg", error, "info", new Raw(obj("errorMsg", "fail")))
                    : obj("code", 0, "msg", error);
        }
        // The order keeps the amount the app sent (Alipay or WeChat price of that goods).
        String amount = empty(p.get("total_amount")) ? findPrice(goodsId)[1] : p.get("total_amount");
        String no = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%06d", ++counter);
        Map<String, String> o = new HashMap<>();
        o.put("orderno", no);
        o.put("userID", userID);
        o.put("goodsId", goodsId);
        o.put("dayNum", nz(p.get("dayNum")));
        o.put("price", amount);
        o.put("createTime", now());
        for (String k : new String[]{"project", "serviceName", "phone", "qqnum"}) o.put(k, "");
        orders.add(o);
        if (!wechat) {
            String orderString = "out_trade_no=" + enc(no) + "&goodsId=" + enc(goodsId)
                    + "&total_amount=" + enc(amount) + "&dayNum=" + enc(o.get("dayNum"));
            return obj("code", 1, "msg", "ok", "orderString", orderString, "out_trade_no", no);
        }
        String appid = "wx0000000000000000", partnerid = "local-partner", prepayid = "prepay" + no;
        String noncestr = hex(randomBytes(16), false);
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = md5("appid=" + appid + "&noncestr=" + noncestr + "&partnerid=" + partnerid
                + "&prepayid=" + prepayid + "&timestamp=" + timestamp);
        String app = obj("appid", appid, "partnerid", partnerid, "prepayid", prepayid,
                "noncestr", noncestr, "timestamp", timestamp, "sign", sign);
        String info = obj("errorMsg", "success", "responseData", new Raw(obj("app_response", new Raw(app))));
        return obj("code", 1, "msg", "ok", "out_trade_no", no, "info", new Raw(info));
    }

    private String sendOrder(Map<String, String> p) {
        for (Map<String, String> o : orders) {
            if (o.get("orderno").equals(p.get("orderno")) && o.get("userID").equals(p.get("userID"))) {
                for (String k : new String[]{"phone", "qqnum", "project", "serviceName"}) o.put(k, nz(p.get(k)));
                return obj("code", 1, "msg", "ok");
            }
        }
        return obj("code", 0, "msg", "订单不存在");
    }

    private String[] findPrice(String id) {
        for (String[] pr : prices) if (pr[0].equals(id)) return pr;
        return null;
    }

    // ---- object store ----

    private void putObject(HttpExchange ex, String path, byte[] body) throws IOException {
        // Any PUT is stored without checking an Authorization header or signature, where OSS
        // refuses unsigned writes to a private bucket; GET below does the same.
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        synchronized (this) {
            objects.put(path, body);
            objectTypes.put(path, type == null ? "application/octet-stream" : type);
        }
        ex.getResponseHeaders().set("ETag", "\"" + md5Bytes(body) + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", hex(randomBytes(12), true));
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private boolean getObject(HttpExchange ex, String path) throws IOException {
        byte[] data;
        String type;
        synchronized (this) {
            data = objects.get(path);
            type = objectTypes.get(path);
        }
        // A missing key ends in the JSON 404 of handle, where OSS answers with an XML NoSuchKey
        // error.
        if (data == null) return false;
        ex.getResponseHeaders().set("ETag", "\"" + md5Bytes(data) + "\"");
        send(ex, 200, type, data);
        return true;
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Parses a=b&c=d (URL-decoded, UTF-8); null or empty gives an empty map. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Already-built JSON, written as is. */
    record Raw(String json) {}

    /** A JSON object from key/value pairs; values are String, Number, Boolean, Raw or null. */
    static String obj(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            quote(sb, (String) kv[i]);
            sb.append(':');
            Object v = kv[i + 1];
            if (v == null) sb.append("null");
            else if (v instanceof String) quote(sb, (String) v);
            else if (v instanceof Raw) sb.append(((Raw) v).json());
            else sb.append(v); // Number or Boolean
        }
        return sb.append('}').toString();
    }

    static String arr(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private synchronized byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String md5(String s) {
        return md5Bytes(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Bytes(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(b), true);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b, boolean upper) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(upper ? "%02X" : "%02x", x));
        return sb.toString();
    }
}

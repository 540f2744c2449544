// Stand-in for the SDK's account and pay server, which can't be had: a small in-memory HTTP server
// that computes each answer from the request and its state. Its cashier never takes money: an order
// is paid only when a test calls markPaid. SMS codes are "sent" by keeping and printing them.
package com.galtenix.sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * An in-memory HTTP server for tests. Each request goes through handle, which logs the request,
 * parses its query and, while holding this object's lock, builds an image, an HTML page or a JSON
 * reply. The public helpers below lock the same object, so a test and the request threads do not
 * change the maps at the same time. Every JSON reply has ret, msg and data fields, and ret "0"
 * means success.
 */
public class StandInServer {

    public static class Account {
        /**
         * Only age has an initializer, so the other strings start as null. A null phone makes
         * login report is_bindphone "0", and an empty age means the user is never treated as a
         * minor.
         */
        public String userId, userName, password, phone, extUserId, age = "";
        public boolean certified;
    }

    /**
     * /sdk/online and /pay/order create these; paid stays false until markPaid sets it.
     */
    public static class Order {
        public String orderId, userId, gameOrderId, money, payType;
        public boolean paid;
    }

    // switches that the server decides; a test may set them
    public int initRet = 0;
    /**
     * When true, /sdk/init succeeds but sends an empty string as data instead of an object.
     */
    public boolean initEmptyData = false;
    /**
     * Sent as raw JSON in pay_type_list. /pay/order also looks for the requested pay_type in this
     * text as a whole word, so with "[1,2]" type 2 passes and type 3 fails.
     */
    public String payTypeList = "[1,2]";
    public String showBindPhone = null; // e.g. {"registered":true,"login":false}; null: off
    public boolean allowSignInUserName = true;
    public String floatImage = "ball", floatTheme = "/float/index.html", floatWidth = "360";
    public String isFcm = "0", loginAuth = "0", payAuth = "0", againAuth = "0", authText = "", onlineText = "";
    public String payOpen = "1", payText = "";
    /**
     * Seconds of play after which /sdk/online tells a minor to exit: 90 * 60 = 5400.
     */
    public long minorLimitSeconds = 90 * 60;
    public String minorExitText = "您今日的游戏时间已用完，请注意休息";
    public String website = "https://game.example", servicePhone = "4000000000", qq = "10000", wechat = "galtenix_game";

    /**
     * Keyed by userName. Insertion order is kept, so phoneAccount returns the earliest account
     * that has a given phone.
     */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * Keyed by orderId in creation order, which lastOrderId relies on.
     */
    public final Map<String, Order> orders = new LinkedHashMap<>();
    /** Every request's path and query, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /**
     * Maps a session id to a userId. Each login adds an entry, and entries last for the server's
     * lifetime.
     */
    private final Map<String, String> sessions = new HashMap<>();
    /**
     * Maps an alive id to a userId; /sdk/alive_login checks it together with the phone.
     */
    private final Map<String, String> aliveIds = new HashMap<>();
    /**
     * Holds pending SMS codes under the key "phone/kind". checkCode removes a code on every
     * attempt with a non-null code, so each code can be tried once.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Maps a device to the user names that logged in on it, in order of first login.
     */
    private final Map<String, Set<String>> deviceAccounts = new HashMap<>();
    /**
     * Maps a userId to {milliseconds played, time of the last report}.
     */
    private final Map<String, long[]> onlineTimes = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;
    /**
     * One counter serves both userIds and order numbers. For example, the first account gets 10001
     * and the next order gets GX10002.
     */
    private int nextId = 10001;

    /**
     * Binds to the loopback address only and returns the base URL. Port 0 lets the system pick a
     * free port, which address then reports.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return address();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** The last code sent to the phone. */
    public synchronized String code(String phone) {
        String found = null;
        // Every key starting with "phone/" matches, whatever its kind. If several kinds are
        // pending, HashMap order decides which code is returned, not the time it was sent. Returns
        // null if there is none.
        for (Map.Entry<String, String> e : codes.entrySet()) {
            if (e.getKey().startsWith(phone + "/")) {
                found = e.getValue();
            }
        }
        return found;
    }

    public synchronized Account addAccount(String userName, String password, String phone) {
        Account a = new Account();
        a.userId = String.valueOf(nextId++);
        a.userName = userName;
        a.password = password;
        a.phone = phone;
        // put replaces any account that already has this name.
        accounts.put(userName, a);
        return a;
    }

    /** The billing stand-in's only way to pay: a test's own call. */
    public synchronized void markPaid(String orderId) {
        // An unknown orderId throws NullPointerException here.
        orders.get(orderId).paid = true;
    }

    public synchronized String lastOrderId() {
        String last = null;
        // The last key in insertion order is the newest order; with no orders the result is null.
        for (String id : orders.keySet()) {
            last = id;
        }
        return last;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // The log decodes the whole raw query at once, but the parser below splits pairs before
        // decoding. So an encoded & or = in a value shows up plain in the log while the pairs
        // still parse correctly.
        requests.add(path + (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8")));
        Map<String, String> q = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                // Pairs with no '=' or with an empty name are dropped, and a repeated name keeps
                // its last value. Only values are decoded, not names.
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        // The reply is built under the lock because it reads and changes the shared maps. Writing
        // the bytes happens after the lock is released.
        synchronized (this) {
            if (path.startsWith("/float/img/")) {
                body = png();
                type = "image/png";
            } else if (path.endsWith(".html") || path.equals("/pay/cashier")) {
                body = page(path, q).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = answer(path, q).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // The status is always 200; failures show up only in the JSON ret field.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private String answer(String path, Map<String, String> q) {
        // Requests without a device are all grouped under the empty string.
        String device = q.getOrDefault("device", "");
        // A caller counts as signed in only when user_id names an account and session_id maps to
        // that same userId. This is worked out for every path but used only after the first
        // switch.
        Account user = accounts.values().stream().filter(a -> a.userId.equals(q.get("user_id"))
                && a.userId.equals(sessions.get(q.get("session_id")))).findFirst().orElse(null);
        switch (path) {
            case "/sdk/init":
                if (initRet != 0) {
                    return fail(initRet, "服务器繁忙");
                }
                if (initEmptyData) {
                    return "{\"ret\":\"0\",\"msg\":\"ok\",\"data\":\"\"}";
                }
                // Every domain points back at this server, so the client's later calls come here
                // too.
                Raw self = str(address());
                // json skips pairs whose value is null, so when showBindPhone is null the
                // show_bind_phone key is left out entirely. allow_sign_in_user_name is sent as a
                // bare true or false.
                return ok("pay_type_list", raw(payTypeList), "show_bind_phone", showBindPhone == null ? null : raw(showBindPhone),
                        "merchant_list", raw(json("url", str(address() + "/wechat.html"))), "float_image", str(floatImage),
                        "float_window_theme", str(floatTheme), "float_window_width", str(floatWidth),
                        "domain", raw(json("domain_main", self, "domain_pay", self, "domain_float", self, "domain_gw1", self, "domain_log", self)),
                        "allow_sign_in_user_name", raw(String.valueOf(allowSignInUserName)));
            case "/log/event.php":
            case "/log/login":
                return ok();
            case "/sdk/login": {
                Account a = accounts.get(q.get("user_name"));
                if (a == null) {
                    return fail(1, "账号不存在");
                }
                // An unknown name and a wrong password both give ret 1; only the message differs.
                return a.password.equals(q.get("password")) ? login(a, device) : fail(1, "密码错误");
            }
            case "/sdk/code": {
                String phone = q.getOrDefault("phone", "");
                String kind = q.getOrDefault("type", "");
                boolean bound = phoneAccount(phone) != null;
                // The kinds register and bind_phone need a phone that no account has, and
                // new_reset_pwd needs one that an account has. Other kinds, such as login, get a
                // code either way.
                if (("register".equals(kind) || "bind_phone".equals(kind)) && bound) {
                    return fail(1, "该手机号已绑定账号");
                }
                if ("new_reset_pwd".equals(kind) && !bound) {
                    return fail(1, "该手机号未绑定账号");
                }
                // Six digits with leading zeros, so a draw of 4217 becomes "004217".
                String code = String.format("%06d", random.nextInt(1000000));
                codes.remove(phone + "/" + kind);
                // A new code replaces any earlier one for the same phone and kind.
                codes.put(phone + "/" + kind, code);
                System.out.println("[stand-in server] SMS to " + phone + " (" + kind + "): " + code);
                return ok();
            }
            case "/sdk/sms_login": {
                String phone = q.getOrDefault("phone", "");
                // A wrong or missing code fails, and a non-null code is used up either way.
                if (!checkCode(phone, "login", q.get("code"))) {
                    return fail(1, "验证码错误");
                }
                Account a = phoneAccount(phone);
                // An unknown phone is signed up on the spot: the phone becomes both the user name
                // and the phone, with a random password.
                return aliveLogin(a == null ? addAccount(phone, UUID.randomUUID().toString(), phone) : a, device);
            }
            case "/sdk/alive_login": {
                // Succeeds only when alive_id maps to the account's userId and phone equals the
                // account's phone. Each success issues a fresh alive id, and older ones keep
                // working.
                Account a = accounts.values().stream().filter(x -> x.userId.equals(aliveIds.get(q.get("alive_id")))
                        && q.getOrDefault("phone", "").equals(x.phone)).findFirst().orElse(null);
                return a == null ? fail(1, "登录已失效，请重新登录") : aliveLogin(a, device);
            }
            case "/sdk/register": {
                String name = q.getOrDefault("user_name", "");
                String code = q.getOrDefault("code", "");
                // The name must not be an existing user name. When a code is given, the name is
                // treated as a phone, which also must not be bound to an account yet.
                if (accounts.containsKey(name) || (!code.isEmpty() && phoneAccount(name) != null)) {
                    return fail(1, "账号已存在");
                }
                if (!code.isEmpty() && !checkCode(name, "register", code)) {
                    return fail(1, "验证码错误");
                }
                // Without a code, no check runs and the account gets no phone.
                addAccount(name, q.getOrDefault("password", ""), code.isEmpty() ? null : name);
                return ok("user_name", str(name));
            }
            case "/sdk/reset_pwd": {
                String phone = q.getOrDefault("phone", "");
                Account a = phoneAccount(phone);
                // Because of short-circuiting, the code is checked, and used up, only when the
                // phone is bound. An unbound phone gets the same message as a bad code.
                if (a == null || !checkCode(phone, "new_reset_pwd", q.get("code"))) {
                    return fail(1, "验证码错误");
                }
                a.password = q.getOrDefault("password", "");
                return ok("user_name", str(a.userName));
            }
            case "/sdk/device_accounts": {
                StringBuilder list = new StringBuilder("[");
                // Lists each name that logged in on this device during the run, once each, oldest
                // first.
                for (String name : deviceAccounts.getOrDefault(device, Collections.<String>emptySet())) {
                    // list.length() > 1 becomes true after the first item, so commas go only
                    // between items. json and /pay/state use the same test.
                    list.append(list.length() > 1 ? "," : "").append(json("user_name", str(name)));
                }
                return ok("list", raw(list + "]"));
            }
            case "/sdk/service":
                return ok("official_website", str(website), "phone_number", str(servicePhone), "qq", str(qq),
                        "wechat_official_account", str(wechat));
            default:
                break;
        }
        // Every path below needs a valid session. An unknown path without a session also gets ret
        // 2, not 404.
        if (user == null) {
            return fail(2, "请重新登录");
        }
        switch (path) {
            case "/sdk/bind_phone": {
                String phone = q.getOrDefault("phone", "");
                // A phone already bound to any account, including the caller's own, is refused.
                if (phoneAccount(phone) != null || !checkCode(phone, "bind_phone", q.get("code"))) {
                    return fail(1, "验证码错误");
                }
                user.phone = phone;
                return ok();
            }
            case "/sdk/auth": {
                String id = q.getOrDefault("id_card", "");
                LocalDate birth;
                try {
                    // Characters 7 to 14 of the id are read as yyyyMMdd. An id that is too short,
                    // or a date that does not exist, throws and becomes ret 1.
                    birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (RuntimeException e) {
                    return fail(1, "身份证号码有误");
                }
                user.certified = true;
                // Counts only whole years up to today, so a day before an 18th birthday still
                // gives 17.
                user.age = String.valueOf(Period.between(birth, LocalDate.now()).getYears());
                return ok("age", str(user.age));
            }
            case "/sdk/online": {
                long now = System.currentTimeMillis();
                // The first report starts the clock at now and adds nothing. Each later report
                // adds the time since the previous one, whatever its action.
                long[] time = onlineTimes.computeIfAbsent(user.userId, k -> new long[]{0, now});
                time[0] += now - time[1];
                time[1] = now;
                // Users who have not passed /sdk/auth have an empty age and never count as minors.
                boolean minor = !user.age.isEmpty() && Integer.parseInt(user.age) < 18;
                // Exit is only ever sent for the online action. With the default limit, a minor
                // whose total passes 5400 s gets exit "1".
                boolean exit = "online".equals(q.get("action")) && minor && time[0] / 1000 >= minorLimitSeconds;
                if ("quit".equals(q.get("action"))) {
                    // After quit, the next report starts counting from zero again.
                    onlineTimes.remove(user.userId);
                }
                return ok("exit", str(exit ? "1" : "0"), "text", str(exit ? minorExitText : ""));
            }
            case "/sdk/role":
                return ok();
            case "/pay/allow":
                return ok("open", str(payOpen), "text", str(payText));
            case "/pay/order": {
                // A whole-word regex over the list text: pay_type 1 matches "[1,2]" but 12 does
                // not. A missing pay_type uses "x", which never matches.
                if (!payTypeList.matches(".*\\b" + q.getOrDefault("pay_type", "x") + "\\b.*")) {
                    return fail(1, "该支付方式未开放");
                }
                Order o = new Order();
                o.orderId = "GX" + (nextId++);
                o.userId = user.userId;
                o.gameOrderId = q.get("game_order_id");
                o.money = q.get("money");
                o.payType = q.get("pay_type");
                orders.put(o.orderId, o);
                // The pay_url opens the cashier page, which only shows the order as waiting for
                // payment.
                return ok("order_id", str(o.orderId), "pay_url", str(address() + "/pay/cashier?order_id=" + o.orderId));
            }
            case "/pay/state": {
                StringBuilder list = new StringBuilder("[");
                // order_ids is a comma-separated list; unknown ids and other users' orders are
                // silently left out.
                for (String id : q.getOrDefault("order_ids", "").split(",")) {
                    Order o = orders.get(id);
                    if (o != null && o.userId.equals(user.userId)) {
                        list.append(list.length() > 1 ? "," : "").append(json("order_id", str(id), "paid", str(o.paid ? "1" : "0")));
                    }
                }
                return ok("list", raw(list + "]"));
            }
            default:
                return fail(404, "未知接口");
        }
    }

    private Account phoneAccount(String phone) {
        // Accounts without a phone never match, since phone.equals(null) is false.
        return accounts.values().stream().filter(a -> phone.equals(a.phone)).findFirst().orElse(null);
    }

    private boolean checkCode(String phone, String kind, String code) {
        // With a non-null code, remove runs before the comparison, so a wrong guess also deletes
        // the stored code. A null code leaves the stored code in place.
        return code != null && code.equals(codes.remove(phone + "/" + kind));
    }

    /**
     * Each login creates a new session, records the device, and builds the reply from the account
     * plus the auth switches. extra carries further key/value pairs, which are appended last.
     */
    private String login(Account a, String device, Object... extra) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, a.userId);
        deviceAccounts.computeIfAbsent(device, k -> new LinkedHashSet<>()).add(a.userName);
        List<Object> kv = new ArrayList<>(List.of("user_id", str(a.userId), "session_id", str(sessionId),
                "user_name", str(a.userName), "is_bindphone", str(a.phone == null ? "0" : "1"), "is_fcm", str(isFcm),
                "check_auth", str(a.certified ? "1" : "0"), "login_auth", str(loginAuth), "pay_auth", str(payAuth),
                "again_auth", str(againAuth), "auth_text", str(authText), "online_text", str(onlineText), "age", str(a.age)));
        // Nothing in this server sets extUserId, so ext_user_id appears only when a test sets it
        // on an account.
        if (a.extUserId != null) {
            kv.addAll(List.of("ext_user_id", str(a.extUserId)));
        }
        kv.addAll(List.of(extra));
        return ok(kv.toArray());
    }

    private String aliveLogin(Account a, String device) {
        // Issues an alive id that the client can later send to /sdk/alive_login with its phone.
        String aliveId = UUID.randomUUID().toString();
        aliveIds.put(aliveId, a.userId);
        return login(a, device, "alive_id", str(aliveId));
    }

    private static String page(String path, Map<String, String> q) {
        String text;
        // The cashier page shows the order id, and the float page has buttons that call sdk
        // methods. Any other .html path shows its own name without the slash and suffix, so
        // /wechat.html shows "wechat".
        switch (path) {
            case "/pay/cashier":
                text = "订单 " + q.get("order_id") + " 待支付";
                break;
            case "/float/index.html":
                text = "用户中心 <button onclick=\"sdk.openCertification()\">实名认证</button>"
                        + "<button onclick=\"sdk.openContactGM()\">联系客服</button><button onclick=\"sdk.close()\">关闭</button>";
                break;
            default:
                text = path.substring(1, path.length() - 5);
        }
        return "<html><body>" + text + "</body></html>";
    }

    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Fills the 8 by 8 image with one color, mapping i to column i % 8 and row i / 8.
        for (int i = 0; i < 64; i++) {
            image.setRGB(i % 8, i / 8, 0x8E24AA);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Holds text that is already JSON, which json writes out unchanged; str returns one holding a
     * quoted string.
     */
    private static final class Raw {
        final String text;

        Raw(String text) {
            this.text = text;
        }
    }

    private static Raw raw(String text) {
        return new Raw(text);
    }

    private static Raw str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        // null becomes an empty string. A quote or backslash gets a leading backslash, and control
        // characters below 0x20 become a backslash-u escape with four hex digits.
        for (char c : (s == null ? "" : s).toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return new Raw(sb.append('"').toString());
    }

    /**
     * Takes alternating names and Raw values and skips any pair whose value is null. An odd
     * argument count throws at the last name.
     */
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                sb.append(sb.length() > 1 ? "," : "").append(str((String) kv[i]).text).append(':').append(((Raw) kv[i + 1]).text);
            }
        }
        return sb.append('}').toString();
    }

    private static String ok(Object... data) {
        // With no arguments, data is written as {}.
        return "{\"ret\":\"0\",\"msg\":\"ok\",\"data\":" + json(data) + "}";
    }

    private static String fail(int ret, String msg) {
        // ret is written as a string, matching ok's "0", and data is an empty string.
        return "{\"ret\":\"" + ret + "\",\"msg\":" + str(msg).text + ",\"data\":\"\"}";
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        // The port comes from the first argument, or 8080 if there is none; the base URL that
        // start returns is printed.
        System.out.println("stand-in server at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}

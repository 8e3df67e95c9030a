/*
 * Stand-in for the app's dispatch server, which commands drivers' devices and cannot be had here.
 * It answers the app's JSON API on 127.0.0.1 from its own state: users, passwords, SMS codes,
 * sessions, credit and transactions, places, orders and trips. No SMS or call is sent: the code it
 * would send is kept and readable through getSentCode. Drivers are simulated: tests and the start
 * command move them through a trip with the driver* methods. The payment gateway behind pay_credit
 * is a billing service: it answers unpaid unless test code calls setGatewayPaid(true).
 */
package com.evberex.evberex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final String SMS_NUMBER = "10001000";
    public static final String SUPPORT_NUMBER = "02100000000";
    static final int PAGE_SIZE = 10;

    /** Service types: name, base fare and fare per km in rial. Type 7 is the line service. */
    static final Object[][] SERVICES = {
            {1, "اقتصادی", 30000, 8000}, {2, "ویژه", 50000, 12000}, {3, "بانوان", 35000, 9000},
            {4, "موتور", 20000, 5000}, {5, "ون", 60000, 15000}, {7, "خطی", 15000, 4000}};
    /** Places of the gazetteer: id, name, latitude, longitude. */
    static final Object[][] PLACES = {
            {"p1", "میدان آزادی", 35.6997, 51.3380}, {"p2", "میدان ونک", 35.7575, 51.4098},
            {"p3", "برج میلاد", 35.7448, 51.3753}, {"p4", "بازار بزرگ", 35.6750, 51.4200},
            {"p5", "فرودگاه مهرآباد", 35.6892, 51.3134}, {"p6", "میدان تجریش", 35.8040, 51.4340},
            {"p7", "میدان انقلاب", 35.7009, 51.3912}};
    static final String[] PROMO_PERCENT = {"OFF20"};
    static final String[] PROMO_GIFT = {"GIFT50"};

    public static class User {
        public int id;
        public String mobile, pass, firstName, lastName, email, image, nationalCode, inviteCode, inviter, gcmId, session;
        public long birthDate;
        public int sex, credit, defaultPay = 2, offer;
        public boolean optionalDone;
        /** The older version's sign-up: confirmed once the SMS code came back. */
        public boolean confirmed = true;
        public String confirmCode;
        public final Map<String, Integer> settings = new HashMap<>();
        public final Map<String, String> deviceInfo = new HashMap<>();
        public final List<Map<String, Object>> transactions = new ArrayList<>();
        public final List<Map<String, Object>> history = new ArrayList<>();
        /** Set while a trip waits for its receipt to be confirmed, then for its rating. */
        public Order receiptPending, ratingPending, cancelledByDriver;
    }

    public static class Driver {
        public int id, type;
        public double x, y;
        public float degree;
        public String name, mobile, carName, carNo;
    }

    public static class Order {
        public int id, type, payMethod, roundTrip, offer, state, cost, stopTime;
        public double[] points = new double[6];
        public User user;
        public Driver driver;
        public String cancelReason;
        /** Set once the older version's pay call settled the fare. */
        public boolean paid;
        /** When the trip started and finished, in seconds. */
        public long startTime, endTime;
        public double rate;
        public String review;
        /** A message the next set_travel carries (code 9). */
        String[] message;
    }

    /** Order states; set_travel answers with the same numbers. */
    public static final int SEARCHING = 0, COMING = 1, ARRIVED = 2, STARTED = 3, FINISHED = 4, CANCELLED_BY_DRIVER = 6,
            CANCELLED = 8, DONE = 10;

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String[]> pending = new HashMap<>(); // mobile -> code, temp session
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Object[]> payments = new HashMap<>(); // token -> user, amount
    private final List<String> calls = new ArrayList<>();
    private HttpServer server;
    /** Below the minimum version the app must update; below the latest it may. */
    private int minimumVersion = 2021, latestVersion = 2021;
    private boolean gatewayPaid;
    private int nextId = 100;
    /** The LAN header of the last API call. */
    public volatile String lastLanguage;
    /** The ACTION of each API call, in order. */
    public final List<String> requests = new ArrayList<>();
    private String breakNext;

    public BackendServer() {
        double[][] fleet = {{35.6905, 51.3900}, {35.6880, 51.3870}, {35.6920, 51.3920}, {35.7570, 51.4110}, {35.7000, 51.3400}};
        for (int i = 0; i < fleet.length; i++) {
            Driver driver = new Driver();
            driver.id = 500 + i;
            driver.type = i % 3 + 1;
            driver.x = fleet[i][0];
            driver.y = fleet[i][1];
            driver.name = "راننده " + (i + 1);
            driver.mobile = "0935000000" + i;
            driver.carName = "پژو ۴۰۵";
            driver.carNo = "۱۲ ب ۳۴۵ ایران " + (10 + i);
            drivers.add(driver);
        }
    }

    public synchronized BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The address of the older version's SOAP service. */
    public String soapUrl() {
        return url() + "/soap?wsdl";
    }

    /** The address the app's starter request goes to. */
    public String starterUrl() {
        return url() + "/starter";
    }

    // ---- Java API for tests and the start command ----

    public synchronized User addUser(String mobile, String pass, String firstName, String lastName) {
        User user = new User();
        user.id = nextId++;
        user.mobile = mobile;
        user.pass = pass;
        user.firstName = firstName;
        user.lastName = lastName;
        user.inviteCode = "EVB" + user.id;
        user.optionalDone = true;
        for (String name : new String[]{"arrived_sms", "invoice_mail", "news_mail", "accessibility"}) user.settings.put(name, 0);
        users.put(mobile, user);
        return user;
    }

    public synchronized User user(String mobile) {
        return users.get(mobile);
    }

    /** The user's session ends, as when it expires on the server. */
    public synchronized void expireSession(User user) {
        sessions.remove(user.session);
    }

    /** The SMS code last "sent" to this mobile. */
    public synchronized String getSentCode(String mobile) {
        String[] p = pending.get(mobile);
        return p == null ? null : p[0];
    }

    /** Numbers the stand-in "called" with a code. */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    public synchronized void setVersions(int minimum, int latest) {
        minimumVersion = minimum;
        latestVersion = latest;
    }

    /** The next call of this ACTION or SOAP method fails, as a server in trouble does: HTTP 500, or an error page for SOAP. */
    public synchronized void breakNext(String action) {
        breakNext = action;
    }

    /** Whether this call is the one to break; it breaks once. */
    private boolean broken(String name) {
        if (name == null || !name.equals(breakNext)) return false;
        breakNext = null;
        return true;
    }

    /** Only test code may make the gateway answer paid. */
    public synchronized void setGatewayPaid(boolean paid) {
        gatewayPaid = paid;
    }

    /** The newest order of the user with this mobile. */
    public synchronized Order lastOrder(String mobile) {
        Order last = null;
        for (Order order : orders.values()) if (order.user.mobile.equals(mobile)) last = order;
        return last;
    }

    /** An order of the user from the origin to the destination, as request_evberex makes it. */
    public synchronized Order placeOrder(User user, int type, double... points) {
        Order order = new Order();
        order.id = nextId++;
        order.user = user;
        order.type = type;
        order.payMethod = user.defaultPay;
        System.arraycopy(points, 0, order.points, 0, points.length);
        order.cost = fare(type, order.points, false);
        orders.put(order.id, order);
        return order;
    }

    /** The nearest free driver of the order's type accepts it. */
    public synchronized Driver driverAccept(int orderId) {
        Order order = orders.get(orderId);
        Driver best = null;
        for (Driver driver : drivers) {
            if (isBusy(driver)) continue;
            if (best == null || distanceKm(driver.x, driver.y, order.points[0], order.points[1]) < distanceKm(best.x, best.y, order.points[0], order.points[1])) best = driver;
        }
        order.driver = best;
        order.state = COMING;
        return best;
    }

    public synchronized void driverMove(int orderId, double x, double y) {
        Driver driver = orders.get(orderId).driver;
        driver.degree = (float) Math.toDegrees(Math.atan2(y - driver.y, x - driver.x));
        driver.x = x;
        driver.y = y;
    }

    public synchronized void driverArrive(int orderId) {
        Order order = orders.get(orderId);
        order.state = ARRIVED;
        order.driver.x = order.points[0];
        order.driver.y = order.points[1];
    }

    public synchronized void driverStart(int orderId) {
        Order order = orders.get(orderId);
        order.state = STARTED;
        order.startTime = System.currentTimeMillis() / 1000;
    }

    /** Ends the trip: the fare is charged and the trip goes into the user's history. */
    public synchronized void driverFinish(int orderId) {
        Order order = orders.get(orderId);
        order.state = FINISHED;
        order.endTime = System.currentTimeMillis() / 1000;
        if (order.startTime == 0) order.startTime = order.endTime;
        order.cost = fare(order.type, order.points, order.roundTrip == 1);
        int paid = paid(order);
        User user = order.user;
        if (order.payMethod == 1) {
            user.credit -= paid;
            addTransaction(user, -paid, "سفر " + order.id);
        }
        Map<String, Object> trip = new LinkedHashMap<>();
        trip.put("travel_code", "T" + order.id);
        trip.put("order_id", order.id);
        trip.put("distance", (float) routeKm(order.points, order.roundTrip == 1));
        trip.put("add_start", address(order.points[0], order.points[1]));
        trip.put("add_stop1", address(order.points[2], order.points[3]));
        trip.put("add_stop2", order.points[4] > 0 ? address(order.points[4], order.points[5]) : "");
        trip.put("type", serviceName(order.type));
        trip.put("driver_name", order.driver.name);
        trip.put("stop_time", order.stopTime);
        trip.put("cost", order.cost);
        trip.put("offer", order.cost - paid);
        trip.put("passenger_cost", paid);
        trip.put("pay_method", order.payMethod == 1 ? "کیف پول" : "نقدی");
        trip.put("rate", 0f);
        trip.put("driver_image", url() + "/img/driver.png");
        trip.put("start_time", time(order.startTime));
        trip.put("end_time", time(order.endTime));
        for (int i = 0; i < 6; i++) trip.put((i % 2 == 0 ? "x" : "y") + (i / 2 + 1), order.points[i]);
        user.history.add(0, trip);
        user.offer = 0;
        user.receiptPending = order;
    }

    public synchronized void driverCancel(int orderId) {
        Order order = orders.get(orderId);
        order.state = CANCELLED_BY_DRIVER;
        order.user.cancelledByDriver = order;
    }

    /** The next set_travel of this order carries a message (code 9). */
    public synchronized void sendTripMessage(int orderId, String title, String body, String link) {
        orders.get(orderId).message = new String[]{title, body, link};
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            if (exchange.getRequestHeaders().containsKey("LAN")) lastLanguage = exchange.getRequestHeaders().getFirst("LAN");
            String action = exchange.getRequestHeaders().getFirst("ACTION");
            if (path.startsWith("/api")) requests.add(action);
            if (path.startsWith("/api") && broken(action)) {
                status = 500;
                reply = "{}".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api")) {
                reply = gson.toJson(api(exchange.getRequestHeaders().getFirst("ACTION"), exchange.getRequestHeaders().getFirst("SESSION"),
                        exchange.getRequestHeaders().getFirst("TEMPSESSION"), exchange.getRequestHeaders().getFirst("KEY"),
                        body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()))
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/soap")) {
                type = "text/xml; charset=utf-8";
                reply = soapEnvelope(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/starter")) {
                int version = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("version").getAsInt();
                Map<String, Object> m = ok("");
                m.put("version_status", version < minimumVersion ? 2 : version < latestVersion ? 1 : 3);
                m.put("last_version", latestVersion);
                m.put("version_link", url() + "/web/download");
                m.put("link", url() + "/api");
                m.put("link_webview", url() + "/web");
                reply = gson.toJson(m).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/upload")) {
                reply = gson.toJson(upload(exchange.getRequestHeaders().getFirst("SESSION"), body)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/img/") && images.containsKey(path)) {
                reply = images.get(path);
                type = "image/jpeg";
            } else if (path.startsWith("/pay")) {
                Object[] payment = payments.remove(exchange.getRequestURI().getQuery());
                String target = payment == null ? "exampleapp://pay.example/pay/-1/" + enc("پرداخت یافت نشد") + "/0/0/0/0/-/-"
                        : gatewayResult((User) payment[0], (Integer) payment[1]);
                exchange.getResponseHeaders().add("Location", target);
                status = 302;
                reply = new byte[0];
                type = "text/plain";
            } else if (path.startsWith("/web/")) {
                type = "text/html; charset=utf-8";
                reply = ("<html><body><h1>" + path + "</h1><p>Evberex</p></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                reply = new byte[0];
                type = "text/plain";
            }
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private String gatewayResult(User user, int amount) {
        String time = enc(now());
        if (!gatewayPaid) {
            return "exampleapp://pay.example/pay/-1/" + enc("پرداخت انجام نشد") + "/0/" + random.nextInt(100000) + "/" + amount + "/" + user.credit + "/" + enc("بانک") + "/" + time;
        }
        user.credit += amount;
        addTransaction(user, amount, "افزایش اعتبار");
        return "exampleapp://pay.example/pay/1/" + enc("پرداخت موفق") + "/" + (100000 + random.nextInt(900000)) + "/" + random.nextInt(100000)
                + "/" + amount + "/" + user.credit + "/" + enc("بانک") + "/" + time;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Map<String, Object> upload(String session, byte[] body) {
        User user = sessions.get(session);
        if (user == null) return fail(-2, "نشست نامعتبر است");
        // The file is the multipart body's only part; its bytes follow the first blank line.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.lastIndexOf("\r\n--");
        if (start < 4 || end < start) return fail(-1, "فایلی نرسید");
        storeImage(user, text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
        Map<String, Object> m = ok("");
        m.put("image_link", user.image);
        return m;
    }

    /** Keeps the user's new avatar and serves it under the URL it gives the user. */
    private void storeImage(User user, byte[] image) {
        String path = "/img/" + user.id + "_" + System.nanoTime() + ".jpg";
        images.put(path, image);
        user.image = url() + path;
    }

    private Map<String, Object> api(String action, String session, String tempSession, String key, JsonObject in) {
        if (action == null) return fail(-1, "ACTION is missing");
        switch (action) {
            case "mobile_check": case "confirm": case "send_call": case "resend_code": case "login": case "reset_password":
                if (key == null || key.isEmpty()) return fail(-1, "KEY is missing");
                return keyed(action, in);
            case "register": case "change_password":
                return withTempSession(action, tempSession, in);
        }
        User user = sessions.get(session);
        if (user == null) return fail(-2, "نشست شما پایان یافته است");
        return authenticated(action, user, in);
    }

    private Map<String, Object> keyed(String action, JsonObject in) {
        String mobile = str(in, "mobile");
        User user = users.get(mobile);
        switch (action) {
            case "mobile_check": {
                if (user != null) return ok("");
                sendCode(mobile);
                Map<String, Object> m = ok("کد تأیید فرستاده شد");
                m.put("result_code", 2);
                m.put("sms_no", SMS_NUMBER);
                m.put("support", SUPPORT_NUMBER);
                return m;
            }
            case "confirm": {
                String[] p = pending.get(mobile);
                if (p == null || !p[0].equals(str(in, "code"))) return fail(-1, "کد تأیید نادرست است");
                p[1] = "temp" + UUID.randomUUID().toString().replace("-", "");
                Map<String, Object> m = ok("");
                m.put("result_code", user == null ? 1 : 2);
                m.put("temp_session", p[1]);
                m.put("policy_link", url() + "/web/policy");
                return m;
            }
            case "send_call":
                if (!pending.containsKey(mobile)) return fail(-1, "کدی برای این شماره نیست");
                calls.add(mobile);
                return ok("");
            case "resend_code": {
                if (!pending.containsKey(mobile)) return fail(-1, "کدی برای این شماره نیست");
                sendCode(mobile);
                Map<String, Object> m = ok("کد دوباره فرستاده شد");
                m.put("sms_no", SMS_NUMBER);
                return m;
            }
            case "login": {
                if (user == null || !user.pass.equals(str(in, "pass"))) return fail(-1, "شماره یا رمز عبور نادرست است");
                if (in.has("gcm_id")) user.gcmId = str(in, "gcm_id");
                Map<String, Object> m = profile(user, newSession(user));
                return m;
            }
            default: { // reset_password
                if (user == null) return fail(-1, "این شماره ثبت نشده است");
                sendCode(mobile);
                Map<String, Object> m = ok("");
                m.put("sms_no", SMS_NUMBER);
                m.put("support", SUPPORT_NUMBER);
                return m;
            }
        }
    }

    private Map<String, Object> withTempSession(String action, String tempSession, JsonObject in) {
        String mobile = str(in, "mobile");
        String[] p = pending.get(mobile);
        if (p == null || p[1] == null || !p[1].equals(tempSession)) return fail(-2, "نشست موقت نامعتبر است");
        User user = users.get(mobile);
        if (action.equals("register")) {
            if (user != null) return fail(-1, "این شماره پیش‌تر ثبت شده است");
            user = addUser(mobile, str(in, "pass"), str(in, "first_name"), str(in, "last_name"));
            user.optionalDone = false;
            user.gcmId = str(in, "gcm_id");
            pending.remove(mobile);
            Map<String, Object> m = ok("");
            m.put("profile_id", user.id);
            m.put("session", newSession(user));
            return m;
        }
        if (user == null) return fail(-1, "این شماره ثبت نشده است");
        user.pass = str(in, "pass");
        pending.remove(mobile);
        return profile(user, newSession(user));
    }

    private Map<String, Object> authenticated(String action, User user, JsonObject in) {
        switch (action) {
            case "mobile_info":
                for (Map.Entry<String, JsonElement> e : in.entrySet()) user.deviceInfo.put(e.getKey(), e.getValue().toString());
                return ok("");
            case "auto_login":
                return autoLogin(user);
            case "save_optional": {
                String email = str(in, "email");
                if (!validEmail(email)) return fail(-1, "ایمیل نادرست است");
                String inviter = str(in, "inviter");
                if (inviter != null && !inviter.isEmpty()) {
                    User other = null;
                    for (User u : users.values()) if (inviter.equalsIgnoreCase(u.inviteCode) && u != user) other = u;
                    if (other == null) return fail(-1, "کد معرف یافت نشد");
                    user.inviter = inviter;
                    other.credit += 50000;
                    addTransaction(other, 50000, "هدیه معرفی");
                }
                user.email = email;
                user.optionalDone = true;
                return ok("اطلاعات ذخیره شد");
            }
            case "skip_optional":
                user.optionalDone = true;
                return ok("");
            case "fetch_setting": {
                Map<String, Object> m = ok("");
                m.putAll(user.settings);
                return m;
            }
            case "update_setting": {
                String name = str(in, "set");
                int state = in.get("state").getAsInt();
                if (name.equals("default_pay")) user.defaultPay = state;
                else user.settings.put(name, state);
                return ok("");
            }
            case "fetch_profile_info": {
                Map<String, Object> m = ok("");
                m.put("first_name", user.firstName);
                m.put("last_name", user.lastName);
                m.put("email", user.email);
                m.put("image", user.image == null ? "" : user.image);
                m.put("birth_date", user.birthDate);
                m.put("sex", user.sex);
                m.put("national_code", user.nationalCode);
                m.put("link", url() + "/upload");
                return m;
            }
            case "update_profile_info": {
                String email = str(in, "email");
                if (!validEmail(email)) return fail(-1, "ایمیل نادرست است");
                user.firstName = str(in, "first_name");
                user.lastName = str(in, "last_name");
                user.email = email;
                user.nationalCode = str(in, "national_code");
                user.birthDate = in.get("birth_date").getAsLong();
                user.sex = in.get("sex").getAsInt();
                if (in.get("image").getAsInt() == 0) user.image = null;
                return ok("نمایه به‌روز شد");
            }
            case "update_password": {
                if (!user.pass.equals(str(in, "pass"))) return fail(-1, "رمز کنونی نادرست است");
                user.pass = str(in, "new_pass");
                Map<String, Object> m = ok("");
                m.put("session", newSession(user));
                return m;
            }
            case "logout":
                sessions.remove(user.session);
                user.session = null;
                return ok("");
            case "promo_code":
                return promo(user, str(in, "code"));
            case "pay_credit": {
                String token = UUID.randomUUID().toString().replace("-", "");
                payments.put(token, new Object[]{user, in.get("amount").getAsInt()});
                Map<String, Object> m = ok("");
                m.put("link", url() + "/pay?" + token);
                return m;
            }
            case "travel_transaction":
                return page(user.transactions, in.get("page_no").getAsInt(), "transactions");
            case "travel_history": {
                Map<String, Object> m = page(user.history, in.get("page_no").getAsInt(), "travels");
                float km = 0;
                int minutes = 0;
                for (Map<String, Object> t : user.history) {
                    km += (Float) t.get("distance");
                    minutes += (Integer) t.get("stop_time");
                }
                m.put("travel_count", user.history.size());
                m.put("distance_sum", km);
                m.put("time_sum", minutes);
                return m;
            }
            case "referral": {
                Map<String, Object> m = ok("دوستانتان را دعوت کنید و ۵۰٬۰۰۰ ریال هدیه بگیرید");
                m.put("referral_code", user.inviteCode);
                m.put("message", "با کد " + user.inviteCode + " در اوبرکس ثبت‌نام کنید");
                return m;
            }
            case "last_distination": {
                List<Map<String, Object>> places = new ArrayList<>();
                List<String> seen = new ArrayList<>();
                for (Map<String, Object> t : user.history) {
                    String address = (String) t.get("add_stop1");
                    if (seen.contains(address)) continue;
                    seen.add(address);
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("address", address);
                    p.put("x", t.get("x2"));
                    p.put("y", t.get("y2"));
                    places.add(p);
                }
                Map<String, Object> m = ok("");
                m.put("history", places);
                return m;
            }
            case "search_place": {
                String input = str(in, "input");
                List<Map<String, Object>> found = new ArrayList<>();
                for (Object[] place : PLACES) {
                    if (input != null && !input.isEmpty() && ((String) place[1]).contains(input)) {
                        Map<String, Object> p = new LinkedHashMap<>();
                        p.put("addres", place[1]);
                        p.put("place_id", place[0]);
                        found.add(p);
                    }
                }
                Map<String, Object> m = ok("");
                m.put("addreses", found);
                return m;
            }
            case "place_coord": {
                for (Object[] place : PLACES) {
                    if (place[0].equals(str(in, "place_id"))) {
                        Map<String, Object> m = ok("");
                        m.put("x", place[2]);
                        m.put("y", place[3]);
                        return m;
                    }
                }
                return fail(-1, "مکان یافت نشد");
            }
            case "available_service": {
                double x = in.get("x").getAsDouble(), y = in.get("y").getAsDouble();
                Map<String, Object> m = ok("");
                m.put("add", address(x, y));
                m.put("ads", "سفر اول با ۲۰٪ تخفیف: کد OFF20");
                List<Map<String, Object>> services = new ArrayList<>();
                for (Object[] s : SERVICES) {
                    Map<String, Object> service = new LinkedHashMap<>();
                    service.put("type", s[0]);
                    service.put("name", s[1]);
                    service.put("key", "پایه");
                    service.put("value", String.valueOf(s[2]));
                    service.put("pic", url() + "/img/service_" + s[0] + ".png");
                    services.add(service);
                }
                m.put("availebles", services);
                m.put("drivers", nearbyCars(x, y, 0));
                return m;
            }
            case "last_location": {
                Map<String, Object> m = ok("");
                m.put("vehicles", nearbyCars(in.get("x").getAsDouble(), in.get("y").getAsDouble(), in.get("type").getAsInt()));
                return m;
            }
            case "service_info": {
                Object[] s = service(in.get("type").getAsInt());
                if (s == null) return fail(-1, "خدمت یافت نشد");
                Map<String, Object> m = ok("");
                m.put("image", url() + "/img/service_" + s[0] + ".png");
                List<Map<String, Object>> info = new ArrayList<>();
                info.add(kv("ورودی", s[2] + " ریال"));
                info.add(kv("هر کیلومتر", s[3] + " ریال"));
                info.add(kv("خودروهای نزدیک", String.valueOf(nearbyCars(in.get("x").getAsDouble(), in.get("y").getAsDouble(), (Integer) s[0]).size())));
                m.put("info", info);
                return m;
            }
            case "calculate_cost": {
                double[] points = {num(in, "x1"), num(in, "y1"), num(in, "x2"), num(in, "y2"), num(in, "x3"), num(in, "y3")};
                boolean roundTrip = in.has("roundtrip") && in.get("roundtrip").getAsBoolean();
                List<Integer> types = new ArrayList<>();
                if (in.has("services")) for (JsonElement e : in.getAsJsonArray("services")) types.add(e.getAsInt());
                else types.add(in.get("type").getAsInt());
                List<Map<String, Object>> items = new ArrayList<>();
                for (int type : types) {
                    if (service(type) == null) continue;
                    int cost = fare(type, points, roundTrip) * (100 - user.offer) / 100;
                    Map<String, Object> item = kv(serviceName(type), String.format(java.util.Locale.US, "%.1f km", routeKm(points, roundTrip)));
                    item.put("cost", cost);
                    item.put("pic", url() + "/img/service_" + type + ".png");
                    items.add(item);
                }
                Map<String, Object> m = ok("");
                m.put("add", address(points[2], points[3]));
                m.put("add2", points[4] > 0 ? address(points[4], points[5]) : "");
                m.put("items", items);
                return m;
            }
            case "request_evberex":
                return request(user, in);
            case "cancel_request": {
                Order order = orders.get(in.get("order_id").getAsInt());
                if (order == null || order.user != user) return fail(-1, "درخواست یافت نشد");
                Map<String, Object> m = ok("درخواست لغو شد");
                m.put("driver_id", 0);
                if (order.state == SEARCHING) order.state = CANCELLED;
                else if (order.driver != null) m.put("driver_id", order.driver.id);
                return m;
            }
            case "trip_info":
                return tripInfo(user, in);
            case "set_travel":
                return setTravel(user, in);
            case "update_distination": {
                Order order = current(user, in);
                if (order == null) return fail(-1, "سفری یافت نشد");
                int i = in.get("state").getAsInt() == 1 ? 2 : 4;
                order.points[i] = in.get("x").getAsDouble();
                order.points[i + 1] = in.get("y").getAsDouble();
                order.cost = fare(order.type, order.points, order.roundTrip == 1);
                return ok("مقصد به‌روز شد");
            }
            case "update_roundtrip": {
                Order order = current(user, in);
                if (order == null) return fail(-1, "سفری یافت نشد");
                order.roundTrip = in.get("state").getAsInt();
                order.cost = fare(order.type, order.points, order.roundTrip == 1);
                return ok("");
            }
            case "pay_method_change": {
                Order order = current(user, in);
                if (order != null) order.payMethod = in.get("type").getAsInt();
                else user.defaultPay = in.get("type").getAsInt();
                return ok("");
            }
            case "cancel_trip": {
                Order order = active(user);
                if (order == null) return fail(-1, "سفری یافت نشد");
                order.state = CANCELLED;
                order.cancelReason = str(in, "reason");
                return ok("سفر لغو شد");
            }
            case "travel_invoice": {
                Order order = orders.get(in.get("order_id").getAsInt());
                if (order == null || order.user != user || order.state < FINISHED) return fail(-1, "صورت‌حساب یافت نشد");
                Map<String, Object> m = ok("");
                int paid = paid(order);
                m.put("passenger_cost", paid);
                m.put("distance", (float) routeKm(order.points, order.roundTrip == 1));
                m.put("stop_time", order.stopTime);
                m.put("off", order.cost - paid);
                m.put("credit", user.credit);
                m.put("pay_method", order.payMethod);
                return m;
            }
            case "confrm_invoice": {
                Order order = orders.get(in.get("order_id").getAsInt());
                if (order == null || order.user != user) return fail(-1, "سفری یافت نشد");
                user.receiptPending = null;
                user.ratingPending = order;
                return ok("");
            }
            case "rating_info": {
                Order order = orders.get(in.get("order_id").getAsInt());
                if (order == null || order.user != user || order.driver == null) return fail(-1, "سفری یافت نشد");
                Map<String, Object> m = ok("");
                m.put("driver_name", order.driver.name);
                m.put("image", url() + "/img/driver.png");
                return m;
            }
            case "save_rate": {
                Order order = orders.get(in.get("order_id").getAsInt());
                if (order == null || order.user != user) return fail(-1, "سفری یافت نشد");
                order.rate = in.get("rate").getAsDouble();
                order.review = str(in, "review");
                order.state = DONE;
                for (Map<String, Object> t : user.history) if (t.get("order_id").equals(order.id)) t.put("rate", (float) order.rate);
                user.ratingPending = null;
                return ok("سپاس از امتیاز شما");
            }
            default:
                return fail(-1, "Unknown ACTION " + action);
        }
    }

    private Map<String, Object> autoLogin(User user) {
        Map<String, Object> m = profile(user, user.session);
        Order order = active(user);
        int code = 1;
        if (!user.optionalDone) code = 9;
        else if (order != null) code = order.state == ARRIVED ? 3 : order.state == STARTED ? 4 : 2;
        else if (user.receiptPending != null) order = user.receiptPending;
        else if (user.ratingPending != null) order = user.ratingPending;
        else if (user.cancelledByDriver != null) {
            code = 7;
            m.put("result_msg", "راننده سفر را لغو کرد");
            user.cancelledByDriver = null;
        }
        if (code == 1 && order != null) code = order == user.receiptPending ? 5 : 6;
        m.put("result_code", code);
        if (order != null) {
            m.put("driver_id", order.driver == null ? 0 : order.driver.id);
            m.put("order_id", order.id);
        }
        return m;
    }

    private Map<String, Object> request(User user, JsonObject in) {
        Order order;
        if (in.has("order_id")) {
            order = orders.get(in.get("order_id").getAsInt());
            if (order == null || order.user != user) return fail(-1, "درخواست یافت نشد");
            if (order.state == CANCELLED) return fail(-1, "درخواست لغو شده است");
        } else {
            if (active(user) != null) return fail(-1, "شما در سفر هستید");
            if (service(in.get("type").getAsInt()) == null) return fail(-1, "خدمت یافت نشد");
            double[] points = new double[6];
            for (int i = 0; i < 6; i++) points[i] = num(in, (i % 2 == 0 ? "x" : "y") + (i / 2 + 1));
            order = placeOrder(user, in.get("type").getAsInt(), points);
            order.payMethod = in.get("payment_method").getAsInt();
            order.roundTrip = in.get("roundtrip").getAsBoolean() ? 1 : 0;
            order.offer = user.offer;
            order.cost = fare(order.type, order.points, order.roundTrip == 1);
        }
        Map<String, Object> m = ok("");
        m.put("order_id", order.id);
        if (order.driver != null) {
            m.put("result_code", 2);
            m.put("driver_id", order.driver.id);
            m.put("massage", "راننده پیدا شد");
        } else {
            m.put("wait", 3);
            m.put("massage", "در جستجوی راننده");
        }
        return m;
    }

    private Map<String, Object> tripInfo(User user, JsonObject in) {
        Order order = orders.get(in.get("order_id").getAsInt());
        if (order == null || order.user != user || order.driver == null) return fail(-1, "سفری یافت نشد");
        Map<String, Object> driver = new LinkedHashMap<>();
        driver.put("name", order.driver.name);
        driver.put("mobile", order.driver.mobile);
        driver.put("support", SUPPORT_NUMBER);
        driver.put("driver_image", url() + "/img/driver.png");
        driver.put("car_image", url() + "/img/car.png");
        driver.put("car_name", order.driver.carName);
        driver.put("car_no", order.driver.carNo);
        Map<String, Object> trip = new LinkedHashMap<>();
        trip.put("cost", order.cost);
        trip.put("start_add", address(order.points[0], order.points[1]));
        trip.put("distance_add", order.points[2] > 0 ? address(order.points[2], order.points[3]) : "");
        trip.put("distance2_add", order.points[4] > 0 ? address(order.points[4], order.points[5]) : "");
        trip.put("round_trip", order.roundTrip);
        trip.put("offer", order.offer);
        trip.put("link", url() + "/web/trip/" + order.id);
        trip.put("type", order.type);
        trip.put("payment_method", order.payMethod);
        for (int i = 0; i < 6; i++) trip.put((i % 2 == 0 ? "x" : "y") + (i / 2 + 1), order.points[i]);
        Map<String, Object> m = ok("");
        m.put("driver_info", driver);
        m.put("trip_info", trip);
        return m;
    }

    private Map<String, Object> setTravel(User user, JsonObject in) {
        Order order = orders.get(in.get("order_id").getAsInt());
        if (order == null || order.user != user) return fail(-1, "سفری یافت نشد");
        Map<String, Object> m = ok("");
        if (order.message != null) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("title", order.message[0]);
            message.put("body", order.message[1]);
            message.put("link", order.message[2]);
            m.put("massage", message);
            m.put("result_code", 9);
            order.message = null;
        } else if (order.state == CANCELLED_BY_DRIVER) {
            m.put("result_code", 6);
            m.put("result_msg", "راننده سفر را لغو کرد");
            user.cancelledByDriver = null;
        } else if (order.state == CANCELLED || order.state == DONE) {
            m.put("result_code", 7);
        } else {
            m.put("result_code", order.state);
            m.put("result_msg", order.state == COMING ? "راننده در راه است" : order.state == ARRIVED ? "راننده رسید" : order.state == STARTED ? "در سفر" : "سفر پایان یافت");
        }
        if (order.driver != null) {
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("x", order.driver.x);
            location.put("y", order.driver.y);
            location.put("degree", order.driver.degree);
            m.put("driver_location", location);
        }
        return m;
    }

    private Map<String, Object> promo(User user, String code) {
        for (String c : PROMO_PERCENT) {
            if (c.equalsIgnoreCase(code)) {
                user.offer = 20;
                Order order = active(user);
                if (order != null) order.offer = 20;
                Map<String, Object> m = ok("کد تخفیف اعمال شد");
                m.put("offer", 20);
                m.put("credit", user.credit);
                return m;
            }
        }
        for (String c : PROMO_GIFT) {
            if (c.equalsIgnoreCase(code)) {
                user.credit += 50000;
                addTransaction(user, 50000, "کد هدیه " + c);
                Map<String, Object> m = ok("۵۰٬۰۰۰ ریال به اعتبار شما افزوده شد");
                m.put("offer", 0);
                m.put("credit", user.credit);
                return m;
            }
        }
        return fail(-1, "کد تخفیف نامعتبر است");
    }

    // ---- the older version's SOAP service ----

    /** Answers a SOAP 1.1 request: the body's element names the method, its values child holds the JSON. */
    private String soapEnvelope(String request) {
        java.util.regex.Matcher method = java.util.regex.Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:(\\w+):)?(\\w+)").matcher(request);
        java.util.regex.Matcher values = java.util.regex.Pattern.compile("<values[^>]*>(.*?)</values>", java.util.regex.Pattern.DOTALL).matcher(request);
        String name = method.find() ? method.group(2) : "";
        // The values text is unescaped for only four entities, &lt;, &gt;, &quot; and &amp;, with
        // &amp; replaced last, so "&amp;lt;" becomes "&lt;" and not "<". An XML parser would also
        // resolve &apos;, numeric character references and CDATA sections, but here they are left
        // as written and go into the JSON parser unchanged.
        String json = values.find() ? values.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "{}";
        boolean broken = broken(name);
        if (broken) requests.add(name);
        // A broken SOAP call still answers with HTTP status 200, because handle sets no other
        // status for /soap, and the error page travels escaped inside the return element of a
        // normal response envelope. A SOAP 1.1 server reports an error with HTTP 500 and a Fault
        // element in the body.
        String answer = broken ? "<html><body>500 Internal Server Error</body></html>" : gson.toJson(soap(name, JsonParser.parseString(json).getAsJsonObject()));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body>"
                + "<ns1:" + name + "Response xmlns:ns1=\"http://schemas.xmlsoap.org/wsdl/\"><return xsi:type=\"xsd:string\">"
                + answer.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</return></ns1:" + name + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    private User userById(JsonObject in) {
        int id = in.has("id") ? in.get("id").getAsInt() : -1;
        for (User user : users.values()) if (user.id == id) return user;
        return null;
    }

    private Map<String, Object> soap(String method, JsonObject in) {
        requests.add(method);
        switch (method) {
            case "passengerLogin": {
                User user = users.get(str(in, "mobile"));
                if (user == null) return fail(-2, "این شماره ثبت نشده است");
                if (!user.pass.equals(str(in, "pass"))) return fail(-1, "رمز عبور نادرست است");
                if (!user.confirmed) return fail(-3, "حساب شما هنوز تأیید نشده است");
                Map<String, Object> m = ok("");
                m.put("ID", String.valueOf(user.id));
                m.put("SESSID", newSession(user));
                return m;
            }
            case "register": {
                String mobile = str(in, "mobile");
                if (users.containsKey(mobile)) return fail(-1, "این شماره پیش‌تر ثبت شده است");
                User user = addUser(mobile, str(in, "pass"), decode(str(in, "first_name")), decode(str(in, "last_name")));
                user.email = str(in, "email");
                user.confirmed = false;
                user.confirmCode = String.valueOf(10000 + random.nextInt(90000));
                Map<String, Object> m = ok("");
                m.put("profile_id", user.id);
                m.put("number", SMS_NUMBER);
                return m;
            }
            case "passengerResendCode": {
                User user = userById(in);
                if (user == null) return fail(-1, "کاربر یافت نشد");
                user.confirmCode = String.valueOf(10000 + random.nextInt(90000));
                return ok("");
            }
            case "confirm": {
                User user = userById(in);
                if (user == null || !String.valueOf(user.confirmCode).equals(str(in, "code"))) return fail(-1, "کد تأیید نادرست است");
                user.confirmed = true;
                return ok("");
            }
            case "resetPassengerPassword": {
                User user = users.get(str(in, "mobile"));
                if (user == null) return fail(-1, "این شماره ثبت نشده است");
                user.pass = String.valueOf(100000 + random.nextInt(900000));
                return ok("رمز تازه با پیامک فرستاده شد");
            }
            case "setCoord":
                return setCoord(userById(in), in);
        }
        User user = userById(in);
        if (user == null || user.session == null || !user.session.equals(str(in, "session_id"))) {
            return fail(method.equals("taxiRequest") ? -4 : -2, "نشست شما پایان یافته است");
        }
        switch (method) {
            case "updateProfileInfo":
                user.firstName = decode(str(in, "first_name"));
                user.lastName = decode(str(in, "last_name"));
                user.email = str(in, "email");
                user.pass = str(in, "pass");
                if (!"null".equals(str(in, "image"))) storeImage(user, java.util.Base64.getMimeDecoder().decode(str(in, "image")));
                return ok("اطلاعات شما به‌روز شد");
            case "createBankTransaction": {
                // A payment waiting for the bank, kept as the gateway keeps those of pay_credit.
                int id = nextId++;
                payments.put(String.valueOf(id), new Object[]{user, Integer.parseInt(str(in, "amount"))});
                Map<String, Object> m = ok("");
                m.put("order_id", id);
                return m;
            }
            case "giftCahrge": {
                Map<String, Object> m = promo(user, str(in, "gift_code"));
                if ((Integer) m.get("result_code") < 1 || (Integer) m.get("offer") > 0) return fail(-1, "کد هدیه نامعتبر است");
                m.put("result_msg", "اعتبار افزوده شد: ");
                m.put("charge_value", "50000");
                m.put("final_credit", " - " + user.credit);
                return m;
            }
            case "taxiRequest": {
                Order order = openOrder(user);
                if (order == null) {
                    order = placeOrder(user, 1, in.get("x").getAsDouble(), in.get("y").getAsDouble());
                    order.payMethod = 0;
                }
                Map<String, Object> m = ok(order.driver != null ? "راننده پیدا شد" : "در جستجوی تاکسی");
                if (order.driver != null) m.put("result_code", 2);
                return m;
            }
            case "cancelTaxiRequest": {
                Order order = openOrder(user);
                if (order == null) return fail(-1, "درخواستی نیست");
                order.state = CANCELLED;
                return ok("درخواست شما لغو شد");
            }
            case "acceptorDriverInfo": {
                Order order = active(user);
                if (order == null) return fail(-1, "راننده‌ای نیست");
                Map<String, Object> driver = new LinkedHashMap<>();
                driver.put("id", String.valueOf(order.driver.id));
                driver.put("name", order.driver.name);
                driver.put("image", "null");
                driver.put("car_name", order.driver.carName);
                driver.put("car_no", order.driver.carNo);
                driver.put("agency", enc("آژانس اوبرکس"));
                driver.put("mobile", order.driver.mobile);
                driver.put("avg_rate", String.valueOf(averageRate(order.driver)));
                Map<String, Object> m = ok("");
                m.put("driver_info", driver);
                return m;
            }
            case "getTravelCost": {
                Order order = unpaid(user);
                if (order == null) return fail(-1, "سفری برای پرداخت نیست");
                Map<String, Object> m = ok("");
                m.put("travel_cost", paid(order));
                m.put("credit", user.credit);
                return m;
            }
            case "pay": {
                Order order = unpaid(user);
                if (order == null) return fail(-1, "سفری برای پرداخت نیست");
                int fare = paid(order);
                order.payMethod = in.get("pay_method").getAsInt();
                if (order.payMethod == 1) {
                    if (user.credit < fare) return fail(-1, "اعتبار کافی نیست");
                    user.credit -= fare;
                    addTransaction(user, -fare, "سفر " + order.id);
                }
                order.paid = true;
                user.receiptPending = null;
                Map<String, Object> m = ok("");
                m.put("driver_id", String.valueOf(order.driver.id));
                return m;
            }
            case "newReview": {
                Order last = null;
                for (Order o : orders.values()) if (o.user == user && o.paid) last = o;
                if (last == null) return fail(-1, "سفری نیست");
                last.rate = in.get("vote").getAsDouble();
                last.review = decode(str(in, "comment"));
                last.state = DONE;
                return ok("");
            }
            case "getPassengerTravelList": {
                List<Map<String, Object>> travels = new ArrayList<>();
                for (Order o : orders.values()) {
                    if (o.user != user || o.driver == null || (o.state != FINISHED && o.state != DONE)) continue;
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("id", String.valueOf(o.id));
                    t.put("passenger_id", String.valueOf(user.id));
                    t.put("driver_id", String.valueOf(o.driver.id));
                    t.put("start_time", String.valueOf(o.startTime));
                    t.put("end_time", String.valueOf(o.endTime));
                    t.put("start_x", String.valueOf(o.points[0]));
                    t.put("start_y", String.valueOf(o.points[1]));
                    t.put("end_x", String.valueOf(o.points[2]));
                    t.put("end_y", String.valueOf(o.points[3]));
                    t.put("distance", String.format(java.util.Locale.US, "%.1f", routeKm(o.points, o.roundTrip == 1)));
                    t.put("payment_method", String.valueOf(o.payMethod));
                    t.put("cost", String.valueOf(o.cost));
                    t.put("driver_cost", String.valueOf(o.cost * 85 / 100));
                    String[] name = o.driver.name.split(" ", 2);
                    t.put("driver_fname", name[0]);
                    t.put("driver_lname", name.length > 1 ? name[1] : "");
                    travels.add(t);
                }
                Map<String, Object> m = ok("");
                m.put("travels", travels);
                return m;
            }
            default:
                return fail(-1, "Unknown method " + method);
        }
    }

    /** The older version's trip poll: 6 coming, 2 arrived, 3 started, 4 finished, 5 cancelled by the driver. */
    private Map<String, Object> setCoord(User user, JsonObject in) {
        Order order = null;
        if (user != null) for (Order o : orders.values()) if (o.user == user && o.driver != null && o.state != CANCELLED && !o.paid && o.state != DONE) order = o;
        if (order == null) return fail(-1, "سفری نیست");
        int code = order.state == COMING ? 6 : order.state == ARRIVED ? 2 : order.state == STARTED ? 3 : order.state == FINISHED ? 4 : 5;
        Map<String, Object> m = ok("");
        m.put("result_code", code);
        List<Map<String, Object>> cars = new ArrayList<>();
        Map<String, Object> car = new LinkedHashMap<>();
        car.put("id", order.driver.id);
        car.put("x", order.driver.x);
        car.put("y", order.driver.y);
        cars.add(car);
        m.put("available_drivers", cars);
        return m;
    }

    /** The user's order that is searching for a driver or under way. */
    private Order openOrder(User user) {
        Order open = null;
        for (Order o : orders.values()) if (o.user == user && (o.state == SEARCHING || (o.state >= COMING && o.state <= STARTED))) open = o;
        return open;
    }

    /** The average of the rates the driver's orders got, 0 before any. */
    private double averageRate(Driver driver) {
        double sum = 0;
        int count = 0;
        for (Order o : orders.values()) {
            if (o.driver == driver && o.rate > 0) {
                sum += o.rate;
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    private Order unpaid(User user) {
        Order last = null;
        for (Order o : orders.values()) if (o.user == user && o.state == FINISHED && !o.paid) last = o;
        return last;
    }

    private static String decode(String text) {
        try {
            return text == null ? null : java.net.URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private Order current(User user, JsonObject in) {
        Order order = in.has("order_id") ? orders.get(in.get("order_id").getAsInt()) : null;
        return order != null && order.user == user ? order : null;
    }

    private Order active(User user) {
        for (Order order : orders.values()) {
            if (order.user == user && order.driver != null && order.state >= COMING && order.state <= STARTED) return order;
        }
        return null;
    }

    private boolean isBusy(Driver driver) {
        for (Order order : orders.values()) if (order.driver == driver && order.state >= COMING && order.state <= STARTED) return true;
        return false;
    }

    private List<Map<String, Object>> nearbyCars(double x, double y, int type) {
        List<Map<String, Object>> cars = new ArrayList<>();
        for (Driver driver : drivers) {
            if (isBusy(driver) || (type != 0 && driver.type != type) || distanceKm(x, y, driver.x, driver.y) > 3) continue;
            Map<String, Object> car = new LinkedHashMap<>();
            car.put("x", driver.x);
            car.put("y", driver.y);
            cars.add(car);
        }
        return cars;
    }

    private Map<String, Object> page(List<Map<String, Object>> list, int page, String key) {
        Map<String, Object> m = ok("");
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        m.put(key, from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE))));
        return m;
    }

    public synchronized void addTransaction(User user, int value, String comment) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", String.valueOf(nextId++));
        t.put("created_date", now());
        t.put("credit", user.credit);
        t.put("value", value);
        t.put("comment", comment);
        user.transactions.add(0, t);
    }

    private void sendCode(String mobile) {
        pending.put(mobile, new String[]{String.valueOf(1000 + random.nextInt(9000)), null});
    }

    private String newSession(User user) {
        if (user.session != null) sessions.remove(user.session);
        user.session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(user.session, user);
        return user.session;
    }

    private Map<String, Object> profile(User user, String session) {
        Map<String, Object> m = ok("");
        m.put("id", user.id);
        m.put("first_name", user.firstName);
        m.put("last_name", user.lastName);
        m.put("image", user.image);
        m.put("invite_code", user.inviteCode);
        m.put("email", user.email);
        m.put("session", session);
        m.put("offer", user.offer);
        m.put("credit", user.credit);
        m.put("default_pay", user.defaultPay);
        return m;
    }

    static Object[] service(int type) {
        for (Object[] s : SERVICES) if ((Integer) s[0] == type) return s;
        return null;
    }

    static String serviceName(int type) {
        Object[] s = service(type);
        return s == null ? "" : (String) s[1];
    }

    /** Base fare plus the fare per km of the route, rounded to 1,000 rial. */
    static int fare(int type, double[] points, boolean roundTrip) {
        Object[] s = service(type);
        double rial = (Integer) s[2] + (Integer) s[3] * routeKm(points, roundTrip);
        return (int) Math.round(rial / 1000) * 1000;
    }

    static double routeKm(double[] points, boolean roundTrip) {
        double km = 0;
        double x = points[0], y = points[1];
        for (int i = 2; i < 6; i += 2) {
            if (points[i] == 0 && points[i + 1] == 0) continue;
            km += distanceKm(x, y, points[i], points[i + 1]);
            x = points[i];
            y = points[i + 1];
        }
        return roundTrip ? km * 2 : km;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The nearest named place, or the coordinates themselves. */
    static String address(double x, double y) {
        Object[] nearest = null;
        for (Object[] place : PLACES) {
            if (nearest == null || distanceKm(x, y, (Double) place[2], (Double) place[3]) < distanceKm(x, y, (Double) nearest[2], (Double) nearest[3])) nearest = place;
        }
        return distanceKm(x, y, (Double) nearest[2], (Double) nearest[3]) < 1.5 ? "نزدیک " + nearest[1]
                : String.format(java.util.Locale.US, "%.4f, %.4f", x, y);
    }

    private static Map<String, Object> kv(String key, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("key", key);
        m.put("value", value);
        return m;
    }

    private static String now() {
        return time(System.currentTimeMillis() / 1000);
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new Date(seconds * 1000));
    }

    /** No email, or one of the form name@host.domain. */
    private static boolean validEmail(String email) {
        return email == null || email.isEmpty() || email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** What the passenger pays: the fare less the order's discount per cent. */
    private static int paid(Order order) {
        return order.cost * (100 - order.offer) / 100;
    }

    private static String str(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
    }

    private static double num(JsonObject in, String key) {
        return in.has(key) ? in.get(key).getAsDouble() : 0;
    }

    static Map<String, Object> ok(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result_code", 1);
        m.put("result_msg", message);
        return m;
    }

    static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result_code", code);
        m.put("result_msg", message);
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}

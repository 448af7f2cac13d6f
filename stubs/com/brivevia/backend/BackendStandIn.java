/*
 * Stand-in for the app's backend server (utils/Contans.getUrl), the WeChat web API and the WeChat push
 * server, which can't be had here: a small working replacement that runs on this machine and keeps its
 * data in memory. It speaks the app's wire format (utils/HttpsUtils: a POST form field "jsonBean"
 * holding the request bean's JSON, the reply a JSON object parsed into the same bean). The app reaches
 * it through the setting Contans.SERVER_URL (system property healthapp.server).
 * Start: java -cp "target/classes:$(cat target/cp.txt)" com.brivevia.backend.BackendStandIn [port] [host]
 */
package com.brivevia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendStandIn {
    private final HttpServer server;
    /** residents by userId (the phone number), reports by documentSerialNumber */
    private final Map<String, JsonObject> residents = new LinkedHashMap<>();
    private final Map<String, JsonObject> reports = new LinkedHashMap<>();
    /** WeChat: access token and refresh token to openid, codes already exchanged */
    private final Map<String, String> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private long nextId = 1;
    /** what the SMS endpoint received (the jsonBean text as sent) and the push messages received */
    public final List<String> smsReceived = new CopyOnWriteArrayList<>();
    public final List<JsonObject> pushed = new CopyOnWriteArrayList<>();

    private BackendStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on host:port (port 0 picks a free one). */
    public static BackendStandIn start(String host, int port) throws IOException {
        final BackendStandIn s = new BackendStandIn(HttpServer.create(new InetSocketAddress(host, port), 0));
        s.server.createContext("/", ex -> s.handle(ex));
        s.server.start();
        return s;
    }

    public String url() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn s = start(args.length > 1 ? args[1] : "127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println("Backend stand-in listening on " + s.url() + "  (point the app at it: -Dhealthapp.server=" + s.url() + ")");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.equals("/api/wechat/wechat-qr-image") || path.equals("/sns/headimg")) {
                String who = path.startsWith("/sns") ? query.get("openid") : query.get("userId");
                send(ex, 200, "image/png", png(who == null ? "" : who));
                return;
            }
            JsonObject reply;
            if (path.startsWith("/sns/")) {
                reply = weChat(path, query, base);
            } else if (path.startsWith("/api/wechat/wechat-qr/")) {
                // WeChatDialog asks for /api/wechat/wechat-qr/userId=<id>; the reply names the image address
                String userId = path.substring(path.indexOf('=') + 1);
                reply = userId.isEmpty() || path.indexOf('=') < 0 ? fail("400", "userId missing")
                        : ok(new com.google.gson.JsonPrimitive(base + "/api/wechat/wechat-qr-image?userId=" + userId));
            } else {
                String raw = body(ex);
                reply = api(path, raw, json(raw));
            }
            if (reply == null) {
                send(ex, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject api(String path, String raw, JsonObject req) {
        if (path.equals("/api/common/send/single-verification-sms")) {
            return sms(raw, req);
        }
        if (!path.startsWith("/api/common/") && !path.equals("/wx/sendmessage")) {
            return null;
        }
        if (req == null) {
            return fail("400", "request is not JSON");
        }
        switch (path) {
            case "/api/common/create/resident-info": return createResident(req);
            case "/api/common/search/resident-info": return searchResidents(req);
            case "/api/common/resident-login": return login(req);
            case "/api/common/change/resident-info-password": return changePassword(req);
            case "/api/common/sync/resident-info": return syncResident(req);
            case "/api/common/invalidate/resident-info": return invalidate(req);
            case "/api/common/delete-and-create/examining-report-exams": return saveReports(req);
            case "/api/common/search/resident-health-exam-data": return searchExamData(req);
            case "/api/common/search/examining-report-exam": return searchReports(req);
            case "/wx/sendmessage": return push(req);
            default: return null;
        }
    }

    // ---------------- residents ----------------

    private JsonObject createResident(JsonObject req) {
        String userId = str(req, "userId");
        if (empty(userId) || empty(str(req, "password"))) {
            return fail("400", "userId and password are required");
        }
        if (enabled(residents.get(userId))) {
            return fail("409", "userId " + userId + " is already registered");
        }
        JsonObject r = req.deepCopy();
        r.addProperty("id", nextId++);
        r.addProperty("residentId", UUID.randomUUID().toString().replace("-", ""));
        r.addProperty("enable", "1");
        r.addProperty("createTime", now());
        if (empty(str(r, "mobilePhone"))) {
            r.addProperty("mobilePhone", userId);
        }
        residents.put(userId, r);
        return ok(idsOf(r));
    }

    private JsonObject searchResidents(JsonObject req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : residents.values()) {
            if (enabled(r) && matches(req, r, "userId") && matches(req, r, "residentId")) {
                found.add(visible(r));
            }
        }
        return page(req, found);
    }

    private JsonObject login(JsonObject req) {
        JsonObject r = residents.get(String.valueOf(str(req, "userId")));
        if (!enabled(r)) {
            return fail("300002", "resident does not exist");
        }
        if (!str(r, "password").equals(str(req, "password"))) {
            return fail("300011", "wrong password");
        }
        JsonObject reply = ok(visible(r));
        reply.addProperty("code", "300001");
        return reply;
    }

    private JsonObject changePassword(JsonObject req) {
        JsonObject r = residents.get(String.valueOf(str(req, "userId")));
        if (!enabled(r)) {
            return fail("404", "resident does not exist");
        }
        if (empty(str(req, "password"))) {
            return fail("400", "password is required");
        }
        r.addProperty("password", str(req, "password"));
        return ok(null);
    }

    private JsonObject syncResident(JsonObject req) {
        JsonObject r = residents.get(String.valueOf(str(req, "userId")));
        if (!enabled(r)) {
            return fail("404", "resident does not exist");
        }
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().equals("id") && !e.getKey().equals("residentId")) {
                r.add(e.getKey(), e.getValue());
            }
        }
        return ok(idsOf(r));
    }

    private JsonObject invalidate(JsonObject req) {
        for (JsonObject r : residents.values()) {
            if (enabled(r) && str(r, "residentId").equals(str(req, "residentId"))) {
                r.addProperty("enable", "0");
                return ok(null);
            }
        }
        return fail("404", "resident does not exist");
    }

    // ---------------- SMS and push ----------------

    /** Records every request; it can only send to the numbers of a readable (not encrypted) request. */
    private JsonObject sms(String raw, JsonObject req) {
        smsReceived.add(raw);
        JsonArray numbers = req != null && req.get("phoneNumbers") instanceof JsonArray ? req.getAsJsonArray("phoneNumbers") : null;
        if (numbers == null || numbers.size() == 0) {
            return fail("400", "no phone number could be read from the request");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("result", 0);
        sent.addProperty("errMsg", "OK");
        sent.addProperty("fee", numbers.size());
        sent.addProperty("sid", "sms-" + smsReceived.size());
        return ok(sent);
    }

    private JsonObject push(JsonObject req) {
        pushed.add(req);
        String openId = null;
        for (Map.Entry<String, JsonElement> e : req.entrySet()) {
            if (e.getKey().equalsIgnoreCase("openid")) {
                openId = str(req, e.getKey());
            }
        }
        JsonObject reply = new JsonObject();
        boolean valid = !empty(openId) && req.get("data") instanceof JsonObject;
        reply.addProperty("errcode", valid ? 0 : 40003);
        reply.addProperty("errmsg", valid ? "ok" : "invalid openid or no data");
        if (valid) {
            reply.addProperty("msgid", pushed.size());
        }
        return reply;
    }

    // ---------------- exams ----------------

    /**
     * Each report replaces the one stored under its documentSerialNumber; its data rows replace the
     * stored rows of the same serials, and rows stored under other serials (earlier segments) stay.
     */
    private JsonObject saveReports(JsonObject req) {
        JsonArray list = req.get("jsonBeans") instanceof JsonArray ? req.getAsJsonArray("jsonBeans") : new JsonArray();
        for (JsonElement e : list) {
            if (!e.isJsonObject() || empty(str(e.getAsJsonObject(), "documentSerialNumber"))) {
                return fail("400", "every report needs a documentSerialNumber");
            }
        }
        if (list.size() == 0) {
            return fail("400", "no report in jsonBeans");
        }
        for (JsonElement e : list) {
            JsonObject report = e.getAsJsonObject().deepCopy();
            String serial = str(report, "documentSerialNumber");
            JsonObject old = reports.remove(serial);
            report.addProperty("id", nextId++);
            JsonArray rows = report.get("residentHealthExamDataBeans") instanceof JsonArray
                    ? report.getAsJsonArray("residentHealthExamDataBeans") : new JsonArray();
            for (JsonElement row : rows) {
                JsonObject o = row.getAsJsonObject();
                o.addProperty("id", nextId++);
                for (String key : new String[]{"documentSerialNumber", "residentId", "createTime"}) {
                    if (empty(str(o, key)) && report.has(key)) {
                        o.add(key, report.get(key));
                    }
                }
                if (empty(str(o, "enable"))) {
                    o.addProperty("enable", "1");
                }
            }
            if (old != null) {
                Set<String> serials = new HashSet<>();
                for (JsonElement row : rows) {
                    serials.add(str(row.getAsJsonObject(), "documentSerialNumber"));
                }
                for (JsonElement row : old.getAsJsonArray("residentHealthExamDataBeans")) {
                    if (!serials.contains(str(row.getAsJsonObject(), "documentSerialNumber"))) {
                        rows.add(row);
                    }
                }
            }
            report.add("residentHealthExamDataBeans", rows);
            reports.put(serial, report);
        }
        return ok(new com.google.gson.JsonPrimitive(list.size()));
    }

    /** Data rows by resident, item codes (the exam type), serial, validity and createTime range. */
    private JsonObject searchExamData(JsonObject req) {
        Set<String> codes = new HashSet<>();
        if (req.get("itemCodes") instanceof JsonArray) {
            for (JsonElement c : req.getAsJsonArray("itemCodes")) {
                codes.add(c.getAsString());
            }
        }
        JsonArray found = new JsonArray();
        for (JsonObject report : reports.values()) {
            for (JsonElement row : report.getAsJsonArray("residentHealthExamDataBeans")) {
                JsonObject o = row.getAsJsonObject();
                if ((codes.isEmpty() || codes.contains(str(o, "itemCode"))) && matches(req, o, "residentId")
                        && matches(req, o, "documentSerialNumber") && matches(req, o, "enable")
                        && inRange(str(o, "createTime"), str(req, "startTime"), str(req, "endTime"))) {
                    found.add(o);
                }
            }
        }
        return ok(found.size() == 0 ? null : found);
    }

    /** Reports (without their rows) by resident, type, serial and exam time, newest first. */
    private JsonObject searchReports(JsonObject req) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject report : reports.values()) {
            String time = empty(str(report, "examTime")) ? str(report, "createTime") : str(report, "examTime");
            if (matches(req, report, "residentId") && matches(req, report, "typeId")
                    && matches(req, report, "documentSerialNumber") && inRange(time, str(req, "startTime"), str(req, "endTime"))) {
                JsonObject copy = report.deepCopy();
                copy.remove("residentHealthExamDataBeans");
                found.add(copy);
            }
        }
        Collections.sort(found, (a, b) -> String.valueOf(str(b, "createTime")).compareTo(String.valueOf(str(a, "createTime"))));
        return page(req, found);
    }

    // ---------------- WeChat web API ----------------

    private JsonObject weChat(String path, Map<String, String> q, String base) {
        JsonObject reply = new JsonObject();
        String openId;
        switch (path) {
            case "/sns/oauth2/access_token":
                String code = q.get("code");
                if (empty(q.get("appid")) || !"authorization_code".equals(q.get("grant_type"))) {
                    return error(40013, "invalid appid or grant_type");
                }
                if (empty(code) || !usedCodes.add(code)) {
                    return error(40029, "invalid code");
                }
                openId = "o" + sha(q.get("appid") + ":" + code).substring(0, 27);
                String refresh = UUID.randomUUID().toString().replace("-", "");
                refreshTokens.put(refresh, openId);
                return token(openId, refresh);
            case "/sns/oauth2/refresh_token":
                openId = refreshTokens.get(String.valueOf(q.get("refresh_token")));
                if (openId == null || !"refresh_token".equals(q.get("grant_type"))) {
                    return error(40030, "invalid refresh_token");
                }
                return token(openId, q.get("refresh_token"));
            case "/sns/auth":
            case "/sns/userinfo":
                openId = q.get("openid");
                if (empty(openId) || !openId.equals(accessTokens.get(String.valueOf(q.get("access_token"))))) {
                    return error(40001, "invalid access_token or openid");
                }
                if (path.equals("/sns/auth")) {
                    return error(0, "ok");
                }
                reply.addProperty("openid", openId);
                reply.addProperty("nickname", "wx_" + openId.substring(openId.length() - 6));
                reply.addProperty("sex", 1 + (Character.digit(openId.charAt(openId.length() - 1), 16) & 1));
                reply.addProperty("province", "");
                reply.addProperty("city", "");
                reply.addProperty("country", "");
                reply.addProperty("headimgurl", base + "/sns/headimg?openid=" + openId);
                reply.add("privilege", new JsonArray());
                reply.addProperty("unionid", unionId(openId));
                return reply;
            default:
                return null;
        }
    }

    private JsonObject token(String openId, String refresh) {
        String access = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, openId);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", access);
        reply.addProperty("expires_in", 7200);
        reply.addProperty("refresh_token", refresh);
        reply.addProperty("openid", openId);
        reply.addProperty("scope", "snsapi_userinfo");
        reply.addProperty("unionid", unionId(openId));
        return reply;
    }

    private static String unionId(String openId) {
        return "u" + sha(openId).substring(0, 27);
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", code);
        reply.addProperty("errmsg", msg);
        return reply;
    }

    // ---------------- helpers ----------------

    private static JsonObject ok(JsonElement resultBean) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "200");
        reply.addProperty("isSuccess", true);
        reply.addProperty("msg", "success");
        if (resultBean != null) {
            reply.add("resultBean", resultBean);
        }
        reply.addProperty("serverTime", now());
        return reply;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject reply = ok(null);
        reply.addProperty("code", code);
        reply.addProperty("isSuccess", false);
        reply.addProperty("msg", msg);
        return reply;
    }

    /** One page (page, pageLimit) of the list; resultBean is left out when nothing matched. */
    private static JsonObject page(JsonObject req, List<JsonObject> all) {
        int limit = num(req, "pageLimit", 100), page = num(req, "page", 1);
        JsonArray part = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            part.add(all.get(i));
        }
        JsonObject reply = ok(part.size() == 0 ? null : part);
        JsonObject info = new JsonObject();
        info.addProperty("page", page);
        info.addProperty("pageLimit", limit);
        info.addProperty("pageStart", (page - 1) * limit + 1);
        info.addProperty("totalLimit", all.size());
        info.addProperty("totalPage", String.valueOf((all.size() + limit - 1) / limit));
        reply.add("resultPageBean", info);
        return reply;
    }

    private static JsonObject idsOf(JsonObject r) {
        JsonObject ids = new JsonObject();
        ids.add("residentId", r.get("residentId"));
        ids.add("id", r.get("id"));
        return ids;
    }

    /** A resident as the replies show it: everything but the password. */
    private static JsonObject visible(JsonObject r) {
        JsonObject copy = r.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static boolean enabled(JsonObject r) {
        return r != null && "1".equals(str(r, "enable"));
    }

    /** true when the request leaves the field empty or the record holds the same value */
    private static boolean matches(JsonObject req, JsonObject record, String key) {
        return empty(str(req, key)) || str(req, key).equals(str(record, key));
    }

    /** times as "yyyy-MM-dd HH:mm:ss"; an end given as a date alone takes in the whole day */
    private static boolean inRange(String time, String start, String end) {
        if (empty(start) && empty(end)) {
            return true;
        }
        if (time == null) {
            return false;
        }
        return (empty(start) || time.compareTo(start) >= 0)
                && (empty(end) || time.substring(0, Math.min(time.length(), end.length())).compareTo(end) <= 0);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int fallback) {
        try {
            int n = Integer.parseInt(str(o, key));
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** The request's JSON: the form field jsonBean, or the whole body; null when it is not JSON. */
    private static JsonObject json(String raw) {
        try {
            JsonElement e = new JsonParser().parse(raw);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            String field = form(text).get("jsonBean");
            return field == null ? "" : field;
        }
        return text;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static String sha(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A QR-like grayscale PNG made from the text: 21x21 modules with the three corner finder squares,
     * the other modules set from the text's SHA-256 chain (a picture of the text, not a decodable QR code).
     */
    static byte[] png(String text) throws IOException {
        int n = 21, scale = 8, size = (n + 8) * scale;
        StringBuilder bits = new StringBuilder();
        for (String h = sha(text); bits.length() < n * n; h = sha(h)) {
            for (char c : h.toCharArray()) {
                bits.append(String.format("%4s", Integer.toBinaryString(Character.digit(c, 16))).replace(' ', '0'));
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            pixels.write(0); // filter: none
            for (int x = 0; x < size; x++) {
                int mx = x / scale - 4, my = y / scale - 4;
                boolean dark = false;
                if (mx >= 0 && my >= 0 && mx < n && my < n) {
                    int fx = mx < 7 ? mx : mx - (n - 7), fy = my < 7 ? my : my - (n - 7);
                    boolean finder = fx >= 0 && fx < 7 && fy >= 0 && fy < 7 && !(mx >= 7 && my >= 7);
                    dark = finder ? Math.max(Math.abs(fx - 3), Math.abs(fy - 3)) != 2 : bits.charAt(my * n + mx) == '1';
                }
                pixels.write(dark ? 0 : 255);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(pixels.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 0, 0, 0, 0}); // 8-bit grayscale
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}

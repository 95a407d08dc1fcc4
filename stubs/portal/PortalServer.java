// Stand-in for the app's film-portal server (HttpRequest's HTTP_DATA_ADDRESS, HTTP_USER_LOGIN_ADDRESS, the
// HOME_URL web pages with SKIN, and the image and update files): a small HTTP server on 127.0.0.1 over a data
// file (portal-data.json). It checks the head of each request (appKey, validCode = upper MD5(timestamp + key))
// and the body signs, answers each tradeId from its data, keeps what the app changes (want-see counts,
// cancelled orders) in memory, and serves the image and update files the data names.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PortalServer {

    /** Key and app key of the data interface (HttpRequest.KEY / APP_KEY_VALUE). */
    public static final String KEY = "pt-data-key-5f3a91";
    public static final String APP_KEY = "pt-app-0001";
    /** Key and app key of the user interface (HttpRequest.USER_KEY / USER_KEY_VALUE). */
    public static final String USER_KEY = "pt-user-key-c27e40";
    public static final String USER_APP_KEY = "pt-user-app-0001";
    public static final String DEFAULT_DATA = "stubs/portal/portal-data.json";
    public static final String DATA_PATH = "/Interface/MobileInterface.ashx";
    public static final String USER_PATH = "/API/ApiDoing.aspx";

    private static final int CANCELLED = 3;
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject data;
    private final LocalDate today = LocalDate.now();
    private final Map<String, byte[]> made = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> wantSeers = new HashMap<>();

    /** An error answered as a head with errCode non-"0". */
    private static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fault(String code, String msg) { super(msg); this.code = code; }
    }

    private PortalServer(int port, String dataPath) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PortalServer start(int port) { return start(port, DEFAULT_DATA); }

    public static PortalServer start(int port, String dataPath) {
        try {
            return new PortalServer(port, dataPath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println(s.baseUrl());
    }

    // ------------------------------------------------------------------ routes

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String name = path.substring(1);
            if (path.equals(DATA_PATH) || path.equals(USER_PATH)) {
                String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (raw.isEmpty() && ex.getRequestURI().getRawQuery() != null) {
                    raw = ex.getRequestURI().getRawQuery();
                }
                JsonObject reply;
                try {
                    reply = answer(param(raw), path.equals(USER_PATH));
                } catch (RuntimeException e) {
                    Fault f = e instanceof Fault ? (Fault) e : new Fault("1001", "参数错误: " + e.getMessage());
                    reply = obj("head", obj("errCode", f.code, "errMsg", f.getMessage()));
                }
                send(ex, 200, JSON, abs(reply).toString().getBytes(StandardCharsets.UTF_8));
            } else if ("default/getskin".equals(query.get("r"))) {
                send(ex, 200, JSON, abs(data.get("skin")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (named(name) && name.startsWith("img/")) {
                String sizeType = query.getOrDefault("sizeType", "");
                send(ex, 200, "image/png", made.computeIfAbsent(name + "?" + sizeType, k -> png(name, sizeType)));
            } else if (named(name)) {
                sendRange(ex, made.computeIfAbsent(name, PortalServer::apk));
            } else if (name.startsWith("img/") || name.startsWith("files/")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String r = query.getOrDefault("r", path);
                String areaNo = query.getOrDefault("areaNo", "");
                if (r.equals("default/areanocookie") && areaNo.matches("\\d{6}")) {
                    ex.getResponseHeaders().add("Set-Cookie", "areaNo=" + areaNo + "; Path=/");
                }
                String t = r.replace("&", "&amp;").replace("<", "&lt;");
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t
                        + "</title></head><body><h1>" + t + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Files answer "Range: bytes=N-" (the download resumes) with 206 from N. */
    private static void sendRange(HttpExchange ex, byte[] bytes) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-")
                ? Math.min(bytes.length, Integer.parseInt(range.substring(6, range.length() - 1))) : 0;
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        send(ex, from > 0 ? 206 : 200, "application/vnd.android.package-archive", Arrays.copyOfRange(bytes, from, bytes.length));
    }

    // ------------------------------------------------------------------ protocol

    /** The JSON of the form field "param": raw (HttpURLConnection path; one JSON value is read, so a
     *  following "&zip=..." is left alone) or URL-encoded (xUtils path). */
    private static JsonObject param(String raw) {
        int at = ("&" + raw).indexOf("&param=");
        failIf(at < 0, "1001", "缺少param参数");
        String v = raw.substring(at + 6);
        JsonElement e = null;
        try {
            e = v.startsWith("{") ? JsonParser.parseReader(new JsonReader(new StringReader(v)))
                    : JsonParser.parseString(URLDecoder.decode(v.split("&")[0], StandardCharsets.UTF_8));
        } catch (RuntimeException ignored) {
            // answered below
        }
        failIf(e == null || !e.isJsonObject() || !(e.getAsJsonObject().get("head") instanceof JsonObject),
                "1001", "param不是有效的请求JSON");
        return e.getAsJsonObject();
    }

    private synchronized JsonObject answer(JsonObject p, boolean user) {
        JsonObject head = p.getAsJsonObject("head");
        String tradeId = str(head, "tradeId"), timestamp = str(head, "timestamp");
        failIf(!(user ? USER_APP_KEY : APP_KEY).equals(str(head, "appKey")), "1003", "appKey无效");
        failIf(!timestamp.matches("\\d{14}") || !md5(timestamp + (user ? USER_KEY : KEY)).equals(str(head, "validCode")),
                "1002", "validCode校验失败");
        JsonObject b = p.has("body") && p.get("body").isJsonObject() ? p.getAsJsonObject("body") : new JsonObject();
        failIf(user != tradeId.equals("checkUpdate"), "1004", "未知的tradeId: " + tradeId);
        switch (tradeId) {
            case "getHotFilms": return getHotFilms(b);
            case "getComingFilms": return list("films", films("coming", null));
            case "getCinemas": return getCinemas(b);
            case "getAdList": return getAdList(b);
            case "selfWantSee": return selfWantSee(b);
            case "signPointHistoryRecord": return signPointHistoryRecord(b);
            case "syncAds": return syncAds(b);
            case "checkUpdate": return checkUpdate(b);
            case "cancelOrder":
                return ok("订单已取消", cancel(b, "userId", "orderType", str(b, "orderType"), false));
            case "cancelCmccPay":
                String no = str(cancel(b, "mobileNo", "payType", "cmcc", true), "orderNo");
                return ok("话费支付已取消", obj("cancelStatus", 1, "orderNo", no, "sign", md5(no + 1 + KEY)));
            case "cancelCouponTicketPay": return couponBody(cancel(b, "userId", "payType", "coupon", true));
            case "canceldiscountTicketPay": return couponBody(cancel(b, "mobileNo", "payType", "discount", true));
            default: throw new Fault("1004", "未知的tradeId: " + tradeId);
        }
    }

    private JsonObject getHotFilms(JsonObject b) {
        String cinemaNo = str(b, "cinemaNo"), areaNo = str(b, "areaNo");
        Map<String, Integer> shows = new LinkedHashMap<>();
        failIf(cinemaNo.isEmpty() && areaNo.isEmpty(), "1001", "缺少areaNo或cinemaNo");
        boolean found = false;
        for (JsonElement e : data.getAsJsonArray("cinemas")) {
            JsonObject c = e.getAsJsonObject();
            if (cinemaNo.isEmpty() ? inArea(c, areaNo) : str(c, "cinemaNo").equals(cinemaNo)) {
                found = true;
                for (Map.Entry<String, JsonElement> s : c.getAsJsonObject("shows").entrySet()) {
                    shows.merge(s.getKey(), s.getValue().getAsInt(), Integer::sum);
                }
            }
        }
        failIf(!cinemaNo.isEmpty() && !found, "1006", "影院不存在: " + cinemaNo);
        return list("films", films("hot", shows));
    }

    /** Films of a status; with shows, only those shown, numOfShows = their count. */
    private JsonArray films(String status, Map<String, Integer> shows) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("films")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "status").equals(status) && (shows == null || shows.containsKey(str(f, "filmNo")))) {
                JsonObject copy = f.deepCopy();
                if (shows != null) {
                    copy.addProperty("numOfShows", shows.get(str(f, "filmNo")));
                }
                out.add(copy);
            }
        }
        return out;
    }

    private static boolean inArea(JsonObject c, String areaNo) {
        return str(c, "cityNo").equals(areaNo) || str(c, "areaNo").equals(areaNo);
    }

    private JsonObject getCinemas(JsonObject b) {
        String areaNo = str(b, "areaNo"), filmNo = str(b, "filmNo");
        failIf(areaNo.isEmpty(), "1001", "缺少areaNo");
        JsonObject u = find("users", "mobileNo", str(b, "mobileNo"));
        JsonArray often = u == null || str(b, "mobileNo").isEmpty() ? new JsonArray() : u.getAsJsonArray("oftenGoTo");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("cinemas")) {
            JsonObject c = e.getAsJsonObject();
            if (inArea(c, areaNo) && (filmNo.isEmpty() || c.getAsJsonObject("shows").has(filmNo))) {
                JsonObject copy = c.deepCopy();
                copy.addProperty("oftenGoTo", often.contains(c.get("cinemaNo")) ? 1 : 0);
                out.add(copy);
            }
        }
        return list("cinemas", out);
    }

    private JsonObject getAdList(JsonObject b) {
        String cityNo = str(b, "cityNo"), cinemaNo = str(b, "cinemaNo");
        failIf(cityNo.isEmpty(), "1001", "缺少cityNo");
        List<JsonObject> ads = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "cityNo").equals(cityNo) && (str(a, "cinemaNo").isEmpty() || str(a, "cinemaNo").equals(cinemaNo))) {
                ads.add(a);
            }
        }
        ads.sort(Comparator.comparingInt(a -> Integer.parseInt(str(a, "Sort"))));
        JsonArray out = new JsonArray();
        ads.forEach(out::add);
        return list("adList", out);
    }

    private JsonObject selfWantSee(JsonObject b) {
        String userId = str(b, "userId"), mobileNo = str(b, "mobileNo"), filmNo = str(b, "filmNo"), status = str(b, "status");
        checkSign(b, userId, mobileNo, filmNo, str(b, "operType"));
        JsonObject film = find("films", "filmNo", filmNo);
        failIf(film == null || !str(film, "status").equals("coming"), "1006", "影片不存在或已上映: " + filmNo);
        failIf(!status.equals("1") && !status.equals("0"), "1001", "status只能为1或0");
        String who = userId.isEmpty() ? mobileNo : userId;
        Set<String> seers = wantSeers.computeIfAbsent(filmNo, k -> new HashSet<>());
        boolean changed = who.isEmpty() || (status.equals("1") ? seers.add(who) : seers.remove(who));
        int count = film.get("hobbyPrecent").getAsInt();
        if (changed) {
            film.addProperty("hobbyPrecent", Math.max(0, count + (status.equals("1") ? 1 : -1)));
        }
        JsonArray out = new JsonArray();
        out.add(film.deepCopy());
        return list("films", out);
    }

    private JsonObject signPointHistoryRecord(JsonObject b) {
        String userId = str(b, "userId");
        checkSign(b, userId, str(b, "year"), str(b, "month"));
        long year = num(b, "year"), month = num(b, "month");
        TreeSet<LocalDate> days = new TreeSet<>();
        JsonObject u = userId.isEmpty() ? null : find("users", "userId", userId);
        if (u != null) {
            for (JsonElement e : u.getAsJsonArray("signIns")) {
                LocalDate d = day(e.getAsString());
                if (d.getYear() == year && d.getMonthValue() == month) {
                    days.add(d);
                }
            }
        }
        StringBuilder points = new StringBuilder(), times = new StringBuilder();
        for (LocalDate d : days) {
            points.append(points.length() > 0 ? "," : "").append(d.getDayOfMonth());
            times.append(times.length() > 0 ? "," : "").append(d);
        }
        return ok("成功", obj("userId", userId, "thePoints", points, "packetIds", "", "thePointTimes", times));
    }

    /** The splash ads running at syncTime (ms; the app sends the current time), their images in the size of
     *  the screen type imageSizeType (MobileUtil.getScreenType; splashSizes). */
    private JsonObject syncAds(JsonObject b) {
        long at = num(b, "syncTime");
        String sizeType = String.valueOf(num(b, "imageSizeType"));
        String size = data.getAsJsonObject("splashSizes").has(sizeType) ? "?sizeType=" + sizeType : "";
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("splashAds")) {
            JsonObject a = e.getAsJsonObject();
            if (ms(day(str(a, "start"))) <= at && at < ms(day(str(a, "end")).plusDays(1))) {
                out.add(obj("image", str(a, "image") + size, "url", a.get("url")));
            }
        }
        return ok("成功", obj("syncTime", String.valueOf(System.currentTimeMillis()), "images", out));
    }

    /** The newest version above verCode; forced when any skipped newer version is forced. */
    private JsonObject checkUpdate(JsonObject b) {
        long verCode = num(b, "verCode");
        JsonObject best = null;
        boolean force = false;
        for (JsonElement e : data.getAsJsonArray("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("newVerCode").getAsInt() > verCode) {
                force |= v.get("forceUpdate").getAsBoolean();
                if (best == null || v.get("newVerCode").getAsInt() > best.get("newVerCode").getAsInt()) {
                    best = v;
                }
            }
        }
        failIf(best == null, "1", "no update");
        JsonObject r = best.deepCopy();
        r.addProperty("forceUpdate", force);
        return ok("有新版本", r);
    }

    /** Cancels an order of the asking owner whose field has the expected value; signed ones check
     *  sign = upper MD5(orderNo + owner + KEY). */
    private JsonObject cancel(JsonObject b, String owner, String field, String expected, boolean signed) {
        String orderNo = str(b, "orderNo");
        if (signed) {
            checkSign(b, orderNo, str(b, owner));
        }
        JsonObject o = orderNo.isEmpty() ? null : find("orders", "orderNo", orderNo);
        failIf(o == null, "1006", "订单不存在: " + orderNo);
        failIf(!str(o, owner).equals(str(b, owner)), "1006", "订单不属于该用户");
        failIf(!str(o, field).equals(expected), "1006", "订单" + field + "不符");
        failIf(o.get("orderStatus").getAsInt() == CANCELLED, "1006", "订单已取消，不能重复取消");
        o.addProperty("orderStatus", CANCELLED);
        return obj("orderNo", orderNo, "orderStatus", CANCELLED, "orderPrice", o.get("orderPrice"));
    }

    private static JsonObject couponBody(JsonObject r) {
        r.addProperty("sign", md5(str(r, "orderNo") + CANCELLED + KEY));
        return ok("退款成功", r);
    }

    private static void failIf(boolean bad, String code, String msg) {
        if (bad) {
            throw new Fault(code, msg);
        }
    }

    private static long num(JsonObject b, String k) {
        try {
            return Long.parseLong(str(b, k));
        } catch (NumberFormatException e) {
            throw new Fault("1001", k + "无效");
        }
    }

    private static void checkSign(JsonObject b, String... parts) {
        failIf(!md5(String.join("", parts) + KEY).equals(str(b, "sign")), "1005", "sign校验失败");
    }

    // ------------------------------------------------------------------ helpers

    /** A JSON object of key, value pairs (JsonElement, Number, Boolean or text). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject ok(String msg, JsonObject body) {
        return obj("head", obj("errCode", "0", "errMsg", msg), "body", body);
    }

    private static JsonObject list(String name, JsonArray items) {
        return ok("成功", obj(name, items));
    }

    private JsonObject find(String table, String field, String value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long ms(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** "today", "today+N", "today-N" or an ISO date. */
    private LocalDate day(String s) {
        return s.startsWith("today") ? today.plusDays(s.length() > 5 ? Long.parseLong(s.substring(5).replace("+", "")) : 0)
                : LocalDate.parse(s);
    }

    /** A copy with the data's relative URLs on this server and its relative dates resolved. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), abs(en.getValue())));
            return o;
        } else if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(abs(x)));
            return a;
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("img/") || s.startsWith("files/") || s.startsWith("v4.0/")) {
                return new JsonPrimitive(baseUrl() + "/" + s);
            } else if (s.matches("today([+-]\\d+)?")) {
                return new JsonPrimitive(day(s).toString());
            }
        }
        return e;
    }

    /** Whether the data names this img/ or files/ path. */
    private synchronized boolean named(String name) {
        return name.matches("(img|files)/[\\w.-]+") && data.toString().contains("\"" + name + "\"");
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                try {
                    m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException ignored) {
                    // a malformed pair is skipped
                }
            }
        }
        return m;
    }

    /** Upper-case hex MD5 of the UTF-8 bytes. */
    static String md5(String s) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid PNG, sized by the screen type (splashSizes) or else by the name's kind (imageSizes), coloured
     *  by the name. */
    private byte[] png(String name, String sizeType) {
        String kind = name.substring(4).split("[_.]")[0];
        JsonArray size = data.getAsJsonObject("splashSizes").has(sizeType)
                ? data.getAsJsonObject("splashSizes").getAsJsonArray(sizeType)
                : data.getAsJsonObject("imageSizes").getAsJsonArray(kind);
        int w = size == null ? 100 : size.get(0).getAsInt(), h = size == null ? 100 : size.get(1).getAsInt();
        int colour = Integer.parseInt(md5(name).substring(0, 6), 16);
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            rows.write(0);
            for (int x = 0; x < w; x++) {
                rows.write(colour >> 16);
                rows.write(colour >> 8);
                rows.write(colour);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        byte[] z = new byte[rows.size() + 1024];
        z = Arrays.copyOf(z, deflater.deflate(z));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] d) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(d);
        out.writeBytes(ByteBuffer.allocate(4).putInt(d.length).array());
        out.writeBytes(t);
        out.writeBytes(d);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The update file: a zip (as an .apk is) of about 200 KB, so the download shows progress. */
    private static byte[] apk(String name) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                z.write(("stand-in update " + name).getBytes(StandardCharsets.UTF_8));
                z.putNextEntry(new ZipEntry("assets/payload.bin"));
                byte[] noise = new byte[200 * 1024];
                new Random(name.hashCode()).nextBytes(noise);
                z.write(noise);
            }
            return b.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

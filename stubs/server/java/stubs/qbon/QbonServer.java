/*
 * Stand-in for the coupon service the Qbon SDK (com.teltatro.qbonsdk) calls: the Solomo/SolomoSelf
 * hosts api.coupon-service.example (api/2.0/...) and b.coupon-service.example (tracking), which
 * can't be had. It answers every request the SDK sends on one base http://127.0.0.1:<port>, keeping
 * the hosts' paths, and computes each reply from its own offers, brands, categories and settings
 * (coupons.json beside this file) and the request: keyword, category and distance (searchRange miles
 * around latitude/longitude) filters, paging, one member per device, wallet and favourites per
 * member in memory, redeem marking the wallet entry used and taking one from the offer, version
 * replies from the settings (setSetting changes one).
 */
package stubs.qbon;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class QbonServer {
    private static final String API = "/api/2.0/";
    private static HttpServer server;
    private static JsonObject data;
    private static String base;
    /** Members by device id; each holds its id, token, wallet and favourites. */
    private static final Map<String, JsonObject> members = new HashMap<>();
    private static long nextTransaction = 5000;
    /** What the service received besides queries: customer-service questions, push ids, tracking hits. */
    public static final List<String> received = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        System.out.println("coupon service on http://127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8766));
    }

    /** Starts on 127.0.0.1 (port 0 takes a free one) with fresh data; returns the port bound. */
    public static synchronized int start(int port) throws IOException {
        stop();
        data = new Gson().fromJson(new InputStreamReader(QbonServer.class.getResourceAsStream("coupons.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        members.clear();
        received.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", QbonServer::serve);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Changes one of the service's settings (appVersion, minAppVersion, minSdkVersion, ...). */
    public static synchronized void setSetting(String name, String value) {
        data.getAsJsonObject("settings").addProperty(name, value);
    }

    private static synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.startsWith("/image/")) {
            image(ex, path.hashCode());
            return;
        }
        JsonObject reply;
        if (path.startsWith(API)) {
            try {
                reply = api(path.substring(API.length()), ex.getRequestMethod(), p);
            } catch (RuntimeException e) { // a request the service can't read
                e.printStackTrace();
                reply = fail("400", String.valueOf(e));
            }
        } else { // b-host: daily count, push views, impressions
            received.add(path);
            reply = ok();
        }
        byte[] body = (reply == null ? "{\"status\":\"error\",\"code\":\"404\",\"message\":\"No such request\"}"
                : reply.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static JsonObject api(String act, String method, Map<String, String> p) {
        JsonObject set = data.getAsJsonObject("settings");
        String[] seg = act.split("/");
        switch (act) {
            case "version/app": {
                JsonObject v = new JsonObject();
                String app = p.getOrDefault("appVersion", "0");
                v.addProperty("updateStatus", older(app, s(set, "minAppVersion")) ? "2"
                        : older(app, s(set, "appVersion")) ? "1" : "0");
                v.addProperty("appVersion", s(set, "appVersion"));
                v.addProperty("details", s(set, "updateDetails"));
                v.addProperty("url", base + s(set, "updateUrl"));
                return items(v);
            }
            case "version/sdk": {
                JsonObject v = new JsonObject();
                v.addProperty("is_disable", String.valueOf(older(p.getOrDefault("sdkVersion", "0"), s(set, "minSdkVersion"))));
                return items(v);
            }
            case "account/profile/get": {
                JsonObject member = member(p);
                if (member == null) return fail("3013", "Sign-in needs a device id");
                JsonObject r = ok();
                JsonObject m = new JsonObject();
                m.add("id", member.get("id"));
                m.add("token", member.get("token"));
                r.add("member", m);
                return r;
            }
            case "account/pnsRegister":
                received.add("pns " + p.get("deviceId") + " " + p.get("pns"));
                return ok();
            case "offers":
            case "offers/search": {
                String keyword = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                List<String> cats = p.containsKey("categories") ? List.of(p.get("categories").split(",")) : List.of();
                double range = Double.parseDouble(p.getOrDefault("searchRange", "0")); // miles; 0: anywhere
                List<JsonElement> found = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("offers")) {
                    JsonObject o = e.getAsJsonObject();
                    if ((cats.isEmpty() || cats.contains(s(o, "categoryId"))) && (keyword.isEmpty()
                            || (s(o, "offerName") + " " + s(o, "detail")).toLowerCase(Locale.ROOT).contains(keyword))
                            && (range <= 0 || !p.containsKey("latitude") || miles(o, p) <= range)) {
                        found.add(offer(o));
                    }
                }
                return page(found, p);
            }
            case "categories": {
                JsonObject r = ok();
                r.add("items", data.get("categories"));
                return r;
            }
            case "banner/lists": {
                JsonArray list = new JsonArray();
                int n = 0;
                for (JsonElement e : data.getAsJsonArray("banners")) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.addProperty("oriImage", base + "/image/banner" + n);
                    b.addProperty("b", base + "/impression/banner/" + n++);
                    list.add(b);
                }
                JsonObject r = ok();
                r.add("items", list);
                return r;
            }
            case "keywords":
            case "keywords/suggestion": {
                String start = p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
                JsonArray list = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("keywords")) {
                    if (e.getAsString().startsWith(start)) list.add(e);
                }
                JsonObject r = ok();
                r.addProperty("keyword", start);
                r.add("items", list);
                return r;
            }
            case "brands": {
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("brands")) {
                    JsonObject b = e.getAsJsonObject().deepCopy();
                    b.addProperty("image", base + "/image/brand" + s(b, "retailerId"));
                    b.addProperty("oriImage", base + "/image/brand" + s(b, "retailerId"));
                    b.addProperty("b", base + "/impression/brand/" + s(b, "retailerId"));
                    list.add(b);
                }
                return page(list, p);
            }
            case "wallet/offers": { // add to wallet
                JsonObject member = member(p);
                JsonObject o = findOffer(p.get("offerId"));
                if (member == null || o == null) return fail("400", "No such offer");
                for (JsonElement w : member.getAsJsonArray("wallet")) {
                    if (s(w.getAsJsonObject(), "offerId").equals(s(o, "offerId"))) return fail("409", "Already in your wallet");
                }
                JsonObject w = offer(o);
                w.remove("b");
                w.addProperty("transactionId", nextTransaction++);
                w.addProperty("redemptionStatus", 0);
                w.addProperty("expiration", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
                w.addProperty("offerActive", "true");
                member.getAsJsonArray("wallet").add(w);
                return ok();
            }
            case "consumer/wallet/get": {
                JsonObject member = member(p);
                if (member == null || !s(member, "id").equals(p.get("accountId"))) return fail("3013", "Please sign in again");
                boolean redeemed = "1".equals(p.get("redeemed"));
                JsonArray list = new JsonArray();
                for (JsonElement e : member.getAsJsonArray("wallet")) {
                    if ((e.getAsJsonObject().get("redemptionStatus").getAsInt() == 2) == redeemed) list.add(e);
                }
                JsonObject r = ok();
                r.add("data", list);
                return r;
            }
            case "consumer/wallet/remove": {
                JsonObject member = member(p);
                JsonObject w = member == null ? null : transaction(member, p.get("transactionId"));
                if (w == null) return fail("400", "No such wallet entry");
                member.getAsJsonArray("wallet").remove(w);
                return ok();
            }
            case "consumer/favorites/get": {
                JsonObject member = member(p);
                if (member == null) return fail("3013", "Please sign in again");
                JsonArray list = new JsonArray();
                for (JsonElement id : member.getAsJsonArray("favorites")) {
                    for (JsonElement e : data.getAsJsonArray("offers")) {
                        if (s(e.getAsJsonObject(), "offerLocationId").equals(id.getAsString())) list.add(offer(e.getAsJsonObject()));
                    }
                }
                JsonObject r = ok();
                r.add("data", list);
                return r;
            }
            case "consumer/favorites/add":
            case "consumer/favorites/remove": {
                JsonObject member = member(p);
                if (member == null || p.get("id") == null) return fail("400", "No such favourite");
                JsonArray fav = member.getAsJsonArray("favorites");
                fav.remove(new com.google.gson.JsonPrimitive(p.get("id")));
                if (act.endsWith("add")) fav.add(p.get("id"));
                return ok();
            }
            case "customerservicecenter":
                if ((empty(p.get("email")) && empty(p.get("mobile"))) || empty(p.get("content"))) {
                    return fail("400", "Give an e-mail or a mobile number, and your question");
                }
                received.add("question " + p.get("questionType") + " from " + p.getOrDefault("email", p.get("mobile")));
                return ok();
            case "reward/get": { // milestone: the offer of the level's rank, or none
                JsonArray offers = data.getAsJsonArray("offers");
                int level = Integer.parseInt(p.getOrDefault("level", "0"));
                if (level < 1 || level > offers.size()) return fail("404", "No reward for this level");
                JsonObject r = offer(offers.get(level - 1).getAsJsonObject());
                r.addProperty("status", "ok");
                r.addProperty("code", "200");
                return r;
            }
            default:
                break;
        }
        if (seg.length == 4 && seg[0].equals("brand") && seg[2].equals("offer")) { // brand/<b>/offer/<o>
            JsonObject o = findOffer(seg[3]);
            List<JsonElement> list = new ArrayList<>();
            if (o != null && s(o, "retailerId").equals(seg[1])) list.add(offer(o));
            return page(list, p);
        }
        if (seg.length == 3 && seg[0].equals("brand") && seg[2].equals("offers")) { // brand/<b>/offers
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("offers")) {
                if (s(e.getAsJsonObject(), "retailerId").equals(seg[1])) list.add(offer(e.getAsJsonObject()));
            }
            return page(list, p);
        }
        if (seg.length == 3 && seg[0].equals("wallet") && seg[1].equals("offer") && method.equals("PUT")) { // redeem
            JsonObject member = member(p);
            JsonObject w = member == null ? null : transaction(member, p.get("offerTransactionId"));
            if (w == null || !s(w, "offerId").equals(seg[2])) return fail("400", "No such coupon in your wallet");
            if (w.get("redemptionStatus").getAsInt() == 2) return fail("409", "This coupon was already used");
            JsonObject o = findOffer(seg[2]);
            o.addProperty("redemptionsRemaining", o.get("redemptionsRemaining").getAsLong() - 1);
            w.addProperty("redemptionStatus", 2);
            w.addProperty("usedDate", System.currentTimeMillis());
            return ok();
        }
        return null;
    }

    /** The device's member, made at its first request. */
    private static JsonObject member(Map<String, String> p) {
        String device = p.get("deviceId");
        if (empty(device)) return null;
        return members.computeIfAbsent(device, d -> {
            JsonObject m = new JsonObject();
            m.addProperty("id", 700 + members.size());
            m.addProperty("token", "token-" + Integer.toHexString(d.hashCode()));
            m.add("wallet", new JsonArray());
            m.add("favorites", new JsonArray());
            return m;
        });
    }

    private static JsonObject offer(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.addProperty("oriImage", base + "/image/offer" + s(o, "offerId"));
        c.addProperty("b", base + "/impression/offer/" + s(o, "offerId"));
        return c;
    }

    private static JsonObject findOffer(String id) {
        for (JsonElement e : data.getAsJsonArray("offers")) {
            if (s(e.getAsJsonObject(), "offerId").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject transaction(JsonObject member, String id) {
        for (JsonElement e : member.getAsJsonArray("wallet")) {
            if (s(e.getAsJsonObject(), "transactionId").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject page(List<JsonElement> list, Map<String, String> p) {
        int start = Integer.parseInt(p.getOrDefault("start", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + limit); i++) page.add(list.get(i));
        JsonObject r = ok();
        r.add("data", page);
        return r;
    }

    /** Miles from the request's latitude/longitude to the offer's store (haversine). */
    private static double miles(JsonObject o, Map<String, String> p) {
        double la1 = Math.toRadians(Double.parseDouble(p.get("latitude"))), la2 = Math.toRadians(o.get("latitude").getAsDouble());
        double dLng = Math.toRadians(o.get("longitude").getAsDouble() - Double.parseDouble(p.get("longitude")));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    /** True when version a is older than b, comparing dotted numbers. */
    private static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(x, i) - num(y, i);
            if (d != 0) return d < 0;
        }
        return false;
    }

    private static int num(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    private static JsonObject items(JsonObject v) {
        JsonObject r = ok();
        r.add("items", v);
        return r;
    }

    private static JsonObject ok() {
        return fail("200", "");
    }

    private static JsonObject fail(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", code.equals("200") ? "ok" : "error");
        r.addProperty("code", code);
        r.addProperty("message", message);
        r.addProperty("detail", "");
        return r;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> params(String q) {
        Map<String, String> p = new LinkedHashMap<>();
        if (q == null) return p;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    /** A plain placeholder picture: one solid colour per image name. */
    private static void image(HttpExchange ex, int seed) throws IOException {
        BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 32; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
        ex.close();
    }
}

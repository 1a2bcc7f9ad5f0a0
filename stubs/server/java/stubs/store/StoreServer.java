/*
 * Stand-in for the app store's server (every host in SystemConst: main, data, comment, appupdate,
 * selfupdate, search, suggestion and the feedback hosts), which can't be had. It serves the acts
 * the app's jobs call on one base http://127.0.0.1:<port>, keeping each host's paths, and computes
 * every answer from its catalogue (catalogue.json beside this file) and the request.
 */
package stubs.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import static stubs.store.Catalogue.b;
import static stubs.store.Catalogue.enc;
import static stubs.store.Catalogue.i;
import static stubs.store.Catalogue.ints;
import static stubs.store.Catalogue.list;
import static stubs.store.Catalogue.o;
import static stubs.store.Catalogue.s;

/**
 * 商店服务端的替身：在 127.0.0.1 上应答客户端各任务调用的接口
 */
public class StoreServer {

    static final int DEFAULT_PORT = 8765;
    static final String SELF_PACKAGE = "com.belnevio.android.teltatro";
    static final int PAGE_SIZE = 10;
    static final int COMMENT_PAGE_SIZE = 10;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    /** The app session's key pair (user.ashx act=2): the app encrypts with the public half (publicKey()). */
    private static final KeyPair SESSION_KEYS = rsaKeys();
    /** The DESede key of the download addresses softs.ashx act=207 answers (fileUrl): the app decrypts with it (downloadKey()). */
    private static final byte[] DOWNLOAD_KEY = desedeKey();
    private static ExecutorService executor;
    private static File workDir;

    private final Catalogue cat;
    private final String base;
    private final Map<String, Handler> routes = new HashMap<String, Handler>();

    /** Starts on 127.0.0.1 at the given port (default 8765) and keeps running. */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(StoreServer::stop));
        System.out.println("store server on http://127.0.0.1:" + port);
    }

    /** Starts the server in this process; port 0 takes a free port. Returns the port bound. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("store server already running");
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        int bound = http.getAddress().getPort();
        workDir = Files.createTempDirectory("store-server").toFile();
        StoreServer store;
        try {
            store = new StoreServer(new Catalogue("http://127.0.0.1:" + bound, workDir));
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            deleteAll(workDir);
            throw e;
        }
        http.createContext("/", store::serve);
        stubs.teltatro.AuthServer.attach(http);
        stubs.teltatro.MallServer.attach(http);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        server = http;
        return bound;
    }

    private static KeyPair rsaKeys() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] desedeKey() {
        try {
            return KeyGenerator.getInstance("DESede").generateKey().getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The download key in hex, as the app's TaskUtil.decode reads it. */
    public static String downloadKey() {
        return HexFormat.of().formatHex(DOWNLOAD_KEY);
    }

    /** Base64 of the DESede ciphertext of a download address, as the app's TaskUtil.decode reads it. */
    private static String encryptUrl(String url) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DOWNLOAD_KEY, "DESede"));
            return Base64.getEncoder().encodeToString(c.doFinal(url.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Base64 of the X.509 form of the session key's public half, as the app's RsaUtil reads it. */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(SESSION_KEYS.getPublic().getEncoded());
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            deleteAll(workDir);
        }
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }

    StoreServer(Catalogue cat) {
        this.cat = cat;
        this.base = cat.base;
        routes.put("/config.ashx", this::config);
        routes.put("/softs.ashx", this::softs);
        routes.put("/soft.ashx/getfavstatus", this::favouriteStatus);
        routes.put("/soft/phone/list.aspx", this::lists);
        routes.put("/soft/phone/cat.aspx", this::categories);
        routes.put("/soft/phone/detail.aspx", this::detail);
        routes.put("/soft/phone/medialist.aspx", this::media);
        routes.put("/soft/phone/media.aspx", this::mediaPage);
        routes.put("/soft/phone/developer.aspx", this::developerPage);
        routes.put("/soft/phone/report.aspx", this::reportPage);
        routes.put("/soft/phone/uninstall.aspx", r -> json(r, ok(o("reported", r.p("identifier")))));
        routes.put("/soft/mycollection.aspx", this::favouriteList);
        routes.put("/soft/myorders.aspx", r -> json(r, ok(page(new ArrayList<JsonObject>(), r, "pi"))));
        routes.put("/soft/res/topics.html", r -> topicsPage(r, null));
        routes.put("/soft/res/special.html", r -> topicsPage(r, "soft"));
        routes.put("/soft/res/special_game.html", r -> topicsPage(r, "game"));
        routes.put("/soft/res/gifts.html", this::giftsPage);
        routes.put("/service.ashx", this::service);
        routes.put("/service/newgetdata.aspx", this::commentData);
        routes.put("/service/newiscommented.aspx", this::isCommented);
        routes.put("/service/newaddcomment.aspx", this::addComment);
        routes.put("/user.ashx", this::user);
        routes.put("/api.ashx", this::messages);
        routes.put("/stat.ashx", this::stat);
        routes.put("/datapackage.ashx", this::dataPackage);
        routes.put("/getresourcedata.aspx", this::feedbackPost);
        routes.put("/getresourcedataextend.aspx", this::feedbackCheck);
        routes.put("/feedbacklist.aspx", this::feedbackPage);
        routes.put("/client_cache/bbxv3/help/android.html", this::helpPage);
        routes.put("/help/faa", this::helpPage);
        routes.put("/index.ashx", this::companion);
        routes.put("/soft/phone/video.aspx", this::videoPage);
        Medals medals = new Medals(cat);
        for (String act : new String[] {"getmymedal", "getclassifiedmedals", "getmedal", "receivemedal"}) {
            // s = DES(project=1800&uin=..[&id=..]) in hex, with the app's MEMBERSHIP_REQUEST_KEY
            routes.put("/service.ashx/" + act, r -> send(r, 200, "application/json; charset=utf-8", medals.answer(act,
                    decrypt(r.text("s"), "DES/ECB/PKCS5Padding", new SecretKeySpec("MEMBERSHIP_REQUEST_KEY_PLACEHOLDER"
                            .substring(0, 8).getBytes(StandardCharsets.UTF_8), "DES")))));
        }
    }

    // ---------------------------------------------------------------- plumbing

    interface Handler {
        void handle(Req r) throws IOException;
    }

    /** 一次请求：路径（小写）、参数（键小写，查询串与表单体合并）与交换对象 */
    static class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        /** The request body as sent (a JSON body is read from here) */
        String body = "";

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String p = ex.getRequestURI().getRawPath().toLowerCase(Locale.ROOT).replaceAll("/{2,}", "/");
            while (p.length() > 1 && (p.endsWith("/") || p.endsWith("?"))) {
                p = p.substring(0, p.length() - 1);
            }
            this.path = p;
            parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method) || "PUT".equals(method)) {
                try (InputStream in = ex.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    parse(body);
                }
            }
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(k).toLowerCase(Locale.ROOT), decode(v));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        /** The value, or null when absent. */
        String p(String key) {
            return params.get(key.toLowerCase(Locale.ROOT));
        }

        int n(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (Exception e) {
                return def;
            }
        }

        /** Free text (the app URL-encodes it once and UrlParse adds it as given): "" when absent. */
        String text(String key) {
            String v = p(key);
            return v == null ? "" : v;
        }

        int act() {
            return n("act", -1);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            Handler h = routes.get(r.path);
            if (h != null) {
                h.handle(r);
            } else if (r.path.startsWith("/file/")) {
                file(r);
            } else {
                send(r, 404, "application/json; charset=utf-8", GSON.toJson(err(404, "no such path: " + r.path)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] body = GSON.toJson(err(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, body.length);
                ex.getResponseBody().write(body);
            } catch (IOException ignored) {
                // the response was already under way
            }
        } finally {
            ex.close();
        }
    }

    static JsonObject ok(Object result) {
        return o("Code", 0, "ErrorDesc", "", "Result", result);
    }

    static JsonObject err(int code, String desc) {
        return o("Code", code, "ErrorDesc", desc);
    }

    /** The comma-separated fields of hex ciphertext, or null when it does not decrypt. */
    private static String[] decrypt(String hex, String algorithm, java.security.Key key) {
        try {
            Cipher c = Cipher.getInstance(algorithm);
            c.init(Cipher.DECRYPT_MODE, key);
            return new String(c.doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8).split(",");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static JsonObject unknownAct(Req r) {
        return err(1, "unsupported act " + r.p("act") + " on " + r.path);
    }

    private static void json(Req r, JsonElement body) throws IOException {
        send(r, 200, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static void html(Req r, String title, String body) throws IOException {
        send(r, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static void send(Req r, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        r.ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(r.method)) {
            r.ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            r.ex.sendResponseHeaders(status, -1);
            return;
        }
        r.ex.sendResponseHeaders(status, body.length);
        r.ex.getResponseBody().write(body);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * One page of a list: "index" (offset) when the request has it, else page pageKey from 1;
     * page size from size, ps or pagesize.
     */
    static JsonObject page(List<JsonObject> items, Req r, String pageKey) {
        int size = r.n("size", r.n("ps", r.n("pagesize", PAGE_SIZE)));
        if (size <= 0) {
            size = PAGE_SIZE;
        }
        int offset = r.p("index") != null ? Math.max(0, r.n("index", 0))
                : (Math.max(1, r.n(pageKey, 1)) - 1) * size;
        int end = Math.min(items.size(), offset + size);
        List<JsonObject> sub = offset < end ? items.subList(offset, end) : new ArrayList<JsonObject>();
        return o("items", sub, "atLastPage", end >= items.size(), "recordCount", items.size(),
                "index", offset + sub.size());
    }

    private JsonObject app(Req r) {
        int resId = r.n("resId", r.n("resid", 0));
        JsonObject app = cat.byResId.get(resId);
        if (app == null && r.p("identifier") != null) {
            app = cat.byIdentifier.get(r.p("identifier"));
        }
        if (app == null && r.p("identifer") != null) {
            app = cat.byIdentifier.get(r.p("identifer"));
        }
        return app;
    }

    private String img(String kind, Object key) {
        return base + "/file/img/" + kind + "/" + key + ".png";
    }

    // ---------------------------------------------------------------- config.ashx

    private void config(Req r) throws IOException {
        JsonObject config = cat.data.getAsJsonObject("config");
        switch (r.act()) {
        case 1: {
            List<JsonObject> client = new ArrayList<JsonObject>();
            for (Map.Entry<String, JsonElement> e : new TreeMap<String, JsonElement>(
                    config.getAsJsonObject("clientConfig").asMap()).entrySet()) {
                client.add(o("key", Integer.parseInt(e.getKey()), "value", e.getValue().getAsString()));
            }
            List<JsonObject> home = new ArrayList<JsonObject>();
            for (JsonObject h : list(config, "homeConfig")) {
                home.add(o("sact", i(h, "sact"), "icon", img("tab", i(h, "sact")), "title", s(h, "title")));
            }
            JsonArray acts = config.has("acts") ? config.getAsJsonArray("acts") : new JsonArray();
            json(r, ok(o("acts", acts, "clientConfig", client, "homeConfig", home)));
            break;
        }
        case 10000: {
            // every host is this server, so the only domain is its own address
            json(r, ok(java.util.Collections.singletonList(o("domain", "127.0.0.1",
                    "url", base + "/config.ashx?act=10000", "ips", java.util.Collections.singletonList("127.0.0.1")))));
            break;
        }
        default:
            json(r, unknownAct(r));
        }
    }

    // ---------------------------------------------------------------- softs.ashx

    private void softs(Req r) throws IOException {
        switch (r.act()) {
        case 292: { // installedSofts=a;b: the store's word on the preinstalled apps it knows
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (String id : r.text("installedSofts").split(";")) {
                JsonObject app = cat.byIdentifier.get(id);
                if (app != null) {
                    out.add(o("identifier", id, "desc", s(app, "name"), "state", 0, "value", 0));
                }
            }
            json(r, ok(out));
            break;
        }
        case 222:
            json(r, ok(ads(r.n("places", 0))));
            break;
        case 225: // recommended
            json(r, ok(page(cat.appItems(cat.where(a -> b(a, "recommend"))), r, "pi")));
            break;
        case 260: // guess you like
            json(r, ok(page(cat.appItems(guess()), r, "pi")));
            break;
        case 289: { // hot: ranktype 4 apps, 5 games
            int type = r.n("ranktype", 0);
            json(r, ok(page(cat.ranking(cat.where(a -> type == 5 ? cat.isGame(a) : type == 4 ? !cat.isGame(a) : true)),
                    r, "pi")));
            break;
        }
        case 290:
            json(r, ok(page(cat.ranking(cat.apps), r, "pi")));
            break;
        case 291:
            json(r, ok(page(cat.ranking(cat.where(cat::isGame)), r, "pi")));
            break;
        case 104:
            json(r, ok(hotSearch(r)));
            break;
        case 283:
            whereIn(r);
            break;
        case 276:
            history(r);
            break;
        case 272:
            like(r);
            break;
        case 273:
            likeList(r);
            break;
        case 274:
            oneKey(r);
            break;
        case 241:
        case 242:
            favourite(r, r.act() == 241);
            break;
        case 105: {
            JsonObject app = app(r);
            json(r, app == null ? err(2, "no such app") : ok(o("name", s(app, "name"), "previewUrl",
                    cat.detailUrl(app), "downloadUrl", cat.downloadUrl(app, i(app, "versionCode"),
                            s(app, "versionName")), "resType", 1)));
            break;
        }
        case 224: {
            JsonObject app = app(r);
            json(r, app == null ? err(2, "no such app")
                    : ok(o("downloadUrl", cat.downloadUrl(app, i(app, "versionCode"), s(app, "versionName")))));
            break;
        }
        case 207: {
            JsonObject app = app(r);
            if (app == null) {
                json(r, err(2, "no such app"));
            } else {
                int vc = i(app, "versionCode");
                String url = cat.downloadUrl(app, vc, s(app, "versionName"));
                json(r, ok(o("fileUrl", encryptUrl(url.substring(0, url.indexOf('?'))), "identifier", s(app, "identifier"),
                        "versionName", s(app, "versionName"), "versionCode", vc, "resName", s(app, "name"),
                        "icon", cat.iconUrl(app), "resId", i(app, "resId"), "size", cat.apkLength(app, vc),
                        "incrSize", 0)));
            }
            break;
        }
        case 294:
            plugins(r);
            break;
        case 270:
            copycat(r);
            break;
        case 277: // reward tasks: games
        case 278: // apps
        case 279: // newest
            json(r, ok(page(rewards(r.act(), r.n("st", 0)), r, "pi")));
            break;
        case 602: // pay an order: no order is ever paid here
            json(r, err(3, "order " + r.p("orderId") + " is not paid"));
            break;
        default:
            json(r, unknownAct(r));
        }
    }

    /**
     * 任务（安装得积分）：有 reward 的应用；277 游戏、278 软件、279 全部按更新时间；st 5 积分多的在前，
     * 11 只要推荐的，其余按下载量
     */
    private List<JsonObject> rewards(int act, int st) {
        List<JsonObject> apps = cat.where(a -> a.has("reward") && (act == 279 || (act == 277) == cat.isGame(a))
                && (st != 11 || b(a, "recommend")));
        apps.sort(act == 279 ? Comparator.<JsonObject, String>comparing(a -> s(a, "updateTime")).reversed()
                : st == 5 ? Comparator.<JsonObject>comparingInt(a -> -i(a.getAsJsonObject("reward"), "points"))
                : cat.byDownloads());
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : apps) {
            JsonObject reward = a.getAsJsonObject("reward");
            JsonObject item = cat.appItem(a);
            item.addProperty("summary", s(a, "intro"));
            item.addProperty("descName", "Install and open it to earn <b>" + i(reward, "points") + "</b> points");
            item.addProperty("appState", i(reward, "left") > 0 ? 1 : 0);
            item.addProperty("appType", 1);
            item.addProperty("appEndTime", "");
            out.add(item);
        }
        return out;
    }

    /** 广告位：43 是首页图标栏（由 homeConfig 算出），其余取投放到该位的广告 */
    private List<JsonObject> ads(int place) {
        List<JsonObject> value = new ArrayList<JsonObject>();
        if (place == 43) {
            for (JsonObject h : list(cat.data.getAsJsonObject("config"), "homeConfig")) {
                value.add(o("LogoUrl", img("tab", i(h, "sact")), "Desc", s(h, "title"),
                        "TargetUrl", base + "/softs.ashx?act=102&sAct=" + i(h, "sact")));
            }
        } else {
            for (JsonObject ad : list(cat.data, "ads")) {
                JsonObject app = cat.byResId.get(i(ad, "resId"));
                if (ints(ad, "places").contains(place) && app != null) {
                    value.add(o("LogoUrl", img("banner", "ad" + i(ad, "id")), "Desc", s(ad, "title"),
                            "TargetUrl", cat.detailUrl(app)));
                }
            }
        }
        return java.util.Collections.singletonList(o("Place", place, "Value", value));
    }

    private List<JsonObject> guess() {
        List<JsonObject> l = new ArrayList<JsonObject>(cat.apps);
        l.sort(Comparator.<JsonObject>comparingInt(a -> -i(a, "star")).thenComparing(cat.byDownloads()));
        return l;
    }

    /** 热搜：apps 为热门应用词，items 为热词（首页带广告运营位） */
    private JsonObject hotSearch(Req r) {
        int size = r.n("pagesize", 16);
        int pi = Math.max(1, r.n("pi", 1));
        List<JsonObject> byDl = new ArrayList<JsonObject>(cat.apps);
        byDl.sort(cat.byDownloads());
        List<JsonObject> appWords = new ArrayList<JsonObject>();
        for (JsonObject a : byDl) {
            appWords.add(o("type", 1, "keyword", s(a, "name"), "Bg", "", "Fc", ""));
        }
        List<JsonObject> words = new ArrayList<JsonObject>();
        for (JsonObject ad : list(cat.data, "ads")) {
            JsonObject app = cat.byResId.get(i(ad, "resId"));
            if (app != null) {
                words.add(o("type", 2, "keyword", s(app, "name"), "Bg", "336699", "Fc", "FFFFFF",
                        "entry", o("Desc", s(ad, "title"), "LogoUrl", img("banner", "ad" + i(ad, "id")),
                                "TargetUrl", cat.detailUrl(app))));
            }
        }
        for (JsonObject c : list(cat.data, "categories")) {
            words.add(o("type", 0, "keyword", s(c, "name"), "Bg", "", "Fc", ""));
        }
        for (JsonObject t : list(cat.data, "topics")) {
            words.add(o("type", 0, "keyword", s(t, "title"), "Bg", "", "Fc", ""));
        }
        for (JsonObject a : byDl) {
            words.add(o("type", 0, "keyword", s(a, "author"), "Bg", "", "Fc", ""));
        }
        int from = (pi - 1) * size;
        List<JsonObject> apps = appWords.subList(Math.min(from, appWords.size()),
                Math.min(from + size, appWords.size()));
        List<JsonObject> items = words.subList(Math.min(from, words.size()), Math.min(from + size, words.size()));
        return o("apps", apps, "items", items,
                "atLastPage", from + size >= Math.max(appWords.size(), words.size()),
                "recordCount", words.size(), "index", pi);
    }

    /** act=283：应用所在分类、专题与广告 */
    private void whereIn(Req r) throws IOException {
        JsonObject app = app(r);
        if (app == null) {
            json(r, err(2, "no such app"));
            return;
        }
        List<JsonObject> cates = new ArrayList<JsonObject>();
        JsonObject c = cat.category(i(app, "cid"));
        if (c != null) {
            cates.add(o("id", String.valueOf(i(c, "id")), "name", s(c, "name"), "url", categoryUrl(c)));
        }
        List<JsonObject> tags = new ArrayList<JsonObject>();
        for (JsonObject t : list(cat.data, "topics")) {
            if (ints(t, "apps").contains(i(app, "resId"))) {
                tags.add(o("id", String.valueOf(i(t, "tagId")), "name", s(t, "title"), "url", cat.topicUrl(t)));
            }
        }
        List<JsonObject> adtags = new ArrayList<JsonObject>();
        for (JsonObject ad : list(cat.data, "ads")) {
            if (i(ad, "resId") == i(app, "resId")) {
                adtags.add(o("id", String.valueOf(i(ad, "id")), "name", s(ad, "title"), "url", cat.detailUrl(app)));
            }
        }
        json(r, ok(o("cates", cates, "tags", tags, "adtags", adtags)));
    }

    /** act=276：历史版本，早于 vcode 的版本 */
    private void history(Req r) throws IOException {
        JsonObject app = app(r);
        if (app == null) {
            json(r, err(2, "no such app"));
            return;
        }
        int below = r.n("vcode", Integer.MAX_VALUE);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject h : list(app, "history")) {
            if (i(h, "versionCode") < below) {
                JsonObject item = cat.appItem(app);
                long len = cat.apkLength(app, i(h, "versionCode"));
                item.addProperty("versionCode", i(h, "versionCode"));
                item.addProperty("versionName", s(h, "versionName"));
                item.addProperty("updateTime", s(h, "updateTime"));
                item.addProperty("size", Catalogue.sizeText(len));
                item.addProperty("fsize", len);
                item.addProperty("downloadUrl", cat.downloadUrl(app, i(h, "versionCode"), s(h, "versionName")));
                items.add(item);
            }
        }
        json(r, ok(o("appInfo", o("identifier", s(app, "identifier"), "name", s(app, "name"), "detailUrl",
                cat.detailUrl(app), "star", i(app, "star"), "icon", cat.iconUrl(app)), "items", items)));
    }

    /** act=272：like 0 踩、1 赞、2 取消赞、3 取消踩；type 1 应用、20 专题 */
    private void like(Req r) throws IOException {
        int like = r.n("like", -1);
        int type = r.n("type", 1);
        String ids = r.p("resIds");
        if (like < 0 || like > 3 || ids == null || ids.isEmpty() || (type != 1 && type != 20)) {
            json(r, err(2, "bad like request"));
            return;
        }
        synchronized (cat) {
            for (String id : ids.split(",")) {
                String key = type + ":" + id.trim();
                if (like == 0 || like == 1) {
                    cat.likes.put(key, like);
                } else if (Integer.valueOf(like == 2 ? 1 : 0).equals(cat.likes.get(key))) {
                    cat.likes.remove(key);
                }
            }
        }
        json(r, err(0, ""));
    }

    /** act=273：已赞、已踩的id */
    private void likeList(Req r) throws IOException {
        List<JsonObject> out = new ArrayList<JsonObject>();
        String types = r.p("type") == null ? "1,20" : r.p("type");
        for (String t : types.split(",")) {
            List<Integer> digg = new ArrayList<Integer>(), bury = new ArrayList<Integer>();
            synchronized (cat) {
                for (Map.Entry<String, Integer> e : cat.likes.entrySet()) {
                    String[] k = e.getKey().split(":");
                    if (k[0].equals(t.trim())) {
                        (e.getValue() == 1 ? digg : bury).add(Integer.parseInt(k[1]));
                    }
                }
            }
            out.add(o("type", Integer.parseInt(t.trim()), "items", o("digg", digg, "bury", bury)));
        }
        json(r, ok(out));
    }

    /** act=274：装机必备一键装，cnt 为已装应用数 */
    private void oneKey(Req r) throws IOException {
        int cnt = Math.max(0, r.n("cnt", 0));
        List<JsonObject> picks = cat.where(a -> b(a, "onekey"));
        long total = 0;
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonObject a : picks) {
            total += cat.apkLength(a, i(a, "versionCode"));
            items.add(cat.appItem(a));
        }
        int ahead = Math.min(99, 40 + cnt * 3);
        json(r, ok(o("ahead", ahead + "%", "ratio", ahead / 100.0, "total", Catalogue.sizeText(total),
                "items", items)));
    }

    private void favourite(Req r, boolean add) throws IOException {
        JsonObject app = app(r);
        if (app == null) {
            json(r, err(2, "no such app"));
            return;
        }
        synchronized (cat) {
            if (!add && !cat.favourites.contains(i(app, "resId"))) {
                json(r, err(3, "not in the favourites"));
                return;
            }
            if (add) {
                cat.favourites.add(i(app, "resId"));
            } else {
                cat.favourites.remove(i(app, "resId"));
            }
        }
        json(r, err(0, ""));
    }

    private void favouriteStatus(Req r) throws IOException {
        JsonObject app = app(r);
        if (app == null) {
            json(r, o("Code", 2, "ErrorDesc", "no such app", "Result", false));
            return;
        }
        synchronized (cat) {
            json(r, ok(cat.favourites.contains(i(app, "resId"))));
        }
    }

    private void favouriteList(Req r) throws IOException {
        List<JsonObject> favs;
        synchronized (cat) {
            favs = cat.where(a -> cat.favourites.contains(i(a, "resId")));
        }
        json(r, ok(page(cat.appItems(favs), r, "pi")));
    }

    /** act=294：插件按 catid 分组 */
    private void plugins(Req r) throws IOException {
        Map<Integer, List<JsonObject>> groups = new TreeMap<Integer, List<JsonObject>>();
        for (JsonObject p : list(cat.data, "plugins")) {
            JsonObject app = cat.byResId.get(i(p, "app")); // type 5: one of the apps, downloaded as an app
            JsonObject v = app == null ? p : app;
            String file = s(v, "identifier") + "_" + i(v, "versionCode") + ".apk";
            File f = cat.files.get(file);
            groups.computeIfAbsent(i(p, "catid"), k -> new ArrayList<JsonObject>()).add(o("id", i(p, "id"),
                    "identifier", s(v, "identifier"), "name", s(p, "name"), "desc", s(p, "desc"),
                    "type", i(p, "type"), "versionCode", i(v, "versionCode"), "fileSize", f.length(),
                    "md5", md5(f), "downloadUrl", app == null ? base + "/file/apk/" + file
                            : cat.downloadUrl(app, i(app, "versionCode"), s(app, "versionName")), "sideVisible", 1,
                    "icon", img("plugin", i(p, "id")), "imageUrl", img("shot", "plugin" + i(p, "id")),
                    "detailUrl", app == null ? "" : cat.detailUrl(app), "resId", i(p, "id")));
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (Map.Entry<Integer, List<JsonObject>> e : groups.entrySet()) {
            items.add(o("catid", e.getKey(), "plugins", e.getValue()));
        }
        json(r, ok(o("items", items)));
    }

    static String md5(File f) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- soft/phone/list.aspx, cat.aspx

    private String categoryUrl(JsonObject c) {
        return base + "/soft/phone/list.aspx?act=214&cid=" + i(c, "id") + "&title=" + enc(s(c, "name"));
    }

    private void lists(Req r) throws IOException {
        switch (r.act()) {
        case 236: { // must-have, grouped by category
            List<JsonObject> groups = new ArrayList<JsonObject>();
            for (JsonObject c : list(cat.data, "categories")) {
                List<JsonObject> in = cat.where(a -> b(a, "necessary") && i(a, "cid") == i(c, "id"));
                if (!in.isEmpty()) {
                    groups.add(o("cat", s(c, "name"), "items", cat.appItems(in)));
                }
            }
            json(r, ok(groups));
            break;
        }
        case 215: { // games, newest first
            List<JsonObject> l = cat.where(cat::isGame);
            l.sort(Catalogue.byUpdateTime());
            json(r, ok(page(cat.appItems(l), r, "pi")));
            break;
        }
        case 232: { // best-selling games
            List<JsonObject> l = cat.where(cat::isGame);
            l.sort(cat.byDownloads());
            json(r, ok(page(cat.appItems(l), r, "pi")));
            break;
        }
        case 261: // guess you like, on the update page
            json(r, ok(page(cat.appItems(guess()), r, "pi")));
            break;
        case 240: { // same kind: same category, the app itself left out
            JsonObject app = app(r);
            int cid = app != null ? i(app, "cid") : r.n("cid", 0);
            List<JsonObject> l = cat.where(a -> i(a, "cid") == cid && a != app);
            l.sort(cat.byDownloads());
            json(r, ok(page(cat.appItems(l), r, "pi")));
            break;
        }
        case 237: { // developer's other apps
            String authorId = r.p("authorid");
            String author = r.text("author");
            int resId = r.n("resId", 0);
            List<JsonObject> l = cat.where(a -> (authorId != null && !authorId.isEmpty()
                    ? s(a, "authorId").equals(authorId) : s(a, "author").equals(author)) && i(a, "resId") != resId);
            JsonObject result = page(cat.appItems(l), r, "pi");
            String id = authorId != null && !authorId.isEmpty() ? authorId
                    : l.isEmpty() ? "" : s(l.get(0), "authorId");
            result.add("info", o("home", base + "/soft/phone/developer.aspx?authorid=" + enc(id),
                    "mail", "dev" + id + "@developers.invalid"));
            json(r, ok(result));
            break;
        }
        case 214: { // category list: st 12 hot, 5 new; cates are the tabs of that kind
            JsonObject c = cat.category(r.n("cid", 0));
            if (c == null) {
                json(r, err(2, "no such category"));
                break;
            }
            List<JsonObject> l = cat.where(a -> i(a, "cid") == i(c, "id"));
            l.sort(r.n("st", 12) == 5 ? Catalogue.byUpdateTime() : cat.byDownloads());
            JsonObject result = page(cat.appItems(l), r, "pi");
            List<JsonObject> cates = new ArrayList<JsonObject>();
            for (JsonObject other : list(cat.data, "categories")) {
                if (s(other, "type").equals(s(c, "type"))) {
                    cates.add(o("key", i(other, "id"), "value", s(other, "name"), "url", categoryUrl(other)));
                }
            }
            result.add("cates", Catalogue.json(cates));
            json(r, ok(result));
            break;
        }
        case 228: // topic
            topic(r);
            break;
        default:
            json(r, unknownAct(r));
        }
    }

    private void topic(Req r) throws IOException {
        JsonObject t = cat.topic(r.n("tagid", 0));
        if (t == null) {
            json(r, err(2, "no such topic"));
            return;
        }
        List<JsonObject> apps = cat.topicApps(t);
        JsonObject tag = o("name", s(t, "title"), "icon", img("topic", i(t, "tagId")), "summary", s(t, "summary"),
                "digg", cat.likeCount(20, i(t, "tagId"), 1, i(t, "digg")),
                "bury", cat.likeCount(20, i(t, "tagId"), 0, i(t, "bury")));
        if (r.n("type", i(t, "type")) == 1) {
            List<JsonObject> group = new ArrayList<JsonObject>();
            for (JsonObject c : list(cat.data, "categories")) {
                List<JsonObject> in = new ArrayList<JsonObject>();
                for (JsonObject a : apps) {
                    if (i(a, "cid") == i(c, "id")) {
                        in.add(a);
                    }
                }
                if (!in.isEmpty()) {
                    group.add(o("cat", s(c, "name"), "items", cat.appItems(in)));
                }
            }
            json(r, ok(o("total", apps.size(), "tag", tag, "group", group)));
        } else {
            JsonObject result = page(cat.appItems(apps), r, "pi");
            result.addProperty("total", apps.size());
            result.addProperty("resId", i(t, "tagId"));
            result.add("tag", tag);
            json(r, ok(result));
        }
    }

    private void categories(Req r) throws IOException {
        String type = r.act() == 213 ? "soft" : r.act() == 218 ? "game" : null;
        if (type == null) {
            json(r, unknownAct(r));
            return;
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : list(cat.data, "categories")) {
            if (type.equals(s(c, "type"))) {
                int count = cat.where(a -> i(a, "cid") == i(c, "id")).size();
                out.add(o("name", s(c, "name"), "icon", img("cate", i(c, "id")), "count", count,
                        "url", categoryUrl(c), "summary", s(c, "summary"), "cateType", b(c, "adult") ? 1 : 0));
            }
        }
        json(r, ok(out));
    }

    // ---------------------------------------------------------------- detail.aspx

    private void detail(Req r) throws IOException {
        JsonObject app = r.act() == 226 ? app(r) : null;
        if (r.act() != 226) {
            json(r, unknownAct(r));
            return;
        }
        if (app == null) {
            json(r, err(2, "no such app"));
            return;
        }
        int resId = i(app, "resId");
        int vc = i(app, "versionCode");
        List<String> shots = new ArrayList<String>();
        for (int k = 1; k <= i(app, "snapshots"); k++) {
            shots.add(img("shot", resId + "_" + k));
        }
        boolean warn = b(app, "warn");
        JsonObject safe = o(
                "scanProvider", o("state", 1, "title", "Virus scan", "items", java.util.Collections.singletonList(
                        o("state", 1, "title", "Store scan", "icon", img("safe", "scan"), "context", "No threat found"))),
                "ad", o("state", 1, "title", "Ads", "items", new ArrayList<Object>()),
                "privacy", o("state", warn ? 2 : 1, "title", "Privacy", "items", warn
                        ? java.util.Collections.singletonList(o("state", 2, "title", "Reads your files", "icon",
                                img("safe", "privacy"), "context", "Asks to read the files on the storage card"))
                        : new ArrayList<Object>()));
        JsonObject d = o("resId", resId, "identifier", s(app, "identifier"), "resName", s(app, "name"),
                "version", s(app, "versionName"), "versionCode", vc, "iconUrl", cat.iconUrl(app),
                "author", s(app, "author"), "authorID", s(app, "authorId"), "cid", i(app, "cid"),
                "pcateId", cat.isGame(app) ? 2 : 1, "size", Catalogue.sizeText(cat.apkLength(app, vc)), "incSize", "0",
                "downloadUrl", cat.downloadUrl(app, vc, s(app, "versionName")),
                "downloadNumber", String.valueOf(cat.downloads(app)), "updateTime", s(app, "updateTime"),
                "updateInfo", s(app, "updateInfo"), "descript", s(app, "descript"),
                "introreason", s(app, "introreason"), "introstar", i(app, "introstar"), "star", i(app, "star"),
                "score", i(app, "score"), "level", i(app, "level"), "lan", s(app, "lan"),
                "fwRequest", s(app, "fwRequest"), "appType", s(app, "markType"),
                "speciesType", i(app, "speciesType"), "warn", warn, "price", "0", "idfsid", String.valueOf(resId),
                "snapshots", shots, "media", b(app, "video") ? java.util.Collections.singletonList(o("url",
                        base + "/soft/phone/video.aspx?resId=" + resId, "icon", img("shot", resId + "_1")))
                        : new ArrayList<Object>(),
                "hobby", o("digg", String.valueOf(cat.likeCount(1, resId, 1, i(app, "digg"))),
                        "bury", String.valueOf(cat.likeCount(1, resId, 0, i(app, "bury")))),
                "safeInfo", safe);
        List<JsonObject> packs = list(app, "dataPackages");
        if (!packs.isEmpty()) {
            int rec = -1;
            for (int k = 0; k < packs.size() && rec < 0; k++) {
                rec = b(packs.get(k), "recommend") ? k : -1;
            }
            d.add("packageBean", o("listAct", base + "/datapackage.ashx?act=1&resId=" + resId,
                    "recommendDownAct", rec < 0 ? "" : base + "/datapackage.ashx?act=2&resId=" + resId + "&idx=" + rec,
                    "hasPackage", true, "hasRecommend", rec >= 0));
        }
        json(r, ok(d));
    }

    /** 数据包：act=1 列表（裸数组），act=2 单个包（裸对象） */
    private void dataPackage(Req r) throws IOException {
        JsonObject app = app(r);
        if (app == null) {
            json(r, err(2, "no such app"));
            return;
        }
        List<JsonObject> packs = list(app, "dataPackages");
        if (r.act() == 1) {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (int k = 0; k < packs.size(); k++) {
                JsonObject p = packs.get(k);
                out.add(o("downAct", base + "/datapackage.ashx?act=2&resId=" + i(app, "resId") + "&idx=" + k,
                        "icon", cat.iconUrl(app), "name", s(p, "name"), "rslt", s(p, "rslt"),
                        "size", String.valueOf(cat.files.get(cat.dataPackageName(app, k) + ".zip").length()),
                        "path", s(p, "path"), "isRecommend", b(p, "recommend"), "matchInfo", s(p, "rslt")));
            }
            json(r, Catalogue.json(out));
        } else if (r.act() == 2 && r.n("idx", -1) >= 0 && r.n("idx", -1) < packs.size()) {
            int k = r.n("idx", 0);
            JsonObject p = packs.get(k);
            String name = cat.dataPackageName(app, k) + ".zip";
            json(r, o("fileUrl", base + "/file/zip/" + name, "path", s(p, "path"), "icon", cat.iconUrl(app),
                    "size", String.valueOf(cat.files.get(name).length()), "name", s(p, "name"),
                    "resId", i(app, "resId"), "rslt", s(p, "rslt")));
        } else {
            json(r, unknownAct(r));
        }
    }

    // ---------------------------------------------------------------- medialist.aspx

    private List<JsonObject> mediaItems(java.util.function.Predicate<JsonObject> keep) {
        JsonObject media = cat.data.getAsJsonObject("media");
        Map<String, String> names = new HashMap<String, String>();
        for (JsonObject src : list(media, "sources")) {
            names.put(s(src, "id"), s(src, "name"));
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : list(media, "articles")) {
            if (keep.test(a)) {
                out.add(o("id", s(a, "id"), "title", s(a, "title"), "icon", img("media", s(a, "id")),
                        "source", names.getOrDefault(s(a, "mediaId"), ""), "publishdate", s(a, "publishdate"),
                        "recommendsign", b(a, "recommend") ? "1" : "0",
                        "detailUrl", base + "/soft/phone/media.aspx?id=" + s(a, "id"), "mediaId", s(a, "mediaId")));
            }
        }
        return out;
    }

    private void media(Req r) throws IOException {
        List<String> except = java.util.Arrays.asList(r.p("exceptIds") == null ? new String[0]
                : r.p("exceptIds").split(","));
        String mediaId = r.p("mediaId");
        switch (r.act()) {
        case 2101: {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject src : list(cat.data.getAsJsonObject("media"), "sources")) {
                out.add(o("id", s(src, "id"), "name", s(src, "name"), "icon", img("source", s(src, "id")),
                        "url", base + "/soft/phone/medialist.aspx?act=2103&mediaId=" + s(src, "id") + "&iv=1"));
            }
            json(r, ok(out));
            break;
        }
        case 2100: // recommended articles, flat ad format
            json(r, ok(mediaItems(a -> b(a, "recommend") && !except.contains(s(a, "mediaId")))));
            break;
        case 2102:
            json(r, ok(page(mediaItems(a -> !except.contains(s(a, "mediaId"))), r, "pi")));
            break;
        case 2103:
        case 2104:
            json(r, ok(page(mediaItems(a -> s(a, "mediaId").equals(mediaId)
                    && (r.act() == 2103 || b(a, "recommend"))), r, "pi")));
            break;
        default:
            json(r, unknownAct(r));
        }
    }

    private void mediaPage(Req r) throws IOException {
        for (JsonObject a : list(cat.data.getAsJsonObject("media"), "articles")) {
            if (s(a, "id").equals(r.p("id"))) {
                html(r, s(a, "title"), "<p><i>" + esc(s(a, "publishdate")) + "</i></p><p>" + esc(s(a, "text")) + "</p>");
                return;
            }
        }
        send(r, 404, "text/html; charset=utf-8", "<html><body>no such article</body></html>");
    }

    // ---------------------------------------------------------------- web pages

    private void topicsPage(Req r, String kind) throws IOException {
        StringBuilder sb = new StringBuilder("<ul>");
        for (JsonObject t : list(cat.data, "topics")) {
            boolean any = kind == null;
            for (JsonObject a : cat.topicApps(t)) {
                any |= ("game".equals(kind)) == cat.isGame(a);
            }
            if (any) {
                sb.append("<li><a href=\"").append(esc(cat.topicUrl(t))).append("\">").append(esc(s(t, "title")))
                        .append("</a> ").append(esc(s(t, "summary"))).append("</li>");
            }
        }
        html(r, kind == null ? "Topics" : "game".equals(kind) ? "Game topics" : "App topics", sb.append("</ul>").toString());
    }

    /** 礼品页：catalogue 的 gifts，各带所需积分与所属应用 */
    private void giftsPage(Req r) throws IOException {
        StringBuilder sb = new StringBuilder("<ul>");
        for (JsonObject g : list(cat.data, "gifts")) {
            JsonObject app = cat.byResId.get(i(g, "resId"));
            sb.append("<li>").append(esc(s(g, "name"))).append(" (").append(i(g, "points")).append(" points)");
            if (app != null) { // the gift page offers the app's download (act=207), which GiftWebClient hands on
                String apk = cat.downloadUrl(app, i(app, "versionCode"), s(app, "versionName"));
                sb.append(" for <a href=\"").append(esc(base + "/softs.ashx?act=207&" + apk.substring(apk.indexOf('?') + 1)))
                        .append("\">").append(esc(s(app, "name"))).append("</a>");
            }
            sb.append("</li>");
        }
        html(r, "Gifts", sb.append("</ul>").toString());
    }

    /** An app's video page: the player over its first snapshot. */
    private void videoPage(Req r) throws IOException {
        JsonObject app = app(r);
        if (app == null || !b(app, "video")) {
            send(r, 404, "text/html; charset=utf-8", "<html><body>no such video</body></html>");
            return;
        }
        html(r, s(app, "name") + " video", "<video controls width=\"100%\" poster=\""
                + esc(img("shot", i(app, "resId") + "_1")) + "\"></video>");
    }

    private void developerPage(Req r) throws IOException {
        StringBuilder sb = new StringBuilder("<ul>");
        String name = "";
        for (JsonObject a : cat.where(x -> s(x, "authorId").equals(r.p("authorid")))) {
            name = s(a, "author");
            sb.append("<li><a href=\"").append(esc(cat.detailUrl(a))).append("\">").append(esc(s(a, "name")))
                    .append("</a></li>");
        }
        html(r, name.isEmpty() ? "Developer" : name, sb.append("</ul>").toString());
    }

    private void reportPage(Req r) throws IOException {
        JsonObject app = app(r);
        html(r, "Report " + (app == null ? "an app" : s(app, "name")),
                "<form method=\"post\" action=\"" + base + "/soft/phone/report.aspx?act=265&resid="
                        + (app == null ? 0 : i(app, "resId")) + "\"><p><label><input type=\"radio\" name=\"reason\" "
                        + "value=\"1\"> Harmful</label></p><p><label><input type=\"radio\" name=\"reason\" value=\"2\">"
                        + " Wrong content</label></p><p><input type=\"submit\" value=\"Send\"></p></form>"
                        + ("POST".equals(r.method) ? "<p>Thanks, your report was received.</p>" : ""));
    }

    // ---------------------------------------------------------------- service.ashx

    private void service(Req r) throws IOException {
        switch (r.act()) {
        case 2208:
            updates(r);
            break;
        case 2203:
            search(r);
            break;
        case 499:
            suggest(r);
            break;
        case 599:
            related(r);
            break;
        default:
            json(r, unknownAct(r));
        }
    }

    /** act=2208：installedSofts=包名,版本号,版本名,md5,0;... 与目录版本号比较 */
    private void updates(Req r) throws IOException {
        List<JsonObject> out = new ArrayList<JsonObject>();
        String posted = r.p("installedSofts");
        for (String entry : (posted == null ? "" : posted).split(";")) {
            String[] f = entry.split(",");
            JsonObject app = f.length > 1 ? cat.byIdentifier.get(f[0].trim()) : null;
            int installed;
            try {
                installed = Integer.parseInt(f.length > 1 ? f[1].trim() : "");
            } catch (NumberFormatException e) {
                continue;
            }
            if (app != null && i(app, "versionCode") > installed) {
                int vc = i(app, "versionCode");
                String oldName = f.length > 2 ? f[2] : "";
                String newName = s(app, "versionName");
                out.add(o("name", s(app, "name"), "versionName", newName, "versionCode", vc,
                        "size", Catalogue.sizeText(cat.apkLength(app, vc)), "icon", cat.iconUrl(app),
                        "downloadUrl", cat.downloadUrl(app, vc, newName), "identifier", s(app, "identifier"),
                        "updateInfo", s(app, "updateInfo"), "updateTime", s(app, "updateTime"), "commonuse", 0,
                        "isbigver", major(newName).equals(major(oldName)) ? 0 : 1, "incSize", "0",
                        "resId", i(app, "resId"), "price", "0"));
            }
        }
        StringBuilder names = new StringBuilder();
        for (int k = 0; k < out.size() && k < 3; k++) {
            names.append(k > 0 ? ", " : "").append(s(out.get(k), "name"));
        }
        JsonObject reply = ok(out);
        reply.addProperty("cnt", out.size());
        reply.addProperty("resultEllipsis", names.toString());
        json(r, reply);
    }

    private static String major(String versionName) {
        int dot = versionName.indexOf('.');
        return dot < 0 ? versionName : versionName.substring(0, dot);
    }

    private List<JsonObject> matches(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> l = cat.where(a -> !k.isEmpty() && (s(a, "name").toLowerCase(Locale.ROOT).contains(k)
                || s(a, "identifier").toLowerCase(Locale.ROOT).contains(k)
                || s(a, "author").toLowerCase(Locale.ROOT).contains(k)
                || cat.cateName(a).toLowerCase(Locale.ROOT).contains(k)
                || s(a, "intro").toLowerCase(Locale.ROOT).contains(k)));
        // names that start with the keyword first, then by downloads
        l.sort(Comparator.<JsonObject>comparingInt(a -> s(a, "name").toLowerCase(Locale.ROOT).startsWith(k) ? 0 : 1)
                .thenComparing(cat.byDownloads()));
        return l;
    }

    private String detailTemplate() {
        return base + "/soft/phone/detail.aspx?act=226&resId={resId}&pos={pos}";
    }

    private String downloadTemplate() {
        return base + "/file/apk/{identifer}_{versionCode}.apk?resId={resId}&resName={name,$u}&identifer={identifer}"
                + "&versionCode={versionCode}&versionName={versionName}&size={size}&fsize={fsize}&icon={icon,$u}"
                + "&cateName={cateName,$u}&score={score}&pos={pos}";
    }

    private String paidTemplate() {
        return base + "/softs.ashx?act=601&resId={resId}&resName={name,$u}&identifer={identifer}"
                + "&versionCode={versionCode}&versionName={versionName}&size={size}&icon={icon,$u}&pos={pos}";
    }

    /** act=2203：按关键字搜索（marktype、iscn 过滤），page 分页 */
    private void search(Req r) throws IOException {
        String keyword = r.text("keyword");
        int mark = r.n("marktype", 0);
        boolean chineseOnly = r.n("iscn", 0) == 1;
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject a : matches(keyword)) {
            if ((mark <= 0 || String.valueOf(mark).equals(s(a, "markType")))
                    && (!chineseOnly || s(a, "name").codePoints().anyMatch(c -> c >= 0x4e00 && c <= 0x9fff))) {
                found.add(a);
            }
        }
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (int k = 0; k < found.size(); k++) {
            JsonObject item = cat.appItem(found.get(k));
            item.remove("downloadUrl");
            item.remove("detailUrl");
            item.addProperty("pos", k + 1);
            items.add(item);
        }
        JsonObject result = page(items, r, "page");
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> tags = new ArrayList<JsonObject>();
        for (JsonObject t : list(cat.data, "topics")) {
            boolean hit = !k.isEmpty() && s(t, "title").toLowerCase(Locale.ROOT).contains(k);
            for (JsonObject a : cat.topicApps(t)) {
                hit |= found.contains(a);
            }
            if (hit) {
                tags.add(o("icon", img("topic", i(t, "tagId")), "name", s(t, "title"), "summary", s(t, "summary"),
                        "tagId", i(t, "tagId"), "url", cat.topicUrl(t)));
            }
        }
        List<JsonObject> cates = new ArrayList<JsonObject>();
        for (JsonObject c : list(cat.data, "categories")) {
            if (!k.isEmpty() && s(c, "name").toLowerCase(Locale.ROOT).contains(k)) {
                cates.add(o("icon", img("cate", i(c, "id")), "name", s(c, "name"), "summary", s(c, "summary"),
                        "cateId", i(c, "id"), "url", categoryUrl(c)));
            }
        }
        List<JsonObject> columns = new ArrayList<JsonObject>();
        for (JsonObject ad : list(cat.data, "ads")) {
            JsonObject app = cat.byResId.get(i(ad, "resId"));
            if (app != null && found.contains(app)) {
                columns.add(o("logo", img("banner", "ad" + i(ad, "id")), "name", s(app, "name"),
                        "desc", s(ad, "title"), "target", cat.detailUrl(app), "sAct", 226));
            }
        }
        // a correction when nothing matched: the names closest to the keyword
        List<String> words = new ArrayList<String>();
        if (found.isEmpty() && !k.isEmpty()) {
            List<JsonObject> near = new ArrayList<JsonObject>(cat.apps);
            near.sort(Comparator.comparingInt(a -> distance(k, s(a, "name").toLowerCase(Locale.ROOT))));
            if (!near.isEmpty() && distance(k, s(near.get(0), "name").toLowerCase(Locale.ROOT)) <= Math.max(2, k.length() / 2)) {
                words.add(s(near.get(0), "name"));
            }
        }
        result.addProperty("detailUrl", detailTemplate());
        result.addProperty("downloadUrl", downloadTemplate());
        result.addProperty("downloadUrl2", paidTemplate());
        result.add("tags", Catalogue.json(tags));
        result.add("cates", Catalogue.json(cates));
        result.add("columns", Catalogue.json(columns));
        result.add("words", Catalogue.json(words));
        json(r, ok(result));
    }

    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            prev[j] = j;
        }
        for (int x = 1; x <= a.length(); x++) {
            cur[0] = x;
            for (int j = 1; j <= b.length(); j++) {
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(x - 1) == b.charAt(j - 1) ? 0 : 1));
            }
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }

    /** act=499：输入联想 */
    private void suggest(Req r) throws IOException {
        String keyword = r.text("keyword");
        int size = r.n("size", 20);
        List<JsonObject> found = matches(keyword);
        List<String> words = new ArrayList<String>();
        List<JsonObject> apps = new ArrayList<JsonObject>();
        for (int k = 0; k < found.size() && k < size; k++) {
            JsonObject a = found.get(k);
            int vc = i(a, "versionCode");
            long len = cat.apkLength(a, vc);
            words.add(s(a, "name"));
            apps.add(o("cateName", cat.cateName(a), "downnum", String.valueOf(cat.downloads(a)),
                    "fsize", String.valueOf(len), "icon", cat.iconUrl(a), "identifier", s(a, "identifier"),
                    "name", s(a, "name"), "resId", i(a, "resId"), "versionCode", vc,
                    "versionName", s(a, "versionName"), "pos", String.valueOf(k + 1),
                    "score", String.valueOf(i(a, "score")), "size", Catalogue.sizeText(len), "price", "0"));
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> tags = new ArrayList<JsonObject>();
        for (JsonObject t : list(cat.data, "topics")) {
            if (!k.isEmpty() && s(t, "title").toLowerCase(Locale.ROOT).contains(k)) {
                tags.add(o("icon", img("topic", i(t, "tagId")), "name", s(t, "title"), "summary", s(t, "summary"),
                        "tagId", String.valueOf(i(t, "tagId")),
                        "tagUrl", base + "/soft/phone/list.aspx?act=228&type=" + i(t, "type")
                                + "&tagid={tagId}&title={name,$u}"));
            }
        }
        JsonObject res = o("detailUrl", detailTemplate(), "downloadUrl", downloadTemplate(),
                "downloadUrl2", paidTemplate(), "words", words, "tags", tags, "apps", apps);
        json(r, o("Code", 0, "result", res));
    }

    /** act=599：相关词——与命中应用同类的其他应用名 */
    private void related(Req r) throws IOException {
        List<JsonObject> found = matches(r.text("keyword"));
        int size = r.n("size", 5);
        List<String> words = new ArrayList<String>();
        for (JsonObject hit : found) {
            for (JsonObject a : cat.where(x -> i(x, "cid") == i(hit, "cid") && !found.contains(x))) {
                if (words.size() < size && !words.contains(s(a, "name"))) {
                    words.add(s(a, "name"));
                }
            }
        }
        json(r, o("Code", 0, "words", words));
    }

    // ---------------------------------------------------------------- comments (COMMENT_URL/Service)

    private int commentResId(Req r) {
        int resId = r.n("ResourceId", 0);
        if (resId == 0) {
            JsonObject app = cat.byIdentifier.get(r.p("Identifier"));
            resId = app == null ? 0 : i(app, "resId");
        }
        return resId;
    }

    private void commentData(Req r) throws IOException {
        String identifier = r.p("Identifier") == null ? "" : r.p("Identifier");
        String verName = r.p("VerName");
        List<JsonObject> all;
        synchronized (cat) {
            all = cat.commentsOf(identifier, commentResId(r));
        }
        if (r.act() == 2) {
            int total = 0, low = 0, high = 0, his = 0, hisLow = 0, hisHigh = 0;
            for (JsonObject c : all) {
                boolean current = verName == null || verName.equals(s(c, "versionName"));
                boolean isLow = i(c, "star") < 3;
                if (current) {
                    total++;
                    low += isLow ? 1 : 0;
                    high += isLow ? 0 : 1;
                } else {
                    his++;
                    hisLow += isLow ? 1 : 0;
                    hisHigh += isLow ? 0 : 1;
                }
            }
            json(r, o("result", o("code", 0, "dtls", ""), "total", total, "low", low, "high", high,
                    "histotal", his, "hislow", hisLow, "hishigh", hisHigh));
            return;
        }
        if (r.act() != 5) {
            json(r, o("result", o("code", 1, "dtls", "unsupported act " + r.p("act"))));
            return;
        }
        int getType = r.n("GetType", 0);      // 0 all, 1 high (3 stars or more), 2 low
        int verType = r.n("GetVerType", 2);   // 1 this version, 0 older versions, 2 all
        List<JsonObject> picked = new ArrayList<JsonObject>();
        for (JsonObject c : all) {
            boolean current = verName == null || verName.equals(s(c, "versionName"));
            boolean isLow = i(c, "star") < 3;
            if ((getType == 0 || (getType == 1) != isLow) && (verType == 2 || (verType == 1) == current)) {
                picked.add(c);
            }
        }
        int pages = Math.max(1, (picked.size() + COMMENT_PAGE_SIZE - 1) / COMMENT_PAGE_SIZE);
        int pageIndex = Math.max(1, r.n("PageIndex", 1));
        long now = System.currentTimeMillis() / 1000;
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (int k = (pageIndex - 1) * COMMENT_PAGE_SIZE; k < picked.size() && k < pageIndex * COMMENT_PAGE_SIZE; k++) {
            JsonObject c = picked.get(k);
            long posted;
            try {
                posted = fmt.parse(s(c, "time")).getTime() / 1000;
            } catch (java.text.ParseException e) {
                posted = now;
            }
            rows.add(o("un", s(c, "user"), "data", esc(s(c, "text")), "u", i(c, "up"), "d", i(c, "down"),
                    "p", s(c, "time"), "ui", i(c, "uid"), "ps", (int) Math.max(0, now - posted), "i", i(c, "id"),
                    "s", i(c, "star"), "phonetype", s(c, "phone"), "fw", s(c, "fw"), "vn", s(c, "versionName"),
                    "vs", String.valueOf(i(c, "versionCode"))));
        }
        Map<Integer, Integer> stars = cat.starCounts(picked);
        List<JsonObject> starList = new ArrayList<JsonObject>();
        double sum = 0;
        for (Map.Entry<Integer, Integer> e : new TreeMap<Integer, Integer>(stars).entrySet()) {
            starList.add(o("s", e.getKey(), "c", e.getValue()));
            sum += e.getKey() * e.getValue();
        }
        double avg = picked.isEmpty() ? 0 : Math.round(sum / picked.size() * 10) / 10.0;
        json(r, o("result", o("code", 0, "dtls", ""), "list", rows, "t", picked.size(), "tp", pages,
                "cp", pageIndex, "headurl", img("avatar", "default"),
                "scoreStat", o("avg", avg, "join", picked.size(), "list", starList)));
    }

    private JsonObject findUserComment(String uin, String identifier, String verName) {
        for (JsonObject c : cat.commentsOf(identifier, 0)) {
            if (String.valueOf(i(c, "uid")).equals(uin) && (verName == null || verName.equals(s(c, "versionName")))) {
                return c;
            }
        }
        return null;
    }

    private void isCommented(Req r) throws IOException {
        JsonObject c;
        synchronized (cat) {
            c = findUserComment(r.p("SID"), r.p("Identifier") == null ? "" : r.p("Identifier"), r.p("VerName"));
        }
        json(r, o("Code", 0, "Result", c == null ? 0 : 1, "cont", c == null ? "" : s(c, "text"),
                "score", c == null ? 0 : i(c, "star")));
    }

    private void addComment(Req r) throws IOException {
        String content = r.text("Content").trim();
        String uin = r.p("UserId");
        int score = r.n("Score", 0);
        String identifier = r.p("Identifier") == null ? "" : r.p("Identifier");
        JsonObject app = cat.byResId.get(r.n("ResourceId", 0));
        if (app == null) {
            app = cat.byIdentifier.get(identifier);
        }
        int code;
        String dtls;
        if (uin == null || uin.isEmpty() || "0".equals(uin) || "null".equals(uin)) {
            code = 2;
            dtls = "Sign in to comment";
        } else if (app == null) {
            code = 3;
            dtls = "No such app";
        } else if (content.isEmpty()) {
            code = 4;
            dtls = "The comment is empty";
        } else if (score < 1 || score > 5) {
            code = 5;
            dtls = "Give one to five stars";
        } else {
            synchronized (cat) {
                String verName = r.p("ResourceVerName") == null ? s(app, "versionName") : r.p("ResourceVerName");
                JsonObject c = findUserComment(uin, s(app, "identifier"), verName);
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("id", cat.nextId.incrementAndGet());
                    c.addProperty("up", 0);
                    c.addProperty("down", 0);
                    cat.comments.add(c);
                }
                c.addProperty("resId", i(app, "resId"));
                c.addProperty("user", r.text("Username"));
                c.addProperty("uid", Integer.parseInt(uin));
                c.addProperty("text", content);
                c.addProperty("star", score);
                c.addProperty("time", Catalogue.now());
                c.addProperty("versionName", verName);
                c.addProperty("versionCode", r.n("ResourceVersion", i(app, "versionCode")));
                c.addProperty("phone", r.p("dm") == null ? "" : r.text("dm"));
                c.addProperty("fw", r.p("osv") == null ? "" : r.p("osv"));
            }
            code = 0;
            dtls = "Thanks for your comment";
        }
        json(r, o("result", o("code", code, "dtls", dtls)));
    }

    /** index.ashx：softid 所指的配套程序（连接电脑的助手）的下载地址 */
    private void companion(Req r) throws IOException {
        JsonObject c = cat.data.getAsJsonObject("companion");
        if (r.n("softid", 0) != i(c, "softid")) {
            json(r, err(2, "no such soft " + r.p("softid")));
            return;
        }
        String url = base + "/file/apk/" + s(c, "identifier") + "_" + i(c, "versionCode") + ".apk";
        JsonObject reply = ok(o("fileUrl", url, "versionName", s(c, "versionName")));
        reply.addProperty("fileUrl", url); // clients before 3.1.7 read it at the top
        json(r, reply);
    }

    // ---------------------------------------------------------------- user.ashx, api.ashx, stat.ashx

    private void user(Req r) throws IOException {
        switch (r.act()) {
        case 2: { // app session after sign-in: S = RSA(memberId,status,imei), t = DES(token,name)
            String[] member = decrypt(r.text("SessionId"), "RSA/ECB/PKCS1Padding", SESSION_KEYS.getPrivate());
            String[] token = decrypt(r.text("t"), "DES/ECB/PKCS5Padding", new SecretKeySpec(
                    "YOUR_DES_KEY".substring(0, 8).getBytes(StandardCharsets.UTF_8), "DES"));
            stubs.teltatro.AuthServer.Member m = token == null ? null : stubs.teltatro.AuthServer.byToken(token[0]);
            json(r, member == null || m == null || !m.id.equals(member[0]) ? err(2, "sign-in not valid")
                    : ok(o("sessionId", "S" + m.id + "-" + cat.nextId.incrementAndGet())));
            break;
        }
        case 5:
            selfUpdate(r);
            break;
        case 6: { // push messages newer than lastTime
            String last = r.p("lastTime") == null ? "" : r.p("lastTime");
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject m : list(cat.data, "messages")) {
                if (s(m, "time").compareTo(last) > 0) {
                    out.add(o("actionType", 20, "title", s(m, "title"), "content", s(m, "summary"),
                            "url", messageUrl(m), "time", s(m, "time")));
                }
            }
            json(r, ok(out));
            break;
        }
        case 12: { // running activities
            String now = Catalogue.now();
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject a : list(cat.data, "activities")) {
                if (s(a, "startTime").compareTo(now) <= 0 && s(a, "endTime").compareTo(now) >= 0) {
                    JsonObject t = cat.topic(i(a, "tagId"));
                    out.add(o("id", s(a, "id"), "title", s(a, "title"), "content", s(a, "content"),
                            "url", t == null ? base + "/soft/res/topics.html" : cat.topicUrl(t),
                            "popup", b(a, "popup"), "startTime", s(a, "startTime"), "endTime", s(a, "endTime")));
                }
            }
            json(r, ok(out));
            break;
        }
        case 1012:
            synchronized (cat) {
                json(r, ok(o("favCount", cat.favourites.size())));
            }
            break;
        default:
            json(r, unknownAct(r));
        }
    }

    /** act=5：客户端版本号低于目录中的 self 时给出新版本 */
    private void selfUpdate(Req r) throws IOException {
        JsonObject self = cat.data.getAsJsonObject("self");
        int latest = i(self, "versionCode");
        if (r.n("versionCode", Integer.MAX_VALUE) >= latest) {
            json(r, err(1, "No new version"));
            return;
        }
        String name = SELF_PACKAGE + "_" + latest + ".apk";
        json(r, ok(o("size", cat.files.get(name).length(), "fileUrl", base + "/file/apk/" + name,
                "updateContent", s(self, "updateContent"), "versionName", s(self, "versionName"),
                "versionCode", latest, "iconUrl", img("icon", "self"), "updateAtOnce", "0",
                "ads", new ArrayList<Object>())));
    }

    private String messageUrl(JsonObject m) {
        return base + "/api.ashx?act=20&mId=" + i(m, "mId");
    }

    private void messages(Req r) throws IOException {
        List<JsonObject> messages = list(cat.data, "messages");
        if (r.act() == 6) {
            String last = r.p("lastTime") == null || "null".equals(r.p("lastTime")) ? "" : r.p("lastTime");
            String newest = last;
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject m : messages) {
                if (s(m, "time").compareTo(last) > 0) {
                    items.add(o("mId", i(m, "mId"), "detailUrl", messageUrl(m), "icon", img("message", i(m, "mId")),
                            "title", s(m, "title"), "content", s(m, "content"), "time", s(m, "time"),
                            "uiType", i(m, "uiType"), "summary", s(m, "summary"), "opType", 0));
                    newest = s(m, "time").compareTo(newest) > 0 ? s(m, "time") : newest;
                }
            }
            json(r, ok(o("duration", "180", "lastTime", newest, "items", items)));
        } else if (r.act() == 20) {
            for (JsonObject m : messages) {
                if (i(m, "mId") == r.n("mId", -1)) {
                    List<JsonObject> apps = new ArrayList<JsonObject>();
                    for (int id : ints(m, "apps")) {
                        if (cat.byResId.containsKey(id)) {
                            apps.add(cat.appItem(cat.byResId.get(id)));
                        }
                    }
                    json(r, ok(o("mId", i(m, "mId"), "detailUrl", messageUrl(m), "icon", img("message", i(m, "mId")),
                            "title", s(m, "title"), "content", s(m, "content"), "time", s(m, "time"),
                            "uiType", i(m, "uiType"), "summary", s(m, "summary"), "opType", 0,
                            "targetUrl", base + "/softs.ashx?act=102&sAct=160", "appList", apps)));
                    return;
                }
            }
            json(r, err(2, "no such message"));
        } else {
            json(r, unknownAct(r));
        }
    }

    /**
     * 统计上报：act=101 statType 4（下载完成）计入该应用的下载数；statType 5（安装）时有奖励的应用
     * 发出一份奖励，已发完时答 80002（奖励未得到）；其余上报只应答
     */
    private void stat(Req r) throws IOException {
        if (r.act() == 118 || r.act() == 119) {
            bootStat(r);
            return;
        }
        if (r.act() == 101 && r.n("statType", 0) == 4) {
            cat.downloadsReported.merge(r.n("resId", 0), 1, Integer::sum);
        }
        JsonObject app = cat.byResId.get(r.n("resId", 0));
        JsonObject reward = app == null ? null : app.getAsJsonObject("reward");
        if (r.act() == 101 && r.n("statType", 0) == 5 && reward != null) {
            boolean given;
            synchronized (cat) {
                given = i(reward, "left") > 0;
                reward.addProperty("left", Math.max(0, i(reward, "left") - 1));
            }
            if (!given) {
                json(r, err(80002, "The " + i(reward, "points") + " reward points for installing "
                        + s(app, "name") + " have all been given out."));
                return;
            }
        }
        json(r, err(0, ""));
    }

    /** 开机自启：{"identifier": [关闭数, 上报数]}，由 act=118 的上报累计 */
    private final Map<String, int[]> bootReports = new HashMap<String, int[]>();

    /**
     * act=118 上报各应用开机自启的开关 {"items":[{"identifier","enable"}]}；act=119 对
     * {"identifiers":[...]} 答每个应用被关闭的比例（无上报为 "null"）
     */
    private void bootStat(Req r) throws IOException {
        JsonObject in = GSON.fromJson(r.body, JsonObject.class);
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (bootReports) {
            if (r.act() == 118) {
                for (JsonObject item : list(in, "items")) {
                    int[] n = bootReports.computeIfAbsent(s(item, "identifier"), k -> new int[2]);
                    n[0] += "0".equals(s(item, "enable")) ? 1 : 0;
                    n[1]++;
                }
            } else {
                for (JsonElement id : in.getAsJsonArray("identifiers")) {
                    int[] n = bootReports.get(id.getAsString());
                    out.add(o("identifier", id.getAsString(), "disableRatio",
                            n == null ? "null" : String.valueOf((float) n[0] / n[1])));
                }
            }
        }
        json(r, ok(out));
    }

    /** 帮助页：目录中的问答 */
    private void helpPage(Req r) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (JsonObject h : list(cat.data, "help")) {
            sb.append("<h2>").append(esc(s(h, "q"))).append("</h2><p>").append(esc(s(h, "a"))).append("</p>");
        }
        html(r, "Help", sb.toString());
    }

    // ---------------------------------------------------------------- feedback hosts

    private void feedbackPost(Req r) throws IOException {
        String content = r.text("bugcontent").trim();
        if (content.isEmpty()) {
            json(r, err(2, "The feedback is empty"));
            return;
        }
        synchronized (cat) {
            cat.feedback.add(new String[] { String.valueOf(r.p("imei")), r.text("usercontact"), content,
                    Catalogue.now() });
        }
        json(r, err(0, ""));
    }

    private void feedbackCheck(Req r) throws IOException {
        String last = r.p("lastTime") == null || "null".equals(r.p("lastTime")) ? "" : r.p("lastTime");
        String newest = "";
        boolean hasNew = false;
        synchronized (cat) {
            for (String[] f : cat.feedback) {
                if (f[0].equals(String.valueOf(r.p("imei")))) {
                    hasNew |= f[3].compareTo(last) > 0;
                    newest = f[3].compareTo(newest) > 0 ? f[3] : newest;
                }
            }
        }
        json(r, ok(o("hasNew", hasNew, "isAll", true, "lastTime", newest.isEmpty() ? last : newest)));
    }

    private void feedbackPage(Req r) throws IOException {
        StringBuilder sb = new StringBuilder();
        synchronized (cat) {
            for (String[] f : cat.feedback) {
                if (f[0].equals(String.valueOf(r.p("imei")))) {
                    sb.append("<div><p><i>").append(esc(f[3])).append("</i></p><p>").append(esc(f[2]))
                            .append("</p><p><b>Reply:</b> Thanks, we have received your feedback.</p></div>");
                }
            }
        }
        html(r, "Your feedback", sb.length() == 0 ? "<p>No feedback yet.</p>" : sb.toString());
    }

    /**
     * Copycat check: softs=pkg,md5;... names the installed apps and the MD5 of their signing
     * certificate. Each one the catalogue has comes back with status 1 (copycat) when that MD5 is
     * not the one of its author's certificate (here the bytes of the author's id), else 0.
     */
    private void copycat(Req r) throws IOException {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (String soft : String.valueOf(r.p("softs")).split(";")) {
            String[] pkgSign = soft.split(",");
            JsonObject app = cat.byIdentifier.get(pkgSign[0]);
            if (app != null && pkgSign.length == 2) {
                String genuine = md5(s(app, "authorId").getBytes(StandardCharsets.UTF_8));
                result.add(o("identifier", s(app, "identifier"), "name", s(app, "name"), "resId", i(app, "resId"),
                        "icon", cat.iconUrl(app), "downloadUrl", cat.downloadUrl(app, i(app, "versionCode"),
                                s(app, "versionName")), "status", genuine.equalsIgnoreCase(pkgSign[1]) ? 0 : 1));
            }
        }
        json(r, ok(result));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- files: APKs, zips, images

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private void file(Req r) throws IOException {
        String[] parts = r.ex.getRequestURI().getRawPath().split("/");
        // /file/apk/<name>, /file/zip/<name>, /file/img/<kind>/<key>.png
        if (parts.length == 5 && "img".equals(parts[2]) && parts[4].endsWith(".png")) {
            String key = parts[4].substring(0, parts[4].length() - 4);
            byte[] png = image(parts[3], key);
            r.ex.getResponseHeaders().set("Content-Type", "image/png");
            r.ex.getResponseHeaders().set("Content-Length", String.valueOf(png.length));
            if ("HEAD".equals(r.method)) {
                r.ex.sendResponseHeaders(200, -1);
            } else {
                r.ex.sendResponseHeaders(200, png.length);
                r.ex.getResponseBody().write(png);
            }
            return;
        }
        File f = parts.length == 4 ? cat.files.get(parts[3]) : null;
        if (f == null) {
            send(r, 404, "text/plain", "no such file");
            return;
        }
        long len = f.length();
        long from = 0, to = len - 1;
        int status = 200;
        String range = r.ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                r.ex.sendResponseHeaders(416, -1);
                return;
            }
            if (m.group(1).isEmpty()) { // last n bytes
                from = Math.max(0, len - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                to = m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
            }
            if (from > to || from >= len) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                r.ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        long count = to - from + 1;
        r.ex.getResponseHeaders().set("Content-Type",
                f.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/zip");
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        r.ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
        if ("HEAD".equals(r.method)) {
            r.ex.sendResponseHeaders(status, -1);
            return;
        }
        r.ex.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            OutputStream out = r.ex.getResponseBody();
            // an APK comes at a phone link's pace, in 8 slices 150 ms apart, so a download lasts
            // long enough (over a second) for the app to measure its speed
            boolean paced = f.getName().endsWith(".apk");
            byte[] buf = new byte[paced ? (int) (count / 8 + 1) : 8192];
            long left = count;
            while (left > 0) {
                if (paced) {
                    pause(150);
                }
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                out.flush();
                left -= n;
            }
        }
    }

    private static void pause(long ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new java.io.InterruptedIOException();
        }
    }

    /** Images: each app's icon and screenshots in its own colour, the rest coloured by their key. */
    private byte[] image(String kind, String key) {
        long seed = key.hashCode() & 0x7fffffffL;
        int shot = 0;
        Matcher m = Pattern.compile("(\\d+)(?:_(\\d+))?").matcher(key);
        if (m.matches() && cat.byResId.containsKey(Integer.parseInt(m.group(1)))) {
            seed = Integer.parseInt(m.group(1));
            shot = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        } else if ("self".equals(key)) {
            seed = 999;
        }
        int[] rgb = Artifacts.colour(seed);
        for (int c = 0; c < 3 && shot > 0; c++) {
            rgb[c] = Math.min(255, rgb[c] + 25 * shot);
        }
        switch (kind) {
        case "shot":
            return Artifacts.png(240, 400, rgb);
        case "banner":
            return Artifacts.png(480, 160, rgb);
        case "topic":
            return Artifacts.png(240, 120, rgb);
        case "avatar":
            return Artifacts.png(48, 48, rgb);
        default:
            return Artifacts.png(72, 72, rgb);
        }
    }
}

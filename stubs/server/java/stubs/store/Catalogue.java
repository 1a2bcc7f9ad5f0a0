/*
 * Stand-in for the store server's data: the catalogue it holds (apps, categories, comments,
 * topic, ad, messages, media, plugins, self-update) plus what the running server keeps in memory
 * (downloads reported, likes, favourites, comments posted, feedback).
 */
package stubs.store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 商店数据：目录与运行中记下的状态
 */
class Catalogue {

    static final String RESOURCE = "stubs/store/catalogue.json";

    /** 服务器自身的地址，如 http://127.0.0.1:8765 */
    final String base;
    final JsonObject data;
    final List<JsonObject> apps = new ArrayList<JsonObject>();
    final Map<Integer, JsonObject> byResId = new HashMap<Integer, JsonObject>();
    final Map<String, JsonObject> byIdentifier = new HashMap<String, JsonObject>();
    /** 文件名到文件，如 "com.lumenlabs.torch_5.apk" */
    final Map<String, File> files = new HashMap<String, File>();

    final Map<Integer, Integer> downloadsReported = new ConcurrentHashMap<Integer, Integer>();
    final Set<Integer> favourites = new HashSet<Integer>();
    /** key "type:id" to 1 (like) or 0 (unlike) */
    final Map<String, Integer> likes = new ConcurrentHashMap<String, Integer>();
    final List<JsonObject> comments = new ArrayList<JsonObject>();
    final List<String[]> feedback = new ArrayList<String[]>();
    final AtomicInteger nextId = new AtomicInteger(1000);

    Catalogue(String base, File workDir) throws IOException {
        this.base = base;
        this.data = JsonParser.parseReader(open()).getAsJsonObject();
        Artifacts artifacts = new Artifacts(workDir);
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            apps.add(app);
            byResId.put(app.get("resId").getAsInt(), app);
            byIdentifier.put(app.get("identifier").getAsString(), app);
            int[] rgb = Artifacts.colour(app.get("resId").getAsInt());
            addFile(artifacts.buildApk(s(app, "identifier"), i(app, "versionCode"), s(app, "versionName"),
                    s(app, "name"), rgb));
            for (JsonObject h : list(app, "history")) {
                addFile(artifacts.buildApk(s(app, "identifier"), i(h, "versionCode"), s(h, "versionName"),
                        s(app, "name"), rgb));
            }
            int n = 0;
            for (JsonObject p : list(app, "dataPackages")) {
                addFile(artifacts.buildZip(dataPackageName(app, n++), s(p, "path"),
                        s(p, "name") + " for " + s(app, "name")));
            }
        }
        for (JsonObject p : list(data, "plugins")) {
            if (p.has("app")) {
                continue; // a plugin that is one of the apps (type 5) is served as that app
            }
            addFile(artifacts.buildApk(s(p, "identifier"), i(p, "versionCode"), s(p, "versionName"), s(p, "name"),
                    Artifacts.colour(1000 + i(p, "id")), s(p, "activity"), false));
        }
        JsonObject self = data.getAsJsonObject("self");
        addFile(artifacts.buildApk(StoreServer.SELF_PACKAGE, i(self, "versionCode"), s(self, "versionName"),
                s(self, "name"), Artifacts.colour(999)));
        JsonObject companion = data.getAsJsonObject("companion");
        addFile(artifacts.buildApk(s(companion, "identifier"), i(companion, "versionCode"),
                s(companion, "versionName"), s(companion, "name"), Artifacts.colour(998), s(companion, "activity"), true));
        for (JsonObject c : list(data, "comments")) {
            JsonObject copy = c.deepCopy();
            copy.addProperty("id", nextId.incrementAndGet());
            comments.add(copy);
        }
    }

    /** The catalogue file: -Dstore.catalogue, the class path, or stubs/server/java/... above the working directory. */
    private static Reader open() throws IOException {
        String path = System.getProperty("store.catalogue");
        if (path != null) {
            return Files.newBufferedReader(new File(path).toPath(), StandardCharsets.UTF_8);
        }
        InputStream in = Catalogue.class.getClassLoader().getResourceAsStream(RESOURCE);
        if (in != null) {
            return new InputStreamReader(in, StandardCharsets.UTF_8);
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/java/" + RESOURCE);
            if (f.isFile()) {
                return Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("catalogue not found: " + RESOURCE);
    }

    private void addFile(File f) {
        files.put(f.getName(), f);
    }

    // ---- plain reads ----

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonArray a = o.getAsJsonArray(key);
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<Integer>();
        JsonArray a = o.getAsJsonArray(key);
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsInt());
            }
        }
        return out;
    }

    /** Builds an object from key/value pairs; lists become arrays. */
    static JsonObject o(Object... kv) {
        JsonObject obj = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            obj.add((String) kv[k], json(kv[k + 1]));
        }
        return obj;
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof String) {
            return new JsonPrimitive((String) v);
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) {
                a.add(json(x));
            }
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- apps ----

    JsonObject category(int cid) {
        for (JsonObject c : list(data, "categories")) {
            if (i(c, "id") == cid) {
                return c;
            }
        }
        return null;
    }

    String cateName(JsonObject app) {
        JsonObject c = category(i(app, "cid"));
        return c == null ? "" : s(c, "name");
    }

    boolean isGame(JsonObject app) {
        JsonObject c = category(i(app, "cid"));
        return c != null && "game".equals(s(c, "type"));
    }

    int downloads(JsonObject app) {
        Integer extra = downloadsReported.get(i(app, "resId"));
        return i(app, "downloads") + (extra == null ? 0 : extra);
    }

    File apkFile(String identifier, int versionCode) {
        return files.get(identifier + "_" + versionCode + ".apk");
    }

    long apkLength(JsonObject app, int versionCode) {
        File f = apkFile(s(app, "identifier"), versionCode);
        return f == null ? 0 : f.length();
    }

    /** "12.5MB" style, as the app parses sizes. */
    static String sizeText(long bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / 1048576.0);
        }
        return String.format(Locale.US, "%.1fKB", bytes / 1024.0);
    }

    String iconUrl(JsonObject app) {
        return base + "/file/img/icon/" + i(app, "resId") + ".png";
    }

    String detailUrl(JsonObject app) {
        return base + "/soft/phone/detail.aspx?act=226&resId=" + i(app, "resId") + "&identifier="
                + enc(s(app, "identifier"));
    }

    /** A direct .apk URL whose query carries what the download flow reads back from it. */
    String downloadUrl(JsonObject app, int versionCode, String versionName) {
        String id = s(app, "identifier");
        return base + "/file/apk/" + id + "_" + versionCode + ".apk?resId=" + i(app, "resId")
                + "&resName=" + enc(s(app, "name")) + "&identifier=" + enc(id) + "&identifer=" + enc(id)
                + "&versionCode=" + versionCode + "&versionName=" + enc(versionName)
                + "&size=" + enc(sizeText(apkLength(app, versionCode))) + "&icon=" + enc(iconUrl(app))
                + "&cateName=" + enc(cateName(app)) + "&score=" + i(app, "score") + "&price=0";
    }

    /** 列表中的一个应用（AppBean.initDataFromJson 的键） */
    JsonObject appItem(JsonObject app) {
        int vc = i(app, "versionCode");
        long len = apkLength(app, vc);
        return o("resId", i(app, "resId"), "name", s(app, "name"), "size", sizeText(len), "fsize", len,
                "identifier", s(app, "identifier"), "versionCode", vc, "versionName", s(app, "versionName"),
                "price", "0", "updateTime", s(app, "updateTime"), "star", i(app, "star"), "icon", iconUrl(app),
                "author", s(app, "author"), "downnum", String.valueOf(downloads(app)), "warn", b(app, "warn"),
                "actionType", 0, "markType", s(app, "markType"), "score", i(app, "score"),
                "speciesType", i(app, "speciesType"), "cateName", cateName(app), "intro", s(app, "intro"),
                "downloadUrl", downloadUrl(app, vc, s(app, "versionName")), "detailUrl", detailUrl(app),
                "cb", "0", "memo", "");
    }

    List<JsonObject> appItems(List<JsonObject> src) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject app : src) {
            out.add(appItem(app));
        }
        return out;
    }

    List<JsonObject> where(java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject app : apps) {
            if (keep.test(app)) {
                out.add(app);
            }
        }
        return out;
    }

    Comparator<JsonObject> byDownloads() {
        return (a, b) -> Integer.compare(downloads(b), downloads(a));
    }

    static Comparator<JsonObject> byUpdateTime() {
        return (a, b) -> s(b, "updateTime").compareTo(s(a, "updateTime"));
    }

    /**
     * Ranking by downloads now against the ranking by prevDownloads: up is positive, 999999 is
     * unchanged, 0 is new on the list.
     */
    List<JsonObject> ranking(List<JsonObject> src) {
        List<JsonObject> now = new ArrayList<JsonObject>(src);
        now.sort(byDownloads());
        List<JsonObject> before = new ArrayList<JsonObject>();
        for (JsonObject a : src) {
            if (i(a, "prevDownloads") > 0) {
                before.add(a);
            }
        }
        before.sort((a, b) -> Integer.compare(i(b, "prevDownloads"), i(a, "prevDownloads")));
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int k = 0; k < now.size(); k++) {
            JsonObject item = appItem(now.get(k));
            int prev = before.indexOf(now.get(k));
            int change = prev < 0 ? 0 : (prev == k ? 999999 : prev - k);
            item.addProperty("rankChange", change);
            out.add(item);
        }
        return out;
    }

    String dataPackageName(JsonObject app, int n) {
        return s(app, "identifier") + "_data" + n;
    }

    // ---- likes and topics ----

    int likeCount(int type, int id, int want, int baseCount) {
        Integer st = likes.get(type + ":" + id);
        return baseCount + (st != null && st == want ? 1 : 0);
    }

    JsonObject topic(int tagId) {
        for (JsonObject t : list(data, "topics")) {
            if (i(t, "tagId") == tagId) {
                return t;
            }
        }
        return null;
    }

    String topicUrl(JsonObject t) {
        return base + "/soft/phone/list.aspx?act=228&type=" + i(t, "type") + "&tagid=" + i(t, "tagId") + "&title="
                + enc(s(t, "title"));
    }

    List<JsonObject> topicApps(JsonObject t) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (int id : ints(t, "apps")) {
            if (byResId.containsKey(id)) {
                out.add(byResId.get(id));
            }
        }
        return out;
    }

    // ---- comments ----

    List<JsonObject> commentsOf(String identifier, int resId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : comments) {
            JsonObject app = byResId.get(i(c, "resId"));
            boolean match = resId != 0 ? i(c, "resId") == resId
                    : app != null && s(app, "identifier").equals(identifier);
            if (match) {
                out.add(c);
            }
        }
        out.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
        return out;
    }

    Map<Integer, Integer> starCounts(List<JsonObject> list) {
        Map<Integer, Integer> m = new LinkedHashMap<Integer, Integer>();
        for (JsonObject c : list) {
            m.merge(i(c, "star"), 1, Integer::sum);
        }
        return m;
    }
}

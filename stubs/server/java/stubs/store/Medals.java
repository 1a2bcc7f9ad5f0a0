/*
 * Stand-in for the medal service (SystemConst.MEMBERSHIP_URL: service.ashx/GetMyMedal,
 * GetClassifiedMedals, GetMedal, ReceiveMedal), served on the store stand-in's port. Each member's
 * medals start as catalogue.json's "medals" say (status 0 not earned, 2 earned and waiting to be
 * received, 1 received) and change in memory when the member receives one.
 */
package stubs.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.store.Catalogue.i;
import static stubs.store.Catalogue.list;
import static stubs.store.Catalogue.o;
import static stubs.store.Catalogue.s;

class Medals {

    /** The app reads a missing end time as null, so nulls are sent. */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final Catalogue cat;
    /** member id to medal id to the member's copy of the medal */
    private final Map<String, Map<String, JsonObject>> members = new HashMap<String, Map<String, JsonObject>>();

    Medals(Catalogue cat) {
        this.cat = cat;
    }

    /** The reply to act (the path's last part, lower case); s holds the decrypted s= ("project=1800&uin=..."), null when it did not decrypt. */
    synchronized String answer(String act, String[] s) {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : s == null ? new String[0] : s[0].split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String uin = q.get("uin");
        if (!"1800".equals(q.get("project")) || uin == null || stubs.teltatro.AuthServer.byId(uin) == null) {
            return fail(1, "no such member");
        }
        Map<String, JsonObject> mine = mine(uin);
        JsonObject medal = mine.get(q.get("id"));
        switch (act) {
        case "getmymedal": {
            int count = count(mine), rank = 1;
            for (Map<String, JsonObject> other : members.values()) {
                rank += count(other) > count ? 1 : 0;
            }
            return ok(o("count", count, "totalRecived", count, "rank", rank, "topRate", rank * 100 / members.size()));
        }
        case "getclassifiedmedals": {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject c : list(cat.data.getAsJsonObject("medals"), "categories")) {
                List<JsonObject> in = new ArrayList<JsonObject>();
                int points = 0;
                for (JsonObject m : mine.values()) {
                    if (i(m, "cateId") == i(c, "id")) {
                        in.add(o("id", i(m, "id"), "status", i(m, "status"), "name", s(m, "name"),
                                "imgSrc", s(m, "imgSrc"), "cateId", i(m, "cateId"), "desc", s(m, "desc")));
                        points += i(m, "bonusPoints");
                    }
                }
                out.add(o("id", i(c, "id"), "name", s(c, "name"), "bonusPoints", points, "count", in.size(),
                        "imgSrc", cat.base + "/file/img/medalcat/" + i(c, "id") + ".png", "medals", in));
            }
            return ok(out);
        }
        case "getmedal":
            return medal == null ? fail(2, "no such medal") : ok(medal);
        default: // receivemedal
            if (medal == null || i(medal, "status") != 2) {
                return fail(2, "no medal to receive");
            }
            if (!StoreServer.md5((uin + "|1800|" + q.get("id") + "<CHECK_SALT>").getBytes(StandardCharsets.UTF_8))
                    .equalsIgnoreCase(q.get("check"))) {
                return fail(3, "check does not match");
            }
            receive(medal);
            return GSON.toJson(o("code", 0, "bonusPoints", i(medal, "bonusPoints")));
        }
    }

    /** The member's medals, made from the catalogue's on first use. */
    private Map<String, JsonObject> mine(String uin) {
        Map<String, JsonObject> mine = members.get(uin);
        if (mine == null) {
            mine = new LinkedHashMap<String, JsonObject>();
            for (JsonObject m : list(cat.data.getAsJsonObject("medals"), "medals")) {
                JsonObject copy = m.deepCopy();
                copy.addProperty("imgSrc", cat.base + "/file/img/medal/" + i(m, "id") + ".png");
                copy.add("updateTime", null);
                copy.add("endTime", null);
                if (i(m, "status") == 1) {
                    receive(copy);
                }
                mine.put(String.valueOf(i(m, "id")), copy);
            }
            members.put(uin, mine);
        }
        return mine;
    }

    /** Marks the medal received now; one that lasts validDays ends that many days later. */
    private static void receive(JsonObject medal) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        medal.addProperty("status", 1);
        medal.addProperty("updateTime", f.format(new Date(now)));
        if (i(medal, "validDays") > 0) {
            medal.addProperty("endTime", f.format(new Date(now + i(medal, "validDays") * 86400000L)));
        }
    }

    private static int count(Map<String, JsonObject> medals) {
        int n = 0;
        for (JsonObject m : medals.values()) {
            n += i(m, "status") == 1 ? 1 : 0;
        }
        return n;
    }

    private static String ok(Object result) {
        return GSON.toJson(o("code", 0, "result", result));
    }

    private static String fail(int code, String desc) {
        return GSON.toJson(o("code", code, "ErrorDesc", desc));
    }
}

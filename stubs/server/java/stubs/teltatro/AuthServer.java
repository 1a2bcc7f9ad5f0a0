/*
 * Stand-in for the Teltatro sign-in/member service (the SDK's auth host, HrApiBase), which can't be
 * had. Served on the store stand-in's port (StoreServer.start attaches it): the web sign-in and
 * sign-up pages the SDK's AuthFragment loads (/mobile/login, /mobile/signup; a good form redirects
 * to /mobile/done?site=vendor.example&token=T, the URL the SDK takes its token from) and
 * /api/v3/member/{me, fbLogin, status, logout, changePassword}, and the shop's user guide page
 * (/rule/user_guide.html). Members and tokens are kept in
 * memory; one member is there from the start: demo@example.com / demo1234 ("Demo User").
 */
package stubs.teltatro;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AuthServer {

    /** A member: the fields member/me sends, plus the password and the shop's guide agreement. */
    public static class Member {
        public final String id, email, name;
        String password;
        public volatile boolean agreed;
        final String created = now();

        Member(String id, String email, String name, String password, boolean agreed) {
            this.id = id;
            this.email = email;
            this.name = name;
            this.password = password;
            this.agreed = agreed;
        }
    }

    static final Gson GSON = new Gson();
    private static final AtomicInteger NEXT = new AtomicInteger(1000);
    private static final Map<String, Member> MEMBERS = new ConcurrentHashMap<String, Member>();
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();

    /** Serves the auth paths on the given server, with its members back to the first one. */
    public static void attach(HttpServer http) {
        MEMBERS.clear();
        TOKENS.clear();
        signUp("demo@example.com", "demo1234", "Demo User").agreed = true;
        http.createContext("/mobile/", ex -> Http.serve(ex, AuthServer::web));
        http.createContext("/api/v3/", ex -> Http.serve(ex, AuthServer::api));
        http.createContext("/rule/user_guide.html", ex -> Http.serve(ex, r -> r.page("User guide",
                "<p>Points bought in the shop pay for apps and items; they are not paid back as money.</p>"
                        + "<p>Your account keeps your orders and purchases.</p>")));
    }

    /** A new member, or null when the e-mail is taken. */
    public static Member signUp(String email, String password, String name) {
        Member m = new Member(String.valueOf(NEXT.incrementAndGet()), email, name, password, false);
        return MEMBERS.putIfAbsent(email.toLowerCase(Locale.ROOT), m) == null ? m : null;
    }

    /** The member a sign-in token belongs to, or null. */
    public static Member byToken(String token) {
        String email = token == null ? null : TOKENS.get(token);
        return email == null ? null : MEMBERS.get(email);
    }

    /** The member with this e-mail, or null. */
    public static Member byEmail(String email) {
        return MEMBERS.get(email.toLowerCase(Locale.ROOT));
    }

    public static Member byId(String id) {
        for (Member m : MEMBERS.values()) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    private static String issue(Member m) {
        String token = "T" + Long.toHexString(Double.doubleToLongBits(Math.random())) + NEXT.incrementAndGet();
        TOKENS.put(token, m.email.toLowerCase(Locale.ROOT));
        return token;
    }

    // ---------------------------------------------------------------- pages

    private static void web(Http r) throws IOException {
        boolean signup = r.path.startsWith("/mobile/signup");
        if (r.path.startsWith("/mobile/done")) {
            r.page("Signed in", "<p>You are signed in.</p>");
        } else if (r.path.startsWith("/mobile/valid/email")) {
            r.page("Account created", "<p>" + Http.esc(r.p("account")) + " is registered. Go back and sign in.</p>");
        } else if (!"POST".equals(r.method)) {
            form(r, signup, "");
        } else if (signup) {
            String email = r.p("email").trim();
            Member m = email.isEmpty() || r.p("password").length() < 6 ? null
                    : signUp(email, r.p("password"), r.p("name").isEmpty() ? email : r.p("name"));
            if (m == null) {
                form(r, true, email.isEmpty() ? "Enter an e-mail." : r.p("password").length() < 6
                        ? "The password needs 6 characters or more." : email + " is already registered.");
            } else {
                r.redirect("/mobile/valid/email?account=" + URLEncoder.encode(email, StandardCharsets.UTF_8));
            }
        } else {
            Member m = MEMBERS.get(r.p("email").trim().toLowerCase(Locale.ROOT));
            if (m == null || !m.password.equals(r.p("password"))) {
                form(r, false, "Wrong e-mail or password.");
            } else {
                r.redirect("/mobile/done?site=vendor.example&token=" + issue(m));
            }
        }
    }

    private static void form(Http r, boolean signup, String error) throws IOException {
        String action = signup ? "/mobile/signup" : "/mobile/login";
        r.page(signup ? "Sign up" : "Sign in", (error.isEmpty() ? "" : "<p class=\"error\">" + Http.esc(error) + "</p>")
                + "<form method=\"post\" action=\"" + action + "?appKey=" + Http.esc(r.p("appKey")) + "\">"
                + (signup ? "<p>Name <input name=\"name\"></p>" : "")
                + "<p>E-mail <input name=\"email\" type=\"email\"></p>"
                + "<p>Password <input name=\"password\" type=\"password\"></p>"
                + "<p><button type=\"submit\">" + (signup ? "Sign up" : "Sign in") + "</button></p></form>"
                + (signup ? "" : "<p><a href=\"/mobile/signup?back=0&amp;appKey=" + Http.esc(r.p("appKey"))
                        + "\">Sign up</a></p>"));
    }

    // ---------------------------------------------------------------- member API

    private static void api(Http r) throws IOException {
        String token = r.header("AUTHORIZATION");
        Member m = byToken(token);
        switch (r.path) {
        case "/api/v3/member/fblogin": {
            // members are found by the Facebook token on their platform list; here nobody has one
            String fb = r.json().has("fbAccessToken") ? r.json().get("fbAccessToken").getAsString() : "";
            r.send(401, Http.o("status", "fail", "code", 401, "message",
                    fb.isEmpty() ? "fbAccessToken is missing" : "No member signs in with this Facebook token"));
            return;
        }
        case "/api/v3/member/status":
            if (m != null) {
                TOKENS.remove(token);
            }
            r.send(200, Http.o("status", m == null ? "fail" : "ok", "token", m == null ? "" : issue(m)));
            return;
        default:
        }
        if (m == null) {
            r.send(401, Http.o("status", "fail", "code", 401, "message", "Not signed in"));
        } else if (r.path.equals("/api/v3/member/me")) {
            r.send(200, Http.o("member", member(m)));
        } else if (r.path.equals("/api/v3/member/logout")) {
            TOKENS.remove(token);
            r.send(200, Http.o("status", "ok"));
        } else if (r.path.equals("/api/v3/member/changepassword")) {
            JsonObject body = r.json();
            String old = body.has("originalPassword") ? body.get("originalPassword").getAsString() : "";
            String neu = body.has("newPassword") ? body.get("newPassword").getAsString() : "";
            String error = !m.password.equals(old) ? "The original password is wrong"
                    : neu.length() < 6 ? "The new password needs 6 characters or more" : null;
            if (error == null) {
                m.password = neu;
            }
            r.send(error == null ? 200 : 400, Http.o("status", error == null ? "ok" : "fail",
                    "code", error == null ? "" : "400", "message", error == null ? "" : error));
        } else {
            r.send(404, Http.o("status", "fail", "code", 404, "message", "No such path: " + r.path));
        }
    }

    private static JsonObject member(Member m) {
        List<Object> email = new ArrayList<Object>();
        email.add(Http.o("email", m.email, "status", "active", "primary", 1));
        return Http.o("memberId", m.id, "name", m.name, "email", email, "mobile", new ArrayList<Object>(),
                "platform", new ArrayList<Object>(), "status", "active", "zipCode", "", "address", "",
                "birthday", "", "gender", "", "primaryEmail", m.email, "primaryMobile", "", "sirqulRole", "",
                "createTime", m.created, "updateTime", m.created);
    }

    // ---------------------------------------------------------------- plumbing (shared with MallServer)

    /** One request: lower-case path without trailing slashes, query and form parameters, the raw body. */
    static class Http {
        interface Handler {
            void handle(Http r) throws IOException;
        }

        final HttpExchange ex;
        final String method, path, body;
        final Map<String, String> params = new LinkedHashMap<String, String>();

        Http(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery());
            if (!body.startsWith("{")) {
                parse(body);
            }
        }

        static void serve(HttpExchange ex, Handler h) throws IOException {
            try {
                h.handle(new Http(ex));
            } catch (RuntimeException e) {
                e.printStackTrace();
                new Http(ex).send(500, o("Status", "fail", "Message", String.valueOf(e)));
            } finally {
                ex.close();
            }
        }

        private void parse(String query) {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8)
                            .toLowerCase(Locale.ROOT), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1),
                            StandardCharsets.UTF_8));
                }
            }
        }

        /** A parameter, "" when absent. */
        String p(String key) {
            String v = params.get(key.toLowerCase(Locale.ROOT));
            return v == null ? "" : v;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            return body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        }

        void send(int status, Object json) throws IOException {
            send(status, "application/json; charset=utf-8", GSON.toJson(json));
        }

        void send(int status, String type, String text) throws IOException {
            byte[] out = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        }

        void page(String title, String html) throws IOException {
            send(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + html + "</body></html>");
        }

        /** 302 to a path on this server. */
        void redirect(String to) throws IOException {
            ex.getResponseHeaders().set("Location", "http://" + header("Host") + to);
            send(302, "text/html; charset=utf-8", "");
        }

        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        /** A JSON object from key, value pairs. */
        static JsonObject o(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (int i = 0; i < kv.length; i += 2) {
                m.put((String) kv[i], kv[i + 1]);
            }
            return GSON.toJsonTree(m).getAsJsonObject();
        }
    }
}

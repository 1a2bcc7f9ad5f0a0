/*
 * Stand-in for the Teltatro shop/billing service (the SDK's mall host, HrMartBase), which can't be
 * had. Served on the store stand-in's port (StoreServer.start attaches it) under /api/: the shop
 * token, the user-guide agreement, the time stamp, balance, purchase with points, the order and
 * purchase lists, the billing methods and prices, the payment calls, and the HappyGo page the discount
 * screen's WebView posts to (no member: its result page refuses the item). It answers unpaid: every
 * balance starts at 0, no top-up is ever paid (each is refused and kept as a failed order), and a
 * purchase goes through only on points a test has given with credit(); without them it is refused
 * and kept as a failed purchase.
 */
package stubs.teltatro;

import static stubs.teltatro.AuthServer.Http.o;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.teltatro.AuthServer.Http;
import stubs.teltatro.AuthServer.Member;

public class MallServer {

    /** A member's account in the shop: points, top-up orders and purchases, newest first. */
    static class Account {
        int amount, deposit, withdraw;
        final List<JsonObject> orders = new ArrayList<JsonObject>();
        final List<JsonObject> purchases = new ArrayList<JsonObject>();
    }

    /** Top-up methods: path (lower case), Type (TranscationTool), name, the keys of its Schema (the form
     * fields the SDK's DynamicPayParaItem fills in for its call; CardPin makes it a credit card). */
    private static final String[][] METHODS = {
        {"/api/portal/ipayphonebill", "6", "Phone bill", "Amount,ItemName,Item"},
        {"/api/portal/mycardbillingcp", "2", "Telecom (MyCard)", "Amount,ItemName,Item"},
        {"/api/payment/mycard", "3", "MyCard", "Amount,ItemName,Item"},
        {"/api/payment/ipaydeposit", "1", "Credit card", "ProductId,Amount,Item,CardName,IdentityId,CardEmail,"
                + "MobilePhone,CardNumber,CardPin,CardDate,ReceiverAddress,Zipcode"},
        {"/api/payment/svcdeposit", "7", "Service code", "RedeemPin"},
        {"/api/portal/paybillbyhappygo", "4", "HappyGo", "Amount,ItemName,Item"},
    };
    private static final int[] PRICES = {30, 50, 100, 200, 500, 1000, 2000};

    private static final AtomicInteger SN = new AtomicInteger(5000);
    private static final Map<String, String> ACCESS = new ConcurrentHashMap<String, String>();
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<String, Account>();

    public static void attach(HttpServer http) {
        ACCESS.clear();
        ACCOUNTS.clear();
        http.createContext("/api/", ex -> Http.serve(ex, MallServer::serve));
    }

    /** For tests: gives a member points, kept as a paid order. */
    public static void credit(String memberId, int points) {
        Account a = account(memberId);
        synchronized (a) {
            a.amount += points;
            a.deposit += points;
            a.orders.add(0, order(memberId, points, "Credit", "Success"));
        }
    }

    private static Account account(String memberId) {
        return ACCOUNTS.computeIfAbsent(memberId, k -> new Account());
    }

    private static JsonObject order(String memberId, int amount, String method, String status) {
        return o("Sn", "SN" + SN.incrementAndGet(), "Amount", amount, "Method", method, "MethodName", method,
                "UserName", memberId, "Status", status,
                "CreateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(new Date()));
    }

    private static void serve(Http r) throws IOException {
        if (r.path.equals("/api/token")) {
            token(r);
            return;
        }
        String auth = r.header("Authorization");
        if (auth == null && r.path.equals("/api/portal/paybillbyhappygo")) {
            // the discount page's WebView posts no member: the HappyGo page it leads to refuses the item
            r.redirect("/api/portal/ResultHappyGoExchange?ItemName=" + URLEncoder.encode(r.p("ItemName"),
                    StandardCharsets.UTF_8) + "&Amount=" + number(r.p("Amount")));
            return;
        }
        if (r.path.equals("/api/portal/resulthappygoexchange")) {
            r.send(200, o("Status", "fail", "Message", "HappyGo payments are not taken here: " + r.p("ItemName")
                    + " (" + number(r.p("Amount")) + " points) was not paid."));
            return;
        }
        String memberId = auth == null ? null : ACCESS.get(auth.replaceFirst("^Bearer ", ""));
        if (memberId == null) {
            r.send(401, o("Status", "fail", "Message", "Authorization has been denied for this request."));
            return;
        }
        Account a = account(memberId);
        synchronized (a) {
            serve(r, memberId, a);
        }
    }

    /** client_id, username = memberId, password = the member's sign-in token. */
    private static void token(Http r) throws IOException {
        Member m = AuthServer.byToken(r.p("password"));
        if (m == null || !m.id.equals(r.p("username")) || !"password".equals(r.p("grant_type"))) {
            r.send(400, o("error", "invalid_grant", "error_description", "The sign-in token is not valid."));
            return;
        }
        String access = "A" + SN.incrementAndGet() + Long.toHexString(Double.doubleToLongBits(Math.random()));
        ACCESS.put(access, m.id);
        SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        r.send(200, o("access_token", access, "token_type", "bearer", "expires_in", 1209599,
                ".issued", gmt.format(new Date(now)), ".expires", gmt.format(new Date(now + 1209599000L)),
                "Status", m.agreed ? 1 : 0, "userName", m.email));
    }

    private static void serve(Http r, String memberId, Account a) throws IOException {
        switch (r.path) {
        case "/api/portal/agreement":
            AuthServer.byId(memberId).agreed = true;
            r.send(200, o("Status", "success", "Message", ""));
            return;
        case "/api/order/timestamp":
            r.send(200, "application/json; charset=utf-8",
                    "\"" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()) + "\"");
            return;
        case "/api/order/getbalance":
            r.send(200, ok(o("Amount", a.amount, "Despoit", a.deposit, "Withdraw", a.withdraw)));
            return;
        case "/api/order/purchase": {
            int price = number(r.p("Amount"));
            boolean paid = price > 0 && price <= a.amount;
            JsonObject p = o("Sn", "SN" + SN.incrementAndGet(), "ItemInfo", r.p("ItemInfo"), "ProductId",
                    r.p("ProductId"), "Amount", price, "Status", paid ? 1 : -2, "AppName", r.p("Package"),
                    "CreateTime", gmtMillis());
            a.purchases.add(0, p);
            if (paid) {
                a.amount -= price;
                a.withdraw += price;
                r.send(200, ok(o("Sn", p.get("Sn"), "ProductId", r.p("ProductId"), "Amount", price)));
            } else {
                r.send(200, o("Status", "fail", "Message", price <= 0 ? "The price is not valid."
                        : "Not enough points: the balance is " + a.amount + ", the price " + price + "."));
            }
            return;
        }
        case "/api/order/orderlist":
            r.send(200, ok(page(a.orders, r)));
            return;
        case "/api/order/purchaselist":
            r.send(200, ok(page(a.purchases, r)));
            return;
        case "/api/billing/list": {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (int i = 0; i < METHODS.length; i++) {
                Map<String, String> schema = new LinkedHashMap<String, String>();
                for (String key : METHODS[i][3].split(",")) {
                    schema.put(key, "");
                }
                list.add(o("Id", i + 1, "BillingId", i + 1, "Type", number(METHODS[i][1]), "Name", METHODS[i][2],
                        "Uri", METHODS[i][0], "Schema", schema, "Pic", "", "Promo", ""));
            }
            r.send(200, ok(list));
            return;
        }
        case "/api/billing/item": {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (int i = 0; i < METHODS.length; i++) {
                for (int price : PRICES) {
                    list.add(o("Id", price, "BillingId", i + 1, "Price", price, "Bonus", 0, "Name",
                            price + " points", "EndTime", "", "Pic", "", "Promo", ""));
                }
            }
            r.send(200, ok(list));
            return;
        }
        case "/api/payment/ipaystatus": {
            for (JsonObject order : a.orders) {
                if (order.get("Sn").getAsString().equals(r.p("Sn"))) {
                    r.send(200, o("Status", "fail", "Message", "The order " + r.p("Sn") + " was not paid."));
                    return;
                }
            }
            r.send(200, o("Status", "fail", "Message", "No order " + r.p("Sn") + "."));
            return;
        }
        default:
        }
        for (String[] m : METHODS) {
            if (m[0].equals(r.path)) {
                int amount = number(r.p("Amount").isEmpty() ? r.p("amount") : r.p("Amount"));
                JsonObject order = order(memberId, amount, m[2], "Failed");
                a.orders.add(0, order);
                r.send(200, o("Status", "fail", "Message", m[2] + " payments are not taken here: order "
                        + order.get("Sn").getAsString() + " was not paid.", "Data", o("Sn", order.get("Sn"))));
                return;
            }
        }
        r.send(404, o("Status", "fail", "Message", "No such path: " + r.path));
    }

    private static JsonObject ok(Object data) {
        return o("Status", "success", "Message", "", "Data", data);
    }

    /** Page "page" (from 0) of "size" entries, with the total. */
    private static JsonObject page(List<JsonObject> all, Http r) {
        int size = Math.max(1, number(r.p("size").isEmpty() ? "50" : r.p("size")));
        int from = Math.min(all.size(), Math.max(0, number(r.p("page"))) * size);
        return o("Total", all.size(), "Content", new ArrayList<JsonObject>(all.subList(from,
                Math.min(all.size(), from + size))));
    }

    private static int number(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String gmtMillis() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }
}

/*
 * Stand-in for the push server (com.nd.push: the HTTP MQ.aspx that hands out device tokens and
 * takes channel states, and the TCP dispatcher and link that log a device in and deliver its
 * messages) and for the push-notification (PNS) host that PnsUtil registers GCM ids with; neither
 * can be had. Plain Java on 127.0.0.1; every reply is computed from the request and what the
 * server holds: tokens by IMEI, channel states, PNS registrations and the messages queued for a
 * device (queued by a test with queue(), or by POST /queue?DeviceToken=<t> with the JSON as body;
 * no token sends it as a broadcast to every device online).
 */
package stubs.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {

    /** Sender id the server puts on what it delivers. */
    static final int SENDER = 1;

    private static HttpServer http;
    private static ServerSocket tcp;
    private static final Map<String, Integer> tokens = new ConcurrentHashMap<String, Integer>();
    /** device token to its channel state (Act=2 Status: 1 connected, 0 gone) */
    public static final Map<Integer, Integer> states = new ConcurrentHashMap<Integer, Integer>();
    /** PNS registrations: deviceToken (the GCM id) to the JSON body registered */
    public static final Map<String, String> registrations = new ConcurrentHashMap<String, String>();
    private static final Map<Integer, List<String>> queued = new HashMap<Integer, List<String>>();
    private static final Map<Integer, OutputStream> online = new ConcurrentHashMap<Integer, OutputStream>();
    private static final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();

    /** Starts on free ports of 127.0.0.1 and keeps running; prints the config.ini it wrote. */
    public static void main(String[] args) throws IOException {
        File ini = start();
        Runtime.getRuntime().addShutdownHook(new Thread(PushServer::stop));
        System.out.println("push server on " + base() + ", TCP port " + tcp.getLocalPort() + ", config " + ini);
    }

    /**
     * Starts the HTTP and TCP listeners and writes the device's push/config.ini that points at
     * them (the setting com.nd.push.Config reads). Returns that file.
     */
    public static synchronized File start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", PushServer::handle);
        http.start();
        tcp = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(PushServer::accept, "push tcp");
        accept.setDaemon(true);
        accept.start();
        File ini = File.createTempFile("push-config", ".ini");
        ini.deleteOnExit();
        Files.write(ini.toPath(), ("[Push Service Config]\nserver=" + base() + "/MQ.aspx\nip_address=127.0.0.1\n"
                + "ip_port=" + tcp.getLocalPort() + "\nsleep_time=300\n").getBytes(StandardCharsets.UTF_8));
        return ini;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        try {
            if (tcp != null) {
                tcp.close();
            }
            for (Socket s : sockets) {
                s.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        tcp = null;
    }

    public static String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Queues a message (a JSON array) for a device token and delivers it if the device is online. */
    public static void queue(int token, String json) throws IOException {
        synchronized (queued) {
            queued.computeIfAbsent(token, k -> new ArrayList<String>()).add(json);
        }
        flush(token);
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (path.endsWith("/MQ.aspx")) {
                reply(ex, "text/plain", mq(form(body)));
            } else if (path.equals("/api/v1/register") && "PUT".equals(ex.getRequestMethod())) {
                String token = field(body, "deviceToken");
                if (token == null || token.isEmpty() || field(body, "deviceId") == null) {
                    reply(ex, 400, "{\"status\":\"error\",\"message\":\"deviceId and deviceToken are needed\"}");
                } else {
                    boolean known = registrations.put(token, body) != null;
                    reply(ex, 200, "{\"status\":\"" + (known ? "updated" : "registered") + "\",\"deviceToken\":\""
                            + token + "\"}");
                }
            } else if (path.equals("/queue")) {
                String t = q.get("DeviceToken");
                if (t == null) {
                    broadcast(body);
                } else {
                    queue(Integer.parseInt(t), body);
                }
                reply(ex, "text/plain", "queued");
            } else {
                reply(ex, 404, "no such path: " + path);
            }
        } finally {
            ex.close();
        }
    }

    /** Act=1 hands out the IMEI's token (a new one for each call without IMEI); Act=2 records the state. */
    private static String mq(Map<String, String> p) {
        String act = p.get("Act");
        if ("1".equals(act)) {
            String imei = p.getOrDefault("IMEI", "");
            int token = imei.isEmpty() ? 10001 + tokens.size() : tokens.computeIfAbsent(imei, k -> 10001 + tokens.size());
            if (imei.isEmpty()) {
                tokens.put("#" + token, token);
            }
            return "ErrorCode=1&DeviceToken=" + token + "&ErrorDesc=";
        }
        if ("2".equals(act)) {
            Integer token = null;
            try {
                token = Integer.valueOf(p.getOrDefault("DeviceToken", ""));
            } catch (NumberFormatException e) {
                // no token
            }
            if (token == null || !tokens.containsValue(token)) {
                return "ErrorCode=2&ErrorDesc=unknown+device+token";
            }
            states.put(token, "0".equals(p.get("Status")) ? 0 : 1);
            return "ErrorCode=1&ErrorDesc=";
        }
        return "ErrorCode=3&ErrorDesc=unknown+act";
    }

    private static void reply(HttpExchange ex, String type, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        reply(ex, 200, text);
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    /** A string field of a flat JSON object, as PnsUtil writes it. */
    private static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- TCP (little-endian frames)

    private static void accept() {
        try {
            while (true) {
                Socket s = tcp.accept();
                sockets.add(s);
                Thread t = new Thread(() -> serve(s), "push link");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // stopped
        }
    }

    /** [u16 4][u16 101] asks for the link's address; [u16 12][u16 1][i32 token][i32 0] logs in. */
    private static void serve(Socket s) {
        Integer token = null;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int len = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
                int type = Short.toUnsignedInt(Short.reverseBytes(in.readShort()));
                byte[] rest = new byte[Math.max(0, len - 4)];
                in.readFully(rest);
                ByteBuffer b = ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN);
                if (type == 101) {
                    byte[] ip = s.getLocalAddress().getAddress();
                    write(out, frame(102, 6).put(ip).putShort((short) tcp.getLocalPort()));
                    break;
                } else if (type == 1) {
                    int t = b.getInt();
                    boolean known = tokens.containsValue(t);
                    write(out, frame(6, 8).putShort((short) 1).putShort((short) (known ? 0 : 1)).putInt(t));
                    if (!known) {
                        break;
                    }
                    token = t;
                    online.put(t, out);
                    flush(t);
                } else if (type == 2) {
                    write(out, frame(2, 4).putInt(b.getInt()));
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            // the device went away
        } finally {
            if (token != null) {
                online.remove(token);
            }
            try {
                s.close();
            } catch (IOException ignored) {
                // closed
            }
            sockets.remove(s);
        }
    }

    private static void flush(int token) throws IOException {
        OutputStream out = online.get(token);
        if (out == null) {
            return;
        }
        List<String> msgs;
        synchronized (queued) {
            msgs = queued.remove(token);
        }
        for (String json : msgs == null ? new ArrayList<String>() : msgs) {
            byte[] j = json.getBytes(StandardCharsets.UTF_8);
            write(out, time(frame(3, 20 + j.length).putInt(SENDER)).putInt(0).putInt(0).put(j));
        }
    }

    private static void broadcast(String json) throws IOException {
        byte[] j = json.getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : online.values()) {
            write(out, time(frame(4, 14 + j.length).putShort((short) 0).putInt(SENDER)).put(j));
        }
    }

    /** [u16 len][u16 type] and room for n more bytes */
    private static ByteBuffer frame(int type, int n) {
        return ByteBuffer.allocate(4 + n).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (4 + n)).putShort((short) type);
    }

    /** i16 year, u8 month, day, weekday, hour, minute, second */
    private static ByteBuffer time(ByteBuffer b) {
        Calendar c = Calendar.getInstance();
        return b.putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                .put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) (c.get(Calendar.DAY_OF_WEEK) - 1))
                .put((byte) c.get(Calendar.HOUR_OF_DAY)).put((byte) c.get(Calendar.MINUTE)).put((byte) c.get(Calendar.SECOND));
    }

    private static void write(OutputStream out, ByteBuffer b) throws IOException {
        synchronized (out) {
            out.write(b.array());
            out.flush();
        }
    }
}

// Stand-in for the game's anti-addiction server that com.netease.betasdk.aas talks to: it answers
// aas_info, aas_heartbeat and aas_kick_role POSTed (or sent as GET query) to /aas on 127.0.0.1,
// checking the fields and the MD5 sign that NtAasRequestBase makes with the key it was started with.
// Command line (JDK only): java stubs/java/standin/aas/AasServer.java [port] [key] [heartbeatSeconds]
package standin.aas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AasServer {
    static final List<String> COMMANDS = Arrays.asList("aas_info", "aas_heartbeat", "aas_kick_role");

    final HttpServer server;
    final String key;
    final int heartbeatInterval;
    /** Sessions that sent aas_info and were not kicked since. */
    final Set<String> sessions = new HashSet<String>();

    /** Starts on 127.0.0.1:port (0 picks a free port); stop it with stop(). */
    public AasServer(int port, String key, int heartbeatInterval) throws IOException {
        this.key = key;
        this.heartbeatInterval = heartbeatInterval;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/aas", this::handle);
        server.start();
    }

    /** The URL to hand to NtAasApi.InitServerInfo. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/aas";
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String request = "GET".equals(exchange.getRequestMethod())
                ? URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()), "UTF-8")
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply = answer(request);
        System.out.println("[AasServer] " + request + " -> " + reply);
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized String answer(String request) {
        String cmd = field(request, "cmd"), sesid = field(request, "sesid");
        String userId = field(request, "user_id"), sign = field(request, "sign");
        if (cmd == null || sesid == null || userId == null || sign == null) {
            return reply(413, "missing cmd, sesid, user_id or sign");
        }
        if (!COMMANDS.contains(cmd)) {
            return reply(412, "unknown command " + cmd);
        }
        if (!sign.equals(md5("cmd=" + cmd + "&sesid=" + sesid + "&user_id=" + userId + "&key=" + key))) {
            return reply(411, "sign does not match");
        }
        if (cmd.equals("aas_info")) {
            sessions.add(sesid);
            return "{\"code\":200,\"msg\":\"OK\",\"need_role_enter\":true,\"heartbeat_interval\":" + heartbeatInterval + "}";
        }
        if (!sessions.contains(sesid)) {
            return reply(414, "session not logged in");
        }
        if (cmd.equals("aas_kick_role")) {
            sessions.remove(sesid);
        }
        return reply(200, "OK");
    }

    static String reply(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    /** A string field of a flat JSON object, or null when absent or not a string. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    /** MD5 as hex of the text's chars cut to bytes, as NtAasUtility.MD5 hashes it. */
    static String md5(String text) {
        try {
            byte[] bytes = new byte[text.length()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) text.charAt(i);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        AasServer server = new AasServer(args.length > 0 ? Integer.parseInt(args[0]) : 8990,
                args.length > 1 ? args[1] : "aas-key", args.length > 2 ? Integer.parseInt(args[2]) : 30);
        System.out.println("[AasServer] serving " + server.url() + " (Ctrl-C stops it)");
    }
}

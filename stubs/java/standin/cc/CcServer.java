// Stand-in for the CC video server (the maker's game-video service) that the screen-recording SDK
// talks to: the silent login (game account and the game's key), the account login, the upload
// state of a file (bytes held for its MD5 and where to send the rest) and the multipart upload,
// which appends the file part at "start" and answers the video's addresses once the bytes held
// match the MD5. It serves on 127.0.0.1 (on a free port unless given one) until stop().
package standin.cc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class CcServer {
    private final String keyMd5;
    private final Map<String, String> accounts;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> held = new HashMap<>();
    /** The "start" of each upload received, in order. */
    public final List<Long> uploadStarts = new ArrayList<>();
    private volatile int readBytesPerSecond = 0;
    private int videos = 0;
    private HttpServer server;

    /** accounts: account name to password; secret: the game's silent-login secret. */
    public CcServer(String secret, Map<String, String> accounts) {
        this.keyMd5 = md5(secret.getBytes(StandardCharsets.UTF_8));
        this.accounts = accounts;
    }

    /** Reads uploads no faster than this (0: at once), as a slow network would. */
    public void setReadBytesPerSecond(int rate) { readBytesPerSecond = rate; }

    /** Serves on the port (0: a free one); answers the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ccserver");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/msdk/silentlogin", ex -> answer(ex, login(form(ex), true)));
        server.createContext("/msdk/login", ex -> answer(ex, login(form(ex), false)));
        server.createContext("/progress/upload_state", ex -> answer(ex, uploadState(form(ex))));
        server.createContext("/upload", ex -> {
            String reply = upload(ex);
            if (reply != null) {
                answer(ex, reply);
            }
        });
        server.start();
        return base();
    }

    /** java stubs/java/standin/cc/CcServer.java [port] [secret] [account:password ...] */
    public static void main(String[] args) throws Exception {
        Map<String, String> accounts = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            accounts.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        }
        if (accounts.isEmpty()) {
            accounts.put("player1", "secret1");
        }
        CcServer server = new CcServer(args.length > 1 ? args[1] : "YOUR_SILENT_LOGIN_SECRET", accounts);
        System.out.println("CC server on " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8970)
                + " for " + accounts.keySet());
        Thread.currentThread().join();
    }

    public String base() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The bytes held for a file's MD5 (empty when none). */
    public synchronized byte[] held(String md5) {
        ByteArrayOutputStream b = held.get(md5);
        return b == null ? new byte[0] : b.toByteArray();
    }

    private synchronized String login(Map<String, String> f, boolean silent) {
        String account = f.getOrDefault("account", "");
        String pwd = f.getOrDefault("pwd", "");
        String password = accounts.get(account);
        if (silent && !keyMd5.equals(f.get("key"))) {
            return json("code", 2, "reason", "bad key");
        }
        // A silent login may come without a password: the game's key vouches for its account.
        boolean ok = password != null && ((silent && pwd.isEmpty())
                || pwd.equals(md5(password.getBytes(StandardCharsets.UTF_8))));
        if (!ok) {
            return json("code", 1, "reason", "bad account or password");
        }
        int uid = new ArrayList<>(accounts.keySet()).indexOf(account) + 1000;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return json("code", 0, "uid", uid, "token", token, "src", "ccsdk", "nickname", account);
    }

    private synchronized String uploadState(Map<String, String> f) {
        if (!loggedIn(f)) {
            return json("result", 1, "reason", "not logged in");
        }
        return json("result", 0, "start", held(f.getOrDefault("md5", "")).length, "url", base() + "/upload");
    }

    private boolean loggedIn(Map<String, String> f) {
        Integer uid = tokens.get(f.get("token"));
        return uid != null && String.valueOf(uid).equals(f.get("uid"));
    }

    /** Null when the body broke off (the client stopped): what arrived of the file is kept. */
    private String upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        boolean whole = true;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
                int rate = readBytesPerSecond;
                if (rate > 0) {
                    Thread.sleep(1000L * n / rate);
                }
            }
        } catch (IOException | InterruptedException e) {
            whole = false;
        }
        Map<String, String> fields = new HashMap<>();
        byte[] file = parts(body.toByteArray(), boundary, fields);
        synchronized (this) {
            if (!loggedIn(fields)) {
                return whole ? json("result", 1, "reason", "not logged in") : null;
            }
            String md5 = fields.getOrDefault("md5", "");
            long start = Long.parseLong(fields.getOrDefault("start", "0"));
            uploadStarts.add(start);
            ByteArrayOutputStream copy = held.computeIfAbsent(md5, k -> new ByteArrayOutputStream());
            if (start > copy.size()) {
                return whole ? json("result", 1, "reason", "start past the bytes held") : null;
            }
            byte[] kept = copy.toByteArray();
            copy.reset();
            copy.write(kept, 0, (int) start);
            if (file != null) {
                copy.write(file, 0, file.length);
            }
            if (!whole) {
                return null;
            }
            if (!md5.equals(md5(copy.toByteArray()))) {
                return json("result", 1, "reason", "file incomplete");
            }
            int id = ++videos;
            String v = base() + "/video/" + id;
            return json("result", 0, "id", String.valueOf(id), "url", v + ".mp4", "flv", v + ".flv", "m3u8", v + ".m3u8");
        }
    }

    /** Splits a multipart body: text parts into fields; returns the "file" part (to the end of what arrived). */
    private static byte[] parts(byte[] body, byte[] boundary, Map<String, String> fields) {
        byte[] file = null;
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headStart = at + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int name0 = head.indexOf("name=\"") + 6;
            String name = head.substring(name0, head.indexOf('"', name0));
            int next = indexOf(body, boundary, headEnd + 4);
            int end = next < 0 ? body.length : next - 2;
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            if (name.equals("file")) {
                file = content;
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return f;
    }

    private static void answer(HttpExchange ex, String o) throws IOException {
        byte[] bytes = o.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A flat JSON object of the keys and values (numbers stay bare, the rest are quoted). */
    private static String json(Object... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":");
            sb.append(kv[i + 1] instanceof Number ? kv[i + 1].toString()
                    : "\"" + kv[i + 1].toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
        }
        return sb.append('}').toString();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the HTTP-DNS server that com.netease.httpdns asks, and for the DNS server whose TXT
// records DnsJava reads. It answers on 127.0.0.1 from a hosts-style file ("IP name name ...").
//   HTTP: GET <any path>?domain=NAME with the headers AUTH-TOKEN and AUTH-PROJECT:
//     200 {"domain":NAME,"ips":[...],"ttl":TTL}; 404 {"error":...} for a name the file doesn't list;
//     403 {"error":...} for a wrong token or project.
//   DNS over UDP: a TXT query for a listed name gets "INT,INT,...,MD5": the IPs as ints (most
//     significant byte first) and the MD5 (hex) of "TOKEN,INT,INT,...". Other names: NXDOMAIN.
// Start: java stubs/java/standin/httpdns/HttpDnsServer.java HOSTS_FILE [HTTP_PORT [DNS_PORT]]
package standin.httpdns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads the hosts file once, in the constructor, into a map from each lowercased name to its IPs;
 * the HTTP handler and the UDP loop then both read that map. The two listeners start
 * independently, and stop() closes whichever of them was started. Every HTTP request adds to a
 * per-name counter, which asked() reads, before the token check, so rejected requests and unlisted
 * names are counted too. The DNS loop handles one packet at a time from a shared 512-byte buffer
 * and echoes the question. A listed name queried for a type other than TXT gets an empty answer
 * rather than NXDOMAIN.
 */
public class HttpDnsServer {
    public static final String TOKEN = "YOUR_AUTH_TOKEN";
    public static final String PROJECT = "YOUR_PROJECT_ID";
    public static final int TTL = 300;

    private final Map<String, List<String>> hosts = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> asked = new ConcurrentHashMap<>();
    private HttpServer http;
    private DatagramSocket dns;

    public HttpDnsServer(String hostsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(hostsFile))) {
            String[] items = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < items.length; i++) {
                hosts.computeIfAbsent(items[i].toLowerCase(), k -> new ArrayList<>()).add(items[0]);
            }
        }
    }

    /** Serves HTTP on 127.0.0.1:port (0 for a free one) and returns the port. */
    public int startHttp(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::answer);
        http.start();
        return http.getAddress().getPort();
    }

    /** Answers DNS TXT queries over UDP on 127.0.0.1:port. */
    public void startDns(int port) throws IOException {
        dns = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[512];
            while (!dns.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    dns.receive(packet);
                    byte[] reply = answerDns(buf);
                    dns.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                } catch (Exception e) {
                    if (!dns.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, "httpdns-stand-in-dns");
        thread.setDaemon(true);
        thread.start();
    }

    /** How many HTTP requests asked for the name. */
    public int asked(String name) {
        AtomicInteger n = asked.get(name);
        return n == null ? 0 : n.get();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (dns != null) {
            dns.close();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String domain = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("domain=")) {
                domain = URLDecoder.decode(param.substring(7), "UTF-8").trim().toLowerCase();
            }
        }
        asked.computeIfAbsent(domain, k -> new AtomicInteger()).incrementAndGet();
        List<String> ips = hosts.get(domain);
        int code = 200;
        String body;
        if (!TOKEN.equals(exchange.getRequestHeaders().getFirst("AUTH-TOKEN"))
                || !PROJECT.equals(exchange.getRequestHeaders().getFirst("AUTH-PROJECT"))) {
            code = 403;
            body = "{\"error\":\"wrong token or project\"}";
        } else if (ips == null) {
            code = 404;
            body = "{\"error\":\"unknown domain\"}";
        } else {
            body = "{\"domain\":\"" + domain + "\",\"ips\":[\"" + String.join("\",\"", ips) + "\"],\"ttl\":" + TTL + "}";
        }
        System.out.println("[HttpDnsServer] " + exchange.getRequestURI() + " -> " + code + " " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private byte[] answerDns(byte[] q) throws Exception {
        StringBuilder name = new StringBuilder();
        int pos = 12;
        while (q[pos] != 0) {
            name.append(name.length() > 0 ? "." : "").append(new String(q, pos + 1, q[pos], StandardCharsets.US_ASCII));
            pos += q[pos] + 1;
        }
        int type = ((q[pos + 1] & 0xff) << 8) | (q[pos + 2] & 0xff);
        pos += 5;
        List<String> ips = hosts.get(name.toString().toLowerCase());
        boolean found = ips != null && type == 16;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(q, 0, 2);
        out.writeShort(0x8400 | (q[2] & 1) << 8 | (ips == null ? 3 : 0));
        out.writeShort(1);
        out.writeShort(found ? 1 : 0);
        out.writeInt(0);
        out.write(q, 12, pos - 12);
        if (found) {
            StringBuilder ints = new StringBuilder();
            for (String ip : ips) {
                int value = 0;
                for (String part : ip.split("\\.")) {
                    value = value << 8 | Integer.parseInt(part);
                }
                ints.append(ints.length() > 0 ? "," : "").append(value);
            }
            byte[] txt = (ints + "," + md5(TOKEN + "," + ints)).getBytes(StandardCharsets.US_ASCII);
            out.writeShort(0xC00C);
            out.writeShort(16);
            out.writeShort(1);
            out.writeInt(TTL);
            out.writeShort(txt.length + 1);
            out.writeByte(txt.length);
            out.write(txt);
        }
        return bytes.toByteArray();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static void main(String[] args) throws Exception {
        HttpDnsServer server = new HttpDnsServer(args.length > 0 ? args[0] : "stubs/httpdns-hosts");
        int port = server.startHttp(args.length > 1 ? Integer.parseInt(args[1]) : 8053);
        int dnsPort = args.length > 2 ? Integer.parseInt(args[2]) : 53;
        server.startDns(dnsPort);
        System.out.println("HTTP-DNS stand-in: http://127.0.0.1:" + port + "/v2/ and DNS TXT on udp 127.0.0.1:" + dnsPort);
    }
}

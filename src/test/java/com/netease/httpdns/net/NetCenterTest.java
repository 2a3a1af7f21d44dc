/*
 * A loopback HTTP server echoes back the method, the URI, the `Host`, `Range` and `X-Test` headers
 * and the request body as one line of text. Each test sends a `NetHttpdnsResquest` through
 * `NetCenter.excute` and compares that echo, which shows where the params, the host and the range
 * end up for GET and for POST. The server is created on a free port before each test and stopped
 * after it.
 */
package com.netease.httpdns.net;

import static org.junit.Assert.assertEquals;

import com.netease.httpdns.utils.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetCenterTest {
    private HttpServer echo;
    private String url;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system choose a free port, which is read back when building `url`. A
        // backlog of 0 uses the system default.
        echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // A missing header is concatenated as "null", and the POST test expects exactly
                // that for `range`.
                byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " host="
                        + exchange.getRequestHeaders().getFirst("Host") + " range="
                        + exchange.getRequestHeaders().getFirst("Range") + " x=" + exchange.getRequestHeaders().getFirst("X-Test")
                        + " body=" + Utils.readString(exchange.getRequestBody())).getBytes("UTF-8");
                // The exact body length is sent as the content length, so the client reads the
                // body to its end.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        echo.start();
        url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
    }

    @After
    public void tearDown() {
        echo.stop(0);
    }

    /**
     * Builds a request with one custom header and one param, sets `mStart` and `mEnd` directly,
     * requires a 200 response and returns the body as a string.
     */
    private String send(String method, String host, String start, String end) throws IOException {
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("X-Test", "1");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("domain", "dl.update.example");
        NetRequest request = new NetHttpdnsResquest(url, host, method, headers, params);
        request.mStart = start;
        request.mEnd = end;
        NetResponse response = NetCenter.excute(request);
        assertEquals(200, response.getmCode());
        return Utils.readString(response.getmBody());
    }

    @Test
    public void getSendsParamsHostAndRange() throws IOException {
        // For GET the params go into the query, and `Host` comes from the host argument. Start 100
        // and end 199 become the header "bytes=100-199".
        assertEquals("GET /echo?domain=dl.update.example host=dl.update.example range=bytes=100-199 x=1 body=",
                send("GET", "dl.update.example", "100", "199"));
    }

    @Test
    public void postWritesParamsAsBody() throws IOException {
        // For POST with start and end both -1, no `Range` header is sent, and the params are
        // written as a form body instead of a query.
        assertEquals("POST /echo host=dl.update.example range=null x=1 body=domain=dl.update.example",
                send("POST", "dl.update.example", "-1", "-1"));
    }
}

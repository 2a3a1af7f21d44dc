/*
 * Sends one request described by a NetRequest over HttpURLConnection and wraps the status code and
 * body stream in a NetResponse, or returns null on failure. excute picks the plain or TLS path by
 * URL prefix, and both paths take the same steps: join params into a query or form body, rewrite
 * the domain when the proxy's area is 2, apply custom headers, an optional Range and a Host
 * override, then send. The TLS path also installs a socket factory given the connection and a
 * verifier that checks the certificate against the Host header. Area is read from the HttpDNSProxy
 * singleton on each call.
 */
package com.netease.httpdns.net;

import android.text.TextUtils;

import com.netease.httpdns.HttpDNSProxy;
import com.netease.httpdns.utils.LogUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Has only static methods and no fields besides the log tag, so concurrent calls share no state
 * here.
 */
public class NetCenter {
    private static final String TAG = "Net";
    
    /**
     * Returns null for a null request, an empty URL, or a URL starting with neither prefix.
     */
    public static NetResponse excute(NetRequest request) {
        LogUtil.i(TAG, "NetCenter [excute]");
        NetResponse response = null;
        if (request == null) {
            LogUtil.i(TAG, "NetCenter [excute] request error");
            return null;
        }
        
        String oriUrl = request.getmUrl();
        LogUtil.i(TAG, "NetCenter [excute] oriUrl=" + oriUrl);
        if (TextUtils.isEmpty(oriUrl)) {
            LogUtil.i(TAG, "NetCenter [excute] oriUrl error");
            return null;
        }
        
        // https is tested first because every https URL also starts with http.
        if (oriUrl.startsWith("https")) {
            LogUtil.i(TAG, "NetCenter [excute] excuteHttps");
            response = excuteHttps(request);
        } else if (oriUrl.startsWith("http")) {
            LogUtil.i(TAG, "NetCenter [excute] excuteHttp");
            response = excuteHttp(request);
        }
        
        return response;
    }
    
    /**
     * Builds and sends a plain request; returns a NetResponse once a body stream is obtained,
     * otherwise disconnects any opened connection and returns null.
     */
    public static NetResponse excuteHttp(NetRequest request) {
        LogUtil.i(TAG, "NetCenter [excuteHttp]");
        if (request == null) {
            LogUtil.i(TAG, "NetCenter [excuteHttp] request error");
            return null;
        }
        
        String oriUrl = request.getmUrl();
        String host = request.getmHost();
        String method = request.getmMethod();
        int connectTimeOut = request.getmConnectTimeOut();
        int readTimeOut = request.getmReadTimeOut();
        // Read on every call, so a change of area applies from the next request on.
        String area = HttpDNSProxy.getInstance().getmArea();
        Map<String, Object> params = request.getmParams();
        
        LogUtil.i(TAG, "NetCenter [excuteHttp] oriUrl=" + oriUrl + ", host=" + host + ", method=" + method
                + ", connectTimeOut=" + connectTimeOut + ", readTimeOut=" + readTimeOut);
        // Neither check stops the request; an empty URL string or method fails later inside the
        // try below, and the method then returns null.
        if (TextUtils.isEmpty(oriUrl)) {
            LogUtil.i(TAG, "NetCenter [excuteHttp] oriUrl error");
        }
        
        if (TextUtils.isEmpty(method)) {
            LogUtil.i(TAG, "NetCenter [excuteHttp] method error");
        }
        
        // Entries are joined as key=value pairs separated by &, using each value's string form as
        // given; for example a=1 and b=x give a=1&b=x, in the map's iteration order.
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() > 0) {
            LogUtil.i(TAG, "NetCenter [excuteHttp] mParam=" + params.toString());
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
            
            if ("GET".equalsIgnoreCase(method)) {
                if (sb.length() > 0) {
                    if (oriUrl.endsWith("?")) {
                        oriUrl += sb.toString();
                    } else {
                        if (oriUrl.contains("?")) {
                            oriUrl += "&" + sb.toString();
                        } else {
                            oriUrl += "?" + sb.toString();
                        }
                    }
                }
            }
        }
        
        // When area is 2 the domain part of the URL is rewritten; the Host header below gets the
        // same rewrite, so both name the same server.
        if (!TextUtils.isEmpty(area) && "2".equals(area)) {
            oriUrl = oriUrl.replaceAll("netease.com", "easebar.com");
            LogUtil.i(TAG, "NetCenter [excute] oriUrl easebar oriUrl=" + oriUrl);
        }
        
        HttpURLConnection conn = null;
        try {
            URL url = new URL(oriUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Redirect responses are handed back as they are rather than followed.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(connectTimeOut);
            conn.setReadTimeout(readTimeOut);
            conn.setDoOutput(false);
            conn.setRequestProperty("Accept-Encoding", "");
            conn.setRequestMethod(method);
            
            HashMap<String, Object> headerMap = request.getmHeaderMap();
            if (headerMap != null && headerMap.size() > 0) {
                // Each header value must be a String; any other type throws a ClassCastException,
                // which the generic catch turns into a null result.
                for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
                    LogUtil.i(TAG, "NetCenter [excuteHttp] entry.getKey()=" + entry.getKey() + ", entry.getValue()="
                            + entry.getValue());
                    conn.setRequestProperty(entry.getKey(), (String) entry.getValue());
                }
            }
            
            String start = request.getmStart();
            String end = request.getmEnd();
            // An empty start or -1 sends no Range header; start 100 with end 199 gives
            // bytes=100-199, and an empty end or -1 gives the open range bytes=100-.
            if (!TextUtils.isEmpty(start) && !"-1".equals(start)) {
                LogUtil.i(TAG, "NetCenter [excuteHttp] set start&end");
                StringBuilder rangeSb = new StringBuilder();
                rangeSb.append("bytes=").append(start).append("-");
                if (!TextUtils.isEmpty(end) && !"-1".equals(end)) {
                    rangeSb.append(end);
                }
                conn.setRequestProperty("Range", rangeSb.toString());
            }
            
            // An explicit Host header lets the URL's host, such as an address, differ from the
            // name the server sees.
            if (!TextUtils.isEmpty(host)) {
                if (!TextUtils.isEmpty(area) && "2".equals(area)) {
                    host = host.replaceAll("netease.com", "easebar.com");
                    LogUtil.i(TAG, "NetCenter [excute] host easebar host=" + host);
                }
                
                conn.setRequestProperty("Host", host);
            }
            
            // setDoOutput must precede getOutputStream, which opens the connection and sends the
            // headers, so every request property has to be set before this point. Any method other
            // than POST is switched to GET in the other branch, so PUT or HEAD go out as GET.
            if ("POST".equalsIgnoreCase(method)) {
                LogUtil.i(TAG, "NetCenter [excuteHttp] post");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(sb.toString());
                writer.flush();
                writer.close();
                os.close();
            } else {
                // GET
                conn.setRequestMethod("GET");
            }
            
            LogUtil.i(TAG, "NetCenter [excuteHttp] connect");
            // After a POST the connection is already open and this call has no effect; for GET it
            // opens the connection here.
            conn.connect();
            LogUtil.i(TAG, "NetCenter [excuteHttp] connect finished");
            
            // getInputStream throws an IOException for error statuses such as 404, so those end in
            // a catch and return null rather than a response carrying the code. On success the
            // connection is left open for the returned stream.
            return new NetResponse(conn.getResponseCode(), request, conn.getInputStream());
        } catch (MalformedURLException e) {
            LogUtil.i(TAG, "NetCenter [excuteHttp] MalformedURLException=" + e);
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.i(TAG, "NetCenter [excuteHttp] IOException=" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.i(TAG, "NetCenter [excuteHttp] Exception=" + e);
            e.printStackTrace();
        }
        
        // A failed request's connection, with any error body, is closed instead of left open.
        if (conn != null) {
            conn.disconnect();
        }
        return null;
    }
    
    /**
     * Same steps as excuteHttp, plus TLS settings that must be in place before the connection
     * opens.
     */
    public static NetResponse excuteHttps(NetRequest request) {
        LogUtil.i(TAG, "NetCenter [excuteHttps]");
        if (request == null) {
            LogUtil.i(TAG, "NetCenter [excuteHttps] request error");
            return null;
        }
        
        String oriUrl = request.getmUrl();
        String host = request.getmHost();
        String method = request.getmMethod();
        int connectTimeOut = request.getmConnectTimeOut();
        int readTimeOut = request.getmReadTimeOut();
        String area = HttpDNSProxy.getInstance().getmArea();
        Map<String, Object> params = request.getmParams();
        
        LogUtil.i(TAG, "NetCenter [excuteHttps] oriUrl=" + oriUrl + ", host=" + host + ", method=" + method
                + ", connectTimeOut=" + connectTimeOut + ", readTimeOut=" + readTimeOut);
        
        if (TextUtils.isEmpty(oriUrl)) {
            LogUtil.i(TAG, "NetCenter [excuteHttps] oriUrl error");
        }
        
        if (TextUtils.isEmpty(method)) {
            LogUtil.i(TAG, "NetCenter [excuteHttps] method error");
        }
        
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() > 0) {
            LogUtil.i(TAG, "NetCenter [excuteHttps] mParam=" + params.toString());
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
            
            if ("GET".equalsIgnoreCase(method)) {
                if (sb.length() > 0) {
                    if (oriUrl.endsWith("?")) {
                        oriUrl += sb.toString();
                    } else {
                        if (oriUrl.contains("?")) {
                            oriUrl += "&" + sb.toString();
                        } else {
                            oriUrl += "?" + sb.toString();
                        }
                    }
                }
            }
        }
        
        // The URL rewrite happens before the connection is created, while the Host rewrite below
        // applies only when a Host was given.
        if (!TextUtils.isEmpty(area) && "2".equals(area)) {
            oriUrl = oriUrl.replaceAll("netease.com", "easebar.com");
            LogUtil.i(TAG, "NetCenter [excute] oriUrl easebar oriUrl=" + oriUrl);
        }
        
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(oriUrl);
            // The final copy lets the anonymous verifier below read this connection's request
            // headers.
            final HttpsURLConnection tconn = (HttpsURLConnection) url.openConnection();
            conn = tconn;
            
            tconn.setInstanceFollowRedirects(false);
            tconn.setConnectTimeout(connectTimeOut);
            tconn.setReadTimeout(readTimeOut);
            tconn.setDoOutput(false);
            tconn.setRequestProperty("Accept-Encoding", "");
            
            tconn.setRequestMethod(method);
            
            HashMap<String, Object> headerMap = request.getmHeaderMap();
            if (headerMap != null && headerMap.size() > 0) {
                for (Map.Entry<String, Object> entry : headerMap.entrySet()) {
                    LogUtil.i(TAG, "NetCenter [excuteHttps] entry.getKey()=" + entry.getKey() + ", entry.getValue()="
                            + entry.getValue());
                    tconn.setRequestProperty(entry.getKey(), (String) entry.getValue());
                }
            }
            
            String start = request.getmStart();
            String end = request.getmEnd();
            if (!TextUtils.isEmpty(start) && !"-1".equals(start)) {
                LogUtil.i(TAG, "NetCenter [excuteHttps] set start&end");
                StringBuilder rangeSb = new StringBuilder();
                rangeSb.append("bytes=").append(start).append("-");
                if (!TextUtils.isEmpty(end) && !"-1".equals(end)) {
                    rangeSb.append(end);
                }
                tconn.setRequestProperty("Range", rangeSb.toString());
            }
            
            if (!TextUtils.isEmpty(host)) {
                if (!TextUtils.isEmpty(area) && "2".equals(area)) {
                    host = host.replaceAll("netease.com", "easebar.com");
                    LogUtil.i(TAG, "NetCenter [excute] host easebar host=" + host);
                }
                
                tconn.setRequestProperty("Host", host);
            }
            
            // The factory is given this very connection and is set before any call that opens it.
            tconn.setSSLSocketFactory(new TlsSniSocketFactory(tconn));
            
            // The hostname argument is ignored: the platform's default verifier checks the
            // certificate against the Host header, which after an area-2 rewrite is the rewritten
            // name, or against the URL's host when no Host was set. If reading them throws, host
            // stays null and null is passed to the default verifier.
            tconn.setHostnameVerifier(new HostnameVerifier() {
                
                /**
                 * Verify that the host name is an acceptable match with the
                 * server's authentication scheme.
                 *
                 * @param hostname
                 *            the host name
                 * @param session
                 *            SSLSession used on the connection to host
                 * @return true if the host name is acceptable
                 */
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    String host = null;
                    try {
                        host = tconn.getRequestProperty("Host");
                        if (TextUtils.isEmpty(host)) {
                            host = tconn.getURL().getHost();
                        }
                    } catch (final Exception e) {
                        LogUtil.i(TAG, "NetCenter [excuteHttps] verify Exception=" + e.toString());
                        e.printStackTrace();
                    }
                    
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                }
            });
            
            // As in excuteHttp, POST writes the joined params as a UTF-8 body and opens the
            // connection, while any other method is sent as GET.
            if ("POST".equalsIgnoreCase(method)) {
                LogUtil.i(TAG, "NetCenter [excuteHttps] post");
                tconn.setDoOutput(true);
                OutputStream os = tconn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(sb.toString());
                writer.flush();
                writer.close();
               os.close();
            } else {
                // GET
                tconn.setRequestMethod("GET");
            }
            
            tconn.connect();
            LogUtil.i(TAG, "NetCenter [excuteHttps] connect");
            
            // Error statuses make getInputStream throw, so they return null; a successful
            // connection stays open for the returned stream.
            return new NetResponse(tconn.getResponseCode(), request, tconn.getInputStream());
        } catch (MalformedURLException e) {
            LogUtil.i(TAG, "NetCenter [excuteHttps] MalformedURLException=" + e);
            e.printStackTrace();
        } catch (IOException e) {
            LogUtil.i(TAG, "NetCenter [excuteHttps] IOException=" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtil.i(TAG, "NetCenter [excuteHttps] Exception=" + e);
            e.printStackTrace();
        }
        
        // A failed request's connection, with any error body, is closed instead of left open.
        if (conn != null) {
            conn.disconnect();
        }
        return null;
    }
}

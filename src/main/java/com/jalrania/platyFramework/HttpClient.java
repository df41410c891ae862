// The framework's HTTP client: form-encoded GET/POST that keeps the session's cookies; "" on any failure.
package com.jalrania.platyFramework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    /**
     * Lazily created single instance; every caller of getInstance shares it, and with it one
     * cookie jar, so a session cookie set by one request is sent on later ones.
     */
    private static HttpClient instance = null;
    // Cookies are sent and stored here by hand, so no other CookieHandler can take them.
    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * Synchronized so that two threads calling first at the same time cannot each create an
     * instance with its own cookie jar.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) instance = new HttpClient();
        return instance;
    }

    public String getGet(String url, Bundle params) {
        try {
            String q = encode(params);
            return request(q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q, null);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public String getPost(String url, Bundle params) {
        try {
            // encode returns "" rather than null for no parameters, so request still treats this
            // as a POST, with an empty body.
            return request(url, encode(params));
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // Sends the parameters as one JSON object sealed with ptyUtils.aes256hmac in the field "encoded".
    public String getPostAes256hmac(String url, Bundle params, String password) {
        JSONObject json = new JSONObject();
        try {
            if (params != null) {
                // Every value goes in as a string through String.valueOf, so 5 becomes "5" and a
                // null value becomes "null".
                for (String key : params.keySet()) json.put(key, String.valueOf(params.get(key)));
            }
        } catch (JSONException e) {
            return "";
        }
        Bundle b = new Bundle();
        // Only this one field is form-encoded and posted; with no parameters the sealed text is
        // "{}".
        b.putString("encoded", ptyUtils.aes256hmac.encode(json.toString(), password));
        return getPost(url, b);
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the bundle's key order; e.g. {a:"x y"} gives
     * "a=x+y", and a null or empty bundle gives "".
     */
    private static String encode(Bundle params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        }
        return sb.toString();
    }

    // body == null: GET.
    private String request(String url, String body) {
        // Declared outside the try so the finally block can disconnect it.
        HttpURLConnection con = null;
        try {
            // Parsing to a URI first makes a malformed url throw here and end in the catch,
            // returning "".
            URI uri = new URI(url);
            con = (HttpURLConnection) uri.toURL().openConnection();
            // A connect or read taking over 15 seconds throws and the call returns "".
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setUseCaches(false);
            // CookieManager.get returns a header map whose "Cookie" list holds the stored cookies
            // matching this URI; they are joined into one header.
            List<String> sent = cookies.get(uri, new HashMap<String, List<String>>()).get("Cookie");
            if (sent != null && !sent.isEmpty()) con.setRequestProperty("Cookie", TextUtils.join("; ", sent));
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Forces the exchange so the response headers exist; cookies are stored before the
            // body is read, so cookies from a 4xx or 5xx status are kept even though
            // getInputStream then throws and the caller gets "".
            con.getResponseCode();
            cookies.put(uri, con.getHeaderFields());
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the response names.
            return bo.toString("UTF-8");
        } catch (Exception e) {
            ptyLog.ptyDebug("url = " + url + ", error = " + e);
        } finally {
            // Runs on success and on failure, so the connection is released in both.
            if (con != null) con.disconnect();
        }
        return "";
    }
}

/*
 * A Volley request that yields the response body as a String and builds its own cache entry from
 * the HTTP caching headers. parseNetworkResponse decodes the body with the charset from the
 * headers and computes soft and hard expiry times from Cache-Control, or else from Date and
 * Expires. deliverResponse then takes the listener under listenerLock and posts the body to the UI
 * thread of the activity held by that listener. The listener field is shared between the two and
 * guarded by the lock.
 */
package unnamed;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.app.carinquiry.login_activity;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class CachingStringRequest extends Request<String> {
    public Response.Listener<String> listener;
    public final Object listenerLock;

    public CachingStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listenerLock = new Object();
        this.listener = listener;
    }

    @Override
    public void deliverResponse(String str) {
        Response.Listener<String> currentListener;
        synchronized (this.listenerLock) {
            currentListener = this.listener;
        }
        if (currentListener != null) {
            // The listener is treated as a login listener, and the body is handed to its
            // activity's UI thread wrapped in a LoginResponseTask.
            login_activity.LoginResponseListener loginListener = (login_activity.LoginResponseListener) currentListener;
            loginListener.activity.runOnUiThread(new LoginResponseTask(loginListener, str));
        }
    }

    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // If the charset named in the headers is unsupported, the body is decoded with the
            // platform default charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException ignored) {
            parsed = new String(response.data);
        }
        long currentTimeMillis = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        // A missing Date header gives 0, which also rules out the Expires branch below.
        long serverDate = headers.get("Date") != null ? HttpHeaderParser.parseDateAsEpoch(headers.get("Date")) : 0L;
        String cacheControl = headers.get("Cache-Control");
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean mustRevalidate = false;
        boolean hasCacheControl = false;
        if (cacheControl != null) {
            // Directives are separated by commas, e.g. "public, max-age=60" gives "public" and "
            // max-age=60", which trim() cleans.
            String[] directives = cacheControl.split(",", 0);
            hasCacheControl = true;
            for (int i = 0; i < directives.length; i++) {
                String directive = directives[i].trim();
                if (directive.equals("no-cache") || directive.equals("no-store")) {
                    // Not cacheable: deliver the body without a cache entry
                    return Response.success(parsed, null);
                }
                if (directive.startsWith("max-age=")) {
                    try {
                        // substring(8) skips "max-age="; an unparsable number leaves maxAge at its
                        // earlier value.
                        maxAge = Long.parseLong(directive.substring(8));
                    } catch (Exception ignored) {
                    }
                } else {
                    if (!directive.startsWith("stale-while-revalidate=")) {
                        if (directive.equals("must-revalidate") || directive.equals("proxy-revalidate")) {
                            mustRevalidate = true;
                        }
                    } else {
                        try {
                            // 23 is the length of "stale-while-revalidate=".
                            staleWhileRevalidate = Long.parseLong(directive.substring(23));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        long expires = headers.get("Expires") != null ? HttpHeaderParser.parseDateAsEpoch(headers.get("Expires")) : 0L;
        long lastModified = headers.get("Last-Modified") != null ? HttpHeaderParser.parseDateAsEpoch(headers.get("Last-Modified")) : 0L;
        String etag = headers.get("ETag");
        long softExpire = 0;
        long finalExpire = 0;
        // Cache-Control takes precedence over the Expires header
        if (hasCacheControl) {
            // Worked example at local time T with "max-age=60, stale-while-revalidate=30": softTtl
            // is T+60000 and ttl is T+90000. With must-revalidate, ttl stays T+60000.
            softExpire = currentTimeMillis + (maxAge * 1000);
            finalExpire = softExpire;
            if (!mustRevalidate) {
                finalExpire = (staleWhileRevalidate * 1000) + softExpire;
            }
        } else if (serverDate > 0 && expires >= serverDate) {
            softExpire = (expires - serverDate) + currentTimeMillis;
            finalExpire = softExpire;
        }
        Cache.Entry entry = new Cache.Entry();
        // The cache keeps the raw bytes, not the decoded string, so a cache hit is parsed again.
        entry.data = response.data;
        entry.etag = etag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;
        entry.allResponseHeaders = response.allHeaders;
        return Response.success(parsed, entry);
    }
}

/*
 * Wraps a Volley RequestQueue that caches responses on disk in the app cache directory and sends
 * POST requests over HttpURLConnection. request wraps each call in a CachingRequest, whose cache
 * key is chosen by the caller and whose cache lifetime comes from a minute count instead of
 * response headers. createQueue builds and starts the queue lazily and is the only way other code
 * reaches it.
 */
package com.welmenex.irib.network;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.util.Map;

public class CachedRequestQueue {

    private RequestQueue requestQueue;

    public File cacheDir;

    public CachedRequestQueue(Context context, boolean forced) {
        // Must come before createQueue, which builds the disk cache in cacheDir.
        cacheDir = context.getCacheDir();
        // With forced false the queue stays null until something calls createQueue(true).
        requestQueue = createQueue(forced);
    }

    private static CachedRequestQueue instance = null;

    public static synchronized CachedRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new CachedRequestQueue(context, true);
        }
        return instance;
    }

    /**
     * Shares instance with getInstance, so whichever runs first decides whether the queue was
     * built eagerly.
     */
    public static synchronized CachedRequestQueue getOfflineInstance(Context context) {
        if (instance == null) {
            instance = new CachedRequestQueue(context, false);
        }
        return instance;
    }

    /**
     * The request queue which works behind the scene to serve your request.
     *
     * @return instance of RequestQueue created
     */
    final RequestQueue createQueue(boolean forced) {
        // Builds and starts the queue at most once, with a 10 MiB disk cache and a HurlStack
        // network.
        if (requestQueue == null && forced) {
            com.android.volley.toolbox.DiskBasedCache cache =
                    new com.android.volley.toolbox.DiskBasedCache(cacheDir, 10 * 1024 * 1024);
            com.android.volley.toolbox.BasicNetwork network =
                    new com.android.volley.toolbox.BasicNetwork(new com.android.volley.toolbox.HurlStack());
            requestQueue = new RequestQueue(cache, network);
            requestQueue.start();
        }
        return requestQueue;
    }

    public final void request(String url, Map<String, String> requestParams, String tag,
                              boolean forceNetwork, String cacheKey, int cacheLength, Response.Listener<String> callback,
                              Response.ErrorListener errorListener) {
        Request request = new CachingRequest(url, requestParams, cacheKey, cacheLength, callback, errorListener);
        request.setTag(tag);
        // Ten-second socket timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000,
                com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Removing the entry sends the request to the network; otherwise Volley's cache dispatcher
        // may answer from the stored entry.
        if (!forceNetwork)
            createQueue(true).getCache().remove(cacheKey);

        createQueue(true).add(request);
    }

    final class CachingRequest extends StringRequest {

        String cacheKey;
        long cacheMinutes;
        Map<String, String> params;

        public CachingRequest(String requestUrl, Map<String, String> requestParams, String cacheKey,
                              long cacheLength/*minutes*/, Response.Listener<String> createCallback,
                              Response.ErrorListener errorListener) {
            super(Method.POST, requestUrl, createCallback, errorListener);

            // The caller's map is sent as the POST form through getParams.
            params = requestParams;
            cacheMinutes = cacheLength;
            this.cacheKey = cacheKey;
        }

        @Override
        protected final Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decoded with the platform default charset, ignoring any charset in Content-Type.
                String parsed = new String(response.data);

                long now = System.currentTimeMillis();
                // Example: cacheMinutes 5 gives 300000 ms, so the entry is served alone for 5
                // minutes, then served and refreshed until 10 minutes, then fetched again; 0
                // expires it at once.
                long cacheExpiration = cacheMinutes * 60 * 1000L;

                long serverDate = 0;
                Map<String, String> headers = response.headers;
                String headerValue = headers.get("Date");
                if (headerValue != null) {
                    serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                }

                String serverEtag = null;
                headerValue = headers.get("ETag");
                if (headerValue != null) {
                    serverEtag = headerValue;
                }

                // Only Date and ETag are taken from the headers; the server's own caching headers
                // do not affect the TTLs.
                Cache.Entry entry = new Cache.Entry();
                entry.data = response.data;
                entry.etag = serverEtag;
                entry.softTtl = now + cacheExpiration;
                entry.ttl = now + cacheExpiration * 2;
                entry.serverDate = serverDate;
                entry.responseHeaders = headers;

                return Response.success(parsed, entry);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building the entry reaches the error listener as a
                // VolleyError.
                return Response.error(new VolleyError("Error parsing network response"));
            }
        }

        @Override
        protected final Map<String, String> getParams() {
            return params;
        }

        @Override
        public final String getCacheKey() {
            // Volley stores and looks up the cache entry under this key, the same one request
            // removes when forceNetwork is false.
            return cacheKey;
        }
    }

}

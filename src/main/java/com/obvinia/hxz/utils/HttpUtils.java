package com.obvinia.hxz.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.regex.Matcher;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Static requests over one AsyncHttpClient. When the system property "hxz.server" is set (for
 * example "http://127.0.0.1:8765"), the scheme and host of every URL are replaced by it.
 */
public class HttpUtils {

    /**
     * Each request runs in its own HttpContext over the client's shared one. With the single
     * shared context, requests running at once (a profile starts three) read each other's
     * connection, and one could fail with "Connection has been shut down".
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
                HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
            // The new context falls back to httpContext for attributes it does not hold, so shared
            // ones such as the cookie store are still seen.
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request,
                    contentType, handler, context);
        }
    };

    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(serverUrl(url), handler);
    }

    public static void getWithParams(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(serverUrl(url), params, handler);
    }

    public static void getWithToken(String token, String url, AsyncHttpResponseHandler handler) {
        // The first argument is the Android context, passed as null; the headers may be null when
        // there is no token.
        client.get(null, serverUrl(url), tokenHeaders(token), null, handler);
    }

    public static void getWithTokenAndParams(String token, String url, RequestParams params,
            AsyncHttpResponseHandler handler) {
        client.get(null, serverUrl(url), tokenHeaders(token), params, handler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(serverUrl(url), params, handler);
    }

    public static void postWithToken(String token, String url, RequestParams params,
            AsyncHttpResponseHandler handler) {
        // The null before the handler is the content type.
        client.post(null, serverUrl(url), tokenHeaders(token), params, null, handler);
    }

    /**
     * The bearer header for a non-empty token; null (no headers) otherwise.
     */
    private static Header[] tokenHeaders(String token) {
        if (token == null || token.length() == 0)
            return null;
        return new Header[] { new BasicHeader("Authorization", "Bearer " + token) };
    }

    private static String serverUrl(String url) {
        // Read on every call, so setting the property at run time takes effect for the next
        // request.
        String server = System.getProperty("hxz.server");
        if (server == null)
            return url;
        return url.replaceFirst("^https?://[^/]+", Matcher.quoteReplacement(server));
    }
}

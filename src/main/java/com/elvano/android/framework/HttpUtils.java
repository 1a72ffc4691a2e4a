/*
 * Runs each send call on a new thread. The request method opens an HttpURLConnection and puts the
 * form parameters in the query for GET or in the body for POST. It then reads the answer as UTF-8
 * text, and the callback's parse turns that text into a result on the same worker thread. The
 * worker reads retryCount at each loop test, so set it before calling send.
 */
package com.elvano.android.framework;

import android.os.Handler;
import android.os.Looper;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends a request on a background thread and hands the parsed answer to the callback on the main
 * thread. A failed request is tried again as often as the retry count says.
 */
public class HttpUtils {
    /**
     * Applies separately to connecting and to each read, so a slow answer can take longer than 15
     * seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Counts extra attempts after the first one, so the default 0 means a single attempt.
     */
    private int retryCount = 0;

    /**
     * Returns this so the setting can be chained onto the constructor.
     */
    public HttpUtils configRequestRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
        // Bound to the main looper, so the posted callbacks run on the main thread whichever
        // thread called send.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                HttpException error = null;
                // i runs from 0 to retryCount inclusive, so retryCount 2 gives attempts 1, 2 and
                // 3.
                for (int i = 0; i <= retryCount; i++) {
                    try {
                        // An exception thrown by parse counts as a failed attempt and is retried
                        // like a network error.
                        final T result = callBack.parse(request(method, url, params));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(result);
                            }
                        });
                        // Ends the thread so that no failure is posted after a success.
                        return;
                    } catch (HttpException e) {
                        error = e;
                    } catch (Exception e) {
                        // Any other exception, such as a Gson parse error, is wrapped with code 0.
                        error = new HttpException(e);
                    }
                    LogUtils.w("request failed " + (i + 1) + ": " + url + " " + error.getMessage());
                }
                // Only the last attempt's error reaches onFailure; earlier errors are only logged.
                final HttpException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(failure, failure.getMessage());
                    }
                });
            }
        }.start();
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        // A null params acts as an empty set: no headers and an empty form.
        RequestParams requestParams = params == null ? new RequestParams() : params;
        String form = requestParams.toString();
        boolean post = method == HttpRequest.HttpMethod.POST;
        // GET appends the form, using & when the URL already has a query. For example, /a?x=1 with
        // form y=2 gives /a?x=1&y=2; an empty form leaves the URL unchanged.
        String target = post || form.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.name());
            // Caller headers are set first, so on POST the Content-Type set below replaces any
            // value the caller gave.
            for (Map.Entry<String, String> header : requestParams.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body must be written before getResponseCode; the stream is closed before the
                // answer is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 300 and up fail with the status as code, so onFailure can tell them
            // apart from network errors, which carry code 0.
            if (status >= 300) {
                throw new HttpException(status, "HTTP " + status + " " + connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            // The body is unzipped only when the server declares gzip.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            // Closing body also closes the connection stream it wraps.
            try (InputStream body = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = body.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Decodes as UTF-8 whatever charset the server declares.
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            // Connection and read errors, timeouts included, become an HttpException with code 0.
            throw new HttpException(e);
        } finally {
            // Releases the connection on success and on every failure path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Sends HTTP calls on a cached thread pool and brings each outcome back through a main-looper
 * handler. send registers a Pending record before the work starts, the worker fills in status and
 * text, and deliver on the main thread checks and removes the record before calling the listener.
 * clear flags records under the same lock, which lets it cancel a result that is already queued
 * but not yet delivered. Network errors reach the listener as status 0 with null text, never as an
 * exception.
 */
package api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import clock.ServerClock;

/**
 * Runs HTTP requests on background threads and hands each result to its listener on the main
 * thread. Every answer's Date header sets the ServerClock. Requests can be dropped by tag:
 * a dropped request's listener is not called.
 */
public class RequestSender {
    private static final String TAG = "RequestSender";
    /**
     * Applies to connecting and to reading separately, so one call can wait about twice this long.
     */
    private static final int TIMEOUT_MS = 20000;

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronizing on the list itself; holds only requests whose result has not been
     * delivered yet.
     */
    private static final ArrayList<Pending> pending = new ArrayList<>();

    /**
     * Gets the answer of one request: the HTTP status and body, or status 0 and a null body when
     * the server could not be reached.
     */
    public interface Listener {
        void onResult(int httpStatus, String body);
    }

    private static class Pending {
        final String tag;
        /**
         * Written by clear and read by deliver, both under the pending lock.
         */
        boolean dropped = false;

        Pending(String tag) {
            this.tag = tag;
        }
    }

    /**
     * POSTs the JSON text to the URL.
     */
    public static void post(String url, String json, String tag, Listener listener) {
        send("POST", url, json, false, tag, listener);
    }

    /**
     * GETs the URL; with useCache the HTTP cache may answer.
     */
    public static void get(String url, boolean useCache, String tag, Listener listener) {
        send("GET", url, null, useCache, tag, listener);
    }

    /**
     * Drops the waiting requests with that tag; null drops all of them.
     */
    public static void clear(String tag) {
        synchronized (pending) {
            // Iterates a copy, since removing from the list while iterating over it would throw.
            for (Pending p : new ArrayList<>(pending)) {
                // A null tag matches every request, but a given tag never matches a request that
                // was sent with tag null.
                if (tag == null || tag.equals(p.tag)) {
                    p.dropped = true;
                    pending.remove(p);
                }
            }
        }
    }

    private static void send(String method, String url, String body, boolean useCache, String tag, Listener listener) {
        final Pending request = new Pending(tag);
        synchronized (pending) {
            pending.add(request);
        }
        executor.execute(() -> {
            int status = 0;
            String text = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setUseCaches(useCache);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                status = connection.getResponseCode();
                // A missing or unparsable Date header gives 0 and leaves the clock untouched.
                long date = connection.getHeaderFieldDate("Date", 0);
                if (date > 0) {
                    ServerClock.getInstance().setServerTime(date);
                }
                // From status 400 on, the error stream is read; it may be null, and the body is
                // then "".
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                text = in != null ? readAll(in) : "";
                connection.disconnect();
            } catch (Exception e) {
                Log.e(TAG, method + " " + url + ": " + e);
                // Reset because the failure may come after the status was already read.
                status = 0;
                text = null;
            }
            final int resultStatus = status;
            final String resultText = text;
            mainHandler.post(() -> deliver(request, listener, resultStatus, resultText));
        });
    }

    private static void deliver(Pending request, Listener listener, int status, String body) {
        synchronized (pending) {
            if (request.dropped) {
                // A dropped request was already taken out of the list by clear, so nothing is left
                // to remove.
                return;
            }
            pending.remove(request);
        }
        listener.onResult(status, body);
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}

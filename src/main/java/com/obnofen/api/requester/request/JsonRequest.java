/*
 * Sends one JSON POST on the calling thread and wraps the status and the parsed answer in a
 * ParsedResponse. The connection in flight is kept in a volatile field so that abort, called from
 * another thread, can disconnect it. Any failure gives status -1 with a null body, while any
 * answer, error codes included, gives its status and a JSONObject.
 */
package com.obnofen.api.requester.request;

import com.obnofen.api.http.ParsedResponse;
import com.obnofen.api.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body to the location server and parses the JSON answer. Runs on the calling
 * (background) thread; abort() drops the connection of a request in flight.
 */
public class JsonRequest {

    private final String url;
    private final JSONObject body;
    private int connectTimeout = 30 * 1000;
    /**
     * Written by request and read by abort, possibly from other threads; volatile makes the
     * current connection visible.
     */
    private volatile HttpURLConnection connection;
    /**
     * Never reset, so once aborted, each later request returns -1 without connecting.
     */
    private volatile boolean aborted;

    public JsonRequest(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getBody() {
        return body;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Sends the request. A 200 answer whose body is not JSON gives an empty JSONObject; a failed
     * connection gives status -1 and no body.
     */
    public ParsedResponse<JSONObject> request() {
        // Skips connecting when abort came first.
        if (aborted) {
            return new ParsedResponse<>(-1, null);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Published before any I/O so abort can cut the connection while it is writing or
            // reading.
            connection = conn;
            conn.setConnectTimeout(connectTimeout);
            // The same value also bounds each read, so a stalled answer fails after
            // connectTimeout.
            conn.setReadTimeout(connectTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            byte[] payload = body.toString().getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(payload);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            // Codes of 400 and up are read from the error stream, which may be null; that case
            // gives an empty text.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : readAll(in);
            JSONObject json;
            try {
                // Empty or non-JSON text, at any status, gives an empty object: a 404 with an HTML
                // page returns 404 and {}.
                json = new JSONObject(text);
            } catch (JSONException e) {
                json = new JSONObject();
            }
            LogUtil.debug("JsonRequest", url + " -> " + status);
            return new ParsedResponse<>(status, json);
        } catch (Exception e) {
            LogUtil.debug("JsonRequest", url + " failed: " + e);
            return new ParsedResponse<>(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Cleared so a late abort does not touch a finished connection.
            connection = null;
        }
    }

    public void abort() {
        aborted = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Collects all bytes and decodes them once at the end, so a UTF-8 character split across two
     * 4096-byte chunks still decodes correctly; the stream is closed even when a read fails.
     */
    private static String readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

/*
 * Sends one request to the server set by setConnection and turns the JSON reply into an NZResult,
 * with status as the code. The server and transport are shared static state, so setConnection must
 * run before request; without it every request fails with 9999. Any failure on the way, from
 * connecting to parsing, also becomes 9999 with the exception text.
 */
package com.teltarix.core;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.common.SdkManager;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

/**
 * The transport to the platform server: a POST of the JSON body to httpUrl/uri, or one JSON line
 * {"uri":…,"body":…} over a TCP socket to socketHost:socketPort. The server replies
 * {"status":…,"desc":…,"content":…}. Every request carries the SDK version.
 */
public final class ServerAPIManager {

    private static final String TAG = "ServerAPIManager";
    /**
     * In milliseconds, used for the HTTP connect and read and for socket reads.
     */
    private static final int TIMEOUT = 10000;

    /**
     * volatile so a request on another thread sees the latest setConnection.
     */
    private static volatile JSONObject serverInfo = null;
    private static volatile boolean isHttp = true;

    private ServerAPIManager() {
    }

    /**
     * Drops the server of an earlier attempt.
     */
    public static void initialize() {
        serverInfo = null;
    }

    public static void setConnection(JSONObject serverInfo, boolean isHttp) {
        NZLog.d(TAG, "setConnection: " + (isHttp ? "http" : "socket"));
        ServerAPIManager.serverInfo = serverInfo;
        ServerAPIManager.isHttp = isHttp;
    }

    public static NZResult<JSONObject> request(String uri, JSONObject body) {
        // Copied to a local once, so a concurrent initialize or setConnection cannot turn it null
        // partway through the request.
        JSONObject server = serverInfo;
        if (server == null) {
            return NZResult.getResult(9999, "no server");
        }

        try {
            // This writes into the caller's own body object, so the caller sees sdkVersion in it
            // afterwards.
            body.put("sdkVersion", SdkManager.getSdkVersion());
            String reply;
            if (isHttp) {
                HttpURLConnection connection = (HttpURLConnection) new URL(server.getString("httpUrl") + "/" + uri).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
                // Only the first line is read, so the reply must be one JSON line. An HTTP error
                // status makes getInputStream throw, which ends in 9999.
                reply = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")).readLine();
                connection.disconnect();
            } else {
                Socket socket = new Socket(server.getString("socketHost"), server.getInt("socketPort"));
                try {
                    socket.setSoTimeout(TIMEOUT);
                    // Autoflush makes println send the line at once, before the read waits for a
                    // reply.
                    PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
                    writer.println(new JSONObject().put("uri", uri).put("body", body));
                    reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                } finally {
                    socket.close();
                }
            }

            // A null reply, as when the peer closes without sending a line, or a reply without
            // status throws here and becomes 9999.
            JSONObject response = new JSONObject(reply);
            return new NZResult<JSONObject>(response.getInt("status"), response.optString("desc", null), response.optJSONObject("content"));
        } catch (Exception e) {
            NZLog.e(TAG, uri + ": " + e);
            return NZResult.getResult(9999, e.toString());
        }
    }
}

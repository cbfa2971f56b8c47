/*
 * Both listeners that start binds hand each request to dispatch, which records it and wraps
 * answer's result, or a Refusal's status and message, into the reply envelope, using 9999 for any
 * other failure. A login checks the IdP token against the data's tokens, gives an unseen IdP user
 * the next id P1, P2 and so on, and issues a fresh UUID session token that replaces the player's
 * earlier one. After the session check, connect maps another token-checked IdP user onto the
 * caller's player id, and the listed no-op uris answer an empty object.
 */
package com.teltarix.stubs;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.teltarix.core.ConfigLoader;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game platform's server, which is not rebuilt here: a plain in-memory server
 * that tests and the launcher start in-process. It listens on the ports of the configuration
 * asset, for HTTP (a POST of the JSON body to /uri) and for TCP (one line {"uri":…,"body":…} per
 * connection), and answers {"status":…,"desc":…,"content":…}. Its data is a JSON file:
 * {"infodesk":{…}, "tokens":{"idpCode:idpUserId":"the token that the IdP issued"}}.
 * Each request is printed and recorded in requests as "transport uri body".
 */
public final class PlatformServer {

    public static final List<String> requests = new CopyOnWriteArrayList<String>();

    private static JSONObject data = new JSONObject();
    // IdP user (idpCode:idpUserId) -> player id, and player id -> session token
    private static final Map<String, String> players = new HashMap<String, String>();
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static int playerCount = 0;
    private static boolean listening = false;

    private PlatformServer() {
    }

    /**
     * Listens once per process; each call loads the data anew and forgets players, sessions and
     * requests.
     */
    public static synchronized void start(Context context, String dataJson) throws Exception {
        data = new JSONObject(dataJson);
        players.clear();
        sessions.clear();
        requests.clear();
        playerCount = 0;
        if (listening) {
            return;
        }

        JSONObject serverInfo = (JSONObject) ConfigLoader.loadConfiguration(context).getContent().get("serverInfo");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(serverInfo.getString("httpUrl")).getPort()), 0);
        http.createContext("/", exchange -> {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            byte[] reply = dispatch("http", exchange.getRequestURI().getPath().substring(1), body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();

        ServerSocket server = new ServerSocket(serverInfo.getInt("socketPort"), 50, InetAddress.getByName(serverInfo.getString("socketHost")));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    JSONObject line = new JSONObject(new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine());
                    PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
                    out.println(dispatch("socket", line.getString("uri"), line.getJSONObject("body").toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        listening = true;
    }

    static synchronized String dispatch(String transport, String uri, String body) {
        String request = transport + " " + uri + " " + body;
        System.out.println("[PlatformServer] " + request);
        requests.add(request);
        Map<String, Object> reply = new HashMap<String, Object>();
        try {
            reply.put("content", answer(uri, new JSONObject(body)));
            reply.put("status", 200);
        } catch (Refusal refusal) {
            reply.put("status", refusal.status);
            reply.put("desc", refusal.getMessage());
        } catch (Exception e) {
            reply.put("status", 9999);
            reply.put("desc", e.toString());
        }
        return new JSONObject(reply).toString();
    }

    private static JSONObject answer(String uri, JSONObject body) throws Exception {
        if (uri.equals("infodesk")) {
            if (!data.has("infodesk")) {
                throw new Refusal(9999, "no infodesk");
            }
            return data.getJSONObject("infodesk");
        }

        if (uri.equals("login")) {
            String idpUser = checkToken(body);
            String playerId = players.get(idpUser);
            if (playerId == null) {
                playerId = "P" + (++playerCount);
                players.put(idpUser, playerId);
            }
            String sessionToken = UUID.randomUUID().toString();
            sessions.put(playerId, sessionToken);
            return new JSONObject().put("playerId", playerId).put("sessionToken", sessionToken);
        }

        // Every other request needs the player's session; an error log only when it carries one.
        String playerId = body.optString("playerId");
        if ((!uri.equals("errorlog") || body.has("sessionToken")) && !body.optString("sessionToken").equals(sessions.get(playerId))) {
            throw new Refusal(401, "invalid session");
        }

        if (uri.equals("connect")) {
            players.put(checkToken(body), playerId);
            return new JSONObject().put("playerId", playerId);
        }
        if (uri.matches("session/pause|session/resume|promotion|geodns|errorlog")) {
            return new JSONObject();
        }
        throw new Refusal(9999, "unknown uri: " + uri);
    }

    private static String checkToken(JSONObject body) throws Exception {
        String idpUser = body.getString("idpCode") + ":" + body.getString("idpUserId");
        JSONObject tokens = data.optJSONObject("tokens");
        String token = tokens == null ? null : tokens.optString(idpUser, null);
        if (token == null || !token.equals(body.optString("idpAccessToken"))) {
            throw new Refusal(401, "invalid token");
        }
        return idpUser;
    }

    private static final class Refusal extends Exception {

        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}

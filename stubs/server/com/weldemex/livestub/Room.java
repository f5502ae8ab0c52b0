// Stand-in for the live service (HTTP API + IM push server), used by the README command and the
// tests; it is not the real service. This file: the one room's state and its signal handling.
package com.weldemex.livestub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The single room "10001". Every public method synchronizes on the room. */
final class Room {
    static final String ROOM_NO = "10001";
    static final String CONV = "10001";
    static final String CHAT = "10001-chat";
    static final String NORMAL = "10001-normal";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final JsonParser PARSER = new JsonParser();

    static final class Client {
        final String id;
        final String nickname;
        String role;
        int ban;
        WebSocket conn;

        Client(String id, String nickname, String role) {
            this.id = id;
            this.nickname = nickname;
            this.role = role;
        }
    }

    static final class Media {
        final String id;
        int opened;
        int page;
        double top = 0;
        double bottom = 1;
        final List<JsonObject> paths = new ArrayList<JsonObject>();

        Media(String id) {
            this.id = id;
        }
    }

    private final Client teacher = new Client("1", "王老师", "teacher");
    private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    private final Map<String, Client> bySocketToken = new LinkedHashMap<String, Client>();
    private final Map<String, Media> medias = new LinkedHashMap<String, Media>();
    private final List<JsonObject> boardPaths = new ArrayList<JsonObject>();
    private List<String> banRoles = new ArrayList<String>();
    private int classStatus = 1;
    private int ban = 0;
    private int mainView = 1;
    private double boardPos = 0;
    private JsonElement stream;
    private int nextId = 1001;

    Room() {
        clients.put(teacher.id, teacher);
        Media m1 = new Media("m1");
        m1.opened = 1;
        medias.put(m1.id, m1);
    }

    // ---------------------------------------------------------------- HTTP answers

    /** EntryParams for a new client, or {} once the class has ended. */
    synchronized JsonObject issueClient(String role, String nickname, String wsUrl) {
        JsonObject out = new JsonObject();
        if (classStatus == 3) {
            return out;
        }
        String id = String.valueOf(nextId++);
        Client c = new Client(id, nickname != null ? nickname : "client" + id, role != null ? role : "student");
        clients.put(id, c);
        String socketToken = "sock-" + id;
        bySocketToken.put(socketToken, c);
        out.addProperty("roomNo", ROOM_NO);
        out.addProperty("conversationNo", CONV);
        out.addProperty("chatConversationNo", CHAT);
        out.addProperty("normalConversationNo", NORMAL);
        out.addProperty("clientId", id);
        out.addProperty("clientName", c.nickname);
        out.addProperty("currentRole", c.role);
        JsonObject tokenObj = new JsonObject();
        JsonArray servers = new JsonArray();
        servers.add(wsUrl);
        tokenObj.add("servers", servers);
        tokenObj.addProperty("token", socketToken);
        out.add("socketToken", tokenObj);
        return out;
    }

    synchronized JsonObject members() {
        JsonArray list = new JsonArray();
        for (Client c : clients.values()) {
            JsonObject m = new JsonObject();
            m.addProperty("clientId", c.id);
            m.addProperty("nickname", c.nickname);
            m.addProperty("currentRole", c.role);
            list.add(m);
        }
        JsonObject out = new JsonObject();
        out.add("members", list);
        return out;
    }

    synchronized boolean hasMedia(String mediaId) {
        return medias.containsKey(mediaId);
    }

    /** MediaDocument of a known media, or null. */
    synchronized JsonObject media(String mediaId, String httpUrl, int pageCount) {
        Media m = medias.get(mediaId);
        if (m == null) {
            return null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("mediaId", m.id);
        JsonArray images = new JsonArray();
        for (int i = 0; i < pageCount; i++) {
            images.add(httpUrl + "pages/" + m.id + "/" + i + ".png");
        }
        out.add("images", images);
        out.addProperty("count", pageCount);
        out.addProperty("page", m.page);
        out.addProperty("pageTopPos", m.top);
        out.addProperty("pageBottomPos", m.bottom);
        return out;
    }

    /** Strokes drawn on a known media, or null. */
    synchronized JsonArray mediaPaths(String mediaId) {
        Media m = medias.get(mediaId);
        return m == null ? null : toArray(m.paths);
    }

    synchronized JsonArray blackboardPaths() {
        return toArray(boardPaths);
    }

    private static JsonArray toArray(List<JsonObject> paths) {
        JsonArray out = new JsonArray();
        for (JsonObject p : paths) {
            out.add(p.deepCopy());
        }
        return out;
    }

    // ---------------------------------------------------------------- socket

    /** A socket opened with this token: replace any older socket of that client, or refuse it. */
    synchronized void connect(WebSocket conn, String socketToken) {
        Client c = socketToken == null ? null : bySocketToken.get(socketToken);
        if (c == null) {
            conn.close();
            return;
        }
        WebSocket old = c.conn;
        c.conn = conn;
        conn.setAttachment(c);
        if (old != null && old.isOpen()) {
            send(old, "{\"cmd\":\"replace\"}");
            old.close();
        }
        send(conn, "{\"cmd\":\"connected\"}");
    }

    /** A socket closed; unless it was replaced by a newer one, its client's leave is announced. */
    synchronized void closed(WebSocket conn) {
        Client c = conn.getAttachment();
        if (c == null || c.conn != conn) {
            return;
        }
        c.conn = null;
        JsonObject data = new JsonObject();
        data.addProperty("clientId", c.id);
        broadcast(c.id, message(CONV, "0102000000011", c, data));
    }

    /** A SendEntity frame from a client: join is answered with the snapshot, all else relayed. */
    synchronized void received(WebSocket conn, String text) {
        Client c = conn.getAttachment();
        if (c == null || c.conn != conn) {
            return;
        }
        String type;
        String convNo;
        JsonElement data;
        try {
            JsonObject frame = PARSER.parse(text).getAsJsonObject();
            if (!frame.has("cmd") || !"send".equals(frame.get("cmd").getAsString())) {
                return;
            }
            convNo = frame.has("convNo") ? frame.get("convNo").getAsString() : CONV;
            JsonObject msg = PARSER.parse(frame.get("msg").getAsString()).getAsJsonObject();
            type = msg.get("type").getAsString();
            data = msg.get("data");
        } catch (RuntimeException e) {
            System.err.println("live stand-in: ignored frame from " + c.id + ": " + text);
            return;
        }
        if ("0100000000001".equals(type)) {
            send(conn, message(CONV, "0101000000001", teacher, snapshot()));
            if (stream != null) {
                send(conn, message(CONV, "0102000400011", teacher, stream));
            }
            JsonObject joined = new JsonObject();
            joined.addProperty("clientId", c.id);
            joined.addProperty("role", c.role);
            joined.addProperty("ban", c.ban);
            broadcast(c.id, message(CONV, "0102000000001", c, joined));
        } else {
            broadcast(c.id, message(convNo, type, c, data));
        }
    }

    private JsonObject snapshot() {
        JsonObject s = new JsonObject();
        s.addProperty("classStatus", classStatus);
        s.addProperty("ban", ban);
        s.add("roles", GSON.toJsonTree(banRoles));
        s.addProperty("mainView", mainView);
        JsonObject board = new JsonObject();
        board.addProperty("pos", String.valueOf(boardPos));
        s.add("blackboard", board);
        JsonArray wares = new JsonArray();
        for (Media m : medias.values()) {
            JsonObject w = new JsonObject();
            w.addProperty("mediaId", m.id);
            w.addProperty("opened", m.opened);
            wares.add(w);
        }
        s.add("courseWare", wares);
        return s;
    }

    // ---------------------------------------------------------------- teacher console

    /** Applies a teacher signal to the room state, then sends it to every connected client. */
    synchronized void teacher(String type, JsonElement data) {
        JsonObject d = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        Media opened = openedMedia();
        Client c = clients.get(strOf(d, "clientId"));
        switch (type) {
            case "0102000100001": classStatus = intOf(d, "classStatus", classStatus); break;
            case "0102000500021": if (c != null) c.ban = intOf(d, "ban", c.ban); break;
            case "0102000500031":
                ban = intOf(d, "ban", ban);
                banRoles = new ArrayList<String>();
                if (d.has("roles") && d.get("roles").isJsonArray()) {
                    for (JsonElement r : d.getAsJsonArray("roles")) banRoles.add(r.getAsString());
                }
                break;
            case "0102000100011": mainView = intOf(d, "mainView", mainView); break;
            case "0102000200011": boardPaths.add(d.deepCopy()); break;
            case "0102000200021": if (d.has("pos")) boardPos = d.get("pos").getAsDouble(); break;
            case "0102000200031": boardPaths.clear(); break;
            case "0102000300011": if (opened != null) opened.paths.add(d.deepCopy()); break;
            case "0102000300021": // clears the opened media's current page
                for (Iterator<JsonObject> it = opened == null ? null : opened.paths.iterator(); it != null && it.hasNext(); ) {
                    if (intOf(it.next(), "page", 0) == opened.page) it.remove();
                }
                break;
            case "0102000300031": // scroll: {page, delta, pageBottomPos}; top = bottom - delta
                if (opened != null) {
                    double delta = d.has("delta") ? d.get("delta").getAsDouble() : opened.bottom - opened.top;
                    opened.page = intOf(d, "page", opened.page);
                    opened.bottom = d.has("pageBottomPos") ? d.get("pageBottomPos").getAsDouble() : opened.bottom;
                    opened.top = opened.bottom - delta;
                }
                break;
            case "0102000300051": // open a media, adding it when new
                String id = strOf(d, "mediaId");
                if (id != null && !medias.containsKey(id)) medias.put(id, new Media(id));
                for (Media m : medias.values()) if (id != null) m.opened = m.id.equals(id) ? 1 : 0;
                break;
            case "0102000400011": stream = d.deepCopy(); break;
            case "0102000000031": if (c != null && strOf(d, "role") != null) c.role = strOf(d, "role"); break;
            default: break; // e.g. 0102000000011 (leave announce) only goes out to the room
        }
        broadcast(null, message(CONV, type, teacher, data));
    }

    private Media openedMedia() {
        for (Media m : medias.values()) {
            if (m.opened == 1) {
                return m;
            }
        }
        return null;
    }

    private static int intOf(JsonObject o, String key, int dflt) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : dflt;
    }

    private static String strOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    // ---------------------------------------------------------------- frames

    /** A room message frame: msg is the JSON text {type, clientId, data}. */
    private static String message(String convNo, String type, Client from, JsonElement data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.addProperty("clientId", from.id);
        if (data != null && !data.isJsonNull()) {
            msg.add("data", data);
        }
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "message");
        frame.addProperty("convNo", convNo);
        frame.addProperty("msg", GSON.toJson(msg));
        frame.addProperty("fromId", from.id);
        frame.addProperty("fromName", from.nickname);
        frame.addProperty("time", System.currentTimeMillis());
        return GSON.toJson(frame);
    }

    /** Sends to every connected client except the one with id exceptId (null: all). */
    private void broadcast(String exceptId, String frame) {
        for (Client c : clients.values()) {
            if (c.conn != null && !c.id.equals(exceptId)) {
                send(c.conn, frame);
            }
        }
    }

    private static void send(WebSocket conn, String frame) {
        try {
            if (conn.isOpen()) {
                conn.send(frame);
            }
        } catch (RuntimeException e) {
            // the socket went away meanwhile; its close callback cleans up
        }
    }
}

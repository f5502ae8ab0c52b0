// Stand-in for the live service (HTTP API + IM push server), used by the README command and the
// tests; it is not the real service. This file: the one room's state and its signal handling.
package com.weldemex.livestub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.*;
import org.java_websocket.WebSocket;

/** The single room "10001". Every entry point synchronizes on the room. */
final class Room {
    static final String ROOM_NO = "10001", CONV = "10001", CHAT = "10001-chat", NORMAL = "10001-normal";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final JsonParser PARSER = new JsonParser();

    static final class Client {
        final String id, nickname;
        String role;
        int ban;
        WebSocket conn; // the current socket, null when not connected

        Client(String id, String nickname, String role) { this.id = id; this.nickname = nickname; this.role = role; }
    }

    static final class Media {
        final String id;
        int opened, page;
        double top = 0, bottom = 1;
        final List<JsonObject> paths = new ArrayList<JsonObject>();

        Media(String id) { this.id = id; }
    }

    private final Client teacher = new Client("1", "王老师", "teacher");
    private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    private final Map<String, Client> bySocketToken = new LinkedHashMap<String, Client>();
    private final Map<String, Media> medias = new LinkedHashMap<String, Media>();
    private final List<JsonObject> boardPaths = new ArrayList<JsonObject>();
    private List<String> banRoles = new ArrayList<String>();
    private int classStatus = 1, ban = 0, mainView = 1, nextId = 1001;
    private double boardPos = 0;
    private JsonElement stream; // data of the last 0102000400011, replayed to joiners

    Room() {
        clients.put(teacher.id, teacher);
        Media m1 = new Media("m1");
        m1.opened = 1;
        medias.put(m1.id, m1);
    }

    /** Builds a JsonObject from key, value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** HTTP live/params: issues a new client; {} once the class has ended (classStatus 3). */
    synchronized JsonObject issueClient(String role, String nickname, String wsUrl) {
        if (classStatus == 3) {
            return new JsonObject();
        }
        String id = String.valueOf(nextId++);
        Client c = new Client(id, nickname != null ? nickname : "client" + id, role != null ? role : "student");
        clients.put(id, c);
        bySocketToken.put("sock-" + id, c);
        JsonArray servers = new JsonArray();
        servers.add(wsUrl);
        return obj("roomNo", ROOM_NO, "conversationNo", CONV, "chatConversationNo", CHAT,
                "normalConversationNo", NORMAL, "clientId", id, "clientName", c.nickname, "currentRole", c.role,
                "socketToken", obj("servers", servers, "token", "sock-" + id));
    }

    synchronized JsonObject members() {
        JsonArray list = new JsonArray();
        for (Client c : clients.values()) {
            list.add(obj("clientId", c.id, "nickname", c.nickname, "currentRole", c.role));
        }
        return obj("members", list);
    }

    /** MediaDocument of a media of the room, or null. */
    synchronized JsonObject media(String mediaId, String httpUrl, int pageCount) {
        Media m = medias.get(mediaId);
        if (m == null) {
            return null;
        }
        JsonArray images = new JsonArray();
        for (int i = 0; i < pageCount; i++) {
            images.add(httpUrl + "pages/" + m.id + "/" + i + ".png");
        }
        return obj("mediaId", m.id, "images", images, "count", pageCount, "page", m.page,
                "pageTopPos", m.top, "pageBottomPos", m.bottom);
    }

    /** Strokes drawn on a media of the room, or null. */
    synchronized JsonArray mediaPaths(String mediaId) {
        Media m = medias.get(mediaId);
        return m == null ? null : GSON.toJsonTree(m.paths).getAsJsonArray();
    }

    synchronized JsonArray blackboardPaths() {
        return GSON.toJsonTree(boardPaths).getAsJsonArray();
    }

    /** A socket opened with this token: refused if unknown, else it replaces the client's older one. */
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

    /** A socket closed; unless a newer socket replaced it, the others hear that its client left. */
    synchronized void closed(WebSocket conn) {
        Client c = conn.getAttachment();
        if (c != null && c.conn == conn) {
            c.conn = null;
            broadcast(c.id, message(CONV, "0102000000011", c, obj("clientId", c.id)));
        }
    }

    /** A SendEntity frame: join (0100000000001) gets the snapshot; every other type is relayed. */
    synchronized void received(WebSocket conn, String text) {
        Client c = conn.getAttachment();
        if (c == null || c.conn != conn) {
            return;
        }
        String type, convNo;
        JsonElement data;
        try {
            JsonObject frame = PARSER.parse(text).getAsJsonObject();
            if (!"send".equals(strOf(frame, "cmd"))) {
                return;
            }
            convNo = frame.has("convNo") ? strOf(frame, "convNo") : CONV;
            JsonObject msg = PARSER.parse(frame.get("msg").getAsString()).getAsJsonObject();
            type = msg.get("type").getAsString();
            data = msg.get("data");
        } catch (RuntimeException e) {
            System.err.println("live stand-in: ignored frame from " + c.id + ": " + text);
            return;
        }
        if (!"0100000000001".equals(type)) {
            broadcast(c.id, message(convNo, type, c, data));
            return;
        }
        JsonArray wares = new JsonArray();
        for (Media m : medias.values()) {
            wares.add(obj("mediaId", m.id, "opened", m.opened));
        }
        send(conn, message(CONV, "0101000000001", teacher, obj("classStatus", classStatus, "ban", ban,
                "roles", GSON.toJsonTree(banRoles), "mainView", mainView,
                "blackboard", obj("pos", String.valueOf(boardPos)), "courseWare", wares)));
        if (stream != null) {
            send(conn, message(CONV, "0102000400011", teacher, stream));
        }
        broadcast(c.id, message(CONV, "0102000000001", c, obj("clientId", c.id, "role", c.role, "ban", c.ban)));
    }

    /** A teacher console signal: updates the room state, then goes to every connected client. */
    synchronized void teacher(String type, JsonElement data) {
        JsonObject d = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        Media opened = null;
        for (Media m : medias.values()) {
            opened = opened == null && m.opened == 1 ? m : opened;
        }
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
            case "0102000200011": if (data != null && data.isJsonObject()) boardPaths.add(d.deepCopy()); break;
            case "0102000200021": if (d.has("pos")) boardPos = d.get("pos").getAsDouble(); break;
            case "0102000200031": boardPaths.clear(); break;
            case "0102000300011": if (opened != null && data != null && data.isJsonObject()) opened.paths.add(d.deepCopy()); break;
            case "0102000300021": // clears the opened media's current page
                if (opened == null) break;
                for (Iterator<JsonObject> it = opened.paths.iterator(); it.hasNext(); ) {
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
            default: break; // e.g. 0102000000011 (leave announce): only sent out
        }
        broadcast(null, message(CONV, type, teacher, data));
    }

    private static int intOf(JsonObject o, String key, int dflt) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : dflt;
    }

    private static String strOf(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** A room message frame; msg is the JSON text {type, clientId, data}, data left out when absent. */
    private static String message(String convNo, String type, Client from, JsonElement data) {
        JsonObject msg = obj("type", type, "clientId", from.id);
        if (data != null && !data.isJsonNull()) {
            msg.add("data", data);
        }
        return GSON.toJson(obj("cmd", "message", "convNo", convNo, "msg", GSON.toJson(msg),
                "fromId", from.id, "fromName", from.nickname, "time", System.currentTimeMillis()));
    }

    /** Sends to every connected client but the one with id exceptId (null: all). */
    private void broadcast(String exceptId, String frame) {
        for (Client c : clients.values()) if (c.conn != null && !c.id.equals(exceptId)) send(c.conn, frame);
    }

    private static void send(WebSocket conn, String frame) {
        try {
            if (conn.isOpen()) conn.send(frame);
        } catch (RuntimeException e) { /* closed meanwhile; its onClose cleans up */ }
    }
}

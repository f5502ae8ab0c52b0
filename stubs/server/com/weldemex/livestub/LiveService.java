// Stand-in for the live service (HTTP API + IM push server), used by the README command and the
// tests; it is not the real service. This file: the HTTP API, the WebSocket server, the teacher
// console and main().
package com.weldemex.livestub;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** The live service stand-in: one room, HTTP API on httpPort, IM socket on wsPort, 127.0.0.1 only. */
public class LiveService {
    static final int PAGE_COUNT = 3;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String HOST = "127.0.0.1";
    private static final Pattern MEDIA = Pattern.compile("/rooms/([^/]+)/medias/([^/]+)(/paths)?");
    private static final Pattern PAGE = Pattern.compile("/pages/([^/]+)/(\\d+)\\.png");

    private final int httpPortWanted;
    private final int wsPortWanted;
    private final String token;
    private final Room room = new Room();
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<String, byte[]>();
    private HttpServer http;
    private ImServer ws;

    public LiveService(int httpPort, int wsPort, String token) {
        this.httpPortWanted = httpPort;
        this.wsPortWanted = wsPort;
        this.token = token;
    }

    /** Binds both servers; returns once the socket server listens. Port 0 picks a free port. */
    public synchronized void start() throws IOException {
        CountDownLatch ready = new CountDownLatch(1);
        ws = new ImServer(new InetSocketAddress(HOST, wsPortWanted), room, ready);
        ws.setReuseAddr(true);
        ws.start();
        try {
            boolean started = ready.await(10, TimeUnit.SECONDS);
            Exception failure = ws.failure;
            if (!started || failure != null) {
                stopQuietly();
                throw new IOException("socket server did not start on port " + wsPortWanted, failure);
            }
        } catch (InterruptedException e) {
            stopQuietly();
            throw new IOException("interrupted while starting", e);
        }
        try {
            http = HttpServer.create(new InetSocketAddress(HOST, httpPortWanted), 0);
        } catch (IOException e) {
            stopQuietly();
            throw e;
        }
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply(ex, 500, null, null);
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    /** Stops both servers and releases their ports. */
    public synchronized void stop() {
        stopQuietly();
    }

    private void stopQuietly() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (ws != null) {
            try {
                ws.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ws = null;
        }
    }

    public String httpUrl() {
        return "http://" + HOST + ":" + (http != null ? http.getAddress().getPort() : httpPortWanted) + "/";
    }

    public String wsUrl() {
        return "ws://" + HOST + ":" + (ws != null ? ws.getPort() : wsPortWanted) + "/im";
    }

    /** One console line, "TYPE {json data}" or "TYPE": sent to the room as the teacher. */
    public void teacher(String line) {
        String s = line == null ? "" : line.trim();
        if (s.isEmpty()) {
            return;
        }
        int space = s.indexOf(' ');
        String type = space < 0 ? s : s.substring(0, space);
        String rest = space < 0 ? "" : s.substring(space + 1).trim();
        JsonElement data;
        try {
            data = rest.isEmpty() ? null : Room.PARSER.parse(rest);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("not JSON data: " + rest, e);
        }
        room.teacher(type, data);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!"GET".equals(ex.getRequestMethod())) {
            reply(ex, 405, null, null);
            return;
        }
        Matcher page = PAGE.matcher(path);
        if (page.matches()) {
            int n = Integer.parseInt(page.group(2));
            if (n >= PAGE_COUNT || !room.hasMedia(page.group(1))) {
                reply(ex, 404, null, null);
            } else {
                reply(ex, 200, "image/png", pagePng(page.group(1), n));
            }
            return;
        }
        if (!token.equals(ex.getRequestHeaders().getFirst("Auth-Token"))) {
            reply(ex, 401, null, null);
            return;
        }
        Object body = null;
        Matcher media = MEDIA.matcher(path);
        if ("/live/params".equals(path)) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            body = room.issueClient(q.get("role"), q.get("nickname"), wsUrl());
        } else if (("/rooms/" + Room.ROOM_NO + "/members").equals(path)) {
            body = room.members();
        } else if (("/rooms/" + Room.ROOM_NO + "/blackboard/paths").equals(path)) {
            body = room.blackboardPaths();
        } else if (media.matches() && Room.ROOM_NO.equals(media.group(1))) {
            body = media.group(3) == null ? room.media(media.group(2), httpUrl(), PAGE_COUNT)
                    : room.mediaPaths(media.group(2));
        }
        if (body == null) {
            reply(ex, 404, null, null);
        } else {
            reply(ex, 200, "application/json; charset=utf-8", Room.GSON.toJson(body).getBytes(UTF8));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** An 800x1000 placeholder page: light fill that differs per page, one dark block. Cached. */
    private byte[] pagePng(String mediaId, int n) throws IOException {
        String key = mediaId + "/" + n;
        byte[] png = pngCache.get(key);
        if (png != null) {
            return png;
        }
        BufferedImage img = new BufferedImage(800, 1000, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color[] fills = {new Color(250, 248, 235), new Color(235, 245, 252), new Color(238, 250, 238)};
        g.setColor(fills[n % fills.length]);
        g.fillRect(0, 0, 800, 1000);
        g.setColor(new Color(60, 60, 80));
        g.fillRect(100, 120 + 280 * n, 600, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        pngCache.put(key, png);
        return png;
    }

    // ---------------------------------------------------------------- WebSocket

    /** The IM push server: ws://127.0.0.1:PORT/im?token=SOCKET_TOKEN; the room does the rest. */
    static final class ImServer extends WebSocketServer {
        private final Room room;
        private final CountDownLatch ready;
        volatile Exception failure;

        ImServer(InetSocketAddress address, Room room, CountDownLatch ready) {
            super(address);
            this.room = room;
            this.ready = ready;
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String res = handshake.getResourceDescriptor();
            int qm = res.indexOf('?');
            String socketToken = null;
            try {
                if ("/im".equals(qm < 0 ? res : res.substring(0, qm)) && qm >= 0) {
                    socketToken = query(res.substring(qm + 1)).get("token");
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            room.connect(conn, socketToken);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            room.closed(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            room.received(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                ready.countDown();
            }
        }

        @Override
        public void onStart() {
            ready.countDown();
        }
    }

    // ---------------------------------------------------------------- main

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        final LiveService service = new LiveService(Integer.getInteger("live.port", 8765),
                Integer.getInteger("live.wsPort", 8766), System.getProperty("live.token", "student-ticket"));
        service.start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                service.stop();
            }
        }));
        System.out.println("live stand-in: HTTP " + service.httpUrl() + " (Auth-Token " + service.token + "), socket "
                + service.wsUrl() + "; type teacher signals one a line as TYPE {json}, e.g. 0102000100001 {\"classStatus\":1}");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF8));
        String line;
        while ((line = in.readLine()) != null) {
            try {
                service.teacher(line);
            } catch (RuntimeException e) {
                System.out.println("ignored: " + e.getMessage());
            }
        }
        Thread.currentThread().join();
    }
}

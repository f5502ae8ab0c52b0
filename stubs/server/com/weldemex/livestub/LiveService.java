// Stand-in for the live service (HTTP API + IM push server), used by the README command and the
// tests; it is not the real service. This file: the HTTP API, the WebSocket server, the teacher
// console and main().
package com.weldemex.livestub;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/** One room; HTTP API on httpPort, IM socket ws://127.0.0.1:wsPort/im; 127.0.0.1 only; port 0 = any free port. */
public class LiveService {
    static final int PAGE_COUNT = 3;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String HOST = "127.0.0.1";
    private static final Pattern MEDIA = Pattern.compile("/rooms/" + Room.ROOM_NO + "/medias/([^/]+)(/paths)?");
    private static final Pattern PAGE = Pattern.compile("/pages/([^/]+)/(\\d{1,9})\\.png");

    private final int httpPortWanted, wsPortWanted;
    private final String token;
    private final Room room = new Room();
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<String, byte[]>();
    private volatile HttpServer http; // volatile, not locked: HTTP handlers read them during stop()
    private volatile ImServer ws;

    public LiveService(int httpPort, int wsPort, String token) {
        this.httpPortWanted = httpPort;
        this.wsPortWanted = wsPort;
        this.token = token;
    }

    /** Binds both servers; returns once the socket server listens, throws IOException if a bind fails. */
    public synchronized void start() throws IOException {
        CountDownLatch ready = new CountDownLatch(1);
        ws = new ImServer(new InetSocketAddress(HOST, wsPortWanted), room, ready);
        ws.setReuseAddr(true);
        ws.start();
        try {
            boolean started = ready.await(10, TimeUnit.SECONDS);
            Exception failure = ws.failure;
            if (!started || failure != null) {
                throw new IOException("socket server did not start on port " + wsPortWanted, failure);
            }
            http = HttpServer.create(new InetSocketAddress(HOST, httpPortWanted), 0);
        } catch (IOException | InterruptedException e) {
            stop();
            throw e instanceof IOException ? (IOException) e : new IOException("interrupted", e);
        }
        http.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(ex, 500, null, null);
            } finally {
                ex.close();
            }
        });
        http.start();
    }

    /** Stops both servers and releases their ports. */
    public synchronized void stop() {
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
        HttpServer h = http;
        return "http://" + HOST + ":" + (h != null ? h.getAddress().getPort() : httpPortWanted) + "/";
    }

    public String wsUrl() {
        ImServer w = ws;
        return "ws://" + HOST + ":" + (w != null ? w.getPort() : wsPortWanted) + "/im";
    }

    /** One console line, "TYPE {json data}" or just "TYPE", sent to the room as the teacher. */
    public void teacher(String line) {
        String s = line == null ? "" : line.trim();
        if (s.isEmpty()) {
            return;
        }
        int space = s.indexOf(' ');
        String rest = space < 0 ? "" : s.substring(space + 1).trim();
        JsonElement data;
        try {
            data = rest.isEmpty() ? null : Room.PARSER.parse(rest);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("not JSON data: " + rest, e);
        }
        room.teacher(space < 0 ? s : s.substring(0, space), data);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher page = PAGE.matcher(path), media = MEDIA.matcher(path);
        if (!"GET".equals(ex.getRequestMethod())) {
            reply(ex, 405, null, null);
        } else if (page.matches()) { // no token needed
            int n = Integer.parseInt(page.group(2));
            boolean known = n < PAGE_COUNT && room.mediaPaths(page.group(1)) != null;
            reply(ex, known ? 200 : 404, "image/png", known ? pagePng(page.group(1), n) : null);
        } else if (!token.equals(ex.getRequestHeaders().getFirst("Auth-Token"))) {
            reply(ex, 401, null, null);
        } else {
            Object body = null;
            if ("/live/params".equals(path)) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                body = room.issueClient(q.get("role"), q.get("nickname"), wsUrl());
            } else if (("/rooms/" + Room.ROOM_NO + "/members").equals(path)) {
                body = room.members();
            } else if (("/rooms/" + Room.ROOM_NO + "/blackboard/paths").equals(path)) {
                body = room.blackboardPaths();
            } else if (media.matches()) {
                body = media.group(2) == null ? room.media(media.group(1), httpUrl(), PAGE_COUNT) : room.mediaPaths(media.group(1));
            }
            byte[] json = body == null ? null : Room.GSON.toJson(body).getBytes(UTF8);
            reply(ex, body == null ? 404 : 200, "application/json; charset=utf-8", json);
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (body != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            ex.getResponseBody().write(body); // the caller's ex.close() closes the stream
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) { /* a malformed pair is left out */ }
        }
        return q;
    }

    /** An 800x1000 placeholder page: a light fill that differs per page and one dark block; cached. */
    private byte[] pagePng(String mediaId, int n) throws IOException {
        byte[] png = pngCache.get(mediaId + "/" + n);
        if (png == null) {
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
            pngCache.put(mediaId + "/" + n, png);
        }
        return png;
    }

    /** The IM push server; Room does the protocol. Callbacks run on Java-WebSocket's threads. */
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
            boolean im = qm >= 0 && "/im".equals(res.substring(0, qm));
            room.connect(conn, im ? query(res.substring(qm + 1)).get("token") : null);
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
            if (conn == null) { // the server itself failed (e.g. port taken)
                failure = ex;
                ready.countDown();
            }
        }

        @Override
        public void onStart() {
            ready.countDown();
        }
    }

    /** Settings: -Dlive.port (8765), -Dlive.wsPort (8766), -Dlive.token (student-ticket). */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        LiveService service = new LiveService(Integer.getInteger("live.port", 8765),
                Integer.getInteger("live.wsPort", 8766), System.getProperty("live.token", "student-ticket"));
        service.start();
        Runtime.getRuntime().addShutdownHook(new Thread(service::stop));
        System.out.println("live stand-in: HTTP " + service.httpUrl() + " (Auth-Token " + service.token + "), socket "
                + service.wsUrl() + "; type teacher signals one a line as TYPE {json}, e.g. 0102000100001 {\"classStatus\":1}");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                service.teacher(line);
            } catch (RuntimeException e) {
                System.out.println("ignored: " + e.getMessage());
            }
        }
        Thread.currentThread().join(); // stdin closed (e.g. started in background): serve until killed
    }
}

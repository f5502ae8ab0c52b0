/*
 * Starts a LiveService when built, opens AthenaLivePlayerActivity through Robolectric with a
 * ticket pointing at it, and tears both down in close; tests call open or join, read views, then
 * close. The activity's network work runs on other threads, so idle and until advance the main
 * looper in 50 ms steps with short real sleeps between them. peer joins the same room as a second
 * client, keeping frames for got and sending with say.
 */
package com.weldemex.eslive.athena;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldemex.eslive.athena.entity.LiveTicket;
import com.weldemex.eslive.athena.ui.AthenaLivePlayerActivity;
import com.weldemex.livestub.LiveService;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the live-service stand-in on free ports, the live screen opened from its intent
 * against it, and a second room client speaking the socket protocol.
 */
public class LiveScreen {

    /**
     * The token the service is created with; join and the peer's Auth-Token header present it,
     * while open passes on whatever token it is given.
     */
    public static final String TOKEN = "test-ticket";

    public final LiveService service = new LiveService(0, 0, TOKEN);
    public ActivityController<AthenaLivePlayerActivity> controller;
    public AthenaLivePlayerActivity activity;

    public LiveScreen() {
        try {
            // Started here so httpUrl() is ready for open and peer; a failure becomes an
            // AssertionError so test field initializers need no throws clause.
            service.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static Intent intent(String url, String token) {
        return new Intent(AthenaLivePlayerActivity.ACTION)
                .putExtra(AthenaLivePlayerActivity.LIVE_TICKET, new LiveTicket(
                        new LiveTicket.Extra(url, token), new LiveTicket.User("student", "小明")))
                .putExtra(AthenaLivePlayerActivity.COURSE_TITLE, "高等数学");
    }

    public AthenaLivePlayerActivity open(String token) {
        controller = Robolectric.buildActivity(AthenaLivePlayerActivity.class,
                intent(service.httpUrl(), token)).setup();
        activity = controller.get();
        return activity;
    }

    /** Opens the screen and waits until the room snapshot has been applied. */
    public AthenaLivePlayerActivity join() {
        open(TOKEN);
        // btn_send is looked up until it exists, then 1500 ms more of idling lets the snapshot
        // settle.
        until(() -> view(com.weldemex.eslive.R.id.btn_send) != null);
        idle(1500);
        return activity;
    }

    public View view(int id) {
        return activity.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Runs the main looper, with the clock, while the socket and HTTP threads work. */
    public static void idle(long millis) {
        // Rounds up to whole steps: idle(120) runs three, advancing the clock 150 ms and sleeping
        // about 30 ms; zero or less does nothing.
        for (long i = 0; i < millis; i += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(10);
        }
    }

    public static void until(BooleanSupplier condition) {
        // The condition is checked before each idle, so a true one returns at once; 300 steps of
        // 50 ms allow 15 s of looper time before fail.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(50);
        }
        fail("condition not reached in time");
    }

    public void close() {
        // controller is null if nothing was opened, and a test may already have destroyed the
        // activity; the service stops either way.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        service.stop();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Another client of the room: it enters over HTTP and keeps every frame it gets. */
    public Peer peer(String nickname) throws Exception {
        // The path is appended to httpUrl() as is, so that URL must end in a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(service.httpUrl()
                + "live/params?role=student&nickname=" + java.net.URLEncoder.encode(nickname, "UTF-8"))
                .openConnection();
        connection.setRequestProperty("Auth-Token", TOKEN);
        JsonObject params = new JsonParser().parse(new InputStreamReader(
                connection.getInputStream(), "UTF-8")).getAsJsonObject();
        JsonObject socket = params.getAsJsonObject("socketToken");
        // The URI is the first entry of socketToken.servers plus the token as a query parameter;
        // connectBlocking returns after the handshake, so say works at once.
        Peer peer = new Peer(params, new URI(socket.getAsJsonArray("servers").get(0).getAsString()
                + "?token=" + socket.get("token").getAsString()));
        peer.connectBlocking();
        return peer;
    }

    public static class Peer extends WebSocketClient {
        public final JsonObject params;
        /**
         * Written on the socket client's thread and read by the test thread.
         */
        public final List<JsonObject> frames = new CopyOnWriteArrayList<>();

        Peer(JsonObject params, URI uri) {
            super(uri);
            this.params = params;
        }

        /** The message bodies (type, clientId, data) of the room messages received so far. */
        public boolean got(String type, String dataContains) {
            for (JsonObject frame : frames) {
                if (frame.has("msg")) {
                    // msg holds JSON text and is parsed a second time; data is matched on its JSON
                    // form, so data {"text":"hi"} matches "hi".
                    JsonObject msg = new JsonParser().parse(frame.get("msg").getAsString()).getAsJsonObject();
                    if (type.equals(msg.get("type").getAsString())
                            && String.valueOf(msg.get("data")).contains(dataContains)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void say(String convNo, String type, String data) {
            // JsonPrimitive quotes and escapes the inner object, matching how got parses msg; data
            // goes in raw, so a string value must bring its own quotes.
            send("{\"cmd\":\"send\",\"convNo\":\"" + convNo + "\",\"toId\":\"all\",\"msg\":"
                    + new com.google.gson.JsonPrimitive("{\"type\":\"" + type + "\",\"data\":" + data + "}")
                    + "}");
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            frames.add(new JsonParser().parse(message).getAsJsonObject());
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}

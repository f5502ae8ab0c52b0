/*
 * A process-wide singleton that holds one OkHttp WebSocket. start stores the hosts and the ignored
 * conversations, then tries the hosts from the first. A failure before the socket opens moves on
 * to the next host, and running out of hosts is reported as disconnected. Every socket callback is
 * posted to the main thread through onMain, parsed frames go out as SIGNAL or RECEIVER broadcasts,
 * and ChatRoom writes frames back as Gson JSON. destory closes the socket, drops events still
 * queued and clears the singleton.
 */
package com.weldemex.eslive.athena.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.weldemex.kuozhi.imserver.SendEntity;
import com.weldemex.kuozhi.imserver.broadcast.IMBroadcastReceiver;
import com.weldemex.kuozhi.imserver.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The one IM connection of the app. It connects to the first host that answers and tells the
 * screen what happens through the IM_MESSAGE broadcast (connect state, signals, room messages),
 * all on the main thread.
 */
public class LiveImClient {

    private static LiveImClient sIMClient;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mHttpClient = new OkHttpClient();
    private final Gson mGson = new Gson();
    private OnConnectedCallback mOnConnectedCallback;
    private List<String> mIgnoreConvNos = new ArrayList<>();
    private List<String> mHosts = new ArrayList<>();
    /**
     * Index of the host being tried; it only grows while sockets fail before opening.
     */
    private int mHostIndex;
    private WebSocket mWebSocket;
    /**
     * Written by destory and read by onMain's runnables on the main thread.
     */
    private boolean isDestroyed;

    private LiveImClient(Context context) {
        // Uses the application context, so the long-lived singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized LiveImClient getIMClient(Context context) {
        if (sIMClient == null) {
            sIMClient = new LiveImClient(context);
        }
        return sIMClient;
    }

    public void setOnConnectedCallback(OnConnectedCallback onConnectedCallback) {
        mOnConnectedCallback = onConnectedCallback;
    }

    /**
     * Messages of the ignored conversations are not passed on. Each host is tried in turn until
     * one connects.
     */
    public void start(int clientId, String clientName, ArrayList<String> ignoreConvNos,
            ArrayList<String> hosts) {
        mIgnoreConvNos = ignoreConvNos;
        mHosts = hosts;
        // Each start begins again at the first host. For hosts [a, b], a failure of a before it
        // opens leads to b. If b fails too, the index becomes 2 and the tries end.
        mHostIndex = 0;
        connect();
    }

    private void connect() {
        if (mHostIndex >= mHosts.size()) {
            broadcastConnectState(0, false, "no server could be reached");
            return;
        }
        String host = mHosts.get(mHostIndex);
        Request request = new Request.Builder()
                .url(host.contains("://") ? host : "ws://" + host).build();
        // OkHttp connects on its own threads, and the listener reports back later.
        mWebSocket = mHttpClient.newWebSocket(request, new SocketListener());
    }

    public ChatRoom getChatRoom(String convNo) {
        return new ChatRoom();
    }

    public void destory() {
        isDestroyed = true;
        if (mWebSocket != null) {
            // 1000 is the WebSocket normal-closure code.
            mWebSocket.close(1000, "destroy");
            mWebSocket = null;
        }
        synchronized (LiveImClient.class) {
            // Clears the shared instance only if it is still this one, so the next getIMClient
            // builds a fresh client.
            if (sIMClient == this) {
                sIMClient = null;
            }
        }
    }

    private void broadcastConnectState(int state, boolean result, String reason) {
        Intent intent = new Intent(IMBroadcastReceiver.ACTION);
        intent.putExtra(IMBroadcastReceiver.TYPE, IMBroadcastReceiver.CONNECT);
        intent.putExtra(IMBroadcastReceiver.STATE, state);
        intent.putExtra(IMBroadcastReceiver.RESULT, result);
        // REASON is always an array, and it is empty when there is no reason.
        intent.putExtra(IMBroadcastReceiver.REASON, reason == null ? new String[0] : new String[]{reason});
        mContext.sendBroadcast(intent);
    }

    private void broadcastMessage(MessageEntity message) {
        // Only "message" frames are filtered by conversation and sent as RECEIVER; every other cmd
        // goes out as SIGNAL, unfiltered.
        boolean isRoomMessage = "message".equals(message.getCmd());
        if (isRoomMessage && mIgnoreConvNos.contains(message.getConvNo())) {
            return;
        }
        Intent intent = new Intent(IMBroadcastReceiver.ACTION);
        intent.putExtra(IMBroadcastReceiver.TYPE,
                isRoomMessage ? IMBroadcastReceiver.RECEIVER : IMBroadcastReceiver.SIGNAL);
        intent.putExtra(IMBroadcastReceiver.MESSAGE, message);
        mContext.sendBroadcast(intent);
    }

    /**
     * Runs socket events on the main thread, and not at all once the client is destroyed.
     */
    private void onMain(final Runnable runnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed) {
                    runnable.run();
                }
            }
        });
    }

    private class SocketListener extends WebSocketListener {

        /**
         * Each connect makes a new listener, so each attempt has its own flag.
         */
        private boolean isOpen;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Set on the socket thread before posting, so a later failure counts as a dropped
            // connection rather than an unreachable host.
            isOpen = true;
            onMain(new Runnable() {
                @Override
                public void run() {
                    // The chat room view is added before the connect state reaches it.
                    if (mOnConnectedCallback != null) {
                        mOnConnectedCallback.onConnected();
                    }
                    broadcastConnectState(1, true, null);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            final MessageEntity message = mGson.fromJson(text, MessageEntity.class);
            onMain(new Runnable() {
                @Override
                public void run() {
                    broadcastMessage(message);
                }
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close, so the handshake completes and onClosed follows.
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, final String reason) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    broadcastConnectState(0, false, reason);
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, final Throwable t, Response response) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (isOpen) {
                        // After an open the client tries no other host. String.valueOf turns a
                        // null message into "null".
                        broadcastConnectState(0, false, String.valueOf(t.getMessage()));
                    } else {
                        mHostIndex++;
                        connect();
                    }
                }
            });
        }
    }

    /**
     * A conversation of the connection; each entity sent names its own conversation.
     */
    public class ChatRoom {

        /**
         * Sends over the socket; nothing is sent while there is no connection.
         */
        public void send(SendEntity sendEntity) {
            // mWebSocket is null before the first connect and after destory. The false result that
            // send gives for a closed socket is ignored.
            if (mWebSocket != null) {
                mWebSocket.send(mGson.toJson(sendEntity));
            }
        }
    }

    public interface OnConnectedCallback {
        void onConnected();
    }
}

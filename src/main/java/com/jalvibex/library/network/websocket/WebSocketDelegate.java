/*
 * Stands in for an OkHttp WebSocket. Calls go to the wrapped socket set through setWebSocket, and
 * events arrive through socketListener. socketListener reports them to h.c().f() under this
 * delegate's uuid and then passes them on to the optional outer listener. Until a socket is set,
 * the calls do nothing and return false, 0 or null.
 */
package com.jalvibex.library.network.websocket;

import com.jalvibex.library.network.h;

import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Implements OkHttp3's WebSocket.
 */
public class WebSocketDelegate implements WebSocket {
    /**
     * Volatile, so a socket or listener set on one thread is seen by calls and callbacks running
     * on another.
     */
    public volatile WebSocket webSocket;
    public volatile WebSocketListener listener;

    /**
     * Random for each delegate; it ties every reported event and sent text to the same connection.
     */
    public final String uuid = java.util.UUID.randomUUID().toString();

    public void cancel() {
        if (this.webSocket != null) {
            this.webSocket.cancel();
        }
    }

    public boolean close(int code, String reason) {
        if (this.webSocket != null) {
            return this.webSocket.close(code, reason);
        }

        return false;
    }

    public long queueSize() {
        if (this.webSocket != null) {
            return this.webSocket.queueSize();
        }

        return 0;
    }

    public Request request() {
        if (this.webSocket != null) {
            return this.webSocket.request();
        }

        return null;
    }

    /**
     * Only text frames that the wrapped socket accepted are reported; binary sends below are not
     * reported.
     */
    public boolean send(String s) {
        boolean r = this.webSocket != null && this.webSocket.send(s);
        if (r) {
            h.c().f().b(this.uuid, s);
        }

        return r;
    }

    public boolean send(ByteString byteString) {
        if (this.webSocket != null) {
            return this.webSocket.send(byteString);
        }

        return false;
    }

    public WebSocketListener getSocketListener() { return this.socketListener; }

    /**
     * Each reporting callback reports first and then forwards, so the report happens even when no
     * outer listener is set. onClosing and the binary onMessage only forward.
     */
    public final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            h.c().f().a(WebSocketDelegate.this.uuid, code, reason);
            if (WebSocketDelegate.this.listener != null) {
                WebSocketDelegate.this.listener.onClosed(webSocket, code, reason);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            if (WebSocketDelegate.this.listener != null) {
                WebSocketDelegate.this.listener.onClosing(webSocket, code, reason);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            h.c().f().a(WebSocketDelegate.this.uuid, t, response);
            if (WebSocketDelegate.this.listener != null) {
                WebSocketDelegate.this.listener.onFailure(webSocket, t, response);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            h.c().f().a(WebSocketDelegate.this.uuid, text);
            if (WebSocketDelegate.this.listener != null) {
                WebSocketDelegate.this.listener.onMessage(webSocket, text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            if (WebSocketDelegate.this.listener != null) {
                WebSocketDelegate.this.listener.onMessage(webSocket, bytes);
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            h.c().f().a(WebSocketDelegate.this.uuid, response);
            if (WebSocketDelegate.this.listener != null) {
                WebSocketDelegate.this.listener.onOpen(webSocket, response);
            }
        }
    };

    public void setWebSocket(WebSocket ws) { this.webSocket = ws; }

    public void setListener(WebSocketListener l) {
        this.listener = l;
    }
}

// Small stand-in for the autobahn Android WebSocket client, handing on to Java-WebSocket.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;

public class WebSocketConnection {

    private WebSocketClient mClient;

    /**
     * Starts connecting and returns at once; the handler's events are posted to the main looper.
     */
    public void connect(String wsUri, final WebSocketHandler wsHandler) throws WebSocketException {
        // Autobahn's connect throws WebSocketException when already connected or when the scheme
        // is not ws or wss; this stub checks neither and simply replaces mClient.
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI", e);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        mClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        wsHandler.onClose(code, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // Java-WebSocket follows a connection error with onClose
            }
        };
        mClient.connect();
    }

    public boolean isConnected() {
        return mClient != null && mClient.isOpen();
    }

    public void sendTextMessage(String payload) {
        mClient.send(payload);
    }

    public void disconnect() {
        if (mClient != null) {
            mClient.close();
        }
    }
}

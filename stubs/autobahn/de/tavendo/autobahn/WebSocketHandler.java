// Small stand-in for the autobahn Android WebSocket client, handing on to Java-WebSocket.
package de.tavendo.autobahn;

/**
 * Connection events; WebSocketConnection calls them on the Android main looper.
 */
public class WebSocketHandler {

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }
}

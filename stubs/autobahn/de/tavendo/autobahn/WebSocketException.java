// Small stand-in for the autobahn Android WebSocket client, handing on to Java-WebSocket.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}

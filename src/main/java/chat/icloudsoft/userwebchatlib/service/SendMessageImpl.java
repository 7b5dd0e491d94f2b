/*
 * Lazily created singleton that writes a text frame over the shared WebSocket connection, and only
 * when that connection exists and reports itself connected.
 */
package chat.icloudsoft.userwebchatlib.service;

import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;

import de.tavendo.autobahn.WebSocketConnection;

/**
 * 发送普通消息
 */
public class SendMessageImpl {

    private static SendMessageImpl instance;

    private SendMessageImpl() {
    }

    /**
     * Returns the same instance on every call after the first.
     */
    public static SendMessageImpl getInstance() {
        if (instance == null) {
            synchronized (SendMessageImpl.class) {
                if (instance == null) {
                    instance = new SendMessageImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 消息发送至服务器，没有连接时丢弃
     */
    public void sendMessageToServer(String msg) {
        // A message sent while the socket is missing or closed is dropped without error and never
        // retried or queued here.
        WebSocketConnection mWebConn = WebSocketManager.getWebConnectInstance();
        boolean status = WebSocketManager.getConnectStatus();
        if (mWebConn != null && status) {
            mWebConn.sendTextMessage(msg);
        }
    }
}

/*
 * Keeps one shared WebSocket connection for the whole process, guarded by the class lock.
 * getInstance opens it on first use and forwards open, close and text events to the listener given
 * at that moment. The send helpers read the same field through getWebConnectInstance and
 * getConnectStatus. After a close, the field keeps its dead connection until ClearWebSocketConnect
 * or DisConnect sets it to null, and only then will getInstance connect again, using the current
 * URL and the new listener.
 */
package chat.icloudsoft.userwebchatlib.data.remote.request;

import chat.icloudsoft.userwebchatlib.utils.Constant;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

/**
 * 持有唯一的WebSocket连接
 */
public class WebSocketManager {

    public interface WebSocketResultListener {
        void open();

        void close(int code, String reason);

        void text(String result);
    }

    /**
     * Null means no connection has been made or the last one was cleared; every access is
     * synchronized on the class.
     */
    private static WebSocketConnection mConnection;

    /**
     * 没有连接时创建并连接，事件交给这次传入的listener；已有连接时直接返回，listener不使用
     */
    public static synchronized WebSocketConnection getInstance(final WebSocketResultListener listener) throws WebSocketException {
        if (mConnection == null) {
            mConnection = new WebSocketConnection();
            // The URL is read here, so a changed Constant.WebScoketUrl takes effect only after the
            // old connection has been cleared.
            mConnection.connect(Constant.WebScoketUrl, new WebSocketHandler() {
                @Override
                public void onOpen() {
                    // The listener is dereferenced only when an event arrives, so a null listener
                    // fails at the first event, not at connect time.
                    listener.open();
                }

                @Override
                public void onClose(int code, String reason) {
                    // The field is not reset on close, so getConnectStatus turns false but later
                    // getInstance calls return the same dead connection.
                    listener.close(code, reason);
                }

                @Override
                public void onTextMessage(String payload) {
                    listener.text(payload);
                }
            });
        }
        return mConnection;
    }

    /**
     * 清除旧的连接
     */
    public static synchronized void ClearWebSocketConnect() {
        // Disconnects and forgets the connection so that the next getInstance builds a fresh one;
        // calling it with no connection does nothing.
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    /**
     * 断开连接
     */
    public static synchronized void DisConnect() throws WebSocketException {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
        }
    }

    public static synchronized boolean getConnectStatus() {
        // True only when a connection exists and reports itself connected, which is the gate both
        // send helpers use before writing.
        return mConnection != null && mConnection.isConnected();
    }

    public static synchronized WebSocketConnection getWebConnectInstance() {
        return mConnection;
    }
}

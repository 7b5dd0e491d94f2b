/*
 * Reacts to a broadcast by dropping the current WebSocket connection and opening a new one through
 * the shared Request instance, logging the outcome. The callback only logs, so nothing here learns
 * whether the reconnect worked.
 */
package chat.icloudsoft.userwebchatlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.remote.request.Request;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

/**
 * WebSocket断开重连广播监听器
 */

public class WebSocketDisconnectBroadCast extends BroadcastReceiver {
    private static final String TAG="WebSocketDisconnectBroadCast";
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.showLogI(TAG,"响应广播");
        // Any exception from clearing or reconnecting is printed and swallowed, so a failed
        // attempt never propagates out of onReceive.
        try {
            WebSocketManager.ClearWebSocketConnect();
            Request.getInstance().connect(new RequestCallBack<String>() {
                @Override
                public void onSuccess(String mString) {
                    LogUtil.showLogI(TAG,"连接成功");
                }

                @Override
                public void onFailed(int ErrorCode, final String ErrorInfo) {
                    LogUtil.showLogI(TAG,"连接失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

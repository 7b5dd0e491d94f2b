/*
 * Turns system connectivity broadcasts into connecting or unconnecting calls on one listener held
 * in a static field. Each broadcast checks the mobile and wifi networks. getConnectChangeListener
 * sets the listener, and it gets the results until setCleanConnectChangeListener clears it.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络连接变化，来判断当前应用连接是否正常
 */

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private final static String TAG = "ConnectionChangeReceiver";
    /**
     * Static, so one listener serves every receiver instance, and registering again replaces the
     * old one. With no listener set, a broadcast is dropped and nothing is logged.
     */
    private static ConnectChangeListener mConnectChangeListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //检查移动网络与wifi的连接状态
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // If the device reports neither a mobile nor a wifi network, no callback fires at all.
        if (mobNetInfo != null || wifiNetInfo != null) {
            // Disconnected only when no network present is connected. For example, mobile present
            // but down with wifi connected leads to connecting.
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                if (mConnectChangeListener != null) {
                    mConnectChangeListener.unconnecting();
                    LogUtil.showLogI(TAG, "网络连接有问题");
                }
            } else {
                if (mConnectChangeListener != null) {
                    mConnectChangeListener.connecting();
                    LogUtil.showLogI(TAG,"网络连接正常");
                }
            }
        }
    }

    public static void getConnectChangeListener(ConnectChangeListener listener) {
        mConnectChangeListener = listener;
    }

    public static void setCleanConnectChangeListener() {
        mConnectChangeListener = null;
    }

    public interface ConnectChangeListener {
        void connecting();
        void unconnecting();
    }
}

/*
 * Keeps the chat WebSocket alive by sending a getcache2 XML request on a shared Timer every seven
 * seconds while WebSocketManager reports the connection as up, and by sending a local broadcast
 * when it reports it down. Request.connect starts this through keepConnection from its open
 * callback, and Request.exitLogin stops it through CancelTimer, which drops the static Timer so
 * the next keepConnection creates a fresh one. The single instance is reached through getInstance,
 * and the connection listener it passes in ignores every event.
 */
package chat.icloudsoft.userwebchatlib.data.remote.request;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;

import com.google.gson.Gson;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * LongConnectionImpl.java 保持长连接
 * <p/>
 */
public class LongConnectionImpl {

    /**
     * Each instance holds its own task, but the Timer is static and shared, so CancelTimer can
     * cancel it without a reference to the instance.
     */
    private TimerTask timeTask;
    private static Timer time = new Timer();

    private static final String TAG = "LongConnectionImpl";

    private static LongConnectionImpl instance;

    private static Gson gson = new Gson();

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both passed the first check from each building an instance.
     */
    public static LongConnectionImpl getInstance() {
        if (instance == null) {
            synchronized (LongConnectionImpl.class) {
                if (instance == null)
                    instance = new LongConnectionImpl();
            }
        }
        return instance;
    }

    WebSocketConnection mConnection ;
    private LongConnectionImpl() {
        try {
            mConnection = WebSocketManager.getInstance(new WebSocketManager.WebSocketResultListener() {
                @Override
                public void open() {

                }

                @Override
                public void close(int code, String reason) {

                }

                @Override
                public void text(String result) {

                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
        // This task never runs: keepConnection cancels it and schedules a new one in its place
        // before anything is put on the timer.
        timeTask = new TimerTask() {
            @Override
            public void run() {
                if (WebSocketManager.getConnectStatus()) {

                }
            }
        };
    }


    /**
     * Each call cancels the task from the previous call and schedules a fresh one, because a
     * TimerTask cannot be scheduled twice; on the shared Timer that leaves one keep-alive task
     * running. The first run comes 6000 ms after the call, then one every 7000 ms, e.g. a call at
     * 0 s gives sends at 6 s, 13 s, 20 s and so on.
     */
    public void keepConnection() {
        if (timeTask != null) {
            timeTask.cancel();
            timeTask = new TimerTask() {
                @Override
                public void run() {
                    LogUtil.showLogI(TAG, "准备helloword,连接情况：" + WebSocketManager.getConnectStatus());
                    if(WebSocketManager.getConnectStatus()){
                        try {
                            // The NullPointerException is caught so that a missing connection
                            // object logs an error instead of escaping and ending the Timer's
                            // thread, which would stop all later ticks.
                            WebSocketManager.getWebConnectInstance().sendTextMessage(GetEnRequestKeepConnectParams()+"");
                        } catch (NullPointerException e) {
                            LogUtil.showLogE(TAG, "Keep Connect Error!!! cause by "+e.getMessage());
                        }
                        // This builds the request a second time, so the logged text carries a
                        // different msgID from the one just sent.
                        LogUtil.showLogI(TAG, "helloword发送到服务器中,·······加密json：" + GetEnRequestKeepConnectParams());
                    }else{//断开了连接
                            // While the connection stays down, every tick sends this broadcast, so
                            // receivers hear it every seven seconds until the connection returns
                            // or the timer is cancelled.
                            Intent it = new Intent();
                            // 指定该广播所属的包
                            it.setPackage(AppUtil.getAppPageName(ContextHelper.getContext()));
                            // 为BroadcastReceiver指定action
                            it.setAction(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY);
                            // 发送广播
                            sendLocalBroadcast(it);
                    }

                }
            };
        }
        // A cancelled Timer cannot schedule again, so after CancelTimer a new one is created here.
        if (time == null) {
            time = new Timer();
        }
        time.schedule(timeTask, 1000 * 6, 1000 * 7);
    }


    /**
     * Reads the customer and host numbers from shared preferences, using the fixed default strings
     * when they are unset, and wraps them in a getcache2 request; each call puts a new random UUID
     * in msgID.
     */
    private static String GetEnRequestKeepConnectParams() {
        //获得cust-id
        final String custid = SPUtil.getString(ContextHelper.getContext(),
                Constant.Sp_Name_Ucc,
                Constant.Custom_Num_Key,
                "YOUR_CUSTOMER_NUMBER");

        final String hostid = SPUtil.getString(ContextHelper.getContext(),
                Constant.Sp_Name_Ucc,
                Constant.Host_Num_Key,
                "YOUR_HOST_NUMBER");

        //xml格式
        String requestCache2 = "<?xml version=\"1.0\" encoding=\"gbk\"?>" +
                "<imcc>" +
                "<command><code>getcache2</code></command>" +
                "<request><msgID>"+ UUID.randomUUID().toString()+"</msgID><IsWebSocket>1</IsWebSocket>" +
                "<cache-type>0</cache-type>" +
                "<cache-sequence>0</cache-sequence>" +
                "<cache-size>100</cache-size>" +
                "<host-im-number>"+hostid+"</host-im-number>" +
                "<cust-im-number>"+custid+"</cust-im-number >" +
                "</request></imcc>";
        return requestCache2;
    }


    /**
     * A cancelled Timer's thread ends and it can never schedule again, so the field is nulled and
     * keepConnection builds a new Timer on its next call; a second call here does nothing because
     * the field is then null.
     */
    public static void CancelTimer() {
        if (time != null) {
            time.cancel();
            time = null;
        }
    }


    /**
     * sendBroadcastSync runs the matching local receivers on the calling thread before returning,
     * which for the keep-alive task is the Timer thread.
     */
    public static void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).sendBroadcastSync(intent);
    }
}

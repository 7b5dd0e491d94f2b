/*
 * Opens the chat WebSocket through WebSocketManager and routes its events: an open starts the
 * keep-alive in LongConnectionImpl and reports success, a close reports failure, and each text
 * frame is parsed as XML and handed to GetCache2Impl or SendMessage2Impl. The caller's
 * RequestCallBack is held in a field of the single instance until cleanRequestCall clears it, and
 * exitLogin disconnects and stops the keep-alive timer.
 */
package chat.icloudsoft.userwebchatlib.data.remote.request;

import android.text.TextUtils;

import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.service.GetCache2Impl;
import chat.icloudsoft.userwebchatlib.service.SendMessage2Impl;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import com.google.gson.Gson;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

/***
 * 请求的管理类
 */
public class Request {
    private static String TAG = "Request";
    public static Gson gson = new Gson();

    private static Request Instance;
    private RequestCallBack<String> mCall;

    private Request() {

    }

    /**
     * 单例
     */
    public static Request getInstance() {
        if (Instance == null) {
            synchronized (Request.class) {
                if (Instance == null) {
                    Instance = new Request();
                }
            }
        }
        return Instance;
    }


    private static WebSocketConnection conn;


    /**
     * 初始化一下
     */
    public void connect(RequestCallBack<String> call) {
        // The callback is stored before connecting because the listener reads this field when open
        // or close fires; a later connect replaces it, so events then go to the newest caller.
        mCall = call;

        //清除旧的连接
        WebSocketManager.ClearWebSocketConnect();

        try {
            conn = WebSocketManager.getInstance(new WebSocketManager.WebSocketResultListener() {
                @Override
                public void open() {
                    // Every open, reconnections included, reschedules the keep-alive, since
                    // keepConnection replaces any task already running.
                    LogUtil.showLogI(TAG, "打开了OPEN");
                    //连接成功了
                    //开启保持长连接的模块
                    LongConnectionImpl.getInstance().keepConnection();
                    if (mCall != null) {
                        mCall.onSuccess("success");
                    }
                }

                @Override
                public void close(int code, String reason) {
                    if (mCall != null) {
                        // Any close is reported as code -1 with the text close; the server's code
                        // and reason are not passed on.
                        mCall.onFailed(-1, "close");
                    }
                }

                @Override
                public void text(String result) {
                    try {
                        String Function = XmlTool.analyzeNodeText(result, "command");
                        String cache_type = XmlTool.analyzeNodeText(result, "cache-type");
                        // The JSON form is only logged; both handlers below receive the raw XML.
                        String jsonResult = XmlTool.xml2JSON(result);
                        LogUtil.showLogI(TAG, "jsonResult:" + jsonResult);

                        // The two checks are independent, so a frame that has a non-empty
                        // cache-type node and the command sendmessage2 is handed to both handlers.
                        if (cache_type != null && !TextUtils.isEmpty(cache_type)) {
                            //监听消息总回调，请在这里中 自行分类cache-type做处理
                            GetCache2Impl.getInstance().DisposeGetCache2(result);
                        }

                        if (Function != null && Function.equals("sendmessage2")) {
                            SendMessage2Impl.getInstance().DisposeSendMessage2(result);
                        }


                    } catch (Exception e) {
                        // A parse or handler failure is printed and not rethrown, so it never
                        // reaches the WebSocket library.
                        e.printStackTrace();
                    }
                }
            });
        } catch (WebSocketException e) {
            e.printStackTrace();
            // A failure to start connecting is reported with code -1 and the exception message.
            if (mCall != null) {
                mCall.onFailed(-1, e.getMessage());
            }
        }
    }


    public void cleanRequestCall() {
        // After this, open and close events from the current connection still run their other
        // steps but report nothing.
        mCall = null;
    }


    /***
     * 退出登录操作
     */
    public static void exitLogin() {
        // The keep-alive timer is cancelled even if DisConnect throws.
        try {
            WebSocketManager.DisConnect();
        } catch (WebSocketException e) {
            e.printStackTrace();
        } finally {
            //销毁 保持保持长连接的 Timer计时器
            LongConnectionImpl.CancelTimer();
        }
    }

}

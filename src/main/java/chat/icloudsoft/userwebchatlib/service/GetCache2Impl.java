/*
 * Handles the getcache2 exchange: sends request XML over the shared socket, then turns the reply's
 * cached messages into MessBean objects and passes them to the one registered listener. Each
 * <request> under <response> is wrapped in an imcc root with the command sendmessage2, converted
 * with XmlTool.xml2JSON and parsed with Gson. Its date-time is then replaced by epoch
 * milliseconds. The listener must be registered before the reply is handled, or the messages are
 * parsed and dropped.
 */
package chat.icloudsoft.userwebchatlib.service;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.TimeUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import com.google.gson.Gson;

import de.tavendo.autobahn.WebSocketConnection;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * getcache2：请求缓存的客服消息，并把回包中的消息交给监听
 */
public class GetCache2Impl {
    public static final String TAG = "GetCache2Impl";
    /**
     * One Gson instance is shared by all parses.
     */
    private static Gson gson = new Gson();
    /**
     * Only one listener is held; registering again replaces it, and setCleanSessionListListener
     * drops it.
     */
    private RequestCallBack<MessBean> SessionListener;

    private static GetCache2Impl instance;

    private GetCache2Impl() {
    }

    /**
     * Creates the singleton lazily on first call and returns the same instance afterwards.
     */
    public static GetCache2Impl getInstance() {
        if (instance == null) {
            synchronized (GetCache2Impl.class) {
                if (instance == null) {
                    instance = new GetCache2Impl();
                }
            }
        }
        return instance;
    }

    /**
     * 消息发送至服务器，没有连接时丢弃
     */
    public void sendMessToServer(String xml) {
        // The connection and its status are read in two separate calls, and a message is written
        // only when both show a live socket.
        WebSocketConnection mWebConn = WebSocketManager.getWebConnectInstance();
        boolean status = WebSocketManager.getConnectStatus();
        if (mWebConn != null && status) {
            mWebConn.sendTextMessage(xml);
        }
    }

    /**
     * 处理getcache2回包：每个request节点转成一条消息，时间转成毫秒，按顺序交给监听
     */
    public void DisposeGetCache2(String xml) {
        try {
            SAXReader reader = new SAXReader();
            // External entities and DTD loading are switched off, so the parser reads only the
            // given string and fetches nothing outside it.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = reader.read(new StringReader(xml));
            // The response element is looked up directly under the root; a reply without it yields
            // no messages and no error.
            Element response = doc.getRootElement().element("response");
            if (response == null) {
                return;
            }
            List<Element> requests = response.elements("request");
            for (Element request : requests) {
                // Each request is re-wrapped in an imcc root with command code sendmessage2, so
                // that the JSON has the imcc/command/request shape MessBean expects.
                String imcc = "<imcc><command><code>sendmessage2</code></command>" + request.asXML() + "</imcc>";
                MessBean msgBean = gson.fromJson(XmlTool.xml2JSON(imcc), MessBean.class);
                MessBean.ImccBean.RequestBean.MessageBean message = msgBean.getImcc().getRequest().getMessage();
                // The pattern must match the server's date-time text exactly; the string is then
                // stored back as decimal milliseconds, so later readers get a number rather than a
                // formatted date.
                long dataLong = TimeUtil.stringToLong(message.getDatetime(), "yyyy-MM-dd HH:mm:ss");
                message.setDatetime(dataLong + "");
                LogUtil.showLogI(TAG, "缓存消息:" + message.getContent());
                if (SessionListener != null) {
                    // Messages are passed on in document order, one call per request.
                    SessionListener.onSuccess(msgBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getSessionListListener(RequestCallBack<MessBean> call) {
        this.SessionListener = call;
    }

    public void setCleanSessionListListener() {
        this.SessionListener = null;
    }
}

/*
 * Shared fixture for the chat tests: startServer and stopServer bracket every test, and the second
 * tears down each screen that openChat recorded in opened. Tests advance the main looper through
 * waitFor, read outgoing traffic with frames and read the visible list with rows. They seed the
 * database with message and inject a server reply with acknowledge; HOST and CUST are the ids
 * every helper uses.
 */
package chat.icloudsoft.userwebchatlib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.remote.request.Request;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.service.SendMessage2Impl;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.ChatServer;

/**
 * Starts the stand-in chat server on free loopback ports for each test, points the library's
 * settings at it, and opens the chat screen the way a host app does.
 */
public abstract class ChatTestSupport {
    protected static final String HOST = "8001";
    protected static final String CUST = "13800000001";

    protected ChatServer server;
    private final List<ActivityController<SessionDetailsActivity>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Set before anything else, so library helpers that read ContextHelper, such as the
        // preference and path utilities, get the test application.
        ContextHelper.setContext(RuntimeEnvironment.getApplication());
        int wsPort = freePort();
        int httpPort = freePort();
        server = new ChatServer(wsPort, httpPort);
        server.start();
        // These are static fields shared across the library, so each test rewrites them with its
        // own ports.
        Constant.WebScoketUrl = "ws://127.0.0.1:" + wsPort + "/httpif";
        Constant.UploadImageFileUrl = "http://127.0.0.1:" + httpPort + "/";
        Constant.DownloadFileUrl = "http://127.0.0.1:" + httpPort + "/download/";
    }

    @After
    public void stopServer() throws Exception {
        // closed screens stop listening to the shared local broadcasts
        for (ActivityController<SessionDetailsActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        Request.exitLogin();
        WebSocketManager.ClearWebSocketConnect();
        server.stop();
    }

    private static int freePort() throws Exception {
        // Port 0 asks the OS for an unused port. Try-with-resources closes the socket before the
        // number is returned, leaving the port free for the server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected static Intent chatIntent(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailsActivity.class);
        intent.putExtra("hostNum", HOST);
        intent.putExtra("custId", CUST);
        // Extras come as key, value pairs: openChat("MessageFlag", "1") adds MessageFlag=1, and an
        // odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** Opens the chat screen and waits until its greeting has reached the server. */
    protected SessionDetailsActivity openChat(String... extras) throws Exception {
        ActivityController<SessionDetailsActivity> controller =
                Robolectric.buildActivity(SessionDetailsActivity.class, chatIntent(extras)).setup();
        // Keeping the controller in opened lets stopServer destroy it even when the test fails.
        opened.add(controller);
        waitFor(() -> !frames("default:SigT=").isEmpty());
        return controller.get();
    }

    /** Runs the main looper until the condition holds, for up to 15 s of real time. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling runs whatever has been posted to the main looper, which Robolectric does not
            // run on its own. The server keeps working on its own threads during the 20 ms sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The frames the customer sent to the server that contain the text. */
    protected List<String> frames(String text) {
        List<String> found = new ArrayList<>();
        // Matching is a plain substring test over everything sent on the customer's connection, so
        // callers pass a distinctive fragment.
        for (String frame : server.sent(CUST)) {
            if (frame.contains(text)) {
                found.add(frame);
            }
        }
        return found;
    }

    /** Hands the screen the server's acknowledgement of a sent message, as the socket does. */
    protected static void acknowledge(String msgID) {
        // Calls the handler directly with a code 200 reply for msgID, then idles so whatever it
        // posted to the main looper reaches the screen.
        SendMessage2Impl.getInstance().DisposeSendMessage2(
                "<imcc><command>sendmessage2</command><code>200</code><msgID>" + msgID + "</msgID></imcc>");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages the chat screen's list shows. */
    protected static List<MessBean> rows(SessionDetailsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.session_detail_list_view);
        // mList is read by reflection because it is a private field. Only the first getItemCount
        // entries are returned, which is what the adapter shows.
        List<MessBean> shown = ReflectionHelpers.getField(activity, "mList");
        return shown.subList(0, list.getAdapter().getItemCount());
    }

    /** A stored message, as the database keeps it. */
    protected static MessBean message(String cust, String content, String positionFlag) {
        MessBean bean = new MessBean();
        MessBean.ImccBean imcc = new MessBean.ImccBean();
        MessBean.ImccBean.CommandBean command = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.RequestBean.MessageBean message = new MessBean.ImccBean.RequestBean.MessageBean();
        command.setCode("sendmessage2");
        request.setCustimnumber(cust);
        request.setHostimnumber(HOST);
        request.setmsgID(java.util.UUID.randomUUID().toString());
        // Sequence 0, a random msgID and the current time in milliseconds as text fill the fields
        // a stored row carries; positionFlag is passed through as given.
        request.setSequence("0");
        request.setpositionFlag(positionFlag);
        message.setContent(content);
        message.setDatetime(System.currentTimeMillis() + "");
        request.setMessage(message);
        imcc.setCommand(command);
        imcc.setRequest(request);
        bean.setImcc(imcc);
        return bean;
    }
}

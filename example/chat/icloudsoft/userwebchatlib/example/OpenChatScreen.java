/*
 * Opens the chat screen inside a Robolectric test, types and sends one text, then prints every row
 * the screen holds. All server addresses are set in Constant before the activity is built, because
 * the screen's connection and upload code read them from there. The main looper is then pumped for
 * a fixed time so that queued callbacks can run. Each row is printed with its side, its content,
 * any local path and a "(sent)" marker.
 */
package chat.icloudsoft.userwebchatlib.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's demo: Robolectric is the host app. It opens the chat screen against the stand-in server
 * on 127.0.0.1, sends one text, keeps the screen open for a while (push agent messages meanwhile) and
 * prints the rows the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenChatScreen {

    @Test
    public void open() throws Exception {
        // what a host app does first
        ContextHelper.setContext(RuntimeEnvironment.getApplication());
        // These must be set before buildActivity: WebSocketManager reads WebScoketUrl only when it
        // creates the connection, and UploadUccHttpManager reads UploadImageFileUrl on every call.
        Constant.WebScoketUrl = "ws://127.0.0.1:17998/httpif";
        Constant.UploadImageFileUrl = "http://127.0.0.1:18400/";
        Constant.DownloadFileUrl = "http://127.0.0.1:18400/download/";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailsActivity.class);
        // Host and customer numbers can be overridden with -DhostNum and -DcustId, and the
        // defaults shown apply otherwise.
        intent.putExtra("hostNum", System.getProperty("hostNum", "8001"));
        intent.putExtra("custId", System.getProperty("custId", "13800000001"));
        intent.putExtra("imUserNick", "demo");
        // setup() drives the activity through create, start and resume, so its views exist and its
        // own startup work has run before the first pump.
        SessionDetailsActivity activity = Robolectric.buildActivity(SessionDetailsActivity.class, intent).setup().get();
        // Gives the connection three seconds of looper pumping to open before anything is sent.
        run(3);
        ((EditText) activity.findViewById(R.id.session_detail_input_et)).setText("你好");
        activity.findViewById(R.id.session_detail_send_btn).performClick();
        // The wait length comes from -Dseconds and falls back to 10 when the property is unset or
        // not a number.
        run(Integer.getInteger("seconds", 10));

        // mList is private, so it is read by reflection and the field name must match the
        // activity's.
        List<MessBean> rows = ReflectionHelpers.getField(activity, "mList");
        for (MessBean row : rows) {
            MessBean.ImccBean.RequestBean request = row.getImcc().getRequest();
            // A null positionFlag marks an agent message and "1" marks one the user sent; only
            // sendStatus "1" earns the "(sent)" marker, so a message still sending (null) or
            // failed ("2") prints without it.
            System.out.println((request.getpositionFlag() == null ? "agent: " : "me:    ")
                    + request.getMessage().getContent()
                    + (request.getimgPath() != null ? "  [" + request.getimgPath() + "]" : "")
                    + ("1".equals(request.getsendStatus()) ? "  (sent)" : ""));
        }
    }

    /**
     * Alternates draining the main looper with 50 ms sleeps until the deadline, so run(3) makes
     * roughly 60 passes and callbacks posted from other threads run on the next pass.
     */
    private static void run(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}

/*
 * Covers the text send path from the input box to the socket and the database, and the status
 * shown when a send goes unacknowledged. Sends go through the same input field and button a user
 * would tap. Outcomes are read from three places: frames recorded by the server, rows held by the
 * activity, and rows stored for CUST and HOST. Dropping the socket before typing keeps the server
 * from acknowledging, so the tests can deliver acknowledgements by hand or let a send time out on
 * the main looper's clock. The last test checks CustomProgressView alone and shows that its
 * timeout restarts on each SendMessageing call.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.widget.CustomProgressView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending a text, and resending one that was not acknowledged. */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest extends ChatTestSupport {

    /**
     * Fills the input box and taps send, the same path a user takes.
     */
    private static void type(SessionDetailsActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.session_detail_input_et)).setText(text);
        activity.findViewById(R.id.session_detail_send_btn).performClick();
    }

    /**
     * Reads the stored copy at the given index for this customer and host: its send status when
     * status is true, otherwise its content.
     */
    private static String stored(int index, boolean status) {
        List<MessBean> rows = DbMessTransUtils.QueryCustIdData(CUST, HOST);
        MessBean.ImccBean.RequestBean request = rows.get(index).getImcc().getRequest();
        return status ? request.getsendStatus() : request.getMessage().getContent();
    }

    @Test
    public void textIsSentStoredShownOnTheRightAndMarkedSent() throws Exception {
        SessionDetailsActivity activity = openChat();

        // The angle brackets check that the text is escaped inside the XML frame.
        type(activity, "hello <agent>");

        waitFor(() -> "1".equals(stored(0, true)));
        // Exactly one frame carries the escaped text, so the send is not repeated.
        assertEquals(1, frames(">hello &lt;agent&gt;</message>").size());
        MessBean row = rows(activity).get(0);
        // A positionFlag of "1" places the row on the right, and sendStatus "1" marks it
        // acknowledged.
        assertEquals("1", row.getImcc().getRequest().getpositionFlag());
        assertEquals("1", row.getImcc().getRequest().getsendStatus());

        // Frame count taken before the blank send, to show that nothing goes out.
        int sent = server.sent(CUST).size();
        type(activity, "   ");
        // Whitespace-only input is rejected with a toast; no row is added and no frame is sent.
        assertEquals("发送的消息不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(activity).size());
        assertEquals(sent, server.sent(CUST).size());
    }

    @Test
    public void anAcknowledgementMarksTheTextItNamesEvenAfterALaterSend() throws Exception {
        SessionDetailsActivity activity = openChat();
        // With the socket down, no acknowledgement arrives on its own, so both texts stay pending
        // until acknowledge is called.
        server.drop(CUST);
        waitFor(() -> !WebSocketManager.getConnectStatus());
        type(activity, "first");
        type(activity, "second");

        // Acknowledges the first text while the second is newer, so matching has to be by msgID,
        // not by the latest send.
        acknowledge(rows(activity).get(0).getImcc().getRequest().getmsgID());

        assertEquals("1", rows(activity).get(0).getImcc().getRequest().getsendStatus());
        // The newer text stays unmarked, both on screen and in storage.
        assertNull(rows(activity).get(1).getImcc().getRequest().getsendStatus());
        assertEquals("1", stored(0, true));
        assertNull(stored(1, true));
    }

    @Test
    public void unacknowledgedTextShowsFailMarkAndResendsFromItsDialog() throws Exception {
        SessionDetailsActivity activity = openChat();
        server.drop(CUST);
        waitFor(() -> !WebSocketManager.getConnectStatus());

        type(activity, "lost words");
        // Thirteen seconds on the main looper runs past the send timeout, which the last test
        // places between 7 and 13 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));

        // A timed-out send is stored with status "2", and its row shows the fail mark.
        assertEquals("2", stored(0, true));
        RecyclerView list = activity.findViewById(R.id.session_detail_list_view);
        View fail = list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.custom_progress_view_send_fail);
        assertEquals(View.VISIBLE, fail.getVisibility());

        // the keep-alive's lost-socket broadcast reconnects
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY));
        // Waits for the reconnect before retrying from the fail mark.
        waitFor(WebSocketManager::getConnectStatus);
        fail.performClick();
        // Confirming the dialog starts the resend.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.over_all_two_dialog_sure_btn).performClick();

        waitFor(() -> !frames("lost words").isEmpty());
        waitFor(() -> "1".equals(stored(0, true)));
        // The resend reuses the failed row: there is still one stored row with the same content
        // and one row on screen, now with status "1".
        assertEquals(1, DbMessTransUtils.QueryCustIdData(CUST, HOST).size());
        assertEquals("lost words", stored(0, false));
        assertEquals(1, rows(activity).size());
        // The dialog is dismissed once it has been confirmed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private final List<String> delays = new ArrayList<>();
    /**
     * Records each timeout callback so the test can count them.
     */
    private final CustomProgressView.SendDelayListener delayed = () -> delays.add("delay");

    @Test
    public void rowReusedForANewSendingMessageGivesItTheFullTimeout() {
        CustomProgressView status = new CustomProgressView(RuntimeEnvironment.getApplication());
        status.setSendDelayListener(delayed);
        // The first call starts the timer.
        status.SendMessageing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A second call 6 seconds later must restart the timer, as when a list row is reused for a
        // new message.
        status.SendMessageing();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // At 13 seconds after the first call but only 7 after the second, neither the fail mark
        // nor a callback has appeared, so the first timer did not carry on.
        assertEquals(View.GONE, status.mFaileView.getVisibility());
        assertTrue(delays.isEmpty());
        // Six more seconds makes 13 after the second call: the fail mark shows and the callback
        // fires exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, status.mFaileView.getVisibility());
        assertEquals(1, delays.size());
    }
}

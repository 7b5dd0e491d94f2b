/*
 * Covers the settings button's clear-all path and resending a failed message afterwards. It also
 * covers how leaving the screen treats the socket: the return button disconnects, while the back
 * key with MessageFlag 1 leaves it connected.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Clearing all messages, and leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class ClearAndLeaveTest extends ChatTestSupport {

    @Test
    public void settingButtonClearsAllMessagesAfterConfirming() throws Exception {
        // Stored before the screen opens, so the one row shown comes from the database.
        DbMessTransUtils.AddMT(message(CUST, "old one", "1"));
        SessionDetailsActivity activity = openChat();
        assertEquals(1, rows(activity).size());

        activity.findViewById(R.id.session_detail_setting_btn).performClick();
        // The latest alert dialog is the confirm dialog that the settings click opened; its sure
        // button runs the clear.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.over_all_two_dialog_sure_btn).performClick();

        assertEquals(0, rows(activity).size());
        assertTrue(DbMessTransUtils.QueryAllData().isEmpty());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        // a text that then fails still resends from its fail mark
        server.drop(CUST);
        // The socket must be seen down before sending, so the text cannot go out and is later
        // marked as failed.
        waitFor(() -> !WebSocketManager.getConnectStatus());
        ((EditText) activity.findViewById(R.id.session_detail_input_et)).setText("after clearing");
        activity.findViewById(R.id.session_detail_send_btn).performClick();
        // Advances the looper clock 13 s without real waiting, so the send runs out its time and
        // shows its fail mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        String failed = rows(activity).get(0).getImcc().getRequest().getmsgID();
        RecyclerView list = activity.findViewById(R.id.session_detail_list_view);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.custom_progress_view_send_fail).performClick();
        // Confirming the resend replaces the failed row: there is still one row with the same
        // text, but under a new msgID.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.over_all_two_dialog_sure_btn).performClick();
        assertEquals(1, rows(activity).size());
        assertEquals("after clearing", rows(activity).get(0).getImcc().getRequest().getMessage().getContent());
        assertNotEquals(failed, rows(activity).get(0).getImcc().getRequest().getmsgID());
    }

    @Test
    public void returnDisconnectsButBackKeepsTheSocketWithMessageFlagOne() throws Exception {
        SessionDetailsActivity activity = openChat();
        activity.findViewById(R.id.session_detail_return_tv).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(WebSocketManager.getConnectStatus());

        SessionDetailsActivity kept = openChat("MessageFlag", "1");
        // onKeyDown is called directly to take the back-key path instead of the return button.
        kept.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(kept.isFinishing());
        assertTrue(WebSocketManager.getConnectStatus());
    }
}

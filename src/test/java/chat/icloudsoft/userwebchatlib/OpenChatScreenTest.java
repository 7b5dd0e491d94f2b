/*
 * Opens SessionDetailsActivity through the shared test support and checks what the screen does on
 * start. It loads stored history for its own customer id only, connects, asks for the cache, sends
 * a greeting carrying the intent's parameters, and closes its dialog. Without a custId extra it
 * binds no adapter and opens no socket.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Opening the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class OpenChatScreenTest extends ChatTestSupport {

    @Test
    public void showsHistoryConnectsAsksForCacheAndGreets() throws Exception {
        // Two rows are stored but only one is under CUST, so the history load must filter by
        // customer id.
        DbMessTransUtils.AddMT(message(CUST, "earlier question", "1"));
        DbMessTransUtils.AddMT(message("13800000002", "someone else's", "1"));

        // Both extras end up as key/value attributes in the greeting: the nick directly, and
        // params as a JSON array of key/value objects.
        SessionDetailsActivity activity = openChat("imUserNick", "Li Lei",
                "params", "[{\"key\":\"vip\",\"value\":\"gold\"}]");

        assertEquals(1, rows(activity).size());
        assertEquals("earlier question", rows(activity).get(0).getImcc().getRequest().getMessage().getContent());
        // The first frame the server got from CUST is the getcache2 request with cache type 2.
        List<String> sent = server.sent(CUST);
        assertTrue(sent.get(0).contains("<code>getcache2</code>"));
        assertTrue(sent.get(0).contains("<cache-type>2</cache-type>"));
        String greeting = frames("default:SigT=").get(0);
        assertTrue(greeting.contains("key=\"imUserNick\" value=\"Li Lei\""));
        assertTrue(greeting.contains("key=\"vip\" value=\"gold\""));
        // The latest dialog the screen showed is closed by this point.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutCustIdTheScreenStaysUnbound() {
        android.content.Intent intent = chatIntent();
        // With custId removed, the list gets no adapter and no web socket connection is created.
        intent.removeExtra("custId");
        SessionDetailsActivity activity =
                Robolectric.buildActivity(SessionDetailsActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.session_detail_list_view);
        assertNull(list.getAdapter());
        assertNull(WebSocketManager.getWebConnectInstance());
    }
}

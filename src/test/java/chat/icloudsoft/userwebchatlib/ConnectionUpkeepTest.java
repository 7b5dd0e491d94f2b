/*
 * Checks that a lost socket is reconnected, that network loss and return are noticed through the
 * connectivity broadcast, and that WholeRequest connects, asks for the cache and greets without
 * the chat screen.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.service.WholeRequest;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Keeping the connection up, and connecting without the screen. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionUpkeepTest extends ChatTestSupport {

    @Test
    public void keepAliveRunsAndALostSocketIsReconnected() throws Exception {
        openChat();
        // The first frame with cache-type 0 is taken as proof that the keep-alive has run before
        // the connection is dropped.
        waitFor(() -> !frames("<cache-type>0</cache-type>").isEmpty());

        server.drop(CUST);
        waitFor(() -> !WebSocketManager.getConnectStatus());
        // the next keep-alive tick finds the socket lost, broadcasts, and the receiver reconnects
        waitFor(WebSocketManager::getConnectStatus);
    }

    @Test
    public void networkLossShowsAHintAndItsReturnReconnects() throws Exception {
        SessionDetailsActivity activity = openChat();
        network(activity, false);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());

        network(activity, true);
        // A second greeting frame shows that the returned network led to a new connection.
        waitFor(() -> frames("default:SigT=").size() == 2);
    }

    private static void network(Context context, boolean up) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState state = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The shadow holds one NetworkInfo per type; both mobile and WiFi are set, so neither type
        // still reports the old state.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(state, type, 0, up,
                    up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // sendBroadcast only queues the intent; idling delivers it to registered receivers before
        // the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void wholeRequestConnectsAsksForTheCacheAndGreets() throws Exception {
        WholeRequest.getInstance().initData(HOST, CUST, "Han Meimei");

        waitFor(() -> !frames("default:SigT=").isEmpty());
        // Exactly one cache request and one nickname frame means initData sends each once.
        assertEquals(1, frames("<code>getcache2</code>").size());
        assertEquals(1, frames("key=\"imUserNick\" value=\"Han Meimei\"").size());
    }
}

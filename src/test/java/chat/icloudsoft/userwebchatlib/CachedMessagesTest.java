/*
 * Checks that messages the server holds when the chat screen opens are requested and listed in
 * push order, with their content unchanged and no position flag.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Messages the server kept while the customer was away show when the chat screen opens. */
@RunWith(RobolectricTestRunner.class)
public class CachedMessagesTest extends ChatTestSupport {

    @Test
    public void openingTheScreenAsksForTheCacheAndShowsTheReply() throws Exception {
        String first = server.push(CUST, HOST, "while you were away");
        server.push(CUST, HOST, "second one [f003]");

        SessionDetailsActivity activity = openChat();
        waitFor(() -> rows(activity).size() == 2);

        // Only the first frame with cache type 2 is checked; it must name getcache2 and start from
        // sequence 0.
        String ask = frames("<cache-type>2</cache-type>").get(0);
        assertTrue(ask.contains("<code>getcache2</code>"));
        assertTrue(ask.contains("<cache-sequence>0</cache-sequence>"));
        List<MessBean> rows = rows(activity);
        assertEquals("while you were away", rows.get(0).getImcc().getRequest().getMessage().getContent());
        assertEquals("second one [f003]", rows.get(1).getImcc().getRequest().getMessage().getContent());
        MessBean.ImccBean.RequestBean request = rows.get(0).getImcc().getRequest();
        assertNull(request.getpositionFlag());
        // The regex keeps only the date-time attribute value. Parsing it with the default time
        // zone and appending an empty string gives the millisecond text the row is expected to
        // hold.
        String dateTime = first.replaceAll(".*date-time=\"([^\"]+)\".*", "$1");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime() + "",
                request.getMessage().getDatetime());
    }
}

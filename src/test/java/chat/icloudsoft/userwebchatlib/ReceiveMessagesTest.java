/*
 * Pushes agent messages through the test server while the chat screen is open, then checks each
 * one through the screen's rows, the adapter, the receipts sent back and the local database. Every
 * pushed frame must get a cache-type 1 receipt echoing its sequence. It must produce exactly one
 * left-side row of the expected view type and be stored once; weixin media must also have its file
 * downloaded to imgPath. Helpers find rows by msgID, count receipts and rows, and cut values out
 * of the frame text. A repeated frame is still acknowledged but not added again, and text around a
 * picture becomes separate rows.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.service.SendMessage2Impl;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAdapter_Last;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.widget.CustomProgressView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Agent messages of every kind pushed while the chat screen is open. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMessagesTest extends ChatTestSupport {

    /** A real 12 x 8 PNG, so the downloaded picture can be decoded and scaled. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAwAAAAICAIAAABChommAAAAEUlEQVR42mMwTjtDEDGMKgIAMcuF4X4JgeMAAAAASUVORK5CYII=");

    @Test
    public void everyKindIsAcknowledgedDownloadedShownLeftAndStoredOnce() throws Exception {
        SessionDetailsActivity activity = openChat();
        byte[] voice = "voice clip".getBytes(StandardCharsets.UTF_8);
        byte[] video = "video clip".getBytes(StandardCharsets.UTF_8);
        byte[] doc = "a document".getBytes(StandardCharsets.UTF_8);
        // The server serves these downloads by name; the byte arrays are kept to compare with the
        // saved files later.
        server.storeDownload("pic.png", PNG);
        server.storeDownload("note.amr", voice);
        server.storeDownload("clip.mp4", video);
        server.storeDownload("doc.txt", doc);

        // content -> the left row type the chat list must pick for it
        Map<String, Integer> kinds = new LinkedHashMap<>();
        kinds.put("hello [f001]", SessionDetailAdapter_Last.TEXT_MSG_LEFT1);
        kinds.put("<weixin><img>pic.png</img></weixin>", SessionDetailAdapter_Last.PIC_MSG_LEFT1);
        kinds.put("<weixin><voice>note.amr</voice></weixin>", SessionDetailAdapter_Last.VOICE_MSG_LEFT1);
        kinds.put("<weixin><video>clip.mp4</video></weixin>", SessionDetailAdapter_Last.VIDEO_MSG_LEFT1);
        kinds.put("<weixin><file>" + Constant.DownloadFileUrl + "doc.txt</file><name>doc.txt</name></weixin>",
                SessionDetailAdapter_Last.FILE_MSG_LEFT1);
        kinds.put("Choose [TEXT_CMD:Yes|yes please] or [TEXT_LINK:Site|http://example.com/]",
                SessionDetailAdapter_Last.TEXT_LINK_MSG_LEFT1);
        kinds.put("<yx><item><Title>News</Title><Description>Today</Description><PicUrl>"
                + Constant.DownloadFileUrl + "pic.png</PicUrl><Url>http://example.com/a</Url></item></yx>",
                SessionDetailAdapter_Last.WECHAT_MULTI_IMG1);

        // Maps each content to the raw frame push returned, from which msgID and sequence are
        // read; insertion order keeps the pushes in the same order as kinds.
        Map<String, String> frames = new LinkedHashMap<>();
        for (String content : kinds.keySet()) {
            frames.put(content, server.push(CUST, HOST, content));
        }
        // Polls until every message has a row, a receipt and a database entry, and every weixin
        // payload has a file at imgPath; a picture also needs its scaled copy.
        waitFor(() -> {
            for (Map.Entry<String, String> pushed : frames.entrySet()) {
                MessBean row = row(activity, node(pushed.getValue(), "msgID"));
                if (row == null || countReceipts(node(pushed.getValue(), "sequence")) == 0
                        || DbMessTransUtils.QueryCustIdData(CUST, HOST).size() < frames.size()) {
                    return false;
                }
                String path = row.getImcc().getRequest().getimgPath();
                if (pushed.getKey().startsWith("<weixin>") && (path == null || !new File(path).isFile())) {
                    return false;
                }
                if (pushed.getKey().contains("<img>") && picture(path) == null) {
                    return false; // the scaled copy is written last
                }
            }
            return true;
        });

        RecyclerView list = activity.findViewById(R.id.session_detail_list_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<MessBean> stored = DbMessTransUtils.QueryCustIdData(CUST, HOST);
        List<View> bound = new ArrayList<>();
        for (Map.Entry<String, String> pushed : frames.entrySet()) {
            String content = pushed.getKey();
            String msgId = node(pushed.getValue(), "msgID");
            String sequence = node(pushed.getValue(), "sequence");
            // Exactly one receipt per sequence, so no message was acknowledged twice.
            assertEquals(content, 1, countReceipts(sequence));
            MessBean row = row(activity, msgId);
            // A null position flag marks an agent row, which is shown on the left.
            assertNull(row.getImcc().getRequest().getpositionFlag());
            assertEquals(content, row.getImcc().getRequest().getMessage().getContent());
            int position = rows(activity).indexOf(row);
            // The adapter's view type at this row's position must equal the left type listed for
            // its content.
            assertEquals(content, (int) kinds.get(content), adapter.getItemViewType(position));
            // the row binds without error, and an agent row shows no sending spinner or fail mark
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            assertFalse(content, showsStatus(holder.itemView));
            bound.add(holder.itemView);
            assertEquals(content, 1, count(stored, msgId));
        }
        // nor after the customer's 12 s send timeout
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        for (View row : bound) {
            assertFalse(showsStatus(row));
        }
        // The voice, video and file downloads match the bytes the server stored exactly.
        assertArrayEquals(voice, bytesOf(row(activity, node(frames.get(key(kinds, "<voice>")), "msgID"))));
        assertArrayEquals(video, bytesOf(row(activity, node(frames.get(key(kinds, "<video>")), "msgID"))));
        assertArrayEquals(doc, bytesOf(row(activity, node(frames.get(key(kinds, "<file>")), "msgID"))));
        Bitmap picture = picture(row(activity, node(frames.get(key(kinds, "<img>")), "msgID")).getImcc().getRequest().getimgPath());
        // The scaled copy keeps the 12 x 8 size of the source picture.
        assertEquals(12, picture.getWidth());
        assertEquals(8, picture.getHeight());
    }

    @Test
    public void aRepeatedFrameIsAcknowledgedButDropped() throws Exception {
        SessionDetailsActivity activity = openChat();
        String frame = server.push(CUST, HOST, "only once [f002]");
        String msgId = node(frame, "msgID");
        String sequence = node(frame, "sequence");
        waitFor(() -> row(activity, msgId) != null);

        // Feeds the same frame straight into the message handler, as if the server had sent it
        // twice.
        SendMessage2Impl.getInstance().DisposeSendMessage2(frame);
        // A second receipt appears for the same sequence, yet the rows and the database each still
        // hold the message once.
        waitFor(() -> countReceipts(sequence) == 2);

        assertEquals(1, count(rows(activity), msgId));
        assertEquals(1, count(DbMessTransUtils.QueryCustIdData(CUST, HOST), msgId));
    }

    @Test
    public void textAroundAPictureBecomesRowsOfItsOwn() throws Exception {
        SessionDetailsActivity activity = openChat();
        server.storeDownload("pic.png", PNG);
        server.push(CUST, HOST, "look <weixin><img>pic.png</img></weixin> after");

        // One push gives three rows: the text before and after the picture come first, then the
        // picture.
        waitFor(() -> rows(activity).size() == 3);
        assertEquals("look ", rows(activity).get(0).getImcc().getRequest().getMessage().getContent());
        assertEquals(" after", rows(activity).get(1).getImcc().getRequest().getMessage().getContent());
        assertEquals("<weixin><img>pic.png</img></weixin>",
                rows(activity).get(2).getImcc().getRequest().getMessage().getContent());
    }

    /** Whether a status view (spinner or fail mark) is visible anywhere in the row. */
    private static boolean showsStatus(View view) {
        // A hidden view hides everything under it, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Any visible CustomProgressView counts, whether it is showing a spinner or a fail mark.
        if (view instanceof CustomProgressView) {
            return true;
        }
        // The loop condition also guards the cast: for a plain View the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsStatus(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private int countReceipts(String sequence) {
        int receipts = 0;
        // Receipts are cache-type 1 frames; each one whose cache-sequence equals this sequence is
        // counted, so 2 means the message was acknowledged twice.
        for (String frame : frames("<cache-type>1</cache-type>")) {
            if (frame.contains("<cache-sequence>" + sequence + "</cache-sequence>")) {
                receipts++;
            }
        }
        return receipts;
    }

    /**
     * Returns the first row with this msgID, or null while it has not arrived; rows without a
     * msgID never match because equals(null) is false.
     */
    private static MessBean row(SessionDetailsActivity activity, String msgId) {
        for (MessBean bean : rows(activity)) {
            if (msgId.equals(bean.getImcc().getRequest().getmsgID())) {
                return bean;
            }
        }
        return null;
    }

    private static int count(List<MessBean> messages, String msgId) {
        int n = 0;
        for (MessBean bean : messages) {
            if (msgId.equals(bean.getImcc().getRequest().getmsgID())) {
                n++;
            }
        }
        return n;
    }

    private static String node(String frame, String tag) {
        // E.g. for tag msgID (5 characters), adding 2 for the angle brackets puts start just past
        // "<msgID>", and the value runs to the next closing tag; only the first occurrence is
        // read.
        int start = frame.indexOf("<" + tag + ">") + tag.length() + 2;
        return frame.substring(start, frame.indexOf("</" + tag + ">", start));
    }

    private static String key(Map<String, Integer> kinds, String part) {
        // Returns the first content, in insertion order, that contains part; otherwise an
        // AssertionError names the missing part.
        for (String content : kinds.keySet()) {
            if (content.contains(part)) {
                return content;
            }
        }
        throw new AssertionError(part);
    }

    private static byte[] bytesOf(MessBean row) throws Exception {
        return Files.readAllBytes(new File(row.getImcc().getRequest().getimgPath()).toPath());
    }

    /** The downloaded picture once its scaled JPEG copy is in place, else null. */
    private static Bitmap picture(String path) throws Exception {
        File file = new File(path);
        // A missing file reads as empty data, which fails the JPEG check below.
        byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        // 0xFF 0xD8 is the JPEG start marker and the raw download does not begin with it, so null
        // means the scaled copy has not replaced it yet.
        boolean jpeg = data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8;
        return jpeg ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }
}

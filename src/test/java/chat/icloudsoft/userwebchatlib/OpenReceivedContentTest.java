/*
 * Stores four agent rows in the local database before opening the chat screen: a file, a video, a
 * two-item article and a click-text message. The test then taps each row and reads the intents the
 * shadow activity recorded. Files and videos open with ACTION_VIEW on their local file Uri, and
 * articles and links open their URL. Tapping a command segment sends its hidden text in a
 * sendmessage2 frame and adds a row showing its label. row() scrolls each position into view
 * first, because RecyclerView only binds holders near the visible area.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;

import java.io.File;
import java.nio.file.Files;

import org.dom4j.DocumentHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening received files, videos, articles and links; a click-text command is sent. */
@RunWith(RobolectricTestRunner.class)
public class OpenReceivedContentTest extends ChatTestSupport {

    @Test
    public void receivedRowsOpenWithOtherAppsAndCommandIsSent() throws Exception {
        File dir = ContextHelper.getContext().getFilesDir();
        File document = new File(dir, "report.pdf");
        File clip = new File(dir, "clip.mp4");
        // Each file gets one byte so that it exists on disk; the rows point at the files through
        // imgPath.
        Files.write(document.toPath(), new byte[] {1});
        Files.write(clip.toPath(), new byte[] {2});
        store("<weixin><file>" + Constant.DownloadFileUrl + "report.pdf</file><name>report.pdf</name></weixin>", document);
        store("<weixin><video>clip.mp4</video></weixin>", clip);
        // Two articles: the first binds to the head picture and the second to the first child of
        // the sub-content group.
        store("<yx><item><Title>First</Title><Description>one</Description><PicUrl>" + Constant.DownloadFileUrl
                + "1.png</PicUrl><Url>http://example.com/first</Url></item><item><Title>Second</Title>"
                + "<Description>two</Description><PicUrl>" + Constant.DownloadFileUrl
                + "2.png</PicUrl><Url>http://example.com/second</Url></item></yx>", null);
        // Click text is split into plain runs plus [TEXT_CMD:label|text] and [TEXT_LINK:label|url]
        // segments.
        store("Choose: [TEXT_CMD:My balance|balance please] or [TEXT_LINK:Help|http://example.com/help]", null);
        SessionDetailsActivity chat = openChat();

        row(chat, 0).findViewById(R.id.type_session_detail_file_vv).performClick();
        // getNextStartedActivity takes intents in order, so each tap is checked before the next.
        Intent file = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        assertEquals(Uri.fromFile(document), file.getData());

        row(chat, 1).findViewById(R.id.type_session_video_center_iv).performClick();
        Intent video = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(Uri.fromFile(clip), video.getData());
        assertEquals("video/*", video.getType());

        View articles = row(chat, 2);
        articles.findViewById(R.id.iv_head_pic).performClick();
        assertEquals(Uri.parse("http://example.com/first"), shadowOf(chat).getNextStartedActivity().getData());
        ((ViewGroup) articles.findViewById(R.id.ll_sub_content)).getChildAt(0).performClick();
        assertEquals(Uri.parse("http://example.com/second"), shadowOf(chat).getNextStartedActivity().getData());

        ListView items = row(chat, 3).findViewById(R.id.type_session_click_text_recycle_desc);
        assertEquals(4, items.getChildCount()); // "Choose: ", command, " or ", link
        // Child 3 is the link segment, which opens its URL with ACTION_VIEW.
        items.getChildAt(3).findViewById(R.id.item_session_click_adapter_view_desc_tv).performClick();
        Intent link = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://example.com/help"), link.getData());

        // Child 1 is the command: the frame sent carries "balance please", while the new row at
        // index 4 shows only the label "My balance".
        items.getChildAt(1).findViewById(R.id.item_session_click_adapter_view_desc_tv).performClick();
        waitFor(() -> sentMessage("balance please"));
        assertEquals("My balance", rows(chat).get(4).getImcc().getRequest().getMessage().getContent());
    }

    private static void store(String content, File file) {
        // Stored as an agent row (null position flag) under CUST; rows without a file get a null
        // imgPath.
        MessBean bean = message(CUST, content, null);
        bean.getImcc().getRequest().setimgPath(file == null ? null : file.getPath());
        DbMessTransUtils.AddMT(bean);
    }

    /** The laid-out view of a row, scrolled into view. */
    private static View row(SessionDetailsActivity chat, int position) throws Exception {
        RecyclerView list = chat.findViewById(R.id.session_detail_list_view);
        list.scrollToPosition(position);
        // scrollToPosition only takes effect at the next layout, so the test polls until the
        // holder exists.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private boolean sentMessage(String text) throws Exception {
        for (String frame : frames("<code>sendmessage2</code>")) {
            // Parses each sendmessage2 frame and compares the text of request/message with the
            // expected text.
            if (text.equals(DocumentHelper.parseText(frame).getRootElement().element("request").elementText("message"))) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Drives file sending end to end. Real files are written to external storage, and the chat
 * screen's attachment panel opens FileActivity. A click on a listed document closes it, after
 * which the file is uploaded and a message is sent over the socket. The test checks that the tabs
 * split the files by kind, that the sent message embeds the upload name between the download URL
 * and the file name, that the server holds the same bytes under that name, and that the newest
 * chat row keeps the chosen local path.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import chat.icloudsoft.userwebchatlib.data.bean.FileBean;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.ui.file.activity.FileActivity;
import chat.icloudsoft.userwebchatlib.utils.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A file chosen in FileActivity is uploaded and sent from the chat screen. */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest extends ChatTestSupport {

    @Test
    public void chosenFileIsUploadedAndSent() throws Exception {
        // Both files go into the Download folder of external storage, so the document tab and the
        // picture tab each have one entry to find.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        byte[] notes = "meeting notes".getBytes("UTF-8");
        Files.write(new File(dir, "notes.txt").toPath(), notes);
        Files.write(new File(dir, "photo.jpg").toPath(), new byte[] {1, 2, 3});

        SessionDetailsActivity chat = openChat();
        chat.findViewById(R.id.session_detail_attachment_iv).performClick();
        chat.findViewById(R.id.fragment_attachment_one_file_ll).performClick();
        // Tapping the file option only records a started intent; FileActivity is built from that
        // same intent, so any extras it carries reach the new screen.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), started.getComponent().getClassName());
        FileActivity files = Robolectric.buildActivity(FileActivity.class, started).setup().get();

        // the document tab lists notes.txt, the picture tab photo.jpg
        ListView documents = tab(files, 0);
        ListView pictures = tab(files, 1);
        // The lists fill in asynchronously, so the test waits for both entries before it reads
        // positions.
        waitFor(() -> names(documents).contains("notes.txt") && names(pictures).contains("photo.jpg"));
        // Each file appears in one tab only, chosen by its kind.
        assertTrue(!names(documents).contains("photo.jpg") && !names(pictures).contains("notes.txt"));
        int position = names(documents).indexOf("notes.txt");
        // The bean is taken before the click so its path can later be compared with the stored
        // row.
        FileBean chosen = (FileBean) documents.getAdapter().getItem(position);

        shadowOf(documents).performItemClick(position);
        // Choosing an item finishes FileActivity; the upload and the send then run from the chat
        // screen.
        assertTrue(files.isFinishing());

        waitFor(() -> !sentFiles().isEmpty());
        String content = sentFiles().get(0);
        String prefix = "<weixin>< file>" + Constant.DownloadFileUrl;
        String suffix = "< /file><name>notes.txt</name></weixin>";
        assertTrue(content, content.startsWith(prefix) && content.endsWith(suffix));
        // Cutting off the fixed prefix and suffix leaves only the name the server stored the
        // upload under.
        String name = content.substring(prefix.length(), content.length() - suffix.length());
        assertArrayEquals(notes, Files.readAllBytes(server.storedUpload(name).toPath()));
        // The newest row keeps the original local path, not the uploaded name.
        assertEquals(chosen.path, rows(chat).get(rows(chat).size() - 1).getImcc().getRequest().getimgPath());
    }

    private static ListView tab(FileActivity activity, int position) {
        // Pages are found by the tag FragmentPagerAdapter gives them: "android:switcher:", then
        // the pager id, then the page position. Page 0 lists documents and page 1 lists pictures.
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_file_layout_viewpager + ":" + position);
        // Each page's root view is the ListView itself.
        return (ListView) page.getView();
    }

    /**
     * Reads the names in adapter order, so an index here is also the adapter position used for
     * item clicks.
     */
    private static List<String> names(ListView tab) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tab.getAdapter().getCount(); i++) {
            names.add(((FileBean) tab.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** The file messages the customer sent, unescaped. */
    private List<String> sentFiles() throws Exception {
        List<String> contents = new ArrayList<>();
        // Only frames carrying the sendmessage2 code are customer sends.
        for (String frame : frames("<code>sendmessage2</code>")) {
            // elementText returns the message unescaped, so the content is the raw inner markup
            // even though the frame escapes it.
            String content = DocumentHelper.parseText(frame).getRootElement().element("request").elementText("message");
            // Keeps only file messages; the prefix matches the spaced tag exactly as it appears in
            // the sent content.
            if (content.startsWith("<weixin>< file>")) {
                contents.add(content);
            }
        }
        return contents;
    }
}

/*
 * Exercises both picture sources in the attachment panel, and the acknowledgement that marks an
 * uploaded picture as sent. Gallery and camera results are fed back through Robolectric's shadows.
 * The chat screen then uploads the bytes and sends an img message whose inner text is the upload
 * name. sentImages pulls those names out of the recorded frames so the server copy can be
 * compared. The second test sends while the socket is down and checks that only an acknowledgement
 * naming the picture's own msgID sets its send status, both in memory and in the database.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.data.remote.request.WebSocketManager;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAdapter_Last;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.dom4j.DocumentHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending a picture from the gallery and from the camera. */
@RunWith(RobolectricTestRunner.class)
public class SendPictureTest extends ChatTestSupport {

    @Test
    public void galleryAndCameraPicturesAreUploadedAndSentAsImg() throws Exception {
        SessionDetailsActivity activity = openChat();
        activity.findViewById(R.id.session_detail_attachment_iv).performClick();

        // 图片: the gallery answers ACTION_PICK with a content Uri
        byte[] picture = "gallery picture bytes".getBytes("UTF-8");
        // The content resolver serves these bytes for this Uri, so reading the picked image needs
        // no real media store.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        activity.findViewById(R.id.fragment_attachment_one_picture_ll).performClick();
        // The picker is started for a result, and receiveResult answers that exact intent with
        // RESULT_OK and the Uri as its data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Upload and send finish asynchronously, hence the wait for the first img message.
        waitFor(() -> sentImages().size() == 1);
        String gallery = sentImages().get(0);
        // The gallery upload must match the bytes the resolver served, byte for byte.
        assertArrayEquals(picture, Files.readAllBytes(server.storedUpload(gallery).toPath()));

        // 拍照: the camera answers with a "data" thumbnail
        activity.findViewById(R.id.fragment_attachment_one_camera_ll).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera path gets only a bitmap in the "data" extra, here an 8 by 8 ARGB_8888 image.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitFor(() -> sentImages().size() == 2);
        String camera = sentImages().get(1);
        // The uploaded bytes depend on how the bitmap is encoded, so only a non-empty upload is
        // required.
        assertTrue(server.storedUpload(camera).length() > 0);

        // both rows show the picture on the right, from the local file
        RecyclerView list = activity.findViewById(R.id.session_detail_list_view);
        // Rows follow send order, gallery first and camera second, matching names[0] and names[1].
        List<MessBean> rows = rows(activity);
        assertEquals(2, rows.size());
        String[] names = {gallery, camera};
        for (int i = 0; i < 2; i++) {
            MessBean.ImccBean.RequestBean request = rows.get(i).getImcc().getRequest();
            assertEquals("<weixin><img>" + names[i] + "</img></weixin>", request.getMessage().getContent());
            // Each row points at a local file, not at the server copy.
            assertTrue(new File(request.getimgPath()).isFile());
            // Both rows use the right-hand picture view type.
            assertEquals(SessionDetailAdapter_Last.PIC_MSG_RIGHT1, list.getAdapter().getItemViewType(i));
        }
        // The gallery row's local file holds exactly the picked bytes.
        assertArrayEquals(picture, Files.readAllBytes(new File(rows.get(0).getImcc().getRequest().getimgPath()).toPath()));
    }

    @Test
    public void anUploadedPictureIsMarkedSentOnlyByItsOwnAcknowledgement() throws Exception {
        SessionDetailsActivity activity = openChat();
        // With the customer's socket dropped, no real acknowledgement can arrive on its own.
        server.drop(CUST);
        waitFor(() -> !WebSocketManager.getConnectStatus());
        activity.findViewById(R.id.session_detail_attachment_iv).performClick();
        activity.findViewById(R.id.fragment_attachment_one_camera_ll).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Kept as the row's request object itself, so later status changes are seen on this same
        // instance.
        MessBean.ImccBean.RequestBean picture = rows(activity).get(0).getImcc().getRequest();
        // Waits until the row's content has been replaced by the finished img message.
        waitFor(() -> picture.getMessage().getContent().endsWith("</img></weixin>"));

        // e.g. the greeting's acknowledgement after a reconnect
        acknowledge(UUID.randomUUID().toString());
        // An acknowledgement for an unknown msgID leaves the status null, both on the row and in
        // the stored copy.
        assertNull(picture.getsendStatus());
        assertNull(DbMessTransUtils.QueryCustIdData(CUST, HOST).get(0).getImcc().getRequest().getsendStatus());

        // Only the picture's own msgID sets the status to "1", on the row object and in the
        // database alike.
        acknowledge(picture.getmsgID());
        assertEquals("1", picture.getsendStatus());
        assertEquals("1", DbMessTransUtils.QueryCustIdData(CUST, HOST).get(0).getImcc().getRequest().getsendStatus());
    }

    /** The names in the <weixin><img> messages the customer sent, unescaped. */
    private List<String> sentImages() throws Exception {
        List<String> names = new ArrayList<>();
        // Collects upload names in send order from the sendmessage2 frames, so index 0 is the
        // first picture sent.
        for (String frame : frames("<code>sendmessage2</code>")) {
            String content = DocumentHelper.parseText(frame).getRootElement().element("request").elementText("message");
            if (content.startsWith("<weixin><img>") && content.endsWith("</img></weixin>")) {
                // Strips the wrapper tags, e.g. "<weixin><img>a.png</img></weixin>" gives "a.png".
                names.add(content.substring("<weixin><img>".length(), content.length() - "</img></weixin>".length()));
            }
        }
        return names;
    }
}

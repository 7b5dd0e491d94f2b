/*
 * Follows a video from the chat screen's attachment panel through CameraActivity and back, with
 * the recorder's output and the decoder's metadata supplied through Robolectric shadows. The
 * record button is held past the press threshold so that recording starts, and the output path is
 * read from the recorder. Bytes and metadata are registered for that path before the button is
 * released. Releasing finishes CameraActivity. The chat screen then writes a PNG thumbnail,
 * uploads the recording and sends a video message, whose upload name sentVideos extracts so the
 * server copy can be compared with the written bytes.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.ui.activity.CameraActivity;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.ui.video.JCameraView;
import chat.icloudsoft.userwebchatlib.utils.filePathUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** A recording made in CameraActivity is sent from the chat screen as <weixin><video>. */
@RunWith(RobolectricTestRunner.class)
public class SendVideoTest extends ChatTestSupport {

    @Test
    public void recordingComesBackGetsThumbnailAndIsSentAsVideo() throws Exception {
        SessionDetailsActivity chat = openChat();
        chat.findViewById(R.id.session_detail_attachment_iv).performClick();
        chat.findViewById(R.id.fragment_attachment_one_video_ll).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());

        // Built from the started intent, so CameraActivity gets whatever extras the chat screen
        // put on it.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        JCameraView cameraView = camera.findViewById(R.id.activity_fan_weixin_layout_jc_camera);
        SurfaceView surface = camera.findViewById(R.id.jcamera_view_surface);
        // Robolectric's fake holder only stores its callbacks, so surfaceCreated is called by hand
        // to let the camera view set up.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // hold the record button past 500 ms
        View record = camera.findViewById(R.id.jcamera_view_record_btn);
        // ACTION_DOWN starts the press, and 600 ms of main-looper time then passes while the
        // button is held.
        touch(record, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The recorder is a private field of JCameraView, read by reflection to learn where it
        // writes.
        MediaRecorder recorder = ReflectionHelpers.getField(cameraView, "mMediaRecorder");
        String path = shadowOf(recorder).getOutputPath();
        // what the device's recorder and decoder would give
        byte[] video = "recorded mp4 bytes".getBytes("UTF-8");
        // The file at the recorder's output path gets known bytes, so the upload can be compared
        // with them.
        Files.write(new File(path).toPath(), video);
        // Width, height and duration are registered for this exact path, so metadata reads on it
        // succeed.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame is registered at 2000 × 1000 / 2 = 1,000,000, the middle of the 2000 ms clip
        // in microseconds.
        ShadowMediaMetadataRetriever.addFrame(path, 2000 * 1000 / 2, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // PNG count taken before release, so a thumbnail written afterwards shows as a rise.
        int thumbnails = pngCount();
        // Releasing after the hold ends the recording and finishes CameraActivity.
        touch(record, MotionEvent.ACTION_UP);
        assertTrue(camera.isFinishing());
        // the chat screen made the thumbnail before sending
        assertTrue(pngCount() > thumbnails);

        waitFor(() -> !sentVideos().isEmpty());
        String name = sentVideos().get(0);
        // The server copy matches the bytes written to the recording path.
        assertArrayEquals(video, Files.readAllBytes(server.storedUpload(name).toPath()));
        MessBean row = rows(chat).get(rows(chat).size() - 1);
        // The row keeps the local recording path and the right-hand positionFlag "1".
        assertEquals(path, row.getImcc().getRequest().getimgPath());
        assertEquals("1", row.getImcc().getRequest().getpositionFlag());
    }

    private static int pngCount() {
        // listFiles returns null when the folder does not exist, which counts as zero PNGs.
        File[] files = new File(filePathUtils.getImagePath()).listFiles((dir, n) -> n.endsWith(".png"));
        return files == null ? 0 : files.length;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at point (10, 10), with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, as obtained MotionEvents should be.
        event.recycle();
    }

    /** The names in the <weixin><video> messages the customer sent, unescaped. */
    private List<String> sentVideos() throws Exception {
        List<String> names = new ArrayList<>();
        for (String frame : frames("<code>sendmessage2</code>")) {
            String content = DocumentHelper.parseText(frame).getRootElement().element("request").elementText("message");
            // Keeps only video messages and strips the wrapper, so each entry is an upload name in
            // send order.
            if (content.startsWith("<weixin><video>") && content.endsWith("</video></weixin>")) {
                names.add(content.substring("<weixin><video>".length(), content.length() - "</video></weixin>".length()));
            }
        }
        return names;
    }
}

package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.widget.component.record.MediaManager2;
import chat.icloudsoft.userwebchatlib.widget.component.voice.AudioManager;
import chat.icloudsoft.userwebchatlib.widget.component.voice.AudioRecordButton;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Hold to record, lift to send; too short or slid away cancels; tap a voice row to play it. */
@RunWith(RobolectricTestRunner.class)
public class SendVoiceTest extends ChatTestSupport {

    /**
     * Bytes every recording file is filled with; the upload check compares the server's stored
     * copy against them, so the file the recorder named is shown to be the one that gets sent.
     */
    private static final byte[] VOICE = "#!AMR\n recorded voice".getBytes();

    @Test
    public void holdRecordsAndSendsVoiceShortOrSlidAwayCancelsTapPlaysAndMarksRead() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer Robolectric creates from here on is collected, so the later loop can
        // prove that the players used only to measure a row's length end in END, the state after
        // release.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SessionDetailsActivity activity = openChat();
        // Clicking the voice icon switches the input bar to the hold-to-talk button, which must
        // then be visible.
        activity.findViewById(R.id.session_detail_voice_iv).performClick();
        AudioRecordButton button = activity.findViewById(R.id.session_detail_voice_btn);
        assertEquals(View.VISIBLE, button.getVisibility());

        // held for over 0.6 s: uploaded, then sent as <weixin><voice>
        String recorded = press(button);
        // 1200 ms of real time keeps the finger down well past the minimum length, so the lift
        // sends instead of cancelling.
        waitRealTime(1200);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        // The send is not finished when the touch handler returns, so the test polls until exactly
        // one voice frame has arrived.
        waitFor(() -> sentVoices().size() == 1);
        String name = sentVoices().get(0);
        // The name in the frame is the server's upload name, so reading that stored upload back
        // must give exactly the VOICE bytes written in press.
        assertEquals(new String(VOICE), new String(Files.readAllBytes(server.storedUpload(name).toPath())));
        assertEquals(1, rows(activity).size());
        MessBean row = rows(activity).get(0);
        // The row keeps the local recording path in imgPath; the same path later shows up as the
        // player's data source.
        assertEquals(recorded, row.getImcc().getRequest().getimgPath());
        assertEquals("<weixin><voice>" + name + "</voice></weixin>", row.getImcc().getRequest().getMessage().getContent());

        // too short: the recording is dropped
        String tooShort = press(button);
        // The lift follows press with no real time in between, so the clip counts as too short.
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        // The main looper is advanced past the too-short hint's 1.3 s before the recorded file is
        // checked to be deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertFalse(new File(tooShort).exists());

        // slid far away before lifting: cancelled
        String slidAway = press(button);
        waitRealTime(1200);
        // A MOVE to y = -1000 puts the finger far above the button before the UP, so the UP lands
        // outside it.
        touch(button, MotionEvent.ACTION_MOVE, 10, -1000);
        touch(button, MotionEvent.ACTION_UP, 10, -1000);
        assertFalse(new File(slidAway).exists());
        // 300 ms more of real time gives a send that should not happen a chance to arrive; the
        // counts must still be the single voice from the first hold.
        waitRealTime(300);
        assertEquals(1, sentVoices().size());
        assertEquals(1, rows(activity).size());

        // tapping the voice row plays it and marks it read
        RecyclerView list = activity.findViewById(R.id.session_detail_list_view);
        // The row's view holder exists only once RecyclerView has laid the list out, so the test
        // polls for it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // the players that read the row's length for its bubble are released
        assertFalse(players.isEmpty());
        for (MediaPlayer read : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(read).getState());
        }
        // Clicking row 0's length bubble is the tap that starts playback.
        list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.type_session_voice_id_recorder_length).performClick();
        // MediaManager2 keeps its player in a static field, read by reflection to check its state
        // and data source.
        MediaPlayer player = ReflectionHelpers.getStaticField(MediaManager2.class, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(recorded), shadowOf(player).getDataSource());
        // The read flag is checked in the database rather than on the bean on screen: the stored
        // row for this customer and host must have the same msgID and voiceReadFlag "1".
        MessBean stored = DbMessTransUtils.QueryCustIdData(CUST, HOST).get(0);
        assertEquals(row.getImcc().getRequest().getmsgID(), stored.getImcc().getRequest().getmsgID());
        assertEquals("1", stored.getImcc().getRequest().getvoiceReadFlag());

        // released mid-clip (the screen closes): the animation timer stops without a crash, and a
        // later tap plays again
        List<Throwable> crashes = new ArrayList<>();
        // A crash on a background thread would go to the default handler, so it is swapped for one
        // that records throwables and put back in finally, keeping later tests on the normal
        // handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            MediaManager2.release();
            // 700 ms of real time gives a pending timer tick the chance to fire after release,
            // where any crash would be caught.
            Thread.sleep(700);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(crashes.isEmpty());
        list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.type_session_voice_id_recorder_length).performClick();
        // Read afresh rather than reusing the earlier reference, because release ran in between.
        player = ReflectionHelpers.getStaticField(MediaManager2.class, "mMediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // let the clip play out so the animation timer stops
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor(() -> ReflectionHelpers.getField(MediaManager2.getInstant(), "mTimer") == null);
    }

    @Test
    public void holdSoonAfterTooShortSendsCancelledGestureDropsAndSaveDirIsUsed() throws Exception {
        SessionDetailsActivity activity = openChat();
        activity.findViewById(R.id.session_detail_voice_iv).performClick();
        AudioRecordButton button = activity.findViewById(R.id.session_detail_voice_btn);
        // The save dir must be set before any press, so that press returns a path inside it.
        File saveDir = new File(activity.getFilesDir(), "voices");
        button.setSaveDir(saveDir.getPath());

        // too short, then held again before the hint's 1.3 s are up: the new recording is sent
        press(button);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        // Only 200 ms of looper time pass, well under the hint's 1.3 s, before the next hold
        // begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String recorded = press(button);
        // The recorder's file must sit directly in the chosen save dir.
        assertEquals(saveDir, new File(recorded).getParentFile());
        waitRealTime(1200);
        // Advancing the looper the full 1.3 s while the finger is still down lets the earlier
        // hint's delayed work run in the middle of this recording; the lift that follows must
        // still send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        waitFor(() -> sentVoices().size() == 1);

        // the gesture cancelled by the system: the recording is dropped and its dialog closed
        String cancelled = press(button);
        waitRealTime(1200);
        // ACTION_CANCEL is what Android delivers when the gesture is taken away from the view, for
        // example by a parent that intercepts it.
        touch(button, MotionEvent.ACTION_CANCEL, 10, 10);
        assertFalse(new File(cancelled).exists());
        // The latest dialog Robolectric saw shown must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitRealTime(300);
        assertEquals(1, sentVoices().size());
    }

    /** Touch down and hold until the long press starts the recorder; returns the recorder's file. */
    private String press(AudioRecordButton button) throws Exception {
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // Idling the main looper 100 ms past the long-press timeout lets the long-press callback
        // run and start the recorder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // the device's recorder would write this file; Robolectric's writes nothing
        String path = AudioManager.getInstance(ReflectionHelpers.<String>getField(button, "dir")).getCurrentFilePath();
        Files.write(new File(path).toPath(), VOICE);
        // Robolectric's ShadowMediaPlayer needs media info registered for a data source before it
        // can play it; this gives the path a 1500 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
        return path;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the last argument is the meta state; the
        // event is recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper while the given real time passes (the recorder counts real time). */
    private static void waitRealTime(long millis) throws Exception {
        long until = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= until);
    }

    /** The names in the <weixin><voice> messages the customer sent, unescaped. */
    private List<String> sentVoices() throws Exception {
        List<String> names = new ArrayList<>();
        // Only frames containing the sendmessage2 code are taken, and each one's request message
        // text is parsed out with dom4j.
        for (String frame : frames("<code>sendmessage2</code>")) {
            String content = DocumentHelper.parseText(frame).getRootElement().element("request").elementText("message");
            // Text messages use the same command, so only content wrapped exactly in the voice
            // tags counts. The name is cut out by the two tag lengths, for example
            // "<weixin><voice>ab.amr</voice></weixin>" gives "ab.amr".
            if (content.startsWith("<weixin><voice>") && content.endsWith("</voice></weixin>")) {
                names.add(content.substring("<weixin><voice>".length(), content.length() - "</voice></weixin>".length()));
            }
        }
        return names;
    }
}

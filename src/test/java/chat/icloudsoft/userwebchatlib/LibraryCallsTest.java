/*
 * Exercises library calls from a bare Activity under Robolectric: the three DialogManager dialogs,
 * MediaManager voice playback, the older SessionDetailAdapter, and the file screen with its tab
 * strip and top bar. Each test acts through clicks on real views, then reads state back from
 * shadows: the latest dialog, the media player's state, started activities. The shared events list
 * collects dialog callbacks in click order, so a test clears it before each new dialog. setUp must
 * hand ContextHelper the application first. The show, layout and row helpers build and measure a
 * RecyclerView so that its view holders exist before a test looks them up.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionDetailAdapter;
import chat.icloudsoft.userwebchatlib.ui.file.activity.FileActivity;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.widget.DialogEventCallBack;
import chat.icloudsoft.userwebchatlib.widget.DialogManager;
import chat.icloudsoft.userwebchatlib.widget.component.record.MediaManager;
import chat.icloudsoft.userwebchatlib.widget.view.TitleTabView;
import chat.icloudsoft.userwebchatlib.widget.view.TopMenuBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Library calls that nothing inside the library uses. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * A plain Activity that has been created, started and resumed; it serves as context and
     * content host for every test.
     */
    private Activity activity;
    /**
     * Callback log written by every recorder(); it is final and never replaced, so tests clear it
     * between dialogs instead.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Library code reads its context from ContextHelper, so it is set before the activity or
        // any library view is built.
        ContextHelper.setContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Records each callback as "ok:content" or "cancel", checking it gets the shown dialog. */
    private DialogEventCallBack recorder() {
        // Each dialog gets a fresh callback, but all of them append to the same events list, so
        // entries follow the order of clicks.
        return new DialogEventCallBack() {
            @Override
            public void eventOk(Dialog dialog, String content) {
                // The callback must receive the very dialog the manager just showed, not some
                // other instance.
                assertSame(ShadowDialog.getLatestDialog(), dialog);
                events.add("ok:" + content);
            }

            @Override
            public void eventCancel(Dialog dialog) {
                assertSame(ShadowDialog.getLatestDialog(), dialog);
                events.add("cancel");
            }
        };
    }

    private static void click(Dialog dialog, int id) {
        // Clicks through the dialog's own view tree; throws NullPointerException if the id is not
        // in that dialog's layout.
        dialog.findViewById(id).performClick();
    }

    @Test
    public void dialogsReachTheirCallbacks() {
        // The two-button dialog has no input field, so sure reports ok with a null content, while
        // both cancel and close report cancel, giving [ok:null, cancel, cancel].
        DialogManager.TwoDialog(activity, "重新发送此条消息", recorder());
        Dialog two = ShadowDialog.getLatestDialog();
        assertTrue(two.isShowing());
        assertEquals("重新发送此条消息",
                ((TextView) two.findViewById(R.id.over_all_two_dialog_desc)).getText().toString());
        click(two, R.id.over_all_two_dialog_sure_btn);
        click(two, R.id.over_all_two_dialog_cancel_btn);
        click(two, R.id.over_all_two_dialog_close_btn);
        assertEquals(Arrays.asList("ok:null", "cancel", "cancel"), events);
        two.dismiss();

        events.clear();
        // The edit dialog passes the typed text as its content on sure, giving ok:typed words;
        // close gives cancel.
        DialogManager.TwoEditDialog(activity, "备注", recorder());
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.all_over_edit_dialog_conten_et)).setText("typed words");
        click(edit, R.id.all_over_edit_dialog_sure_btn);
        click(edit, R.id.all_over_edit_dialog_close_btn);
        assertEquals(Arrays.asList("ok:typed words", "cancel"), events);
        edit.dismiss();

        events.clear();
        // The no-cancel variant hides its cancel button and is not cancelable, but its close
        // button still reports cancel.
        DialogManager.TwoNoCancelDialog(activity, "必须确认", recorder());
        Dialog noCancel = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, noCancel.findViewById(R.id.over_all_two_dialog_cancel_btn).getVisibility());
        assertFalse(shadowOf(noCancel).isCancelable());
        // A back press is the check that a non-cancelable dialog stays on screen.
        noCancel.onBackPressed();
        assertTrue(noCancel.isShowing());
        click(noCancel, R.id.over_all_two_dialog_close_btn);
        click(noCancel, R.id.over_all_two_dialog_sure_btn);
        assertEquals(Arrays.asList("cancel", "ok:null"), events);
    }

    @Test
    public void playSoundPlaysTheFileAndASecondTapStops() throws Exception {
        // The player is a static of the singleton; start from a fresh one for this test's shadows.
        ReflectionHelpers.setStaticField(MediaManager.class, "instant", null);
        // Clearing mMediaPlayer as well as instant makes the next playSound create the player that
        // is later read back by reflection.
        ReflectionHelpers.setStaticField(MediaManager.class, "mMediaPlayer", null);
        String path = new File(activity.getFilesDir(), "voice.amr").getPath();
        // Registers a 2000 ms clip for this path; ShadowMediaPlayer needs media info for a data
        // source before it can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        TextView soundView = new TextView(activity);
        activity.setContentView(soundView);
        // positionFlag "1" marks an own message; the voice file goes in imgPath, which playSound
        // uses as the data source, as the check below shows.
        MessBean bean = message("voice", "1");
        bean.getImcc().getRequest().setimgPath(path);

        MediaManager.getInstant().playSound(soundView, bean);
        // Idling the main looper lets anything playSound posted to it run before the player's
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The player lives in the static mMediaPlayer field, so it is read by reflection to check
        // its data source and state.
        MediaPlayer player = ReflectionHelpers.getStaticField(MediaManager.class, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        // playSound sets the view's background to the play_anima animation and starts it; the
        // shadow records which resource created it.
        AnimationDrawable anima = (AnimationDrawable) soundView.getBackground();
        assertEquals(R.drawable.play_anima, shadowOf(anima).getCreatedFromResId());
        assertTrue(anima.isRunning());

        // A second tap on the same view while it is playing stops the player and the animation
        // instead of starting over.
        MediaManager.getInstant().playSound(soundView, bean);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertFalse(((AnimationDrawable) soundView.getBackground()).isRunning());

        // a tap on another message during playback stops the playing message's animation
        TextView other = new TextView(activity);
        // A second 100 x 100 px view is added so the next taps can come from a different view than
        // soundView.
        activity.addContentView(other, new ViewGroup.LayoutParams(100, 100));
        MediaManager.getInstant().playSound(soundView, bean);
        shadowOf(Looper.getMainLooper()).idle();
        AnimationDrawable playing = (AnimationDrawable) soundView.getBackground();
        assertTrue(playing.isRunning());
        // Tapping the other view while soundView is playing stops soundView's running animation.
        MediaManager.getInstant().playSound(other, bean);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(playing.isRunning());

        // after release() the next tap plays on a new player
        MediaManager.release();
        MediaManager.getInstant().playSound(soundView, bean);
        player = ReflectionHelpers.getStaticField(MediaManager.class, "mMediaPlayer");
        assertTrue(player != null && player.isPlaying());
    }

    @Test
    public void olderAdapterBindsLeftAndRightTextFileAndVoiceRows() throws Exception {
        // A 1536-byte file: its size is shown as 1536 / 1024 = 1.5, written 1.5KB.
        File doc = new File(activity.getFilesDir(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(new byte[1536]);
        }
        // Datetimes are millisecond counts held as strings; the three timed rows sit at t0, t0 +
        // 60000 and t0 + 300000.
        long t0 = 1700000000000L;
        // A null positionFlag makes an agent row, aligned left; "1" makes the customer's own row,
        // aligned right.
        MessBean agent = message("hello from agent", null);
        agent.getImcc().getRequest().getMessage().setDatetime(t0 + "");
        MessBean own = message("my reply", "1");
        own.getImcc().getRequest().getMessage().setDatetime((t0 + 60000) + "");
        // The file row's shown name is report.pdf, and its size is read from the local file set as
        // imgPath.
        MessBean file = message("<weixin><file>http://x/report.pdf</file><name>report.pdf</name></weixin>", "1");
        file.getImcc().getRequest().setimgPath(doc.getPath());
        file.getImcc().getRequest().getMessage().setDatetime((t0 + 5 * 60000) + "");
        // a voice row without a datetime; its length is read with a player
        String clip = new File(activity.getFilesDir(), "clip.amr").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every player the shadow creates is collected, so the test can check afterwards that each
        // one used to read a clip length was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MessBean voice = message("<weixin><voice>clip.amr</voice></weixin>", "1");
        voice.getImcc().getRequest().setimgPath(clip);

        // A mutable copy is used because Arrays.asList has a fixed size.
        RecyclerView list = show(new ArrayList<>(Arrays.asList(agent, own, file, voice)));

        View left = row(list, 0);
        View right = row(list, 1);
        View fileRow = row(list, 2);
        assertEquals("hello from agent", text(left, R.id.type_session_text_gif_desc));
        assertEquals("my reply", text(right, R.id.type_session_text_gif_desc));
        // alignRule reads the avatar's RelativeLayout rule to tell a left row from a right one.
        assertTrue(alignRule(left, RelativeLayout.ALIGN_PARENT_LEFT));
        assertTrue(alignRule(right, RelativeLayout.ALIGN_PARENT_RIGHT));
        assertFalse(left.findViewById(R.id.type_session_text_item_custom_progress).isShown());
        // The file row turns its file content on and its text content off within the same row
        // layout.
        assertEquals(View.VISIBLE, fileRow.findViewById(R.id.type_session_file_content).getVisibility());
        assertEquals(View.GONE, fileRow.findViewById(R.id.type_session_text_content).getVisibility());
        assertEquals("report.pdf", text(fileRow, R.id.type_session_detail_file_name_tv));
        assertEquals("1.5KB", text(fileRow, R.id.type_session_detail_file_size_tv));
        // The time row shows on the first row and after a gap of more than three minutes.
        assertEquals(View.VISIBLE, left.findViewById(R.id.type_session_text_time).getVisibility());
        // The reply is one minute after the agent row, under the three-minute gap, so its time
        // stays INVISIBLE; the file row is four minutes after the reply, so its time shows.
        assertEquals(View.INVISIBLE, right.findViewById(R.id.type_session_text_time).getVisibility());
        assertEquals(View.VISIBLE, fileRow.findViewById(R.id.type_session_text_time).getVisibility());
        View voiceRow = row(list, 3);
        // The voice row has no datetime, and its time view stays INVISIBLE.
        assertEquals(View.INVISIBLE, voiceRow.findViewById(R.id.type_session_text_time).getVisibility());
        // The 2000 ms registered for clip.amr is shown as whole seconds followed by two quote
        // marks: 2''.
        assertEquals("2''", text(voiceRow, R.id.type_session_voice_id_recorder_time));
        assertFalse(players.isEmpty());
        // END is the state after release(), so every player opened to measure a length has been
        // released.
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void olderAdapterResendsTheTappedRowAfterARowAboveIsRemoved() {
        MessBean one = message("one", "1");
        MessBean two = message("two", "1");
        // Both own rows get send status "2" so they bind with the fail mark the test clicks. Each
        // msgID is set equal to its content, so the recorded value is "one" whichever of the two
        // the listener reports.
        for (MessBean own : Arrays.asList(one, two)) {
            own.getImcc().getRequest().setsendStatus("2");
            own.getImcc().getRequest().setmsgID(own.getImcc().getRequest().getMessage().getContent());
        }
        List<MessBean> data = new ArrayList<>(Arrays.asList(message("hello from agent", null), one, two));
        for (MessBean bean : data) {
            bean.getImcc().getRequest().getMessage().setDatetime("1700000000000");
        }
        RecyclerView list = show(data);
        SessionDetailAdapter adapter = (SessionDetailAdapter) list.getAdapter();
        List<String> resent = new ArrayList<>();
        // The listener records the value it is handed and dismisses the confirmation dialog
        // itself.
        adapter.setOnFailSendMessageListener((type, path, dialog, size) -> {
            resent.add(path);
            dialog.dismiss();
        });

        // Removing the agent row moves "one" to position 0; the test checks that tapping that row
        // resends "one" and not the message at its old position.
        adapter.removePositionView(0);
        // Laying out again rebinds the holders to their new positions before the fail mark is
        // looked up by position.
        layout(list);
        row(list, 0).findViewById(R.id.type_session_text_item_custom_progress)
                .findViewById(R.id.custom_progress_view_send_fail).performClick();
        // Confirming fires the listener and removes the resent row from data, leaving only two.
        click(ShadowDialog.getLatestDialog(), R.id.over_all_two_dialog_sure_btn);

        assertEquals(Arrays.asList("one"), resent);
        assertEquals(Arrays.asList(two), data);
    }

    @Test
    public void fileScreenTabsAndTopBar() {
        FileActivity files = Robolectric.buildActivity(FileActivity.class).setup().get();
        TitleTabView tabs = files.findViewById(R.id.activity_file_layout_ttv);
        ViewPager pager = files.findViewById(R.id.activity_file_layout_viewpager);
        TopMenuBar bar = files.findViewById(R.id.activity_file_layout_top_menu);
        ViewGroup tabRow = tabs.findViewById(R.id.rootview);

        String[] titles = files.getResources().getStringArray(R.array.file_title_tab_view);
        // There is one tab view per title in the string array, each showing that title, and the
        // first tab starts out selected.
        assertEquals(titles.length, tabRow.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getContentView(i).getText().toString());
        }
        assertTrue(tabRow.getChildAt(0).isSelected());

        // Clicking the third tab moves the pager to item 2 and the selection from tab 0 to tab 2;
        // the looper is idled so that any posted page change runs first.
        tabRow.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabRow.getChildAt(2).isSelected());
        assertFalse(tabRow.getChildAt(0).isSelected());

        // columns set during setup, before layout, divide the screen's width
        TitleTabView early = new TitleTabView(files);
        // Setting 4 columns on a view that was never measured divides the screen width, e.g. a
        // 1080 px screen gives 270 px per tab.
        early.setTitles(titles, 4f);
        assertEquals((int) (files.getResources().getDisplayMetrics().widthPixels / 4f),
                ((ViewGroup) early.findViewById(R.id.rootview)).getChildAt(0).getLayoutParams().width);

        assertEquals("文件列表", bar.getTitle().getText().toString());
        // The top bar's left button finishes the activity.
        bar.getLeftButton().performClick();
        assertTrue(files.isFinishing());
    }

    /**
     * Sets the list as content, attaches a SessionDetailAdapter over the given list and lays it
     * out; the resend test sees that same list shrink, so the adapter works on the caller's list.
     */
    private RecyclerView show(List<MessBean> data) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.setAdapter(new SessionDetailAdapter(activity, data, list));
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // An exact 1080 x 5000 px measure is tall enough to lay out every row these tests use, so
        // a holder exists at each position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
    }

    private static View row(RecyclerView list, int position) {
        // Throws NullPointerException when no holder is laid out at that position, so layout()
        // must run first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean alignRule(View row, int rule) {
        View head = row.findViewById(R.id.type_session_text_head);
        // getRule returns 0 for an unset rule, so any nonzero value counts as set.
        return ((RelativeLayout.LayoutParams) head.getLayoutParams()).getRule(rule) != 0;
    }

    private static MessBean message(String content, String positionFlag) {
        // Builds the bean chain the adapter reads: the content, the position flag, send status
        // "1", and an empty command bean, so no level of the chain is null.
        MessBean bean = new MessBean();
        MessBean.ImccBean imcc = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean request = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.RequestBean.MessageBean message = new MessBean.ImccBean.RequestBean.MessageBean();
        message.setContent(content);
        request.setMessage(message);
        request.setpositionFlag(positionFlag);
        request.setsendStatus("1");
        imcc.setRequest(request);
        imcc.setCommand(new MessBean.ImccBean.CommandBean());
        bean.setImcc(imcc);
        return bean;
    }
}

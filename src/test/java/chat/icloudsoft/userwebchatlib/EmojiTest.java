/*
 * Opens the emoji panel, taps a cell on its third page, and checks that the key lands in the input
 * and that the sent row shows it as one picture. frame idles the looper so layout and drawing
 * happen. shownPage picks the page actually on screen, since the pager also keeps neighbouring
 * pages as children.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.widget.GifTextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The emoji panel puts keys into the input, and a sent key shows as a picture. */
@RunWith(RobolectricTestRunner.class)
public class EmojiTest extends ChatTestSupport {

    @Test
    public void panelPageInsertsKeyAndTheSentRowDrawsIt() throws Exception {
        SessionDetailsActivity activity = openChat();
        View panel = activity.findViewById(R.id.session_detail_emoji_fl);
        ViewPager pager = activity.findViewById(R.id.session_detail_emoji_viewpager);
        EditText input = activity.findViewById(R.id.session_detail_input_et);

        activity.findViewById(R.id.session_detail_emoji_iv).performClick();
        // Passing false jumps straight to index 2, the third page, without animation.
        pager.setCurrentItem(2, false);
        frame();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(5, pager.getAdapter().getCount());

        GridView page = shownPage(pager);
        // performItemClick is given the child view, position and id that a real tap would pass.
        page.performItemClick(page.getChildAt(3), 3, page.getItemIdAtPosition(3));
        assertEquals("[f020]", input.getText().toString()); // page 3, fourth cell

        activity.findViewById(R.id.session_detail_send_btn).performClick();
        frame();
        RecyclerView list = activity.findViewById(R.id.session_detail_list_view);
        // The sent message is the last row; its holder exists because frame laid the list out.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(rows(activity).size() - 1);
        GifTextView text = row.itemView.findViewById(R.id.type_session_text_gif_desc);
        Spanned shown = (Spanned) text.getText();
        assertEquals("[f020]", shown.toString());
        ImageSpan[] pictures = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(1, pictures.length);
        assertEquals(0, shown.getSpanStart(pictures[0]));
        // The span covers 0 to 6, all six characters of [f020], so the whole key is replaced by
        // one picture.
        assertEquals(6, shown.getSpanEnd(pictures[0]));
        assertNotNull(pictures[0].getDrawable());
    }

    /** Lets the screen lay out and draw. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The page the pager shows, i.e. the one the user can tap. */
    private static GridView shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A page is on screen when its left edge, less the pager's left padding, equals the
            // pager's scroll offset.
            if (child instanceof GridView && child.getLeft() - pager.getPaddingLeft() == pager.getScrollX()) {
                return (GridView) child;
            }
        }
        throw new AssertionError("no page shown");
    }
}

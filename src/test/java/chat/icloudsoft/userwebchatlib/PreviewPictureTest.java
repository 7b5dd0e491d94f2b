/*
 * Saves a 40 x 30 bitmap into the library's image folder, stores it as an agent picture row and
 * opens the chat screen. Tapping the picture starts PreViewActivitiy and fills the static
 * DataTemp.mImageList with that one image, which the preview then reads. The test builds the
 * preview from the captured intent and checks that its pager shows the 40-pixel-wide bitmap. A tap
 * on the page finishes the preview.
 */
package chat.icloudsoft.userwebchatlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.DbMessTransUtils;
import chat.icloudsoft.userwebchatlib.ui.activity.PreViewActivitiy;
import chat.icloudsoft.userwebchatlib.ui.activity.SessionDetailsActivity;
import chat.icloudsoft.userwebchatlib.utils.DataTemp;
import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;
import chat.icloudsoft.userwebchatlib.utils.filePathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tapping a picture row previews it; a tap on the preview closes it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewPictureTest extends ChatTestSupport {

    @Test
    public void tappingPictureOpensPreviewAndTapCloses() throws Exception {
        // SaveFile returns the written file; its absolute path becomes the row's imgPath and is
        // the path the preview list must carry.
        String path = ScaleBitmapUtil.SaveFile(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888),
                "agent.png", filePathUtils.getImagePath()).getAbsolutePath();
        MessBean picture = message(CUST, "<weixin><img>agent.png</img></weixin>", null);
        picture.getImcc().getRequest().setimgPath(path);
        DbMessTransUtils.AddMT(picture);
        SessionDetailsActivity chat = openChat();

        RecyclerView list = chat.findViewById(R.id.session_detail_list_view);
        // The first holder may not exist until the list has been laid out, so the test waits for
        // it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.type_session_detail_iV).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(PreViewActivitiy.class.getName(), started.getComponent().getClassName());
        // Only one picture row is stored, so the list holds exactly one entry, with the saved
        // path.
        assertEquals(1, DataTemp.mImageList.size());
        assertEquals(path, DataTemp.mImageList.get(0).path);

        PreViewActivitiy preview = Robolectric.buildActivity(PreViewActivitiy.class, started).setup().get();
        ViewPager pager = preview.findViewById(R.id.activity_preview_layout_view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        ImageView shown = pager.getChildAt(0).findViewById(R.id.item_preview_view_img_lv);
        // A width of 40 matches the saved bitmap, so the preview decoded that file.
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        assertFalse(preview.isFinishing());
        // A click on the page itself closes the preview.
        pager.getChildAt(0).performClick();
        assertTrue(preview.isFinishing());
    }
}

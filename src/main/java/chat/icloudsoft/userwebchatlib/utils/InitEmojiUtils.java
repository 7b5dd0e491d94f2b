/*
 * Builds the emoji table and the paged grids used to pick an emoji into a text field. initFaceMap
 * fills the shared mFaceMap with 40 keys in display order. getGridView slices a key list into
 * pages of 8, shows each page in 4 columns, and looks up each image in mFaceMap. initFaceMap must
 * run before any grid is drawn, and the key list passed in should come from mFaceMap so that every
 * key has an image.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import chat.icloudsoft.userwebchatlib.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情初始化工具
 */
public class InitEmojiUtils {

    /**
     * 表情key("[f001]")和图片资源id的对应关系，按顺序保存
     */
    public static Map<String, Integer> mFaceMap = new LinkedHashMap<>();

    /**
     * 表情当前页
     */
    public static int mCurrentPage = 0;

    /**
     * 每页表情个数
     */
    private static final int PAGE_SIZE = 8;

    /**
     * Calling this again only overwrites the same 40 entries with the same ids, so the map's order
     * and size stay unchanged.
     */
    public static Map<String, Integer> initFaceMap() {
        mFaceMap.put("[f001]", R.drawable.f001);
        mFaceMap.put("[f002]", R.drawable.f002);
        mFaceMap.put("[f003]", R.drawable.f003);
        mFaceMap.put("[f004]", R.drawable.f004);
        mFaceMap.put("[f005]", R.drawable.f005);
        mFaceMap.put("[f006]", R.drawable.f006);
        mFaceMap.put("[f007]", R.drawable.f007);
        mFaceMap.put("[f008]", R.drawable.f008);
        mFaceMap.put("[f009]", R.drawable.f009);
        mFaceMap.put("[f010]", R.drawable.f010);
        mFaceMap.put("[f011]", R.drawable.f011);
        mFaceMap.put("[f012]", R.drawable.f012);
        mFaceMap.put("[f013]", R.drawable.f013);
        mFaceMap.put("[f014]", R.drawable.f014);
        mFaceMap.put("[f015]", R.drawable.f015);
        mFaceMap.put("[f016]", R.drawable.f016);
        mFaceMap.put("[f017]", R.drawable.f017);
        mFaceMap.put("[f018]", R.drawable.f018);
        mFaceMap.put("[f019]", R.drawable.f019);
        mFaceMap.put("[f020]", R.drawable.f020);
        mFaceMap.put("[f021]", R.drawable.f021);
        mFaceMap.put("[f022]", R.drawable.f022);
        mFaceMap.put("[f023]", R.drawable.f023);
        mFaceMap.put("[f024]", R.drawable.f024);
        mFaceMap.put("[f025]", R.drawable.f025);
        mFaceMap.put("[f026]", R.drawable.f026);
        mFaceMap.put("[f027]", R.drawable.f027);
        mFaceMap.put("[f028]", R.drawable.f028);
        mFaceMap.put("[f029]", R.drawable.f029);
        mFaceMap.put("[f030]", R.drawable.f030);
        mFaceMap.put("[f031]", R.drawable.f031);
        mFaceMap.put("[f032]", R.drawable.f032);
        mFaceMap.put("[f033]", R.drawable.f033);
        mFaceMap.put("[f034]", R.drawable.f034);
        mFaceMap.put("[f035]", R.drawable.f035);
        mFaceMap.put("[f036]", R.drawable.f036);
        mFaceMap.put("[f037]", R.drawable.f037);
        mFaceMap.put("[f038]", R.drawable.f038);
        mFaceMap.put("[f039]", R.drawable.f039);
        mFaceMap.put("[f040]", R.drawable.f040);
        return mFaceMap;
    }

    /**
     * 第page页的表情，每行4个；点击后把key插入到输入框光标处
     */
    public static GridView getGridView(final Context context, int page, final EditText input, List<String> keys) {
        // Page p covers keys from p*8 up to, but not including, min(p*8+8, size); with 40 keys,
        // page 0 is 0..7, page 4 is 32..39, and pages run from 0 to 4.
        int end = Math.min((page + 1) * PAGE_SIZE, keys.size());
        // subList throws when page*8 is past the end of keys, and the returned view is backed by
        // keys, so keys must not change while the grid is shown.
        final List<String> pageKeys = keys.subList(page * PAGE_SIZE, end);
        // 8 dp converted to pixels, for example 16 px at density 2, used as the padding around
        // each icon.
        final int padding = (int) (8 * context.getResources().getDisplayMetrics().density);

        GridView gridView = new GridView(context);
        gridView.setNumColumns(4);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return pageKeys.size();
            }

            @Override
            public Object getItem(int position) {
                return pageKeys.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as it is and keeps its padding; only new cells get
                // padding set.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(context);
                    imageView.setPadding(padding, padding, padding, padding);
                }
                // The key must be in mFaceMap, because a missing key yields null and unboxing that
                // null to an int resource id throws.
                imageView.setImageResource(mFaceMap.get(pageKeys.get(position)));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = input.getSelectionStart();
                // The key text, such as "[f001]", is inserted at the cursor instead of an image,
                // so the field holds plain-text keys.
                input.getText().insert(index, pageKeys.get(position));
            }
        });
        return gridView;
    }
}

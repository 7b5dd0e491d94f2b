/*
 * Shows a horizontally scrolling row of tabs that can drive a ViewPager. setTitles builds one item
 * per title, tags it with its index and keeps the items in itemList in order. A click passes the
 * tag to the bound ViewPager, and the pager's onPageSelected comes back here to mark that item
 * selected and record currentItem. With no pager, hasViewpager(true) makes clicks mark the
 * selection directly. setTitles must run before the selection methods, since itemList stays null
 * until then.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 该控件是可重用的标题标签控件
 */
public class TitleTabView extends HorizontalScrollView implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    private int current_pos;

    private LinearLayout rootView;
    private List<View> itemList;
    private ViewPager viewpager;
    private OnItemClick onItemClick;
    /**
     * Only onPageSelected assigns this, so it stays 0 when no ViewPager is bound.
     */
    private int currentItem;

    /**
     * When true, onClick marks the clicked item selected itself instead of waiting for a pager
     * callback.
     */
    private boolean noViewpager;    //无viewpager
    private ViewPager.OnPageChangeListener onPageChangeListener;


    public TitleTabView(Context context) {
        super(context);
        init();
    }

    public TitleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // setFillViewport lets the inflated row stretch to the scroll view's width, which the
        // weight-based sizing in setTitles depends on.
        setFillViewport(true);
        LayoutInflater.from(getContext())
                .inflate(R.layout.title_cotent_layout, this);
        rootView = findViewById(R.id.rootview);
    }

    /**
     * 设置标题的样式
     *
     * @param array_id res id
     */
    public void setTitles(int array_id) {
        setTitles(getResources().getStringArray(array_id), 0.0f);
    }

    /**
     * 设置标题的样式
     *
     * @param array_id res id
     * @param divCount 排列数量
     */
    public void setTitles(int array_id, float divCount) {
        setTitles(getResources().getStringArray(array_id), divCount);
    }

    /**
     * 设置标题的样式，-> float 如：把标签在屏幕中 平均显示为6列
     *
     * @param titles   标题内容
     * @param divCount 项数量 float>0 传0 可自适应
     */
    public void setTitles(String[] titles, float divCount) {

        // A null or empty array throws NullPointerException.
        if (titles == null || titles.length == 0) {
            throw new NullPointerException("no title");
        }

        // Old items are removed and the same list is reused, so positions always match the latest
        // titles.
        rootView.removeAllViews();
        if (itemList != null && itemList.size() > 0) {
            itemList.clear();
        }

        if (itemList == null) {
            itemList = new ArrayList<>();
        }

        for (int i = 0; i < titles.length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.title_tab_item, null);

            // The index stored as the tag is what onClick reads back as the position.
            view.setTag(i);
            view.setOnClickListener(this);

            TextView tv = view.findViewById(R.id.title_tab_name);
            tv.setText(titles[i]);
            rootView.addView(view);

            // Sizing happens after addView because an item inflated with a null parent gets
            // LinearLayout params only when it is added to rootView.
            if (view.getLayoutParams() != null) {

                // A positive divCount gives each item a fixed width, so extra titles scroll. Zero
                // or less gives width 0 and weight 1, so all titles share the row equally.
                if (divCount > 0) {
                    view.getLayoutParams().width = calItemWidth(divCount);
                } else {
                    view.getLayoutParams().width = 0;
                    ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1;
                }
                view.setLayoutParams(view.getLayoutParams());
            }

            itemList.add(view);
        }

    }

    /**
     * 计算控件占位大小
     *
     * @param divCount 分割个数
     * @return px
     */
    private int calItemWidth(float divCount) {
        // Before layout getWidth() is 0, so the screen's width is divided instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // The result is truncated to whole pixels; for example, 1080 / 6.5 = 166.15 gives 166.
        return (int) (width / (divCount));
    }


    /**
     * 获得标签项里面的内容控件
     *
     * @param view 标签布局项控件
     * @return 标签项内容控件
     */
    public TextView getContentView(View view) {
        return view.findViewById(R.id.title_tab_name);
    }

    /**
     * 获得标签内容控件
     *
     * @param pos 标签位置
     * @return 标签项内容控件
     */
    public TextView getContentView(int pos) {
        TextView tv = null;

        // Returns null when there are no items or pos is past the end.
        if (itemList == null || itemList.size() <= 0 || itemList.size() <= pos) {
            return null;
        }

        for (int i = 0; i < itemList.size(); i++) {
            tv = getContentView(itemList.get(pos));
        }

        return tv;
    }

    public void setItemClick(OnItemClick click) {
        this.onItemClick = click;
    }

    /**
     * 设置是否拥有viewpager
     *
     * @param flag true 不含有
     */
    public void hasViewpager(boolean flag) {
        this.noViewpager = flag;
    }

    @Override
    public void onClick(View v) {
        // The tag gives the item's index. selectItem does nothing without a pager, and the click
        // listener is told either way.
        selectItem((Integer) v.getTag());
        if (noViewpager) {
            setSelDivHight(v);
        }

        if (onItemClick != null) {
            onItemClick.onItemClick(v, (Integer) v.getTag());
        }
    }

    public void selectItem(int pos) {
        selectItem(pos, false);
    }

    /**
     * 选择标签项，没有viewpager时 不起作用
     *
     * @param pos 位置
     */
    public void selectItem(int pos, boolean smoothScroll) {
        if (viewpager == null)
            return;

        // The selection highlight is not set here; it follows from the pager's onPageSelected.
        viewpager.setCurrentItem(pos, smoothScroll);
    }


    public void setTitleItem(int pos) {
        // An out-of-range pos is ignored. Only the highlight changes; the pager does not move.
        if (pos >= itemList.size() || pos < 0) {
            return;
        }
        setSelDivHight(itemList.get(pos));
    }

    /**
     * 设置标签选中状态
     *
     * @param v 控件
     */
    private void setSelDivHight(View v) {
        // Clears every item and then selects the given view, so exactly one item stays
        // highlighted.
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).setSelected(false);
        }
        v.setSelected(true);
    }

    /**
     * 设置标签选中状态
     *
     * @param pos 位置
     */
    private void setSelDivHight(int pos) {
        // Selects the item at pos and clears the rest; a pos outside the list leaves none
        // selected.
        for (int i = 0; i < itemList.size(); i++) {
            if (i != pos) {
                itemList.get(i).setSelected(false);
            } else {
                itemList.get(i).setSelected(true);
            }

        }
    }



    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    /**
     * 将viewpager把标签类绑定
     *
     * @param viewpager
     */
    public void setViewPager(ViewPager viewpager) {
        this.viewpager = viewpager;
        // This replaces any listener already on the pager. Other code should register through
        // setOnPageChangeListener here, since all three callbacks are forwarded to it.
        this.viewpager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The highlight moves on each page change, whether it came from a swipe or from a tab
        // click.
        setSelDivHight(position);
        this.currentItem = position;

        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }

    public interface OnItemClick {
        void onItemClick(View view, int position);
    }
}

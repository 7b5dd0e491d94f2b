/*
 * Pager adapter for the emoji pages: each page is a ready-made View from the given list, attached
 * when the pager asks for it and detached when it is destroyed.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情分页的Adapter
 */
public class FacePageAdeapter extends PagerAdapter {

    private List<View> mViews;

    public FacePageAdeapter(List<View> views, JazzyViewPager pager) {
        // pager就是instantiateItem传入的container，这里不需要另外保存
        mViews = views;
    }

    @Override
    public int getCount() {
        // The page count follows the list's size, so the list must not change while the pager is
        // showing it unless notifyDataSetChanged is called.
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View instance is reused for its position, so it must have no parent when the
        // pager instantiates it again.
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view here is what allows instantiateItem to add it again later.
        container.removeView((View) object);
    }
}

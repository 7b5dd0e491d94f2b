/*
 * Pager adapter that shows the views of Fragments the screen has already added, so it never
 * creates or removes anything.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 附件ViewPager的适配器。Fragment已由页面用FragmentTransaction加入ViewPager，
 * 这里只返回Fragment的View。
 */
public class SessionDetailAttachAdapter extends PagerAdapter {
    private Context mContext;
    private List<Fragment> mList;

    public SessionDetailAttachAdapter(Context context, List<Fragment> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getView() is null until the Fragment has run onCreateView, so every Fragment must have
        // its view before the pager reaches its page.
        View view = mList.get(position).getView();
        // The parent check stops the same view being added twice when the pager instantiates a
        // page again.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Fragment的View由FragmentManager管理，这里不移除
    }
}

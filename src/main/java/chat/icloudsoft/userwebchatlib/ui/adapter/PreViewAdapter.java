/*
 * Pages a list of ImageBean entries for a ViewPager, building one view per page that shows a
 * preview bitmap decoded from the bean's path. Each page's root view also serves as that page's
 * key. Taps on the page or on its image go to a single optional listener.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.ImageBean;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;
import chat.icloudsoft.userwebchatlib.widget.GestureImageView;

import java.util.List;

public class PreViewAdapter extends PagerAdapter {
    private static final String TAG = "PreViewAdapter";
    private Context mContext;
    private List<ImageBean> mList;

    public PreViewAdapter(Context context, List<ImageBean> list) {
        this.mContext = context;
        this.mList = list;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows nothing instead of failing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Each call inflates a fresh layout and decodes a new bitmap, so pages are not reused. The
     * returned view is the key that isViewFromObject and destroyItem get back.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = View.inflate(mContext, R.layout.item_preview_view, null);
        GestureImageView mImageView = v.findViewById(R.id.item_preview_view_img_lv);
        ImageBean bean = mList.get(position);
        Bitmap smallBitmap = ScaleBitmapUtil.getPreviewBitmap(bean.path);
        mImageView.setImageBitmap(smallBitmap);
        container.addView(v);
        LogUtil.showLogI(TAG, "bean.path:" + bean.path);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPicOnClickListener != null) {
                    mPicOnClickListener.onClick();
                }
            }
        });

        // The image view gets its own listener too, so a tap landing on it reaches the same
        // callback as a tap on the page around it.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPicOnClickListener != null) {
                    mPicOnClickListener.onClick();
                }
            }
        });

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it undoes the addView
        // made there.
        container.removeView((View) object);
    }

    private OnPicOnClickListener mPicOnClickListener;

    public void setOnPicOnClickListener(OnPicOnClickListener listener) {
        this.mPicOnClickListener = listener;
    }

    public interface OnPicOnClickListener {
        void onClick();
    }
}

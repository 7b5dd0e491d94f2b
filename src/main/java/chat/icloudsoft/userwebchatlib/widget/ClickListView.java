/*
 * Measures its full height so it can sit inside a scrolling parent without scrolling itself.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部条目的ListView，用在可滚动列表的条目里
 */
public class ClickListView extends ListView {

    public ClickListView(Context context) {
        super(context);
    }

    public ClickListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
        // can carry; AT_MOST with that size makes ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

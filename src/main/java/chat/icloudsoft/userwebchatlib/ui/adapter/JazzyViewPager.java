/*
 * ViewPager subclass with no extra behaviour, giving the two constructors needed for creation in
 * code and inflation from XML.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 表情使用的ViewPager
 */
public class JazzyViewPager extends ViewPager {

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

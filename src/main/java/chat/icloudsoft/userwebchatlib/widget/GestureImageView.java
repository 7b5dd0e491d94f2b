/*
 * An ImageView subclass used on the preview page; it adds only the two standard constructors and
 * no gesture handling of its own.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 预览页面的图片控件
 */
public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

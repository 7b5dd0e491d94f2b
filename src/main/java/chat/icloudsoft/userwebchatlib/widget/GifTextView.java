/*
 * A TextView subclass that adds only the two standard constructors; any ImageSpan in its text is
 * drawn by TextView itself.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示文字和表情图片(ImageSpan)的TextView
 */
public class GifTextView extends TextView {

    public GifTextView(Context context) {
        super(context);
    }

    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

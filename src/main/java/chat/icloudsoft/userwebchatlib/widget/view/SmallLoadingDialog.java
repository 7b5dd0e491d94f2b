/*
 * A dialog with no title bar that shows the small_loading_dialog layout; the title feature is
 * requested before setContentView, as Dialog requires.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import chat.icloudsoft.userwebchatlib.R;

/**
 * 小的加载框
 */
public class SmallLoadingDialog extends Dialog {

    public SmallLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.small_loading_dialog);
    }
}

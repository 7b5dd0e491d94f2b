/*
 * Watches the activity's layout passes and reports the soft keyboard opening or closing, with its
 * height. Registration happens in the constructor. The listener hears only changes of state, never
 * repeated layouts in the same state.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private View mContentView;
    private boolean mShowFlag = false;
    private KeyBoardListener mKeyBoardListener;

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        mKeyBoardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        View rootView = mContentView.getRootView();
        int rootHeight = rootView.getHeight();
        // Skips layout passes that run before the root has been measured.
        if (rootHeight == 0) {
            return;
        }
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // 可见区域比根布局少四分之一以上，认为键盘弹出
        int keyboardHeight = rootHeight - rect.bottom;
        // Example: a root of 1920 with a visible bottom of 1100 gives 820, which is above 480, so
        // the keyboard counts as shown; a 100 px system bar stays below the threshold.
        boolean isShow = keyboardHeight > rootHeight / 4;
        if (isShow == mShowFlag) {
            return;
        }
        mShowFlag = isShow;
        if (mKeyBoardListener != null) {
            // The height is reported as 0 when the keyboard is hidden.
            mKeyBoardListener.onKeyboardChange(isShow, isShow ? keyboardHeight : 0);
        }
    }
}

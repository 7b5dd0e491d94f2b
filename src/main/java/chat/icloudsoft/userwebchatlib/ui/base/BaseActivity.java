/*
 * Base activity that tints the status bar from the subclass's getThemeColor resource and registers
 * every created activity with ActivityManager. It also gives subclasses helpers for toasts, hiding
 * the keyboard, keyboard show/hide events and in-process broadcasts through LocalBroadcastManager.
 */
package chat.icloudsoft.userwebchatlib.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.KeyboardChangeListener;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * 状态栏颜色的资源id
     */
    protected abstract Integer getThemeColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getThemeColor must return a color resource id, because it is resolved through
        // getResources().getColor, and Window.setStatusBarColor needs API level 21 or higher.
        getWindow().setStatusBarColor(getResources().getColor(getThemeColor()));
        ActivityManager.pushActivity(this);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 隐藏软键盘
     */
    public void HideJanPan(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the given field, so the field should be
        // attached to this window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 软键盘弹出/收起的监听
     */
    public void setOnKeyInputListener(final OnKeyInputListener listener) {
        // Each call attaches a new KeyboardChangeListener, so calling it twice delivers every
        // change twice; the keyboard height is dropped and only visibility is passed on.
        new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                listener.showInputKey(isShow);
            }
        });
    }

    public interface OnKeyInputListener {
        void showInputKey(boolean flag);
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Local receivers see only broadcasts from this process, and each registration should be
        // matched by unregisterLocalReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public void sendLocalBroadcast(Intent intent) {
        // sendBroadcastSync runs every matching receiver on the calling thread before it returns.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
    }
}

/*
 * Shows a chat message's send state: a spinner while sending, a tappable failure view on failure,
 * and neither once the message is sent. SendMessageing shows the spinner and posts a DelayRunnable
 * to the view's Handler. SendMessageSuccess or SendMessageFail cancels that runnable and sets
 * isFlag. If neither arrives within 12 seconds and a delay listener is still reachable, the
 * runnable calls that listener and switches to the failure state. After setCleanDelay drops the
 * handler and listener, SendMessageing no longer schedules a timeout.
 */
package chat.icloudsoft.userwebchatlib.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import chat.icloudsoft.userwebchatlib.R;

import java.lang.ref.WeakReference;

/**
 * ProgressBar + 发送失败 + 圆圈，下面会提供set回掉接口
 */

public class CustomProgressView extends RelativeLayout {

    private Context mContext;

    public ProgressBar mPb;

    private WeakReference<ProgressBar> mWeakProgressBar;

    public View mFaileView;

    private WeakReference<View> mWeakFailedView;

    private WeakReference<SendDelayListener> mWeakSendDelayListener;

    private CustomProgressView.DelayRunnable mDelayRunnable;

    private Handler mHandler;

    /**
     * True once sending has ended in success or failure; DelayRunnable acts only while it is
     * false.
     */
    private boolean isFlag;

    public boolean isFlag() {
        return isFlag;
    }

    public void setFlag(boolean flag) {
        isFlag = flag;
    }

    public CustomProgressView(Context context) {
        this(context, null);
        this.mContext = context;
        init();
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        mHandler = new Handler();
        isFlag = false;
        // Clearing children first means the second init call, which the one-argument constructor
        // makes via the two-argument one, replaces the layout instead of stacking a second copy.
        removeAllViews();
        View v = View.inflate(mContext, R.layout.custom_progress_view, null);
        mPb = v.findViewById(R.id.custom_progress_view_pb);
        mWeakProgressBar = new WeakReference<>(mPb);

        mFaileView = v.findViewById(R.id.custom_progress_view_send_fail);
        mWeakFailedView = new WeakReference<>(mFaileView);
        addView(v);
        // The click is forwarded to whatever listener is set when the tap happens, so
        // setFailViewListener can be called any time after construction.
        mFaileView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFailListener != null) {
                    mFailListener.onClick(v);
                }
            }
        });
        mPb.setVisibility(VISIBLE);
        mFaileView.setVisibility(GONE);
    }

    public void SendMessageSuccess() {
        mPb.setVisibility(GONE);
        mFaileView.setVisibility(GONE);
        if (null != mHandler) {
            mHandler.removeCallbacks(mDelayRunnable);
        }
        isFlag = true;
    }


    public void SendMessageFail() {
        // Unlike the other state methods, this one goes through the weak references and skips any
        // view that has been collected.
        if (null != mWeakProgressBar && null != mWeakProgressBar.get()) {
            mWeakProgressBar.get().setVisibility(GONE);
        }
        if (null != mWeakFailedView && null != mWeakFailedView.get()) {
            mWeakFailedView.get().setVisibility(VISIBLE);
        }
        if (null != mHandler) {
            mHandler.removeCallbacks(mDelayRunnable);
        }
        isFlag = true;
    }

    public void SendMessageing() {
        mPb.setVisibility(VISIBLE);
        mFaileView.setVisibility(GONE);
        isFlag = false;
        if (null != mHandler) {
            mHandler.removeCallbacks(mDelayRunnable);
            // Removing the old runnable and posting a fresh one makes a repeated call restart the
            // 12 * 1000 ms countdown instead of adding a second timeout.
            mDelayRunnable = new DelayRunnable(this);
            mHandler.postDelayed(mDelayRunnable, 12 * 1000);//发送时长
        }
    }

    private FailViewListener mFailListener;

    public void setFailViewListener(FailViewListener listener) {
        this.mFailListener = listener;

    }

    public void setSendDelayListener(SendDelayListener listener) {
        this.mWeakSendDelayListener = new WeakReference<>(listener);
    }

    public void setCleanDelay() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mDelayRunnable);
            // With mHandler null, every later state call skips its handler work, so SendMessageing
            // still shows the spinner but starts no timeout.
            mHandler = null;
            mDelayRunnable = null;
        }
        mWeakSendDelayListener = null;
    }


    static class DelayRunnable implements Runnable {
        private WeakReference<CustomProgressView> mWeakProgressView;

        public DelayRunnable(CustomProgressView customProgressView) {
            mWeakProgressView = new WeakReference<>(customProgressView);
        }

        @Override
        public void run() {
            // The view is reached only through a weak reference, so a pending timeout does not by
            // itself keep the view reachable.
            if (mWeakProgressView != null && mWeakProgressView.get() != null && !mWeakProgressView.get().isFlag) {
                if (mWeakProgressView.get().mWeakSendDelayListener != null &&
                        mWeakProgressView.get().mWeakSendDelayListener.get() != null) {
                    // The failure state is shown only when the delay listener is still reachable;
                    // with none set, or one already collected, the timeout leaves the spinner as
                    // it is.
                    mWeakProgressView.get().mWeakSendDelayListener.get().delay();
                    mWeakProgressView.get().SendMessageFail();
                }
            }
        }
    }

    public interface FailViewListener {
        void onClick(View v);
    }

    public interface SendDelayListener {
        void delay();
    }
}

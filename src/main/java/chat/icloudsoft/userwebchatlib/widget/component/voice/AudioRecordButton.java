/*
 * Runs a press-and-hold voice recording and restyles the button for each stage. A long press sets
 * mReady and asks AudioManager to prepare. Its wellPrepared callback posts MSG_AUDIO_PREPARED to
 * AudioHandler, which starts recording only if the finger is still down. A background thread then
 * adds 0.1 to mTime every 100 ms and posts volume updates, and it ends the recording itself at 60
 * s. onTouchEvent switches to the cancel state when the finger leaves the button, and on release
 * it discards, cancels or reports the file with its rounded length. isTouch, isRecording, mReady
 * and mTime are shared by the touch code, both handlers and the ticker thread.
 */
package chat.icloudsoft.userwebchatlib.widget.component.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.FileSaveUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

/**
 * 按住录音的按钮，根据录制状态切换样式
 */
public class AudioRecordButton extends Button implements AudioManager.AudioStageListener {


    /**
     * The state constants are stored in mCurrentState, and changeState restyles the button only
     * when the state really changes.
     */
    private static final int STATE_NORMAL = 1;                  //录音准备状态
    private static final int STATE_RECORDING = 2;              //录音中状态
    private static final int STATE_WANT_TO_CANCEL = 3;        //手指上滑想要取消状态
    /**
     * This is the vertical slack in pixels beyond the top and bottom edges. With a height of 100,
     * the state switches to cancel only when y < -50 or y > 150.
     */
    private static final int DISTANCE_Y_CANCEL = 50;         //上滑手指取消距离

    /**
     * This is compared with mTime in seconds, so the ticker stops after about 600 ticks of 100 ms.
     */
    private static final int OVERTIME = 60;        //60秒
    private int mCurrentState = STATE_NORMAL;    //设置录音当前状态为准备状态

    /**
     * The main thread sets this to true on MSG_AUDIO_PREPARED. The ticker loop checks it on each
     * pass, so clearing it stops the thread after at most one more tick.
     */
    private boolean isRecording = false;         // 初始化录音未开启状态

    private DialogManager mDialogManager;       //创建弹框管理对象

    /**
     * This is grown only by the ticker thread. It is zeroed at each start and by reset().
     */
    private float mTime = 0;                     // 记录录音时间，录音到第几秒

    private AudioManager mAudioManager;
    /**
     * The long press sets this to true. If ACTION_UP or ACTION_CANCEL arrives without it, the
     * gesture was a plain tap and no recorder handling runs.
     */
    private boolean mReady;                      // 是否触发OnLongClick事件

    private AudioHandler mAudioHandler;          //开启录音

    /**
     * Each long press hands this to AudioManager again, so a path given to setSaveDir takes effect
     * from the next recording.
     */
    String dir;     //语音目录

    /**
     * 注入侦听器
     */
    private AudioFinishRecorderListener mListener;

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAudioHandler = new AudioHandler(this);

        mMP3Handler = new MP3Handler(this);

        //载入弹框提示窗体
        mDialogManager = new DialogManager(getContext());

        // Emulated external storage gets its root plus SaveVoicePath; otherwise the app's private
        // files directory is used.
        if (Environment.isExternalStorageEmulated()) {
            dir = Environment.getExternalStorageDirectory() + Constant.SaveVoicePath;
        } else {
            dir = context.getFilesDir() + Constant.SaveVoicePath;
        }

        // The recorder is obtained through getInstance, using the directory chosen above.
        mAudioManager = AudioManager.getInstance(dir);

        // The two registrations route wellPrepared back to this button and route status messages
        // to MP3Handler. setCleanAudioFinishRecorderListener removes both.
        mAudioManager.setOnAudioStageListener(this);

        mAudioManager.setHandle(mMP3Handler);

        /**
         * 按住录音
         */
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {         // return false onTouchEvent事件会继续执行

                //设置录制保存目录
                mAudioManager.setVocDir(dir);

                if (mListener != null) {
                    mListener.onStart(); //录音开始时回调
                }

                // mReady is set before preparation starts, so a release during preparation still
                // goes through the recording branches of ACTION_UP.
                mReady = true;
                mAudioManager.prepareAudio();
                return false;
            }
        });
    }

    /**
     * 设置保存语音的目录
     *
     * @param saveDir
     */
    public void setSaveDir(String saveDir) {
        // Only the field changes here; AudioManager receives the path at the next long press.
        dir = saveDir;
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.mListener = listener;
    }

    /**
     * 取消监听
     */
    public void setCleanAudioFinishRecorderListener() {
        // Detaches both AudioManager callbacks and the finish listener, so later preparations and
        // -4 status messages no longer reach this button.
        mAudioManager.setOnAudioStageListener(null);
        mAudioManager.setHandle(null);
        mListener = null;

    }

    /**
     * 判断是否开启录制，如果开启线程，获取声音
     */

    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread. Each pass sleeps 100 ms, adds 0.1 to mTime and posts a
            // volume update. When mTime reaches 60 it is clamped, an overtime message is posted
            // and the loop exits. An interrupt is only logged, and the loop keeps going.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
                    if (null != mAudioHandler) {
                        mAudioHandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                    }
                    if (mTime >= OVERTIME) {
                        mTime = OVERTIME;
                        if (null != mAudioHandler) {
                            mAudioHandler.sendEmptyMessage(MSG_OVERTIME_SEND);
                        }
                        isRecording = false;
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private static final int MSG_AUDIO_PREPARED = 0x110;

    /**
     * The wellPrepared callback is forwarded through the handler built in the constructor, so the
     * dialog and thread start run on that handler's thread.
     */
    @Override
    public void wellPrepared() {
        if (null != mAudioHandler) {
            mAudioHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
        }
    }

    private static final int MSG_VOICE_CHANGE = 0x111;        //改变准备状态

    private static final int MSG_DIALOG_DIMISS = 0x112;         //消弃提示框

    private static final int MSG_OVERTIME_SEND = 0x113;         //录制超时

    /**
     * This is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. If the finger lifts before
     * preparation finishes, MSG_AUDIO_PREPARED is ignored and no dialog or ticker starts.
     */
    private boolean isTouch = false;       //按住控制

    /**
     * 使用Handler发消息，为了开启录音，不阻塞线程，及时刷新状态
     */
    static class AudioHandler extends Handler {

        private WeakReference<AudioRecordButton> mWeakButton;

        public AudioHandler(AudioRecordButton button) {
            mWeakButton = new WeakReference<>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:          //准备开启录音
                    // Recording begins only while the finger is still down. mTime is zeroed first
                    // so the ticker counts from this moment.
                    if (mWeakButton.get().isTouch) {
                        mWeakButton.get().mTime = 0;            //录音时间归零
                        mWeakButton.get().mDialogManager.showRecordingDialog();  // 显示录音弹框
                        mWeakButton.get().isRecording = true;               // 开启录音
                        new Thread(mWeakButton.get().mGetVoiceLevelRunnable).start();
                    }
                    break;
                case MSG_VOICE_CHANGE:                  //准备状态改变
                    //设置音量大小范围
                    mWeakButton.get().mDialogManager.updateVoiceLevel(mWeakButton.get().mAudioManager.getVoiceLevel(3));
                    break;
                // Sent 1300 ms after a too-short release so the too-short hint stays visible
                // first. A new press drops it and closes the hint itself.
                case MSG_DIALOG_DIMISS:                 //消失
                    mWeakButton.get().mAudioManager.release();          //释放录制
                    mWeakButton.get().reset();                      //重置
                    mWeakButton.get().isRecording = false;

                    mWeakButton.get().mDialogManager.dismissDialog();// 关闭弹框

                    break;
                // Ends the recording the same way a normal release does, but it is triggered by
                // the ticker while the finger is still down. reset() clears mReady, so the later
                // ACTION_UP takes the plain-tap branch and only resets.
                case MSG_OVERTIME_SEND: {
                    mWeakButton.get().mDialogManager.dismissDialog();// 关闭弹框
                    mWeakButton.get().mAudioManager.release();      //释放录制
                    if (mWeakButton.get().mListener != null) {           // 回调掉用者监听实现方法
                        // new BigDecimal(float) keeps the float's exact binary value, and rounding
                        // half up to one decimal trims the drift from adding 0.1f many times. For
                        // example, 3.2999992 becomes 3.3.
                        BigDecimal b = new BigDecimal(mWeakButton.get().mTime);
                        float seconds = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                        File file = new File(mWeakButton.get().mAudioManager.getCurrentFilePath());

                        // The listener is told only when a file exists at the recorder's current
                        // path.
                        if (FileSaveUtil.isFileExists(file)) {
                            mWeakButton.get().mListener.onFinished(seconds, mWeakButton.get().mAudioManager.getCurrentFilePath());
                        }
                    }
                    mWeakButton.get().isRecording = false;
                    mWeakButton.get().reset();

                    break;
                }
            }
        }
    }

    private MP3Handler mMP3Handler;

    /**
     * Handles the status messages AudioManager posts to the handle set in the constructor; every
     * code except -4 is ignored.
     */
    static class MP3Handler extends Handler {
        private WeakReference<AudioRecordButton> mWeakButton;

        public MP3Handler(AudioRecordButton button) {
            mWeakButton = new WeakReference<>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -4:    // 录音器初始化失败

                    /**
                     * 弹框提示：录音权限被屏蔽或者录音设备损坏！
                     * 请在设置中检查是否开启权限！
                     */
                    Toast.makeText(mWeakButton.get().getContext(), "录音权限被屏蔽或者录音设备损坏！" + "\n请在设置中检查是否开启权限！", Toast.LENGTH_SHORT).show();

                    // After the toast, the dialog is closed and the recording discarded. reset()
                    // clears mReady, so the following ACTION_UP only resets.
                    mWeakButton.get().mDialogManager.dismissDialog();    // 关闭弹框
                    mWeakButton.get().mAudioManager.cancel();
                    mWeakButton.get().reset(); //重置

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 对外录制侦听器
     */
    public interface AudioFinishRecorderListener {

        /**
         * 录制开始
         */
        void onStart();

        /**
         * 录制文件结束回调
         *
         * @param seconds   秒
         * @param filePath  地址
         */
        void onFinished(float seconds, String filePath);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Coordinates are relative to the view, which is what wantToCancel compares against its
        // width and height.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                mAudioHandler.removeMessages(MSG_DIALOG_DIMISS);
                mDialogManager.dismissDialog();
                // isRecording is still false at this point, so this only restyles the button and
                // does not touch the dialog.
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves matter only after recording has really begun. Moving back inside restores
                // the recording state and its dialog.
                if (isRecording) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                // No long press fired, so this was a short tap. It is passed to super so normal
                // click handling still happens.
                if (!mReady) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // Either preparation never finished or less than 0.6 s was recorded. The recording
                // is discarded, and the hint stays up until the delayed message closes it.
                if (!isRecording || mTime < 0.6f) {   // 时间小于0.6s时录制失败
                    mDialogManager.tooShort();
                    mAudioManager.cancel();
                    if (null != mAudioHandler) {
                        mAudioHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);
                    }
                } else if (mCurrentState == STATE_RECORDING) {  // 正常录制结束

                    mDialogManager.dismissDialog();             // 关闭弹框
                    mAudioManager.release();

                    if (mListener != null) {     // 回调掉用者监听实现方法
                        BigDecimal b = new BigDecimal(mTime);
                        float seconds = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

                        File file = new File(mAudioManager.getCurrentFilePath());

                        if (FileSaveUtil.isFileExists(file)) {
                            mListener.onFinished(seconds, mAudioManager.getCurrentFilePath());
                        }
                    }
                } else if (mCurrentState == STATE_WANT_TO_CANCEL) { // 想要取消
                    mAudioManager.cancel();
                    mDialogManager.dismissDialog();
                }
                // Every release that got past the mReady check ends here, whichever branch ran.
                isRecording = false;
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                // A recording the long press started is dropped, as when slid away.
                if (mReady) {
                    mAudioManager.cancel();
                    mDialogManager.dismissDialog();
                }
                reset();
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 恢复标志位
     */
    private void reset() {
        isRecording = false;
        changeState(STATE_NORMAL);
        mReady = false;
        mTime = 0;
    }

    /**
     * 判断是否想要取消该录制
     *
     * @param x
     * @param y
     * @return
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth()) {     //判断手势是否在范围内
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    /**
     * 根据不同状态切换Button的样式
     *
     * @param state
     */
    private void changeState(int state) {
        // A repeated state is a no-op, so ACTION_MOVE events inside the same zone do not reload
        // the background and text.
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (mCurrentState) {
                case STATE_NORMAL:                //录制准备状态
                    setBackgroundResource(R.drawable.button_recordnormal);
                    setText(R.string.str_recorder_noraml);
                    break;
                case STATE_RECORDING:             //录制开始状态
                    setBackgroundResource(R.drawable.button_recording);
                    setText(R.string.str_recorder_recording);
                    // The recording dialog is updated only once recording is live; at ACTION_DOWN
                    // this branch just restyles the button.
                    if (isRecording) {
                        mDialogManager.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:        //录制取消状态
                    setBackgroundResource(R.drawable.button_recording);
                    setText(R.string.str_recorder_want_cancel);
                    mDialogManager.wantToCancel();
                    break;
                default:
                    break;
            }

        }
    }

}

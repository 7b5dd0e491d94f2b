/*
 * Plays a voice-message clip through a shared MediaPlayer and animates the message's TextView by
 * swapping background drawables on a timer. playSound stops any clip that is playing, then
 * prepares and starts the new one and calls startTimer. Every 500 ms a TimerTask on the Timer
 * thread sends a frame number to AudioAnimationHandler. The handler sets the matching drawable on
 * the view and calls the current callback's onSuccess. Once playback has run and ended, the task
 * sends the idle frame and stops its timer. pause, resume and release keep the timer in step with
 * the player.
 */
package chat.icloudsoft.userwebchatlib.widget.component.record;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.callback.RequestCallBack;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放语音VER2
 */

public class MediaManager2 {

    private static MediaPlayer mMediaPlayer;
    private static boolean isPause;
    private static final String TAG = "MediaManager";
    /**
     * Holds the callback from the latest playSound; the handler reads it when each message
     * arrives, so frames for an earlier view are also reported here.
     */
    private RequestCallBack<String> callBack;
    /**
     * True when the bean's positionFlag is null; each new handler copies the value when it is
     * created.
     */
    private boolean isleft;

    private static MediaManager2 instant;

    public static MediaManager2 getInstant() {
        if (instant == null || mMediaPlayer == null) {
            synchronized (MediaManager2.class) {
                if (instant == null) {
                    instant = new MediaManager2();
                }
                if (mMediaPlayer == null) {
                    mMediaPlayer = new MediaPlayer();
                }
            }
        }
        return instant;
    }

    /**
     * 支持修改语音播放动画
     *
     * @param soundView
     */
    public void playSound(final TextView soundView, final MessBean bean, final RequestCallBack<String> callBack) {

        this.callBack = callBack;
        if (bean.getImcc().getRequest().getpositionFlag() == null) {
            isleft = true;
        } else {
            isleft = false;
        }


        if (mMediaPlayer == null) {
            return;
        }


        // Unlike MediaManager, the new clip still plays after the old one is stopped; the callback
        // just passed in gets onFailed(200, "") to report the interruption.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            stopTimer();
            callBack.onFailed(200, "");
        }

        //重置MediaPlayer
        mMediaPlayer.reset();
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mMediaPlayer.reset();
                return false;
            }
        });
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(bean.getImcc().getRequest().getimgPath());//播放点击的音乐文件地址
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // startTimer runs only after start() succeeds; on IOException the callback gets
            // onFailed(-1, message) and no animation starts.
            startTimer(soundView);

        } catch (IOException e) {
            e.printStackTrace();
            callBack.onFailed(-1, e.getMessage());
        }

    }

    /**
     * 暂停播放
     */
    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * 继续播放
     */
    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
            // audioAnimationHandler is set here because isPause is only set while the player is
            // playing, which follows a startTimer call; the animation restarts on the same view.
            instant.startTimer(instant.audioAnimationHandler.textView);
        }
    }

    /**
     * 释放资源
     */

    public static void release() {
        if (mMediaPlayer != null) {
            // The timer is cancelled before the player is released and nulled, since each tick
            // calls mMediaPlayer.isPlaying().
            instant.stopTimer();
            mMediaPlayer.release();
            mMediaPlayer = null;
            isPause = false;
        }
    }


    class AudioAnimationHandler extends Handler {
        TextView textView;
        // The side of the clip this handler animates, kept when a later clip changes the field.
        boolean isleft = MediaManager2.this.isleft;

        public AudioAnimationHandler(TextView ta) {
            this.textView = ta;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Values 0 to 2 are the three playing frames, and any other value, 3 here, restores
            // the idle drawable; every case also calls onSuccess.
            switch (msg.what) {
                case 0:
                    textView.setBackgroundResource(isleft ? R.drawable.left_anim1 : R.drawable.v_anim1);
                    callBack.onSuccess("");
                    break;
                case 1:
                    textView.setBackgroundResource(isleft ? R.drawable.left_anim2 : R.drawable.v_anim2);
                    callBack.onSuccess("");
                    break;
                case 2:
                    textView.setBackgroundResource(isleft ? R.drawable.left_anim3 : R.drawable.v_anim3);
                    callBack.onSuccess("");
                    break;
                default:
                    textView.setBackgroundResource(isleft ? R.drawable.adj_left : R.drawable.adj);
                    callBack.onSuccess("");
                    break;
            }
        }
    }

    Timer mTimer = null;
    TimerTask mTimerTask = null;
    /**
     * Frame counter shared across clips and never reset, so a new clip continues the cycle.
     * Starting from 1, the ticks give 2, 0, 1, 2 and so on, so the first frame shown is the third
     * drawable.
     */
    int index = 1;
    AudioAnimationHandler audioAnimationHandler = null;

    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private synchronized void startTimer(TextView textView) {
        stopTimer();
        mTimer = new Timer();
        // Before the handler is replaced, the old one is sent 3 so the previous clip's view
        // returns to its idle background.
        if (audioAnimationHandler != null) {
            Message msg = new Message();
            msg.what = 3;
            audioAnimationHandler.sendMessage(msg);
        }
        // The inherited no-argument Handler constructor binds to the calling thread's Looper, so
        // drawable changes run on the thread that called playSound or resume rather than on the
        // Timer thread.
        audioAnimationHandler = new AudioAnimationHandler(textView);
        mTimerTask = new TimerTask() {
            public boolean hasPlayed = false;

            @Override
            public void run() {
                if (mMediaPlayer.isPlaying()) {
                    hasPlayed = true;
                    index = (index + 1) % 3;
                    Message msg = new Message();
                    msg.what = index;
                    audioAnimationHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    audioAnimationHandler.sendMessage(msg);
                    // hasPlayed keeps the timer alive until playback has been seen at least once.
                    // Until then it keeps sending 3 every tick. After a pause it stops, and
                    // resume() starts a new one. A task already replaced stops nothing.
                    synchronized (MediaManager2.this) {
                        if (hasPlayed && mTimerTask == this) {
                            stopTimer();
                        }
                    }
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 500);
    }

}

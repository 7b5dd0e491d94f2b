/*
 * Plays a voice-message clip through one shared MediaPlayer and runs a frame animation on the
 * message's TextView while it plays. getInstant supplies the singleton and creates a player
 * whenever none exists, so calling release() and then getInstant starts with a fresh player.
 * playSound acts as a toggle. If anything is playing, it stops playback and that clip's animation
 * and returns. Otherwise it loads the bean's path, prepares it synchronously, plays it and
 * animates until completion. pause, resume and release act on the static player directly.
 */
package chat.icloudsoft.userwebchatlib.widget.component.record;

import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;

import java.io.IOException;

/**
 * 语音播放的管理器
 */

public class MediaManager {

    /**
     * Static so that every caller, including the static pause, resume and release, works on the
     * same player.
     */
    private static MediaPlayer mMediaPlayer;
    private static boolean isPause;
    private static final String TAG = "MediaManager";


    private static MediaManager instant;

    // The animation of the clip now playing, which a tap during playback stops.
    private AnimationDrawable mPlayingAnima;

    /**
     * The player is created here while there is none, so a call after release() creates a new one.
     */
    public static MediaManager getInstant() {
        if (instant == null || mMediaPlayer == null) {
            synchronized (MediaManager.class) {
                if (instant == null) {
                    instant = new MediaManager();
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
    public void playSound(final TextView soundView, final MessBean bean) {
        // A null positionFlag selects the left-side animation; the completion listener later sets
        // the matching static background.
        if(bean.getImcc().getRequest().getpositionFlag() == null){
            soundView.setBackgroundResource(R.drawable.play_anima_left);
        }else {
            soundView.setBackgroundResource(R.drawable.play_anima);
        }



        final AnimationDrawable anima = (AnimationDrawable) soundView.getBackground();

        if (mMediaPlayer == null) {
            return;
        }


        // A tap on any clip while another is playing only stops playback; a second tap is needed
        // to start the new clip.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            final AnimationDrawable playing = mPlayingAnima;
            soundView.post(new Runnable() {
                @Override
                public void run() {
                    playing.stop();
                }
            });
            return;
        }

        //重置MediaPlayer
        mMediaPlayer.reset();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
        // Resetting on error returns the player to its idle state so the next playSound can set a
        // new source; returning false lets MediaPlayer also call the completion listener.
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
            // prepare() is synchronous, so loading the file blocks the calling thread until the
            // clip is ready or an IOException is thrown.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // Recorded only after a successful start, so the stop branch above stops the animation
            // of the clip that is actually playing.
            mPlayingAnima = anima;
            //播放开始动画
            soundView.post(new Runnable() {
                @Override
                public void run() {
                    anima.start();
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    soundView.post(new Runnable() {
                        @Override
                        public void run() {
                            anima.stop();
                        }

                    });
                    //播放结束修改背景
                    if(bean.getImcc().getRequest().getpositionFlag() != null){
                        soundView.setBackgroundResource(R.drawable.adj);
                    }else {
                        soundView.setBackgroundResource(R.drawable.adj_left);
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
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
        // isPause is set only by pause(), so resume restarts playback only after a pause and does
        // nothing otherwise.
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    /**
     * 释放资源
     */

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


}

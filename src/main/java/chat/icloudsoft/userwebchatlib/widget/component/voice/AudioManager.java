/*
 * Records microphone audio to a new AMR-NB file, named by a random UUID, in the voice directory,
 * through one shared instance. A recording runs prepareAudio, then getVoiceLevel polls while it
 * runs, then release to keep the file or cancel to delete it. Start is reported to the
 * AudioStageListener and failure to the Handler, so both are set before starting.
 */
package chat.icloudsoft.userwebchatlib.widget.component.voice;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.util.UUID;

/**
 * 录音管理（单例）：录制AMR文件到语音目录
 */
public class AudioManager {

    private static AudioManager mInstance;

    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;
    private boolean isPrepared;

    private AudioStageListener mListener;
    private Handler mHandler;

    private AudioManager(String dir) {
        mDir = dir;
    }

    /**
     * The dir argument is used only by the first call; later calls return the existing instance
     * and ignore it, so the directory is changed with setVocDir.
     */
    public static synchronized AudioManager getInstance(String dir) {
        if (mInstance == null) {
            mInstance = new AudioManager(dir);
        }
        return mInstance;
    }

    /**
     * 录音准备好的回调
     */
    public interface AudioStageListener {
        void wellPrepared();
    }

    public void setOnAudioStageListener(AudioStageListener listener) {
        mListener = listener;
    }

    /**
     * 录音器出错时发送 what = -4
     */
    public void setHandle(Handler handler) {
        mHandler = handler;
    }

    public void setVocDir(String dir) {
        mDir = dir;
    }

    /**
     * 准备并开始录音
     */
    public void prepareAudio() {
        try {
            isPrepared = false;
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();

            mMediaRecorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then output format, then encoder and
            // output file, then prepare before start. A step out of order throws and lands in the
            // catch.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isPrepared = true;

            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (Exception e) {
            e.printStackTrace();
            release();
            if (mHandler != null) {
                mHandler.sendEmptyMessage(-4);
            }
        }
    }

    /**
     * 音量等级 1..maxLevel
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                // getMaxAmplitude gives the peak since the previous call, 0 to 32767, so the
                // result spans 1 to maxLevel: with maxLevel 3, 16384 gives 3*16384/32768+1 = 2,
                // and 32767 gives 2+1 = 3.
                return maxLevel * mMediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * 停止并释放录音器，保留文件
     */
    public void release() {
        isPrepared = false;
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 未开始或录音过短时stop会抛出异常
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 释放录音器并删除文件
     */
    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}

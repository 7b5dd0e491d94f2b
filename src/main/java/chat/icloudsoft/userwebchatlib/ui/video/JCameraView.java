/*
 * Runs a portrait camera preview on a SurfaceView and makes one button act as both shutter and
 * record control. A press posts a delayed recording start. A release before the delay takes a
 * picture, and a release after it stops the recording; results reach CameraViewListener as a
 * Bitmap or a video path. Every action first checks the shared camera, recorder and preview,
 * recording and surface flags. The host must forward onResume and onPause or onDestory, and must
 * call setAutoFoucs before onResume, because the focus mode is chosen only when the camera opens.
 */
package chat.icloudsoft.userwebchatlib.ui.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import chat.icloudsoft.userwebchatlib.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * 相机预览：轻触圆形按钮拍照，按住录像，松开结束。预览按竖屏旋转90度。
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback, CameraFocusListener {

    //按住超过这个时间(毫秒)开始录像
    private static final int RECORD_DELAY = 500;

    private SurfaceView mSurfaceView;
    private ImageView mFocusView;

    /**
     * Null while closed or when opening failed; every camera method checks it before use.
     */
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;

    /**
     * Tracks whether the preview surface is alive, so onResume knows whether it can start the
     * preview itself or must wait for surfaceCreated.
     */
    private boolean mSurfaceExists;
    /**
     * False while the preview is stopped and during a still capture; picture, recording and tap
     * focus all refuse to run while it is false.
     */
    private boolean mPreviewing;
    /**
     * Set only after MediaRecorder.start succeeds; decides whether a button release stops a
     * recording or takes a picture.
     */
    private boolean mRecording;
    private boolean mAutoFocus;

    private String mSaveVideoPath;
    private String mVideoFilePath;

    private CameraViewListener mListener;

    /**
     * Posted with RECORD_DELAY on press and removed on release, pause and destroy, so it runs only
     * if the button is still held after 500 ms.
     */
    private Runnable mStartRecordRunnable = new Runnable() {
        @Override
        public void run() {
            startRecord();
        }
    };

    public JCameraView(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.jcamera_view, this);
        mSurfaceView = findViewById(R.id.jcamera_view_surface);
        mFocusView = findViewById(R.id.jcamera_view_focus_iv);
        mSurfaceView.getHolder().addCallback(this);

        findViewById(R.id.jcamera_view_quit_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.quit();
                }
            }
        });

        findViewById(R.id.jcamera_view_record_btn).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        postDelayed(mStartRecordRunnable, RECORD_DELAY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        // Removing the pending start first means that a release at, say, 300 ms
                        // takes a picture and no recording starts afterwards.
                        removeCallbacks(mStartRecordRunnable);
                        if (mRecording) {
                            stopRecord();
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            takePicture();
                        }
                        break;
                }
                return true;
            }
        });

        //手动对焦：点击预览
        mSurfaceView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mAutoFocus && event.getAction() == MotionEvent.ACTION_UP) {
                    focus(event.getX(), event.getY());
                }
                return true;
            }
        });
    }

    /**
     * true：连续自动对焦；false：点击对焦
     */
    public void setAutoFoucs(boolean autoFocus) {
        mAutoFocus = autoFocus;
    }

    public void setSaveVideoPath(String path) {
        mSaveVideoPath = path;
    }

    public void setCameraViewListener(CameraViewListener listener) {
        mListener = listener;
    }

    public void onResume() {
        // The camera is reopened on every resume because onPause releases it; when the surface
        // already exists, surfaceCreated will not fire again, so the preview is started here.
        openCamera();
        if (mSurfaceExists) {
            startPreview();
        }
    }

    public void onPause() {
        // The recorder goes first because releaseRecorder relocks mCamera, which must still be
        // open at that point.
        removeCallbacks(mStartRecordRunnable);
        releaseRecorder();
        releaseCamera();
    }

    public void onDestory() {
        removeCallbacks(mStartRecordRunnable);
        releaseRecorder();
        releaseCamera();
    }

    private void openCamera() {
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            // 相机被占用或没有权限
            e.printStackTrace();
        }
        if (mCamera == null) {
            return;
        }
        // Display orientation and JPEG rotation are both fixed at 90 degrees to match the portrait
        // layout.
        mCamera.setDisplayOrientation(90);
        Camera.Parameters params = mCamera.getParameters();
        params.setRotation(90);
        // Continuous video focus is applied only if requested and the device lists it among its
        // supported modes.
        if (mAutoFocus && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        mCamera.setParameters(params);
    }

    private void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
            mPreviewing = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
        }
        mPreviewing = false;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void takePicture() {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        // Clearing the flag at once blocks a second capture, a recording and tap focus until the
        // picture callback restarts the preview.
        mPreviewing = false;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                //拍照后预览停止，重新开始
                if (mCamera != null) {
                    // The camera stops its preview after takePicture, so it is restarted here
                    // unless the camera was released in the meantime.
                    mCamera.startPreview();
                    mPreviewing = true;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null && mListener != null) {
                    mListener.captureSuccess(bitmap);
                }
            }
        });
    }

    private void startRecord() {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        mVideoFilePath = mSaveVideoPath + File.separator + System.currentTimeMillis() + ".mp4";
        try {
            // The camera must be unlocked before MediaRecorder can take it over; releaseRecorder
            // locks it back.
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            // MediaRecorder needs sources before the output format, encoders and file after it,
            // and prepare before start; reordering these calls throws IllegalStateException.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOrientationHint(90);
            mMediaRecorder.setOutputFile(mVideoFilePath);
            mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the half-built recorder is released, the camera is relocked and
            // mRecording stays false.
            releaseRecorder();
        }
    }

    private void stopRecord() {
        boolean success = true;
        try {
            // When stop throws, the unusable file is deleted and recordSuccess is skipped.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录像过短时stop失败，文件无效
            e.printStackTrace();
            success = false;
            new File(mVideoFilePath).delete();
        }
        releaseRecorder();
        if (success && mListener != null) {
            mListener.recordSuccess(mVideoFilePath);
        }
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            // Releasing the recorder hands the camera back, so it is locked again for preview and
            // still capture.
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
        mRecording = false;
    }

    /**
     * 点击对焦：显示对焦框，对焦结束后隐藏
     */
    private void focus(float x, float y) {
        if (mCamera == null || !mPreviewing || mRecording) {
            return;
        }
        onFocusBegin(x, y);
        Camera.Parameters params = mCamera.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
            // 预览旋转了90度：屏幕y对应相机x，屏幕x对应相机-y，相机坐标范围 -1000..1000
            int cx = (int) (y / getHeight() * 2000 - 1000);
            int cy = (int) (1000 - x / getWidth() * 2000);
            // With a 1080x1920 view, a tap at (270, 480) gives cx = -500 and cy = 500, so this
            // 200-unit square is (-600, 400, -400, 600); clamp keeps edges inside -1000..1000 near
            // the borders.
            Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
            params.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
            mCamera.setParameters(params);
        }
        // Cancelling first ends any running focus cycle so the new area takes effect; the callback
        // hides the focus box whether or not focus succeeded.
        mCamera.cancelAutoFocus();
        mCamera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                onFocusEnd();
            }
        });
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }

    @Override
    public void onFocusBegin(float x, float y) {
        mFocusView.setX(x - mFocusView.getWidth() / 2f);
        mFocusView.setY(y - mFocusView.getHeight() / 2f);
        mFocusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFocusEnd() {
        mFocusView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceExists = true;
        // The preview can start only once a surface exists; if the camera is not open yet this
        // does nothing, and onResume starts the preview later.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceExists = false;
        // The display target is gone, so the preview is stopped; the camera itself stays open
        // until onPause.
        stopPreview();
    }

    public interface CameraViewListener {
        void quit();

        void captureSuccess(Bitmap bitmap);

        void recordSuccess(String url);
    }
}

/*
 * Hosts a full-screen JCameraView for taking a photo or recording a video. onCreate gives the view
 * a save directory and a listener. Taking a photo only saves the bitmap and leaves the screen
 * open. Recording or quitting releases the camera, removes this activity from ActivityManager's
 * stack and finishes. A finished recording's path is broadcast with the video action, and the
 * lifecycle callbacks pass resume, pause and destroy on to the camera view.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.ui.video.FileUtil;
import chat.icloudsoft.userwebchatlib.ui.video.JCameraView;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.Constant;

import java.io.File;

public class CameraActivity extends BaseActivity {

    private JCameraView mJcCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before content is set, so the title and fullscreen
        // setup above has to run before setContentView.
        setContentView(R.layout.activity_fan_weixin_layout);

        mJcCamera = findViewById(R.id.activity_fan_weixin_layout_jc_camera);
        //设置视频保存路径
        String videoPath = initPath();
        //设置视频保存路径
        mJcCamera.setAutoFoucs(false);
        // initPath has already created the directory, so the view receives a folder that exists.
        mJcCamera.setSaveVideoPath(videoPath);

        mJcCamera.setCameraViewListener(new JCameraView.CameraViewListener() {
            @Override
            public void quit() {
                //退出按钮
                mJcCamera.onDestory();
                ActivityManager.popStackActivity(CameraActivity.this);
                finish();
            }

            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                FileUtil.saveBitmap(bitmap);
            }

            @Override
            public void recordSuccess(String url) {
                //获取视频路径
                mJcCamera.onDestory();

                // It goes through LocalBroadcastManager, where the chat screen listens for it.
                Intent it = new Intent();
                // Limits the intent to this app's package, and the recorded file path travels in
                // the video-path extra.
                it.setPackage(getPackageName());
                it.setAction(Constant.BROADCAST_RECEIVER_VIDEO_ACTION_KEY);
                it.putExtra(Constant.BROADCAST_RECEIVER_Video_Path, url);

                sendLocalBroadcast(it);

                ActivityManager.popStackActivity(CameraActivity.this);
                finish();
            }

        });

    }

    @Override
    protected Integer getThemeColor() {
        // Falls back to the back_color resource id when the caller put no "ThemeColor" extra.
        return getIntent().getIntExtra("ThemeColor", R.color.back_color);
    }


    @Override
    protected void onResume() {
        super.onResume();
        mJcCamera.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mJcCamera != null) {
            mJcCamera.onPause();
        }
    }

    /**
     * Picks shared external storage when it is emulated and this app's private files directory
     * otherwise, and appends Constant.SaveVideoPath in both cases. Any missing folders are created
     * before the path string is returned.
     */
    private String initPath() {
        String savePath = null;
        if (Environment.isExternalStorageEmulated()) {
            savePath = Environment.getExternalStorageDirectory() + Constant.SaveVideoPath;
        } else {
            savePath = this.getFilesDir() + Constant.SaveVideoPath;
        }
        File filePath = new File(savePath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        return savePath;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after release makes the null check in onPause skip the view if that
        // callback comes later.
        if (mJcCamera != null) {
            mJcCamera.onDestory();
            mJcCamera = null;
        }
    }
}

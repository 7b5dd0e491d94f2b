/*
 * Downloads a URL into a file on a new thread and reports success through FinishDownImageCallBack.
 * DownFileThread performs exactly the same operation under another name.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.callback.FinishDownImageCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载工具，在新线程中下载到指定文件，完成后在该线程回调
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";

    public static void DownLoadImageThread(final File file, final String url, final FinishDownImageCallBack call) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback runs on the worker thread and only after a complete download;
                // failures are logged and never reported to the caller.
                if (download(file, url)) {
                    call.FinishDownLoad(file);
                }
            }
        }).start();
    }

    public static void DownFileThread(File file, String url, FinishDownImageCallBack call) {
        DownLoadImageThread(file, url, call);
    }

    private static boolean download(File file, String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Gives up after 10 s when connecting, and after 30 s without data while reading.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Try-with-resources closes both streams even when copying fails; an error HTTP status
            // surfaces as an IOException from getInputStream.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            LogUtil.showLogE(TAG, "下载失败 " + url + " : " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                // The connection is dropped on success and on failure alike.
                conn.disconnect();
            }
        }
    }
}

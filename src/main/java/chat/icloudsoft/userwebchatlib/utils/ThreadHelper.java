/*
 * postUIThread queues a runnable on the main looper; postWorkerThread starts a fresh, unpooled
 * thread for each call.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程切换
 */
public class ThreadHelper {

    public static void postUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postWorkerThread(Runnable runnable) {
        new Thread(runnable).start();
    }
}

/*
 * Forwards info and error messages to android.util.Log under the caller's tag.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    public static void showLogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void showLogE(String tag, String msg) {
        Log.e(tag, msg);
    }
}

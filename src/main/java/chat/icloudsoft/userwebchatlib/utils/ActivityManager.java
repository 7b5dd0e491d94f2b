/*
 * Keeps a static list of activities. Push appends, even a duplicate, and pop removes the first
 * matching entry or does nothing if the activity is absent.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理
 */
public class ActivityManager {

    private static List<Activity> mActivityStack = new ArrayList<>();

    /**
     * 入栈
     */
    public static void pushActivity(Activity activity) {
        mActivityStack.add(activity);
    }

    /**
     * 出栈
     */
    public static void popStackActivity(Activity activity) {
        mActivityStack.remove(activity);
    }
}

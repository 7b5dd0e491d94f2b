/*
 * Keeps the application Context statically, so no Activity is held; getContext returns null until
 * setContext has been called.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

/**
 * 保存应用的Context，宿主启动时调用一次setContext
 */
public class ContextHelper {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}

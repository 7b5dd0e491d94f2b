/*
 * Persists one boolean flag in the private preference file imcc_user_preference. runUnreadService
 * writes it, and isRunningUnreadService reads it, giving false when it has never been written.
 * Both reach the file through ContextHelper, so its context must be set before either call.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 未读消息服务的运行标记
 */
public class PreferenceHelper {
    private static final String SP_NAME = "imcc_user_preference";
    private static final String KEY_UNREAD_SERVICE = "running_unread_service";

    private static SharedPreferences getPreferences() {
        return ContextHelper.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void runUnreadService(boolean running) {
        getPreferences().edit().putBoolean(KEY_UNREAD_SERVICE, running).apply();
    }

    public static boolean isRunningUnreadService() {
        return getPreferences().getBoolean(KEY_UNREAD_SERVICE, false);
    }
}

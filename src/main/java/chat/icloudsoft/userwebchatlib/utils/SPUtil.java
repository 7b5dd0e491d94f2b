/*
 * Reads and writes one string in a private preference file named by the caller. putString uses
 * apply, so the disk write is asynchronous, but later reads in the same process already see the
 * value.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

/**
 * SharedPreferences 存取
 */
public class SPUtil {

    public static String getString(Context context, String spName, String key, String defValue) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String spName, String key, String value) {
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}

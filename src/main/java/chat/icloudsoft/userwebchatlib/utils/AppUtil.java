/*
 * Holds host-set colour ids and small context helpers.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

/**
 * 应用相关
 */
public class AppUtil {
    // 宿主可设置的颜色资源id，0 表示未设置
    public static int TitleColor = 0;
    public static int SessionBgColor = 0;
    public static int BottomColor = 0;

    public static String getAppPageName(Context context) {
        return context.getPackageName();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}

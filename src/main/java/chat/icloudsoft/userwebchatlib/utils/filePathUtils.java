/*
 * Picks the image save directory, on external storage when it is mounted and otherwise in the
 * app's files directory, and creates it if it is missing.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.os.Environment;

import java.io.File;

/**
 * 保存路径
 */
public class filePathUtils {

    /**
     * 保存图片的目录，不存在时创建
     */
    public static String getImagePath() {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Joined as strings rather than through File, so no separator is inserted between the
            // base path and Constant.SaveImgPath.
            path = Environment.getExternalStorageDirectory() + Constant.SaveImgPath;
        } else {
            path = ContextHelper.getContext().getFilesDir() + Constant.SaveImgPath;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }
}

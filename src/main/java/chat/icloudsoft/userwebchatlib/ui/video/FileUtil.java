/*
 * Saves a Bitmap as a JPEG named by the current millisecond time in the image directory and
 * returns its absolute path, or null when ScaleBitmapUtil.SaveFile throws an IOException.
 */
package chat.icloudsoft.userwebchatlib.ui.video;

import android.graphics.Bitmap;

import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;
import chat.icloudsoft.userwebchatlib.utils.filePathUtils;

import java.io.IOException;

/**
 * 保存拍照得到的图片
 */
public class FileUtil {

    /**
     * 以JPEG保存到图片目录，返回文件路径；保存失败时返回null
     */
    public static String saveBitmap(Bitmap bitmap) {
        try {
            return ScaleBitmapUtil.SaveFile(bitmap, System.currentTimeMillis() + ".jpg", filePathUtils.getImagePath()).getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

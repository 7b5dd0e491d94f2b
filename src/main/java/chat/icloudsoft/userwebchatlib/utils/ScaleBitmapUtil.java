/*
 * Decodes image files at reduced size and writes bitmaps to disk. Both decode entry points go
 * through decode, which reads only the bounds first, picks a power-of-two sample size, then
 * decodes for real. getPreviewBitmap takes its limits from the screen, so ContextHelper must hold
 * a context.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放和保存
 */
public class ScaleBitmapUtil {

    //下载图片缩小后的最长边
    private static final int SMALL_SIZE = 480;

    /**
     * 缩小解码下载的图片，最长边不超过480像素
     */
    public static Bitmap getDownloadSmallBitmap(String path) {
        return decode(path, SMALL_SIZE, SMALL_SIZE);
    }

    /**
     * 预览页面用的图片，按屏幕大小缩小
     */
    public static Bitmap getPreviewBitmap(String path) {
        DisplayMetrics dm = ContextHelper.getContext().getResources().getDisplayMetrics();
        return decode(path, dm.widthPixels, dm.heightPixels);
    }

    /**
     * 保存为JPEG
     */
    public static void saveFile(Bitmap bitmap, String name, String dirPath) throws IOException {
        // Delegates to SaveFile and drops the returned File; the format still follows the name, so
        // a .png name is written as PNG despite this method's comment.
        SaveFile(bitmap, name, dirPath);
    }

    /**
     * 保存图片到目录，名字以.png结尾时保存为PNG，否则为JPEG
     */
    public static File SaveFile(Bitmap bitmap, String name, String dirPath) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        // Lower-casing first means .PNG and .Png also select PNG; any other name, including one
        // without an extension, gets JPEG.
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 90 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * 按inSampleSize缩小解码，使宽高不超过给定大小
     */
    private static Bitmap decode(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until both sides fit: a 2000x1500 file with limits 480 goes 1 to
        // 2 (1000x750), to 4 (500x375), to 8 (250x187), so it decodes at one eighth.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}

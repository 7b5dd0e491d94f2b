/*
 * Holds a null-or-empty check and a byte-size formatter. The formatter steps through 1024-based
 * units and prints one decimal with Locale.US, so the decimal separator is a dot in every locale.
 */
package chat.icloudsoft.userwebchatlib.utils;

import java.util.Locale;

/**
 * 文本工具
 */
public class TextUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 文件大小，保留一位小数，例如 512.0B、1.5KB、2.0MB
     */
    public static String getSizeSting(long size) {
        if (size < 1024) {
            return String.format(Locale.US, "%.1fB", (double) size);
        } else if (size < 1024 * 1024) {
            // For example, 1536 bytes gives 1536 / 1024.0 = 1.5, printed as 1.5KB.
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
    }
}

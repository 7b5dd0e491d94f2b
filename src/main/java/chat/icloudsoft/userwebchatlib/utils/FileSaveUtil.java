/*
 * Wraps File.exists to test whether a file is present.
 */
package chat.icloudsoft.userwebchatlib.utils;

import java.io.File;

/**
 * 文件保存工具
 */
public class FileSaveUtil {

    public static boolean isFileExists(File file) {
        return file.exists();
    }
}

/*
 * Extracts the extension from a file name.
 */
package chat.icloudsoft.userwebchatlib.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 文件扩展名，小写，不带点；没有扩展名时返回""
     */
    public static String getExtensionType(File file) {
        String name = file.getName();
        // Only the last dot counts: "a.tar.gz" gives "gz", ".nomedia" gives "nomedia", and "name."
        // gives "".
        int index = name.lastIndexOf('.');
        if (index < 0) {
            return "";
        }
        return name.substring(index + 1).toLowerCase();
    }
}

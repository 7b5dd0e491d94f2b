/*
 * Maps a file path to a type icon drawable by its extension.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.R;

import java.io.File;

/**
 * 按文件类型取图标
 */
public class FileType {

    public static int getResuorceIdByPath(String path) {
        // Extensions arrive lower-cased without the dot, so "Report.PDF" matches "pdf"; a name
        // with no dot gives "" and lands on the default icon.
        String type = FileUtils.getExtensionType(new File(path));
        switch (type) {
            case "txt":
            case "doc":
            case "docx":
            case "xls":
            case "xlsx":
            case "ppt":
            case "pptx":
                return R.drawable.file_type_doc;
            case "pdf":
                return R.drawable.file_type_pdf;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
                return R.drawable.file_type_image;
            case "mp4":
            case "3gp":
            case "avi":
            case "mkv":
                return R.drawable.file_type_video;
            case "mp3":
            case "amr":
            case "wav":
            case "aac":
            case "m4a":
                return R.drawable.file_type_audio;
            // Any extension not listed above gets the generic icon.
            default:
                return R.drawable.file_type_other;
        }
    }
}

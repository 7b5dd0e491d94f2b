/*
 * Asks another app to view a file, choosing the MIME type from the file's extension.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * 调用其他应用打开文件
 */
public class CallOtherOpenFile {

    public static void openFile(Context context, File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtensionType(file));
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the Context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}

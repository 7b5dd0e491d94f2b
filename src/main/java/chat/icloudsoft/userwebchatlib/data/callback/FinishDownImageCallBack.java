/*
 * Single-method callback that receives the downloaded file once a download completes.
 */
package chat.icloudsoft.userwebchatlib.data.callback;

import java.io.File;

/**
 * 下载完成回调
 */
public interface FinishDownImageCallBack {
    void FinishDownLoad(File file);
}

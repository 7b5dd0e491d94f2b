/*
 * Relays a new-message string to a single registered callback.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.callback.MessCallBack;

/**
 * 新消息通知：NotifyService注册回调，收到新消息时调用notifyMessage
 */
public class MessageNotifyUtils {

    private static MessCallBack<String> mMessCallBack;

    public static void getMessCallBack(MessCallBack<String> callBack) {
        // A new registration replaces the old one.
        mMessCallBack = callBack;
    }

    public static void notifyMessage(String content) {
        // Messages sent before any registration are dropped.
        if (mMessCallBack != null) {
            mMessCallBack.onSuccess(content);
        }
    }
}

/*
 * Generic single-method callback that receives a result of type T.
 */
package chat.icloudsoft.userwebchatlib.data.callback;

/**
 * 新消息回调
 */
public interface MessCallBack<T> {
    void onSuccess(T result);
}
